/*
 * Registers the user as a content creator from a full name and a photo picked from the gallery.
 * The picker is launched with request code 1001, and onActivityResult stores the returned Uri. The
 * name field and the stored Uri both drive updateSendButton, which only changes the button's
 * opacity. The send listener checks for a name and a photo itself, then uploadRegistration loads
 * the image, encodes it as Base64 JPEG and posts it with the session credentials through a lazily
 * created Volley queue. On result 1 the screen closes; every failure shows the same toast.
 */
package com.daltetec.sestyc.Activities.ContentCreator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import app.util.ExifBitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterContentCreatorActivity extends AppCompatActivity {

    final SessionManager sessionManager = new SessionManager(this);
    RelativeLayout sendButtonContainer;
    TextView chooseFileButton, sendButton;
    /**
     * Null until the picker returns a result; a cancelled pick leaves the earlier choice in place.
     */
    Uri selectedFileUri;
    EditText fullNameInput;
    /**
     * Created on the first upload rather than in onCreate, so it stays null if nothing is ever
     * sent.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 must match the request code passed when the chooser is launched. Results with other
        // codes, a cancel, or null data are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            selectedFileUri = data.getData();
            chooseFileButton.setText(getString(R.string.choose_other_file));
            updateSendButton();
        }
    }

    // Dark theme when enabled in the app or by the default night mode.
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);

        if (sessionManager.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }

        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
            return;
        }
        setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_content_creator);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(v -> onBackPressed());

        fullNameInput = findViewById(R.id.fullNameInput);
        chooseFileButton = findViewById(R.id.chooseFileButton);
        sendButtonContainer = findViewById(R.id.sendButtonContainer);
        sendButton = findViewById(R.id.sendButton);

        fullNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        chooseFileButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1001);
        });

        // The button always has this listener, so the check from updateSendButton is repeated
        // here; without it a dimmed button would still upload.
        sendButton.setOnClickListener(v -> {
            if (fullNameInput.getText().toString().length() > 0 && selectedFileUri != null) {
                uploadRegistration();
            }
        });
    }

    private void uploadRegistration() {
        // If reading the image throws IOException, the user is told and no request is sent.
        String photoId = "";

        // The chosen photo is sent as a Base64-encoded JPEG.
        try {
            // Reading from the Uri can throw IOException, which the catch below handles.
            Bitmap bitmap = new ExifBitmapLoader().loadBitmap(this, selectedFileUri);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality, so a large photo gives a large body once Base64
            // grows it by about a third.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, and these become part of the
            // photo_id parameter.
            photoId = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.content_creator_register_failed), Toast.LENGTH_LONG).show();
            return;
        }

        // Copied into a final local so the anonymous getParams below can capture it.
        final String photoPayload = photoId;
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://backend.example/api/content_creator_register.php",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {
                            // On success onBackPressed closes this screen and returns to the
                            // previous one.
                            onBackPressed();
                            return;
                        }

                        Toast.makeText(this, getString(R.string.content_creator_register_failed), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.content_creator_register_failed), Toast.LENGTH_LONG).show();
                    }

                }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.content_creator_register_failed), Toast.LENGTH_LONG).show();
        }) {
            // full_name is read from the field when Volley builds the body, not at click time.
            // Unlike the withdrawal requests, no signature or timestamp is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("full_name", fullNameInput.getText().toString());
                params.put("photo_id", photoPayload);
                return params;
            }
        };

        // Reused across repeated taps, so every upload goes through the same queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no upload was ever attempted.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Only the opacity reflects whether the form is complete; clicking stays enabled, which is why
     * the listener in onCreate keeps its own check.
     */
    private void updateSendButton() {
        if (fullNameInput.getText().toString().length() > 0 && selectedFileUri != null) {
            sendButtonContainer.setAlpha(1.0f);
            return;
        }
        sendButtonContainer.setAlpha(0.5f);
    }
}
