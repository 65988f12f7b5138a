/*
 * Lets the user pick friends to add to an existing group and sends them to the server. onCreate
 * reads the group id, name, picture and current member list from the launching intent, and
 * loadFriendList then fetches the user's friends. parseFriendList fills allFriends and
 * filteredFriends and removes anyone already in the group. Taps on the friend list go to
 * selectFriend and taps on the horizontal strip go to onRemove; both keep each FriendList's
 * selected flag in step with selectedFriends. Once at least one friend is chosen, the add button
 * calls sendInvitation, which posts the ids and, on success, sends a group note and closes the
 * screen.
 */
package com.daltetec.sestyc.Activities.Messaging.Add;

import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messaging.GroupNoteSender;
import app.util.JsonRequestBuilder;
import app.util.CustomToast;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import chat.FriendListAdapter;
import chat.SelectedFriendAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.Objects.GroupMember;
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

/**
 * Implements SelectedFriendAdapter's removal callback, so taps on the chosen-friend strip come
 * back to onRemove.
 */
public class AddGroupParticipantActivity extends AppCompatActivity implements SelectedFriendAdapter.SelectedFriendRemoveListener {

    RecyclerView selectedRecycler, friendRecycler;
    ImageView backButton;
    TextView addButton, countSelected;
    RelativeLayout addButtonContainer;
    
    FriendListAdapter friendAdapter;
    SelectedFriendAdapter selectedAdapter;

    /**
     * Friend list after group members are removed. Search results are always rebuilt from this
     * list, so anyone removed here cannot reappear through the search box.
     */
    ArrayList<FriendList> allFriends = new ArrayList<>();
    /**
     * The list the friend adapter displays. The adapter holds this very instance, so after
     * onCreate it is only changed in place with clear, add, addAll and remove.
     */
    ArrayList<FriendList> filteredFriends = new ArrayList<>();
    /**
     * Current group members from the launching intent. removeExistingMembers reads it, so it must
     * be set before the friend list reply arrives.
     */
    ArrayList<GroupMember> members;
    /**
     * buildInvitedIds fills this with the user ids of the chosen friends. Only its size is used
     * later, to count how many names the group note leaves out.
     */
    ArrayList<String> invitedNames = new ArrayList<>();
    /**
     * Chosen friends in tap order, shared by reference with selectedAdapter. Its size drives the
     * counter and the add button.
     */
    ArrayList<SelectedFriend> selectedFriends = new ArrayList<>();

    UserPrefs userSession;
    private String groupId, groupName, groupPicture;
    RequestQueue requestQueue;

    /**
     * Codes for showBlankState. Any value other than STATE_ERROR gives the no-friends look.
     */
    final int STATE_ERROR = 0, STATE_EMPTY = 1;

    @Override
    public void onRemove(int position) {
        // The friend is looked up by user id in the full list, and its mark is cleared before
        // the entry is removed. The entry at position must still exist when its id is read.
        String removedUserId = selectedFriends.get(position).getUserId();
        // There is no break, so every entry with that id is cleared, not only the first.
        for (FriendList friend : allFriends) {
            if (friend.getUserId().equals(removedUserId)) {
                friend.setSelected(false);
            }
        }
        selectedFriends.remove(position);
        // Both adapters are refreshed because the friend row's mark and the strip change together.
        // updateAddButton then disables the button if the strip is now empty.
        friendAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        updateAddButton();
    }

    /**
     * Returns the id's position in the displayed list, or 0 when the id is absent. A result of 0
     * therefore cannot tell a first-row match from no match.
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

    /**
     * Linear scan of selectedFriends by user id. selectFriend uses it together with the FriendList
     * flag to ignore friends already chosen.
     */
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
     * Runs as the Volley success listener. Every key read below must be present in each element. A
     * missing key throws JSONException, which abandons the rest of the array and shows the error
     * state; entries added before it stay in the lists.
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
                // Only the exact string "1" counts as verified; "0", "true" or any other value
                // gives false.
                boolean isVerified = friendInformation.getString("verified").equals("1");

                FriendList friendData = new FriendList();
                friendData.setName(name);
                friendData.setDisplayPicture(displayPicture);
                friendData.setDisplayStatus(displayStatus);
                friendData.setFcmId(fcmId);
                friendData.setUserId(userId);
                friendData.setUsername(friendInformation.getString("user_name"));
                friendData.setVerified(isVerified);

