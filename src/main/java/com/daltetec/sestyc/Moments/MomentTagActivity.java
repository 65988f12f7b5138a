/*
 * Lets the user pick up to ten people to tag in a moment. It receives the current selection, a
 * count string and an upload type as intent extras. It fetches the user's following list with a
 * Volley POST and shows it in a vertical list that is filtered by name as the user types. Tapping
 * a friend adds a SelectedFriend copy of them. For "photo" uploads a horizontal strip of the
 * chosen people is also built, and removals come back through onRemove. For "videos" the selection
 * and tag areas are hidden. Finish returns the whole selection as the "selected_friends" result
 * extra, while back closes without a result.
 */
package com.daltetec.sestyc.Moments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.PostDraft;
import app.util.CustomToast2;
import app.util.UserPrefs;

import chat.FriendListAdapter;
import chat.SelectedFriendAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class MomentTagActivity extends AppCompatActivity implements SelectedFriendAdapter.SelectedFriendRemoveListener {

    // Layout related
    ImageView backButton;
    MaterialCardView finishButton, clearButton, tagContainer;
    TextView selectedCountText;
    EditText inputText;
    RecyclerView friendsList, selectedList;
    RelativeLayout selectedContainer;
    // Friend list variables
    private ArrayList<FriendList> allFriends, filteredFriends;
    private FriendListAdapter friendsAdapter;
    // Selected friends variables
    private SelectedFriendAdapter selectedAdapter;
    /**
     * onCreate replaces this initial list with the "selected_friends" extra and then calls size()
     * on it, so the caller has to pass that extra.
     */
    private ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();
    // Upload Related
    String uploadType;
    // Internal storage
    UserPrefs userPrefs;
    PostDraft imageStorage;
    // Request handler
    RequestQueue requestQueue;

    private void onFinishClick(View v) {
        returnResult();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Ignores a friend who is already chosen, matched by user id. The selection is capped at ten:
     * with ten chosen, the limit toast is shown and nothing is added. selectedAdapter exists only
     * for "photo" uploads, which is why the strip is notified only in that case.
     */
    private void addFriend(FriendList selectedFriend) {
        if (!isFriendSelected(selectedFriend.getUserId())) {
            if (selectedFriends.size() < 10) {
                SelectedFriend friend = new SelectedFriend();
                friend.setUserId(selectedFriend.getUserId());
                friend.setUsername(selectedFriend.getUsername());
                friend.setDisplayName(selectedFriend.getName());
                friend.setDisplayPicture(selectedFriend.getDisplayPicture());

                selectedFriends.add(friend);
                if (Objects.equals(uploadType, "photo")) {
                    selectedAdapter.notifyDataSetChanged();
                }
                // Once a friend has been added, the count text shows the real list size instead of
                // the count string passed in.
                selectedCountText.setText(String.valueOf(selectedFriends.size()));
                finishButton.setVisibility(View.VISIBLE);
            } else {
                CustomToast2.makeToast(this, getString(R.string.tag_people_limited), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setStatusBarColor2() {
        // Set status bar
        if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES && !UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorGray));
            }
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));
        }
    }

    /**
     * Only called for "photo" uploads. The adapter shares selectedFriends, so adds and removals
     * show up after it is notified.
     */
    private void setupSelectedList() {
        //Selected recycle view
        selectedAdapter = new SelectedFriendAdapter(this, selectedFriends, "tag");
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(MomentTagActivity.this, LinearLayoutManager.HORIZONTAL, false);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedList.setHasFixedSize(true);
        selectedList.setAdapter(selectedAdapter);
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private void clearInput() {
        // Resetting the query puts every fetched friend back into filteredFriends.
        inputText.setText("");
        filterFriends("");
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The selection travels as a Serializable extra under "selected_friends" together with
        // RESULT_OK. This is the only path in this screen that returns a result.
        intent.putExtra("selected_friends", selectedFriends);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void fetchFriends() {

        // The queue is created on the first fetch and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/app/following_list_script.php",
                this::parseFriends,
                this::onFetchError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session key is sent together with the user id as key_owner, and the same id
                // is sent again as user_id, whose following list is requested.
                params.put("key_owner", userPrefs.getUserId());
                params.put("session_key", userPrefs.getLoginKey());
                params.put("user_id", userPrefs.getUserId());
                return params;
            }
        };

        // A timeout of 86400000 ms (24 hours) with zero retries and a backoff multiplier of 1.0.
        // The request is therefore sent only once and waits a very long time before onFetchError
        // is called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    private boolean isFriendSelected(String userId) {
        for (int i = 0 ; i < selectedFriends.size() ; i++) {
            if (selectedFriends.get(i).getUserId().equals(userId)) return true;
        }
        return false;
    }

    private void notifyFriendsChanged() {
        friendsAdapter.notifyDataSetChanged();
    }

    private void parseFriends(String response) {
        try {
            // Each entry needs name, user_name, display_picture, display_status, fcm_id and
            // user_id, plus a verified string where "1" means true. A JSONException partway
            // through is only logged, and the entries added before it stay in the lists without a
            // refresh.
            JSONArray jArr = new JSONArray(response);
            for (int i = 0 ; i < jArr.length() ; i++) {
                JSONObject jsonObject = jArr.getJSONObject(i);
                String name = jsonObject.getString("name");
                String username = jsonObject.getString("user_name");
                String displayPicture = jsonObject.getString("display_picture");
                String displayStatus = jsonObject.getString("display_status");
                String fcmId = jsonObject.getString("fcm_id");
                String userId = jsonObject.getString("user_id");

                FriendList friendList = new FriendList();
                friendList.setName(name);
                friendList.setUsername(username);
                friendList.setDisplayPicture(displayPicture);
                friendList.setDisplayStatus(displayStatus);
                friendList.setFcmId(fcmId);
                friendList.setUserId(userId);
                friendList.setVerified(jsonObject.getString("verified").equals("1"));

                allFriends.add(friendList);
                // Every friend is added to both lists, so the shown list starts out as the full
                // list.
                filteredFriends.add(friendList);
            }
            // An empty array skips the refresh, leaving the list empty.
            if (jArr.length() > 0) {
                runOnUiThread(this::notifyFriendsChanged);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClearClick(View v) {
        clearInput();
    }

    @Override
    public void onRemove(int position) {
        // The position comes from SelectedFriendAdapter. The entry is removed, the strip is
        // redrawn, and the count text is updated to the new size.
        String removedUserId = selectedFriends.get(position).getUserId();
        selectedFriends.remove(position);
        selectedAdapter.notifyDataSetChanged();
        selectedCountText.setText(String.valueOf(selectedFriends.size()));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_tag);
        setStatusBarColor2();
        // All three extras are cast directly. The count string is shown as given until the first
        // add or removal replaces it with the real list size.
        selectedFriends = (ArrayList<SelectedFriend>) getIntent().getSerializableExtra("selected_friends");
        String count = (String) getIntent().getSerializableExtra("selected_count");
        uploadType = (String) getIntent().getSerializableExtra("upload_type");
        userPrefs = new UserPrefs(getApplicationContext());
        imageStorage = new PostDraft(getApplicationContext());

        backButton = findViewById(R.id.actionBarBack);
        finishButton = findViewById(R.id.actionFinishButton);
        selectedCountText = findViewById(R.id.selectedCount);
        friendsList = findViewById(R.id.recyclerView);
        selectedList = findViewById(R.id.recyclerViewSelected);
        clearButton = findViewById(R.id.inputClear);
        inputText = findViewById(R.id.inputText);
        selectedContainer = findViewById(R.id.relativeLayout2);
        tagContainer = findViewById(R.id.view);

        clearButton.setOnClickListener(this::onClearClick);

        filteredFriends = new ArrayList<>();
        allFriends = new ArrayList<>();

        //Friends recycle view
        friendsAdapter = new FriendListAdapter(this, filteredFriends, this::addFriend, "tag");
        LinearLayoutManager layoutManager = new LinearLayoutManager(MomentTagActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setItemAnimator(new DefaultItemAnimator());
        friendsList.setAdapter(friendsAdapter);

        selectedCountText.setText(count);

        // For "videos" both the selection strip and the tag area are hidden. For "photo" the strip
        // adapter is built further down. For any other type the strip stays visible but has no
        // adapter.
        if (Objects.equals(uploadType, "videos")) {
            selectedContainer.setVisibility(View.GONE);
            tagContainer.setVisibility(View.GONE);
        }

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the input holds text. Filtering itself runs
                // in afterTextChanged.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                filterFriends(s.toString());
            }
        });

        if (Objects.equals(uploadType, "photo")) {
            setupSelectedList();
        }

        fetchFriends();

        // The Finish button starts hidden unless friends arrived already selected; otherwise
        // addFriend shows it on the first pick.
        if (selectedFriends.size() > 0) {
            finishButton.setVisibility(View.VISIBLE);
        }

        finishButton.setOnClickListener(this::onFinishClick);

        backButton.setOnClickListener(this::onBackClick);
    }

    public void filterFriends(String query) {

        // Matching is a case-insensitive substring test on the friend's name, so the query "AN"
        // matches any name containing "an".
        if (query.length() > 0) {
            filteredFriends.clear();
            // The loop runs one step past the end, and that last step only notifies the adapter.
            // This means an empty allFriends still gets a refresh and shows an empty list.
            for (int i = 0 ; i < allFriends.size() + 1 ; i++) {

                if (i == allFriends.size()) {
                    friendsAdapter.notifyDataSetChanged();
                } else {
                    if( allFriends.get(i).getName().toLowerCase().contains(query.toLowerCase()) ) {
                        filteredFriends.add( allFriends.get(i) );
                    }
                }
            }
        } else {
            // An empty query restores every fetched friend.
            filteredFriends.clear();
            filteredFriends.addAll(allFriends);
            friendsAdapter.notifyDataSetChanged();
        }
    }

    private void onFetchError(VolleyError error) {
        // On a failed fetch the list stays empty, and this toast is the only feedback the user
        // gets.
        CustomToast2.makeToast(getApplicationContext(), "Couldn't load your friend list. Please try again.", Toast.LENGTH_LONG).show();
    }
}
