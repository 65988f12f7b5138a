/*
 * Collects a gender choice and an age, then returns to the caller with an "inserted" boolean
 * extra. onCreate wires the views, fills the spinner and attaches listeners. The spinner listener
 * and the age TextWatcher both re-check the form on every change, then call updateSendButton and
 * updateAgeWarning, which restyle the send button and the warning using the dark-mode flag from
 * UserPrefs. Sending posts gender and age through JsonRequestBuilder and finishes with inserted
 * true only when the server answers results equal to 1. Skip and back finish with inserted false.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SelveTecDataInsertActivity extends AppCompatActivity {
    /**
     * Created in onCreate before any listener is attached. It is read only for its dark-mode flag,
     * which picks the disabled button and neutral warning styles.
     */
    private UserPrefs themeHelper;

    private EditText ageInput;
    private ImageView actionBarBack, warningIcon;
    private TextView skipButton, warningText;
    private Spinner genderSpinner;
    private RelativeLayout sendButtonContainer;
    private ProgressBar progressBar;

    /**
     * Only the enabled branch attaches onSendClicked; the disabled branch changes just the
     * background. onSendClicked repeats the form checks itself, so a tap on an incomplete form
     * sends nothing.
     */
    private void updateSendButton(boolean allDataAdded) {
        if (allDataAdded) {
            sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
            sendButtonContainer.setOnClickListener(this::onSendClicked);
        } else {
            if (themeHelper.isDarkMode()) {
                sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    /**
     * The entries come from a string array resource; position 0 is treated everywhere else in this
     * class as no gender chosen.
     */
    private void setupGenderSpinner() {
        String[] genderList = getResources().getStringArray(R.array.gender_spinner_rewarded_task);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, genderList);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item_dropdown);
        genderSpinner.setAdapter(adapter);
    }

    /**
     * RESULT_OK is set on every way out, including back, so the "inserted" extra, not the result
     * code, tells a confirmed send from a skip.
     */
    private void finishWithResult(boolean newlyInserted) {
        Intent intent = new Intent();
        intent.putExtra("inserted", newlyInserted);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onSkipClicked(View view) {
        finishWithResult(false);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSendClicked(View view) {
        // Sends only when a gender other than position 0 is chosen and the age has 1 to 3
        // characters with a value above 17. For example "18" passes, while "17" and "1000" do not.
        if (genderSpinner.getSelectedItemId() != 0 && !ageInput.getText().toString().isEmpty() && ageInput.getText().toString().length() <= 3 && Integer.parseInt(ageInput.getText().toString()) > 17) {
            // ArrayAdapter reports an item's position as its id, so the gender parameter is the
            // index of the chosen entry, e.g. "2" for the third entry.
            String gender = String.valueOf(genderSpinner.getSelectedItemId());
            submitAdditionalData(gender);
        }
    }

    private void submitAdditionalData(String gender) {
        // Hidden again in both the success and the error callback.
        progressBar.setVisibility(View.VISIBLE);

        JsonRequestBuilder
                .create(this)
                .setUrl("https://backend.example/apis/global/rewarded_task/submit_additional_data.php")
                .addParam("gender", gender)
                .addParam("age", ageInput.getText().toString())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(ProgressBar.GONE);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            int results = jObject.getInt("results");

                            // Any other value of results, or a response that is not JSON or lacks
                            // the key, leaves the screen open with a connection toast so the user
                            // can send again.
                            if (results == 1) {
                                finishWithResult(true);
                            } else {
                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                        progressBar.setVisibility(ProgressBar.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                })
                .send();
    }

    /**
     * true paints the warning text, the icon and the age field red; false restores the theme's
     * neutral colors and field background.
     */
    private void updateAgeWarning(boolean showWarning) {
        if (showWarning) {
            warningText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.absoluteRed));
            warningIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.absoluteRed));
            ageInput.setBackgroundResource(R.drawable.background_border_red_radius_20dp);
        } else {
            if (themeHelper.isDarkMode()) {
                warningText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_secondary_light));
                warningIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.font_secondary_light));
                ageInput.setBackgroundResource(R.drawable.selector_create_nft_dark);
            } else {
                warningText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_secondary_dark));
                warningIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.font_secondary_dark));
                ageInput.setBackgroundResource(R.drawable.selector_create_nft_light);
            }
        }
    }

    /**
     * Sets the same result as finishWithResult(false) before the default back handling finishes,
     * so both the toolbar arrow and system back report "inserted" as false.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("inserted", false);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_rewarded_task_data_insert);

        ageInput = findViewById(R.id.ageInput);
        warningIcon = findViewById(R.id.warningIcon);
        warningText = findViewById(R.id.warningText);
        genderSpinner = findViewById(R.id.genderDropdown);
        skipButton = findViewById(R.id.skipButton);
        sendButtonContainer = findViewById(R.id.sendButtonContainer);
        progressBar = findViewById(R.id.progressBar);

        themeHelper = new UserPrefs(this);

        actionBarBack = findViewById(R.id.actionBarBack);

        setupGenderSpinner();

        // Set skip button action
        skipButton.setOnClickListener(this::onSkipClicked);

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected view is cast to TextView below, so a callback without a view is
                // ignored.
                if (selectedItemView == null) return;
                // Position 0 disables the button and clears the age warning whatever the age is.
                // The shown text gets a fixed theme-dependent color instead of a color resource.
                if (id == 0) {
                    updateSendButton(false);
                    updateAgeWarning(false);

                    if (themeHelper.isDarkMode()) {
                        ((TextView) selectedItemView).setTextColor(Color.parseColor("#797b7a"));
                    } else {
                        ((TextView) selectedItemView).setTextColor(Color.parseColor("#b4b4b4"));
                    }

                } else {
                    if (themeHelper.isDarkMode()) {
                        ((TextView) selectedItemView).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
                    } else {
                        ((TextView) selectedItemView).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
                    }

                    // Same rule as the age watcher: empty or longer than 3 characters disables the
                    // button without a warning. Otherwise 18 or more enables it and below 18 shows
                    // the warning, e.g. "16" warns and "25" enables.
                    if (ageInput.getText().toString().isEmpty() || ageInput.getText().toString().length() > 3) {
                        updateSendButton(false);
                        updateAgeWarning(false);
                    } else {
                        int age = Integer.parseInt(ageInput.getText().toString());
                        if (age < 18) {
                            updateSendButton(false);
                            updateAgeWarning(true);
                        } else {
                            updateSendButton(true);
                            updateAgeWarning(false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

                // Re-applies the text color of the current selection: the fixed color for position
                // 0, the primary font color otherwise.
                if (themeHelper.isDarkMode()) {
                    ((TextView) genderSpinner.getSelectedView()).setTextColor(genderSpinner.getSelectedItemId() == 0 ? Color.parseColor("#797b7a") : ContextCompat.getColor(getApplicationContext(), R.color.font_primary_light));
                } else {
                    ((TextView) genderSpinner.getSelectedView()).setTextColor(genderSpinner.getSelectedItemId() == 0 ? Color.parseColor("#b4b4b4") : ContextCompat.getColor(getApplicationContext(), R.color.font_primary_dark));
                }
            }
        });

        ageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cap here is 3 characters: longer input is handled like
                // empty input, with the button disabled and no warning.
                if (genderSpinner.getSelectedItemId() == 0 || editable.toString().isEmpty() || editable.toString().length() > 3) {
                    updateSendButton(false);

                    // Without a gender the age is still checked, so the warning appears as soon as
                    // a 1-to-3-character age is below 18. For example "15" warns even before a
                    // gender is picked, while the button stays disabled.
                    if (editable.toString().isEmpty() || editable.toString().length() > 3) {
                        updateAgeWarning(false);
                    } else {
                        int age = Integer.parseInt(ageInput.getText().toString());
                        updateAgeWarning(age < 18);
                    }

                } else {
                    // A gender is chosen and the age has 1 to 3 characters, so the age alone
                    // decides the button and the warning.
                    int age = Integer.parseInt(ageInput.getText().toString());
                    if (age < 18) {
                        updateSendButton(false);
                        updateAgeWarning(true);
                    } else {
                        updateSendButton(true);
                        updateAgeWarning(false);
                    }
                }
            }
        });

        actionBarBack.setOnClickListener(this::onBackClicked);

    }
}
