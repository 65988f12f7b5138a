/*
 * Lets the user edit a profile: it fills the name, bio and URL fields from the stored session,
 * fetches the birthday and picture frame from the server, and lets each of them be changed. Text
 * watchers and the date listener call updateSaveButton, which enables saving when the concatenated
 * inputs differ from the concatenated baseline values. Saving sends one request per changed field,
 * and each success leaves the screen. A new picture goes from gallery pick to crop to upload, and
 * then a request records the uploaded name; a frame is picked on a separate screen and comes back
 * as a result.
 */
package com.daltetec.sestyc.Activities.Settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.datepicker.MaterialDatePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * displayName, displayStatus, displayUrl and displayBirthday are the baselines the inputs are
 * compared against. saveProfile resets the first three to the current input text.
 */
public class SettingEditProfileActivity extends AppCompatActivity {

    /**
     * Built with the activity as its context when the field is initialised. It is read in onCreate
     * and written after each successful save.
     */
    final UserPrefs session = new UserPrefs(this);
    CircleImageView profilePictureView;
    EditText nameInput, bioInput, urlInput, birthDateInput;
    TextView urlError;
    ImageView saveButton, pictureFrameView;
    /**
     * Both formats are created in onCreate. The server one is yyyyMMdd and the display one is
     * dd-MM-yyyy, so "20010315" maps to "15-03-2001".
     */
    SimpleDateFormat serverDateFormat, displayDateFormat;

    /**
     * selectedImageUri holds the gallery pick, and croppedImageUri is the cache file the cropper
     * writes to.
     */
    Uri selectedImageUri, croppedImageUri;

    String displayName, displayStatus, displayUrl;
    String displayPicture, pictureFrame;
    /**
     * birthday is the raw server string and displayBirthday is its display form. displayBirthday
     * stays null until loadBirthday succeeds.
     */
    String birthday, displayBirthday;

    /**
     * Allows letters, digits, dot, underscore and space. Because of the `*` an empty string also
     * matches, so saveProfile checks the length separately.
     */
    final String nameRegex = "[A-Za-z0-9._ ]*";

