/*
 * Lists pending follow requests from the server and lets the user accept or reject each one.
 * onCreate wires up the views and the adapter, then fetchFollowRequests posts the session
 * credentials through Volley. The success callback parses the JSON into FollowRequests objects and
 * appends them to the list. An error or an empty result shows the empty view instead. The
 * adapter's confirm and delete callbacks remove the row locally right away and pass the user id to
 * FollowRequestService. Going back returns the number of remaining requests to the caller.
 */
package com.daltetec.sestyc.Activities.NotificationActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters3.FollowRequestAdapter;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Objects.FollowRequests;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.FollowRequestService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to the adapter as its listener, so row actions call onConfirmRequest and onDeleteRequest
 * here.
 */
public class FollowRequestsActivity extends AppCompatActivity implements FollowRequestAdapter.FollowRequestListener {
    private LinearLayout emptyView;
    private UserPrefs session;
    RequestQueue requestQueue;
    private ProgressBar progressBar;
    private FollowRequestAdapter adapter;
    /**
     * This one list lives as long as the activity and is handed to the adapter in onCreate. Every
     * append or removal is followed by an adapter notify call.
     */
    private final ArrayList<FollowRequests> requests = new ArrayList<>();

    /**
     * Shows the spinner and queues a single POST. The queue is created on first use and reused
     * after that.
     */
    private void fetchFollowRequests() {
        progressBar.setVisibility(View.VISIBLE);
        if (requestQueue == null )
            requestQueue = Volley.newRequestQueue(this);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/app/get_follow_request_script.php", response -> {
            onFollowRequestsLoaded(response);
        }, error -> {
            onFollowRequestsError(error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both key_owner and user_id carry the signed-in user's id, and session_key
                // carries the login key.
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());
                params.put("user_id", session.getUserId());
                return params;
            }
        };

        // The timeout is 1000*60*60*24 = 86,400,000 ms (24 hours), with 0 retries and a backoff
        // multiplier of 1. So the request is sent once and waits up to a day before the error
        // callback runs.
        request.setRetryPolicy(new DefaultRetryPolicy(1000*60*60*24, 0, 1f));

        requestQueue.add(request);
    }

    /**
     * Expects an object holding a follow_request array. If any element lacks a field read below,
     * getString or getInt throws, and the catch shows the empty view.
     */
    private void onFollowRequestsLoaded(String response) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject hasilJSON = new JSONObject(response);
            JSONArray hasilArray = hasilJSON.getJSONArray("follow_request");

            if (hasilArray.length() > 0) {
                for (int i=0; i<hasilArray.length(); i++) {
                    JSONObject requestJson = hasilArray.getJSONObject(i);
                    FollowRequests request = new FollowRequests();
                    request.setUserId(requestJson.getString("user_id"));
                    request.setUserName(requestJson.getString("user_name"));
                    request.setDisplayName(requestJson.getString("display_name"));
                    request.setDisplayPicture(requestJson.getString("display_picture"));
                    request.setDisplayPictureFrame(requestJson.getString("picture_frame"));
                    // Only 1 counts as verified; 0 or any other number sets false.
                    int verified = requestJson.getInt("verified");
                    if (verified == 1)
                        request.setVerified(true);
                    else
                        request.setVerified(false);

                    requests.add(request);
                }

                // A single full refresh after the loop covers all the appended rows.
                adapter.notifyDataSetChanged();
            }
            else
                emptyView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any network or server failure just hides the spinner and shows the empty view. Nothing is
     * retried.
     */
    private void onFollowRequestsError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext()))
            setTheme(R.style.AppThemeNoActionBarDark);
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppThemeNoActionBarDark);
        else
            setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    public void onConfirmRequest(String userId) {
        // Scans for the first request with this user id. i only advances on a mismatch, so on a
        // match it holds that row's position. If no row matches, the list is left as it is, but
        // the service call below still runs.
        int i = 0;
        while (i<requests.size()) {
            if (!requests.get(i).getUserId().equals(userId))
                i++;
            else {
                requests.remove(i);
                // Uses the index that was just removed from the list, so the adapter removes
                // exactly that row.
                adapter.notifyItemRemoved(i);
                // Removing the last row switches the screen to the empty view.
                if (requests.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Runs after the local removal whether or not a row was found. The confirm path passes 1
        // here, while onDeleteRequest passes 2.
        FollowRequestService.startFollowTask(this, userId, 1);
    }

    @Override
    public void onDeleteRequest(String userId) {
        // Same scan and removal as onConfirmRequest. Only the code given to the service differs.
        int i = 0;
        while (i<requests.size()) {
            if (!requests.get(i).getUserId().equals(userId))
                i++;
            else {
                requests.remove(i);
                adapter.notifyItemRemoved(i);
                if (requests.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                break;
            }
        }

        FollowRequestService.startFollowTask(this, userId, 2);
    }

    @Override
    public void onBackPressed() {
        // Report the number of remaining requests to the caller
        Intent returnIntent = new Intent();
        // The count after local removals: for example, 5 loaded and 2 confirmed leaves 3.
        returnIntent.putExtra("FOLLOW_REQUEST_COUNT", requests.size());
        setResult(Activity.RESULT_OK, returnIntent);
        // super.onBackPressed is not called; finish closes the screen once the result is set. The
        // back arrow reaches this too, through onBackClicked.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the inflated layout uses it. The status bar is
        // styled after that.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_follow_requests);
        session = new UserPrefs(getApplicationContext());
        emptyView = (LinearLayout) findViewById(R.id.follow_request_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ImageView back = (ImageView) findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackClicked);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter must exist before fetchFollowRequests runs, because the response handler
        // calls notifyDataSetChanged on it.
        adapter = new FollowRequestAdapter(this, requests);
        recyclerView.setAdapter(adapter);

        // Runs last, so session, progressBar and emptyView are already assigned when the request
        // and its callbacks use them.
        fetchFollowRequests();
    }
}
