/*
 * Shows the signed-in user's name and email from UserPrefs, asks the server whether that email is
 * verified, and links to screens for changing the username, password and email and for deleting
 * the account. Username and email changes are started for a result, and their returned extras
 * update the labels, with an email change also triggering a new verification check. Sending a
 * verification email blocks the screen with a progress dialog, then slides in a banner card for
 * three seconds, grey on success or yellow on failure. initViews must run before any network call
 * or onResume, because it creates the UserPrefs instance and every view reference they use.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Settings.DeleteAccount.DeleteAccountTypeSelectionActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends AppCompatActivity {
    /**
     * Created in initViews; checkEmailVerified and onResume both read from it.
     */
    UserPrefs userSession;
    TextView userNameText, emailText, emailVerifiedText, snackbarText;
    MaterialCardView changeUserNameCard, changePasswordCard, changeEmailCard, verifyEmailCard, snackbarCard;
    ImageView backButton;
    /**
     * Text the banner has in the layout, captured before any change so the success path can
     * restore it after an error message has replaced it.
     */
    CharSequence snackbarDefaultText;
    /**
     * Request codes that let onActivityResult tell the username and email screens apart; password
     * and delete are started without a result.
     */
    private final int userNameRequestCode = 101;
    private final int emailRequestCode = 102;

    /**
     * Posts the current UserPrefs email; a `verifiedEmail` of 1 marks it verified and hides the
     * verify card, and any other integer shows the card. A missing key only prints a stack trace,
     * and network errors are ignored, so the indicator is left as it was.
     */
    private void checkEmailVerified(){
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/verify/check_email_verified_script.php")
                .addParam("email",userSession.getEmail())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonRespone = new JSONObject(response);
                            int verifiedEmail = jsonRespone.getInt("verifiedEmail");
                            emailVerifiedText.setVisibility(View.VISIBLE);
                            if(verifiedEmail == 1){
                                emailVerifiedText.setText("("+getString(R.string.email_verified)+")");
                                emailVerifiedText.setTextColor(getResources().getColor(R.color.tab_clicked_color));
                                verifyEmailCard.setVisibility(View.GONE);
                            }else{
                                emailVerifiedText.setText("("+getString(R.string.email_not_verified)+")");
                                emailVerifiedText.setTextColor(getResources().getColor(R.color.absoluteRed));
                                verifyEmailCard.setVisibility(View.VISIBLE);
                                // Attached on every unverified reply; setOnClickListener replaces
                                // any earlier listener, so repeated checks do not stack handlers.
                                verifyEmailCard.setOnClickListener(this::onVerifyClick);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    private void onVerifyClick(View v){
                        sendEmailVerification();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {}
                })
                .send();
    }

    private void initViews(){
        userSession = new UserPrefs(getApplicationContext());
        userNameText = findViewById(R.id.userName);
        emailText = findViewById(R.id.email);
        snackbarText = findViewById(R.id.customSnackbarText);
        snackbarDefaultText = snackbarText.getText();
        changeUserNameCard = findViewById(R.id.changeUserName);
        changePasswordCard = findViewById(R.id.changePassword);
        changeEmailCard = findViewById(R.id.changeEmail);
        verifyEmailCard = findViewById(R.id.verifyEmailButton);
        emailVerifiedText = findViewById(R.id.emailVerifiedIndicator);
        snackbarCard = findViewById(R.id.customSnackbarView);

        backButton = findViewById(R.id.actionBarBack);

        backButton.setOnClickListener(this::onBackClick);

        changeUserNameCard.setOnClickListener(this::onChangeUserNameClick);
        changePasswordCard.setOnClickListener(this::onChangePasswordClick);
        changeEmailCard.setOnClickListener(this::onChangeEmailClick);
    }

    private void onBackClick(View view){
        onBackPressed();
    }

    private void onChangeUserNameClick(View view){
        Intent intent = new Intent(this, ChangeUserNameActivity.class);
        startActivityForResult(intent, userNameRequestCode);
    }

    private void onChangePasswordClick(View view){
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void onChangeEmailClick(View view){
        Intent intent = new Intent(this, ChangeEmailActivity.class);
        startActivityForResult(intent, emailRequestCode);
    }

    private void onDeleteAccountClick(View view){
        Intent intent = new Intent(this, DeleteAccountTypeSelectionActivity.class);
        startActivity(intent);
    }

    private void sendEmailVerification(){
        // Non-cancelable, so the user cannot interact until one of the two callbacks dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.sending_email_verification));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends no parameters.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/verify/send_email_verification_script.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressDialog.dismiss();

                        // Both verification views stay hidden until a later checkEmailVerified
                        // shows the indicator again.
                        verifyEmailCard.setVisibility(View.GONE);
                        emailVerifiedText.setVisibility(View.GONE);
                        snackbarCard.setVisibility(View.VISIBLE);
                        // The grey pair is chosen by the boolean that applyTheme returns. The
                        // success path restores the text the layout had when the views were
                        // initialised.
                        snackbarText.setText(snackbarDefaultText);
                        snackbarCard.setCardBackgroundColor(Color.parseColor(StatusBarHelper.applyTheme(AccountSettingActivity.this) ? "#5C5C5C" : "#F2F2F2"));
                        snackbarText.setTextColor(Color.parseColor(StatusBarHelper.applyTheme(AccountSettingActivity.this) ? "#CACACA" : "#959595"));
                        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                        // Handler() binds to the current thread's looper, so the hide runs on the
                        // UI thread 3000 ms later.
                        new Handler().postDelayed(this::hideSuccessSnackbar, 3 * 1000);
                    }

                    private void hideSuccessSnackbar(){
                        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
                        snackbarCard.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressDialog.dismiss();
                        snackbarCard.setVisibility(View.VISIBLE);
                        // The error path overwrites the banner text and colours, which is why the
                        // success path resets all of them instead of relying on the layout
                        // defaults.
                        snackbarCard.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow));
                        snackbarText.setText(getString(R.string.failed_send_email_verification));
                        snackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color));
                        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                        new Handler().postDelayed(this::hideErrorSnackbar, 3 * 1000);
                    }

                    private void hideErrorSnackbar(){
                        snackbarCard.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
                        snackbarCard.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without an Intent, leave the labels unchanged.
        if(requestCode == userNameRequestCode && resultCode == RESULT_OK && data != null){
            userNameText.setText(data.getStringExtra("RESULT_USER_NAME"));
        }else if(requestCode == emailRequestCode && resultCode == RESULT_OK && data != null){
            emailText.setText(data.getStringExtra("RESULT_EMAIL"));
            // Clears the old status so a verification result for the previous email is not shown
            // while the new check runs.
            emailVerifiedText.setText("");
            checkEmailVerified();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here applyTheme runs after super.onCreate, and only its side effects are used.
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_account_setting);
        initViews();
        // Must follow initViews, which creates userSession and the views this check updates.
        checkEmailVerified();
        MaterialCardView deleteAccountButton = findViewById(R.id.deleteAccountButton);
        deleteAccountButton.setOnClickListener(this::onDeleteAccountClick);
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so these UserPrefs values replace whatever the
        // returned extras put in the two labels.
        super.onResume();
        userNameText.setText(userSession.getUserName());
        emailText.setText(userSession.getEmail());
    }
}
