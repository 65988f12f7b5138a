/*
 * Acts on the answer to a block confirmation sheet for a private chat: confirming posts the
 * activity's userId as other_user_id to the block endpoint and passes the reply to a
 * BlockResponseListener built on this object, while cancelling sends nothing.
 */
package com.daltetec.sestyc.Activities.Messaging;

import app.dialogs.ConfirmationSheet;
import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

class BlockConfirmListener implements ConfirmationSheet.ConfirmationListener {


    final ChatRoomActivityPrivate activity;
    final PrivateChatManager chatManager;


    BlockConfirmListener(ChatRoomActivityPrivate activity, PrivateChatManager chatManager) {
        this.activity = activity;
        this.chatManager = chatManager;
    }

    @Override
    public void onConfirmed() {
        JsonRequestBuilder.create(activity.getApplicationContext())
                .setUrl("https://app.example/apis/android/user_action/block_user_script.php")
                .addParam("other_user_id", activity.userId)
                .setListener(new BlockResponseListener(this))
                .send();
    }

    @Override
    public void onCanceled() {

    }
}
