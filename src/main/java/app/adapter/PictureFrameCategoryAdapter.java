/*
 * Builds the shop's list of frame categories, where each row has a title, a see-all button and its
 * own horizontal list of frames. onBindViewHolder maps known category names to localized titles.
 * It then creates a PictureFrameAdapter for that category's frames and relays that adapter's taps
 * to this adapter's listener. The host therefore handles both frame taps and see-all taps through
 * one PictureFrameCategoryListener.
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

import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class PictureFrameCategoryAdapter extends RecyclerView.Adapter<PictureFrameCategoryAdapter.PictureFrameCategoryViewHolder> {

    private final ArrayList<SestycPictureFrameMain> categories;
    private final Context context;
    public final PictureFrameCategoryListener listener;

    public PictureFrameCategoryAdapter(Context context, ArrayList<SestycPictureFrameMain> categories, PictureFrameCategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull PictureFrameCategoryViewHolder holder, int position) {

        SestycPictureFrameMain category = categories.get(position);

        // Matching is exact and case-sensitive: the four known names get localized strings, and
        // any other name is shown with its first letter upper-cased, so "summer" becomes "Summer"
        // and "Premium" stays unlocalized.
        switch (category.getCategoryName()) {
            case "premium" -> holder.title.setText(R.string.premium);
            case "popular" -> holder.title.setText(R.string.popular);
            case "free" -> holder.title.setText(R.string.free);
            case "all" -> holder.title.setText(R.string.all);
            default -> holder.title.setText(capitalizeFirst(category.getCategoryName()));
        }

        // Passes frame taps from the inner list to this adapter's listener, so PictureFrameAdapter
        // needs to know nothing about categories.
        PictureFrameAdapter.PictureFrameListener pictureFrameListener = new PictureFrameAdapter.PictureFrameListener() {
            @Override
            public void onFrameSelected(SestycPictureFrame frames) {
                listener.onFrameSelected(frames);
            }
        };

        // A new inner adapter is built on every bind, replacing whatever adapter a recycled row
        // held.
        PictureFrameAdapter adapter = new PictureFrameAdapter(context, category.getSestycPictureFrameArrayList(), pictureFrameListener);
        holder.frameList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Tells the inner RecyclerView that its own size does not depend on its content, so item
        // changes need no relayout of its bounds.
        holder.frameList.setHasFixedSize(true);
        holder.frameList.setAdapter(adapter);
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
    public PictureFrameCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_woilo_shop_main_vertical, parent, false);

        return new PictureFrameCategoryViewHolder(view);
    }

    /**
     * Caches the title, the see-all button and the nested list of the inflated row.
     */
    public static class PictureFrameCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title, seeAllButton;
        RecyclerView frameList;

        public PictureFrameCategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.titleCategory);
            seeAllButton = itemView.findViewById(R.id.seeAllButton);
            frameList = itemView.findViewById(R.id.recyclerView);
        }
    }

    public interface PictureFrameCategoryListener {
        void onSeeAllClicked(int position);
        void onFrameSelected(SestycPictureFrame frames);
    }
}
