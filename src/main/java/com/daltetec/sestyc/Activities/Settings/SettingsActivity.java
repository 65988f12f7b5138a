/*
 * Runs the settings screen. onCreate reads stored preferences into the switches, wires the
 * community banner, and plays a circular reveal over a screenshot if one was left by a dark-mode
 * change. It also starts a POST that fetches the chat-enabled flag. The public methods that take a
 * View mostly open other screens, links or mail. Chat loading, chat saving and logout share one
 * lazily created Volley queue and the UserPrefs session, and each of them sends the session's user
 * id and login key.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.dialog2.LogoutDialog;
import app.session.LoginCounter;
import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.FeedSettings;
import app.util.MessengerSettings;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.Activities.Settings.ArchivedPost.ArchivedPostActivity;
import com.daltetec.sestyc.Activities.Settings.Creator.CreatorActivity;
import com.daltetec.sestyc.Activities.Settings.DeleteAccount.DeleteAccountTypeSelectionActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Settings screen. It is the LogoutDialog's listener: the dialog opened by logout() calls back
 * into onLogout, which runs the server logout.
 */
public class SettingsActivity extends AppCompatActivity implements LogoutDialog.LogoutListener {
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity;

    /*
    Chat settings
    -------------
    get_greet_setting.php,
    save_chat_setting.php
    */

    UserPrefs userSession;

    /**
     * Created by whichever of loadChatSetting, saveChatSetting or performLogout runs first, then
     * reused by the others.
     */
    RequestQueue requestQueue;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    SwitchMaterial autoSaveSwitch;
    MessengerSettings autoSaveHelper;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    SwitchMaterial disableChatSwitch;
    ChatDatabaseHelper appConfig;

    /**
     * Visible from the start of saveChatSetting until its success or error handler runs.
     * onChatToggleClicked reads this visibility as the "save in flight" flag.
     */
    ProgressBar loadingBar;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    SwitchMaterial darkModeSwitch;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    SwitchMaterial darkAutoPlaySwitch;

    /**
     * Full-screen overlay holding the screenshot taken before the last recreate. It is visible
     * only while the reveal animation plays.
     */
    ImageView themeRevealImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it applies is in place
        // before the layout inflates.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        MaterialCardView woiloCommunityBanner = findViewById(R.id.woiloCommunityBanner);
        MaterialCardView closeBannerButton = findViewById(R.id.closeCommunityBannerButton);
        MaterialCardView joinCommunityButton = findViewById(R.id.joinCommunityButton);

        // hideCommunityBanner stores false in this flag, so after the banner is closed, this
        // branch hides it on later creations.
        if (!UserPrefs.isCommunityBannerShown(getApplicationContext())) {
            woiloCommunityBanner.setVisibility(View.GONE);
        }

        closeBannerButton.setOnClickListener(clickedView -> hideCommunityBanner(woiloCommunityBanner, clickedView));
        joinCommunityButton.setOnClickListener(clickedView -> openLink("https://links.example/community", clickedView));

        TextView version = findViewById(R.id.version);
        version.setText("v1.4.10-7");
        LinearLayout woiloVersionBrand = findViewById(R.id.versionContainer);
        woiloVersionBrand.setOnClickListener(v -> openWebsite(v));

        userSession = new UserPrefs(getApplicationContext());
        appConfig = new ChatDatabaseHelper(this);

