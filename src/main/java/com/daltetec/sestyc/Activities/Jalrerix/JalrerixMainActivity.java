/*
 * Runs a full-screen vertical pager over content items passed in by the launching screen. New
 * server batches extend the list, and ad containers are slotted between their items. A single
 * contents list is shared with the pager adapter, so every insertion is followed by a matching
 * adapter notification. Page selection is the main control path: it restores the header, resets
 * the neighbouring players, starts the current item and prefetches more items when fewer than ten
 * remain. A 10 ms timer, started in onResume and cancelled in onPause, pushes progress into
 * whatever item is current, while callbacks from child sheets, adapters and pickers are forwarded
 * to the open comment sheet.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.push.AnalyticsEvents;
import app.util.AppPreferences;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Objects.AdContainer;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import app.dialogs.DownloadContentSheet;
import app.dialog2.ConfirmationDialog;

import app.adapters2.MomentCommentAdapter;
import app.adapters2.MomentReplyAdapter;

import gif.GifPickerFragment;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.launch.JalrerixAdLoader;
import app.launch.JalrerixPagerAdapter;

import app.sticker.StickerListFragment;

import app.share.SharePostSheet;

import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;
import app.comment.sheet.JalrerixShareSheet;
import app.comment.sheet.PostOptionsSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for the content and ad fragments, the comment and reply adapters, and the sticker and
 * GIF pickers. Most public methods here are callbacks that look up the current page in contents
 * and forward the call to that item's fragment or to a sheet.
 */
