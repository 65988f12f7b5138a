/*
 * Shows a chat's shared photos and videos as rows of square pictures, marking videos with an extra
 * icon. onBindViewHolder reads one ChatPhotoVideo, toggles the video mark and loads the picture
 * through ImageLoader with a loading placeholder. Taps on the click area go to the caller's
 * OnMediaClickListener with the row position.
 */
package app.chat.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Messaging.Model.Media.ChatPhotoVideo;
import com.daltetec.sestyc.CustomWidgets.SquareImageView;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ChatMediaAdapter extends RecyclerView.Adapter<ChatMediaAdapter.MediaViewHolder> {
    private final Context context;

    private final ArrayList<ChatPhotoVideo> videos;

    private final OnMediaClickListener listener;

    public ChatMediaAdapter(Context context, ArrayList<ChatPhotoVideo> videos, OnMediaClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    /**
     * Taps arrive from the clickArea layout rather than from itemView; only the position is passed
     * on.
     */
    private void onMediaClicked(int position, View v) {
        listener.onMediaClick(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMediaAdapter.MediaViewHolder holder, int position) {
        ChatPhotoVideo singleMedia = videos.get(position);

        // if item is video
        if (singleMedia.isVideo()) {
            holder.videoStampView.setVisibility(View.VISIBLE);
        } else {
            holder.videoStampView.setVisibility(View.GONE);
        }

        // picture
        String photoLink = singleMedia.getPhotoLink();
        // The link is used as a full URL, with no base prepended. With a null link nothing is
        // loaded, and the view is cleared so it does not keep a recycled row's picture.
        if (photoLink != null) {
            ImageLoader.with(context)
                    .setUrl(photoLink)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // if item is clicked
        holder.clickAreaLayout.setOnClickListener(v -> onMediaClicked(position, v));
    }

    @NonNull
    @Override
    public ChatMediaAdapter.MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_detail_chat_media, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holds the picture view, the video mark and the layout that receives taps, each looked up
     * once when the row is inflated.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout clickAreaLayout;
        private SquareImageView imageView;
        private ImageView videoStampView;
        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.postImage);
            videoStampView = itemView.findViewById(R.id.videoStamp);
            clickAreaLayout = itemView.findViewById(R.id.clickArea);
        }
    }

    /**
     * Implemented by the owning screen, which gets the position of the tapped photo or video.
     */
    public interface OnMediaClickListener {
        void onMediaClick(int position);
    }
}
