/*
 * Builds a new group chat from a name, a description, an optional square picture and a list of
 * invited friends. The gallery pick goes to a crop screen, and the cropped image is shown and kept
 * as a Base64 JPEG in encodedPicture. The friend list comes back from the invite screen into
 * selectedFriends. Finishing checks the friend count and the name, then posts everything with a
 * signed time stamp through a Volley queue made on first use. On a success reply, the group is
 * stored locally and its chat room replaces this screen.
 */
package com.daltetec.sestyc.Activities.Group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.InviteFriendActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.messaging.ChatNotifier;
import com.daltetec.sestyc.messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.objects.SelectedFriend;
import com.daltetec.sestyc.services.RequestSigner;
import com.sinch.gson.Gson;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView changePictureButton;
    ImageView displayPicture;
    TextView inviteFriendButton;
    TextView invitedFriendCount;
    TextView finishButton;
    EditText descriptionInput;
    EditText nameInput;
    ProgressBar progressBar;
    SessionManager userPrefs;
    ChatNotifier chatStorage;
    /**
     * Replaced as a whole by each invite result, sent back to the invite screen when it opens, and
     * serialized to JSON for the invited_friend parameter.
     */
    ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();
    /**
     * Stays empty unless a crop result is decoded, and is sent as it stands either way.
     */
    String encodedPicture = "";
    /**
     * Created in createGroup on first use so later attempts reuse it, and stopped and cleared in
     * onDestroy.
     */
    private RequestQueue queue;


    /**
     * Request code 1 routes the picked image to startCrop in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent,"Select from gallery"), 1);
    }

    private void createGroup() {
        // Hiding the finish button stops a second tap while a request is pending; both the success
        // and error callbacks restore it.
        progressBar.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        String url = "https://social-app.example/app/apis/android/group/create_group_script_new.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            progressBar.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            try {
                JSONObject responseObject = new JSONObject(response);
                // A missing key makes getString throw JSONException, which the catch below turns
                // into the same failure toast.
                if (responseObject.getString("insertStatus").equals("success")) {
                    // The stored and forwarded group name is read from the current input, not from
                    // the reply; only the id and picture come from the server.
                    chatStorage.addGroupEntry(
                            responseObject.getString("groupId"),
                            nameInput.getText().toString(),
                            responseObject.getString("groupPicture"),
                            getString(R.string.created_new_group),
                            "group_chat"
                    );
                    Intent intent = new Intent(NewGroupActivity.this, ChatRoomActivityGroup.class);
                    intent.putExtra("group_id", responseObject.getString("groupId"));
                    intent.putExtra("group_name", nameInput.getText().toString());
                    intent.putExtra("group_picture", responseObject.getString("groupPicture"));
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so leaving the chat room
                    // does not return to the form.
                    finish();
                }
                else {
                    Toast.makeText(NewGroupActivity.this, getString(R.string.failed_create_group), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(NewGroupActivity.this, getString(R.string.failed_create_group), Toast.LENGTH_LONG).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            finishButton.setVisibility(View.VISIBLE);
            Toast.makeText(NewGroupActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the inputs, picture
                // and friend list are read at send time.
                Gson gson = new Gson();
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userPrefs.getUserId());
                parameters.put("session_key", userPrefs.getSessionKey());
                parameters.put("group_display_name", nameInput.getText().toString());
                parameters.put("group_display_picture", encodedPicture);
                parameters.put("group_description", descriptionInput.getText().toString());
                parameters.put("invited_friend", gson.toJson(selectedFriends));

                // The request is signed with the current time stamp and the user's key
                String timeStamp = RequestSigner.getTimeStamp();
                // The same timeStamp value is signed here and sent as time_stamp, so both come
                // from one call.
                String signature = RequestSigner.sign(timeStamp, userPrefs.getPrivateKey(), userPrefs.getUserId());
                parameters.put("user_id", userPrefs.getUserId());
                parameters.put("signature", signature);
                parameters.put("time_stamp", timeStamp);
                parameters.put("display_name", userPrefs.getDisplayName());
                parameters.put("display_picture", userPrefs.getDisplayPicture());
                parameters.put("display_status", userPrefs.getDisplayStatus());
                parameters.put("fcm_id", userPrefs.getFcmId());
                return parameters;
            }
        };
        // 24*60*60*1000 is 86,400,000 ms, one day of timeout, and 0 retries means the request is
        // tried only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(24*60*60*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void startCrop(Uri uri) {
        // The crop always writes to the same cache file, so each new crop overwrites the last. The
        // 1:1 ratio and the 1024 limit give a square picture of at most 1024 by 1024.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(this.getCacheDir(), "group_display_picture.jpg")));
        uCrop.withAspectRatio(1,1);
        uCrop.withMaxResultSize(1024, 1024);
        // The crop screen's result arrives in onActivityResult with the code handled in the crop
        // branch.
        uCrop.start(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionBarFinish);
        displayPicture = findViewById(R.id.displayPicture);
        changePictureButton = findViewById(R.id.displayPictureChange);
        nameInput = findViewById(R.id.name_input);
        descriptionInput = findViewById(R.id.description_input);
        inviteFriendButton = findViewById(R.id.invite_friend_button);
        invitedFriendCount = findViewById(R.id.invited_friend_count);
        progressBar = findViewById(R.id.progressBar);
    }

    private void encodePicture(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG at full quality. Base64.DEFAULT wraps the output in lines,
        // and that text is sent as is.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        encodedPicture = Base64.encodeToString(byteArray, Base64.DEFAULT);
        Log.e("Image Encode", encodedPicture);
    }

    /**
     * Needs at least two friends, then a name of four or more characters drawn only from letters,
     * digits, dots, underscores and spaces. With two friends, "My Team" passes, "abc" gets the
     * length toast, and "my-team" gets the invalid-name toast for its hyphen. With one friend,
     * only the invite-more toast is shown, whatever the name.
     */
    private void validateInput() {
        if (selectedFriends.size() > 1) {
            if (nameInput.getText().toString().length() < 4 || !nameInput.getText().toString().matches("[A-Za-z0-9._ ]*")) {
                if (nameInput.getText().toString().length() < 4) {
                    Toast.makeText(NewGroupActivity.this, getString(R.string.display_name_length_error),Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(NewGroupActivity.this,getString(R.string.invalid_display_name),Toast.LENGTH_LONG).show();
                }
            }
            else {
                createGroup();
            }
        }
        else {
            Toast.makeText(NewGroupActivity.this, getString(R.string.invite_more_friend),Toast.LENGTH_LONG).show();
        }
    }

    private void openInviteFriends() {
        Intent intent = new Intent(NewGroupActivity.this, InviteFriendActivity.class);
        // The current list goes to the invite screen, and its result returns under request code 0
        // with the same extra name.
        intent.putExtra("selected_friends", selectedFriends);
        startActivityForResult(intent, 0);
    }

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        // The dark theme is used if either the stored preference or the app-wide night mode asks
        // for it.
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Invite result: one friend gives "1 " plus the singular string, three give "3 " plus the
        // plural string, and an empty list shows the no-friend text.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            selectedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
            Gson gson = new Gson();
            Log.e("selected_friends", gson.toJson(selectedFriends));
            if (selectedFriends.size() > 0) {
                if (selectedFriends.size() == 1) {
                    invitedFriendCount.setText(String.valueOf(selectedFriends.size()) + " " + getString(R.string.friend_selected));
                }
                else {
                    invitedFriendCount.setText(String.valueOf(selectedFriends.size()) + " " + getString(R.string.friends_selected));
                }
            }
            else {
                invitedFriendCount.setText(getString(R.string.no_friend_selected));
            }
        }
        else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picked image URI goes straight to the crop screen rather than being decoded
            // here.
            startCrop(data.getData());
        }
        // 69 is the request code of the crop screen
        else if (requestCode == 69 && data != null){
            // Only a non-null crop output is decoded. If decoding throws, the preview and
            // encodedPicture keep their previous values.
            Uri imageUri = UCrop.getOutput(data);
            if (imageUri != null) {

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                    displayPicture.setImageBitmap(bitmap);
                    encodePicture(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before the layout is inflated, or the
        // views would use the default theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        bindViews();
        userPrefs = new SessionManager(this);
        chatStorage = new ChatNotifier(this);

        backButton.setOnClickListener(v -> onBackPressed());
        inviteFriendButton.setOnClickListener(v -> openInviteFriends());
        // Finishing goes through validateInput, so createGroup runs only once the friend and name
        // checks pass.
        finishButton.setOnClickListener(v -> validateInput());
        changePictureButton.setOnClickListener(v -> openGallery());
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

}
