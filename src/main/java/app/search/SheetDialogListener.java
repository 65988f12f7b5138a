/*
 * Handles the buttons of the delete-post dialog opened from the search options. Confirming
 * refreshes the fragment's activity through ActivityHelper, and cancelling dismisses the dialog
 * passed in at construction.
 */
package app.search;

import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import app.util.ActivityHelper;

class SheetDialogListener implements ConfirmDialogListener {
    final SearchActions actions;
    final DeletePostDialog dialog;

    SheetDialogListener(SearchActions actions, DeletePostDialog dialog) {
        this.actions = actions;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        ActivityHelper.refresh(actions.fragment.getActivity());
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
