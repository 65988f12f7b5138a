/*
 * Lists anonymous chat rooms fetched from a backend and opens a room, the room-creation screen,
 * the inbox or help when tapped. onCreate applies the theme, wires the views in initViews and
 * starts loadChatRooms; each later onResume calls reloadRooms once a first response or error has
 * set loaded. loadChatRooms fills the shared rooms list that the ChatRoomAdapter draws, records
 * the guest id needed to create or enter a room, toggles the inbox dot and picks a blank state.
 * onDestroy posts an offline status request built from the same user id and session key fields.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.HttpRequest;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.PullRefreshDrawable;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousChatActivity extends AppCompatActivity implements ChatRoomAdapter.OnRoomClickListener {

    ProgressBar progressBar;
    FloatingActionButton floatingActionButton;
    RecyclerView recyclerView;
    ChatRoomAdapter roomAdapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never
     * reassigned; each change is followed by notifyDataSetChanged so the adapter redraws.
     */
    final ArrayList<AnonymousChatRoom> rooms = new ArrayList<>();

    SessionManager session;
    PullRefreshLayout pullRefreshLayout;
    ImageView inboxIcon;
    ImageView inboxNotifIcon;

    /**
     * Stays false until the first init request answers, with data or with an error, so the
     * onResume that directly follows onCreate does not start a second fetch.
     */
    boolean loaded = false;
    /**
     * Empty until a parsed init response supplies it; the create button ignores taps while it is
     * empty, and room clicks pass it on as it is.
     */
    String guestId = "";
    TextView helpText;

    /**
     * The response is only logged and errors are dropped. It is queued from onDestroy, so nothing
     * on this screen reacts to its result.
     */
    private void sendOfflineStatus() {
        String endpoint = "https://backend.example/app/anonymous_offline.php";

        HttpRequest.obtainQueue(this)
                .add(new StringRequest(Request.Method.POST, endpoint, response -> {
                    Log.e("anonymous_", response);

                }, error -> {

                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", session.getUserId());
                        params.put("session_key", session.getSessionKey());
                        params.put("user_id", session.getUserId());
                        return params;
                    }
                });
    }

    /**
     * Runs before super.onCreate so the chosen theme is in place when the layout is inflated. It
     * builds its own SessionManager because the session field is only assigned later in onCreate.
     * The dark theme is used when either the stored preference or the app-wide night mode asks for
     * it.
     */
    private void applyTheme() {
        SessionManager session = new SessionManager(this);

        if (session.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {

            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Every key is required: a missing key or a non-numeric count throws JSONException, which
     * loadChatRooms catches and answers by emptying the list and showing the unstable-connection
     * state.
     */
    private AnonymousChatRoom parseChatRoom(JSONObject object) throws JSONException {
        AnonymousChatRoom room = new AnonymousChatRoom();
        room.setRoomId(object.getString("room_id"));
        room.setRoomName(object.getString("room_name"));
        room.setRoomOwner(object.getString("room_owner"));
        room.setRoomMemberCount(object.getInt("room_member_count"));
        room.setRoomMemberLimit(object.getInt("room_member_limit"));
        return room;
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        inboxIcon = (ImageView) findViewById(R.id.actionBarInbox);
        inboxNotifIcon = (ImageView) findViewById(R.id.actionBarInboxNotif);
        helpText = (TextView) findViewById(R.id.actionBarHelp);

        roomAdapter = new ChatRoomAdapter(this, rooms);

        // guestId comes from the init response, so before the first successful load this button
        // does nothing.
        floatingActionButton.setOnClickListener(view -> {
            if (guestId.length() > 0) {
                Intent intent = new Intent(this, AnonymousCreateChatRoomActivity.class);
                intent.putExtra("my_guest_id", guestId);
                startActivity(intent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(roomAdapter);

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(this, R.anim.moment_layout_animation);
        recyclerView.setLayoutAnimation(controller);

        pullRefreshLayout.setRefreshDrawable(new PullRefreshDrawable(this, pullRefreshLayout));
        // A pull empties the list and fetches again; loadChatRooms turns the refresh indicator off
        // in both its success and error paths.
        pullRefreshLayout.setOnRefreshListener(this::reloadRooms);


        inboxIcon.setOnClickListener(view -> {
            Intent intent = new Intent(AnonymousChatActivity.this, AnonymousInboxActivity.class);
            startActivity(intent);
        });

        helpText.setOnClickListener(view -> {
            Intent intent = new Intent(AnonymousChatActivity.this, AnonymousHelpActivity.class);
            startActivity(intent);
        });

    }

    /**
     * The views are looked up on every call. A status other than 0, 1 or 2 changes nothing. In
     * states 1 and 2 the reload button hides the container and calls reloadRooms.
     */
    private void showBlankState(int status) {

        // 0 hides the blank state, 1 = no chat rooms, 2 = unstable connection
        LinearLayout blank_container = (LinearLayout) findViewById(R.id.blank_container);
        ImageView blankImage = (ImageView) findViewById(R.id.blank_image);
        TextView blankText = (TextView) findViewById(R.id.blank_message);
        TextView reload_button = (TextView) findViewById(R.id.reload_button);

        if (status == 0) {
            blank_container.setVisibility(View.GONE);
        } else if (status == 1) {
            blank_container.setVisibility(View.VISIBLE);

            blankImage.setImageResource(R.drawable.blank_start_following);
            blankText.setText(getString(R.string.anonymous_no_chat_room));

            reload_button.setOnClickListener(view -> {
                blank_container.setVisibility(View.GONE);
                reloadRooms();
            });

        } else if (status == 2) {
            blank_container.setVisibility(View.VISIBLE);

            blankImage.setImageResource(R.drawable.blank_unstable_connection);
            blankText.setText(getString(R.string.unstable_connection));

            reload_button.setOnClickListener(view -> {
                blank_container.setVisibility(View.GONE);
                reloadRooms();
            });

        }

    }

    /**
     * Posts the user id, session key and FCM id. A result of 1 replaces the list with the returned
     * rooms; any other result, a parse failure or a network error leaves the list empty and shows
     * status 2.
     */
    private void loadChatRooms() {
        String endpoint = "https://backend.example/app/anonymous_chat_init.php";

        HttpRequest.obtainQueue(this)
                .add(new StringRequest(Request.Method.POST, endpoint, response -> {
                    Log.e("anonymous_init", response);

                    // Set in every response path, so from now on each onResume reloads the rooms.
                    loaded = true;
                    progressBar.setVisibility(View.GONE);
                    pullRefreshLayout.setRefreshing(false);

                    try {
                        JSONObject rootObject = new JSONObject(response);

                        // Read before the result check, so any response carrying this key updates
                        // the guest id; a missing "quest_id" throws and lands in the catch, which
                        // shows status 2.
                        guestId = String.valueOf(rootObject.getInt("quest_id"));

                        if (rootObject.getInt("result") == 1) {
                            JSONArray jsonArray = rootObject.getJSONArray("chat_room_list");

                            // Old rooms are dropped before parsing; if parsing fails partway, the
                            // catch below empties the list again.
                            rooms.clear();
                            roomAdapter.notifyDataSetChanged();

                            // An empty array is a valid answer and shows status 1 (no rooms)
                            // instead of the connection error.
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    rooms.add(parseChatRoom(object));
                                    roomAdapter.notifyDataSetChanged();
                                }

                                showBlankState(0);

                            } else {
                                showBlankState(1);
                            }

                            // Example: an inbox_count of 3 shows the dot and 0 hides it. Read
                            // after the list is built, so a missing key throws, and the catch then
                            // clears the added rooms and shows status 2.
                            int unread_count = rootObject.getInt("inbox_count");

                            if (unread_count > 0) {
                                inboxNotifIcon.setVisibility(View.VISIBLE);
                            } else {
                                inboxNotifIcon.setVisibility(View.GONE);
                            }

                        } else {
                            // A result other than 1, for example 0, is handled as a failed load.
                            if (rooms.size() > 0) {
                                rooms.clear();
                                roomAdapter.notifyDataSetChanged();
                            }

                            showBlankState(2);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                        if (rooms.size() > 0) {
                            rooms.clear();
                            roomAdapter.notifyDataSetChanged();
                        }

                        showBlankState(2);
                    }

                }, error -> {
                    loaded = true;
                    pullRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);

                    if (rooms.size() > 0) {
                        rooms.clear();
                        roomAdapter.notifyDataSetChanged();
                    }

                    showBlankState(2);
                }) {
                    // Volley calls this when it builds the request body, so the session field must
                    // already be set; onCreate assigns it before calling loadChatRooms.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("key_owner", session.getUserId());
                        params.put("session_key", session.getSessionKey());
                        params.put("user_id", session.getUserId());
                        params.put("fcm_id", session.getFcmId());
                        return params;
                    }
                });
    }

    /**
     * Emptying first means the list shows nothing while the request is in flight, so a stale room
     * cannot be tapped.
     */
    private void reloadRooms() {
        if (rooms.size() > 0) {
            rooms.clear();
            roomAdapter.notifyDataSetChanged();
        }
        loadChatRooms();
    }

    @Override
    public void onRoomClick(AnonymousChatRoom room) {
        Intent intent = new Intent(this, AnonymousChatRoomActivity.class);
        intent.putExtra("room_id", room.getRoomId());
        intent.putExtra("room_owner", room.getRoomOwner());
        intent.putExtra("room_name", room.getRoomName());
        intent.putExtra("room_member_count", room.getRoomMemberCount());
        intent.putExtra("room_member_limit", room.getRoomMemberLimit());
        intent.putExtra("my_guest_id", guestId);
        intent.putExtra("enter_status", "joined");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_chat);

        ImageView backButton = (ImageView) findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> onBackPressed());

        // Assigned before initViews and loadChatRooms, whose request parameters read it.
        session = new SessionManager(this);

        initViews();
        progressBar.setVisibility(View.VISIBLE);
        loadChatRooms();
    }

    @Override
    protected void onDestroy() {
        sendOfflineStatus();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, when loaded is still false, so only returns
        // from other screens, such as after creating a room, reload the list.
        if (loaded) {
            reloadRooms();
        }

    }
}
