/*
 * Binds archived posts to grid cells, each showing a thumbnail, an optional corner badge and a
 * selection number, and reports taps to the owning screen. The adapter keeps the caller's own
 * lists, not copies, so the owner edits them and then calls notifyDataSetChanged to redraw.
 * onBindViewHolder uses the post type to choose where the thumbnail name comes from and which
 * badge to show. Every tap goes to SelectionListener with the bound position, and the adapter
 * never changes the selection itself.
 */
package app.archive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.ProfileGallery;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArchivedGalleryAdapter extends RecyclerView.Adapter<ArchivedGalleryAdapter.GalleryViewHolder> {
    private final Context context;
    private final ArrayList<ProfileGallery> galleries;
    private final SelectionListener selectionListener;
    /**
     * Shared with the owner. Order matters here, because an id's index in this list, plus one, is
     * the number drawn on its cell.
     */
    ArrayList<String> selectedIds;

    public ArchivedGalleryAdapter(Context context,
                                  ArrayList<ProfileGallery> galleries,
                                  ArrayList<String> selectedIds,
                                  SelectionListener listener) {
        this.context = context;
        this.galleries = galleries;
        this.selectedIds = selectedIds;
        this.selectionListener = listener;
    }

    /**
     * Holds the views of one grid cell, looked up once per inflated layout and reused as cells are
     * recycled.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final ImageView videoStamp;
        public final ImageView adsContent;

        public final TextView displayNumber;
        public final RelativeLayout selectedIndicator;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.postImage);
            videoStamp = itemView.findViewById(R.id.video_stamp);
            adsContent = itemView.findViewById(R.id.adsContent);

            displayNumber = itemView.findViewById(R.id.displayNumber);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        }
    }

    /**
     * Reads a JSON array of strings into a list. On malformed JSON the error is only logged, and
     * the result holds whatever was added before the failure, possibly nothing.
     */
    private ArrayList<String> parseIds(String json) {
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray parsed = new JSONArray(json);
            for (int i = 0; i < parsed.length(); i++) {
                result.add(parsed.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each of the three handlers forwards only the position, so the listener cannot tell which
     * branch the tap came from.
     */
    private void onNormalClick(int position, View view) {
        selectionListener.onItemClick(position);
    }

    private void onCarouselClick(int position, View view) {
        selectionListener.onItemClick(position);
    }

    private void onRepostClick(int position, View view) {
        selectionListener.onItemClick(position);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_gallery_archived_item_list, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return galleries.size();
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        ProfileGallery gallery = galleries.get(position);

        // Type 101 uses the picture field directly as the image name and shows no badge. INVISIBLE
        // keeps the badge's space in the layout.
        if (gallery.getPostType() == 101) {
            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-media/compressed-image/" + gallery.getPostPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            holder.videoStamp.setVisibility(View.INVISIBLE);
            holder.image.setOnClickListener(v -> onNormalClick(position, v));

        } else if (gallery.getPostType() == 103) {
            // For type 103 the picture field holds a JSON array of image names and only the first
            // is loaded, so the array needs at least one entry. For example, ["a","b"] loads a.
            ArrayList<String> idList = parseIds(gallery.getPostPicture());

            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-media/compressed-image/" + idList.get(0))
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            holder.videoStamp.setVisibility(View.VISIBLE);
            holder.videoStamp.setImageResource(R.drawable.carousel_icon_light);
            holder.image.setOnClickListener(v -> onCarouselClick(position, v));

        } else if (gallery.getPostType() == 105) {

            // Type 105 loads the picture field the same way as type 101, but shows the repost
            // badge.
            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-media/compressed-image/" + gallery.getPostPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);

            holder.videoStamp.setVisibility(View.VISIBLE);
            holder.videoStamp.setImageResource(R.drawable.ui_repost_icon);
            holder.image.setOnClickListener(v -> onRepostClick(position, v));
        }

        // The number is the 1-based selection order: with selectedIds ["7","3"], post "3" shows 2.
        // Unselected cells only hide the indicator and leave the old number in the hidden view.
        if (selectedIds.contains(gallery.getPostId())) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
            holder.displayNumber.setText(String.valueOf(selectedIds.indexOf(gallery.getPostId()) + 1));
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the owning fragment, which toggles the selection for the tapped adapter
     * position.
     */
    public interface SelectionListener {
        void onItemClick(int position);
    }
}
