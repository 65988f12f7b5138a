/*
 * Shares a story into a group chat. onHandleIntent reads the story id and room details from the
 * intent and calls sendGroupStoryMessage. That method logs the event and posts the story id with
 * the group and sender details. No chat type is checked, and no "taskProcessed" broadcast is sent.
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

public class SendGroupStoryMessageService extends IntentService {

    final UserPrefs currentUser = new UserPrefs(this);
    public SendGroupStoryMessageService() {
        super("SendGroupStoryMessageService");
    }

    /**
     * The analytics event always uses the fixed code "1010".
     */
    private void sendGroupStoryMessage(String storyId, String chatRoomId, String chatRoomName, String chatRoomPicture) {

        // LOG
        AnalyticsEvents.logMessageSent(this, "1010");

        // Only the story id is sent with the room and sender details; there is no text or message
        // type. The reply is ignored, and an error is shown to the user.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_story_message_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture)
                .addParam("story_id", storyId)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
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

        // A missing extra becomes null and is still passed on to the request.
        String storyId = intent.getStringExtra("storyId");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String chatRoomName = intent.getStringExtra("chatRoomName");
        String chatRoomPicture = intent.getStringExtra("chatRoomPicture");

        // Every intent leads to exactly one request, since nothing filters it.
        sendGroupStoryMessage(storyId, chatRoomId, chatRoomName, chatRoomPicture);
    }
}
