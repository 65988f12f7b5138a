/*
 * Shows a profile's moments as a grid of image tiles in a RecyclerView. Each Moment's secondary
 * feed type picks a layout in onCreateViewHolder, and only type-0 rows are filled in
 * onBindViewHolder. The post type, and for reposts the reposted post type, decides which picture
 * is loaded through Glide and which stamp icons are shown. Taps and long presses pass the adapter
 * position back through the two listener interfaces given to the constructor.
 */
package app.profile2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MomentGridAdapter extends RecyclerView.Adapter<MomentGridAdapter.MomentViewHolder> {

    private final Context context;
    /**
     * The list is kept by reference, so getItemCount and binding always read its current contents,
     * and whoever changes it must call the matching notify method.
     */
    private final ArrayList<Moment> moments;

    private final ItemLongClickListener longClickListener;
    private final ItemClickListener clickListener;

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public MomentGridAdapter(Context context, ArrayList<Moment> moments, ItemClickListener clickListener, ItemLongClickListener longClickListener) {
        this.context = context;
        this.moments = moments;
        this.clickListener = clickListener;
        this.longClickListener= longClickListener;
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the moment's secondary feed type itself, so the values tested in
        // onCreateViewHolder (0, 1, 2) must match what Moment reports.
        return moments.get(position).getSecondaryFeedType();
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 gets the tile layout that holds the four views MomentViewHolder looks up. Type 1
        // and any unmatched value share the empty-loading layout, and type 2 gets the loading
        // layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_list, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading_empty, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading_empty, parent, false);
        }
        return new MomentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, final int position) {
        Moment moment = moments.get(position);

        // Only type-0 rows are bound, so rows of any other type keep their inflated look and get
        // no click listeners.
        if (moment.getSecondaryFeedType() == 0) {
            if (moment.getPostType() == 101) {
                // Type 101 loads the post picture name appended to the storage base path, with the
                // loading drawable shown until it arrives. Both stamps are cleared because a
                // recycled holder may still show icons from an earlier row.
                com.bumptech.glide.Glide.with(context)
                        .load("https://storage.app.example/media-main/compressed-image/" + moment.getPostPicture())
                        .apply(new AppRequestOptions()
                                .apply(new AppRequestOptions()
                                        .placeholder(R.drawable.loading_image)))
                        .into(holder.postImage);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);

            } else if (moment.getPostType() == 103) {
                // Multi-image post: show the first image
                com.bumptech.glide.Glide.with(context)
                        .load("https://storage.app.example/media-main/compressed-image/" + parseStringArray(moment.getPostPicture()).get(0))
                        .apply(new AppRequestOptions()
                                .apply(new AppRequestOptions()
                                        .placeholder(R.drawable.loading_image)))
                        .into(holder.postImage);
                // The carousel icon goes in the video stamp slot to mark a multi-image tile, and
                // the repost stamp is cleared for reuse.
                holder.videoStamp.setImageResource(R.drawable.carousel_icon_light);
                holder.repostStamp.setImageDrawable(null);

            } else if (moment.getPostType() == 105 && moment.getMomentRepost() != null) {
                // The repost stamp is set once, before the branch, so every reposted-type case
                // below shows it.
                holder.repostStamp.setImageResource(R.drawable.ui_repost_icon);

                // Reposted types 101 and 102 both treat the post picture as one file name, while
                // 103 parses it as a JSON array and uses its first entry.
                if (moment.getMomentRepost().getRepostedPostType() == 101) {
                    com.bumptech.glide.Glide.with(context)
                            .load("https://storage.app.example/media-main/compressed-image/" + moment.getPostPicture())
                            .apply(new AppRequestOptions()
                                    .apply(new AppRequestOptions()
                                            .placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);

                } else if (moment.getMomentRepost().getRepostedPostType() == 102) {
                    com.bumptech.glide.Glide.with(context)
                            .load("https://storage.app.example/media-main/compressed-image/" + moment.getPostPicture())
                            .apply(new AppRequestOptions()
                                    .apply(new AppRequestOptions()
                                            .placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);

                } else if (moment.getMomentRepost().getRepostedPostType() == 103) {
                    // Multi-image post: show the first image
                    com.bumptech.glide.Glide.with(context)
                            .load("https://storage.app.example/media-main/compressed-image/" + parseStringArray(moment.getPostPicture()).get(0))
                            .apply(new AppRequestOptions()
                                    .apply(new AppRequestOptions()
                                            .placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                } else {
                    // An unrecognised reposted type shows the loading drawable, and no image is
                    // requested.
                    holder.postImage.setImageResource(R.drawable.loading_image);
                    holder.videoStamp.setImageDrawable(null);
                }

            } else {
                // Any other post type, including 105 when getMomentRepost() is null, shows the
                // loading drawable with both stamps cleared.
                holder.postImage.setImageResource(R.drawable.loading_image);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);
            }

            // Type-104 tiles get no tap action. The listener is set to null explicitly so that a
            // recycled holder drops the one from an earlier bind. A long press is attached in
            // every type-0 case.
            if (moment.getPostType() != 104)
                holder.clickArea.setOnClickListener(v -> handleClick(position, v));
            else
                holder.clickArea.setOnClickListener(null);
            holder.clickArea.setOnLongClickListener(v -> handleLongClick(position, v));
        }
    }

    private void handleClick(int position, View v) {
        clickListener.onItemClick(position);
    }

    private boolean handleLongClick(int position, View v) {
        longClickListener.onItemLongClick(position);
        // Returning true tells the view the long click was consumed.
        return true;
    }

    /**
     * Turns JSON array text into a list of strings, so the text ["a.jpg","b.jpg"] gives [a.jpg,
     * b.jpg]. On a JSONException the trace is printed and the list built so far is returned, which
     * is empty when the text is not an array at all.
     */
    private ArrayList<String> parseStringArray(String textString) {
        ArrayList<String> stringList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(textString);
            for (int i = 0; i < jsonArray.length(); i++) {
                stringList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    public static class MomentViewHolder extends RecyclerView.ViewHolder {
        final ImageView postImage;
        final ImageView videoStamp;
        final ImageView repostStamp;
        final RelativeLayout clickArea;

        /**
         * findViewById gives null for ids missing from the inflated layout, so in the loading
         * layouts these fields may be null. Only type-0 binding touches them.
         */
        public MomentViewHolder(@NonNull View itemView) {
            super(itemView);
            postImage = itemView.findViewById(R.id.postImage);
            videoStamp = itemView.findViewById(R.id.video_stamp);
            repostStamp = itemView.findViewById(R.id.repost_stamp);
            clickArea = itemView.findViewById(R.id.clickArea);
        }
    }
}
