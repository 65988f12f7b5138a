/*
 * Lets the user write a text report, optionally attach one picture from the device gallery, and
 * post both to a server in one signed POST. Typing shows or hides the send button, and a click
 * checks the text and calls sendReport. onActivityResult turns a picked picture into a Base64 JPEG
 * string held in imageBase64 until getParams puts it in the request body. One Volley queue is
 * created on the first send and stopped in onDestroy. A reply whose result field is 1 closes the
 * screen; any other reply, a parse error or a network error shows a failure toast and leaves the
 * screen open.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Services.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingReportActivity extends AppCompatActivity {

    EditText reportInput;
    RelativeLayout imageInsertContainer;
    ImageView imageView, imageInsertIcon;
    TextView imageInsertText;
    Button sendButton;
    ProgressBar progressBar;

    // Session Manager
    final SessionManager session = new SessionManager(SettingReportActivity.this);

    /**
     * Holds the Base64 JPEG of the picked picture. It stays empty when nothing is picked, and the
     * empty string is still sent as report_image.
     */
    String imageBase64 = "";

    RequestQueue requestQueue;

    /**
     * Closes the screen with the same slide-out animation the action bar home button uses.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_report);

        reportInput = findViewById(R.id.input);
        imageInsertContainer = findViewById(R.id.insert_container);
        imageView = findViewById(R.id.image_view);
        imageInsertIcon = findViewById(R.id.image_insert_icon);
        imageInsertText = findViewById(R.id.image_insert_text);
        sendButton = findViewById(R.id.send_button);
        progressBar = findViewById(R.id.progress_bar);

        // Setup Action Bar
        getSupportActionBar().setTitle("Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        reportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the field holds at least one character, so
                // an empty field can't be submitted by click.
                if (s.toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        sendButton.setOnClickListener(v -> {
            // Checks run in order: length first, then characters. For example, a 12-character text
            // gets the length toast even if it holds special characters, while a 25-character text
            // with a comma gets the special character toast.
            if (reportInput.getText().toString().length() >= 20) {
                // The pattern allows only ASCII letters, digits, dot, underscore and space;
                // anything else, including line breaks and accented letters, fails the match.
                if (reportInput.getText().toString().matches("[A-Za-z0-9._ ]*")) {
                    if (sendButton.getVisibility() == View.VISIBLE) {
                        sendReport();
                    }
                } else {
                    Toast.makeText(this, "Do not use any special character", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Report description must be at least 20 characters", Toast.LENGTH_LONG).show();
            }
        });

        imageInsertText.setOnClickListener(v -> openImagePicker());

        imageInsertIcon.setOnClickListener(v -> openImagePicker());

    }

    private void openImagePicker() {
        // Request code 1 is the code onActivityResult checks before it reads the picked picture.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select picture"), 1);
    }

    private void sendReport() {
        // The progress bar is hidden again in both the success and error callbacks.
        progressBar.setVisibility(View.VISIBLE);
        // The queue is created once and reused by later sends until onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        Request<String> request = new StringRequest(Request.Method.POST, "https://app.example/app/apis/android/user_action/report_script.php", response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject requestDataObject = new JSONObject(response);
                int getResponse = requestDataObject.getInt("result");
                // Only a result of exactly 1 counts as success; a reply without a result key
                // throws JSONException and goes to the catch below.
                if (getResponse == 1) {
                    Toast.makeText(this, "Report has been sent", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(this, "Failed to send report", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed response is logged and reported as a failure. The progress bar is
                // already hidden.
                e.printStackTrace();
                Toast.makeText(this, "Failed to send report", Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Failed to send report", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.getTimeStamp();
                String signature = RequestSigner.sign(timeStamp, session.getSignatureKey(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("report_message", reportInput.getText().toString());
                params.put("report_image",  imageBase64);
                return params;
            }
        };
        // A timeout of 86,400,000 ms (24 hours) with zero retries: a slow upload of a large image
        // body isn't cut off by the default timeout, and Volley never sends the report twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
                86400000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 from openImagePicker are handled. A cancelled pick (not
        // RESULT_OK) or null data leaves the earlier picture and imageBase64 as they were.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImageFileUri = data.getData();
                    try {
                        // The full-size bitmap is re-encoded as JPEG at quality 100 and
                        // Base64-encoded with the DEFAULT flag, which inserts line breaks into the
                        // output. A later pick replaces the earlier string.
                        Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageFileUri);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                        // Swaps the insert prompt for a preview of the chosen picture.
                        imageInsertContainer.setVisibility(View.GONE);
                        imageView.setImageBitmap(selectedImage);
                        imageView.setVisibility(View.VISIBLE);

                    } catch (IOException e) {
                        // If the picture can't be read, the error is only printed, and the preview
                        // and imageBase64 keep their earlier state.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a report was sent. Stopping it halts its dispatch threads when
        // the screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
