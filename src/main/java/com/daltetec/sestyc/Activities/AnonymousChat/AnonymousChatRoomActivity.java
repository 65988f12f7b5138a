/*
 * Runs one anonymous chat room screen: it either joins the room over HTTP or opens it directly,
 * then keeps a message list and a member list that grow from local broadcasts and from the user's
 * own sends. Both ArrayLists are handed to their adapters, so each add, remove or edit is followed
 * by a notify call on the same index. Join, leave and new-message broadcasts arrive only between
 * onResume and onPause. Each one appends a row, scrolls to the end and plays a sound. One
 * confirmation dialog serves both leaving and adding a friend, and pendingAction and
 * pendingFriendId record which request the confirm button answers.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the shared confirmation dialog and for the add-friend button in each
 * member row.
 */
public class AnonymousChatRoomActivity extends AppCompatActivity implements DeleteCommentDialog.DeleteCommentListener, RoomMemberAdapter.Listener {

    // Chat room views
    ImageView backButton;
    ImageView peopleButton;
    TextView titleText;
    RelativeLayout membersContainer;
    RelativeLayout messageInputContainer;
    EditText messageInput;
    ImageView sendButton;
    RecyclerView messageList;
    RecyclerView memberList;
    ProgressBar progressBar;
    /**
     * Room identity and limits come from the launching Intent in onCreate, and roomId is sent with
     * every join and send request.
     */
    String roomId;
    String roomName;
    /**
     * Created with the room id in onCreate and stopped in onDestroy.
     */
    RoomService roomService;
    /**
     * Created lazily on the first send and reused for later sends, so onDestroy must null-check it
     * before stopping it.
     */
    RequestQueue sendQueue;

    // Connection information
    SessionManager sessionManager;

    // Chat message adapter
    MessageAdapter messageAdapter;
    /**
     * setupMessageList adds the welcome row at the top, and later rows are only appended, so the
     * last index is the newest row and the one scrolled to.
     */
    final ArrayList<AnonymousMessages> messages = new ArrayList<>();

    // Member status adapter
    RoomMemberAdapter memberAdapter;
    /**
     * Holds the other members plus one entry for this user, whose display name is empty. Because
     * of that empty name, leave broadcasts for this user are ignored by the receiver.
     */
    final ArrayList<AnonymousRoomMember> members = new ArrayList<>();

    BroadcastReceiver receiver;
    /**
     * Set true once the room is usable; the people button only toggles the member panel while it
     * is true.
     */
    boolean joined = false;
    /**
     * Written before a dialog is shown and read in onExitConfirmed to decide whether confirming
     * means leaving or adding a friend.
     */
    int pendingAction = 0;
    /**
     * Defaults to 2 when the Intent has no limit. It is the second number in the title and is sent
     * with the join request.
     */
    int memberLimit;
    /**
     * Used for the title only until the first join or leave broadcast; after that the title counts
     * members.size() instead.
     */
    int memberCount;

    // pendingAction values:
    // 0 = no dialog / idle
    // 1 = back button exit
    // 2 = add friend confirmation

    String pendingFriendId = null;

