/*
 * Collects a verification request made of a full name, an account category chosen in a spinner and
 * an image picked from the gallery, and submits it in two network steps: the image is uploaded
 * first, and its returned URL is then posted with the name and category. On create, init() asks
 * the server whether the feature is available and whether the account is already verified, then
 * shows the form, a server message or the verified notice. The spinner listener, the text watcher
 * and the picker result update the fields categorySelected, nameFilled and selectedFileUri, and
 * each of these paths calls updateSendButton to restyle the send button. onSubmitClicked checks
 * the same three values before uploading. The shared progress bar also works as a busy flag, so
 * taps that arrive while a request is running are ignored.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.dialog.PremiumAwarenessDialog;
import app.dialog2.ImagePreviewDialog;
import app.util.ExifBitmapLoader;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVerificationActivity extends AppCompatActivity {

    /**
     * Form completeness flags. Together with a non-null selectedFileUri they decide both the send
     * button's background and whether a tap submits.
     */
    boolean categorySelected = false, nameFilled = false;
    /**
     * Category label sent to the server. onCategorySelected sets it from the spinner position,
     * with "Not Selected" for the first entry.
     */
    String accountCategory = "";
    EditText fullNameInput;
    TextView chooseFileText, fileRequirementText, filePreviewText, fileAttachment, featureNotAvailable, hyperlinkWoiloPremium;
    LinearLayout accountVerifiedContainer;
    ScrollView mainBody;
    ImageView clearAttachment;
    MaterialCardView chooseFileButton, sendButtonContainer;
    /**
     * URI of the picked image. Null means nothing is attached, and clearing the attachment or a
     * failed bitmap load sets it back to null.
     */
    Uri selectedFileUri;
    UserPrefs session;

    /**
     * The send button stays clickable at all times, so a tap on an incomplete form simply does
     * nothing. Only the button's background tells the user whether the form is ready.
     */
    private void onSubmitClicked(View view) {
        if (categorySelected && nameFilled && selectedFileUri != null) {
            uploadImageAndSubmit();
        }
    }

    /**
     * Runs after every edit with the full text. Any non-empty text counts as filled, including
     * text made only of spaces: " " has length 1, so nameFilled becomes true.
     */
    private void onNameChanged(String name) {
        nameFilled = name.length() > 0;
        updateSendButton();
    }

    /**
     * A visible progress bar means a request is in flight, either this submission or init's status
     * check. This holds because every callback of both requests hides the bar again, so the guard
     * blocks double submission.
     */
    private void uploadImageAndSubmit() {
        ProgressBar progress = findViewById(R.id.progressBar);
        if (progress.getVisibility() == View.VISIBLE) {
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The upload runs first. Only a successful upload leads to the verification request, and a
        // failed upload ends with the failure toast and no request.
        ImageUploader.create(getApplicationContext())
                .setFilePath(getFilePath(selectedFileUri))
                .setContentTypeQuery("content")
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String imageUrl) {
                        // The name is read when the upload succeeds, not when the button was
                        // tapped, so edits made during the upload are included in what is sent.
                        JsonRequestBuilder.create(getApplicationContext())
                                .setUrl("https://app.example/social/apis/android/creator/request_verification_script.php")
                                .addParam("full_name", fullNameInput.getText().toString())
                                .addParam("account_category", accountCategory)
                                .addParam("image_file_name", imageUrl)
                                .setListener(new JsonRequestBuilder.ResponseListener() {
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        progress.setVisibility(View.GONE);
                                        try {
                                            JSONObject result = new JSONObject(response);
                                            // A result of 1 means the request was accepted. The
                                            // form and the send button are hidden and the server's
                                            // message takes their place, using message_eng when
                                            // R.string.lang is "eng" and message_ind otherwise.
                                            if (result.getInt("result") == 1) {
                                                mainBody.setVisibility(View.GONE);
                                                featureNotAvailable.setVisibility(View.VISIBLE);
                                                sendButtonContainer.setVisibility(View.GONE);

                                                String lang = getString(R.string.lang);
                                                if (lang.equals("eng")) {
                                                    featureNotAvailable.setText(result.getString("message_eng"));
                                                } else {
                                                    featureNotAvailable.setText(result.getString("message_ind"));
                                                }
                                                Toast.makeText(RequestVerificationActivity.this, getString(R.string.request_verification_success), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(RequestVerificationActivity.this, getString(R.string.request_verification_failed), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(RequestVerificationActivity.this, getString(R.string.request_verification_failed), Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        progress.setVisibility(View.GONE);
                                        Toast.makeText(RequestVerificationActivity.this, getString(R.string.request_verification_failed), Toast.LENGTH_LONG).show();
                                    }
                                })
                                .send();
                    }

                    @Override
                    public void onFailure() {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(RequestVerificationActivity.this, getString(R.string.request_verification_failed), Toast.LENGTH_LONG).show();
                    }
                })
                .upload();
    }

    /**
     * The button has three looks: blue when the form is complete, otherwise gray in dark mode or
     * soft blue in light mode.
     */
    private void updateSendButton() {
        if (categorySelected && nameFilled && selectedFileUri != null) {
            //activate
            sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
        } else {
            if(session.isDarkMode()){
                sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            } else {
                sendButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }
        }
    }

    /**
     * Uses the dark style when either the app preference or the default night mode
     * (MODE_NIGHT_YES) asks for it, and the light style otherwise. onCreate calls this before
     * super.onCreate and setContentView so that the inflated views pick up the theme.
     */
    private void applyTheme() {
        boolean isDarkMode = UserPrefs.isDarkModeEnabled(getApplicationContext());
        if (isDarkMode) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int systemMode = AppCompatDelegate.getDefaultNightMode();
            if (systemMode == AppCompatDelegate.MODE_NIGHT_YES) {
                this.setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Not cancelable, so the back key and taps outside the dialog do not close it. The transparent
     * window background leaves only the dialog's own content visible.
     */
    private void showPreviewDialog(Bitmap bitmap){
        ImagePreviewDialog previewDialog = new ImagePreviewDialog(this, bitmap);
        previewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        previewDialog.setCancelable(false);
        if (previewDialog.getWindow() != null) {
            previewDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the theme has to be set before super.onCreate and before the
        // layout is inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_request_verification);

        session = new UserPrefs(this);
        sendButtonContainer = findViewById(R.id.sendButtonContainer);
        featureNotAvailable = findViewById(R.id.featureNotAvailable);
        mainBody = findViewById(R.id.mainBody);
        accountVerifiedContainer = findViewById(R.id.account_verified_container);
        hyperlinkWoiloPremium = findViewById(R.id.hyperlinkWoiloPremium);
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);
        hyperlinkWoiloPremium.setOnClickListener(this::onPremiumClicked);

        // Spinner setup
        Spinner spinner = findViewById(R.id.spinner);
        // The spinner entries come from a resource array. onCategorySelected maps positions to
        // labels by index, so the two must list the categories in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.account_category_spinner, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onCategorySelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fullNameInput = findViewById(R.id.fullNameInput);

        fullNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes nameFilled from the whole current text after each change.
                onNameChanged(s.toString());
            }
        });

        chooseFileText = findViewById(R.id.chooseFileText);
        fileAttachment = findViewById(R.id.fileAttachment);
        clearAttachment = findViewById(R.id.clearAttachment);
        chooseFileButton = findViewById(R.id.chooseFileButton);

        fileRequirementText = findViewById(R.id.fileRequirementText);
        fileRequirementText.setVisibility(View.VISIBLE);
        filePreviewText = findViewById(R.id.filePreviewText);

        // Nothing has been picked yet at this point, so the file button opens the gallery picker.
        // After a successful pick, onActivityResult rebinds it to show a preview instead.
        if(selectedFileUri == null) {
            chooseFileButton.setOnClickListener(this::openImagePickerFromButton);
        }

        sendButtonContainer.setOnClickListener(this::onSubmitClicked);

        // Called last, once every view it touches has been looked up.
        init();
    }

    /**
     * Maps a spinner position to a fixed English label, for example position 3 gives
     * "Government/Politics" and sets categorySelected to true. Position 0 stores "Not Selected"
     * and marks the form incomplete. A position above 9 keeps the previous label but still counts
     * as selected.
     */
    private void onCategorySelected(int position){
        if(position == 0){
            accountCategory = "Not Selected";
        } else if(position == 1){
            accountCategory = "News/Media";
        } else if(position == 2){
            accountCategory = "Sports";
        } else if(position == 3){
            accountCategory = "Government/Politics";
        } else if(position == 4){
            accountCategory = "Music";
        } else if(position == 5){
            accountCategory = "Fashion";
        } else if(position == 6){
            accountCategory = "Entertainment";
        } else if(position == 7){
            accountCategory = "Blogger/Influencer";
        } else if(position == 8){
            accountCategory = "Business/Brand/Organization";
        } else if(position == 9){
            accountCategory = "Other";
        }
        categorySelected = position > 0;
        updateSendButton();
    }

    /**
     * The bar shown here also makes uploadImageAndSubmit return early until this check answers.
     */
    private void init() {
        ProgressBar progress = findViewById(R.id.progressBar);
        progress.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(this)
                .setUrl("https://app.example/social/apis/android/creator/request_verification_init_script.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            progress.setVisibility(View.GONE);
                            JSONObject result = new JSONObject(response);
                            // The checks run in order. feature_available must be 1. Then
                            // is_verified > 0 shows the verified notice, otherwise result == 1
                            // reveals the form and the premium awareness dialog, and any other
                            // result shows the server's message. mainBody is made visible only in
                            // the result == 1 branch.
                            if (result.getInt("feature_available") == 1) {
                                if(result.getInt("is_verified") > 0){
                                    featureNotAvailable.setVisibility(View.VISIBLE);
                                    sendButtonContainer.setVisibility(View.GONE);
                                    hyperlinkWoiloPremium.setVisibility(View.GONE);

                                    String lang = getString(R.string.lang);
                                    if (lang.equals("eng")) {
                                        accountVerifiedContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        accountVerifiedContainer.setVisibility(View.VISIBLE);
                                    }
                                } else if(result.getInt("result") == 1){
                                    mainBody.setVisibility(View.VISIBLE);
                                    PremiumAwarenessDialog.create(RequestVerificationActivity.this)
                                            .withSource("VERIFICATION_ACCOUNT")
                                            .showIn(getSupportFragmentManager());
                                } else {
                                    featureNotAvailable.setVisibility(View.VISIBLE);
                                    sendButtonContainer.setVisibility(View.GONE);
                                    hyperlinkWoiloPremium.setVisibility(View.GONE);

                                    String lang = getString(R.string.lang);
                                    if (lang.equals("eng")) {
                                        featureNotAvailable.setText(result.getString("message_eng"));
                                    } else {
                                        featureNotAvailable.setText(result.getString("message_ind"));
                                    }
                                }
                            } else {
                                featureNotAvailable.setVisibility(View.VISIBLE);
                                featureNotAvailable.setText(getString(R.string.feature_not_available));
                                sendButtonContainer.setVisibility(View.GONE);
                                hyperlinkWoiloPremium.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            featureNotAvailable.setVisibility(View.VISIBLE);
                            featureNotAvailable.setText(getString(R.string.feature_not_available));
                            sendButtonContainer.setVisibility(View.GONE);
                            hyperlinkWoiloPremium.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progress.setVisibility(View.GONE);
                        featureNotAvailable.setVisibility(View.VISIBLE);
                        featureNotAvailable.setText(getString(R.string.feature_not_available));
                        sendButtonContainer.setVisibility(View.GONE);
                        hyperlinkWoiloPremium.setVisibility(View.GONE);
                    }
                })
                .send();
    }

    private void onPreviewClicked(Bitmap bitmap, View view){
        showPreviewDialog(bitmap);
    }

    /**
     * Both picker launchers use request code 1001, which onActivityResult checks before it handles
     * a pick.
     */
    private void openImagePicker(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1001);
    }

    /**
     * Returns the attachment area to its empty state and points the file button back at the picker
     * instead of the preview. It is also called when a picked image cannot be decoded.
     */
    private void onClearAttachmentClicked(View view) {
        selectedFileUri = null;
        chooseFileText.setVisibility(View.VISIBLE);
        fileAttachment.setVisibility(View.GONE);
        clearAttachment.setVisibility(View.GONE);
        fileRequirementText.setVisibility(View.VISIBLE);
        filePreviewText.setVisibility(View.GONE);
        chooseFileButton.setOnClickListener(clickedView -> openImagePicker(clickedView));
        updateSendButton();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onPremiumClicked(View view) {
        SestycPremiumActivity.start(this);
    }

    private void openImagePickerFromButton(View view){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a different request code or missing data is ignored, and any existing
        // attachment stays as it was.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            selectedFileUri = data.getData();
            ExifBitmapLoader exifBitmapLoader = new ExifBitmapLoader();
            Bitmap bitmap;
            try {
                // The bitmap is decoded here, before the attachment is shown, so an unreadable
                // image is rejected at once and the decoded bitmap can be reused for the preview.
                bitmap = exifBitmapLoader.loadBitmap(this, selectedFileUri);
            } catch (IOException e) {
                e.printStackTrace();
                onClearAttachmentClicked(clearAttachment);
                Toast.makeText(this, getString(R.string.request_verification_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // With an attachment present, the file button opens the preview of the captured bitmap
            // instead of the picker.
            chooseFileButton.setOnClickListener(view -> onPreviewClicked(bitmap, view));
            chooseFileText.setVisibility(View.GONE);
            // The shown name is the URI's last path segment with ".jpg" appended, whatever the
            // real format is. For example, a URI ending in "/media/42" is shown as "42.jpg".
            fileAttachment.setText(String.format("%s.jpg", selectedFileUri.getLastPathSegment()));
            fileAttachment.setVisibility(View.VISIBLE);
            clearAttachment.setVisibility(View.VISIBLE);
            clearAttachment.setOnClickListener(v -> onClearAttachmentClicked(v));
            fileRequirementText.setVisibility(View.GONE);
            filePreviewText.setVisibility(View.VISIBLE);
            updateSendButton();
        }
    }

    /**
     * Resolves a content URI to a file path through MediaStore's DATA column. It falls back to the
     * URI string when the query returns no cursor, the cursor has no rows or the column is absent,
     * and it returns null only when the URI itself is null. The finally block closes the cursor
     * even if reading it throws.
     */
    public String getFilePath(Uri uri) {
        String filePath = null;
        if (uri != null) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        filePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
            if (filePath == null) {
                filePath = uri.toString();
            }
        }
        return filePath;
    }
}
