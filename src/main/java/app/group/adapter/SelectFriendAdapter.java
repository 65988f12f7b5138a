/*
 * Shows friends with a selection mark, each row with picture, name, status and a mark taken from
 * SelectFriend.isSelected. The adapter has no click handling of its own. The caller changes a
 * friend's selected flag in the shared list and then calls refreshItem, so only that row is
 * rebound.
 */
package app.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.SelectFriend;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectFriendAdapter extends RecyclerView.Adapter<SelectFriendAdapter.SelectFriendViewHolder> {

    private final Context context;
    private final ArrayList<SelectFriend> friends;

    public SelectFriendAdapter(Context context, ArrayList<SelectFriend> friends) {
        this.context = context;
        this.friends = friends;
    }

    /**
     * Rebinds a single row through notifyItemChanged; index must be the friend's position in the
     * same list passed to the constructor.
     */
    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public SelectFriendAdapter.SelectFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_friend_row, parent, false);
        return new SelectFriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectFriendAdapter.SelectFriendViewHolder holder, int position) {
        SelectFriend singleFriend = friends.get(position);

        // name
        holder.nameView.setText(singleFriend.getName());

        // picture
        String pictureUrl = "https://cdn.example/main/compressed-display-picture/" + singleFriend.getDisplayPicture();
        // An empty picture name shows the default image. Otherwise the name is appended to a fixed
        // base URL and loaded without a placeholder, unlike the other lists. getDisplayPicture
        // must not be null here.
        if (singleFriend.getDisplayPicture().length() > 0) {
            ImageLoader.with(context)
                    .setUrl(pictureUrl)
                    .into(holder.pictureView);
        } else {
            holder.pictureView.setImageResource(R.drawable.default_profile);
        }

        // status
        holder.statusView.setText(singleFriend.getDisplayStatus());

        // selected status
        if (singleFriend.isSelected()) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * nameView and statusView are public, while the other views are package-private; all four are
     * looked up once per inflated row.
     */
    public static class SelectFriendViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        final CircleImageView pictureView;
        public final TextView statusView;
        final ImageView selectedIndicator;
        public SelectFriendViewHolder(@NonNull View itemView) {
            super(itemView);

            // link logic to view
            nameView = itemView.findViewById(R.id.display_name);
            pictureView = itemView.findViewById(R.id.display_picture);
            statusView = itemView.findViewById(R.id.display_status);
            selectedIndicator = itemView.findViewById(R.id.selected_indicator);
        }
    }
}
