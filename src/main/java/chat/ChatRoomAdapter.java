package chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.AppRequestOptions;
import app.ui.text.VerifiedBadge;
import app.util.DateFormatter;

import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Displays chat rooms with unread counts, badges, and clickable actions.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {

    /**
     * Only privateChatType is compared against; any other non-null chat type is handled as a
     * group.
     */
    final String privateChatType = "private_chat";
    String groupChatType = "group_chat";
    private final ArrayList<ChatRoom> rooms;
    private final Context context;
    private final DateFormatter textFormatter;

    public interface ChatRoomActionListener {
        void onRoomClick(ChatRoom room, int position);
        void onRoomLongClick(ChatRoom room, int position);
    }

    final ChatRoomActionListener listener;

    /**
     * Per-user results of the verified badge check, kept so rebinding a row does not run the check
     * again. At bind time a hit in noBadgeRoomIds is checked before badgeRoomIds.
     */
    private final ArrayList<String> badgeRoomIds = new ArrayList<>();
    private final ArrayList<String> noBadgeRoomIds = new ArrayList<>();

    public ChatRoomAdapter(Context c, ArrayList<ChatRoom> rooms, ChatRoomActionListener listener) {
        context = c;
        this.rooms = rooms;
        textFormatter = new DateFormatter(c);
        this.listener = listener;
    }

    /**
     * Called from the badge check listener and stores the result under the room's user id. Both
     * lists only grow, so a second check for the same user appends the id again.
     */
    private void cacheBadgeState(ChatRoom room, boolean show) {
        if (show) {
            badgeRoomIds.add(room.getUserId());
        } else {
            noBadgeRoomIds.add(room.getUserId());
        }
    }

    /**
     * The position was captured at bind time. If the list has shrunk since, get throws and the
     * click is logged and dropped rather than crashing.
     */
    private void onItemClick(int position, View view) {
        try {
            listener.onRoomClick(rooms.get(position), position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same out-of-range handling as onItemClick. Always returns true, so the long press is
     * consumed and no normal click follows it.
     */
    private boolean onItemLongClick(int position, View view) {
        try {
            listener.onRoomLongClick(rooms.get(position), position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    /**
     * Gives 1 for private chats, 2 for any other non-null type and 0 for a null type.
     * onCreateViewHolder inflates an empty layout for 0.
     */
    @Override
    public int getItemViewType(int position) {
        ChatRoom data = rooms.get(position);
        if (data.getChatType() != null) {
            if (data.getChatType().equals(privateChatType)) return 1;

            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        ChatRoom data = rooms.get(position);

        // Display Name
        holder.displayName.setText(data.getName());

        // Message
        holder.message.setText(data.getLastMessage());

        // Timestamp
        if (data.getTimestamp() == null) {
            holder.timestamp.setText("");
        } else {
            // A non-empty date label is passed to the formatter together with the raw timestamp.
            // An empty label shows the timestamp as it is.
            if (data.getDateDisplay().length() > 0) {
                holder.timestamp.setText(textFormatter.formatDateWithTime(data.getDateDisplay(), data.getTimestamp()));
            } else {
                holder.timestamp.setText(data.getTimestamp());
            }
        }

        // Counter
        if (data.getUnreadCount() == 0) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(data.getUnreadCount()));
        }

        // Private chats use the compressed picture path, default_profile and the user's verified
        // badge. Other types use the full-size path and default_profile_group, and never show a
        // badge.
        if (data.getChatType().equals(privateChatType)) {
            String imageUrl = "https://storage.example/app-main/compressed-display-picture/" + data.getDisplayPicture();

            if (data.getDisplayPicture().length() > 0) {
                Glide.with(context)
                        .load(imageUrl)
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // Verified Badge
            holder.verifiedBadge.setVisibility(View.GONE);

            // The badge was just hidden, so a recycled row never shows the previous room's badge
            // while a check is pending. A cached result, if there is one, then decides.
            if (noBadgeRoomIds.contains(data.getUserId())) {
                holder.verifiedBadge.setVisibility(View.GONE);
            } else {
                if (badgeRoomIds.contains(data.getUserId())) {
                    holder.verifiedBadge.setVisibility(View.VISIBLE);
                } else {
                    // User not seen yet: run the check and cache its answer for later binds.
                    VerifiedBadge.create(context, data.getUserId(), holder.verifiedBadge)
                            .setListener(show -> cacheBadgeState(data, show))
                            .check();
                }
            }
        } else {
            String imageUrl = "https://storage.example/app-main/display-picture/" + data.getDisplayPicture();

            // Group pictures may be null, so null and empty both fall back to the group default.
            if (data.getDisplayPicture() != null) {
                if (data.getDisplayPicture().length() > 0) {
                    Glide.with(context)
                            .load(imageUrl)
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.displayPicture);
                } else {
                    holder.displayPicture.setImageResource(R.drawable.default_profile_group);
                }
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile_group);
            }

            // Verified Badge
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        if (data.isMute()) {
            holder.muteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.muteIcon.setVisibility(View.GONE);
        }

        // Both listeners capture the bound position, not the holder's current one; see
        // onItemClick.
        holder.parentContainer.setOnClickListener(v -> onItemClick(position, v));

        holder.parentContainer.setOnLongClickListener(v -> onItemLongClick(position, v));

    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Types 1 and 2 share the chat room row. Type 0 gets an empty layout.
        if (viewType == 1 || viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_chat_room, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        }

        return new ChatRoomViewHolder(view);
    }

    public static class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        final CircleImageView displayPicture;
        public final TextView message;
        public final TextView timestamp;
        public final TextView count;
        final ImageView verifiedBadge;
        final ImageView muteIcon;
        final RelativeLayout parentContainer;

        public ChatRoomViewHolder(View itemView) {
            super(itemView);

            displayName = itemView.findViewById(R.id.display_name);
            displayPicture = itemView.findViewById(R.id.display_picture);
            message = itemView.findViewById(com.applovin.sdk.R.id.message);
            timestamp = itemView.findViewById(R.id.timestamp);
            count = itemView.findViewById(R.id.count);
            verifiedBadge = itemView.findViewById(R.id.verifiedBadge);
            muteIcon = itemView.findViewById(R.id.muteIcon);
            parentContainer = itemView.findViewById(R.id.parentContainer);
        }

    }
}
