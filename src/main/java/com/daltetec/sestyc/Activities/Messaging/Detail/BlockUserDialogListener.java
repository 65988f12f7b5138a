/*
 * Confirmation handler for blocking a group member. When the user confirms, it posts the member's
 * id to the block endpoint and hands the reply to BlockUserResponseListener, which reads this
 * object's fields back. Cancelling does nothing.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import app.dialogs.ConfirmationSheet;
import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

class BlockUserDialogListener implements ConfirmationSheet.ConfirmationListener {
    final MemberOptionsListener listener;
    final String userId;
    final PrivateChatManager chatManager;
    final String userName;

    BlockUserDialogListener(MemberOptionsListener listener, String userId, PrivateChatManager chatManager, String userName) {
        this.listener = listener;
        this.userId = userId;
        this.chatManager = chatManager;
        this.userName = userName;
    }

    @Override
    public void onConfirmed() {
        // The request carries only the other user's id; no group id is sent, so the block applies
        // to the user and not to this group.
        JsonRequestBuilder.create(listener.activity.getApplicationContext())
            .setUrl("https://api.chatapp.example/app/apis/android/user_action/block_user_script.php")
            .addParam("other_user_id", userId)
            .setResponseListener(new BlockUserResponseListener(this))
            .send();
    }

    @Override
    public void onCanceled() {

    }
}
