/*
 * Runs a combined search and lays out the response as sections in a vertical RecyclerView: a user
 * header, user rows and a user expand row, the same three for hashtags, then video rows and a
 * video expand row. search records the query, clears the shared items list and shows loading
 * before posting the request; onSuccess builds the rows, and updateVisibility chooses which of
 * four containers is visible. The host activity must implement SearchListener: onAttach casts it,
 * and the expand and section callbacks forward to it. Video and profile taps open other screens,
 * with a window of up to five videos cut by paginate.
 */
package app.jalrerix.search;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class JalrerixSearchFragment extends Fragment {

    /**
     * Callbacks the host activity receives: expand taps become onClearSearch, first-section taps
     * onRetry and second-section taps onUnstable.
     */
    public interface SearchListener{
        void onClearSearch();

        void onRetry();

        void onUnstable();
    }


    /**
     * Set in onAttach and used without a null check by itemListener, so row callbacks assume the
     * fragment has been attached.
     */
    private SearchListener listener;
    /**
     * Given to the adapter by reference, so it is only cleared and refilled in place, with
     * notifyDataSetChanged after changes.
     */
    private final ArrayList<FeedItem> items = new ArrayList<>();
    private SearchResultAdapter adapter;
    private UserPrefs userPrefs;

    private RecyclerView resultsList;
    private RelativeLayout noResultContainer , loadingContainer , unstableContainer;
    private TextView noResultText;

    /**
     * Last accepted query, empty when no search is active; used to drop stale responses and errors
     * and to build the no-result message.
     */
    String searchQuery = "";


    public JalrerixSearchFragment() {
        // Required empty public constructor
    }

    /**
     * Codes: 0 loading, 1 no result, 2 results, 3 unstable network, and any unlisted value also
     * shows results. An empty query overrides the code: items are cleared and loading is shown, or
     * nothing happens when the adapter is null.
     */
    @SuppressLint("SetTextI18n")
    private void updateVisibility(int number){
        if(searchQuery.length() == 0){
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
                    // The message is the start string, the raw query, then the end string.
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
     * Row-level actions from SearchResultAdapter; expand and section taps go to the host listener,
     * and the rest open screens from here.
     */
    SearchResultAdapter.SearchActionListener itemListener = new SearchResultAdapter.SearchActionListener() {
        @Override
        public void onExpandClicked() {
            listener.onClearSearch();
        }

        @Override
        public void onVideoSelected(ArrayList<JalrerixContent> jalrerixContents, int selectedPosition) {
            // A detached fragment has no activity for the intent or the transition, so the tap is
            // ignored.
            if(getActivity() == null){
                return;
            }

            // At most five videos starting at the tapped one are passed, with an extension URL
            // carrying the URL-encoded current query.
            ArrayList<JalrerixContent> paginated = paginate(jalrerixContents , selectedPosition , 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity() , paginated , true , searchQuery ,
                    "https://service.example/backend/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=" + Uri.encode(searchQuery));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);
        }

        @Override
        public void onSeeAllRequested(int position) {
            // position indexes the shared list and is read before the context check.
            FeedItem feedItem = items.get(position);

            try {
                if (getContext() == null) {

                    return;
                }
                // Hashtag rows (type 104) open the hashtag screen. Other rows store their contents
                // through TransportStorage and then open the video search screen with the row
                // title; an IOException from the write is printed and no screen opens.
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
            // Extras carry the user's id, display name and picture to the profile screen, which
            // opens with no animation.
            Intent intent = new Intent(getActivity() , OtherProfileActivity.class);
            intent.putExtra("user_id" , jalrerixUser.getUserId());
            intent.putExtra("display_name" , jalrerixUser.getDisplayName());
            intent.putExtra("display_picture" , jalrerixUser.getDisplayPicture());
            startActivity(intent);
            getActivity().overridePendingTransition(0 , 0);
        }

        @Override
        public void onFirstSectionClicked() {
            listener.onRetry();
        }

        @Override
        public void onSecondSectionClicked() {
            listener.onUnstable();
        }
    };


    /**
     * Taps on a single video inside a row: selectedIndex is the row in items, and
     * absoluteSelectedIndex is the video's place in that row's own list.
     */
    JalrerixVideoAdapter.OnVideoClickListener actionListener = new JalrerixVideoAdapter.OnVideoClickListener() {
        @Override
        public void onVideoClick(int selectedIndex, int absoluteSelectedIndex) {
            if(getActivity() == null){
                return;
            }

            FeedItem feedItem = items.get(selectedIndex);
            ArrayList<JalrerixContent> paginated;
            // Shadows the field; from here on items is the list of videos to play.
            ArrayList<JalrerixContent> items = new ArrayList<>();
            String query;
            String extensionUrl;

            // Row type decides list, query and extension URL: 101 and 103 use the row contents
            // with the current query, or the title when none is active; 104 uses the hashtag's
            // videos with a # prefix; 102 uses the user's videos with an @ prefix and a profile
            // URL keyed by user id. Other types leave the list empty, so the next screen gets no
            // videos and the general extension URL.
            if(feedItem.getType() == 101 || feedItem.getType() == 103){
                items.addAll(feedItem.getContents());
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

            // The window starts inside the row's video list, e.g. absolute index 2 in a list of 4
            // passes indices 2 and 3, because 2 + 5 is not below 4.
            paginated = paginate(items , absoluteSelectedIndex , 5);
            Intent intent = JalrerixIntents.secondaryIntentWithExtension(getActivity() , paginated , true , query ,
                    extensionUrl);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up , R.anim.slide_out_up);


        }
    };


    /**
     * Copies up to paginationPickSize items from startingPosition, stopping at the list end: with
     * pick 5, size 12 and start 3 give indices 3 to 7. When start plus pick equals the size, the
     * second branch still returns five, and a start at or past the end gives an empty list.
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



    /**
     * Ignores empty text and a repeat of the current query; searchQuery is updated before the
     * request so late responses and errors can be matched against it.
     */
    public void search(String query){
        if(query.length() == 0 || searchQuery.equals(query)){
            return;
        }
        if(getContext() == null){
            return;
        }
        searchQuery = query;
        items.clear();
        updateVisibility(0);

        // Sends the query as the search_query parameter to the combined search endpoint.
        JsonRequestBuilder.create(getContext())
                .setUrl("https://service.example/backend/apis/android/jalrerix/jalrerix_search_query.php")
                .addParam("search_query" , query)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // A response arriving after onDestroy, or for an older query, is dropped.
                        if(adapter == null || !query.equals(searchQuery)){
                            return;
                        }

                        try {
                            // All three arrays must be present; a missing key throws
                            // JSONException, and the catch shows the unstable state.
                            JSONObject result = new JSONObject(response);
                            JSONArray userResult = result.getJSONArray("search_result_user");
                            JSONArray hastagResult = result.getJSONArray("search_result_hastag");
                            JSONArray videoResult = result.getJSONArray("search_result");

                            //User section
                            if(userResult.length() > 0){
                                // Section headers and expand labels are objects keyed by language,
                                // read with the value of the lang string resource; each is added
                                // only when its section has results.
                                items.add(new FeedItem(result.getJSONObject("title_user").getString(getString(R.string.lang))));
                            }

                            for(int i = 0 ; i < userResult.length() ; i++){
                                // A detach mid-parse stops the loop, and the rows already added
                                // stay.
                                if(getContext() == null){
                                    break;
                                }
                                items.add(new FeedItem(getContext() , userResult.getJSONObject(i)));
                            }

                            //Adding expansion if any user
                            if(userResult.length() > 0){
                                // Expand rows carry a type code: 201 users, 202 hashtags, 203
                                // videos. Example: 2 users, 0 hashtags and 3 videos give header, 2
                                // users, expand, 3 videos, expand, for 8 rows in all.
                                items.add(new FeedItem(result.getJSONObject("search_user_expand").getString(getString(R.string.lang)) , 201));
                            }

                            //Hastag section
                            if(hastagResult.length() > 0){
                                items.add(new FeedItem(result.getJSONObject("title_hastag").getString(getString(R.string.lang))));
                            }

                            for(int i = 0 ; i < hastagResult.length() ; i++){
                                if(getContext() == null){
                                    break;
                                }
                                items.add(new FeedItem(getContext(), hastagResult.getJSONObject(i)));
                            }

                            //Adding expansion if hastags
                            if(hastagResult.length() > 0){
                                items.add(new FeedItem(result.getJSONObject("search_hastag_expand").getString(getString(R.string.lang)) , 202));
                            }

                            //Videos section
                            for(int i = 0 ; i < videoResult.length() ; i++){
                                if(getContext() == null){
                                    break;
                                }
                                items.add(new FeedItem(getContext(), videoResult.getJSONObject(i)));
                            }

                            //Adding expansion if videos
                            if(videoResult.length() > 0){
                                // Videos have no header row; only this expand row follows them.
                                items.add(new FeedItem(result.getJSONObject("search_videos_expand").getString(getString(R.string.lang)) , 203));
                            }

                            adapter.notifyDataSetChanged();
                            // The list is non-empty exactly when at least one section had results,
                            // since headers and expand rows are added only alongside results.
                            if(items.size() > 0){
                                updateVisibility(2);
                            }else{
                                updateVisibility(1);
                            }
                        } catch (JSONException | IllegalStateException e) {
                            // getString throws IllegalStateException once the fragment is no
                            // longer attached; like malformed JSON, it ends in the unstable state.
                            e.printStackTrace();
                            updateVisibility(3);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Errors for a query that has since been replaced are ignored.
                        if(!query.equals(searchQuery)){
                            return;
                        }
                        updateVisibility(3);
                    }
                })
                .send();

    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity that implements SearchListener; either failed cast
        // throws ClassCastException, and attaching fails.
        Activity activity =(Activity) context;
        try {
            listener = (SearchListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException("should implement onStickerSelected");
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

        // The adapter gets the shared list and both listeners.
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
        // Releasing and nulling the adapter makes later responses return early; both listener
        // fields are then nulled as well.
        super.onDestroy();
        if(adapter != null){
            adapter.destroy();
            adapter = null;
        }
        if(itemListener != null){
            itemListener = null;
        }
        if(actionListener != null){
            actionListener = null;
        }
    }

    /**
     * searchQuery is cleared, so the same text can be searched again.
     */
    public void resetSearch() {
        // An empty query sends updateVisibility into its clearing branch whatever code is passed.
        searchQuery = "";
        updateVisibility(0);
    }
}
