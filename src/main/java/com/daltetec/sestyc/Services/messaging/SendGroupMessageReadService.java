/*
 * Sends a group read receipt. onHandleIntent posts the room id and the current user's id only when
 * chatType is "group_chat". The server's reply is not used.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

public class SendGroupMessageReadService extends IntentService {

    final String groupChatType = "group_chat";
    String privateChatType = "private_chat";

    final UserPrefs currentUser = new UserPrefs(this);
    public SendGroupMessageReadService() {
        super("Send Chat Message Service");
    }

    /**
     * Only the group id and the reader's id are sent. No message id goes with them, so the receipt
     * covers the room as a whole.
     */
    private void sendReadReceipt(String chatRoomId) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_read_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("sender_id", currentUser.getUserId())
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

        // Intents for other chat types are dropped with no request made.
        if (chatType.equals(groupChatType)) {
            sendReadReceipt(chatRoomId);
        }
    }
}
