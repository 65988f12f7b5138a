/*
 * Shows the friends picked so far as chips with a name, picture, status, verified badge and red
 * close icon, and reports taps on that icon by position to a SelectedFriendRemoveListener. Items
 * with a user id get the account row. Items without one get a loading row that binding leaves
 * untouched, so such an item acts as a placeholder. The adapter only reads the shared list, and
 * the listener decides what removal does.
 */
package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SelectedFriendAdapter extends RecyclerView.Adapter<SelectedFriendAdapter.SelectedFriendViewHolder> {

    private final ArrayList<SelectedFriend> selectedFriends;
    private final Context context;

    public interface SelectedFriendRemoveListener {
        void onRemove(int position);
    }

    private final SelectedFriendRemoveListener listener;

    /**
     * Both shorter constructors end here, and the listener is stored as given.
     */
    public SelectedFriendAdapter(ArrayList<SelectedFriend> selectedFriends, Context context, SelectedFriendRemoveListener listener) {
        this.selectedFriends = selectedFriends;
        this.context = context;
        this.listener = listener;
    }

    /**
     * For screens that implement SelectedFriendRemoveListener themselves: the context is the
     * listener, or construction throws ClassCastException.
     */
    public SelectedFriendAdapter(Context context, ArrayList<SelectedFriend> selectedFriends) {
        this(selectedFriends, context, (SelectedFriendRemoveListener) context);
    }

    /**
     * mode names the screen the chips belong to ("tag", "invite"); every mode shows the same
     * removable rows.
     */
    public SelectedFriendAdapter(Context context, ArrayList<SelectedFriend> selectedFriends, String mode) {
        this(context, selectedFriends);
    }

    private void onRemoveClick(int position, View v) {
        listener.onRemove(position);
    }

    @Override
    public void onBindViewHolder(SelectedFriendViewHolder holder, int position) {
        SelectedFriend selectedFriend = selectedFriends.get(position);

        // Only items with a user id are bound. A placeholder item with a null id has view type 201
        // and a loading-row holder, and none of its views are touched here.
        if (selectedFriend.getUserId() != null) {
            // The chip shows only the display name, so the username and its separator on the
            // shared account row are hidden.
            holder.userName.setVisibility(View.GONE);
            holder.dotText.setVisibility(View.GONE);

            holder.displayName.setText(selectedFriend.getDisplayName());

            // The row's select icon becomes a red close icon and is made visible, because removing
            // the chip starts from this icon.
            holder.iconSelect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.close_red));
            holder.iconSelect.setVisibility(View.VISIBLE);

            if (selectedFriend.isVerified()) holder.verifiedBadge.setVisibility(View.VISIBLE);
            else holder.verifiedBadge.setVisibility(View.GONE);

            String imageUrl = "https://storage.example/app-main/compressed-display-picture/" + selectedFriend.getDisplayPicture();

            // An empty picture name falls back to the bundled default profile image instead of
            // starting a load.
            if (selectedFriend.getDisplayPicture().length() > 0) {
                Glide.with(context)
                        .load(imageUrl)
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            holder.displayStatus.setText(selectedFriend.getDisplayStatus());

            // The position is fixed at bind time and passed unchanged to the listener.
            holder.iconSelect.setOnClickListener(v -> onRemoveClick(position, v));
        }
    }

    @Override
    public SelectedFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // View types come from getItemViewType: 101 for a friend with a user id and 201 for a
        // placeholder. For example, two friends followed by one item with a null id inflate two
        // account rows and one loading row.
        if (viewType == 101) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_account_list, parent, false);
            // The shared row spans a list's width; here it is a chip in the screens' sideways strips.
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.moment_loading_row, parent, false);
        }

        return new SelectedFriendViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return selectedFriends.size();
    }

    @Override
    public int getItemViewType(int position) {
        SelectedFriend selectedFriend = selectedFriends.get(position);
        if (selectedFriend.getUserId() != null) return 101;
        else return 201;
    }

    public static class SelectedFriendViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        public final TextView userName;
        public final TextView dotText;
        final CircleImageView displayPicture;
        final ImageView iconSelect;
        public final TextView displayStatus;
        final ImageView verifiedBadge;
        final ImageView profilePictureFrame;
        final RelativeLayout parent;

        public SelectedFriendViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            userName = itemView.findViewById(R.id.user_name);
            dotText = itemView.findViewById(R.id.dotText);
            displayPicture = itemView.findViewById(R.id.display_picture);
            iconSelect = itemView.findViewById(R.id.iconSelect);
            displayStatus = itemView.findViewById(R.id.display_status);
            verifiedBadge = itemView.findViewById(R.id.verified_badge);
            profilePictureFrame = itemView.findViewById(R.id.profilePictureFrame);
            parent = itemView.findViewById(R.id.parent);
        }
    }
}
