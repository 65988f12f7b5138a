/*
 * Carries out the choices made in a private chat's options dialog against the chat activity. Mute
 * toggling writes or clears the chat's flag in the room storage and confirms with a toast. Block
 * and clear chat hand off to the activity's own dialogs, and report opens a report dialog for this
 * user.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.widget.Toast;

import com.daltetec.sestyc.R;

import app.chat.dialog.ChatOptionsDialog;
import app.chat.dialog.ReportUserDialog;

import app.messaging.ChatRoomStore;
import app.util.CustomToast;

class PrivateChatOptionsListener implements ChatOptionsDialog.ChatOptionsListener {

    private final ChatRoomActivityPrivate activity;

    PrivateChatOptionsListener(ChatRoomActivityPrivate activity) {
        this.activity = activity;
    }

    /**
     * isMute is the state before the toggle: true clears the flag and shows the unmute toast,
     * false sets the flag and shows the mute toast. A null argument fails on unboxing.
     */
    @Override
    public void onMuteToggled(Boolean isMute) {
        if (isMute) {
            activity.roomStorage.clearFlag(activity.userId, ChatRoomStore.privateChatType);
            CustomToast.make(activity.getApplicationContext())
                    .setMessage(activity.getString(R.string.success_unmute_chat))
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }

        else {

            activity.roomStorage.putFlag(activity.userId, ChatRoomStore.privateChatType);
            CustomToast.make(activity.getApplicationContext())
                    .setMessage(activity.getString(R.string.success_mute_chat))
                    .setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }

        // Runs in both branches, after the storage change.
        activity.updateMuteIcon();
    }

    @Override
    public void onBlock() {
        activity.showBlockDialog();
    }

    @Override
    public void onClearChat() {
        activity.showDeleteChatDialog();
    }

    /**
     * The report dialog is bound to this chat's other user through setUserId before it is shown.
     */
    @Override
    public void onReport() {
        ReportUserDialog dialog = ReportUserDialog.newInstance(activity).setUserId(activity.userId);
        dialog.showDialog(activity.getSupportFragmentManager());
    }
}
