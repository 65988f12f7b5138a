/*
 * Shows the paged, searchable list of accounts for the profile whose id comes in the fragment
 * arguments, fetched through the follower init and extension scripts. onCreateView binds the
 * views, attaches the list and calls loadFollowers. parseFollowers refills the shared followers
 * list from the response and picks the blank state through updateBlankState. Scrolling to the last
 * row calls loadMoreFollowers, and parseMoreFollowers appends that page once the trailing loading
 * placeholder is gone. setKeyword restarts a 600 ms timer that reloads the first page filtered by
 * the keyword; paging is off while a keyword is set, and an empty unfiltered list shows friend
 * recommendations instead.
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

public class FollowerFragment extends Fragment {

    private RecyclerView followerList, recommendationList;
    private ProgressBar progressBar, friendProgressBar;
    private LinearLayout blankContainer,friendRecommendationContainer;
    private ImageView blankImage;
    private TextView blankTitle,blankMessage, seeAllButton;
    private LottieAnimationView blankAnimation;

    /**
     * Renders followers; every change to that list in this class is followed by a notify call on
     * this adapter.
     */
    private FollowerAdapter followerAdapter;
    private UserPrefs session;

    private SuggestionAdapter recommendationAdapter;
    /**
     * Filled only by loadFriendRecommendations, which keeps at most ten entries.
     */
    private final ArrayList<UserProfile> recommendations = new ArrayList<>();
    /**
     * Backing list of followerAdapter: real entries, plus a loading placeholder that, when
     * present, is the last row.
     */
    private final ArrayList<FollowerFollowing> followers = new ArrayList<>();
    /**
     * hasMore comes from the last response's remaining_user; loading is true while a page request
     * is in flight, so the scroll listener never sends a second one.
     */
    private boolean hasMore = true, loading = false;
    /**
     * lastLoadedUserId is the paging cursor, replaced from every response and starting at "0"; an
     * empty keyword means the list is unfiltered.
     */
    private String lastLoadedUserId = "0", profileUserId = "", keyword = "";

    /**
     * Debounce timer of scheduleSearch; each keyword change cancels and replaces it.
     */
    Timer refreshTimer;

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
            // its texts are left as they were.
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
                        // The adapter is created here before the request, so the response always
                        // has an adapter to notify.
                        setupRecommendationList(recommendationList);
                        loadFriendRecommendations();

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
     * Requests the page after lastLoadedUserId. loading stays true until one of the callbacks
     * clears it; the scroll listener reads it.
     */
    private void loadMoreFollowers() {
        if (getContext() != null) {
            loading = true;
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social.example/api/apis/android/profile/profile_follower_extension_script.php")
                    .addParam("profile_user_id", profileUserId)
                    .addParam("last_loaded_user_id", lastLoadedUserId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The placeholder is removed first, so new rows follow the last real
                            // entry and the insert range in parseMoreFollowers leaves it out.
                            removeLoadingPlaceholders();
                            parseMoreFollowers(response);
                            loading = false;
                        }
                        @Override
                        public void onError(Context context, VolleyError error) {
                            // hasMore keeps its value, so scrolling to the end again sends the
                            // page request again.
                            removeLoadingPlaceholders();
                            loading = false;
                        }
                    }).send();
        }
    }

    /**
     * Appends one page and notifies only the new range. Example: 19 entries left after the
     * placeholder is removed, 10 kept from the page, remaining_user 5: a new placeholder gives 30
     * rows and notifyItemRangeInserted(19, 11).
     */
    private void parseMoreFollowers(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray followersArr = object.getJSONArray("follower_list");
            int oldSize = followers.size();
            for (int i = 0; i < followersArr.length(); i++) {
                JSONObject followerObj = followersArr.getJSONObject(i);
                // Both branches drop entries whose id equals profileUserId, because on the user's
                // own profile that id and the session id are the same.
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
            // getString and getInt throw JSONException when a key is missing, which lands in the
            // catch below.
            lastLoadedUserId = object.getString("last_loaded_user_id");

            int remainingUser = object.getInt("remaining_user");
            if (remainingUser > 0) {
                hasMore = true;
                addLoadingPlaceholder();
            } else {
                hasMore = false;
            }
            // The count includes the new placeholder, if one was added.
            followerAdapter.notifyItemRangeInserted(oldSize, followers.size() - oldSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list with the first page and then decides between showing the list and a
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
            // is ever shown.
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
            // Counted after filtering, so a page holding only the profile owner's own entry still
            // counts as blank.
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
            // Stays visible until one of the callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://social.example/api/apis/android/profile/profile_follower_init_script.php")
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

    /**
     * Replaces the recommendation list. friendProgressBar is hidden once the request ends.
     */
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
                            friendProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        friendProgressBar.setVisibility(View.GONE);
                    }
                }).send();
    }

    private void openFriendRecommendations(View view) {
        startActivity(new Intent(getContext(), FriendRecommendationActivity.class));
    }

    /**
     * Walks back from the end and stops at the first real entry, so only trailing placeholders go.
     * Removing from the end leaves lower indices unchanged, so each notifyItemRemoved(i) index
     * stays valid.
     */
    private void removeLoadingPlaceholders() {
        for (int i = (followers.size() - 1); i >= 0; i--) {
            if (followers.get(i).getItemType() == 102) {
                followers.remove(i);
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
                if (followers.size() > 0 && keyword.length() == 0) { // No keyword mean scrolling list without filter
                    if (hasMore && !loading) {
                        // Example: 20 rows, 19 entries plus the placeholder, load the next page
                        // once position 19 is visible.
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
     * unchanged for 600 ms triggers a load. The task cancels its own timer, so it runs once even
     * though it is scheduled at a fixed rate.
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
                // TimerTask runs on the timer thread, so the list and views are touched only
                // inside runOnUiThread. With no activity the timer is just cancelled.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // Old rows are cleared before the request, so they never show under the
                        // new keyword.
                        followers.clear();
                        followerAdapter.notifyDataSetChanged();
                        loadFollowers();
                        refreshTimer.cancel();
                    });
                } else {
                    refreshTimer.cancel();
                }
            }
        }, 600, 600);
    }

    /**
     * Entry point for the host screen's search box. The reload is delayed through scheduleSearch.
     */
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

        // Supplies the signed-in user's id for the self-entry filter in both parsers.
        session = new UserPrefs(getContext());

        // Built before setupFollowerList, which attaches it to the list.
        followerAdapter = new FollowerAdapter(getContext(), followers);
        followerList = root.findViewById(R.id.recyclerView);
        progressBar = root.findViewById(R.id.progressBar);
        friendProgressBar = root.findViewById(R.id.progressBarFriend);
        blankContainer = root.findViewById(R.id.blankContainer);
        blankImage = root.findViewById(R.id.blankImage);
        blankAnimation= root.findViewById(R.id.lottieAnimationView);
        blankTitle = root.findViewById(R.id.blankTitle);
        blankMessage= root.findViewById(R.id.blankMessage);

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
}
