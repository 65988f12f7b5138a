package com.daltetec.sestyc.Activities.Messaging.Services.Group;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

/**
 * Sends a group note (a member joined, left, was added or removed...) to the other members. The
 * note is already stored locally by GroupNoteSender; the server passes it on as a
 * "groupNoteMessage".
 */
public class SendGroupNoteMessageService extends IntentService {

    final UserPrefs currentUser = new UserPrefs(this);

    public SendGroupNoteMessageService() {
        super("Send Group Note Service");
    }

    public static void sendGroupNote(Context context, String note, String groupId) {
        Intent intent = new Intent(context, SendGroupNoteMessageService.class);
        intent.putExtra("textMessage", note);
        intent.putExtra("chatRoomId", groupId);
        context.startService(intent);
    }

    private void sendGroupNoteMessage(String textMessage, String groupId) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_note_message_script.php")
                .addParam("group_id", groupId)
                .addParam("text_message", textMessage)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {

                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        sendGroupNoteMessage(intent.getStringExtra("textMessage"), intent.getStringExtra("chatRoomId"));
    }
}
