/*
 * Runs the sign-up screen. Four text fields are checked as the user types, and the register button
 * is enabled only once all of them pass. Submitting posts the username, email, encoded password
 * and a device id to the backend. Result 0 then logs the new account in with a second request and
 * opens the main screen, while results 1 and 2 mark the username or email as taken. The Google
 * path reads the account email, signs out of Google again and asks the backend whether that email
 * has an account: if so, it stores the profile and loads user data before message restore;
 * otherwise it passes the email to the Google registration screen. All requests share one lazily
 * created Volley queue, and a progress bar or non-cancelable dialog marks each request in flight
 * while the inputs are made non-focusable.
 */
package com.daltetec.sestyc.Activities.Login.Register;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.push.AnalyticsEvents;
import app.encoding.ReverseEncoder;
import navigation.ActivityNavigator;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.PasswordEncoder;
import app.util.PreUserLogger;
import app.util.UserPrefs;
import app.util.VerificationPrefs;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.Login.LoginActivityNew;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.RestoreMessagesActivity;
import com.daltetec.sestyc.Activities.OnBoarding.OnBoardingActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the registration form and the Google sign-in entry point; the screen state lives in
 * the view fields and the validity flags below, all shared by the text watchers and the network
 * handlers.
 */
public class RegisterActivity extends AppCompatActivity {
    EditText emailInput, userNameInput, passwordInput, confirmPasswordInput ;
    TextInputLayout emailInputLayout, userNameInputLayout, passwordInputLayout, confirmPasswordInputLayout;
    TextView registerButton, emailErrorText, emailHelperText,  userNameErrorText, userNameHelperText, passwordLengthHelper, passwordNumberHelper, passwordCapitalHelper, passConfirmErrorText;
    ImageView emailErrorLogo, userNameErrorLogo, passwordLengthPass, passwordNumberPass, passwordCapitalPass, passConfirmErrorLogo;
    RelativeLayout registerButtonContainer;
    /**
     * Panels shown or hidden beneath each input; the watchers and dispatchTouchEvent toggle their
     * visibility, and the icons and texts inside them switch between green pass and red or grey
     * states.
     */
    ConstraintLayout emailErrorField, userNameErrorField, passwordHelperField, passConfirmErrorField;
    ProgressBar progressBar;

