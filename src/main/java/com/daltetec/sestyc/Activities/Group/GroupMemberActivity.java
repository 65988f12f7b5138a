/*
 * Lists the members of one group and lets the current user invite friends and promote members to
 * admin. onCreate reads the group from the intent and the user from UserPrefs, binds the
 * RecyclerView to the members list, then calls loadMembers, which fetches the roster, sets the
 * static isOwner and isAdmin flags and updates the title. The add button goes through
 * openInviteFriend to InviteFriendToGroupActivity. Its result in onActivityResult opens a
 * ConfirmationDialog: onConfirmed runs sendInvitation and onCancelled drops the selection. A
 * successful invitation empties the list and calls loadMembers again.
 */
package com.daltetec.sestyc.Activities.Group;

import android.app.ProgressDialog;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.ConfirmationDialog;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.GroupMember;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's and the confirmation dialog's callback interfaces; both the adapter and
 * the dialog receive this activity when they are built.
 */
public class GroupMemberActivity extends AppCompatActivity implements GroupMemberAdapter.GroupMemberActionListener, ConfirmationDialog.ConfirmationListener {
    ImageView actionBackButton;
    ImageView addMemberButton;
    TextView titleView;
    ProgressBar loadingBar;

    /**
     * Backing list shared with the adapter, so the adapter must be notified after each change; it
     * holds every roster entry except the first.
     */
    private ArrayList<GroupMember> members;
    private GroupMemberAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Static so other screens can read the current group; each onCreate overwrites them with the
     * launching intent's extras.
     */
    public static String groupId;
    public static String groupName;
    public static String groupPicture;

    String myUserId;
    String myDisplayName;
    String myDisplayPicture;

    /**
     * Picker selection: selectedFriends is the list handed back to the picker, selectedFriendsIds
     * the string sent to the server, and selectedCount the count the picker reports. All three are
     * reset after a successful invite or a cancel.
     */
    ArrayList<String> selectedFriends;
    String selectedFriendsIds;
    /**
     * Request code for the invite picker; onActivityResult ignores results that carry any other
     * code.
     */
    final int requestCode = 101;

    final UserPrefs session = new UserPrefs(this);

    /**
     * Shown in the title; it is the roster length minus one because the first entry, the owner, is
     * not listed.
     */
    String memberCount = "0";

