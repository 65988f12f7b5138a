package com.daltetec.sestyc.Activities.AnonymousChat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The member panel of an anonymous room: each member's guest name and last message. The own entry
 * (empty display name) shows "You" and has no add button; a member already asked shows the added
 * mark instead of the button. The context is the listening activity.
 */
public class RoomMemberAdapter extends RecyclerView.Adapter<RoomMemberAdapter.MemberViewHolder> {

    public interface Listener {
        void onAddFriendClicked(int position);
    }

    private final Context context;
    private final ArrayList<AnonymousRoomMember> members;
    private final Listener listener;

    public RoomMemberAdapter(Context context, ArrayList<AnonymousRoomMember> members) {
        this.context = context;
        this.members = members;
        this.listener = (Listener) context;
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {
        final TextView memberName;
        final TextView lastMessage;
        final ImageView addFriendButton;
        final ImageView friendAddedIcon;

        MemberViewHolder(View view) {
            super(view);
            memberName = view.findViewById(R.id.memberName);
            lastMessage = view.findViewById(R.id.lastMessage);
            addFriendButton = view.findViewById(R.id.addFriendButton);
            friendAddedIcon = view.findViewById(R.id.friendAddedIcon);
        }
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_item_anonymous_room_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        AnonymousRoomMember member = members.get(position);
        boolean isMe = member.getDisplayName() == null || member.getDisplayName().isEmpty();

        holder.memberName.setText(isMe ? context.getString(R.string.you) : guestName(member.getDisplayName()));
        holder.lastMessage.setText(member.getLastMessage());

        if (isMe) {
            holder.addFriendButton.setVisibility(View.GONE);
            holder.friendAddedIcon.setVisibility(View.GONE);
        } else if (member.isAdded()) {
            holder.addFriendButton.setVisibility(View.GONE);
            holder.friendAddedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addFriendButton.setVisibility(View.VISIBLE);
            holder.friendAddedIcon.setVisibility(View.GONE);
            holder.addFriendButton.setOnClickListener(v -> listener.onAddFriendClicked(holder.getAdapterPosition()));
        }
    }

    private String guestName(String name) {
        if (context.getString(R.string.lang).equals("eng")) {
            return "Guest" + name;
        } else {
            return "Tamu" + name;
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
