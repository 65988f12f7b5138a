/*
 * Handles the server reply to a post edit made in PostEditorActivity. In every case it hides the
 * editor's progress bar first. A result of 1 shows a success toast, sends the edited caption and
 * post id back to the calling screen, and closes the editor. Any other result, an unparseable
 * reply or a network error shows the failure toast and leaves the editor open, so the user can try
 * again.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.util.Base64Utils;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class EditPostListener implements JsonRequestBuilder.ResponseListener{

    /**
     * Editor whose package-visible progressBar, captionInput and postId this listener reads.
     */
    final PostEditorActivity editor;

    EditPostListener(PostEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void onSuccess(Context context, String response) {
        editor.progressBar.setVisibility(View.GONE);
        try {
            JSONObject json = new JSONObject(response);

            if (json.getInt("result") == 1) {
                // send result back
                editor.showSuccessToast(editor.getString(R.string.sucess_edit_post));

                Intent result = new Intent();
                // The caption is Base64-encoded again, the same form in which the server sends
                // post_description, so the caller gets it in the shape of fetched data.
                result.putExtra("post_description", Base64Utils.encodeBase64(editor.captionInput.getText().toString()));
                result.putExtra("post_id", editor.postId);

                editor.setResult(Activity.RESULT_OK, result);
                editor.finish();
            } else {
                editor.showFailedToast(editor.getString(R.string.failed_edit_post));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            editor.showFailedToast(editor.getString(R.string.failed_edit_post));
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        editor.progressBar.setVisibility(View.GONE);
        editor.showFailedToast(editor.getString(R.string.failed_edit_post));
    }
}
