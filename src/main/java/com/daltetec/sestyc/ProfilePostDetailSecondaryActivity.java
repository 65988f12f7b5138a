/*
 * Shows a vertical list of moments loaded from local storage and auto-plays the video of whichever
 * item the user settles on, using one player at a time. Scrolling updates the selected index,
 * scheduleAutoPlay waits for that selection to hold, then onPlayerReady takes over that item's
 * player views and playVideo builds an ExoPlayer on them. Once the player is ready, a 100 ms timer
 * drives the remaining-time label, the ten-second preview cut-off for long videos and the watch
 * report. releasePlayer tears all of this down after enough scrolling, on pause or on destroy.
 * Menu callbacks from the adapter and options dialog open editors, share screens, the report
 * dialog or an archive request.
 */
package com.daltetec.sestyc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoDialog;
import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoHelper;
import feed.MomentAdapter;
import com.daltetec.sestyc.background_prefetch.ImageCache;
import com.daltetec.sestyc.dialog.MomentOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.Services.WatchVideoService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePostDetailSecondaryActivity extends AppCompatActivity implements MomentAdapter.MomentActionListener, MomentOptionsDialog.MomentOptionsListener {
    /**
     * The one player used by all items; it is non-null only between playVideo and releasePlayer,
     * and the timer code checks for null because a tick already posted to the UI thread may run
     * after release.
     */
    @Nullable
   ExoPlayer player;

    /**
     * Backing list shared with the adapter; filled once in onCreate and indexed by adapter
     * position in the scroll listener, scheduleAutoPlay and onPlayerReady.
     */
    final ArrayList<Moment> moments = new ArrayList<>();
    MomentAdapter adapter;
    /**
     * Item index returned to the caller in onBackPressed; starts from the "position" extra and
     * then follows the last visible item while scrolling.
     */
    private int position;
    /**
     * timer ticks every 100 ms during playback; selectionTimer fires every 500 ms until the
     * pending selection is played. Both are set to null when cancelled because a cancelled Timer
     * cannot accept new tasks.
     */
    Timer timer, selectionTimer;

    /**
     * Running sum of vertical scroll deltas in pixels, compared against scrollOffsetBackup to
     * decide when the playing video has scrolled far enough to release.
     */
    int scrollOffset = 0;
    /**
     * Adapter position chosen for auto-play, or -1 before any selection; a pending selectionTimer
     * plays only if this still matches its position.
     */
    int selectedIndex = -1;

    RelativeLayout playerContainer, overlayLayout, footerLayout;
    ProgressBar progressBar;
    StyledPlayerView playerView;
    TextView timeText, optionsText;

    /**
     * Identifies what is playing: the post video name for feed items or the media URL for ads, and
     * empty when nothing plays. onPlayerReady compares against it to avoid restarting the same
     * video.
     */
    String currentPostId = "";
    /**
     * Post id sent by reportWatch; set only for feed items and cleared by releasePlayer.
     */
    String postIdBackup = "";

    /**
     * No-op: visibility events from the adapter are ignored here, and selection comes from the
     * scroll listener.
     */
    @Override
    public void onMomentViewed(Moment moment) {

    }

    @Override
    public void onMomentHidden(Moment moment) {

    }

    /**
     * Keeps the one-tenth-watched report in startTimer to one send per playback; reset for each
     * new video and on release.
     */
    boolean watchCounted = false;

    /**
     * Duration in milliseconds of the current video, written on STATE_READY and read by the timer
     * to compute remaining time.
     */
    final int[] videoDuration = new int[1];
    int videoTime = 0;
    /**
     * True while ExoPlayer reports buffering; timer ticks skip the label and preview logic then,
     * so nothing counts down against a stalled position.
     */
    boolean isPlayerBuffering = false;

    /**
     * scrollOffset at the moment playback began; the scroll listener releases the player once the
     * offset moves more than 750 px either way from it, e.g. a start of 1200 is released past 1951
     * or below 449.
     */
    int scrollOffsetBackup = 0;

    /**
     * Per-playback flags copied from the item: long videos stop after the preview, locked ones
     * open a dialog instead of the full-screen screen, and longVideoOptionsShown marks that the
     * overlay is set up so the timer neither repeats it nor keeps fading the volume.
     */
    boolean videoIsLong = false;
    boolean videoIsLocked = false;
    boolean longVideoOptionsShown = false;
    /**
     * The feed item being played, kept for setupLongVideoOptions; null for ads, which makes that
     * method return early.
     */
    Moment momentBackup;

    RecyclerView recyclerView;

    /**
     * Premium badge container of the played item, shown by setupLongVideoOptions only for locked
     * videos.
     */
    LinearLayout actionLayout;

    @Override
    public void onReport(Moment moment) {
        // A new dialog is built for each report and shown only when it has a window, whose
        // background is made transparent so only the dialog layout's own drawing is visible.
        Dialog dialog = new ReportPostDialog(this,moment.getPostId());

        if(dialog.getWindow()!=null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onEdit(Moment moment) {
        // Routes by post type: 101 and 102 share one editor with isVideo set for 102, 103 goes to
        // the carousel editor, and 105 (a repost) picks an editor from the reposted post's type.
        // Any other type does nothing.
        if(moment.getPostType()== 101 || moment.getPostType()==102) {
            Intent intent = new Intent(this, PostEditorActivity.class);
            intent.putExtra("postId",moment.getPostId());
            intent.putExtra("isVideo",moment.getPostType()==102);
            intent.putExtra("postImage",moment.getPostPicture());
            intent.putExtra("postDescription",moment.getPostCaption());
            intent.putExtra("displayPicture",moment.getDisplayPicture());
            intent.putExtra("displayName",moment.getDisplayName());
            intent.putExtra("postLink",moment.getPostLink());
            startActivity(intent);
            // Passing 0 for both animations turns off the activity switch transition.
            overridePendingTransition(0,0);
        } else if(moment.getPostType()==103) {
            Intent intent = new Intent(this, PostEditorCarouselActivity.class);
            intent.putExtra("postId",moment.getPostId());
            intent.putExtra("postImage",moment.getPostPicture());
            intent.putExtra("postDescription",moment.getPostCaption());
            intent.putExtra("displayPicture",moment.getDisplayPicture());
            intent.putExtra("displayName",moment.getDisplayName());
            intent.putExtra("postLink",moment.getPostLink());
            startActivity(intent);
            overridePendingTransition(0,0);
        } else if(moment.getPostType()==105) {
            // Repost editors get the repost's own description plus the reposted post's id, author
            // and edited flag; the link is passed empty.
            if(moment.getMomentRepost().getRepostedPostType()==101 || moment.getMomentRepost().getRepostedPostType()==102) {
                Intent intent = new Intent(this, PostEditorRepostedActivity.class);
                intent.putExtra("postId",moment.getPostId());
                intent.putExtra("isVideo",moment.getMomentRepost().getRepostedPostType()==102);
                intent.putExtra("postImage",moment.getPostPicture());
                intent.putExtra("postDescription",moment.getMomentRepost().getPostDescription());
                intent.putExtra("displayPicture",moment.getDisplayPicture());
                intent.putExtra("displayName",moment.getDisplayName());
                intent.putExtra("postLink","");
                intent.putExtra("reposted_post_id",moment.getMomentRepost().getRepostedPostId());
                intent.putExtra("reposted_post_user_id",moment.getMomentRepost().getRepostedPostUserId());
                intent.putExtra("reposted_post_user_name",moment.getMomentRepost().getRepostedPostUserName());
                intent.putExtra("is_edited",moment.getMomentRepost().isEdited());
                startActivity(intent);
                overridePendingTransition(0,0);
            } else if(moment.getMomentRepost().getRepostedPostType()==103) {
                Intent intent = new Intent(this, PostEditorRepostedCarouselActivity.class);
                intent.putExtra("postId",moment.getPostId());
                intent.putExtra("postImage",moment.getPostPicture());
                intent.putExtra("postDescription",moment.getMomentRepost().getPostDescription());
                intent.putExtra("displayPicture",moment.getDisplayPicture());
                intent.putExtra("displayName",moment.getDisplayName());
                intent.putExtra("postLink","");
                intent.putExtra("reposted_post_id",moment.getMomentRepost().getRepostedPostId());
                intent.putExtra("reposted_post_user_id",moment.getMomentRepost().getRepostedPostUserId());
                intent.putExtra("reposted_post_user_name",moment.getMomentRepost().getRepostedPostUserName());
                intent.putExtra("is_edited",moment.getMomentRepost().isEdited());
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public void onMomentOptions(Moment moment) {
        Dialog dialog = new MomentOptionsDialog(this,moment);
        if(dialog.getWindow()!=null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onPlayerReady(int pos,RelativeLayout playerContainer,ProgressBar progressBar,StyledPlayerView playerView,TextView timeText) {
        // Called from scheduleAutoPlay with the views of the selected item. Feed items (1001) and
        // ads (2001) take the same steps: skip if that video is already playing, otherwise release
        // the current player, bind the new views and start playback.
        Moment item = moments.get(pos);
        if(item.getFeedType()== 1001) {
            // Compared by video name, not post id, so selecting the item that is already playing
            // leaves playback untouched.
            if(!currentPostId.equals(moments.get(pos).getPostVideo())) {
                watchCounted = false;
                releasePlayer();
                // releasePlayer has just cleared playerContainer, so this passes once the previous
                // player is gone.
                if(this.playerContainer==null) {
                    // Records where the list was when playback started, the base for the 750 px
                    // release distance in the scroll listener.
                    scrollOffsetBackup = scrollOffset;
                    currentPostId = moments.get(pos).getPostVideo();
                    postIdBackup = moments.get(pos).getPostId();
                    this.playerContainer = playerContainer;
                    this.playerView = playerView;
                    this.progressBar = progressBar;
                    this.timeText = timeText;
                    videoIsLong = item.isLongVideo();
                    videoIsLocked = item.isPremiumContent();
                    longVideoOptionsShown = false;
                    momentBackup = item;
                    // The long-video overlay, open button and premium badge come from the item, so
                    // setupLongVideoOptions shows them on the same card as the player.
                    overlayLayout = item.getLongVideoNotificationContainer();
                    footerLayout = item.getLongVideoOpenButtonContainer();
                    actionLayout = item.getPremiumContentBadgeContainer();
                    optionsText = item.getLongVideoOpenButton();

                    playerContainer.setVisibility(View.VISIBLE);

                    playVideo(moments.get(pos).getPostVideo());
                }
            }
        } else if(item.getFeedType()==2001) {
            // Ads are identified by their media URL, which is also passed to playVideo in place of
            // a video name.
            String videoUrl = item.getSestycAdsData().getContent().getMediaUrl();
            if(!currentPostId.equals(videoUrl)) {
                watchCounted = false;
                // The ad impression is recorded on each new start of its video, before the old
                // player is released.
                item.getSestycAdsData().recordImpression();
                releasePlayer();
                if(this.playerContainer==null) {
                    scrollOffsetBackup = scrollOffset;
                    currentPostId = videoUrl;
                    this.playerContainer = playerContainer;
                    this.playerView = playerView;
                    this.progressBar = progressBar;
                    this.timeText = timeText;
                    // Ads never use the preview cut-off or the long-video overlay; with
                    // momentBackup null, setupLongVideoOptions would return early.
                    videoIsLong = false;
                    videoIsLocked = false;
                    longVideoOptionsShown = false;
                    momentBackup = null;
                    playerContainer.setVisibility(View.VISIBLE);

                    playVideo(videoUrl);
                }
            }
        }
    }



    @Override
    public void onCopyLink(String link) {
        // Copies the link as plain text labelled "Post link" and confirms with a long toast.
        ClipboardManager postLink = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        postLink.setPrimaryClip(ClipData.newPlainText("Post link", link));
        Toast.makeText(this, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onArchive(Moment moment) {
        final SessionManager sessionManager = new SessionManager(this);
        // A fresh queue is made for each request; both callbacks stop it once that single request
        // completes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> request = new StringRequest(
                Request.Method.POST,
                "https://app-server.example/app/apis/android/moments/archive_moment_script.php",
                response -> {
                    requestQueue.stop();
                    Log.e("archive_tag", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only result 1 counts as success; any other value, unparsable JSON or a
                        // network error shows the failure toast.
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
                },
                error -> {
                    requestQueue.stop();
                    Toast.makeText(this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Sends the session owner and key with the post id, plus a signature RequestSigner
                // computes from a fresh timestamp and the signature key; user_id repeats the key
                // owner.
                Map<String, String> postValues = new HashMap<>();
                postValues.put("key_owner", sessionManager.getKeyOwner());
                postValues.put("session_key", sessionManager.getSessionKey());
                postValues.put("post_id", moment.getPostId());

                String currentTimestamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(currentTimestamp, sessionManager.getSignatureKey(), sessionManager.getKeyOwner());

                postValues.put("user_id", sessionManager.getKeyOwner());
                postValues.put("signature", signature);
                postValues.put("time_stamp", currentTimestamp);


                return postValues;
            }
        };
        // Timeout of 24 hours in milliseconds (86,400,000) with zero retries, so the archive
        // request is sent once and waits a long time for a reply.
        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    @Override
    public void onSendToChat(Moment moment) {
        // Carousel posts (103) store their pictures as a JSON array string, so the share screen
        // gets a parsed list; other types pass the picture string as is.
        if(moment.getPostType()==103) {
            String postUserId = moment.getUserId();
            String postId = moment.getPostId();
            String postDisplayName = moment.getDisplayName();
            String postDisplayPicture = moment.getDisplayPicture();
            String postPicture = moment.getPostPicture();
            int postType = moment.getPostType();

            Intent intent = new Intent(this, SharePostActivity.class);
            intent.putExtra("postUserId",postUserId);
            intent.putExtra("postDisplayName",postDisplayName);
            intent.putExtra("postDisplayPicture",postDisplayPicture);
            intent.putExtra("postId",postId);
            intent.putExtra("postPicture",parseStringList(postPicture));
            intent.putExtra("postType",postType);
            startActivity(intent);
        } else {
            String postUserId = moment.getUserId();
            String postId = moment.getPostId();
            String postDisplayName = moment.getDisplayName();
            String postDisplayPicture = moment.getDisplayPicture();
            String postPicture = moment.getPostPicture();
            int postType = moment.getPostType();

            Intent intent = new Intent(this, SharePostActivity.class);
            intent.putExtra("postUserId",postUserId);
            intent.putExtra("postDisplayName",postDisplayName);
            intent.putExtra("postDisplayPicture",postDisplayPicture);
            intent.putExtra("postId",postId);
            intent.putExtra("postPicture",postPicture);
            intent.putExtra("postType",postType);
            startActivity(intent);
        }
    }


    @Override
    public void onShare(String text) {
        // Hands the text to the system chooser so the user picks any app that accepts plain text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    public void onBackPressed() {
        // Puts the last visible item position in the result under "position"; the transition
        // animation is turned off after finishing.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("position",position);
        setResult(Activity.RESULT_OK, resultIntent);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Chooses the dark theme when the session setting asks for it or the app-wide night mode is
     * on, otherwise the light theme; it must run before super.onCreate and setContentView so the
     * views inflate with it.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if(sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Plays one video by name: a cached file is used when ImageCache has one, otherwise it streams
     * from the server's video path. Any exception while building the player hides the container,
     * shows a toast and releases.
     */
    private void playVideo(String id) {

        try {

            File file = ImageCache.getCachedVideo(this, id);
            final Uri uri;
            String value = "https://app-server.example/app/content_file_video/" + id;
            if(file != null) {
                uri = Uri.parse(file.toString());
            } else {
                uri = Uri.parse(value);
            }

            // A new ExoPlayer is built for each playback; releasePlayer stops and releases it
            // before the next one is made.
            player = new ExoPlayer.Builder(this).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this,"MomentsApp"));

            final ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

            playerView.setPlayer(player);

            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            progressBar.setVisibility(View.VISIBLE);
            // Loops the video; the timer's preview logic and watch report work from the current
            // position within each loop.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        // Ready: store the duration, hide the spinner and start the countdown
                        // timer. Buffering shows the spinner again and pauses timer updates
                        // through isPlayerBuffering.
                        case Player.STATE_READY:
                            isPlayerBuffering = false;
                            videoDuration[0] = (int) player.getDuration();
                            timeText.setText(formatDuration(videoDuration[0]));
                            progressBar.setVisibility(View.GONE);
                            startTimer();
                            break;
                        case Player.STATE_ENDED:
                            // On end the label shows the full duration again and the player is
                            // released.
                            timeText.setText(formatDuration(videoDuration[0]));
                            releasePlayer();
                            break;
                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            isPlayerBuffering = true;
                            break;

                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }
            });
        } catch (Exception e) {
            Log.e("ExoPlayerError",e.toString());
            progressBar.setVisibility(View.GONE);
            playerContainer.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
            releasePlayer();
        }
    }

    /**
     * Runs every 100 ms after a 100 ms delay; each tick moves to the UI thread because it touches
     * views and the player.
     */
    private void startTimer() {
        if(timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    if(!isPlayerBuffering && player!=null) {

                        // Remaining time, e.g. a 30000 ms video at position 12000 leaves 18000 ms,
                        // formatted as 0:18.
                        int time = videoDuration[0] - (int) player.getCurrentPosition();
                        timeText.setText(formatDuration(time));
                        if(videoIsLong) {
                            // Long videos stop after a ten second preview
                            if(player.getCurrentPosition() >= 10000) {
                                if(!longVideoOptionsShown) {
                                    if(player != null && !isPlayerBuffering) {
                                        // Pauses at the ten-second mark and stops the timer, so
                                        // the overlay is set up once per playback.
                                        player.setPlayWhenReady(false);
                                        player.getPlaybackState();
                                        stopTimer();
                                    }

                                    if(videoIsLong) {
                                        setupLongVideoOptions();
                                    }
                                }
                            }

                            // Fade the volume out during the last five seconds of the preview
                            if (player.getCurrentPosition() >= 5000 && player.getCurrentPosition() <= 10000) {
                                if(!longVideoOptionsShown) {
                                    // Volume falls linearly from 1.0 at 5000 ms to 0 at 10000 ms;
                                    // at 7500 ms the value is (5000 - 2500) / 50 = 50, and 50 /
                                    // 100 gives volume 0.5.
                                    float pendingVolume = (5000 - (player.getCurrentPosition() - 5000)) / 50F;
                                    if(player!=null) {
                                        player.setVolume(pendingVolume / 100);
                                    }
                                }
                            }
                        } else {
                            // Regular videos and ads report a watch once a tenth has played, e.g.
                            // after 3000 ms of a 30000 ms video.
                            if(player.getCurrentPosition() >= videoDuration[0] / 10 && !watchCounted) {
                                Log.e("video_ads","played");
                                watchCounted = true;
                                reportWatch();
                            }
                        }
                    } else if(player==null) {
                        // With the player gone, the ticks are stopped so the timer thread does not
                        // keep running.
                        stopTimer();
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Tears down playback only when views are bound, returning the shared fields to their idle
     * values so onPlayerReady can start the next video; the overlay is hidden either way.
     */
    private void releasePlayer() {
        if(playerContainer!=null) {
            if(videoTime > videoDuration[0] /5) {
                reportWatch();
            }
            stopTimer();
            player.stop();
            player.release();
            player=null;
            playerContainer.setVisibility(View.GONE);
            playerContainer = null;
            timeText = null;
            progressBar = null;
            playerView = null;
            // Clearing currentPostId lets the same video play again when its item is selected
            // later.
            currentPostId = "";
            postIdBackup = "";
            watchCounted = false;

        }

        if(overlayLayout!=null) {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the watched time, then cancels and drops the timer so startTimer builds a new one
     * next time.
     */
    private void stopTimer() {
        if(timer!=null) {
            videoTime = 0;
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Hands the watch report to WatchVideoService with postIdBackup as the post id.
     */
    private void reportWatch() {
        Intent watchVideoIntent = new Intent(this, WatchVideoService.class);
        watchVideoIntent.putExtra("post_id",postIdBackup);
        startService(watchVideoIntent);
    }

    /**
     * Parses a JSON array of strings into a list, e.g. ["a.jpg","b.jpg"] gives two entries; on
     * malformed input it returns whatever was added before the error, possibly an empty list.
     */
    private ArrayList<String> parseStringList(String list) {
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(list);
            for(int i=0;i<arr.length();i++) {
                result.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail_secondary);

        try {
            // Moments come from local storage rather than the intent; a read failure closes the
            // screen through onBackPressed.
            moments.addAll(MomentStorage.load(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }



        // Optional title extra for the custom action bar; without it the layout's own text stays.
        if(getIntent().getStringExtra("action_bar_name")!=null) {
            TextView actionBarName = findViewById(R.id.actionBarName);
            actionBarName.setText(getIntent().getStringExtra("action_bar_name"));
        }

        // Starting item, default 0, scrolled to below after the listener is attached.
        position = getIntent().getIntExtra("position",0);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MomentAdapter(this,moments,this,this,getSupportFragmentManager());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(ProfilePostDetailSecondaryActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Each scroll step picks the item to auto-play and may release the player; it also keeps
        // scrollOffset and position current.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset+=dy;

                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstCompletedVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();

                // With one moment or none, scrolling never selects an item for auto-play.
                if(moments.size()>1) {
                    // Preference order: the first fully visible item; failing that, the first
                    // partly visible item if it is an ad, or a feed item if it is the only one on
                    // screen, such as a tall card filling the viewport.
                    if (firstCompletedVisibleItem != RecyclerView.NO_POSITION && firstCompletedVisibleItem >= 0) {
                        if (firstCompletedVisibleItem != selectedIndex) {
                            // Cancelling the pending timer before scheduling a new one means only
                            // the latest selection can start playing.
                            if (selectionTimer != null) {
                                selectionTimer.cancel();
                                selectionTimer = null;
                            }

                            selectedIndex = firstCompletedVisibleItem;
                            scheduleAutoPlay(firstCompletedVisibleItem);
                        }
                    } else {
                        if (firstVisibleItem >= 0) {
                            if(moments.get(firstVisibleItem).getFeedType()==2001) {
                                if(firstVisibleItem != selectedIndex) {
                                    if (selectionTimer != null) {
                                        selectionTimer.cancel();
                                        selectionTimer = null;
                                    }

                                    selectedIndex = firstVisibleItem;
                                    scheduleAutoPlay(firstVisibleItem);
                                }
                            } else if(moments.get(firstVisibleItem).getFeedType()==1001) {
                                if(firstVisibleItem == lastVisibleItem) {
                                    if(firstVisibleItem != selectedIndex) {
                                        if (selectionTimer != null) {
                                            selectionTimer.cancel();
                                            selectionTimer = null;
                                        }

                                        selectedIndex = firstVisibleItem;
                                        scheduleAutoPlay(firstVisibleItem);
                                    }
                                }
                            } else if(moments.get(firstVisibleItem).getFeedType()==2001) {
                                if(firstVisibleItem == lastVisibleItem) {
                                    if(firstVisibleItem != selectedIndex) {
                                        if (selectionTimer != null) {
                                            selectionTimer.cancel();
                                            selectionTimer = null;
                                        }

                                        selectedIndex = firstVisibleItem;
                                        scheduleAutoPlay(firstVisibleItem);
                                    }
                                }
                            }
                        }
                    }
                }

                // Release the player once the list has scrolled far away from where it started
                if(scrollOffset - scrollOffsetBackup > 750 || (scrollOffsetBackup - scrollOffset) > 750) {
                    // releasePlayer does nothing when no views are bound, apart from hiding the
                    // overlay, so calling it on each scroll step past the limit is harmless.
                    releasePlayer();
                }
                // Tracks the last visible item for the result sent by onBackPressed.
                position = layoutManager.findLastVisibleItemPosition();
            }
        });

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Positions the list at the requested starting item.
            recyclerView.getLayoutManager().scrollToPosition(position);
        }

        // Adds the overscroll bounce effect to the vertical list.
        OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    @Override
    protected void onDestroy() {
        // Playback is torn down on both pause and destroy so no video or timer outlives the
        // visible screen.
        super.onDestroy();
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // selectedIndex is not reset here, so after returning to the screen the same item does not
        // replay until scrolling selects a different item.
        releasePlayer();
    }

    /**
     * Plays the item at position once the selection has held for 500 ms; the timer repeats every
     * 500 ms until the item plays. Only video feed items, video reposts and ads qualify, and feed
     * items also need a network connection.
     */
    private void scheduleAutoPlay(int position) {
        Log.e("video_played","item selected");

        Moment currentMoment = moments.get(position);
        // Since && binds tighter than ||, this accepts three cases: a feed item of type 1001 with a
        // video post (102), a 1001 repost (105) whose reposted post is a video, or an ad item
        // (2001). The null check on getMomentRepost guards only the repost case.
        if(currentMoment.getFeedType()==1001 && currentMoment.getPostType() == 102 || currentMoment.getFeedType()==1001 && currentMoment.getPostType()==105 && currentMoment.getMomentRepost() != null && currentMoment.getMomentRepost().getRepostedPostType() == 102 || currentMoment.getFeedType()==2001) {
            // Items whose moment holds no player view are skipped.
            if(currentMoment.getVideoPlayerView() != null ) {
                if(NetworkChecker.isConnected(this) || currentMoment.getFeedType() == 2001) {
                    if (selectionTimer == null) {
                        selectionTimer = new Timer();
                    }

                    selectionTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                // If the user has scrolled to another item since, nothing plays on
                                // this tick; the scroll listener cancels this timer when it
                                // selects again.
                                if (selectedIndex == position) {
                                    onPlayerReady(position, currentMoment.getVideoPlayerContainer(), currentMoment.getVideoProgressBar(), currentMoment.getVideoPlayerView(), currentMoment.getVideoTimer());

                                    if (selectionTimer != null) {
                                        selectionTimer.cancel();
                                        selectionTimer = null;
                                    }
                                }
                            });
                        }
                    }, 500, 500);
                }
            }

        }
    }

    /**
     * Runs when a long video's preview ends: copies the post details from momentBackup, prepares
     * full-screen playback, shows the overlay and wires the open button.
     */
    private void setupLongVideoOptions() {
        if(momentBackup == null) {
            return;
        }

        final String postId = momentBackup.getPostId();
        final String userId = momentBackup.getUserId();
        final String displayName = momentBackup.getDisplayName();
        final String displayPicture = momentBackup.getDisplayPicture();
        final String displayPictureFrame = momentBackup.getDisplayPictureFrame();
        final String postPicture = momentBackup.getPostPicture();
        final String postVideo = momentBackup.getPostVideo();
        final String timeStamp = momentBackup.getTimeStamp();
        final String postCaption = momentBackup.getPostCaption();
        final int postLikes = momentBackup.getPostLikes();
        final int postComment = momentBackup.getPostComments();


        // Marks the overlay as shown so later ticks skip both the cut-off and the fade.
        longVideoOptionsShown = true;
        FullScreenVideoHelper.prepare(this,postId);

        // Locked videos show the premium badge, and their button opens FullScreenVideoDialog with
        // a share payload; others open the full-screen screen directly with a slide-up animation.
        if(videoIsLocked) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        overlayLayout.setVisibility(View.VISIBLE);
        optionsText.setOnClickListener(view -> {
            if(videoIsLocked) {

                Dialog dialog = new FullScreenVideoDialog(this,postId,new ShareDataPayload(this,postId,userId,displayName,displayPicture,displayPictureFrame,postPicture,postVideo,timeStamp,postCaption,postLikes,postComment));

                if(dialog.getWindow()!=null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            } else {
                startActivity(FullScreenVideoHelper.createIntent(
                        this,
                        postId,
                        userId,
                        displayName,
                        displayPicture,
                        displayPictureFrame,
                        postPicture,
                        postVideo,
                        timeStamp,
                        postCaption,
                        postLikes,
                        postComment,
                        videoIsLocked,
                        true

                ));
                overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
            }
        });
    }

    /**
     * Formats milliseconds as m:ss below an hour and h:mm:ss above, truncating to whole seconds;
     * e.g. 7000 gives 0:07, 65000 gives 1:05 and 3725000 gives 1:02:05.
     */
    private String formatDuration(int time) {
        time=time/1000;
        final int min=time/60;
        final int hours=min/60;

        String value = "";
        if(time<10) {
            value = "0:0" + String.valueOf(time);
        } else if(time<60) {
            value = "0:" + String.valueOf(time);
        } else if(min<60) {
            // Seconds left after whole minutes, e.g. time 65 with min 1 gives sec 5.
            int sec = time - (min*60);

            if(sec<10) {
                value = String.valueOf(min) + ":0" + String.valueOf(sec);
            } else {
                value = String.valueOf(min) + ":" + String.valueOf(sec);
            }

        } else {
            int sec;
            // Minutes within the hour: 3725 s gives min 62, hours 1, minute 2 and then sec 5.
            int minute = min-(hours*60);

            if(minute < 10) {
                sec = time - (min*60);
                if(sec<10) {
                    value = String.valueOf(hours) + ":0" + String.valueOf(minute)+":0" + String.valueOf(sec);
                } else {
                    value = String.valueOf(hours) + ":0" + String.valueOf(minute)+":" + String.valueOf(sec);
                }
            } else {
                sec = time - (min*60);
                if(sec<10) {
                    value = String.valueOf(hours) + ":" + String.valueOf(minute)+":0" + String.valueOf(sec);
                } else if(minute<10 && sec<10) {
                    value = String.valueOf(hours) + ":0" + String.valueOf(minute)+":0" + String.valueOf(sec);
                } else {
                    value = String.valueOf(hours) + ":" + String.valueOf(minute)+":" + String.valueOf(sec);
                }
            }
        }

        return value;
    }
}
