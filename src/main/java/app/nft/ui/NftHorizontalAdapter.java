/*
 * Binds NFTs into horizontal cards that show the preview, title, owner and price, with no like
 * icon and no like requests. Taps on any of the four views pass the NFT to a listener of the same
 * type NftGridAdapter uses, so one handler can serve both adapters.
 */
package app.nft.ui;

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

import com.daltetec.sestyc.Objects.Nft;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class NftHorizontalAdapter extends RecyclerView.Adapter<NftHorizontalAdapter.NftHorizontalViewHolder> {
    private final Context context;
    private final ArrayList<Nft> nfts;
    /**
     * Uses the grid adapter's click contract, so callers need only one listener type for both
     * layouts.
     */
    private final NftGridAdapter.OnNftClickListener listener;

    public NftHorizontalAdapter(Context context, ArrayList<Nft> nfts, NftGridAdapter.OnNftClickListener listener) {
        this.context = context;
        this.nfts = nfts;
        this.listener = listener;
    }

    /**
     * All four tap handlers forward the NFT unchanged to the listener.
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

    @Override
    public int getItemCount() {
        return nfts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull NftHorizontalViewHolder holder, int position) {
        // Every view and listener is set again on bind, since holders are recycled across NFTs.
        Nft nft = nfts.get(position);
        ImageLoader.with(context).setUrl(nft.getNftPreview()).setPlaceholder(R.drawable.loading_image).setUseArgb(false).into(holder.preview);
        holder.title.setText(nft.getNftTitle());
        holder.ownerName.setText(nft.getNftOwnerUserName());
        holder.price.setText(NftUtil.formatPrice(context, nft.getNftPrice()));
        // A price of 0 or below hides the price view entirely, while a positive price shows the
        // formatted text.
        holder.price.setVisibility(nft.getNftPrice() > 0 ? View.VISIBLE : View.GONE);

        holder.title.setOnClickListener(view -> onTitleClick(nft, view));
        holder.ownerName.setOnClickListener(view -> onOwnerClick(nft, view));
        holder.price.setOnClickListener(view -> onPriceClick(nft, view));
        holder.preview.setOnClickListener(view -> onPreviewClick(nft, view));
    }

    @NonNull
    @Override
    public NftHorizontalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses its own card layout, which must contain the four ids the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nft_horizontal, parent, false);
        return new NftHorizontalViewHolder(view);
    }

    public static class NftHorizontalViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView ownerName, title, price;

        public NftHorizontalViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.nftPreview);
            ownerName = itemView.findViewById(R.id.nftOwnerUserName);
            title = itemView.findViewById(R.id.nftTitle);
            price = itemView.findViewById(R.id.nftPrice);
        }
    }
}
