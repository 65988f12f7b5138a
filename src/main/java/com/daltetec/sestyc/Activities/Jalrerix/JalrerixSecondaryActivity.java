/*
 * Shows a vertically paged feed of video posts and ad items that the caller passes in through the
 * intent, keeping only the page in view playing. A ViewPager2 drives control: each page selection
 * resets the neighbouring players, plays the selected page, releases players five or more pages
 * back, and requests more content when fewer than ten items remain ahead. One shared contents list
 * feeds the pager adapter, playback control, the lowest_post_id paging value and the unwatched
 * list returned on back. Comment, reply, like, sticker and GIF callbacks are forwarded to the
 * comment sheet held in optionsDialog, so that sheet must have been opened before those callbacks
 * arrive. A 10 ms timer started in onResume and cancelled in onPause pushes progress ticks to the
 * current page.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters2.MomentCommentAdapter;
import app.adapters2.MomentReplyAdapter;
import gif.GifPickerFragment;
import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;
import app.comment.sheet.PostOptionsSheet;
import app.dialog2.ConfirmationDialog;
import app.dialogs.DownloadContentSheet;
import app.launch.JalrerixAdLoader;
import app.launch.JalrerixPagerAdapter;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.push.AnalyticsEvents;
import app.widgets.SpinnerDrawable;
import com.android.volley.DefaultRetryPolicy;
import app.session.KeyGenerator;
import app.share.SharePostSheet;
import app.sticker.StickerListFragment;
import app.util.AppPreferences;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.AdContainer;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixSecondaryActivity extends AppCompatActivity implements
        JalrerixContentFragment.JalrerixContentListener, JalrerixAdFragment.AdFragmentListener,
        ImageAdFragment.ImageAdFinishListener, VideoAdFragment.VideoAdFinishListener,
        MomentCommentAdapter.CommentActionListener, MomentReplyAdapter.ReplyActionListener,
        StickerListFragment.StickerSelectListener, GifPickerFragment.GifSelectListener,
        MomentCommentAdapter.ProfileListener {

    /**
     * Supplies the user id, display name, picture, login key and token that the follow and content
     * requests send.
     */
    private final UserPrefs session = new UserPrefs(this);

    // INTENT VALUE
    private String extensionUrl;
    /**
     * Read from the "canRefresh" extra, defaulting to true; when false the pull-to-refresh layout
     * stays disabled and the page callback never turns it back on.
     */
    private boolean canRefresh = true;

    // ADAPTER VALUE
    private ArrayList<JalrerixContent> contents = new ArrayList<>();
    /**
     * Replaced by a new instance on a refresh; on an append the same instance is notified of the
     * inserted range.
     */
    private JalrerixPagerAdapter adapter;

    // COMPONENT
    private RequestQueue requestQueue;
    private PullRefreshLayout refreshLayout;
    private ViewPager2 viewPager;
    /**
     * Faded and hidden in player mode by setOptionsMode(false); its alpha also decides whether a
     * newly selected video shows its detail overlay.
     */
    private LinearLayout header;

    // DIALOG
    private JalrerixCommentSheet optionsDialog;
    /**
     * The comment input sheet; onStickerSelected and onGifSelected dismiss it, so it must be open
     * when those callbacks fire.
     */
    private CommentInputSheet currentDialog;
    /**
     * Kept only so isDialogShowing can tell whether the post options sheet is on screen.
     */
    private PostOptionsSheet infoDialog;

    // AD LOADER HELPER
    private JalrerixAdLoader contentLoader = new JalrerixAdLoader(this);

    // PLAYBACK TIMER
    private Timer playbackTimer;

    // PAGINATION VALUES
    private boolean isRequesting = false;
    /**
     * Highest page index selected so far, reset to 0 on a refresh; getUnwatchedContent starts from
     * it, so after viewing pages 0 to 4 it returns videos from index 4 onward.
     */
    private int furthestPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_jalrerix_secondary_activity);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        extensionUrl = getIntent().getStringExtra("extension_url");
        canRefresh = getIntent().getBooleanExtra("canRefresh", true);

        refreshLayout = findViewById(R.id.refreshLayout);

        // The list must be filled and each item's fragment initialised before the adapter is built
        // a few lines below.
        loadContentFromIntent();
        // Starts the ad loader that handleContentResponse draws from with nextAd() when appending
        // pages; a null result there skips the ad slot.
        contentLoader.start();

        bindViewPager();
        adapter = new JalrerixPagerAdapter(this, contents);
        viewPager.setAdapter(adapter);
        // Below Android 13 the pager keeps five pages on each side alive, which matches the
        // distance at which releaseDistantPlayback frees players; on newer versions ViewPager2's
        // default limit applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            viewPager.setOffscreenPageLimit(5);
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Leaving player mode by swiping brings the header back. It was hidden and faded
                // by setOptionsMode(false).
                if (header.getAlpha() < 1 || header.getVisibility() == View.GONE) {
                    header.setAlpha(1.0f);
                    header.setVisibility(View.VISIBLE);
                }

                // Qualified with the outer class because the callback's own onPageSelected has the
                // same name; this runs the playback switching for the new page.
                JalrerixSecondaryActivity.this.onPageSelected(position);

                if (canRefresh) {
                    // Pull-to-refresh is only active on the first page, so on later pages a
                    // downward drag pages back instead of refreshing.
                    refreshLayout.setEnabled(position == 0);
                }
                // Runs on every selection; requestContent drops the call while a request is in
                // flight, so repeated selections near the end do not stack requests.
                loadMoreIfNeeded(position);
                if (position > furthestPosition) {
                    furthestPosition = position;
                }
            }
        });
        if (canRefresh) {
            refreshLayout.setEnabled(true);
            refreshLayout.setRefreshDrawable(new SpinnerDrawable(getApplicationContext(), refreshLayout));
            refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        } else {
            refreshLayout.setEnabled(false);
            refreshLayout.setRefreshing(false);
            refreshLayout.setOnRefreshListener(null);
        }

        // Looked up here, after the page callback has been registered; the callback and
        // setOptionsMode both read this field.
        header = findViewById(R.id.header);
        TextView title = findViewById(R.id.title);
        ImageView backButton = findViewById(R.id.backButton);
        ImageView searchButton = findViewById(R.id.searchButton);

        // The toolbar title comes from the "title" extra.
        title.setText(getIntent().getStringExtra("title"));

        backButton.setOnClickListener(this::onBackClicked);
        searchButton.setOnClickListener(this::onSearchClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs before contents is set to null below, because it walks the list; the isDestroyed()
        // checks in other methods keep late callbacks off the list from here on.
        releaseVideos();
        requestQueue = null;
        if (contentLoader != null) {
            contentLoader.release();
            contentLoader = null;
        }
        for (int i = 0; i < contents.size(); i++) {
            // Detaches each item's fragments from the fragment manager before the list is dropped.
            contents.get(i).removeFragment(getSupportFragmentManager());
        }
        contents.clear();
        contents = null;
        if (adapter != null) {
            adapter = null;
        }
        if (optionsDialog != null) {
            optionsDialog = null;
        }
        if (currentDialog != null) {
            currentDialog = null;
        }
        if (dialogListener != null) {
            dialogListener = null;
        }
        if (playbackTimer != null) {
            // Stops the 10 ms progress timer so its task no longer posts to the UI thread.
            playbackTimer.cancel();
            playbackTimer = null;
        }
    }

    @Override
    protected void onPause() {
        // Pauses every video and every type-104 ad, not only the visible one, then drops the
        // timer; onResume builds a new one.
        pauseAllPlayback();
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes only the current page, then starts a fresh timer, because onPause sets the old
        // one to null.
        resumePlayback();
        startPlaybackTimer();
        super.onResume();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Hands the caller the video items from furthestPosition onward as "unwatched_content",
        // set before super.onBackPressed() finishes the activity so the result is delivered.
        intent.putExtra("unwatched_content", getUnwatchedContent());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
        // Slide-down animation for leaving this screen.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    private void onSearchClicked(View view) {
        Intent i = new Intent(this, JalrerixSearchActivity.class);
        startActivity(i);
    }

    @Override
    public void onPageChanged(final int position) {
        if (isDestroyed()) return;
        // Sends a follow request for the author of the item at position; a "success" body stores
        // "following"+userId in preferences, marks the item as followed, shows its follow
        // indicator and shows a toast, and any other body or a Volley error only shows a failure
        // toast.
        String userId = contents.get(position).getUserId();
        String displayName = contents.get(position).getUserName();

        // The editor is created up front but applied only in the success branch.
        final SharedPreferences.Editor editor = AppPreferences.sharedPreferences(this).edit();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/user_action/following_script.php")
                .addParam("myUserId", session.getUserId())
                .addParam("display_name", session.getDisplayName())
                .addParam("display_picture", session.getDisplayPicture())
                .addParam("fcm_id", session.getFcmToken())
                .addParam("otherUserId", userId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        if (response.equals("success")) {
                            AnalyticsEvents.logActionFollow(getApplicationContext(), userId);

                            editor.putString("following" + userId, "following");
                            editor.apply();
                            // contents is set to null in onDestroy, so a response that arrives
                            // after the screen closes skips the item update but still stores the
                            // preference.
                            if (contents != null) {
                                contents.get(position).setFollowing();
                                contents.get(position).getJalrerixFragment().setFollowVisible(true);
                            }

                            CustomToast.make(getApplicationContext())
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                    .setMessage(getString(R.string.success_to_follow) + " @" + displayName)
                                    .withGravity(Gravity.TOP)
                                    .show();
                        } else {
                            CustomToast2.makeToast(getApplicationContext(), "Ups, " + getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        error.printStackTrace();
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    private void loadContentFromIntent() {
        if (isDestroyed()) return;
        Serializable serializableExtra = getIntent().getSerializableExtra("jalrerix_content_list");
        // A missing "jalrerix_content_list" extra throws a NullPointerException here, so callers must
        // always supply it.
        Objects.requireNonNull(serializableExtra);
        // Unchecked cast: the extra must be an ArrayList of JalrerixContent, or iterating it fails
        // with a ClassCastException.
        contents.addAll((ArrayList<JalrerixContent>) serializableExtra);
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).initFragment();
        }
    }

    // COMPONENT
    private void bindViewPager() {
        viewPager = findViewById(R.id.viewPager);
    }

    // ADAPTER
    private void onPageSelected(int position) {
        // Ignores positions outside the list, for example a stale index after a refresh has
        // shortened it.
        if (isDestroyed() || position >= contents.size() || position < 0) return;
        // Item type 101 holds a video, 102 an ad
        if (contents.get(position).getItemType() == 101) {
            // The selected video first learns its position, then both neighbours are reset so that
            // paging back or forward starts them over.
            contents.get(position).getJalrerixFragment().setActivePosition(position);
            if (position > 0) {
                if (contents.get(position - 1).getItemType() == 101) {
                    contents.get(position - 1).getJalrerixFragment().resetPlayback();
                } else if (contents.get(position - 1).getItemType() == 102 &&
                        contents.get(position - 1).getJalrerixAds().getType() == 104) {
                    contents.get(position - 1).getAdNativeFragment().resetPlayback();
                }
            }
            if (position + 1 < contents.size()) {
                if (contents.get(position + 1).getItemType() == 101) {
                    contents.get(position + 1).getJalrerixFragment().resetPlayback();
                } else if (contents.get(position + 1).getItemType() == 102 &&
                        contents.get(position + 1).getJalrerixAds().getType() == 104) {
                    contents.get(position + 1).getAdNativeFragment().resetPlayback();
                }
            }

            // The selected video always restarts from the beginning rather than resuming.
            contents.get(position).getJalrerixFragment().playFromStart();
            // Detail overlay follows the header: visible unless the header has been faded out by
            // player mode.
            contents.get(position).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);
        } else {
            AdContainer container = contents.get(position).getJalrerixAds();
            // Ad pages restart according to their container type: 101 retries the ad, 103 resets
            // its progress, 104 restarts playback; any other type only resets the neighbours
            // below.
            if (container.getType() == 101) {
                contents.get(position).getAdFragment().retryAd();
            } else if (container.getType() == 103) {
                contents.get(position).getAdBannerFragment().resetProgress();
            } else if (container.getType() == 104) {
                contents.get(position).getAdNativeFragment().restartPlayback();
            }
            if (position > 0) {
                if (contents.get(position - 1).getItemType() == 101) {
                    contents.get(position - 1).getJalrerixFragment().resetPlayback();
                } else if (contents.get(position - 1).getItemType() == 102 &&
                        contents.get(position - 1).getJalrerixAds().getType() == 104) {
                    contents.get(position - 1).getAdNativeFragment().resetPlayback();
                }
            }
            if (position + 1 < contents.size()) {
                if (contents.get(position + 1).getItemType() == 101) {
                    contents.get(position + 1).getJalrerixFragment().resetPlayback();
                } else if (contents.get(position + 1).getItemType() == 102 &&
                        contents.get(position + 1).getJalrerixAds().getType() == 104) {
                    contents.get(position + 1).getAdNativeFragment().resetPlayback();
                }
            }
        }
        // Runs after every selection, so players far behind the new page are freed as the user
        // scrolls forward.
        releaseDistantPlayback();
    }
    private void pauseAllPlayback() {
        if (isDestroyed()) return;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getItemType() == 101) {
                contents.get(i).getJalrerixFragment().pausePlayer();
            } else if (contents.get(i).getItemType() == 102 &&
                    contents.get(i).getJalrerixAds().getType() == 104) {
                contents.get(i).getAdNativeFragment().pausePlayback();
            }
        }
    }
    private void releaseVideos() {
        if (contents == null) return;
        for (int i = 0; i < contents.size(); i++) {
            // Only video items release their players here; ad items are left as they are.
            if (contents.get(i).getItemType() == 101) {
                contents.get(i).getJalrerixFragment().releasePlayer();
            } else {
                if (contents.get(i).getItemType() == 102) {
                    // Ad items need no release here
                }
            }
        }
    }
    private void releaseDistantPlayback() {
        if (isDestroyed()) return;
        // Example: with the current page at 7, items 0 to 2 satisfy i <= 2 and lose their players,
        // while items 3 to 6 and everything ahead keep theirs.
        int currentPosition = viewPager.getCurrentItem();
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getItemType() == 101) {
                // IF ITEM IS DISTANT, RELEASE VIDEO PLAYER
                if (i <= currentPosition - 5) {
                    contents.get(i).getJalrerixFragment().releasePlayer();
                }
            } else {
                if (contents.get(i).getItemType() == 102 &&
                        contents.get(i).getJalrerixAds().getType() == 104) {
                    if (i <= currentPosition - 5) {
                        contents.get(i).getAdNativeFragment().releasePlayer();
                    }
                }
            }
        }
    }
    private void resumePlayback() {
        if (isDestroyed()) return;
        // Guards against a current index past the end of the list, for example right after a
        // refresh replaces the adapter.
        if (viewPager.getCurrentItem() < contents.size()) {
            if (contents.get(viewPager.getCurrentItem()).getItemType() == 101) {
                contents.get(viewPager.getCurrentItem()).getJalrerixFragment().resumePlayer();
            } else if (contents.get(viewPager.getCurrentItem()).getItemType() == 102 &&
                    contents.get(viewPager.getCurrentItem()).getJalrerixAds().getType() == 104) {
                contents.get(viewPager.getCurrentItem()).getAdNativeFragment().startPlayback();
            }
        }
    }

    // CALLBACK
    private void onRefreshRequested() {
        // Pull-to-refresh asks for a fresh list, which handleContentResponse uses to replace the
        // current items.
        requestContent(true);
    }
    @Override
    public void setOptionsMode(boolean isMenuVisible) {
        if (isDestroyed()) return;
        // Only the neighbouring video pages are toggled here; the selected page's own detail state
        // is set in onPageSelected from the header's alpha.
        if (isMenuVisible) {
            // ESTABLISH A MENU MODE
            header.animate().alpha(1.0f);
            header.setVisibility(View.VISIBLE);
            if (viewPager.getCurrentItem() > 0) {
                if (contents.get(viewPager.getCurrentItem() - 1).getItemType() == 101) {
                    // IF THE BACK CONTENT IS VIDEO, SHOW ITS DETAIL INFO
                    contents.get(viewPager.getCurrentItem() - 1).getJalrerixFragment().setDetailVisible(true);
                }
            }
            if (viewPager.getCurrentItem() + 1 < contents.size()) {
                if (contents.get(viewPager.getCurrentItem() + 1).getItemType() == 101) {
                    // IF THE NEXT CONTENT IS VIDEO, SHOW ITS DETAIL INFO
                    contents.get(viewPager.getCurrentItem() + 1).getJalrerixFragment().setDetailVisible(true);
                }
            }
        } else {
            // ESTABLISH A PLAYER MODE
            header.animate().alpha(0f);
            header.setVisibility(View.GONE);
            if (viewPager.getCurrentItem() > 0) {
                if (contents.get(viewPager.getCurrentItem() - 1).getItemType() == 101) {
                    // IF THE BACK CONTENT IS VIDEO, HIDE ITS DETAIL INFO
                    contents.get(viewPager.getCurrentItem() - 1).getJalrerixFragment().setDetailVisible(false);
                }
            }
            if (viewPager.getCurrentItem() + 1 < contents.size()) {
                if (contents.get(viewPager.getCurrentItem() + 1).getItemType() == 101) {
                    // IF THE NEXT CONTENT IS VIDEO, HIDE ITS DETAIL INFO
                    contents.get(viewPager.getCurrentItem() + 1).getJalrerixFragment().setDetailVisible(false);
                }
            }
        }
    }
    @Override
    public void onCommentRequested() {
        if (isDestroyed()) return;
        // Opens the comment sheet for the current item; the input type picked in it opens the
        // input sheet, and every later like, reply, delete, sticker and GIF callback goes through
        // this sheet, so it must exist first.
        optionsDialog = new JalrerixCommentSheet(this, contents.get(viewPager.getCurrentItem()), new JalrerixCommentSheet.OnInputTypeListener() {
            @Override
            public void onInputTypeSelected(int index) {
                showCommentDialog(index);
            }
        });
        optionsDialog.show(getSupportFragmentManager(), optionsDialog.getTag());
    }
    @Override
    public void onReplyRequested(int replyTo) {
        if (isDestroyed()) return;
        // Opens a reply input for top-level comment replyTo, prefilled with that comment's display
        // name and sharing the activity's dialogListener.
        currentDialog = new CommentInputSheet(this,
                dialogListener, true, false, optionsDialog.getCommentDisplayName(replyTo), replyTo
        );
        // Uses the comment sheet's tag, so optionsDialog must already be set.
        currentDialog.show(getSupportFragmentManager(), optionsDialog.getTag());
    }
    @Override
    public void onReplyRequested(int replyTo, int absoluteIndex) {
        if (isDestroyed()) return;
        // Variant for replying to a reply: the name comes from the nested reply, and absoluteIndex
        // rather than replyTo is passed on as the target.
        currentDialog = new CommentInputSheet(this,
                dialogListener, true, false, optionsDialog.getReplyDisplayName(replyTo, absoluteIndex), absoluteIndex
        );
        currentDialog.show(getSupportFragmentManager(), optionsDialog.getTag());
    }
    @Override
    public void onPlaybackError(int index) {
        // Errors from pages other than the current one are ignored while no sheet is open.
        if (isDestroyed()) return;

        // MOVE TO THE NEXT CONTENT IF NO DIALOG IS SHOWING
        // OTHERWISE SEEK THE CURRENT VIDEO BACK TO THE START
        if (!isDialogShowing()) {
            if (index == viewPager.getCurrentItem()) {
                // Example: an error on page 3 resets pages 3 and 5, then moves to page 4, whose
                // selection callback resets its neighbours again and plays it from the start; on
                // the last page nothing moves.
                int nextPosition = viewPager.getCurrentItem() + 1;

                if (nextPosition > 0) {
                    if (contents.get(nextPosition - 1).getItemType() == 101) {
                        contents.get(nextPosition - 1).getJalrerixFragment().resetPlayback();
                    }
                }
                if (nextPosition + 1 < contents.size()) {
                    if (contents.get(nextPosition + 1).getItemType() == 101) {
                        contents.get(nextPosition + 1).getJalrerixFragment().resetPlayback();
                    }
                }

                if (nextPosition < contents.size()) {
                    viewPager.setCurrentItem(nextPosition);
                }
            }
        } else {
            // While a sheet is open the pager stays put so the sheet keeps its post; the current
            // video just seeks back to the start.
            if (contents.get(viewPager.getCurrentItem()).getItemType() == 101) {
                contents.get(viewPager.getCurrentItem()).getJalrerixFragment().seekToStart();
            }
        }
    }
    @Override
    public void onTimeout(int index) {
        // A timeout is handled exactly like a playback error.
        onPlaybackError(index);
    }
    @Override
    public void onItemDestroyed(int index) {
        if (isDestroyed()) return;
        // Indexes past the end of the list are ignored.
        if (contents.size() > index) {
            contents.get(index).removeFragment(getSupportFragmentManager());
        }
    }
    @Override
    public void requestAd(int index) {
        if (isDestroyed() || index >= contents.size()) return;
        // THE CONTENT IS AD
        if (contents.get(index).getItemType() == 102) {
            AdContainer container = contents.get(index).getJalrerixAds();
            if (container.getType() == 101) {
                contents.get(index).getAdFragment().showAd(container.getNativeAd());
            }
        }
    }
    @Override
    public void onCommentLiked(int absoluteIndex) {
        if (isDestroyed()) return;
        // Like, unlike and delete actions are all applied by the comment sheet, identified by
        // absolute or comment-plus-absolute index.
        optionsDialog.likeComment(absoluteIndex);
    }
    @Override
    public void onCommentUnliked(int absoluteIndex) {
        if (isDestroyed()) return;
        optionsDialog.unlikeComment(absoluteIndex);
    }
    @Override
    public void onLikeRequested(int cIndex, int absoluteIndex) {
        if (isDestroyed()) return;
        optionsDialog.likeReply(cIndex, absoluteIndex);
    }
    @Override
    public void onUnlikeRequested(int cIndex, int absoluteIndex) {
        if (isDestroyed()) return;
        optionsDialog.unlikeReply(cIndex, absoluteIndex);
    }
    @Override
    public void onDeleteRequested(int cIndex, int absoluteIndex) {
        // Deleting a reply waits for confirmation; cancelling does nothing.
        Dialog dialog = new ConfirmationDialog(
                this,
                getString(R.string.delete_comment_title),
                getString(R.string.delete_comment_message),
                new ConfirmationDialog.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        if (isDestroyed()) return;
                        optionsDialog.deleteReply(cIndex, absoluteIndex);
                    }
                    @Override
                    public void onCancelled() {
                    }
                });
        // Shown only when the dialog has a window; the window background is made transparent so
        // the layout's own background is what shows.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
    @Override
    public void onRepliesExpanded(int cIndex) {
        // Shows the delete-comment confirmation, and on confirm the whole comment at cIndex is
        // deleted through the comment sheet.
        Dialog dialog = new ConfirmationDialog(
                this,
                getString(R.string.delete_comment_title),
                getString(R.string.delete_comment_message),
                new ConfirmationDialog.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        if (isDestroyed()) return;
                        optionsDialog.deleteComment(cIndex);
                    }
                    @Override
                    public void onCancelled() {
                    }
                });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
    private void showCommentDialog(int absoluteIndex) {
        if (isDestroyed()) return;
        // absoluteIndex is the input type chosen in the comment sheet, passed straight to the
        // input sheet.
        currentDialog = new CommentInputSheet(this, absoluteIndex, dialogListener);
        currentDialog.show(getSupportFragmentManager(), currentDialog.getTag());
    }
    private void showDialogFor(String postId) {
        // Opened from the share sheet's download action for the given post id.
        DownloadContentSheet.newInstance(postId).showSafely(getSupportFragmentManager());
    }
    /**
     * True when any of the comment, input or post options sheets is on screen; onPlaybackError
     * uses it to decide between skipping ahead and restarting.
     */
    private boolean isDialogShowing() {
        if (optionsDialog != null && optionsDialog.getDialog() != null && optionsDialog.getDialog().isShowing()) {
            return true;
        }
        if (currentDialog != null && currentDialog.getDialog() != null && currentDialog.getDialog().isShowing()) {
            return true;
        }
        if (infoDialog != null && infoDialog.getDialog() != null && infoDialog.getDialog().isShowing()) {
            return true;
        }
        return false;
    }
    @Override
    public void onPlayerTapped() {
        if (isDestroyed()) return;
        // Only video pages open the post options sheet, wired to that page's action callback; taps
        // on ad pages do nothing.
        if (contents.get(viewPager.getCurrentItem()).getItemType() == 101) {
            infoDialog = new PostOptionsSheet(this, contents.get(viewPager.getCurrentItem()),
                    contents.get(viewPager.getCurrentItem()).getJalrerixFragment().getActionCallback());
            infoDialog.show(getSupportFragmentManager(), infoDialog.getTag());
        }
    }
    @Override
    public void onStickerDataLoaded(JSONObject data, int coin) {
        try {
            Intent i = new Intent(this, SestycStickerDetailActivity.class);
            boolean isOwned = false;
            // A sticker_owned value of 1 means owned; a missing key throws a JSONException, which
            // the catch below swallows, and then no screen is opened.
            if (data.getInt("sticker_owned") == 1) {
                isOwned = true;
            }
            i.putExtra("sticker_id", data.getString("sticker_id"));
            i.putExtra("sticker_thumbnail", data.getString("sticker_thumbnail"));
            i.putExtra("sticker_name", data.getString("sticker_name"));
            i.putExtra("sticker_creator", data.getString("sticker_creator"));
            i.putExtra("sticker_price", data.getInt("sticker_price"));
            i.putExtra("current_coin", coin);
            i.putExtra("sticker_owned", isOwned);
            // Started with request code 102, carrying the current coin balance alongside the
            // sticker details.
            startActivityForResult(i, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // COMMUNICATION
    private void requestContent(final boolean isRefreshRequest) {
        // Created lazily because onDestroy sets it to null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Only one content request runs at a time; a refresh attempted during one just stops the
        // spinner and is dropped.
        if (isRequesting) {
            if (isRefreshRequest) {
                refreshLayout.setRefreshing(false);
            }
            return;
        }
        isRequesting = true;
        try {
            StringRequest req = new StringRequest(Request.Method.POST, extensionUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleContentResponse(isRefreshRequest, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleContentError(error);
                }
            }) {
                // Volley calls this when it builds the body, so lowest_post_id reflects the list
                // at send time; the signature is derived by KeyGenerator from a fresh timestamp,
                // the user name and the user id.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getLoginKey());

                    String timeStamp = KeyGenerator.currentTimestamp();
                    String signature = KeyGenerator.buildHashKey(timeStamp, session.getUserName(), session.getUserId());

                    params.put("user_id", session.getUserId());
                    params.put("signature", signature);
                    params.put("time_stamp", timeStamp);
                    params.put("lowest_post_id", getLowestPostId());

                    return params;
                }
            };
            // 86400000 ms initial timeout (24 hours) with zero retries, so a request that fails is
            // not resent.
            req.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0f));
            requestQueue.add(req);
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            // Clears the flag so a failure here does not block every later request.
            isRequesting = false;
        }
    }
    private void handleContentResponse(boolean isRefreshRequest, String response) {
        // Cleared before the destroyed check so the in-flight flag never stays set.
        isRequesting = false;
        if (isDestroyed()) return;
        try {
            JSONObject data = new JSONObject(response);
            JSONArray array = data.getJSONArray("jalrerix_content");
            // A refresh replaces the whole list: duplicates within the response are skipped, no
            // ads are inserted, fragments are initialised and a new adapter is set, which returns
            // the pager to the first page.
            if (isRefreshRequest) {
                refreshLayout.setRefreshing(false);

                // CLEAR ALL CONTENT
                contents.clear();
                for (int i = 0; i < array.length(); i++) {
                    JalrerixContent content = new JalrerixContent(this, array.getJSONObject(i));
                    if (!containsContentId(content.getPostId())) {
                        contents.add(content);
                    }
                }
                for (int i = 0; i < contents.size(); i++) {
                    contents.get(i).initFragment();
                }
                furthestPosition = 0;
                adapter = new JalrerixPagerAdapter(JalrerixSecondaryActivity.this, contents);
                viewPager.setAdapter(adapter);
            } else {
                int startPosition = contents.size();
                int contentSetIncrement = 0;

                for (int i = 0; i < array.length(); i++) {

                    // Ads go in before a new post once one or six new posts have been added.
                    // Example: eight new posts P1 to P8 give P1, ad, P2 to P6, ad, P7, P8.
                    // canLoadMore keeps two ads from being adjacent and blocks ads on an empty
                    // list.
                    if (canLoadMore() && (contentSetIncrement == 1 || contentSetIncrement == 6)) {
                        AdContainer container = contentLoader.nextAd();
                        if (container != null) {
                            contents.add(new JalrerixContent(container));
                        }
                    }

                    JalrerixContent content = new JalrerixContent(this, array.getJSONObject(i));
                    if (!containsContentId(content.getPostId())) {
                        contents.add(content);
                        // Counts only posts actually added, so a duplicate skipped after an ad
                        // leaves the count unchanged, and the next iteration sees an ad at the end
                        // and inserts none.
                        contentSetIncrement++;
                    }
                }

                // Only the appended items get their fragments initialised and are reported to the
                // adapter.
                for (int i = startPosition; i < contents.size(); i++) {
                    contents.get(i).initFragment();
                }
                adapter.notifyItemRangeInserted(startPosition, contents.size() - startPosition);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON only the spinner is stopped.
            if (isRefreshRequest) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
    private void handleContentError(VolleyError error) {
        // A network error clears the in-flight flag and stops the spinner; the list is left
        // unchanged.
        isRequesting = false;
        if (!isDestroyed()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onProfileRequested() {
        if (isDestroyed()) return;
        // Opens the profile of the current item's author, with the "fromLovids" flag set.
        JalrerixContent content = contents.get(viewPager.getCurrentItem());

        Intent i = new Intent(this, OtherProfileActivity.class);
        i.putExtra("user_id", content.getUserId());
        i.putExtra("display_name", content.getDisplayName());
        i.putExtra("display_picture", content.getDisplayPicture());
        i.putExtra("fromLovids", true);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    @Override
    public void onStickerSelected(String stickerFilename) {
        if (isDestroyed()) return;
        // Sends through the comment sheet, then closes the input sheet; both must be open at that
        // point.
        optionsDialog.sendSticker(stickerFilename);
        currentDialog.dismiss();
    }
    @Override
    public void onGifSelected(String stickerFilename) {
        if (isDestroyed()) return;
        optionsDialog.sendGif(stickerFilename);
        currentDialog.dismiss();
    }
    @Override
    public void onShareRequested() {
        if (isDestroyed()) return;
        // Only video pages can be shared; the thumbnail has its storage URL prefix removed so only
        // the remaining path is sent, and the type is set to 102.
        if (contents.get(viewPager.getCurrentItem()).getItemType() == 101) {
            SharePostSheet sheet = new SharePostSheet(this, SelectChatActivity.PostData.create()
                    .setUserId(contents.get(viewPager.getCurrentItem()).getUserId())
                    .setDisplayName(contents.get(viewPager.getCurrentItem()).getDisplayName())
                    .setDisplayPicture(contents.get(viewPager.getCurrentItem()).getDisplayPicture())
                    .setId(contents.get(viewPager.getCurrentItem()).getPostId())
                    .setPicture(contents.get(viewPager.getCurrentItem()).getThumbnail().replace("https://storage.example/media-main/compressed-image/", ""))
                    .setType(102), new SharePostSheet.PostDownloadListener() {
                @Override
                public void onDownload(String postId) {
                    showDialogFor(postId);
                }
            });
            sheet.show(getSupportFragmentManager(), sheet.getTag());
        }
    }

    // PAGINATION LOGIC
    private boolean canLoadMore() {
        // Ads are only inserted when the last item is not an ad
        try {
            // On an empty list get(-1) throws, so the catch returns false and no ad is inserted.
            return contents.get(contents.size() - 1).getItemType() != 102;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private void loadMoreIfNeeded(int position) {
        if (isDestroyed()) return;

        // Load when near the bottom of current loaded list
        if (contents.size() - position < 10) {
            int startPosition = contents.size();
            requestContent(false);
            adapter.notifyItemRangeInserted(startPosition, contents.size() - startPosition);
        }
    }
    private boolean containsContentId(String postId) {
        // Linear scan over the list; items without a post id are skipped.
        if (isDestroyed()) return false;

        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getPostId() != null && postId.equals(contents.get(i).getPostId())) {
                return true;
            }
        }
        return false;
    }
    private String getLowestPostId() {
        if (isDestroyed()) return String.valueOf(0);

        // 0 means none found, which is also what an empty list or a list of id-less items sends.
        int lowest = 0;

        for (int i = 0; i < contents.size(); i++) {

            if (contents.get(i).getPostId() == null) continue;

            // Post ids must parse as an int; ids of zero or below are ignored.
            int id = Integer.parseInt(contents.get(i).getPostId());

            if (id <= 0) continue;

            // Example: ids "120", "95", "130" give "95", the smallest positive id, sent as
            // lowest_post_id.
            if (lowest == 0) {
                lowest = id;
            } else if (id < lowest) {
                lowest = id;
            }
        }

        return String.valueOf(lowest);
    }

    // DIALOG LISTENER
    CommentInputSheet.CommentActionListener dialogListener = new CommentInputSheet.CommentActionListener() {
        @Override
        public void sendComment(String comment) {
            if (isDestroyed()) return;
            optionsDialog.sendText(comment);
        }
        @Override
        public void sendReply(String comment, int replyTo) {
            if (isDestroyed()) return;
            optionsDialog.replyToComment(comment, replyTo);
        }
        @Override
        public void sendNestedReply(String comment, int replyTo) {
            if (isDestroyed()) return;
            optionsDialog.replyToCommentFromSheet(comment, replyTo);
        }
    };

    private ArrayList<JalrerixContent> getUnwatchedContent() {
        if (isDestroyed()) return new ArrayList<>();
        ArrayList<JalrerixContent> unwatchedContent = new ArrayList<>();
        // Starts at furthestPosition inclusive and keeps only type 101 items, so ad items are
        // never returned.
        for (int i = furthestPosition; i < contents.size(); i++) {
            if (contents.get(i).getItemType() == 101) {
                unwatchedContent.add(contents.get(i));
            }
        }
        return unwatchedContent;
    }

    // PLAYBACK
    private void startPlaybackTimer() {
        try {
            playbackTimer = new Timer();
            // Fires every 10 ms, about 100 ticks a second, and posts each tick to the UI thread
            // because the fragments' views are touched there.
            playbackTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // The task may still fire after the screen closes, so the destroyed and
                        // bounds checks run on the UI thread before any item is touched.
                        if (isDestroyed()) return;

                        int position = viewPager.getCurrentItem();
                        if (position >= contents.size()) return;

                        // Videos update their progress only when their fragment exists; any
                        // non-video item is read as an ad, and its container type (101, 103 or
                        // 104) picks which fragment advances.
                        if (contents.get(position).getItemType() == 101) {

                            if (contents.get(position).getJalrerixFragment() != null) {
                                contents.get(position).getJalrerixFragment().updateProgress();
                            }

                        } else if (contents.get(position).getJalrerixAds().getType() == 101) {

                            contents.get(position).getAdFragment().advanceProgress();

                        } else if (contents.get(position).getJalrerixAds().getType() == 103) {

                            contents.get(position).getAdBannerFragment().advanceProgress();

                        } else if (contents.get(position).getJalrerixAds().getType() == 104) {

                            contents.get(position).getAdNativeFragment().updateProgress();
                        }
                    });
                }
            }, 10, 10);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
