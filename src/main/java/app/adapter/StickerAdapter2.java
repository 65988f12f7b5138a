/*
 * Shows the stickers of one category and passes a tapped sticker to the listener given to the
 * constructor. Binding fills the name, premium badge and price. It then loads the thumbnail by
 * appending the sticker's thumbnail path to a fixed storage base. The thumbnail, name and price
 * views each call onStickerSelected with the bound sticker.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StickerAdapter2 extends RecyclerView.Adapter<StickerAdapter2.StickerViewHolder> {

    private final ArrayList<SestycSticker> stickers;
    private final Context context;
    /**
     * Passed in rather than cast from the Context, which lets StickerCategoryAdapter supply its
     * relay listener.
     */
    public final StickerListener listener;

    public StickerAdapter2(Context context, ArrayList<SestycSticker> stickers, StickerListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {

        SestycSticker sticker = stickers.get(position);

        holder.name.setText(sticker.getStickerName());
        // GONE rather than INVISIBLE, so non-premium rows leave no space for the badge.
        holder.premiumBadge.setVisibility(sticker.isStickerPremium() ? View.VISIBLE : View.GONE);

        // Example: a price of 120 shows "120", while zero or less shows the localized free label.
        if (sticker.getStickerPrice() > 0)
            holder.price.setText(String.valueOf(sticker.getStickerPrice()));
        else
            holder.price.setText(context.getString(R.string.sestyc_shop_free));

        // Requested on every bind, so a recycled row switches to the new sticker's thumbnail.
        ImageLoader.with(context)
                .setUrl("https://storage.example/shop-main/stickers/" + sticker.getStickerThumbnail())
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(view -> onThumbnailClicked(sticker, view));
        holder.name.setOnClickListener(view -> onNameClicked(sticker, view));
        holder.price.setOnClickListener(view -> onPriceClicked(sticker, view));
    }

    /**
     * The three handlers each pass the bound sticker on; the view argument is not used.
     */
    private void onThumbnailClicked(SestycSticker sticker, View view) {
        listener.onStickerSelected(sticker);
    }

    private void onNameClicked(SestycSticker sticker, View view) {
        listener.onStickerSelected(sticker);
    }

    private void onPriceClicked(SestycSticker sticker, View view) {
        listener.onStickerSelected(sticker);
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sestyc_sticker_item_list, parent, false);
        
        return new StickerViewHolder(view);
    }
    
    /**
     * Looks each widget up once per created row, so later binds reuse the references.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView price;
        final ImageView thumbnail;
        final ImageView premiumBadge;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.stickerName);
            price = itemView.findViewById(R.id.stickerPrice);
            thumbnail = itemView.findViewById(R.id.stickerThumbnail);
            premiumBadge = itemView.findViewById(R.id.premiumContentBadge);
        }
    }

    public interface StickerListener {
        void onStickerSelected(SestycSticker sticker);
    }
}
