/*
 * Routes the options chosen in ChatOptionsDialog to the group chat activity it was built with. A
 * mute toggle of true clears the group's flag in the activity's chatRepository and shows the
 * unmute message. A toggle of false sets the flag and shows the mute message, and both cases use
 * the success colours. Either way the mute icon is refreshed afterwards so it reflects the updated
 * flag. Block, clear-chat and report choices are forwarded to the activity's exit-group,
 * delete-chat and report dialogs.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.R;

import app.chat.dialog.ChatOptionsDialog;
import app.messaging.ChatRoomStore;
import app.util.CustomToast;

class MuteToggleCallback implements ChatOptionsDialog.ChatOptionsListener {

    /**
     * The owner whose chatRepository, groupId and dialog methods every choice acts on.
     */
    final ChatRoomActivityGroup activity;

    MuteToggleCallback(ChatRoomActivityGroup activity) {
        this.activity = activity;
    }

    @Override
    public void onMuteToggled(Boolean muted) {
        if (muted){
            // CHANGE THE NOTIFICATION SETTINGS
            activity.chatRepository.clearFlag(activity.groupId, ChatRoomStore.groupChatType);

            // show toast
            CustomToast.make(activity.getApplicationContext())
                    .setMessage(activity.getString(R.string.success_unmute_chat))
                    .setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }else{
            // CHANGE THE NOTIFICATION SETTINGS
            activity.chatRepository.putFlag(activity.groupId, ChatRoomStore.groupChatType);

            // show toast
            CustomToast.make(activity.getApplicationContext())
                    .setMessage(activity.getString(R.string.success_mute_chat))
                    .setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
        activity.updateMuteIcon();
    }

    @Override
    public void onBlock() {
        activity.confirmExitGroup();
    }

    @Override
    public void onClearChat() {
        activity.confirmDeleteChat();
    }

    @Override
    public void onReport() {
        activity.showReportDialog();
    }
}
