package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;

import com.daltetec.sestyc.Activities.PublicChat.Models.PublicMessage;
import com.daltetec.sestyc.Activities.PublicChat.Models.PublicReplyMessage;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * Messages of a public chat room. Types 101-103 are the user's own (right side), 201-203 other
 * users' (left side, with picture and user name); x01 is text, x02 a sticker whose message is the
 * sticker id, x03 a reply showing the quoted owner and text above the reply's own text. A long
 * press asks for the message actions, the reply icon starts a reply, and a tap on the quote
 * scrolls to the quoted message.
 */
public class PublicMessageAdapter extends RecyclerView.Adapter<PublicMessageAdapter.MessageViewHolder> {

    public interface MessageClickListener {
        void onReply(PublicMessage message);

        void scrollToReplied(PublicMessage message);

        void showMessageActions(PublicMessage message);
    }

    private final Context context;
    private final ArrayList<PublicMessage> messages;
    private final MessageClickListener listener;

    public PublicMessageAdapter(Context context, ArrayList<PublicMessage> messages, MessageClickListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final ImageView stickerMessage;
        final View replyContainer;
        final TextView repliedOwner;
        final TextView repliedText;
        final TextView timeStamp;
        final ImageView replyButton;
        // Only in other users' rows
        final ImageView senderPicture;
        final TextView senderUserName;

        MessageViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.messageText);
            stickerMessage = view.findViewById(R.id.stickerMessage);
            replyContainer = view.findViewById(R.id.replyContainer);
            repliedOwner = view.findViewById(R.id.repliedOwner);
            repliedText = view.findViewById(R.id.repliedText);
            timeStamp = view.findViewById(R.id.timeStamp);
            replyButton = view.findViewById(R.id.replyButton);
            senderPicture = view.findViewById(R.id.senderPicture);
            senderUserName = view.findViewById(R.id.senderUserName);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getMessageType() / 100;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.rv_item_public_message_self : R.layout.rv_item_public_message_other;
        return new MessageViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        PublicMessage message = messages.get(position);
        int kind = message.getMessageType() % 100;

        holder.timeStamp.setText(message.getTimeStamp());

        if (kind == 2) {
            holder.messageText.setVisibility(View.GONE);
            holder.replyContainer.setVisibility(View.GONE);
            holder.stickerMessage.setVisibility(View.VISIBLE);
            ImageLoader.with(context)
                    .setUrl("https://storage.example/app-main/stickers/" + message.getMessage())
                    .into(holder.stickerMessage);
        } else if (kind == 3 && message.getPublicReplyMessage() != null) {
            PublicReplyMessage reply = message.getPublicReplyMessage();
            holder.stickerMessage.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.replyContainer.setVisibility(View.VISIBLE);
            holder.messageText.setText(reply.getMessage());
            holder.repliedOwner.setText(reply.getRepliedMessageOwner());
            holder.repliedText.setText(reply.getRepliedMessage());
            holder.replyContainer.setOnClickListener(v -> listener.scrollToReplied(message));
        } else {
            holder.stickerMessage.setVisibility(View.GONE);
            holder.replyContainer.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText(message.getMessage());
        }

        boolean isMine = message.getMessageType() / 100 == 1;
        if (holder.senderUserName != null) {
            holder.senderUserName.setVisibility(isMine ? View.GONE : View.VISIBLE);
            holder.senderUserName.setText(message.getSenderUserName());
        }
        if (holder.senderPicture != null && isMine) {
            holder.senderPicture.setVisibility(View.GONE);
        } else if (holder.senderPicture != null) {
            if (message.getSenderDisplayPicture() != null && message.getSenderDisplayPicture().length() > 0) {
                ImageLoader.with(context)
                        .setPlaceholder(R.drawable.loading_image)
                        .setUrl("https://storage.example/app-main/compressed-display-picture/" + message.getSenderDisplayPicture())
                        .into(holder.senderPicture);
            } else {
                holder.senderPicture.setImageResource(R.drawable.default_profile);
            }
        }

        holder.replyButton.setOnClickListener(v -> listener.onReply(message));
        holder.itemView.setOnLongClickListener(v -> {
            listener.showMessageActions(message);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
