/*
 * Binds a list of story comments to rows showing the commenter's avatar, name and comment text.
 * Tapping the name or avatar of someone else's comment opens their profile screen. For the current
 * user's own comments those taps are disabled. Every row's reply button opens a private chat with
 * the commenter. The adapter keeps the caller's list object and has no method to change it.
 */
package app.story;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Objects.StoryComments;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private final Context context;
    /**
     * The caller's list, read directly by getItemCount and onBindViewHolder.
     */
    private final ArrayList<StoryComments> items;

    public CommentAdapter(Context context, ArrayList<StoryComments> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Passes the commenter's id, name and picture as extras so the profile screen can show them
     * right away.
     */
    private void openProfile(StoryComments commentsObject, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", commentsObject.getUserId());
        intent.putExtra("display_name", commentsObject.getDisplayName());
        intent.putExtra("display_picture", commentsObject.getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openProfile, so name and avatar taps lead to the same screen.
     */
    private void openProfileFromImage(StoryComments commentsObject, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", commentsObject.getUserId());
        intent.putExtra("display_name", commentsObject.getDisplayName());
        intent.putExtra("display_picture", commentsObject.getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * The chat intent is built from the same three commenter fields used for the profile.
     */
    private void openChat(StoryComments commentsObject, View v) {
        context.startActivity(ChatRoomActivityPrivate.createChatIntent(
                context, commentsObject.getUserId(),
                commentsObject.getDisplayName(),
                commentsObject.getDisplayPicture()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        StoryComments storyCommentsObject = items.get(position);
        // Created on each bind, only to read the current user id for the ownership check below.
        UserPrefs userPrefs = new UserPrefs(context);

        holder.usernameView.setText(storyCommentsObject.getDisplayName());

        // getDisplayPicture must be non-null. An empty value shows the default drawable, and any
        // other value is appended to the full-size picture path.
        if (storyCommentsObject.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://media.example/app-main/display-picture/" + storyCommentsObject.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.default_profile);
        }

        holder.repliedTextView.setText(storyCommentsObject.getComment());

        // Clearing the listeners on own comments matters because view holders are reused. Without
        // it, a row that earlier showed another user would keep that user's profile tap.
        if (!storyCommentsObject.getUserId().equals(userPrefs.getUserId())) {
            holder.usernameView.setOnClickListener(view -> openProfile(storyCommentsObject,view));
            holder.avatarView.setOnClickListener(view -> openProfileFromImage(storyCommentsObject,view));
        } else {
            holder.usernameView.setOnClickListener(null);
            holder.avatarView.setOnClickListener(null);
        }

        // Set on every row, including the current user's own comments.
        holder.replyButton.setOnClickListener(view -> openChat(storyCommentsObject,view));
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_comment_row, parent, false);
        return new CommentViewHolder(v);
    }

    /**
     * Looks up the row's views once per holder so each bind can set them without searching the
     * view tree.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        final TextView usernameView;
        final TextView timestampView;
        final TextView repliedTextView;
        final ImageView avatarView;
        final MaterialCardView replyButton;

        public CommentViewHolder(View view) {
            super(view);
            usernameView = view.findViewById(R.id.username);
            timestampView = view.findViewById(R.id.timestamp);
            repliedTextView = view.findViewById(R.id.storyRepliedText);
            avatarView = view.findViewById(R.id.display_picture);
            replyButton = view.findViewById(R.id.storyReplyButton);
        }
    }

}
