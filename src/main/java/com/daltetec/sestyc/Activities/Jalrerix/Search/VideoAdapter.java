/*
 * Shows a list of JalrerixContent videos as thumbnail cells in one of two modes, fixed by which
 * constructor is used. In click mode, taps and long taps go to a VideoClickListener. In selection
 * mode they go to a VideoSelectionListener, and each selected item shows its rank within
 * selectedIds. Each content's getItemType() is its view type: the two loading types get
 * placeholder layouts, and every other type gets a detail layout chosen by layoutMode.
 * onBindViewHolder fills only items of type 101 and skips views the chosen layout lacks.
 */
package com.daltetec.sestyc.Activities.Jalrerix.Search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Base64Utils;
import app.util.CountFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoItemHolder> {

    /**
     * NORMAL shows the username with an "@" prefix, WITH_USERNAME shows it plain in a fuller
     * layout, and any other value falls to the view-count layout.
     */
    public final static int LAYOUT_MODE_NORMAL = 1;
    public final static int LAYOUT_MODE_WITH_USERNAME = 2;

    /**
     * Items with these types get a loading layout and are never bound with data.
     */
    private static final int TYPE_LOADING_FULL = 201;
    private static final int TYPE_LOADING_EMPTY = 202;

    private final Context context;
    private final ArrayList<JalrerixContent> videos;
    private final int layoutMode;
    /**
     * Shared by reference with the caller and read at bind time, so its order sets the numbers
     * shown; it stays null in click mode.
     */
    ArrayList<String> selectedIds;
    private boolean selectionMode;
    private VideoClickListener clickListener;
    private VideoSelectionListener selectionListener;

    /**
     * Selection-mode constructor; clickListener stays null, which is fine because selectionMode
     * routes clicks away from it.
     */
    public VideoAdapter(Context context, ArrayList<JalrerixContent> videos, ArrayList<String> selected, VideoSelectionListener listener, int layoutMode) {
        this.context = context;
        this.videos = videos;
        this.selectedIds = selected;
        this.selectionListener = listener;
        this.layoutMode = layoutMode;
        this.selectionMode = true;
    }

    /**
     * Click-mode constructor; selectedIds and selectionListener stay null and are never read while
     * selectionMode is false.
     */
    public VideoAdapter(Context context, ArrayList<JalrerixContent> videos, VideoClickListener listener, int layoutMode) {
        this.context = context;
        this.videos = videos;
        this.clickListener = listener;
        this.layoutMode = layoutMode;
        this.selectionMode = false;
    }

    // Handles a click on an item while in selection mode
    private void onSelectionClick(int position, View v) {
        selectionListener.onVideoSelected(position);
    }

    // Handles a long click on an item while in selection mode
    private boolean onSelectionLongClick(int position, View v) {
        // Returning true consumes the long press so no ordinary click follows it.
        selectionListener.onVideoDeselected(position);
        return true;
    }

    // Function that handles video click events at a specific position
    private void onItemClick(int position, View v) {
        clickListener.onVideoClicked(position);
    }

    // Function that handles long click events on video items at a specific position
    private boolean onItemLongClick(int position, View v) {
        // Returning true consumes the long press so onItemClick does not also fire.
        clickListener.onVideoLongClicked(position);
        return true;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Contents must report 201 or 202 to get a loading layout; any other value picks the
        // layoutMode layout.
        return videos.get(position).getItemType();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(VideoItemHolder holder, int position) {
        // Get data
        JalrerixContent jalrerixContent = videos.get(position);

        // Only type 101 is filled in; other types keep their inflated layout as is.
        if (jalrerixContent.getItemType() == 101) {
            // Not every detail layout has these views, so they are checked before use.
            if (holder.userName != null && holder.displayPicture != null) {
                if (layoutMode == LAYOUT_MODE_WITH_USERNAME) {
                    holder.userName.setText(jalrerixContent.getUserName());
                } else {
                    holder.userName.setText("@" + jalrerixContent.getUserName());
                }

                //Set display picture
                if (jalrerixContent.getDisplayPicture().length() > 0) {
                    ImageLoader.with(context).setUrl("https://storage.example/app-main/compressed-display-picture/" + jalrerixContent.getDisplayPicture())
                            .setPlaceholder(R.drawable.loading_image)
                            .into(holder.displayPicture);
                } else {
                    holder.displayPicture.setImageResource(R.drawable.default_profile);
                }
            }

            if (holder.caption != null) {
                // Captions are stored Base64-encoded; an empty decoded text hides the caption
                // view.
                if (Base64Utils.decodeBase64Safe(jalrerixContent.getCaption()).equals("")) {
                    holder.caption.setVisibility(View.GONE);
                } else {
                    holder.caption.setVisibility(View.VISIBLE);
                    holder.caption.setText(Base64Utils.decodeBase64Safe(jalrerixContent.getCaption()));
                }
            }

            if (holder.viewCount != null) {
                // Compact form of the view count, formatted with the context for localisation.
                holder.viewCount.setText(CountFormatter.formatCompact(context, jalrerixContent.getViewCount()));
            }

            // Load thumbnail image using ImageLoader
            ImageLoader.with(context)
                    .setUrl(jalrerixContent.getThumbnail()) // Load thumbnail image URL
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.thumbnail); // ImageView to display the thumbnail

            if (this.selectionMode) {
                // Example: with selectedIds [p7, p3], item p3 is at index 1 and shows "2".
                // selectedIndicator is used without a null check, so selection mode needs a layout
                // that has it.
                if (selectedIds.contains(jalrerixContent.getPostId())) {
                    holder.selectedIndicator.setVisibility(View.VISIBLE);
                    holder.displayNumber.setText(String.valueOf(selectedIds.indexOf(jalrerixContent.getPostId()) + 1));
                } else {
                    holder.selectedIndicator.setVisibility(View.GONE);
                }

                // Set click listener for the entire item view
                holder.itemView.setOnClickListener(v -> onSelectionClick(position, v));

                // Set long click listener for the entire item view
                holder.itemView.setOnLongClickListener(v -> onSelectionLongClick(position, v));

            } else {
                // Set click listener for the entire item view
                holder.itemView.setOnClickListener(v -> onItemClick(position, v));

                // Set long click listener for the entire item view
                holder.itemView.setOnLongClickListener(v -> onItemLongClick(position, v));
            }
        }
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int type) {
        VideoItemHolder holder;
        // Loading types are checked before layoutMode, so they win in every mode.
        if (type == TYPE_LOADING_FULL) {
            holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item_loading, parent, false));
        } else if (type == TYPE_LOADING_EMPTY) {
            holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item_loading_empty, parent, false));
        } else if (layoutMode == LAYOUT_MODE_NORMAL) {
            holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item_detail, parent, false));
        } else if (layoutMode == LAYOUT_MODE_WITH_USERNAME){
            holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item_detail_complete, parent, false));
        } else {
            holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item_detail_view_count, parent, false));
        }

        return holder;
    }

    public interface VideoSelectionListener {
        // Called when an item is clicked in selection mode
        void onVideoSelected(int position);

        // Called when an item is long clicked in selection mode
        void onVideoDeselected(int position);
    }

    public interface VideoClickListener {
        // Function to be called when a video is clicked
        void onVideoClicked(int position);

        // Function to be called when a video item is long clicked
        void onVideoLongClicked(int position);
    }

    /**
     * Fields for ids missing from the inflated layout are null, which is why binding checks most
     * of them.
     */
    public static class VideoItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView displayPicture;
        final TextView userName;
        final TextView caption;
        public final RelativeLayout selectedIndicator;
        public final TextView displayNumber;
        final TextView viewCount;

        public VideoItemHolder(View itemView) {
            super(itemView);

            // Initialize UI components
            thumbnail = itemView.findViewById(R.id.imageView);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            userName = itemView.findViewById(R.id.userName);
            caption = itemView.findViewById(R.id.videoCaptionText);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
            displayNumber = itemView.findViewById(R.id.displayNumber);
            viewCount = itemView.findViewById(R.id.viewCount);
        }
    }
}
