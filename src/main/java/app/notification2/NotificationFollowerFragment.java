/*
 * Loads follower notifications and the count of pending follow requests from a server and shows
 * them in a RecyclerView, with a follow-request entry on top when the count is positive. The last
 * successfully parsed response is kept in PrefsStore, under the endpoint address as its key, and
 * shown when the first load fails. parseResponse gives the count and picture to the adapter,
 * rebuilds profiles through parseFollowers, and picks the list or a blank panel through
 * showBlankState. Tapping the follow-request entry starts another activity for a result;
 * onActivityResult then updates or removes that entry from the returned count. The Volley queue is
 * created on the first fetch and stopped in onDestroy.
 */
package app.notification2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters3.NotificationAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.util.CustomToast2;
import app.util.PrefsStore;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.NotificationActivities.FollowRequestsActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.InboxProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFollowerFragment extends Fragment {
    /**
     * The adapter holds this same list. When the count was positive at parse time, index 0 is the
     * follow-request entry, the one with feed type 1.
     */
    private final ArrayList<InboxProfile> profiles = new ArrayList<>();
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private NotificationAdapter adapter;
    private LinearLayout blankContainer;
    private TextView blankTitle, blankMessage;
    private LottieAnimationView blankImage;
    private ProgressBar progressBar;
    /**
     * Mirrors the last count given to the adapter, from the server or from the follow-requests
     * activity.
     */
    private int followRequestCount = 0;
    /**
     * Replaced only when the count is positive, so with a count of 0 the previous picture stays.
     */
    private String followRequestPicture = "";
    /**
     * Tags the follow-requests launch so onActivityResult can tell its result apart.
     */
    private final int FOLLOW_REQUEST_CODE = 101;
    private UserPrefs userSession;
    private PrefsStore prefs;
    private RequestQueue requestQueue;

    public NotificationFollowerFragment() {
        // Blank constructor
    }

    /**
     * Same switching as the activity tab: type 0 shows the connection-error texts, type 1 the
     * follow-specific no-data texts, and other types only toggle visibility.
     */
    private void showBlankState(boolean showBlank, int errorType) {
        try {
            if (showBlank) {
                blankContainer.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

                blankImage.cancelAnimation();
                if (getContext() != null) {
                    if (errorType == 0) {
                        // Connection error
                        blankImage.setAnimation(R.raw.reload_page_animation);
                        blankImage.playAnimation();
                        blankTitle.setText(getContext().getString(R.string.unstable_connection));
                        blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                    } else if (errorType == 1) {
                        // No Data
                        blankImage.setAnimation(R.raw.no_notification_animation);
                        blankImage.playAnimation();
                        blankTitle.setText(getContext().getString(R.string.no_notification_follow));
                        blankMessage.setText(getContext().getString(R.string.no_notification_follow_message));
                    }
                }
            } else {
                blankContainer.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the session fields and routes the reply to onFollowerResponse or onFollowerError,
     * which receives the toast flag; it returns without sending when the fragment is detached.
     */
    private void fetchFollowers(boolean showErrorToast) {
        try {
            if (getContext() == null) {
                return;
            }

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getContext());
            }
            String url = "https://social.example/app/notif_follower_init.php";
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    this::onFollowerResponse, error -> onFollowerError(showErrorToast,error)) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", userSession.getUserId());
                    params.put("session_key", userSession.getLoginKey());
                    params.put("user_id", userSession.getUserId());
                    return params;
                }
            };

            // Volley's default request timeout.
            int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
            // A single attempt with no retry and no backoff; a timeout goes straight to
            // onFollowerError.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
            request.setRetryPolicy(policy);
            requestQueue.add(request);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends both the center spinner and pull-to-refresh before parsing.
     */
    private void onFollowerResponse(String response) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        parseResponse(response);
    }

    /**
     * Errors on the first load fall back to the cached body, or to the connection panel when none
     * is stored; refresh and reload errors show the panel and a toast instead.
     */
    private void onFollowerError(boolean showErrorToast, VolleyError error) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (!showErrorToast) {
            if (!prefs.readString("https://social.example/app/notif_follower_init.php").isEmpty()) {
                parseResponse(prefs.readString("https://social.example/app/notif_follower_init.php"));
            } else {
                showBlankState(true, 0);
            }
        } else {
            if (getContext() != null) {
                showBlankState(true, 0);
                (CustomToast2.makeToast(getContext(), getContext().getString(R.string.unstable_connection), Toast.LENGTH_SHORT)).show();
            }
        }
    }

    /**
     * Given to the adapter, which calls it when the follow-request entry is tapped.
     */
    NotificationAdapter.ActionListener followRequestListener = this::openFollowRequests;

    /**
     * Launched through the host activity with FOLLOW_REQUEST_CODE; nothing happens when the
     * fragment is detached.
     */
    private void openFollowRequests() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FollowRequestsActivity.class);
            getActivity().startActivityForResult(intent, FOLLOW_REQUEST_CODE);
        }
    }

    private void onRefresh() {
        fetchFollowers(true);
    }

    /**
     * A button tap has no pull-to-refresh spinner, so the center progress bar shows the load.
     */
    private void onReloadClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        fetchFollowers(true);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * follower_notification and follow_request_count are required keys, while
     * follow_request_picture is read only when the count is positive. The adapter gets the new
     * follow-request values before profiles is rebuilt.
     */
    private void parseResponse(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray data = jObj.getJSONArray("follower_notification");
            followRequestCount = jObj.getInt("follow_request_count");

            if (followRequestCount > 0) {
                followRequestPicture = jObj.getString("follow_request_picture");
            }
            adapter.setFollowRequest(followRequestCount, followRequestPicture);
            // Clear the profiles list and parse followers again
            profiles.clear();
            parseFollowers(data);
            // Stored only after the whole body parsed, under the endpoint address as its key.
            prefs.writeString("https://social.example/app/notif_follower_init.php", response);

            // The no-data panel appears only with no followers and no pending requests; a positive
            // count alone keeps the list, which then holds just the follow-request entry.
            if (data.length() == 0 && followRequestCount == 0) {
                // There's no data
                showBlankState(true, 1);
                blankContainer.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                // There is data
                showBlankState(false, 1);
                blankContainer.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body falls back to the cached one, or to the connection panel when
            // nothing is cached.
            if (!prefs.readString("https://social.example/app/notif_follower_init.php").isEmpty()) {
                parseResponse(prefs.readString("https://social.example/app/notif_follower_init.php"));
            } else {
                showBlankState(true, 0);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void parseFollowers(JSONArray jsonArray) throws JSONException {
        if (followRequestCount > 0) {
            // Follow request entry at the top of the list
            profiles.add(new InboxProfile(1));
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.getJSONObject(i);
            String status = "";

            // A missing status key throws; an empty one keeps the empty default.
            if (!jObj.getString("status").equals("")) {
                status = jObj.getString("status");
            }

            InboxProfile profile = new InboxProfile();
            profile.setId(String.valueOf(jObj.getInt("inbox_id")));
            profile.setContentType(jObj.getString("content_type"));
            profile.setDisplayName(jObj.getString("display_name"));
            profile.setDisplayPicture(jObj.getString("display_picture"));
            profile.setUserId(jObj.getString("user_id"));
            profile.setFcmId(jObj.getString("fcm_id"));
            profile.setTimeStamp(jObj.getString("time_stamp"));
            profile.setStatus(status);
            profile.setVerified(jObj.getString("verified").equals("1"));
            profile.setPictureFrame(jObj.getString("picture_frame"));

            profiles.add(profile);
        }

        showBlankState(!profiles.isEmpty(), 1);

        // Update adapter
        if (getActivity() != null) {
            // The adapter reads profiles directly, so it is notified on the UI thread after the
            // rebuild.
            getActivity().runOnUiThread(this::refreshAdapter);
        }
    }

    /**
     * Unlike the activity tab, nested scrolling keeps its default here.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getContext() == null) {
            return;
        }

        if (requestCode == FOLLOW_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                followRequestCount = data.getIntExtra("FOLLOW_REQUEST_COUNT", 0);

                // Returning with 3 passes 3 and the stored picture to the adapter and redraws the
                // feed-type-1 row; returning with 0 removes that row instead.
                if (followRequestCount > 0) {
                    // The picture is not refreshed here, so the entry keeps the one from the last
                    // server response.
                    adapter.setFollowRequest(followRequestCount, followRequestPicture);
                    // Update the existing FOLLOW_REQUEST.
                    for (int i = 0; i < profiles.size(); i++) {
                        if (profiles.get(i).getFeedType() == 1) {
                            // Update adapter
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } else {
                    // Remove the FOLLOW_REQUEST from list
                    for (int i = 0; i < profiles.size(); i++) {
                        if (profiles.get(i).getFeedType() == 1) {
                            // Update adapter
                            profiles.remove(i);

                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        // Created before fetchFollowers, whose getParams and callbacks read these helpers.
        userSession = new UserPrefs(getContext());
        prefs = new PrefsStore(requireContext());

        View rootView = (ViewGroup) inflater.inflate(R.layout.notif_follower_fragment, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);

        blankContainer = rootView.findViewById(R.id.blankContainer);
        blankImage = rootView.findViewById(R.id.blankImage);
        blankMessage = rootView.findViewById(R.id.blankMessage);
        blankTitle = rootView.findViewById(R.id.blankTitle);
        TextView reloadButton = rootView.findViewById(R.id.reloadButton);
        progressBar = rootView.findViewById(R.id.progressBar);

        // Starts with a count of 0 and an empty picture; parseResponse updates both through
        // setFollowRequest.
        adapter = new NotificationAdapter(getContext(), profiles, followRequestCount, followRequestPicture, followRequestListener);
        setupRecyclerView();

        // The first load passes false, so a failure shows the cached data without a toast.
        fetchFollowers(false);
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(getContext(), refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        reloadButton.setOnClickListener(this::onReloadClick);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers; clearing the field means any later fetch would build a
        // new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
