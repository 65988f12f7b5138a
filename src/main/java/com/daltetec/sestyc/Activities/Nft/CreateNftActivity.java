/*
 * Lets the user enter a title and description for an NFT made from a post, whose id comes from the
 * intent. On creation, init asks the server whether the post can be used. If it can, init loads
 * the post image and gates the form behind a rewarded ad: the offer appears at once, or after the
 * ad loads, or the form is revealed after a five-second timeout. The create button is enabled only
 * when both fields are filled. Tapping it runs a second server check with the title, and on
 * success opens the confirmation screen with request code 101; an OK result from that screen
 * closes this one. The ad callbacks, the dialogs and back handling all share the creationReady
 * flag, which decides whether back asks for confirmation first.
 */
package com.daltetec.sestyc.Activities.Nft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.ads.RewardedAdHelper;
import app.dialog2.ConfirmationDialog;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNftActivity extends AppCompatActivity {
    private final UserPrefs session = new UserPrefs(this);
    private boolean isDarkTheme = false;

    private ImageView displayImage;
    private EditText titleInput, descriptionInput;
    private RelativeLayout createButtonContainer, loadingContainer, notAvailableContainer;
    private TextView countLength, createButton, notAvailableMessage;
    private ScrollView mainContainer;

    /**
     * postPicture stays "" until init succeeds. Then it holds the full image URL, which is passed
     * on to the confirmation screen.
     */
    private String postId, postPicture = "";
    /**
     * Becomes true only when init's server reply has can_create equal to 1. While it is true, back
     * shows a cancel dialog. It is cleared before each programmatic exit (ad closed, ad offer
     * declined, confirmation returned OK) so those exits skip the dialog.
     */
    private boolean creationReady = false;

    private RewardedAdHelper adManager;
    /**
     * adPending is true from the moment the timeout is scheduled until either the ad loads or the
     * timeout fires. Whichever comes first clears it, which turns the other into a no-op.
     */
    private boolean adCompleted = false,adPending;

    RewardedAdHelper.RewardedCallback adListener = new RewardedAdHelper.RewardedCallback() {
        @Override
        public void onRewardGranted() {
            // A granted reward reveals the form and hides the loading panel.
            adCompleted = true;
            mainContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }

        @Override
        public void onAdClosed() {
            // Whenever the helper reports the ad closed, the screen is left. The flag is cleared
            // first so onBackPressed finishes directly instead of asking.
            creationReady = false;
            onBackPressed();
        }

        @Override
        public void onAdLoaded() {
            // Acts only if the timeout has not yet revealed the form; an ad that loads later is
            // ignored. Clearing adPending here makes the pending showContentAfterAd do nothing.
            if (adPending){
                if (adManager != null){
                    adPending = false;
                    Context context = CreateNftActivity.this;
                    app.dialogs.ConfirmationDialog.newInstance(context, context.getString(R.string.nft_watch_ad_message))
                            .setPositiveText(getString(R.string.watch_ad_button))
                            .setListener(new app.dialogs.ConfirmationDialog.ConfirmationListener() {
                                @Override
                                public void onConfirm() {
                                    if (adManager != null) {
                                        adManager.show();
                                    }
                                }

                                @Override
                                public void onCanceled() {
                                    // Declining the ad offer leaves the screen without the cancel
                                    // dialog.
                                    creationReady = false;
                                    onBackPressed();
                                }
                            })
                            .showDialog(getSupportFragmentManager());
                }else {
                    // In this branch adPending stays true, so the pending timeout still reveals
                    // the form.
                    mainContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Dark means either the saved preference is dark or the default night mode is exactly
     * MODE_NIGHT_YES. Follow-system and other modes fall through as light.
     */
    private void updateDarkTheme() {
        UserPrefs session = new UserPrefs(getApplicationContext());
        if (session.isDarkMode()) {
            isDarkTheme = true;
        } else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();

            if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                isDarkTheme = true;
            }
        }
    }

    @SuppressLint("ResourceType")
    private void updateCreateButton() {
        updateDarkTheme();
        // Both fields must be non-empty. A field holding only whitespace counts as filled.
        if (!descriptionInput.getText().toString().isEmpty() && !titleInput.getText().toString().isEmpty()) {
            createButton.setEnabled(true);
            createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
            createButton.setOnClickListener(v -> onCreateClick(v));
        } else {
            createButton.setEnabled(false);
            // The disabled background depends on the theme: gray in dark mode, soft blue
            // otherwise.
            if (isDarkTheme) {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));

            } else {
                createButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    private void checkCanCreate() {
        // The visible loading panel acts as the in-flight guard. Taps while this check, init or
        // the ad wait shows loading are ignored.
        if (loadingContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(CreateNftActivity.this)
                .setUrl("https://app.example/apis/android/nft/check_create_nft.php")
                .addParam("post_id", postId)
                .addParam("nft_title", titleInput.getText().toString())
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject serverResponse = new JSONObject(response);
                            // Passes the post id, picture URL, title and description on. The
                            // result for request 101 is handled in onActivityResult.
                            if (serverResponse.getInt("can_create") == 1) {
                                Intent intent = new Intent(context, CreateNftConfirmationActivity.class);
                                intent.putExtra("POST_ID", postId);
                                intent.putExtra("POST_PICTURE", postPicture);
                                intent.putExtra("NFT_TITLE", titleInput.getText().toString());
                                intent.putExtra("NFT_DESCRIPTION", descriptionInput.getText().toString());
                                startActivityForResult(intent, 101);
                                overridePendingTransition(0, 0);
                            } else {
                                // On refusal, message is an object keyed by the language string
                                // R.string.lang, so the server's text for the current locale is
                                // shown.
                                JSONObject jsonMessage = serverResponse.getJSONObject("message");
                                CustomToast2.showToast(context, jsonMessage.getString(getString(R.string.lang)));
                            }

                        } catch (JSONException exception) {
                            // A malformed reply or a missing field is reported as a connection
                            // problem.
                            exception.printStackTrace();
                            CustomToast2.showConnectionWarning(context);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        CustomToast2.showConnectionWarning(context);
                    }
                }).send();
    }

    private void onCreateClick(View view) {
        checkCanCreate();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }


    /**
     * Runs when the five-second timeout fires. If the ad already loaded and cleared adPending, it
     * does nothing.
     */
    private void showContentAfterAd() {

        if (adPending){
            adPending = false;
            mainContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void scheduleAdTimeout() {

        // The flag is set before the delayed call is posted, so an ad that loads in the meantime
        // sees it and takes over.
        adPending = true;

        // Show the form anyway if no ad has loaded after five seconds
        new Handler().postDelayed(this::showContentAfterAd, 5000);
    }

    private void addTextWatchers() {
        // Description
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Only displays the length. Example: 12 characters show "12/256".
                countLength.setText(length + "/256");
                // Both watchers re-evaluate the button on every change, so its state always
                // reflects both fields.
                updateCreateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Title
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCreateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void init() {
        // The loading panel stays up while the request runs. The success and error paths hide it
        // before deciding what to show.
        loadingContainer.setVisibility(View.VISIBLE);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app.example/apis/android/nft/create_nft_init.php")
                .addParam("post_id", postId)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject serverResponse = new JSONObject(response);

                            if (serverResponse.getInt("can_create") == 1) {
                                // Set before any ad offer is shown, so backing out while the form
                                // is hidden still asks for confirmation.
                                creationReady = true;

                                if (adManager != null) {

                                    // If the ad is already loaded, the watch-ad offer is shown at
                                    // once.
                                    if (adManager.isLoaded()) {

                                        app.dialogs.ConfirmationDialog.newInstance(getApplicationContext(), getString(R.string.nft_watch_ad_message))
                                                .setPositiveText(getString(R.string.watch_ad_button))
                                                .setListener(new app.dialogs.ConfirmationDialog.ConfirmationListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        if (adManager != null) {
                                                            adManager.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCanceled() {
                                                        creationReady = false;
                                                        onBackPressed();
                                                    }
                                                })
                                                .showDialog(getSupportFragmentManager());
                                    }else {
                                        // If the ad is not ready, the form is hidden, loading
                                        // stays up and the timeout starts. The ad's load callback
                                        // or the timer, whichever comes first, decides what
                                        // happens next.
                                        mainContainer.setVisibility(View.GONE);
                                        loadingContainer.setVisibility(View.VISIBLE);

                                        scheduleAdTimeout();
                                    }

                                } else {
                                    // With no ad manager, the form is shown directly with no ad
                                    // gate.
                                    mainContainer.setVisibility(View.VISIBLE);
                                }
                                // image_url is a path relative to the storage base. The full URL
                                // is kept for the confirmation screen as well as used for display
                                // here.
                                postPicture = "https://storage.example/main/content-file/" + serverResponse.getString("image_url");
                                ImageLoader.with(getApplicationContext()).setUrl(postPicture)
                                        .setPlaceholder(R.drawable.loading_image)
                                        .into(displayImage);

                            } else {
                                // On refusal, the not-available panel shows the server's message
                                // for the current language.
                                notAvailableContainer.setVisibility(View.VISIBLE);
                                JSONObject jsonObject = serverResponse.getJSONObject("message");
                                notAvailableMessage.setText(jsonObject.getString(getString(R.string.lang)));
                            }
                        } catch (
                                JSONException exception) {
                            // A malformed reply is shown in the not-available panel as an unstable
                            // connection.
                            exception.printStackTrace();
                            notAvailableContainer.setVisibility(View.VISIBLE);
                            notAvailableMessage.setText(getString(R.string.unstable_connection));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingContainer.setVisibility(View.GONE);
                        // A network failure also ends in the not-available panel, so the form is
                        // never shown.
                        notAvailableContainer.setVisibility(View.VISIBLE);
                        notAvailableMessage.setText(getString(R.string.unstable_connection));
                    }
                }).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result means creation finished on the later screens. Clearing creationReady lets
        // this screen close without the cancel dialog.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            creationReady = false;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Only after a successful init does back ask before leaving. Before that, back leaves at
        // once.
        if (creationReady) {
            Dialog dialog = new ConfirmationDialog(
                    this,
                    getString(R.string.create_nft_cancel_title),
                    getString(R.string.create_nft_cancel_message),
                    new ConfirmationDialog.ConfirmationListener() {
                        @Override
                        public void onConfirmed() {
                            // Calls the superclass method directly, so this override and its
                            // dialog are not re-entered.
                            CreateNftActivity.super.onBackPressed(); // lanjut back
                        }

                        @Override
                        public void onCancelled() {
                            // do nothing → stay in activity
                        }
                    }
            );

            // If the dialog has no window, the screen is left without asking.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT)
                );
                dialog.show();

            } else {
                super.onBackPressed(); // fallback
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(CreateNftActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_nft);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(v -> onBackClick(v));


        // Loading starts here, before the server check, so the ad may already be loaded by the
        // time init's reply arrives.
        adManager = RewardedAdHelper.create(this)
                .setListener(adListener)
                .disablePreload()
                .load();


        postId = getIntent().getStringExtra("POST_ID");

        countLength = findViewById(R.id.countLength);
        createButtonContainer = findViewById(R.id.createButtonContainer);
        createButton = findViewById(R.id.createButton);
        mainContainer = findViewById(R.id.mainContainer);

        loadingContainer = findViewById(R.id.loadingContainer);
        notAvailableContainer = findViewById(R.id.notAvailableContainer);
        notAvailableMessage = findViewById(R.id.notAvailableMessage);

        displayImage = findViewById(R.id.displayImage);
        titleInput = findViewById(R.id.titleInput);
        descriptionInput = findViewById(R.id.descriptionInput);


        // init runs while both fields are still empty, so updateCreateButton starts the button
        // disabled. The watchers are added afterwards.
        init();
        updateCreateButton();
        addTextWatchers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // With adManager set to null, the null checks in the offer dialogs skip show().
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }

        // The callback field is dropped along with the helper.
        adListener = null;
    }
}
