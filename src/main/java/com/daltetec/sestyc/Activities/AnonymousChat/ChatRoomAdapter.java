package com.daltetec.sestyc.Activities.AnonymousChat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Rows of the anonymous room list: name, members out of the limit and the owner's guest name. A
 * full room is dimmed and does not open. The context is the listening activity.
 */
public class ChatRoomAdapter extends RecyclerView.Adapter<ChatRoomAdapter.RoomViewHolder> {

    public interface OnRoomClickListener {
        void onRoomClick(AnonymousChatRoom room);
    }

    private final Context context;
    private final ArrayList<AnonymousChatRoom> rooms;
    private final OnRoomClickListener listener;

    public ChatRoomAdapter(Context context, ArrayList<AnonymousChatRoom> rooms) {
        this.context = context;
        this.rooms = rooms;
        this.listener = (OnRoomClickListener) context;
    }

    static class RoomViewHolder extends RecyclerView.ViewHolder {
        final TextView roomName;
        final TextView roomMember;
        final TextView roomOwner;

        RoomViewHolder(View view) {
            super(view);
            roomName = view.findViewById(R.id.roomName);
            roomMember = view.findViewById(R.id.roomMember);
            roomOwner = view.findViewById(R.id.roomOwner);
        }
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_anonymous_chat_room, parent, false);
        return new RoomViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        AnonymousChatRoom room = rooms.get(position);
        holder.roomName.setText(room.getRoomName());
        holder.roomMember.setText(room.getRoomMemberCount() + "/" + room.getRoomMemberLimit());
        holder.roomOwner.setText(guestName(room.getRoomOwner()));

        boolean full = room.getRoomMemberCount() >= room.getRoomMemberLimit();
        holder.itemView.setAlpha(full ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> {
            if (!full) listener.onRoomClick(room);
        });
    }

    /**
     * Same prefix as the room screen: "Guest" in English, "Tamu" otherwise.
     */
    private String guestName(String guestId) {
        if (context.getString(R.string.lang).equals("eng")) {
            return "Guest" + guestId;
        } else {
            return "Tamu" + guestId;
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }
}
