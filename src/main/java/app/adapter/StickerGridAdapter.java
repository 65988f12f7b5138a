package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * A grid of stickers with name, price and thumbnail. Tapping any of the three reports the same
 * sticker to the listener.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<StickerGridAdapter.StickerGridViewHolder> {

    private final Context context;
    private final ArrayList<SestycSticker> stickers;
    public final StickerGridClickListener listener;

    /**
     * The list is kept by reference, so changes to it appear once the adapter is notified.
     */
    public StickerGridAdapter(Context context,
                              ArrayList<SestycSticker> stickers,
                              StickerGridClickListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    private void onStickerImageClick(SestycSticker sticker, View view) {
        listener.onStickerClick(sticker);
    }

    private void onStickerNameClick(SestycSticker sticker, View view) {
        listener.onStickerClick(sticker);
    }

    private void onStickerPriceClick(SestycSticker sticker, View view) {
        listener.onStickerClick(sticker);
    }

    public interface StickerGridClickListener {
        void onStickerClick(SestycSticker sticker);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(StickerGridViewHolder holder, int position) {
        SestycSticker sticker = stickers.get(position);

        holder.nameView.setText(sticker.getStickerName());

        // A price of 0 or less shows the free label. A positive price is shown as its number, so
        // 25 shows "25".
        if (sticker.getStickerPrice() > 0) {
            holder.priceView.setText(String.valueOf(sticker.getStickerPrice()));
        } else {
            holder.priceView.setText(context.getString(R.string.sestyc_shop_free));
        }

        ImageLoader.with(context)
                .setUrl("https://files.example/assets/stickers/" + sticker.getStickerThumbnail())
                .into(holder.thumbnailView);


        // Listeners are reset on every bind so that recycled views report the sticker they now
        // show.
        holder.thumbnailView.setOnClickListener(view -> onStickerImageClick(sticker, view));
        holder.nameView.setOnClickListener(view -> onStickerNameClick(sticker, view));
        holder.priceView.setOnClickListener(view -> onStickerPriceClick(sticker, view));

    }

    @Override
    public StickerGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sestyc_sticker_grid_item_list, parent, false);
        return new StickerGridViewHolder(view);
    }

    public static class StickerGridViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView priceView;
        final ImageView thumbnailView;

        public StickerGridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stickerName);
            priceView = itemView.findViewById(R.id.stickerPrice);
            thumbnailView = itemView.findViewById(R.id.stickerThumbnail);
        }
    }
}
