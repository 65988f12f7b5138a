/*
 * Confirmation callback for the history delete sheet. On confirm it posts the selected user ids as
 * formatted by buildSelectedIdsParam and hands itself to DeleteResponseListener so the reply can
 * reach the activity; cancelling leaves the selection untouched.
 */
package com.daltetec.sestyc.Activities.CallMe;

import app.dialogs.ConfirmationSheet;
import app.util.JsonRequestBuilder;

class DeleteConfirmListener implements ConfirmationSheet.ConfirmationListener {
    final CallMeHistoryActivity activity;

    DeleteConfirmListener(CallMeHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmed() {
        JsonRequestBuilder.create(activity.getApplicationContext())
                .setUrl("https://backend.example/app/apis/android/call_me/delete_call_history_multiple.php")
                .addParam("user_ids", activity.buildSelectedIdsParam())
                .setListener(new DeleteResponseListener(this)).send();
    }

    @Override
    public void onCanceled() {
        // no-op
    }
}