                // The same FriendList object goes into both lists, so a selected flag set through
                // one is seen in the other.
                filteredFriends.add(friendData);
                allFriends.add(friendData);

            }

            // The empty state depends on the server's count, which is taken before members are
            // removed.
            if (jsonArray.length() > 0) {
                runOnUiThread(this::refreshFriendList);
            } else {
                showBlankState(STATE_EMPTY);
            }
            // filteredFriends is pruned of existing members, and allFriends then keeps only the
            // friends that remain.
            removeExistingMembers();
            // This runs after the pruning so that searches and clearSearch, which rebuild the view
            // from allFriends, never bring members back.
            allFriends.retainAll(filteredFriends);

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
        sendInvitation();
    }

    /**
     * setText("") also fires the TextWatcher, which calls filterFriends with an empty key and
     * restores the full list. The lines after it then repeat that restore directly.
     */
    private void clearSearch(EditText searchInput, View view){
        searchInput.setText("");
        filteredFriends.clear();
        filteredFriends.addAll(allFriends);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Called after each edit of the search box. Matching is a case-insensitive substring test on
     * the display name only: key "an" keeps "Ann" and "Dana" but not "Bob". The list is rebuilt
     * from allFriends on every call, so deleting characters widens the result again.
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
     * Tap handler passed to FriendListAdapter. A friend already flagged, or already in
     * selectedFriends, falls into the empty branch, so a second tap never adds a duplicate to the
     * strip.
     */
    private void selectFriend(FriendList friend) {
        if (friend.isSelected() || isSelected(friend.getUserId())) {

        }
        else {

            // Copies the id, name, picture, status and FCM id into the strip entry. The username
            // and verified flag are not copied.
            SelectedFriend selectedFriend = new SelectedFriend();
            selectedFriend.setUserId(friend.getUserId());
            selectedFriend.setDisplayName(friend.getName());
            selectedFriend.setDisplayPicture(friend.getDisplayPicture());
            selectedFriend.setDisplayStatus(friend.getDisplayStatus());
            selectedFriend.setFcmId(friend.getFcmId());

            selectedFriends.add(selectedFriend);
            friend.setSelected(true);
            friendAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
            updateAddButton();
        }
    }

    /**
     * Posts the chosen friends to the group-member endpoint. The user cannot dismiss the dialog,
     * so it blocks further taps until one of the two callbacks below closes it.
     */
    private void sendInvitation() {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending Invitation");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Context context = getApplicationContext();
        String serverURl = "https://api.example/app/apis/android/group/insert_group_member_secondary_script.php";
        // buildInvitedIds runs while the parameters are being built, before the request is sent,
        // so invitedNames is already filled when onSuccess reads its size. The description is
        // always sent empty, and the sender's name, picture, status and FCM token come from the
        // stored session.
        JsonRequestBuilder.create(context)
                .setUrl(serverURl)
                .addParam("group_id", groupId)
                .addParam("group_name", groupName)
                .addParam("group_picture", groupPicture)
                .addParam("group_description", "")
                .addParam("invited_friend", buildInvitedIds())
                .addParam("display_name", userSession.getDisplayName())
                .addParam("display_picture", userSession.getDisplayPicture())
                .addParam("display_status", userSession.getDisplayStatus())
                .addParam("fcm_id", userSession.getFcmToken())
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The dialog is dismissed before parsing. If the reply is not the expected
                        // JSON, the connection toast is shown and the screen stays open.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("insertStatus");
                            // Only an insertStatus of exactly "success" counts as done. Any other
                            // value shows the connection toast and keeps the selection in place
                            // for another try.
                            if (status.equals("success")){

                                CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.toast_success_add_participant))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                        .withDuration(Toast.LENGTH_SHORT)
                                        .show();

                                String groupNote;
                                // The note names at most three friends and counts the rest. For
                                // example, five friends named A to E give "<me> added A, B, C, 2
                                // more", or the same text with "menambahkan" and "lainnya" in
                                // Indonesian. With three or fewer friends, every name is listed.
                                if (LocaleUtils.isIndonesian(getApplicationContext())){

                                    if (invitedNames.size() > 3){
                                        String firstNames = buildSelectedNames() + ", " + (invitedNames.size() - 3) + " lainnya";
                                        groupNote = userSession.getDisplayName() + " menambahkan " + firstNames;
                                    }
                                    else {
                                        String firstNames = buildSelectedNames();
                                        groupNote = userSession.getDisplayName() + " menambahkan " + firstNames;
                                    }
                                }
                                else {

                                    if (invitedNames.size() > 3){
                                        String firstNames = buildSelectedNames() + ", " + (invitedNames.size() - 3) + " more";
                                        groupNote = userSession.getDisplayName() + " added " + firstNames;
                                    }
                                    else {
                                        String firstNames = buildSelectedNames();
                                        groupNote = userSession.getDisplayName() + " added " + firstNames;
                                    }
                                }

                                // The note is sent before the screen closes, and finish returns to
                                // the caller without result data.
                                GroupNoteSender.sendNote(getApplicationContext(), groupId, groupNote);
                                finish();
                            }
                            else {

                                CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.unstable_connection))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                        .withDuration(Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast.make(getApplicationContext())
                                    .setMessage(getString(R.string.unstable_connection))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                    .withDuration(Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressDialog.dismiss();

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

    /**
     * Keeps the counter, enabled state and colour of the add button in step with selectedFriends,
     * so it must be called after every change to that list. The click listener is attached only
     * once a friend is chosen, and each such call sets it again, replacing the previous one.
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
            // With nothing chosen, the disabled colour follows the stored dark-mode setting.
            if (userSession.isDarkMode()){
                addButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_gray_hard_radius_20dp));
            }
            else {
                addButtonContainer.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_soft_blue_radius_20dp));
            }

        }
    }

    // Hides friends who are already members of the group
    private void removeExistingMembers() {
        // Compares every member id with every displayed friend id and removes matches from
        // filteredFriends. parseFriendList trims allFriends afterwards.
        for (int i = 0; i < members.size(); i++){
            for (int j = 0; j < filteredFriends.size(); j++){

                if (filteredFriends.get(j).getUserId().equals(members.get(i).getUserId())){
                    filteredFriends.remove(j);
                }

            }
        }
    }

    /**
     * Wires the search box: the clear icon empties it, and every text change filters the list
     * again.
     */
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

    private void bindViews() {
        selectedRecycler = findViewById(R.id.recyclerViewSelected);
        friendRecycler = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        addButton = findViewById(R.id.addButton);
        addButtonContainer = findViewById(R.id.addButtonContainer);
        countSelected = findViewById(R.id.countSelected);
    }

    /**
     * Makes the blank panel visible and fills in its image and message for the given state.
     * Nothing in this class hides the panel again.
     */
    private void showBlankState(int state) {

        RelativeLayout blankContainer = findViewById(R.id.blank_container);
        ImageView image = findViewById(R.id.blank_image);
        TextView message = findViewById(R.id.blank_message);
        blankContainer.setVisibility(View.VISIBLE);

        switch (state){
            case STATE_ERROR:
                image.setImageResource(R.drawable.blank_unstable_connection);
                message.setText(getString(R.string.unstable_connection));
                break;

            default:
                image.setImageResource(R.drawable.blank_start_following);
                message.setText(getString(R.string.no_friend));
                break;
        }

    }

    /**
     * Requests the friend list as a POST form. The queue is created on first use, reused after
     * that, and stopped in onDestroy.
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
                // The session user id is sent twice, as key_owner and as user_id, together with
                // the stored login key.
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getLoginKey());
                params.put("user_id", userSession.getUserId());
                return params;
            }
        };
        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier. 86400000 ms is 24 hours, and 0 retries means a single attempt.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(86400000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Builds the invited_friend value as quoted, comma-separated ids. For ids 12 and 34, toString
     * gives "['12', '34']", and removing the first and last characters leaves "'12', '34'".
     */
    private String buildInvitedIds() {

        ArrayList<String> invitedIds = new ArrayList<>();

        invitedNames = new ArrayList<>();

        for (int i = 0; i < selectedFriends.size(); i++) {
            invitedIds.add("'" + selectedFriends.get(i).getUserId() + "'");

            invitedNames.add(selectedFriends.get(i).getUserId());
        }

        // Strip the brackets from the list's string form
        StringBuilder ids = new StringBuilder(invitedIds.toString());
        // Once index 0 is gone, the string is one character shorter, so the closing bracket sits
        // at the original length minus 2. With nothing selected, "[]" becomes an empty string.
        ids.deleteCharAt(0);
        ids.deleteCharAt(invitedIds.toString().length() - 2);
        return ids.toString();
    }

    /**
     * Joins the display names of the first three chosen friends with ", ", using the same bracket
     * stripping as buildInvitedIds. This local invitedNames hides the field of the same name and
     * leaves it unchanged.
     */
    private String buildSelectedNames() {

        ArrayList<String> invitedNames = new ArrayList<>();

        for (int i = 0; i < selectedFriends.size(); i++) {

            SelectedFriend selectedFriend = selectedFriends.get(i);
            if (i < 3){
                invitedNames.add(selectedFriend.getDisplayName());
            }
        }

        StringBuilder names = new StringBuilder(invitedNames.toString());
        names.deleteCharAt(0);
        names.deleteCharAt(invitedNames.toString().length() - 2);
        return names.toString();
    }

    /**
     * Views are bound before any listener or adapter uses them. The adapters are created only
     * after allFriends and filteredFriends are re-created, so they keep the final list instances.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_add_group_participant);

        bindViews();

        userSession = new UserPrefs(getApplicationContext());

        // The caller must put an ArrayList of GroupMember under "members". If the extra is
        // missing, members stays null and removeExistingMembers throws when the friend list
        // arrives.
        members = (ArrayList<GroupMember>) getIntent().getSerializableExtra("members");
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        groupPicture = getIntent().getStringExtra("groupPicture");

        userSession = new UserPrefs(getApplicationContext());
        allFriends = new ArrayList<>();
        filteredFriends = new ArrayList<>();
        friendAdapter = new FriendListAdapter(this, filteredFriends,
                (this::selectFriend));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        friendRecycler.setLayoutManager(layoutManager);
        friendRecycler.setItemAnimator(new DefaultItemAnimator());
        friendRecycler.setAdapter(friendAdapter);

        selectedAdapter = new SelectedFriendAdapter(this, selectedFriends);
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setHasFixedSize(true);
        selectedRecycler.setAdapter(selectedAdapter);

        // This only queues the request; the reply arrives later through parseFriendList or
        // onFriendListError.
        loadFriendList();
        setupSearch();

        backButton.setOnClickListener(this::onBackClicked);

        countSelected.setText(String.valueOf((!selectedFriends.isEmpty()) ? selectedFriends.size() : 0));
        // selectedFriends is empty on entry, so the button starts in its disabled look.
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
