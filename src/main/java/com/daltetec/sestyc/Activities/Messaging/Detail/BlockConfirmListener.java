/*
 * Callback for the block confirmation sheet. On confirm it posts the chat partner's user id to the
 * block endpoint and hands the reply to BlockResponseListener, which reads the activity and chat
 * manager held here. Cancel does nothing.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import app.dialogs.ConfirmationSheet;
import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

class BlockConfirmListener implements ConfirmationSheet.ConfirmationListener {

    final DetailChatPrivateActivity activity;
    final PrivateChatManager manager;

    /**
     * The activity and manager are kept so the response listener can reach them through this
     * object after the request returns.
     */
    BlockConfirmListener(DetailChatPrivateActivity activity, PrivateChatManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onConfirmed() {
        String url = "https://api.example/app/apis/android/user_action/block_user_script.php";

        JsonRequestBuilder
                .create(activity.getApplicationContext())
                .setUrl(url)
                .addParam("other_user_id", activity.userId)
                .setListener(new BlockResponseListener(this))
                .send();
    }

    @Override
    public void onCanceled() {

    }
}
