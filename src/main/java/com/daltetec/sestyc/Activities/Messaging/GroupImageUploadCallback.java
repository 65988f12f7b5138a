/*
 * Receives the result of a group image upload. On failure it shows a connection warning and leaves
 * SelectChatActivity open, so the user can pick another chat. On success it uses the uploaded URL
 * in every later step. It posts the in-app group message, records the chat room and starts
 * SendGroupMessageService. Then it opens the group room and finishes the picker. All room values
 * come from the GroupImageShareCallback that created it, and the text and sender come from the
 * activity's package-private fields.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.util.CustomToast2;
import app.util.ImageUploader;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageService;

class GroupImageUploadCallback implements ImageUploader.ImageUploadCallback {
    final GroupImageShareCallback shareCallback;

    GroupImageUploadCallback(GroupImageShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    @Override
    public void onFailure() {
        // Nothing is sent or recorded on failure; the activity and its imagePath stay as they
        // were, so a new confirmation retries the whole upload.
        CustomToast2.showConnectionWarning(shareCallback.activity.getApplicationContext());
    }

    @Override
    public void onSuccess(String uploadedUrlPath) {
        // The message text is the activity's message extra and the image is the uploaded URL;
        // video and sticker stay empty and the type is 102, the same code the service intent
        // carries below.
        GroupChatStore groupChatStore = new GroupChatStore(shareCallback.activity.getApplicationContext(), shareCallback.chatRoomId, shareCallback.chatRoomName, shareCallback.chatRoomPicture);
        groupChatStore.notifyMessageWithText("", GroupChatMessageFactory.getInstance()
                .createMessage(shareCallback.activity.message, uploadedUrlPath, "", "", shareCallback.activity.userProfile.getUserId(),
                        shareCallback.activity.userProfile.getDisplayName(), shareCallback.activity.userProfile.getDisplayPicture(), 102));

        ChatRoomStore chatRoomStore = new ChatRoomStore(shareCallback.activity.getApplicationContext());
        // The room is recorded under "group_chat" with the send_image string.
        chatRoomStore.createChatRoom(shareCallback.chatRoomId, shareCallback.chatRoomName, shareCallback.chatRoomPicture, shareCallback.activity.getString(R.string.send_image),"group_chat");



        // Carries the same text, URL, 102 type and room values as the in-app message, with
        // isForward false and empty video and sticker fields, matching the group news branch's
        // extras.
        Intent intent = new Intent(shareCallback.activity.getApplicationContext(), SendGroupMessageService.class);
        intent.putExtra("textMessage",shareCallback.activity.message);
        intent.putExtra("isForward",false);
        intent.putExtra("imageMessage",uploadedUrlPath);
        intent.putExtra("videoMessage","");
        intent.putExtra("stickerMessage","");
        intent.putExtra("messageType",102);
        intent.putExtra("chatType", "group_chat");
        intent.putExtra("chatRoomId", shareCallback.chatRoomId);
        intent.putExtra("chatRoomName", shareCallback.chatRoomName);
        intent.putExtra("chatRoomPicture", shareCallback.chatRoomPicture);
        shareCallback.activity.startService(intent);


        // Goto chat room activity
        Intent roomIntent = new Intent(shareCallback.activity.getApplicationContext(), ChatRoomActivityGroup.class);
        roomIntent.putExtra("group_name", shareCallback.chatRoomName);
        roomIntent.putExtra("group_picture", shareCallback.chatRoomPicture);
        roomIntent.putExtra("group_id", shareCallback.chatRoomId);
        shareCallback.activity.startActivity(roomIntent);
        // Finishing after the room opens removes the picker from the back stack, so Back from the
        // room does not return to it.
        shareCallback.activity.finish();
    }
}