    /**
     * Works in two steps: it uploads the cropped file, then posts the returned picture name to the
     * server. The dialog cannot be cancelled, so it stays up until the upload failure, request
     * error or request success callback dismisses it.
     */
    private void saveDisplayPicture(Uri uri) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.saving_display_picture));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ImageUploader
                .create(getApplicationContext())
                .setContentTypeQuery("display_picture")
                .setFilePath(uri.getPath())
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(final String pictureName) {
                        JsonRequestBuilder
                                .create(getApplicationContext())
                                .setUrl("https://api.example/app/apis/android/account/edit_display_picture_script.php")
                                .addParam("display_picture", pictureName)
                                .setListener(new JsonRequestBuilder.ResponseListener() {
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        // Dismissal is skipped when the activity is already
                                        // finishing.
                                        if (!isFinishing())
                                            progressDialog.dismiss();
                                        // The session and the on-screen picture are updated only
                                        // after the server has recorded the new name; the picture
                                        // is loaded from the compressed path.
                                        session.setDisplayPicture(pictureName);
                                        ImageLoader.with(SettingEditProfileActivity.this).setUrl("https://media.example/app-main/compressed-display-picture/" + pictureName).into(profilePictureView);
                                    }
                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        if (!isFinishing())
                                            progressDialog.dismiss();
                                        CustomToast2.makeToast(SettingEditProfileActivity.this, getString(R.string.failed_save_display_picture), Toast.LENGTH_LONG).show();
                                    }
                                }).send();
                    }

                    @Override
                    public void onFailure() {
                        if (!isFinishing())
                            progressDialog.dismiss();
                        CustomToast2.makeToast(SettingEditProfileActivity.this, getString(R.string.failed_save_display_picture), Toast.LENGTH_LONG).show();
                    }
                }).upload();
    }

    /**
     * The first string is the current input text and the second is the baselines, with nulls read
     * as "". For example, with baseline name "Ann" and the other fields empty, typing "Anne" gives
     * "Anne" against "Ann", so the button turns blue and gets its click handler. Equal strings
     * grey it out and remove the handler, so taps do nothing.
     */
    final void updateSaveButton() {
        String savedDisplaySetting = nameInput.getText().toString() + bioInput.getText().toString() + urlInput.getText().toString() + birthDateInput.getText().toString();
        String currentDisplaySetting = orEmpty(this.displayName) + orEmpty(this.displayStatus) + orEmpty(this.displayUrl) + orEmpty(this.displayBirthday);
        if (savedDisplaySetting.equals(currentDisplaySetting)) {
            saveButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_gray));
            saveButton.setOnClickListener(null);
        } else {
            saveButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_blue));
            saveButton.setOnClickListener(this::onSaveClick);
        }
    }

    /**
     * Lets a baseline that was never loaded compare equal to an empty field.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private void startCrop() {
        // Always the same cache file, so each crop overwrites the previous one.
        croppedImageUri = Uri.fromFile(new File(getCacheDir(), "display_pic.jpg"));
        // The 3:3 ratio gives a square crop, capped at 512×512 pixels. The crop result comes back
        // to onActivityResult with request code 69.
        UCrop.of(selectedImageUri, croppedImageUri)
                .withAspectRatio(3.0F, 3.0F)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    /**
     * Runs asynchronously. Only a response with result 1 and a non-empty birthday fills the field.
     * It sets displayBirthday and the input text to the same value, so the save button stays grey.
     * On a request error, bad JSON or an unparseable date, the field stays empty and
     * displayBirthday stays null.
     */
    private void loadBirthday() {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/profile/get_birthday.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getInt("result") == 1) {
                                birthday = data.getString("birthday");
                                if (birthday.length() > 0) {
                                    Date date = serverDateFormat.parse(birthday);
                                    if (date != null) {
                                        displayBirthday = displayDateFormat.format(date);
                                        birthDateInput.setText(displayBirthday);
                                    }
                                }
                            }
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    /**
     * pictureFrame stays null until this succeeds, and set_picture_frame does nothing while it is
     * null. An empty frame name leaves the frame view untouched.
     */
    private void loadPictureFrame() {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/app_shop/get_display_picture_frame.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            pictureFrame = data.getString("picture_frame");
                            if (pictureFrame.length() > 0) {
                                ImageLoader.with(getApplicationContext()).setUrl("https://media.example/app-main/display-picture-frame/" + pictureFrame).into(pictureFrameView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    private void onSaveClick(View view) {
        saveProfile();
    }

    private void onBackClick(View view) {
        // Going through onBackPressed gives the slide-down transition used when the screen closes.
        onBackPressed();
    }

    /**
     * The picker always opens on today's date in UTC, not on the current birthday.
     * DateSelectionListener handles the confirmed date.
     */
    private void showDatePicker(View view) {
        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build();

        datePicker.addOnPositiveButtonClickListener(new DateSelectionListener(this));

        datePicker.show(getSupportFragmentManager(), "tag");
    }

    /**
     * Expects a yyyyMMdd string. On success it shows a toast and leaves the screen. Neither
     * displayBirthday nor the session is updated here.
     */
    private void saveBirthday(String birthday) {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/profile/set_birthday.php")
                .addParam("birthday", birthday)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_success))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                .withDuration(Toast.LENGTH_SHORT)
                                .show();
                        onBackPressed();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_failed))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                .withDuration(Toast.LENGTH_LONG)
                                .show();
                    }
                }).send();
    }

    /**
     * Each changed field is checked and sent on its own, so one save can start up to four
     * requests, and each success calls onBackPressed. An invalid name shows a failure toast, but
     * the other fields are still sent.
     */
    private void saveProfile() {
        // Handling display name
        if (!nameInput.getText().toString().equals(this.displayName)) {
            // The name must match nameRegex, be non-empty and not start with a space. "Ann_1"
            // passes, while " Ann" and "Ann!" fail.
            if (nameInput.getText().toString().matches(nameRegex) && nameInput.getText().toString().length() > 0 && !String.valueOf(nameInput.getText().toString().charAt(0)).equals(" ")) {
                saveDisplayName();
            } else {
                CustomToast.make(getApplicationContext())
                        .setMessage(getString(R.string.edit_profile_failed))
                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_LONG)
                        .show();
            }
        }

        // Handling display status
        if (!bioInput.getText().toString().equals(this.displayStatus)) {
            saveDisplayStatus();
        }

        // Handling display url
        if (!urlInput.getText().toString().equals(this.displayUrl)) {
            saveDisplayUrl();
        }

        // Handling display birthday
        if (!birthDateInput.getText().toString().equals(orEmpty(this.displayBirthday))) {
            try {
                // Converts the display form back to the server form, so "15-03-2001" becomes
                // "20010315". A ParseException shows the connection warning toast instead of
                // sending anything.
                Date date = displayDateFormat.parse(birthDateInput.getText().toString());
                if (date != null) {
                    String formattedBirthday = serverDateFormat.format(date);
                    saveBirthday(formattedBirthday);
                }
            } catch (ParseException e) {
                CustomToast2.showConnectionWarning(getApplicationContext());
                e.printStackTrace();
            }
        }
        // Greys out the button and removes its handler right away, so repeated taps cannot resend
        // while the requests are in flight.
        saveButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_gray));
        saveButton.setOnClickListener(null);

        // The baselines take the input text immediately, without waiting for the responses, so the
        // button stays grey until the user edits again. The birthday baseline is not updated here.
        displayName = nameInput.getText().toString();
        displayStatus = bioInput.getText().toString();
        displayUrl = urlInput.getText().toString();
    }

    /**
     * Posts the current name. On success it updates the session, shows a toast and leaves the
     * screen; on error it shows a failure toast and stays.
     */
    private void saveDisplayName() {
        final String sentName = nameInput.getText().toString();
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/account/edit_display_name_script.php")
                .addParam("display_name", sentName)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The session stores the name that was sent with the request.
                        session.setDisplayName(sentName);
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_success))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                .withDuration(Toast.LENGTH_SHORT)
                                .show();
                        onBackPressed();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_failed))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                .withDuration(Toast.LENGTH_LONG)
                                .show();
                    }
                }).send();
    }

    /**
     * Unlike saveDisplayName, the success callback reads bioInput when the response arrives, so
     * the session gets whatever the field holds at that moment.
     */
    private void saveDisplayStatus() {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/account/edit_display_status_script.php")
                .addParam("display_status", bioInput.getText().toString())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        session.setDisplayStatus(bioInput.getText().toString());
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_success))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                .withDuration(Toast.LENGTH_SHORT)
                                .show();
                        onBackPressed();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_failed))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                .withDuration(Toast.LENGTH_LONG)
                                .show();
                    }
                }).send();
    }

    /**
     * As with the status, the session is updated from urlInput as it reads when the response
     * arrives.
     */
    private void saveDisplayUrl() {
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/account/edit_display_url_script.php")
                .addParam("display_url", urlInput.getText().toString())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        session.setDisplayUrl(urlInput.getText().toString());
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_success))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                .withDuration(Toast.LENGTH_SHORT)
                                .show();
                        onBackPressed();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast.make(getApplicationContext())
                                .setMessage(getString(R.string.edit_profile_failed))
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                .withDuration(Toast.LENGTH_LONG)
                                .show();
                    }
                }).send();
    }

    /**
     * Opens a chooser over the gallery pick intent. The picked image comes back under request code
     * 1.
     */
    public void change_photo(View view) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_picture)), 1);
    }

    /**
     * Works only after loadPictureFrame has set pictureFrame. The current frame goes out as
     * CURRENT_FRAME, and the chosen one comes back under request code 123.
     */
    public void set_picture_frame(View view) {
        if (pictureFrame != null) {
            Intent setPictureFrame = new Intent(this, SetPictureFrameActivity.class);
            setPictureFrame.putExtra("CURRENT_FRAME", pictureFrame);
            startActivityForResult(setPictureFrame, 123);
        }
    }

    /**
     * Dispatches on the request code. Code 1 stores the picked image and starts the crop, code 69
     * uploads the crop output, and code 123 with RESULT_OK applies the returned frame. Codes 1 and
     * 69 do not check resultCode; a null intent or URI ends them with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data != null) {
                if (data.getData() != null) {
                    selectedImageUri = data.getData();
                    startCrop();
                }
            }
        } else if (requestCode == 69) {
            // Result of the crop screen
            if (data != null) {
                Uri uri = UCrop.getOutput(data);
                if (uri != null)
                    saveDisplayPicture(uri);
            }
        } else if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                pictureFrame = data.getStringExtra("CURRENT_FRAME");
                // A non-empty name loads that frame, and an empty name clears the frame view.
                if (pictureFrame.length() > 0) {
                    ImageLoader.with(this).setUrl("https://media.example/app-main/display-picture-frame/" + pictureFrame).into(pictureFrameView);
                } else {
                    pictureFrameView.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Plays the slide-down transition. If super.onBackPressed throws, the activity is finished
     * directly instead.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_edit_profile);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClick);

        profilePictureView = findViewById(R.id.profile_picture_display);
        nameInput = findViewById(R.id.profile_name_display);
        bioInput = findViewById(R.id.profile_bio_display);
        urlInput = findViewById(R.id.profile_url_display);
        saveButton = findViewById(R.id.save_button);
        pictureFrameView = findViewById(R.id.display_picture_frame);
        urlError = findViewById(R.id.profile_url_error);
        birthDateInput = findViewById(R.id.birth_date_display);

        // These two formats use the default locale and time zone, while DateSelectionListener
        // formats its date in UTC.
        serverDateFormat = new SimpleDateFormat("yyyyMMdd");
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        displayName = session.getDisplayName();
        displayPicture = session.getDisplayPicture();
        displayStatus = session.getDisplayStatus();
        displayUrl = session.getDisplayUrl();

        // Must come after the formats are created, because the callback parses with
        // serverDateFormat and formats with displayDateFormat.
        loadBirthday();

        final String COMPLETE_DP_URL = "https://media.example/app-main/display-picture/" + displayPicture;
        // The picture is loaded only when its name contains "jpeg" in any case; otherwise the view
        // keeps its layout default.
        if (displayPicture.toLowerCase().contains("jpeg"))
            ImageLoader.with(this).setUrl(COMPLETE_DP_URL).into(profilePictureView);

        // The fields are filled before the watchers are added, so this initial text does not
        // trigger updateSaveButton.
        nameInput.setText(displayName);
        bioInput.setText(displayStatus);
        urlInput.setText(displayUrl);

        // Each of the three watchers acts only in afterTextChanged, once the edit has been
        // applied.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        bioInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int st, int b, int c) {
                // Any edit to the URL hides the URL error text.
                urlError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        loadPictureFrame();
        // The birth date field opens the date picker when clicked rather than taking typed input.
        birthDateInput.setOnClickListener(this::showDatePicker);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
