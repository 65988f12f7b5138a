/*
 * Shows one moment, a photo or video post, with its owner, description, likes, bookmark and
 * comments, and lets the user like, save, comment, reply, send stickers and mention followed
 * users. onCreate reads the post from intent extras; setupCommentInput then starts loadComments,
 * whose completion builds the sticker panel and, when comments came back, may auto-start the
 * video. Fetched comments wait in pendingComments and move into comments in batches as the user
 * scrolls. For video, the player listener, a 100 ms timer tick and the pause/resume callbacks
 * share boolean flags that decide when a long video stops and when a view counts.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoDialog;
import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoHelper;
import com.daltetec.sestyc.Activities.HastagActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import app.sticker.StickerListFragment;
import app.adapter.StringPagerAdapter;
import com.daltetec.sestyc.Activities.Settings.SavedMomentActivity;
import com.daltetec.sestyc.ExoPlayerVideo;
import chat.FriendListAdapter;
import app.util.TokenCodec;
import com.daltetec.sestyc.LoadProfileActivity;
import app.adapters2.MentionListAdapter;
import app.adapters2.BookmarkStore;
import app.adapters2.TaggedPeopleSheet;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.NetworkChecker;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.PostEditorActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.SharePostActivity;
import com.daltetec.sestyc.SquareImageView;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.background_prefetch.ImageCache;
import app.zoom.ImageZoomHelper;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import app.util.ChatDatabaseHelper;
import com.daltetec.sestyc.dialog.CopyLinkDialog;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.dialog.PostOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.Services.SaveMomentService;
import com.daltetec.sestyc.Services.WatchVideoService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the comment adapter, the delete-comment, post-options and
 * copy-link dialogs, the mention list, the sticker list and the post action helper; the callbacks
 * below read and change the fields declared here.
 */
