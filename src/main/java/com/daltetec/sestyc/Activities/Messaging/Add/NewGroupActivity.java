/*
 * Builds a new group chat from chosen members, a name, an optional description and an optional
 * square picture, then posts it to the server. Members come back from InviteFriendActivity or
 * MemberGroupActivity under the "selected_friends" extra with request code 0. selectedFriends
 * holds the full list, while displayedFriends backs the horizontal preview strip and three
 * overflow avatars show some of the rest. A picture goes from the gallery (code 1) to uCrop (code
 * 69) and then into displayPictureUri. Pressing create runs validateGroupName, then
 * uploadDisplayPicture, then createGroup; on success createGroup stores the room locally through
 * ChatRoomStore and opens ChatRoomActivityGroup.
 */
package com.daltetec.sestyc.Activities.Messaging.Add;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messaging.ChatRoomStore;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import adapters.MemberPreviewAdapter;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGroupActivity extends androidx.appcompat.app.AppCompatActivity implements MemberPreviewAdapter.MemberRemoveListener{

    /**
     * This is read only through isDarkMode(), to choose the dim background of the disabled create
     * button.
     */
    UserPrefs preferenceManager;

    ImageView backButton;
    ImageView displayPicture;
    ImageView displayPictureChange;

    RecyclerView recyclerView;

    TextView createButton;

    LinearLayout addMemberButton;
    LinearLayout moreContainer;

    TextView membersCountText;

    MemberPreviewAdapter memberAdapter;

    /**
     * These are the three overflow avatar slots. Slot 1 is shown only when there are more than 4
     * members; slots 2 and 3 are shown from 4 members up.
     */
    CircleImageView imageMore1;
    CircleImageView imageMore2;
    CircleImageView imageMore3;

    RelativeLayout more1Container;
    RelativeLayout more2Container;
    RelativeLayout more3Container;

    TextView displayCountMore;

    EditText nameInput;
    EditText descriptionInput;

    ProgressBar progressBar;

    RelativeLayout createButtonContainer;

    /**
     * The pattern is checked with String.matches, so the whole name must be letters, digits, dots,
     * underscores and spaces. The star would also accept an empty string, which the 4-character
     * check in validateGroupName rejects.
     */
    final String namePattern = "[A-Za-z0-9._ ]*";

    /**
     * This is local chat room storage; createGroup writes the new group into it when the server
     * confirms creation.
     */
    ChatRoomStore chatHelper;

    /**
     * This is set only from a uCrop result. When it is null there is no picture, and
     * uploadDisplayPicture creates the group with an empty picture URL.
     */
    Uri displayPictureUri;

    /**
     * This is the full member list: it is sent to the server as JSON, passed to the member
     * screens, and replaced by the list those screens return.
     */
    ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();
    /**
     * This is the preview slice shown by memberAdapter. It is cleared and refilled in place rather
     * than reassigned, because the adapter was constructed with this instance.
     */
    ArrayList<SelectedFriend> displayedFriends = new ArrayList<>();

    // ----------------------------------
    // BUTTON HANDLER
    // ----------------------------------
    private void onBackClicked(View view){
        onBackPressed();
    }

    private void onInviteFriendClicked(View view){
        openActivity(InviteFriendActivity.class);
    }

    private void onDisplayPictureChangeClicked(View view){
        openGalleryPicker();
    }

    /**
     * Tapping the picture and tapping its change icon both lead to the same gallery, crop and
     * preview path.
     */
    private void onDisplayPictureClicked(View view){
        openGalleryPicker();
    }

    private void onMemberListClicked(View view){
        openActivity(MemberGroupActivity.class);
    }

    private void onMoreContainerClicked(View view){
        openActivity(MemberGroupActivity.class);
    }

    private void onMoreMembersClicked(View view){
        openActivity(MemberGroupActivity.class);
    }

    // ----------------------------------
    // UPDATE UI
    // ----------------------------------
    @SuppressLint("SetTextI18n")
    private void updateMemberPreview(){
        memberAdapter.notifyDataSetChanged();
        displayedFriends.clear();
        // With 4 or more members the strip shows only the first two, and the rest are represented
        // in the overflow row; with fewer, everyone is in the strip. For example, 5 members puts
        // indexes 0 and 1 in the strip.
        if (selectedFriends.size() >= 4){
            for (int i = 0; i < 2; i++){
                displayedFriends.add(selectedFriends.get(i));
            }
        } else {
            displayedFriends.addAll(selectedFriends);
        }

        // Up to 3 members hides the overflow row. Exactly 4 shows the members at index 3 and index
        // 2, with the first slot hidden. More than 4 fills all three slots with indexes 4, 3 and
        // 2, so members past index 4 get no avatar here.
        if (selectedFriends.size() <= 3) {
            moreContainer.setVisibility(View.GONE);
        } else if (selectedFriends.size() == 4) {
            moreContainer.setVisibility(View.VISIBLE);
            more1Container.setVisibility(View.GONE);
            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" + selectedFriends.get(3).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(imageMore2);
            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" +selectedFriends.get(2).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(imageMore3);

            // The overflow row opens the full member list, but its listener is attached only once
            // there are at least 4 members.
            moreContainer.setOnClickListener(this::onMoreContainerClicked);
        } else if (selectedFriends.size() > 4) {
            moreContainer.setVisibility(View.VISIBLE);
            more1Container.setVisibility(View.VISIBLE);

            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" +selectedFriends.get(4).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(imageMore1);
            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" +selectedFriends.get(3).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(imageMore2);
            ImageLoader.with(getApplicationContext())
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" +selectedFriends.get(2).getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(imageMore3);
            moreContainer.setOnClickListener(this::onMoreMembersClicked);

        }
        // Everyone outside the two strip places is counted as size minus 2; for example, 5 members
        // gives 3. This text is also set while the row is hidden.
        displayCountMore.setText(selectedFriends.size() - 2 + " " + getString(R.string.share_more));
        // The plural string is always used here, even for a single member.
        membersCountText.setText(selectedFriends.size() + " " + getString(R.string.members));
    }

    private void applyTheme(){
        // The dark theme is used when either the app preference or the default night mode asks for
        // it; otherwise the light theme without an action bar is used.
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())){
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void openGalleryPicker(){
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 sends the picked image to the crop step in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Select from gallery"), 1);
    }

    private void uploadDisplayPicture(){
        // Hiding the create button while the spinner shows prevents a second submission; both
        // callbacks in createGroup's listener restore them.
        progressBar.setVisibility(View.VISIBLE);
        createButton.setVisibility(View.GONE);
        if (displayPictureUri != null){
            // The local path of the cropped cache file is uploaded, and the URL returned on
            // success becomes the group picture.
            ImageUploader.create(getApplicationContext())
                    .setFilePath(displayPictureUri.getPath())
                    .setContentTypeQuery("display_picture")
                    .setListener(new ImageUploader.ImageUploadCallback() {
                        @Override
                        public void onSuccess(String url) {
                            createGroup(url);
                        }

                        @Override
                        public void onFailure() {
                            // An upload failure does not stop creation; the group is made with an
                            // empty picture URL, the same as when no picture was chosen.
                            createGroup("");
                        }
                    }).upload();
        } else {
            createGroup("");
        }
    }

    private void startImageCrop(Uri source){
        // The image is cropped to a square of at most 512 by 512 pixels and written to one fixed
        // cache file, so each crop overwrites the last. uCrop delivers the result to
        // onActivityResult with its request code 69.
        UCrop.of(source, Uri.fromFile(new File(getCacheDir(), "group_display_picture.jpg")))
                .withAspectRatio(1.0F, 1.0F)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    private void findViews() {
        backButton = findViewById(R.id.actionBarBack);

        recyclerView = findViewById(R.id.recyclerView);

        moreContainer = findViewById(R.id.moreContainer);
        more1Container = findViewById(R.id.more1);
        more2Container = findViewById(R.id.more2);
        more3Container = findViewById(R.id.more3);

        createButton = findViewById(R.id.createButton);

        addMemberButton = findViewById(R.id.addMember);

        membersCountText = findViewById(R.id.membersGroup);

        displayCountMore = findViewById(R.id.displayCountMore);

        imageMore1 = findViewById(R.id.imageMore1);
        imageMore2 = findViewById(R.id.imageMore2);
        imageMore3 = findViewById(R.id.imageMore3);

        displayPicture = findViewById(R.id.displayPicture);
        displayPictureChange = findViewById(R.id.displayPictureChange);

        nameInput = findViewById(R.id.name_input);
        descriptionInput = findViewById(R.id.description_input);

        progressBar = findViewById(R.id.progressBar);

        createButtonContainer = findViewById(R.id.createButtonContainer);
    }

    private void validateGroupName(){
        // The checks run in order: at least one member, then a name of 4 or more characters, then
        // the character pattern. Only when all pass do the upload and creation start. For example,
        // "my grp" passes, "abc" gets the length error, and "team#1" gets the invalid-name error.
        if(selectedFriends.size() >= 1){
            if (nameInput.getText().toString().length() < 4 || !nameInput.getText().toString().matches(namePattern)){
                if (nameInput.getText().toString().length() < 4){
                    CustomToast2.makeToast(this, getString(R.string.display_name_length_error), Toast.LENGTH_LONG).show();
                } else {
                    CustomToast2.makeToast(this, getString(R.string.invalid_display_name), Toast.LENGTH_LONG).show();
                }
            } else {
                uploadDisplayPicture();
            }
        } else {
            CustomToast2.makeToast(this, getString(R.string.invite_more_friend), Toast.LENGTH_LONG).show();
        }
    }

    private void createGroup(String photoUrl){
        Gson gson = new Gson();
        // The request sends the name, the picture URL (empty when there is none), the description,
        // and the full member list serialized by Gson as a JSON array. The name is read again from
        // the input when the reply arrives.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/v2/create_group_script.php")
                .addParam("group_display_name", nameInput.getText().toString())
                .addParam("group_display_picture", photoUrl)
                .addParam("group_description", descriptionInput.getText().toString())
                .addParam("invited_friend", gson.toJson(selectedFriends))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The spinner and button swapped in uploadDisplayPicture are restored
                        // before the reply is parsed, whatever it contains.
                        progressBar.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // A reply without insertStatus, groupId or groupPicture, or one that
                            // is not JSON, throws JSONException. That case ends in the same
                            // failure toast as a non-success status.
                            if (jsonResponse.getString("insertStatus").equals("success")){
                                // The room is written locally with the server's group id and
                                // picture, the typed name, the localized created-group string and
                                // the type "group_chat" before the chat screen opens.
                                chatHelper.createChatRoom(
                                        jsonResponse.getString("groupId"),
                                        nameInput.getText().toString(),
                                        jsonResponse.getString("groupPicture"),
                                        getString(R.string.created_new_group),
                                        "group_chat"
                                );

                                Intent intent = new Intent(NewGroupActivity.this, ChatRoomActivityGroup.class);
                                intent.putExtra("group_id", jsonResponse.getString("groupId"));
                                intent.putExtra("group_name", nameInput.getText().toString());
                                intent.putExtra("group_picture", jsonResponse.getString("groupPicture"));
                                startActivity(intent);

                                // Finishing takes the creation screen off the back stack, so going
                                // back from the new chat room does not return here.
                                finish();
                            } else {
                                CustomToast2.makeToast(NewGroupActivity.this, getString(R.string.failed_create_group), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(NewGroupActivity.this, getString(R.string.failed_create_group), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        createButton.setVisibility(View.VISIBLE);
                        // Any network or server error shows the connection message and leaves the
                        // form as it was, so the user can press create again.
                        CustomToast2.makeToast(NewGroupActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                }).execute();
    }

    /**
     * The opened screen receives the current full list under "selected_friends" with request code
     * 0. MemberGroupActivity answers under the same key, and onActivityResult reads every code 0
     * result the same way.
     */
    private void openActivity(Class<?> targetActivity){
        Intent intent = new Intent(NewGroupActivity.this, targetActivity);
        intent.putExtra("selected_friends", selectedFriends);
        startActivityForResult(intent, 0);
    }
    // ----------------------------------
    // INTERFACE METHOD
    // ----------------------------------
    @Override
    public void onRemove(int position) {
        // The adapter reports a position in displayedFriends. Because that list is always the
        // first two members, or all of them, of selectedFriends, the same index names the same
        // friend in both lists.
        displayedFriends.remove(position);
        selectedFriends.remove(position);
        updateMemberPreview();
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 << Invite Friend or member list
        // 1 << Choose Image Gallery
        // 69 << Cropped image
        if (requestCode == 0 && resultCode == RESULT_OK){
            // Whichever screen answered, the returned list is the whole new selection, so the
            // preview is rebuilt from it rather than merged with the old one.
            if(data != null){
                selectedFriends.clear();
                // The field now points to the returned list. An empty result clears the preview
                // and resets the count text.
                selectedFriends = (ArrayList<SelectedFriend>) data.getSerializableExtra("selected_friends");
                if (selectedFriends.size() > 0){
                    recyclerView.setVisibility(View.VISIBLE);
                    updateMemberPreview();
                } else {
                    displayedFriends.clear();
                    memberAdapter.notifyDataSetChanged();
                    membersCountText.setText("0 " + getString(R.string.members));
                }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picked image is not shown yet; it goes straight to cropping, and only the
            // cropped file becomes the picture.
            Uri selectedUri = data.getData();
            startImageCrop(selectedUri);
        } else if (requestCode == 69){
            if (data != null){
                Uri imageUri = UCrop.getOutput(data);
                if (imageUri != null){
                    displayPictureUri = imageUri;
                }

                // Clearing first makes the ImageView reload, because it skips a URI equal to its
                // current one and every crop writes to the same cache file. When getOutput
                // returned null, the previous picture, or none, is set again.
                displayPicture.setImageURI(null);
                displayPicture.setImageURI(displayPictureUri);
                displayPictureChange.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_picture_group));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and before the layout is inflated, so the views
        // are built with the dark or light style.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_new_group);

        findViews();

        preferenceManager = new UserPrefs(getApplicationContext());
        chatHelper = new ChatRoomStore(this);

        backButton.setOnClickListener(this::onBackClicked);
        addMemberButton.setOnClickListener(this::onInviteFriendClicked);
        displayPictureChange.setOnClickListener(this::onDisplayPictureChangeClicked);
        displayPicture.setOnClickListener(this::onDisplayPictureClicked);

        // The adapter gets displayedFriends rather than the full list, and this activity as its
        // remove listener, so removals come back through onRemove.
        memberAdapter = new MemberPreviewAdapter(this, displayedFriends);
        RecyclerView.LayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linear);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(memberAdapter);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only a name of 4 or more characters enables the create button and attaches its
                // click handler; no other code here sets a listener on it. Shorter text disables
                // the button and picks the dim background for dark or light mode.
                if (charSequence.length() >= 4){
                    if (!charSequence.toString().isEmpty()) {
                        createButton.setEnabled(true);
                        createButtonContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));
                        createButton.setOnClickListener(this::onSendClicked);
                    } else {
                        createButton.setEnabled(false);
                        if (preferenceManager.isDarkMode()) {
                            createButtonContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
                        } else {
                            createButtonContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
                        }
                    }
                } else {
                    {
                        createButton.setEnabled(false);
                        if (preferenceManager.isDarkMode()) {
                            createButtonContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
                        } else {
                            createButtonContainer.setBackground(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
                        }
                    }
                }
            }

            // This method belongs to the anonymous watcher and serves as the create button's click
            // handler; it hands off to the activity's validation.
            private void onSendClicked(View view){
                validateGroupName();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tapping the member count opens the full member list with request code 0, the same path
        // the overflow row uses.
        membersCountText.setOnClickListener(this::onMemberListClicked);
    }
}
