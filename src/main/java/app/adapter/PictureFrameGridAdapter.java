/*
 * Binds picture frames into grid cells that show the frame's name, its price, the frame image from
 * the frame asset path, and the user's display picture. The display picture name comes from
 * UserPrefs on each bind, with a bundled default used when that name is empty. A price of zero or
 * less is shown as the localized "free" text instead of a number. One centred square LayoutParams,
 * built from itemSize in the constructor, is applied to each cell's display picture when itemSize
 * is positive. A tap on any of the four views reports the cell's frame to the
 * PictureFrameGridClickListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PictureFrameGridAdapter extends RecyclerView.Adapter<PictureFrameGridAdapter.PictureFrameGridViewHolder> {

    private final Context context;
    private final ArrayList<SestycPictureFrame> frames;
    private final UserPrefs profileHelper;
    /**
     * Side length in pixels for the display picture. Zero or less leaves the size given by the
     * cell layout.
     */
    private int itemSize = 0;
    public final PictureFrameGridClickListener listener;
    /**
     * Shared by every bound display view. It is centred vertically and horizontally when the
     * parent is a RelativeLayout.
     */
    final RelativeLayout.LayoutParams layoutParams;

    public PictureFrameGridAdapter(Context context,
                                   ArrayList<SestycPictureFrame> frames,
                                   int itemSize,
                                   PictureFrameGridClickListener listener) {
        this.context = context;
        this.frames = frames;
        this.profileHelper = new UserPrefs(context);
        this.itemSize = itemSize;
        this.listener = listener;
        layoutParams = new RelativeLayout.LayoutParams(this.itemSize, this.itemSize);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * All four handlers forward only the frame, so the name, price, frame image and display
     * picture all act as one tap target.
     */
    private void onFrameImageClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    private void onFrameNameClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    private void onFramePriceClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    private void onDisplayPictureClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    /**
     * Receives the SestycPictureFrame stored at the tapped cell's position.
     */
    public interface PictureFrameGridClickListener {
        void onPictureFrameClick(SestycPictureFrame frame);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PictureFrameGridViewHolder holder, int position) {
        SestycPictureFrame frame = frames.get(position);

        holder.nameView.setText(frame.getFrameName());

        // Only a strictly positive price is shown as a number. For example, 50 shows "50", while 0
        // or a negative value shows the sestyc_shop_free string.
        if (frame.getFramePrice() > 0) {
            holder.priceView.setText(String.valueOf(frame.getFramePrice()));
        } else {
            holder.priceView.setText(context.getString(R.string.sestyc_shop_free));
        }

        // Appends getFrameUrl() to the fixed frame asset path, so that value is expected to be a
        // relative file name.
        ImageLoader.with(context)
                .setUrl("https://files.example/assets/display-picture-frame/" + frame.getFrameUrl())
                .into(holder.frameView);
        // The display picture name is read from preferences on each bind. An empty name selects
        // the bundled default image instead of a network load.
        if (profileHelper.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://files.example/assets/compressed-display-picture/" + profileHelper.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayView);
            //obtain from user data
        } else {
            //set image using resource.
            holder.displayView.setImageResource(R.drawable.default_profile);
        }
        // Resize the display picture when an item size was given.
        if (itemSize > 0) {
            // Skipped when itemSize is zero or less, so the cell keeps its layout's size.
            holder.displayView.setLayoutParams(layoutParams);
        }

        // Listeners are replaced on every bind, so a recycled cell always reports the frame it
        // currently shows.
        holder.frameView.setOnClickListener(view -> onFrameImageClick(frame, view));
        holder.nameView.setOnClickListener(view -> onFrameNameClick(frame, view));
        holder.priceView.setOnClickListener(view -> onFramePriceClick(frame, view));
        holder.displayView.setOnClickListener(view -> onDisplayPictureClick(frame, view));

    }

    @Override
    public PictureFrameGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the grid itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sestyc_picture_frame_grid_item_list, parent, false);
        return new PictureFrameGridViewHolder(view);
    }

    /**
     * Holds the four child views that onBindViewHolder fills, found once when the cell is
     * inflated.
     */
    public static class PictureFrameGridViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView priceView;
        final ImageView frameView;
        final CircleImageView displayView;

        public PictureFrameGridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.pictureFrameName);
            priceView = itemView.findViewById(R.id.pictureFramePrice);
            frameView = itemView.findViewById(R.id.pictureFrame);
            displayView = itemView.findViewById(R.id.displayPicture);
        }
    }
}
