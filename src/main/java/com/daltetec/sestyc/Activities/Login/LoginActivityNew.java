/*
 * Runs the login screen, which offers user-name-and-password login and Google sign-in and then
 * loads the user's saved data before moving on to message restore. A native login goes
 * validateAndLogin, showLoginProgress, sendLoginRequest, then handleLoginResponse. A Google login
 * goes onGoogleButtonClicked, onActivityResult, handleGoogleSignInResult, checkGoogleEmail, then
 * handleEmailCheckResponse. Both successful paths end in fetchUserData and handleUserDataResponse,
 * which opens RestoreMessagesActivity and finishes this screen. The shared requestQueue is created
 * by whichever request runs first, and the progressDialog field is replaced by each step that
 * shows one, so its dismiss calls always target the latest dialog. onCreate must run first, since
 * it sets up the views, the push token and login key sent with requests, and the Google client.
 */
package com.daltetec.sestyc.Activities.Login;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.encoding.ReverseEncoder;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import app.push.AnalyticsEvents;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.PasswordEncoder;
import app.util.PreUserLogger;
import app.util.UserPrefs;
import app.util.VerificationPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Login.Register.RegisterActivity;
import com.daltetec.sestyc.Activities.Login.Register.RegisterGoogleActivity;
import com.daltetec.sestyc.Activities.Messaging.RestoreMessagesActivity;
import com.daltetec.sestyc.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are filled in onCreate and then read by the request callbacks and text watchers,
 * which Volley and the view system both run on the main thread.
 */
public class LoginActivityNew extends AppCompatActivity {
    // Declare variable objects
    private EditText userNameInput;
    private EditText passwordInput;
    private TextView forgotPasswordButton;
    private TextView loginButton;
    private TextView registerButton;
    private RelativeLayout loginGoogleButton;
    private RelativeLayout loginButtonContainer;
    private RelativeLayout loginGoogleButtonContainer;
    private TextInputLayout userNameLayout;
    private TextInputLayout passwordLayout;
    private TextView loginErrorText;
    private ConstraintLayout loginErrorField;

    // Request queue Action parameters objects
    RequestQueue requestQueue;
    /**
     * Holds whichever dialog was shown last by showLoginProgress or fetchUserData;
     * handleLoginResponse, handleLoginError, handleUserDataResponse and handleUserDataError
     * dismiss it, so one of those two must have run first.
     */
    ProgressDialog progressDialog;
    /**
     * userName and password are captured by validateAndLogin and read later, when Volley calls
     * getParams to build the login body; fcmToken is set in onCreate and sent with both the login
     * and the Google email check.
     */
    String fcmToken, userName, password;

    // Utility Objects
    PasswordEncoder passwordEncoder;
    UserPrefs userPrefs;
    /**
     * Built at construction with this activity as its context, before onCreate runs; both login
     * paths pass the server's verification value to markVerified.
     */
    final VerificationPrefs verificationPrefs = new VerificationPrefs(this);

    // Google Sign In objects
    GoogleSignInOptions signInOptions;
    GoogleSignInClient googleSignInClient;

    // Utility Constants
    final int loginAuthRequestCode = 1;
    /**
     * The two request codes must differ, because onActivityResult tells the Google sign-in result
     * (0) from the auth-failed screen's result (1) only by this number.
     */
    final int googleSignInRequestCode = 0;
    final String userNameRegex = "[a-zA-Z0-9._@]*";
    /**
     * Read by onGoogleButtonClicked; resetGoogleSignIn sets it true once no Google account is
     * signed in, either at once or after sign-out completes.
     */
    boolean canStartGoogleSignIn = false;


    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only hears
     * broadcasts while the screen is in the foreground.
     */
    private BroadcastReceiver receiver;

    /**
     * Plays the logo entrance: the person icon scales to full size while the cube and spring slide
     * to an x offset of 0 and fade in from their layout values. Each of those two starts the
     * bounce when its own slide ends; the person animation has no listener, so it does not bounce.
     */
    private void animateLogo() {
        // One Animation instance is started on both the cube and the spring.
        final Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_bounce);
        final ImageView cube = findViewById(R.id.ic_cube);
        final ImageView spring = findViewById(R.id.ic_spring);
        final ImageView person = findViewById(R.id.ic_person);

