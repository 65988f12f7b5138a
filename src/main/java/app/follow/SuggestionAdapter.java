/*
 * Lists suggested users in the same row layout as the follower list, with picture, frame, verified
 * badge and names. The button is labelled with a see-profile string and sends no follow request.
 * The button, name, user name and picture all lead to openProfile with the same three values,
 * which starts the profile screen in a new task. Images load through ImageLoader rather than Glide
 * directly.
 */
package app.follow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    private final Context context;
    private final ArrayList<UserProfile> items;

    /**
     * The caller's list is stored by reference, so it must be changed together with notify calls
     * on this adapter.
     */
    public SuggestionAdapter(Context context, ArrayList<UserProfile> items){
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int adapterPosition) {
        try{
            final UserProfile userProfile = items.get(adapterPosition);
            holder.displayName.setText(userProfile.getDisplayName());
            holder.userName.setText("@" + userProfile.getUserName());

            holder.buttonFollow.setText(context.getString(R.string.jalrerix_see_profile));

            holder.verifiedBadge.setVisibility(userProfile.isVerified() ? View.VISIBLE : View.GONE);

            // An empty picture name shows the default image; otherwise the name is appended to the
            // compressed-picture path and loaded with loading_image as placeholder.
            if (userProfile.getDisplayPicture().length() > 0){
                ImageLoader.with(context).setUrl("https://cdn.example/media/compressed-display-picture/" + userProfile.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image).into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // Reads getPictureFrame from UserProfile and clears the frame when it is empty, so a
            // recycled view does not keep another user's frame.
            if (userProfile.getPictureFrame().length() > 0){
                ImageLoader.with(context).setUrl("https://cdn.example/media/display-picture-frame/" + userProfile.getPictureFrame()).into(holder.displayPictureFrame);
            } else {
                holder.displayPictureFrame.setImageDrawable(null);
            }

            // The listeners are replaced on every bind, so a recycled holder always opens the
            // profile of the user it now shows.
            holder.buttonFollow.setOnClickListener(v -> onFollowButtonClick(userProfile, v));

            holder.displayName.setOnClickListener(v -> onNameClick(userProfile, v));

            holder.userName.setOnClickListener(v -> onUserNameClick(userProfile, v));

            holder.displayPicture.setOnClickListener(v -> onPictureClick(userProfile, v));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is a single row type, so the view type argument is not used.
        View viewHolder = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_item_follower_following, viewGroup, false);
        return new SuggestionViewHolder(viewHolder);
    }

    private void onFollowButtonClick(UserProfile userProfile, View view) {
        openProfile(userProfile.getUserId(), userProfile.getDisplayName(), userProfile.getDisplayPicture());
    }

    private void onNameClick(UserProfile userProfile, View view) {
        openProfile(userProfile.getUserId(), userProfile.getDisplayName(), userProfile.getDisplayPicture());
    }

    private void onUserNameClick(UserProfile userProfile, View view) {
        openProfile(userProfile.getUserId(), userProfile.getDisplayName(), userProfile.getDisplayPicture());
    }

    private void onPictureClick(UserProfile userProfile, View view) {
        openProfile(userProfile.getUserId(), userProfile.getDisplayName(), userProfile.getDisplayPicture());
    }

    /**
     * setFlags replaces all flags with NO_ANIMATION, then addFlags adds NEW_TASK on top; in the
     * reverse order NEW_TASK would be wiped. NEW_TASK lets the context be something other than an
     * Activity.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);
    }

    /**
     * Same view lookups as the follower row holder, since both adapters inflate the same layout.
     */
    public static class SuggestionViewHolder extends RecyclerView.ViewHolder{
        final ImageView displayPicture;
        final ImageView displayPictureFrame;
        final ImageView verifiedBadge;
        final TextView displayName;
        final TextView userName;
        final TextView buttonFollow;
        final RelativeLayout buttonFollowContainer;
        final ProgressBar followProgressBar;

        public SuggestionViewHolder(View itemView) {
            super(itemView);

            displayPicture = itemView.findViewById(R.id.displayPicture);
            displayPictureFrame = itemView.findViewById(R.id.displayPictureFrame);
            verifiedBadge = itemView.findViewById(R.id.verifiedBadge);
            displayName = itemView.findViewById(R.id.displayName);
            userName = itemView.findViewById(R.id.userName);
            buttonFollow = itemView.findViewById(R.id.buttonFollow);
            buttonFollowContainer = itemView.findViewById(R.id.buttonFollowContainer);
            followProgressBar = itemView.findViewById(R.id.followProgressBar);
        }
    }
}
