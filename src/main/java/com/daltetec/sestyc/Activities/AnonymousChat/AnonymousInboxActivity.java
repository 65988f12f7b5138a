/*
 * Lists the user's pending anonymous inbox requests from the server and lets the user confirm or
 * reject each one. onCreate themes the screen, builds the views, shows the progress bar and calls
 * loadInbox. Pull-to-refresh and the blank-state reload button both go through reloadInbox, which
 * empties the list before loading again. This activity is the adapter's action listener, so row
 * taps arrive as onConfirmClick and rejectInbox with a row position. The inboxes list is shared
 * with InboxAdapter, so every change to it is followed by an adapter notify. All requests use one
 * lazily built queue that onDestroy stops.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import app.util.InboxCounter;
import com.daltetec.sestyc.PullRefreshDrawable;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnonymousInboxActivity extends AppCompatActivity implements InboxAdapter.InboxActionListener {

    /**
     * The same list object is handed to InboxAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    final ArrayList<AnonymousInbox> inboxes = new ArrayList<>();
    InboxAdapter inboxAdapter;

    RecyclerView inboxList;
    PullRefreshLayout refreshLayout;

    ImageView backButton;

    SessionManager userSession;
    /**
     * Its gift-inbox count is cleared after a confirmed row is removed.
     */
    InboxCounter notificationHelper;
    ProgressBar progressBar;

    /**
     * Reach it only through getSharedRequestQueue, which creates it on demand.
     */
    private RequestQueue sharedRequestQueue;

    /**
     * The ids are read at tap time. On success the row is removed only if the position still holds
     * that inbox, because a reload may have changed the list meanwhile. This user's display name,
     * picture and FCM id go along with the confirmation.
     */
    private void confirmFriend(int position){
        // Precondition: position must be inside the list, because it is read here with no range
        // check, unlike in rejectInbox.
        String inboxId = inboxes.get(position).getInboxId();
        String otherUserId = inboxes.get(position).getUserId();
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest volleyRequest = new StringRequest
                (Request.Method.POST, "https://app.example/api/anonymous_confirm_friend.php", response -> {
                    Log.e("anonymous_init", response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            // Remove item from list
                            if (position < inboxes.size() && inboxId.equals(inboxes.get(position).getInboxId())){
                                inboxes.remove(position);
                                // Rebinds the whole list, whereas rejectInbox animates a single
                                // removal.
                                inboxAdapter.notifyDataSetChanged();
                                notificationHelper.clearGiftInbox();
                            }
                        }
                        else {
                            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                },error -> {
                    // On a network failure the row stays, so the user can tap confirm again.
                    Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getSessionKey());
                params.put("user_id", userSession.getUserId());
                params.put("display_name", userSession.getDisplayName());
                params.put("display_picture", userSession.getDisplayPicture());
                params.put("fcm_id", userSession.getFcmId());
                params.put("other_user_id", otherUserId);
                params.put("inbox_id", inboxId);
                return params;
            }
        };

        requestQueue.add(volleyRequest);
    }

    private void initViews(){
        userSession = new SessionManager(this);
        notificationHelper = new InboxCounter(this);


        progressBar = findViewById(R.id.progressBar);
        refreshLayout = findViewById(R.id.pullRefreshLayout);
        inboxList = findViewById(R.id.recyclerView);

        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> {
           onBackPressed();
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        inboxList.setLayoutManager(linearLayoutManager);
        inboxList.setItemAnimator(new DefaultItemAnimator());
        inboxAdapter = new InboxAdapter(this, inboxes);
        inboxList.setAdapter(inboxAdapter);

        // A pull triggers reloadInbox, which clears the list before fetching.
        refreshLayout.setRefreshDrawable(new PullRefreshDrawable(AnonymousInboxActivity.this, refreshLayout));
        refreshLayout.setOnRefreshListener(() -> reloadInbox());
    }

    /**
     * Looks the views up on each call. Each visible state replaces the reload button's listener,
     * which hides the container and then reloads. A situation code other than 0, 1 or 2 changes
     * nothing.
     */
    private void showBlankState(int situation){
        final LinearLayout layoutContainer = findViewById(R.id.blank_container);
        final ImageView blankImage = findViewById(R.id.blank_image);
        final TextView blankText = findViewById(R.id.blank_message);
        final TextView reloadButton = findViewById(R.id.reload_button);
        // 0: Gone | 1: No Inbox | 2: Unstable Connection
        if (situation == 0){
            layoutContainer.setVisibility(View.GONE);
        }
        else if (situation == 1){
            layoutContainer.setVisibility(View.VISIBLE);
            blankImage.setImageResource(R.drawable.blank_no_inbox);
            blankText.setText(getString(R.string.anonymous_no_inbox));
            reloadButton.setOnClickListener(view -> {
                layoutContainer.setVisibility(View.GONE);
                reloadInbox();
            });
        }
        else if (situation == 2){
            layoutContainer.setVisibility(View.VISIBLE);
            blankImage.setImageResource(R.drawable.blank_unstable_connection);
            blankText.setText(getString(R.string.unstable_connection));
            reloadButton.setOnClickListener(view -> {
                layoutContainer.setVisibility(View.GONE);
                reloadInbox();
            });
        }
    }

    /**
     * Appends to inboxes without clearing, so callers must start from an empty list: onCreate
     * begins empty and reloadInbox clears first. It expects a JSON array of objects with inbox_id,
     * user_id and display_name. An empty array shows the no-inbox state, while a parse or network
     * failure shows the connection state. Both callbacks hide the progress bar and stop the
     * refresh spinner.
     */
    private void loadInbox(){
        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest volleyRequest = new StringRequest
                (Request.Method.POST, "https://app.example/api/anonymous_get_inbox.php", response -> {
                    Log.e("anonymous_init", response);
                    // Hiding the bar here is what lets onConfirmClick accept taps after the first
                    // load.
                    progressBar.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    try {
                        JSONArray inboxArray = new JSONArray(response);
                        if (inboxArray.length() > 0){
                            for (int a = 0; a < inboxArray.length(); ++a){
                                JSONObject jsonObject = inboxArray.getJSONObject(a);
                                AnonymousInbox anonymousInbox = new AnonymousInbox();

                                anonymousInbox.setInboxId(jsonObject.getString("inbox_id"));
                                anonymousInbox.setUserId(jsonObject.getString("user_id"));
                                anonymousInbox.setDisplayName(jsonObject.getString("display_name"));
                                // Rows keep the order of the server's array.
                                inboxes.add(anonymousInbox);
                            }
                            inboxAdapter.notifyDataSetChanged();
                            showBlankState(0);
                        }
                        else {
                            showBlankState(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showBlankState(2);
                    }
                },error -> {
                    refreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    showBlankState(2);
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getSessionKey());
                params.put("user_id", userSession.getUserId());
                return params;
            }
        };

        requestQueue.add(volleyRequest);
    }

    /**
     * Clears the rows first so stale entries vanish while the request runs. The progress bar is
     * not shown for a reload, so confirm taps stay enabled during it, and the confirm and reject
     * handlers check that the row still holds the same inbox id.
     */
    private void reloadInbox(){
        // Skips the notify when there is nothing to clear.
        if (inboxes.size() > 0){
            inboxes.clear();
            inboxAdapter.notifyDataSetChanged();
        }
        loadInbox();
    }

    private void applyTheme(){
        SessionManager session = new SessionManager(this);
        if (session.isDarkModeEnabled()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            switch (currentNightMode) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;

                default:
                    setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_inbox);

        initViews();

        // The bar stays visible until loadInbox answers, and onConfirmClick ignores taps until
        // then.
        progressBar.setVisibility(View.VISIBLE);
        loadInbox();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads; the queue is null if no request was made.
        if (sharedRequestQueue != null){
            sharedRequestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Builds the queue on first call and returns the same instance afterwards, so confirm, reject
     * and load requests all share it.
     */
    private RequestQueue getSharedRequestQueue(){
        if (sharedRequestQueue == null){
            sharedRequestQueue = Volley.newRequestQueue(this);
        }
        return sharedRequestQueue;
    }

    @Override
    public void onConfirmClick(int position) {
        // Confirms are only blocked while the progress bar shows, which happens during the first
        // load from onCreate.
        if (progressBar.getVisibility() != View.VISIBLE){
            confirmFriend(position);
        }
    }

    @Override
    public void rejectInbox(int position) {
        // Ignores a position beyond the current list, for example one left over from a row that a
        // reload has since removed.
        if (position >= inboxes.size())
            return;
        
        // The id is captured at tap time so the response can check that the row at this position
        // is still the same inbox.
        String inboxId = inboxes.get(position).getInboxId();

        RequestQueue requestQueue = getSharedRequestQueue();
        StringRequest volleyRequest = new StringRequest
                (Request.Method.POST, "https://app.example/api/anonymous_reject_friend.php", response -> {
                    Log.e("anonymous_init", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            if (position < inboxes.size() && inboxId.equals(inboxes.get(position).getInboxId())){
                                inboxes.remove(position);
                                // Unlike confirm, only the removed row is animated out.
                                inboxAdapter.notifyItemRemoved(position);
                            }
                        }
                        else {
                            Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                },error -> {
                    Toast.makeText(this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getSessionKey());
                params.put("user_id", userSession.getUserId());
                params.put("inbox_id", inboxId);
                return params;
            }
        };

        requestQueue.add(volleyRequest);
    }
}
