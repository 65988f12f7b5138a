/*
 * Lets the user pick friends to invite to a group. onCreate reads the group id and the caller's
 * already-chosen user ids from the starting Intent, then loadFriendList posts a signed request and
 * fills the friends list that the RecyclerView adapter shows. Friends whose id is among the chosen
 * ids start selected, each tap toggles a friend's flag, and selectedCount drives the title and the
 * confirm button. Confirming rebuilds selectedIds from the flags and returns them, plus a quoted
 * comma-separated string, as an OK result; back and the home item finish without setting one.
 */
package com.daltetec.sestyc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.objects.SelectFriend;
import com.daltetec.sestyc.services.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendToGroupActivity extends AppCompatActivity {

    TextView actionBarTitle;
    ImageView unstableConnection;
    ProgressBar progressBar;
    Button confirmButton;
    SessionManager sessionManager;
    private RecyclerView friendListView;
    private ArrayList<SelectFriend> friends;
    /**
     * Holds the ids passed in by the caller until buildSelectedNames replaces it with the ids
     * flagged in the list; isPreselected reads it while the list loads, so it must still hold the
     * caller's ids at that point.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    FriendListAdapter adapter;
    String groupId;
    /**
     * Number of friends whose selected flag is set; the click handler and the recount after
     * loading keep it matching the flags, and the title and confirm button follow it.
     */
    int selectedCount = 0;

    public void confirmSelecting(View view) {
        returnResult();
    }

    private void returnResult() {
        Intent returnIntent = new Intent();
        // buildSelectedNames must run before the size and list below are read, because it rebuilds
        // selectedIds from the current flags; in the other order the caller would get the incoming
        // ids instead of the user's choice.
        returnIntent.putExtra("selected", buildSelectedNames());
        returnIntent.putExtra("selectedCount", selectedIds.size());
        returnIntent.putStringArrayListExtra("selectedArray", selectedIds);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller gets no
        // new selection.
        finish();
    }

    private void loadFriendList() {
        String invite_url = "https://api.example/app/apis/android/group/get_friend_list_to_invite_script.php";
        // POST, so the map from getParams is sent as the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, invite_url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONArray responseArray = new JSONArray(response);
                int count = responseArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject friendObject = responseArray.getJSONObject(i);
                    String friendName = friendObject.getString("name");
                    String friendDisplayPicture = friendObject.getString("display_picture");
                    String friendDisplayStatus = friendObject.getString("display_status");
                    String friendToken = friendObject.getString("fcm_id");
                    String friendId = friendObject.getString("user_id");
                    SelectFriend selectFriend = new SelectFriend();
                    selectFriend.setName(friendName);
                    selectFriend.setDisplayPicture(friendDisplayPicture);
                    selectFriend.setDisplayStatus(friendDisplayStatus);
                    selectFriend.setFcmToken(friendToken);
                    selectFriend.setUserId(friendId);
                    // Marks friends the caller had already chosen, e.g. a user_id "12" present in
                    // selectedIds starts checked.
                    selectFriend.setSelected(isPreselected(friendId));
                    friends.add(selectFriend);
                }
            } catch (JSONException e) {
                // Parsing stops at the first malformed entry; friends added before it stay in the
                // list and are still counted below.
                e.printStackTrace();
                unstableConnection.setVisibility(View.VISIBLE);
            }
            // Recounts from the flags instead of keeping the count from the Intent, because
            // passed-in ids that do not come back in the response are not counted, e.g. three
            // passed ids of which two are returned gives 2.
            selectedCount = 0;
            for (SelectFriend f : friends) {
                if (f.isSelected()) {
                    selectedCount++;
                }
            }
            if (selectedCount == 0) {
                actionBarTitle.setText("Select friends");
                // A nonzero count leaves the button visibility as onCreate or the click handler
                // set it.
                confirmButton.setVisibility(View.GONE);
            } else {
                actionBarTitle.setText("Friends selected(" + String.valueOf(selectedCount) + ")");
            }
            runOnUiThread(
                    () -> adapter.notifyDataSetChanged()
            );
        },
                error -> {
            progressBar.setVisibility(View.GONE);
            unstableConnection.setVisibility(View.VISIBLE);
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("key_owner", sessionManager.getUserId());
                map.put("session_key", sessionManager.getSessionKey());
                // The same timestamp goes into the signature, computed with the signature key and
                // user id, and is sent alongside it.
                String time_stamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.generateSignature(time_stamp, sessionManager.getSignatureKey()
                        , sessionManager.getUserId());
                map.put("user_id", sessionManager.getUserId());
                map.put("signature", signature);
                map.put("time_stamp", time_stamp);
                map.put("group_id", groupId);
                return map;
            }
        };
        Volley.newRequestQueue(InviteFriendToGroupActivity.this)
                .add(stringRequest);
    }

    private String buildSelectedNames() {
        ArrayList<String> selected = new ArrayList<>();
        selectedIds = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            SelectFriend f = friends.get(i);
            if (f.isSelected()) {
                // Each id is wrapped in single quotes, so the list's string form looks like ['7',
                // '9'].
                selected.add("'"+f.getUserId()+"'");
                selectedIds.add(friends.get(i).getUserId());
            }
        }
        // strip the surrounding brackets of the list's string form
        StringBuilder builder = new StringBuilder(selected.toString());
        builder.deleteCharAt(0);
        // After the first delete every character shifts left by one, so the closing bracket that
        // sat at the old length minus 1 is now at the old length minus 2: "['7', '9']" (10 chars)
        // becomes "'7', '9'". With nothing selected, "[]" loses both characters and yields an
        // empty string.
        builder.deleteCharAt(selected.toString().length() - 2);
        Log.e("selected", builder.toString());
        return builder.toString();
    }

    private boolean isPreselected(String f) {
        boolean selected = false;
        // Linear scan over the caller's ids that stops at the first match.
        for (int i = 0; i < selectedIds.size(); i++) {
            String id = selectedIds.get(i);
            if (id.equals(f)) {
                Log.e("selected", "this person is selected");
                selected = true;
                break;
            }
        }
        return selected;
    }

    private void applyTheme() {
        // The stored dark-theme preference wins; only when it is off does the app-wide default
        // night mode decide.
        if (new SessionManager(InviteFriendToGroupActivity.this).isDarkThemeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                //default night mode set to yes
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend_to_group);
        actionBarTitle = findViewById(R.id.actionBarTitle);
        sessionManager = new SessionManager(InviteFriendToGroupActivity.this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        unstableConnection = (ImageView) findViewById(R.id.unstable_connection);
        confirmButton = (Button) findViewById(R.id.confirmSelecting);
        friendListView = (RecyclerView) findViewById(R.id.recycler_view_friend_list);
        groupId = getIntent().getStringExtra("groupId");
        ArrayList<String> alreadySelected = getIntent().getStringArrayListExtra("selectedArrayList");
        // The caller's list becomes selectedIds directly; isPreselected reads it when the friend
        // list arrives.
        selectedIds = alreadySelected;
        selectedCount = alreadySelected.size();
        if (selectedCount == 0){
            actionBarTitle.setText("Select friends");
        }else{
            actionBarTitle.setText("Friends selected("+String.valueOf(selectedCount)+")");
            confirmButton.setVisibility(View.VISIBLE);
        }
        // The adapter holds this same list object, so loadFriendList adds to it and then calls
        // notifyDataSetChanged instead of creating a new adapter.
        friends = new ArrayList<>();
        adapter = new FriendListAdapter(this, friends);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        friendListView.setLayoutManager(layoutManager);
        friendListView.setAdapter(adapter);
        friendListView.addOnItemTouchListener(new RecyclerItemTouch.RecyclerTouchListener(getApplicationContext(), friendListView, new RecyclerItemTouch.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap flips the friend's flag and moves selectedCount by one in the same
                // direction, redrawing only that row.
                SelectFriend f = friends.get(position);
                if (!f.isSelected()){
                    f.setSelected(true);
                    adapter.notifyItemChanged(position);
                    selectedCount++;
                    actionBarTitle.setText("Friends selected("+String.valueOf(selectedCount)+")");
                    confirmButton.setVisibility(View.VISIBLE);
                }else{
                    f.setSelected(false);
                    adapter.notifyItemChanged(position);
                    selectedCount--;
                    if (selectedCount != 0) {
                        actionBarTitle.setText("Friends selected(" + String.valueOf(selectedCount) + ")");
                    }else{
                        actionBarTitle.setText("Select friends");
                        // The confirm button is hidden whenever the count drops to zero and shown
                        // again on the next selection.
                        confirmButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Started only after the adapter and the touch listener are in place, so the response
        // fills a list that is already attached.
        loadFriendList();

        ImageView back = (ImageView) findViewById(R.id.actionBarBack);
        back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item finishes like back, without a result, and the item is still passed on
            // to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
