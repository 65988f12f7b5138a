/*
 * Lists picked images in a RecyclerView, with a special "add" tile wherever the list holds null.
 * Picked images show their 1-based number and a remove button. Clicks go back to the hosting
 * context, which must implement ItemActionListener; removing, selecting and adding are left to
 * that host, which then owns any changes to the list.
 */
package com.daltetec.sestyc.Moments;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ImageUriAdapter extends RecyclerView.Adapter<ImageUriAdapter.ImageViewHolder>{

    private final Context context;
    private final ArrayList<Uri> imageUris;
    final ItemActionListener listener;
    /**
     * The view type numbers only need to differ from each other; getItemViewType and
     * onCreateViewHolder both rely on them.
     */
    final int TYPE_IMAGE = 0;
    final int TYPE_ADD = 1;

    /**
     * The host context receives every click. Positions are the adapter positions captured when the
     * row was bound.
     */
    interface ItemActionListener {
        void onRemoveImage(int position);
        void onImageSelected(int position);
        void onAddImage();
    }

    public ImageUriAdapter(Context context, ArrayList<Uri> imageUris) {
        this.context = context;
        this.imageUris = imageUris;
        // The context is cast straight to the listener, so constructing this from a context that
        // does not implement ItemActionListener throws ClassCastException.
        listener = (ItemActionListener) context;
    }

    private void onAddClick(View view) {
        listener.onAddImage();
    }

    private void onRemoveClick(int position, View view) {
        listener.onRemoveImage(position);
    }

    private void onImageClick(int position, View view) {
        listener.onImageSelected(position);
    }

    @Override
    public int getItemCount() {
        // The null add-tile entry counts as an item too, so the count includes it.
        return imageUris.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the add tile. Every other entry is shown as an image.
        if(imageUris.get(position) == null) {
            return TYPE_ADD;
        }

        return TYPE_IMAGE;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, final int position) {
        // The null check matches getItemViewType, so add-tile holders come from the add layout and
        // only get the add click handler. Their number and remove views are never touched.
        if(imageUris.get(position) == null) {
            holder.imageView.setOnClickListener(this::onAddClick);
        } else {
            // Numbers are position + 1, so the first entry shows "1".
            holder.numberText.setText(String.valueOf(position + 1));
            holder.imageView.setImageURI(imageUris.get(position));
            // The lambdas capture the position at bind time. The host receives that value even if
            // the list changes before the row is bound again.
            holder.removeButton.setOnClickListener(view -> onRemoveClick(position, view));
            holder.imageView.setOnClickListener(view -> onImageClick(position, view));
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Add tiles and image rows use separate layouts. Both must contain a view with the
        // display_image id, since the holder looks it up in either case.
        if(viewType == TYPE_ADD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_uri_recycler_view_item_add, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_uri_recycler_view_item, parent, false);
        }
        return new ImageViewHolder(view);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final ImageView removeButton;
        final TextView numberText;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.display_image);
            removeButton = itemView.findViewById(R.id.remove_image_button);
            numberText = itemView.findViewById(R.id.image_number);
        }
    }
}
