package app.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles public chat push messages received from FCM (Firebase Cloud Messaging).
 *
 * <p>Messages are broadcast as local Intents
 * (action {@code "publicChatIncomingMessage"}) so open chat screens
 * can update their UI in real time.</p>
 *
 * <p>Note: Unlike {@link PrivateChatMessageHandler}, this handler does NOT
 * check {@code AppForegroundChecker} - the broadcast is always sent if the
 * FCM payload is valid.</p>
 */
public class PublicChatMessageHandler {


    /**
     * Parses and broadcasts an incoming public chat message to the local app.
     *
     * <p>Validates that the FCM data payload contains a non-null
     * {@code "message_item_type"}. If valid, extracts room details,
     * sender info, Base64-encoded message content, message type, and
     * timestamp, then broadcasts all fields as a local {@link Intent}
     * with action {@code "publicChatIncomingMessage"}.</p>
     *
     * @param context       The context used for broadcasting.
     * @param remoteMessage The incoming FCM message containing public chat data.
     */
    private static void broadcastPublicChatMessage(Context context, RemoteMessage remoteMessage) {

        // Public chat messages are broadcast without any local storage, notification or
        // confirmation.
        Map<String, String> data = remoteMessage.getData();

        // Only the type field is required. All other fields may be null and are put into the
        // intent as null extras.
        if (data.get("message_item_type") == null) return;

        Intent chatMessageIntent = new Intent("publicChatIncomingMessage");
        chatMessageIntent.putExtra("room_id", data.get("room_id"));
        chatMessageIntent.putExtra("sender_id", data.get("sender_id"));
        chatMessageIntent.putExtra("sender_user_name", data.get("sender_user_name"));
        chatMessageIntent.putExtra("sender_display_picture", data.get("sender_display_picture"));

        chatMessageIntent.putExtra("message_base_64", data.get("message_base_64"));
        // Integer.parseInt throws NumberFormatException for a non-numeric type. The dispatcher
        // does not catch it, so the exception reaches its caller.
        chatMessageIntent.putExtra("message_type", Integer.parseInt(data.get("message_item_type")));
        chatMessageIntent.putExtra("time_stamp", data.get("time_stamp"));

        LocalBroadcastManager.getInstance(context).sendBroadcast(chatMessageIntent);
    }


    /**
     * Main entry point for handling public chat push messages.
     *
     * <p>Reads the {@code "content"} field from the FCM data payload
     * and delegates to the appropriate handler method.</p>
     *
     * <p>Currently supported content types:</p>
     * <ul>
     *   <li>{@code "publicChatIncomingMessage"} - Broadcasts the public chat
     *       message to any open chat screens.</li>
     * </ul>
     *
     * @param context       The context.
     * @param remoteMessage the message delivered with FCM.
     * @return Returns {@code true} if the message has been handled,
     * {@code false} if the message type is not recognized or handling failed.
     */
    public static boolean handlePublicChatMessage(Context context, RemoteMessage remoteMessage) {

        // A payload without "content" returns false before the switch runs.
        if (remoteMessage.getData().get("content") == null) return false;

        try {
            switch (Objects.requireNonNull(remoteMessage.getData().get("content"))) {

                case "publicChatIncomingMessage":
                    broadcastPublicChatMessage(context, remoteMessage);
                    // Returns true even when the broadcast was skipped because "message_item_type"
                    // was missing.
                    return true;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }



}
