package app.chat.delete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import app.ui.text.VerifiedBadge;
import app.image.AppRequestOptions;

/**
 * Rows for the delete screen. chatRooms and selectedIds are the caller's own lists, stored without
 * copying, so the caller mutates them and then calls notifyDataSetChanged.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {

    final String privateChatType = "private_chat";

    String groupChatType = "group_chat";

    private final ArrayList<ChatRoom> chatRooms;
    private final DateFormatter messageFormatter;
    private final Context context;
    ArrayList<String> selectedIds;
    final ItemClickListener itemClickListener;

    /**
     * Remembers verified-badge lookup results by user id so a rebind reuses the answer.
     * loadedAvatarIds holds ids whose lookup returned true, and unavailableAvatarIds holds those
     * that returned false.
     */
    private final ArrayList<String> loadedAvatarIds = new ArrayList<>();
    private final ArrayList<String> unavailableAvatarIds = new ArrayList<>();

    public ChatRoomAdapter(Context context, ArrayList<ChatRoom> chatRooms, ArrayList<String> selectedIds, ItemClickListener itemClickListener) {
        this.context = context;
        this.chatRooms = chatRooms;
        messageFormatter = new DateFormatter(context);
        this.selectedIds = selectedIds;
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keyed by user id rather than position, so the result still applies after rows move.
     */
    private void recordAvatarResult(ChatRoom item, boolean loaded) {
        if (loaded) {
            loadedAvatarIds.add(item.getUserId());
        } else {
            unavailableAvatarIds.add(item.getUserId());
        }
    }

    /**
     * The position was captured at bind time, and the list may have shrunk since. An out-of-range
     * tap is logged and ignored instead of crashing.
     */
    private void handleItemClick(int position, View v) {
        try {
            itemClickListener.onItemClick(position);
        } catch (IndexOutOfBoundsException error) {
            error.printStackTrace();
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    public static class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        public final TextView displayName;
        final CircleImageView displayPicture;
        public final TextView message;
        public final TextView timestamp;
        public final TextView count;
        public final CheckBox checkBox;
        final ImageView verifiedBadge;
        final ImageView muteIcon;
        final RelativeLayout parentContainer;

        public ChatRoomViewHolder(View view) {
            super(view);
            displayName = view.findViewById(R.id.display_name);
            displayPicture = view.findViewById(R.id.display_picture);
            message = view.findViewById(com.applovin.sdk.R.id.message);
            timestamp = view.findViewById(R.id.timestamp);
            count = view.findViewById(R.id.count);
            verifiedBadge = view.findViewById(R.id.verifiedBadge);
            muteIcon = view.findViewById(R.id.muteIcon);
            parentContainer = view.findViewById(R.id.parentContainer);
            checkBox = view.findViewById(R.id.checkBox);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for a null chat type, 1 for private_chat, and 2 for any other type. onCreateViewHolder
        // gives 1 and 2 the same row layout and gives 0 the empty layout.
        ChatRoom chatRoom = chatRooms.get(position);
        // Rooms without a chat type get the empty layout
        if (chatRoom.getChatType() != null) {
            if (chatRoom.getChatType().equals(privateChatType)) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(ChatRoomViewHolder holder, int position) {
        ChatRoom chatRoom = chatRooms.get(position);

        holder.displayName.setText(chatRoom.getName());
        holder.message.setText(chatRoom.getLastMessage());
        // Handle timestamp display
        if (chatRoom.getTimestamp() == null) {
            holder.timestamp.setText("");
        } else {
            // A non-empty date display goes through the formatter together with the timestamp. An
            // empty one shows the raw timestamp text.
            if (chatRoom.getDateDisplay().length() > 0) {
                holder.timestamp.setText(messageFormatter.formatDateWithTime(chatRoom.getDateDisplay(), chatRoom.getTimestamp()));
            } else {
                holder.timestamp.setText(chatRoom.getTimestamp());
            }
        }

        // Handle the unread count display
        if (chatRoom.getUnreadCount() == 0) {
            holder.count.setVisibility(View.GONE);
        } else {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(chatRoom.getUnreadCount()));
        }

        // Handle private chat and group chat display picture
        if (chatRoom.getChatType().equals(privateChatType)) {
            final String avatarUrl = "https://storage.example/app-main/compressed-display-picture/" + chatRoom.getDisplayPicture();
            // Private rooms load from the compressed picture path. An empty picture name falls
            // back to default_profile.
            if (chatRoom.getDisplayPicture().length() > 0) {
                com.bumptech.glide.Glide.with(context).load(avatarUrl)
                        .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                        .into(holder.displayPicture);
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile);
            }

            // Hidden before any lookup so a recycled row never shows the previous room's badge
            // while a result is pending.
            holder.verifiedBadge.setVisibility(View.GONE);

            if (unavailableAvatarIds.contains(chatRoom.getUserId())) {
                holder.verifiedBadge.setVisibility(View.GONE);
            } else if (loadedAvatarIds.contains(chatRoom.getUserId())) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                // Runs only for an id with no recorded result. The lookup is bound to this
                // holder's badge view, and its outcome is recorded for later binds.
                VerifiedBadge.create(context, chatRoom.getUserId(), holder.verifiedBadge)
                        .setListener(item -> {
                            recordAvatarResult(chatRoom, item);
                        }).check();
            }
        } else {
            final String avatarUrl = "https://storage.example/app-main/display-picture/" + chatRoom.getDisplayPicture();
            // Unlike the private branch, this branch checks the picture name for null, and both
            // null and empty fall back to default_profile_group.
            if (chatRoom.getDisplayPicture() != null) {
                if (chatRoom.getDisplayPicture().length() > 0) {
                    com.bumptech.glide.Glide.with(context).load(avatarUrl)
                            .apply(new AppRequestOptions().apply(new AppRequestOptions().placeholder(R.drawable.loading_image)))
                            .into(holder.displayPicture);
                } else {
                    holder.displayPicture.setImageResource(R.drawable.default_profile_group);
                }
            } else {
                holder.displayPicture.setImageResource(R.drawable.default_profile_group);
            }

            // Group rooms never show the verified badge.
            holder.verifiedBadge.setVisibility(View.GONE);
        }

        // Handle mute icon
        if (chatRoom.isMute()) {
            holder.muteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.muteIcon.setVisibility(View.GONE);
        }

        // Re-set on every bind so the captured position matches the row's current binding.
        holder.parentContainer.setOnClickListener(v -> handleItemClick(position, v));
        // Checked state is derived from selectedIds on each bind, so one notifyDataSetChanged
        // updates every checkbox.
        holder.checkBox.setChecked(selectedIds.contains(chatRoom.getUserId()));
    }

    @Override
    public ChatRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Private and group rooms share one row layout. Only the null-type rows get the empty
        // layout.
        if (viewType == 1 || viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_delete_chat_room, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false);
        }
        return new ChatRoomViewHolder(view);
    }
}
