/*
 * Shows picture frames, each previewed over the current user's own display picture, and hands a
 * tapped frame to the listener given to the constructor. Binding fills the name, premium badge and
 * price, and it loads the frame image from a fixed storage path plus the frame's path. It then
 * loads the user's display picture named in UserPrefs, or falls back to a default drawable. A tap
 * on any of the four views reports the same frame.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.SestycPictureFrame;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PictureFrameAdapter extends RecyclerView.Adapter<PictureFrameAdapter.PictureFrameViewHolder> {

    private final ArrayList<SestycPictureFrame> frames;
    private final Context context;
    /**
     * Created once per adapter and read on every bind to find the user's display picture name.
     */
    private final UserPrefs profileStore;
    public final PictureFrameListener listener;

    /**
     * The listener is passed in instead of cast from the Context, so any implementation works,
     * such as the relay built by PictureFrameCategoryAdapter.
     */
    public PictureFrameAdapter(Context context, ArrayList<SestycPictureFrame> frames, PictureFrameListener listener) {
        this.context = context;
        this.frames = frames;
        this.profileStore = new UserPrefs(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull PictureFrameViewHolder holder, int position) {

        SestycPictureFrame frame = frames.get(position);

        holder.name.setText(frame.getFrameName());
        // GONE rather than INVISIBLE, so non-premium rows leave no space for the badge.
        holder.premiumBadge.setVisibility(frame.isFramePremium() ? View.VISIBLE : View.GONE);

        // Example: a price of 30 shows "30", while zero or less shows the localized free label.
        if (frame.getFramePrice() > 0)
            holder.price.setText(String.valueOf(frame.getFramePrice()));
        else
            holder.price.setText(context.getString(R.string.sestyc_shop_free));

        // Requested on every bind, so a recycled row switches to the new frame's image.
        ImageLoader.with(context)
                .setUrl("https://storage.example/shop-main/display-picture-frame/" + frame.getFrameUrl())
                .into(holder.frameImage);

        // An empty stored name means no picture is set, so the default profile drawable is used
        // and nothing is requested; otherwise the compressed copy is loaded, with a loading
        // placeholder until it arrives.
        if (profileStore.getDisplayPicture().length() > 0)
            ImageLoader.with(context).setUrl("https://storage.example/shop-main/compressed-display-picture/" + profileStore.getDisplayPicture())
                    .placeholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        else
            holder.displayPicture.setImageResource(R.drawable.default_profile);

        holder.frameImage.setOnClickListener(view -> onFrameImageClicked(frame, view));
        holder.name.setOnClickListener(view -> onFrameNameClicked(frame, view));
        holder.price.setOnClickListener(view -> onFramePriceClicked(frame, view));
        holder.displayPicture.setOnClickListener(view -> onDisplayPictureClicked(frame, view));
    }

    /**
     * The four handlers each pass the bound frame on; the view argument is not used.
     */
    private void onFrameImageClicked(SestycPictureFrame frame, View view) {
        listener.onFrameSelected(frame);
    }

    private void onFrameNameClicked(SestycPictureFrame frame, View view) {
        listener.onFrameSelected(frame);
    }

    private void onFramePriceClicked(SestycPictureFrame frame, View view) {
        listener.onFrameSelected(frame);
    }

    private void onDisplayPictureClicked(SestycPictureFrame frame, View view) {
        listener.onFrameSelected(frame);
    }

    @NonNull
    @Override
    public PictureFrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sestyc_picture_frame_item_list, parent, false);

        return new PictureFrameViewHolder(view);
    }

    /**
     * displayPicture is a CircleImageView, so the user's picture under the frame is drawn cropped
     * to a circle.
     */
    public static class PictureFrameViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final TextView price;
        final ImageView frameImage;
        final CircleImageView displayPicture;
        final ImageView premiumBadge;

        public PictureFrameViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.pictureFrameName);
            price = itemView.findViewById(R.id.pictureFramePrice);
            frameImage = itemView.findViewById(R.id.pictureFrame);
            displayPicture = itemView.findViewById(R.id.displayPicture);
            premiumBadge = itemView.findViewById(R.id.premiumContentBadge);
        }
    }

    public interface PictureFrameListener {
        void onFrameSelected(SestycPictureFrame frames);
    }
}
