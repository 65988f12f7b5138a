/*
 * Binds stickers into list rows that show each sticker's name and its thumbnail, loaded by
 * appending getStickerThumbnail() to the sticker asset path. A tap on either the thumbnail or the
 * name reports the row's sticker to the single StickerClickListener. The adapter holds the
 * caller's list directly, so getItemCount follows that list's current size.
 */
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

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private final Context context;
    /**
     * Held by reference, not copied. Changes to the list show only after the adapter is notified.
     */
    private final ArrayList<SestycSticker> stickers;
    public final StickerClickListener listener;

    public StickerAdapter(Context context,
                          ArrayList<SestycSticker> stickers,
                          StickerClickListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    /**
     * Both handlers ignore the view and forward only the sticker, so the name and the thumbnail
     * behave the same.
     */
    private void onStickerNameClick(SestycSticker sticker, View view) {
        listener.onStickerClick(sticker);
    }

    private void onStickerImageClick(SestycSticker sticker, View view) {
        listener.onStickerClick(sticker);
    }

    /**
     * Called with the SestycSticker at the tapped row's position.
     */
    public interface StickerClickListener {
        void onStickerClick(SestycSticker sticker);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        SestycSticker sticker = stickers.get(position);

        holder.nameView.setText(sticker.getStickerName());

        // The thumbnail value is appended to the fixed sticker asset path, so it must be a
        // relative file name.
        ImageLoader.with(context)
                .setUrl("https://files.example/assets/stickers/" + sticker.getStickerThumbnail())
                .into(holder.thumbnailView);


        // The lambdas capture this row's sticker and are replaced on each bind, so a recycled row
        // reports its current sticker.
        holder.thumbnailView.setOnClickListener(view -> onStickerNameClick(sticker, view));
        holder.nameView.setOnClickListener(view -> onStickerImageClick(sticker, view));

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row after this method returns.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sestyc_shop_sticker_collection_grid_item_list, parent, false);
        return new StickerViewHolder(view);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView thumbnailView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stickerName);
            thumbnailView = itemView.findViewById(R.id.stickerThumbnail);
        }
    }
}
