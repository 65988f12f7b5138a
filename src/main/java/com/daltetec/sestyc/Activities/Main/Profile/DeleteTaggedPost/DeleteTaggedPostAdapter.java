/*
 * RecyclerView adapter that shows each Moment as a thumbnail tile, with the image and stamp icons
 * chosen from its post type. Tiles whose post id is in a shared selection list are marked with
 * their 1-based place in that list. getItemViewType returns the moment's secondary feed type,
 * onCreateViewHolder picks a layout from it, and onBindViewHolder fills only rows of type 0. A tap
 * on a tile reaches the ItemClickListener as the bound position.
 */
package com.daltetec.sestyc.Activities.Main.Profile.DeleteTaggedPost;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import app.image.AppRequestOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class DeleteTaggedPostAdapter extends RecyclerView.Adapter<DeleteTaggedPostAdapter.MomentViewHolder>{

    /**
     * Receives the position of each tapped tile whose post type is not 104.
     */
    private final ItemClickListener listener;
    private final ArrayList<Moment> moments;
    private final Context context;
    /**
     * Stored as given, so ids the caller adds or removes show on the next bind; the order of the
     * ids decides the number drawn on each selected tile.
     */
    ArrayList<String> selectedPostIds;

    public DeleteTaggedPostAdapter(Context context, ArrayList<Moment> moments, ArrayList<String> selectedPostIds, ItemClickListener listener){
        this.context = context;
        this.moments = moments;
        this.listener = listener;
        this.selectedPostIds = selectedPostIds;
    }

    /**
     * Turns a JSON array string into its elements as strings. Malformed input is logged, and the
     * elements read before the failure are returned; a string that is not an array gives an empty
     * list. Callers that read index 0 need at least one element in the string.
     */
    private ArrayList<String> parseJsonArray(String arrayData){
        ArrayList<String> values = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(arrayData);
            for(int i = 0; i < jsonArray.length(); i++){
                values.add(jsonArray.getString(i));
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return values;
    }


    public static class MomentViewHolder extends RecyclerView.ViewHolder {

        /**
         * findViewById returns null for any id the inflated layout lacks; onBindViewHolder only
         * touches these views for rows of type 0.
         */
        final ImageView postImage, videoStamp, repostStamp;
        final RelativeLayout clickArea;
        final RelativeLayout selectedIndicator;
        final TextView displayNumber;

        public MomentViewHolder(View itemView){
            super(itemView);
            postImage = itemView.findViewById(R.id.postImage);
            videoStamp = itemView.findViewById(R.id.video_stamp);
            repostStamp = itemView.findViewById(R.id.repost_stamp);
            clickArea = itemView.findViewById(R.id.clickArea);
            displayNumber = itemView.findViewById(R.id.displayNumber);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        }
    }

    @NonNull
    @Override
    public MomentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Type 0 gets the tile layout, 2 gets explore_loading, and 1 or any other value gets
        // explore_loading_empty.
        if(viewType == 0) itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_list, parent, false);
        else if(viewType == 1) itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading_empty, parent, false);
        else if(viewType == 2) itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading, parent, false);
        else itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_loading_empty, parent, false);
        return new MomentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MomentViewHolder holder, int position) {

        // Rows of any secondary feed type other than 0 are left as inflated, with no image, stamp
        // or click handler set.
        Moment eachPost = moments.get(position);

        if(eachPost.getSecondaryFeedType() == 0){

            // Each branch sets or clears the stamp icons, because a recycled holder may still show
            // icons from the post it held before.
            if(eachPost.getPostType() == 101) {
                Glide.with(context).load("https://storage.example/media/compressed-image/" + eachPost.getPostPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.postImage);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);
            }

            else if(eachPost.getPostType() == 103) {
                // Post type 103 stores its pictures as a JSON array string; the first entry
                // becomes the thumbnail, and the carousel icon goes in the video stamp slot.
                ArrayList<String> pictures = parseJsonArray(eachPost.getPostPicture());
                Glide.with(context).load("https://storage.example/media/compressed-image/" + pictures.get(0)).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.postImage);
                holder.videoStamp.setImageResource(R.drawable.carousel_icon_light);
                holder.repostStamp.setImageDrawable(null);
            }

            else if(eachPost.getPostType() == 105 && eachPost.getMomentRepost() != null){
                // Type 105 needs a repost object; without one it falls through to the placeholder
                // branch below. The repost icon is set first, and the thumbnail then follows the
                // reposted post's type.
                holder.repostStamp.setImageResource(R.drawable.ui_repost_icon);
                if(eachPost.getMomentRepost().getRepostedPostType() == 101) {
                    Glide.with(context).load("https://storage.example/media/compressed-image/" + eachPost.getPostPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                }

                else if(eachPost.getMomentRepost().getRepostedPostType() == 102){
                    Glide.with(context).load("https://storage.example/media/compressed-image/" + eachPost.getPostPicture()).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                }

                else if(eachPost.getMomentRepost().getRepostedPostType() == 103){
                    ArrayList<String> pictures = parseJsonArray(eachPost.getPostPicture());
                    Glide.with(context).load("https://storage.example/media/compressed-image/" + pictures.get(0)).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.postImage);
                    holder.videoStamp.setImageDrawable(null);
                }
            }

            else {
                // Any other post type gets the placeholder drawable and no stamps.
                holder.postImage.setImageResource(R.drawable.loading_image);
                holder.videoStamp.setImageDrawable(null);
                holder.repostStamp.setImageDrawable(null);
            }

            // Tiles with post type 104 are not tappable. The listener is cleared rather than left
            // alone because the holder may carry a listener from an earlier bind.
            if(eachPost.getPostType() != 104) {
                holder.clickArea.setOnClickListener(view -> onItemClicked(position, view));
            } else {
                holder.clickArea.setOnClickListener(null);
            }

            // Example: if selectedPostIds is [a, b, c] and this post's id is c, indexOf gives 2
            // and the tile shows "3". An id listed twice shows its first place.
            if(selectedPostIds.contains(eachPost.getPostId())) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                holder.displayNumber.setText(String.valueOf((selectedPostIds.indexOf(eachPost.getPostId()))+1));
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is read straight from the moment, so the values onCreateViewHolder expects
        // are the secondary feed types held in the list.
        Moment post = moments.get(position);
        return post.getSecondaryFeedType();
    }

    /**
     * The view argument is not used; only the index reaches the listener.
     */
    private void onItemClicked(int index, View view){
        listener.onItemSelected(index);
    }

    public interface ItemClickListener {
        void onItemSelected(int index);
    }
}
