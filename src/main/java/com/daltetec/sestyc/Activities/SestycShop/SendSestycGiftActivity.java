/*
 * Lets the user send a shop gift with a message to another user. The recipient and gift arrive as
 * Intent extras, the gift image is loaded from storage, and tapping the finish button opens a
 * confirmation dialog. Confirming calls onConfirmed, which posts the gift request; the reply
 * decides which toast is shown and whether the screen closes.
 */
package com.daltetec.sestyc.Activities.SestycShop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.dialog2.ConfirmationDialog;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSestycGiftActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {
    private UserPrefs helper;

    private String userId, displayPicture, displayName, giftId, giftPicture;

    private ImageView actionBarBack, actionBarFinish, giftDisplay;
    private ProgressBar progressBar;
    private EditText editText;

    /**
     * Must run after setContentView, since findViewById searches the inflated layout; extras that
     * are absent are left null.
     */
    private void initViews() {
        Intent intent = getIntent();
        this.userId = intent.getStringExtra("USER_ID");
        this.displayName = intent.getStringExtra("DISPLAY_NAME");
        this.displayPicture = intent.getStringExtra("DISPLAY_PICTURE");
        this.giftId = intent.getStringExtra("GIFT_ID");
        this.giftPicture = intent.getStringExtra("GIFT_PICTURE");

        this.actionBarBack = findViewById(R.id.actionBarBack);
        this.actionBarFinish = findViewById(R.id.actionBarFinish);
        this.giftDisplay = findViewById(R.id.gift_display);
        this.editText = findViewById(R.id.edit_text);
        this.progressBar = findViewById(R.id.progressBar);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSendGiftClicked(View view) {
        // This activity is passed in and implements ConfirmationListener, so the request is only
        // sent once onConfirmed runs.
        Dialog dialog = new ConfirmationDialog(this, getString(R.string.send_sestyc_gift_title), getString(R.string.send_sestyc_gift_message) + " " + displayName +  "?");
        // The dialog is shown only when it has a window; the transparent drawable replaces the
        // window's default background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void sendGift() {
        // Hiding the finish button while the request runs stops a second send; both callbacks show
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        actionBarFinish.setVisibility(View.GONE);

        // The message text is Base64-encoded before being sent as gift_message, while the owner
        // and gift ids come straight from the Intent extras.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://app-backend.example/apis/global/shop/send_gift_script.php")
                .addParam("owner_id", userId)
                .addParam("gift_id", giftId)
                .addParam("gift_message", Base64Utils.encodeBase64(editText.getText().toString()))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        actionBarFinish.setVisibility(View.VISIBLE);

                        try {
                            JSONObject jo = new JSONObject(response);
                            // A result of 0 means success and closes the screen, 1 shows the
                            // sticker_purchase_error_2 message, and any other value shows the
                            // generic failure toast.
                            if (jo.getInt("result") == 0) {
                                CustomToast2.makeToast(SendSestycGiftActivity.this, getString(R.string.send_sestyc_gift_success), 1).show();
                                SendSestycGiftActivity.this.onBackPressed();
                            } else if (jo.getInt("result") == 1) {
                                CustomToast2.makeToast(SendSestycGiftActivity.this, getString(R.string.sticker_purchase_error_2), 1).show();
                            } else {
                                CustomToast2.makeToast(SendSestycGiftActivity.this, getString(R.string.send_sestyc_gift_failed), 1).show();
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks result is treated as a failed
                            // send.
                            e.printStackTrace();
                            CustomToast2.makeToast(SendSestycGiftActivity.this, getString(R.string.send_sestyc_gift_failed), 1).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError e) {
                        // A network or server error leaves the screen open with the finish button
                        // restored, so the user can try again.
                        CustomToast2.makeToast(SendSestycGiftActivity.this, getString(R.string.send_sestyc_gift_failed), 1).show();
                        progressBar.setVisibility(View.GONE);
                        actionBarFinish.setVisibility(View.VISIBLE);
                    }
                }).send();
    }

    /**
     * The dark theme is used when the app preference is on or, failing that, when the default
     * night mode is set to yes; any other mode, including following the system, gives the light
     * theme.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView so the chosen theme applies
        // to the inflated views.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sestyc_gift);
        helper = new UserPrefs(getApplicationContext());

        initViews();
        setButtonListener();

        // giftPicture is appended to the storage base path unchanged to form the image URL.
        Glide.with(SendSestycGiftActivity.this)
                .load("https://storage.example/main/gift/" + giftPicture)
                .into(giftDisplay);
    }

    private void setButtonListener() {
        actionBarBack.setOnClickListener(this::onBackClicked);
        actionBarFinish.setOnClickListener(this::onSendGiftClicked);
    }

    @Override
    public void onConfirmed() {
        sendGift();
    }

    /**
     * Cancelling needs no cleanup because no request has been started yet.
     */
    @Override
    public void onCancelled() {

    }
}
