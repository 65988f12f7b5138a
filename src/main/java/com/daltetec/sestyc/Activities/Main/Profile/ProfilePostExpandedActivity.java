/*
 * Shows one post expanded in a vertical list and pages in more posts from the endpoint passed in
 * the intent as api_url. onCreate seeds the list with the post from the intent and a trailing
 * placeholder row (post type 10), then fetchPosts sends a signed POST request carrying the id of
 * the last loaded post. onPostsResponse strips the trailing placeholders, and parsePosts appends
 * the new posts, items taken from the ad loader, and a fresh placeholder while the server reports
 * posts remaining. The scroll listener requests later pages, guarded by the loading and hasMore
 * flags, and passes the visible rows to the video player. The options dialog on each post routes
 * download, share, block, archive and delete actions.
 */
package com.daltetec.sestyc.Activities.Main.Profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.ActivityHelper;
import app.util.Base64Utils;
import app.util.AdManager;
import app.util.CustomToast2;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.MomentVideoPlayer;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.Main.Profile.DeleteTaggedPost.DeleteTaggedPostActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.AdViewBinder;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.dialogs.PostOptionsDialog;
import app.dialogs.DownloadContentSheet;

import feed.MomentAdapter;

import app.confirm.DeletePostDialog;
import app.confirm.ConfirmDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.session.KeyGenerator;

import app.share.SharePostSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog2.ConfirmationDialog;

public class ProfilePostExpandedActivity extends AppCompatActivity {
    /**
     * Built in onCreate with appendAdItem as its listener; parsePosts and appendAdItem both draw
     * items from it through takeNextAd.
     */
    private AdManager adLoader;
    /**
     * Receives rows from onAttachVideo and the scroll listener, and is released in onPause and
     * onDestroy.
     */
    private MomentVideoPlayer videoManager;
    private MomentAdapter adapter;
    RecyclerView recyclerView;
    RequestQueue requestQueue;
    FeedJsonMapper momentParser = new FeedJsonMapper(this);
    /**
     * The one list the adapter renders; each insert or removal here is followed by a matching
     * adapter notify call so adapter positions stay in step with the list.
     */
    ArrayList<Moment> moments = new ArrayList<>();
    UserPrefs session = new UserPrefs(this);

    /**
     * Read from the intent extra profile_user_id and sent under that name with every page request.
     */
    private String profileUserId = "";
    private String apiUrl = "";
    private String title;
    /**
     * Set from remaining_post in parsePosts; once false, the scroll listener stops fetching and
     * appendAdItem no longer re-adds a placeholder.
     */
    private boolean hasMore = true;

    /**
     * Paging cursor sent as last_loaded_post_id. onCreate replaces this "0" with the initial
     * post's id, and parsePosts moves it to the id of the last post in each page.
     */
    private String lastLoadedPostId = "0";
    private boolean loading = false;

