/*
 * Fetches the user's friends from a web endpoint with Volley, shows them in a RecyclerView and
 * narrows them by a search query matched against name and display status. onCreateView wires the
 * adapter to filteredFriends and calls fetchFriends. The response goes to parseFriends, which
 * rebuilds friends and filteredFriends and refreshes the adapter and empty panel. setSearchQuery
 * stores the query and schedules a one-shot timer that reruns filterFriends on the UI thread after
 * a short pause. Taps are forwarded to the host activity through FriendActionListener.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.UserPrefs;

import chat.FriendListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FriendListFragment extends Fragment {

    RecyclerView recyclerView;
    FriendListAdapter adapter;
    private ViewGroup rootView;
    UserPrefs userSession;
    Timer refreshTimer;

    /**
     * friends holds the last parsed response. filteredFriends is the adapter's own list and is
     * only changed in place.
     */
    ArrayList<FriendList> friends = new ArrayList<>();
    ArrayList<FriendList> filteredFriends = new ArrayList<>();
    private String searchQuery = "";
    FriendActionListener listener;
    /**
     * Created on the first fetch and reused for later fetches.
     */
    RequestQueue requestQueue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FriendActionListener, or attaching fails with
        // ClassCastException.
        Activity activity = (Activity) context;

        try {
            listener = (FriendActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    /**
     * Passed to the adapter as its click callback. It forwards the friend's id, name and picture
     * to the host.
     */
    private void onFriendClick(FriendList friend) {
        listener.onFriendSelected(friend.getUserId(), friend.getName(), friend.getDisplayPicture());
    }

    private void updateBlankState() {
        // Any exception while filling the panel is printed, and the panel keeps whatever state it
        // had reached.
        try {
            LinearLayout layout = rootView.findViewById(R.id.blankContainer);
            ImageView image = rootView.findViewById(R.id.blankImage);
            TextView title = rootView.findViewById(R.id.blankTitle);
            TextView message = rootView.findViewById(R.id.blankMessage);
            RelativeLayout inviteButtonContainer = rootView.findViewById(R.id.inviteButtonContainer);

            // If the list is empty and a query is set, only a no-result title naming the query
            // shows. If the list is empty with no query, the no-friend image, text and invite
            // button show. Otherwise the panel is hidden.
            if (filteredFriends.size() == 0) {
                layout.setVisibility(View.VISIBLE);
                if (searchQuery.length() > 0) {
                    image.setVisibility(View.GONE);
                    title.setText(getString(R.string.explore_search_no_result_start) + searchQuery + getString(R.string.explore_search_no_result_end));
                    message.setVisibility(View.GONE);
                    inviteButtonContainer.setVisibility(View.GONE);
                }
                else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ui_search_empty);
                    title.setText(getString(R.string.no_friend));
                    message.setVisibility(View.VISIBLE);
                    message.setText(getString(R.string.no_friend_message));
                    inviteButtonContainer.setVisibility(View.VISIBLE);
                }

            } else {
                layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void filterFriends() {
        filteredFriends.clear();
        if (searchQuery.length() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                // Name and display status are lowercased, but the query is matched as given. For
                // example, "busy" matches the status "Busy now".
                if (friends.get(i).getName().toLowerCase().contains(searchQuery) || friends.get(i).getDisplayStatus().toLowerCase().contains(searchQuery)) {
                    filteredFriends.add(friends.get(i));
                }
            }
        }
        else {
            filteredFriends.addAll(friends);
        }
        adapter.notifyDataSetChanged();
        updateBlankState();
    }

    /**
     * Each call cancels the pending timer, so only the last query in a burst is filtered, about
     * 600 ms after that call.
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();
        long interval = 600;

        // Waits briefly after the last query change, filters once, then stops the timer.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // While the fragment is detached, the tick stops the timer and does nothing else.
                if (getActivity() == null) {
                    refreshTimer.cancel();
                    return;
                }
                // View and adapter work must run on the main thread, not on the timer thread.
                getActivity().runOnUiThread(() -> {
                    FriendListFragment.this.filterFriends();
                    refreshTimer.cancel();
                });
            }
        }, interval, interval);
    }

    private void fetchFriends() {
        // When the fragment has no context, as when detached, no request is made.
        if (getContext() == null) {
            return;
        }

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }

        String url = "https://social-app.example/app/new_friend_list_script.php";
        // Volley delivers the response and error callbacks on the main thread, so parseFriends can
        // touch the adapter directly.
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    parseFriends(response);
                },
                FriendListFragment::onFetchError
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // key_owner and user_id both carry the user id. These params are read when the
                // request is sent, so userSession must already be set, as onCreateView does before
                // fetching.
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getLoginKey());
                params.put("user_id", userSession.getUserId());
                return params;
            }
        };
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day, with zero retries and a backoff
        // multiplier of 1.0. The result is a single attempt that may wait up to a day.
        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1.0f));
        requestQueue.add(request);
    }

    private static void onFetchError(VolleyError error) {

    }

    private void parseFriends(String response) {
        try {
            // Expects a JSON array of objects, each with name, display_picture, display_status,
            // fcm_id, user_id and user_name. A missing key throws JSONException.
            JSONArray friendsArray = new JSONArray(response);
            // The lists are cleared only once the response has parsed as an array.
            friends.clear();
            filteredFriends.clear();
            for (int i = 0; i < friendsArray.length(); i++) {
                JSONObject friendObject = friendsArray.getJSONObject(i);
                FriendList friend = new FriendList();
                friend.setName(friendObject.getString("name"));
                friend.setDisplayPicture(friendObject.getString("display_picture"));
                friend.setDisplayStatus(friendObject.getString("display_status"));
                friend.setFcmId(friendObject.getString("fcm_id"));
                friend.setUserId(friendObject.getString("user_id"));
                friend.setUsername(friendObject.getString("user_name"));
                // Each entry is appended as soon as it parses. After a JSONException, the entries
                // parsed so far are filtered and shown.
                friends.add(friend);
            }
            // Applies the same matching rule as filterFriends, inline.
            if (searchQuery.length() > 0) {
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).getName().toLowerCase().contains(searchQuery) || friends.get(i).getDisplayStatus().toLowerCase().contains(searchQuery)) {
                        filteredFriends.add(friends.get(i));
                    }
                }
            }
            else {
                filteredFriends.addAll(friends);
            }
            adapter.notifyDataSetChanged();
            updateBlankState();
        } catch (JSONException e) {
            e.printStackTrace();
            filterFriends();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_friend_list, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        userSession = new UserPrefs(getContext());
        // The adapter receives filteredFriends itself, so the in-place edits made by filtering and
        // parsing are what it shows.
        adapter = new FriendListAdapter(getContext(), filteredFriends, this::onFriendClick, "friend");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Runs on every view creation, so recreating the view fetches the list again.
        fetchFriends();

        return rootView;
    }

    /**
     * If the fetch has not answered yet, parseFriends applies the stored query when the response
     * arrives.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        startRefreshTimer();
    }

    /**
     * Implemented by the host activity to open the selected friend.
     */
    public interface FriendActionListener {
        void onFriendSelected(String id, String name, String displayPicture);
    }
}
