/*
 * Builds and runs the home feed screen: a vertical list made from one JSON reply that holds posts,
 * stories, live streams, friend recommendations and jalrerix content, plus extra pages of posts
 * fetched as the user scrolls. onCreateView wires the views, the two tabs and the adapter, then
 * schedules loadFeed. loadFeed asks for either the following or the recommended feed, and
 * parseHomeData turns the reply into rows in the moments list that the adapter renders.
 * loadMoreMoments adds pages when a footer row is near the bottom, and AdManager supplies native
 * ads placed near the end of each batch. The host activity must implement HomeCallbacks, and the
 * last reply is stored so that a failed silent load can fall back to it.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.ActivityHelper;
import app.util.AdManager;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.FeedJsonMapper;
import app.util.InboxCounter;
import app.util.JsonRequestBuilder;
import app.util.MomentVideoPlayer;
import app.util.PrefsStore;
import app.util.UserPrefs;

import app.cache.HomeDataCache;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import navigation.ActivityNavigator;
import app.share.SharePostSheet;
import app.story.StoryImageStore;
import app.story.StoryListUtils;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.NotificationActivities.NotificationActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.AdViewBinder;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.UserProfile;
import com.daltetec.sestyc.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import feed.HomeFeedAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement HomeCallbacks, or onAttach throws ClassCastException.
 */
public class HomeFragment extends Fragment {

    /**
     * Requests this fragment hands to its host: open the story player with the story ads, pass on
     * feed events, open the navigation drawer and open jalrerix content.
     */
    public interface HomeCallbacks {
        void openStories(ArrayList<StoryData> stories, int storyIndex, ArrayList<StoryAd> storyAds);
        void onFeedEvent();
        void openDrawer();
        void openJalrerix(ArrayList<JalrerixContent> mContentArrayList);
    }

    /**
     * Set in onAttach from the host activity and used by the story, drawer, jalrerix and feed
     * event callbacks.
     */
    HomeCallbacks listener;
    private UserPrefs session;
    private InboxCounter notificationCounter;
    /**
     * Holds the last home reply under HOME_SCREEN_DATA_JSON, which loadFeed reads when a
     * non-refresh request fails.
     */
    private PrefsStore cache;

    TabLayout tabLayout;
    AppBarLayout appBarLayout;
    /**
     * Created in onCreateView and released in onPause and onDestroy through releasePlayer.
     */
    private MomentVideoPlayer playerManager;
    private RecyclerView recyclerView;
    private PullRefreshLayout refreshLayout;
    private ShimmerFrameLayout shimmerLayout;
    MaterialCardView inboxBadge;
    TextView notificationCountText;
    ImageView menuButton;
    private ImageView notificationIcon;
    ImageView jalrerixButton;

    private boolean pendingRefresh = false;
    /**
     * True while tab 0 is selected; loadFeed and loadMoreMoments use it to pick the following
     * endpoints over the recommended ones.
     */
    private boolean followingMode = false;
    /**
     * Rows handed to the adapter at creation. It holds posts as well as placeholder rows marked by
     * a feed type or a secondary feed type, and each change here is followed by a notify call on
     * the adapter.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    /**
     * Data for the story row. parseHomeData adds an empty StoryData first, then the server stories
     * and live streams, and then reorders the list with StoryListUtils.orderStories.
     */
    private final ArrayList<StoryData> stories = new ArrayList<>();
    private final ArrayList<StoryData> liveStories = new ArrayList<>();
    /**
     * Filled by parseHomeData and cleared by loadFeed only after a successful refresh.
     */
    private final ArrayList<UserProfile> friendRecommendations = new ArrayList<>();
    /**
     * Replaced on each parse and by setJalrerixContents, and extended at the front by
     * prependJalrerixContent; both the feed row and the action bar button read it.
     */
    private final ArrayList<JalrerixContent> jalrerixContents = new ArrayList<>();

    private HomeFeedAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Guard that allows one page request at a time; it is cleared on success, on a parse error and
     * on a network error.
     */
    boolean loadingMore = false;

    boolean autoRefresh = true;
    /**
     * Records whether the latest loadFeed call was a refresh.
     */
    boolean refreshRequested = true;

    boolean jalrerixVisible = false;
    /**
     * Flips between 0 and 1 on each successful refresh.
     */
    private int loadCount = 0;

    /**
     * Set once a home reply has no_latest_post equal to 1; nothing in this class resets it, and
     * hasNoLatestPost reads it.
     */
    boolean noLatestPost = false;
    private AdManager adManager;

