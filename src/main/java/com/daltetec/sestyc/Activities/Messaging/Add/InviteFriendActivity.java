/*
 * Lets the user build a list of friends to invite and hands that list back to the calling screen.
 * onCreate takes the friends already chosen from the intent extra "selected_friends", and
 * loadFriendList fetches the friend list. parseFriendList turns the reply into allFriends and
 * filteredFriends, leaving out the signed-in user and flagging anyone already chosen. selectFriend
 * and onRemove add to and remove from selectedFriends while keeping each FriendList's flag in
 * step, and filterFriends narrows the shown list by name. The add button returns selectedFriends
 * as the activity result and closes the screen.
 */
package com.daltetec.sestyc.Activities.Messaging.Add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.StatusBarHelper;
import app.util.UserPrefs;

import chat.FriendListAdapter;
import chat.SelectedFriendAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.Objects.SelectedFriend;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class InviteFriendActivity extends AppCompatActivity implements SelectedFriendAdapter.SelectedFriendRemoveListener{

    ArrayList<FriendList> allFriends = new ArrayList<>();
    ArrayList<FriendList> filteredFriends = new ArrayList<>();
    /**
     * The caller's list from the intent, shared by reference with selectedAdapter and returned as
     * the result. It must be non-null, because onCreate reads its size.
     */
    ArrayList<SelectedFriend> selectedFriends;

    RecyclerView selectedRecycler, friendRecycler;
    FriendListAdapter friendAdapter;
    SelectedFriendAdapter selectedAdapter;
    UserPrefs userSession;

    RequestQueue requestQueue;

    ImageView backButton;
    TextView addButton, countSelected;
    RelativeLayout addButtonContainer;

    /**
     * Codes for showBlankState. Any value other than STATE_ERROR gives the no-friends look.
     */
    final int STATE_ERROR = 0, STATE_EMPTY = 1;

    @Override
    public void onRemove(int position) {
        // The entry at position is read on every pass, so this loop must run before the removal
        // below. It stops at the first friend with that id. A chosen friend missing from the
        // loaded list is simply removed from the strip.
        for (FriendList friend : allFriends) {
            if (friend.getUserId().equals(selectedFriends.get(position).getUserId())) {
                friend.setSelected(false);
                break;
            }
        }
        selectedFriends.remove(position);
        friendAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        updateAddButton();
    }

    /**
     * Returns the id's position in the displayed list, or 0 when the id is absent.
     */
    int indexOfFriend(String selectedUserId) {
        int index = 0;

        for (int i = 0; i < filteredFriends.size(); i++) {
            if (filteredFriends.get(i).getUserId().equals(selectedUserId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private boolean isSelected(String userId) {
        for (int i = 0; i < selectedFriends.size(); i++) {
            if (selectedFriends.get(i).getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private void refreshFriendList() {
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Volley success listener. A missing key in any element throws JSONException, which ends the
     * loop and shows the error state.
     */
    private void parseFriendList(String response) {

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject friendInformation = jsonArray.getJSONObject(i);
                String name = friendInformation.getString("name");
                String displayPicture = friendInformation.getString("display_picture");
                String displayStatus = friendInformation.getString("display_status");
                String fcmId = friendInformation.getString("fcm_id");
                String userId = friendInformation.getString("user_id");
                boolean isVerified = friendInformation.getString("verified").equals("1");

                FriendList friendData = new FriendList();
                friendData.setName(name);
                friendData.setDisplayPicture(displayPicture);
                friendData.setDisplayStatus(displayStatus);
                friendData.setFcmId(fcmId);
                friendData.setUserId(userId);
                friendData.setUsername(friendInformation.getString("user_name"));
                friendData.setVerified(isVerified);

                // Friends passed in by the caller are flagged here, so the list shows them as
                // already chosen.
                for (int j = 0; j < selectedFriends.size(); j++) {
                    if (userId.equals(selectedFriends.get(j).getUserId())){
                        friendData.setSelected(true);
                        break;
                    }
                }

                // The current user is kept out of the visible list
                if (!friendData.getUserId().equals(userSession.getUserId())){
                    filteredFriends.add(friendData);
                    allFriends.add(friendData);
                }

            }

            // The empty state depends on the server's count. A reply that holds only the current
            // user therefore shows an empty list rather than the blank panel.
            if (jsonArray.length() > 0) {
                runOnUiThread(this::refreshFriendList);
            } else {
                showBlankState(STATE_EMPTY);
            }
            // Flags every displayed friend whose id is in selectedFriends. The loop above has
            // already set the same flags on each friend it added.
            markSelectedFriends();

        } catch (JSONException e) {
            e.printStackTrace();
            showBlankState(STATE_ERROR);
        }
    }

    private void onFriendListError(VolleyError error) {
        showBlankState(STATE_ERROR);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onAddClicked(View view) {
        returnSelectedFriends();
    }

    private void clearSearch(EditText searchInput, View view){
        searchInput.setText("");
        filteredFriends.clear();
        filteredFriends.addAll(allFriends);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the name, rebuilt from allFriends on every edit. An
     * empty key restores the whole list.
     */
    private void filterFriends(String searchKey){

        if (searchKey.length() > 0) {
            filteredFriends.clear();
            // One extra pass past the end refreshes the adapter once filtering is done
            for (int i = 0; i < allFriends.size() + 1; i++) {
                if (i == allFriends.size()) {
                    friendAdapter.notifyDataSetChanged();
                } else {
                    if (allFriends.get(i).getName().toLowerCase().contains(searchKey.toLowerCase())) {
                        filteredFriends.add(allFriends.get(i));
                    }
                }
            }
        }
        else {
            filteredFriends.clear();
            filteredFriends.addAll(allFriends);
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tap handler. A friend already in selectedFriends is ignored, so repeated taps add nothing.
     * The verified flag is copied into the selected entry along with the other fields.
     */
    private void selectFriend(FriendList friend) {
        if (!isSelected(friend.getUserId())){
            SelectedFriend selectedFriend = new SelectedFriend();
            selectedFriend.setUserId(friend.getUserId());
            selectedFriend.setDisplayName(friend.getName());
            selectedFriend.setDisplayPicture(friend.getDisplayPicture());
            selectedFriend.setDisplayStatus(friend.getDisplayStatus());
            selectedFriend.setFcmId(friend.getFcmId());
            selectedFriend.setVerified(friend.isVerified());

            selectedFriends.add(selectedFriend);
            friend.setSelected(true);
            friendAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
            updateAddButton();
        }
    }

    /**
     * Sets the counter, enabled state and colour of the add button from selectedFriends, and is
     * called after every change to that list. The click listener is attached only while the list
     * is non-empty.
     */
    private void updateAddButton() {

        countSelected.setText(String.valueOf(selectedFriends.size()));

        if (selectedFriends.size() >= 1){

            addButton.setEnabled(true);
            addButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_blue_radius_20dp));

            addButton.setOnClickListener(this::onAddClicked);
        }
        else {

            addButton.setEnabled(false);
            if (userSession.isDarkMode()){
                addButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            }
            else {
                addButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }

        }
    }

    /**
     * Nested scan of selectedFriends against filteredFriends that sets the flag on every matching
     * row.
     */
    private void markSelectedFriends() {
        for (int i = 0; i < selectedFriends.size(); i++){
            for (int j = 0; j < filteredFriends.size(); j++){

                if (filteredFriends.get(j).getUserId().equals(selectedFriends.get(i).getUserId())){
                    filteredFriends.get(j).setSelected(true);
                }

            }
        }
    }

    private void setupSearch(){

        EditText searchInput = findViewById(R.id.searchInput);
        ImageView searchClearButton = findViewById(R.id.searchCancel);
        searchClearButton.setOnClickListener((view) -> clearSearch(searchInput, view));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterFriends(editable.toString());
            }
        });
    }

    /**
     * Uses the dark theme when the stored preference is on or the app-wide night mode is forced
     * on, and the light theme otherwise. It runs before super.onCreate so the theme applies to the
     * views created afterwards.
     */
    private void applyTheme() {

        if (UserPrefs.isDarkModeEnabled(getApplicationContext())){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                setTheme(R.style.AppThemeNoActionBarDark);
            }
            else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }

    }

    private void bindViews() {
        selectedRecycler = findViewById(R.id.recyclerViewSelected);
        friendRecycler = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        addButton = findViewById(R.id.addButton);
        addButtonContainer = findViewById(R.id.addButtonContainer);
        countSelected = findViewById(R.id.countSelected);
    }

    /**
     * Hides the friend list and shows the blank panel. The error state hides the title; any other
     * state shows the no-friends title and message.
     */
    private void showBlankState(int state) {

        RelativeLayout blankContainer = findViewById(R.id.blank_container);
        ImageView image = findViewById(R.id.blank_image);
        TextView message = findViewById(R.id.blank_message);
        TextView title = findViewById(R.id.blank_title);
        friendRecycler.setVisibility(View.GONE);
        blankContainer.setVisibility(View.VISIBLE);

        switch (state){
            case STATE_ERROR:
                image.setImageResource(R.drawable.blank_unstable_connection);
                title.setVisibility(View.GONE);
                message.setText(getString(R.string.unstable_connection));
                break;

            default:
                image.setImageResource(R.drawable.ui_search_empty);
                title.setVisibility(View.VISIBLE);
                title.setText(getString(R.string.no_friends_available_title));
                message.setText(getString(R.string.no_friends_available_message));
                break;
        }

    }

    /**
     * Returns the current selectedFriends under "selected_friends" with RESULT_OK and closes. That
     * list includes any friends passed in and not removed. Leaving through the back button gives
     * the caller no data.
     */
    private void returnSelectedFriends(){
        Intent data = new Intent();
        data.putExtra("selected_friends", selectedFriends);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Queues a POST for the friend list with the session user id and login key. The queue is
     * created on first use and stopped in onDestroy.
     */
    private void loadFriendList(){

        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }

        String url = "https://api.example/app/new_friend_list_script.php";
        Request<String> request = new StringRequest(Request.Method.POST, url,
                this::parseFriendList,
                this::onFriendListError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getLoginKey());
                params.put("user_id", userSession.getUserId());
                return params;
            }
        };
        // Sets a 24-hour timeout (86400000 ms) with no retries and a backoff multiplier of 1.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(86400000, 0, 1f));
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        applyTheme();
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_invite_friend);

        bindViews();

        userSession = new UserPrefs(getApplicationContext());
        // The extra must hold an ArrayList of SelectedFriend. That list becomes selectedFriends
        // itself, so additions and removals here edit the list that is later returned.
        selectedFriends = (ArrayList<SelectedFriend>) getIntent().getSerializableExtra("selected_friends");
        allFriends = new ArrayList<>();
        filteredFriends = new ArrayList<>();

        // The adapter receives the filteredFriends instance created just above, so filtering must
        // change that list in place rather than replace it.
        friendAdapter = new FriendListAdapter(this, filteredFriends, ((friend) -> selectFriend(friend)), "invite");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        friendRecycler.setLayoutManager(layoutManager);
        friendRecycler.setItemAnimator(new DefaultItemAnimator());
        friendRecycler.setAdapter(friendAdapter);

        selectedAdapter = new SelectedFriendAdapter(this, selectedFriends, "invite");
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.setAdapter(selectedAdapter);

        loadFriendList();
        setupSearch();

        backButton.setOnClickListener(this::onBackClicked);

        // If the caller passed friends, the counter starts at their number and updateAddButton
        // enables the button at once.
        countSelected.setText(String.valueOf(selectedFriends.size()));
        updateAddButton();

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads when the screen is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
