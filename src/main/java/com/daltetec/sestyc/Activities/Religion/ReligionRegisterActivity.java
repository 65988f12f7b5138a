/*
 * Decides which religion screen to open. On start it asks the server for the stored religion:
 * "protestan" and "catholic" open their screens at once, "muslim" does so once a location is
 * stored, and "none" or an unreadable reply reveals the radio picker. Tapping choose runs
 * handleRadioSelection and then proceedToReligion, which for Muslim may first ask for a location.
 * It ends in setReligion, which posts the value and opens the screen only when the server answers
 * "1". Every path that opens a religion screen also finishes this one.
 */
package com.daltetec.sestyc.Activities.Religion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.picker.LocationChooserSheet;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Religion.Catholic.ReligionCatholicActivity;
import com.daltetec.sestyc.Activities.Religion.Christiani.ReligionChristianiActivity;
import com.daltetec.sestyc.Activities.Religion.Muslim.ReligionMuslimActivity;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ReligionRegisterActivity extends AppCompatActivity {

    /**
     * mainContainer holds the picker and loadingContainer the loader; loadReligion swaps them only
     * for "none" or a parse failure.
     */
    private LinearLayout mainContainer, loadingContainer;
    private TextView chooseButton;
    private RadioGroup radioGroup;
    private RelativeLayout buttonContainer;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_religion_register);

        chooseButton = findViewById(R.id.chooseButton);
        radioGroup = findViewById(R.id.radioGroup);
        backButton = findViewById(R.id.actionBarBack);
        buttonContainer = findViewById(R.id.buttonContainer);
        loadingContainer = findViewById(R.id.loadingContainer);
        mainContainer = findViewById(R.id.mainContainer);

        // Its reply may open another religion screen and close this one without the picker ever
        // being shown.
        loadReligion();

        // Any check makes the button area fully opaque. The choose button is clickable regardless,
        // but with nothing checked handleRadioSelection gets -1, which matches no case.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            buttonContainer.setAlpha(1.f);
        });

        backButton.setOnClickListener(this::onBackClicked);
        chooseButton.setOnClickListener(this::onChooseClicked);
    }

    // === LOGIC ===

    private void loadReligion() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/religion/init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            String response = jsonResponse.getString("religion");

                            // A value other than these four matches no case, so the loader stays
                            // up and the picker stays hidden.
                            switch (response) {
                                case "muslim" -> {
                                    // A Muslim user goes straight on only with a non-empty stored
                                    // location.
                                    if (!ReligionMuslimActivity.getReligionLocation(getApplicationContext()).isEmpty()
                                            && !ReligionMuslimActivity.getReligionLocation(getApplicationContext()).equals("")) {
                                        startActivity(new Intent(getApplicationContext(), ReligionMuslimActivity.class));
                                        finish();
                                    } else {
                                        // Without a location, the sheet decides: saving opens the
                                        // Muslim screen, and dismissing closes this screen as
                                        // well, unlike the same dismissal in proceedToReligion.
                                        LocationChooserSheet.create(getApplicationContext())
                                                .setListener(new LocationChooserSheet.LocationListener() {
                                                    @Override
                                                    public void onLocationSaved() {
                                                        startActivity(new Intent(getApplicationContext(), ReligionMuslimActivity.class));
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onLocationDismissed() {
                                                        finish();
                                                    }
                                                })
                                                .showIn(getSupportFragmentManager());
                                    }
                                }
                                case "protestan" -> {
                                    startActivity(new Intent(getApplicationContext(), ReligionChristianiActivity.class));
                                    finish();
                                }
                                case "catholic" -> {
                                    startActivity(new Intent(getApplicationContext(), ReligionCatholicActivity.class));
                                    finish();
                                }
                                case "none" -> {
                                    mainContainer.setVisibility(View.VISIBLE);
                                    loadingContainer.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException ignored) {
                            // An unreadable reply falls back to the picker, just as "none" does.
                            ignored.printStackTrace();
                            mainContainer.setVisibility(View.VISIBLE);
                            loadingContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Any network error on the first request closes the screen.
                        try {
                            finish();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            finish();
                        }
                    }
                })
                .send();
    }

    /**
     * Posts the chosen value, and only a result of "1" starts intent and closes this screen.
     * Another result shows a connection warning and keeps the picker; a parse failure is only
     * logged.
     */
    private void setReligion(String value, Intent intent) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/religion/set_religion.php")
                .addParam("religion", value)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        try {
                            JSONObject jsonResponse = new JSONObject(result);
                            String response = jsonResponse.getString("result");

                            if (response.equals("1")) {
                                startActivity(intent);
                                finish();
                            } else {
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException ignored) {
                            ignored.printStackTrace();
                        }
                    }

                    // A failed request leaves the screen as it is and shows no message.
                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }

    // === CLICK HANDLERS ===

    private void onBackClicked(View view) {
        // Finishes directly rather than going through onBackPressed.
        finish();
    }

    private void onChooseClicked(View view) {
        int id = radioGroup.getCheckedRadioButtonId();
        handleRadioSelection(id);
    }

    /**
     * Maps each radio id to the value sent to the server and the screen to open; any other id,
     * including -1, does nothing.
     */
    private void handleRadioSelection(int id) {
        switch (id) {
            case R.id.religion1:
                proceedToReligion("muslim", new Intent(getApplicationContext(), ReligionMuslimActivity.class));
                break;

            case R.id.religion2:
                proceedToReligion("protestan", new Intent(getApplicationContext(), ReligionChristianiActivity.class));
                break;

            case R.id.religion3:
                proceedToReligion("catholic", new Intent(getApplicationContext(), ReligionCatholicActivity.class));
                break;
        }
    }

    /**
     * For Muslim without a stored location, the choice is posted only after the location sheet
     * reports a save. Dismissing the sheet leaves the picker open. With a location already stored,
     * the choice is posted at once.
     */
    private void proceedToReligion(String religion, Intent intent) {
        // Uses the same location check as loadReligion.
        if (religion.equals("muslim")) {
            if (!ReligionMuslimActivity.getReligionLocation(getApplicationContext()).isEmpty()
                    && !ReligionMuslimActivity.getReligionLocation(getApplicationContext()).equals("")) {
                setReligion(religion, intent);
            } else {
                LocationChooserSheet.create(getApplicationContext())
                        .setListener(new LocationChooserSheet.LocationListener() {
                            @Override
                            public void onLocationSaved() {
                                setReligion(religion, intent);
                            }

                            @Override
                            public void onLocationDismissed() {

                            }
                        })
                        .showIn(getSupportFragmentManager());
            }
        } else {
            setReligion(religion, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
