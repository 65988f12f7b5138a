package com.daltetec.sestyc.Activities.AnonymousChat;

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
 * Messages of an anonymous room by type: 101 own message, 102 another guest's message (with the
 * sender's guest name), 201 member joined, 202 member left, 301 the welcome line naming this
 * user's own guest id. Guest names are "Guest" + id in English, "Tamu" + id otherwise.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<AnonymousMessages> messages;
    private final String myGuestId;

    public MessageAdapter(Context context, ArrayList<AnonymousMessages> messages, String myGuestId) {
        this.context = context;
        this.messages = messages;
        this.myGuestId = myGuestId;
    }

    static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView senderName;
        final TextView messageText;

        TextViewHolder(View view) {
            super(view);
            senderName = view.findViewById(R.id.senderName);
            messageText = view.findViewById(R.id.messageText);
        }
    }

    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        final TextView noticeText;

        NoticeViewHolder(View view) {
            super(view);
            noticeText = view.findViewById(R.id.noticeText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMessageType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 101) {
            return new TextViewHolder(inflater.inflate(R.layout.rv_item_anonymous_self_message, parent, false));
        } else if (viewType == 102) {
            return new TextViewHolder(inflater.inflate(R.layout.rv_item_anonymous_other_message, parent, false));
        } else {
            return new NoticeViewHolder(inflater.inflate(R.layout.rv_item_anonymous_notice, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AnonymousMessages message = messages.get(position);
        int type = message.getMessageType();

        if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            textHolder.messageText.setText(message.getTextMessage());
            if (type == 102) {
                textHolder.senderName.setText(guestName(message.getSenderName()));
            }
        } else {
            NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
            if (type == 201) {
                noticeHolder.noticeText.setText(guestName(message.getSenderName()) + " "
                        + context.getString(R.string.anonymous_member_joined));
            } else if (type == 202) {
                noticeHolder.noticeText.setText(guestName(message.getSenderName()) + " "
                        + context.getString(R.string.anonymous_member_left));
            } else {
                noticeHolder.noticeText.setText(context.getString(R.string.anonymous_welcome_message)
                        + " " + guestName(myGuestId));
            }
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
        return messages.size();
    }
}
