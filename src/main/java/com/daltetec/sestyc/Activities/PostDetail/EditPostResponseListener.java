/*
 * Handles the reply to a post edit request for PostDetailActivity, and in every case hides the
 * activity's progress bar. A JSON body whose "result" is 1 shows a success toast and reloads the
 * post through init. Any other result, an unparsable body or a network error shows the edit-failed
 * toast instead.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.content.Context;
import android.view.View;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class EditPostResponseListener implements JsonRequestBuilder.ResponseListener {

    final PostDetailActivity postDetailActivity;

    EditPostResponseListener(PostDetailActivity postDetailActivity) {
        this.postDetailActivity = postDetailActivity;
    }

    @Override
    public void onSuccess(Context appContext, String response) {
        postDetailActivity.progressBar.setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws JSONException when "result" is missing or not numeric, which leads to
            // the same failure toast as any value other than 1.
            if (jsonObject.getInt("result") == 1) {
                postDetailActivity.showSuccessToast(postDetailActivity.getString(R.string.comment_activated_toast));
                postDetailActivity.init();
            } else {
                postDetailActivity.showErrorToast(postDetailActivity.getString(R.string.failed_edit_post));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            postDetailActivity.showErrorToast(postDetailActivity.getString(R.string.failed_edit_post));
        }
    }

    @Override
    public void onError(Context appContext, VolleyError error) {
        postDetailActivity.progressBar.setVisibility(View.GONE);
        postDetailActivity.showErrorToast(postDetailActivity.getString(R.string.failed_edit_post));
    }
}
