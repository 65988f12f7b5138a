/*
 * Shows a group's picture and name, links to its chat, members, settings and admin screens, and
 * offers a leave action. The group name and picture arrive as intent extras and are stored in
 * public static fields. onResume redraws from those fields, so values written to them elsewhere
 * while this screen is paused appear on return. A visible progressBar acts as a busy flag: while
 * the leave request runs, the picture, chat, members, settings and close actions ignore taps.
 * Leaving goes through a ConfirmationDialog, and its onConfirmed callback sends the request; on
 * success it clears local chat data and closes the affected screens.
 */
package com.daltetec.sestyc.Activities.Group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.dialog2.ConfirmationDialog;
import app.dialog2.ProfilePictureDialog;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.R;

public class GroupDetailActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {

    /**
     * These are public and static so other screens can read or update the current group's picture
     * and name. Each onCreate overwrites them from the new intent.
     */
    public static String groupPicture;
    public static String groupName;
    String groupId;

    ImageView displayPicture, closeButton;
    TextView displayName;

    ProgressBar progressBar;

    TextView chatsButton, membersButton, settingsButton, adminButton, leaveButton;

    /**
     * openChat uses this store to add the chat room entry, and onGroupLeft uses it to remove that
     * entry's setting.
     */
    final ChatRoomStore chatHelper = new ChatRoomStore(this);
    final UserPrefs session = new UserPrefs(this);
    private void openGroupAdmin(View view) {
        Intent intent = new Intent(this, GroupAdminActivity.class);
        // GroupAdminActivity reads the key "groupId", unlike the "group_id" key passed to the
        // members, settings and chat screens.
        intent.putExtra("groupId", groupId);
        startActivity(intent);
    }

    private void showPicture(View view) {
        // Ignored while a request is in flight. The dialog is shown only when it has a window, so
        // its transparent background is always set first.
        if(progressBar.getVisibility() != View.VISIBLE) {
            Dialog dialog = new ProfilePictureDialog(this, groupPicture, false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    private void openMembers() {
        if(progressBar.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent(GroupDetailActivity.this, GroupMemberActivity.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("group_picture", groupPicture);
            startActivity(intent);
        }
    }

    private void applyTheme() {
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private void openSettings() {
        if(progressBar.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent(this, GroupSettingActivity.class);
            intent.putExtra("group_id", groupId);
            startActivity(intent);
        }
    }

    private void openChat() {
        if(progressBar.getVisibility() != View.VISIBLE) {
            // When a group chat screen is already active, no room entry or second chat screen is
            // created. finish runs in both cases, so this screen always closes.
            if (!isChatOpen()) {
                // Records the group in the local chat room store with type "group_chat", the same
                // type that onGroupLeft later removes.
                chatHelper.createChatRoom(groupId, groupName, groupPicture, "", "group_chat");

                Intent i = new Intent(GroupDetailActivity.this, ChatRoomActivityGroup.class);
                i.putExtra("group_name", groupName);
                i.putExtra("group_picture", groupPicture);
                i.putExtra("group_id", groupId);
                startActivity(i);
            }
            finish();
        }
    }

    /**
     * Runs after the leave request succeeds. It first removes the group's local setting and media,
     * then closes the screens that show the group.
     */
    private void onGroupLeft() {
        GroupChatStore groupChatStore = new GroupChatStore(this, groupId);
        chatHelper.removeSetting(groupId, "group_chat");
        groupChatStore.clearGroupMedia(groupId);

        // What closes depends on what is open. If a group chat screen is active, it is finished
        // along with this one. Otherwise an existing MainActivity is finished and restarted with
        // main_activity_initial set to 2 and a fade transition. With neither open, only this
        // screen closes.
        Activity activity = ChatRoomActivityGroup.activeActivity;
        if(activity != null) {
            activity.finish();
            finish();
        } else {
            activity = MainActivity.currentActivity;

            if (activity != null) {
                activity.finish();
                Intent i = new Intent(GroupDetailActivity.this, MainActivity.class);
                i.putExtra("main_activity_initial", 2);
                startActivity(i);
                finish();
                // Called right after finish so the fade animations apply to this screen's exit.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                finish();
            }
        }
    }

    private boolean isChatOpen() {
        return (ChatRoomActivityGroup.activeActivity != null);
    }

    private void onChatsClicked(View view) {
        openChat();
    }

    private void onMembersClicked(View view) {
        openMembers();
    }

    private void onSettingsClicked(View view) {
        openSettings();
    }

    private void onCloseClicked(View view) {
        if(progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    private void onLeaveClicked(View view) {
        String title = getString(R.string.leave_group_title);
        String message = getString(R.string.leave_group_description);
        // This activity implements ConfirmationDialog.ConfirmationListener and is passed as the
        // dialog's context; its onConfirmed sends the leave request.
        Dialog confirmDialog = new ConfirmationDialog(this, title, message);
        if(confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
        }
    }

    @Override
    public void onConfirmed() {
        // Showing the spinner also blocks every action that checks progressBar until one of the
        // callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/group/leave_group_script.php")
                .addParam("group_id", groupId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String result) {
                        progressBar.setVisibility(View.GONE);
                        // Any successful response counts as having left; the body is never read.
                        onGroupLeft();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // On failure no local data is removed and this screen stays open.
                        Toast.makeText(context, getString(R.string.unstable_connection), Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    @Override
    public void onCancelled() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        Intent intent = getIntent();
        groupName = intent.getStringExtra("group_name");
        groupPicture = intent.getStringExtra("group_picture");
        groupId = intent.getStringExtra("group_id");

        displayPicture = findViewById(R.id.display_picture);
        displayName = findViewById(R.id.display_name);
        closeButton = findViewById(R.id.close_button);
        progressBar = findViewById(R.id.progressBar);

        // groupPicture is appended to the storage path as a file name; an empty name skips image
        // loading.
        String pictureUrl = "https://storage.example/media-main/display-picture/"+groupPicture;

        if(!groupPicture.equals("")) {
            ImageLoader.with(this)
                    .setUrl(pictureUrl)
                    .into(displayPicture);
        }

        displayName.setText(groupName);


        chatsButton = findViewById(R.id.chats);
        membersButton = findViewById(R.id.members);
        settingsButton = findViewById(R.id.settings);
        adminButton = findViewById(R.id.admin);
        leaveButton = findViewById(R.id.leave_group);

        chatsButton.setOnClickListener(this::onChatsClicked);
        membersButton.setOnClickListener(this::onMembersClicked);
        settingsButton.setOnClickListener(this::onSettingsClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
        leaveButton.setOnClickListener(this::onLeaveClicked);
        adminButton.setOnClickListener(this::openGroupAdmin);
        displayPicture.setOnClickListener(this::showPicture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onCreate drawing from the static fields, so the header shows their current
        // values each time the screen returns to the foreground.
        String pictureUrl = "https://storage.example/media-main/display-picture/"+groupPicture;

        if(!groupPicture.equals("")) {
            ImageLoader.with(this)
                    .setUrl(pictureUrl)
                    .into(displayPicture);
        }

        displayName.setText(groupName);
    }
}
