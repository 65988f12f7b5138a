package com.daltetec.sestyc.Activities.RandomChat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Messages of a random chat: this user's on the right, the partner's on the left. Type 101 is
 * text, 102 an image with an optional caption, 103 a video shown by its thumbnail and caption,
 * 104 a sticker. Taps and long presses are reported through ItemTouchListener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    private static final int SELF = 1;
    private static final int OTHER = 2;

    private final Context context;
    private final ArrayList<RandomChatMessage> messages;
    private final String myUserId;

    public MessageAdapter(Context context, ArrayList<RandomChatMessage> messages, String myUserId) {
        this.context = context;
        this.messages = messages;
        this.myUserId = myUserId;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    /**
     * Reports a tap or a long press on a row with the row's position; scrolling stays with the
     * list.
     */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener listener;
        private final GestureDetector gestureDetector;

        public ItemTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            boolean tapped = gestureDetector.onTouchEvent(e);
            if (child != null && listener != null && tapped) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final ImageView imageMessage;
        final ImageView stickerMessage;
        final ImageView videoIndicator;
        final TextView timeStamp;

        MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.messageText);
            imageMessage = view.findViewById(R.id.imageMessage);
            stickerMessage = view.findViewById(R.id.stickerMessage);
            videoIndicator = view.findViewById(R.id.videoIndicator);
            timeStamp = view.findViewById(R.id.timeStamp);
        }
    }

    @Override
    public int getItemViewType(int position) {
        String senderId = messages.get(position).getSenderId();
        return senderId != null && senderId.equals(myUserId) ? SELF : OTHER;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == SELF ? R.layout.rv_item_random_chat_self_message : R.layout.rv_item_random_chat_other_message;
        return new MessageViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        RandomChatMessage message = messages.get(position);
        int type = message.getMessageType();

        holder.timeStamp.setText(message.getTimeStamp());

        String text = message.getTextMessage();
        boolean hasText = text != null && text.length() > 0;
        holder.messageText.setVisibility(type != 104 && hasText ? View.VISIBLE : View.GONE);
        holder.messageText.setText(text);

        if (type == 102 || type == 103) {
            holder.imageMessage.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load("https://chatapp.example/api/compressed_image_folder/" + message.getImageMessage())
                    .placeholder(R.drawable.loading_image)
                    .into(holder.imageMessage);
        } else {
            holder.imageMessage.setVisibility(View.GONE);
        }
        holder.videoIndicator.setVisibility(type == 103 ? View.VISIBLE : View.GONE);

        if (type == 104) {
            holder.stickerMessage.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load("https://storage.example/app-main/stickers/" + message.getStickerMessage())
                    .into(holder.stickerMessage);
        } else {
            holder.stickerMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
