/*
 * Binds a list of FriendList entries into rows showing name, verified badge, status, profile
 * picture and an optional frame, and hands a tapped row's entry to the OnFriendSelectListener
 * given by the owner. Entries with a user id get view type 101 and are bound; others get 201 and
 * are left as the recycled row was. Both types inflate the same layout. The adapter keeps a
 * reference to the caller's list and reads it on each bind, so the owner must notify after
 * changing it.
 */
package com.daltetec.sestyc.Activities.Main.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.image.AppRequestOptions;

import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder> {

    public interface OnFriendSelectListener {
        void onFriendSelected(FriendList friend);
    }

    static public class FriendViewHolder extends RecyclerView.ViewHolder {
        final TextView displayNameView;
        final TextView userNameView;
        final TextView dotView;
        final TextView statusView;
        final ImageView pictureView;
        final ImageView frameView;
        final ImageView verifiedBadge;
        final RelativeLayout parentLayout;

        public FriendViewHolder(View itemView) {
            super(itemView);
            displayNameView = itemView.findViewById(R.id.display_name);
            userNameView =  itemView.findViewById(R.id.user_name);
            dotView = itemView.findViewById(R.id.dotText);
            pictureView = itemView.findViewById(R.id.display_picture);
            statusView = itemView.findViewById(R.id.display_status);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            frameView = itemView.findViewById(R.id.profilePictureFrame);
            parentLayout = itemView.findViewById(R.id.parent);
        }
    }

    private final Context context;
    private final ArrayList<FriendList> friends;
    private final OnFriendSelectListener listener;

    public FriendListAdapter(Context context, ArrayList<FriendList> friends, OnFriendSelectListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_account_list, parent, false);
        return new FriendViewHolder(view);
    }

    /**
     * Forwards the entry captured when the row was bound; the clicked view is not used.
     */
    private void onFriendClick(FriendList friend, View v) {
        listener.onFriendSelected(friend);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        // A position past the end of the list leaves the holder untouched.
        if (position >= friends.size()) return;

        FriendList friend = friends.get(position);

        // Only entries with a user id are bound
        if (friend.getUserId() != null) {
            holder.displayNameView.setText(friend.getName());
            // Bound rows always hide the user name and the dot, showing only the display name.
            holder.userNameView.setVisibility(View.GONE);
            holder.dotView.setVisibility(View.GONE);

            if (friend.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // The address is built before the emptiness check but used only when a picture name
            // exists; an empty name shows the default drawable instead.
            String pictureUrl = "https://nos.wjv-1.neo.id/app-main/compressed-display-picture/" + friend.getDisplayPicture();
            if (friend.getDisplayPicture().length() > 0) {
                Glide.with(context).load(pictureUrl).apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image))).into(holder.pictureView);
            } else {
                holder.pictureView.setImageResource(R.drawable.default_profile);
            }
            holder.statusView.setText(friend.getDisplayStatus());

            if (friend.getPictureFrame().length() > 0) {
                String url = "https://nos.wjv-1.neo.id/app-main/display-picture-frame/" + friend.getPictureFrame();
                Glide.with(context).load(url).into(holder.frameView);
            } else {
                // Clearing the pending Glide request before nulling the drawable keeps a recycled
                // row from later receiving a frame that was loading for its previous entry.
                Glide.with(context).clear(holder.frameView);
                holder.frameView.setImageDrawable(null);
            }

            // The listener is set only on bound rows, so a type 201 row keeps whatever listener
            // its recycled holder last had.
            holder.parentLayout.setOnClickListener((v) -> {
                onFriendClick(friend, v);
            });
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and entries without a user id report 201; since
        // onCreateViewHolder ignores the type, it only keeps the two kinds in separate
        // RecyclerView recycling pools.
        if (position >= friends.size()) return 201;

        FriendList item = friends.get(position);
        if (item.getUserId() != null) return 101;
        return 201;
    }

}