    /**
     * Replaces the default back behaviour with the leave confirmation, so the activity finishes
     * only when onExitConfirmed sees pendingAction 1. The dialog is shown only when it has a
     * window, and that window gets a transparent background first.
     */
    @Override
    public void onBackPressed() {
        pendingAction = 1;
        Dialog dialog = new DeleteCommentDialog(this,
                getString(R.string.anonymous_room_leave),
                getString(R.string.anonymous_room_leave_description));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Acts on the action recorded when the dialog was opened; with pendingAction 0 it does
     * nothing.
     */
    @Override
    public void onExitConfirmed() {
        if (pendingAction == 1) {
            finish();
        } else if (pendingAction == 2) {
            addFriend();
        }
    }

    /**
     * Resets both pending fields so a later confirm cannot act on a stale exit request or friend
     * id.
     */
    @Override
    public void onDialogDismissed() {
        pendingAction = 0;
        pendingFriendId = null;
    }

    /**
     * Rows report adapter positions, and the size check drops clicks on a position that no longer
     * exists after a member was removed. Clicks are also ignored while the progress bar shows,
     * which covers a join or add-friend request in flight.
     */
    @Override
    public void onAddFriendClicked(int position) {
        if (progressBar.getVisibility() == View.VISIBLE) return;
        if (position >= members.size()) return;

        AnonymousRoomMember member = members.get(position);
        pendingAction = 2;
        // The id is stored before the dialog opens because addFriend reads it only after the user
        // confirms.
        pendingFriendId = member.getUserId();

        Dialog dialog = new DeleteCommentDialog(this,
                getString(R.string.anonymous_add_title),
                getString(R.string.anonymous_add_description) + " " + guestName(member.getDisplayName()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Must run before super.onCreate and setContentView so the chosen theme applies to the
     * inflated layout. The app's own dark-mode setting wins; otherwise the default night mode
     * chooses between the dark and light no-action-bar themes.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Looks up every view and builds both adapters over the shared lists. It must run after
     * setContentView and after roomName, memberCount and memberLimit are read, because the title
     * is built here. The message adapter receives the "my_guest_id" Intent extra.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews() {
        backButton = findViewById(R.id.actionBarBack);
        peopleButton = findViewById(R.id.actionBarPeople);
        titleText = findViewById(R.id.actionBarTitle);
        membersContainer = findViewById(R.id.membersContainer);
        messageInputContainer = findViewById(R.id.messageInputContainer);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.messageSendButton);
        messageList = findViewById(R.id.recyclerView);
        memberList = findViewById(R.id.recyclerViewMember);
        progressBar = findViewById(R.id.progressBar);

        messageAdapter = new MessageAdapter(this, messages, getIntent().getStringExtra("my_guest_id"));
        memberAdapter = new RoomMemberAdapter(this, members);

        backButton.setOnClickListener(view -> onBackPressed());
        // Example: room "Lounge" with count 1 and limit 2 shows "Lounge(1/2)".
        titleText.setText(roomName + "(" + memberCount + "/" + memberLimit + ")");

        peopleButton.setOnClickListener(view -> {
            if (joined) {
                // Switches between GONE and VISIBLE; a panel in any other state becomes GONE on
                // the first tap.
                membersContainer.setVisibility(membersContainer.getVisibility() == View.GONE
                        ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Attaches a vertical layout and the member adapter. onCreate calls it once, before any member
     * is loaded.
     */
    private void setupMemberList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        memberList.setLayoutManager(manager);
        memberList.setItemAnimator(new DefaultItemAnimator());
        memberList.setAdapter(memberAdapter);
    }

    /**
     * Adds the welcome row first so it sits at the top, then attaches the list and the send
     * handler. It runs once the room counts as joined, either straight from onCreate or after a
     * successful join response.
     */
    private void setupMessageList() {
        messages.add(createWelcomeMessage());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(manager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(messageAdapter);

        sendButton.setOnClickListener(view -> {
            // Empty input is ignored, but whitespace-only text is still sent because only the
            // length is checked.
            if (messageInput.getText().toString().length() > 0) {
                sendMessage(messageInput.getText().toString());
                // The field is cleared after sendMessage has already taken the text, so the sent
                // string is unaffected.
                messageInput.setText("");
            }
        });
    }

    /**
     * Builds one receiver for the three room actions. It works on the activity's lists and views,
     * so it must exist before onResume registers it.
     */
    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are dropped before any string comparison.
                if (intent.getAction() == null) return;

                // A join appends a notice of type 201 carrying the sender's id and name. It then
                // adds the sender to the member list and recounts the title from members.size(). A
                // repeated join for the same id adds a second row, since addMember appends
                // unconditionally.
                if (intent.getAction().equals("anonymousMemberJoined")) {
                    AnonymousMessages message = new AnonymousMessages();
                    message.setSenderId(intent.getStringExtra("senderId"));
                    message.setSenderName(intent.getStringExtra("senderName"));
                    message.setMessageType(201);
                    messages.add(message);
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    if (messageList.getLayoutManager() != null) {
                        messageList.getLayoutManager().smoothScrollToPosition(
                                messageList, null, messageAdapter.getItemCount() - 1);
                    }
                    playNotificationSound();
                    addMember(intent.getStringExtra("senderId"), intent.getStringExtra("senderName"));
                    titleText.setText(roomName + "(" + members.size() + "/" + memberLimit + ")");

                } else if (intent.getAction().equals("anonymousMemberLeft")) {
                    // Leaves for ids not in the list are ignored. The name comes from the stored
                    // member rather than the Intent, so this user's own entry, with its empty
                    // name, never produces a leave notice.
                    if (!hasMember(intent.getStringExtra("senderId"))) return;
                    String senderName = getMemberName(intent.getStringExtra("senderId"));
                    if (senderName == null || senderName.length() <= 0) return;

                    AnonymousMessages message = new AnonymousMessages();
                    message.setSenderId(intent.getStringExtra("senderId"));
                    message.setSenderName(senderName);
                    message.setMessageType(202);
                    messages.add(message);
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    if (messageList.getLayoutManager() != null) {
                        messageList.getLayoutManager().smoothScrollToPosition(
                                messageList, null, messageAdapter.getItemCount() - 1);
                    }
                    playNotificationSound();
                    // The member is removed only after its name was read, because getMemberName
                    // needs the row.
                    removeMember(intent.getStringExtra("senderId"));
                    titleText.setText(roomName + "(" + members.size() + "/" + memberLimit + ")");

                } else if (intent.getAction().equals("anonymousNewMessage")) {
                    // Incoming messages use type 102 and also update the sender's last-message
                    // preview in the member list; the preview is skipped when the sender has no
                    // row.
                    AnonymousMessages message = new AnonymousMessages();
                    message.setSenderId(intent.getStringExtra("senderId"));
                    message.setSenderName(intent.getStringExtra("senderName"));
                    message.setTextMessage(intent.getStringExtra("message"));
                    message.setMessageType(102);
                    messages.add(message);
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    if (messageList.getLayoutManager() != null) {
                        messageList.getLayoutManager().smoothScrollToPosition(
                                messageList, null, messageAdapter.getItemCount() - 1);
                    }
                    updateMemberMessage(intent.getStringExtra("senderId"), intent.getStringExtra("message"));
                    playNotificationSound();
                }
            }
        };
    }

    /**
     * Registers the same receiver under three filters. The single unregisterReceiver call in
     * onPause removes all three, so broadcasts sent while the activity is paused are not delivered
     * here.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter("anonymousMemberJoined"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter("anonymousMemberLeft"));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, new IntentFilter("anonymousNewMessage"));
    }

    /**
     * Shows the message locally as type 101 before any network work, so the row and the own member
     * preview stay even if the request fails. A failure only shows a toast, and a successful
     * response is only logged.
     */
    private void sendMessage(String message) {
        AnonymousMessages myMessage = new AnonymousMessages();
        myMessage.setTextMessage(message);
        myMessage.setMessageType(101);
        messages.add(myMessage);
        messageAdapter.notifyItemInserted(messages.size() - 1);

        // Uses this user's id so the entry added for this user shows the latest own text.
        updateMemberMessage(sessionManager.getUserId(), message);

        if (messageList.getLayoutManager() != null) {
            messageList.getLayoutManager().smoothScrollToPosition(
                    messageList, null, messageAdapter.getItemCount() - 1);
        }

        // Creating the request queue can run out of memory, so that error is caught and the
        // message stays shown locally.
        try {
            if (sendQueue == null) {
                sendQueue = Volley.newRequestQueue(AnonymousChatRoomActivity.this);
            }
            sendQueue
                    .add(new StringRequest(Request.Method.POST, "https://chat.example/api/anonymous_send_message.php",
                            response -> Log.e("anonymous_", response),
                            error -> Toast.makeText(AnonymousChatRoomActivity.this,
                                    getString(R.string.unstable_connection),
                                    Toast.LENGTH_LONG).show()) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The same user id is sent as both key_owner and user_id, together
                            // with the session key. getParams captures the final message argument,
                            // so later input changes do not alter what is sent.
                            params.put("key_owner", sessionManager.getUserId());
                            params.put("session_key", sessionManager.getSessionKey());
                            params.put("user_id", sessionManager.getUserId());
                            params.put("room_id", roomId);
                            params.put("message", message);
                            return params;
                        }
                    });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh MediaPlayer for each event and releases it when playback completes, so
     * overlapping sounds each hold their own player until finished.
     */
    private void playNotificationSound() {
        MediaPlayer player = MediaPlayer.create(AnonymousChatRoomActivity.this,
                R.raw.sestyc_notification_sound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * New members get "..." as a placeholder preview and are marked not added as a friend. The
     * adapter is told only about the single appended index.
     */
    private void addMember(String userId, String displayName) {
        AnonymousRoomMember member = new AnonymousRoomMember();
        member.setUserId(userId);
        member.setDisplayName(displayName);
        member.setLastMessage("...");
        member.setAdded(false);
        members.add(member);
        memberAdapter.notifyItemInserted(members.size() - 1);
    }

    /**
     * Removes only the first row with the id and notifies that index, so the adapter animates just
     * that row.
     */
    private void removeMember(String userId) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId().equals(userId)) {
                members.remove(i);
                memberAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Returns early on an empty list or an unknown id. Otherwise it edits the first matching row
     * in place and notifies only that position.
     */
    private void updateMemberMessage(String userId, String message) {
        if (members.size() <= 0) return;
        int position = -1;
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId().equals(userId)) {
                position = i;
                break;
            }
        }
        if (position < 0) return;
        members.get(position).setLastMessage(message);
        memberAdapter.notifyItemChanged(position);
    }

    private boolean hasMember(String userId) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefixes the given string with a word chosen by the R.string.lang resource, with no space
     * between. "eng" gives "Guest" plus the string, and any other value gives "Tamu" plus it.
     */
    private String guestName(String userId) {
        if (getString(R.string.lang).equals("eng")) {
            return "Guest" + userId;
        } else {
            return "Tamu" + userId;
        }
    }

    /**
     * Returns the display name of the first matching member. When no member matches it returns an
     * empty string, which the leave handler treats as a reason to skip.
     */
    private String getMemberName(String userId) {
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getUserId().equals(userId)) {
                return members.get(i).getDisplayName();
            }
        }
        return "";
    }

    /**
     * The welcome row carries only its type 301, with no sender or text.
     */
    private AnonymousMessages createWelcomeMessage() {
        AnonymousMessages welcomeMessage = new AnonymousMessages();
        welcomeMessage.setMessageType(301);
        return welcomeMessage;
    }

    /**
     * Posts the join request while the progress bar is shown. On result 1 the room opens: joined
     * is set, the server's member_count fills the title, the blank state hides and the message
     * list is set up. Any other result shows blank state 2, an unparsable response shows state 1,
     * and a network error also shows state 1 with its reload button.
     */
    private void joinRoom() {
        progressBar.setVisibility(View.VISIBLE);
        Volley.newRequestQueue(this)
                .add(new StringRequest(Request.Method.POST,
                        "https://chat.example/api/anonymous_join_room.php",
                        response -> {
                            Log.e("anonymous_", response);
                            progressBar.setVisibility(View.GONE);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("result") == 1) {
                                    joined = true;
                                    // Example: member_count 3 with limit 5 in room "Lounge" gives
                                    // the title "Lounge(3/5)".
                                    memberCount = jsonObject.getInt("member_count");
                                    titleText.setText(roomName + "("
                                            + memberCount + "/" + memberLimit + ")");
                                    showBlankState(0);
                                    messageInputContainer.setVisibility(View.VISIBLE);
                                    messageList.setVisibility(View.VISIBLE);

                                    if (getString(R.string.lang).equals("eng")) {
                                        Toast.makeText(this,
                                                "Welcome to " + roomName,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(this,
                                                "Selamat datang di " + roomName,
                                                Toast.LENGTH_LONG).show();
                                    }

                                    setupMessageList();

                                    // The local JSONArray shadows the field of the same name, so
                                    // the field is reached through this.members.
                                    JSONArray members = jsonObject.getJSONArray("room_members");
                                    for (int i = 0; i < members.length(); i++) {
                                        this.members.add(parseMember(members.getJSONObject(i)));
                                    }

                                    // This user's entry is appended after the server's members,
                                    // with an empty name so leave broadcasts for it are ignored.
                                    // One notifyDataSetChanged then refreshes the whole list.
                                    AnonymousRoomMember me = new AnonymousRoomMember();
                                    me.setUserId(sessionManager.getUserId());
                                    me.setDisplayName("");
                                    me.setLastMessage("...");
                                    me.setAdded(false);
                                    this.members.add(me);
                                    memberAdapter.notifyDataSetChanged();

                                } else {
                                    joined = false;
                                    showBlankState(2);
                                    messageInputContainer.setVisibility(View.GONE);
                                    messageList.setVisibility(View.GONE);
                                }

                            } catch (JSONException e) {
                                // A missing key or a malformed body lands here and is handled like
                                // a connection failure, which offers a reload.
                                joined = false;
                                e.printStackTrace();
                                showBlankState(1);
                                messageInputContainer.setVisibility(View.GONE);
                                messageList.setVisibility(View.GONE);
                            }
                        },
                        error -> {
                            joined = false;
                            progressBar.setVisibility(View.GONE);
                            showBlankState(1);
                            messageInputContainer.setVisibility(View.GONE);
                            messageList.setVisibility(View.GONE);
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", sessionManager.getUserId());
                        params.put("session_key", sessionManager.getSessionKey());
                        params.put("user_id", sessionManager.getUserId());
                        params.put("room_id", roomId);
                        params.put("room_member_limit", String.valueOf(memberLimit));
                        return params;
                    }
                });
    }

    /**
     * Reads user_id and display_name and throws JSONException if either is missing, which sends
     * the whole join response into its catch branch.
     */
    private AnonymousRoomMember parseMember(JSONObject object) throws JSONException {
        AnonymousRoomMember member = new AnonymousRoomMember();
        member.setUserId(object.getString("user_id"));
        member.setDisplayName(object.getString("display_name"));
        member.setLastMessage("...");
        member.setAdded(false);
        return member;
    }

    /**
     * Copies pendingFriendId into a local before the request, so the success handler can still
     * find the row after the field is cleared. Every outcome hides the progress bar, clears
     * pendingFriendId and shows a toast. Only result 1 marks the member as added.
     */
    private void addFriend() {
        String friendId = pendingFriendId;
        progressBar.setVisibility(View.VISIBLE);
        Volley.newRequestQueue(this)
                .add(new StringRequest(Request.Method.POST,
                        "https://chat.example/api/anonymous_add_friend.php",
                        response -> {
                            Log.e("anonymous_", response);
                            progressBar.setVisibility(View.GONE);
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getInt("result") == 1) {
                                    // Members may have left while the request ran, so the row
                                    // is looked up again by the target id.
                                    for (int i = 0; i < members.size(); i++) {
                                        if (members.get(i).getUserId().equals(friendId)) {
                                            members.get(i).setAdded(true);
                                            memberAdapter.notifyItemChanged(i);
                                            break;
                                        }
                                    }
                                    pendingFriendId = null;
                                    Toast.makeText(this,
                                            getString(R.string.anonymous_add_success),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    pendingFriendId = null;
                                    Toast.makeText(this,
                                            getString(R.string.anonymous_add_failed),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pendingFriendId = null;
                                Toast.makeText(this,
                                        getString(R.string.anonymous_add_failed),
                                        Toast.LENGTH_LONG).show();
                            }
                        },
                        error -> {
                            progressBar.setVisibility(View.GONE);
                            pendingFriendId = null;
                            Toast.makeText(this,
                                    getString(R.string.anonymous_add_failed),
                                    Toast.LENGTH_LONG).show();
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", sessionManager.getUserId());
                        params.put("session_key", sessionManager.getSessionKey());
                        params.put("user_id", sessionManager.getUserId());
                        params.put("other_user_id", pendingFriendId);
                        return params;
                    }
                });
    }

    /**
     * Looks the blank-state views up on each call. State 0 hides the container, and state 1 shows
     * the connection-error image with a reload that hides the container and retries joinRoom.
     * State 2 shows the cannot-join message and hides the reload button. Any other value changes
     * nothing.
     */
    private void showBlankState(int state) {
        LinearLayout container = findViewById(R.id.blank_container);
        ImageView image = findViewById(R.id.blank_image);
        TextView message = findViewById(R.id.blank_message);
        TextView reload = findViewById(R.id.reload_button);

        if (state == 1) {
            container.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.blank_unstable_connection);
            message.setText(getString(R.string.unstable_connection));
            reload.setOnClickListener(view -> {
                container.setVisibility(View.GONE);
                joinRoom();
            });
        } else if (state == 2) {
            container.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.blank_start_following);
            message.setText(getString(R.string.anonymous_unable_join_room));
            reload.setVisibility(View.GONE);
        } else if (state == 0) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the theme, then the layout, then reads the Intent extras, since bindViews builds the
     * title from roomName, memberCount and memberLimit. The "enter_status" extra chooses the path:
     * "joined" hides the list and input and asks the server to join. Any other value opens the
     * room at once with only this user in the member list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_chat_room);

        roomId = getIntent().getStringExtra("room_id");
        roomName = getIntent().getStringExtra("room_name");
        getIntent().getStringExtra("room_owner");
        // Defaults to a count of 1 and a limit of 2 when the extras are absent.
        memberCount = getIntent().getIntExtra("room_member_count", 1);
        memberLimit = getIntent().getIntExtra("room_member_limit", 2);

        roomService = new RoomService(this, roomId);
        sessionManager = new SessionManager(this);

        bindViews();
        setupMemberList();
        createReceiver();

        if (getIntent().getStringExtra("enter_status").equals("joined")) {
            messageList.setVisibility(View.GONE);
            messageInputContainer.setVisibility(View.GONE);
            joinRoom();
        } else {
            // Without a join request, joined is set directly so the member panel can be toggled
            // right away.
            joined = true;
            setupMessageList();

            AnonymousRoomMember me = new AnonymousRoomMember();
            me.setUserId(sessionManager.getUserId());
            me.setDisplayName("");
            me.setLastMessage("...");
            me.setAdded(false);
            members.add(me);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the room service and the shared send queue before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        roomService.stop();
        if (sendQueue != null) {
            sendQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with registerReceivers in onResume, so each resume adds one
        // fresh set of registrations.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceivers();
    }
}
