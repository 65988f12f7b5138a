/*
 * Shows a compact list of offers, each with the bidder's picture, @-prefixed user name and
 * formatted price. Every row uses a single layout, with no highlight for the user's own offer.
 */
package app.nft.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.intents.NftUtil;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NftOfferMiniAdapter extends RecyclerView.Adapter<NftOfferMiniAdapter.NftOfferMiniViewHolder> {
    private final Context context;
    private final ArrayList<NftOffer> offers;

    public NftOfferMiniAdapter(Context context, ArrayList<NftOffer> offers) {
        this.context = context;
        this.offers = offers;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull NftOfferMiniViewHolder holder, int position) {
        NftOffer offer = offers.get(position);
        holder.userName.setText("@" + offer.getUserName());
        holder.price.setText(NftUtil.formatPrice(context, offer.getPrice()));
        // When the picture URL is empty, the default profile image is set instead, which also
        // clears any image left by a recycled row.
        if (offer.getDisplayPicture().length() > 0) {
            ImageLoader.with(context).setPlaceholder(R.drawable.loading_image).setUrl(offer.getDisplayPicture()).into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }
    }

    @NonNull
    @Override
    public NftOfferMiniViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses the mini layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_offer_mini, parent, false);
        return new NftOfferMiniViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    public static class NftOfferMiniViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayPicture;
        final TextView userName, price, timeStamp;

        /**
         * The holder uses the same view ids as NftOfferAdapter's holder, so the mini layout
         * follows the same naming.
         */
        public NftOfferMiniViewHolder(@NonNull View itemView) {
            super(itemView);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            userName = itemView.findViewById(R.id.userName);
            price = itemView.findViewById(R.id.price);
            timeStamp = itemView.findViewById(R.id.timeStamp);
        }
    }
}
