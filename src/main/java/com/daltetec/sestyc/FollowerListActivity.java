/*
 * Shows a searchable list of the users who follow someone, or whom someone follows, picked by the
 * "type" extra, for the signed-in user or for another user given by the "user_id" extra. onCreate
 * reads the extras, picks the endpoint and user id, builds the two lists and the adapter, then
 * calls fetchFriendList, which POSTs the session keys and fills both lists from the JSON array it
 * gets back. allFriends keeps every fetched entry while filteredFriends holds what the adapter
 * shows, and filterList and hideSearchBar rebuild filteredFriends from allFriends. For the
 * signed-in user's own lists the last good response is stored in PrefsStore and parsed the same
 * way when the request fails.
 */
package com.daltetec.sestyc;

import chat.FriendListAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Objects.FriendList;
import app.util.PrefsStore;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerListActivity extends AppCompatActivity {
    EditText searchInput;
    ImageView openSearchButton, closeSearchButton;
    SessionManager session;
    PrefsStore localStorage;
    /**
     * listType is "follower" or anything else, which onCreate treats as the following list; task
     * "my_profile" marks the signed-in user's own lists and decides both which user id is sent and
     * whether responses are cached.
     */
    String task, listType = "", listUrl, userId;
    ProgressBar progressBar;
    TextView titleView, searchLabel;
    private FriendListAdapter adapter;
    /**
     * allFriends holds every entry from the fetch; filteredFriends is the subset on screen and is
     * the list passed to the adapter, so the code changes the contents of both lists and never
     * assigns new ones after onCreate.
     */
    private ArrayList<FriendList> filteredFriends, allFriends;
    /**
     * Replaced by each fetchFriendList call, so onDestroy stops only the most recent queue.
     */
    private RequestQueue requestQueue;

    /**
     * Picks the dark theme when the session's dark-mode setting is on or the app-wide night mode
     * is set to yes, otherwise the light one; onCreate calls it before super.onCreate so the theme
     * is in place before any view is inflated.
     */
    private void applyTheme() {
        SessionManager manager = new SessionManager(this);
        if (manager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void showSearchBar() {
        openSearchButton.setVisibility(View.GONE);
        searchLabel.setVisibility(View.GONE);
        closeSearchButton.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard right away for the input that was just focused.
        inputMethodManager.toggleSoftInputFromWindow(searchInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSearchBar() {
        openSearchButton.setVisibility(View.VISIBLE);
        searchLabel.setVisibility(View.VISIBLE);
        closeSearchButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // Clearing the text and copying allFriends back undoes any filter, so closing the search
        // always shows the full list again.
        searchInput.setText("");
        filteredFriends.clear();
        filteredFriends.addAll(allFriends);
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 0 is the connection-problem page and type 1 the empty-list page, whose message follows
     * listType; any other value only makes the container visible with whatever the layout already
     * shows.
     */
    private void showBlankState(int type) {
        RelativeLayout blankPage = findViewById(R.id.blank_container);
        ImageView blankImageview = findViewById(R.id.blank_image);
        TextView blankTextview = findViewById(R.id.blank_message);

        blankPage.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                blankImageview.setImageResource(R.drawable.blank_unstable_connection);
                blankTextview.setText(getString(R.string.unstable_connection));
                break;
            case 1:
                blankImageview.setImageResource(R.drawable.blank_start_following);
                if (listType.equals("follower")) {
                    blankTextview.setText(getString(R.string.no_follower));
                } else {
                    blankTextview.setText(getString(R.string.no_following));
                }
                break;
        }
    }

    /**
     * Lists are appended to, not replaced, so calling this twice shows every entry twice. A
     * successful response for the own lists is cached per list type; another user's list is not
     * cached. On a network error the cached copy is shown instead, and if nothing is cached the
     * connection blank state appears.
     */
    private void fetchFriendList() {
        progressBar.setVisibility(View.VISIBLE);
        requestQueue = Volley.newRequestQueue(this);
        // The POST goes to listUrl, chosen in onCreate from listType, with the form fields from
        // getParams below.
        requestQueue.add(new StringRequest(Request.Method.POST, listUrl, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                // A malformed response stops here or partway through the loop. Entries added
                // before the bad one are dropped again, the failure state is shown and
                // nothing is cached.
                JSONArray jsonArray = new JSONArray(response);

                if (listType.equals("follower")) {
                    // The title gets the entry count in parentheses, so a three-entry follower
                    // array appends "(3)" to the follower label.
                    titleView.setText(getString(R.string.follower) + "(" + String.valueOf(jsonArray.length()) + ")");
                } else {
                    titleView.setText(getString(R.string.following) + "(" + String.valueOf(jsonArray.length()) + ")");
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = jsonArray.getJSONObject(i);

                    // Every entry must carry these keys plus "verified" and "picture_frame"; a
                    // missing one throws JSONException and lands in the catch below.
                    String name = dataObject.getString("name");
                    String displayPicture = dataObject.getString("display_picture");
                    String displayStatus = dataObject.getString("display_status");
                    String fcmToken = dataObject.getString("fcm_id");
                    String friendUserId = dataObject.getString("user_id");

                    FriendList currentFriend = new FriendList();
                    currentFriend.setName(name);
                    currentFriend.setDisplayPicture(displayPicture);
                    currentFriend.setDisplayStatus(displayStatus);
                    currentFriend.setFcmId(fcmToken);
                    currentFriend.setUserId(friendUserId);
                    // Only the exact string "1" counts as verified; "0", "true" or any other value
                    // gives false.
                    currentFriend.setVerified(dataObject.getString("verified").equals("1"));
                    currentFriend.setPictureFrame(dataObject.getString("picture_frame"));

                    allFriends.add(currentFriend);
                    filteredFriends.add(currentFriend);
                }

                // An empty array still sets the title to a count of zero and, for own lists, is
                // cached like any other response.
                if (jsonArray.length() == 0) {
                    showBlankState(1);
                } else {
                    runOnUiThread(() -> adapter.notifyDataSetChanged());
                }

                // cache the response for offline fallback
                if (task.equals("my_profile") && listType.equals("follower")) {
                    localStorage.writeString("FOLLOWER_LIST_DATA_JSON", response);
                } else if (task.equals("my_profile")) {
                    localStorage.writeString("FOLLOWING_LIST_DATA_JSON", response);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                allFriends.clear();
                filteredFriends.clear();
                adapter.notifyDataSetChanged();
                showBlankState(0);
            }

        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unable_to_refresh), Toast.LENGTH_LONG).show();

            // fall back to the last cached list
            String cachedData = "";
            // Another user's list has no cache key, so cachedData stays empty and the connection
            // blank state is shown.
            if (task.equals("my_profile") && listType.equals("follower")) {
                cachedData = localStorage.readString("FOLLOWER_LIST_DATA_JSON");
            } else if (task.equals("my_profile")) {
                cachedData = localStorage.readString("FOLLOWING_LIST_DATA_JSON");
            }
            if (cachedData.length() > 0) {
                try {
                    JSONArray jsonArray = new JSONArray(cachedData);

                    if (listType.equals("follower")) {
                        titleView.setText(getString(R.string.follower) + "(" + String.valueOf(jsonArray.length()) + ")");
                    } else {
                        titleView.setText(getString(R.string.following) + "(" + String.valueOf(jsonArray.length()) + ")");
                    }

                    // Same parsing as the success path, so a cached copy fills the title and both
                    // lists exactly as a fresh response would.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);

                        String name = dataObject.getString("name");
                        String displayPicture = dataObject.getString("display_picture");
                        String displayStatus = dataObject.getString("display_status");
                        String fcmToken = dataObject.getString("fcm_id");
                        String friendUserId = dataObject.getString("user_id");

                        FriendList currentFriend = new FriendList();
                        currentFriend.setName(name);
                        currentFriend.setDisplayPicture(displayPicture);
                        currentFriend.setDisplayStatus(displayStatus);
                        currentFriend.setFcmId(fcmToken);
                        currentFriend.setUserId(friendUserId);
                        currentFriend.setVerified(dataObject.getString("verified").equals("1"));
                        currentFriend.setPictureFrame(dataObject.getString("picture_frame"));

                        allFriends.add(currentFriend);
                        filteredFriends.add(currentFriend);
                    }

                    if (jsonArray.length() == 0) {
                        showBlankState(1);
                    } else {
                        runOnUiThread(() -> adapter.notifyDataSetChanged());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showBlankState(0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the session credentials with userId, which onCreate took from stored
                // preferences for own lists or from the intent otherwise.
                params.put("key_owner", session.getKeyOwner());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", userId);
                return params;
            }
        });
    }

    private void openProfile(String profileUserId, String name, String displayPicture) {
        Intent otherProfileIntent = new Intent(this, OtherProfileActivity.class);
        otherProfileIntent.putExtra("user_id", profileUserId);
        otherProfileIntent.putExtra("display_name", name);
        otherProfileIntent.putExtra("display_picture", displayPicture);
        startActivity(otherProfileIntent);
        // Passing 0 for both animations switches to the profile without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Keeps entries whose name contains key, ignoring case: with key "an", "Anna" and "Dan" stay
     * and "Bob" goes. An empty key restores every entry, and in both cases the adapter is notified
     * once after filteredFriends is rebuilt.
     */
    public void filterList(String key) {
        if (key.length() > 0) {
            filteredFriends.clear();
            // the extra last iteration refreshes the adapter once filtering is done
            for (int i = 0; i < allFriends.size() + 1; i++) {
                if (i == allFriends.size()) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (allFriends.get(i).getName().toLowerCase().contains(key.toLowerCase())) {
                        filteredFriends.add(allFriends.get(i));
                    }
                }
            }
        } else {
            filteredFriends.clear();
            filteredFriends.addAll(allFriends);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-down animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follower_list);
        titleView = findViewById(R.id.actionBarTitle);
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> onBackPressed());

        session = new SessionManager(this);
        localStorage = new PrefsStore(this);
        SharedPreferences preferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);

        task = getIntent().getStringExtra("task");
        listType = getIntent().getStringExtra("type");

        // Any type other than exactly "follower" selects the following title and endpoint.
        if (listType.equals("follower")) {
            titleView.setText(getString(R.string.follower));
            listUrl = "https://app-backend.example/api/follower_list_script.php";
        } else {
            titleView.setText(getString(R.string.following));
            listUrl = "https://app-backend.example/api/following_list_script.php";
        }

        // Own lists use the id saved under "user_id" in the "sestyc" preferences, or an empty
        // string when none is stored; for other users the id comes from the intent.
        if (task.equals("my_profile")) {
            userId = preferences.getString("user_id", "");
        } else {
            userId = getIntent().getStringExtra("user_id");
        }

        openSearchButton = findViewById(R.id.open_search);
        closeSearchButton = findViewById(R.id.close_search);
        searchInput = findViewById(R.id.search_input);
        searchLabel = findViewById(R.id.search_label);
        progressBar = findViewById(R.id.progressBar);

        openSearchButton.setOnClickListener(view -> showSearchBar());
        searchLabel.setOnClickListener(v -> showSearchBar());

        closeSearchButton.setOnClickListener(view -> hideSearchBar());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("input text1", searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable search) {
                // Filtering runs on every change to the search text, using the whole current text
                // as the key.
                filterList(search.toString());
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view_follower_list);

        // The lists and adapter must exist before fetchFriendList runs at the end of onCreate,
        // since its callbacks add to these lists and notify this adapter.
        filteredFriends = new ArrayList<>();
        allFriends = new ArrayList<>();
        adapter = new FriendListAdapter(this, filteredFriends, friend -> openProfile(friend.getUserId(), friend.getName(), friend.getDisplayPicture()));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        // This touch listener opens a profile only for own lists, while the callback given to the
        // adapter above calls openProfile without that check; position indexes filteredFriends,
        // the list on screen, not allFriends.
        recyclerView.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(this, recyclerView, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FriendList friend = filteredFriends.get(position);
                if (task.equals("my_profile")) {
                    openProfile(friend.getUserId(), friend.getName(), friend.getDisplayPicture());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        fetchFriendList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only once fetchFriendList has run; stopping it keeps queued requests
        // from being dispatched after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground, so it does not stay open
        // over the next screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
