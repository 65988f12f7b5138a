package app.messaging;

import android.content.Context;

import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Services.Group.SendGroupNoteMessageService;

public class GroupNoteSender {

    /**
     * The note is stored locally with an empty message id, type 302, the current minute and an
     * empty readBy, and then passed to the service that sends it to the group.
     */
    public static void sendNote(Context context, String groupId, String note) {
        // Create a note message
        GroupChatMessage message = GroupChatMessageFactory.getInstance().createSystemMessage(note);

        // Save the note message locally
        ChatDatabaseHelper chatDb = new ChatDatabaseHelper(context);
        chatDb.saveGroupMessageAsync(message, "", groupId);

        // Send the note message to group
        SendGroupNoteMessageService.sendGroupNote(context, note, groupId);
    }

}
