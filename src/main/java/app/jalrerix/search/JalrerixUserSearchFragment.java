/*
 * Shows user search results in a vertical list. search posts the query to the user search
 * endpoint, parses the returned search_result array into FeedItem rows held in results, and calls
 * updateVisibility to show the loading, no-result, connection-problem or list panel. The results
 * list is shared with the SearchResultAdapter built in onCreateView, so search and the callbacks
 * read and change the same rows the adapter draws. Each search takes a new number from
 * searchCount, and a response whose number is no longer the latest is ignored. The two listeners
 * turn taps on rows into activity launches, passing at most five videos starting at the tapped
 * one.
 */
package app.jalrerix.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.SearchResultAdapter;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Objects.FeedItem;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.JalrerixUser;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

import app.launch.JalrerixIntents;
import app.launch.JalrerixVideoAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class JalrerixUserSearchFragment extends Fragment {

    private UserPrefs accountSession;
    private RecyclerView recyclerView;
    private RelativeLayout loadingContainer;
    private RelativeLayout noResultContainer;
    private RelativeLayout unstableContainer;
    private TextView noResultText;

    private SearchResultAdapter adapter;
    /**
     * Shared by reference with the adapter built in onCreateView. Rows are changed in place and
     * the adapter is notified, so this list must never be replaced by a new instance.
     */
    private final ArrayList<FeedItem> results = new ArrayList<>();
    /**
     * The query now shown. search compares new input against it to skip repeats, and
     * updateVisibility treats an empty value as no active search.
     */
    String searchQuery = "";
    /**
     * Counts the searches started. After searches for a and then ab (ids 1 and 2), a late reply to
     * request 1 no longer matches and is dropped.
     */
    private int searchCount = 0;

    // 0 = loading, 1 = no result, 3 = connection problem, anything else = show results
    @SuppressLint("SetTextI18n")
    private void updateVisibility(int position) {
        // searchQuery is empty only before the first search or after resetView, and then this
        // branch clears the list and shows loading whatever state was asked for.
        if (searchQuery.length() == 0) {
            if (adapter == null) return;

            @SuppressLint("NotifyDataSetChanged")
            Runnable runnable = () -> {
                results.clear();
                adapter.notifyDataSetChanged();

                recyclerView.setVisibility(View.GONE);
                noResultContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                unstableContainer.setVisibility(View.GONE);
            };
            runnable.run();

            return;
        }

        // Position 1 builds the no-result message around the query. Any value other than 0, 1 and
        // 3 reaches the default label, which shares the list-showing branch with 2.
        switch (position) {
            case 0:
                recyclerView.setVisibility(View.GONE);
                noResultContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                unstableContainer.setVisibility(View.GONE);
                break;
            case 1:
                recyclerView.setVisibility(View.GONE);
                noResultText.setText(getString(R.string.explore_search_no_result_start) + searchQuery + getString(R.string.explore_search_no_result_end));
                noResultContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                unstableContainer.setVisibility(View.GONE);
                break;
            default:
            case 2:
                recyclerView.setVisibility(View.VISIBLE);
                noResultContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                unstableContainer.setVisibility(View.GONE);
                break;
            case 3:
                recyclerView.setVisibility(View.GONE);
                noResultContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                unstableContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Copies up to number items starting at position and stops at the end of the list. For 8 items
     * with number 5, position 2 gives indices 2 to 6, while position 6 gives only 6 and 7. A
     * position at or past the end gives an empty list.
     */
    private ArrayList<JalrerixContent> sliceList(ArrayList<JalrerixContent> array, int position, int number) {
        ArrayList<JalrerixContent> result = new ArrayList<>();
        int size = position + number;

        if (size < array.size()) {
            for (int i = position; i < size; i++) {
                result.add(array.get(i));
            }
        } else {
            for (int i = position; i < array.size(); i++) {
                result.add(array.get(i));
            }
        }
        return result;
    }

    SearchResultAdapter.SearchActionListener itemListener = new SearchResultAdapter.SearchActionListener() {
        @Override
        public void onFirstSectionClicked() {
            // do nothing
        }

        @Override
        public void onSecondSectionClicked() {
            // do nothing
        }

        @Override
        public void onExpandClicked() {
            // do nothing
        }

        @Override
        public void onVideoSelected(ArrayList<JalrerixContent> array, int position) {
            // The activity is needed both to build the intent and to set the transition, so a tap
            // on a detached fragment is ignored.
            if (getActivity() == null) return;

            // The player gets the tapped video and up to four after it, along with a URL built
            // from the encoded current query.
            ArrayList<JalrerixContent> list = sliceList(array, position, 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity(), list, true, searchQuery, "https://api.example/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(searchQuery));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        @Override
        public void onSeeAllRequested(int position) {
            // position indexes results, the same list the adapter draws.
            FeedItem feedItem = results.get(position);
            try {
                ArrayList<JalrerixContent> array = feedItem.getContents();
                String title = feedItem.getTitle();
                // For type 104 rows, both the videos and the title come from the attached hashtag
                // rather than from the row itself.
                if (feedItem.getType() == 104) {
                    array = feedItem.getHashtag().getVideos();
                    title = feedItem.getHashtag().getHastag();
                }
                if (getContext() == null) return;
                // The videos are handed over through storage, and the intent carries only the
                // title. If writing throws IOException, the trace is printed and no activity
                // starts.
                TransportStorage.writeJalrerixContents(array, getContext());

                startActivity(JalrerixIntents.searchVideoIntent(getContext(), title));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onUserOpened(JalrerixUser user) {
            if (getActivity() == null) return;

            // The three extras are read from the tapped user. The zero transition ids open the
            // profile with no animation.
            Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
            intent.putExtra("user_id", user.getUserId());
            intent.putExtra("display_name", user.getDisplayName());
            intent.putExtra("display_picture", user.getDisplayPicture());
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
    };
    JalrerixVideoAdapter.OnVideoClickListener adapterListener = new JalrerixVideoAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int position, int type) {
            if (getActivity() == null) return;

            // position picks the row in results, while type is used as the start index into that
            // row's video list.
            FeedItem feedItem = results.get(position);
            ArrayList<JalrerixContent> list = new ArrayList<>();
            String title, url = "https://api.example/apis/android/jalrerix/jalrerix_extension.php";

            // Types 101 and 103 use the row's contents. The title is the current query, or the row
            // title when the query is empty, and the URL embeds that title encoded.
            if (feedItem.getType() == 101 || feedItem.getType() == 103) {
                list.addAll(feedItem.getContents());
                title = searchQuery.length() > 0 ? searchQuery : feedItem.getTitle();
                url = "https://api.example/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(title);
            } else if (feedItem.getType() == 104) {
                list.addAll(feedItem.getContents());
                title = feedItem.getHashtag().getHastag();
                url = "https://api.example/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(title);
            } else if (feedItem.getType() == 102) {
                list.addAll(feedItem.getUser().getVideos());
                title = "@" + feedItem.getUser().getUserName();
                url = "https://api.example/apis/android/jalrerix/jalrerix_extension_by_profile.php?profile_user_id=" + feedItem.getUser().getUserId();
            } else {
                title = "";
            }

            // With type 3 and 10 videos, this passes indices 3 to 7.
            ArrayList<JalrerixContent> videos = sliceList(list, type, 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity(), videos, true, title, url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // updateVisibility uses the views found here. Its empty-query branch returns while adapter
        // is null, but the other states need these fields set.
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.jalrerix_search_fragment, container, false);
        accountSession = new UserPrefs(getContext());

        // initializing Objects
        recyclerView = itemView.findViewById(R.id.recyclerView);
        noResultContainer = itemView.findViewById(R.id.noResultContainer);
        loadingContainer = itemView.findViewById(R.id.loadingContainer);
        noResultText = itemView.findViewById(R.id.noResult);
        unstableContainer = itemView.findViewById(R.id.unstableContainer);
        // Both listeners are field initializers, so they already exist when the adapter receives
        // them here.
        adapter = new SearchResultAdapter(getContext(), results, adapterListener, itemListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return itemView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the adapter makes the empty-query branch of updateVisibility return early after
        // destruction.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
    }

    public void resetView() {
        // Clearing the query first makes updateVisibility take its empty-query branch, which
        // empties the list and shows loading. It also lets a later search for the previous query
        // run again.
        searchQuery = "";
        updateVisibility(0);
    }

    public void search(String query) {
        // An empty query, a repeat of the current query and a detached fragment each return before
        // any state changes.
        if (query.length() == 0) return;
        if (searchQuery.equals(query)) return;
        if (getContext() == null) return;

        searchQuery = query;
        // The id is taken before sending, so the callbacks can tell whether a newer search has
        // started since.
        final int requestId = ++searchCount;
        // Old rows are cleared before the loading panel is shown.
        results.clear();
        updateVisibility(0);
        // The query is sent as the search_query parameter.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://api.example/apis/android/jalrerix/jalrerix_search_user_query.php")
                .addParam("search_query", query)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String data) {
                        // A reply to any request but the latest is ignored.
                        if (requestId != searchCount) return;
                        try {
                            // The reply must be an object whose search_result array holds one
                            // entry per row. Each entry becomes a FeedItem.
                            JSONArray array = new JSONObject(data).getJSONArray("search_result");
                            for (int i = 0; i < array.length(); i++) {
                                // If the fragment detaches mid-loop, the rows added so far are
                                // kept and shown.
                                if (getContext() == null) break;

                                JSONObject object = array.getJSONObject(i);
                                results.add(new FeedItem(getContext(), object));
                            }

                            adapter.notifyDataSetChanged();
                            // An empty array shows the no-result panel naming the query. Otherwise
                            // the list is shown.
                            if (results.size() > 0) {
                                updateVisibility(2);
                            } else {
                                updateVisibility(1);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or building rows, not only a JSON error,
                            // shows the connection-problem panel.
                            e.printStackTrace();
                            updateVisibility(3);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError e) {
                        if (requestId != searchCount) return;
                        // A network error on the latest request shows the connection-problem
                        // panel. Errors on superseded requests change nothing.
                        updateVisibility(3);
                    }
                })
                .send();
    }
}
