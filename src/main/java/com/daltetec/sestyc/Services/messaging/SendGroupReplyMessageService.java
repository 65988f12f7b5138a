/*
 * Sends a group message that replies to an earlier one. onHandleIntent reads the reply text, a
 * summary of the message being replied to (owner, text, image and type) and the room details. Only
 * when chatType is "group_chat" does it log the message type and post everything with the sender
 * details. A request error shows a connection warning, and other chat types are ignored.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

public class SendGroupReplyMessageService extends IntentService {

    final String groupChatType = "group_chat";
    String privateChatType = "private_chat";
    final UserPrefs currentUser = new UserPrefs(this);
    public SendGroupReplyMessageService() {
        super("send group reply message service");
    }

    /**
     * The replied-to message is sent as copied fields rather than by id, so the server gets the
     * owner, text and image exactly as the caller passed them.
     */
    private void sendGroupReplyMessage(String textMessage, String repliedMessageOwner, String repliedMessageText, String repliedMessageImage, String repliedMessageType, String chatRoomId, String chatRoomName, String chatRoomPicture, String messageType) {

        // LOG
        AnalyticsEvents.logMessageSent(this, messageType);

        // The reply is ignored, and an error is shown to the user.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_reply_message_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture)
                .addParam("text_message", textMessage)
                .addParam("replied_message_owner", repliedMessageOwner)
                .addParam("replied_message_text", repliedMessageText)
                .addParam("replied_message_image", repliedMessageImage)
                .addParam("replied_message_type", repliedMessageType)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
                .addParam("message_type", messageType)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String textMessage = intent.getStringExtra("textMessage");

        String repliedMessageOwner = intent.getStringExtra("repliedMessageOwner");
        String repliedMessageText = intent.getStringExtra("repliedMessageText");
        String repliedMessageImage = intent.getStringExtra("repliedMessageImage");
        // Falls back to 1001 when the extra is missing, which differs from the 101 used for
        // messageType.
        int repliedMessageType = intent.getIntExtra("repliedMessageType", 1001);
        int messageType = intent.getIntExtra("messageType", 101);

        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String chatRoomName = intent.getStringExtra("chatRoomName");
        String chatRoomPicture = intent.getStringExtra("chatRoomPicture");

        // Any other chat type ends the intent without a request or a log entry.
        if (chatType.equals(groupChatType)) {
            // Both int types are sent as strings, e.g. 1001 becomes "1001".
            sendGroupReplyMessage(textMessage, repliedMessageOwner, repliedMessageText, repliedMessageImage, repliedMessageType+"", chatRoomId, chatRoomName, chatRoomPicture, messageType+"");
        }
    }
}
