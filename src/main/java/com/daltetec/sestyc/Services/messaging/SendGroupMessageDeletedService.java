/*
 * Reports a deleted group chat message to the server. onHandleIntent reads the room id, the
 * deleted message's index, its text, image and video content and its type from the intent. Only
 * when chatType is "group_chat" does it log an analytics event and post these values with the
 * current user's id. Intents for any other chat type are ignored. Nothing is done with a
 * successful reply.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

public class SendGroupMessageDeletedService extends IntentService {

    final String groupChatType = "group_chat";
    String privateChatType = "private_chat";

    final UserPrefs currentUser = new UserPrefs(this);
    public SendGroupMessageDeletedService() {
        super("send group message deleted service");

    }

    /**
     * The analytics event always uses the fixed code "106", whatever deletedMessageType is. The
     * request sends the sender id but no sender name or picture.
     */
    private void sendDeletedMessage(String chatRoomId, String deletedMessageIndex, String deletedTextMessage, String deletedImageMessage, String deletedVideoMessage, String deletedMessageType) {

        // LOG
        AnalyticsEvents.logMessageSent(this, "106");

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_message_deleted_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("deleted_message_index", deletedMessageIndex)
                .addParam("deleted_text_message", deletedTextMessage)
                .addParam("deleted_image_message", deletedImageMessage)
                .addParam("deleted_video_message", deletedVideoMessage)
                .addParam("deleted_message_type", deletedMessageType)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        error.getMessage();
                    }
                }).send();
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String deletedMessageIndex = intent.getStringExtra("deletedMessageIndex");
        String deletedTextMessage = intent.getStringExtra("deletedTextMessage");
        String deletedImageMessage = intent.getStringExtra("deletedImageMessage");
        String deletedVideoMessage = intent.getStringExtra("deletedVideoMessage");
        String deletedMessageType = intent.getStringExtra("deletedMessageType");

        // Any other chat type, including "private_chat", ends the intent with no request and no
        // log entry.
        if (chatType.equals(groupChatType)) {
            sendDeletedMessage(chatRoomId, deletedMessageIndex, deletedTextMessage, deletedImageMessage, deletedVideoMessage, deletedMessageType);
        }
    }
}
