/*
 * Shows a list of followed users as mention suggestions, one row per entry with display name, user
 * name and avatar. The hosting Context doubles as the MentionListener. Tapping any of a row's
 * three views reports that entry's user name back to it, so the host decides what to do with the
 * chosen mention.
 */
package app.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MentionListAdapter extends RecyclerView.Adapter<MentionListAdapter.MentionViewHolder> {
    private final Context context;
    private final ArrayList<FollowingList> followingList;
    public final MentionListener listener;

    public MentionListAdapter(Context context, ArrayList<FollowingList> followingList){
        this.context = context;
        this.followingList = followingList;
        // The cast makes the Context a required MentionListener. A Context that does not implement
        // the interface fails here with a ClassCastException at construction, not later on a tap.
        listener = (MentionListener) this.context;
    }


    @NonNull
    @Override
    public MentionListAdapter.MentionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_list_item, parent, false);
        return new MentionListAdapter.MentionViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MentionViewHolder holder, int position) {
        final FollowingList view = followingList.get(position);

        holder.nameText.setText(view.getDisplayName());
        holder.userNameText.setText(view.getUserName());

        // An empty picture name falls back to the bundled default avatar. Any other value is
        // loaded as a compressed display picture, with a loading placeholder shown meanwhile.
        if(view.getDisplayPicture().length() > 0) {
            ImageLoader.with(context).setUrl("https://media.example/storage/compressed-display-picture/" + view.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }
        // Listeners are reassigned on every bind, so a recycled holder always reports the entry it
        // currently shows, not the one it was first bound to.
        holder.pictureView.setOnClickListener(v -> {
            onPictureClick(view, v);
        });
        holder.nameText.setOnClickListener(v -> {
            onNameClick(view, v);
        });
        holder.userNameText.setOnClickListener(v -> {
            onUserNameClick(view, v);
        });
    }

    @Override
    public int getItemCount() {
        return followingList.size();
    }

    public static class MentionViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView userNameText;
        final CircleImageView pictureView;
        public MentionViewHolder(View v){
            super(v);

            nameText = v.findViewById(R.id.displayName);
            userNameText = v.findViewById(R.id.displayUserName);
            pictureView = v.findViewById(R.id.displayPicture);
        }
    }

    /**
     * Implemented by the hosting Context; receives the user name of the row that was tapped.
     */
    public interface MentionListener{
        void onUserSelected(String userName);
    }

    private void onNameClick(FollowingList view, View v){
        listener.onUserSelected(view.getUserName());
    }

    private void onUserNameClick(FollowingList view, View v){
        listener.onUserSelected(view.getUserName());
    }

    private void onPictureClick(FollowingList view, View v){
        listener.onUserSelected(view.getUserName());
    }
}
