package com.daltetec.sestyc.Activities.FullScreenVideo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Cards of the more videos of SVidPlayerActivity: the post picture, the owner's name and the time
 * stamp. Taps are reported through ItemTouchListener rather than per-view listeners.
 */
public class MoreVideosAdapter extends RecyclerView.Adapter<MoreVideosAdapter.MoreVideoViewHolder> {

    private final Context context;
    private final ArrayList<VideoItem> videos;

    public MoreVideosAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    public interface ItemClickListener {
        void onItemLongClick(View v, int position);
        void onItemClick(View v, int position);
    }

    /**
     * Turns gestures over a RecyclerView child into item callbacks. It never consumes events, so
     * the list still scrolls.
     */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final ItemClickListener itemListener;
        private final GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.itemListener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (child != null && itemListener != null && tapped) {
                itemListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public MoreVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_more_video, parent, false);
        return new MoreVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreVideoViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        ImageLoader.with(context)
                .setUrl("https://app-host.example/app/compressed_image_folder/" + video.getPostPicture())
                .setPlaceholder(R.drawable.loading_image)
                .into(holder.postPicture);
        holder.displayName.setText(video.getDisplayName());
        holder.timeStamp.setText(video.getTimeStamp());
    }

    public static class MoreVideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView postPicture;
        final TextView displayName, timeStamp;

        public MoreVideoViewHolder(View itemView) {
            super(itemView);
            postPicture = itemView.findViewById(R.id.postPicture);
            displayName = itemView.findViewById(R.id.displayName);
            timeStamp = itemView.findViewById(R.id.timeStamp);
        }
    }
}
