/*
 * Binds a list of live-stream viewers into RecyclerView rows. Each row has a display picture, a
 * user name and a greeting button whose label follows the device language. The adapter keeps the
 * caller's list itself, so the rows and the item count reflect whatever that list holds when
 * RecyclerView asks. Tapping a row's button passes that viewer's user name to the
 * ViewerClickListener given at construction, if one was given.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.LocaleUtils;

import com.daltetec.sestyc.Objects.LiveStreamViewer;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class LiveStreamViewerAdapter extends RecyclerView.Adapter<LiveStreamViewerAdapter.ViewerViewHolder> {

    // ────────────────────────────────────────────────────────────
    // Data
    // ────────────────────────────────────────────────────────────
    private final Context context;
    /**
     * Held by reference, not copied, and read by position during binding.
     */
    private final ArrayList<LiveStreamViewer> viewers;
    /**
     * May be null, in which case greeting taps do nothing.
     */
    private ViewerClickListener listener;

    // ────────────────────────────────────────────────────────────
    // Callbacks
    // ────────────────────────────────────────────────────────────
    public interface ViewerClickListener {
        void onSayHi(String userName);
    }

    // ────────────────────────────────────────────────────────────
    // Constructor
    // ────────────────────────────────────────────────────────────
    public LiveStreamViewerAdapter(Context context, ArrayList<LiveStreamViewer> viewers, ViewerClickListener listener) {
        this.context  = context;
        this.viewers  = viewers;
        this.listener = listener;
    }

    // ────────────────────────────────────────────────────────────
    // Helpers
    // ────────────────────────────────────────────────────────────
    private String getSayHiLabel() {
        // The label is rebuilt on every bind. An Indonesian locale gives "Sapa", any other locale
        // gives "Say Hi", and the same emoji is appended to both.
        boolean isIdn = LocaleUtils.isIndonesian(context);
        // The code point lies above U+FFFF, so Character.toChars returns a surrogate pair and the
        // String holds two chars.
        String emoji  = new String(Character.toChars(0x1F44B));

        if (isIdn) {
            return "Sapa" + emoji;
        } else {
            return "Say Hi" + emoji;
        }
    }

    // ────────────────────────────────────────────────────────────
    // Adapter Overrides
    // ────────────────────────────────────────────────────────────
    @Override
    public ViewerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params from the XML are applied.
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_live_stream_viewer, parent, false);
        return new ViewerViewHolder(rowView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ViewerViewHolder holder, int position) {
        LiveStreamViewer viewer = viewers.get(position);

        /* Display Picture */
        if (viewer.getDisplayPicture().length() > 0) {
            // Only non-empty picture names reach this line; empty ones show the default profile
            // image instead of requesting a URL.
            String photoUrl = "https://storage.example/app-main/compressed-display-picture/" + viewer.getDisplayPicture();
            ImageLoader
                    .with(context)
                    .setPlaceholder(R.drawable.loading_image)
                    .setUrl(photoUrl)
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }

        /* Username */
        holder.userName.setText(viewer.getUserName());

        /* Say Hi button — localised */
        holder.sayHiButton.setText(getSayHiLabel());
        // The lambda captures the viewer bound at this moment, so a recycled row always reports
        // the name of the item it currently shows.
        holder.sayHiButton.setOnClickListener(view -> onSayHiClicked(viewer, view));
    }

    @Override
    public int getItemCount() {
        return viewers.size();
    }

    // ────────────────────────────────────────────────────────────
    // View Holder
    // ────────────────────────────────────────────────────────────
    public static class ViewerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding a recycled row doesn't repeat findViewById.
         */
        final ImageView displayPicture;
        final TextView userName;
        final TextView sayHiButton;

        public ViewerViewHolder(View itemView) {
            super(itemView);
            displayPicture = (ImageView) itemView.findViewById(R.id.displayPicture);
            userName       = (TextView)  itemView.findViewById(R.id.userName);
            sayHiButton    = (TextView)  itemView.findViewById(R.id.sayHiButton);
        }
    }

    // ────────────────────────────────────────────────────────────
    // Event handlers
    // ────────────────────────────────────────────────────────────
    private void onSayHiClicked(LiveStreamViewer viewer, View view) {
        // Guards against the null listener that the constructor allows.
        if (listener != null) {
            listener.onSayHi(viewer.getUserName());
        }
    }
}
