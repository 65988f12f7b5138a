/*
 * Shows one post followed by more posts paged in from a URL given in the intent, in a vertical
 * list backed by PostAdapter. loadNextPage sends the last loaded post id to "api_url", and
 * parsePostPage appends the returned page, ads from AdManager and a loading marker while the
 * server reports posts remaining. The scroll listener drives MomentVideoPlayer and starts the next
 * request once the last row shows. Post options run from adapterListener, and captions edited
 * elsewhere come back through onActivityResult.
 */
package com.daltetec.sestyc.Activities.Main.Profile.PostCollection;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.ActivityHelper;
import app.util.AdManager;
import app.util.Base64Utils;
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

import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;

import feed.PostAdapter;

import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;

import java.util.ArrayList;

import app.share.SharePostSheet;

import app.dialog2.ConfirmationDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostCollectionExpandedActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    private PostAdapter adapter;
    /**
     * Turns each JSON post of a page into a Moment.
     */
    FeedJsonMapper momentParser = new FeedJsonMapper(this);
    /**
     * Backing list shared with PostAdapter; changes to it here are followed by notify calls for
     * the affected positions.
     */
    ArrayList<Moment> moments = new ArrayList<>();

    private MomentVideoPlayer videoPlayerHelper;
    /**
     * Used to tell whether a post belongs to the signed-in user.
     */
    UserPrefs userSession = new UserPrefs(this);

    // PAGINATION
    private String apiUrl = "";
    /**
     * Starts true so that scrolling can load the first page; each parsed page then sets it from
     * remaining_post.
     */
    private boolean hasMore = true;
    /**
     * Supplies ad items for the list; its listener runs refreshFooterItem.
     */
    private AdManager paginator;
    /**
     * Paging cursor sent as last_loaded_post_id. onCreate sets it to the initial post's id, and
     * each page moves it to the id of its last post; an empty page leaves it unchanged.
     */
    private String lastLoadedPostId = "0";
    /**
     * Set before each request and cleared in onSuccess or onError. While it is set, scrolling
     * starts no new request.
     */
    private boolean loadingInProgress = false;

    /**
     * Picks the dark theme when the app preference is on or the default night mode is
     * MODE_NIGHT_YES, and the light one otherwise. onCreate calls it before super.onCreate and
     * setContentView.
     */
    private void applyTheme(){
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                this.setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Marker row with post type 10 at the end of the list. removeLoadingItems and
     * refreshFooterItem recognise it by that type alone.
     */
    private void addLoadingItem(){
        Moment moment = new Moment();
        moment.setPostId("0");
        moment.setUserId("");
        moment.setPostType(10);
        moments.add(moment);
    }

    /**
     * parsePostPage adds a footer ad only when this finds no item of feed type 2001 anywhere in
     * the list.
     */
    private boolean hasFooterItem() {
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getFeedType() == 2001) {
                return true; // footer sudah ada
            }
        }
        return false;
    }

    /**
     * Called from onCreate and from the scroll listener. On success, the trailing markers go first
     * so the new page lands after the real posts; then the page is parsed and the flag cleared. On
     * error only the flag is cleared: the marker and hasMore stay, so scrolling to the end again
     * resends with the same cursor.
     */
    private void loadNextPage(){

        loadingInProgress = true;

        try {

            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl(apiUrl)
                    .addParam("last_loaded_post_id", lastLoadedPostId)
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {

                            removeLoadingItems();

                            parsePostPage(response);

                            loadingInProgress = false;

                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loadingInProgress = false;
                        }
                    })
                    .send();

        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }

    }

    /**
     * Expects an object with a post_data array and a remaining_post count. Items are appended in
     * this order: a footer ad if none is present yet, the page's posts, one more ad if the page
     * had posts, and the marker if posts remain.
     */
    private void parsePostPage(String data){
        try {

            JSONObject rootObject = new JSONObject(data);
            JSONArray arrayPublicPost = rootObject.getJSONArray("post_data");

            // Everything appended below is reported from here in a single notifyItemRangeInserted.
            // Example: with one post left after marker removal, startPos is 1; a footer ad, 5
            // posts, a trailing ad and a marker give 8 items inserted at 1.
            int startPos = moments.size();

            if(!hasFooterItem()) {

                AdViewBinder footer = paginator.takeNextAd();

                if(footer != null){
                    moments.add(new Moment(footer));
                }

            }

            for(int i = 0; i < arrayPublicPost.length(); i++){

                JSONObject eachPost = arrayPublicPost.getJSONObject(i);
                moments.add(momentParser.parseMoment(eachPost));
                // After the loop, the cursor holds the id of the page's last post.
                lastLoadedPostId = momentParser.parseMoment(eachPost).getPostId();

            }

            // takeNextAd may return null, in which case no ad is added; an empty page never gets
            // this ad.
            AdViewBinder adFeedItem = paginator.takeNextAd();

            if (adFeedItem != null && arrayPublicPost.length() > 0) {
                moments.add(new Moment(adFeedItem));
            }


            int totalRemaining = rootObject.getInt("remaining_post");

            // A remaining_post of zero or less ends paging: hasMore turns false and no marker is
            // added, so the scroll listener stops requesting.
            if(totalRemaining > 0){
                hasMore = true;
                addLoadingItem();
            } else {
                hasMore = false;
            }

            adapter.notifyItemRangeInserted(startPos, moments.size() - startPos);

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void onBackClicked(View view){

        onBackPressed();

    }

    /**
     * Does nothing when the list is empty or already holds an item of feed type 2001. Otherwise it
     * takes off a trailing marker, appends a footer ad if one is available, and puts the marker
     * back while hasMore is true, so the marker stays last. Example: [post, marker] becomes [post,
     * ad, marker], reported as a removal at 1 and an insert of 2 items at 1.
     */
    private void refreshFooterItem() {
        if (moments.size() == 0) return;

        // Cek dulu apakah sudah ada item dengan viewType FOOTER
        boolean hasFooter = false;
        for (int i = 0; i < moments.size(); i++) {
            if (moments.get(i).getFeedType() == 2001) {
                hasFooter = true;
                break;
            }
        }

        if (hasFooter) return;

        int lastPosition = moments.size() - 1;
        Moment lastItem = moments.get(lastPosition);

        // Hapus item terakhir jika itu adalah item loading
        if (lastItem.getPostType() == 10) {
            moments.remove(lastPosition);
            adapter.notifyItemRemoved(lastPosition);
        }

        // Simpan posisi setelah penghapusan
        int insertStart = moments.size();

        // Tambahkan footer item dari adManager
        AdViewBinder footer = paginator.takeNextAd();
        if (footer != null) {
            moments.add(new Moment(footer));
        }

        // Tambahkan item loading
        if (hasMore) addLoadingItem();

        // Gunakan notifyItemRangeInserted untuk memberitahu adapter
        adapter.notifyItemRangeInserted(insertStart, moments.size() - insertStart);
    }
    /**
     * Walks back from the end and stops at the first row that is not a marker, so only trailing
     * markers are removed. Because removal goes from the end, each notifyItemRemoved index still
     * matches the row's adapter position.
     */
    private void removeLoadingItems(){
        // Loop dari akhir ke awal
        for (int i = moments.size() - 1; i >= 0; i--) {
            if (moments.get(i).getPostType() == 10) {
                moments.remove(i);
                adapter.notifyItemRemoved(i);
            } else {
                // Sudah selesai, kalau ketemu yang bukan loading berarti sudah bersih
                break;
            }
        }
    }
    /**
     * Called from both onPause and onDestroy.
     */
    public void releasePlayer(){
        if(videoPlayerHelper != null) videoPlayerHelper.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 2001 and 2002 with RESULT_OK carry an edited post: post_id picks the row,
        // and post_description is Base64-decoded into its caption. Only the first matching row
        // changes, and a missing post_id matches nothing.
        if(requestCode == 2001 || requestCode == 2002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String postId = data.getStringExtra("post_id");
                    for(int i = 0; i < moments.size(); i++){
                        // Rows without a post id are skipped before equals is called on it.
                        if(moments.get(i).getPostId() == null) continue;

                        if(moments.get(i).getPostId().equals(postId)){
                            moments.get(i).setPostCaption(Base64Utils.decodeBase64Safe(data.getStringExtra("post_description")));
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * onRefresh, onScrollToTop, onLoadMore and onItemRemoved are empty here, because paging runs
     * from the activity's own scroll listener.
     */
    final PostAdapter.PostActionListener adapterListener = new PostAdapter.PostActionListener() {
        @Override
        public void onPlayVideo(int position, RelativeLayout primaryLayout, ProgressBar videoLoader, StyledPlayerView videoPlayer, TextView replayText) {

            // Hands the helper the moment at the tapped position together with that row's player
            // views.
            videoPlayerHelper.attachVideo(position, moments.get(position), primaryLayout, videoLoader, videoPlayer, replayText);

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onOptionsClicked(Moment moment) {

            // Options for the user's own posts are shown when the post's user id equals the
            // signed-in user's id, so moment.getUserId must not be null here.
            PostOptionsDialog.newInstance(PostCollectionExpandedActivity.this, moment.getPostId())
                    .setShowOwnOptions(moment.getUserId().equals(userSession.getUserId()))
                    .setTargetUserId(moment.getUserId())
                    .setUsername(moment.getDisplayName())
                    .setCaption(moment.getDisplayPicture())
                    .setMediaInfo(moment.getPostPicture())
                    .setActionListener(new PostOptionsDialog.PostActionListener() {
                        @Override
                        public void onDownload(String postMedia) {
                            openDownloadSheet(postMedia);
                        }

                        @Override
                        public void onBlockUser(String userId, String userName) {
                            // Confirming sends other_user_id to the block endpoint and shows a
                            // toast for success or for failure; the list itself does not change.
                            // Cancelling does nothing.
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(PostCollectionExpandedActivity.this, PostCollectionExpandedActivity.this.getString(R.string.other_profile_option_block) + " " + userName,
                                    PostCollectionExpandedActivity.this.getString(R.string.user_block_dialog_description),
                                    new ConfirmationDialog.ConfirmationListener() {
                                        @Override
                                        public void onConfirmed() {
                                            JsonRequestBuilder.create(getApplicationContext())
                                                    .setUrl("https://api.example/app/apis/android/user_action/block_user_script.php")
                                                    .addParam("other_user_id", userId)
                                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                                        @Override
                                                        public void onSuccess(Context context, String response) {
                                                            CustomToast2.showToast(getApplicationContext(), getString(R.string.blocked) + " @" + userName);
                                                        }

                                                        @Override
                                                        public void onError(Context context, VolleyError error) {
                                                            CustomToast2.showToast(getApplicationContext(), getString(R.string.failed_to_block) + " @" + userName);
                                                        }
                                                    })
                                                    .send();
                                        }

                                        @Override
                                        public void onCancelled() {

                                        }
                                    });

                            // The dialog gets a transparent window background and is shown only
                            // when it has a window.
                            Window window = confirmationDialog.getWindow();
                            if(window != null){
                                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                confirmationDialog.show();
                            }
                        }

                        @Override
                        public void onShareMoment(String postId, String userId, String displayName, String displayPicture, String contentUrl) {

                            // Shares the post as type 101 with the given media URL; a download
                            // from the sheet opens the same download sheet as the options menu.
                            SharePostSheet bottomSheet = new SharePostSheet(PostCollectionExpandedActivity.this, SelectChatActivity.PostData.create().setUserId(userId).setDisplayName(displayName).setDisplayPicture(displayPicture).setId(postId).setPicture(contentUrl).setType(101), new SharePostSheet.PostDownloadListener() {
                                @Override
                                public void onDownload(String photoUrl) {
                                    openDownloadSheet(photoUrl);
                                }

                            });

                            bottomSheet.show(PostCollectionExpandedActivity.this.getSupportFragmentManager(), bottomSheet.getTag());
                        }

                        private void openDownloadSheet(String downloadUrl){
                            DownloadContentSheet.newInstance(downloadUrl).showSafely(getSupportFragmentManager());
                        }


                        @Override
                        public void onArchivePost(String postId) {

                            // A result of 1 shows a success toast and closes this screen. Any
                            // other result, unparseable JSON or a network error shows the failure
                            // toast and leaves the list as it is.
                            JsonRequestBuilder.create(getApplicationContext())
                                    .setUrl("https://api.example/app/apis/android/moments/archive_moment_script.php")
                                    .addParam("post_id", postId)
                                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                int resultCode = jsonObject.getInt("result");
                                                if(resultCode == 1) {
                                                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                    onBackPressed();
                                                } else {
                                                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e){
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
                            // The dialog is shown first and its listener attached afterwards.
                            // Confirming hands off to ActivityHelper.onPostDeleted, and cancelling
                            // only dismisses the dialog.
                            DeletePostDialog deleteDialog = new DeletePostDialog(PostCollectionExpandedActivity.this, postId);
                            Window dialogWindow = deleteDialog.getWindow();
                            if(dialogWindow != null){
                                deleteDialog.show();
                            }

                            deleteDialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    ActivityHelper.onPostDeleted(PostCollectionExpandedActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                    deleteDialog.dismiss();
                                }
                            });
                        }
                    }).showDialog(getSupportFragmentManager());
        }

        @Override
        public void onScrollToTop() {

        }

        @Override
        public void onLoadMore() {

        }

        @Override
        public void onItemRemoved(int index) {

        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero animation ids remove the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before super.onCreate and setContentView inflate the layout.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_profile_post_expanded);

        TextView actionBarName = findViewById(R.id.actionBarName);
        String title = getIntent().getStringExtra("title");
        actionBarName.setText(title);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);
        videoPlayerHelper = new MomentVideoPlayer(this);

        // Proses Paginasi
        apiUrl = getIntent().getStringExtra("api_url");
        // The ad manager must exist before loadNextPage runs below, since parsePostPage takes ads
        // from it.
        paginator =  AdManager.create(this)
                .setListener(() -> refreshFooterItem())
                .loadAds();

        // The intent must carry a Moment under initial_item; it becomes row 0, and its id becomes
        // the first cursor.
        Moment post = (Moment) getIntent().getSerializableExtra("initial_item");
        moments.add(post);

        addLoadingItem();

        lastLoadedPostId = post.getPostId();

        recyclerView = findViewById(R.id.recyclerView);
        // The adapter holds this same moments list, so in-place edits such as caption updates
        // reach it.
        adapter = new PostAdapter(this, moments, this, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), adapterListener, getSupportFragmentManager());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Turning off change animations stops notifyItemChanged, as used for caption edits, from
        // crossfading the row.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // The first page is requested right away rather than waiting for a scroll.
        loadNextPage();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                if(videoPlayerHelper != null){
                    Moment firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION ? moments.get(layoutManager.findFirstCompletelyVisibleItemPosition()) : null;
                    // MomentVideoPlayer.onListScrolled plays its third argument at
                    // findFirstVisibleItemPosition(), so it is the moment at that position.
                    Moment lastVisibleItem = layoutManager.findFirstVisibleItemPosition() != RecyclerView.NO_POSITION ? moments.get(layoutManager.findFirstVisibleItemPosition()) : null;
                    videoPlayerHelper.onListScrolled(layoutManager, firstVisibleItem, lastVisibleItem);
                }

                if (hasMore && !loadingInProgress) {
                    // The marker is the last row, so bringing it into view is what starts the next
                    // page.
                    if (layoutManager.findLastVisibleItemPosition() >= moments.size() - 1) loadNextPage();
                }

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
