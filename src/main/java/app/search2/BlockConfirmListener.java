/*
 * Runs when the user confirms the block dialog built in MomentActionHandler.onBlockUser. It posts
 * the other user's id to the block endpoint and hands the reply to BlockUserCallback, which reads
 * this listener's handler and username for its toast. Cancelling does nothing.
 */
package app.search2;

import app.dialog2.ConfirmationDialog;
import app.util.JsonRequestBuilder;

class BlockConfirmListener implements ConfirmationDialog.ConfirmationListener {

    final MomentActionHandler handler;
    final String userId;
    final String username;

    BlockConfirmListener(MomentActionHandler handler, String userId, String username) {
        this.handler = handler;
        this.userId = userId;
        this.username = username;
    }

    @Override
    public void onConfirmed() {
        JsonRequestBuilder.create(handler.fragment.getContext())
                .setUrl("https://api.app-backend.example/backend/apis/android/user_action/block_user_script.php")
                .addParam("other_user_id", userId)
                .setListener(new BlockUserCallback(BlockConfirmListener.this))
                .send();
    }

    @Override
    public void onCancelled() {}
}