        person.animate()
                .scaleX(1f)
                .scaleY(1f);
        cube.animate()
                .translationX(0)
                .alpha(1f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cube.startAnimation(bounceAnimation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

        spring.animate()
                .translationX(0)
                .alpha(1f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        spring.startAnimation(bounceAnimation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    // Google Sign In Setup
    private void setUpGoogleSignIn() {
        // On the first setup the client below is not yet built, so resetGoogleSignIn finds
        // googleSignInClient null and sets the flag directly even when an account is cached.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        resetGoogleSignIn(account);
        // Configuring Sign in options
        signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Kept for onGoogleButtonClicked, which takes its sign-in intent, and for
        // resetGoogleSignIn, which signs it out.
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);

    }

    private int getPrimaryBlueColor() {
        return ContextCompat.getColor(this, R.color.primary_blue);
    }

    /**
     * Builds an id from the current time: twelve digits in yyyyMMddHHmm order, followed by the
     * full yyyy-MM-dd'T'HH:mm:ss text, so the minute appears twice and the result is 12 + 19 = 31
     * characters. onCreate Base64-encodes it into the generated push token.
     */
    private String buildTimestampId() {
        long currentTimeMillis = System.currentTimeMillis();
        String timeStampReplacement;
        String timeStampId;
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat day = new SimpleDateFormat("dd");
        SimpleDateFormat hour = new SimpleDateFormat("HH");
        SimpleDateFormat min = new SimpleDateFormat("mm");
        try {
            SimpleDateFormat timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // If formatting throws IllegalArgumentException, the second part is a 25-character
            // string from generateRandomString, which gives 12 + 25 = 37 characters.
            String timeStampIdBase = timeStamp.format(currentTimeMillis);
            timeStampReplacement = timeStampIdBase;
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
            String idInterrupted = generateRandomString();
            timeStampReplacement = idInterrupted;
        }
        // Every formatter reads the same millisecond value, so the parts cannot fall on opposite
        // sides of a minute change; they use the default locale and time zone.
        timeStampId = year.format(currentTimeMillis) +
                month.format(currentTimeMillis) +
                day.format(currentTimeMillis) +
                hour.format(currentTimeMillis) +
                min.format(currentTimeMillis) +
                timeStampReplacement;
        return timeStampId;
    }

    /**
     * Makes Google sign-in startable once no account is signed in. A null account enables it at
     * once. Otherwise the client is signed out, and onGoogleSignOutComplete calls back here with
     * null, so the flag is set only after sign-out finishes. With no client yet, the flag is set
     * without signing out.
     */
    private void resetGoogleSignIn(GoogleSignInAccount account) {
        if (account == null) {
            canStartGoogleSignIn = true;
        } else {
            if (googleSignInClient != null) {
                // The listener is bound to this activity, so the Tasks API drops the callback if
                // the activity stops first.
                googleSignInClient.signOut()
                        .addOnCompleteListener(this, task ->
                                onGoogleSignOutComplete(task));
            } else {
                canStartGoogleSignIn = true;
            }
        }
    }


    // Google handling method
    private void checkGoogleEmail(GoogleSignInAccount account) {
        // Sends the Google email to the backend, whose reply decides between logging in and
        // starting Google registration.
        final String emailAddress = account.getEmail();
        String displayName = account.getDisplayName();

        // Signs the Google client out right away; the email needed later is already held in
        // emailAddress.
        resetGoogleSignIn(account);

        if (emailAddress != null) {
            // A local dialog rather than the progressDialog field, passed into both callbacks so
            // that they can dismiss it.
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.checking_email_availability));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
            Request<String> stringRequest = new StringRequest(Request.Method.POST,
                    "https://backend.example/api/google_email_check_script.php",
                    s -> handleEmailCheckResponse(dialog, emailAddress, s),
                    volleyError -> handleEmailCheckError(dialog, volleyError)
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // getParams runs when Volley builds the body, so the session key is read from
                    // preferences at that moment.
                    UserPrefs userPrefs = new UserPrefs(LoginActivityNew.this);
                    Map<String, String> map = new HashMap<>();

                    map.put("email", emailAddress);
                    map.put("fcm_token", fcmToken);
                    map.put("session_key", userPrefs.getLoginKey());
                    return map;
                }
            };

            // The timeout is 24 × 60 × 60 × 1000 = 86,400,000 ms (one day) with zero retries and a
            // backoff multiplier of 1, so a slow server is waited on and the POST is not sent
            // again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
            requestQueue.add(stringRequest);
        } else {
            CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
        }
    }

