/*
 * Confirmation listener for blocking a user. On confirm it posts the user's id to the block
 * endpoint and passes the reply to a BlockUserCallback, which reads the username kept here for its
 * toast. Cancelling does nothing.
 */
package app.hashtag;

import app.dialog2.ConfirmationDialog;
import app.util.JsonRequestBuilder;

class BlockConfirmListener implements ConfirmationDialog.ConfirmationListener {

    final MomentOptionsHandler optionsHandler;
    final String userId;
    final String username;

    BlockConfirmListener(MomentOptionsHandler optionsHandler, String userId, String username) {
        this.optionsHandler = optionsHandler;
        this.userId = userId;
        this.username = username;
    }

    @Override
    public void onConfirmed() {
        // The request uses whatever context the fragment holds at the moment of confirmation.
        JsonRequestBuilder.create(optionsHandler.fragment.getContext())
                .setUrl("https://social-app.example/app/apis/android/user_action/block_user_script.php")
                .addParam("other_user_id", userId)
                .setListener(new BlockUserCallback(this))
                .send();
    }

    @Override
    public void onCancelled() {
    }
}
