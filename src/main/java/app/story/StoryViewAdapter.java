/*
 * Binds StoryView entries to rows showing each person's name and avatar, loaded from the
 * compressed picture path. Tapping either opens that person's profile screen. setItems swaps in a
 * new list and rebinds every row. Rows are not checked against the current user, so each one is
 * tappable. Tap handlers keep the bind position and look up the entry when tapped.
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

public class StoryViewAdapter extends RecyclerView.Adapter<StoryViewAdapter.StoryViewHolder> {

    private final Context context;
    /**
     * Not final, so setItems can replace it.
     */
    private ArrayList<StoryView> items;

    public StoryViewAdapter(Context context, ArrayList<StoryView> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up the entry by the position captured at bind time, so the list must not change
     * without the rows being rebound.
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

    /**
     * Replaces the list and tells RecyclerView to rebind every row, so captured positions match
     * the new list. The list must be non-null, because getItemCount calls size on it.
     */
    public void setItems(ArrayList<StoryView> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {

        holder.nameView.setText(items.get(position).getDisplayName());

        // Must be non-null. An empty value falls back to the default drawable.
        String display_picture = items.get(position).getDisplayPicture();
        if (!display_picture.isEmpty()) {
            // Uses the compressed picture path, as MyStoryAdapter does.
            String image_url = "https://media.example/app-main/compressed-display-picture/" + display_picture;
            ImageLoader.with(context)
                    .setUrl(image_url)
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
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_view_item, parent, false);
        return new StoryViewHolder(v);
    }

    /**
     * Caches the name and avatar views so binding does not search the tree.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView avatarView;

        public StoryViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.display_name);
            avatarView = view.findViewById(R.id.display_picture);
        }
    }

}
