/*
 * Builds the shop's list of sticker categories, where each row has a title, a see-all button and a
 * horizontal list of that category's stickers. onBindViewHolder picks a localized title for the
 * known names and otherwise capitalizes the raw name. It then creates a StickerAdapter2 whose taps
 * are relayed to this adapter's listener. The host receives both sticker taps and see-all taps
 * through one StickerCategoryListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.SestycSticker;
import com.daltetec.sestyc.Objects.SestycStickerMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

    private final ArrayList<SestycStickerMain> categories;
    private final Context context;
    public final StickerCategoryListener listener;

    public StickerCategoryAdapter(Context context, ArrayList<SestycStickerMain> categories, StickerCategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull StickerCategoryViewHolder holder, int position) {

        SestycStickerMain category = categories.get(position);

        // Exact, case-sensitive match: "animals" falls to the default and shows "Animals", while
        // "Premium" with a capital letter is shown as-is instead of localized.
        switch (category.getCategoryName()) {
            case "premium" -> holder.title.setText(R.string.premium);
            case "popular" -> holder.title.setText(R.string.popular);
            case "free" -> holder.title.setText(R.string.free);
            case "all" -> holder.title.setText(R.string.all);
            default -> holder.title.setText(capitalizeFirst(category.getCategoryName()));
        }
        
        // Passes sticker taps from the inner list to this adapter's listener, so StickerAdapter2
        // needs to know nothing about categories.
        StickerAdapter2.StickerListener stickerListener = new StickerAdapter2.StickerListener() {
            @Override
            public void onStickerSelected(SestycSticker sticker) {
                listener.onStickerSelected(sticker);
            }
        };

        // The category's own list object is handed to the inner adapter, and a new adapter
        // replaces the old one on every bind.
        StickerAdapter2 adapter = new StickerAdapter2(context, category.getStickerArrayList(), stickerListener);

        holder.stickerList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Tells the inner RecyclerView that its own size does not depend on its content, so item
        // changes need no relayout of its bounds.
        holder.stickerList.setHasFixedSize(true);
        holder.stickerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Reports the category's position at bind time rather than the category object.
        holder.seeAllButton.setOnClickListener(view -> onSeeAllClicked(position, view));
    }

    /**
     * Returns an empty string for null or empty input instead of failing on charAt(0).
     */
    private String capitalizeFirst(String string) {
        if (TextUtils.isEmpty(string))
            return "";

        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }

    private void onSeeAllClicked(int position, View view) {
        listener.onSeeAllClicked(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public StickerCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_woilo_shop_main_vertical, parent, false);

        return new StickerCategoryViewHolder(view);
    }

    /**
     * Caches the title, the see-all button and the nested sticker list of the inflated row.
     */
    public static class StickerCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title, seeAllButton;
        RecyclerView stickerList;

        public StickerCategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.titleCategory);
            seeAllButton = itemView.findViewById(R.id.seeAllButton);
            stickerList = itemView.findViewById(R.id.recyclerView);
        }
    }
    
    public interface StickerCategoryListener {
        void onSeeAllClicked(int position);
        void onStickerSelected(SestycSticker sticker);
    }
}
