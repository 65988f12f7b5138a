/*
 * Binds a list of picture frames into RecyclerView rows, each showing the frame's name, the frame
 * image fetched from the frame asset path, and the user's own display picture. The display picture
 * name is read from UserPrefs on every bind, and a bundled default image is used when that name is
 * empty. A single LayoutParams object, built once from itemSize in the constructor, is applied to
 * each row's display picture when itemSize is positive. A tap on any of the three views reports
 * that row's frame to the one PictureFrameClickListener.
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

public class PictureFrameCollectionAdapter extends RecyclerView.Adapter<PictureFrameCollectionAdapter.PictureFrameCollectionViewHolder> {

    private final Context context;
    private final ArrayList<SestycPictureFrame> frames;
    private final UserPrefs profileHelper;
    /**
     * Side length in pixels for the display picture. Zero or less keeps the size given by the row
     * layout, because onBindViewHolder applies layoutParams only when this is positive.
     */
    private int itemSize = 0;
    public final PictureFrameClickListener listener;
    /**
     * One instance is shared by the display view of every bound row, so a change to it affects all
     * rows at once.
     */
    final RelativeLayout.LayoutParams layoutParams;

    public PictureFrameCollectionAdapter(Context context,
                                         ArrayList<SestycPictureFrame> frames,
                                         int itemSize,
                                         PictureFrameClickListener listener) {
        this.context = context;
        this.frames = frames;
        this.profileHelper = new UserPrefs(context);
        this.itemSize = itemSize;
        this.listener = listener;
        // A square of itemSize by itemSize, centred both ways. The centre rules take effect only
        // when the display view sits inside a RelativeLayout.
        layoutParams = new RelativeLayout.LayoutParams(this.itemSize, this.itemSize);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * These three handlers ignore the tapped view and pass only the frame, so every part of a row
     * produces the same callback.
     */
    private void onFrameImageClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    private void onFrameNameClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    private void onDisplayPictureClick(SestycPictureFrame frame, View view) {
        listener.onPictureFrameClick(frame);
    }

    /**
     * Implemented by the screen that owns the list. It receives the frame object held at the
     * tapped row's position.
     */
    public interface PictureFrameClickListener {
        void onPictureFrameClick(SestycPictureFrame frame);
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PictureFrameCollectionViewHolder holder, int position) {
        SestycPictureFrame frame = frames.get(position);

        // Every view in the holder is set again on each bind, because RecyclerView reuses holders
        // that still show an earlier row.
        holder.nameView.setText(frame.getFrameName());
        // The image URL is the fixed frame asset path with getFrameUrl() appended, so that value
        // must be a file name relative to the path, not a full URL.
        ImageLoader.with(context)
                .setUrl("https://files.example/assets/display-picture-frame/" + frame.getFrameUrl())
                .into(holder.frameView);
        // The preference is read on every bind, so a changed display picture shows up as rows are
        // rebound. An empty name makes the row use default_profile.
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
            // Rows are left untouched when itemSize is zero or less, and keep whatever parameters
            // they had before.
            holder.displayView.setLayoutParams(layoutParams);
        }

        // Each lambda captures this row's frame. Rebinding replaces the listeners, so a recycled
        // view reports its new frame, not its old one.
        holder.frameView.setOnClickListener(view -> onFrameImageClick(frame, view));
        holder.nameView.setOnClickListener(view -> onFrameNameClick(frame, view));
        holder.displayView.setOnClickListener(view -> onDisplayPictureClick(frame, view));

    }

    @Override
    public PictureFrameCollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's own size attributes are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sestyc_shop_frame_collection_grid_item_list, parent, false);
        return new PictureFrameCollectionViewHolder(view);
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class PictureFrameCollectionViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView frameView;
        final CircleImageView displayView;

        public PictureFrameCollectionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.pictureFrameName);
            frameView = itemView.findViewById(R.id.pictureFrame);
            displayView = itemView.findViewById(R.id.displayPicture);
        }
    }
}
