/*
 * Collects a nickname, age and gender for call-me registration, checks each input as it changes,
 * and sends them to the server once the user confirms. Two text watchers and a spinner listener
 * each update one of three shared flags (nicknameAvailable, ageValid, selectedGender) and then
 * call updateSubmitButton, which enables the finish card only when all three hold. Nickname edits
 * that match the pattern schedule a delayed availability request on the main handler, and the
 * reply to that request sets the nickname flag. Tapping the finish card opens a confirmation sheet
 * whose confirm path runs submitRegistration, which locks the form, posts the data and moves to
 * CallMeRegisterFinishActivity on success.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialogs.ConfirmationSheet;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeRegisterActivity extends AppCompatActivity {
    /**
     * Allows letters, digits and underscore only. The trailing * also lets matches() accept the
     * empty string, but the watcher handles empty input in its own branch before this pattern is
     * tested.
     */
    final String nicknamePattern = "[A-Za-z0-9_]*";

    private UserPrefs themeManager;
    private ImageView nicknameWarningIcon, ageWarningIcon;
    private TextView nicknameWarningText, ageWarningText;
    private EditText nicknameInput;
    private EditText ageInput;
    private Spinner genderSpinner;
    private MaterialCardView finishButton;
    private ProgressBar progressBar;

    /**
     * Index 0 of each array is a prompt, not a choice. The spinner listener treats position 0 as
     * no gender, maps 1 to male and any other position to female, so both arrays must keep this
     * order.
     */
    private final String[] genderOptionsEnglish = {"Choose your gender", "Male", "Female"};
    private final String[] genderOptionsIndonesian = {"Pilih jenis kelamin kamu", "Laki-laki", "Perempuan"};
    /**
     * These are inclusive bounds used by ageWatcher: 18 and 45 are accepted, while 17 and 46 are
     * rejected.
     */
    private final int minAge = 18, maxAge = 45;

    private String selectedGender = "";
    /**
     * Both flags start false, so the finish card stays disabled until each input has been checked.
     * They are written by the watchers, by the spinner listener and by the availability reply.
     */
    private boolean nicknameAvailable = false, ageValid = false;

    /**
     * Runs the debounced nickname checks on the UI thread. pendingNicknameCheck holds the last
     * scheduled runnable so that the next keystroke can cancel it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingNicknameCheck;

    TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(final Editable s) {
            // Cancels any check still waiting, so only the text left after edits stop for 100 ms
            // reaches the server.
            if (pendingNicknameCheck != null) {
                mainHandler.removeCallbacks(pendingNicknameCheck);
            }

            if (s.toString().isEmpty()) {
                setNicknameMessage(0, R.drawable.info_red, R.color.font_color_gray2,
                        getString(R.string.call_me_register_nickname_message));
                nicknameAvailable = false;
                setInputBorderError(false, nicknameInput);
            } else if (s.toString().matches(nicknamePattern)) {
                // Debounce the availability check while the user is typing
                nicknameAvailable = false;
                // The flag stays false until the reply arrives, so the card cannot be enabled for
                // a nickname that has not been checked. The runnable captures the Editable and
                // reads its text only when it fires.
                pendingNicknameCheck = () -> checkNickname(s);
                mainHandler.postDelayed(pendingNicknameCheck, 100);
            } else {
                setNicknameMessage(0, R.drawable.info_red, R.color.absoluteRed,
                        getString(R.string.call_me_register_nickname_invalid));
                nicknameAvailable = false;
                setInputBorderError(true, nicknameInput);
            }
            updateSubmitButton();
        }
        private void checkNickname(Editable s) { checkNicknameAvailability(s.toString()); }
    };

    TextWatcher ageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Empty text is handled here because Integer.parseInt("") throws in afterTextChanged.
            // That catch only logs, so without this branch the previous age state would remain.
            if (s.length() == 0) {
                setAgeMessage(R.drawable.info_red, R.color.font_color_gray2, getString(R.string.invalid_age));
                setInputBorderError(false, ageInput);
                ageValid = false;
                updateSubmitButton();
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {
            int age = 0;
            // Non-numeric text throws NumberFormatException, which is only logged, leaving
            // ageValid and the message as they were.
            try{ age = Integer.parseInt(s.toString());
                boolean ageNonZero = age > 0;
                boolean oldEnough = age >= minAge;
                boolean notTooOld = age <= maxAge;

                // For example, 17 fails oldEnough and 46 fails notTooOld, so both give false,
                // while 30 passes all three checks.
                ageValid = ageNonZero && oldEnough && notTooOld;

                // The message is first drawn red for an out-of-range age and then reset to gray
                // below for a valid one, so gray text means the age is in range.
                int colorID = ageValid ? R.color.font_color_gray2 : R.color.absoluteRed;
                setAgeMessage(R.drawable.info_red, colorID, getString(R.string.invalid_age));

                if (ageValid || s.length() == 0) {
                    setAgeMessage(R.drawable.info_red, R.color.font_color_gray2, getString(R.string.invalid_age));
                    setInputBorderError(false, ageInput);
                } else {
                    // An out-of-range number such as 12 keeps the red text set above and adds a
                    // red border.
                    setInputBorderError(true, ageInput);
                }
                updateSubmitButton();
            } catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    };

    AdapterView.OnItemSelectedListener genderSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // ArrayAdapter item ids equal positions, so id 0 is the prompt entry. It is drawn in a
            // muted gray chosen by theme, and it clears the selection.
            if (id == 0) {

                if (themeManager.isDarkMode()) {
                    ((TextView) view).setTextColor(Color.parseColor("#797b7a"));
                } else {
                    ((TextView) view).setTextColor(Color.parseColor("#b4b4b4"));
                }

                selectedGender = "";
            } else {
                if (themeManager.isDarkMode()) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
                } else {
                    ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
                }
                // Position 1 sends "male" as the gender parameter, and any other non-prompt
                // position sends "female".
                selectedGender = id == 1 ? "male" : "female";
            }
            updateSubmitButton();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Falls back to no gender and recolors the currently selected view, using the same
            // prompt-versus-choice colors as onItemSelected.
            selectedGender = "";
            if (themeManager.isDarkMode()) {
                ((TextView) genderSpinner.getSelectedView()).setTextColor(genderSpinner.getSelectedItemId() ==
                        0 ? Color.parseColor("#797b7a") : ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
            } else {
                ((TextView) genderSpinner.getSelectedView()).setTextColor(genderSpinner.getSelectedItemId() ==
                        0 ? Color.parseColor("#b4b4b4") : ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
            }
            updateSubmitButton();
        }
    };

    /**
     * Returns whether all three conditions hold, so submitRegistration can reuse it as a final
     * gate. The inactive color follows the stored dark-mode setting.
     */
    private boolean updateSubmitButton() {
        if (nicknameAvailable && !selectedGender.equals("") && ageValid ) {
            finishButton.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            finishButton.setEnabled(true);
            return true;
        } else {
            finishButton.setCardBackgroundColor(!UserPrefs.isDarkModeEnabled(this) ?
                    ContextCompat.getColor(this, R.color.inactive_blue) :
                    ContextCompat.getColor(this, R.color.inactive_dark));
            finishButton.setEnabled(false);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me_register);

        // Must exist before any watcher or spinner callback runs, because setInputBorderError and
        // the gender listener both read its dark-mode flag.
        themeManager = new UserPrefs(this);

        ImageView actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        nicknameWarningIcon = (ImageView) findViewById(R.id.warningIconNickname);
        ageWarningIcon = (ImageView) findViewById(R.id.warningIconAge);
        nicknameWarningText = (TextView) findViewById(R.id.warningTextNickname);
        ageWarningText = (TextView) findViewById(R.id.warningTextAge);

        actionBarBack.setOnClickListener(this::onBackClicked);

        nicknameInput = (EditText) findViewById(R.id.nicknameInput);
        nicknameInput.addTextChangedListener(nicknameWatcher);

        ageInput = (EditText) findViewById(R.id.ageInput);
        ageInput.addTextChangedListener(ageWatcher);

        genderSpinner = (Spinner) findViewById(R.id.genderDropdown);
        // The option array is chosen by device language, and both arrays share the same index
        // meaning.
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item,
                LocaleUtils.isIndonesian(getApplicationContext()) ? genderOptionsIndonesian : genderOptionsEnglish);
        genderAdapter.setDropDownViewResource(R.layout.custom_spinner_item_dropdown);
        genderSpinner.setAdapter(genderAdapter);
        genderSpinner.setOnItemSelectedListener(genderSelectedListener);

        TextView registerMessage = (TextView) findViewById(R.id.registerMessage);
        // Only the first occurrence of each target is colored, and a target missing from the
        // localized string is skipped. The literal phrases must therefore match the string
        // resource text exactly.
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.call_me_register_message));
        if(LocaleUtils.isIndonesian(getApplicationContext())){
            highlightText(builder, "*", Color.RED);
            highlightText(builder, "tidak dapat diubah lagi.", Color.RED);
        } else {
            highlightText(builder, "*", Color.RED);
            highlightText(builder, "they cannot be changed.", Color.RED);
        }
        registerMessage.setText(builder);

        finishButton = (MaterialCardView) findViewById(R.id.finishButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The card only opens the confirmation sheet; registration is sent only from that sheet's
        // confirm callback.
        finishButton.setOnClickListener(this::showConfirmationDialog);
    }

    /**
     * Finds the first index of target in the builder's text and spans its length. For "*" at index
     * 10, the span covers 10 to 11, with flags 0.
     */
    private void highlightText(SpannableStringBuilder builder, String target, int color) {
        final String text = builder.toString();
        final int startIndex = text.indexOf(target);
        if (startIndex != -1) {
            final int endIndex = startIndex + target.length();
            builder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, 0);
        }
    }

    private void checkNicknameAvailability(String nickname) {
        // Returns without sending a request for empty text. The runnable reads the Editable when
        // it fires, not when it was scheduled.
        if (nickname.isEmpty())
            return;
        String url = "https://backend.example/service/apis/android/call_me/check_user_name.php";
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl(url)
                .addParam("nickname", nickname)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Drops a reply for a nickname the user has since changed, so a slow
                        // response cannot mark a newer entry as available or taken.
                        if (!nickname.equals(nicknameInput.getText().toString()))
                            return;
                        try {
                            JSONObject jsonPayload = new JSONObject(response);
                            int result = jsonPayload.getInt("result");
                            // A server result of 0 means the nickname is taken; any other integer
                            // is treated as available.
                            if (result == 0) {
                                // Converts 3 dp to pixels with rounding. Density 2.0 gives 6.5,
                                // which truncates to 6, and density 1.5 gives 5.
                                int px = (int) ((3 * getResources().getDisplayMetrics().density) + 0.5f);
                                setNicknameMessage(px, R.drawable.close_red, R.color.absoluteRed,
                                        getString(R.string.call_me_register_nickname_not_available));
                                setInputBorderError(true, nicknameInput);
                                nicknameAvailable = false;
                            } else {
                                setNicknameMessage(0, R.drawable.ui_pass_field_circle,
                                        R.color.notif_color_green,
                                        getString(R.string.call_me_register_nickname_available));
                                setInputBorderError(false, nicknameInput);
                                nicknameAvailable = true;
                            }
                            // The field may have been cleared while the request was pending
                            if (nicknameInput.getText().toString().isEmpty()){
                                setNicknameMessage(0, R.drawable.info_red, R.color.font_color_gray2,
                                        getString(R.string.call_me_register_nickname_message));
                                setInputBorderError(false, nicknameInput);
                                nicknameAvailable = false;
                            }
                            updateSubmitButton();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    // A network failure leaves nicknameAvailable false, so the finish card stays
                    // disabled for this nickname until it is edited again.
                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    private void onBackClicked(View view){ onBackPressed(); }

    private void showConfirmationDialog(View view) {
        ConfirmationSheet.create(getApplicationContext(),
                        getString(R.string.call_me_register_confirmation_message))
                .setTitle(true, getString(R.string.call_me_register_confirmation_title))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        submitRegistration();
                    }

                    // Canceling sends nothing and leaves the form unchanged.
                    @Override
                    public void onCanceled() {

                    }
                }).show(getSupportFragmentManager());
    }

    final void submitRegistration(){
        // Rechecks all three conditions at confirm time and stops silently if any of them fails.
        if (!updateSubmitButton())
            return;
        progressBar.setVisibility(View.VISIBLE);
        // Locks the inputs and the card so a second submission cannot start while this request is
        // pending. Each reply path below unlocks them.
        setFormEnabled(false);
        try {
            String url = "https://backend.example/service/apis/android/call_me/register_data.php";
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl(url)
                    .addParam("nickname", Objects.requireNonNull(nicknameInput.getText()).toString())
                    .addParam("gender", selectedGender)
                    .addParam("age", Objects.requireNonNull(ageInput.getText()).toString())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            // The form is unlocked before parsing, so every outcome, including a
                            // JSON error, returns it to an editable state.
                            setFormEnabled(true);

                            try{
                                JSONObject jsonPayload = new JSONObject(response);
                                // Result 1 opens the finish step and closes this screen. Result 2
                                // means the nickname was taken in the meantime, and any other
                                // value shows the generic connection warning.
                                if (jsonPayload.getInt("result") == 1) {
                                    Intent toCallMeRegisterFinish = new Intent(getApplicationContext(), CallMeRegisterFinishActivity.class);
                                    startActivity(toCallMeRegisterFinish);
                                    finish();
                                } else if (jsonPayload.getInt("result") == 2){
                                    CustomToast2.showToast(getApplicationContext(), getString(R.string.call_me_register_nickname_not_available));
                                } else {
                                    CustomToast2.showConnectionWarning(getApplicationContext());
                                }
                            } catch (JSONException e){
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            setFormEnabled(true);
                            progressBar.setVisibility(View.GONE);
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }).send();
        } catch (Exception e){
            e.printStackTrace();
            setFormEnabled(true);
            progressBar.setVisibility(View.GONE);
            CustomToast2.showConnectionWarning(getApplicationContext());
        }
    }

    /**
     * A red border marks an error. Otherwise the normal background is chosen from the in-app
     * dark-mode setting.
     */
    private void setInputBorderError(boolean error, EditText input){
        if (error) {
            input.setBackgroundResource(R.drawable.background_border_red_radius_20dp);
        } else{
            if (themeManager.isDarkMode())
                input.setBackgroundResource(R.drawable.selector_create_nft_dark);
            else
                input.setBackgroundResource(R.drawable.selector_create_nft_light);
        }
    }

    private void setFormEnabled(boolean enabled) {
        nicknameInput.setEnabled(enabled);
        ageInput.setEnabled(enabled);
        genderSpinner.setEnabled(enabled);
        // Disabling turns the card off directly rather than through updateSubmitButton, which
        // would re-enable it while every field is still valid. Enabling recomputes the card's
        // state from the flags.
        if (enabled) updateSubmitButton(); else finishButton.setEnabled(false);
    }

    /**
     * The same color tints both the icon and the text.
     */
    private void setAgeMessage(int icon, int color, String text){
        ageWarningIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), icon));
        ageWarningIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), color));
        ageWarningText.setText(text);
        ageWarningText.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
    }

    private void setNicknameMessage(int padding, int icon, int color, String text){
        nicknameWarningIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), icon));
        nicknameWarningIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), color));
        nicknameWarningText.setText(text);
        nicknameWarningText.setTextColor(ContextCompat.getColor(getApplicationContext(), color));
        // Padding is in raw pixels, so callers must convert dp first, as the availability reply
        // does.
        nicknameWarningIcon.setPadding(padding, padding, padding, padding); // in pixels
    }
}
