/*
 * Runs a keyword search over posts and shows the matching moments in a vertical list, with loading
 * and no-result panels. search stores the keyword, bumps a counter, clears the list and sends one
 * request. Each reply checks that the counter still equals the value it captured, so replies to
 * earlier searches are dropped. Parsed moments are appended to the list shared with the adapter,
 * and tapping one opens its options dialog. The reply handlers use the views without null checks,
 * so onCreateView must have run before a search gets a reply.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PostOptionsDialog;
import feed.MomentAdapter;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    /**
     * The adapter holds this same list, so changing it and then calling notifyDataSetChanged
     * updates the screen.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    private final ArrayList<String> momentIds = new ArrayList<>();
    RecyclerView recyclerView;
    RelativeLayout noResultContainer, loadingContainer;
    TextView noResultMessage;
    private MomentAdapter adapter;
    private UserPrefs session;
    /**
     * Starts empty, so showNoResult keeps the no-result panel hidden before any search.
     */
    private String keyword = "";
    /**
     * Raised by each search. A pending request compares its captured copy with this value to tell
     * whether it is still the latest.
     */
    private int searchCount = 0;

    public SearchFragment() {
    }

    MomentAdapter.MomentActionListener momentListener = moment -> {
        openMoment(moment);
    };

    private void openMoment(Moment moment) {
        if (getContext() == null) return;

        // Own-post options are offered when the moment's owner id equals the signed-in user's id
        // from the session.
        PostOptionsDialog.newInstance(getContext(), moment.getPostId())
                .setShowOwnOptions(moment.getUserId().equals(session.getUserId()))
                .setTargetUserId(moment.getUserId())
                .setUsername(moment.getDisplayName())
                .setCaption(moment.getDisplayPicture())
                .setMediaInfo(moment.getPostPicture())
                .setActionListener(new SearchActions(SearchFragment.this))
                .showDialog(getParentFragmentManager());
    }

    /**
     * The keyword is stored before the request so the no-result message uses it. Must be non-null.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        // Raising the counter before the new request makes older replies stale. For example,
        // searching "a" and then "ab" leaves the first request holding 1 while the counter is 2,
        // so its reply returns early.
        searchCount++;
        clearResults();
        // An empty keyword sends no request. The loading panel is hidden, and the no-result panel
        // stays hidden because showNoResult needs a non-empty keyword.
        if (keyword.length() > 0) {
            fetchSearchResults(keyword);
        } else {
            if (loadingContainer != null) loadingContainer.setVisibility(View.GONE);
            showNoResult(false);
        }
    }

    private void fetchSearchResults(String keyword) {
        // With no context no request is made, and the loading panel shown by clearResults stays
        // visible.
        if (getContext() == null) return;
        final int requestCount = searchCount;
        JsonRequestBuilder.create(getContext())
            .setUrl("https://backend.example/app/apis/android/search/search_status_script.php")
            .addParam("keyword", keyword)
            .setListener(new JsonRequestBuilder.ResponseListener() {
                @Override
                public void onSuccess(Context context, String response) {
                    if (requestCount != searchCount) return;
                    loadingContainer.setVisibility(View.GONE);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing "moment_data" array throws JSONException, and the catch
                        // handles it as no result.
                        JSONArray array = object.getJSONArray("moment_data");
                        FeedJsonMapper mapper = new FeedJsonMapper(getContext());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject post = array.getJSONObject(i);
                            Moment moment = mapper.parseMoment(post);
                            moments.add(moment);
                        }

                        // An empty array counts as no result; for example {"moment_data":[]} shows
                        // the no-result message with the keyword.
                        if (moments.size() > 0) {
                            adapter.notifyDataSetChanged();
                            showNoResult(false);
                        } else {
                            showNoResult(true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showNoResult(true);
                    }
                }

                @Override
                public void onError(Context context, VolleyError error) {
                    if (requestCount != searchCount) return;
                    loadingContainer.setVisibility(View.GONE);
                    showNoResult(true);
                }
            })
            .send();
    }

    @SuppressLint("SetTextI18n")
    private void showNoResult(boolean shouldShow) {
        // Asking to show the panel with an empty keyword hides it instead, so no message is ever
        // built around an empty keyword.
        if (shouldShow && keyword.length() > 0) {
            if (noResultContainer != null) noResultContainer.setVisibility(View.VISIBLE);
            // The panel is made visible before this check, so with no context it appears with
            // whatever text it had before.
            if (getContext() == null) return;
            // The message is start text + keyword + end text; for example "cat" sits between the
            // two localized pieces.
            noResultMessage.setText(getContext().getString(R.string.explore_search_no_result_start) + keyword + getContext().getString(R.string.explore_search_no_result_end));
        } else {
            if (noResultContainer != null) noResultContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_search_fragment, container, false);
        session = new UserPrefs(getContext());
        noResultContainer = view.findViewById(R.id.noResultContainer);
        loadingContainer = view.findViewById(R.id.loadingContainer);
        noResultMessage = view.findViewById(R.id.noResultMessage);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new MomentAdapter(getContext(), moments, momentListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Prepares for a new request: it hides the no-result panel, empties the list and shows the
     * loading panel, whereas resetList only empties the list.
     */
    public void clearResults() {
        showNoResult(false);
        moments.clear();
        momentIds.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (loadingContainer != null) loadingContainer.setVisibility(View.VISIBLE);
    }

    public void resetList() {
        moments.clear();
        momentIds.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
