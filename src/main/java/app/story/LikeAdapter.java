/*
 * Binds a list of story likes to rows showing the liker's avatar, display name and "@" username.
 * Tapping the name or avatar of another user opens that user's profile screen. On the current
 * user's own like, both taps are disabled. The adapter keeps the caller's list object and has no
 * method to change it.
 */
package app.story;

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
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.StoryLikes;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeViewHolder>  {

    private final Context context;
    /**
     * The caller's list, read directly by getItemCount and onBindViewHolder.
     */
    private final ArrayList<StoryLikes> items;

    public LikeAdapter(Context context, ArrayList<StoryLikes> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Passes the liker's id, name and picture as extras so the profile screen can show them right
     * away.
     */
    private void openProfile(StoryLikes like, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", like.getUserId());
        intent.putExtra("display_name", like.getDisplayName());
        intent.putExtra("display_picture", like.getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openProfile, so both taps lead to one screen.
     */
    private void openProfileFromImage(StoryLikes like, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", like.getUserId());
        intent.putExtra("display_name", like.getDisplayName());
        intent.putExtra("display_picture", like.getDisplayPicture());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Suppresses the lint warning for the concatenated "@" text set below.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(LikeViewHolder holder, int position) {
        StoryLikes storyLikesObject = items.get(position);
        holder.displayNameView.setText(storyLikesObject.getDisplayName());


        // Must be non-null, since isEmpty is called on it. An empty value falls back to the
        // default drawable.
        String display_picture = storyLikesObject.getDisplayPicture();
        if (!display_picture.isEmpty()) {
            // Uses the full-size picture path, not the compressed one used by the view lists.
            String image_url = "https://media.example/app-main/display-picture/" + display_picture;
            ImageLoader.with(context)
                    .setUrl(image_url)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.default_profile);
        }

        // Created on each bind, only to read the current user id for the ownership check.
        UserPrefs userPrefs = new UserPrefs(context);

        // A username of "sam", for example, is shown as "@sam".
        holder.displayUsernameView.setText("@" + storyLikesObject.getDisplayUsername());

        // Listeners are cleared on the user's own row because holders are reused. Otherwise a
        // recycled row could keep another user's profile tap.
        if (!storyLikesObject.getUserId().equals(userPrefs.getUserId())) {
            holder.displayNameView.setOnClickListener(view -> openProfile(storyLikesObject,view));
            holder.avatarView.setOnClickListener(view -> openProfileFromImage(storyLikesObject,view));
        } else {
            holder.displayNameView.setOnClickListener(null);
            holder.avatarView.setOnClickListener(null);
        }
    }

    @Override
    public LikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_like_row, parent, false);
        return new LikeViewHolder(v);
    }

    /**
     * Caches the three row views so binding does not search the tree.
     */
    public static class LikeViewHolder extends RecyclerView.ViewHolder {
        final TextView displayNameView, displayUsernameView;
        final ImageView avatarView;

        public LikeViewHolder(View view) {
            super(view);
            displayNameView = view.findViewById(R.id.displayName);
            displayUsernameView = view.findViewById(R.id.displayUsername);
            avatarView = view.findViewById(R.id.displayPicture);
        }
    }
}
