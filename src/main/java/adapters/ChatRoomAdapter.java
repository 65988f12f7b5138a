package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Activities.PublicChat.Models.ChatRoom;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Rows of the public chat room list: the room's initials, name, last message and its time, with a
 * dot while the room holds messages the user has not seen. A tap hands the room to the listener.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.ChatRoomViewHolder> {

    public interface RoomClickListener {
        void onRoomClick(ChatRoom chatRoom);
    }

    private final Context context;
    private final ArrayList<ChatRoom> chatRooms;
    private final RoomClickListener listener;

    public ChatRoomAdapter(Context context, ArrayList<ChatRoom> chatRooms, RoomClickListener listener) {
        this.context = context;
        this.chatRooms = chatRooms;
        this.listener = listener;
    }

    static class ChatRoomViewHolder extends RecyclerView.ViewHolder {
        final TextView roomNameShort;
        final TextView roomName;
        final TextView lastMessage;
        final TextView timeStamp;
        final View newMessageIndicator;

        ChatRoomViewHolder(View view) {
            super(view);
            roomNameShort = view.findViewById(R.id.roomNameShort);
            roomName = view.findViewById(R.id.roomName);
            lastMessage = view.findViewById(R.id.lastMessage);
            timeStamp = view.findViewById(R.id.timeStamp);
            newMessageIndicator = view.findViewById(R.id.newMessageIndicator);
        }
    }

    @NonNull
    @Override
    public ChatRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_public_chat_room, parent, false);
        return new ChatRoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatRoomViewHolder holder, int position) {
        ChatRoom chatRoom = chatRooms.get(position);
        holder.roomNameShort.setText(chatRoom.getRoomNameShort());
        holder.roomName.setText(chatRoom.getRoomName());
        holder.lastMessage.setText(chatRoom.getLastMessage());
        holder.timeStamp.setText(chatRoom.getTimeStamp());
        holder.newMessageIndicator.setVisibility(chatRoom.getContainNewMessage() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onRoomClick(chatRoom));
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }
}
