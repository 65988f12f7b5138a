/*
 * Carries a room id, the room and its list position from the delete option to the confirmation
 * sheet. Once the user confirms, it sends the delete request with that id as the room_id parameter
 * and hands the response to a callback built from this listener.
 */
package app.chat;

import app.dialogs.ConfirmationSheet;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Objects.ChatRoom;

class DeleteConfirmListener implements ConfirmationSheet.ConfirmationListener {
    final ChatRoomOptionsHandler parent;
    final String roomId;
    final ChatRoom room;
    final int position;

    DeleteConfirmListener(ChatRoomOptionsHandler parent, String roomId, ChatRoom room, int position) {
        this.parent = parent;
        this.roomId = roomId;
        this.room = room;
        this.position = position;
    }

    @Override
    public void onConfirmed() {
        JsonRequestBuilder.create(parent.fragment.getContext())
                .setUrl("https://chat-api.example/app/apis/android/messaging_private/delete_private_chat.php")
                .addParam("room_id", this.roomId)
                .setResponseListener(new DeleteChatCallback(this))
                .send();
    }

    @Override
    public void onCanceled() {

    }
}