    private ImageView deleteButton;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Opens DeleteTaggedPostActivity with no transition animation; onCreate attaches this only on
     * the viewer's own tagged tab.
     */
    private void onDeleteClicked(View view) {
        Intent intent = new Intent(this, DeleteTaggedPostActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Ad-loaded listener. It adds an ad only when the list holds no ad yet, so repeated ad loads
     * never stack more than one ad. The placeholder is taken off first so the ad lands after the
     * real posts, and while more posts remain a new placeholder goes back at the end.
     */
    private void appendAdItem() {
        // Nothing is added to an empty list.
        if (moments.size() > 0) {
            boolean adExist = false;
            for (int i = 0; i < moments.size(); i++) {

                if (moments.get(i).getFeedType() == 2001) {
                    adExist = true;
                    break;
                }
            }
            if (adExist) return;

            // Remove loading progress
            int lastIndex = moments.size() - 1;

            // Only a placeholder in the last slot is removed; if the list ends with a post, the
            // new item goes after it and no removal is notified.
            if (moments.get(lastIndex).getPostType() == 10) {
                moments.remove(lastIndex);
                adapter.notifyItemRemoved(lastIndex);
            }


            // Example: with [initial post, placeholder], hasMore true and an ad ready, the
            // placeholder at index 1 is removed, previousSize is 1, the ad item and a new
            // placeholder are appended, and two items are reported inserted from position 1.
            int previousSize = moments.size();
            // Getting ad object
            AdViewBinder adItem = adLoader.takeNextAd();
            if (adItem != null) {
                // Put ad into the array
                moments.add(new Moment(adItem));
            }

            // Adding progress item
            if (hasMore) {
                addPlaceholderItem();
            }

            // Updating
            int newSize = moments.size() - previousSize;
            // If no ad came back and no placeholder was re-added, the range is empty.
            adapter.notifyItemRangeInserted(previousSize, newSize);
        }
    }

    /**
     * Walks back from the end and removes consecutive post type 10 items, stopping at the first
     * other item, so a placeholder in the middle stays. Removing from the back keeps each earlier
     * index valid for the next notifyItemRemoved.
     */
    private void removeTrailingPlaceholders() {
        for (int i = moments.size() - 1; i >= 0; i--) {
            if (moments.get(i).getPostType() == 10) {
                moments.remove(i);
                adapter.notifyItemRemoved(i);
            } else {
                break;
            }
        }
    }

    /**
     * Picks the dark theme when the app's own dark-mode preference is on or AppCompat's default
     * night mode is forced to yes, otherwise the light theme. It must run before super.onCreate so
     * the inflated views use it.
     */
    private void applyTheme() {
        boolean isDark = UserPrefs.isDarkModeEnabled(getApplicationContext());
        if (isDark) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Builds the loading row: post id "0", empty user id, post type 10, the value the other list
     * methods test for. It only adds to the list, so the caller must send the adapter
     * notification.
     */
    private void addPlaceholderItem() {
        Moment loadingItem = new Moment();
        loadingItem.setPostId("0");
        loadingItem.setUserId("");
        loadingItem.setPostType(10);
        moments.add(loadingItem);
    }

    /**
     * Returns true when any item has feed type 2001; parsePosts uses this to decide whether to add
     * the leading ad-loader item before a page.
     */
    private boolean hasAdItem() {
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getFeedType() == 2001) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the next page after lastLoadedPostId. The loading flag is set before the request is
     * queued and is cleared in onPostsResponse or on error. While it is true, the scroll listener will
     * not start another request.
     */
    private void fetchPosts() {
        // Set before anything else so a scroll event that arrives before the response cannot queue
        // a second request.
        loading = true;
        try {
            // Created once, on the first fetch, and reused for every later page.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);

            Request<String> request = new StringRequest(Request.Method.POST, apiUrl, this::onPostsResponse, error -> {
                loading = false;
                onPostsError(error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley sends the request, so the timestamp and the signature
                    // derived from it, the session user name and the user id are taken at send
                    // time.
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getLoginKey());

                    String timeStamp = KeyGenerator.currentTimestamp();
                    String signature = KeyGenerator.buildHashKey(timeStamp, session.getUserName(), session.getUserId());

                    params.put("user_id", session.getUserId());
                    params.put("signature", signature);
                    params.put("time_stamp", timeStamp);

                    params.put("profile_user_id", profileUserId);
                    params.put("last_loaded_post_id", lastLoadedPostId);
                    return params;
                }
            };
            // Initial timeout of 86400000 ms with zero retries and a backoff multiplier of 1, so a
            // slow page is waited for and is never sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1));
            requestQueue.add(request);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private static void onPostsError(VolleyError error) {
    }

    private void parsePosts(String response) {
        // Parse post object
        try {
            JSONObject result = new JSONObject(response);
            JSONArray postData = result.getJSONArray("post_data");

            // Recorded before any insert so that the single notifyItemRangeInserted at the end
            // covers everything this page adds.
            int prevSize = moments.size();

            // Add ad item
            if (!hasAdItem()) {
                AdViewBinder adItem = adLoader.takeNextAd();
                if (adItem != null) {
                    moments.add(new Moment(adItem));
                }
            }

            for (int i = 0; i < postData.length(); i++) {
                JSONObject post = postData.getJSONObject(i);
                moments.add(momentParser.parseMoment(post));
                // After the loop this holds the last post's id, the cursor for the next page; an
                // empty post_data leaves it unchanged.
                lastLoadedPostId = momentParser.parseMoment(post).getPostId();
            }

            // Add ad item
            AdViewBinder adItem = adLoader.takeNextAd();
            // The trailing ad item is added only when the page contained posts.
            if (adItem != null && postData.length() > 0) {
                moments.add(new Moment(adItem));
            }

            // A remaining_post above zero keeps paging open and ends the list with a fresh
            // placeholder; zero or less closes paging.
            int remainingCount = result.getInt("remaining_post");
            if (remainingCount > 0) {
                hasMore = true;
                addPlaceholderItem();
            } else {
                hasMore = false;
            }

            // Example: one item left after the placeholder was stripped, then a leading ad, five
            // posts, a trailing ad and a placeholder give prevSize 1 and eight items inserted from
            // position 1.
            adapter.notifyItemRangeInserted(prevSize, moments.size() - prevSize);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    private void onPostsResponse(String response) {
        // Placeholders go first so the new page is appended after the real posts rather than after
        // the loading row.
        removeTrailingPlaceholders();
        parsePosts(response);


        // Cleared only after the new items are in the list, so the scroll listener's next size
        // check sees the grown list.
        loading = false;
    }

    /**
     * Callbacks from MomentAdapter; only video attachment and the options menu do any work here.
     */
    final MomentAdapter.MomentListener momentListener = new MomentAdapter.MomentListener() {

        @Override
        public void onRetry() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMoreRequested() {

        }

        @Override
        public void onPositionChanged(int position) {

        }

        @Override
        public void onAttachVideo(int position, RelativeLayout videoRoot, ProgressBar progressBar, StyledPlayerView styledPlayerView, TextView muteButton) {
            // The adapter position indexes this same moments list, so the player gets the Moment
            // shown in that row.
            videoManager.attachVideo(position, moments.get(position), videoRoot, progressBar, styledPlayerView, muteButton);
        }

        @Override
        public void onOptionsClick(Moment moment) {
            // The dialog shows owner options when the post's user id equals the signed-in user's
            // id.
            PostOptionsDialog.newInstance(ProfilePostExpandedActivity.this, moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(session.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {
                        @Override
                        public void onDownload(String source) {
                            openDownloadSheet(source);
                        }

                        @Override
                        public void onBlockUser(String targetUserId, String username) {
                            // Blocking asks for confirmation first; on confirm it posts
                            // other_user_id to the block endpoint and reports success or failure
                            // in a toast naming the user.
                            Dialog dialog = new ConfirmationDialog(ProfilePostExpandedActivity.this, getString(R.string.other_profile_option_block) + " " + username, getString(R.string.user_block_dialog_description), new ConfirmationDialog.ConfirmationListener() {
                                @Override
                                public void onConfirmed() {
                                    JsonRequestBuilder.create(getApplicationContext())
                                            .setUrl("https://app.example/apis/android/user_action/block_user_script.php")
                                            .addParam("other_user_id", targetUserId)
                                            .withListener(new JsonRequestBuilder.ResponseListener() {
                                                @Override
                                                public void onSuccess(Context context, String response) {
                                                    CustomToast2.showToast(getApplicationContext(), getString(R.string.blocked) + " @" + username);
                                                }

                                                @Override
                                                public void onError(Context context, VolleyError error) {
                                                    CustomToast2.showToast(getApplicationContext(), getString(R.string.failed_to_block) + " @" + username);

                                                }
                                            }).send();
                                }

                                @Override
                                public void onCancelled() {

                                }
                            });

                            // The dialog is shown only when it has a window, and that window gets
                            // a transparent background first.
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String postUserId, String displayName, String displayPicture, String postPicture) {
                            // Shares the post as PostData with type 101; the sheet's download
                            // callback reuses openDownloadSheet.
                            SharePostSheet shareSheet = new SharePostSheet(ProfilePostExpandedActivity.this, SelectChatActivity.PostData.create().setUserId(postUserId).setDisplayName(displayName).setDisplayPicture(displayPicture).setId(postId).setPicture(postPicture).setType(101), source -> {
                                openDownloadSheet(source);
                            });
                            shareSheet.show(getSupportFragmentManager(), shareSheet.getTag());
                        }

                        @Override
                        public void onArchivePost(String postId) {
                            JsonRequestBuilder.create(getApplicationContext()).setUrl("https://app.example/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .withListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject result = new JSONObject(response);

                                                // A result of 1 means success and leaves the screen
                                                // through onBackPressed; any other value, a JSON
                                                // error or a network error shows the failure toast.
                                                int status = result.getInt("result");
                                                if (status == 1) {
                                                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    onBackPressed();

                                                } else {
                                                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();

                                        }
                                    }).send();
                        }

                        @Override
                        public void onDeletePost(String postId) {
                            // The button listener is attached after show. Confirm calls
                            // ActivityHelper.goToScreen with the value 3, and cancel only
                            // dismisses the dialog.
                            DeletePostDialog deleteDialog = new DeletePostDialog(ProfilePostExpandedActivity.this, postId);
                            if (deleteDialog.getWindow() != null) {
                                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                deleteDialog.show();
                            }

                            deleteDialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.goToScreen(ProfilePostExpandedActivity.this, 3);
                                }

                                @Override
                                public void onCancel() {
                                    deleteDialog.dismiss();
                                }
                            });
                        }
                    })
                    .showDialog(getSupportFragmentManager());
        }
    };

    private void openDownloadSheet(String source) {
        // Opens the download sheet for the given source on the support fragment manager; both the
        // options dialog and the share sheet use it.
        DownloadContentSheet.newInstance(source).showSafely(getSupportFragmentManager());
    }

    /**
     * Releases the video player when one exists; onPause and onDestroy both call this, so playback
     * stops whenever the screen leaves the foreground.
     */
    public void releasePlayers() {
        if (videoManager != null) videoManager.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request codes 2001 and 2002 are handled, and only when they return RESULT_OK with
        // data.
        if (requestCode != 2001 && requestCode != 2002) return;
        if (resultCode != RESULT_OK || data == null) return;

        String postId = data.getStringExtra("post_id");
        // Finds the first row whose post id equals the returned post_id, replaces its caption with
        // the Base64-decoded post_description and refreshes that row alone; rows with a null post
        // id are skipped.
        for (int i = 0; i < moments.size(); ++i) {
            if (moments.get(i).getPostId() != null && moments.get(i).getPostId().equals(postId)){
                moments.get(i).setPostCaption(Base64Utils.decodeBase64Safe(data.getStringExtra("post_description")));
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exit uses no animation, matching the zero-animation start used for the delete screen.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_profile_post_expanded);

        TextView titleText = findViewById(R.id.actionBarName);
        deleteButton = findViewById(R.id.actionBarDelete);

        title = getIntent().getStringExtra("title");
        titleText.setText(title);

        ImageView backBtn = findViewById(R.id.actionBarBack);
        backBtn.setOnClickListener(this::onBackClicked);

        videoManager = new MomentVideoPlayer(this);

        profileUserId = getIntent().getStringExtra("profile_user_id"); //  NOTE --- FOR DELETE BUTTON VISIBILITY (ONLY SHOWS WHEN USER DECIDE TO SHOW THEIR TAGGED POST)
        apiUrl = getIntent().getStringExtra("api_url");


        // The delete button changes only on the viewer's own profile: it is shown with a click
        // handler on the tagged tab and hidden under any other title. On other users' profiles it
        // keeps its layout visibility.
        if (profileUserId.equals(session.getUserId())) {
            if (title.equals(getString(R.string.profile_tab_tagged))) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(this::onDeleteClicked);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        // The ad loader starts loading here, so ad items can reach the list through appendAdItem
        // before or after the first page.
        adLoader = AdManager.create(this)
                .setListener(this::appendAdItem)
                .loadAds();

        // The tapped post becomes row 0 with a placeholder after it, and its id seeds the cursor
        // so the first fetch asks for the posts that follow it.
        Moment initialItem = (Moment) getIntent().getSerializableExtra("initial_item");
        moments.add(initialItem);
        addPlaceholderItem();

        lastLoadedPostId = initialItem.getPostId();


        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MomentAdapter(this, moments, this, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), momentListener, getSupportFragmentManager());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Change animations are off so notifyItemChanged, as after a caption edit, rebinds the row
        // in place without a cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // The first page is requested right away; the scroll listener below handles every later
        // page.
        fetchPosts();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (videoManager != null) {
                    // Visible positions index straight into moments; NO_POSITION, which means no
                    // row is laid out, becomes null.
                    Moment firstVisible = layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION ? moments.get(layoutManager.findFirstVisibleItemPosition()) : null;
                    Moment lastVisible = layoutManager.findLastVisibleItemPosition() != RecyclerView.NO_POSITION ? moments.get(layoutManager.findLastVisibleItemPosition()) : null;

                    videoManager.onListScrolled(layoutManager, firstVisible, lastVisible);
                }

                // Loads the next page once the last row is fully visible, more posts remain and no
                // request is in flight; with the placeholder as the last row, scrolling it into
                // view triggers the load.
                if (hasMore && !loading && layoutManager.findLastCompletelyVisibleItemPosition() >= moments.size() - 1) {
                    fetchPosts();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Players are released on pause as well as on destroy, so video never keeps running behind
        // another screen.
        releasePlayers();
    }
}