    /**
     * Static flags read by openInviteFriend. isOwner is recomputed from the first entry of every
     * member load. Both are cleared when a member load starts.
     */
    public static boolean isOwner;
    public static boolean isAdmin;

    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the chosen theme is in effect when the window and layout
        // are created.
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_member);

        selectedFriends = new ArrayList<>();

        myUserId = session.getUserId();
        myDisplayName = session.getDisplayName();
        myDisplayPicture = session.getDisplayPicture();

        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");
        groupPicture = getIntent().getStringExtra("group_picture");

        actionBackButton = findViewById(R.id.action_back);
        actionBackButton.setOnClickListener(this::onBackClick);

        addMemberButton = findViewById(R.id.add_member);
        addMemberButton.setOnClickListener(this::onAddMemberClick);

        titleView = findViewById(R.id.title);
        loadingBar = findViewById(R.id.loading_bar);

        recyclerView = findViewById(R.id.recycler_view_group_member_list);
        members = new ArrayList<>();
        adapter = new GroupMemberAdapter(this, members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new GroupMemberAdapter.GroupMemberTouchListener(getApplicationContext(), recyclerView, new GroupMemberAdapter.MemberItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final GroupMember temp = members.get(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // First roster fetch; the list is still empty here, so loadMembers can append to it
        // without clearing it first.
        loadMembers();
    }

    /**
     * Posts group_id and parses a JSON array of member objects. It appends to members without
     * clearing it, so callers must empty the list first or entries repeat. Entry 0 only sets
     * isOwner. The current user's entry gets the userId "me", and isAdmin becomes true if that
     * entry, at any index, has member_status "admin".
     */
    private void loadMembers() {
        // Reset so adding stays blocked until this response sets the flags again; after an error
        // both stay false.
        isOwner = false;
        isAdmin = false;
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/get_group_member_script.php")
                .addParam("group_id", groupId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Example: a 4-entry array gives "3", and an empty array gives "-1".
                            memberCount = String.valueOf(jsonArray.length() - 1);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                String userId;
                                if (myUserId.equals(object.getString("user_id")))
                                    userId = "me";
                                else
                                    userId = object.getString("user_id");

                                // Reads the session id again instead of using the cached myUserId;
                                // both come from the same UserPrefs.
                                if (session.getUserId().equals(object.getString("user_id"))) {
                                    if (object.getString("member_status").equals("admin"))
                                        isAdmin = true;
                                }

                                String displayName = object.getString("display_name");
                                String displayPicture = object.getString("display_picture");
                                String memberStatus = object.getString("member_status");
                                String memberFcmId = object.getString("member_fcm_id");

                                // The first entry is the group owner and is not listed
                                if (i > 0) {
                                    GroupMember member = new GroupMember();
                                    member.setUserId(userId);
                                    member.setDisplayName(displayName);
                                    member.setDisplayPicture(displayPicture);
                                    member.setMemberStatus(memberStatus);
                                    member.setMemberFcmId(memberFcmId);
                                    member.setResendDelivered(false);

                                    members.add(member);
                                } else
                                    isOwner = userId.equals("me");
                            }

                        } catch (JSONException e) {
                            // On a parse error, members added before the bad entry stay in the
                            // list, and the list and title are still refreshed below.
                            e.printStackTrace();
                        }

                        // The adapter notification and the title change are posted to the UI
                        // thread.
                        runOnUiThread(this::refreshMembers);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // The list and title keep their previous contents.
                        loadingBar.setVisibility(View.GONE);
                    }

                    private void refreshMembers() {
                        adapter.notifyDataSetChanged();
                        // The count follows the members string in parentheses; for example, a
                        // four-entry roster shows "(3)".
                        titleView.setText(getString(R.string.members) + "(" + memberCount + ")");
                    }
                }).send();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddMemberClick(View view) {
        openInviteFriend();
    }

    /**
     * Both flags come from loadMembers. Until it answers, both are false.
     */
    private void openInviteFriend() {
        // A load that failed also leaves both flags false, so the toast appears instead of the
        // picker.
        if (!isOwner && !isAdmin)
            CustomToast2.makeToast(GroupMemberActivity.this, getString(R.string.add_group_member_diasbled), Toast.LENGTH_LONG).show();
        else {
            Intent intent = new Intent(GroupMemberActivity.this, InviteFriendToGroupActivity.class);
            intent.putExtra("groupId", groupId);
            // The current selection is passed to the picker under "selectedArrayList".
            intent.putStringArrayListExtra("selectedArrayList", selectedFriends);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Sends the group's details, the joined selection string and the user's name, picture, status
     * and FCM token. Only an insertStatus of "success" clears the selection, empties the list and
     * reloads the roster. Any other status, or a parse error, leaves everything as it is and shows
     * no message.
     */
    private void sendInvitation() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending Invitation");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/insert_group_member_secondary_script.php")
                .addParam("group_id", groupId)
                .addParam("group_name", groupName)
                .addParam("group_picture", groupPicture)
                .addParam("group_description", "")
                .addParam("invited_friend", selectedFriendsIds)
                .addParam("display_name", session.getDisplayName())
                .addParam("display_picture", session.getDisplayPicture())
                .addParam("display_status", session.getDisplayStatus())
                .addParam("fcm_id", session.getFcmToken())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);

                            String insertStatus = object.getString("insertStatus");
                            if (insertStatus.equals("success")) {
                                selectedCount = 0;
                                selectedFriendsIds = "";
                                selectedFriends.clear();

                                // Must come before loadMembers, which appends to the list.
                                members.clear();

                                loadMembers();
                                CustomToast2.makeToast(GroupMemberActivity.this, "Invitation sent", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressDialog.dismiss();
                        CustomToast2.makeToast(GroupMemberActivity.this, null, Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * A dark-mode setting in UserPrefs takes priority; otherwise MODE_NIGHT_YES gives the dark
     * theme, and every other night mode, including follow-system, gives the light one.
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

    @Override
    public void onConfirmed() {
        // Called by the dialog that onActivityResult opens.
        sendInvitation();
    }

    @Override
    public void onCancelled() {
        // Dropping the selection means the next picker opens with an empty list.
        selectedCount = 0;
        selectedFriendsIds = "";
        selectedFriends.clear();
    }

    @Override
    public void onFollowed(int position) {
        // The adapter reports a follow change for one row, so only that row is redrawn.
        adapter.notifyItemChanged(position);
    }

    /**
     * Promotes the member at position. The position is read twice, once for the request and again
     * in the callback, so the list must not change in between. A result of 1 sets that row to
     * "admin" locally without reloading. Any other result, or a network error, shows a failure
     * toast.
     */
    @Override
    public void onAddAdmin(int position) {
        loadingBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/group/add_admin_script.php")
                .addParam("group_id", groupId)
                .addParam("member_id", members.get(position).getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingBar.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            int result = object.getInt("result");
                            if (result == 1) {
                                members.get(position).setMemberStatus("admin");
                                adapter.notifyItemChanged(position);
                                CustomToast2.makeToast(getApplicationContext(), "Admin has been added", Toast.LENGTH_LONG).show();
                            } else {
                                CustomToast2.makeToast(getApplicationContext(), "Can't add admin", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), "Can't add admin", Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the invite picker that carries data is used; a cancelled pick
        // keeps the previous selection.
        if (requestCode == this.requestCode) {
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    selectedCount = data.getIntExtra("selectedCount", 0);
                    selectedFriendsIds = data.getStringExtra("selected");
                    selectedFriends = data.getStringArrayListExtra("selectedArray");

                    // No confirmation is asked when nothing was picked. The message is
                    // description, count and description2 joined by spaces, so with 2 friends the
                    // "2" sits between the two strings.
                    if (selectedCount > 0) {
                        ConfirmationDialog dialog = new ConfirmationDialog(GroupMemberActivity.this, getString(R.string.group_invite_friend_title), getString(R.string.group_invite_friend_description) + " " + selectedCount + " " + getString(R.string.group_invite_friend_description2));
                        // The dialog is shown only if it has a window, and its background is made
                        // transparent first.
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Ends this screen directly; the pending selection is not kept.
        finish();
    }
}
