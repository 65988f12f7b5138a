/*
 * Sends a read receipt for one private chat room: onHandleIntent takes the room id, and
 * sendReadReceipt posts it with the current user's id, without reading the response.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.IntentService;
import android.content.Intent;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

public class SendPrivateMessageReadService extends IntentService
{
    final UserPrefs userInfo = new UserPrefs(this);
    public SendPrivateMessageReadService()
    {
        super("Send Private Message Read");
    }

    private void sendReadReceipt(String chatRoomId)
    {
        // Send
        try
        {
            // Only OutOfMemoryError is caught here, so other failures while building or sending
            // the request reach the IntentService.
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_read_script.php")
                    .addParam("chat_room_id", chatRoomId)
                    .addParam("sender_id", userInfo.getUserId())
                    .send();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        sendReadReceipt(chatRoomId);
    }
}
