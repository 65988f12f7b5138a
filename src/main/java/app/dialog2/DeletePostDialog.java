/*
 * Confirms deleting one post: the delete button shows a spinner and posts the post id to a delete
 * endpoint, and the server's reply decides the outcome. A body of exactly "success" shows a
 * success toast, closes the dialog and only then calls the listener's onDeleted. Any other body,
 * or a network error, shows a failure toast and closes the dialog without notifying the listener.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

public class DeletePostDialog extends Dialog {
    /**
     * Receives onDeleted only for a confirmed deletion, never after a failure or a cancel.
     */
    private final DeleteListener listener;

    public interface DeleteListener {
        void onDeleted();
    }

    final Context context;
    final UserPrefs session;

    final String postId;
    ProgressBar loadingBar;

    public DeletePostDialog(Context context, String momentId, DeleteListener listener) {
        super(context);
        this.context = context;
        this.postId = momentId;
        this.session = new UserPrefs(context);
        this.listener = listener;
    }

    /**
     * Sends one request per call, with post_id as its only parameter; loadingBar must already have
     * been found in onCreate because the success callback hides it.
     */
    private void deletePost() {
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/app/apis/global/moment/delete_moment_script.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        // The comparison is exact and case-sensitive, so a reply with surrounding
                        // whitespace or a JSON body counts as a failure.
                        if (response.equals("success")) {
                            CustomToast2.makeToast(context, context.getString(R.string.delete_post_success), Toast.LENGTH_LONG).show();
                            dismiss();
                            // Runs after dismiss, so the listener can refresh its screen without
                            // the dialog still showing.
                            listener.onDeleted();
                        } else {
                            CustomToast2.makeToast(context, context.getString(R.string.delete_post_failed), Toast.LENGTH_LONG).show();
                            dismiss();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, context.getString(R.string.delete_post_failed), Toast.LENGTH_LONG).show();
                        dismiss();
                    }
                }).send();
    }

    private void onDeleteClicked(View v) {
        loadingBar.setVisibility(View.VISIBLE);
        deletePost();
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_post_dialog);

        TextView deleteButton = findViewById(R.id.delete);
        TextView cancelButton = findViewById(R.id.cancel);
        loadingBar = findViewById(R.id.loadingBar);

        deleteButton.setOnClickListener(this::onDeleteClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }
}
