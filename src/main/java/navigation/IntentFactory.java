/*
 * Builds navigation Intents. The primary and secondary intents come from NftIntents (home and
 * feed), while the chat-room intent targets MainActivity directly and carries the room's type, id,
 * name and picture as string extras.
 */
package navigation;

import android.content.Context;
import android.content.Intent;

import com.daltetec.sestyc.Activities.Main.MainActivity;

import app.intents.NftIntents;

public class IntentFactory {

    public static Intent createPrimaryIntent(Context context) {
        return NftIntents.createHomeIntent(context);
    }

    public static Intent createSecondaryIntent(Context context) {
        return NftIntents.createFeedIntent(context);
    }

    public static Intent createChatRoomIntent(final Context context,
                                              final String chatRoomType,
                                              final String chatRoomId,
                                              final String chatRoomName,
                                              final String chatRoomPicture) {
        Intent chatRoom = new Intent(context, MainActivity.class);
        // The extra keys and the value 2 are literals, so whatever reads this Intent must use
        // exactly these names; a null argument is stored as a null extra.
        chatRoom.putExtra("main_activity_initial", 2);
        chatRoom.putExtra("KEY_CHAT_ROOM_TYPE", chatRoomType);
        chatRoom.putExtra("KEY_CHAT_ROOM_ID", chatRoomId);
        chatRoom.putExtra("KEY_CHAT_ROOM_NAME", chatRoomName);
        chatRoom.putExtra("KEY_CHAT_ROOM_PICTURE", chatRoomPicture);
        return chatRoom;
    }
}
