/*
 * Lets the user choose friends from a server-loaded list and hands the choice back to the caller.
 * Friends already chosen arrive in the "selected_friends" extra, appear in a horizontal row and
 * are edited in place. Tapping a friend adds it once by user id, and the row's remove callback
 * deletes by position. loadFriends fills allFriends, the search box narrows filteredFriends (which
 * backs the friend list), and the finish button returns the chosen list with RESULT_OK.
 */
package com.daltetec.sestyc;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.objects.FriendList;
import com.daltetec.sestyc.objects.SelectedFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends AppCompatActivity implements SelectedFriendsAdapter.SelectionRemoveListener {

	ImageView finishButton, backButton;
	RecyclerView friendRecycler, selectedRecycler;
	FriendListAdapter friendAdapter;
	SelectedFriendsAdapter selectedAdapter;
	/**
	 * Both lists hold the same FriendList objects: allFriends keeps the full server result and
	 * filteredFriends is what the adapter shows. The adapter keeps the filteredFriends list it was
	 * given, so filtering clears and refills that list instead of assigning a new one.
	 */
	ArrayList<FriendList> allFriends = new ArrayList<>(), filteredFriends = new ArrayList<>();
	/**
	 * Received from the caller and returned to it; entries added here never repeat a user id
	 * already in the list.
	 */
	ArrayList<SelectedFriend> selectedFriends;
	SessionManager session;

	/**
	 * Runs before super.onCreate so the theme is in place when the layout is inflated. It picks
	 * dark when the session flag is set or night mode is forced on.
	 */
	private void applyTheme() {
		SessionManager session = new SessionManager(InviteFriendActivity.this);

		if (session.isDarkMode()) {
			setTheme(R.style.AppThemeNoActionBarDark);
		} else {
			if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
				setTheme(R.style.AppThemeNoActionBarDark);
			} else {
				setTheme(R.style.AppThemeNoActionBar);
			}
		}
	}

	private void bindViews() {
		selectedRecycler = findViewById(R.id.recyclerViewSelected);
		friendRecycler = findViewById(R.id.recyclerView);
		backButton = findViewById(R.id.actionBarBack);
		finishButton = findViewById(R.id.actionBarFinish);
	}

	/**
	 * Mode 0 shows the connection-problem image and text; any other value shows the no-friends
	 * message.
	 */
	private void showBlankState(int mode) {
		RelativeLayout container = findViewById(R.id.blank_container);
		ImageView blankImage = findViewById(R.id.blank_image);
		TextView blankMessage = findViewById(R.id.blank_message);

		container.setVisibility(View.VISIBLE);

		if (mode == 0) {
			blankImage.setImageResource(R.drawable.blank_unstable_connection);
			blankMessage.setText(getString(R.string.unstable_connection));
		} else {
			blankImage.setImageResource(R.drawable.blank_start_following);
			blankMessage.setText(getString(R.string.no_friend));
		}
	}

	/**
	 * The list goes into the result as a Serializable ArrayList, the same form onCreate reads with
	 * getSerializableExtra.
	 */
	private void returnSelectedFriends() {
		Intent intent = new Intent();
		intent.putExtra("selected_friends", selectedFriends);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Posts the session owner and session key and expects a JSON array of friend objects. Each
	 * entry is added to both lists, and "verified" is true only for the exact string "1". An empty
	 * array shows the no-friends state; a parse failure or network error shows the connection
	 * state. A missing field throws JSONException, so entries parsed before it stay in the lists.
	 */
	private void loadFriends() {
		RequestQueue queue = Volley.newRequestQueue(InviteFriendActivity.this);
		StringRequest sr = new StringRequest(Request.Method.POST, "https://messenger.example/api/new_friend_list_script.php", response -> {
			try {
				JSONArray array = new JSONArray(response);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);

					String name = obj.getString("name");
					String display_picture = obj.getString("display_picture");
					String display_status = obj.getString("display_status");
					String fcm_token = obj.getString("fcm_id");
					String user_id = obj.getString("user_id");
					boolean verified = obj.getString("verified").equals("1");

					FriendList friendList = new FriendList();
					friendList.setName(name);
					friendList.setDisplayPicture(display_picture);
					friendList.setDisplayStatus(display_status);
					friendList.setFcmToken(fcm_token);
					friendList.setUserId(user_id);
					friendList.setVerified(verified);
					filteredFriends.add(friendList);
					allFriends.add(friendList);
				}

				if (array.length() > 0) {
					runOnUiThread(() -> friendAdapter.notifyDataSetChanged());
				} else {
					showBlankState(1);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				showBlankState(0);
			}
		}, error -> showBlankState(0))

		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("key_owner", session.getUserId());
				params.put("session_key", session.getSessionKey());
				params.put("user_id", session.getUserId());

				return params;
			}

		};
		queue.add(sr);
	}

	@Override
	public void onSelectionRemoved(int position) {
		selectedFriends.remove(position);
		selectedAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares user ids with equals, so two FriendList objects for the same user count as one
	 * selection.
	 */
	private boolean isSelected(String userId) {
		for (int i = 0; i < selectedFriends.size(); i++) {
			if (selectedFriends.get(i).getUserId().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty text restores the full list. Otherwise the list is rebuilt from names that contain the
	 * text, ignoring case, so "an" matches both "Dana" and "ANNA". The loop runs to size
	 * inclusive, and the extra pass at i == size only notifies the adapter, so an empty friend
	 * list still gets one refresh.
	 */
	private void filterFriends(String text) {
		if (text.length() > 0) {
			filteredFriends.clear();
			for (int i = 0; i < allFriends.size() + 1; i++) {
				if (i == allFriends.size()) {
					friendAdapter.notifyDataSetChanged();
				} else {
					String friendName = allFriends.get(i).getName();
					if (friendName.toLowerCase().contains(text.toLowerCase()))
						filteredFriends.add(allFriends.get(i));
				}
			}
		} else {
			filteredFriends.clear();
			filteredFriends.addAll(allFriends);
			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the tapped friend's id, name, picture, status and token into a new SelectedFriend; a
	 * friend who is already chosen is ignored.
	 */
	private void selectFriend(FriendList friend) {
		if (!isSelected(friend.getUserId())) {
			SelectedFriend selectedFriend = new SelectedFriend();
			selectedFriend.setUserId(friend.getUserId());
			selectedFriend.setName(friend.getName());
			selectedFriend.setDisplayPicture(friend.getDisplayPicture());
			selectedFriend.setDisplayStatus(friend.getDisplayStatus());
			selectedFriend.setFcmToken(friend.getFcmToken());

			selectedFriends.add(selectedFriend);

			selectedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The clear button and typing both end in the same refill, because afterTextChanged runs after
	 * every edit, including the setText("") from the clear button.
	 */
	private void setupSearch() {
		EditText searchText = findViewById(R.id.inputText);
		ImageView clear = findViewById(R.id.inputClear);
		clear.setOnClickListener(view -> {
			searchText.setText("");
			filteredFriends.clear();
			filteredFriends.addAll(allFriends);
			friendAdapter.notifyDataSetChanged();
		});

		searchText.addTextChangedListener(new TextWatcher() {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);

		bindViews();
		session = new SessionManager(InviteFriendActivity.this);
		// The unchecked cast expects the caller's ArrayList of SelectedFriend; this same object is
		// later handed back in the result.
		selectedFriends = (ArrayList<SelectedFriend>) getIntent().getSerializableExtra("selected_friends");
		session = new SessionManager(InviteFriendActivity.this);
		// Fresh lists are made here, before the adapter is built, so the adapter and loadFriends
		// share these instances.
		allFriends = new ArrayList<>();
		filteredFriends = new ArrayList<>();
		friendAdapter = new FriendListAdapter(InviteFriendActivity.this, filteredFriends, this::selectFriend);
		LinearLayoutManager layoutManager1 = new LinearLayoutManager(InviteFriendActivity.this);
		layoutManager1.setOrientation(RecyclerView.VERTICAL);
		friendRecycler.setLayoutManager(layoutManager1);
		friendRecycler.setItemAnimator(new DefaultItemAnimator());
		friendRecycler.setAdapter(friendAdapter);

		selectedAdapter = new SelectedFriendsAdapter(InviteFriendActivity.this, selectedFriends);

		LinearLayoutManager layoutManager2 = new LinearLayoutManager(InviteFriendActivity.this, LinearLayoutManager.HORIZONTAL, false);
		selectedRecycler.setLayoutManager(layoutManager2);
		selectedRecycler.setHasFixedSize(true);
		selectedRecycler.setAdapter(selectedAdapter);

		// Loading starts only after both adapters exist, because the response callback notifies
		// friendAdapter and may call showBlankState.
		loadFriends();
		setupSearch();

		backButton.setOnClickListener(view -> onBackPressed());
		finishButton.setOnClickListener(view -> returnSelectedFriends());
	}
}
