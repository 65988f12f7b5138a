/*
 * Fills grid cells with archived videos: a thumbnail, an optional author name and picture, an
 * optional view count, and a numbered badge on selected items. The adapter keeps the caller's
 * video list and selected-id list by reference and never changes either itself. The owner changes
 * those lists and then calls notifyDataSetChanged. Taps are passed to ItemClickListener as the
 * position the cell was bound at.
 */
package app.archive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CountFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ArchivedVideoAdapter extends RecyclerView.Adapter<ArchivedVideoAdapter.ViewHolder> {

    private final ItemClickListener listener;
    private final Context context;
    private final ArrayList<JalrerixContent> videos;
    /**
     * Order matters here: an item's place in this list, plus one, is the number its badge shows.
     */
    ArrayList<String> selectedIds;

    public ArchivedVideoAdapter(Context context, ArrayList<JalrerixContent> videos, ArrayList<String> selectedIds, ItemClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.selectedIds = selectedIds;
        this.listener = listener;
    }

    private void onItemClicked(int position, View view) {
        listener.onItemClick(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JalrerixContent object = videos.get(position);

        // A cell layout may leave out the name or the picture view, so both must be found before
        // either is filled.
        if (holder.userName != null && holder.profilePicture != null) {
            holder.userName.setText("@" + object.getDisplayName());

            // An empty picture name shows the bundled default picture. Any other value is added as
            // a file name to the compressed-picture path.
            if (object.getDisplayPicture().length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://storage.example/media-main/compressed-display-picture/" + object.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.profilePicture);
            } else {
                holder.profilePicture.setImageResource(R.drawable.default_profile);
            }
        }

        // The view count is filled only when the layout has that view. The number is shortened by
        // CountFormatter.formatCompact.
        if (holder.viewCount != null) {
            holder.viewCount.setText(CountFormatter.formatCompact(context, object.getViewCount()));
        }


        ImageLoader.with(context)
                .setUrl(object.getThumbnail())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.thumbnail);

        // The lambda keeps the position from bind time. It stays correct because each selection
        // change rebinds every cell through notifyDataSetChanged.
        holder.clickArea.setOnClickListener(view -> onItemClicked(position, view));

        // Selected items show their 1-based selection order
        if (selectedIds.contains(object.getPostId())) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            // Example: with selectedIds = [a, b, c], the cell for post b shows "2". contains and
            // then indexOf each scan the list, so the cost grows with the size of the selection.
            holder.displayNumber.setText(String.valueOf(selectedIds.indexOf(object.getPostId()) + 1));

        } else {
            // Holders are recycled, so the badge must be hidden again here. Otherwise a cell that
            // once showed a selected post would keep its old number.
            holder.selectedIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout is inflated whatever viewType is passed. So the type from getItemViewType
        // only keeps recycled holders apart by type and never changes what a cell looks like.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_jalrerix_video_item_detail_view_count, parent, false));

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up each view once per inflated cell. findViewById gives null for an id the layout
     * lacks, which is why bind checks userName, profilePicture and viewCount before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView thumbnail;
        final ImageView profilePicture;
        final TextView userName;
        final RelativeLayout container;
        final View clickArea;
        final TextView viewCount;
        public final RelativeLayout selectedIndicator;
        public final TextView displayNumber;

        public ViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.imageView);
            profilePicture = view.findViewById(R.id.displayPicture);
            userName = view.findViewById(R.id.userName);
            container = view.findViewById(R.id.parent);
            clickArea = view.findViewById(R.id.clickArea);
            selectedIndicator = view.findViewById(R.id.selectedIndicator);
            displayNumber = view.findViewById(R.id.displayNumber);
            viewCount = view.findViewById(R.id.viewCount);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each content item, so items of different types are recycled in
        // separate pools even though they share one layout.
        return videos.get(position).getItemType();
    }

    /**
     * Gets the adapter position of the tapped cell; the owner decides what a tap means.
     */
    public interface ItemClickListener {
       void onItemClick(int position);
    }
}
