/*
 * Shows a list of recommended users and opens a user's profile when their row is tapped. Each row
 * shows a handle, a display name, a reason text, a profile picture and an optional frame.
 * onCreateViewHolder inflates a row, and FriendViewHolder looks up its six views once.
 * onBindViewHolder fills those views from the UserProfile at the position and wires five click
 * listeners, all of which end in openProfile. The adapter keeps the caller's list by reference, so
 * the caller changes that list and notifies the adapter itself.
 */
package app.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class FriendRecommendationAdapter extends RecyclerView.Adapter<FriendRecommendationAdapter.FriendViewHolder> {
    private final Activity activity;
    /**
     * Shared with the caller by reference; getItemCount and onBindViewHolder read it directly, so
     * positions follow whatever the caller's list holds now.
     */
    private final ArrayList<UserProfile> friends;

    public FriendRecommendationAdapter(Activity activity, ArrayList<UserProfile> friends){
        this.activity = activity;
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }


    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        UserProfile friend = friends.get(position);
        // Prefixes the stored user name with "@", so a user name "abc" is shown as "@abc".
        holder.userName.setText("@" + friend.getUserName());
        holder.displayName.setText(friend.getDisplayName());
        holder.reason.setText(friend.getReason());

        // An empty file name means the user has no picture. The default image is set here because
        // a recycled holder would otherwise keep the previous row's picture.
        if(friend.getDisplayPicture().length() > 0){
            // The profile only stores a file name, which is appended to the base path of the
            // compressed picture store.
            String displayPictureUrl = "https://storage.example/app-main/compressed-display-picture/" + friend.getDisplayPicture();
            ImageLoader.with(activity)
                    .setUrl(displayPictureUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }

        // The frame is optional. With none set, the drawable is cleared so that a frame from a
        // recycled row does not stay on this one.
        if(friend.getPictureFrame().length() > 0){
            String frameUrl = "https://storage.example/app-main/display-picture-frame/" + friend.getPictureFrame();
            ImageLoader.with(activity)
                    .setUrl(frameUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.displayPictureFrame);;
        } else {
            holder.displayPictureFrame.setImageDrawable(null);
        }

        // Listeners are reassigned on every bind so that each one captures the friend now at this
        // position, not the one this holder showed before.
        holder.userName.setOnClickListener(view -> onUserNameClicked(friend, view));
        holder.displayName.setOnClickListener(view-> onDisplayNameClicked(friend, view));
        holder.reason.setOnClickListener(view -> onReasonClicked(friend, view));
        holder.displayPicture.setOnClickListener(view -> onDisplayPictureClicked(friend, view));
        holder.seeProfile.setOnClickListener(view -> onSeeProfileClicked(friend, view));


    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_friend_recommendation, viewGroup, false);
        return new FriendViewHolder(v);
    }

    private void onUserNameClicked(UserProfile user, View view){
        openProfile(user);
    }

    private void onDisplayNameClicked(UserProfile user, View view){
        openProfile(user);
    }

    private void onReasonClicked(UserProfile user, View view){
        openProfile(user);
    }

    private void onDisplayPictureClicked(UserProfile user, View view){
        openProfile(user);
    }

    private void onSeeProfileClicked(UserProfile user, View view){
        openProfile(user);
    }

    /**
     * Passes the id, display name and picture file name as extras to OtherProfileActivity. The
     * zero transition arguments then start it without the default activity animation.
     */
    private void openProfile(UserProfile user){
        Intent intent = new Intent(activity, OtherProfileActivity.class);
        intent.putExtra("user_id", user.getUserId());
        intent.putExtra("display_name", user.getDisplayName());
        intent.putExtra("display_picture", user.getDisplayPicture());
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * Finds the row's views by id once at creation, so each bind reuses these references instead
     * of searching the layout again.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public final TextView userName;
        public final TextView displayName;
        public final TextView reason;
        public final TextView seeProfile;
        public final ImageView displayPicture;
        public final ImageView displayPictureFrame;

        public FriendViewHolder(View v) {
            super(v);
            userName = v.findViewById(R.id.userName);
            displayName = v.findViewById(R.id.displayName);
            reason = v.findViewById(R.id.reason);
            seeProfile = v.findViewById(R.id.seeProfile);
            displayPicture = v.findViewById(R.id.displayPicture);
            displayPictureFrame = v.findViewById(R.id.displayPictureFrame);
        }
    }
}
