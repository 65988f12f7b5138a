/*
 * Receives the result of a proof image upload and updates UploadTaskProofImageActivity's progress
 * bar directly.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.util.CustomToast2;
import app.util.ImageUploader;

class UploadCallback implements ImageUploader.ImageUploadCallback {

    final UploadTaskProofImageActivity activity;

    UploadCallback(UploadTaskProofImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String uploadedFileId) {
        activity.progressBar.setVisibility(View.GONE);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("file_name", uploadedFileId);
        // The uploaded file id goes back under file_name to whichever screen started this one for
        // a result.
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onFailure() {
        activity.progressBar.setVisibility(View.GONE);
        // The screen stays open, and the hidden bar lets the upload button try again.
        CustomToast2.showConnectionWarning(activity.getApplicationContext());
    }
}
