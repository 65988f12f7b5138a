/*
 * Lets a user set a new password after account recovery. onCreate reads the user name, recovery
 * code and a reset flag from the intent. reset_password checks the two fields and passes the
 * password to submitNewPassword, which encodes it and POSTs it with the name and code. A success
 * value of 1 shows a toast and closes the screen. Back presses go through a confirmation dialog,
 * and only its onExitConfirmed closes the screen; the request queue is made on first submit and
 * stopped in onDestroy.
 */
package com.daltetec.sestyc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity
        implements DeleteCommentDialog.DeleteCommentListener {

    /**
     * Set from the reset extra, default false, and used only to choose which of the two reset
     * endpoints submitNewPassword posts to.
     */
    boolean isSecondaryReset = false;
    String recoverCode;
    String userName;
    EditText passwordField, confirmPasswordField;
    RequestQueue requestQueue;

    /**
     * The progress dialog cannot be cancelled and is dismissed on both the response and error
     * paths. A body without an integer success key goes to the JSONException branch and shows the
     * unstable-connection toast, the same as a network error.
     */
    private void submitNewPassword(final String newPasswordString) {
        final app.util.PasswordEncoder hasher = new app.util.PasswordEncoder();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.reset_password));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String url;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        if (isSecondaryReset) {
            url = "https://social.example/app/reset_password_script.php";
        } else {
            url = "https://social.example/app/reset_password_secondary_script.php";
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");

                        if (success == 1) {
                            Toast.makeText(ResetPasswordActivity.this, ResetPasswordActivity.this.getString(R.string.password_reset_success), Toast.LENGTH_LONG).show();
                            finish();

                        } else {
                            Toast.makeText(ResetPasswordActivity.this, ResetPasswordActivity.this.getString(R.string.password_reset_failed), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ResetPasswordActivity.this, ResetPasswordActivity.this.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(ResetPasswordActivity.this, ResetPasswordActivity.this.getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_name", userName);
                params.put("recover_code", recoverCode);
                // Only the encoded form of the password is sent; PasswordEncoder produces it when
                // Volley builds the body.
                params.put("new_password", hasher.encode(newPasswordString));

                return params;
            }
        };
        // A single attempt with a 24-hour (86,400,000 ms) timeout, so the non-cancellable progress
        // dialog stays until the server answers or that time passes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000,
                0, 1f));

        requestQueue.add(stringRequest);
    }

    /**
     * From API 23 the light-status-bar flag switches the icons to dark, which suits the white bar.
     * Older versions lack that flag, so a gray bar is used to keep the default light icons
     * visible.
     */
    private void applyStatusBarStyle() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
        }
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    /**
     * Closing the confirmation without confirming keeps the user on this screen.
     */
    @Override
    public void onDialogDismissed() {

    }

    /**
     * Both the system back and the toolbar arrow land here, and neither leaves directly; only
     * onExitConfirmed finishes. If the dialog has no window, nothing is shown and back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        Dialog cancelConfirmation = new DeleteCommentDialog(this,
                getString(R.string.recover_password_cancel_title),
                getString(R.string.recover_password_cancel_description));

        if (cancelConfirmation.getWindow() != null) {
            ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            cancelConfirmation.getWindow().setBackgroundDrawable(drawable);

            cancelConfirmation.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        applyStatusBarStyle();

        isSecondaryReset = getIntent().getBooleanExtra("reset",
                false);
        userName = getIntent().getStringExtra("userName");
        recoverCode = getIntent().getStringExtra("recover_code");

        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.password2);

        ImageView back = findViewById(R.id.actionBarBack);
        back.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers once the screen is destroyed.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Submits only when the first field is non-empty and both fields match exactly. Examples: an
     * empty first field gives the enter-password toast whatever the second holds; abc and abd give
     * the not-confirmed toast; abc and abc submit.
     */
    public void reset_password(View view) {
        String password = passwordField.getText().toString();
        String password2 = confirmPasswordField.getText().toString();

        if (password.length() > 0 && password.equals(password2)) {
            submitNewPassword(password);
        } else {
            if (password.length() == 0) {
                Toast.makeText(this, getString(
                        R.string.please_enter_new_password),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, getString(
                        R.string.new_password_not_confirmed),
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
}
