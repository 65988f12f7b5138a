/*
 * Shows the paged, searchable list of accounts for the profile whose id comes in the fragment
 * arguments, fetched through the following init and extension scripts. onCreateView binds the
 * views, attaches the list and calls loadFollowers. parseFollowers refills the shared followers
 * list and picks the blank state through updateBlankState. Scrolling to the end calls
 * loadMoreFollowers, whose page is appended by parseMoreFollowers. searchGeneration ties each page
 * response to the first-page load it followed, so a page that arrives after a new search is
 * dropped. setKeyword debounces searches with a 600 ms timer, and onDestroy cancels that timer.
 */
package app.follow;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.FriendRecommendation.FriendRecommendationActivity;
import com.daltetec.sestyc.Objects.FollowerFollowing;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowingFragment extends Fragment {

    private RecyclerView followerList, recommendationList;
    private ProgressBar progressBar, friendProgressBar;
    private LinearLayout blankContainer, friendRecommendationContainer;
    private ImageView blankImage;
    private TextView blankTitle, blankMessage, seeAllButton;
    private LottieAnimationView blankAnimation;

    /**
     * Renders followers; every change to that list in this class is followed by a notify call on
     * this adapter.
     */
    private FollowerAdapter followerAdapter;
    private UserPrefs session;

    private SuggestionAdapter recommendationAdapter;
    /**
     * Filled only by loadFriendRecommendations, capped at ten entries.
     */
    private final ArrayList<UserProfile> recommendations = new ArrayList<>();
    /**
     * Backing list of followerAdapter: real entries, plus a loading placeholder that, when
     * present, is the last row.
     */
    private final ArrayList<FollowerFollowing> followers = new ArrayList<>();
    /**
     * hasMore comes from the last response; loading blocks a second page request while one is in
     * flight.
     */
    private boolean hasMore = true, loading = false;
    /**
     * lastLoadedUserId is the paging cursor returned by each response; an empty keyword means the
     * list is unfiltered.
     */
    private String lastLoadedUserId = "0", profileUserId = "", keyword = "";
    /**
     * Debounce timer of scheduleSearch, also cancelled in onDestroy.
     */
    Timer refreshTimer;
    /**
     * Raised by each first-page load, so a page response started before it is dropped.
     */
    private int searchGeneration = 0;

    /**
     * Callers notify the adapter afterwards, so this does not.
     */
    private void addLoadingPlaceholder() {
        // Item type 102 marks the loading placeholder
        followers.add(new FollowerFollowing(102));
    }

    @SuppressLint("SetTextI18n")
    private void updateBlankState(boolean isBlank, int blankType) {
        // Reassigned on every call, so the see-all button works whichever blank state ends up
        // shown.
        seeAllButton.setOnClickListener(v -> openFriendRecommendations(v));

        if (isBlank) {
            blankContainer.setVisibility(View.VISIBLE);
            followerList.setVisibility(View.GONE);
            // getContext is null once the fragment is detached; the container is still shown but
            // its texts are left unchanged.
            if (getContext() != null) {
                if (blankType == 0) {
                    // Blank type 0 = data not loaded because some problem (eg: unstable connection or server error)
                    blankImage.setVisibility(View.VISIBLE);
                    blankAnimation.setVisibility(View.GONE);
                    blankImage.setImageResource(R.drawable.blank_unstable_connection);
                    blankTitle.setText(getContext().getString(R.string.unstable_connection));
                    blankMessage.setText(getContext().getString(R.string.unstable_connection_message));
                    friendRecommendationContainer.setVisibility(View.GONE);

                } else if (blankType == 1) {
                    // Blank type 1 = data loaded but list blank (No followers or no search result)
                    if (keyword.length() == 0) {
                        friendRecommendationContainer.setVisibility(View.VISIBLE);
                        blankImage.setVisibility(View.GONE);
                        blankAnimation.setVisibility(View.GONE);
                        blankTitle.setText(getContext().getString(R.string.blank_profile_no_followers));
                        blankMessage.setText(getContext().getString(R.string.blank_profile_no_follower_suggest_message));
                        blankMessage.setVisibility(View.VISIBLE);
                        loadFriendRecommendations();
                        setupRecommendationList(recommendationList);

                    } else {
                        friendRecommendationContainer.setVisibility(View.GONE);
                        blankImage.setVisibility(View.GONE);
                        blankAnimation.setVisibility(View.VISIBLE);
                        // The title is built as start text, the keyword, then end text.
                        blankTitle.setText(getString(R.string.explore_search_no_result_start) + keyword + getString(R.string.explore_search_no_result_end));
                        blankMessage.setText(getContext().getString(R.string.message_search_not_found));
                    }
                }
            }

        } else {
            blankContainer.setVisibility(View.GONE);
            followerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the page after lastLoadedUserId and tags it with the generation current at send
     * time.
     */
    private void loadMoreFollowers() {
        if (getContext() != null) {
            loading = true;
            final int generation = searchGeneration;
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social.example/api/apis/android/profile/profile_following_extension_script.php")
                    .addParam("profile_user_id", profileUserId)
                    .addParam("last_loaded_user_id", lastLoadedUserId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // Example: a page request sent at generation 1, then a keystroke makes
                            // loadFollowers raise it to 2; the reply sees 1 != 2 and is discarded,
                            // clearing loading so paging can resume.
                            if (generation != searchGeneration) {
                                loading = false;
                                return;
                            }
                            removeLoadingPlaceholders();
                            parseMoreFollowers(response);
                            loading = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // Only loading is cleared; the placeholder stays, so scrolling to it
                            // sends the page request again.
                            loading = false;
                        }
                    }).send();
        }
    }

    /**
     * Appends one page and notifies only the new range. Example: 19 rows after removal, 10 kept,
     * remaining_user 3: a placeholder makes 30 rows and notifyItemRangeInserted(19, 11).
     */
    private void parseMoreFollowers(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray followersArr = object.getJSONArray("follower_list");
            int start = followers.size();
            for (int i = 0; i < followersArr.length(); i++) {
                JSONObject followerObj = followersArr.getJSONObject(i);
                // Both branches drop entries whose id equals profileUserId, because on the user's
                // own profile that id and the session id are the same.
                if (profileUserId.equals(session.getUserId())) { // If this is my own profile
                    FollowerFollowing follower = new FollowerFollowing(followerObj);
                    if (!follower.getUserId().equals(session.getUserId())) { // Make sure the user didn't follow himself
                        followers.add(follower);
                    }
                } else { // Others profile
                    // Skip the profile owner's own entry
                    FollowerFollowing follower = new FollowerFollowing(followerObj);
                    if (!follower.getUserId().equals(profileUserId)) {
                        followers.add(follower);
                    }
                }
            }
            // getString and getInt throw JSONException on a missing key, caught below.
            lastLoadedUserId = object.getString("last_loaded_user_id");

            int remainingUser = object.getInt("remaining_user");
            if (remainingUser > 0) {
                hasMore = true;
                addLoadingPlaceholder();
            } else {
                hasMore = false;
            }
            followerAdapter.notifyItemRangeInserted(start, followers.size() - start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list with the first page, then chooses between showing the list and a
     * blank state.
     */
    private void parseFollowers(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray followersArr = object.getJSONArray("follower_list");
            followers.clear();
            for (int i = 0; i < followersArr.length(); i++) {
                JSONObject followerObj = followersArr.getJSONObject(i);
                if (profileUserId.equals(session.getUserId())) { // My own profile
                    FollowerFollowing follower = new FollowerFollowing(followerObj);
                    if (!follower.getUserId().equals(session.getUserId())) { // Make sure the user didn't follow himself
                        followers.add(follower);
                    }
                } else { // Others profile
                    // Skip the profile owner's own entry
                    FollowerFollowing follower = new FollowerFollowing(followerObj);
                    if (!follower.getUserId().equals(profileUserId)) {
                        followers.add(follower);
                    }
                }
            }
            lastLoadedUserId = object.getString("last_loaded_user_id");

            // An empty page ends paging whatever remaining_user says; with a keyword only one page
            // is shown.
            if (followersArr.length() > 0) {
                int remainingUser = object.getInt("remaining_user");
                if (remainingUser > 0) {
                    if (keyword.length() == 0) {
                        hasMore = true;
                        addLoadingPlaceholder();
                    } else {
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            } else {
                hasMore = false;
            }

            followerAdapter.notifyDataSetChanged();
            // Counted after filtering, so a page holding only the owner's own entry still counts
            // as blank.
            boolean isBlank = followers.size() == 0;
            updateBlankState(isBlank, 1);  // Blank type 1 = data loaded but list blank (No followers or no search result)

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response gets the same screen as a network failure.
            updateBlankState(true, 0); // Blank type 0 = data not loaded because some problem (eg: unstable connection or server error)
        }
    }

    private void loadFollowers() {
        if (getContext() != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Raised before the request goes out, so any page request sent from now on carries the
            // new value.
            searchGeneration++;
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social.example/api/apis/android/profile/profile_following_init_script.php")
                    .addParam("keyword", keyword)
                    .addParam("profile_user_id", profileUserId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);
                            parseFollowers(response);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            updateBlankState(true, 0); // Blank type 0 = data not loaded because some problem (eg: unstable connection or server error)
                        }
                    }).send();
        }
    }

    private void loadFriendRecommendations() {
        JsonRequestBuilder.create(getContext())
                .setUrl("https://social.example/api/apis/android/profile/friend_recommendation.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            recommendations.clear();
                            JSONObject object = new JSONObject(response);
                            JSONArray recommendArr = object.getJSONArray("friend_recommendation");
                            app.util.FeedJsonMapper mapper = new app.util.FeedJsonMapper(getContext());
                            if (recommendArr.length() > 0) {
                                // Caps the list at ten: with 25 entries, indices 0 to 9 are
                                // parsed; with 3, all three.
                                for (int i = 0; i < Math.min(recommendArr.length(), 10); i++) {
                                    recommendations.add(mapper.parseUser(recommendArr.getJSONObject(i)));
                                }
                            }

                            recommendationAdapter.notifyDataSetChanged();
                            friendProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    private void openFriendRecommendations(View view) {
        startActivity(new Intent(getContext(), FriendRecommendationActivity.class));
    }

    /**
     * Walks back from the end, removing trailing placeholders and entries of the signed-in user,
     * and stops at the first other entry. Example: [A, me, placeholder] becomes [A]; an own entry
     * before A stays. The placeholder test comes first, so getUserId is never called on a
     * placeholder row.
     */
    private void removeLoadingPlaceholders() {
        for (int i = followers.size() - 1; i >= 0; i--) {
            if (followers.get(i).getItemType() == 102 // If item is loading placeholder
                    || followers.get(i).getUserId().equals(session.getUserId())) // If item is users own object
            {
                followers.remove(i);
                // Removing from the end leaves lower indices unchanged, so each notified index
                // stays valid.
                followerAdapter.notifyItemRemoved(i);
            } else {
                break;
            }
        }
    }

    private void setupFollowerList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        followerList.setLayoutManager(layoutManager);
        followerList.setItemAnimator(new DefaultItemAnimator());
        followerList.setAdapter(followerAdapter);
        followerList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        followerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging runs only for the unfiltered list that has rows, and only while more
                // remain and no request is in flight.
                if (followers.size() > 0 && keyword.length() == 0) {
                    if (hasMore && !loading) {
                        // Example: with 20 rows, the next page loads once position 19 is visible.
                        if (layoutManager.findLastVisibleItemPosition() >= followers.size() - 1) {
                            loadMoreFollowers();
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates a fresh adapter on each call, replacing any earlier one on this list.
     */
    private void setupRecommendationList(RecyclerView recommendationList) {
        recommendationList.setNestedScrollingEnabled(false);
        recommendationAdapter = new SuggestionAdapter(getContext(), recommendations);
        recommendationList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recommendationList.setHasFixedSize(true);
        recommendationList.setAdapter(recommendationAdapter);
        recommendationList.setNestedScrollingEnabled(false);
    }

    /**
     * Debounces keyword changes: each call drops the pending timer, so only a keyword left
     * unchanged for 600 ms reloads. A successful run cancels its own timer, so the load happens
     * once.
     */
    private void scheduleSearch() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                // The task runs on the timer thread, so the list and views are touched only on the
                // UI thread. With no activity a run does nothing, and the timer remains until the
                // next call or onDestroy.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Old rows are cleared before the request, so they never show under the
                        // new keyword.
                        followers.clear();
                        followerAdapter.notifyDataSetChanged();
                        loadFollowers();
                        refreshTimer.cancel();
                    });
                }
            }
        }, 600, 600);
    }

    // Search the profile user's following by keyword
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        scheduleSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.follower_fragment, container, false);

        // getArguments returns null if no bundle was set, so the fragment must be created with one
        // that carries profile_user_id.
        profileUserId = getArguments().getString("profile_user_id");

        // Supplies the signed-in user's id for the parser filters and removeLoadingPlaceholders.
        session = new UserPrefs(getContext());

        followerAdapter = new FollowerAdapter(getContext(), followers);
        followerList = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        friendProgressBar = root.findViewById(R.id.progressBarFriend);
        blankContainer = root.findViewById(R.id.blankContainer);
        blankImage = root.findViewById(R.id.blankImage);
        blankAnimation = root.findViewById(R.id.lottieAnimationView);
        blankTitle = root.findViewById(R.id.blankTitle);
        blankMessage = root.findViewById(R.id.blankMessage);

        recommendationList = root.findViewById(R.id.recycler_view_recommendation_friend);
        friendRecommendationContainer = root.findViewById(R.id.friendRecommendationContainer);
        seeAllButton = root.findViewById(R.id.privateAccountSeeAllButton);

        // Must follow the view lookups: setup needs followerList and followerAdapter, and
        // loadFollowers shows progressBar.
        setupFollowerList();
        loadFollowers();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows whenever the fragment comes back to the foreground.
        followerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending debounced search, so no task runs after the fragment is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }
}
