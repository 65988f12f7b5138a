/*
 * Lists device videos, each with a thumbnail, an mm:ss duration label and a selected badge.
 * Thumbnail taps are reported by position to VideoClickListener. Selection state is read from each
 * SelectMediaVideo on bind and is never changed here, and at most 100 items are shown.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.SelectMediaVideo;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SelectVideoAdapter  extends RecyclerView.Adapter<SelectVideoAdapter.VideoViewHolder> {

    private final ArrayList<SelectMediaVideo> videos;
    private final Context context;
    private final VideoClickListener listener;

    public interface VideoClickListener {
        void onItemClick(int position);
    }

    public SelectVideoAdapter(Context context, ArrayList<SelectMediaVideo> videos,
                              VideoClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    private void onVideoClicked(int position, View view) {
        listener.onItemClick(position);
    }


    /**
     * Splits a millisecond string into whole minutes and the seconds left over. Example: "125000"
     * gives 2 minutes and 125 − 120 = 5 seconds, shown as "02:05". Minutes do not wrap, so 3600000
     * shows "60:00". Null gives an empty label, and a non-numeric string throws
     * NumberFormatException.
     */
    private String formatDuration(String startMillis) {
        if(startMillis == null) {
            return "";
        }

        return String.format(Locale.getDefault(),
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(startMillis)),
                TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(startMillis)) -
                        TimeUnit.MINUTES.toSeconds(
                                TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(startMillis))
                        )
        );
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        SelectMediaVideo video = videos.get(position);
        // Glide is given the video's path and shows the resulting image as the thumbnail.
        Glide.with(context)
                .load(video.getVideoPath())
                .into(holder.thumbnail);

        holder.durationView.setText(formatDuration(video.getDuration()));

        if(video.isSelected()) {
            holder.selectedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.selectedBadge.setVisibility(View.GONE);
        }

        holder.thumbnail.setOnClickListener(view -> {
            onVideoClicked(position, view);
        });

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_media_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Only the first 100 videos are shown, even if the list is longer.
        return Math.min(videos.size(), 100);
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView durationView;
        final ImageView selectedBadge;
        public VideoViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageView);
            selectedBadge = view.findViewById(R.id.media_selected);
            durationView = view.findViewById(R.id.timerVideo);
        }
    }

}
