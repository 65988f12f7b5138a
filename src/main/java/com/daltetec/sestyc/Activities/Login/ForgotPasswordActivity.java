/*
 * Lets a user request a password reset by entering a user name or an email address, and enables
 * the send button only once the input looks usable. A TextWatcher re-checks the input on each
 * edit. Empty input shows the indicator warning and disables sending. Input of four or more
 * characters without "@" is accepted as a user name, and input containing "@" must match
 * emailPattern. The send action starts ResetPasswordDeliveredActivity with the entered text and
 * passes this activity to it through setDialogHelper. The NearbyPeopleList callbacks then show a
 * ResultDialog, and dismissing that dialog finishes this screen.
 */
package com.daltetec.sestyc.Activities.Login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import listener.NearbyPeopleList;

import dialogs.ResultDialog;

public class ForgotPasswordActivity extends AppCompatActivity
        implements NearbyPeopleList {

    /**
     * The back button and system back share one path.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Shows a dialog of type 0, reached from onPasswordResetSent. Dismissing the dialog finishes
     * the activity.
     */
    private void showFirstDialog() {
        int type = 0;
        ResultDialog dialog = new ResultDialog(this, type);
        // The dialog is shown only when it has a window, but the dismiss listener is attached
        // either way.
        if (dialog.getWindow() != null) {
            dialog.show();
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Same as the first dialog but with type 1, reached from onPasswordResetFailed.
     */
    private void showSecondDialog() {
        int type = 1;
        ResultDialog dialog = new ResultDialog(this, type);
        if (dialog.getWindow() != null) {
            dialog.show();
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    @Override
    public void onPasswordResetSent() {
        showFirstDialog();
    }

    @Override
    public void onPasswordResetFailed() {
        showSecondDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> onBackClicked(view));


        EditText userNameInput = findViewById(R.id.userNameInput);
        MaterialCardView sendButton = findViewById(R.id.sendButton);
        TextView sendButtonText = findViewById(R.id.sendButtonText);
        ImageView emailInputIndicator = findViewById(R.id.emailInputIndicator);
        TextView emailIndicatorText = findViewById(R.id.emailInputErrorMessage);

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("UnsafeIntentLaunch")
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    // The disabled-state colors depend on dark mode. Dark mode uses inactive_dark
                    // with font_secondary_light text; otherwise inactive_blue with white text.
                    sendButton.setCardBackgroundColor(getResources().getColor((UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.inactive_dark : R.color.inactive_blue)));
                    sendButtonText.setTextColor(getResources().getColor(UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.font_secondary_light : R.color.colorWhite));
                    emailInputIndicator.setImageResource(R.drawable.ui_icon_warning_grey);
                    emailIndicatorText.setText(R.string.reset_password_indicator_message);
                    emailIndicatorText.setTextColor(getResources().getColor(R.color.normal_error));
                    sendButton.setClickable(false);
                } else {
                    // Four characters is the minimum length. For example, "abc" stays greyed and
                    // unclickable, while "abcd" becomes clickable.
                    sendButton.setClickable(charSequence.toString().length() >= 4);
                    if (charSequence.toString().length() >= 4) {

                        if (charSequence.toString().contains("@")) {
                            if (!charSequence.toString().matches(emailPattern)) {
                                sendButton.setClickable(false);
                                sendButton.setCardBackgroundColor(getResources().getColor((UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.inactive_dark : R.color.inactive_blue)));
                                sendButtonText.setTextColor(getResources().getColor(UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.font_secondary_light : R.color.colorWhite));
                            } else {
                                sendButton.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
                                // The listener is replaced on each qualifying edit. It reads the
                                // field at tap time, not the text that enabled the button.
                                sendButton.setOnClickListener(view -> {
                                    startActivity(ResetPasswordDeliveredActivity.createIntent(ForgotPasswordActivity.this, userNameInput.getText().toString()));
                                    // Called after startActivity with this activity. Because the
                                    // activity implements NearbyPeopleList, it supplies the
                                    // onPasswordResetSent and onPasswordResetFailed callbacks.
                                    ResetPasswordDeliveredActivity.setDialogHelper(ForgotPasswordActivity.this);
                                    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                                });
                            }
                        } else {
                            // Without "@" the text is taken as a user name and needs only the
                            // length check.
                            sendButton.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
                            sendButton.setOnClickListener(view -> {
                                startActivity(ResetPasswordDeliveredActivity.createIntent(ForgotPasswordActivity.this, userNameInput.getText().toString()));
                                ResetPasswordDeliveredActivity.setDialogHelper(ForgotPasswordActivity.this);
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                            });
                        }
                    } else {
                        sendButton.setCardBackgroundColor(getResources().getColor((UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.inactive_dark : R.color.inactive_blue)));
                        sendButtonText.setTextColor(getResources().getColor(UserPrefs.isDarkModeEnabled(ForgotPasswordActivity.this) ? R.color.font_secondary_light : R.color.colorWhite));
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * An instance field initialised at construction, so it is ready before onCreate attaches the
     * watcher that uses it.
     */
    final String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
}
