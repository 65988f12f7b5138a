/*
 * Runs a text search against the hashtag search endpoint and shows the returned rows in a vertical
 * RecyclerView. search records the query, clears the shared items list, shows the loading state
 * and posts the request; onSuccess turns each entry of the search_result array into a FeedItem,
 * and updateVisibility then picks which of the four containers is shown. The items list is handed
 * to SearchResultAdapter by reference, so each change to it is followed by notifyDataSetChanged.
 * Taps come back through two listeners, which open the player or profile screens with a window of
 * up to five videos cut by paginate. The view fields are assigned in onCreateView, and
 * updateVisibility uses them whenever the query is non-empty.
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

import app.launch.JalrerixIntents;
import app.launch.JalrerixVideoAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hashtag-only search tab with the same layout and visibility codes as JalrerixSearchFragment. It has
 * no host listener.
 */
public class JalrerixHashtagFragment extends Fragment {

    /**
     * The same list object is given to the adapter, so it is only cleared and refilled in place,
     * never replaced.
     */
    private final ArrayList<FeedItem> items = new ArrayList<>();
    /**
     * Created in onCreateView and set to null in onDestroy; a null adapter is what makes onSuccess
     * and the empty-query branch of updateVisibility return early.
     */
    private SearchResultAdapter adapter;
    private UserPrefs userPrefs;

    private RecyclerView resultsList;
    private RelativeLayout noResultContainer , loadingContainer , unstableContainer;
    private TextView noResultText;

    /**
     * Last query accepted by search, empty when no search is active; onSuccess compares against it
     * to drop stale responses, and the no-result message embeds it.
     */
    String searchQuery = "";


    public JalrerixHashtagFragment() {
        // Required empty public constructor
    }

