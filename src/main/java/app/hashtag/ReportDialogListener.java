/*
 * Button listener for the delete dialog built by MomentOptionsHandler. Confirming opens the app's
 * settings screen through ActivityHelper, and cancelling dismisses the dialog held in the field.
 */
package app.hashtag;

import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import app.util.ActivityHelper;

class ReportDialogListener implements ConfirmDialogListener {

    final MomentOptionsHandler optionsHandler;
    final DeletePostDialog deleteDialog;

    ReportDialogListener(MomentOptionsHandler optionsHandler, DeletePostDialog deleteDialog) {
        this.optionsHandler = optionsHandler;
        this.deleteDialog = deleteDialog;
    }

    @Override
    public void onConfirm() {
        ActivityHelper.openAppSettings(optionsHandler.fragment.getActivity());
    }

    @Override
    public void onCancel() {
        deleteDialog.dismiss();
    }

}
