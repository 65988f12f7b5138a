/*
 * Binds a list of JalrerixContent items to video tiles in a RecyclerView, each showing the
 * thumbnail, the uploader's name and avatar, and a compact view count. Taps open nothing here.
 * Each tap goes to OnVideoClickListener with the adapter's source value and the tapped position,
 * so one listener can serve several lists.
 */
package app.launch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CountFormatter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class JalrerixVideoAdapter extends RecyclerView.Adapter<JalrerixVideoAdapter.JalrerixVideoViewHolder> {
    private final Context context;
    private final ArrayList<JalrerixContent> contents;
    /**
     * Passed back unchanged with every click.
     */
    private final int source;
    private final OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(int source, int pos);
    }

    public JalrerixVideoAdapter(Context context, ArrayList<JalrerixContent> contents, int source, OnVideoClickListener listener) {
        this.context = context;
        this.contents = contents;
        this.source = source;
        this.listener = listener;
    }

    @Override
    @NonNull
    public JalrerixVideoAdapter.JalrerixVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; with true it would
        // already have a parent.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_jalrerix_video_item, parent, false);
        return new JalrerixVideoViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(JalrerixVideoViewHolder holder, int pos) {
        // The listener is set before the try, so a tap still reports its position even if binding
        // below throws.
        holder.clickArea.setOnClickListener(v -> onItemClicked(pos, v));
        // Any exception during binding is caught and printed, and views not yet set keep what the
        // recycled holder last showed.
        try {
            JalrerixContent content = contents.get(pos);

            // Name and avatar are filled only when the layout has both views; otherwise the tile
            // shows the thumbnail without them.
            if (holder.userName != null && holder.displayPicture != null) {
                // The user name gets an @ prefix: a name of "abc" shows as "@abc".
                holder.userName.setText("@" + content.getUserName());
                // An empty or missing picture name falls back to the default avatar instead of building a URL
                // from the bare prefix.
                if (content.getDisplayPicture() != null && content.getDisplayPicture().length() > 0) {
                    ImageLoader.with(context)
                            .setUrl("https://storage.example/main/compressed-display-picture/" + content.getDisplayPicture())
                            .setPlaceholder(R.drawable.loading_image)
                            .into(holder.displayPicture);
                } else holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // The view count is optional in the layout and is shortened by
            // CountFormatter.formatCompact.
            if (holder.viewCount != null) holder.viewCount.setText(CountFormatter.formatCompact(context, content.getViewCount()));

            // The thumbnail URL is used as given, while the avatar is a file name appended to a
            // fixed storage prefix.
            ImageLoader.with(context)
                    .setUrl(content.getThumbnail())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.thumbnail);

            if (pos == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(20, 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onItemClicked(int pos, View v) {
        listener.onVideoClick(source, pos);
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    /**
     * Looks each view up once per holder; findViewById returns null for IDs the layout lacks,
     * which onBindViewHolder checks for the optional views.
     */
    public static class JalrerixVideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail, displayPicture;
        final TextView userName, viewCount;
        final RelativeLayout parent;
        final View clickArea;

        public JalrerixVideoViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(com.applovin.mediation.R.id.imageView);
            displayPicture = v.findViewById(R.id.displayPicture);
            userName = v.findViewById(R.id.userName);
            viewCount = v.findViewById(R.id.viewCount);
            parent = v.findViewById(R.id.parent);
            clickArea = v.findViewById(R.id.clickArea);
        }
    }
}