    // Google account handling method
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that case is
            // handled in the catch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                checkGoogleEmail(account);
            } else {
                CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(getApplication().getPackageName(), "signInResult:failed code=" + e.getStatusCode());
            // Sets the start flag again, so the Google button can start a new attempt.
            resetGoogleSignIn(null);
            CustomToast2.makeToast(this, getString(R.string.unable_google_login), Toast.LENGTH_LONG).show();
        }
    }

    // Google Sign Out process
    private void onGoogleSignOutComplete(Task task) {
        // The task result is not checked, so a failed sign-out also makes sign-in startable.
        resetGoogleSignIn(null);
    }


    // Google Email handler
    private void handleEmailCheckResponse(ProgressDialog dialog, String emailAddress, String response) {
        // Dismissed first, so the dialog closes whatever the response holds.
        dialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            // Result 0 means the email belongs to a registered account; any other value, not only
            // 1, goes to Google registration.
            int result = json.getInt("result");
            if (result == 0) {
                // Email already exists, user had been registered, login
                String userId = String.valueOf(json.getInt("user_id"));
                String userName = json.getString("user_name");
                String displayName = json.getString("display_name");
                String displayStatus = json.getString("display_status");
                String displayPicture = json.getString("display_picture");
                int verification = json.getInt("verification");
                String displayUrl = json.getString("display_url");
                verificationPrefs.markVerified(verification);

                // Storing user data
                SharedPreferences.Editor editor = AppPreferences.sharedPreferences(this).edit();
                editor.putString("user_id", userId);
                editor.putString("display_name", displayName);
                editor.putString("display_status", displayStatus);
                editor.putString("display_picture", displayPicture);
                editor.putString("email", emailAddress);
                editor.putString("user_name", userName);
                editor.putString("display_url", displayUrl);
                editor.apply();

                // fetchUserData puts its own dialog in the progressDialog field and finishes this
                // screen when the server answers.
                fetchUserData(userId);
                AnalyticsEvents.logLogin(this, "GOOGLE_LOGIN");
            } else {
                // Email is available, show another window form to complete the user's data
                Intent intent = new Intent(this, RegisterGoogleActivity.class);
                // Only the email is passed to the registration screen; the Google display name
                // read above is not.
                intent.putExtra("email", emailAddress);
                startActivity(intent);
                // Zero animation ids switch screens with no transition.
                overridePendingTransition(0, 0);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.unable_google_login),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void handleEmailCheckError(ProgressDialog dialog, VolleyError volleyError) {
        CustomToast2.makeToast(this, getString(R.string.unstable_connection),
                Toast.LENGTH_LONG).show();
        dialog.dismiss();
    }

    /**
     * Maps the server's result code onto the screen: 0 stores the profile and loads user data, 1
     * means an unknown user name, 2 a wrong password, 3 opens the auth-failed screen, and any
     * other value shows the same message as 1.
     */
    private void handleLoginResponse(String response) {
        progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            int result = json.getInt("result");
            if (result == 0) {
                int verification = json.getInt("verification");
                verificationPrefs.markVerified(verification);

                // Each value goes to UserPrefs as soon as it is read, so a key missing later in
                // the reply throws after the earlier fields are already saved.
                String userId = String.valueOf(json.getInt("user_id"));
                userPrefs.setUserId(userId);
                String userName = json.getString("user_name");
                userPrefs.setUserName(userName);
                String email = json.getString("email");
                userPrefs.setEmail(email);
                String displayName = json.getString("display_name");
                userPrefs.setDisplayName(displayName);
                String displayPicture = json.getString("display_picture");
                userPrefs.setDisplayPicture(displayPicture);
                String displayStatus = json.getString("display_status");
                userPrefs.setDisplayStatus(displayStatus);
                String displayUrl = json.getString("display_url");
                userPrefs.setDisplayUrl(displayUrl);

                fetchUserData(userId);
                AnalyticsEvents.logLogin(this, "NATIVE_LOGIN");
            } else if (result == 1) {
                loginErrorField.setVisibility(View.VISIBLE);
                loginErrorText.setText(getString(R.string.login_user_name_not_registered));
            } else if (result == 2) {
                // Password Incorrect
                loginErrorField.setVisibility(View.VISIBLE);
                loginErrorText.setText(getString(R.string.login_incorrect_password));
            } else if (result == 3) {
                // An OK result from that screen makes onActivityResult repeat the login with the
                // current inputs.
                showLoginAuthFailed();
            } else {
                loginErrorField.setVisibility(View.VISIBLE);
                loginErrorText.setText(getString(R.string.login_user_name_not_registered));
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON gets the same connection toast as a network error.
            e.printStackTrace();
            CustomToast2.makeToast(this, getString(R.string.unstable_connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void handleLoginError(VolleyError volleyError) {
        progressDialog.dismiss();
        CustomToast2.makeToast(this, getString(R.string.unstable_connection),
                Toast.LENGTH_LONG).show();
    }

    // OnClick Listeners define
    private void onRegisterClicked(View view) {
        // This screen is not finished here, so back returns to it from registration.
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onGoogleButtonClicked(View view) {
        // Uses the client built in onCreate; the flag blocks the click until any earlier Google
        // account has been signed out.
        if (canStartGoogleSignIn) {
            startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
        }
    }

    private void onForgotPasswordClicked(View view) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("reset", true);
        startActivity(intent);
    }

    /**
     * Caches the raw response, turns each id in its three arrays into a preference flag, and then
     * always moves on to RestoreMessagesActivity and closes this screen, even when parsing failed.
     */
    private void handleUserDataResponse(String response) {
        userPrefs.setMomentLikeData(response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            SharedPreferences.Editor editor = AppPreferences.sharedPreferences(this).edit();

            // All three arrays are fetched before any loop, so if one is missing, the
            // JSONException skips every write and the editor is never applied.
            JSONArray momentLikeArray = jsonObject.getJSONArray("moment_like");
            JSONArray followingArray = jsonObject.getJSONArray("following");
            JSONArray savedPostArray = jsonObject.getJSONArray("saved_post");

            for (int i = 0; i < momentLikeArray.length(); i++) {
                // Key forms differ: id 42 gives "moment_like_42", "following42" with no separator,
                // and the boolean key "BOOKMARK_POST_42".
                editor.putString("moment_like_" + momentLikeArray.getString(i), "liked");
            }

            for (int i = 0; i < followingArray.length(); i++) {
                editor.putString("following" + followingArray.getString(i), "following");
            }

            for (int i = 0; i < savedPostArray.length(); i++) {
                editor.putBoolean("BOOKMARK_POST_" + savedPostArray.getString(i), true);
            }

            editor.apply();

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        progressDialog.dismiss();
        startActivity(new Intent(this, RestoreMessagesActivity.class));
        // The register screen is reached through a static field; when it is set, that screen is
        // closed too, so back does not return to it.
        if (RegisterActivity.currentActivity != null) {
            RegisterActivity.currentActivity.finish();
        }
        finish();
    }

    private void handleUserDataError(VolleyError volleyError) {
        progressDialog.dismiss();
        CustomToast2.makeToast(this, getString(R.string.unstable_connection),
                Toast.LENGTH_LONG).show();
    }

    private void showLoginAuthFailed() {
        // close soft keyboard if open
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        Intent intent = new Intent(this, LoginAuthFailedActivity.class);
        // Sends the user name as captured by the last validateAndLogin call.
        intent.putExtra("user_name", userName);
        startActivityForResult(intent, loginAuthRequestCode);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_in_down);
    }

    /**
     * Reads both inputs into the fields used by getParams and checks the user name before the
     * password, so at most one toast shows; input of only spaces passes as non-empty.
     */
    private void validateAndLogin() {
        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();

        if (userName.equals("")) {
            CustomToast2.makeToast(this, getString(R.string.enter_user_name), Toast.LENGTH_LONG).show();
        } else if (password.equals("")) {
            CustomToast2.makeToast(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
        } else {
            showLoginProgress();
        }
    }

    /**
     * Needs showLoginProgress to have opened progressDialog first, because both callbacks dismiss
     * it.
     */
    private void sendLoginRequest() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/api/main_login_script_88.php",
                s -> handleLoginResponse(s),
                volleyError -> handleLoginError(volleyError)) {
            @Override
            protected Map<String, String> getParams() {
                UserPrefs userPrefs = new UserPrefs(LoginActivityNew.this);
                Map<String, String> map = new HashMap<>();

                map.put("user_name", userName);
                // Encoded only when Volley builds the body; the password field keeps the typed
                // text.
                map.put("password", passwordEncoder.encode(password));
                map.put("fcm_token", fcmToken);
                map.put("session_key", userPrefs.getLoginKey());
                return map;
            }
        };

        // The same one-day timeout with no retries as the email check, so Volley never resends the
        // login POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
        requestQueue.add(stringRequest);
    }

    /**
     * Returns 25 characters, each picked uniformly with java.util.Random from a 71-character
     * alphabet: 10 digits, 52 letters and 9 symbols, one of which, the pound sign, is outside
     * ASCII.
     */
    private String generateRandomString() {
        Random rand = new Random();
        int count = 25;
        String allowedList = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!£$%&/=@#";
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(allowedList.charAt(rand.nextInt(allowedList.length())));

        }
        return sb.toString();
    }

    /**
     * Colors part of both English texts primary blue, with span ends exclusive: 4 to 13 covers the
     * nine letters after "Hi, ", and 10 to 17 covers "started", leaving the exclamation mark and
     * the trailing surrogate pair uncolored.
     */
    @SuppressLint("SetTextI18n")
    private void setEnglishGreeting() {
        final TextView welcomeText = findViewById(R.id.title);
        final TextView contentText = findViewById(R.id.subtitle);

        Spannable spannableWelcomeText = new SpannableString("Hi, Woilovers");
        spannableWelcomeText.setSpan(
                new ForegroundColorSpan(getPrimaryBlueColor()),
                4,
                13,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcomeText.setText(spannableWelcomeText);

        Spannable spannableContentText = new SpannableString("Let's get started!\uD83D\uDD90");
        spannableContentText.setSpan(
                new ForegroundColorSpan(getPrimaryBlueColor()),
                10,
                17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        contentText.setText(spannableContentText);
    }

    /**
     * Same scheme for Indonesian: 6 to 15 colors the nine letters after "Halo, " and 0 to 5 colors
     * "Masuk"; these indices must change if the texts change.
     */
    @SuppressLint("SetTextI18n")
    private void setIndonesianGreeting() {
        final TextView welcomeText = findViewById(R.id.title);
        final TextView contentText = findViewById(R.id.subtitle);

        Spannable spannableWelcomeText = new SpannableString("Halo, Woilovers");
        spannableWelcomeText.setSpan(
                new ForegroundColorSpan(getPrimaryBlueColor()),
                6,
                15,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcomeText.setText(spannableWelcomeText);

        Spannable spannableContentText = new SpannableString("Masuk dulu yuk!\uD83D\uDD90");
        spannableContentText.setSpan(
                new ForegroundColorSpan(getPrimaryBlueColor()),
                0,
                5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        contentText.setText(spannableContentText);
    }

    /**
     * Each watcher hides the server error banner on any edit and enables the login button only
     * while both inputs hold text.
     */
    private void addTextWatchers() {
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                loginErrorField.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginErrorField.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hidden in all three callbacks, so an earlier server error disappears as soon as
                // the user types.
                loginErrorField.setVisibility(View.GONE);
                // Check if any of the text input is empty
                if (s.toString().length() <= 0 ||
                        passwordInput.getText().toString().length() <= 0) {
                    // Clearing a field only makes the button unclickable; the click listener set
                    // earlier stays attached, and none is attached here before the first edit that
                    // fills both fields.
                    loginButton.setClickable(false);
                    loginButtonContainer.setBackgroundResource(R.drawable.login_button_disabled);
                } else {
                    loginButton.setClickable(true);
                    // Replaced on every edit that leaves both fields filled; submit just calls
                    // validateAndLogin.
                    loginButton.setOnClickListener(view -> submit(view));
                    loginButtonContainer.setBackgroundResource(R.drawable.login_button_enabled);
                }

                // Reset layout error mode
                userNameLayout.setErrorEnabled(false);
                userNameLayout.setError("");
            }

            private void submit(View view) {
                validateAndLogin();
            }
        });

        // Mirrors the user name watcher with the roles swapped: it checks its own text and then
        // the user name input.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                loginErrorField.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loginErrorField.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginErrorField.setVisibility(View.GONE);
                // Check if any of the text input is empty
                if (s.toString().length() <= 0 ||
                        userNameInput.getText().toString().length() <= 0) {
                    loginButton.setClickable(false);
                    loginButtonContainer.setBackgroundResource(R.drawable.login_button_disabled);
                } else {
                    loginButton.setClickable(true);
                    loginButton.setOnClickListener(view -> submit(view));
                    loginButtonContainer.setBackgroundResource(R.drawable.login_button_enabled);
                }

                // Reset layout error mode
                passwordLayout.setErrorEnabled(false);
                passwordLayout.setError("");
            }

            private void submit(View view) {
                validateAndLogin();
            }
        });
    }

    /**
     * The light status-bar flag draws dark icons, so they stay readable on the white bar.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        } else {
            // Dark status bar icons need API 23, so use a gray status bar instead.
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, R.color.colorGray));
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays until a login callback dismisses it; the request
     * starts only after it is shown.
     */
    private void showLoginProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.logging_in));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        sendLoginRequest();
    }

    /**
     * Replaces progressDialog with a new preparing dialog; on the native path the login dialog was
     * dismissed just before. The user id is captured by the getParams closure.
     */
    private void fetchUserData(String userId) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.preparing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/api/get_user_data_script65.php",
                s -> handleUserDataResponse(s),
                volleyError -> handleUserDataError(volleyError)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();

                map.put("user_id", userId);
                return map;
            }
        };
        // The same one-day, no-retry policy as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are handled whatever the result code; a cancelled picker surfaces as an
        // ApiException in handleGoogleSignInResult.
        if (requestCode == googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == loginAuthRequestCode) {
            // Only an OK result with data re-runs the login, which reads both inputs again.
            if (resultCode == RESULT_OK && data != null) {
                validateAndLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the fade replaces the default closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_login_new);

        applyStatusBarStyle();

        PreUserLogger.logPreUser(getApplicationContext(), "OPEN_LOGIN_SCREEN");

        // Initialize objects
        passwordEncoder = new PasswordEncoder();
        // Built with the application context; a second local UserPrefs below is used for the token
        // setup.
        userPrefs = new UserPrefs(getApplicationContext());
        userNameInput = findViewById(R.id.user_name_input);
        passwordInput = findViewById(R.id.password_input);
        loginButton = findViewById(R.id.login_button);
        loginGoogleButton = findViewById(R.id.login_google_button);
        loginButtonContainer = findViewById(R.id.login_button_container);
        loginGoogleButtonContainer = findViewById(R.id.login_google_button_container);
        forgotPasswordButton = findViewById(R.id.forgot_password_button);
        registerButton = findViewById(R.id.register_button);
        userNameLayout = findViewById(R.id.text_input_layout_user_name);
        passwordLayout = findViewById(R.id.text_input_layout_password);
        loginErrorText = findViewById(R.id.login_error_text);
        loginErrorField = findViewById(R.id.login_error_field);

        final ProgressDialog dialog = new ProgressDialog(this);

        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        ReverseEncoder reverseEncoder = new ReverseEncoder(this);

        // Create a placeholder FCM token when none is stored yet
        fcmToken = userPrefs.getFcmToken();
        // An empty stored token is replaced by the fixed prefix plus the Base64 form of
        // buildTimestampId, and saved, so later launches reuse it.
        if (fcmToken.equals("")) {
            fcmToken = "HARDCODED_FCM_ID_" + Base64Utils.encodeBase64(buildTimestampId());
            dialog.dismiss();
            userPrefs.setFcmToken(fcmToken);
            // The login key is derived from the token by ReverseEncoder on every launch, so a
            // changed token changes the key sent with each request.
            userPrefs.setLoginKey(reverseEncoder.encode(fcmToken));
        } else {
            userPrefs.setLoginKey(reverseEncoder.encode(fcmToken));
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null actions are skipped before comparing; only send_token, the action filtered
                // in onResume, dismisses the dialog.
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("send_token")) {
                        dialog.dismiss();
                    }
                }
            }
        };

        addTextWatchers();

        // Set sign up listener
        registerButton.setOnClickListener(view ->
                onRegisterClicked(view)
        );

        // Setup Google Sign In Client
        setUpGoogleSignIn();

        // Set Google Sign On Listener
        loginGoogleButton.setOnClickListener(view -> onGoogleButtonClicked(view));

        // Forgot Password Listener
        forgotPasswordButton.setOnClickListener(view -> onForgotPasswordClicked(view));

        // The animations and greeting run last, after every view field above is set.
        animateLogo();
        // The lang string resource picks the greeting: exactly "eng" gives English, and any other
        // value gives Indonesian.
        if (getString(R.string.lang).equals("eng")) {
            setEnglishGreeting();
        } else {
            setIndonesianGreeting();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered through LocalBroadcastManager, so only broadcasts sent within this app reach
        // the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("send_token"));
    }
}
