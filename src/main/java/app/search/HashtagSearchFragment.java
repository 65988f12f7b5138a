/*
 * Shows hashtag search results for a query passed in through updateQuery. Each query change clears
 * the hashtags list, shows the loading view and, for a non-empty query, sends one keyword request.
 * The response callback appends parsed Hashtag items to the list given to HashtagAdapter and then
 * shows or hides the no-result message. The query field holds the current query, and any response
 * whose echoed keyword differs from it is dropped. onCreateView must run before results can be
 * drawn, because the views and adapter are created there.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.HashtagActivity;
import com.daltetec.sestyc.Objects.Hashtag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.adapter.HashtagAdapter;

public class HashtagSearchFragment extends Fragment {
    RecyclerView resultList;
    HashtagAdapter adapter;

    /**
     * Current search text. It starts empty, so updateNoResultView shows nothing until a query
     * arrives, and it is used to discard responses for older queries.
     */
    private String query = "";

    // Data Model
    final ArrayList<Hashtag> hashtags = new ArrayList<>();

    private UserPrefs sessionManager;

    // Views
    RelativeLayout noResultContainer, loadingContainer;
    TextView noResultMessage;

    // Shows or hides the no-result message
    @SuppressLint("SetTextI18n")
    private void updateNoResultView(boolean isShowing) {
        // Views stay null until onCreateView runs, so a call made through updateQuery before then
        // returns here.
        if (noResultContainer == null)
            return;

        // An empty query never shows the message, even when isShowing is true. For query "cat" the
        // text is start + "cat" + end.
        if (isShowing && query.length() > 0) {
            noResultContainer.setVisibility(View.VISIBLE);

            Context context = getContext();
            if (context == null)
                return;

            String start = getContext().getString(R.string.explore_search_no_result_start);
            String end = getContext().getString(R.string.explore_search_no_result_end);
            noResultMessage.setText(start + query + end);
        } else {
            noResultContainer.setVisibility(View.GONE);
        }
    }

    // Request Hashtags
    private void searchHashtags(String keyword) {
        Context context = getContext();
        if (context == null)
            return;

        JsonRequestBuilder.create(context)
                .setUrl("https://social.example/app/apis/android/search/search_hashtag_script.php")
                .addParam("keyword", keyword)
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String stringResponse) {
                        loadingContainer.setVisibility(View.GONE);
                        try {
                            JSONObject response = new JSONObject(stringResponse);

                            // The server echoes the keyword it searched. If the user typed "ca"
                            // and then "cat", the late "ca" response fails this check and adds
                            // nothing, although the loading view was already hidden above.
                            String searchQuery = response.getString("keyword");
                            if (!searchQuery.equals(query)) {
                                return;
                            }

                            JSONArray hashtagDataRaw = response.getJSONArray("data");

                            // Each element needs hash_tag_name and hash_tag_count. A missing key
                            // throws JSONException, which jumps to the catch and shows the
                            // no-result message.
                            for (int i = 0; i < hashtagDataRaw.length(); i++) {
                                JSONObject json = hashtagDataRaw.getJSONObject(i);

                                Hashtag h = new Hashtag();
                                h.setHashTagName(json.getString("hash_tag_name"));
                                h.setHashTagCount(json.getInt("hash_tag_count"));

                                hashtags.add(h);
                            }

                            // Items are appended to the list that updateQuery cleared through
                            // resetSearch just before this request was sent.
                            if (hashtags.size() > 0) {
                                updateNoResultView(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                updateNoResultView(true);
                            }

                        } catch (JSONException error) {
                            error.printStackTrace();
                            updateNoResultView(true);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // A network failure is shown to the user the same way as an empty result.
                        loadingContainer.setVisibility(View.GONE);
                        updateNoResultView(true);
                    }
                })
                .send();
    }

    // Setup Views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_search_fragment, container, false);

        sessionManager = new UserPrefs(getContext());

        // Setup Views
        noResultContainer = rootView.findViewById(R.id.noResultContainer);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        noResultMessage = rootView.findViewById(R.id.noResultMessage);
        resultList = rootView.findViewById(R.id.recyclerView);

        // Clicks are resolved by position against the hashtags list. The clicked tag's name and
        // count go to HashtagActivity under the extra keys shown.
        adapter = new HashtagAdapter(getContext(), hashtags, new HashtagAdapter.OnHashtagClickListener() {
            @Override
            public void onHashtagClicked(int position) {
                Intent intent = new Intent(getContext(), HashtagActivity.class);
                intent.putExtra("hastag", hashtags.get(position).getHashTagName());
                intent.putExtra("posted_count", hashtags.get(position).getHashTagCount());
                startActivity(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        resultList.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        resultList.setItemAnimator(itemAnimator);
        resultList.setAdapter(adapter);

        return rootView;
    }

    /**
     * Clears results and shows the loading view. The adapter and loadingContainer are null-checked
     * because this can run before onCreateView.
     */
    public void resetSearch() {
        updateNoResultView(false);
        hashtags.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list without touching the loading view or the no-result view.
     */
    public void clearList() {
        hashtags.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The query is stored before resetSearch, so later callbacks compare against the new value. An
     * empty query sends no request and hides both the loading view and the no-result view.
     */
    public void updateQuery(String query) {
        this.query = query;

        resetSearch();

        if (query.length() > 0) {
            searchHashtags(query);
        } else {
            if (loadingContainer != null)
                loadingContainer.setVisibility(View.GONE);
            updateNoResultView(false);
        }
    }
}
