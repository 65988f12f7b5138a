/*
 * Lets a user recover a password in two steps: send_recovery_password checks the typed user name
 * and POSTs it so the backend emails a recovery code, and on success the screen swaps to a code
 * field. recover_password accepts exactly six characters, and verifyRecoveryCode checks them with
 * the backend; a match opens ResetPasswordActivity with the user name, the code and the "reset"
 * flag from the starting intent, then finishes. Both requests share one lazily created Volley
 * queue that onDestroy stops. Back presses go through a confirmation dialog whose onExitConfirmed
 * callback closes the screen.
 */
package com.daltetec.sestyc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements DeleteCommentDialog.DeleteCommentListener {
    EditText userNameInput, recoveryCodeInput;
    LinearLayout recoveryCodeContainer, usernameContainer;

    String recoveryCode = "", userNamePattern;
    boolean isReset = false;
    boolean codeSent = false;
    private RequestQueue requestQueue;

    /**
     * Creates the queue on first use; because onDestroy sets it back to null, a later call would
     * build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping and clearing the queue before super.onDestroy keeps queued requests from being
        // dispatched for a destroyed screen.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Appends six digits, each from 0 to 9, to the field; it starts empty, so the one call in
     * onCreate leaves a six-character string such as "041937", while a second call would make it
     * twelve.
     */
    private void generateRecoveryCode() {
        for (int i = 0; i < 6; i++) {
            SecureRandom rand = new SecureRandom();
            int randomNumber = rand.nextInt(10);
            recoveryCode = recoveryCode + String.valueOf(randomNumber);
        }
    }

    private void sendRecoveryEmail(String userName) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending recovery email");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = getRequestQueue();
        Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/api/recover_password_script_new.php", response -> {
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response);


                int success = jsonObject.getInt("success");

                // Only a "success" value of 1 moves on; any other integer shows the failure toast,
                // and a missing key or a non-JSON body is reported as a connection problem.
                if (success == 1) {
                    if (!codeSent) {
                        codeSent = true;
                    }
                    // Also reached after a resend, which calls this method again.
                    showRecoveryCodeEntry();
                    Toast.makeText(this, getString(R.string.recovery_code_send_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.recovery_code_send_failed), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressDialog.dismiss();
            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_name", userName);
                return params;
            }
        };
        // long timeout and no retries so the recovery email is not sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * From API 23 the light-status-bar flag draws dark icons, so the bar can be white; older
     * versions cannot darken the icons and get a gray bar instead.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
        }
    }

    private void showRecoveryCodeEntry() {
        usernameContainer.setVisibility(View.GONE);
        recoveryCodeContainer.setVisibility(View.VISIBLE);
        TextView resendCode = findViewById(R.id.resend_recovery_code);
        // The resend link hides itself when tapped and resends to whatever user name is typed now;
        // nothing here shows it again, so it works once per visit to this screen.
        resendCode.setOnClickListener(v -> {
            resendCode.setVisibility(View.GONE);
            sendRecoveryEmail(userNameInput.getText().toString());
        });
    }

    /**
     * The parameter is the typed code and hides the field of the same name, so the field is
     * neither sent nor forwarded here.
     */
    private void verifyRecoveryCode(String recoveryCode) {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        getRequestQueue().add(new StringRequest(Request.Method.POST, "https://app-backend.example/api/verify_recovery_code_script.php", response -> {
            progressBar.setVisibility(View.GONE);
            Log.e("recover_code", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // This endpoint reports its outcome under "result" rather than "success"; only 1
                // opens the reset screen.
                int success = jsonObject.getInt("result");
                if (success == 1) {
                    Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("userName", userNameInput.getText().toString());
                    intent.putExtra("reset", isReset);
                    intent.putExtra("recover_code", recoveryCode);
                    startActivity(intent);
                    // finish removes this screen, so going back from the reset screen does not
                    // return here.
                    finish();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.wrong_recovery_code), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.recovery_code_send_failed), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.recovery_code_send_failed), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_name", userNameInput.getText().toString());
                parameters.put("recover_code", recoveryCode);
                return parameters;
            }
        });
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: the dialog asks for confirmation, and only its
        // onExitConfirmed callback calls finish.
        Dialog dialog = new DeleteCommentDialog(this, getString(R.string.recover_password_cancel_title), getString(R.string.recover_password_cancel_description));
        // If the dialog has no window, nothing is shown and the back press does nothing.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        applyStatusBarStyle();
        generateRecoveryCode();
        isReset = getIntent().getBooleanExtra("reset", false);

        usernameContainer = findViewById(R.id.usernameInputContainer);
        recoveryCodeContainer = findViewById(R.id.recoveryCodeEntry);
        userNameInput = findViewById(R.id.user_name);
        recoveryCodeInput = findViewById(R.id.recovery_code);
        // The pattern allows only lowercase letters, digits, dots and underscores, and because of
        // the star it also matches an empty name.
        userNamePattern = "[a-z0-9._]*";

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Exactly six characters go to the server; an empty field gets one prompt and any other
     * length, such as 4 or 8, gets another.
     */
    public void recover_password(View view) {
        if (recoveryCodeInput.getText().toString().length() == 6) {
            verifyRecoveryCode(recoveryCodeInput.getText().toString());
        } else {
            if (recoveryCodeInput.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.please_enter_recovery_code), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.please_complete_recovery_code), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void send_recovery_password(View view) {
        // An empty name passes the pattern and reaches the length check: "" gives the length
        // error, while "Bob" fails the pattern on its capital letter and gets the invalid-name
        // toast.
        if (userNameInput.getText().toString().matches(userNamePattern)) {
            if (userNameInput.length() > 0) {
                sendRecoveryEmail(userNameInput.getText().toString());
            } else if (userNameInput.getText().toString().length() == 0) {
                Toast.makeText(this, getString(R.string.user_name_length_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.invalid_user_name), Toast.LENGTH_LONG).show();
        }
    }
}
