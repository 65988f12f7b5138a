/*
 * Lets the user change their password. One text watcher, shared by the current, new and confirm
 * fields, rechecks all three on each edit and enables the finish button only when new and confirm
 * are at least four characters long and equal. The finish button opens a non-cancelable bottom
 * sheet. Confirming it sends both passwords, encoded with PasswordEncoder, to the account service
 * behind a blocking progress dialog, and a snackbar then reports success or failure for three
 * seconds. A forgot-password card opens ResetPasswordDeliveredActivity and hands it this activity,
 * whose NearbyPeopleList callbacks show a ResultDialog.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import databinding.BottomSheetBinding;
import app.util.JsonRequestBuilder;
import app.util.PasswordEncoder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Login.ResetPasswordDeliveredActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;

import java.util.regex.Pattern;

import listener.NearbyPeopleList;

import dialogs.ResultDialog;

public class ChangePasswordActivity extends AppCompatActivity implements NearbyPeopleList {

    /**
     * Supplies the username passed to the reset-password screen.
     */
    UserPrefs userSession;

    MaterialCardView customSnackbarView;
    TextView customSnackbarText;

    MaterialCardView forgotPassword;
    /**
     * Inline indicators for the three fields; both the watcher and the server reply toggle their
     * visibility.
     */
    LinearLayout currentPasswordIndicatorContainer;
    EditText currentPasswordInput;
    LinearLayout newPasswordIndicatorContainer;
    ImageView newPasswordInputIndicator;
    TextView newPasswordErrorMessage;
    EditText newPasswordInput;
    LinearLayout confirmPasswordIndicatorContainer;
    EditText newPasswordConfirmInput;

    ImageView actionBarBack;
    MaterialCardView actionBarFinish;

    // Each pattern checks that the password contains at least one character of a class
    final Pattern lowercasePattern = Pattern.compile("^(?=.*[a-z]).+$");
    final Pattern digitPattern = Pattern.compile("^(?=.*\\d).+$");
    final Pattern uppercasePattern = Pattern.compile("^(?=.*[A-Z]).+$");


    /**
     * matches() needs the whole string to match. The lookahead checks for a lowercase letter
     * anywhere and ".+" consumes the rest, so "" returns false. "Abc1" passes this check and the
     * two below, while "abc1" fails hasUppercase.
     */
    private boolean hasLowercase(String password) {
        return lowercasePattern.matcher(password).matches();
    }

    private boolean hasDigit(String password) {
        return digitPattern.matcher(password).matches();
    }

    private boolean hasUppercase(String password) {
        return uppercasePattern.matcher(password).matches();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Passes the stored username to the reset screen. It also registers this activity through the
     * static setDialogHelper, so its onPasswordResetSent or onPasswordResetFailed can show a
     * result dialog here. The custom transition applies to this startActivity.
     */
    private void openPasswordResetDelivered(View view) {
        startActivity(ResetPasswordDeliveredActivity.createIntent(getApplicationContext(),userSession.getUserName()));
        ResetPasswordDeliveredActivity.setDialogHelper(this);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void submitPasswordChange() {
        // The same encoder encodes the current password as "old_password" and the new one as
        // "password". The confirm field is not sent, because the watcher already required it to
        // equal the new password.
        PasswordEncoder encoder = new PasswordEncoder();
        ProgressDialog progress;
        progress = new ProgressDialog(ChangePasswordActivity.this);
        progress.setMessage(getString(R.string.saving_new_password));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/app/apis/android/account/edit_password_script.php")
                .addParam("old_password",encoder.encode(currentPasswordInput.getText().toString()))
                .addParam("password", encoder.encode(newPasswordInput.getText().toString()))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progress.dismiss();
                        // The reply is compared as raw text, not parsed as JSON. Only the exact
                        // body "success" counts, and every other body is handled as a wrong
                        // current password.
                        if(response.equals("success")){
                            customSnackbarView.setVisibility(View.VISIBLE);
                            customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.custom_toast_background_success));
                            customSnackbarText.setText(getString(R.string.password_changed));
                            customSnackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_success));
                            customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                            Handler handler = new Handler();
                            // After three seconds the screen goes back through onBackPressed, the
                            // same route as the back arrow.
                            handler.postDelayed(()->navigateBack(),3000);
                        }else{
                            // Flags the current-password field and hides the new-password
                            // indicator, so only the rejected field is marked. The red snackbar
                            // clears after three seconds, but the indicator stays until later
                            // edits pass through the watcher's hiding steps.
                            currentPasswordIndicatorContainer.setVisibility(View.VISIBLE);
                            newPasswordIndicatorContainer.setVisibility(View.GONE);
                            customSnackbarView.setVisibility(View.VISIBLE);
                            customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.error_red));
                            customSnackbarText.setText(getString(R.string.wrong_current_password));
                            customSnackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_failed));
                            customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                            Handler handler = new Handler();
                            handler.postDelayed(()->hideFailureSnackbar(), 3000);
                        }

                    }

                    @Override
                    public void onError(Context context, VolleyError volleyError) {
                        // On a Volley error a yellow snackbar shows a generic message, and the
                        // fields and their indicators are left as they were.
                        progress.dismiss();
                        customSnackbarView.setVisibility(View.VISIBLE);
                        customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow));
                        customSnackbarText.setText(getString(R.string.unable_change_password));
                        customSnackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color));
                        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                        Handler handler = new Handler();
                        handler.postDelayed(()->hideErrorSnackbar(), 3000);
                    }
                }).send();
    }

    private void hideErrorSnackbar() {
        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        customSnackbarView.setVisibility(View.GONE);
    }

    private void hideFailureSnackbar() {
        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        customSnackbarView.setVisibility(View.GONE);
    }

    private void navigateBack(){
        onBackPressed();
    }


    private void applyTheme() {
        // The UserPrefs dark-mode flag wins; otherwise app-wide night mode YES picks dark, and any
        // other mode gets the light theme.
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView so the inflated views use the chosen
        // theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_change_password);

        userSession = new UserPrefs(getApplicationContext());

        forgotPassword = findViewById(R.id.forgotPassword);

        currentPasswordInput = findViewById(R.id.currentPasswordInput);
        currentPasswordIndicatorContainer = findViewById(R.id.currentPasswordInputIndicatorContainer);

        newPasswordInput = findViewById(R.id.newPasswordInput);
        newPasswordIndicatorContainer = findViewById(R.id.newPasswordInputIndicatorContainer);
        newPasswordInputIndicator = findViewById(R.id.newPasswordInputIndicator);
        newPasswordErrorMessage = findViewById(R.id.newPasswordInputErrorMessage);

        newPasswordConfirmInput = findViewById(R.id.newPasswordConfirmInput);
        confirmPasswordIndicatorContainer = findViewById(R.id.confirmNewPasswordInputIndicatorContainer);

        actionBarBack = findViewById(R.id.actionBarBack);
        actionBarFinish = findViewById(R.id.actionBarFinish);

        customSnackbarView = findViewById(R.id.customSnackbarView);
        customSnackbarText = findViewById(R.id.customSnackbarText);

        // One instance is attached to all three inputs, so each callback rereads every field
        // instead of using its own CharSequence arguments.
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // New "Abc1" with confirm "Abc1" arms the button, while "Abc1"/"Abc12" or
                // "Ab1"/"Ab1" disarm it. Only length and equality decide this; the character-class
                // check in afterTextChanged affects just the message.
                if (newPasswordInput.getText().toString().length() >= 4 && newPasswordConfirmInput.getText().toString().length() >= 4) {
                    if (newPasswordInput.getText().toString().equals(newPasswordConfirmInput.getText().toString())) {
                        actionBarFinish.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
                        actionBarFinish.setOnClickListener(view -> showConfirmDialog(view));
                    } else {
                        actionBarFinish.setCardBackgroundColor(!UserPrefs.isDarkModeEnabled(getApplicationContext()) ? getResources().getColor(R.color.inactive_blue) : getResources().getColor(R.color.inactive_dark));
                        actionBarFinish.setOnClickListener(null);
                    }
                } else {
                    actionBarFinish.setCardBackgroundColor(!UserPrefs.isDarkModeEnabled(getApplicationContext()) ? getResources().getColor(R.color.inactive_blue) : getResources().getColor(R.color.inactive_dark));
                    actionBarFinish.setOnClickListener(null);
                }
                if (newPasswordInput.getText().toString().isEmpty()) {
                    newPasswordIndicatorContainer.setVisibility(View.GONE);
                }

                // onTextChanged runs before afterTextChanged, so these steps only reset the
                // indicators, and afterTextChanged then shows again whichever new-password and
                // confirm indicators still apply. While the current-password field has text, every
                // edit first clears all three indicators, including a server-set wrong-password
                // flag.
                if (!currentPasswordInput.getText().toString().isEmpty()) {
                    currentPasswordIndicatorContainer.setVisibility(View.GONE);
                    newPasswordIndicatorContainer.setVisibility(View.GONE);
                    confirmPasswordIndicatorContainer.setVisibility(View.GONE);
                }

                if (!newPasswordConfirmInput.getText().toString().isEmpty()) {
                    currentPasswordIndicatorContainer.setVisibility(View.GONE);
                    newPasswordIndicatorContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A nonempty new password shows one of two results. At least four characters with
                // an uppercase letter, a lowercase letter and a digit gives the accepted icon and
                // message; anything else gives the rule message in red. The confirm and current
                // indicators are then hidden, and the confirm block below may show the confirm one
                // again.
                if (!newPasswordInput.getText().toString().isEmpty()) {
                    if (newPasswordInput.getText().toString().length() >= 4) {
                        if (hasUppercase(newPasswordInput.getText().toString()) && hasLowercase(newPasswordInput.getText().toString()) && hasDigit(newPasswordInput.getText().toString())) {
                            newPasswordIndicatorContainer.setVisibility(View.VISIBLE);
                            newPasswordInputIndicator.setImageResource(R.drawable.ui_pass_field);
                            newPasswordErrorMessage.setTextColor(getResources().getColor(R.color.custom_toast_font_success));
                            newPasswordErrorMessage.setText(getString(R.string.new_password_accepted));
                        } else {
                            newPasswordIndicatorContainer.setVisibility(View.VISIBLE);
                            newPasswordInputIndicator.setImageResource(R.drawable.ui_error_field);
                            newPasswordErrorMessage.setTextColor(getResources().getColor(R.color.notif_color_red));
                            newPasswordErrorMessage.setText(getString(R.string.new_password_rule));
                        }
                    } else {
                        newPasswordIndicatorContainer.setVisibility(View.VISIBLE);
                        newPasswordInputIndicator.setImageResource(R.drawable.ui_error_field);
                        newPasswordErrorMessage.setTextColor(getResources().getColor(R.color.notif_color_red));
                        newPasswordErrorMessage.setText(getString(R.string.new_password_rule));
                    }
                    confirmPasswordIndicatorContainer.setVisibility(View.GONE);
                    currentPasswordIndicatorContainer.setVisibility(View.GONE);
                } else if (newPasswordInput.getText().toString().isEmpty()) {
                    newPasswordIndicatorContainer.setVisibility(View.GONE);
                }
                // The mismatch indicator appears only once the confirm field has text; an empty
                // confirm field leaves it as the earlier steps set it.
                if (!newPasswordConfirmInput.getText().toString().isEmpty()) {
                    if (!newPasswordInput.getText().toString().equals(newPasswordConfirmInput.getText().toString())) {
                        confirmPasswordIndicatorContainer.setVisibility(View.VISIBLE);
                    } else {
                        confirmPasswordIndicatorContainer.setVisibility(View.GONE);
                    }
                }


            }

            // The sheet is non-cancelable, so only its two buttons close it; its layout comes from
            // BottomSheetBinding.
            private void showConfirmDialog(View view) {
                BottomSheetDialog confirmLogoutSheet = new BottomSheetDialog(ChangePasswordActivity.this);
                BottomSheetBinding bottomSheetBinding = BottomSheetBinding.inflate(getLayoutInflater());
                confirmLogoutSheet.setContentView(bottomSheetBinding.getRoot());
                confirmLogoutSheet.setCancelable(false);

                confirmLogoutSheet.show();
                bottomSheetBinding.cancelButton.setOnClickListener(openDialogView -> dismissDialog(confirmLogoutSheet,openDialogView));
                bottomSheetBinding.confirmButton.setOnClickListener(confirmChangeView -> confirmPasswordChange(confirmLogoutSheet, confirmChangeView));

            }

            private static void dismissDialog(BottomSheetDialog confirmLogoutSheet, View openDialogView) {
                confirmLogoutSheet.dismiss();
            }

            // The sheet is closed first, then the progress dialog of submitPasswordChange takes
            // over while the request runs.
            private void confirmPasswordChange(BottomSheetDialog confirmLogoutSheet, View confirmChangeView) {
                confirmLogoutSheet.dismiss();
                submitPasswordChange();
            }
        };

        currentPasswordInput.addTextChangedListener(passwordWatcher);
        newPasswordInput.addTextChangedListener(passwordWatcher);
        newPasswordConfirmInput.addTextChangedListener(passwordWatcher);

        actionBarBack.setOnClickListener(view -> onBackClick(view));
        forgotPassword.setOnClickListener(view -> openPasswordResetDelivered(view));

    }

    @Override
    public void onPasswordResetSent() {
        showPurposeDialog(0);
    }

    @Override
    public void onPasswordResetFailed() {
        showPurposeDialog(1);
    }

    /**
     * Purpose 0 comes from onPasswordResetSent and 1 from onPasswordResetFailed. The dialog is shown
     * only when it has a window.
     */
    private void showPurposeDialog(int purpose) {
        final Dialog dialog = new ResultDialog(this, purpose);
        Window window = dialog.getWindow();
        if (window != null) {
            dialog.show();
        }
    }


}
