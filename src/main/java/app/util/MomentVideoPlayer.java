/*
 * Plays one feed video at a time in a scrolling moment list, picking the item from the scroll
 * position and starting it after a short delay. onListScrolled picks the position and moment, and
 * scheduleAutoPlay starts a 200 ms Timer that checks the list still sits there. attachVideo moves
 * to the UI thread, and playMoment binds the item's views and calls startPlayback. While a video
 * plays, a 100 ms Timer shows the remaining time and logs one view per playback. release tears
 * down the player, both timers and the held views before a new video binds.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.WatchVideoService;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.Timer;
import java.util.TimerTask;

import app.ads.woilo.AdViewTracker;

public class MomentVideoPlayer {
    private Activity activity;

    /**
     * The player and views belong to the item now playing; release() nulls them, and a non-null
     * container is what marks an item as bound.
     */
    ExoPlayer player;
    RelativeLayout container;
    StyledPlayerView playerView;
    ProgressBar loadingBar;
    TextView timeText;
    Timer positionTimer;
    Timer watchTimer;

    /**
     * State of the bound item: isAd chooses which view report is sent, and the two logged flags
     * limit each kind to one report per playback.
     */
    String videoUrl = "";
    String postId = "";
    boolean isAd = false;
    boolean watchLogged = false;
    boolean adLogged = false;
    private VideoAd videoAd;
    /**
     * Duration in ms, read when the player becomes ready; only element 0 is used, and the progress
     * task subtracts the current position from it.
     */
    final int[] durationMs = new int[1];
    int positionCounter = 0;
    /**
     * Set while buffering, and the progress task skips its update while it is true.
     */
    boolean isReady = false;

    int momentPosition = 0;


    /**
     * lastAdapterPosition is the latest position chosen by onListScrolled, which pending autoplay
     * tasks compare against. activePosition is the position last attached, and scheduleAutoPlay
     * releases playback when asked for a different one.
     */
    int lastAdapterPosition = 0;
    int activePosition = 0;

    public MomentVideoPlayer(Activity activity) {
        this.activity = activity;
    }


    /**
     * Produces m:ss below an hour and h:mm:ss above. For 75,000 ms, s=75 and m=1, giving "1:15".
     * For 3,725,000 ms, s=3725, m=62, h=1, mn=2 and sn=5, giving "1:02:05". Any value under 10 s,
     * negatives included, takes the first branch.
     */
    private String formatTime(int millisecond) {
        try {
            int s = millisecond / 1000;
            int m = s / 60;
            int h = m / 60;

            if (s < 10) {
                return  "0:0" + s;
            } else if (s < 60) {
                return "0:" + s;
            } else if (m < 60) {
                int sn = s - m*60;
                if (sn < 10) {
                    return m + ":0" + sn;
                } else {
                    return m + ":" + sn;
                }
            } else {
                int mn = m - h*60;
                if (mn < 10) {
                    int sn = s - m*60;
                    return h + ":0" + mn + (sn < 10 ? ":0" : ":") + sn;
                } else {
                    int sn = s - m*60;
                    if (sn < 10) {
                        return h + ":" + mn + ":0" + sn;
                    } else {
                        if (mn < 10 && sn < 10) {
                            return h + ":0" + mn + ":0" + sn;
                        } else {
                            return h + ":" + mn + ":" + sn;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Feed type 1001 plays the post's video from a fixed content path; feed type 2001 with ad code
     * 203 and a video ad plays the ad's own URL. Other moments are ignored.
     */
    private void playMoment(Moment moment, int position, RelativeLayout container, StyledPlayerView playerView, ProgressBar progressBar, TextView time) {
        try {
            if (moment.getFeedType() == 1001) {
                isAd = false;
                watchLogged = false;
                videoAd = null;
                release();
                if (this.container == null) {
                    this.momentPosition = position;
                    this.videoUrl = moment.getPostVideo();
                    this.postId = moment.getPostId();
                    this.container = container;
                    this.playerView = playerView;
                    this.loadingBar = progressBar;
                    this.timeText = time;
                    container.setVisibility(View.VISIBLE);
                    startPlayback("https://nos.wjv-1.neo.id/media-bucket/content-file-video/" + moment.getPostVideo());
                }
            } else if (moment.getFeedType() == 2001 && moment.getFeedsAd().getAdTypeCode() == 203 && moment.getFeedsAd().getVideoAd() != null){
                // Video Ad
                String videoUrl = moment.getFeedsAd().getVideoAd().getAdVideoUrl();

                // release() runs before the ad flags are set here, because release() clears isAd
                // and videoAd when an item was bound and would otherwise undo them.
                release();

                isAd = true;
                adLogged = false;
                watchLogged = false;
                videoAd = moment.getFeedsAd().getVideoAd();
                if (this.container == null) {
                    this.momentPosition = position;
                    this.videoUrl = videoUrl;
                    this.container = container;
                    this.playerView = playerView;
                    this.loadingBar = progressBar;
                    this.timeText = time;
                    container.setVisibility(View.VISIBLE);
                    startPlayback(videoUrl);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Builds the player through VideoPlayerFactory and stops quietly if it returns null. Playback
     * loops and starts as soon as the player is ready. A failure during setup hides the views,
     * shows a toast and releases.
     */
    private void startPlayback(String url) {
        try {
            Uri uri = Uri.parse(url);
            player = VideoPlayerFactory.createPlayerForUri(activity, uri);
            if (player == null) return;
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            loadingBar.setVisibility(View.VISIBLE);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.addListener(new Player.Listener() {

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    // BUFFERING shows the bar and sets isReady, which pauses progress updates.
                    // READY reads the duration, hides the bar and starts the progress timer. ENDED
                    // shows the full duration and releases.
                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            try {
                                loadingBar.setVisibility(View.VISIBLE);
                                isReady = true;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case Player.STATE_READY:
                            try {
                                if (player == null) return;
                                isReady = false;
                                durationMs[0] = (int) player.getDuration();
                                timeText.setText(formatTime(durationMs[0]));
                                loadingBar.setVisibility(View.GONE);
                                startProgressTimer();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case Player.STATE_ENDED:
                            try {
                                timeText.setText(formatTime(durationMs[0]));
                                release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                    }
                }

            });
        }  catch (Exception ex) {
            loadingBar.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            CustomToast2.makeToast(activity, activity.getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
            release();
        }

    }

    /**
     * Runs on the Timer's own thread after 100 ms and then every 100 ms, so UI work is posted with
     * runOnUiThread. Each call adds another task to the same Timer, and stopProgressTimer cancels
     * them all at once. Once player is null, the task stops the timer itself.
     */
    private void startProgressTimer() {
        try {
            if (positionTimer == null) positionTimer = new Timer();
            positionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (!isReady && player != null) {
                            activity.runOnUiThread(() -> {
                                // Checked again on the UI thread because release() may have run
                                // between the timer tick and this runnable.
                                if (player != null) {
                                    // Shows the time remaining: with a 30,000 ms duration at
                                    // position 12,000 ms, this displays "0:18".
                                    timeText.setText(formatTime(
                                                durationMs[0]
                                                - (int) player.getCurrentPosition())
                                    );

                                    // A view is counted once a tenth of the video has played
                                    if (isAd && !adLogged) {
                                        // With a 30,000 ms duration the threshold is 3,000 ms;
                                        // integer division rounds it down.
                                        if (player.getCurrentPosition() >= durationMs[0] / 10) {
                                            adLogged = true;
                                            AdViewTracker.trackVideoView(activity, videoAd);
                                        }
                                    } else if (!isAd && !watchLogged) {
                                        if (player.getCurrentPosition() >= durationMs[0] / 10) {
                                            watchLogged = true;
                                            // Post views are reported by starting
                                            // WatchVideoService with the post id rather than
                                            // through AdViewTracker.
                                            Intent intent = new Intent(activity, WatchVideoService.class);
                                            intent.putExtra("post_id", postId);
                                            activity.startService(intent);
                                        }
                                    }
                                }
                            });
                        } else if (player == null) {
                            stopProgressTimer();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100, 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no timer exists. Otherwise it cancels every progress task and drops the
     * Timer, since a cancelled Timer cannot take new tasks and the next READY must create a fresh
     * one.
     */
    private void stopProgressTimer() {
        if (positionTimer != null) {
            positionCounter = 0;
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * If findFirstCompletelyVisibleItemPosition() has no position, the nextMoment at findFirstVisibleItemPosition() is scheduled. Otherwise the moment at findFirstCompletelyVisibleItemPosition()
     * is scheduled. Each branch cancels any pending autoplay and records the position, so repeated
     * scroll events at one position schedule only once.
     */
    public void onListScrolled(LinearLayoutManager linearLayoutManager, Moment moment, Moment nextMoment) {
        try {
            // findFirstCompletelyVisibleItemPosition() returns RecyclerView.NO_POSITION (-1) when
            // no item is fully on screen, so this branch handles lists where items are only partly
            // visible.
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION || linearLayoutManager.findFirstCompletelyVisibleItemPosition() < 0) {
                if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                    if (nextMoment != null) {
                        // A 2001 next item is scheduled as soon as the first visible position
                        // changes, even while several items are partly visible.
                        if (nextMoment.getFeedType() == 2001) {
                            if (linearLayoutManager.findFirstVisibleItemPosition() != lastAdapterPosition) {
                                if (watchTimer != null) {
                                    watchTimer.cancel();
                                    watchTimer = null;
                                }
                                lastAdapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                scheduleAutoPlay(linearLayoutManager.findFirstVisibleItemPosition(), nextMoment);
                            }
                        } else if (nextMoment.getFeedType() == 1001) {
                            // A post plays only when findFirstVisibleItemPosition() equals findLastVisibleItemPosition(). An ad does not need this
                            // match.
                            if (linearLayoutManager.findFirstVisibleItemPosition() == linearLayoutManager.findLastVisibleItemPosition()) {
                                if (linearLayoutManager.findFirstVisibleItemPosition() != lastAdapterPosition) {
                                    if (watchTimer != null) {
                                        watchTimer.cancel();
                                        watchTimer = null;
                                    }
                                    lastAdapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                    scheduleAutoPlay(linearLayoutManager.findFirstVisibleItemPosition(), nextMoment);
                                }
                            }
                        } else if (nextMoment.getFeedType() == 2001) {
                            if (linearLayoutManager.findFirstVisibleItemPosition() == linearLayoutManager.findLastVisibleItemPosition()) {
                                if (linearLayoutManager.findFirstVisibleItemPosition() != lastAdapterPosition) {
                                    if (watchTimer != null) {
                                        watchTimer.cancel();
                                        watchTimer = null;
                                    }
                                    lastAdapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
                                    scheduleAutoPlay(linearLayoutManager.findFirstVisibleItemPosition(), nextMoment);
                                }
                            }

                        }
                    }
                } else {
                    // With no visible item, the negative position is recorded, so the next item to
                    // appear counts as a change.
                    lastAdapterPosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
            } else {
                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() != lastAdapterPosition) {
                    // A null moment leaves lastAdapterPosition unchanged, so the same position is
                    // tried again on the next scroll event.
                    if (moment != null) {
                        if (watchTimer != null) {
                            watchTimer.cancel();
                            watchTimer = null;
                        }
                        lastAdapterPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        scheduleAutoPlay(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), moment);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the current video when a different position is requested. For a playable item it
     * then starts a Timer that first fires after 200 ms and repeats every 200 ms. The first tick
     * that finds lastAdapterPosition still equal to position attaches the video and cancels that
     * Timer. Ticks while the list sits elsewhere do nothing until onListScrolled or release()
     * cancels the Timer.
     */
    public void scheduleAutoPlay(int position, Moment moment) {
        try {
            if (activePosition != position) {
                release();
            }
            // Playable items are a feed 1001 post of type 102, a feed 2001 ad with code 203 and a
            // video ad, or a feed 1001 type 105 repost whose reposted type is 102; each also needs
            // a player view.
            if
            (
                    ((moment.getFeedType() == 1001 && moment.getPostType() == 102)
                    || (moment.getFeedType() == 2001 && moment.getFeedsAd().getAdTypeCode() == 203 && moment.getFeedsAd().getVideoAd() != null)
                    || (moment.getFeedType() == 1001 && moment.getPostType() == 105 && moment.getMomentRepost() != null && moment.getMomentRepost().getRepostedPostType() == 102))
                    && moment.getVideoPlayerView() != null
            ) {
                // Posts autoplay only when the feed setting allows it; 2001 items are scheduled
                // whatever the setting.
                if (FeedSettings.isFeedAutoPlayVideo(activity) || moment.getFeedType() == 2001) {
                    if (watchTimer == null) {
                        watchTimer = new Timer();
                    }
                    // Captured so the task cancels its own Timer; watchTimer is cleared only if a
                    // newer Timer has not replaced it since.
                    final Timer timer = watchTimer;
                    watchTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (lastAdapterPosition == position) {
                                    // Set before attaching, so a later scheduleAutoPlay at the
                                    // same position does not release the video this tick starts.
                                    activePosition = position;
                                    attachVideo(position, moment,  moment.getVideoPlayerContainer(), moment.getVideoProgressBar(), moment.getVideoPlayerView(), moment.getVideoTimer());
                                    timer.cancel();
                                    if (watchTimer == timer)  {
                                        watchTimer = null;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 200, 200);
                }
            } else {
                moment.getVideoPlayerView();
            }
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each part checks for null first, so a call with nothing bound, or a repeated call, changes
     * nothing. The progress timer is stopped before the views it writes to are cleared. Then the
     * player is stopped and released, and any pending autoplay Timer is cancelled.
     */
    public void release() {
        try {
            if (container != null) {
                stopProgressTimer();
                container.setVisibility(View.GONE);
                container = null;
                timeText = null;
                loadingBar = null;
                playerView = null;
                videoUrl = "";
                postId = "";
                isAd = false;
                videoAd = null;
                adLogged = false;
                watchLogged = false;
            }
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            if (watchTimer != null) {
                watchTimer.cancel();
                watchTimer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the watch Timer's thread, so playMoment, which touches views and the player, is
     * posted to the UI thread; an exception inside it is caught there, not here.
     */
    public void attachVideo(int position, Moment moment, RelativeLayout container, ProgressBar progressBar, StyledPlayerView playerView, TextView time) {
        try {
            activity.runOnUiThread(() -> {
                playMoment(moment, position, container, playerView, progressBar, time);
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
