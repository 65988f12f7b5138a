package com.daltetec.sestyc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.Gallery;

import java.util.ArrayList;

/**
 * Grid cells of a chat's shared photos and videos: the picture, and a play stamp on videos. Taps
 * are read by the screen through a touch listener on the list.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private final Context context;
    private final ArrayList<Gallery> galleryItems;

    public GalleryAdapter(Context context, ArrayList<Gallery> galleryItems) {
        this.context = context;
        this.galleryItems = galleryItems;
    }

    /**
     * Stored names are served from the compressed-image folder; full URLs are used as they are.
     */
    private String imageUrl(String image) {
        if (image.startsWith("http")) {
            return image;
        }
        return "https://storage.example/app-main/compressed-image/" + image;
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        Gallery item = galleryItems.get(position);
        boolean isVideo = item.getVideoUrl() != null && item.getVideoUrl().length() > 0;
        holder.videoStamp.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            ImageLoader.with(context)
                    .setUrl(imageUrl(item.getImageUrl()))
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.loading_image);
        }
    }

    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView videoStamp;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.galleryImage);
            videoStamp = itemView.findViewById(R.id.videoStamp);
        }
    }
}
