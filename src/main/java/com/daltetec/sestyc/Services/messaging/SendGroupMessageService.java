/*
 * Sends a plain group chat message to the server. onHandleIntent reads the message parts and room
 * details from the intent. It always broadcasts "taskProcessed" first, and only for chatType
 * "group_chat" it logs the message type and posts the message with the sender details. When the
 * intent marks the message as a forward, a toast reports whether the request succeeded or failed.
 * Otherwise the outcome is not shown.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.CustomToast;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

public class SendGroupMessageService extends IntentService {

    final String groupChatType = "group_chat";
    String privateChatType = "private_chat";

    final UserPrefs currentUser = new UserPrefs(this);

    public SendGroupMessageService() {
        super("Send Chat Message Service");

    }

    /**
     * All four content fields (text, image, video, sticker) are posted on every request, so unused
     * ones go as whatever the intent held. The server tells them apart through messageType.
     * isForward is final because both listener methods read it.
     */
    private void sendGroupMessage(final boolean isForward, String textMessage, String imageMessage, String videoMessage, String stickerMessage, String chatRoomId, String chatRoomName, String chatRoomPicture, String messageType) {

        // LOG
        AnalyticsEvents.logMessageSent(this, messageType);


        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_message_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture)
                .addParam("text_message", textMessage)
                .addParam("image_message", imageMessage)
                .addParam("video_message", videoMessage)
                .addParam("sticker_message", stickerMessage)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
                .addParam("message_type", messageType)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Only forwarded messages get feedback here, because the sender is not
                        // looking at this chat. Normal sends stay silent on success.
                        if (isForward) {
                            CustomToast.make(getApplicationContext()).setMessage(getString(R.string.success_forwarded_chat))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                    .withGravity(Gravity.TOP)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // The failure toast is likewise limited to forwards. A failed normal send
                        // has no visible result here.
                        if (isForward) {
                            CustomToast.make(getApplicationContext()).setMessage(getString(R.string.unstable_connection))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                    .withGravity(Gravity.TOP)
                                    .show();
                        }
                    }
                }).send();
    }

    /**
     * The broadcast carries no extras, so receivers learn only that some task was taken, not which
     * one.
     */
    private void notifyTaskProcessed() {

        // broadcast that the task was processed
        Intent intent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        final boolean isForward = intent.getBooleanExtra("isForward", false);
        String textMessage = intent.getStringExtra("textMessage");
        String imageMessage = intent.getStringExtra("imageMessage");
        String videoMessage = intent.getStringExtra("videoMessage");
        String stickerMessage = intent.getStringExtra("stickerMessage");
        // Falls back to 101 when the intent has no "messageType" extra.
        int messageType = intent.getIntExtra("messageType", 101);

        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String chatRoomName = intent.getStringExtra("chatRoomName");
        String chatRoomPicture = intent.getStringExtra("chatRoomPicture");

        // Sent before the chat type is checked, so it goes out for every intent, including ones
        // for which no message is then sent.
        notifyTaskProcessed();

        if (chatType.equals(groupChatType)) {
            // The type goes to the server as text, e.g. 101 becomes "101".
            sendGroupMessage(isForward, textMessage, imageMessage, videoMessage, stickerMessage, chatRoomId, chatRoomName, chatRoomPicture, messageType+"");
        }
    }
}
