/*
 * Shows received gifts in a RecyclerView: items with a user id get a full gift row, and items
 * without one get an empty spacer row. getItemViewType and onCreateViewHolder share the type codes
 * 1 and 2, and onBindViewHolder fills only rows whose item has a user id. A tap on the open button
 * passes the item and its bind-time position to the caller's GiftActionListener. A tap on the
 * sender's name or picture starts the other-profile screen with the sender's id, name and picture.
 * The list is held by reference, so the caller must notify the adapter after changing it.
 */
package app.adapters3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.SestycGiftInbox;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class GiftInboxAdapter extends RecyclerView.Adapter<GiftInboxAdapter.GiftViewHolder> {

    private final Context context;
    private final ArrayList<SestycGiftInbox> gifts;
    /**
     * Called without a null check, so it must be set whenever a row's open button can be tapped.
     */
    public final GiftActionListener listener;

    public GiftInboxAdapter(Context context, ArrayList<SestycGiftInbox> gifts, GiftActionListener listener) {
        this.context = context;
        this.gifts = gifts;
        this.listener = listener;
    }

    /**
     * The position passed on is the one captured when the row was bound, not a freshly queried
     * adapter position.
     */
    private void onOpenGiftClick(SestycGiftInbox inbox, int position, View view) {
        listener.onGiftOpened(inbox, position);
    }

    /**
     * Starts the profile screen with no transition animation, passing the sender's id, name and
     * picture name as extras.
     */
    private void onGiftNameClick(SestycGiftInbox inbox, View view) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", inbox.getUserId());
        intent.putExtra("display_name", inbox.getDisplayName());
        intent.putExtra("display_picture", inbox.getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * Does the same navigation as a name tap, so both the picture and the name lead to the same
     * profile.
     */
    private void onGiftPictureClick(SestycGiftInbox inbox, View view) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", inbox.getUserId());
        intent.putExtra("display_name", inbox.getDisplayName());
        intent.putExtra("display_picture", inbox.getDisplayPicture());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means a full gift row and type 2 an empty spacer, and onCreateViewHolder picks
        // the layout from the same codes.
        if (gifts.get(position).getUserId() != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(GiftInboxAdapter.GiftViewHolder holder, int position) {
        SestycGiftInbox inbox = gifts.get(position);

        if (inbox.getUserId() != null) {
            holder.displayName.setText(inbox.getDisplayName());

            // An empty picture name shows the default avatar instead of starting a load, which
            // also replaces any image a recycled holder still showed.
            if (inbox.getDisplayPicture().length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://storage.example/media-main/display-picture/" + inbox.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // With no frame name the view is cleared to no drawable, so a reused row does not keep
            // a previous sender's frame.
            if (inbox.getPictureFrame().length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://storage.example/media-main/display-picture-frame/" + inbox.getPictureFrame())
                        .into(holder.pictureFrame);
            } else {
                holder.pictureFrame.setImageDrawable(null);
            }

            if (inbox.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // Read gifts show the open button at half opacity and unread ones at full opacity;
            // both branches are needed because holders are reused.
            if (inbox.isRead()) {
                holder.openGiftButton.setAlpha(0.5f);
            } else {
                holder.openGiftButton.setAlpha(1f);
            }

            // Drop a leading space from the timestamp
            if (inbox.getTimeStamp().length() > 0) {
                // The model item itself is rewritten, so the trim happens once and later binds
                // find no leading space; for example " 3h" is stored as "3h".
                if (String.valueOf(inbox.getTimeStamp().charAt(0)).equals(" ")) {
                    inbox.setTimeStamp(inbox.getTimeStamp().substring(1));
                }
            }

            // ON CLICK
            holder.openGiftButton.setOnClickListener(view -> onOpenGiftClick(inbox, position, view));
            holder.displayName.setOnClickListener(view -> onGiftNameClick(inbox, view));
            holder.displayPicture.setOnClickListener(view -> onGiftPictureClick(inbox, view));
        }
    }

    @Override
    public GiftInboxAdapter.GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Any type other than 1 gets the spacer layout, and onBindViewHolder does nothing for
        // items without a user id, so spacer rows never touch the gift views.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sestyc_gift_inbox_item_row, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_empty_item_with_height, parent, false);
        }

        return new GiftViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated view, so binding does not repeat the lookups.
     */
    public static class GiftViewHolder extends RecyclerView.ViewHolder {

        final TextView displayName;
        final TextView openGiftButton;
        final ImageView verifiedBadge;
        final ImageView displayPicture;
        final ImageView pictureFrame;

        public GiftViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            openGiftButton = itemView.findViewById(R.id.open_gift);
            displayPicture = itemView.findViewById(R.id.display_picture);
            pictureFrame = itemView.findViewById(R.id.display_picture_frame);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
        }
    }

    /**
     * Receives each open-gift tap with the tapped item and its bind-time position.
     */
    public interface GiftActionListener {
        void onGiftOpened(SestycGiftInbox inbox, int position);
    }
}
