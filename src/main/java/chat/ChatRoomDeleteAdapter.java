/*
 * Binds each ChatRoomDelete in the caller's list to a row showing the room's name, picture, last
 * message, timestamp and a selection mark, for picking chat rooms. The adapter holds the caller's
 * list itself, so changes the owner makes appear once the owner notifies the adapter. Selection
 * lives in each item's selected status, not in the adapter, and rebinding a row is what shows or
 * hides the mark.
 */
package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.ChatRoomDelete;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Display ChatRoomDelete Row
 */
public class ChatRoomDeleteAdapter extends RecyclerView.Adapter<ChatRoomDeleteAdapter.ChatRoomDeleteViewHolder> {

    /**
     * The caller's list itself; positions from RecyclerView index straight into it.
     */
    private final ArrayList<ChatRoomDelete> rooms;
    private final Context context;

    public ChatRoomDeleteAdapter(Context c, ArrayList<ChatRoomDelete> rooms) {
        context = c;
        this.rooms = rooms;
    }

    @Override
    public void onBindViewHolder(ChatRoomDeleteViewHolder holder, int position) {
        ChatRoomDelete data = rooms.get(position);
        holder.displayName.setText(data.getName());

        // An empty picture name means there is no uploaded picture, so a bundled default is shown:
        // the group image for chat type "group_chat" and the single-person image for any other
        // type.
        if (data.getDisplayPicture().length() == 0) {
            if (data.getChatType().equals("group_chat")) {
                holder.displayPicture.setImageResource(R.drawable.default_profile_group);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }
        } else {
            // Both URLs append the same picture name, but group chats load from the full-size
            // display-picture folder and every other type loads from the compressed folder. For
            // example, a picture named a.jpg in a "private_chat" room loads from the
            // compressed-display-picture path.
            String groupChatUrl = "https://storage.example/app-main/display-picture/" + data.getDisplayPicture();
            String privateChatUrl = "https://storage.example/app-main/compressed-display-picture/" + data.getDisplayPicture();

            if (data.getChatType().equals("group_chat")) {
                ImageLoader.with(context)
                        .setUrl(groupChatUrl)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.displayPicture);
            } else {
                ImageLoader.with(context)
                        .setUrl(privateChatUrl)
                        .setPlaceholder(R.drawable.loading_image)
                        .into(holder.displayPicture);
            }
        }

        holder.message.setText(data.getLastMessage());

        holder.timestamp.setText(data.getTimestamp());

        // A null timestamp is shown as empty text, so a recycled row does not keep the previous
        // room's time.
        if (data.getTimestamp() == null) {
            holder.timestamp.setText("");
        } else {
            holder.timestamp.setText(data.getTimestamp());
        }

        // Only status 1 shows the mark. Any other value hides it with GONE, which also frees the
        // space it takes in the layout.
        if (data.getSelectedStatus() == 1) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public ChatRoomDeleteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_room_delete_row, parent, false);
        return new ChatRoomDeleteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public static class ChatRoomDeleteViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        final CircleImageView displayPicture;
        public final TextView message;
        public final TextView timestamp;
        public final TextView count;
        final ImageView selectedIndicator;

        public ChatRoomDeleteViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            displayPicture = itemView.findViewById(R.id.display_picture);
            message = itemView.findViewById(com.applovin.sdk.R.id.message);
            timestamp = itemView.findViewById(R.id.timestamp);
            count = itemView.findViewById(R.id.count);
            selectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        }
    }
}
