/*
 * Shows the signed-in user's account details, read from the app's private shared preferences, and
 * lets the user change the user name and password through two inline editor panels, each saved
 * with a Volley POST. onCreate fills the display views, wires the edit, cancel and back controls,
 * and settles email verification either from EmailVerificationChecker or by asking the server.
 * Each save handler checks input locally before calling its network method. On success the
 * response callback updates the display and session, then hides the editor, which also clears its
 * inputs. Back navigation closes an open editor first (password before user name) and only then
 * finishes the activity.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.EmailVerificationChecker;
import app.util.PasswordEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountSettingActivity extends AppCompatActivity {

    /**
     * Built in onCreate; its isEmailVerified result decides whether the server check in
     * checkEmailVerified runs at all.
     */
    EmailVerificationChecker emailVerificationChecker;
    /**
     * Encodes the typed passwords before they go into request parameters; it is created in
     * onCreate, so no request may be sent before that.
     */
    PasswordEncoder passwordHasher;

    /**
     * Only sendEmailVerification uses this field; the password and user-name requests each create
     * their own local dialog.
     */
    ProgressDialog progressDialog;

    TextView userNameDisplay,
            passwordDisplay,
            pinNumberDisplay,
            emailDisplay,
            phoneNumberDisplay;

    /**
     * Loaded from shared preferences in onCreate. userId is sent by changePassword, and password
     * holds the shown value, replaced after a successful change.
     */
    String  userId,
            userName,
            password,
            email;

    ImageView editUserNameIcon,
            editPasswordIcon,
            editPinIcon,
            editPhoneIcon;

    TextView emailVerifiedText;

    /**
     * Static, so one value is shared by every instance of this activity for the life of the
     * process. Both verification paths set it to true, and verifyEmail reads it to skip resending.
     */
    public static boolean emailVerified = false;

    /**
     * Kept GONE while unused; back navigation tests its visibility to decide whether to close it
     * or leave the screen.
     */
    RelativeLayout passwordEditContainer;
    TextView passwordErrorText, cancelPasswordButton;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;

    /**
     * Holds the new-name field and the current-password field; save_user_name reads both.
     */
    RelativeLayout userNameEditContainer;
    EditText userNameInput, passwordInput;
    TextView cancelUserNameButton;

    /**
     * Created during construction with this activity as context, before onCreate runs; every
     * request's getParams reads the user id and session key from it.
     */
    final SessionManager userSession = new SessionManager(this);

    /**
     * Sets the panel visible first and then attaches the height-scale animation, so the animation
     * plays as the panel appears.
     */
    private void showPasswordEditor() {
        Animation show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_show_by_height);
        passwordEditContainer.setVisibility(View.VISIBLE);
        passwordEditContainer.setAnimation(show);
    }

    private void showUserNameEditor() {
        Animation show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_show_by_height);
        userNameEditContainer.setVisibility(View.VISIBLE);
        userNameEditContainer.setAnimation(show);
    }

    private void changePassword() {
        // The removal of the stored password is only staged on this editor. apply() runs only in
        // the success branch, so a rejected or failed change leaves the saved value as it was.
        SharedPreferences.Editor sharedPreferencesEditor = getApplicationContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE).edit();
        sharedPreferencesEditor.remove("password");

        ProgressDialog progressDialog = new ProgressDialog(SettingAccountSettingActivity.this);
        progressDialog.setMessage(getString(R.string.saving_new_password));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // Not cancellable, so the user cannot act on the screen until the response or error
        // callback dismisses it.
        progressDialog.show();

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        com.android.volley.Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/app/edit_password_script.php", response -> {
            progressDialog.dismiss();

            // Only the exact body "success" counts; any other text, even with extra whitespace,
            // falls to the failure toast.
            if (response.equals("success")) {
                sharedPreferencesEditor.apply();
                // Reads the new password before hidePasswordEditor clears the field; swapping
                // these two steps would store and show an empty string.
                password = newPasswordInput.getText().toString();
                passwordDisplay.setText(password);
                Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
                hidePasswordEditor();
            }
            else {
                Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.password_not_changed), Toast.LENGTH_LONG).show();
            }

        },


                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.unable_change_password), Toast.LENGTH_LONG).show();
                })
        {
            // Volley calls getParams when it builds the request body, after changePassword has
            // returned, so the input fields are read at that later moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                // The old and new passwords both pass through the same encoder; user_id comes from
                // the preference-loaded field, not from the session.
                parameters.put("old_password", passwordHasher.encode(oldPasswordInput.getText().toString()));
                parameters.put("password", passwordHasher.encode(newPasswordInput.getText().toString()));
                parameters.put("user_id", userId);
                return parameters;
            }
        };
        // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier: 86400000 ms is 24 hours, and 0 retries means the request is sent once and
        // never resent.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                86400000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * Receives inputs that save_user_name has already checked; the password is used only to
     * authorise the change and is not stored.
     */
    private void changeUserName(String inputUserName, String inputPassword) {
        ProgressDialog progressDialog = new ProgressDialog(SettingAccountSettingActivity.this);
        progressDialog.setMessage(getString(R.string.saving_new_user_name));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        com.android.volley.Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/app/edit_user_name_script.php", response -> {
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // A result of 0 means success, 1 means the current password was wrong, and any
                // other value gives the generic failure toast. A body that is not JSON or lacks
                // "result" reaches the catch with that same toast.
                if (jsonObject.getInt("result") == 0) {
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.user_name_changed), Toast.LENGTH_LONG).show();
                    // The session and the on-screen name change only in the success branch, so a
                    // failure keeps the old name everywhere.
                    userSession.setUserName(inputUserName);
                    userNameDisplay.setText(inputUserName);
                    hideUserNameEditor();
                } else if (jsonObject.getInt("result") == 1) {
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.wrong_current_password), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.unable_to_change_user_name), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.unable_to_change_user_name), Toast.LENGTH_LONG).show();
            }

        },

                error -> {
                    progressDialog.dismiss();
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.unable_to_change_user_name), Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                // The user id is taken from the session here, unlike changePassword, which sends
                // the userId loaded from preferences.
                parameters.put("user_id", userSession.getUserId());
                parameters.put("user_name", inputUserName);
                parameters.put("password", passwordHasher.encode(inputPassword));
                return parameters;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                86400000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * Uses the shared progressDialog field. Any successful HTTP response shows the sent toast,
     * whatever its body says.
     */
    private void sendEmailVerification() {
        progressDialog = new ProgressDialog(SettingAccountSettingActivity.this);
        progressDialog.setMessage(getString(R.string.sending_email_verification));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        com.android.volley.Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/app/verify/send_email_verification_script.php", response -> {
            progressDialog.dismiss();
            Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.verification_email_sent), Toast.LENGTH_LONG).show();
        },

                error -> {
                    progressDialog.dismiss();
                    String errorString = null;

                    // The log text comes from the first case that matches: a connection failure, a
                    // timeout, the response body decoded as UTF-8, or else the exception message.
                    // The user sees the same toast in every case.
                    if (error instanceof com.android.volley.NetworkError) {
                        errorString = "Failed to connect to server";
                    } else if (error instanceof com.android.volley.TimeoutError) {
                        errorString = "Timeout for connection exceeded";
                    } else if (!(error.networkResponse == null || error.networkResponse.data == null || error.networkResponse.data.equals(""))) {
                        try {
                            errorString = new String(error.networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        errorString = error.getMessage();
                    }
                    Log.e("volley error", errorString);
                    Toast.makeText(SettingAccountSettingActivity.this, getString(R.string.failed_send_email_verification), Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                // Sends the display name and email held in the session, not the values shown on
                // screen.
                parameters.put("display_name", userSession.getDisplayName());
                parameters.put("email", userSession.getEmail());
                parameters.put("user_id", userSession.getUserId());

                return parameters;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                86400000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * Its View parameter fits an android:onClick handler. It does nothing once emailVerified is
     * true, so a verified account cannot trigger another email.
     */
    public void verifyEmail(View view) {
        if (!emailVerified) {
            sendEmailVerification();
        }
    }

    /**
     * Uses a dark bar when the system night mode or the session dark mode is on.
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices get gray instead
     * of white with dark icons.
     */
    private void applyStatusBarColor() {
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || new SessionManager(this).isDarkMode()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(SettingAccountSettingActivity.this, R.color.font_color_black_1));
        } else if (Build.VERSION.SDK_INT < 23) {
            getWindow().setStatusBarColor(ContextCompat.getColor(SettingAccountSettingActivity.this, R.color.colorGray));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(SettingAccountSettingActivity.this, R.color.colorWhite));
        }
    }

    /**
     * The session dark-mode flag wins; only when it is off does the app-wide default night mode
     * choose between the dark and light themes. It must run before super.onCreate so the theme
     * applies to inflated views.
     */
    private void applyTheme() {
        if (new SessionManager(SettingAccountSettingActivity.this).isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }
            else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Shows the progress bar while it waits. A verifiedEmail value of 1 marks the email as
     * verified; any other value leaves the label and flag as they are.
     */
    private void checkEmailVerified() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        com.android.volley.Request<String> request = new StringRequest(Request.Method.POST, "https://app-backend.example/app/verify/check_email_verified_script.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int verified = jsonObject.getInt("verifiedEmail");
                if (verified == 1) {
                    emailVerifiedText.setText(getString(R.string.email_verified));
                    emailVerified = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        },

                error -> {

                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                parameters.put("user_id", userSession.getUserId());
                parameters.put("email", userSession.getEmail());

                return parameters;
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                86400000,
                0,
                com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(request);
    }

    /**
     * Closes whichever editor is open, checking the password panel first; only when both are
     * hidden does it finish with a slide-out transition.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.password_edit_container).getVisibility() == View.VISIBLE) {
            hidePasswordEditor();
        }
        else if (userNameEditContainer.getVisibility() == View.VISIBLE){
            hideUserNameEditor();
        }
        else {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Looks the container up again by id; it is the same view as the field. Clearing all three
     * inputs makes the panel reopen blank.
     */
    private void hidePasswordEditor() {
        RelativeLayout passwordEditContainer = findViewById(R.id.password_edit_container);
        Animation hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_hide_by_height);
        passwordEditContainer.setVisibility(View.GONE);
        passwordEditContainer.setAnimation(hide);
        oldPasswordInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
    }

    /**
     * Clears both inputs, so a reopened user-name panel starts empty.
     */
    private void hideUserNameEditor() {
        Animation hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_hide_by_height);
        userNameEditContainer.setVisibility(View.GONE);
        userNameEditContainer.setAnimation(hide);
        userNameInput.setText("");
        passwordInput.setText("");
    }

    /**
     * Only checks that the new and confirm fields match, so two empty fields still pass and call
     * changePassword.
     */
    public void save_password(View view) {
        if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            changePassword();
        }
        else {
            Toast.makeText(this, getString(R.string.unable_change_password), Toast.LENGTH_LONG).show();
        }
    }

    public void save_user_name(View view) {
        // String.matches must cover the whole string, so the name needs at least 4 characters
        // drawn only from letters, digits, dot and underscore. The password needs at least 4
        // characters. For example "ab_1" with "pass" is sent, while "ab-1" gets a toast.
        if (userNameInput.getText().toString().length() < 4 || !userNameInput.getText().toString().matches("[a-zA-Z0-9._]*") || passwordInput.getText().toString().length() < 4) {
            if (userNameInput.getText().toString().length() < 4) {
                Toast.makeText(this, getString(R.string.invalid_user_name), Toast.LENGTH_LONG).show();
            }
            else if (!userNameInput.getText().toString().matches("[a-zA-Z0-9._]*")) {
                Toast.makeText(this, getString(R.string.user_name_length_error), Toast.LENGTH_LONG).show();
            }
            else if (passwordInput.getText().toString().length() < 4) {
                Toast.makeText(this, getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(this, getString(R.string.unable_to_change_user_name), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Reached only when all three checks pass; the raw password is passed in and encoded later
        // in getParams.
        changeUserName(userNameInput.getText().toString(), passwordInput.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the theme before super.onCreate and setContentView, because a theme set after
        // inflation does not style views already created.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_setting);
        applyStatusBarColor();

        emailVerificationChecker = new EmailVerificationChecker(this);
        passwordHasher = new PasswordEncoder();

        userNameDisplay = findViewById(R.id.user_name_display);
        passwordDisplay = findViewById(R.id.password_display);
        // Masks the password display, so the stored value shows as dots rather than plain text.
        passwordDisplay.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinNumberDisplay = findViewById(R.id.pin_number_display);
        emailDisplay = findViewById(R.id.email_display);
        phoneNumberDisplay = findViewById(R.id.phone_number_display);

        userNameEditContainer = findViewById(R.id.user_name_edit_container);
        userNameInput = findViewById(R.id.user_name_input);
        passwordInput = findViewById(R.id.password_input);
        cancelUserNameButton = findViewById(R.id.cancel3);

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        String displayName = preferences.getString("display_name", "");
        userName = preferences.getString("user_name", "");
        password = preferences.getString("password", "");
        String pin = preferences.getString("pin_number", "");
        email = preferences.getString("email", "");
        String phoneNumber = preferences.getString("phone_number", "");

        userNameDisplay.setText(userName);

        // With no stored password, the literal "password" is shown so the masked field still shows
        // a row of dots.
        if (password.equals("")) {
            passwordDisplay.setText("password");
        }
        else {
            passwordDisplay.setText(password);
        }

        emailDisplay.setText(email);

        editUserNameIcon = findViewById(R.id.edit1);
        editPasswordIcon = findViewById(R.id.edit2);
        editPinIcon = findViewById(R.id.edit3);
        // The verification label is bound to the edit4 view id, alongside the edit icons.
        emailVerifiedText = findViewById(R.id.edit4);
        editPhoneIcon = findViewById(R.id.edit5);

        passwordEditContainer = findViewById(R.id.password_edit_container);
        oldPasswordInput = findViewById(R.id.password_input1);
        newPasswordInput = findViewById(R.id.password_input2);
        confirmPasswordInput = findViewById(R.id.password_input3);
        passwordErrorText = findViewById(R.id.password_error_1);
        cancelPasswordButton = findViewById(R.id.cancel2);

        // A locally known verified state skips the network check; otherwise checkEmailVerified
        // asks the server and may set the same label and flag.
        if (emailVerificationChecker.isEmailVerified()) {
            emailVerifiedText.setText(getString(R.string.email_verified));
            emailVerified = true;
        }
        else {
            checkEmailVerified();
        }

        editUserNameIcon.setOnClickListener(view -> showUserNameEditor());

        cancelUserNameButton.setOnClickListener(view -> hideUserNameEditor());

        editPasswordIcon.setOnClickListener(view -> showPasswordEditor());

        // Also hides the soft keyboard through the confirm field's window token, since closing the
        // panel alone leaves it open.
        cancelPasswordButton.setOnClickListener(view -> {
            hidePasswordEditor();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs only when the confirm field changes, comparing it with the new password;
                // editing the new-password field afterwards does not update the error label.
                if (editable.toString().equals(newPasswordInput.getText().toString())) {
                    passwordErrorText.setVisibility(View.GONE);
                }
                else {
                    passwordErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView actionBarBackIcon = findViewById(R.id.actionBarBack);

        // Repeats the onBackPressed order: password editor, then user-name editor, then finish.
        actionBarBackIcon.setOnClickListener(v -> {
            if (findViewById(R.id.password_edit_container).getVisibility() == View.VISIBLE) {
                hidePasswordEditor();
            }
            else if (userNameEditContainer.getVisibility() == View.VISIBLE) {
                hideUserNameEditor();
            }
            else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
}
