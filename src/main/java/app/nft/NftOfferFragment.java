/*
 * Shows the offers made on one NFT, with the NFT and its offer list both passed in through the
 * fragment arguments. The first offer in the list is shown on its own with price, time, owner and
 * picture, and the rest go to a vertical RecyclerView through NftOfferMiniAdapter. With no offers,
 * only the empty-state container shows. The see-all button opens the full offer screen for the
 * NFT's id.
 */
package app.nft;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intents.NftIntents;
import app.intents.NftUtil;
import app.nft.ui.NftOfferMiniAdapter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

// This Fragment shows the offers made for an NFT
public class NftOfferFragment extends Fragment {

    /**
     * Opens the screen that lists every offer, identified only by the NFT id.
     */
    private void openAllOffers(Nft nft, View view){
        Intent intent = NftIntents.createOfferIntent(getContext(), nft.getNftId());
        startActivity(intent);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.nft_offer_fragment, container, false);

        // jika tidak ada data, langsung return agar tidak crash
        if (getArguments() == null){
            return rootView;
        }

        Nft nft = (Nft) getArguments().getSerializable("nft");
        // The list arrives as a Serializable, so the cast to ArrayList<NftOffer> cannot be checked
        // at run time.
        @SuppressWarnings("unchecked")
        ArrayList<NftOffer> nftOfferArray = (ArrayList<NftOffer>) getArguments().getSerializable("nft_offer");

        // If either value is missing, the layout is returned without any of its views filled in or
        // made visible.
        if (nftOfferArray == null || nft == null){
            return rootView;
        }

        // Deklarasi child view milik this fragment
        LinearLayout noOfferContainer = rootView.findViewById(R.id.noOfferContainer);
        LinearLayout mainContainer = rootView.findViewById(R.id.mainContainer);
        TextView seeAllOfferButton = rootView.findViewById(R.id.seeAllOfferButton);
        TextView offerPrice = rootView.findViewById(R.id.offerPrice);
        ImageView offerDisplayPicture = rootView.findViewById(R.id.offerDisplayPicture);
        TextView offerOwner = rootView.findViewById(R.id.offerOwner);
        TextView offerTimeStamp = rootView.findViewById(R.id.offerTimeStamp);

        if (nftOfferArray.size() > 0){
            // kita tampilkan button untuk melihat penawaran selengkapnya
            seeAllOfferButton.setVisibility(View.VISIBLE);
            seeAllOfferButton.setOnClickListener(view -> openAllOffers(nft, view));

            // penawaran pertama dalam list ditampilkan terpisah
            NftOffer theBestOffer = nftOfferArray.get(0);

            // lalu penawaran itu dihapus dari list
            nftOfferArray = new ArrayList<>(nftOfferArray);
            // The list was copied just above, so removing the first offer leaves the list in the
            // arguments untouched; with a single offer, the adapter gets an empty list.
            nftOfferArray.remove(0);

            // penawaran selanjutnya ditampilkan lewat adapter
            NftOfferMiniAdapter adapter = new NftOfferMiniAdapter(getContext(), nftOfferArray);

            // kita buat adapter dan set ke dalam recycler view ini
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // re-measuring.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            offerPrice.setText(NftUtil.formatPrice(getContext(), theBestOffer.getPrice()));
            offerTimeStamp.setText(theBestOffer.getTimeStamp());
            offerOwner.setText("@" + theBestOffer.getUserName());

            // An empty picture URL shows the default profile image instead of starting a load;
            // otherwise the loading image shows until ImageLoader fills the view.
            if (theBestOffer.getDisplayPicture().length() > 0){
                ImageLoader.with(getContext())
                        .setUrl(theBestOffer.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(offerDisplayPicture);
            }else{
                offerDisplayPicture.setImageResource(R.drawable.default_profile);
            }

            mainContainer.setVisibility(View.VISIBLE);
        }else{
            // With no offers, the empty message shows and the see-all button is hidden.
            noOfferContainer.setVisibility(View.VISIBLE);
            seeAllOfferButton.setVisibility(View.GONE);
        }
        return rootView;
    }
}
