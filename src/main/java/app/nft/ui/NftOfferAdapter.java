/*
 * Lists the offers on an NFT, each with the bidder's picture, @-prefixed user name, formatted
 * price and time. The signed-in user's own offers use a highlighted layout, chosen through the
 * view type.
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
import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.NftOffer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NftOfferAdapter extends RecyclerView.Adapter<NftOfferAdapter.NftOfferViewHolder> {
    private final Context context;
    private final ArrayList<NftOffer> offers;
    /**
     * Used only to compare each offer's user id with the signed-in user's id.
     */
    private final UserPrefs session;

    public NftOfferAdapter(Context context, ArrayList<NftOffer> offers) {
        this.context = context;
        this.offers = offers;
        this.session = new UserPrefs(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull NftOfferViewHolder holder, int position) {
        NftOffer offer = offers.get(position);
        holder.userName.setText("@" + offer.getUserName());
        holder.price.setText(NftUtil.formatPrice(context, offer.getPrice()));
        holder.timeStamp.setText(offer.getTimeStamp());
        // An empty picture URL falls back to the default profile image. Setting it explicitly also
        // replaces any picture left by a recycled row.
        if (offer.getDisplayPicture().length() > 0) {
            ImageLoader.with(context).setPlaceholder(R.drawable.loading_image).setUrl(offer.getDisplayPicture()).into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }
    }

    @NonNull
    @Override
    public NftOfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_offer, parent, false);
        View newView = view;
        // View type 0 from getItemViewType selects the highlighted layout. Both layouts must
        // contain the ids the holder looks up.
        if (viewType == 0) {
            newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_offer_highlight, parent, false);
        }
        return new NftOfferViewHolder(newView);
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    // The current user's own offer gets the highlighted layout (type 0)
    @Override
    public int getItemViewType(int position) {
        return offers.get(position).getUserId().equals(session.getUserId()) ? 0 : 1;
    }

    public static class NftOfferViewHolder extends RecyclerView.ViewHolder {
        final ImageView displayPicture;
        final TextView userName, price, timeStamp;

        public NftOfferViewHolder(@NonNull View itemView) {
            super(itemView);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            userName = itemView.findViewById(R.id.userName);
            price = itemView.findViewById(R.id.price);
            timeStamp = itemView.findViewById(R.id.timeStamp);
        }
    }
}
