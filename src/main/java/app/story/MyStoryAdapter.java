/*
 * Binds StoryView entries to rows showing each person's name and avatar, loaded from the
 * compressed picture path. Tapping the name or avatar opens that person's profile screen. Unlike
 * the comment and like lists, no row is checked against the current user, so every row is
 * tappable. Click handlers keep the bind position and read the list again when tapped.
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

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.StoryView;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.MyStoryViewHolder> {

    private final Context context;
    /**
     * The caller's list, read directly by getItemCount, onBindViewHolder and the tap handlers.
     */
    private final ArrayList<StoryView> items;

    public MyStoryAdapter(Context context, ArrayList<StoryView> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up the entry by the position captured at bind time. If the list changes without the
     * rows being rebound, a tap reads whatever is now at that index.
     */
    private void openProfile(int position, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", items.get(position).getUserId());
        intent.putExtra("display_name", items.get(position).getDisplayName());
        intent.putExtra("display_picture", items.get(position).getDisplayPicture());
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as openProfile, so both taps lead to one screen.
     */
    private void openProfileFromImage(int position, View v) {
        Intent intent = new Intent(context, OtherProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("user_id", items.get(position).getUserId());
        intent.putExtra("display_name", items.get(position).getDisplayName());
        intent.putExtra("display_picture", items.get(position).getDisplayPicture());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyStoryViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getDisplayName());

        // getDisplayPicture must be non-null. An empty value shows the default drawable.
        if (items.get(position).getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl("https://media.example/app-main/compressed-display-picture/" + items.get(position).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.default_profile);
        }

        // Both listeners capture this bind's position and are replaced on the next bind of the
        // holder.
        holder.nameView.setOnClickListener(view -> openProfile(position,view));
        holder.avatarView.setOnClickListener(view -> openProfileFromImage(position,view));
    }

    @Override
    public MyStoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_story_view_item, parent, false);
        return new MyStoryViewHolder(v);
    }

    public static class MyStoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView avatarView;

        public MyStoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.display_name);
            avatarView = view.findViewById(R.id.display_picture);
        }
    }

}