public class MomentDetailActivity extends AppCompatActivity implements
        CommentAdapter.CommentActionListener, DeleteCommentDialog.DeleteCommentListener, PostActionsHelper.PostActionListener, MentionListAdapter.MentionListener,
        PostOptionsDialog.PostOptionsListener, StickerListFragment.StickerSelectListener, CopyLinkDialog.CopyLinkListener {
    /**
     * Local database helper, read only by setupFriendsList to get the followed users offered as
     * mention suggestions.
     */
    ChatDatabaseHelper followingRepository;
    ImageView replyCloseButton;
    /**
     * Post data copied from the intent extras in onCreate. The exceptions are pictureFrame, which
     * starts empty and is filled from the loadComments response, and videoUrl, which playVideo
     * stores. Both are passed on when the long-video screen is opened.
     */
    String pictureFrame = "", likeState, postId, postOwner, displayName, displayPicture, postPicture, postDescription, timeStamp, fcmId, status, postLink, videoUrl;
    EditText commentInput;
    ArrayList<FollowingList> followingList;
    ArrayList<FollowingList> filteredFollowing;
    ArrayList<MomentTaggedPeople> taggedPeople;
    TextView descriptionText, savePostDialogOpen, timerText;
    StringPagerAdapter stickerPagerAdapter;
    MentionListAdapter mentionAdapter;
    SessionManager session;
    ProgressBar progressBar;
    ImageView verifiedBadge, profileFrameView, likeIcon, bookmarkIcon, doubleTapAnim;
    LinearLayout savePostDialog;
    View doubleTapArea;
    PlayerView playerView;
    RecyclerView mentionRecycler;
    private CommentAdapter commentAdapter;
    /**
     * Comments currently bound to commentAdapter; commentIndex and deleteCommentIndex point into
     * this list.
     */
    private ArrayList<MomentComment> comments;
    /**
     * Comments already fetched but not yet shown. loadComments and loadMoreComments move them from
     * the end of this list into comments, so they appear in reverse of the order the server sent
     * them.
     */
    private ArrayList<MomentComment> pendingComments;
    RecyclerView commentRecycler;
    RelativeLayout replyingIndicator, stickerInputContainer, stickerStatusContainer;
    /**
     * Reply mode: onCommentReplyClicked and onReplyClicked each set one flag and clear the other.
     * send_comment checks isReplyingToComment first, then isReplyingToReply, and otherwise sends a
     * top-level comment.
     */
    boolean isReplyingToComment = false, isReplyingToReply = false;
    /**
     * commentIndex and replyIndex locate the comment and reply being answered. deleteCommentIndex
     * is set by onDeleteCommentClicked and read when the deletion is confirmed. likeCount is
     * changed locally by like() when it starts the like or unlike service.
     */
    int commentIndex, replyIndex, commentCount, likeCount, deleteCommentIndex, viewCount;
    ExoPlayer player;
    TabLayout stickerTabs;
    TextView replyingIndicatorTitle;
    ViewPager stickerPager;
    ArrayList<String> stickerIds;
    RequestQueue stickerQueue;
    /**
     * Attempts already used by checkLongVideo. Its parse-error and network-error paths share this
     * counter, so there are at most 10 extra requests in total.
     */
    private int retryCount = 0;
    private ProgressBar commentProgress;
    boolean isLoadingMore = false;
    /**
     * Video length in milliseconds, written when the player reports STATE_READY. The timer tick,
     * updateTimerState and maybeMarkVideoWatched read it, and it is 0 until then.
     */
    final int videoDuration[] = new int[1];
    /**
     * Playback flags shared by the player listener, the timer tick and the lifecycle callbacks.
     * longVideoShown stops the 10-second cut-off from firing twice. watchCounted and
     * watchServiceStarted limit the view report to one service start. buffering pauses the
     * countdown. wasPaused blocks the delayed auto-start in loadComments after the screen has been
     * paused.
     */
    boolean isLiked = false, isPremiumContent = false, isLongVideo = false, longVideoShown = false, watchCounted = false, watchServiceStarted = false, timerSuspended = false, buffering = false, wasPaused = false;
    /**
     * These fields are static, so every instance shares them and the most recently created
     * screen's values win. onCreate sets isVideo from the video_url extra, and isOwnProfileMoment
     * from the context extra and the owner.
     */
    public static boolean isVideo;
    public static boolean isOwnProfileMoment;
    /**
     * Position checked by updateTimerState and maybeMarkVideoWatched; it starts at 0, and
     * updateTimerState(true) sets it back to 0.
     */
    int watchedPosition;
    /**
     * Request code that onActivityResult matches to recognise the post editor's result.
     */
    static final int EDIT_POST_REQUEST = 1;
    /**
     * Drives the 100 ms countdown tick. updateTimerState and onDestroy cancel it and set it to
     * null. startProgressTimer creates a new one when it finds null, because a cancelled Timer
     * accepts no more tasks.
     */
    Timer progressTimer = new Timer();

    /**
     * Returns the index of the last character of the tag that starts at the given position. The
     * scan stops just before the first space or newline, or at the final character. For "hi #fun
     * day" with start 3, the space at 7 gives 6, so the tag spans 3..6. When the start is at or
     * past the end, the loop does not run and the result is length - 1.
     */
    private int findBreakIndex(String text, int positionOfStartOfHashtag) {
        for (int i = positionOfStartOfHashtag;i<text.length();i++){
            if (String.valueOf(text.charAt(i)).equals(" ") && !(i==0)) {
                return i - 1;
            } else if(String.valueOf(text.charAt(i)).equals("\n") && !(i==0)) {
                return i - 1;
            }  else if(i==text.length()-1) {
                return i;
            }
        }
        return text.length()-1;
    }

    /**
     * Hides the sticker spinner and flips the empty-state label, so a second call hides a label
     * that the first call showed.
     */
    private void toggleStickerEmptyState() {
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        ProgressBar stickerLoading = findViewById(R.id.sticker_loading);
        stickerLoading.setVisibility(View.GONE);
        if (stickerEmpty.getVisibility()!= View.VISIBLE) {
            stickerEmpty.setVisibility(View.VISIBLE);
        } else {
            stickerEmpty.setVisibility(View.GONE);
        }
    }

    private String extractMentionQuery(String text) {
        String result = "";
        if (text.contains("@")) {
            for (int i = text.length()-1;i>=0;i--) {
                if (String.valueOf(text.charAt(i)).matches("[a-zA-Z0-9._@]*")) {
                    result = String.valueOf(text.charAt(i)) + result;

                    // An '@' at index 0 does not break the loop, but the loop ends there anyway,
                    // so a text that is only "@bo" also gives "@bo".
                    if (String.valueOf(text.charAt(i)).equals("@") && i > 0) {
                        if (String.valueOf(text.charAt(i-1)).matches("[a-zA-Z0-9._@]*")) {
                            return "";
                        }
                        break;
                    }

                } else {
                    return "";
                }
            }
        }

        return result;
    }

    /**
     * Returns the index of the last '@', or 0 when there is none, so callers cannot tell "no '@'"
     * from "'@' at the start".
     */
    private int lastAtIndex(String text) {
        for (int i = text.length() - 1; i >= 0; i--){
            if (String.valueOf(text.charAt(i)).equals("@")) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Opens the poster's profile, passing the name and picture from the intent, with the
     * transition animation turned off. Does nothing when the poster is the signed-in user.
     */
    private void openPosterProfile() {
        if (!postOwner.equals(session.getUserId())) {
            Intent intentProfile = new Intent(MomentDetailActivity.this, OtherProfileActivity.class);
            intentProfile.putExtra("user_id", postOwner);
            intentProfile.putExtra("display_name", displayName);
            intentProfile.putExtra("display_picture", displayPicture);
            startActivity(intentProfile);
            overridePendingTransition(0,0);
        }
    }

    /**
     * Returns the characters from begin to end with both ends included, the same as
     * source.substring(begin, end + 1). For "#fun" with 0 and 3 it gives "#fun". An end at or past
     * the string's length throws.
     */
    private String substringRange(int begin, int end, String source) {
        String result = "";
        for (int i = begin; i<end+1;i++) {
            result += String.valueOf(source.charAt(i));
        }

        return result;
    }

    /**
     * Opens the post editor with the fields it needs and waits for a result, which
     * onActivityResult handles under EDIT_POST_REQUEST.
     */
    private void openPostEditor() {
        Intent editPostIntent = new Intent(this, PostEditorActivity.class);
        editPostIntent.putExtra("postId", postId);
        editPostIntent.putExtra("isVideo", isVideo);
        editPostIntent.putExtra("postImage", postPicture);
        editPostIntent.putExtra("postDescription", postDescription);
        editPostIntent.putExtra("displayPicture", displayPicture);
        editPostIntent.putExtra("displayName", displayName);
        editPostIntent.putExtra("postLink", postLink);
        startActivityForResult(editPostIntent,EDIT_POST_REQUEST);
        overridePendingTransition(0,0);
    }

    /**
     * Computes the top margin, in pixels, for the long-video button. It first subtracts
     * dpToPx(getStatusBarHeight() + 50) from the screen height to get a limit. When the post image
     * is at least that tall, the button goes 10 dp above the limit; otherwise it goes 80 dp above
     * the image's bottom. With density 2, a 1600 px screen and a status bar value of 50, the limit
     * is 1600 - 200 = 1400. A 1500 px image then gives 1380, and an 800 px image gives 640. The
     * image must already be laid out, or its height reads 0 and the margin is negative.
     */
    private int computeLongVideoTop() {
        int screenHeight, videoHeight, bottomSpace;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        ImageView postImageView = findViewById(R.id.postImage);
        videoHeight = postImageView.getHeight();
        screenHeight -= dpToPx(getStatusBarHeight()+50);

        bottomSpace = videoHeight >= screenHeight ? screenHeight - dpToPx(10) : videoHeight - dpToPx(80);

        return bottomSpace;
    }

    /**
     * Opens the list of users who liked this post. like() calls it only for the owner viewing from
     * their own profile, and only when there is at least one like.
     */
    private void openLikeList() {
        Intent intent = new Intent(this, MomentLikeActivity.class);
        intent.putExtra("post_id", postId);
        startActivity(intent);
    }

    /**
     * Returns the index of the next tag start at or after startIndex: a '#', or an '@' followed by
     * a username character. Returns 0 when none is found, which callers cannot tell apart from a
     * tag at index 0. countTags uses the same rule, so the span loop in onCreate and its count
     * follow one definition of a tag.
     */
    private int findNextTagStart(int startIndex, String source) {
        for (int i = startIndex;i<source.length();i++){
            if (String.valueOf(source.charAt(i)).equals("#")) {
               return i;
            } else if (String.valueOf(source.charAt(i)).equals("@")) {
                if (i+1<source.length()) {
                    if (String.valueOf(source.charAt(i+1)).matches("[a-zA-Z0-9._@]*")) {
                        return i;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Tapping the poster's name or picture opens their profile unless the post is the user's own;
     * openPosterProfile repeats the same check.
     */
    private void onProfileTapped() {
        if (!session.getUserId().equals(postOwner)) {
            openPosterProfile();
        }
    }

    /**
     * Shows the prompt that moves a long video to the full-screen player. longVideoShown is set
     * first, so later timer ticks and onResume stop pausing or resuming for it. The container is
     * placed using computeLongVideoTop, and the premium badge follows isPremiumContent. A tap
     * opens the full-screen screen directly; for premium content it instead shows
     * FullScreenVideoDialog with a callback that opens it. The intent carries the post, the like
     * and comment counts, and the picture frame loaded by loadComments.
     */
    private void showLongVideoOpenButton() {
        longVideoShown = true;
        FullScreenVideoHelper.prepare(this,postId);
        RelativeLayout longVideoNotificationContainer = findViewById(R.id.longVideoNotificationContainer);
        RelativeLayout longVideoOpenButtonContainer = findViewById(R.id.longVideoOpenButtonContainer);
        LinearLayout premiumContentBadge = findViewById(R.id.premiumContentBadgeContainer);
        TextView longVideoOpenButton = findViewById(R.id.longVideoOpenButton);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(dpToPx(10),computeLongVideoTop(),dpToPx(10),0);
        longVideoOpenButtonContainer.setLayoutParams(containerParams);

        if (isPremiumContent){
            premiumContentBadge.setVisibility(View.VISIBLE);
        } else {
            premiumContentBadge.setVisibility(View.GONE);
        }
        longVideoNotificationContainer.setVisibility(View.VISIBLE);

        longVideoOpenButton.setOnClickListener(view -> {
            if (isPremiumContent){
                final Dialog dialog = new FullScreenVideoDialog(this, postId, () -> {
                    startActivity(FullScreenVideoHelper.createIntent(this, postId,postOwner, displayName, displayPicture, pictureFrame, postPicture, videoUrl, timeStamp, postDescription, likeCount, commentCount, true, true));
                    overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
                });

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            } else {
                startActivity(FullScreenVideoHelper.createIntent(this, postId,postOwner, displayName, displayPicture, pictureFrame, postPicture, videoUrl, timeStamp, postDescription, likeCount, commentCount, false, false));
                overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
            }

        });
    }

    /**
     * Loads the stickers the user has bought and builds one tab per sticker. toggleStickerLoading
     * runs once before the request and once in each outcome; because it flips visibility, this
     * turns the spinner on and then off. Each returned item adds its id to stickerIds, the list
     * the pager adapter was built with, plus a thumbnail tab. An empty array shows the empty label
     * instead. The queue is kept in stickerQueue, which onDestroy stops.
     */
    private void loadStickers() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);
        toggleStickerLoading();

        if (stickerQueue == null) {
            stickerQueue = Volley.newRequestQueue(this);
        }
        RequestQueue stickerRequest = stickerQueue;
        String stickerUrl = "https://app.example/app/get_purchased_sticker_script.php";
        StringRequest purchasedRequest = new StringRequest(Request.Method.POST, stickerUrl,
                response -> {

                    toggleStickerLoading();

                    JSONArray jsonArray;
                    JSONObject object;
                    try {
                        jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            for (int i=0;i<jsonArray.length();i++){
                                object = jsonArray.getJSONObject(i);
                                String stickerId = object.getString("sticker_id");
                                String stickerThumbnail = object.getString("sticker_thumbnail");

                                stickerIds.add(stickerId);
                                // The pager and tabs become visible as soon as one item is parsed.
                                // A JSONException part-way through keeps the tabs already added.
                                stickerPager.setVisibility(View.VISIBLE);
                                stickerStatusContainer.setVisibility(View.GONE);

                                stickerTabs.addTab(stickerTabs.newTab().setCustomView(createStickerThumb("https://app.example/app/stickers/"+stickerThumbnail)));
                            }
                        } else {
                            toggleStickerEmptyState();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This runs after the loop whether or not parsing failed. It refreshes the
                    // adapter, selects the first page, and links tabs and pager both ways, so a
                    // tab tap moves the pager and a swipe selects the tab.
                    runOnUiThread(() -> {
                        stickerPagerAdapter.notifyDataSetChanged();
                        stickerPager.setCurrentItem(0);
                        stickerTabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(stickerPager));
                        stickerPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(stickerTabs));
                    });

                },
                error -> {
                    // A network error turns the spinner off and shows the empty label, the same
                    // view as an empty purchase list.
                    toggleStickerLoading();
                    toggleStickerEmptyState();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                return params;
            }
        };

        stickerRequest.add(purchasedRequest);

    }

    /**
     * Starts playback of the post video inline. It uses the cached file when ImageCache returns
     * one and the remote file otherwise. It builds a new ExoPlayer on a progressive source, plays
     * at once and loops forever. The listener keeps the countdown in step: buffering sets the flag
     * the tick checks, and READY records the duration, shows it and schedules the tick through
     * startProgressTimer. Any exception during setup hides the player and shows a toast.
     */
    private void playVideo(String videoUrl) {
        SquareImageView playButton = findViewById(R.id.play_button);
        RelativeLayout videoPlayerContainer = findViewById(R.id.videoPlayerContainer);
        this.videoUrl = videoUrl;
        timerText = findViewById(R.id.videoTimer);
        ProgressBar videoLoading = findViewById(R.id.videoProgressBar);
        videoPlayerContainer.setVisibility(View.VISIBLE);
        videoLoading.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        try {
            File cachedVideoFile = ImageCache.getCachedVideo(this, videoUrl);

            // A cached file is addressed by its path string; otherwise the file name from the
            // intent is appended to the remote video folder.
            Uri videoUri = cachedVideoFile != null ? Uri.parse(cachedVideoFile.toString()) : Uri.parse("https://app.example/app/content_file_video/" + videoUrl);

            player = new ExoPlayer.Builder(this).build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this,"Sestyc"));

            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(videoUri));

            playerView.setPlayer(player);

            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);

            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (playbackState == Player.STATE_BUFFERING) {
                        buffering = true;
                        videoLoading.setVisibility(View.VISIBLE);

                        updateTimerState(false);

                    } else if (playbackState == Player.STATE_READY) {
                        buffering = false;
                        // The duration is read here, after the player reports ready, and not right
                        // after prepare. It is kept for the countdown and for the one-tenth and
                        // one-fifth watch thresholds.
                        videoDuration[0] = (int) player.getDuration();
                        if (!timerSuspended) {
                            timerText.setText(formatDuration(videoDuration[0]));
                        }

                        timerSuspended = false;

                        // This runs on every transition to READY, including recovery from
                        // buffering, and startProgressTimer adds a new fixed-rate task each time.
                        startProgressTimer(watchedPosition == 0);

                        videoLoading.setVisibility(View.GONE);
                    }
                }

                // Position jumps, such as repeat mode wrapping back to the start, count the view
                // and reset the countdown label to the full duration.
                @Override
                public void onPositionDiscontinuity(int reason) {
                    watchCounted = true;
                    updateTimerState(true);
                }

            });

        } catch (Exception e) {
            Log.e("ExoPlayerError", e.toString());
            videoLoading.setVisibility(View.GONE);
            videoPlayerContainer.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Treats null, the literal text "null" and the empty string as absent. onCreate uses it to
     * decide whether the video_url extra names a video.
     */
    private boolean isNonEmpty(String string) {
        if (string == null) {
            return false;
        }

        if (string.equals("null")) {
            return false;
        }

        return string.length() != 0;
    }

    /**
     * Reloads purchased stickers from scratch. The tabs and id list are cleared first because
     * loadStickers only appends. Does nothing until setupStickerPanel has created them.
     */
    private void refreshStickers() {
        if (stickerTabs != null && stickerIds != null) {
            stickerTabs.removeAllTabs();
            stickerIds.clear();
            loadStickers();
        }
    }

    private void insertMention(String text, String mention) {
        int atPosition = lastAtIndex(text);
        if (atPosition > 0) {
            text = text.substring(0,atPosition);
        } else {
            text = "";
        }

        text += mention;
        commentInput.setText(text);
        commentInput.setSelection(text.length());
        mentionRecycler.setVisibility(View.GONE);
    }

    /**
     * Sends a reply to a reply inside the comment at commentIndex. Reply mode and its banner are
     * cleared before the request, so a failure leaves the user in normal comment mode. On result
     * 1, the reply is built locally from the session profile plus the id, verified flag and
     * picture frame the server returns. It is then appended to the comment's replies and that
     * comment's row is redrawn.
     */
    private void sendReplyToReply(String commentReply) {
        progressBar.setVisibility(View.VISIBLE);
        isReplyingToReply = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        final MomentComment selectedComment = comments.get(commentIndex);
        final ArrayList<MomentCommentReply> replies = selectedComment.getCommentReplies();
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/reply_comment_reply_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");

                        if (result == 1) {
                            MomentCommentReply reply = new MomentCommentReply();
                            reply.setUserId(session.getUserId());
                            reply.setDisplayName(session.getDisplayName());
                            reply.setDisplayPicture(session.getDisplayPicture());
                            // send_comment encoded commentReply before sending, so it is decoded
                            // back here for local display.
                            reply.setCommentReply(TextFormatter.decode(commentReply));
                            reply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            reply.setUserVerified(jsonObject.getInt("verified") == 1);
                            reply.setPictureFrame(jsonObject.getString("picture_frame"));

                            replies.add(reply);
                            selectedComment.setCommentReplies(replies);

                            commentAdapter.notifyItemChanged(commentIndex);
                            showCommentSent();
                        } else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentError();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", selectedComment.getCommentId());
                params.put("comment_owner", selectedComment.getUserId());
                params.put("comment_reply", commentReply);

                // The owner of the reply being answered is looked up through commentIndex and
                // replyIndex when Volley builds the request body.
                MomentComment currentComment = comments.get(commentIndex);
                ArrayList<MomentCommentReply> currentReplies = currentComment.getCommentReplies();

                params.put("reply_comment_owner", currentReplies.get(replyIndex).getUserId());
                params.put("post_id", postId);
                params.put("post_picture", postPicture);

                params.put("key_owner",session.getUserId());
                params.put("session_key", session.getSessionKey());

                return params;
            }
        };

        // The timeout is 24 * 60 * 60 * 1000 = 86,400,000 ms, with 0 retries and multiplier 1. The
        // request is sent once and waits up to a day for an answer, so no duplicate write is sent
        // on a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Sends a reply to the comment at commentIndex. The flow matches sendReplyToReply, but the
     * request does not include the owner of a replied-to reply.
     */
    private void sendCommentReply(String commentReply) {
        progressBar.setVisibility(View.VISIBLE);
        isReplyingToComment = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        final MomentComment selectedComment = comments.get(commentIndex);
        final ArrayList<MomentCommentReply> replies = selectedComment.getCommentReplies();

        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/reply_comment_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");

                        if (result == 1) {
                            MomentCommentReply reply = new MomentCommentReply();
                            reply.setUserId(session.getUserId());
                            reply.setDisplayName(session.getDisplayName());
                            reply.setDisplayPicture(session.getDisplayPicture());
                            reply.setCommentReply(TextFormatter.decode(commentReply));
                            reply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            reply.setUserVerified(jsonObject.getInt("verified") == 1);
                            reply.setPictureFrame(jsonObject.getString("picture_frame"));

                            replies.add(reply);
                            selectedComment.setCommentReplies(replies);

                            // Only this comment's row is redrawn; the adapter reads the updated
                            // reply list from the same MomentComment.
                            commentAdapter.notifyItemChanged(commentIndex);
                            showCommentSent();
                        } else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentError();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", selectedComment.getCommentId());
                params.put("comment_owner", selectedComment.getUserId());
                params.put("comment_reply", commentReply);
                params.put("post_id", postId);
                params.put("post_picture", postPicture);

                params.put("key_owner",session.getUserId());
                params.put("session_key", session.getSessionKey());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Opens the report dialog for this post; it is shown only when the dialog has a window.
     */
    private void showReportDialog() {
        Dialog dialog = new ReportPostDialog(this,postId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Rebuilds filteredFollowing in place, because mentionAdapter holds that same list. The match
     * is a case-sensitive substring test on the user name. An empty query, which afterTextChanged
     * passes after a lone "@", therefore keeps every followed user. The list view is shown only
     * when something matched.
     */
    private void filterMentions(String query) {
        filteredFollowing.clear();

        for (int i=0; i < followingList.size(); i++) {
            if (followingList.get(i).getUserName().contains(query)) {
                filteredFollowing.add(followingList.get(i));
            }
        }

        mentionAdapter.notifyDataSetChanged();

        if (filteredFollowing.size()>0) {
            mentionRecycler.setVisibility(View.VISIBLE);
        } else {
            mentionRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares the comment composer and the comment list, then starts loadComments; comments and
     * pendingComments must be created before that call. The text watcher shows the send button for
     * non-empty text, closes the sticker panel, and filters mention suggestions using the mention
     * being typed.
     */
    private void setupCommentInput() {
        ImageView commentPictureView = findViewById(R.id.comment_picture);

        // The user's picture loads only when the session has one; otherwise the layout's default
        // image stays.
        if (session.getDisplayPicture().length() > 0) {
            Picasso.with(this).load("https://app.example/app/display_picture/"+session.getDisplayPicture())
                    .placeholder(R.drawable.loading_image).into(commentPictureView);
        }

        final ImageView sendButton = findViewById(R.id.send_comment_button);

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any typing closes the sticker panel. Clearing the field hides only the send
                // button and leaves the mention list as it was.
                if (editable.toString().length()>0) {
                    stickerInputContainer.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    String query = extractMentionQuery(editable.toString());

                    if (query.length() > 0) {
                        filterMentions(query.replace("@",""));
                    } else {
                        mentionRecycler.setVisibility(View.GONE);
                    }
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        commentRecycler = findViewById(R.id.recycler_view_comment);
        comments = new ArrayList<>();
        pendingComments = new ArrayList<>();
        // The third argument tells the adapter whether the signed-in user owns the post.
        commentAdapter = new CommentAdapter(this, comments, session.getUserId().equals(postOwner));
        RecyclerView.LayoutManager commentLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) commentLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.setItemAnimator(new DefaultItemAnimator());
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), commentRecycler, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {
                MomentComment selectedComment = comments.get(position);

            }
        }));

        loadComments();
    }

    /**
     * The sticker button hides the keyboard, then 100 ms later opens or closes the sticker panel.
     * Opening it drops reply-to-comment mode and its banner, but leaves isReplyingToReply as it
     * is. Touching the text field closes the panel. The listener returns false, so the field still
     * gets focus and the caret.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupStickerInput() {
        ImageView stickerButton = findViewById(R.id.inputSticker);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        stickerButton.setOnClickListener(view -> {
            final View focusedView = MomentDetailActivity.this.getCurrentFocus();
            if(focusedView != null) {
                InputMethodManager imm = (InputMethodManager) MomentDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }

            final Handler handler  = new Handler();
            handler.postDelayed(() -> {
                if (stickerInputContainer.getVisibility() == View.GONE){
                    stickerInputContainer.setVisibility(View.VISIBLE);
                    isReplyingToComment = false;
                    replyingIndicatorTitle.setText("");
                    replyingIndicator.setVisibility(View.GONE);
                } else {
                    stickerInputContainer.setVisibility(View.GONE);
                }

            }, 100);
        });

        commentInput.setOnTouchListener((v, event) -> {
            stickerInputContainer.setVisibility(View.GONE);

            return false;
        });
    }

    /**
     * Loads followed users from the local database as mention candidates. filteredFollowing starts
     * as a full copy and is the list mentionAdapter draws; filterMentions later rewrites it.
     */
    private void setupFriendsList() {
        followingList = followingRepository.getFollowingList();
        filteredFollowing = new ArrayList<>();
        filteredFollowing.addAll(followingList);
        mentionAdapter = new MentionListAdapter(this,filteredFollowing);
        RecyclerView.LayoutManager mentionLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mentionLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mentionRecycler.setLayoutManager(mentionLayoutManager);
        mentionRecycler.setItemAnimator(new DefaultItemAnimator());
        mentionRecycler.setAdapter(mentionAdapter);
    }

    /**
     * Loads the next comment batch when the bottom of the visible area comes within 100 px of the
     * main body's end. For example, a 1000 px viewport with scrollY 900 and a 2000 px body gives
     * 1900 >= 1900, which triggers it. Scroll events repeat while near the bottom, and
     * isLoadingMore in loadMoreComments keeps them from starting overlapping batches. This method
     * also sets commentProgress, which loadMoreComments shows and hides.
     */
    private void setupScrollListener() {
        commentProgress =  findViewById(R.id.commentProgress);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        RelativeLayout mainBody = findViewById(R.id.mainBody);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(final NestedScrollView v, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
                Log.e("moment.detail",String.valueOf(v.getMeasuredHeight() + scrollY)+"/"+String.valueOf(mainBody.getHeight() - mainBody.getWidth()));
                if ((scrollY + v.getMeasuredHeight() >= mainBody.getHeight() - 100)) {
                    loadMoreComments();
                }
            }
        });
    }

    /**
     * Shows the tagged-people button only when the intent listed at least one tagged person; a tap
     * opens a sheet with that list.
     */
    private void setupMentionButton() {
        ImageView mentionButton = findViewById(R.id.mentionButton);

        if (taggedPeople != null && taggedPeople.size()>0) {
            mentionButton.setVisibility(View.VISIBLE);

            mentionButton.setOnClickListener(view -> {
                TaggedPeopleSheet mentionDialog = new TaggedPeopleSheet(taggedPeople);
                mentionDialog.show(getSupportFragmentManager(),mentionDialog.getTag());
            });

        } else {
            mentionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the dark or light theme. onCreate calls it before super.onCreate and setContentView,
     * so the theme applies to the inflated layout. It builds its own SessionManager because the
     * session field is not yet set. Dark is used when the app setting asks for it or the default
     * night mode is forced on.
     */
    private void applyTheme() {
        SessionManager session = new SessionManager(this);
        if (session.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Sizes the sticker panel, creates its tabs, pager and id list, then loads the stickers. The
     * height is half of (screen height - 100) px, so a 1920 px screen gives 910. The params object
     * is changed in place and takes effect on the next layout. This runs from both outcomes of
     * loadComments, so the panel is ready only after that request ends.
     */
    private void setupStickerPanel() {
        TextView shopButton = findViewById(R.id.shop_button);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        RelativeLayout stickerInput= findViewById(R.id.stickerInputContainer);
        ViewGroup.LayoutParams params = stickerInput.getLayoutParams();
        params.height = (height-100)/2;

        stickerTabs =  findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerIds = new ArrayList<>();
        stickerPager = findViewById(R.id.sticker_view_pager);
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerPagerAdapter);
        loadStickers();

        shopButton.setOnClickListener(view -> {
            startActivity(new Intent(this,SestycShopActivity.class));
        });
    }

    /**
     * Schedules a tick every 100 ms, with the first after 100 ms, that runs on the UI thread while
     * the video is not buffering. Each tick shows the time left as duration minus position. For a
     * long video, it fades the volume between 5 and 10 seconds. At 10 seconds it pauses and shows
     * the full-screen prompt, only once because of longVideoShown. For other videos, it reports a
     * view once.
     */
    private void startProgressTimer(boolean allowCountdown) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        try {
             progressTimer.scheduleAtFixedRate(new TimerTask() {
                 @Override
                 public void run() {

                     runOnUiThread(() -> {
                         if (!buffering) {
                             if (!timerSuspended) {
                                 timerText.setText(formatDuration(videoDuration[0] - (int) player.getCurrentPosition()));

                                 if (isLongVideo) {
                                     if (player.getCurrentPosition() >= 10000) {
                                         if (!longVideoShown) {
                                             if (player != null && !timerSuspended) {
                                                 player.setPlayWhenReady(false);
                                                 player.getPlaybackState();
                                                 updateTimerState(false);
                                             }
                                             if (isLongVideo) {
                                                 showLongVideoOpenButton();
                                             }
                                         }
                                     }

                                     // Volume is (5000 - (position - 5000)) / 50, then divided by
                                     // 100. So 5000 ms gives 1.0, 7500 ms gives 0.5 and 10000 ms
                                     // gives 0.
                                     if (player.getCurrentPosition() >= 5000 && player.getCurrentPosition() <= 10000) {
                                         if (!longVideoShown) {
                                             // fades the volume out between 5 and 10 seconds
                                             float volume = (5000 - (player.getCurrentPosition() - 5000)) / 50.0F;
                                             if (player != null) {
                                                 player.setVolume(volume / 100);
                                             }
                                         }
                                     }
                                 } else {
                                     // For a 30000 ms video, the view is reported once the
                                     // position reaches 3000 ms; watchCounted stops later ticks
                                     // from repeating it.
                                     if (player.getCurrentPosition() >= videoDuration[0] / 10 && !watchCounted) {
                                         watchCounted = true;
                                         maybeMarkVideoWatched();
                                     }
                                 }
                             }
                         }
                     });
                 }
             }, 100, 100);
        } catch (IllegalArgumentException e) {
            Log.e("error", "error");
        }
    }

    /**
     * With true, resets watchedPosition and shows the full duration again. With false, cancels and
     * drops the tick timer, but only when watchedPosition is above 0. Called by the player
     * listener, the pause and destroy paths, and the long-video cut-off.
     */
    private void updateTimerState(boolean suspendTimer) {
        if (suspendTimer) {
            watchedPosition = 0;
            timerText.setText(formatDuration(videoDuration[0]));
        } else {
            if (watchedPosition > 0) {
                if(progressTimer!=null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        }
    }

    /**
     * Builds the tap action for one tag in the description. A '#' tag opens the hashtag screen
     * with the tag as written, '#' included. An '@' tag has spaces and '@' removed, then opens
     * that user's profile by name. It does nothing when the name is the signed-in user's or holds
     * characters outside the username set. The draw override keeps the link colour from the
     * superclass but drops the underline.
     */
    private ClickableSpan createTagSpan(String tag) {
        return (new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (String.valueOf(tag.charAt(0)).equals("#")) {
                    Intent intent = new Intent(MomentDetailActivity.this, HastagActivity.class);
                    intent.putExtra("hastag",tag);
                    startActivity(intent);
                } else if (String.valueOf(tag.charAt(0)).equals("@")) {
                    String userName = tag.replace(" ","").replace("@","");
                    if (!userName.equals(session.getUserName())) {
                        if (userName.matches("[a-zA-Z0-9._@]*")) {
                            Intent intent = new Intent(MomentDetailActivity.this, LoadProfileActivity.class);
                            intent.putExtra("USER_NAME", userName);
                            startActivity(intent);
                            overridePendingTransition(0,0);
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        });
    }

    private int countTags(String string) {
        int result = 0;
        for (int i = 0; i< string.length(); i++){
            if (String.valueOf(string.charAt(i)).equals("#")) {
                result++;
            } else if (String.valueOf(string.charAt(i)).equals("@")) {
                if (i+1<string.length()) {
                    if (String.valueOf(string.charAt(i+1)).matches("[a-zA-Z0-9._@]*")) {
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reports whether the signed-in user is among the people tagged in the post, for the options
     * dialog.
     */
    private boolean isUserTagged() {
        Boolean tagged = false;

        for (int i = 0; i < taggedPeople.size(); i++) {
            Log.e("tagged.people", taggedPeople.get(i).getUserId());
            if (taggedPeople.get(i).getUserId().equals(session.getUserId())) {
                tagged = true;
                break;
            }
        }

        return tagged;
    }

    /**
     * Moves the next batch of up to 10 comments from the end of pendingComments into comments
     * after a one-second delay, while the footer spinner shows. With 23 pending, indices 22 down
     * to 13 move and 13 remain; with 7 pending, all move. isLoadingMore is set before the delay
     * and cleared after the insert, so repeated scroll events start one batch at a time. The
     * spinner is hidden once nothing is pending.
     */
    private void loadMoreComments() {
        if (!isLoadingMore) {
            if (pendingComments.size()>0) {
                isLoadingMore = true;
                commentProgress.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    int oldSize = comments.size();
                    int totalIndex;

                    totalIndex = pendingComments.size() > 10 ? pendingComments.size() - 10 : 0;

                    // Counting down from the end keeps the remaining lower indices valid while
                    // items are removed.
                    for (int i = pendingComments.size() - 1; i >= totalIndex; i--) {
                        comments.add(pendingComments.get(i));
                        pendingComments.remove(i);
                    }

                    // Only the appended range is announced, so rows already shown are not rebound.
                    commentAdapter.notifyItemRangeInserted(oldSize, comments.size() - oldSize);

                    isLoadingMore = false;

                    if (pendingComments.size() == 0) {
                        commentProgress.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Starts WatchVideoService for this post at most once per screen. It fires when a view has
     * already been counted, or when watchedPosition is past a fifth of the duration. With both at
     * 0, 0 > 0 is false, so calls made before playback, or for a photo, do nothing. Called from
     * the tick, onPause and onResume.
     */
    private void maybeMarkVideoWatched() {
        if (!watchServiceStarted) {
            if (watchCounted || watchedPosition > videoDuration[0] / 5) {
                watchCounted = true;
                Intent watchVideoIntent = new Intent(this, WatchVideoService.class);
                watchVideoIntent.putExtra("post_id", postId);
                startService(watchVideoIntent);
                watchServiceStarted = true;
            }
        }
    }

    /**
     * Asks the server whether the post is a long video and, only if so, whether it is premium. The
     * answer sets isLongVideo and isPremiumContent, which the tick and onResume read. It runs as
     * soon as onCreate knows the post id, so playback that starts first runs with both flags false
     * until the answer arrives. A parse error or a network error retries through a new queue until
     * retryCount reaches 10. Only the TokenCodec-encoded post id is sent.
     */
    private void checkLongVideo() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/check_long_video_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("is_long_video") == 1) {
                    isLongVideo = true;
                    if (object.getInt("is_premium_content") == 1 ) {
                        isPremiumContent = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                if (retryCount < 10) {
                    retryCount++;
                    checkLongVideo();
                }
            }
        }, error -> {
            if (retryCount < 10) {
                retryCount++;
                checkLongVideo();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("id", TokenCodec.encode(postId));

                return params;
            }
        };

        queue.add(request);
    }

    private void showCommentSent() {
        Toast.makeText(this, getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a new top-level comment with the already encoded text. On result 1, it appends a local
     * MomentComment built from the session profile plus the returned id, verified flag and picture
     * frame. It then hides the send button and redraws only the new last row. Any other result,
     * bad JSON or a network error shows the failure toast. Besides the signature fields, the
     * request carries the post owner and fcmId from the intent.
     */
    private void sendComment(String commentMessage) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/moment_comment_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    JSONObject jsonObject;
                    progressBar.setVisibility(View.GONE);
                    try {
                        jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");

                        if (result == 1) {
                            MomentComment comment = new MomentComment();
                            comment.setCommentId(jsonObject.getString("comment_id"));
                            comment.setUserId(session.getUserId());
                            comment.setDisplayName(session.getDisplayName());
                            comment.setDisplayPicture(session.getDisplayPicture());
                            comment.setComment(TextFormatter.decode(commentMessage));
                            comment.setUserVerified(jsonObject.getInt("verified") == 1);
                            comment.setPictureFrame(jsonObject.getString("picture_frame"));

                            ImageView sendButton = findViewById(R.id.send_comment_button);
                            sendButton.setVisibility(View.GONE);

                            // The new comment goes to the end of comments. Comments still in
                            // pendingComments will be appended after it by later scrolling.
                            comments.add(comment);
                            commentAdapter.notifyItemInserted(comments.size() - 1);
                            showCommentSent();
                        } else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentError();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String pattern = "hh:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                long millis = System.currentTimeMillis();
                String commentTimeStamp = simpleDateFormat.format(millis);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", commentMessage);
                params.put("fcm_id", fcmId);

                params.put("owner", postOwner);
                params.put("post_picture", postPicture);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Converts dp to whole pixels with rounding; at density 2.75, 10 dp is 27.5 and gives 28.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    private void showCommentError() {
        Toast.makeText(this, getString(R.string.unable_to_send_comment), Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches the comment thread together with post settings. The response sets the owner's
     * verified badge and picture frame. When comments are disabled it hides the composer;
     * otherwise it parses all comments into pendingComments and moves the last 25 into view.
     * setupStickerPanel runs afterwards in every outcome, including an error or bad JSON.
     */
    private void loadComments() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/get_moment_comment.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                (response) -> {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("moment_comment");

                        if (jsonObject.getString("owner_verified").equals("1")) {
                            verifiedBadge.setVisibility(View.VISIBLE);
                        } else {
                            verifiedBadge.setVisibility(View.GONE);
                        }

                        // Stored for the long-video intent even when empty; the frame image itself
                        // loads only when the name is non-empty.
                        pictureFrame = jsonObject.getString("picture_frame");

                        if(pictureFrame.length()>0) {
                            Picasso.with(this).load("https://app.example/app/display_picture_frame/"+pictureFrame).into(profileFrameView);
                        }

                        if (jsonObject.getString("comment_disabled").equals("1")) {
                            LinearLayout commentDisabledIndicator = findViewById(R.id.commentDisabled);
                            // This local LinearLayout shadows the field named commentInput; here
                            // the name means the input container, not the EditText.
                            LinearLayout commentInput = findViewById(R.id.commentInputContainer);
                            commentDisabledIndicator.setVisibility(View.VISIBLE);
                            commentInput.setVisibility(View.GONE);
                        } else {

                            if (jsonArray.length() > 0) {

                                FeedJsonMapper commentParser = new FeedJsonMapper(this);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    pendingComments.add(commentParser.parseMomentComment(jsonArray.getJSONObject(i)));
                                }

                                int beginIndex;

                                // With 40 fetched, indices 39 down to 15 move into view in reverse
                                // order and 15 wait for scrolling. The footer spinner shows
                                // because more than 25 came back.
                                beginIndex = pendingComments.size() > 25 ? pendingComments.size() - 25 : 0;

                                if (pendingComments.size() > 25) {
                                    commentProgress = findViewById(R.id.commentProgress);
                                    commentProgress.setVisibility(View.VISIBLE);
                                }

                                for (int i = pendingComments.size() - 1; i >= beginIndex; i--) {
                                    comments.add(pendingComments.get(i));
                                    pendingComments.remove(i);
                                }


                                // Auto-play is attempted only here, after at least one comment
                                // came back and the device is online. After one second it starts
                                // the video unless playVideo has already set both timerText and
                                // player, or the screen has been paused meanwhile.
                                runOnUiThread(() -> {
                                    commentAdapter.notifyDataSetChanged();
                                    boolean networkConnected;
                                    networkConnected = NetworkChecker.isConnected(MomentDetailActivity.this);
                                    if (networkConnected) {
                                        new Handler().postDelayed(() -> {
                                            if ((timerText == null || player == null) && !wasPaused) {
                                                if (isVideo) {
                                                    playVideo(getIntent().getStringExtra("video_url"));
                                                }
                                            }
                                        }, 1000);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    setupStickerPanel();


                },
                error -> {
                    setupStickerPanel();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("post_owner", postOwner);

                return params;
            }
        };

        queue.add(request);
    }

    /**
     * Builds an 80 x 80 thumbnail for a sticker tab; LayoutParams takes raw pixels, so the size
     * does not scale with density.
     */
    private View createStickerThumb(String stickerUrl) {
        ImageView thumb = new ImageView(this);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80,80);
        thumb.setLayoutParams(params);
        Picasso.with(this).load(stickerUrl).into(thumb);

        return thumb;
    }

    /**
     * Formats milliseconds as m:ss below an hour and h:mm:ss from an hour up, dropping partial
     * seconds. 5000 gives "0:05". 125000 gives "2:05", since 125 s is 2 min and 5 s. 3725000 gives
     * "1:02:05": 3725 s is 62 min and 1 h, so the minutes become 2 and the seconds 3725 - 120 -
     * 3600 = 5. 4500000 gives "1:15:00".
     */
    private String formatDuration(int duration) {
        int durationInSec = duration / 1000;
        int durationInMinute = durationInSec / 60;
        int durationInHour = durationInMinute / 60;

        if (durationInSec<10) {
            return "0:0"+String.valueOf(durationInSec);
        } else if (durationInSec<60) {
            return "0:"+String.valueOf(durationInSec);
        } else if (durationInMinute < 60) {
            durationInSec = durationInSec - (60 * durationInMinute);
            if (durationInSec<10) {
                return String.valueOf(durationInMinute)+":0"+String.valueOf(durationInSec);
            } else {
                return String.valueOf(durationInMinute)+":"+String.valueOf(durationInSec);
            }
        } else {
            durationInMinute = durationInMinute-(60 * durationInHour);
            if (durationInMinute<10) {
                int remainingSeconds = durationInSec - (60 * durationInMinute) - (60 * (60 * durationInHour));
                return String.valueOf(durationInHour)+":0"+String.valueOf(durationInMinute)+(remainingSeconds<10 ? ":0" : ":")+String.valueOf(remainingSeconds);
            } else {
                int remainingSeconds = durationInSec - (60 * durationInMinute) - (60 * (60 * durationInHour));
                if (remainingSeconds<10) {
                    return String.valueOf(durationInHour)+":"+String.valueOf(durationInMinute)+":0"+String.valueOf(remainingSeconds);
                } else {
                    if (durationInMinute<10 && remainingSeconds<10) {
                        return String.valueOf(durationInHour) + ":0" + String.valueOf(durationInMinute) + ":0" + String.valueOf(remainingSeconds);
                    } else {
                        return String.valueOf(durationInHour) + ":" + String.valueOf(durationInMinute) + ":" + String.valueOf(remainingSeconds);
                    }
                }
            }
        }
    }

    /**
     * Hides the empty label and flips the sticker spinner. loadStickers calls it in pairs: once
     * before the request and once when it ends.
     */
    private void toggleStickerLoading() {
        ProgressBar stickerLoading = findViewById(R.id.sticker_loading);
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        stickerEmpty.setVisibility(View.GONE);
        if (stickerLoading.getVisibility()!= View.VISIBLE) {
            stickerLoading.setVisibility(View.VISIBLE);
        } else {
            stickerLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to delete the tag for the given post, signed as the current user. Unlike the
     * comment calls, this response reports success in "status", not "result". On success it calls
     * onBackPressed to leave the screen; if the sticker panel is open, that call only closes the
     * panel.
     */
    @Override
    public void onDeleteTagRequested(String post) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/delete_tag_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("delete.tag",response);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("status");
                if (result == 1) {
                    Toast.makeText(this, getString(R.string.delete_tag_success), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } else {
                    Toast.makeText(this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner",session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id",post);

                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Returns the status bar height in pixels from the system dimension, or 25 when the dimension
     * is missing or reads below 5.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result < 5 ? 25 : result;
    }

    @Override
    public void onCopyLinkRequested(String link) {
        Dialog dialog = new CopyLinkDialog(this, link);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Enters reply-to-reply mode for reply replyIndex of the comment at index; the reply index
     * comes first. It closes the sticker panel and shows "replying" with that reply's author. The
     * close button ends the mode. The comment field gets focus and the keyboard is forced open.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onReplyClicked(int replyIndex, int index) {
        stickerInputContainer.setVisibility(View.GONE);
        isReplyingToReply = true;
        isReplyingToComment = false;
        commentIndex = index;
        this.replyIndex = replyIndex;
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingIndicatorTitle.setText(getString(R.string.replying)+" "+comments.get(index).getCommentReplies().get(replyIndex).getDisplayName());
        replyCloseButton.setOnClickListener(view -> {
            isReplyingToReply = false;
            replyingIndicatorTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });

        final EditText commentEditText = findViewById(R.id.comment_input);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Opens the share screen; postType is 101 for a photo and 102 for a video.
     */
    @Override
    public void onShareClicked() {
        int type;

        if (!isVideo) {
            type = 101;
        } else {
            type = 102;
        }
        Intent intent = new Intent(this, SharePostActivity.class);
        intent.putExtra("postUserId", postOwner);
        intent.putExtra("postDisplayName", displayName);
        intent.putExtra("postDisplayPicture", displayPicture);
        intent.putExtra("postId", postId);
        intent.putExtra("postPicture", postPicture);
        intent.putExtra("postType", type);
        startActivity(intent);
    }

    @Override
    public void onDialogDismissed() {
    }

    /**
     * Remembers which comment to delete and asks for confirmation; onExitConfirmed below reads
     * that index.
     */
    @Override
    public void onDeleteCommentClicked(int index) {
        deleteCommentIndex = index;
        String title = getString(R.string.delete_comment_title);
        String message = getString(R.string.delete_comment_message);
        Dialog dialog = new DeleteCommentDialog(this, title, message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Deletes the comment at deleteCommentIndex on the server and, on result 1, removes it from
     * comments and redraws the whole list. The comment object for the request is taken before
     * sending, while the list removal uses the index when the answer arrives.
     */
    @Override
    public void onExitConfirmed() {
        MomentComment selectedComment = comments.get(deleteCommentIndex);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/delete_moment_comment_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    comments.remove(deleteCommentIndex);
                    commentAdapter.notifyDataSetChanged();
                    Toast.makeText(this, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
            }

        }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("key_owner",session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id", postId);
                params.put("comment_id",selectedComment.getCommentId());

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Asks the server to archive the given post and reports the outcome in a toast; the screen
     * stays open.
     */
    @Override
    public void onArchivePost(String post) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/archive_moment_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("archive_tag",response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");
                if (result == 1) {
                    Toast.makeText(this, getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
            }
        }, error -> Toast.makeText(this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner",session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id",post);

                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    @Override
    public void onReportClicked() {
        showReportDialog();
    }

    @Override
    public void onEditClicked() {
        openPostEditor();
    }

    /**
     * A mention chosen from the suggestions replaces the one being typed. A trailing space is
     * added so typing can continue.
     */
    @Override
    public void onUserSelected(String mention) {
        insertMention(commentInput.getText().toString(), "@"+mention+" ");
    }

    /**
     * Posts a sticker as a comment. The message is the localized sticker text: encoded for the
     * server, but stored plain in the local comment, which gets type 102 and the sticker id. The
     * panel is closed before sending, and the outcomes match sendComment.
     */
    @Override
    public void onStickerSelected(final String stickerId) {
        stickerInputContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://app.example/app/apis/android/moments/moment_comment_sticker_script.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            progressBar.setVisibility(View.GONE);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                int result = jsonObject.getInt("result");

                if (result == 1) {
                    MomentComment comment = new MomentComment();
                    comment.setCommentId(jsonObject.getString("comment_id"));
                    comment.setUserId(session.getUserId());
                    comment.setDisplayName(session.getDisplayName());
                    comment.setDisplayPicture(session.getDisplayPicture());
                    comment.setComment(getString(R.string.sticker_coment_message));
                    comment.setCommentSticker(stickerId);
                    comment.setCommentType(102);

                    comments.add(comment);
                    commentAdapter.notifyItemInserted(comments.size() - 1);
                    showCommentSent();
                } else {
                    showCommentError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCommentError();
            }
        }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String pattern = "hh:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                long millis = System.currentTimeMillis();
                String commentTimeStamp = simpleDateFormat.format(millis);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", TextFormatter.encode(getString(R.string.sticker_coment_message)));
                params.put("comment_sticker", stickerId);
                params.put("fcm_id", fcmId);

                params.put("owner", postOwner);
                params.put("post_picture", postPicture);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(24* 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Puts the post link on the clipboard as plain text with the label "Post link".
     */
    @Override
    public void onCopyLink(String link) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        ClipData clipData = ClipData.newPlainText("Post link",link);
        clipboard.setPrimaryClip(clipData);

        Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Click handler for the send button. Only the exact strings "" and " " are rejected. Any other
     * text is encoded with TextFormatter, the field is cleared and the keyboard hidden. The text
     * is then sent as a reply to a comment, a reply to a reply, or a new comment, checked in that
     * order.
     */
    public void send_comment(View v) {
        EditText commentEditText = findViewById(R.id.comment_input);
        String commentMessage = commentEditText.getText().toString();

        if (!commentMessage.equals("")) {
            if (!commentMessage.equals(" ")) {
                if (commentMessage.length() > 0) {
                    commentMessage = TextFormatter.encode(commentMessage);
                    commentEditText.setText("");

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

                    if (isReplyingToComment) {
                        sendCommentReply(commentMessage);
                    } else if (isReplyingToReply) {
                        sendReplyToReply(commentMessage);
                    } else {
                        sendComment(commentMessage);
                    }

                }
            }
        }

    }

    /**
     * Click handler for the like icon; it rereads the stored like state for this post from the
     * "sestyc" preferences on each tap. If stored as liked, the owner viewing from their own
     * profile gets the likes list, and others who liked it on this screen unlike it. Otherwise, a
     * tap likes it when isLiked is false. Outside the own-profile case, a stored state that
     * disagrees with isLiked makes the tap do nothing. The label changes at once, then the
     * matching service starts.
     */
    @SuppressLint("SetTextI18n")
    public void like(View v) {
        final TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);


        likeState = getSharedPreferences("sestyc", Context.MODE_PRIVATE).getString("moment_like_"+postId, "");

        if (likeState.equals("liked")) {
            if (isOwnProfileMoment && likeCount > 0 ) {
                openLikeList();
            } else if (!isOwnProfileMoment && likeCount > 0 && isLiked) {
                likeIcon.setImageResource(R.drawable.like_outline);
                likeIcon.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.like_animation));

                // Unliking from 2 leaves 1 and shows the singular word; unliking from 1 hides the
                // label.
                if (likeCount - 1 > 1) {
                    likeCountDisplay.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_likes));
                } else if (likeCount - 1 == 1) {
                    likeCountDisplay.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_like));
                } else {
                    likeCountDisplay.setVisibility(View.GONE);
                }

                likeCount = likeCount - 1;

                Intent intent = new Intent(this, MomentUnlikeService.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("post_type", "REGULAR");

                startService(intent);

                isLiked = false;
            }

        } else {
            if (!isLiked) {
                likeIcon.setImageResource(R.drawable.like_fill);
                likeIcon.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.like_animation));

                likeCountDisplay.setVisibility(View.VISIBLE);
                if (likeCount + 1 > 1) {
                    likeCountDisplay.setText(String.valueOf(likeCount + 1)+" "+getString(R.string.holder_likes));
                } else {
                    likeCountDisplay.setText(String.valueOf(likeCount + 1)+" "+getString(R.string.holder_like));
                }

                likeCount = likeCount + 1;

                Intent intent = new Intent(this, MomentLikeService.class);
                intent.putExtra("post_id", postId);
                intent.putExtra("post_owner", postOwner);
                intent.putExtra("post_owner_fcm_id", fcmId);
                intent.putExtra("post_picture", postPicture);
                intent.putExtra("post_type", "REGULAR");

                startService(intent);

                isLiked = true;
            }
        }
    }

    /**
     * Shares plain text through the system chooser, with no chooser title.
     */
    @Override
    public void onShareText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, null));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * After a successful edit, only the displayed description changes, and it is set as plain
     * decoded text without tag spans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EDIT_POST_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                descriptionText.setText(TextFormatter.decode(data.getStringExtra("post_description")));
            }
        }
    }

    /**
     * Enters reply-to-comment mode for the comment at index, with the same steps as onReplyClicked
     * and the comment author's name in the banner.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCommentReplyClicked(int index) {
        stickerInputContainer.setVisibility(View.GONE);
        isReplyingToComment = true;
        isReplyingToReply = false;
        commentIndex = index;
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingIndicatorTitle.setText(getString(R.string.replying)+" "+comments.get(index).getDisplayName());
        replyCloseButton.setOnClickListener(view -> {
            isReplyingToComment = false;
            replyingIndicatorTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });

        final EditText commentEditText = findViewById(R.id.comment_input);
        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void resetCommentState() {

    }

    /**
     * Opens the post options, passing whether the post is the user's own and whether the user is
     * tagged in it.
     */
    public void optionButton(View v) {
        Dialog dialog = new PostOptionsDialog(this,isOwnProfileMoment,postId,isUserTagged(),true,true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    public void comment(View v) {
        resetCommentState();
    }


    /**
     * Builds the screen from intent extras, with the theme set before super.onCreate. The extras
     * context, status, owner, display_picture and link must be present, because equals, contains
     * or length is called on them. postId is read first so checkLongVideo can start at once. The
     * rest loads pictures (cache first), the like state and counts, the description with tappable
     * tags, the link button, the composer and comment list, and the touch listeners.
     * setupFriendsList and setupScrollListener run last.
     */
    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_detail);

        session = new SessionManager(this);
        followingRepository = new ChatDatabaseHelper(this);

        replyingIndicator =  findViewById(R.id.replying_indicator);
        replyingIndicatorTitle = findViewById(R.id.replying_indicator_title);
        replyCloseButton = findViewById(R.id.replying_indicator_close);
        profileFrameView = findViewById(R.id.profilePictureFrame);
        likeIcon = findViewById(R.id.like_icon);
        bookmarkIcon = findViewById(R.id.bookmark_icon);
        savePostDialog = findViewById(R.id.savePostDialog);
        savePostDialogOpen = findViewById(R.id.savePostDialogOpen);
        progressBar = findViewById(R.id.progressBar);
        verifiedBadge = findViewById(R.id.verified_badge);
        doubleTapArea = findViewById(R.id.doubleTapArea);
        doubleTapAnim = findViewById(R.id.doubleTapAnim);
        mentionRecycler = findViewById(R.id.recyclerView);
        commentInput = findViewById(R.id.comment_input);
        playerView = findViewById(R.id.playerView);

        SharedPreferences sharedPref = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        sharedPref.getString("user_id", "");
        sharedPref.getString("display_name", "");
        sharedPref.getString("display_picture", "");

        Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        checkLongVideo();
        postOwner = intent.getStringExtra("owner");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        postPicture = intent.getStringExtra("post_picture");
        // Own-profile mode needs both the my_profile context and the signed-in user owning the
        // post.
        isOwnProfileMoment = (intent.getStringExtra("context").equals("my_profile") && session.getUserId().equals(postOwner));
        status = intent.getStringExtra("status");
        taggedPeople = (ArrayList<MomentTaggedPeople>) intent.getSerializableExtra("tagged_people");
        viewCount = intent.getIntExtra("view_count", 0);

        // The description arrives as plain text when status is "moment_activity", and as
        // Base64-encoded UTF-8 text otherwise; if UTF-8 were unsupported, the raw extra would be
        // used.
        if (status.equals("moment_activity")) {
            postDescription = intent.getStringExtra("post_description");
        } else {
            byte[] data = Base64.decode(intent.getStringExtra("post_description"), Base64.DEFAULT);
            try {
                postDescription = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                postDescription = intent.getStringExtra("post_description");
                e.printStackTrace();
            }
        }

        timeStamp = intent.getStringExtra("time_stamp");
        likeCount = intent.getIntExtra("post_likes", 0);
        commentCount = intent.getIntExtra("post_comments", 0);
        fcmId = intent.getStringExtra("fcm_id");
        postLink = intent.getStringExtra("link");


        // A video is present when video_url is set and not "null"; the play button then starts
        // inline playback through playVideo.
        if (!isNonEmpty((intent.getStringExtra("video_url")))) {
            isVideo = false;
        } else {
            isVideo = true;
            SquareImageView playButton = findViewById(R.id.play_button);
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(view -> {
                String videoUrl = "https://app.example/app/content_file_video/"+intent.getStringExtra("video_url");
                Intent videoIntent = new Intent(this, ExoPlayerVideo.class);
                videoIntent.putExtra("videoUrl",videoUrl);
                playVideo(intent.getStringExtra("video_url"));
            });
        }

        // Only posts by others can be bookmarked. The icon reflects BookmarkStore. A tap flips the
        // icon and starts SaveMomentService with SAVE_MOMENT or UNSAVE_MOMENT. On save, it also
        // shows the saved banner for 4 seconds unless the banner is already up.
        if (!postOwner.equals(session.getUserId())) {
            bookmarkIcon.setVisibility(View.VISIBLE);

            if (BookmarkStore.isPostBookmarked(this,postId)) {
                bookmarkIcon.setImageResource(R.drawable.save_fill);
            } else {
                bookmarkIcon.setImageResource(R.drawable.save_outline);
            }

            bookmarkIcon.setOnClickListener(view -> {
                if (!BookmarkStore.isPostBookmarked(this,postId)) {
                    bookmarkIcon.setImageResource(R.drawable.save_fill);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.like_animation));

                    if (savePostDialog.getVisibility() != View.VISIBLE) {
                        savePostDialog.setVisibility(View.VISIBLE);
                        savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.save_post_show));
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.save_post_hide));
                            savePostDialog.setVisibility(View.GONE);
                        }, 4000);
                    }

                    SaveMomentService.startSaveTask(this, postId, "SAVE_MOMENT");
                } else {
                    bookmarkIcon.setImageResource(R.drawable.save_outline);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentDetailActivity.this, R.anim.like_animation));

                    SaveMomentService.startSaveTask(this, postId, "UNSAVE_MOMENT");
                }
            });
        } else {
            bookmarkIcon.setVisibility(View.GONE);
        }

        // The banner's link opens the saved moments screen.
        savePostDialogOpen.setOnClickListener(view -> {
            startActivity(new Intent(this, SavedMomentActivity.class));
        });

        String picUrl = "https://app.example/app/content_file/";
        picUrl += postPicture;

        String displayPicUrl = "https://app.example/app/compressed_display_picture/";
        displayPicUrl += displayPicture;

        CircleImageView picture = (CircleImageView) findViewById(R.id.display_picture);
        TextView display_name = (TextView) findViewById(R.id.display_name);
        ImageView postImageView = (ImageView) findViewById(R.id.postImage);
        final ImageView progressImage = (ImageView) findViewById(R.id.progressImage);
        descriptionText =  findViewById(R.id.description);

        TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
        // isLiked starts from the stored state; like() and onResume compare the two later.
        likeState = sharedPref.getString("moment_like_"+postId, "");
        Log.e("moment_like", likeState != null ? likeState+"cuk" : "cukimai");
        isLiked = likeState.equals("liked");
        if (likeState.equals("liked")) {
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }

        // The poster's picture loads only when its name contains "jpeg" in any case. It comes from
        // the local cache when present, and otherwise from the compressed folder.
        if (displayPicture.toLowerCase().contains("jpeg")) {
            File displayPictureFile = ImageCache.getCachedImage(this, displayPicture, 1);
            if (displayPictureFile != null) {
                Picasso.with(this).load(displayPictureFile).placeholder(R.drawable.loading_image).into(picture);
            } else {
                Picasso.with(this).load(displayPicUrl).placeholder(R.drawable.loading_image).into(picture);
            }
        }

        // One like uses the singular word, more use the plural, and zero hides the label.
        if (likeCount > 1) {
            likeCountDisplay.setText(String.valueOf(likeCount)+" "+getString(R.string.holder_likes));
        } else if (likeCount > 0){
            likeCountDisplay.setText(String.valueOf(likeCount)+" "+getString(R.string.holder_like));
        } else {
            likeCountDisplay.setVisibility(View.GONE);
        }

        RelativeLayout viewCountContainer = findViewById(R.id.view_container);
        TextView viewCountDisplay = findViewById(R.id.view_count);
        // The view counter shows only for videos with at least one view.
        if (isVideo) {
            if (viewCount > 0) {
                viewCountDisplay.setText(String.valueOf(viewCount));
            } else {
                viewCountContainer.setVisibility(View.GONE);
            }
        } else {
            viewCountContainer.setVisibility(View.GONE);
        }

        display_name.setText(displayName);
        // The post image loads into both the small progress image and the main view, from the
        // cache file when present. Otherwise, the progress image uses the compressed copy and the
        // main view the full one.
        File postPhotoFile = ImageCache.getCachedImage(this, postPicture, 0);

        if (postPhotoFile != null) {
            Picasso.with(this).load(postPhotoFile).into(progressImage);
            Picasso.with(this).load(postPhotoFile).into(postImageView);
        } else {
            Picasso.with(this).load("https://app.example/app/compressed_image_folder/"+postPicture).placeholder(R.drawable.loading_image).into(progressImage);
            Picasso.with(this).load(picUrl).into(postImageView);
        }

        // Each tag gets its own span. currentPosition moves to the last character of the tag just
        // handled, so the next search starts there. For "#a #b", the first pass finds 0, ends at 1
        // and spans 0..2. The second pass starts at 1, finds 3, ends at the last index 4 and spans
        // 3..5.
        if (countTags(postDescription)>0) {
            SpannableString ss = new SpannableString(postDescription);
            int currentPosition = 0;
            for (int i = 0; i < countTags(postDescription); i++) {
                int startPosition = findNextTagStart(currentPosition, postDescription);
                int endPosition = findBreakIndex(postDescription,startPosition)+1;

                // The span end is exclusive, so endPosition is one past the tag's last character.
                // substringRange takes an inclusive end, hence endPosition - 1.
                ss.setSpan(createTagSpan(substringRange(startPosition,endPosition-1,postDescription)),startPosition,endPosition,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentPosition = endPosition-1;
            }

            descriptionText.setText(ss);
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionText.setText(postDescription);
        }

        final TextView timeStampDisplay = findViewById(R.id.timeStamp);
        timeStampDisplay.setText(timeStamp);

        display_name.setOnClickListener(view -> {
            onProfileTapped();
        });

        picture.setOnClickListener(view -> {
            onProfileTapped();
        });


        postLink = intent.getStringExtra("link");
        final TextView linkButton = findViewById(R.id.linkButton);

        if (postLink.length()>0) {
            String link;

            // formating link
            if (postLink.length() >= 4) {
                if (!String.valueOf(postLink.charAt(0)).equals("h") || !String.valueOf(postLink.charAt(1)).equals("t") || !String.valueOf(postLink.charAt(2)).equals("t") || !String.valueOf(postLink.charAt(3)).equals("p")) {
                    link = "http://"+postLink;
                }else {
                    link = postLink;
                }
            } else {
                link = "http://"+postLink;
            }

            final String finalLink = link;

            linkButton.setVisibility(View.VISIBLE);
            linkButton.setOnClickListener(view -> {
                Intent linkIntent = new Intent(Intent.ACTION_VIEW);
                linkIntent.setData(Uri.parse(finalLink));
                startActivity(linkIntent);
            });
        }

        setupStickerInput();

        setupCommentInput();

        setupMentionButton();

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> {
            onBackPressed();
            overridePendingTransition(0,0);
        });

        // A one-element array lets the touch listener and this method share a changeable flag; a
        // local boolean passed to the constructor would be copied.
        final boolean[] isOnDoubleTapAnim = {false};

        // Photos get the zoom helper and touch listener on the image view; videos get them on the
        // player view.
        if (!isVideo) {
            ImageZoomHelper gestureHelper = new ImageZoomHelper(this, postImageView);
            postImageView.setOnTouchListener(new PostLikeTouchListener(this,isOnDoubleTapAnim, gestureHelper));
        } else {
            ImageZoomHelper gestureHelper = new ImageZoomHelper(this, playerView);
            playerView.setOnTouchListener(new DetailLikeTouchListener(this,isOnDoubleTapAnim, gestureHelper));
        }

        setupFriendsList();
        setupScrollListener();
    }

    /**
     * Cancels the tick timer, pauses and releases the player, and stops the sticker queue.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (player != null) {
            if (!timerSuspended) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                updateTimerState(false);
            }
            // Not nulled: a tick that the cancelled timer has already posted still reads the player.
            player.release();
        }

        if (stickerQueue != null) {
            stickerQueue.stop();
            stickerQueue = null;
        }
    }

    /**
     * Back closes the sticker panel first; the next press leaves the screen with no transition.
     */
    @Override
    public void onBackPressed() {
        if (stickerInputContainer.getVisibility() == View.VISIBLE) {
            stickerInputContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Marks the pause, which blocks the delayed auto-play in loadComments. It also reports a view
     * if one is due, and pauses playback.
     */
    @Override
    protected void onPause() {
        super.onPause();

        wasPaused = true;
        maybeMarkVideoWatched();

        if (player != null) {
            if (!timerSuspended) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                updateTimerState(false);
            }
        }
    }

    /**
     * Refreshes the like icon from the stored state and reports a view if one is due. It resumes
     * playback unless a long video has already reached its cut-off. After a pause, it clears
     * wasPaused and reloads the purchased stickers; neither happens for a long video that has
     * already shown its prompt.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onResume() {
        super.onResume();
        // likeState still holds the value read before the pause. A change from not liked to liked
        // made outside this screen shows likeCount + 1 without changing likeCount itself.
        boolean refreshLike = !likeState.equals("liked") && !isLiked;

        likeState = getSharedPreferences("sestyc", Context.MODE_PRIVATE).getString("moment_like_"+postId, "");
        if (likeState.equals("liked")) {
            if (refreshLike) {
                TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
                if (likeCount + 1 > 1) {
                    likeCountDisplay.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_likes));
                } else {
                    likeCountDisplay.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_like));
                }
            }
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }

        maybeMarkVideoWatched();

        if (isLongVideo) {
            if (!longVideoShown) {
                if (player != null) {
                    if (!timerSuspended) {
                        player.setPlayWhenReady(true);
                        player.getPlaybackState();
                    }
                }

                if (wasPaused) {
                    wasPaused = false;
                    refreshStickers();
                }

            }
        } else {
            if (player != null) {
                if (!timerSuspended) {
                    player.setPlayWhenReady(true);
                    player.getPlaybackState();
                }
            }

            if (wasPaused) {
                wasPaused = false;
                refreshStickers();
            }
        }

    }
}
