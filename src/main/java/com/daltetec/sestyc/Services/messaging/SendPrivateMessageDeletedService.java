/*
 * Reports a private message deletion to the backend. onHandleIntent copies the deletion details
 * from the intent, and sendDeletedMessage logs the analytics event "106" and posts those details
 * with the current user's id. No response listener is set, so the server's reply is not read here.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Intent;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

public class SendPrivateMessageDeletedService extends IntentService
{
    /**
     * Built when the field is initialized with the service itself as the context; it supplies the
     * sender_id for the request.
     */
    final UserPrefs userInfo = new UserPrefs(this);
    public SendPrivateMessageDeletedService()
    {
        super("send private message deleted service");
    }

    private void sendDeletedMessage(String chatRoomId,
                                    String deletedMessageIndex,
                                    String deletedTextMessage,
                                    String deletedImageMessage,
                                    String deletedVideoMessage,
                                    String deletedMessageType)
    {
        // The event code is passed as the string "106", unlike the other senders, which derive
        // theirs from the message type.
        AnalyticsEvents.logMessageSent(this, "106");
        // Every parameter is forwarded as received from the intent, so an extra that was not set
        // is sent as null.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_message_deleted_script.php")
                .addParam("chat_room_id", chatRoomId)
                .addParam("sender_id", userInfo.getUserId())
                .addParam("deleted_message_index", deletedMessageIndex)
                .addParam("deleted_text_message", deletedTextMessage)
                .addParam("deleted_image_message", deletedImageMessage)
                .addParam("deleted_video_message", deletedVideoMessage)
                .addParam("deleted_message_type", deletedMessageType)
                .send();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");

        // These extras all have to be put as strings by the caller; getStringExtra returns null
        // for a key stored under another type.
        String deletedMessageIndex = intent.getStringExtra("deletedMessageIndex");
        String deletedTextMessage = intent.getStringExtra("deletedTextMessage");
        String deletedImageMessage = intent.getStringExtra("deletedImageMessage");
        String deletedVideoMessage = intent.getStringExtra("deletedVideoMessage");
        String deletedMessageType = intent.getStringExtra("deletedMessageType");
        sendDeletedMessage(
                chatRoomId,
                deletedMessageIndex,
                deletedTextMessage,
                deletedImageMessage,
                deletedVideoMessage,
                deletedMessageType
        );
    }
}
