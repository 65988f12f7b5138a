/*
 * Lets the user replace the stored account email. A text watcher checks each edit, and only a
 * well-formed address that differs from the one in UserPrefs arms the finish button. Tapping it
 * posts the address to the account service behind a blocking progress dialog. The reply drives a
 * slide-in snackbar that either confirms and closes the screen after three seconds, or reports
 * failure and slides away after three seconds. The stored email is both the value the watcher
 * compares against and the value updated on success, so the watcher and the request share it
 * through userSession.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends AppCompatActivity {

    /**
     * Built in onCreate. getEmail feeds the watcher's same-address check, and setEmail records the
     * new address once the server reports result 1, so a reopened screen treats that address as
     * unchanged.
     */
    UserPrefs userSession;

    /**
     * One snackbar card is reused for the success, failure and error messages; only its colors,
     * text and animation change between them.
     */
    MaterialCardView customSnackbarView;
    TextView customSnackbarText;

    LinearLayout emailInputIndicatorContainer;
    TextView emailInputErrorMessage;
    EditText emailInput;

    ImageView actionBarBack;
    /**
     * Acts as the submit button only while the watcher has attached a click listener. Until the
     * first edit it has none, so an untouched field cannot be submitted.
     */
    MaterialCardView actionBarFinish;

    final String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+";


    /**
     * Sends the field's text as the "email" parameter. The success path reads the field again to
     * store it, and the non-cancelable progress dialog keeps the user from editing until a reply
     * or error arrives.
     */
    private void submitEmailChange() {
        ProgressDialog progress;
        progress = new ProgressDialog(ChangeEmailActivity.this);
        progress.setMessage(getString(R.string.changing_email));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/app/apis/android/account/edit_email_script.php")
                .addParam("email", emailInput.getText().toString())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progress.dismiss();
                        try {
                            JSONObject res = new JSONObject(response);
                            // The body must be a JSON object with an integer "result", and only 1
                            // counts as success; any other number takes the failure branch. A
                            // non-JSON body or a missing key throws JSONException and is handled
                            // below.
                            if(res.getInt("result") ==1){
                                userSession.setEmail(emailInput.getText().toString());
                                customSnackbarView.setVisibility(View.VISIBLE);
                                customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.custom_toast_background_success));
                                customSnackbarText.setText(getString(R.string.change_email_success));
                                customSnackbarText.setTextColor(getResources().getColor(R.color.custom_toast_font_success));
                                customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                                Handler handler = new Handler();
                                // A Handler built with no looper argument binds to the calling
                                // thread's looper. The snackbar stays up three seconds before the
                                // screen finishes.
                                handler.postDelayed(()->finishActivity(),3000);
                            }else{
                                customSnackbarView.setVisibility(View.VISIBLE);
                                customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow));
                                customSnackbarText.setText(getString(R.string.change_email_failed));
                                customSnackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color));
                                customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                                Handler handler = new Handler();
                                handler.postDelayed(()->hideFailureSnackbar(),3000);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure shows the same yellow failure message as a result
                            // other than 1.
                            customSnackbarView.setVisibility(View.VISIBLE);
                            customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow));
                            customSnackbarText.setText(getString(R.string.change_email_failed));
                            customSnackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color));
                            customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                            Handler handler = new Handler();
                            handler.postDelayed(()->hideExceptionSnackbar(),3000);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError volleyError) {
                        // Volley reported a network or HTTP failure. The same yellow message is
                        // shown and hidden after three seconds, and the screen stays open so the
                        // user can try again.
                        progress.dismiss();
                        customSnackbarView.setVisibility(View.VISIBLE);
                        customSnackbarView.setCardBackgroundColor(getResources().getColor(R.color.warning_yellow));
                        customSnackbarText.setText(getString(R.string.change_email_failed));
                        customSnackbarText.setTextColor(getResources().getColor(R.color.religion_card_location_warning_font_color));
                        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));

                        Handler handler = new Handler();
                        handler.postDelayed(()->hideErrorSnackbar(),3000);

                    }
                }).send();
    }

    /**
     * Slides the snackbar up and removes it from layout; hideFailureSnackbar and
     * hideExceptionSnackbar below do the same for their own cases.
     */
    private void hideErrorSnackbar(){
        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        customSnackbarView.setVisibility(View.GONE);

    }

    private void hideFailureSnackbar(){
        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        customSnackbarView.setVisibility(View.GONE);
    }

    private void hideExceptionSnackbar(){
        customSnackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        customSnackbarView.setVisibility(View.GONE);
    }

    private void finishActivity(){
        finish();
    }



    private void onBackClick(View view){
        finish();
    }

    private void applyTheme() {
        // The UserPrefs dark-mode flag takes priority. Otherwise app-wide night mode YES chooses
        // dark, and any other mode gets the light theme.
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
        // setTheme has to run before super.onCreate and setContentView so the inflated views pick
        // up the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_change_email);

        userSession = new UserPrefs(getApplicationContext());

        customSnackbarView = findViewById(R.id.customSnackbarView);
        customSnackbarText = findViewById(R.id.customSnackbarText);

        emailInput = findViewById(R.id.emailInput);
        emailInputIndicatorContainer = findViewById(R.id.emailInputIndicatorContainer);
        emailInputErrorMessage = findViewById(R.id.emailInputErrorMessage);
        actionBarBack = findViewById(R.id.actionBarBack);
        actionBarFinish = findViewById(R.id.actionBarFinish);

        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke. A valid, different address turns the finish button blue
                // and attaches the submit listener. Anything else grays the button, using the
                // light or dark inactive color, and detaches the listener so a click does nothing.
                if (emailInput.getText().toString().matches(emailPattern) && !emailInput.getText().toString().equals(userSession.getEmail())) {
                    emailInputIndicatorContainer.setVisibility(View.GONE);
                    actionBarFinish.setCardBackgroundColor(getResources().getColor(R.color.primary_blue));
                    actionBarFinish.setOnClickListener(view -> onSubmitClick(view));
                } else {
                    actionBarFinish.setCardBackgroundColor(!UserPrefs.isDarkModeEnabled(getApplicationContext()) ? getResources().getColor(R.color.inactive_blue) : getResources().getColor(R.color.inactive_dark));
                    actionBarFinish.setOnClickListener(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same-address check comes first, so typing the current email shows the
                // same-email message even though it also matches the pattern. An empty field hides
                // the message rather than flagging it invalid.
                if (emailInput.getText().toString().length() > 0) {
                    if (emailInput.getText().toString().equals(userSession.getEmail())) {
                        emailInputIndicatorContainer.setVisibility(View.VISIBLE);
                        emailInputErrorMessage.setText(getString(R.string.same_email_input));
                    } else if (!emailInput.getText().toString().matches(emailPattern)) {
                        emailInputIndicatorContainer.setVisibility(View.VISIBLE);
                        emailInputErrorMessage.setText(getString(R.string.invalid_email));
                    } else {
                        emailInputIndicatorContainer.setVisibility(View.GONE);
                    }
                } else {
                    emailInputIndicatorContainer.setVisibility(View.GONE);
                }
            }

            private void onSubmitClick(View view) {
                submitEmailChange();
            }
        };
        emailInput.addTextChangedListener(emailWatcher);

        // Back simply finishes, with no confirmation and no request sent.
        actionBarBack.setOnClickListener(view -> onBackClick(view));
    }


}
