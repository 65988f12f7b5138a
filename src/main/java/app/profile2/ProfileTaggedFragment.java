/*
 * Shows the posts a profile is tagged in as a three-column grid that loads more pages as the user
 * scrolls. The first page is fetched in onCreateView and, on one's own profile, stored locally for
 * use when a later request fails or does not parse. loadPosts rebuilds the shared moments list,
 * and the scroll listener asks for further pages, which appendPosts adds after the trailing
 * markers are removed. Markers are added in groups of three, and their counts fix the adapter
 * insert ranges and the scroll threshold. A tap opens the expanded post view, and a long press
 * opens a preview dialog whose actions TaggedPhotoListener handles.
 */
package app.profile2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.MediaPreviewDialog;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.ProfilePostExpandedActivity;
import com.daltetec.sestyc.LayoutManager.SpannedGridLayoutManagerCustom;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTaggedFragment extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankMessage;
    private TextView blankTitle;
    private UserPrefs userSession;
    private PrefsStore responseCache;
    private FeedJsonMapper momentParser;
    private MomentGridAdapter adapter;
    /**
     * The one list the grid adapter renders: posts followed by marker items. It is only changed in
     * place.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();


    private boolean hasMore = true;
    private String lastLoadedPostId = "0";
    private boolean loadingMore = false;
    /**
     * Package-private so that TaggedPhotoListener can read it; holds the id of the shown profile
     * taken from the arguments.
     */
    String profileUserId = "";


    /**
     * Adds three end markers. It adds the same instance three times, and removeLoadingMarkers
     * removes each occurrence by position.
     */
    private void addEndMarker(){
        Moment endMarkerMoment = new Moment();
        endMarkerMoment.setSecondaryFeedType(1);   // End marker


        moments.add(endMarkerMoment);    // three end markers fill the last row of the grid
        moments.add(endMarkerMoment);
        moments.add(endMarkerMoment);
    }

    /**
     * Adds an end, loading and end marker, then three more end markers from addEndMarker, six
     * items in all; appendPosts and the scroll threshold both count on these six.
     */
    private void addLoadingMarker(){
        Moment endMarkerMoment = new Moment();
        Moment loadingMarkerMoment = new Moment();
        endMarkerMoment.setSecondaryFeedType(1);   // End marker
        loadingMarkerMoment.setSecondaryFeedType(2);   // Loading marker


        moments.add(endMarkerMoment);    // removed again before new content is appended
        moments.add(loadingMarkerMoment);
        moments.add(endMarkerMoment);

        addEndMarker();
    }



    /**
     * blankType 0 shows the connection texts and 1 the no-tagged texts for one's own or another
     * user's profile. With no catch here, a call before the views are found throws to the caller.
     */
    private void showBlankState(boolean isBlank, int blankType){
        if(isBlank){
            blankContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            if(getContext() != null){
                if(blankType == 0){    // Unstable internet connection
                    blankImage.setImageResource(R.drawable.blank_unstable_connection);
                    blankTitle.setText(getContext().getString(R.string.unstable_connection));
                    blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                }else if(blankType == 1){
                    blankImage.setImageResource(R.drawable.blank_profile_tagged);
                    if(profileUserId.equals(userSession.getUserId())){      // Own profile
                        blankTitle.setText(getContext().getString(R.string.blank_profile_no_tagged));
                        blankMessage.setText(getContext().getString(R.string.blank_profile_no_tagged_message));
                    }else{      // Other user profile
                        blankTitle.setText(getContext().getString(R.string.blank_other_profile_no_tagged));
                        blankMessage.setText(getContext().getString(R.string.blank_other_profile_no_tagged_message));
                    }
                }
            }
        }else{
            blankContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Asks for the page after lastLoadedPostId. loadingMore is cleared when the request
     * completes.
     */
    private void loadMoreTagged(){
        // Without an attached context no request is sent, and loadingMore stays false.
        if(getContext() != null){
            loadingMore = true;


            JsonRequestBuilder.create(getContext())
                    .setUrl("https://app.example/app/apis/android/profile/profile_tagged_extension_script.php")
                    .addParam("profile_user_id", profileUserId)
                    .addParam("last_loaded_post_id", lastLoadedPostId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // Markers are removed first so that new posts follow the last real
                            // post and the size-based insert range holds.
                            removeLoadingMarkers();


                            appendPosts(response);

                            loadingMore = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // The markers and the cursor stay in place, so another scroll near the
                            // end retries the same page.
                            loadingMore = false;
                        }
                    })
                    .send();

        }
    }


    /**
     * Adds one page after the existing posts and closes the grid with markers, reporting only the
     * new tail to the adapter.
     */
    private void appendPosts(String response){
        try{
            JSONObject jroot = new JSONObject(response);

            JSONArray momentDataList = jroot.getJSONArray("post_data");

            for(int i = 0; i < momentDataList.length(); i++){
                JSONObject momentData = momentDataList.getJSONObject(i);

                // Create Moment object
                Moment moment = momentParser.parseMoment(momentData);

                moments.add(moment);
                lastLoadedPostId = momentParser.parseMoment(momentData).getPostId();
            }

            int remainingPost = jroot.getInt("remaining_post");     // Remaining post yet to be loaded from the server

            if(remainingPost > 0){
                hasMore = true;
                addLoadingMarker();
                // 12 old posts plus 4 new plus 6 markers make 22 items, so the range starts at 22
                // - 4 - 6 = 12 and covers 10 items.
                adapter.notifyItemRangeInserted(moments.size() - momentDataList.length() - 6, momentDataList.length() + 6);
            }else{
                hasMore = false;
                addEndMarker();
                // With only three end markers, 12 old plus 4 new makes 19 items, so the range
                // starts at 12 and covers 7.
                adapter.notifyItemRangeInserted(moments.size() - momentDataList.length() - 3, momentDataList.length() + 3);
            }


        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Replaces the grid with a first page from a live reply or, when fromCache is true, from the
     * stored copy. An empty page adds no markers and shows the no-tagged state.
     */
    private void loadPosts(String postData, boolean fromCache){
        try{
            JSONObject jroot = new JSONObject(postData);
            JSONArray momentDataList = jroot.getJSONArray("post_data");
            moments.clear();

            for(int i = 0; i < momentDataList.length(); i++){
                JSONObject momentData = momentDataList.getJSONObject(i);

                // Create Moment object
                Moment moment = momentParser.parseMoment(momentData);

                moments.add(moment);
                lastLoadedPostId = momentParser.parseMoment(momentData).getPostId();
            }

            if(momentDataList.length() > 0){
                int remainingPost = jroot.getInt("remaining_post");     // Remaining post yet to be loaded from the server

                if(remainingPost > 0){
                    hasMore = true;
                    addLoadingMarker();
                }else{
                    hasMore = false;
                    addEndMarker();
                }
            }else{
                hasMore = false;
            }

            adapter.notifyDataSetChanged();
            showBlankState(moments.size() == 0, 1);     // 1 = No posts

            // Only parsed replies for one's own profile are stored, keyed by the initial-page
            // endpoint address.
            if(profileUserId.equals(userSession.getUserId())){
                responseCache.writeString("https://app.example/app/apis/android/profile/profile_tagged_init_script.php", postData);
            }


        }catch (JSONException e){
            e.printStackTrace();

            if(!fromCache){
                if(profileUserId.equals(userSession.getUserId()) && responseCache.readString("https://app.example/app/apis/android/profile/profile_tagged_init_script.php").length() > 0){
                    // The stored copy is tried once with fromCache true, so a stored copy that
                    // fails to parse ends in the catch without a further retry.
                    loadPosts(responseCache.readString("https://app.example/app/apis/android/profile/profile_tagged_init_script.php"), true);
                }else{
                    showBlankState(true, 0);    // 0 = Unstable connection
                }
            }
        }

    }

    /**
     * Requests the first page with the progress bar shown. A failed request on one's own profile
     * falls back to the non-empty stored copy; otherwise the connection state is shown.
     */
    private void fetchInitialPosts(){
        if(getContext() != null){
            progressBar.setVisibility(View.VISIBLE);

            try{

                JsonRequestBuilder.create(getContext())
                        .setUrl("https://app.example/app/apis/android/profile/profile_tagged_init_script.php")
                        .addParam("profile_user_id", profileUserId)
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                progressBar.setVisibility(View.GONE);
                                loadPosts(response, false);
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                progressBar.setVisibility(View.GONE);

                                if(profileUserId.equals(userSession.getUserId()) && responseCache.readString("https://app.example/app/apis/android/profile/profile_tagged_init_script.php").length() > 0){
                                    loadPosts(responseCache.readString("https://app.example/app/apis/android/profile/profile_tagged_init_script.php"), true);
                                }else{
                                    showBlankState(true, 0);    // 0 = Unstable connection
                                }

                            }
                        })
                        .send();

            }catch (OutOfMemoryError e){
                // An OutOfMemoryError while building or sending the request is only logged, and
                // the progress bar stays visible.
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the tapped item in the expanded post view, passing the item, the tagged tab title, the
     * profile id and the expanded endpoint address. The zero transition values turn off the switch
     * animation.
     */
    private void openExpanded(int position){
        if(getActivity() != null){
            Intent postExpandedIntent = new Intent(getActivity(), ProfilePostExpandedActivity.class);
            postExpandedIntent.putExtra("initial_item", moments.get(position));
            postExpandedIntent.putExtra("title", getActivity().getString(R.string.profile_tab_tagged));
            postExpandedIntent.putExtra("profile_user_id", profileUserId);
            postExpandedIntent.putExtra("api_url", "https://app.example/app/apis/android/profile/profile_tagged_expanded_script.php");
            startActivity(postExpandedIntent);
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * On a long press, builds a preview dialog for the item and shows it only when it has a
     * window. The listener, attached after show, handles opening and sharing.
     */
    private void openPhotoDialog(int position){
        MediaPreviewDialog postContentDialog = new MediaPreviewDialog(getContext(), moments.get(position), profileUserId, "photos");

        if(postContentDialog.getWindow() != null){
            postContentDialog.show();
        }


        // Set On Photo Click Listener
        postContentDialog.setPhotoPreviewListener(new TaggedPhotoListener(this, postContentDialog));
    }


    /**
     * Method references created with the fragment, so they exist when onCreateView passes them to
     * the adapter.
     */
    MomentGridAdapter.ItemClickListener expandListener = this::openExpanded;
    MomentGridAdapter.ItemLongClickListener photoListener = this::openPhotoDialog;


    /**
     * Removes trailing type 1 and type 2 markers from the end backwards and stops at the first
     * other item, so a list ending in six markers loses all six.
     */
    private void removeLoadingMarkers(){
        int endIndex = moments.size() - 1;

        // Removes loading markers
        for(int i = endIndex; i >= 0; i--){
            if(moments.get(i).getSecondaryFeedType() == 2 || moments.get(i).getSecondaryFeedType() == 1){   // Start from the last index (end marker / loading marker), keep removing until reaching a moment feed type
                moments.remove(i);
                // Removing from the tail leaves earlier positions as they are, so each index
                // passed to the adapter is still valid.
                adapter.notifyItemRemoved(i);
            }else{
                return;
            }
        }
    }


    /**
     * A three-column vertical spanned grid on the shared adapter, with a scroll listener for
     * paging.
     */
    private void setupRecyclerView(){
        SpannedGridLayoutManagerCustom layoutManager = new SpannedGridLayoutManagerCustom(
                SpannedGridLayoutManagerCustom.Orientation.VERTICAL,
                3); // Number of columns

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(hasMore){
                    if(!loadingMore){
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // With 10 posts plus six markers the list has 16 items, so a request
                        // starts once position 10, the first marker, is visible.
                        int totalItemCount = moments.size();

                        if(lastVisibleItemPosition >= totalItemCount - 6){      // loading snippet + end marker is occupying 6 position in the grid
                            loadMoreTagged();
                        }
                    }
                }
            }
        });

    }



    public ProfileTaggedFragment() {
        // Required empty public constructor
    }

    /**
     * Empties the grid and fetches the first page again. There are no null checks here, so a call
     * before onCreateView throws, and the catch logs it.
     */
    public void refresh() {
        try {
            moments.clear();
            adapter.notifyDataSetChanged();
            showBlankState(false, 0);

            progressBar.setVisibility(View.VISIBLE);

            fetchInitialPosts();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls smoothly to the top only when the adapter holds more than two items and the list and
     * layout manager exist.
     */
    public void scrollToTop() {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 2 && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.profile_fragment_tagged, container, false);

        // Without a context the plain layout is returned, with no fields set and no request sent.
        if(getContext() == null){
            return view;
        }

        // The arguments bundle must hold profile_user_id; without a bundle this line throws.
        profileUserId = getArguments().getString("profile_user_id");
        userSession = new UserPrefs(getContext());
        responseCache = new PrefsStore(getContext());
        momentParser = new FeedJsonMapper(getContext());

        adapter = new MomentGridAdapter(getContext(), moments, expandListener, photoListener);

        recyclerView = view.findViewById(R.id.recyclerView);
        progressBar = view.findViewById(R.id.progressBar);
        blankContainer = view.findViewById(R.id.blankContainer);
        blankImage = view.findViewById(R.id.blankImage);
        blankMessage = view.findViewById(R.id.blankMessage);
        blankTitle = view.findViewById(R.id.blankTitle);


        // setupRecyclerView needs the adapter and views set above, and fetchInitialPosts uses the
        // progress bar.
        setupRecyclerView();
        fetchInitialPosts();


        return view;
    }
}
