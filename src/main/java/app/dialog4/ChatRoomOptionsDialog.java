/*
 * Shows a two-option menu for one chat room, offering mute or unmute and delete. The mute label
 * depends on whether a ChatRoomStore setting exists for the room's user id and chat type. Each
 * option hands the room and its list position back to the supplied listener and then closes the
 * dialog.
 */
package app.dialog4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.messaging.ChatRoomStore;

import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.R;

public class ChatRoomOptionsDialog extends Dialog {
    final ChatRoomOptionsListener listener;
    final Context context;
    final ChatRoom chatRoom;
    /**
     * List position of the room, passed back unchanged with each callback so the caller can find
     * the matching row.
     */
    final int position;

    final ChatRoomStore chatMuteStore;

    public ChatRoomOptionsDialog(Context context, ChatRoom chatRoom, int position, ChatRoomOptionsListener listener) {
        super(context);

        this.context = context;
        this.chatRoom = chatRoom;
        this.position = position;

        // The store is only read here, to pick the label; the listener decides what a click
        // changes.
        this.chatMuteStore = new ChatRoomStore(context);

        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_selected_dialog);

        TextView muteTextView = findViewById(R.id.mute);
        TextView deleteTextView = findViewById(R.id.delete);


        // When the store holds a setting for this user id and chat type the label offers unmute,
        // otherwise mute.
        if (chatMuteStore.hasSetting(chatRoom.getUserId(), chatRoom.getChatType()))
            muteTextView.setText(context.getString(R.string.unmute_chat));
        else
            muteTextView.setText(context.getString(R.string.mute_chat));


        muteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open while
                // handling the click.
                listener.onMuteClicked(chatRoom, position);
                dismiss();
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClicked(chatRoom, position);
                dismiss();
            }
        });

    }

    public interface ChatRoomOptionsListener {
        void onMuteClicked(ChatRoom chatRoom, int position);
        void onDeleteClicked(ChatRoom chatRoom, int position);
    }
}
