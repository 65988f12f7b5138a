/*
 * Shares a post into a group chat. onHandleIntent reads the optional text, the post's owner, id,
 * picture and type, and the room details from the intent. It broadcasts "taskProcessed", then logs
 * the message type and posts everything with the current user's details. Unlike the other group
 * senders in this package, it does not check chatType, so every intent leads to a request.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SendGroupPostMessageService extends IntentService {

    final UserPrefs currentUser = new UserPrefs(this);
    public SendGroupPostMessageService() {
        super("send group post message service");
    }

    /**
     * The post is sent by reference (owner, id, picture and type) next to the message text, and
     * both types are passed as strings.
     */
    private void sendGroupPostMessage(String textMessage, String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, String postType, String chatRoomId, String chatRoomName, String chatRoomPicture, String messageType) {

        // LOG
        AnalyticsEvents.logMessageSent(this, messageType);

        // The reply is ignored, and an error is shown to the user.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_post_message_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture)
                .addParam("text_message", textMessage)
                .addParam("post_user_id", postUserId)
                .addParam("post_display_name", postDisplayName)
                .addParam("post_display_picture", postDisplayPicture)
                .addParam("post_id", postId)
                .addParam("post_picture", postPicture)
                .addParam("post_type", postType)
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
                        // Uses the Context handed to the listener, not the service, to show the
                        // warning.
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }
    /**
     * Has no extras, so receivers cannot tell which task it refers to.
     */
    private void notifyTaskProcessed() {
        // broadcast that the task was processed
        Intent intent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        String textMessage = intent.getStringExtra("textMessage");

        String postUserId = intent.getStringExtra("postUserId");
        String postDisplayName = intent.getStringExtra("postDisplayName");
        String postDisplayPicture = intent.getStringExtra("postDisplayPicture");
        String postId = intent.getStringExtra("postId");
        String postPicture = intent.getStringExtra("postPicture");
        // Both types fall back to 101 when their extra is missing.
        int postType = intent.getIntExtra("postType", 101);
        int messageType = intent.getIntExtra("messageType", 101);

        String chatRoomId = intent.getStringExtra("chatRoomId");
        String chatRoomName = intent.getStringExtra("chatRoomName");
        String chatRoomPicture = intent.getStringExtra("chatRoomPicture");

        // Sent before the request, so it goes out whether or not the post reaches the server.
        notifyTaskProcessed();

        // Both int types are turned into strings here, e.g. 101 becomes "101".
        sendGroupPostMessage(textMessage, postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType+"", chatRoomId, chatRoomName, chatRoomPicture, messageType+"");
    }
}
