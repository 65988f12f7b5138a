/*
 * Sends the block-user request once the user confirms the block dialog, with the target user id as
 * the only parameter. The name is kept so the reply listener can show it in its toast. Cancelling
 * sends no request.
 */
package app.search;

import app.dialog2.ConfirmationDialog;
import app.util.JsonRequestBuilder;

class BlockConfirmListener implements ConfirmationDialog.ConfirmationListener {

    final SearchActions actions;
    final String userId;
    final String userName;

    BlockConfirmListener(SearchActions actions, String userId, String userName) {
        this.actions = actions;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public void onConfirmed() {
        JsonRequestBuilder.create(actions.fragment.getContext())
                .setUrl("https://backend.example/app/apis/android/user_action/block_user_script.php")
                .addParam("other_user_id", userId)
                .setListener(new BlockResponseListener(this))
                .send();
    }

    @Override
    public void onCancelled() {

    }
}
