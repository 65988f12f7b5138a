/*
 * Shows device images for picking, with a badge on each selected item. Outside selection mode 1,
 * the badge shows the item's 1-based order in the shared selectedPositions list. Taps only report
 * the position to the listener; the adapter itself changes no selection state. Selection is read
 * from each SelectMediaImage and from selectedPositions on every bind, so changes made there
 * appear after a refresh.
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
import com.daltetec.sestyc.Objects.SelectMediaImage;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.ImageViewHolder> {

    private final Context context;

    /**
     * Compared with 1 in bind: 1 leaves the badge without a number, and any other value shows the
     * order number.
     */
    private int selectionMode;

    /**
     * The caller's list, kept without copying. The order of its entries determines the numbers
     * shown on the badges.
     */
    private final ArrayList<Integer> selectedPositions;
    private final SelectImageAdapter.ItemClickListener listener;
    private ArrayList<SelectMediaImage> images;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public SelectImageAdapter(Context context, ArrayList<SelectMediaImage> images,
                              SelectImageAdapter.ItemClickListener listener, int selectionMode,
                              ArrayList<Integer> selectedPositions) {
        this.context = context;
        this.images = images;
        this.selectionMode = selectionMode;
        this.listener = listener;
        this.selectedPositions = selectedPositions;
    }

    /**
     * Returns the 1-based index of position in selectedPositions, or an empty string if it is
     * absent. Each Integer is unboxed for the comparison. Example: [7, 2] gives "2" for position 2
     * and "" for position 5.
     */
    private String selectionNumber(int position) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (selectedPositions.get(i) == position) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }



    private void onItemClicked(int position, View view) {
        listener.onItemClick(position);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        SelectMediaImage image = images.get(position);

        Glide.with(context)
                .load(image.getImagePath())
                .into(holder.image);

        holder.image.setOnClickListener(view -> {
            onItemClicked(position, view);
        });

        if (image.isSelected()) {
            holder.selectedBadge.setVisibility(View.VISIBLE);

            // Single selection mode shows no order number
            if (selectionMode == 1) {
                holder.selectedBadge.setText("");
            } else {
                String numberText = selectionNumber(position);
                holder.selectedBadge.setText(numberText);
            }

        } else {
            holder.selectedBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Shows at most 100 images, however many are supplied.
        return Math.min(images.size(), 100);
    }

    @Override
    public SelectImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext())
                .inflate(R.layout.select_media_item_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Changes only the stored mode. Rows already on screen keep their badge text until they are
     * bound again.
     */
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView selectedBadge;
        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.imageView);
            selectedBadge = view.findViewById(R.id.media_selected);
        }
    }




}