    // region LifeCycle
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video player so playback ends with the fragment.
        releasePlayer();
    }

    /**
     * True between onPause and onResume.
     */
    private boolean isPaused = false;

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
        // Playback stops each time the fragment leaves the foreground.
        releasePlayer();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
        getContext();

        // Rebinds the first row of feed type 1000, if one exists, so it shows the current state.
        refreshPromptItem();

        // The count comes from InboxCounter and is read again on every resume.
        updateNotificationBadge();

        // The first two rows are the story holder and the type 700 row built in parseHomeData.
        // Only the jalrerix row and rows from index 2 onward are rebound on resume.
        if (adapter.getItemCount() > 2) {
            adapter.notifyItemChanged(adapter.getJalrerixPosition());
            adapter.notifyItemRangeChanged(2, adapter.getItemCount()-2);
        }
    }

    /**
     * Expands the app bar and scrolls smoothly to row 0; nothing scrolls while the adapter holds
     * two rows or fewer.
     */
    public void scrollToTop() {
        if (appBarLayout != null) appBarLayout.setExpanded(true);

        if (recyclerView != null && adapter != null && adapter.getItemCount() > 2 && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast sits outside the try, so a context that is not an Activity fails here before
        // the HomeCallbacks check.
        Activity activity = (Activity) context;
        try {
            listener = (HomeCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }
    // endregion

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_fragment_home, container, false);
        // Without an attached context, the inflated layout comes back with no views bound and no
        // adapter set up.
        if (getContext() == null) return rootView;

        notificationIcon = rootView.findViewById(R.id.drawerNotification);
        getContext();
        session = new UserPrefs(getContext());
        notificationCounter = new InboxCounter(getContext());
        cache = new PrefsStore(getContext());

        playerManager = new MomentVideoPlayer(getActivity());
        menuButton = rootView.findViewById(R.id.actionBarMenu);
        ImageView notificationButton = rootView.findViewById(R.id.actionBarNotification);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        shimmerLayout = rootView.findViewById(R.id.shimmerView);
        inboxBadge = rootView.findViewById(R.id.inboxNotification);
        notificationCountText = rootView.findViewById(R.id.notificationCount);
        jalrerixButton = rootView.findViewById(R.id.actionBarJalrerix);
        appBarLayout = rootView.findViewById(R.id.appBarLayout);

        // The shimmer placeholder stays visible until parseHomeData finishes a reply.
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);

        // The adapter gets the row, story, live story and recommendation lists. momentListener is
        // a field that is set when the fragment is built, so it already exists at this point.
        adapter = new HomeFeedAdapter(getContext(), moments, getActivity(), stories, liveStories, friendRecommendations, momentListener, getParentFragmentManager());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that changes to the rows do not change the list view's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With change animations off, notifyItemChanged rebinds a row in place, as in onResume,
        // without the cross-fade of the default animator.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Tab 0 is following and tab 1 is recommended; the tab position decides followingMode here
        // and in the listener.
        tabLayout = rootView.findViewById(R.id.tabLayout);
        TabLayout.Tab followingTab = tabLayout.newTab();
        followingTab.setText(getString(R.string.toggle_following));
        tabLayout.addTab(followingTab);
        TabLayout.Tab recommendedTab = tabLayout.newTab();
        recommendedTab.setText(getString(R.string.toggle_recommended));
        tabLayout.addTab(recommendedTab);

        // The saved index defaults to 1, so the first launch opens the recommended tab.
        if (getLastHomeIndex() == 0) {
            followingMode = true;
            tabLayout.selectTab(followingTab);
        } else {
            followingMode = false;
            tabLayout.selectTab(recommendedTab);
        }

        // The listener is added after the first selectTab, so that selection does not start a
        // load; the first load comes from the delayed silent call below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab switch empties the rows at once and shows the shimmer, then loads the new
                // feed as a refresh, which also resets the ad manager, and stores the chosen
                // position.
                followingMode = tab.getPosition() == 0;
                moments.clear();
                adapter.notifyDataSetChanged();
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.VISIBLE);
                loadFeed(true);
                saveHomeSelectedIndex(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The no-argument Handler uses the looper of the current thread, which is the main thread
        // here. The first load runs one second after view creation and is a non-refresh load, so a
        // failure can fall back to the stored reply.
        final Handler handler = new Handler();
        handler.postDelayed(this::loadFeedSilently, 1000L);

        // AdManager calls onAdsUpdated through this listener, and that method can append an ad row
        // to a feed that has none.
        adManager = AdManager.create(getActivity()).setListener(this::onAdsUpdated).loadAds();

        // Spinner drawable that shows progress while the user pulls to refresh.
        SpinnerDrawable drawable = new SpinnerDrawable(getContext(), refreshLayout);
        refreshLayout.setRefreshDrawable(drawable);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any exception thrown while handling a scroll, such as an index past the end of
                // moments, is caught and printed rather than passed up.
                try {
                    if (playerManager != null) {
                        Moment firstVisible = null;
                        Moment lastVisible = null;

                        // The code uses layout positions directly as indexes into moments. A
                        // position of -1 means no such visible item, and that moment is left null.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                            firstVisible = moments.get(layoutManager.findFirstCompletelyVisibleItemPosition());
                        }
                        if (layoutManager.findFirstVisibleItemPosition() != -1) {
                            lastVisible = moments.get(layoutManager.findFirstVisibleItemPosition());
                        }

                        // The player gets the layout manager and both moments and decides from
                        // them which video keeps playing.
                        playerManager.onListScrolled(layoutManager, firstVisible, lastVisible);
                    }

                    // A footer (view type 10) as the last row means more posts may follow.
                    // Example: with 20 rows, loading starts once findLastVisibleItemPosition() reaches 18.
                    if (moments.size() > 2) {
                        if (moments.get(moments.size() - 1).getSecondaryFeedType() == 10
                                && layoutManager.findLastVisibleItemPosition() >= moments.size() - 2) {
                            loadMoreMoments();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        notificationButton.setOnClickListener(v -> onNotificationClick(v));
        menuButton.setOnClickListener(this::onMenuClick);
        jalrerixButton.setOnClickListener(v -> {
            // With no jalrerix content loaded, the button does nothing.
            if (jalrerixContents.size() > 0) {
                listener.openJalrerix(jalrerixContents);
            }
        });

        return rootView;
    }

    final HomeFeedAdapter.MomentListener momentListener = new HomeFeedAdapter.MomentListener() {
        @Override
        public void onPlayVideo(int position, RelativeLayout card, ProgressBar progress, StyledPlayerView playerView, TextView progressTimer) {
            // The position is used both as the adapter position and as the index into moments; the
            // player gets the row's card, progress views and player view to render into.
            playerManager.attachVideo(position, moments.get(position), card, progress, playerView, progressTimer);
        }

        @Override
        public void onStoryClick(int position) {
            if (listener != null) {
                // Passes the adapter's story list, the tapped index and story ads requested from
                // AdManager for that many stories.
                listener.openStories(adapter.getStories(), position, adManager.getStoryAds(adapter.getStories().size()));
            }
        }

        @Override
        public void onAddStoryClick() {
            if (getActivity() != null) {
                StoryImageStore store = new StoryImageStore(getActivity());
                // The camera opens only when no story upload is in progress; otherwise the tap
                // does nothing.
                if (store.getUploadingCount() == 0) {
                    Intent intent = new Intent(getActivity(), SestycCustomCamera.class);
                    intent.putExtra("task", 3);
                    startActivity(intent);
                    // The camera slides in from the bottom.
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            }
        }

        @Override
        public void onJalrerixClick() {
            // Unlike the action bar button, this path opens jalrerix even when the list is empty.
            listener.openJalrerix(jalrerixContents);
        }

        @Override
        public void onMomentOptions(Moment clickedPost) {
            // With no context attached, the options dialog is not shown.
            if (getContext() == null) return;

            // The options for the user's own posts are shown only when the post's user id matches
            // the signed-in user id from UserPrefs.
            PostOptionsDialog.newInstance(
                            getContext(),
                            clickedPost.getPostId()
                    ).setShowOwnOptions(clickedPost.getUserId().equals(session.getUserId()))
                    .setTargetUserId(clickedPost.getUserId())
                    .setUsername(clickedPost.getDisplayName())
                    .setCaption(clickedPost.getDisplayPicture())
                    .setMediaInfo(clickedPost.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {

                        private void downloadPost(String postId) {
                            // The download sheet goes to the child fragment manager, so it belongs
                            // to this fragment.
                            DownloadContentSheet.newInstance(postId).showSafely(getChildFragmentManager());
                        }

                        @Override
                        public void onDownload(String momentId) {
                            downloadPost(momentId);
                        }

                        @Override
                        public void onBlockUser(final String userId, final String userName) {
                            // Blocking asks for confirmation first, then sends other_user_id to
                            // the block endpoint and shows a toast for either result; the feed is
                            // not reloaded.
                            Dialog d = new ConfirmationDialog(getActivity(),
                                    getString(R.string.other_profile_option_block) + " " + userName,
                                    getString(R.string.user_block_dialog_description),
                                    new ConfirmationDialog.ConfirmationListener() {
                                        @Override
                                        public void onConfirmed() {
                                            JsonRequestBuilder.create(getContext())
                                                    .setUrl("https://api.example/app/apis/android/user_action/block_user_script.php")
                                                    .addParam("other_user_id", userId)
                                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                                        @Override
                                                        public void onSuccess(Context context, String response) {
                                                            CustomToast2.showToast(getContext(), getString(R.string.blocked) + " @" + userName);
                                                        }

                                                        @Override
                                                        public void onError(Context context, VolleyError error) {
                                                            CustomToast2.showToast(getContext(), getString(R.string.failed_to_block) + " @" + userName);
                                                        }
                                                    }).send();
                                        }

                                        @Override
                                        public void onCancelled() {

                                        }
                                    });
                            // The dialog is shown only when it has a window, and that window gets
                            // a transparent background so the dialog's own layout draws its shape.
                            if (d.getWindow() != null) {
                                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                d.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String creatorId, String creatorDisplayName, String creatorProfileUrl, String previewPicture) {
                            // The share payload carries the creator's details and type 101, and
                            // the string the sheet hands back for a download goes to downloadPost.
                            SharePostSheet sharePostSheet =
                                    new SharePostSheet(getActivity(),
                                            SelectChatActivity.PostData
                                                    .create()
                                                    .setUserId(creatorId)
                                                    .setDisplayName(creatorDisplayName)
                                                    .setDisplayPicture(creatorProfileUrl)
                                                    .setId(postId)
                                                    .setPicture(previewPicture)
                                                    .setType(101)
                                            , fileUrl -> downloadPost(fileUrl));
                            sharePostSheet.show(getParentFragmentManager(), sharePostSheet.getTag());
                        }

                        @Override
                        public void onArchivePost(String postId) {
                            // Archiving counts as done only when the reply's result is 1; the feed
                            // then reloads as a refresh. Any other result, a JSON error or a
                            // network error shows the failure toast.
                            JsonRequestBuilder.create(getContext())
                                    .setUrl("https://api.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject obj = new JSONObject(response);

                                                if (obj.getInt("result") == 1) {
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    loadFeed(true);
                                                } else {
                                                    CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            CustomToast2.makeToast(getContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .send();
                        }

                        @Override
                        public void onDeletePost(String postId) {
                            // The dialog is shown before its listener is set. Confirming reloads
                            // the whole activity through ActivityHelper, and cancelling dismisses
                            // the dialog.
                            DeletePostDialog dialog = new DeletePostDialog(requireActivity(), postId);
                            if (dialog.getWindow() != null) dialog.show();

                            dialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.reload(getActivity());
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }).showDialog(getParentFragmentManager());
        }

        @Override
        public void onFeedEvent() {
            // Passes the adapter's feed event straight to the host.
            listener.onFeedEvent();
        }
    };

    private void onNotificationClick(View view) {
        // Opens the notification screen as a new activity.
        Intent intent = new Intent(getContext(), NotificationActivity.class);
        startActivity(intent);
    }

    private void onMenuClick(View view) {
        // The host owns the drawer, so the menu button only forwards the tap.
        listener.openDrawer();
    }

    /**
     * Requests the first page of the current tab. With refresh true, the ad manager is reset and a
     * successful reply first clears rows, stories, live stories and recommendations. With refresh
     * false, the reply is parsed without clearing moments, and a network error falls back to the
     * stored reply.
     */
    private void loadFeed(boolean refresh) {
        if (getContext() == null) return;
        if (refresh) adManager.reset();
        refreshRequested = refresh;
        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl(followingMode
                            ? "https://api.example/app/apis/android/moments/v2/moment_init_following_script.php"
                            : "https://api.example/app/apis/android/moments/v2/moment_init_script.php")
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // The pull-to-refresh spinner stops on success and on error.
                            refreshLayout.setRefreshing(false);
                            if (refresh) {
                                moments.clear();
                                stories.clear();
                                liveStories.clear();
                                friendRecommendations.clear();
                                adapter.notifyDataSetChanged();
                                // Toggles loadCount on each successful refresh: 0 becomes 1 and 1
                                // becomes 0.
                                loadCount = (loadCount == 0) ? 1 : 0;
                            }
                            parseHomeData(response);
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            refreshLayout.setRefreshing(false);
                            // Only a silent load uses the stored reply, and only when one was
                            // saved; a failed refresh keeps the rows already shown.
                            if (!refresh && cache.readString("HOME_SCREEN_DATA_JSON").length() > 0) {
                                parseHomeData(cache.readString("HOME_SCREEN_DATA_JSON"));
                            }
                        }
                    }).send();
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError while building or sending the request is printed and the load is
            // dropped.
            error.printStackTrace();
        }
    }

    /**
     * Turns one home reply into jalrerix content, rows and stories. All five arrays and
     * no_latest_post must be present, because getJSONArray and getInt throw on a missing key and
     * the catch below then ends the parse.
     */
    private void parseHomeData(String jsonString) {
        try {
            if (getContext() == null) return;
            try {
                JSONObject resultObject = new JSONObject(jsonString);
                // A missing no_latest_post key throws here and nothing from the reply is applied.
                if (resultObject.getInt("no_latest_post") == 1) noLatestPost = true;

                JSONArray data = resultObject.getJSONArray("moment_data");
                JSONArray story = resultObject.getJSONArray("story_data");
                JSONArray liveStory = resultObject.getJSONArray("live_stream_data");
                JSONArray friendRecommendation = resultObject.getJSONArray("friend_recommendation");
                JSONArray jalrerixContent = resultObject.getJSONArray("jalrerix_content");

                // Jalrerix content is replaced before the rest is parsed, so a later failure still
                // leaves the new jalrerix list.
                jalrerixContents.clear();
                for (int j = 0; j < jalrerixContent.length(); j++) {
                    jalrerixContents.add(new JalrerixContent(getContext(), jalrerixContent.getJSONObject(j)));
                }

                // Rows are collected here and added to moments only at the end, so a parse error
                // part way through adds no rows.
                ArrayList<Moment> tempMoments = new ArrayList<>();
                // Row layout example for three posts with the prompt shown: story holder, 700,
                // 1000, post0, jalrerix, post1, ad, post2, footer. The ad appears only if one is
                // available.
                Moment storyHolder = new Moment(1002);
                Moment promptHolder = new Moment();
                promptHolder.setFeedType(1002);
                tempMoments.add(storyHolder);
                tempMoments.add(new Moment(700));
                // The row of feed type 1000 is added when ActivityNavigator enables the prompt and
                // either the contact email or the contact phone is empty.
                if (ActivityNavigator.isPromptEnabled(getContext()) && (session.getContactEmail().equals("") || session.getContactPhone().equals(""))) {
                    tempMoments.add(new Moment(1000));
                }

                FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());

                // Recommendations are added to the existing list; loadFeed clears it only on a
                // refresh.
                if (friendRecommendation.length() > 0) {
                    for (int i = 0; i < friendRecommendation.length(); i++) {
                        UserProfile profile = jsonMapper.parseUser(friendRecommendation.getJSONObject(i));
                        friendRecommendations.add(profile);
                    }
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    // The check runs at the start of each post, before anything is added for that
                    // post. Without the prompt row, post0 and the jalrerix row bring the count to
                    // four, so at i = 1 the recommendation row goes between the jalrerix row and
                    // post1. With the prompt row the count goes from 3 to 5, so this branch does
                    // not run.
                    if (friendRecommendations.size() > 0) {
                        if (tempMoments.size() == 4) {
                            Moment friendRecom = new Moment();
                            friendRecom.setFeedType(3001);
                            friendRecom.setRecommendationFriends(friendRecommendations);
                            tempMoments.add(friendRecom);
                        }
                    }

                    // The ad is added before the last post, so with one post it comes right after
                    // the fixed rows. When AdManager has no ad ready, nothing is added.
                    if (i == data.length() - 1) {
                        AdViewBinder nativeAd = adManager.takeNextAd();
                        if (nativeAd != null) tempMoments.add(new Moment(nativeAd));
                    }

                    tempMoments.add(jsonMapper.parseMoment(object));

                    // The jalrerix row always follows the first post. With no posts in the response
                    // there is no jalrerix row.
                    if (i == 0) {
                        tempMoments.add(new Moment(jalrerixContents));
                    }
                }

                // The footer keeps paging on: onScrolled loads more only while the last row has
                // secondary feed type 10.
                tempMoments.add(createFooterMoment());
                if (stories.size() > 0) stories.clear();
                // An empty StoryData goes in before the server stories.
                stories.add(new StoryData());
                for (int k = 0; k < story.length(); k++) {
                    JSONObject object = story.getJSONObject(k);
                    stories.add(jsonMapper.parseStoryData(getContext(), object));
                }

                if (liveStories.size() > 0) liveStories.clear();
                for (int k = 0; k < liveStory.length(); k++) {
                    JSONObject object = liveStory.getJSONObject(k);

                    // Each live stream becomes a StoryData of type 102 so it shows in the story
                    // row; every key read below must be present, or the parse stops.
                    StoryData equivalentStoryBox = new StoryData();
                    equivalentStoryBox.setType(102);
                    equivalentStoryBox.setUserId(object.getString("user_id"));
                    equivalentStoryBox.setUserName(object.getString("user_name"));
                    equivalentStoryBox.setDisplayName(object.getString("display_name"));
                    equivalentStoryBox.setPictureFrame(object.getString("picture_frame"));
                    equivalentStoryBox.setDisplayPicture(object.getString("display_picture"));
                    equivalentStoryBox.setVerified(object.getInt("is_verified") == 1);

                    stories.add(equivalentStoryBox);
                }

                // Ordering produces a new list; stories is cleared now and filled again only after
                // the reply has been stored.
                ArrayList<StoryData> sortedStories = StoryListUtils.orderStories(getContext(), stories);
                stories.clear();

                // The raw reply is stored in two places, and the copy under HOME_SCREEN_DATA_JSON
                // is the one loadFeed's error path reads.
                HomeDataCache.save(jsonString, getContext());
                cache.writeString("HOME_SCREEN_DATA_JSON", jsonString);

                // Rows are appended. A refresh or a tab switch has already emptied moments, but a
                // silent load adds to whatever is shown.
                moments.addAll(tempMoments);
                tempMoments.clear();

                stories.addAll(sortedStories);
                sortedStories.clear();

                // The placeholder gives way to the list, and the jalrerix button appears once a
                // reply has been parsed.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                jalrerixButton.setVisibility(View.VISIBLE);

                // A full rebind, because the rows and the stories have both changed.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getLastHomeIndex() {
        // Returns 0, the following tab, when no context is attached, and 1 when nothing has been
        // saved yet.
        if (getContext() == null) return 0;
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getContext());
        return sharedPreferences.getInt("LAST_HOME_SELECTED_INDEX", 1);
    }

    private void saveHomeSelectedIndex(int index) {
        if (getContext() == null) return;
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getContext());
        // apply writes the index asynchronously and does not block the tab switch.
        sharedPreferences.edit().putInt("LAST_HOME_SELECTED_INDEX", index).apply();
    }

    public void markJalrerixVisible() {
        jalrerixVisible = true;
        jalrerixButton.getVisibility();
    }

    /**
     * The first delayed fetch is a non-refresh load so that a failure can use the stored reply.
     */
    private void loadFeedSilently() {
        loadFeed(false);
    }

    public boolean hasLastVisibleItem() {
        // True when findFirstVisibleItemPosition() is above 0.
        return layoutManager.findFirstVisibleItemPosition() > 0;
    }

    private void onPullRefresh() {
        // Rebinds the prompt row before the new data arrives.
        refreshPromptItem();
        loadFeed(true);
    }

    @SuppressLint("SetTextI18n")
    public void updateNotificationBadge() {
        // Counts above 99 show as 99+: 150 shows 99+ and 42 shows 42. A count of zero or less
        // hides the badge.
        if (notificationCounter.getTotalCount() > 0) {
            inboxBadge.setVisibility(View.VISIBLE);
            if (notificationCounter.getTotalCount() > 99) {
                notificationCountText.setText("99+");
            } else {
                notificationCountText.setText(String.valueOf(notificationCounter.getTotalCount()));
            }
        } else {
            inboxBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the next page. It sends every loaded post id and the lowest positive id, removes the
     * footer, appends the posts with an ad after the last one and a new footer, and notifies only
     * the inserted range.
     */
    private void loadMoreMoments() {
        try {
            // A request that is already running, or a missing context, makes this call return
            // without doing anything.
            if (loadingMore || getContext() == null) return;
            loadingMore = true;
            JsonRequestBuilder.create(getContext())
                    .setUrl(followingMode
                            ? "https://api.example/app/apis/android/moments/v2/moment_get_extention_following.php"
                            : "https://api.example/app/apis/android/moments/v2/moment_get_extention.php")
                    .addParam("loaded_post", getLoadedPostsParam())
                    .addParam("lowest_post_id", getLowestPostId())
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray data = jsonObject.getJSONArray("moment_data");

                                // The trailing footer is removed so the new page and a fresh
                                // footer can follow it.
                                int lastPosition = moments.size() - 1;
                                if (lastPosition >= 0) {
                                    if (moments.get(lastPosition).getSecondaryFeedType() == 10) moments.remove(lastPosition);
                                    adapter.notifyItemRemoved(lastPosition);
                                }

                                int momentRemaining = 0;
                                // The new rows start here. Example: 12 rows ending in a footer
                                // leave 11 after removal; 5 posts, an ad and the footer add 7
                                // rows, notified as 7 inserted from index 11.
                                int insertStart = moments.size();

                                FeedJsonMapper jsonMapper = new FeedJsonMapper(getContext());
                                // The marker row of feed type 6001 goes in only when the reply
                                // sets no_latest_post and hasNoLatestPost finds neither an
                                // existing 6001 row nor the flag from the first page.
                                if (jsonObject.getInt("no_latest_post") == 1 && !hasNoLatestPost()) {
                                    Moment latestPost = new Moment();
                                    latestPost.setFeedType(6001);
                                    moments.add(latestPost);
                                }

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dataObject = data.getJSONObject(i);
                                    moments.add(jsonMapper.parseMoment(dataObject));
                                    momentRemaining += 1;

                                    if (i == data.length() - 1) {
                                        AdViewBinder nativeAd = adManager.takeNextAd();
                                        if (nativeAd != null) moments.add(new Moment(nativeAd));
                                    }
                                }

                                moments.add(createFooterMoment());
                                adapter.notifyItemRangeInserted(insertStart, moments.size() - insertStart);
                                loadingMore = false;
                            } catch (Exception e) {
                                // On a parse error the guard is cleared and a footer is put back
                                // if it is missing, so a later scroll can try again; the whole
                                // list is rebound because some rows may already have been added.
                                loadingMore = false;
                                if (moments.isEmpty() || moments.get(moments.size() - 1).getSecondaryFeedType() != 10) {
                                    moments.add(createFooterMoment());
                                }
                                adapter.notifyDataSetChanged();
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // A network error only clears the guard. The footer stays, so the next
                            // scroll near the end sends the request again.
                            loadingMore = false;
                        }
                    }).send();
        } catch (OutOfMemoryError error) {
            // An OutOfMemoryError here is printed; the guard was already set when the request
            // failed to build.
            error.printStackTrace();
        }
    }

    /**
     * Builds a list of quoted ids that starts with ,'0'. Example: posts 15 and 9 give
     * ,'0','15','9'. Footer rows carry id 0, so '0' can appear more than once.
     */
    private String getLoadedPostsParam() {
        StringBuilder param = new StringBuilder(",'0'");
        for(int i=0; i< moments.size(); i++){
            if(moments.get(i).getPostId() != null){
                param.append(",'").append(moments.get(i).getPostId()).append("'");
            }
        }
        return param.toString();
    }

    /**
     * The footer row has post id 0, an empty user id and secondary feed type 10, which onScrolled,
     * loadMoreMoments and onAdsUpdated look for.
     */
    private Moment createFooterMoment() {
        Moment footerMoment = new Moment();
        footerMoment.setPostId("0");
        footerMoment.setUserId("");
        footerMoment.setSecondaryFeedType(10);
        return footerMoment;
    }

    /**
     * Returns the smallest positive numeric post id, or 0 when there is none. Example: ids 0, 42,
     * 17 and 30 give 17. A post id that is not numeric throws NumberFormatException out of this
     * method.
     */
    private String getLowestPostId() {
        int lowestId = 0;
        for(int i=0;i<moments.size(); i++){
            if(moments.get(i).getPostId() != null){
                if(Integer.parseInt(moments.get(i).getPostId()) > 0){
                    if(lowestId == 0){
                        lowestId = Integer.parseInt(moments.get(i).getPostId());
                    }else{
                        if(Integer.parseInt(moments.get(i).getPostId()) < lowestId){
                            lowestId = Integer.parseInt(moments.get(i).getPostId());
                        }
                    }
                }
            }
        }
        return String.valueOf(lowestId);
    }

    /**
     * True when any row has feed type 6001; otherwise it returns the flag from the first page.
     */
    private boolean hasNoLatestPost() {
        for(int i=0; i<moments.size(); i++){
            if(moments.get(i).getFeedType() == 6001){
                return true;
            }
        }
        return noLatestPost;
    }

    public void prependJalrerixContent(JalrerixContent newContent) {
        // A copy is taken first, because clearing jalrerixContents would otherwise drop the old
        // entries. The new item ends up at index 0.
        ArrayList<JalrerixContent> contents = new ArrayList<>(jalrerixContents);

        jalrerixContents.clear();
        jalrerixContents.add(newContent);
        jalrerixContents.addAll(contents);
    }

    /**
     * Public so that callers outside the lifecycle methods can stop playback; nothing happens
     * before onCreateView has created the player.
     */
    public void releasePlayer() {
        if (playerManager != null) {
            playerManager.release();
        }
    }

    /**
     * Only the first type 1000 row is rebound.
     */
    private void refreshPromptItem() {
        if (moments.size() > 0) {
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).getFeedType() == 1000) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Appends one ad and a fresh footer when no row of feed type 2001 exists; an empty list is
     * left alone. Example: 10 rows ending in a footer drop to 9, then the ad and the footer make
     * 11, notified as inserted from index 9. When no ad is ready, only the footer comes back.
     */
    private void onAdsUpdated() {
        if (moments.size() > 0) {
            for (int i = 0; i < moments.size(); i++) {
                if (moments.get(i).getFeedType() == 2001) {
                    return;
                }
            }
            int lastIndex = moments.size() - 1;

            if (moments.get(lastIndex).getSecondaryFeedType() == 10) {
                moments.remove(lastIndex);
            }
            adapter.notifyItemRemoved(lastIndex);
            int start = moments.size();

            AdViewBinder nativeAd = adManager.takeNextAd();
            if (nativeAd != null) moments.add(new Moment(nativeAd));
            moments.add(createFooterMoment());
            adapter.notifyItemRangeInserted(start, moments.size() - start);
        }
    }

    public void refreshFeedItems() {
        // Public entry point that only rebinds the prompt row.
        refreshPromptItem();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2001 and 2002 return an edited post. The first row whose post id matches
        // gets the Base64-decoded caption from post_description and is rebound; an id with no
        // match changes nothing.
        if (requestCode == 2001 || requestCode == 2002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final String postId = data.getStringExtra("post_id");
                for (int i = 0; i < moments.size(); i++) {
                    if (moments.get(i).getPostId() != null && moments.get(i).getPostId().equals(postId)) {
                        moments.get(i).setPostCaption(Base64Utils.decodeBase64Safe(data.getStringExtra("post_description")));
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        // Request code 1001 with RESULT_OK shows the spinner and reloads the feed as a refresh.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                refreshLayout.setRefreshing(true);
                loadFeed(true);
            }
        }
    }

    /**
     * Builds a StoryList for a story just posted, from the intent extras, with both times set to
     * DEFAULT_TIME. StoryListUtils merges it into the story list, and only row 0 is rebound.
     */
    public void handleStoryIntent(Intent intent) {
        String imageName = intent.getStringExtra("IMAGE_NAME");
        String videoName = intent.getStringExtra("VIDEO_NAME");
        String storyType = intent.getStringExtra("STORY_TYPE");
        String storyId = intent.getStringExtra("STORY_ID");
        StoryList newStoryList = new StoryList();
        newStoryList.setStoryId(storyId);
        newStoryList.setStoryImage(imageName);
        newStoryList.setStoryVideo(videoName);
        newStoryList.setStoryType(storyType);
        newStoryList.setStoryTime("DEFAULT_TIME");
        newStoryList.setCurrentTime("DEFAULT_TIME");
        // The merge returns a new list, which then replaces the contents of stories so the adapter
        // keeps the same list object.
        ArrayList<StoryData> storyBuffer = StoryListUtils.addStoryToList(getContext(), stories, newStoryList);
        stories.clear();
        stories.addAll(storyBuffer);
        adapter.notifyItemChanged(0);
    }

    /**
     * Copies the entries into the existing list, so the feed row and the button keep the same list
     * object. Passing jalrerixContents itself would leave it empty, because the clear runs first.
     */
    public void setJalrerixContents(ArrayList<JalrerixContent> mContentArrayList) {
        jalrerixContents.clear();
        jalrerixContents.addAll(mContentArrayList);
    }

    /**
     * The adapter's story list is replaced and the story ads seen in the player leave the ad pool.
     * Only row 0 is rebound.
     */
    public void updateStories(ArrayList<StoryData> storyData, ArrayList<String> viewedAds) {
        // The list object stays the same and only its contents change.
        stories.clear();
        stories.addAll(storyData);
        adapter.notifyItemChanged(0);
        // Story ads already seen in the player are removed from AdManager's pool.
        adManager.removeAds(viewedAds);
    }
}
