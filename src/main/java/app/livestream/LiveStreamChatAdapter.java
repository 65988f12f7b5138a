/*
 * Feeds a RecyclerView with live stream chat messages, choosing a sticker layout or a text layout
 * for each item. The message type doubles as the view type: getItemViewType returns it,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder sets the sender name and
 * then either loads a sticker image or sets the message text. The adapter reads the caller's list
 * directly, so any change to that list must be followed by the usual RecyclerView notify calls.
 */
package app.livestream;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ImageLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.LiveStream.LiveStreamChat;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class LiveStreamChatAdapter extends RecyclerView.Adapter<LiveStreamChatAdapter.ChatViewHolder> {
    private final Context context;
    private final ArrayList<LiveStreamChat> chats;
    private final UserPrefs userPrefs;

    public LiveStreamChatAdapter(Context context, ArrayList<LiveStreamChat> chats) {
        this.context = context;
        this.chats = chats;

        this.userPrefs = new UserPrefs(context);
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 102 is a sticker message
        if (viewType == 102) {
            // Every type other than 102 falls through to the text layout, so unknown types still
            // render as text.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_stream_sticker_message, parent, false);
        }
        else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_stream_text_message, parent, false);
        }
        return new ChatViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        LiveStreamChat chat = chats.get(position);

        holder.displayName.setText(chat.getUserName());
        // For a sticker, the message body is appended to a fixed sticker storage prefix to form
        // the image address, which ImageLoader loads into the sticker view.
        if (chat.getMessageType() == 102) {
            String url = "https://storage.example/main/stickers/" + chat.getMessage();
            ImageLoader.with(context).load(url).into(holder.stickerView);
        }
        else {
            holder.messageText.setText(chat.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the raw message type gives each distinct type its own RecyclerView view pool,
        // even though only 102 has a separate layout.
        return chats.get(position).getMessageType();
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;
        final TextView displayName;
        final ImageView stickerView;

        public ChatViewHolder(View itemView) {
            super(itemView);

            // A layout may lack one of these ids, which leaves that field null; binding touches
            // the message text only for non-sticker items and the sticker view only for type 102.
            messageText = itemView.findViewById(R.id.textMessage);
            displayName = itemView.findViewById(R.id.displayName);
            stickerView = itemView.findViewById(R.id.stickerMessage);
        }
    }
}
