/*
 * Binds a list of Moment objects to grid cells in a RecyclerView, using each item's secondary feed
 * type as its view type. Only type 0 cells are filled in: they get a thumbnail loaded with Glide,
 * two corner stamps, click handlers and a selection number. The adapter keeps the very lists the
 * caller passed for moments and selectedIds, so the owner edits those lists and then calls the
 * notify methods. Clicks and long clicks go to the OnMomentActionListener with the position
 * captured at bind time.
 */
package app.profile.quotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MomentGridAdapter extends RecyclerView.Adapter<MomentGridAdapter.MomentViewHolder> {

    /**
     * Same list object the owning fragment edits. Its order is the display order, and
     * getItemViewType reads the view type from it.
     */
    private final ArrayList<Moment> moments;
    private final Context context;
    private final OnMomentActionListener listener;
    /**
     * Shared with the owner and read on every bind. A selected cell shows its index in this list
     * plus one, so the order of the list matters.
     */
    ArrayList<String> selectedIds;
    /**
     * Both callbacks receive the position that was captured when the cell was last bound, not a
     * position looked up at click time.
     */
    public interface OnMomentActionListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    /**
     * Turns JSON array text such as ["a","b"] into [a, b]. Text that cannot be parsed is logged
     * and gives an empty list, which the bind code then treats as having no image.
     */
    private ArrayList<String> parseIdList(String jsonString) {
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public MomentGridAdapter(Context context,
                             ArrayList<Moment> moments,
                             ArrayList<String> selectedIds,
                             OnMomentActionListener listener) {
        this.context = context;
        this.moments = moments;
        this.listener = listener;
        this.selectedIds = selectedIds;
    }


    private void onClickItem(int position, View view) {
        listener.onItemClick(position);
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver a click for the
     * same touch.
     */
    private boolean onLongClickItem(int position, View view) {
        listener.onItemLongClick(position);
        return true;
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same number picks the layout in onCreateViewHolder and decides in onBindViewHolder
        // whether the cell is filled in.
        return moments.get(position).getSecondaryFeedType();
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, int position) {
        final Moment moment = moments.get(position);

        // Placeholder cells of type 1 or 2 keep their inflated layout untouched.
        if (moment.getSecondaryFeedType() == 0) {
            // Post type 101 appends the post picture string directly to the compressed-image path.
            // Both stamps are cleared because recycled holders may still carry icons from an
            // earlier item.
            if (moment.getPostType() == 101) {
                com.bumptech.glide.Glide.with(context)
                        .load("https://storage.example/media-main/compressed-image/" + moment.getPostPicture())
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.postImage);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);

            } else if (moment.getPostType() == 103) {
                // For post type 103 the post picture field holds a JSON array of ids. Only the
                // first id is shown, and an empty array loads null instead of a URL.
                ArrayList<String> pictureIds = parseIdList(moment.getPostPicture());
                com.bumptech.glide.Glide.with(context)
                        .load(pictureIds.isEmpty() ? null : "https://storage.example/media-main/compressed-image/" + pictureIds.get(0))
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.postImage);
                holder.videoStamp.setImageResource(R.drawable.carousel_icon_light);
                holder.repostStamp.setImageDrawable(null);

            } else if (moment.getPostType() == 105 && moment.getMomentRepost() != null) {
                holder.repostStamp.setImageResource(R.drawable.ui_repost_icon);

                // Reposted types 101 and 102 both use the post picture string as a single id,
                // while 103 parses it as an id array.
                if (moment.getMomentRepost().getRepostedPostType() == 101) {
                    com.bumptech.glide.Glide.with(context)
                            .load("https://storage.example/media-main/compressed-image/" + moment.getPostPicture())
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                } else if (moment.getMomentRepost().getRepostedPostType() == 102) {
                    com.bumptech.glide.Glide.with(context)
                            .load("https://storage.example/media-main/compressed-image/" + moment.getPostPicture())
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                } else if (moment.getMomentRepost().getRepostedPostType() == 103) {
                    ArrayList<String> pictureIds = parseIdList(moment.getPostPicture());
                    com.bumptech.glide.Glide.with(context)
                            .load(pictureIds.isEmpty() ? null : "https://storage.example/media-main/compressed-image/" + pictureIds.get(0))
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                } else {
                    // Clearing cancels any Glide load still pending from a previous bind, so it
                    // cannot replace the placeholder set on the next line.
                    com.bumptech.glide.Glide.with(context).clear(holder.postImage);
                    holder.postImage.setImageResource(R.drawable.loading_image);
                    holder.videoStamp.setImageDrawable(null);
                }

            } else {
                holder.postImage.setImageResource(R.drawable.loading_image);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);
            }


            // Post type 104 gets no handlers. They are set to null explicitly because a recycled
            // holder would otherwise keep listeners from the item it showed before.
            if (moment.getPostType() != 104) {
                holder.clickArea.setOnClickListener(view -> onClickItem(position, view));
                holder.clickArea.setOnLongClickListener(view -> onLongClickItem(position, view));
            } else {
                holder.clickArea.setOnClickListener(null);
                holder.clickArea.setOnLongClickListener(null);
            }

            // With selectedIds [x, y], the cell for post y shows "2". The number text is not reset
            // in the else branch because the indicator is hidden there.
            if (selectedIds.contains(moment.getPostId())) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                holder.displayNumber.setText(String.valueOf(selectedIds.indexOf(moment.getPostId()) + 1));
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // View type 0 inflates the grid cell and 2 inflates the spinner layout. Type 1 and any
        // unknown value both inflate the empty layout.
        if (viewType == 0) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.profile_item_list, parent, false);
        } else if (viewType == 1) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.explore_loading_empty, parent, false);
        } else if (viewType == 2) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.explore_loading, parent, false);
        } else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.explore_loading_empty, parent, false);
        }

        return new MomentViewHolder(view);
    }

    /**
     * Looks up the child views once per inflated view, so binding does not search the view tree
     * each time.
     */
    public static class MomentViewHolder extends RecyclerView.ViewHolder {

        final ImageView postImage, videoStamp, repostStamp;
        final RelativeLayout clickArea, selectedIndicator;

        final TextView displayNumber;

        public MomentViewHolder(@NonNull View view) {
            super(view);
            postImage = view.findViewById(R.id.postImage);
            videoStamp = view.findViewById(R.id.video_stamp);
            repostStamp = view.findViewById(R.id.repost_stamp);

            clickArea = view.findViewById(R.id.clickArea);

            displayNumber = view.findViewById(R.id.displayNumber);
            selectedIndicator = view.findViewById(R.id.selectedIndicator);
        }
    }
}
