/*
 * Shows a group chat's detail screen: picture, name, description, creator, member count and member
 * list, plus actions for media, mute, report and exit. Each time the screen is created or resumed,
 * init() fetches the group detail from the server, fills the views, uses the current user's status
 * to decide which editing controls appear, and rebuilds the members list. The adapter and the
 * member-option listeners all work on that one list. Tapping a member opens an option sheet;
 * MemberOptionsListener and its response listeners handle the choice, then edit members and
 * re-sort it through sortMembers. Changing the picture runs four steps in order: gallery pick,
 * square crop, file upload, then a server update.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.detail.GroupMemberAdapter;
import app.chat.dialog.ReportUserDialog;
import app.chat.options.ChatOptionSheet;
import app.dialogs.ConfirmationSheet;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.GroupNoteSender;
import app.ui.text.ExpandableText;
import app.util.ChatDatabaseHelper;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.ImageUploader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.Add.AddGroupParticipantActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.Edit.EditDescriptionGroupActivity;
import com.daltetec.sestyc.Activities.Messaging.Edit.EditNameGroupActivity;
import com.daltetec.sestyc.Objects.GroupMember;
import com.daltetec.sestyc.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the adapter's member-action callback, so a tap on a row arrives in
 * onMemberSelected.
 */
public class DetailChatGroupActivity extends AppCompatActivity implements GroupMemberAdapter.OnMemberActionListener {

    CircleImageView displayPicture;
    ImageView backButton, muteIcon, displayPictureChangeButton;
    TextView groupNameText, muteText, createdByText, addDescriptionText, membersCountText;
    LinearLayout mediaContainer, addParticipantContainer, reportContainer, editDescriptionContainer;
    LinearLayout inviteContainer, muteContainer, exitContainer;
    RecyclerView recyclerView;
    GroupMemberAdapter groupAdapter;
    RelativeLayout descriptionContainer;
    UserPrefs userSession;

    /**
     * ownerName starts empty. It is overwritten only when an owner entry is found or the current
     * user is the owner, so a later refresh with no owner entry keeps the name from before.
     */
    String groupId, groupPicture, ownerName = "";
    /**
     * myStatus comes from the server in init(). setupOwnerControls and onMemberSelected read it,
     * so they depend on a successful response having arrived.
     */
    String myUserId, myStatus, groupDescription;
    ChatRoomStore chatStore;

    /**
     * The one list shared with the adapter and with the response listeners. The field is final and
     * the list is changed only in place (clear, add, remove), so the adapter keeps working on the
     * current data.
     */
    final ArrayList<GroupMember> members = new ArrayList<>();

