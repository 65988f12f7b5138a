/*
 * RecyclerView adapter that lists recommended users and opens OtherProfileActivity for whichever
 * one is tapped. onCreateViewHolder inflates each row, and FriendViewHolder caches its views.
 * onBindViewHolder fills in the name, user name, verified badge, picture and frame, then wires
 * four click targets that all route through openProfile with the row's user. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class FriendRecommendationAdapter extends RecyclerView.Adapter<FriendRecommendationAdapter.FriendViewHolder> {

    private final ArrayList<UserProfile> friends;
    private final Context context;

    public FriendRecommendationAdapter(Context context, ArrayList<UserProfile> friends) {
        this.context = context;
        this.friends = friends;
    }

    /**
     * The four click handlers behave the same. Each uses the UserProfile captured at bind time and
     * ignores the clicked view.
     */
    private void onVisitClick(UserProfile friend, View v) {
        openProfile(friend.getUserId(), friend.getDisplayName(), friend.getDisplayPicture());
    }

    private void onDisplayNameClick(UserProfile friend, View v) {
        openProfile(friend.getUserId(), friend.getDisplayName(), friend.getDisplayPicture());
    }

    private void onUserNameClick(UserProfile friend, View v) {
        openProfile(friend.getUserId(), friend.getDisplayName(), friend.getDisplayPicture());
    }

    private void onPictureClick(UserProfile friend, View v) {
        openProfile(friend.getUserId(), friend.getDisplayName(), friend.getDisplayPicture());
    }

    /**
     * NO_ANIMATION suppresses the activity transition. The profile screen gets the raw display
     * picture value rather than the URL built during binding.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        // Any exception while binding, such as a null picture or frame string failing length(), is
        // printed and swallowed. The row is then left partly filled, and a recycled row may keep
        // click listeners from its earlier bind.
        try {
            UserProfile friend = friends.get(position);
            holder.displayNameView.setText(friend.getDisplayName());
            holder.userNameView.setText(friend.getUserName());
            // Both branches set visibility because holders are recycled, and a badge left VISIBLE
            // by a previous row would otherwise stay shown.
            if (friend.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // An empty picture name falls back to the default drawable. Otherwise the name is
            // appended to the compressed-picture base path and loaded with a loading placeholder.
            if (friend.getDisplayPicture().length() > 0) {
                String url = "https://storage.example/main/compressed-display-picture/" + friend.getDisplayPicture();
                ImageLoader.with(context).setUrl(url).setPlaceholder(R.drawable.loading_image).into(holder.pictureView);
            } else {
                holder.pictureView.setImageResource(R.drawable.default_profile);
            }

            if (friend.getPictureFrame().length() > 0) {
                String pictureFrame = "https://storage.example/main/display-picture-frame/" + friend.getPictureFrame();
                ImageLoader.with(context).setUrl(pictureFrame).into(holder.frameView);
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous user's
                // frame.
                holder.frameView.setImageDrawable(null);
            }

            // Listeners are reassigned on every bind, so each click opens the user currently shown
            // in this row.
            holder.visitButton.setOnClickListener((v) -> onVisitClick(friend, v)); // Capture `friend` here
            holder.displayNameView.setOnClickListener((v) -> onDisplayNameClick(friend, v));
            holder.userNameView.setOnClickListener((v) -> onUserNameClick(friend, v));
            holder.pictureView.setOnClickListener((v) -> onPictureClick(friend, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendation_friend_item, parent, false);
        return new FriendViewHolder(view);
    }

    /**
     * Looks up the row's views once at creation, so binding does no findViewById calls.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final ImageView frameView;
        final ImageView verifiedBadge;
        final TextView userNameView;
        final TextView displayNameView;
        final TextView visitButton;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.display_picture);
            frameView = itemView.findViewById(R.id.display_picture_frame);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            userNameView = itemView.findViewById(R.id.user_name);
            displayNameView = itemView.findViewById(R.id.display_name);
            visitButton = itemView.findViewById(R.id.visit_button);
        }
    }


}
