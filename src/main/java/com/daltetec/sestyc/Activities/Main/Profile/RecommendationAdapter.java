/*
 * Binds UserProfile recommendations into cards with picture, optional frame, display and user
 * names, verified badge and a visit button labelled with the follow string. Taps on the visit
 * button, display name, user name or picture each open OtherProfileActivity for that profile
 * through openProfile. A tap on the delete icon only reports the bound position to the
 * OnDeleteListener; the adapter never removes items itself, so the owner edits the list it passed
 * in and notifies the adapter.
 */
package com.daltetec.sestyc.Activities.Main.Profile;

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

import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {
    /**
     * Receives the adapter position of the card whose delete icon was tapped; removing the item
     * and notifying the adapter is up to the implementer.
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }
    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView, frameView, verifiedBadge, deleteButton;
        final TextView displayNameView, userNameView, visitButton;

        public RecommendationViewHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.display_picture);
            frameView = itemView.findViewById(R.id.display_picture_frame);
            displayNameView = itemView.findViewById(R.id.display_name);
            userNameView = itemView.findViewById(R.id.user_name);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            visitButton = itemView.findViewById(R.id.visit_button);
            deleteButton = itemView.findViewById(R.id.deleteItem);
        }
    }
    private final Context context;
    private final ArrayList<UserProfile> recommendations;
    private final OnDeleteListener deleteListener;
    public RecommendationAdapter(Context context, ArrayList<UserProfile> recommendations, OnDeleteListener deleteListener) {
        this.context = context;
        this.recommendations = recommendations;
        this.deleteListener = deleteListener;
    }
    @NonNull
    @Override
    public RecommendationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendation_friend_item,parent,false);
        return new RecommendationViewHolder(view);
    }

    private void onDeleteClick(int position, View v) {
        deleteListener.onDelete(position);
    }

    /**
     * This handler and the three below open the same profile with identical extras; only the
     * tapped view differs.
     */
    private void onVisitClick(UserProfile recommendation, View v) {
        openProfile(recommendation.getUserId(), recommendation.getDisplayName(), recommendation.getDisplayPicture());
    }

    private void onDisplayNameClick(UserProfile recommendation, View v) {
        openProfile(recommendation.getUserId(), recommendation.getDisplayName(), recommendation.getDisplayPicture());
    }

    private void onUserNameClick(UserProfile recommendation, View v) {
        openProfile(recommendation.getUserId(), recommendation.getDisplayName(), recommendation.getDisplayPicture());
    }

    private void onPictureClick(UserProfile recommendation, View v) {
        openProfile(recommendation.getUserId(), recommendation.getDisplayName(), recommendation.getDisplayPicture());
    }
    @Override
    public void onBindViewHolder(@NonNull RecommendationViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed. Views not yet set keep what the
        // recycled holder last showed.
        try {
            UserProfile recommendation = recommendations.get(position);
            holder.displayNameView.setText(recommendation.getDisplayName());
            holder.userNameView.setText(recommendation.getUserName());
            // The button text is the same follow string for every profile, set again on each bind.
            holder.visitButton.setText(context.getString(R.string.follow));
            if(recommendation.isVerified()) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }

            // An empty or null picture name falls back to the default drawable instead of requesting a
            // bare directory path.
            if (recommendation.getDisplayPicture() != null && recommendation.getDisplayPicture().length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://nos.wjv-1.neo.id/app-main/compressed-display-picture/" + recommendation.getDisplayPicture())
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.pictureView);
            } else {
                holder.pictureView.setImageResource(R.drawable.default_profile);
            }
            // A null or empty frame name clears the frame image so a recycled card does not keep
            // the previous profile's frame.
            if (recommendation.getPictureFrame() != null && recommendation.getPictureFrame().length() > 0) {
                ImageLoader.with(context)
                        .setUrl("https://nos.wjv-1.neo.id/app-main/display-picture-frame/" + recommendation.getPictureFrame())
                        .into(holder.frameView);
            } else {
                holder.frameView.setImageDrawable(null);
            }

            // The position is captured at bind time, so after removing an item the owner has to
            // notify the adapter for the remaining cards to be rebound and report their new
            // positions.
            holder.deleteButton.setOnClickListener((v)-> onDeleteClick(position, v));

            holder.visitButton.setOnClickListener((v) -> {
                onVisitClick(recommendation, v);
            });

            holder.displayNameView.setOnClickListener((v) -> {
                onDisplayNameClick(recommendation, v);
            });

            holder.userNameView.setOnClickListener((v) -> {
                onUserNameClick(recommendation, v);
            });

            holder.pictureView.setOnClickListener((v) -> {
                onPictureClick(recommendation, v);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes user_id, display_name and display_picture as extras. setFlags replaces any earlier
     * flags with NO_ANIMATION before NEW_TASK is added; Android requires NEW_TASK when
     * startActivity is called on a context that is not an Activity, which the stored context may
     * be.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("user_id", userId);
        intent.putExtra("display_name",displayName);
        intent.putExtra("display_picture",displayPicture);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the owner edits
        // it, before any notify call.
        return recommendations.size();
    }
}
