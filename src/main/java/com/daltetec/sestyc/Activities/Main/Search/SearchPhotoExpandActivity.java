/*
 * Shows a vertical feed that starts with the moment passed in the intent, then pages in more
 * moments from a search endpoint as the user scrolls, mixing in ads taken from AdManager. The
 * moments list is shared with MomentAdapter, so each change here is followed by a matching notify
 * call. A moment with post type 10 serves as a trailing loading placeholder: each page response
 * first strips trailing placeholders, appends parsed moments and ads, then adds a fresh
 * placeholder while hasMore is true. The loading flag blocks overlapping requests, and the scroll
 * listener both drives video playback and starts the next page.
 */
package com.daltetec.sestyc.Activities.Main.Search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import app.share.SharePostSheet;
import app.util.ActivityHelper;
import app.util.AdManager;
import app.util.CustomToast2;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.MomentVideoPlayer;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.AdViewBinder;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import feed.MomentAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPhotoExpandActivity extends AppCompatActivity {

    /**
     * Backing list handed to MomentAdapter; it starts with the initial moment, followed by parsed
     * moments, ad moments and trailing loading placeholders.
     */
    private final ArrayList<Moment> moments = new ArrayList<>();
    private MomentVideoPlayer playerManager;
    private Moment initialMoment;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    private UserPrefs session;
    private FeedJsonMapper cache;
    /**
     * Cleared by an empty page; while false, the scroll listener sends no more requests and
     * replaceLoadingItem adds no placeholder.
     */
    private boolean hasMore = true;
    /**
     * True from the start of loadMoreMoments until the response or error arrives, so scrolling
     * cannot start a second request in the meantime.
     */
    private boolean loading = false;
    private AdManager loader;

    // Create intent for easily passing initialPost data ====================================================
    public static Intent createIntent(Context context, Moment moment) {
        // The moment travels as a Serializable extra under "initial_post", which onCreate reads
        // back with getSerializableExtra.
        Intent intent = new Intent(context, SearchPhotoExpandActivity.class);
        intent.putExtra("initial_post", moment);
        return intent;
    }


    // Implement moment data fetch and adding ================================================================
    private void appendMomentsBundle(String response) {
        // previousSize marks where this page's insertions begin, so one notifyItemRangeInserted
        // can cover them all. Example: the list holds only the initial moment (size 1); no
        // feed-type-2001 item exists yet and an ad is ready, so it grows to 2; ten parsed moments
        // make 12; a trailing ad makes 13; the placeholder makes 14; the adapter is told of 13
        // items inserted from index 1.
        int previousSize = moments.size();
        try {
            JSONObject json = new JSONObject(response);
            // A response without a "moment_data" array throws here and falls into the catch block.
            JSONArray jsonArray = json.getJSONArray("moment_data");

            // A leading ad is added only while no item of feed type 2001 is in the list.
            if(!containsMarker()){
                AdViewBinder nextAd = loader.takeNextAd();
                if(nextAd != null) moments.add(new Moment(nextAd));
            }


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Moment newMoment = cache.parseMoment(jsonObject);
                moments.add(newMoment);
            }
            AdViewBinder nextAd = loader.takeNextAd();
            // The trailing ad is skipped on an empty page, so a final empty response adds at most
            // the leading ad.
            if(nextAd != null && jsonArray.length() > 0) moments.add(new Moment(nextAd));

            // An empty page ends paging. No placeholder is re-added and only a leading ad is notified.
            if(jsonArray.length() == 0) {
                hasMore = false;
                if(moments.size() > previousSize) adapter.notifyItemRangeInserted(previousSize, moments.size() - previousSize);
            } else {
                hasMore = true;
                addLoadingItem();
                int newSize = moments.size();
                int changeInSize = newSize - previousSize;
                adapter.notifyItemRangeInserted(previousSize, changeInSize);
            }
        } catch (JSONException e) {
            // Items added before the error are notified. The caller has already removed the
            // placeholders, so the list ends without one and hasMore keeps its old value.
            e.printStackTrace();
            if(moments.size() > previousSize) adapter.notifyItemRangeInserted(previousSize, moments.size() - previousSize);
        }
    }
    /**
     * Handler for the back arrow; it goes through onBackPressed so the exit animation is also
     * turned off.
     */
    private void onBackButtonClick(View view) {
        onBackPressed();
    }
    /**
     * Runs as the AdManager listener. It acts only on a non-empty list that has no feed-type-2001
     * item yet. It then swaps the trailing placeholder for an ad, if one is ready, followed by a
     * fresh placeholder while more pages remain.
     */
    private void replaceLoadingItem() {
        if(moments.size() > 0) {
            for(int i = 0; i < moments.size(); i++) {
                if(moments.get(i).getFeedType() == 2001) return;
            }

            int lastIndex = moments.size() - 1;

            // Removing the placeholder first lets the ad go above a new placeholder, keeping the
            // placeholder as the last row.
            if(moments.get(lastIndex).getPostType() == 10) {
                moments.remove(lastIndex);
                adapter.notifyItemRemoved(lastIndex);
            }

            // Counted after the removal, so the insertion range starts where the placeholder used
            // to be.
            int oldSize = moments.size();

            AdViewBinder nextAd = loader.takeNextAd();
            if(nextAd != null) {
                Moment newMoment = new Moment(nextAd);
                moments.add(newMoment);
            }

            if(hasMore) addLoadingItem();

            int newSize = moments.size();
            // The range covers the optional ad plus the optional placeholder, so it is 0 to 2 items.
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
        }
    }
    /**
     * Removes each consecutive post-type-10 item at the end of the list, notifying each index as
     * it goes, and stops at the first other item. An empty list is left as it is. Example: 14 rows
     * with a trailing placeholder become 13.
     */
    private void removeLoadingItems() {
        int lastIndex = moments.size() - 1;
        while(lastIndex >= 0) {
            if(moments.get(lastIndex).getPostType() == 10) {
                moments.remove(lastIndex);
                adapter.notifyItemRemoved(lastIndex);
                lastIndex--;
            } else break;
        }
    }
    /**
     * Adds the item without notifying, because callers include the new row in their own insertion
     * range. The post id "0" keeps it out of getLastLoadedPostId, which skips ids not above zero.
     */
    private void addLoadingItem() {
        // Post type 10 marks the loading placeholder
        Moment moment = new Moment();
        moment.setPostId("0");
        moment.setUserId("");
        moment.setPostType(10);
        moments.add(moment);
    }
    private boolean containsMarker() {
        for(int i = 0; i < moments.size(); i++) {
            if(moments.get(i).getFeedType() == 2001) return true;
        }

        return false;
    }
    /**
     * Sends the initial post id and the result of getLastLoadedPostId as parameters. On error only
     * loading is cleared; the placeholder and hasMore stay as they were, so the next scroll to the
     * end sends the request again.
     */
    private void loadMoreMoments() {
        loading = true;
        try {

            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/photos_expand_extension.php")
                    .addParam("initial_post_id", initialMoment.getPostId())
                    .addParam("last_loaded_post_id", getLastLoadedPostId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            // Runs before appending so that previousSize in appendMomentsBundle
                            // counts only real items.
                            removeLoadingItems();
                            appendMomentsBundle(response);
                            loading = false;
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loading = false;
                        }
                    })
                    .send();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }
    /**
     * Returns the smallest positive numeric post id in the list that is below the initial moment's
     * id, or the initial id when there is none. Example: initial "500" with ids "500", "480", "0"
     * and "470" gives "470"; the placeholder's "0" fails the above-zero test and null ids are
     * skipped. Each non-null id must be a decimal integer, since Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private String getLastLoadedPostId() {
        int lastPostId = Integer.parseInt(initialMoment.getPostId());

        for(int i = 0; i < moments.size(); i++) {
            if(moments.get(i).getPostId() != null) {
                if (Integer.parseInt(moments.get(i).getPostId()) < lastPostId && Integer.parseInt(moments.get(i).getPostId()) > 0)
                    lastPostId = Integer.parseInt(moments.get(i).getPostId());
            }
        }

        return String.valueOf(lastPostId);
    }
    /**
     * Called from onPause and onDestroy; it does nothing before playerManager is created.
     */
    public void releasePlayer(){
        if(playerManager != null){
            playerManager.release();
        }
    }


    // Life cycle ============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_photo_expand);

        // Initialization ================================================================================
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackButtonClick);

        // The ad manager is created before the first page request so appendMomentsBundle can take
        // ads from it; replaceLoadingItem is registered as its listener.
        loader = AdManager.create(this)
                .setListener(this::replaceLoadingItem)
                .loadAds();

        playerManager = new MomentVideoPlayer(this);

        cache = new FeedJsonMapper(getApplicationContext());
        session = new UserPrefs(getApplicationContext());

        // The initial moment becomes the list's first row, and its id is sent with every later
        // page request.
        Moment moment = (Moment) getIntent().getSerializableExtra("initial_post");
        initialMoment = moment;
        moments.add(moment);


        recyclerView = findViewById(R.id.recyclerView);
        // The adapter receives the same moments list, so insertions and removals made in this
        // class show up once they are notified.
        adapter = new MomentAdapter(this, moments, this,
                new ArrayList<>(),
                new ArrayList<>(),
                new ArrayList<>(),
                momentListener,
                getSupportFragmentManager());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }


        // The first request goes out at once; at that point the list holds only the initial moment
        // and no placeholder.
        loadMoreMoments();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // CHECK 1: Update video playback for the visible items
                if(playerManager != null) {
                    Moment firstVisible = null;
                    Moment lastVisible = null;

                    // Returns NO_POSITION when no row is fully on screen, for example when one
                    // tall row fills the view; firstVisible then stays null when passed to the
                    // player.
                    int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Check First Visible Item
                    if(firstPos != RecyclerView.NO_POSITION) {
                        firstVisible = moments.get(firstPos);
                    }

                    // Check Last Visible Item. MomentVideoPlayer.onListScrolled plays it at
                    // findFirstVisibleItemPosition(), so it is the moment at that position.
                    int lastPos = layoutManager.findFirstVisibleItemPosition();
                    if(lastPos != RecyclerView.NO_POSITION) {
                        lastVisible = moments.get(lastPos);
                    }

                    playerManager.onListScrolled(layoutManager, firstVisible, lastVisible);
                }

                // CHECK 2: Pagination Logic
                if (hasMore && !loading) {
                    // Loads when the last row, normally the placeholder, comes into view. Example:
                    // with 14 rows, a last visible index of 13 calls loadMoreMoments, while 12
                    // does not.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem >= moments.size() - 1) {
                        loadMoreMoments();
                    }
                }
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
        // The player is released on every pause, not only when the activity is destroyed.
        releasePlayer();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing zero for both animations turns off the window transition, so the activity closes
        // without one.
        overridePendingTransition(0, 0);
    }



    // Adapter - Implement moment listener  ======================================
    final MomentAdapter.MomentListener momentListener = new MomentAdapter.MomentListener() {
        @Override
        public void onRetry() {

        }

        @Override
        public void onRefresh() {

        }

        // Left empty: paging here is driven by the scroll listener, not by the adapter's load-more
        // callback.
        @Override
        public void onLoadMoreRequested() {

        }

        // Own-post options are shown when the moment's user id equals the signed-in id from
        // UserPrefs; getUserId() must not return null here, since equals is called on it.
        @Override
        public void onOptionsClick( Moment moment) {
            PostOptionsDialog.newInstance(SearchPhotoExpandActivity.this, moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(session.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture()) // Pass raw Picture string
                    .setActionListener(new PostOptionsDialog.PostActionListener() {

                        @Override
                        public void onDownload(String downloadUrl) {
                            download(downloadUrl);
                        }
                        // Shared by onDownload and by the share sheet's download callback, so both
                        // open the same download sheet.
                        private void download(String downloadUrl) {
                            DownloadContentSheet.newInstance(downloadUrl).showSafely(getSupportFragmentManager());
                        }

                        @Override
                        public void onBlockUser(String targetUserId, String targetUserName) {
                            // The blocking request is sent only after the user confirms; success
                            // and failure each show a toast naming the user.
                            ConfirmationDialog blockUserDialog = new ConfirmationDialog(SearchPhotoExpandActivity.this,
                                    getString(R.string.other_profile_option_block) + " " + targetUserName,
                                    getString(R.string.user_block_dialog_description),
                                    new ConfirmationDialog.ConfirmationListener() {
                                        @Override
                                        public void onConfirmed() {
                                            JsonRequestBuilder.create(getApplicationContext())
                                                    .setUrl("https://api.example/app/apis/android/user_action/block_user_script.php")
                                                    .addParam("other_user_id", targetUserId)
                                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                                        @Override
                                                        public void onSuccess(Context context, String response) {
                                                            CustomToast2.showToast(getApplicationContext(),
                                                                    getString(R.string.blocked) + " @" + targetUserName);
                                                        }

                                                        @Override
                                                        public void onError(Context context, VolleyError error) {
                                                            CustomToast2.showToast(getApplicationContext(),
                                                                    getString(R.string.failed_to_block) + " @" + targetUserName);
                                                        }
                                                    })
                                                    .send();
                                        }

                                        @Override
                                        public void onCancelled() {
                                            // No action needed
                                        }
                                    });

                            // The dialog is shown only when it has a window, and its background is
                            // made transparent first.
                            if(blockUserDialog.getWindow() != null) {
                                blockUserDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                blockUserDialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String userId, String displayName, String displayPicture, String picture) {
                            // Builds the share payload from the moment's fields with type 101, and
                            // reuses this listener's download method as the sheet's download
                            // action.
                            SharePostSheet sharePostSheet = new SharePostSheet(SearchPhotoExpandActivity.this,
                                    SelectChatActivity.PostData.create().setUserId(userId).setDisplayName(displayName).setDisplayPicture(displayPicture)
                                            .setId(postId).setPicture(picture).setType(101),
                                    this::download);
                            sharePostSheet.show(getSupportFragmentManager(), sharePostSheet.getTag());
                        }


                        @Override
                        public void onArchivePost(String postId) {
                            JsonRequestBuilder.create(getApplicationContext())
                                    .setUrl("https://api.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                int result = object.getInt("result");

                                                // Only a result of 1 counts as archived, and it also
                                                // closes the activity; any other value, a malformed
                                                // body or a network error shows the failure toast.
                                                if(result == 1) {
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
                                    })
                                    .send();
                        }

                        @Override
                        public void onDeletePost(String postId) {
                            DeletePostDialog deletePostDialog = new DeletePostDialog(SearchPhotoExpandActivity.this, postId);
                            // The dialog is shown only when it has a window; the button listener
                            // is attached right after showing it.
                            if(deletePostDialog.getWindow() != null) {
                                deletePostDialog.show();
                            }

                            // Confirming restarts this activity through ActivityHelper; cancelling
                            // only dismisses the dialog.
                            deletePostDialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.restart(SearchPhotoExpandActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                    deletePostDialog.dismiss();
                                }
                            });
                        }
                    })
                    .showDialog(getSupportFragmentManager());
        }

        @Override
        public void onPositionChanged( int momentIndex) {

        }

        @Override
        public void onAttachVideo(int position, RelativeLayout imageContainer, ProgressBar progressBar, StyledPlayerView playerView, TextView seekIndicatorTextView) {
            // Looks up the moment by adapter position in the shared list and passes it, with the
            // row's views, to the video player.
            playerManager.attachVideo(
                    position,
                    moments.get(position),
                    imageContainer,
                    progressBar,
                    playerView,
                    seekIndicatorTextView
            );
        }
    };
}