        autoSaveHelper = new MessengerSettings(this);
        autoSaveSwitch = findViewById(R.id.auto_save_toggle);
        disableChatSwitch = findViewById(R.id.disable_chat_toggle);
        loadingBar = findViewById(R.id.progressBar);
        darkModeSwitch = findViewById(R.id.enable_dark_toggle);
        darkAutoPlaySwitch = findViewById(R.id.enable_dark_auto_play_toggle);
        // setup theme reveal image
        themeRevealImage = findViewById(R.id.themeChangeReveal);
        // onDarkModeChanged captures this screenshot just before recreate(). When it is present,
        // the new theme is uncovered by shrinking the old image away.
        Bitmap screenshot = StatusBarHelper.getScreenshot();
        if (screenshot != null) {
            themeRevealImage.setImageBitmap(screenshot);
            themeRevealImage.setVisibility(View.VISIBLE);
            try {
                // Radius goes from 1500 down to 0 over 300 ms, centred on StatusBarHelper's stored
                // coordinates shifted 100 to the right and 20 up. The old screenshot contracts to
                // nothing and exposes the recreated layout underneath.
                Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                        themeRevealImage,
                        StatusBarHelper.getViewX() + 100,
                        StatusBarHelper.getViewY() - 20,
                        1500,
                        0f
                );
                circularReveal.setDuration(300);
                circularReveal.addListener(
                        new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Dropping the bitmap and hiding the view lets the overlay stop
                                // covering the screen and release the screenshot.
                                themeRevealImage.setImageDrawable(null);
                                themeRevealImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }
                );
                circularReveal.start();
            } catch (IllegalStateException e) {
                if (themeRevealImage != null) {
                    themeRevealImage.setImageDrawable(null);
                    themeRevealImage.setVisibility(View.GONE);
                }
            }
            // Cleared after one use, so a later creation that wasn't caused by a theme change does
            // not replay it.
            StatusBarHelper.clearScreenshot();
        }

        autoSaveSwitch.setChecked(autoSaveHelper.isAutoSaveEnabled());
        // A click listener rather than a checked-change listener, so only user taps save the value
        // and the setChecked just above does not write it back.
        autoSaveSwitch.setOnClickListener(clickedView -> onAutoSaveToggled(clickedView));

        ImageView backButton = findViewById(R.id.actionBarSettingBack);
        backButton.setOnClickListener(clickedView -> onBackClicked(clickedView));

        // The chat switch only gets its click listener once this load succeeds. If the load fails,
        // the switch is hidden.
        loadChatSetting();

        // The switch is shown as on if either the app-wide night mode is YES or the stored
        // dark-mode flag is set.
        boolean isDarkModeActive = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES || UserPrefs.isDarkModeEnabled(getApplicationContext());
        darkModeSwitch.setChecked(isDarkModeActive);
        // The listener is attached after setChecked, so restoring the initial state doesn't call
        // onDarkModeChanged. That call would recreate the activity again on every creation.
        darkModeSwitch.setOnCheckedChangeListener((toggle, isChecked) -> onDarkModeChanged(toggle, isChecked));

        darkAutoPlaySwitch.setChecked(FeedSettings.isFeedAutoPlayVideo(this));
        darkAutoPlaySwitch.setOnCheckedChangeListener((v, value) -> onDarkAutoPlayChanged(v, value));

        ScrollView scrollView = findViewById(R.id.scrollView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentActivity != null) currentActivity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = null;
    }

    public void aboutUs(View view){
        DeeplinkRouter.openDeeplink(getApplicationContext(), "https://social.example");
    }
    public void accountPrivacy(View view){
        startActivity(new Intent(this, SettingAccountPrivacyActivity.class));
    }
    public void accountSetting(View view){
        startActivity(new Intent(this, AccountSettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void archivedPosts(View view){
        startActivity(new Intent(this, ArchivedPostActivity.class));
    }
    public void blockedPerson(View view){
        startActivity(new Intent(this, SettingBlockedListActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void contactWoiloTeam(View view){
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@social.example")));
    }
    public void deleteAccount(View view){
        startActivity(new Intent(this, DeleteAccountTypeSelectionActivity.class));
    }
    public void helpCenter(View view){
        startActivity(new Intent(this, SettingHelpCenterActivity.class));
    }
    /**
     * The dialog is shown only when it has a window. ColorDrawable(0) is a fully transparent
     * colour, so only the dialog's own layout is visible. Confirming calls back into onLogout or
     * onLogoutStateChanged.
     */
    public void logout(View view){
        Dialog dialog = new LogoutDialog(
                SettingsActivity.this
        );

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }
    }
    public void notificationSetting(View view){
        startActivity(new Intent(this, NotificationSettingActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // If a MainActivity instance is registered, finishing is enough to return to it. Otherwise
        // a new MainActivity is started with main_activity_initial set to 3, and this screen
        // closes with a slide-back transition.
        if (MainActivity.currentActivity != null) finish();
        else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("main_activity_initial", 3);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public void openContentCreatorSetting(View view) {
        startActivity(new Intent(this, CreatorActivity.class));
    }

    public void openWoiloPremium(View view) {
        SestycPremiumActivity.start(this);
    }

    public void privacyPolicy(View view){
        Context context = getApplicationContext();
        DeeplinkRouter.openDeeplink(context, (getString(R.string.lang).equals("eng")) ? "https://social.example/tos" : "https://social.example/tos");
    }
    public void report(View view){
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@social.example")));
    }
    public void reportBug(View view){
        DeeplinkRouter.openUrl(getApplicationContext(), "https://links.example/form-bug2024");
    }

    public void requestVerification(View view) {
        startActivity(new Intent(this, RequestVerificationActivity.class));
    }

    public void savedPost(View view){
        startActivity(new Intent(this, SavedMomentActivity.class));
    }
    public void sestycAds(View view){
        startActivity(new Intent(this, SettingSestycAdsRedirect.class));
    }
    public void sestycWallet(View view){
        startActivity(new Intent(this, SestycWalletActivity.class));
    }
    public void shareApp(View view){
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The shared text is the localized invite message, a newline, then the profile URL ending
        // in this user's name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_friend_sms) + "\nhttps://social.example/user/" + userPrefs.getUserName());
        startActivity(shareIntent);
    }
    public void userSatisfactionForm(View view){
        DeeplinkRouter.openUrl(getApplicationContext(), "https://links.example/satisfaction-survey");
    }
    private void openLink(String URL, View view){
        startActivity(
                new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(URL)));
    }

    private void openWebsite(View view) {
        DeeplinkRouter.openDeeplink(getApplicationContext(), "https://social.example");
    }

    /**
     * The flag is written before the animation runs, so closing is remembered even if the screen
     * is left mid-animation. The card keeps its layout space until CardHideAnimationListener sets
     * it GONE when the slide ends.
     */
    private void hideCommunityBanner(MaterialCardView banner, View view) {
        UserPrefs.setCommunityBannerShown(getApplicationContext(), false);
        Animation slideOutUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        banner.startAnimation(slideOutUp);
        slideOutUp.setAnimationListener(
                new CardHideAnimationListener(SettingsActivity.this, banner)
        );
    }

    private void loadChatSetting() {
        // Method 1 is Volley's POST, and getParams supplies the form body. The retry policy gives
        // a 86,400,000 ms timeout (24 hours) with 0 retries, so the request is sent once and waits
        // a long time for an answer.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(SettingsActivity.this);
        Request<String> request = new StringRequest(
                1,
                "https://api.example/app/get_greet_setting.php",
                this::onChatSettingLoaded,
                this::onChatSettingLoadError
                ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getLoginKey());
                parameters.put("user_id", userSession.getUserId());
                return parameters;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * A chat_enabled value of 1 checks the switch, and any other integer unchecks it. A missing
     * key or a body that isn't JSON throws JSONException and hides the switch. Because the click
     * listener is attached only here, taps before a successful load never trigger a save.
     */
    private void onChatSettingLoaded(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int val = jsonObject.getInt("chat_enabled");
            boolean value = val == 1;
            disableChatSwitch.setChecked(value);
            disableChatSwitch.setOnClickListener(this::onChatToggleClicked);
            disableChatSwitch.setVisibility(View.VISIBLE);
        } catch (JSONException exception) {
            exception.printStackTrace();
            disableChatSwitch.setVisibility(View.GONE);
        }
    }

    private void onChatSettingLoadError(VolleyError volleyError) {
        disableChatSwitch.setVisibility(View.GONE);
    }

    private void onChatToggleClicked(View view) {
        // A visible loading bar means a save is still in flight; further taps are undone until it
        // finishes.
        if (loadingBar.getVisibility() == View.VISIBLE) {
            // The tap has already flipped the checked state, so flipping it back keeps the switch
            // showing the value being saved.
            disableChatSwitch.setChecked(!disableChatSwitch.isChecked());
            return;
        }
        boolean isChatEnabled = disableChatSwitch.isChecked();
        saveChatSetting(isChatEnabled);
    }

    /**
     * chatEnabled is captured by both getParams, which posts it as "1" or "0", and the error
     * handler, which uses it to roll the switch back.
     */
    private void saveChatSetting(boolean chatEnabled) {
        loadingBar.setVisibility(View.VISIBLE);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(SettingsActivity.this);
        Request<String> request = new StringRequest(
                1,
                "https://api.example/app/save_chat_setting.php",
                this::onChatSettingSaved,
                error -> onChatSettingSaveError(chatEnabled, error)
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getLoginKey());
                parameters.put("user_id", userSession.getUserId());
                if (chatEnabled) parameters.put("chat_enabled", "1");
                else parameters.put("chat_enabled", "0");
                return parameters;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);
    }

    private void onChatSettingSaved(String result) {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * The switch is set to the opposite of the value that failed to save, which is its state
     * before the tap. For example, a tap that turns chat on sends true; on failure the switch
     * returns to off.
     */
    private void onChatSettingSaveError(boolean chatEnabled, VolleyError error) {
        loadingBar.setVisibility(View.GONE);
        CustomToast2.makeToast(SettingsActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        disableChatSwitch.setChecked(!chatEnabled);
    }

    private void onAutoSaveToggled(View v) {
        // The tap has already toggled the switch, so its current state is the value the user
        // chose.
        autoSaveHelper.setAutoSaveEnabled(autoSaveSwitch.isChecked());
    }

    private void onDarkAutoPlayChanged(CompoundButton v, boolean isChecked) {
        // Unlike the chat switch, this saves on every checked change, including programmatic ones
        // made after the listener is attached.
        FeedSettings.setFeedAutoPlayVideo(this, isChecked);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Finishing and forgetting MainActivity makes onBackPressed start a fresh MainActivity later,
     * which is then built with the new night mode.
     */
    private void onDarkModeChanged(CompoundButton v, boolean isChecked) {
        if (MainActivity.currentActivity != null) {
            MainActivity.currentActivity.finish();
            MainActivity.currentActivity = null;
        }


        if (isChecked) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        UserPrefs userPrefs = new UserPrefs(SettingsActivity.this);
        userPrefs.setDarkMode(isChecked);

        // Captured before recreate(), so the next onCreate finds this screenshot and plays the
        // circular reveal from it.
        StatusBarHelper.captureScreenshot(this, darkModeSwitch);

        recreate();
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the session to the logout endpoint with
     * the same one-attempt, 24-hour-timeout policy. The FCM token, device id, login count and
     * dark-mode flag are read before the request. They are handed to onLogoutResponse, which
     * writes them back after wiping the preferences, so they survive the logout.
     */
    private void performLogout() {
        LoginCounter loginCounter = new LoginCounter(this);

        ProgressDialog progressDialog = new ProgressDialog(SettingsActivity.this);
        progressDialog.setMessage(getString(R.string.logging_out));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user. It closes only when the response or error
        // handler runs.
        progressDialog.setCancelable(false);
        progressDialog.show();

        String fcmToken = userSession.getFcmToken();
        String deviceId = userSession.getDeviceId();
        int loginCount = loginCounter.getLoginCount();
        boolean isDarkModeActive = userSession.isDarkMode();

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(SettingsActivity.this);
        }

        Request<String> request = new StringRequest(
                1,
                "https://api.example/app/logout_script.php",
                result -> onLogoutResponse(progressDialog, fcmToken, deviceId, loginCounter, loginCount, isDarkModeActive, result),
                error -> onLogoutError(progressDialog, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getLoginKey());
                parameters.put("user_id", userSession.getUserId());
                return parameters;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(request);
    }

    private void onLogoutError(ProgressDialog progressDialog, VolleyError error) {
        CustomToast2.makeToast(SettingsActivity.this, getString(R.string.logout_error), Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    private void onLogoutResponse(ProgressDialog progressDialog, String fcmToken, String deviceId, LoginCounter loginCounter, int loginCount, boolean isDarkModeActive, String result) {
        progressDialog.dismiss();
        try {
            JSONObject resultJson = new JSONObject(result);
            // Only a result of 1 counts as logged out. Any other value, or a missing key or
            // malformed JSON, leaves the session in place and shows logout_error.
            boolean loggedOut = resultJson.getInt("result") == 1;
            if (loggedOut) {
                SharedPreferences sp = AppPreferences.sharedPreferences(getApplicationContext());
                // NOTIFICATION_NUMBER is read before the clear and written back after it, along
                // with DISPLAY_SHOW_CASE set to false. Because apply updates the in-memory
                // preferences in call order, the second edit lands after the clear.
                int notificationNumber = sp.getInt("NOTIFICATION_NUMBER", 0);
                sp.edit().clear().apply();
                sp.edit()
                        .putInt("NOTIFICATION_NUMBER", notificationNumber)
                        .putBoolean("DISPLAY_SHOW_CASE", false)
                        .apply();

                userSession.setFcmToken(fcmToken);
                userSession.setDeviceId(deviceId);

                loginCounter.setLoginCount(loginCount);

                userSession.setDarkMode(isDarkModeActive);

                appConfig.clearAllAsync(true);

                Intent intent = new Intent(SettingsActivity.this, LoadingActivity.class);
                // NEW_TASK together with CLEAR_TASK discards every activity in the task, so Back
                // from LoadingActivity cannot reach screens from the old session. MainActivity and
                // this activity are finished as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                if (MainActivity.currentActivity != null) MainActivity.currentActivity.finish();
                finish();

                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                CustomToast2.makeToast(SettingsActivity.this, getString(R.string.logout_error), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            CustomToast2.makeToast(SettingsActivity.this, getString(R.string.logout_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLogout() {
        performLogout();
    }

    @Override
    public void onLogoutStateChanged(boolean isLoggingOut) {
        // Only a true state starts the logout; false does nothing.
        if (isLoggingOut) performLogout();
    }
}