public class JalrerixMainActivity extends AppCompatActivity implements JalrerixContentFragment.JalrerixContentListener, JalrerixAdFragment.AdFragmentListener,
        ImageAdFragment.ImageAdFinishListener, VideoAdFragment.VideoAdFinishListener,
        MomentCommentAdapter.CommentActionListener, MomentReplyAdapter.ReplyActionListener, MomentCommentAdapter.ProfileListener,
        StickerListFragment.StickerSelectListener, GifPickerFragment.GifSelectListener {
    /**
     * Created at construction with this activity. It is read only to fill the follow request in
     * onPageChanged.
     */
    private final UserPrefs session = new UserPrefs(this);

    private LinearLayout header;
    private TextView titleFollowing;
    private TextView titleTrending;
    private ViewPager2 pager;
    private JalrerixPagerAdapter adapter;
    private Timer timer;
    private JalrerixCommentSheet commentsSheet;
    private CommentInputSheet replySheet;
    private PostOptionsSheet postOptionsSheet;
    private JalrerixShareSheet shareSheet;

    /**
     * Hands out ad containers through nextAd while batches are parsed. It is started in onCreate,
     * then released and nulled in onDestroy.
     */
    private JalrerixAdLoader feedManager = new JalrerixAdLoader(this);
    /**
     * Shared with the pager adapter by reference, so an index here is a pager position. Items of
     * type 101 expose a content fragment; other items expose an ad container whose own type (101,
     * 103 or 104) decides which ad fragment getter applies. The list is nulled in onDestroy, which
     * is why nearly every method checks isDestroyed first.
     */
    private ArrayList<JalrerixContent> contents = new ArrayList<>();
    /**
     * Tab selection flag, changed only through the two title click handlers and read by
     * updateTabs.
     */
    boolean followingSelected = false;
    /**
     * Keeps only one extension request in flight at a time; both response paths clear it.
     */
    private boolean loadingMore = false;
    /**
     * Highest page index selected so far. It only grows, so scrolling back does not lower it.
     */
    private int lastScrollIndex = 0;

    /**
     * True when the last item's type is anything but 102. On an empty list, get(-1) throws; the
     * exception is caught and the result is false.
     */
    private boolean hasMoreContent() {
        try {
            return contents.get(contents.size() - 1).getItemType() != 102;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads more when fewer than ten items lie at or after the selected position. With 25 items,
     * position 16 leaves 9 and triggers loadMoreContent, while position 15 leaves 10 and does
     * nothing. Repeated triggers while a request is pending are absorbed by loadingMore.
     */
    private void prefetchIfNeeded(int position) {
        if (isDestroyed()) {
            return;
        }
        int remaining = contents.size() - position;
        if (remaining < 10) {
            loadMoreContent();
        }
    }

    /**
     * Releases the player of every type-101 item. It is called from onDestroy while contents still
     * holds the items; the type-102 branch does nothing.
     */
    private void releasePlayers() {
        if (contents == null) {
            return;
        }
        int i = 0;
        while (i < contents.size()) {
            if (contents.get(i).getItemType() == 101) {
                contents.get(i).getJalrerixFragment().releasePlayer();
            } else if (contents.get(i).getItemType() == 102) {
            }
            i++;
        }
    }

    private void bindViewPager() {
        pager = findViewById(R.id.viewPager);
    }

    /**
     * Returns the smallest positive numeric post id as text, which is sent as the paging cursor
     * for the next batch. Null ids and ids of 0 or less are skipped, so ids "120", null, "95" and
     * "0" give "95", and "0" comes back when nothing qualifies. A non-numeric id makes
     * Integer.parseInt throw NumberFormatException out of this method.
     */
    private String getLowestPostId() {
        if (isDestroyed()) {
            return String.valueOf(0);
        }

        int lowest = 0;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getPostId() != null && Integer.parseInt(contents.get(i).getPostId()) > 0) {
                // Zero doubles as "nothing found yet", so the first qualifying id seeds the
                // minimum.
                if (lowest == 0) {
                    lowest = Integer.parseInt(contents.get(i).getPostId());
                    continue;
                }
                if (Integer.parseInt(contents.get(i).getPostId()) < lowest) {
                    lowest = Integer.parseInt(contents.get(i).getPostId());
                }
            }
        }

        return String.valueOf(lowest);
    }

    /**
     * Collects the type-101 items from lastScrollIndex to the end, including the furthest page
     * reached. With lastScrollIndex 3 and types 101, 102, 101 at indices 3 to 5, the items at 3
     * and 5 are returned.
     */
    private ArrayList<JalrerixContent> getUnwatchedContent() {
        if (isDestroyed()) {
            return new ArrayList<>();
        }

        ArrayList<JalrerixContent> filtered = new ArrayList<>();
        for (int i = lastScrollIndex; i < contents.size(); i++) {
            if (contents.get(i).getItemType() == 101) {
                filtered.add(contents.get(i));
            }
        }
        return filtered;
    }

    /**
     * Creates a new Timer on every call, first firing after 10 ms and then every 10 ms. onPause
     * must cancel it before onResume calls this again; otherwise two timers would tick the same
     * page.
     */
    private void startAutoTick() {
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            // Advances the current page's progress. A type-101 item ticks its content fragment
            // when one exists. Other items tick the ad fragment that matches the ad type 101, 103
            // or 104, and any other ad type gets no tick.
            private void tick() {
                if (isDestroyed()) {
                    return;
                }
                if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
                    if (contents.get(pager.getCurrentItem()).getJalrerixFragment() != null) {
                        contents.get(pager.getCurrentItem()).getJalrerixFragment().updateProgress();
                    }
                } else {
                    if (contents.get(pager.getCurrentItem()).getJalrerixAds().getType() == 101) {
                        contents.get(pager.getCurrentItem()).getAdFragment().advanceProgress();
                    } else if (contents.get(pager.getCurrentItem()).getJalrerixAds().getType() == 103) {
                        contents.get(pager.getCurrentItem()).getAdBannerFragment().advanceProgress();
                    } else if (contents.get(pager.getCurrentItem()).getJalrerixAds().getType() == 104) {
                        contents.get(pager.getCurrentItem()).getAdNativeFragment().updateProgress();
                    }
                }
            }

            @Override
            public void run() {
                // Timer callbacks run on a background thread, so the tick is posted to the UI
                // thread, where fragments and the pager may be touched.
                runOnUiThread(() -> tick());
            }
        }, 10, 10);
    }

    /**
     * True if any of the four sheets shown from here has its dialog on screen. A sheet never
     * created, or one without a dialog, counts as not showing.
     */
    private boolean isAnyDialogShowing() {
        if (commentsSheet != null && commentsSheet.getDialog() != null && commentsSheet.getDialog().isShowing()) {
            return true;
        }
        if (replySheet != null && replySheet.getDialog() != null && replySheet.getDialog().isShowing()) {
            return true;
        }
        if (postOptionsSheet != null && postOptionsSheet.getDialog() != null && postOptionsSheet.getDialog().isShowing()) {
            return true;
        }
        if (shareSheet != null && shareSheet.getDialog() != null && shareSheet.getDialog().isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent output = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // the unwatched items together with RESULT_OK.
        output.putExtra("unwatched_content", getUnwatchedContent());
        setResult(RESULT_OK, output);
        super.onBackPressed();
        // Called after finishing so the slide-down pair replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openSearch(View view) {
        Intent openSearch = new Intent(JalrerixMainActivity.this, JalrerixSearchActivity.class);
        startActivity(openSearch);
    }

    /**
     * Opens the options sheet only when the current page is a type-101 item. It passes that item's
     * fragment callback so the sheet's actions reach the fragment.
     */
    private void showPostOptions(View view) {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
            postOptionsSheet = new PostOptionsSheet(JalrerixMainActivity.this, contents.get(pager.getCurrentItem()), contents.get(pager.getCurrentItem()).getJalrerixFragment().getActionCallback());
            postOptionsSheet.show(getSupportFragmentManager(), postOptionsSheet.getTag());
        }
    }

    /**
     * Restyles the tabs only when the selection changes; tapping the already selected tab does
     * nothing.
     */
    private void selectFollowingTab(View view) {
        if (!followingSelected) {
            followingSelected = true;
            updateTabs();
        }
    }

    private void selectTrendingTab(View view) {
        if (followingSelected) {
            followingSelected = false;
            updateTabs();
        }
    }

    /**
     * Opens the input sheet for a new comment on postId. Text entered there comes back through
     * replyListener to the comment sheet. The comment sheet built in onCommentRequested invokes
     * this.
     */
    private void showCommentDialog(int postId) {
        if (isDestroyed()) {
            return;
        }
        replySheet = new CommentInputSheet(JalrerixMainActivity.this, postId, replyListener);
        replySheet.show(getSupportFragmentManager(), replySheet.getTag());
    }

    /**
     * Called by the share sheet with the chosen user id, and opens the download content sheet for
     * that id.
     */
    private void showMessageDialog(String userId) {
        DownloadContentSheet.newInstance(userId).showSafely(getSupportFragmentManager());
    }

    /**
     * Requests the next batch, using the lowest loaded post id as the cursor, and appends it to
     * contents.
     */
    private void loadMoreContent() {
        if (loadingMore) return;
        loadingMore = true;

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/jalrerix/jalrerix_extension.php")
                .addParam("lowest_post_id", getLowestPostId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        if (isDestroyed()) {
                            return;
                        }

                        loadingMore = false;

                        // First index of the new range, so the adapter is told exactly which
                        // positions were appended.
                        int startPosition = contents.size();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jalrerixContents = jsonObject.getJSONArray("jalrerix_content");

                            // An ad may be placed just before batch items 1 and 6, but only while
                            // hasMoreContent holds for the item appended last and the loader has
                            // an ad ready. Appending an 8-item batch to 20 items with both ads
                            // available gives 10 new entries at indices 20 to 29, with ads at 21
                            // and 27.
                            for (int m = 0; m < jalrerixContents.length(); m++) {
                                // Interleave ads at fixed slots of the loaded batch
                                if (hasMoreContent() && (m == 1 || m == 6)) {
                                    AdContainer next = feedManager.nextAd();
                                    if (next != null) {
                                        contents.add(new JalrerixContent(next));
                                    }
                                }
                                contents.add(new JalrerixContent(JalrerixMainActivity.this, jalrerixContents.getJSONObject(m)));
                            }

                            adapter.notifyItemRangeInserted(startPosition, contents.size() - startPosition);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Items appended before a parse failure stay in contents, so they are
                            // still announced to keep the adapter in step with the list.
                            adapter.notifyItemRangeInserted(startPosition, contents.size() - startPosition);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Clearing the flag lets a later page selection retry the request.
                        loadingMore = false;
                    }
                })
                .send();
    }

    /**
     * Fills contents from the serialized list in the launching intent and builds each item's
     * fragment, all before the adapter is attached.
     */
    private void loadIntentContent() {
        if (isDestroyed()) {
            return;
        }

        contents.addAll((ArrayList<JalrerixContent>) Objects.requireNonNull(getIntent().getSerializableExtra("jalrerix_content_list")));

        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).initFragment();
        }
    }

    /**
     * Sets up playback around the selected page. The current item starts: a type-101 item plays
     * from the start, while an ad retries, resets or restarts according to its ad type. The items
     * directly before and after are reset so they start clean when reached, and their detail
     * overlay follows the header, shown while its alpha is above 0.
     */
    private void updateVideoStates(int position) {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(position).getItemType() == 101) {
            contents.get(position).getJalrerixFragment().setActivePosition(position);
            if (position > 0) {
                if (contents.get(position - 1).getItemType() == 101) {
                    contents.get(position - 1).getJalrerixFragment().resetPlayback();
                    contents.get(position - 1).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);
                } else if (contents.get(position - 1).getItemType() == 102 && contents.get(position - 1).getJalrerixAds().getType() == 104) {
                    contents.get(position - 1).getAdNativeFragment().resetPlayback();
                }
            }

            if (position + 1 < contents.size()) {
                if (contents.get(position + 1).getItemType() == 101) {
                    contents.get(position + 1).getJalrerixFragment().resetPlayback();
                    contents.get(position + 1).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);
                } else if (contents.get(position + 1).getItemType() == 102 && contents.get(position + 1).getJalrerixAds().getType() == 104) {
                    contents.get(position + 1).getAdNativeFragment().resetPlayback();
                }
            }

            contents.get(position).getJalrerixFragment().playFromStart();
            contents.get(position).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);

        } else {
            // Ad branch: type 101 retries loading, type 103 resets its progress and type 104
            // restarts its player. Other ad types are left as they are.
            AdContainer jalrerixAds = contents.get(position).getJalrerixAds();

            if (jalrerixAds.getType() == 101) {
                contents.get(position).getAdFragment().retryAd();

            } else if (jalrerixAds.getType() == 103) {
                contents.get(position).getAdBannerFragment().resetProgress();

            } else if (jalrerixAds.getType() == 104) {
                contents.get(position).getAdNativeFragment().restartPlayback();
            }

            if (position > 0) {
                if (contents.get(position - 1).getItemType() == 101) {
                    contents.get(position - 1).getJalrerixFragment().resetPlayback();
                    contents.get(position - 1).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);
                } else if (contents.get(position - 1).getItemType() == 102 && contents.get(position - 1).getJalrerixAds().getType() == 104) {
                    contents.get(position - 1).getAdNativeFragment().resetPlayback();
                }
            }

            if (position + 1 < contents.size()) {
                if (contents.get(position + 1).getItemType() == 101) {
                    contents.get(position + 1).getJalrerixFragment().resetPlayback();
                    contents.get(position + 1).getJalrerixFragment().setDetailVisible(header.getAlpha() > 0);
                } else if (contents.get(position + 1).getItemType() == 102 && contents.get(position + 1).getJalrerixAds().getType() == 104) {
                    contents.get(position + 1).getAdNativeFragment().resetPlayback();
                }
            }
        }
        // Runs on every selection, so players far behind are freed as the user moves forward.
        releaseDistant();
    }

    /**
     * Pauses every type-101 player and every type-104 ad player. It is called from onPause.
     */
    private void pauseAll() {
        if (isDestroyed()) {
            return;
        }

        int i = 0;
        while (i < contents.size()) {
            if (contents.get(i).getItemType() == 101) {
                contents.get(i).getJalrerixFragment().pausePlayer();
            } else if (contents.get(i).getItemType() == 102 && contents.get(i).getJalrerixAds().getType() == 104) {
                contents.get(i).getAdNativeFragment().pausePlayback();
            }
            i++;
        }
    }

    /**
     * Releases players at indices up to the current page minus 5. With the pager on 12, items 0 to
     * 7 are released and 8 to 11 are kept; on pages 0 to 4 nothing is released. Items ahead of the
     * current page are never released here.
     */
    private void releaseDistant() {
        if (isDestroyed()) {
            return;
        }

        int currentPosition = pager.getCurrentItem();
        int i = 0;
        while (i < contents.size()) {
            if (contents.get(i).getItemType() == 101) {
                if (i <= currentPosition - 5) {
                    contents.get(i).getJalrerixFragment().releasePlayer();
                }
            } else if (contents.get(i).getItemType() == 102 && contents.get(i).getJalrerixAds().getType() == 104) {
                if (i <= currentPosition - 5) {
                    contents.get(i).getAdNativeFragment().releasePlayer();
                }
            }
            i++;
        }
    }

    /**
     * Restarts only the current page's player; the paused neighbours stay paused until they are
     * selected.
     */
    private void resumeCurrent() {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
            contents.get(pager.getCurrentItem()).getJalrerixFragment().resumePlayer();
        } else if (contents.get(pager.getCurrentItem()).getItemType() == 102
                && contents.get(pager.getCurrentItem()).getJalrerixAds().getType() == 104) {
            contents.get(pager.getCurrentItem()).getAdNativeFragment().startPlayback();
        }
    }

    /**
     * Gives the selected tab the heavier font at full opacity and the other tab the lighter font
     * at half opacity. Only a switch to the following tab refreshes the adapter; a switch back to
     * trending restyles the titles alone.
     */
    private void updateTabs() {
        if (isDestroyed()) {
            return;
        }

        Typeface inter500 = ResourcesCompat.getFont(this, R.font.inter_500);
        Typeface inter600 = ResourcesCompat.getFont(this, R.font.inter_600);

        if (followingSelected) {
            adapter.notifyDataSetChanged();
            titleFollowing.setTypeface(inter600);
            titleFollowing.setAlpha(1f);
            titleTrending.setTypeface(inter500);
            titleTrending.setAlpha(0.5f);
        } else {
            titleFollowing.setTypeface(inter500);
            titleFollowing.setAlpha(0.5f);
            titleTrending.setTypeface(inter600);
            titleTrending.setAlpha(1f);
        }
    }

    /**
     * A timeout takes the same path as a playback error at that position.
     */
    @Override
    public void onTimeout(int position) {
        onPlaybackError(position);
    }

    /**
     * Builds a fresh comment sheet for the current page on each request, with showCommentDialog as
     * its comment callback. The later like, reply, sticker, GIF and delete callbacks all go
     * through this commentsSheet field, so they rely on it having been created here.
     */
    @Override
    public void onCommentRequested() {
        if (isDestroyed()) {
            return;
        }

        commentsSheet = new JalrerixCommentSheet(this, contents.get(pager.getCurrentItem()), postId -> showCommentDialog(postId));
        commentsSheet.show(getSupportFragmentManager(), commentsSheet.getTag());
    }

    /**
     * Shows or hides the header and applies the same choice to the detail overlay of the
     * neighbouring type-101 pages, so they match when swiped to. The visibility switches at once
     * while the alpha animates.
     */
    @Override
    public void setOptionsMode(boolean mode) {
        if (isDestroyed()) {
            return;
        }

        header.animate().alpha(mode ? 1f : 0f);
        header.setVisibility(mode ? View.VISIBLE : View.GONE);

        if (pager.getCurrentItem() > 0) {
            if (contents.get(pager.getCurrentItem() - 1).getItemType() == 101) {
                contents.get(pager.getCurrentItem() - 1).getJalrerixFragment().setDetailVisible(mode);
            }
        }

        if (pager.getCurrentItem() + 1 < contents.size()) {
            if (contents.get(pager.getCurrentItem() + 1).getItemType() == 101) {
                contents.get(pager.getCurrentItem() + 1).getJalrerixFragment().setDetailVisible(mode);
            }
        }
    }

    /**
     * Builds a share payload from the current type-101 item and shows the share sheet; picking a
     * user in it calls showMessageDialog. Pages of any other type do nothing.
     */
    @Override
    public void onShareRequested() {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
            SharePostSheet sharePostSheet = new SharePostSheet(this, SelectChatActivity.PostData.create()
                    .setUserId(contents.get(pager.getCurrentItem()).getUserId())
                    .setDisplayName(contents.get(pager.getCurrentItem()).getDisplayName())
                    .setDisplayPicture(contents.get(pager.getCurrentItem()).getDisplayPicture())
                    .setId(contents.get(pager.getCurrentItem()).getPostId())
                    // Only the file name relative to the image storage is shared
                    .setPicture(contents.get(pager.getCurrentItem()).getThumbnail().replace("https://storage.example/app-main/compressed-image/", ""))
                    .setType(102), userId -> showMessageDialog(userId));
            sharePostSheet.show(getSupportFragmentManager(), sharePostSheet.getTag());
        }
    }

    /**
     * Opens the profile of the current page's user, whatever the page type, passing the user's id,
     * name and picture.
     */
    @Override
    public void onProfileRequested() {
        if (isDestroyed()) {
            return;
        }

        JalrerixContent currentContent = contents.get(pager.getCurrentItem());
        Intent openOtherProfile = new Intent(JalrerixMainActivity.this, OtherProfileActivity.class);
        openOtherProfile.putExtra("user_id", currentContent.getUserId());
        openOtherProfile.putExtra("display_name", currentContent.getDisplayName());
        openOtherProfile.putExtra("display_picture", currentContent.getDisplayPicture());
        startActivity(openOtherProfile);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        // Keeps the screen on while this activity is visible and lets the volume keys control the
        // music stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_jalrerix_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Must fill contents before the adapter is built, since the adapter is handed this same
        // list. A missing "jalrerix_content_list" extra makes requireNonNull throw here.
        loadIntentContent();

        // Started before any batch is parsed, so nextAd can have ads ready for loadMoreContent.
        feedManager.start();

        bindViewPager();
        adapter = new JalrerixPagerAdapter(JalrerixMainActivity.this, contents);
        pager.setAdapter(adapter);

        // Below SDK 33, five pages on each side stay alive; on 33 and later the pager's default
        // limit applies.
        if (Build.VERSION.SDK_INT < 33) {
            pager.setOffscreenPageLimit(5);
        }

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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

                // The header is restored before updateVideoStates runs, because that method reads
                // the header alpha to decide whether the neighbours show their detail overlay.
                if (header.getAlpha() < 1f || header.getVisibility() == View.GONE) {
                    header.setAlpha(1f);
                    header.setVisibility(View.VISIBLE);
                }
                updateVideoStates(position);
                prefetchIfNeeded(position);

                // Keeps the maximum, so paging backwards leaves the unwatched range unchanged.
                if (position > lastScrollIndex) {
                    lastScrollIndex = position;
                }
            }
        });

        // The callback registered above reads header and the tab methods read the titles, so these
        // fields are assigned here in onCreate.
        titleFollowing = findViewById(R.id.titleFollowing);
        titleTrending = findViewById(R.id.titleTrending);
        header = findViewById(R.id.header);
        ImageView backButton = findViewById(R.id.backButton);
        ImageView searchButton = findViewById(R.id.searchButton);
        ImageView optionButton = findViewById(R.id.optionButton);

        backButton.setOnClickListener(this::onBackClicked);
        searchButton.setOnClickListener(this::openSearch);
        optionButton.setOnClickListener(this::showPostOptions);

        titleFollowing.setOnClickListener(this::selectFollowingTab);
        titleTrending.setOnClickListener(this::selectTrendingTab);

        // Applies the initial styling; followingSelected starts false, so trending appears
        // selected.
        updateTabs();
    }

    /**
     * Runs after super.onDestroy, so isDestroyed is already true and late callbacks return before
     * touching contents, which is nulled below.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Players are released while contents still holds the items.
        releasePlayers();

        if (feedManager != null) {
            feedManager.release();
            feedManager = null;
        }

        // Each item's fragment is removed from the fragment manager before the list is emptied and
        // dropped.
        for (int i = 0; i < contents.size(); i++) {
            contents.get(i).removeFragment(getSupportFragmentManager());
        }
        contents.clear();
        contents = null;

        if (adapter != null) {
            adapter = null;
        }

        if (commentsSheet != null) {
            commentsSheet = null;
        }
        if (replySheet != null) {
            replySheet = null;
        }
        if (replyListener != null) {
            replyListener = null;
        }

        // Cancelling the timer here keeps ticks from reaching the nulled contents list.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops all playback and the progress timer; onResume restarts the current page and a new
     * timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pauseAll();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCurrent();
        startAutoTick();
    }

    /**
     * Called when a page is dropped. The size check skips positions that are no longer in
     * contents.
     */
    @Override
    public void onItemDestroyed(int position) {
        if (isDestroyed()) {
            return;
        }
        if (contents.size() > position) {
            contents.get(position).removeFragment(getSupportFragmentManager());
        }
    }

    /**
     * Sends a follow request for the user of the item at position, using this session's id, name,
     * picture and FCM token.
     */
    @Override
    public void onPageChanged(int position) {
        if (isDestroyed()) {
            return;
        }

        String userId = contents.get(position).getUserId();
        String userName = contents.get(position).getUserName();

        // The editor is taken up front so the success callback can record the follow state.
        SharedPreferences.Editor followingPref = AppPreferences.sharedPreferences(this).edit();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/user_action/following_script.php")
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
                            // Stored under "following" plus the user id, and written even if the
                            // activity was destroyed meanwhile. Only the item and fragment updates
                            // below are skipped in that case.
                            followingPref.putString("following" + userId, "following");
                            followingPref.apply();

                            if (!isDestroyed()) {
                                contents.get(position).setFollowing();
                                contents.get(position).getJalrerixFragment().setFollowVisible(true);
                            }

                            final CustomToast toast = CustomToast.make(getApplicationContext());
                            toast.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success));
                            toast.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success));
                            toast.setMessage(getString(R.string.success_to_follow) + " @" + userName);
                            toast.withGravity(Gravity.TOP);
                            toast.show();

                        } else {
                            // Any response body other than "success" is treated as a failure.
                            CustomToast2.makeToast(getApplicationContext(), "Ups, " + getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        error.printStackTrace();
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + userName, Toast.LENGTH_SHORT).show();
                    }
                }).send();
    }

    /**
     * Reply like and unlike callbacks forward the comment and reply ids to the comment sheet from
     * onCommentRequested.
     */
    @Override
    public void onLikeRequested(int commentId, int replyId) {
        if (isDestroyed()) {
            return;
        }
        commentsSheet.likeReply(commentId, replyId);
    }

    @Override
    public void onUnlikeRequested(int commentId, int replyId) {
        if (isDestroyed()) {
            return;
        }
        commentsSheet.unlikeReply(commentId, replyId);
    }

    @Override
    public void onReplyRequested(int commentId) {
        if (isDestroyed()) {
            return;
        }
        // Shows the commenter's name as the reply target and targets the comment id. The reply
        // overload below uses the reply author's name and the reply id.
        replySheet = new CommentInputSheet(JalrerixMainActivity.this, replyListener, true, false, commentsSheet.getCommentDisplayName(commentId), commentId);
        replySheet.show(getSupportFragmentManager(), commentsSheet.getTag());
    }

    /**
     * Sends the sticker through the comment sheet and closes the input sheet. Both sheets must
     * have been created by earlier callbacks.
     */
    @Override
    public void onStickerSelected(String stickerUrl) {
        if (isDestroyed()) {
            return;
        }
        commentsSheet.sendSticker(stickerUrl);
        replySheet.dismiss();
    }

    /**
     * Shows the native ad only for a type-102 item whose ad type is 101; any other combination is
     * ignored.
     */
    @Override
    public void requestAd(int position) {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(position).getItemType() == 102) {
            AdContainer jalrerixAds = contents.get(position).getJalrerixAds();
            if (jalrerixAds.getType() == 101) {
                contents.get(position).getAdFragment().showAd(jalrerixAds.getNativeAd());
            }
        }
    }

    /**
     * Sends the GIF code through the comment sheet and closes the input sheet, with the same need
     * for both sheets to exist.
     */
    @Override
    public void onGifSelected(String stickerCode) {
        if (isDestroyed()) {
            return;
        }

        commentsSheet.sendGif(stickerCode);
        replySheet.dismiss();
    }

    /**
     * Any missing or mistyped key throws inside the try, is caught, and leaves the detail screen
     * unopened. The screen is started with request code 102.
     */
    @Override
    public void onStickerDataLoaded(JSONObject stickerData, int myCoin) {
        try {
            Intent stickerDetail = new Intent(JalrerixMainActivity.this, SestycStickerDetailActivity.class);
            // A value of 1 means owned; any other value is false.
            boolean stickerOwned = stickerData.getInt("sticker_owned") == 1;
            stickerDetail.putExtra("sticker_id", stickerData.getString("sticker_id"));
            stickerDetail.putExtra("sticker_thumbnail", stickerData.getString("sticker_thumbnail"));
            stickerDetail.putExtra("sticker_name", stickerData.getString("sticker_name"));
            stickerDetail.putExtra("sticker_creator", stickerData.getString("sticker_creator"));
            stickerDetail.putExtra("sticker_price", stickerData.getInt("sticker_price"));
            stickerDetail.putExtra("current_coin", myCoin);
            stickerDetail.putExtra("sticker_owned", stickerOwned);
            startActivityForResult(stickerDetail, 102);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every input sheet. It forwards a plain comment, a reply with its reply id, or a
     * nested reply with its comment id to the open comment sheet.
     */
    CommentInputSheet.CommentActionListener replyListener = new CommentInputSheet.CommentActionListener() {
        @Override
        public void sendComment(String text) {
            if (isDestroyed()) {
                return;
            }
            commentsSheet.sendText(text);
        }

        @Override
        public void sendReply(String text, int replyId) {
            if (isDestroyed()) {
                return;
            }
            commentsSheet.replyToComment(text, replyId);
        }

        @Override
        public void sendNestedReply(String text, int commentId) {
            if (isDestroyed()) {
                return;
            }
            commentsSheet.replyToCommentFromSheet(text, commentId);
        }
    };

    /**
     * Comment like and unlike callbacks forward the comment id to the comment sheet.
     */
    @Override
    public void onCommentLiked(int commentId) {
        if (isDestroyed()) {
            return;
        }
        commentsSheet.likeComment(commentId);
    }

    @Override
    public void onCommentUnliked(int commentId) {
        if (isDestroyed()) {
            return;
        }
        commentsSheet.unlikeComment(commentId);
    }

    /**
     * Reply-level overload: it shows the reply author's name and targets replyId. The sheet is
     * shown under the comment sheet's tag, as in the comment-level overload.
     */
    @Override
    public void onReplyRequested(int commentId, int replyId) {
        if (isDestroyed()) {
            return;
        }
        replySheet = new CommentInputSheet(JalrerixMainActivity.this, replyListener, true, false, commentsSheet.getReplyDisplayName(commentId, replyId), replyId);
        replySheet.show(getSupportFragmentManager(), commentsSheet.getTag());
    }

    /**
     * Asks for confirmation using the delete-comment texts, and on confirmation deletes commentId
     * through the comment sheet. Cancelling does nothing, and if the dialog has no window it is
     * never shown.
     */
    @Override
    public void onRepliesExpanded(int commentId) {
        String dialogTitle = getString(R.string.delete_comment_title);
        String dialogMessage = getString(R.string.delete_comment_message);
        Dialog removeComment = new ConfirmationDialog(JalrerixMainActivity.this, dialogTitle, dialogMessage, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                if (isDestroyed()) {
                    return;
                }
                commentsSheet.deleteComment(commentId);
            }

            @Override
            public void onCancelled() {
            }
        });

        if (removeComment.getWindow() != null) {
            removeComment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            removeComment.show();
        }
    }

    /**
     * Same confirmation flow as above, but confirming deletes the reply identified by commentId
     * and replyId.
     */
    @Override
    public void onDeleteRequested(int commentId, int replyId) {
        String dialogTitle = getString(R.string.delete_comment_title);
        String dialogMessage = getString(R.string.delete_comment_message);
        Dialog removeComment = new ConfirmationDialog(JalrerixMainActivity.this, dialogTitle, dialogMessage, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                if (isDestroyed()) {
                    return;
                }
                commentsSheet.deleteReply(commentId, replyId);
            }

            @Override
            public void onCancelled() {
            }
        });

        if (removeComment.getWindow() != null) {
            removeComment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            removeComment.show();
        }
    }

    /**
     * A tap opens the options sheet for a type-101 page, as the options button does, but builds it
     * with the application context.
     */
    @Override
    public void onPlayerTapped() {
        if (isDestroyed()) {
            return;
        }

        if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
            postOptionsSheet = new PostOptionsSheet(getApplicationContext(), contents.get(pager.getCurrentItem()), contents.get(pager.getCurrentItem()).getJalrerixFragment().getActionCallback());
            postOptionsSheet.show(getSupportFragmentManager(), postOptionsSheet.getTag());
        }
    }

    /**
     * With no sheet open and the failing position on screen, resets the pages on either side of
     * the next one and moves to it. With the pager on 4 of 10 items, pages 4 and 6 are reset and
     * the pager moves to 5; on the last page it stays. A failure reported for a page not on screen
     * is ignored.
     */
    @Override
    public void onPlaybackError(int position) {
        if (isDestroyed()) {
            return;
        }

        if (!isAnyDialogShowing()) {
            if (position == pager.getCurrentItem()) {

                int next = pager.getCurrentItem() + 1;
                if (next > 0) {
                    if (contents.get(next - 1).getItemType() == 101) {
                        contents.get(next - 1).getJalrerixFragment().resetPlayback();
                    }
                }
                if (next + 1 < contents.size()) {
                    if (contents.get(next + 1).getItemType() == 101) {
                        contents.get(next + 1).getJalrerixFragment().resetPlayback();
                    }
                }

                // Changing the item fires onPageSelected, which runs updateVideoStates and
                // prefetching for the new page.
                if (next < contents.size()) {
                    pager.setCurrentItem(next);
                }

            }
        } else {
            // While a sheet is open the pager stays put, and the current type-101 item only seeks
            // back to its start.
            if (contents.get(pager.getCurrentItem()).getItemType() == 101) {
                contents.get(pager.getCurrentItem()).getJalrerixFragment().seekToStart();
            }
        }
    }

}
