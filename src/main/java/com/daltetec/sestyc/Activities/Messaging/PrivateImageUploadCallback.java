/*
 * Receives the result of a private image upload. On failure it shows a connection warning and
 * sends nothing. On success it builds the chat manager and records the room as "private_chat". It
 * then sends the in-app notification for a type 102 message carrying the activity's message text
 * and the uploaded URL, and starts SendPrivateMessageService with the same values. Last it opens
 * the private room and finishes the picker.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;

import app.messaging.ChatRoomStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.util.CustomToast2;
import app.util.ImageUploader;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

class PrivateImageUploadCallback implements ImageUploader.ImageUploadCallback {
    final PrivateImageShareCallback shareCallback;

    PrivateImageUploadCallback(PrivateImageShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onFailure() {
        CustomToast2.showConnectionWarning(shareCallback.activity.getApplicationContext());
    }

    @Override
    public void onSuccess(String uploadedUrlPath) {
        // Built before the room is recorded but only used afterwards, for the notification.
        PrivateChatManager privateChatManager = new PrivateChatManager(shareCallback.activity.getApplicationContext(), shareCallback.chatRoomId, shareCallback.chatRoomName, shareCallback.chatRoomPicture);
        ChatRoomStore chatRoomStore = new ChatRoomStore(shareCallback.activity.getApplicationContext());
        chatRoomStore.createChatRoom(shareCallback.chatRoomId, shareCallback.chatRoomName, shareCallback.chatRoomPicture, shareCallback.activity.getString(R.string.send_image),"private_chat");

        // Unlike the group callback, no sender fields are passed; the message is built from the
        // text, the uploaded URL, two empty fields and type 102.
        PrivateChatMessage messageMap = MessageBuilder.create()
                .setFlagged(false).createFullMessage(shareCallback.activity.message,
                        uploadedUrlPath, "", "", 102);
        privateChatManager.sendMediaNotification("", messageMap);



        // The private service gets only the room id, not its name or picture, plus the message
        // fields; unlike the group service intent there is no isForward or chatType extra.
        Intent intent = new Intent(shareCallback.activity.getApplicationContext(), SendPrivateMessageService.class);
        intent.putExtra("chatRoomId", shareCallback.chatRoomId);
        intent.putExtra("textMessage", shareCallback.activity.message);
        intent.putExtra("imageMessage", uploadedUrlPath);
        intent.putExtra("videoMessage", "");
        intent.putExtra("stickerMessage", "");
        intent.putExtra("messageType", 102);
        shareCallback.activity.startService(intent);
        shareCallback.activity.startActivity(ChatRoomActivityPrivate.createChatIntent(shareCallback.activity.getApplicationContext(), shareCallback.chatRoomId, shareCallback.chatRoomName, shareCallback.chatRoomPicture));
        // Finishing after starting the room keeps the picker out of the back stack.
        shareCallback.activity.finish();

    }
}
