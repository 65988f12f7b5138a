/*
 * Confirmation listener for sharing the activity's image into a private chat. On confirm it starts
 * an upload of imagePath and passes itself to PrivateImageUploadCallback, which reads the room id,
 * name and picture held here to send and open the chat. Canceling does nothing here, so the
 * activity stays on the picker.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.widget.Toast;

import app.dialogs.ConfirmationSheet;
import app.util.ImageUploader;

class PrivateImageShareCallback implements ConfirmationSheet.ConfirmationListener {
    /**
     * Package-private so the upload callback can read the activity and room values after the
     * upload finishes.
     */
    final SelectChatActivity activity;
    final String chatRoomId, chatRoomName, chatRoomPicture;

    PrivateImageShareCallback(SelectChatActivity activity, String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.activity = activity;
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
    }

    @Override
    public void onConfirmed() {

        try{
            // The upload reads the activity's imagePath when the user confirms. A failure to start
            // it is logged and shown to the user.
            ImageUploader.create(activity.getApplicationContext())
                    .setContentTypeQuery("content")
                    .setFilePath(activity.imagePath)
                    .setListener(new PrivateImageUploadCallback(this)).upload();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity.getApplicationContext(), "Could not share the image", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCanceled() {

    }
}