    /**
     * Codes: 0 loading, 1 no result, 3 unstable network, and any other value (search passes 2)
     * shows the results list. The default label sits before case 3, but case 3 still matches its
     * own value, so only unlisted values reach default. An empty searchQuery overrides the code,
     * clearing the list and showing the loading container.
     */
    @SuppressLint("SetTextI18n")
    private void updateVisibility(int number){
        if(searchQuery.length() == 0){
            // Before onCreateView or after onDestroy there are no views to change, so nothing
            // happens.
            if(adapter == null){
                return;
            }
            items.clear();
            adapter.notifyDataSetChanged();
            resultsList.setVisibility(View.GONE);
            noResultContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            unstableContainer.setVisibility(View.GONE);
        }else {
            switch (number){
                case 0:
                    //Showing Loading
                    resultsList.setVisibility(View.GONE);
                    noResultContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    unstableContainer.setVisibility(View.GONE);
                    break;

                case 1:
                    //Showing no result
                    resultsList.setVisibility(View.GONE);
                    // The message is the start string, the raw query, then the end string, e.g.
                    // start + "cat" + end for the query "cat".
                    noResultText.setText(getString(R.string.explore_search_no_result_start)+searchQuery+getString(R.string.explore_search_no_result_end));
                    noResultContainer.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.GONE);
                    unstableContainer.setVisibility(View.GONE);
                    break;

                default:
                    //Showing results
                    resultsList.setVisibility(View.VISIBLE);
                    noResultContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    unstableContainer.setVisibility(View.GONE);
                    break;

                case 3:
                    //Showing unstable network
                    resultsList.setVisibility(View.GONE);
                    noResultContainer.setVisibility(View.GONE);
                    loadingContainer.setVisibility(View.GONE);
                    unstableContainer.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Row-level actions from SearchResultAdapter; this tab gives the expand and section callbacks
     * no behaviour.
     */
    SearchResultAdapter.SearchActionListener itemListener = new SearchResultAdapter.SearchActionListener() {
        @Override
        public void onExpandClicked() {
            //Do nothing
        }

        @Override
        public void onVideoSelected(ArrayList<JalrerixContent> jalrerixContents, int selectedPosition) {
            // A detached fragment has no activity for the intent or the transition below, so the
            // tap is ignored.
            if(getActivity() == null){
                return;
            }

            // Passes at most five videos starting at the tapped one, together with an extension
            // URL that carries the URL-encoded current query.
            ArrayList<JalrerixContent> paginated = paginate(jalrerixContents , selectedPosition , 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity() , paginated , true , searchQuery ,
                    "https://service.example/backend/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(searchQuery));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);
        }

        @Override
        public void onSeeAllRequested(int position) {
            // position indexes the shared items list, and the lookup happens before the context
            // check.
            FeedItem feedItem = items.get(position);

            try {
                if (getContext() == null) {

                    return;
                }
                // Type 104 rows open the hashtag screen directly. Other rows first write their
                // contents through TransportStorage and then open the video search screen with the
                // row title; if the write throws IOException, the stack trace is printed and no
                // screen opens.
                if(feedItem.getType() == 104) {
                    startActivity(JalrerixIntents.hastagIntent(getContext() , feedItem.getHashtag()));
                }else{
                    ArrayList<JalrerixContent> contents = feedItem.getContents();
                    String query = feedItem.getTitle();

                    TransportStorage.writeJalrerixContents(contents , getContext());
                    startActivity(JalrerixIntents.searchVideoIntent(getContext() , query));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserOpened(JalrerixUser jalrerixUser) {
            if(getActivity() == null){
                return;
            }
            // The profile screen receives the user's id, display name and picture as extras.
            Intent intent = new Intent(getActivity() , OtherProfileActivity.class);
            intent.putExtra("user_id" , jalrerixUser.getUserId());
            intent.putExtra("display_name" , jalrerixUser.getDisplayName());
            intent.putExtra("display_picture" , jalrerixUser.getDisplayPicture());
            startActivity(intent);
            // Zero animation ids turn off the transition into the profile screen.
            getActivity().overridePendingTransition(0 , 0);
        }

        @Override
        public void onFirstSectionClicked() {
        }

        @Override
        public void onSecondSectionClicked() {
        }
    };


    /**
     * Taps on a single video inside a row: selectedIndex picks the FeedItem in the field list, and
     * absoluteSelectedIndex is the video's position in that row's own video list.
     */
    JalrerixVideoAdapter.OnVideoClickListener actionListener = new JalrerixVideoAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int selectedIndex, int absoluteSelectedIndex) {
            if(getActivity() == null){
                return;
            }

            FeedItem feedItem = items.get(selectedIndex);
            ArrayList<JalrerixContent> paginated;
            // This local list shadows the items field; below this line items means the videos to
            // be played.
            ArrayList<JalrerixContent> items = new ArrayList<>();
            String query;
            String extensionUrl;

            // Row type chooses the video list, the query passed on and the extension URL: 101 and
            // 103 use the row contents, 104 the hashtag's videos with a # prefix, and 102 the
            // user's videos with an @ prefix and a profile URL keyed by user id. Any other type
            // leaves the list empty, so paginate returns an empty list and the general extension
            // URL is used.
            if(feedItem.getType() == 101 || feedItem.getType() == 103){
                items.addAll(feedItem.getContents());
                // The row title is used only when no query is active, e.g. searchQuery "" with
                // title "Trending" passes "Trending".
                query = (searchQuery.length() > 0) ? searchQuery : feedItem.getTitle();
                extensionUrl = "https://service.example/backend/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(query);
            }else if(feedItem.getType() == 104){
                items.addAll(feedItem.getHashtag().getVideos());
                query = "#"+feedItem.getHashtag().getHastag();
                extensionUrl = "https://service.example/backend/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(query);
            }else if(feedItem.getType() == 102){
                items.addAll(feedItem.getUser().getVideos());
                query = "@"+feedItem.getUser().getUserName();
                extensionUrl = "https://service.example/backend/apis/android/jalrerix/jalrerix_extension_by_profile.php?profile_user_id=" + feedItem.getUser().getUserId();

            }else{
                query = "";
                extensionUrl = "https://service.example/backend/apis/android/jalrerix/jalrerix_extension.php";

            }

            // The window starts at the tapped video inside the row's own list, not at the row's
            // position in items.
            paginated = paginate(items , absoluteSelectedIndex , 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity() , paginated , true , query ,
                    extensionUrl);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);


        }
    };


    /**
     * Copies up to paginationPickSize items starting at startingPosition, stopping at the list
     * end. With pick 5: size 12 and start 3 gives indices 3 to 7, and size 6 and start 3 gives 3
     * to 5. When start plus pick equals the size, the second branch still returns exactly five,
     * and a start at or past the end yields an empty list.
     */
    private ArrayList<JalrerixContent> paginate(ArrayList<JalrerixContent> contents , int startingPosition , int paginationPickSize){
        if((startingPosition + paginationPickSize) < contents.size()){
            ArrayList<JalrerixContent> paginatedItems = new ArrayList<>();
            for(int i = startingPosition ; i < (startingPosition + paginationPickSize) ; i++){
                paginatedItems.add(contents.get(i));
            }
            return paginatedItems;
        }else{
            ArrayList<JalrerixContent> paginatedItems = new ArrayList<>();
            for(int i = startingPosition ; i < contents.size(); i++){
                paginatedItems.add(contents.get(i));
            }
            return paginatedItems;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.jalrerix_search_fragment , container , false);
        userPrefs = new UserPrefs(getContext());

        resultsList = rootView.findViewById(R.id.recyclerView);
        noResultContainer = rootView.findViewById(R.id.noResultContainer);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        noResultText = rootView.findViewById(R.id.noResult);
        unstableContainer = rootView.findViewById(R.id.unstableContainer);

        // The adapter receives the shared list and both listeners: actionListener serves taps on
        // individual videos, itemListener row actions.
        adapter = new SearchResultAdapter(getContext() , items , actionListener , itemListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(adapter);
        resultsList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the adapter makes any response that arrives later return without
        // touching the views.
        if(adapter != null){
            adapter.destroy();
            adapter = null;
        }
    }

    /**
     * searchQuery is cleared, so the same text can be searched again.
     */
    public void resetSearch() {
        // With searchQuery empty, updateVisibility takes its clearing branch whatever code is
        // passed, so the list empties and the loading container shows.
        searchQuery = "";
        updateVisibility(0);
    }



    /**
     * Ignores empty text and a repeat of the current query. searchQuery is set before the request
     * so the response handler can tell whether a newer search has replaced this one.
     */
    public void search(String query){
        if(query.length() == 0 || searchQuery.equals(query)){
            return;
        }
        // The request builder and the view update both need a context, so a detached fragment does
        // nothing.
        if(getContext() == null){
            return;
        }
        searchQuery = query;
        // Old rows are removed before loading shows; the adapter is notified only once the
        // response has been parsed, while the list is hidden.
        items.clear();
        updateVisibility(0);

        JsonRequestBuilder.create(getContext())
                .setUrl("https://service.example/backend/apis/android/jalrerix/jalrerix_search_hastag_query.php")
                .addParam("search_query" , query)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Stops when the fragment has been destroyed or a different query has been
                        // accepted since, so old results never mix into new ones.
                        if(adapter == null || !query.equals(searchQuery)){
                            return;
                        }

                        try {
                            JSONObject result = new JSONObject(response);
                            JSONArray videoResult = result.getJSONArray("search_result");

                            //Results section
                            for(int i = 0 ; i < videoResult.length() ; i++){
                                // If the fragment detaches mid-parse the loop stops, and the rows
                                // already added are kept.
                                if(getContext() == null){
                                    break;
                                }
                                items.add(new FeedItem(getContext(), videoResult.getJSONObject(i)));
                            }

                            adapter.notifyDataSetChanged();
                            // An empty array shows the no-result message; one or more rows show
                            // the list.
                            if(items.size() > 0){
                                updateVisibility(2);
                            }else{
                                updateVisibility(1);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing search_result key shows the
                            // unstable-network state.
                            e.printStackTrace();
                            updateVisibility(3);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Any request error shows the unstable-network state.
                        updateVisibility(3);
                    }
                })
                .send();

    }

}
