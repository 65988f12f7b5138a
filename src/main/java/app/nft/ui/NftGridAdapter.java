/*
 * Binds a list of NFT cards into a grid and loads each card's preview image, title, owner name and
 * price. Taps on any of these four views hand the NFT to the supplied listener. Each bind also
 * asks the server whether the NFT is liked and updates the heart icon when the reply arrives.
 * Tapping the heart flips the icon at once, animates it and sends a like or unlike request. In
 * removable mode, unliking also removes the card from the backing list, which is the same list
 * object the caller passed in.
 */
package app.nft.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.intents.NftUtil;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NftGridAdapter extends RecyclerView.Adapter<NftGridAdapter.NftGridViewHolder> {
    private final Context context;
    private final ArrayList<Nft> nfts;
    private final OnNftClickListener listener;
    /**
     * When true, unliking a card also removes it from the list. Only the four-argument constructor
     * sets it.
     */
    private boolean removable = false;

    public interface OnNftClickListener {
        void onNftClick(Nft nft);
    }

    /**
     * Leaves removable false, so unliking here only changes the like state and never drops a card.
     */
    public NftGridAdapter(Context context, ArrayList<Nft> nfts, OnNftClickListener listener) {
        this.context = context;
        this.nfts = nfts;
        this.listener = listener;
    }

    public NftGridAdapter(Context context, boolean removable, ArrayList<Nft> nfts, OnNftClickListener listener) {
        this.context = context;
        this.nfts = nfts;
        this.listener = listener;
        this.removable = removable;
    }

    /**
     * Tags the icon with this NFT before sending the request, so the reply can check by identity
     * that the recycled view still shows the same NFT. The NFT's liked flag is updated from the
     * reply either way, so the object stays correct even after its card has moved on.
     */
    private void loadLikeState(Nft nft, ImageView imageView) {
        imageView.setTag(R.id.likeIcon, nft);
        JsonRequestBuilder.create(context)
                .setUrl("https://nft-host.example/app/apis/android/nft/check_nft_like.php")
                .addParam("nft_id", nft.getNftId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The icon is shown as soon as a reply for the NFT the card still shows
                        // arrives, even if the body then
                        // fails to parse. In that case it keeps its previous image. onError does
                        // nothing, so a failed request leaves visibility as it was.
                        boolean current = imageView.getTag(R.id.likeIcon) == nft;
                        if (current) imageView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A result of 1 means liked, and any other integer means not liked.
                            nft.setLiked(jsonObject.getInt("result") == 1);
                            if (current) imageView.setImageResource(nft.isLiked() ? R.drawable.ui_nft_like_fill : R.drawable.ui_nft_like);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }

    /**
     * Title, owner, price and preview taps all do the same thing: they forward the NFT unchanged
     * to the listener.
     */
    private void onTitleClick(Nft nft, View view) {
        listener.onNftClick(nft);
    }

    private void onOwnerClick(Nft nft, View view) {
        listener.onNftClick(nft);
    }

    private void onPriceClick(Nft nft, View view) {
        listener.onNftClick(nft);
    }

    private void onPreviewClick(Nft nft, View view) {
        listener.onNftClick(nft);
    }

    /**
     * The icon is chosen from the state before the flip, so it already shows the new state. A
     * liked NFT gets the empty heart and is then unliked; an unliked one gets the filled heart and
     * is then liked.
     */
    private void onLikeClick(NftGridViewHolder holder, Nft nft, int position, View view) {
        holder.likeIcon.setImageResource(nft.isLiked() ? R.drawable.ui_nft_like : R.drawable.ui_nft_like_fill);
        holder.likeIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.like_animation));
        if (nft.isLiked()) {
            // In removable mode an unliked item is also dropped from the list
            if (removable) {
                try {
                    // The position was captured at bind time, and this check skips the removal
                    // when the list has since shrunk to that size or below. After a removal,
                    // notifyDataSetChanged rebinds every visible card, which also sends a new
                    // like-state request for each of them.
                    if (position < nfts.size()) {
                        nft.markAsUnliked();
                        NftUtil.unlikeNft(context, nft.getNftId());
                        nfts.remove(position);
                        notifyDataSetChanged();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                nft.markAsUnliked();
                NftUtil.unlikeNft(context, nft.getNftId());
            }
        } else {
            nft.markAsLiked();
            NftUtil.likeNft(context, nft.getNftId());
        }

    }

    @Override
    public int getItemCount() {
        return nfts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NftGridViewHolder holder, int position) {
        // Every view and listener is set again on each bind because holders are reused for other
        // NFTs; otherwise a stale listener, price or visibility would carry over.
        Nft nft = nfts.get(position);
        ImageLoader.with(context).setUrl(nft.getNftPreview()).setPlaceholder(R.drawable.loading_image).setUseArgb(false).into(holder.preview);
        holder.title.setText(nft.getNftTitle());
        holder.ownerName.setText(nft.getNftOwnerUserName());
        holder.price.setText(NftUtil.formatPrice(context, nft.getNftPrice()));
        // Only a positive price is shown. For example, a price of 0 gives GONE.
        holder.price.setVisibility(nft.getNftPrice() > 0 ? View.VISIBLE : View.GONE);

        holder.title.setOnClickListener(view -> onTitleClick(nft, view));
        holder.ownerName.setOnClickListener(view -> onOwnerClick(nft, view));
        holder.price.setOnClickListener(view -> onPriceClick(nft, view));
        holder.preview.setOnClickListener(view -> onPreviewClick(nft, view));
        // The bind-time position is captured here, and onLikeClick uses it to remove the item in
        // removable mode.
        holder.likeIcon.setOnClickListener(view -> onLikeClick(holder, nft, position, view));

        // Sends one network request per bind. The icon's visibility stays as it was until a reply
        // for this NFT arrives.
        loadLikeState(nft, holder.likeIcon);
    }

    @NonNull
    @Override
    public NftGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_grid, parent, false);
        return new NftGridViewHolder(view);
    }

    /**
     * Looks up the card's views once per holder, so binding does not repeat the lookups.
     */
    public static class NftGridViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView ownerName, title, price;
        final ImageView likeIcon;

        public NftGridViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.nftPreview);
            ownerName = itemView.findViewById(R.id.nftOwnerUserName);
            title = itemView.findViewById(R.id.nftTitle);
            price = itemView.findViewById(R.id.nftPrice);
            likeIcon = itemView.findViewById(R.id.likeIcon);
        }
    }
}
