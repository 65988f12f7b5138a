/*
 * Lets the user write a short text post, pick one of five typefaces, and send it to the backend as
 * a signed POST request. Each edit calls updateFinishButton, which shows the finish button only
 * while the text is 1 to 256 characters long. Each spinner selection stores its position in
 * fontIndex and applies that typeface to the input. Tapping finish runs uploadText, which raises
 * the uploading flag and shows a progress dialog that cannot be cancelled. The flag blocks a
 * second upload and the back button until the response or error callback clears it. On a result of
 * 1 the screen returns RESULT_OK and closes.
 */
package com.daltetec.sestyc.Activities.Main.DiscoverText;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.push.AnalyticsEvents;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.Services.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverTextUploadActivity extends AppCompatActivity {

    private TextView textInput;
    private Spinner fontSpinner;
    private ImageView finishButton;

    /**
     * Index into fontResources and also the value sent as font_family; it stays 0 until the
     * spinner reports a selection.
     */
    private int fontIndex = 0;

    /**
     * Indexed by spinner position, so the entries of the font_spinner array resource must follow
     * this order and be no more than five, or setFontIndex would index past the end.
     */
    final int[] fontResources = {
            R.font.poppins_light,
            R.font.bangers,
            R.font.comic_neue,
            R.font.open_sans_condensed,
            R.font.quick_sand,
    };

    /**
     * True from the start of uploadText until its response or error callback runs; while it is
     * set, finish taps and back presses are ignored.
     */
    private boolean uploading = false;

    /**
     * The form fields are built in getParams, so the text and font are read when Volley builds the
     * request body, not when this method runs.
     */
    private void uploadText() {

        // Raised before the dialog appears, so a second tap or a back press during the request
        // does nothing.
        uploading = true;

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.uploading));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();

        final SessionManager sessionManager = new SessionManager(this);

        Volley.newRequestQueue(this).add(new StringRequest(Request.Method.POST,
                "https://backend.example/app/apis/android/moments/insert_moment_text_script.php",
                response -> {

                    // Must be cleared before onBackPressed below, because onBackPressed does
                    // nothing while uploading is true.
                    uploading = false;

                    // A screen destroyed meanwhile (rotation) took the dialog's window with it.
                    if (!isDestroyed()) pd.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only result == 1 counts as success; any other value, a missing key or a
                        // body that is not JSON shows the same failure toast and leaves the screen
                        // open for a retry.
                        if (jsonObject.getInt("result") == 1) {

                            AnalyticsEvents.logContentUploaded(this, "UPLOADED_POST_TEXT");

                            // RESULT_OK is set before leaving so the calling screen receives it;
                            // onBackPressed then finishes with the slide-down animation.
                            setResult(RESULT_OK);
                            onBackPressed();
                        } else {
                            Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                },
                error -> {

                    // Clearing the flag lets the user retry with the finish button or leave.
                    uploading = false;

                    if (!isDestroyed()) pd.dismiss();
                    Toast.makeText(this, getString(R.string.failed_to_upload_text), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> mParams = new HashMap<>();
                mParams.put("key_owner", sessionManager.getUserId());
                mParams.put("session_key", sessionManager.getSessionKey());
                // The same timeStamp is both signed, together with the secret key and user id, and
                // sent as time_stamp, so the pair always matches.
                String timeStamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(timeStamp, sessionManager.getSecretKey(), sessionManager.getUserId());
                mParams.put("user_id", sessionManager.getUserId());
                mParams.put("signature", signature);
                mParams.put("time_stamp", timeStamp);
                mParams.put("post_description", TextFormatter.encode(getPostText()));
                // Sent as the index number, e.g. "1" for the second entry of fontResources, not as
                // a font name.
                mParams.put("font_family", String.valueOf(getFontIndex()));
                mParams.put("display_name", sessionManager.getDisplayName());
                mParams.put("display_picture", sessionManager.getDisplayPicture());
                mParams.put("fcm_id", sessionManager.getFcmId());
                return mParams;
            }
        });
    }

    /**
     * Applies the typeface at once, so the input previews the chosen font.
     */
    private void setFontIndex(int index) {
        fontIndex = index;
        textInput.setTypeface(ResourcesCompat.getFont(this, fontResources[index]));
    }

    private int getFontIndex() {
        return fontIndex;
    }

    private String getPostText() {
        return textInput.getText().toString();
    }

    private void updateFinishButton() {
        if (isTextValid()) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
    }

    private boolean isTextValid() {
        // Counts characters: e.g. 256 characters shows the button, while 257 or an empty field
        // hides it.
        return textInput.length() > 0 && textInput.length() <= 256;
    }

    private void setupFontSpinner() {
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.font_spinner, R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        fontSpinner.setAdapter(spinnerAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setFontIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The saved dark-mode preference wins; otherwise the app-wide night mode decides. It runs
     * before super.onCreate so the theme reaches the inflated views.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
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
    public void onBackPressed() {
        // While uploading, back does nothing, so the dialog and the request's result stay with
        // this screen.
        if (!uploading) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_text_upload);

        TextView title = findViewById(R.id.actionBarTitle);
        ImageView backButton = findViewById(R.id.actionBarBack);

        finishButton = findViewById(R.id.actionBarFinish);

        // The lang string resource picks the title: "eng" gives English, and any other value gives
        // Indonesian.
        if (getString(R.string.lang).equals("eng")) {
            title.setText("Write Something");
        } else {
            title.setText("Tulis Sesuatu");
        }

        backButton.setOnClickListener(v -> onBackPressed());

        textInput = findViewById(R.id.textInput);
        fontSpinner = findViewById(R.id.spinner);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is re-checked after every edit, including pastes and deletions.
                updateFinishButton();
            }
        });

        setupFontSpinner();

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second submission while the first request is still in flight.
                if (!uploading) uploadText();
            }
        });
    }
}
