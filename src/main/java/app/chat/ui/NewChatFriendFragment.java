/*
 * Lists the signed-in user's friends so that one can be picked to open a private chat.
 * onCreateView builds FriendListAdapter over filteredFriends and then calls fetchFriendList, which
 * posts the session credentials to the server. parseFriendList turns the reply's JSON array into
 * FriendList items in allFriends. applySearchFilter copies allFriends into filteredFriends under
 * the current searchQuery, and the host can change that query later through setSearchQuery.
 * showBlankState swaps the list for an error, no-friends or no-results panel, and tapping a friend
 * starts the private chat room and finishes the host activity.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FacebookShareHelper;
import app.util.LocaleUtils;
import app.util.UserPrefs;

import chat.FriendListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.messaging.ChatRoomStore;

import app.share.ShareProfileBottomSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class NewChatFriendFragment extends Fragment {
    View rootView;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    /**
     * Every friend parsed from the server except the signed-in user. It is the source that
     * filtering reads, and it is not given to the adapter itself.
     */
    private ArrayList<FriendList> allFriends;
    /**
     * The list object handed to FriendListAdapter in onCreateView; applySearchFilter clears and
     * refills this same object rather than assigning a new one.
     */
    private ArrayList<FriendList> filteredFriends;
    private FriendListAdapter friendAdapter;

    /**
     * Starts empty, so the first filter pass keeps every friend, and an empty result shows the
     * no-friends panel instead of the no-results one.
     */
    String searchQuery = "";

    /**
     * Created on the first fetch and reused by later fetches.
     */
    RequestQueue requestQueue;

    /**
     * Does nothing while the fragment has no context. Otherwise it shows the spinner, hides the
     * list and queues a POST; success goes to parseFriendList and failure to onFriendListError.
     */
    private void fetchFriendList() {
        if (getContext() != null) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }

            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://chatapp.example/app/new_friend_list_script.php",
                    response -> parseFriendList(response),
                    error -> onFriendListError(error)) {
                // Volley calls this when it builds the request body, so the session values are
                // read at send time. key_owner and user_id both carry the user's id.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getLoginKey());
                    params.put("user_id", session.getUserId());
                    return params;
                }
            };

            // Timeout is 24*60*60*1000 = 86,400,000 ms (one day), with 0 retries and a backoff
            // multiplier of 1, so a slow reply is waited for and never re-sent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    24 * 60 * 60 * 1000,
                    0,
                    1f
            ));

            // Add the request to the RequestQueue.
            requestQueue.add(stringRequest);
        }
    }


    /**
     * Opens the share-profile bottom sheet with the user's name, picture and share texts. Any
     * exception while building or showing it is printed and swallowed, so the tap then has no
     * visible effect.
     */
    private void openInviteDialog(View view) {
        try {
            ShareProfileBottomSheet shareBottomSheet = new ShareProfileBottomSheet(getActivity(), session.getUserName(),
                    session.getDisplayPicture(), FacebookShareHelper.getShareTextWithLink(getContext()), FacebookShareHelper.getShareText(getContext()),
                    FacebookShareHelper.getProfileUrl(getContext()));
            shareBottomSheet.show(getChildFragmentManager(), shareBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ChatRoomStore localCache;
    /**
     * Gives the user's id and login key to the request, and the name and picture to the invite
     * sheet.
     */
    UserPrefs session;

    private void refreshAdapter() {
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Expects a JSON array of objects, each with name, display_picture, display_status, fcm_id,
     * user_id, verified and user_name. A body that is not an array, or a missing key, throws
     * JSONException and shows the error panel; friends added before the bad entry stay in
     * allFriends.
     */
    private void parseFriendList(String response) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String display_picture = jsonObject.getString("display_picture");
                String display_status = jsonObject.getString("display_status");
                String fcm_id = jsonObject.getString("fcm_id");
                String user_id = jsonObject.getString("user_id");
                String verified = jsonObject.getString("verified");

                FriendList friendList = new FriendList();
                friendList.setName(name);
                friendList.setDisplayPicture(display_picture);
                friendList.setDisplayStatus(display_status);
                friendList.setFcmId(fcm_id);
                friendList.setUserId(user_id);
                friendList.setUsername(jsonObject.getString("user_name"));
                // Only the exact string "1" counts as verified; "0", "true" or any other value
                // gives false.
                boolean verifiedBoolean = verified.equals("1");
                friendList.setVerified(verifiedBoolean);

                // Drops the signed-in user if the server lists them, so they never appear as
                // someone to chat with.
                if (!friendList.getUserId().equals(session.getUserId())) {
                    allFriends.add(friendList);
                }
                // Re-filters after each entry, so with n entries the filter and the adapter
                // notification run n times.
                applySearchFilter();
            }

            // Tests the raw array length, not allFriends. An array that holds only the user's own
            // entry counts as non-empty here, and the last filter pass has already shown the empty
            // panel for it.
            if (jsonArray.length() > 0) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> refreshAdapter());
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                // 1 equals emptyState, so this shows the no-friends panel, or the no-results panel
                // if a query is set.
                showBlankState(1, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showBlankState(errorState, true);
        }
    }


    /**
     * Any network error or timeout hides the spinner and shows the connection error panel. The
     * list contents are left unchanged.
     */
    private void onFriendListError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        showBlankState(errorState, true);
    }

    private void onFriendClicked(FriendList friendList) {
        startChatRoom(friendList.getUserId(), friendList.getName(), friendList.getDisplayPicture());
    }

    /**
     * Skipped while detached. Otherwise it opens the private chat with the friend's id, name and
     * picture, then finishes the host activity so the picker closes.
     */
    private void startChatRoom(String userId, String displayName, String displayPicture) {
        if(getActivity() != null) {
            startActivity(ChatRoomActivityPrivate.createChatIntent(getActivity(), userId, displayName, displayPicture));
            getActivity().finish();
        }
    }

    /**
     * Codes for showBlankState's contentType. Any value other than errorState is handled as the
     * empty case.
     */
    final int errorState = 0;
    final int emptyState = 1;

    /**
     * Looks up the panel views again on each call. show=false hides the panel and shows the list.
     * show=true hides the list and picks a layout: errorState shows the connection image and texts
     * without the invite button; otherwise an empty query shows the no-friends texts with the
     * invite button, and any other query shows a title that quotes it.
     */
    @SuppressLint("SetTextI18n")
    private void showBlankState(int contentType, boolean show) {
        LinearLayout blank_container = rootView.findViewById(R.id.blank_container);
        RelativeLayout blank_button_container = rootView.findViewById(R.id.inviteButtonContainer);
        ImageView blank_image = rootView.findViewById(R.id.blank_image);
        TextView blank_title = rootView.findViewById(R.id.blank_title);
        TextView blank_message = rootView.findViewById(R.id.blank_message);

        if (show) {
            // The invite listener is set on every show, even when the button is then hidden.
            blank_button_container.setOnClickListener(view -> openInviteDialog(view));

            blank_container.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if (contentType == errorState) {
                blank_image.setImageResource(R.drawable.blank_unstable_connection);
                // Texts are set only while attached. When detached, only the image and the button
                // visibility change.
                if (getContext() != null) {
                    blank_title.setText(getContext().getString(R.string.unstable_connection));
                    blank_message.setText(getContext().getString(R.string.unstable_connection_message));
                    blank_message.setVisibility(View.VISIBLE);
                }
                blank_button_container.setVisibility(View.GONE);
            } else {
                if (searchQuery.length() == 0) {
                    blank_button_container.setVisibility(View.VISIBLE);
                    blank_image.setImageResource(R.drawable.ui_search_empty);
                    if (getContext() != null) {
                        blank_title.setText(getContext().getString(R.string.no_friend));
                        blank_message.setText(getContext().getString(R.string.no_friend_message));
                        blank_message.setVisibility(View.VISIBLE);
                    }
                } else {
                    blank_button_container.setVisibility(View.GONE);
                    blank_image.setImageResource(R.drawable.ui_search_empty);
                    if (getContext() != null) {
                        // The title is built in code rather than taken from resources. It is in
                        // Indonesian when LocaleUtils.isIndonesian is true; for example, the query
                        // "ann" gives No search result for "ann".
                        if (LocaleUtils.isIndonesian(getContext())) {
                            blank_title.setText("Tidak ada hasil untuk pencarian " + "\"" + searchQuery + "\"");
                        } else {
                            blank_title.setText("No search result for " + "\"" + searchQuery + "\"");
                        }
                        blank_message.setText(getContext().getString(R.string.message_search_not_found));
                        blank_message.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            blank_container.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // Method untuk filtering teman berdasar nama atau status
    private void applySearchFilter() {
        // Refills the adapter's own list. An empty query keeps every friend. Otherwise the
        // lowercased name or status must contain the query, which StartChatActivity lowercases.
        filteredFriends.clear();
        if (searchQuery.isEmpty()) {
            filteredFriends.addAll(allFriends);
        } else {
            for (FriendList friendList : allFriends) {
                // The name and status are lowercased, but the query is compared as given. For
                // example, "an" matches "Ann" and "Dana", while "An" matches neither.
                if (friendList.getName().toLowerCase().contains(searchQuery)
                        || friendList.getDisplayStatus().toLowerCase().contains(searchQuery)) {
                    filteredFriends.add(friendList);
                }
            }
        }
        // The adapter is told about the refill before the code chooses between the list and the
        // empty panel.
        friendAdapter.notifyDataSetChanged();
        if (filteredFriends.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            showBlankState(emptyState, false);
        } else {
            recyclerView.setVisibility(View.GONE);
            showBlankState(emptyState, true);
        }
    }

    // Set User input into search query
    public void setSearchQuery(String query) {
        // Filters the friends already fetched at once and sends no new request. It relies on the
        // lists and adapter made in onCreateView, so it must only be called after that.
        this.searchQuery = query;
        applySearchFilter();
    }

    public NewChatFriendFragment() {
        // Required empty public constructor
    }

    /**
     * Creates fresh lists before the adapter, so the adapter gets this view's filteredFriends. The
     * fetch runs each time the view is created, and because allFriends is new each time, entries
     * are not duplicated across fetches.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_chat_friend, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        localCache = new ChatRoomStore(getContext());
        session = new UserPrefs(getContext());

        allFriends = new ArrayList<>();

        filteredFriends = new ArrayList<>();

        // "new_chat" is passed to the adapter unchanged. A tap calls onFriendClicked with the
        // FriendList of the tapped row.
        friendAdapter = new FriendListAdapter(getContext(), filteredFriends, friendList -> onFriendClicked(friendList), "new_chat");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(friendAdapter);

        fetchFriendList();

        return rootView;
    }
}
