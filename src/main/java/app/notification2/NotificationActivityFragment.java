/*
 * Loads the user's post-activity notifications from a server, shows them in a RecyclerView, and
 * caches the last successfully parsed response in PrefsStore so it can be shown when the network
 * fails. onCreateView builds the adapter over uniqueMoments and starts a first fetch that shows no
 * error toast, while pull-to-refresh and the reload button fetch with toasts. A response is parsed
 * into moments and then cut down to one entry per user in uniqueMoments, the list the adapter
 * displays. showBlankState switches between that list and a blank panel with either a
 * connection-error or a no-data animation. The Volley queue is created on the first fetch and
 * stopped in onDestroy.
 */
package app.notification2;

import android.annotation.SuppressLint;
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

import app.adapters3.InboxAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.util.CustomToast2;
import app.util.InboxCounter;
import app.util.PrefsStore;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.InboxMoment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivityFragment extends Fragment {
    UserPrefs userSession;
    PrefsStore prefs;
    /**
     * Holds the unread counters that are cleared after each network load that parses.
     */
    InboxCounter inboxCache;
    /**
     * Every parsed entry of the latest response, in server order.
     */
    private final ArrayList<InboxMoment> moments = new ArrayList<>();
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
     */
    private final ArrayList<InboxMoment> uniqueMoments = new ArrayList<>();
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private InboxAdapter adapter;
    private LinearLayout blankContainer;
    private TextView blankTitle,blankMessage;
    private LottieAnimationView blankImage;
    private ProgressBar progressBar;
    private RequestQueue queue;

    public NotificationActivityFragment() {
        //  Blank constructor is needed
    }

    /**
     * Both spinners are stopped before parsing, so they end even when parsing falls back to the
     * cache or the blank panel.
     */
    private void onInitResponse(String response) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        parseResponse(response, false);
    }

    /**
     * On the first load (showErrorToast false) the cached response is shown instead, or the
     * connection-error panel when nothing is cached; on refresh or reload the connection panel and
     * a toast appear and the cache is not read.
     */
    private void onInitError(boolean showErrorToast, VolleyError error) {
        progressBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (!showErrorToast) {
            if (!prefs.readString("NOTIF_ACTIVITY_DATA_JSON").isEmpty()) {
                parseResponse(prefs.readString("NOTIF_ACTIVITY_DATA_JSON"), true);
            } else {
                showBlankState(true, 0);
            }
        } else {
            // The toast and panel text need a context, which is null once the fragment is
            // detached.
            if (getContext() != null) {
                showBlankState(true, 0);
                (CustomToast2.makeToast(getContext(), getContext().getString(R.string.unstable_connection), Toast.LENGTH_SHORT)).show();
            }
        }
    }

    private void onRefresh() {
        fetchNotifications(true);
    }

    /**
     * A button tap does not start the pull-to-refresh spinner, so the center progress bar is shown
     * instead.
     */
    private void onReloadClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        fetchNotifications(true);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from the post_notification array, stores the raw text as the cache, and
     * picks the list or the blank panel. fromCache marks text that came from the cache, which
     * leaves the inbox counters untouched.
     */
    private void parseResponse(String response, boolean fromCache) {
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray data = jObj.getJSONArray("post_notification");

            // Cleared only after the array was found, so a body without post_notification leaves
            // the current list as it was.
            moments.clear();
            uniqueMoments.clear();
            parseMoments(data);

            // A successful network load clears both the moment and the profile inbox counters.
            if (!fromCache) {
                inboxCache.clearMomentInbox();
                inboxCache.clearProfileInbox();
            }
            // Written after every parse that succeeds, including a parse of the cached text
            // itself.
            prefs.writeString("NOTIF_ACTIVITY_DATA_JSON", response);

            // Decided on the raw array length: any non-empty array shows the list, even though the
            // adapter only shows the one-per-user subset.
            if (data.length() == 0) {
                // There's no data
                showBlankState(true, 1);
                blankContainer.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                // There is data
                showBlankState(false, 0);
                blankContainer.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed or incomplete JSON falls back to the cached response, or to the
            // connection-error panel when nothing is cached.
            if (!prefs.readString("NOTIF_ACTIVITY_DATA_JSON").isEmpty()) {
                parseResponse(prefs.readString("NOTIF_ACTIVITY_DATA_JSON"), true);
            } else {
                showBlankState(true, 0);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void parseMoments(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.getJSONObject(i);

            InboxMoment moment = new InboxMoment();
            moment.setInboxId(String.valueOf(jObj.getInt("inbox_id")));
            moment.setContentType(jObj.getString("content_type"));
            moment.setDisplayName(jObj.getString("display_name"));
            moment.setDisplayPicture(jObj.getString("display_picture"));
            moment.setUserId(jObj.getString("user_id"));
            moment.setComment(jObj.getString("comment"));
            moment.setPostPicture(jObj.getString("post_picture"));
            moment.setPostId(jObj.getString("post_id"));
            moment.setTimeStamp(jObj.getString("time_stamp"));
            moment.setVerified(jObj.getString("verified").equals("1"));
            moment.setPictureFrame(jObj.getString("picture_frame"));

            moments.add(moment);
        }

        // Keeps the first moment seen for each user_id, so entries from users A, B, A give two
        // rows: A's first entry and B's.
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < moments.size(); i++) {
            if (!userIdList.contains(moments.get(i).getUserId())) {
                userIdList.add(moments.get(i).getUserId());
                uniqueMoments.add(moments.get(i));
            }
        }

        // Shows the no-data panel when nothing is left after the per-user filter, else the list;
        // parseResponse then decides again from the array length.
        showBlankState(uniqueMoments.isEmpty(), 1);

        // Update adapter
        if (getActivity() != null) {
            // The adapter reads uniqueMoments directly, so it is notified on the UI thread once
            // the list is refilled.
            getActivity().runOnUiThread(this::refreshAdapter);

        }
    }

    /**
     * Uses the adapter built in onCreateView, so it must run after it; nested scrolling and the
     * overscroll glow are both turned off.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    /**
     * errorType 0 shows the reload animation with the connection texts and 1 the no-notification
     * animation with its texts; other values only switch visibility. An OutOfMemoryError while
     * loading an animation is caught and logged.
     */
    private void showBlankState(boolean showBlank, int errorType) {
        try {
            if (showBlank) {
                blankContainer.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

                // Stops any animation still playing before another one is loaded.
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
                        blankTitle.setText(getContext().getString(R.string.no_notification_activity));
                        blankMessage.setText(getContext().getString(R.string.no_notification_activity_message));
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
     * Returns at once when the fragment is detached, because building the queue needs a context.
     */
    private void fetchNotifications(boolean showErrorToast) {
        if (getContext() == null) {
            return;
        }

        try {
            // The request queue is created on the first fetch and reused.
            if (queue == null) {
                queue = Volley.newRequestQueue(getContext());
            }
            String url = "https://social.example/app/notif_activity_init.php";
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    this::onInitResponse, error -> onInitError(showErrorToast, error)) {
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
            // Zero retries with a 1.0 backoff multiplier: one attempt that, on timeout or failure,
            // goes straight to onInitError.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
            request.setRetryPolicy(policy);
            queue.add(request);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        // The preference helpers are created here, so every fetch and callback that reads them
        // runs after onCreateView.
        userSession = new UserPrefs(getContext());
        prefs = new PrefsStore(requireContext());
        inboxCache = new InboxCounter(getContext());

        View rootView = (ViewGroup) inflater.inflate(R.layout.notif_activity_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.likesCommentRecyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        TextView reloadButton = rootView.findViewById(R.id.reloadButton);
        progressBar = rootView.findViewById(R.id.progressBar);

        blankContainer = rootView.findViewById(R.id.blankContainer);
        blankImage = rootView.findViewById(R.id.blankImage);
        blankMessage = rootView.findViewById(R.id.blankMessage);
        blankTitle = rootView.findViewById(R.id.blankTitle);

        // The adapter is handed uniqueMoments itself, which parseMoments refills in place.
        adapter = new InboxAdapter(getContext(), uniqueMoments);
        setupRecyclerView();

        // The first load passes false, so a failure shows cached data quietly instead of a toast.
        fetchNotifications(false);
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
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }
}
