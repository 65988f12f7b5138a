/*
 * Reacts to the buttons of the delete dialog opened by MomentActionHandler.onDeletePost.
 * Confirming restarts the fragment's hosting activity through ActivityHelper, and cancelling
 * dismisses the dialog this listener holds.
 */
package app.search2;

import app.confirm.DeletePostDialog;
import app.util.ActivityHelper;

class DeletePostDialogListener implements app.confirm.ConfirmDialogListener {

    final MomentActionHandler handler;
    final DeletePostDialog dialog;

    DeletePostDialogListener(MomentActionHandler handler, DeletePostDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        ActivityHelper.restartActivity(handler.fragment.getActivity());
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