    /**
     * Holds the last cropped image, so the preview and the upload use the same file URI.
     */
    Uri pendingImageUri;

    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the value onActivityResult checks before it sends the picked image to
        // cropping.
        startActivityForResult(Intent.createChooser(intent, "Select from gallery"), 1);
    }

    private void updateMuteUi() {
        // The group's mute state is whether a setting exists under the group id and the group chat
        // type. onMuteClick adds or clears that setting.
        if (chatStore.hasSetting(groupId, ChatRoomStore.groupChatType)) { // Means it's true, meaning muted
            // Dark and light mode differ only in the icon drawable. The label text is the same in
            // both.
            if (userSession.isDarkMode()) {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unmute_dark));
                muteText.setText(getString(R.string.unmute));

            } else {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.unmute_light));
                muteText.setText(getString(R.string.unmute));
            }

        } else { // Means not muted
            if (userSession.isDarkMode()) {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute_chat_dark));
                muteText.setText(getString(R.string.mute));
            } else {
                muteIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute_chat_light));
                muteText.setText(getString(R.string.mute));
            }
        }
    }

    private void startCrop(Uri uri) {
        // Every crop writes to the same file name in the app's cache directory, so one fixed URI
        // always holds the latest cropped picture.
        Uri croppedUri = Uri.fromFile(
                new File(getCacheDir(), "group_display_picture.jpg")
        );

        // The crop is locked to a 1:1 aspect ratio and its output is capped at 512 by 512 pixels.
        // UCrop returns its result through onActivityResult.
        UCrop.of(uri, croppedUri)
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(512, 512)
                .start(this);
    }

    private void showExitGroupDialog() {
        // The exit flow runs confirm, leave request, toast, group note, then local cleanup and
        // closing the screen. Cancelling the sheet sends nothing.
        ConfirmationSheet.create(getApplicationContext(), getString(R.string.exit_from_group_message))
                .setTitle(true, getString(R.string.exit_from_group_title))
                .setPositiveText(getString(R.string.exit))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        // Only the group id goes with the leave request.
                        JsonRequestBuilder.create(getApplicationContext())
                            .setUrl("https://api.chatapp.example/app/apis/android/group/leave_group_script.php")
                            .addParam("group_id", groupId)
                            .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                @Override
                                public void onSuccess(Context context, String response) {
                                    // The response body is not parsed here: any reply that reaches
                                    // onSuccess is treated as a completed exit. The toast names
                                    // the group from the title currently shown.
                                    CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.toast_exit_group_success_1) + " " + groupNameText.getText().toString() + ". " + getString(R.string.toast_exit_group_success_2))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                        .withDuration(Toast.LENGTH_SHORT)
                                        .show();

                                    // Send note
                                    String exitFromGroup;
                                    // The note's language is chosen by locale. Indonesian puts
                                    // "keluar dari" between the user's display name and the group
                                    // name; any other locale puts "exit from" there.
                                    if (LocaleUtils.isIndonesian(getApplicationContext())) {
                                        exitFromGroup = userSession.getDisplayName() + " keluar dari " + groupNameText.getText().toString();
                                    } else {
                                        exitFromGroup = userSession.getDisplayName() + " exit from " + groupNameText.getText().toString();
                                    }
                                    // The note is sent before leaveGroupAndClose, which finishes
                                    // this screen.
                                    GroupNoteSender.sendNote(getApplicationContext(), groupId, exitFromGroup);

                                    leaveGroupAndClose();
                                }

                                @Override
                                public void onError(Context context, VolleyError error) {
                                    // A network error only shows a toast; all local state and this
                                    // screen stay as they were.
                                    CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.unstable_connection))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                        .withDuration(Toast.LENGTH_SHORT)
                                        .show();
                                }
                            })
                            .send();
                    }

                    @Override
                    public void onCanceled() {

                    }
                }).show(getSupportFragmentManager());
    }

    private void leaveGroupAndClose() {
        // The local cleanup comes first: the group's "group_chat" setting is removed and its
        // stored media cleared, before any screen is closed.
        GroupChatStore groupStore = new GroupChatStore(this, groupId);
        chatStore.removeSetting(groupId, "group_chat");
        groupStore.clearGroupMedia(groupId);

        // If the group's chat room screen is recorded as active, that screen and this one both
        // close and nothing else is started.
        Activity activeRoom = ChatRoomActivityGroup.activeActivity;
        if (activeRoom != null) {
            activeRoom.finish();
            finish();
            return;
        }

        // Otherwise, if a main screen is recorded, it is finished and started again with
        // main_activity_initial set to 2. This screen then closes with a fade.
        Activity parentMain = MainActivity.currentActivity;
        if (parentMain != null) {
            parentMain.finish();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("main_activity_initial", 2);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return;
        }

        // If neither screen is recorded, only this screen closes.
        finish();
    }

    private void showReportGroupDialog() {
        // Reporting takes two steps: the report dialog picks a reason, then a confirmation sheet
        // sends it. The request goes out only from that sheet's onConfirmed.
        ReportUserDialog.newInstance(this)
                .setOptions(true, new ReportUserDialog.ReportListener() {
                    @Override
                    public void onReasonSelected(String selectedReason) {
                        // The chosen reason is captured by the inner listeners. It is sent as
                        // report_reason, together with the group id and the group name currently
                        // displayed.
                        ConfirmationSheet.create(getApplicationContext(), getString(R.string.report_group_bs_message))
                            .setTitle(true, getString(R.string.report_group_bs_title))
                            .setPositiveText(getString(R.string.other_profile_option_report))
                            .setListener(new ConfirmationSheet.ConfirmationListener() {
                                @Override
                                public void onConfirmed() {

                                    // Will send report data :
                                    // - Other Group ID
                                    // - Other Group Name
                                    // - Report Reason (Spam, Scam, etc)

                                    JsonRequestBuilder.create(getApplicationContext())
                                            .setUrl("https://api.chatapp.example/app/apis/android/group/report_group.php")
                                            .addParam("group_id", groupId)
                                            .addParam("group_name", groupNameText.getText().toString())
                                            .addParam("report_reason", selectedReason)
                                            .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                                @Override
                                                public void onSuccess(Context context, String response) {
                                                    // The success toast is shown without reading the
                                                    // response body.
                                                    CustomToast.make(getApplicationContext())
                                                            .setMessage(getString(R.string.toast_report_sent_success))
                                                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                                            .withDuration(Toast.LENGTH_LONG)
                                                            .show();

                                                    // After a successful report, the group is also
                                                    // removed locally and the screen closed, through the
                                                    // same leaveGroupAndClose used for exiting. No leave
                                                    // request is sent from here.
                                                    leaveGroupAndClose();
                                                }

                                                @Override
                                                public void onError(Context context, VolleyError error) {
                                                    // On a network error, the group's local data and
                                                    // this screen are left untouched.
                                                    CustomToast.make(getApplicationContext())
                                                            .setMessage(getString(R.string.unstable_connection))
                                                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                                            .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                                            .withDuration(Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            })
                                            .send();
                                }

                                @Override
                                public void onCanceled() {

                                }
                            }).show(getSupportFragmentManager());
                    }
                }).showDialog(getSupportFragmentManager());

    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openGalleryPicker. 69 is the request code that UCrop's
        // start(Activity) uses, so the second branch handles the crop result.
        super.onActivityResult(requestCode, resultCode, data);

        // When user select image from gallery
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                // The URI of the picked image goes to cropping unchanged. A cancelled pick fails
                // the RESULT_OK check above and does nothing.
                Uri selectedUri = data.getData();
                startCrop(selectedUri);
            }
        }
        // Cropping done
        else if (requestCode == 69) {
            if (data != null) {
                // UCrop.getOutput gives null when the intent carries no output URI; in that case
                // the picture is left unchanged.
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    pendingImageUri = resultUri;
                    // The cropped file is shown at once as a preview, before the upload starts. If
                    // the upload fails later, the preview still shows the new picture.
                    displayPicture.setImageURI(pendingImageUri);
                    uploadDisplayPicture(pendingImageUri);
                }
            }

        }
    }

    // Click action
    private void onMediaClick(View view) {
        // The media screen receives the group id, the name currently shown in the title and the
        // group chat type.
        Intent intent = new Intent(getApplicationContext(), DetailMediaGroupActivity.class);
        intent.putExtra("roomId", groupId);
        intent.putExtra("roomName", groupNameText.getText().toString());
        intent.putExtra("roomType", ChatRoomStore.groupChatType); // Pass ROOM TYPE
        startActivity(intent);
    }

    private void onMuteClick(View view) {
        // Toggles the stored mute flag. If the flag is present the chat is muted, so the flag is
        // cleared; if it is absent, it is set. The toast reports the new state.
        if (chatStore.hasSetting(groupId, ChatRoomStore.groupChatType)) {
            chatStore.clearFlag(groupId, ChatRoomStore.groupChatType);
            CustomToast.make(getApplicationContext())
                    .setMessage(getString(R.string.success_unmute_chat))
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();

        } else {
            chatStore.putFlag(groupId, ChatRoomStore.groupChatType);
            CustomToast.make(getApplicationContext())
                    .setMessage(getString(R.string.success_mute_chat))
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }

        // Icon and label are refreshed from the stored flag, not from the branch taken, so the
        // view matches what is stored.
        updateMuteUi();
    }

    private void onReportClick(View view) {
        showReportGroupDialog();
    }

    private void onExitClick(View view) {
        showExitGroupDialog();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onAddParticipantClick(View view) {
        Intent intent = new Intent(DetailChatGroupActivity.this, AddGroupParticipantActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupNameText.getText().toString());
        intent.putExtra("groupPicture", groupPicture);
        // The member list goes to the next screen as an intent extra, so that screen gets a copy.
        // Changes it makes reach this list only through the next init() refresh.
        intent.putExtra("members", members);
        startActivity(intent);
    }

    private void onDisplayPictureChangeClick(View view) {
        // The change button and the picture itself both start the same gallery pick. Their
        // listeners are attached only for owners and admins.
        openGalleryPicker();
    }

    private void onDisplayPictureClick(View view) {
        openGalleryPicker();
    }

    private void onEditDescriptionClick(View view) {
        Intent intent = new Intent(getApplicationContext(), EditDescriptionGroupActivity.class);
        intent.putExtra("groupName", groupNameText.getText().toString());
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupDescription", groupDescription);
        startActivity(intent);
    }

    private void onAddDescriptionClick(View view) {
        // Adding and editing a description open the same screen with the same extras. When adding,
        // the description passed along is the current one, which is empty.
        Intent intent = new Intent(getApplicationContext(), EditDescriptionGroupActivity.class);
        intent.putExtra("groupName", groupNameText.getText().toString());
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupDescription", groupDescription);
        startActivity(intent);
    }

    private void onEditNameClick(View view) {
        // The name editor also receives the current description along with the name and the group
        // id.
        Intent intent = new Intent(getApplicationContext(), EditNameGroupActivity.class);
        intent.putExtra("groupName", groupNameText.getText().toString());
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupDescription", groupDescription);
        startActivity(intent);
    }

    private void setupOwnerControls() {
        // Owners & Admins Interaction
        if (myStatus.equals("owner") || myStatus.equals("admin")) {
            // Owners and admins get the invite row, the picture change button, and tap handlers on
            // the picture, the name, the description row or add link, and the add-participant row.
            inviteContainer.setVisibility(View.VISIBLE);
            displayPictureChangeButton.setVisibility(View.VISIBLE);

            // Display picture interaction
            displayPictureChangeButton.setOnClickListener(this::onDisplayPictureChangeClick);
            displayPicture.setOnClickListener(this::onDisplayPictureClick);

            //  Description & Title interaction
            if (!groupDescription.isEmpty()) {
                // A non-empty description shows the edit row. An empty one hides the description
                // area and the edit row and shows the add link instead.
                editDescriptionContainer.setVisibility(View.VISIBLE);
                addDescriptionText.setVisibility(View.GONE);
                editDescriptionContainer.setOnClickListener(this::onEditDescriptionClick);
            } else {
                descriptionContainer.setVisibility(View.GONE);
                addDescriptionText.setVisibility(View.VISIBLE);
                editDescriptionContainer.setVisibility(View.GONE);
                addDescriptionText.setOnClickListener(this::onAddDescriptionClick);
            }

            groupNameText.setOnClickListener(this::onEditNameClick);

            // Add participant interaction
            addParticipantContainer.setOnClickListener(this::onAddParticipantClick);

        } else { // Participants Interaction
            // For any other status, the edit and add description controls, the change button and
            // the invite row are hidden, and the taps on picture and name are removed. Since
            // init() runs again on every resume, a status change from the server is applied either
            // way.
            editDescriptionContainer.setVisibility(View.GONE);
            addDescriptionText.setVisibility(View.GONE);
            displayPictureChangeButton.setVisibility(View.GONE);
            inviteContainer.setVisibility(View.GONE);
            displayPicture.setOnClickListener(null);
            groupNameText.setOnClickListener(null);
        }
    }

    /**
     * Appends the members to the list; init() clears it beforehand. The current user's row gets
     * the localized "you" string as its name, while keeping the real user id. A malformed entry
     * stops the loop: entries added before it stay in the list unsorted, the adapter is refreshed,
     * and an error toast shows.
     */
    private void parseMembers(JSONArray jsonGroupMember) {
        try {
            for (int i = 0; i < jsonGroupMember.length(); i++) {
                JSONObject jsonMember = jsonGroupMember.getJSONObject(i);
                // Each entry needs user_id, display_picture, display_bio, member_status and
                // member_fcm_id. display_name is read only for rows that are not the current
                // user's.
                String memberDisplayName;
                if (myUserId.equals(jsonMember.getString("user_id"))) {
                    memberDisplayName = getString(R.string.you);
                } else {
                    memberDisplayName = jsonMember.getString("display_name");
                }

                String otherUserId = jsonMember.getString("user_id");
                String otherDisplayPicture = jsonMember.getString("display_picture");
                String otherDisplayBio = jsonMember.getString("display_bio");
                String otherStatus = jsonMember.getString("member_status");
                String otherFcmToken = jsonMember.getString("member_fcm_id");

                GroupMember member = new GroupMember();
                member.setUserId(otherUserId);
                member.setDisplayName(memberDisplayName);
                member.setDisplayPicture(otherDisplayPicture);
                member.setMemberStatus(otherStatus);
                member.setMemberFcmId(otherFcmToken);
                member.setDisplayBio(otherDisplayBio);
                member.setMemberFcmId(otherFcmToken);
                // Every member parsed here starts with resendDelivered set to false.
                member.setResendDelivered(false);

                members.add(member);
            }
            // Sorting runs once, after every entry has been added. Its adapter refresh is what
            // shows the new list.
            sortMembers(members);
        } catch (JSONException e) {
            e.printStackTrace();
            groupAdapter.notifyDataSetChanged();
            CustomToast2.showConnectionWarning(getApplicationContext());
        }
    }

    /**
     * Splits the given list into three groups by status and writes them back into members: owners,
     * then admins, then everyone else. Order inside each group is kept. For example, [member A,
     * owner B, admin C, member D] becomes [B, C, A, D].
     */
    @SuppressLint("NotifyDataSetChanged")
    final void sortMembers(ArrayList<GroupMember> sortedMembers) {
        ArrayList<GroupMember> owners   = new ArrayList<>();
        ArrayList<GroupMember> admins   = new ArrayList<>();
        ArrayList<GroupMember> normal   = new ArrayList<>();

        // Sort each group
        for (GroupMember member : sortedMembers) {
            // Any status other than exactly "owner" or "admin" goes to the last group, and the
            // comparison is case-sensitive. For example, "Admin" would be sorted among the normal
            // members.
            if (member.getMemberStatus().equals("owner")) {
                owners.add(member);
            } else if (member.getMemberStatus().equals("admin")) {
                admins.add(member);
            } else {
                normal.add(member);
            }
        }

        // Clear original list
        members.clear();

        // Add owners, admins, normal members
        members.addAll(owners);
        // All three groups were filled before members was cleared. So passing members itself as
        // the argument, as every caller shown does, loses no entries.
        members.addAll(admins);
        members.addAll(normal);

        // A full refresh is used because any row can change position when a status changes.
        groupAdapter.notifyDataSetChanged();
    }

    private void uploadDisplayPicture(Uri imageUri) {
        // Two steps are chained. First the file at the cropped URI's path is uploaded. Only when
        // that returns a file name is the group record updated with it. A failure at either step
        // shows the same toast.
        ImageUploader.create(getApplicationContext())
                .setContentTypeQuery("display_picture")
                .setFilePath(imageUri.getPath())
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String fileName) {
                        JsonRequestBuilder.create(getApplicationContext())
                                .setUrl("https://api.chatapp.example/app/apis/android/group/v2/update_group_picture.php")
                                .addParam("group_id", groupId)
                                .addParam("group_picture", fileName)
                                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                    // Once the server accepts the new picture name, three local
                                    // copies take it: the chat store's active group entry, the
                                    // header image, and the chat room row in the local database.
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        // Update active group chat
                                        chatStore.setActiveGroupChat(fileName, groupId);

                                        // Update group display picture
                                        if (!fileName.isEmpty()) {
                                            // A non-empty file name loads the picture from storage
                                            // with a loading placeholder. An empty name falls back
                                            // to the default group picture.
                                            ImageLoader.with(getApplicationContext())
                                                    .setUrl("https://storage.chatapp.example/main/display-picture/" + fileName)
                                                    .setPlaceholder(R.drawable.loading_image)
                                                    .into(displayPicture);
                                        } else {
                                            displayPicture.setImageResource(R.drawable.default_profile_group);
                                        }

                                        // Update local db chat picture
                                        new ChatDatabaseHelper(getApplicationContext()).updateChatRoomPictureAsync(groupId, ChatRoomStore.groupChatType, fileName);
                                    }

                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        CustomToast2.makeToast(getApplicationContext(),
                                                getString(R.string.failed_save_display_picture), Toast.LENGTH_LONG).show();
                                    }
                                }).send();
                    }

                    @Override
                    public void onFailure() {
                        CustomToast2.makeToast(getApplicationContext(),
                                getString(R.string.failed_save_display_picture), Toast.LENGTH_LONG).show();
                    }
                }).upload();
    }

    private void init() {
        // Fetches the group detail by id. onCreate and onResume both call this, so the screen
        // refreshes each time it comes back into view.
        JsonRequestBuilder.create(getApplicationContext())
            .setUrl("https://api.chatapp.example/app/apis/android/group/group_detail_init.php")
            .addParam("group_id", groupId)
            .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onSuccess(Context context, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Any result other than 1 only shows the connection warning; the views and
                        // the member list keep their previous content.
                        if (jsonObject.getInt("result") == 1) {
                            JSONArray jsonGroupMember = jsonObject.getJSONArray("group_member");

                            // Set group picture
                            groupPicture = jsonObject.getString("group_picture");
                            // groupPicture is kept so it can be passed to the add-participant
                            // screen. An empty value shows the default group image.
                            if (!jsonObject.getString("group_picture").isEmpty()) {
                                ImageLoader.with(getApplicationContext()).setUrl("https://storage.chatapp.example/main/display-picture/" + jsonObject.getString("group_picture"))
                                        .setPlaceholder(R.drawable.loading_image)
                                        .into(displayPicture);
                            } else {
                                displayPicture.setImageResource(R.drawable.default_profile_group);
                            }

                            // Set group name
                            groupNameText.setText(jsonObject.getString("group_name"));

                            // Retrieving my status
                            myStatus = jsonObject.getString("my_status");
                            // The member count is the number of entries in the response array,
                            // counted before any entry is parsed.
                            membersCountText.setText(String.valueOf(jsonGroupMember.length()));

                            // Retrieving owner name
                            if (!myStatus.equals("owner")) {
                                // For anyone who is not the owner, the creator name is the display
                                // name of the first entry whose status is "owner". The owner's own
                                // screen shows the "you" string instead.
                                for (int i = 0; i < jsonGroupMember.length(); i++) {
                                    if (jsonGroupMember.getJSONObject(i).getString("member_status").equals("owner")) {
                                        ownerName = jsonGroupMember.getJSONObject(i).getString("display_name");
                                        break;
                                    }
                                }
                            } else {
                                ownerName = getString(R.string.you);
                            }

                            // Set group description
                            groupDescription = jsonObject.getString("group_description");

                            // If no owner name is known, the line ends after the label and a
                            // space.
                            createdByText.setText(getString(R.string.group_created_by) + " " + (ownerName.isEmpty() ? "" : ownerName));
                            if (!groupDescription.equals("")) {
                                descriptionContainer.setVisibility(View.VISIBLE);
                                // A non-empty description is shown as expandable text, with
                                // translation turned off and a maximum length of 128.
                                ExpandableText.create(getApplicationContext(), descriptionContainer)
                                        .setText(groupDescription)
                                        .setShowTranslate(false)
                                        .setMaxLength(128)
                                        .render();

                            } else {
                                descriptionContainer.setVisibility(View.GONE);
                            }

                            // Setup owner controls
                            setupOwnerControls();

                            // Set group member. The list is cleared only here, just before the
                            // members are parsed and the adapter is refreshed.
                            members.clear();
                            // parseMembers catches its own JSON errors, so a bad member entry
                            // never reaches the catch below. setupOwnerControls has already run by
                            // this point.
                            parseMembers(jsonGroupMember);

                        } else {
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    } catch (JSONException e) {
                        // A missing top-level key throws here. Views that were set before the
                        // failing key keep their new values.
                        e.printStackTrace();
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                }

                // A network error is ignored, and the screen keeps whatever it showed before.
                @Override
                public void onError(Context context, VolleyError error) {

                }
            }).send();
    }

    @Override
    public void onMemberSelected(int memberPosition) {
        // Only an owner opens the sheet with setAdmin(true); admins and members open it with
        // false. The row data is read from members at the tapped position, and
        // MemberOptionsListener receives the same index.
        ChatOptionSheet.newInstance(getApplicationContext())
                .setAdmin(myStatus.equals("owner"))
                .setChatId(members.get(memberPosition).getUserId())
                .setUserName(members.get(memberPosition).getDisplayName())
                .setUserPhoto(members.get(memberPosition).getDisplayPicture())
                .setRole(members.get(memberPosition).getMemberStatus())
                .setListener(new MemberOptionsListener(this, memberPosition))
                .showSheet(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_detail_chat_group);

        userSession     = new UserPrefs(getApplicationContext());
        // The user id is read before init() so that parseMembers can recognize the current user's
        // row.
        myUserId        = userSession.getUserId();
        chatStore       = new ChatRoomStore(getApplicationContext());

        displayPicture  = findViewById(R.id.displayPicture);
        backButton      = findViewById(R.id.actionBarBack);

        mediaContainer = findViewById(R.id.mediaContainer);
        addParticipantContainer = findViewById(R.id.addParticipant);
        reportContainer = findViewById(R.id.reportContainer);
        editDescriptionContainer = findViewById(R.id.editDescription);
        displayPictureChangeButton = findViewById(R.id.displayPictureChange);

        recyclerView            = findViewById(R.id.recyclerView);
        addDescriptionText      = findViewById(R.id.addGroupDescription);
        inviteContainer         = findViewById(R.id.inviteContainer);
        createdByText = findViewById(R.id.createdBy);
        membersCountText = findViewById(R.id.membersGroup);

        muteContainer = findViewById(R.id.muteContainer);
        exitContainer = findViewById(R.id.exitContainer);
        descriptionContainer = findViewById(R.id.displayDescription);

        muteIcon = findViewById(R.id.muteIcon);
        muteText = findViewById(R.id.muteText);
        groupNameText = findViewById(R.id.displayName);

        // The group id must arrive as the "group_id" extra; every group request made in this class
        // sends it.
        groupId = getIntent().getStringExtra("group_id");

        // init() starts before groupAdapter is assigned below, yet its response handler uses
        // groupAdapter through parseMembers and sortMembers. The adapter must therefore exist by
        // the time the reply is handled.
        init();
        updateMuteUi();

        // The adapter receives the members list and this activity as its member-action callback,
        // which sends row taps to onMemberSelected.
        groupAdapter = new GroupMemberAdapter(this, members, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(groupAdapter);

        // Click action
        mediaContainer.setOnClickListener(this::onMediaClick);

        // Mute & report
        muteContainer.setOnClickListener(this::onMuteClick);
        reportContainer.setOnClickListener(this::onReportClick);
        exitContainer.setOnClickListener(this::onExitClick);

        backButton.setOnClickListener(this::onBackClick);
    }

    @Override
    protected void onResume() {
        // Refreshes the group detail on every resume, so changes made in the edit or
        // add-participant screens show on return. On first start, this call follows the one
        // already made in onCreate.
        init();
        super.onResume();
    }
}
