/*
 * Shows a group's name, description and picture, and lets the group owner change them. onCreate
 * calls loadGroupData, which fills the views and sets notOwner; change_photo and open_edit check
 * that flag before doing anything. A picked image goes through a square UCrop step, is
 * JPEG-encoded to Base64 in onActivityResult and is sent by uploadGroupPicture, while save sends
 * the edited text. Successful changes are copied into static fields of GroupDetailActivity and,
 * when one is active, ChatRoomActivityGroup, and a new picture name is also written to
 * ChatRoomStore.
 */
package com.daltetec.sestyc.Activities.Group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import app.messaging.ChatRoomStore;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.R;

import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSettingActivity extends AppCompatActivity {
    ImageView displayPicture;
    TextView nameView;
    TextView descriptionView;

    EditText editName;
    EditText editDescription;

    RelativeLayout displayContainer;
    RelativeLayout editContainer;

    Uri pickedImageUri;
    Uri croppedImageUri;

    /**
     * Last loaded or saved values; open_edit copies them into the edit fields.
     */
    String groupName;
    String groupPicture;
    String groupDescription;

    String groupId;
    /**
     * Compared with the session user id to set notOwner.
     */
    String groupOwner;

    final UserPrefs session = new UserPrefs(this);

    ProgressBar loadingBar;

    /**
     * Starts true so owner-only actions stay blocked until loadGroupData confirms ownership; a
     * failed or unparsable load keeps it true.
     */
    boolean notOwner = true;

    /**
     * Local chat-room storage that receives the new picture name after a successful upload.
     */
    ChatRoomStore localGroupStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        
        localGroupStore = new ChatRoomStore(this);

        groupId = getIntent().getStringExtra("group_id");

        loadingBar = findViewById(R.id.loading);
        displayPicture = findViewById(R.id.display_picture);
        nameView = findViewById(R.id.display_name);
        descriptionView = findViewById(R.id.description);
        editName = findViewById(R.id.edit_display_name);
        editDescription = findViewById(R.id.edit_description);
        displayContainer = findViewById(R.id.display_container);
        editContainer = findViewById(R.id.edit_container);

        // The display container stays hidden until this load succeeds.
        loadGroupData();

        ImageView actionButton = findViewById(R.id.actionBarBack);
        actionButton.setOnClickListener(this::onBackClick);
    }

    private void startImageCrop() {
        // A fixed cache file, so each crop overwrites the previous one.
        croppedImageUri = Uri.fromFile(new File(getCacheDir(), "display_pic.jpg"));

        // A 3:3 ratio forces a square crop, and the output is capped at 2048 pixels on each side.
        UCrop.of(pickedImageUri, croppedImageUri)
                .withAspectRatio(3, 3)
                .withMaxResultSize(2048, 2048)
                .start(this);
    }

    /**
     * Fetches one JSON object for group_id. On a parse error it returns before touching the views,
     * so the display stays hidden and notOwner keeps its previous value.
     */
    private void loadGroupData() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/get_group_data_script.php")
                .addParam("group_id", groupId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);

                        try {
                            JSONObject object = new JSONObject(response);
                            groupName = object.getString("group_name");
                            groupPicture = object.getString("group_picture");
                            groupDescription = object.getString("group_description");
                            groupOwner = object.getString("group_owner");
                            notOwner = !groupOwner.equals(session.getUserId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nameView.setText(groupName);
                                descriptionView.setText(groupDescription);
                                // An empty picture name skips loading and keeps the view's default
                                // image; otherwise the name is appended to the storage path.
                                if (groupPicture.length() > 0) {
                                    ImageLoader.with(GroupSettingActivity.this)
                                            .setUrl("https://storage.example/app-main/display-picture/" + groupPicture)
                                            .into(displayPicture);
                                }
                                displayContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Request code 1 marks the gallery pick that onActivityResult handles.
     */
    public void change_photo(View view) {
        if (notOwner) {
            CustomToast2.makeToast(GroupSettingActivity.this, "Only group owner can make changes", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Select picture"), 1);
        }
    }

    /**
     * Discards unsaved edits without sending anything.
     */
    public void close_edit(View view) {
        editName.setText("");
        editDescription.setText("");
        editContainer.setVisibility(View.GONE);
    }

    /**
     * A gallery pick (request 1) goes on to the crop screen. A crop result is decoded to a Bitmap,
     * compressed as JPEG at quality 100, Base64-encoded and uploaded. A failure to read the
     * cropped image is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 || requestCode == RESULT_OK);
        else if (requestCode == 1) {
            if (data != null && data.getData() != null) {
                pickedImageUri = data.getData();
                startImageCrop();
            }
        } else if (requestCode == 69) {
            // Result of the crop screen
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                        // Base64.DEFAULT inserts line breaks into the output; the string is sent
                        // as it is.
                        String pictureInBytes = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                        uploadGroupPicture(pictureInBytes);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same choice as the member screen: the UserPrefs dark-mode setting first, then the default
     * night mode.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext()))
            setTheme(R.style.AppThemeNoActionBarDark);
        else {
            int modeNight = AppCompatDelegate.getDefaultNightMode();
            switch (modeNight) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;
                case AppCompatDelegate.MODE_NIGHT_NO:
                default:
                    setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    /**
     * Sends the Base64 picture; when success is 1, the server's result field holds the new picture
     * name. The success toast shows even when that name is empty, but the image, the local store
     * and the static fields change only when it is not empty.
     */
    private void uploadGroupPicture(String groupPictureInBytes) {
        loadingBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/update_group_picture_script.php")
                .addParam("group_id", groupId)
                .addParam("group_picture", groupPictureInBytes)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            int success = object.getInt("success");
                            if (success == 1) {
                                groupPicture = object.getString("result");
                                CustomToast2.makeToast(GroupSettingActivity.this, "Changes saved", Toast.LENGTH_LONG).show();
                                if (groupPicture.length() > 0) {
                                    ImageLoader.with(GroupSettingActivity.this)
                                            .setUrl("https://storage.example/app-main/display-picture/" + groupPicture)
                                            .into(displayPicture);

                                    localGroupStore.setActiveGroupChat(groupPicture, groupId);

                                    // One value goes into GroupDetailActivity's static field and
                                    // then, only if a group chat screen is active, into
                                    // ChatRoomActivityGroup's, so those screens show the new
                                    // picture.
                                    String newPicture = GroupDetailActivity.groupPicture = groupPicture;
                                    if (ChatRoomActivityGroup.activeActivity != null)
                                        ChatRoomActivityGroup.groupPicture = newPicture;
                                }
                            } else {
                                CustomToast2.makeToast(GroupSettingActivity.this, "Unable to save changes", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(GroupSettingActivity.this, "Unable to save changes", Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * The edit form opens filled with the current values, and only for the owner.
     */
    public void open_edit(View view) {
        if (notOwner)
            CustomToast2.makeToast(GroupSettingActivity.this, "Only group owner can make changes", Toast.LENGTH_LONG).show();
        else {
            editName.setText(groupName);
            editDescription.setText(groupDescription);
            editContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends whatever is in the edit fields, empty strings included. Name and description are
     * captured here, so the callback applies exactly what was sent. The form it reads is shown
     * only by open_edit, which checks notOwner.
     */
    public void save(View view) {
        String name = editName.getText().toString();
        String description = editDescription.getText().toString();

        loadingBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/update_group_data_script.php")
                .addParam("group_id", groupId)
                .addParam("group_name", name)
                .addParam("group_description", description)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            int success = object.getInt("success");
                            if (success == 1) {
                                // Local values, visible text and the static names change only when
                                // success is 1; on failure the form stays open with the typed
                                // text.
                                groupName = name;
                                groupDescription = description;

                                editName.setText("");
                                editDescription.setText("");
                                editContainer.setVisibility(View.GONE);

                                nameView.setText(name);
                                descriptionView.setText(description);

                                String newName = GroupDetailActivity.groupName = name;
                                if (ChatRoomActivityGroup.activeActivity != null)
                                    ChatRoomActivityGroup.groupName = newName;

                                CustomToast2.makeToast(GroupSettingActivity.this, "Changes saved", Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast2.makeToast(GroupSettingActivity.this, "Unable to save changes", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(GroupSettingActivity.this, "Unable to save changes", Toast.LENGTH_LONG).show();
                    }
                }).send();
    }
}
