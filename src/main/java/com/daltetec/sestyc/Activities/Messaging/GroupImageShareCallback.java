/*
 * Confirmation listener for sharing the activity's image into a group chat. On confirm it starts
 * an upload of the activity's imagePath and passes itself to GroupImageUploadCallback, which reads
 * the room id, name and picture stored here. Canceling does nothing, and an exception while
 * starting the upload is only printed.
 */
package com.daltetec.sestyc.Activities.Messaging;

import app.dialogs.ConfirmationSheet;
import app.util.ImageUploader;

class GroupImageShareCallback implements ConfirmationSheet.ConfirmationListener {
    final SelectChatActivity activity;
    final String chatRoomId, chatRoomName, chatRoomPicture;

    GroupImageShareCallback(SelectChatActivity activity, String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.activity = activity;
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
    }

    @Override
    public void onConfirmed() {
        try{
            ImageUploader.create(activity.getApplicationContext())
                    .setContentTypeQuery("content")
                    .setFilePath(activity.imagePath)
                    .setListener(new GroupImageUploadCallback(this)).upload();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCanceled() {

    }
}