    /**
     * Set in onResume and cleared in onDestroy, so it is non-null only while this activity has
     * resumed and not yet been destroyed; onCreate uses the matching field on OnBoardingActivity
     * the same way.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity = null;


    /**
     * Allows only lowercase letters, digits, dot and underscore; the star also accepts an empty
     * string, so the separate length check of at least 4 is what rejects short names.
     */
    final String userNameRegex = "[a-z0-9._]*";
    /**
     * Requires a local part, an at sign, then zero or more dot-separated labels and a final dot
     * followed by letters only, so a domain without any dot fails, as does a top-level part
     * containing a digit.
     */
    final String emailRegex = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * The lookahead needs at least one digit anywhere, and matches() is applied to the whole
     * input, so "abc1" passes and "abcd" fails.
     */
    final Pattern digitPattern = Pattern.compile("^(?=.*\\d).+$");
    /**
     * Needs at least one lowercase and one uppercase letter anywhere; "aB" passes, "ab" and "AB"
     * fail.
     */
    final Pattern mixedCasePattern = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z]).+$");

    /**
     * Null until the first request; each sender creates it on demand, and every later request
     * reuses the same queue.
     */
    RequestQueue requestQueue;

    /**
     * Gate read by onGoogleButtonClicked; signOutGoogle sets it to true when no account is
     * remembered or after a sign-out completes, and to false when no client exists to sign out
     * with.
     */
    boolean canSignInWithGoogle = false;
    GoogleSignInOptions signInOptions;
    GoogleSignInClient googleSignInClient;

    final int initialMode = 0;

    /**
     * Validity flags start true so no panel is held open before typing; a flag is false only while
     * its field holds non-empty invalid text, and the other fields' watchers then leave that
     * field's panel visible.
     */
    boolean emailValid = true;
    boolean userNameValid = true;
    boolean passwordValid = true;
    boolean confirmPasswordValid = true;
    /**
     * Both are created in onCreate and then used by the email-check and user-data handlers, which
     * therefore depend on onCreate having run.
     */
    private VerificationPrefs appSettings;
    private UserPrefs userStore;

    /**
     * Animates the person icon to full scale, and slides the second icon to its resting position
     * while fading it in, starting from whatever scale, offset and alpha the views had beforehand.
     */
    private void animateLogo(){
        final ImageView icPerson = findViewById(R.id.ic_person);
        final ImageView icWoi = findViewById(R.id.ic_woi);
        icPerson.animate().scaleX(1f).scaleY(1f);
        Animation anim_bounce = AnimationUtils.loadAnimation(this, R.anim.anim_bounce);
        // The listener chains the two effects so the bounce starts only when the slide and fade
        // finish, not during it.
        icWoi.animate().translationX(0).alpha(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                icWoi.startAnimation(anim_bounce);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Clears any remembered Google account first, then builds the client that
     * onGoogleButtonClicked and signOutGoogle use.
     */
    private void setUpGoogleSignIn(){

        GoogleSignInAccount signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        // The first time this runs, googleSignInClient has not been assigned yet. With no
        // remembered account, Google sign-in is enabled. With a remembered account, signOutGoogle
        // takes its branch that disables Google sign-in and shows a toast.
        signOutGoogle(signedInAccount);

        // requestEmail makes the account carry its email address, which checkEmailAvailability
        // needs; without it getEmail would yield null and that method would only show the error
        // toast.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

    }

    /**
     * Must run before setUpTextWatchers and before any handler, since they all dereference these
     * fields without null checks.
     */
    private void bindViews() {
        emailInput = findViewById(R.id.email_input);
        userNameInput = findViewById(R.id.user_name_input);
        passwordInput = findViewById(R.id.password_input);
        confirmPasswordInput = findViewById(R.id.confirm_password_input);

        emailInputLayout = findViewById(R.id.text_input_layout_email);
        userNameInputLayout = findViewById(R.id.text_input_layout_user_name);
        passwordInputLayout = findViewById(R.id.text_input_layout_password);
        confirmPasswordInputLayout = findViewById(R.id.text_input_layout_confirm_password);

        registerButton = findViewById(R.id.register_button);
        registerButtonContainer = findViewById(R.id.register_button_container);
        progressBar = findViewById(R.id.progressBar);

        emailErrorText = findViewById(R.id.email_error_text);
        emailHelperText= findViewById(R.id.email_helper_text);
        emailErrorLogo = findViewById(R.id.email_error_logo);
        emailErrorField = findViewById(R.id.email_error_field);

        userNameErrorText = findViewById(R.id.username_error_text);
        userNameHelperText= findViewById(R.id.username_helper_text);
        userNameErrorLogo = findViewById(R.id.username_error_logo);
        userNameErrorField = findViewById(R.id.username_error_field);

        passwordLengthPass = findViewById(R.id.password_length_pass);
        passwordNumberPass = findViewById(R.id.password_number_pass);
        passwordCapitalPass = findViewById(R.id.password_capital_pass);

        passwordLengthHelper = findViewById(R.id.password_length_helper);
        passwordNumberHelper = findViewById(R.id.password_number_helper);
        passwordCapitalHelper = findViewById(R.id.password_capital_helper);
        passwordHelperField = findViewById(R.id.password_helper_field);

        passConfirmErrorText = findViewById(R.id.passconfirm_error_text);
        passConfirmErrorLogo = findViewById(R.id.passconfirm_error_logo);
        passConfirmErrorField = findViewById(R.id.passconfirm_error_field);
    }


    /**
     * Maps the register script's result code: 0 means the account was created, 1 and 2 mark the
     * username or email as taken, and any other value is treated as a connection problem.
     */
    private void showValidationError(int error){
            if (error == 0) {
                // Registration succeeded, so the same credentials are sent straight to the login
                // script.
                loginWithCredentials();
            } else if (error == 1) {
                // user_name not available
                userNameErrorField.setVisibility(View.VISIBLE);
                userNameErrorLogo.setVisibility(View.VISIBLE);
                userNameErrorLogo.setImageResource(R.drawable.ui_error_field_circle);
                // userNameValid is left unchanged here, so when it is true, typing in any other
                // field hides this message again through that field's beforeTextChanged.
                userNameErrorText.setText(getString(R.string.user_name_not_available));
                userNameErrorText.setTextColor(getResources().getColor(R.color.notif_color_red));
            } else if (error == 2){
                // email not available
                emailErrorField.setVisibility(View.VISIBLE);
                emailErrorLogo.setVisibility(View.VISIBLE);
                emailErrorLogo.setImageResource(R.drawable.ui_error_field_circle);
                emailErrorText.setText(getString(R.string.email_not_available));
                emailErrorText.setTextColor(getResources().getColor(R.color.notif_color_red));
            }
            else {
                // unknown error
                CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }

    }

    /**
     * Returns the stored FCM token when one exists, otherwise a generated id. Every call also
     * overwrites the stored login key with the ReverseEncoder encoding of the returned id. It is
     * called from getParams, so this happens when Volley builds the request body, not when the
     * request is queued.
     */
    private String getOrCreateFcmId() {
        // create fcmId once the appbases hasn't generate one
        UserPrefs mUserPrefs = new UserPrefs(getApplicationContext());
        String fcmId;

        // An empty stored token is taken to mean that none has been issued yet.
        if (mUserPrefs.getFcmToken().length() > 0){
            fcmId = mUserPrefs.getFcmToken();
        } else {

            // The generated id is not saved as a token, so a later call without a token builds a
            // new id from the then-current time, which may differ from this one.
            fcmId = "HARDCODED_FCM_ID_" + Base64Utils.encodeBase64(generateTimestampId());
        }

        ReverseEncoder reverseEncoder = new ReverseEncoder(this);
        // The key derived here is what checkEmailAvailability sends as session_key once this call
        // has run.
        String longlivedKey = reverseEncoder.encode(fcmId);
        mUserPrefs.setLoginKey(longlivedKey);
        return fcmId;
    }

    /**
     * Builds a time-based id as a 12-digit yyyyMMddHHmm block followed by the 19-character
     * yyyy-MM-dd'T'HH:mm:ss form of the same instant, giving 31 characters that only change from
     * second to second.
     */
    private String generateTimestampId() {
        final long millis = System.currentTimeMillis();
        final String ms = " a";
        final Format dtime = new SimpleDateFormat("hh:mm" + ms);
        final Format dtimeYear = new SimpleDateFormat("yyyy");
        final Format dtimeMonth = new SimpleDateFormat("MM");
        final Format dtimeDate = new SimpleDateFormat("dd");
        final Format dtimeHour = new SimpleDateFormat("HH");
        final Format dtimeMinute = new SimpleDateFormat("mm");

        String id;
        try {
            // SimpleDateFormat.format accepts a Number as epoch milliseconds, so the long is valid
            // here. If it were rejected, the id falls back to 25 random characters.
            id = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(millis);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            id = generateRandomString();
        }

        // The compact digits are prefixed in every case, including the random fallback, so the id
        // always starts with the 12-digit minute stamp.
        id = dtimeYear.format(millis) + dtimeMonth.format(millis) + dtimeDate.format(millis) + dtimeHour.format(millis) + dtimeMinute.format(millis) + id;

        return id;
    }


    /**
     * Handles three cases. No account re-enables Google sign-in at once. An account plus a client
     * signs out asynchronously and re-enables sign-in when that completes. An account with no
     * client disables Google sign-in and shows a toast.
     */
    private void signOutGoogle(GoogleSignInAccount signedInAccount) {

        if (signedInAccount == null) {
            canSignInWithGoogle = true;
        } else {

            if (googleSignInClient != null){
                // Registering with the activity ties the listener to this activity's lifecycle, so
                // the callback does not arrive after the activity has stopped.
                googleSignInClient.signOut().addOnCompleteListener(this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                onGoogleSignOutComplete(task);
                            }
                        });
            } else {
                canSignInWithGoogle = false;
                CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Reads the Google email and ends the Google session. It then posts the email with the device
     * id and login key, and routes the reply to handleEmailCheckResponse or handleEmailCheckError.
     */
    private void checkEmailAvailability(GoogleSignInAccount signInAccount) {

        final String googleEmail = signInAccount.getEmail();
        String googleFullName = signInAccount.getDisplayName();

        // Sign-out starts before the backend check. Only googleEmail, captured above, is used
        // afterwards, so the check does not depend on the Google session staying open.
        signOutGoogle(signInAccount);

        if (googleEmail != null){


            // The dialog cannot be cancelled, so the screen stays blocked until one of the two
            // handlers dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.checking_email_availability));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();


            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(this);
            }

            // On success the response string goes to handleEmailCheckResponse together with this
            // dialog and the captured email; network failures go to handleEmailCheckError.
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/app/google_email_check_script.php",
                    response -> handleEmailCheckResponse(progressDialog, googleEmail, response),
                    error -> handleEmailCheckError(progressDialog, error)){
                @Override
                protected Map<String, String> getParams() {
                    UserPrefs UserPrefs = new UserPrefs(RegisterActivity.this);
                    Map<String, String> data = new HashMap<>();
                    data.put("email", googleEmail);
                    // The fcm_token entry is built before session_key, and getOrCreateFcmId stores
                    // a fresh login key on each call. The session_key read on the next line
                    // therefore comes after that store.
                    data.put("fcm_token", getOrCreateFcmId());
                    data.put("session_key", UserPrefs.getLoginKey());
                    return data;
                }
            };
            // 86400000 ms is 24 hours of socket timeout, with 0 retries and a backoff multiplier
            // of 1, so a slow server is waited on once rather than retried.
            request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
            requestQueue.add(request);
        } else {
            CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Unwraps the sign-in task; a non-null account continues to the backend email check, while a
     * null account or an ApiException shows the Google error toast.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {


        try {
            GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
            if (signInAccount != null) {
                checkEmailAvailability(signInAccount);
            } else {
                CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
            }

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(getApplication().getPackageName(), "signInResult:failed code=" + e.getStatusCode());
            // Passing null only sets canSignInWithGoogle to true, so the button can be tapped
            // again after a failed attempt.
            signOutGoogle(null);
            CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Greys out the button and makes it unclickable; the click listener stays attached, so
     * updateRegisterButtonState can re-enable it.
     */
    private void disableRegisterButton() {
        registerButtonContainer.setBackgroundResource(R.drawable.login_button_disabled);
        registerButton.setClickable(false);
    }

    /**
     * Re-reads all four inputs rather than trusting the flags. The gate is: username at least 4
     * characters and matching its regex, non-empty email matching its regex, password at least 4
     * characters, and confirmation exactly equal. For example, "abcd" typed in both password
     * fields passes it.
     */
    private void updateRegisterButtonState() {
        final boolean isUsernameValid = userNameInput.getText().toString().length() >= 4 && userNameInput.getText().toString().matches(userNameRegex);
        final boolean isEmailValid = emailInput.getText().toString().length() > 0 && emailInput.getText().toString().matches(emailRegex);
        final boolean isPasswordValid = passwordInput.getText().toString().length() >= 4;
        final boolean isPasswordMatched = passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString());


        if (isUsernameValid && isEmailValid && isPasswordValid && isPasswordMatched) {
            registerButtonContainer.setBackgroundResource(R.drawable.login_button_enabled);
            // setOnClickListener also makes the view clickable again, which is what reverses
            // setClickable(false) from disableRegisterButton.
            registerButton.setOnClickListener(this::onRegisterClicked);
        } else {
            registerButtonContainer.setBackgroundResource(R.drawable.login_button_disabled);
            registerButton.setClickable(false);
        }
    }

    /**
     * Whole-string match with the mixed-case lookaheads; an empty input fails because of the
     * trailing ".+".
     */
    private boolean hasMixedCase(String input) {
        return (mixedCasePattern.matcher(input).matches());
    }

    /**
     * Whole-string match with the digit lookahead; empty input fails for the same reason.
     */
    private boolean hasDigit(String input) {
        return (digitPattern.matcher(input).matches());
    }

    /**
     * The task's outcome is not inspected; any completed sign-out re-enables the Google button
     * through the null-account branch.
     */
    private void onGoogleSignOutComplete(Task<Void> task) {
        signOutGoogle(null);
    }



    /**
     * Dismisses the check dialog, then parses the backend reply. Result 0 means the email already
     * has an account: the profile is stored and user data is fetched. Any other result opens
     * Google registration with the email.
     */
    private void handleEmailCheckResponse(ProgressDialog progressDialog, final String googleEmail, String response) {
        if (!isFinishing() || !isDestroyed()){
            // Dismissal is wrapped so that an exception from a dialog whose window is already gone
            // does not stop the response handling below.
            try{
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        try{

            JSONObject json = new JSONObject(response);

            // A reply without a "result" integer throws JSONException and ends in the Google error
            // toast.
            switch (json.getInt("result")) {
                case 0: // email exist
                    // All fields are read before anything is written, so a missing or mistyped key
                    // throws before markVerified or the editor runs and leaves stored data
                    // untouched.
                    final String USER_ID = String.valueOf(json.getInt("user_id"));
                    final String USER_NAME = json.getString("user_name");
                    final String DISPLAY_NAME = json.getString("display_name");
                    final String DISPLAY_STATUS = json.getString("display_status");
                    final String DISPLAY_PICTURE = json.getString("display_picture");
                    final int IS_VERIFIED = json.getInt("verification");
                    final String DISPLAY_URL = json.getString("display_url");

                    // save data into shared preferences
                    appSettings.markVerified(IS_VERIFIED);

                    // apply() writes asynchronously; the values are kept in memory at once for
                    // later reads through the same preferences.
                    final SharedPreferences.Editor editor = AppPreferences.sharedPreferences(RegisterActivity.this).edit();
                    editor.putString("user_id",USER_ID);
                    editor.putString("display_name",DISPLAY_NAME);
                    editor.putString("display_status", DISPLAY_STATUS);
                    editor.putString("display_picture", DISPLAY_PICTURE);
                    editor.putString("email",googleEmail);
                    editor.putString("user_name", USER_NAME);
                    editor.putString("display_url", DISPLAY_URL);
                    editor.apply();

                    // The flow continues in fetchUserData, which shows its own dialog and ends by
                    // opening RestoreMessagesActivity.
                    fetchUserData(USER_ID);

                    AnalyticsEvents.logLogin(RegisterActivity.this, "GOOGLE_LOGIN");

                    break;

                // Every result other than 0 lands here, including any error code the server might
                // send.
                default: // email doesn't exist, jump to google register
                    // This activity is not finished, so going back from Google registration
                    // returns to this screen.
                    final Intent intent = new Intent(RegisterActivity.this, RegisterGoogleActivity.class);
                    intent.putExtra("email", googleEmail);
                    startActivity(intent);
                    overridePendingTransition(0,0);
            }

        } catch (JSONException e){
            e.printStackTrace();
            CustomToast2.makeToast(RegisterActivity.this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only the dialog is cleaned up; Google sign-in was already ended in checkEmailAvailability,
     * and the flag is restored once that sign-out completes.
     */
    private void handleEmailCheckError(ProgressDialog progressDialog, VolleyError error) {
        CustomToast2.makeToast(RegisterActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    /**
     * Every tap funnels through submitRegistration, which drops taps while a request is in flight.
     */
    private void onRegisterClicked(View view) {
        submitRegistration();
    }

    /**
     * Opens the login screen with an empty "task" extra and keeps this activity in the back stack.
     */
    private void onLoginClicked(View view){
        Intent intent = new Intent(RegisterActivity.this, LoginActivityNew.class);
        intent.putExtra("task", "");
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in , R.anim.fade_out);
    }

    /**
     * Ignores taps until canSignInWithGoogle is true. Request code 0 must stay equal to the value
     * checked in onActivityResult, or the result is never handled.
     */
    private void onGoogleButtonClicked(View v) {
        if (canSignInWithGoogle) {
            int RC_SIGN_IN = 0;
            startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }


    /**
     * Second step after a successful registration. It re-enables the inputs, and on result 1 it
     * stores the returned profile and replaces the whole task with MainActivity.
     */
    private void handleLoginResponse(ProgressDialog progressDialog, UserPrefs mUserPrefs, String response) {
        progressDialog.dismiss();

        // setFocusableInTouchMode(true) also makes each view focusable, which undoes the
        // setFocusable(false) calls made before the request.
        userNameInput.setFocusableInTouchMode(true);
        emailInput.setFocusableInTouchMode(true);
        passwordInput.setFocusableInTouchMode(true);
        confirmPasswordInput.setFocusableInTouchMode(true);

        try {
            final JSONObject json = new JSONObject(response);
            // Only result 1 counts as success; any other value, or an unparseable reply, shows the
            // login-failed toast and leaves the form filled.
            if (json.getInt("result") == 1){

                // These flags tell later screens this is both a first start and a newly created
                // account.
                ActivityNavigator.setFirstStartFlag(RegisterActivity.this, true);
                ActivityNavigator.setNewAccountFlag(RegisterActivity.this, true);

                mUserPrefs.setUserId(json.getString("user_id"));
                mUserPrefs.setDisplayPicture(json.getString("display_picture"));
                mUserPrefs.setDisplayName(json.getString("display_name"));
                mUserPrefs.setDisplayStatus(json.getString("display_status"));
                mUserPrefs.setDisplayUrl(json.getString("display_url"));
                // Username and email come from the still-filled inputs rather than from the
                // response.
                mUserPrefs.setUserName(userNameInput.getText().toString());
                mUserPrefs.setEmail(emailInput.getText().toString());


                final Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the main screen cannot return to registration; finish() ends this one
                // explicitly as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            } else {
                CustomToast2.makeToast(RegisterActivity.this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(RegisterActivity.this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * A network failure restores the inputs and shows the same message as a rejected login, so the
     * user can resubmit.
     */
    private void handleLoginError(ProgressDialog progressDialog, VolleyError error) {
        progressDialog.dismiss();

        userNameInput.setFocusableInTouchMode(true);
        emailInput.setFocusableInTouchMode(true);
        passwordInput.setFocusableInTouchMode(true);
        confirmPasswordInput.setFocusableInTouchMode(true);

        CustomToast2.makeToast(RegisterActivity.this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Hides the busy indicator and restores the inputs before acting on the result, so a later
     * submit is possible whatever the outcome; an unparseable reply goes to the failure screen.
     */
    private void handleRegisterResponse(String response) {
        progressBar.setVisibility(View.GONE);
        userNameInput.setFocusableInTouchMode(true);
        emailInput.setFocusableInTouchMode(true);
        passwordInput.setFocusableInTouchMode(true);
        confirmPasswordInput.setFocusableInTouchMode(true);
        try {
            showValidationError(new JSONObject(response).getInt("result"));
        } catch (JSONException e) {
            e.printStackTrace();
            showRegisterFailed();
        }
    }

    /**
     * Network failures take the same route as an unparseable reply: inputs restored, then the
     * failure screen.
     */
    private void handleRegisterError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        userNameInput.setFocusableInTouchMode(true);
        emailInput.setFocusableInTouchMode(true);
        passwordInput.setFocusableInTouchMode(true);
        confirmPasswordInput.setFocusableInTouchMode(true);
        showRegisterFailed();
    }

    /**
     * Stores the user's likes, follows and saved posts as individual preference keys, then always
     * continues to message restore and finishes this activity.
     */
    private void handleUserDataResponse(ProgressDialog progressDialog, String response) {

        // The raw response is stored before parsing, so it is kept even if the JSON below fails to
        // parse.
        userStore.setMomentLikeData(response);

        try {
            JSONObject json = new JSONObject(response);
            final SharedPreferences.Editor editor = AppPreferences.sharedPreferences(this).edit();
            // If any of the three arrays is missing, the JSONException skips every put and the
            // apply, yet the flow below still continues.
            final JSONArray momentLike = json.getJSONArray("moment_like");
            final JSONArray following = json.getJSONArray("following");
            final JSONArray savedPost = json.getJSONArray("saved_post");

            for (int i = 0; i < momentLike.length(); i++){
                // A moment_like array of [7, 9] yields keys "moment_like_7" and "moment_like_9",
                // both set to "liked".
                editor.putString("moment_like_" +momentLike.getString(i) , "liked");
            }

            for (int i = 0; i < following.length(); i++){
                // This key has no separator, so user 42 becomes "following42".
                editor.putString("following" + following.getString(i), "following");
            }

            for (int i = 0; i < savedPost.length(); i++){
                // Saved posts are stored as booleans, such as "BOOKMARK_POST_15" set to true.
                editor.putBoolean("BOOKMARK_POST_" + savedPost.getString(i), true);
            }

            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // run intent and finish the activity

        try{
            progressDialog.dismiss();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        // Reached whether parsing succeeded or not, once the dialog has been dismissed.
        Intent intent = new Intent(RegisterActivity.this, RestoreMessagesActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * The profile values written by handleEmailCheckResponse stay stored; the user remains on this
     * screen with a connection toast.
     */
    private void handleUserDataError(ProgressDialog progressDialog, VolleyError error) {
        try{
            progressDialog.dismiss();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

        CustomToast2.makeToast(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears all four inputs, which runs each watcher's empty-text branch: panels hide, flags
     * return to true and the button is disabled. Then it shows the failure screen without
     * animation.
     */
    private void showRegisterFailed() {
        userNameInput.setText("");
        emailInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        Intent intent = new Intent(RegisterActivity.this, RegisterFailedActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Draws 25 characters uniformly from a 71-character set (10 digits, 52 letters and 9 symbols),
     * so the result has a fixed length of 25.
     */
    private String generateRandomString() {

        String ALLOWED_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\u00a3$%&/=@#";
        Random random = new Random();

        StringBuilder stringBuilder = new StringBuilder(25);
        for (int i = 0; i < 25; i++) {
            stringBuilder.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * Logs the sign-up, then posts the username and encoded password to the login script behind a
     * non-cancelable dialog; any exception while building or queueing the request shows the
     * login-failed toast.
     */
    private void loginWithCredentials() {

        try{
            AnalyticsEvents.logSignUp(this, "Register Default");
            final UserPrefs mUserPrefs = new UserPrefs(getApplicationContext());
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.logging_in));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();


            // disable the user views
            userNameInput.setFocusable(false);
            emailInput.setFocusable(false);
            passwordInput.setFocusable(false);
            confirmPasswordInput.setFocusable(false);

            if (requestQueue == null){
                requestQueue = Volley.newRequestQueue(this);

            }
            // Only the username and encoded password are sent here; the email and device id went
            // with the register request.
            StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/app/register_login_script.php",
                    response -> handleLoginResponse(progressDialog, mUserPrefs, response), error -> handleLoginError(progressDialog, error)){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> data = new HashMap<>();
                    data.put("user_name", userNameInput.getText().toString());
                    data.put("password", new PasswordEncoder().encode(passwordInput.getText().toString()));
                    return data;
                }
            };

            // Same single 24-hour attempt as the other requests: 86400000 ms timeout, no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
            requestQueue.add(request);
        } catch (Exception e){
            e.printStackTrace();
            CustomToast2.makeToast(RegisterActivity.this, getString(R.string.register_login_failed), Toast.LENGTH_LONG).show();
        }



    }


    /**
     * A visible progress bar means a register request is still pending, so repeated taps are
     * dropped until a handler hides it.
     */
    private void submitRegistration() {
        if (progressBar.getVisibility() != (View.VISIBLE)){
            sendRegisterRequest();

        }
    }

    /**
     * Shows the progress bar first, since submitRegistration uses it as the in-flight guard, then
     * locks the inputs and queues the register POST.
     */
    private void sendRegisterRequest() {
        progressBar.setVisibility(View.VISIBLE);

        // disable the user views
        userNameInput.setFocusable(false);
        emailInput.setFocusable(false);
        passwordInput.setFocusable(false);
        confirmPasswordInput.setFocusable(false);

        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/app/register_script.php",
                response-> handleRegisterResponse(response),
                error->handleRegisterError(error)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_name", userNameInput.getText().toString());
                data.put("email", emailInput.getText().toString());
                // The encoded password is sent under the key "user_name_2"; this key name has to
                // match what the register script reads.
                data.put("user_name_2", new PasswordEncoder().encode(passwordInput.getText().toString()));
                // Building this entry also overwrites the stored login key through
                // getOrCreateFcmId.
                data.put("fcm_id", getOrCreateFcmId());
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);

    }


    /**
     * Gives every input a watcher. Before and during each edit it hides the other fields' panels,
     * but only those whose flags are true, so errors stay visible. After the edit it validates its
     * own field, updates its panel and flag, and either disables the button or asks
     * updateRegisterButtonState to reconsider.
     */
    private void setUpTextWatchers() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An invalid username, password or confirmation keeps its panel visible while the
                // email is edited.
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String finalS = s.toString();
                // Empty text hides the panel and resets the flag to true, so an untouched field
                // never holds other panels open.
                if (finalS.length() > 0){
                    if (finalS.matches(emailRegex)){
                        emailErrorField.setVisibility(View.VISIBLE);
                        emailErrorLogo.setVisibility(View.VISIBLE);
                        emailErrorLogo.setImageResource(R.drawable.ui_pass_field_circle);

                        emailErrorText.setVisibility(View.VISIBLE);
                        emailErrorText.setTextColor(getResources().getColor(R.color.notif_color_green));
                        emailHelperText.setVisibility(View.GONE);
                        emailValid = true;
                        // Only this call can enable the button, and it re-checks all four fields,
                        // so one valid field alone never enables submission.
                        updateRegisterButtonState();
                    } else {
                        emailErrorField.setVisibility(View.VISIBLE);
                        emailErrorLogo.setVisibility(View.GONE);
                        emailErrorText.setVisibility(View.GONE);
                        emailHelperText.setVisibility(View.VISIBLE);
                        emailHelperText.setText(getString(R.string.invalid_email));
                        emailValid = false;
                        disableRegisterButton();
                    }

                } else {
                    emailErrorField.setVisibility(View.GONE);
                    emailValid = true;
                    disableRegisterButton();
                }
            }
        });

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String finalS = s.toString();
                if (finalS.length() > 0){
                    // Length is checked before the pattern: "ab" gets the length message, "Abcd"
                    // gets the invalid-name message, and "ab_1" is accepted.
                    if (finalS.length() >= 4){
                        if (finalS.matches(userNameRegex)){
                            userNameErrorField.setVisibility(View.VISIBLE);
                            userNameErrorLogo.setVisibility(View.VISIBLE);
                            userNameErrorLogo.setImageResource(R.drawable.ui_pass_field_circle);

                            userNameErrorText.setVisibility(View.VISIBLE);
                            userNameErrorText.setText(R.string.user_name_accepted);
                            userNameErrorText.setTextColor(getResources().getColor(R.color.notif_color_green));
                            userNameHelperText.setVisibility(View.GONE);
                            userNameValid = true;
                            updateRegisterButtonState();
                        } else {
                            userNameErrorField.setVisibility(View.VISIBLE);
                            userNameErrorLogo.setVisibility(View.GONE);
                            userNameErrorText.setVisibility(View.GONE);
                            userNameHelperText.setVisibility(View.VISIBLE);
                            userNameHelperText.setText(getString(R.string.invalid_user_name));
                            userNameValid = false;
                            disableRegisterButton();
                        }
                    } else {
                        userNameErrorField.setVisibility(View.VISIBLE);
                        userNameErrorLogo.setVisibility(View.GONE);
                        userNameErrorText.setVisibility(View.GONE);
                        userNameHelperText.setVisibility(View.VISIBLE);
                        userNameHelperText.setText(getString(R.string.user_name_length_error));
                        userNameValid = false;
                        disableRegisterButton();
                    }


                } else {
                    // Clearing the name resets its state the same way as the empty email branch.
                    userNameErrorField.setVisibility(View.GONE);
                    userNameValid = true;
                    disableRegisterButton();
                }
            }
        });


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                // The requirement checklist is shown on every password edit, whatever the flag
                // says.
                passwordHelperField.setVisibility(View.VISIBLE);
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                passwordHelperField.setVisibility(View.VISIBLE);
                if (confirmPasswordValid){
                    passConfirmErrorField.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                final String finalS = s.toString();

                if (finalS.length() > 0){

                    // The three checks run independently and each recolors its own row; "abc1"
                    // turns length and digit green and leaves the mixed-case row grey.
                    if (finalS.length() >= 4){
                        passwordLengthPass.setImageResource(R.drawable.ui_pass_field_circle);
                        passwordLengthHelper.setTextColor(getResources().getColor(R.color.notif_color_green));
                        passwordValid = true;
                        updateRegisterButtonState();
                    } else {
                        passwordLengthPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                        passwordLengthHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));
                        passwordValid = false;
                        disableRegisterButton();
                    }

                    if (hasDigit(finalS)){
                        passwordNumberPass.setImageResource(R.drawable.ui_pass_field_circle);
                        passwordNumberHelper.setTextColor(getResources().getColor(R.color.notif_color_green));
                        passwordValid = true;
                        updateRegisterButtonState();
                    } else {
                        passwordNumberPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                        passwordNumberHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));
                        passwordValid = false;
                        disableRegisterButton();
                    }

                    if (hasMixedCase(finalS)){
                        passwordCapitalPass.setImageResource(R.drawable.ui_pass_field_circle);
                        passwordCapitalHelper.setTextColor(getResources().getColor(R.color.notif_color_green));
                        passwordValid = true;
                        updateRegisterButtonState();
                    } else {
                        passwordCapitalPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                        passwordCapitalHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));
                        passwordValid = false;
                        disableRegisterButton();
                    }

                    // Re-comparing with the confirmation here keeps the match panel correct when
                    // the password changes after it was confirmed; a still-empty confirmation
                    // shows as a mismatch.
                    if (finalS.equals(confirmPasswordInput.getText().toString())){
                        passConfirmErrorField.setVisibility(View.VISIBLE);
                        passConfirmErrorLogo.setImageResource(R.drawable.ui_pass_field_circle);
                        passConfirmErrorText.setText(getString(R.string.confirm_pass_valid));
                        passConfirmErrorText.setTextColor(getResources().getColor(R.color.notif_color_green));
                        confirmPasswordValid = true;
                        updateRegisterButtonState();
                    } else {
                        passConfirmErrorField.setVisibility(View.VISIBLE);
                        passConfirmErrorLogo.setImageResource(R.drawable.ui_error_field_circle);
                        passConfirmErrorText.setText(getString(R.string.confirm_pass_invalid));
                        passConfirmErrorText.setTextColor(getResources().getColor(R.color.notif_color_red));
                        confirmPasswordValid = false;
                        disableRegisterButton();
                    }


                } else {
                    // An empty password greys all three rows and resets the flag, leaving the
                    // button disabled.
                    passwordLengthPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                    passwordLengthHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));
                    passwordNumberPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                    passwordNumberHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));
                    passwordCapitalPass.setImageResource(R.drawable.ui_pass_field_grayed_out_circle);
                    passwordCapitalHelper.setTextColor(getResources().getColor(R.color.text_input_hint_light));

                    passwordValid = true;
                    disableRegisterButton();
                }
            }
        });

        // The confirmation watcher never touches the password checklist rows, only hides that
        // panel when the password flag is true.
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (emailValid){
                    emailErrorField.setVisibility(View.GONE);
                }
                if (userNameValid){
                    userNameErrorField.setVisibility(View.GONE);
                }
                if (passwordValid){
                    passwordHelperField.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String finalS = s.toString();
                if (finalS.length() > 0){
                    // Must equal the password field exactly, including case; the same comparison
                    // also runs from the password watcher.
                    if (finalS.equals(passwordInput.getText().toString())){
                        passConfirmErrorField.setVisibility(View.VISIBLE);
                        passConfirmErrorLogo.setImageResource(R.drawable.ui_pass_field_circle);
                        passConfirmErrorText.setText(getString(R.string.confirm_pass_valid));
                        passConfirmErrorText.setTextColor(getResources().getColor(R.color.notif_color_green));
                        confirmPasswordValid = true;
                        updateRegisterButtonState();
                    } else {
                        passConfirmErrorField.setVisibility(View.VISIBLE);
                        passConfirmErrorLogo.setImageResource(R.drawable.ui_error_field_circle);
                        passConfirmErrorText.setText(getString(R.string.confirm_pass_invalid));
                        passConfirmErrorText.setTextColor(getResources().getColor(R.color.notif_color_red));
                        confirmPasswordValid = false;
                        disableRegisterButton();
                    }

                } else {
                    passConfirmErrorField.setVisibility(View.GONE);
                    confirmPasswordValid = true;
                    disableRegisterButton();
                }
            }
        });
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so only those versions get the white
     * bar with dark icons.
     */
    private void setUpStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            //mengubah warna statusbar
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
        }
    }

    /**
     * Shows a non-cancelable dialog and posts the user id; the reply goes to
     * handleUserDataResponse, which opens message restore, or to handleUserDataError.
     */
    private void fetchUserData(final String USER_ID) {

        final ProgressDialog progressDialog = new ProgressDialog(RegisterActivity.this);
        progressDialog.setMessage(getString(R.string.preparing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();


        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        // Both callbacks receive the dialog so that whichever one runs can dismiss it.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/app/get_user_data_script65.php",
                response -> handleUserDataResponse(progressDialog, response), error -> handleUserDataError(progressDialog, error)){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("user_id", USER_ID);
                return data;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);

    }

    /**
     * A touch-down outside the focused text field clears its focus, hides all four panels and
     * closes the soft keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // A tap inside the focused field leaves focus, panels and keyboard unchanged.
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    emailErrorField.setVisibility(View.GONE);
                    userNameErrorField.setVisibility(View.GONE);
                    passwordHelperField.setVisibility(View.GONE);
                    passConfirmErrorField.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is always passed on, so the tapped view still receives it after focus is
        // cleared.
        return super.dispatchTouchEvent( ev );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        int RC_SIGN_IN = 0;
        // 0 is the same request code used in onGoogleButtonClicked; any other request code is left
        // to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Adds a fade transition to the default back behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds the screen: finishes the onboarding screen, creates the preference helpers, binds and
     * wires the views, prepares Google sign-in and starts the logo animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Finishes the onboarding screen through its static reference when that is set, so it is
        // not left behind this one.
        final Activity onBoardingActivity = OnBoardingActivity.currentActivity;
        if (onBoardingActivity != null){
            onBoardingActivity.finish();
        }

        appSettings = new VerificationPrefs(getApplicationContext());
        userStore = new UserPrefs(getApplicationContext());
        setUpStatusBar();
        PreUserLogger.logPreUser(getApplicationContext(), "OPEN_REGISTER_SCREEN");
        // bindViews must come before setUpTextWatchers, because the watchers dereference the bound
        // fields on the first edit.
        bindViews();
        setUpTextWatchers();

        final TextView loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this::onLoginClicked);

        final RelativeLayout googleButton = findViewById(R.id.login_google_button);
        googleButton.setOnClickListener(this::onGoogleButtonClicked);

        // Until this has run and set canSignInWithGoogle to true, taps on the Google button are
        // ignored.
        setUpGoogleSignIn();

        animateLogo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so the static reference does not outlive this activity.
        currentActivity = null;
    }

    @Override
    protected void onResume() { super.onResume();
        // Reassigned on every resume, so it points at the most recently resumed instance.
        currentActivity = RegisterActivity.this;
    }

    /**
     * Opens the terms-of-service page through DeeplinkRouter using the application context.
     */
    public void openTos(View view) {
        Context CONTEXT = getApplicationContext();
        boolean getIsEng = getString(R.string.lang).equals("eng");
        String url = "https://portal.example/tos";
        DeeplinkRouter.openDeeplink(CONTEXT, url);
    }
}
