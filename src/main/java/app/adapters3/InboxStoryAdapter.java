/*
 * Lists reactions to the user's stories, one row per item with a message, the story thumbnail, and
 * the reacting user's avatar, frame and verified badge. Every item uses the same row layout, so
 * there is one view type. Taps on the avatar or name go through openProfile to the other-profile
 * screen. A tap on the thumbnail goes through openStoryInsight, carrying the story id. Images load
 * through Glide from media storage paths, with a loading placeholder for the thumbnail and avatar.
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

import com.bumptech.glide.Glide;
import app.image.AppRequestOptions;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Story.StoryInsightLoadingActivity;
import com.daltetec.sestyc.Objects.InboxStory;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class InboxStoryAdapter extends RecyclerView.Adapter<InboxStoryAdapter.StoryViewHolder> {

    private final Context context;
    /**
     * Held by reference, so the caller must notify the adapter after adding or removing stories.
     */
    private final ArrayList<InboxStory> stories;

    public InboxStoryAdapter(Context context, ArrayList<InboxStory> stories) {
        this.context = context;
        this.stories = stories;
    }

    /**
     * Avatar and name taps both call openProfile, so both open the same profile with the same
     * extras.
     */
    private void onPictureClick(InboxStory story, View view) {
        openProfile(story.getUserId(), story.getDisplayName(), story.getDisplayPicture());
    }

    private void onStoryNameClick(InboxStory story, View view) {
        openProfile(story.getUserId(), story.getDisplayName(), story.getDisplayPicture());
    }

    private void onStoryPostClick(InboxStory story, View view) {
        openStoryInsight(story);
    }

    /**
     * Builds the other-profile intent without a transition animation and passes the three values
     * as given, including empty strings.
     */
    private void openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        context.startActivity(intent);
    }

    /**
     * Only the story id is put into the intent.
     */
    private void openStoryInsight(InboxStory inboxStory) {
        Intent intent = new Intent(context, StoryInsightLoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("story_id", inboxStory.getStoryId());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(InboxStoryAdapter.StoryViewHolder holder, int position) {
        InboxStory story = stories.get(position);

        // Code 102 selects the commented message; 101 and any other value, such as 103, fall back
        // to the liked message, so every row gets some text.
        if (story.getContentType() == 101) {
            holder.message.setText(context.getString(R.string.liked_your_story));
        } else if (story.getContentType() == 102) {
            holder.message.setText(context.getString(R.string.commented_your_story));
        } else {
            holder.message.setText(context.getString(R.string.liked_your_story));
        }

        // The thumbnail is requested for every item with no empty-name check, unlike the avatar
        // and frame below.
        Glide.with(context)
                .load("https://storage.example/media-main/compressed-story/" + story.getStoryPicture())
                .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                .into(holder.postPicture);

        // Both visibilities are set explicitly because a reused holder may still show the previous
        // row's badge.
        if (story.isVerified()) {
            holder.verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        // ON CLICK
        holder.displayPicture.setOnClickListener(view -> onPictureClick(story, view));
        holder.displayName.setOnClickListener(view -> onStoryNameClick(story, view));
        holder.postPicture.setOnClickListener(view -> onStoryPostClick(story, view));

        holder.displayName.setText(story.getDisplayName());

        // An empty picture name shows the default avatar, which also replaces any image left by a
        // recycled row.
        if (story.getDisplayPicture().length() > 0) {
            String url = "https://storage.example/media-main/compressed-display-picture/" + story.getDisplayPicture();
            Glide.with(context)
                    .load(url)
                    .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                    .into(holder.displayPicture);
        } else {
            holder.displayPicture.setImageResource(R.drawable.default_profile);
        }

        // With no frame name the view is cleared, so a reused row does not keep a previous user's
        // frame.
        if (story.getPictureFrame().length() > 0) {
            String url = "https://storage.example/media-main/display-picture-frame/" + story.getPictureFrame();
            Glide.with(context)
                    .load(url)
                    .into(holder.pictureFrame);
        } else {
            holder.pictureFrame.setImageDrawable(null);
        }

    }

    @Override
    public InboxStoryAdapter.StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout serves every position, and viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_inbox_post, parent, false);
        return new StoryViewHolder(view);
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {

        public final TextView displayName;
        public final TextView message;
        public final ImageView displayPicture;
        public final ImageView postPicture;
        public final ImageView verifiedBadge;
        public final ImageView pictureFrame;

        public StoryViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            displayPicture = itemView.findViewById(R.id.display_picture);
            postPicture = itemView.findViewById(R.id.post_picture);
            message = itemView.findViewById(R.id.display_message);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            pictureFrame = itemView.findViewById(R.id.profilePictureFrame);
        }
    }
}
