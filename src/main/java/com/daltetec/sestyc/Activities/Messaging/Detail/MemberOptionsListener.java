/*
 * Receives the choice made in the option sheet for one group member and carries it out against the
 * owning DetailChatGroupActivity. Opening a chat starts a private chat screen directly. Adding or
 * removing an admin sends a request whose reply the matching response listener handles. Kicking
 * and blocking first show a confirmation sheet, and its listener sends the request only once the
 * user confirms. Those listeners reach the activity through this object's activity field.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import androidx.core.content.ContextCompat;

import app.chat.options.ChatOptionSheet;
import app.dialogs.ConfirmationSheet;
import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.R;

class MemberOptionsListener implements ChatOptionSheet.OptionListener {
    /**
     * The activity whose member list, adapter, group id and fragment manager the actions below
     * use.
     */
    final DetailChatGroupActivity activity;
    /**
     * Index of the row the sheet was opened for.
     */
    final int position;

    MemberOptionsListener(DetailChatGroupActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onOpenChat(String userId, String userName, String userPhoto) {
        activity.startActivity(ChatRoomActivityPrivate.createChatIntent(activity.getApplicationContext(), userId, userName, userPhoto));
    }

    @Override
    public void onAddAdmin(String userId) {
        // The member is identified by the user id the sheet passes in. The same id goes to the
        // response listener so it can find the row again by id.
        JsonRequestBuilder.create(activity.getApplicationContext())
            .setUrl("https://api.chatapp.example/app/apis/android/group/add_admin_script.php")
            .addParam("group_id", activity.groupId)
            .addParam("member_id", userId)
            .setResponseListener(new AddAdminResponseListener(this, userId))
            .send();
    }

    @Override
    public void onKick(String userId, String userName) {
        // The name is wrapped in a font tag with a fixed blue color before it goes into the title.
        // Whether it appears colored depends on how ConfirmationSheet renders its title.
        String otherSpan = "<font color= #2E80EB >" + userName + "</font>";
        ConfirmationSheet.create(activity.getApplicationContext(), activity.getString(R.string.message_kick_from_group))
                .setTitle(true, activity.getString(R.string.kick_group) + " " + otherSpan)
                .setCancelTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setPositiveText(activity.getString(R.string.kick_group))
                .setListener(new KickMemberDialogListener(this, userId, userName))
                .show(activity.getSupportFragmentManager());
    }

    @Override
    public void onRemoveAdmin(String userId) {
        JsonRequestBuilder.create(activity.getApplicationContext())
            .setUrl("https://api.chatapp.example/app/apis/android/group/remove_admin_script.php")
            .addParam("group_id", activity.groupId)
            .addParam("member_id", userId)
            .setResponseListener(new RemoveAdminResponseListener(this, userId))
            .send();
    }

    @Override
    public void onBlock(String userId, String userName) {
        // A new PrivateChatManager is made for every block attempt and handed to the dialog
        // listener. After a successful block, it is used to clear the chat with that user.
        PrivateChatManager chatManager = new PrivateChatManager(activity.getApplicationContext());
        String otherSpan = "<font color= #2E80EB >" + userName + "</font>";
        ConfirmationSheet.create(activity.getApplicationContext(), activity.getString(R.string.user_block_dialog_description))
                .setTitle(true, activity.getString(R.string.other_profile_option_block) + " " + otherSpan)
                .setCancelTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setPositiveText(activity.getString(R.string.other_profile_option_block))
                .setListener(new BlockUserDialogListener(this, userId, chatManager, userName))
                .show(activity.getSupportFragmentManager());
    }
}
