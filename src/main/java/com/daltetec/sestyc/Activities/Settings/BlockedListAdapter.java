/*
 * Renders a list of blocked friends in a RecyclerView. Each row shows the friend's name, "@" plus
 * their username, and a profile picture. Tapping a row's unblock button passes that friend's user
 * id to the hosting Context, which must implement UnblockListener. The adapter stores the list it
 * is given and reads it again on every bind, so the caller owns any change to its contents.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BlockedListAdapter extends RecyclerView.Adapter<BlockedListAdapter.BlockedViewHolder> {
    private final ArrayList<FriendList> friends;
    private final Context context;

    /**
     * Set by casting the Context in the constructor, so a Context that doesn't implement
     * UnblockListener makes construction fail with ClassCastException.
     */
    final UnblockListener listener;
    public interface UnblockListener {
        void onUnblock(String userId);
    }

    public BlockedListAdapter(Context context, ArrayList<FriendList> friends) {
        this.context = context;
        this.friends = friends;
        listener = (UnblockListener) this.context;
    }

    @NonNull
    @Override
    public BlockedListAdapter.BlockedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int count) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_blocked_list, viewGroup, false);
        return new BlockedListAdapter.BlockedViewHolder(view);
    }

    /**
     * Only the friend's user id goes to the listener; the tapped view is not passed on.
     */
    private void onUnblockClicked(FriendList friend, View requester) {
        listener.onUnblock(friend.getUserId());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull BlockedListAdapter.BlockedViewHolder holder, int position) {
        FriendList friend = friends.get(position);
        holder.displayName.setText(friend.getName());
        String profilePictureUrl = ("https://storage.example/app-main/compressed-display-picture/" + friend.getDisplayPicture());
        // An empty file name means the friend has no picture, so the row shows default_profile.
        // Otherwise the name is appended to the compressed-display-picture path, and loading_image
        // shows until that image arrives.
        if (friend.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl(profilePictureUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else holder.displayPicture.setImageResource(R.drawable.default_profile);
        holder.displayStatus.setText("@" + friend.getUsername());
        // The click listener is set again on every bind because holders are recycled. Capturing
        // this bind's friend makes a tap act on the row currently shown rather than on a row the
        // holder displayed earlier.
        holder.unblockButton.setOnClickListener(requester -> onUnblockClicked(friend, requester));
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the row's four views once per inflated row, so binds only set their contents.
     */
    public static class BlockedViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView displayPicture;
        public final TextView displayName;
        public final TextView displayStatus;
        final TextView unblockButton;

        public BlockedViewHolder(@NonNull View itemView) {
            super(itemView);
            displayName = itemView.findViewById(R.id.display_name);
            displayPicture = itemView.findViewById(R.id.display_picture);
            displayStatus = itemView.findViewById(R.id.display_status);
            unblockButton = itemView.findViewById(R.id.unblock_button);
        }
    }
}
