/*
 * Screen for reposting an existing post with a new caption and an option to disable comments. It
 * reads the original post's details from the launching Intent, shows its image, and, for post type
 * 102, lets the user start looping video playback with a remaining-time countdown. Submitting
 * sends a form request. While that request is in flight, the visible loading spinner doubles as a
 * busy flag that blocks both back navigation and a second submit. Player state, the countdown
 * timer and the buffering, seeking and paused flags are all shared across the player callbacks,
 * the timer task and the lifecycle methods.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.util.Base64Utils;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RepostMomentSetupActivity extends AppCompatActivity {

    /**
     * All filled from Intent extras in readIntentExtras, which must run before bindViews reads
     * userName, postPicture, postDescription and postType.
     */
    String postId, userId, userName, displayName, displayPicture, postPicture, postVideo, postDescription;
    int postType;

    /**
     * Created in the constructor, and created again by startPositionTimer if updateTimer or
     * onDestroy has cancelled it and set it to null.
     */
    Timer positionTimer;
    int timerTicks;
    /**
     * A one-element array holds the media duration in milliseconds. The player callback writes it
     * and the timer task reads it to work out the remaining time.
     */
    final int[] durationHolder = new int[1];
    /**
     * While true, the countdown stops updating and onPause and onDestroy leave the player alone.
     * It is cleared when the player reaches the ready state.
     */
    boolean isSeeking = false;
    boolean isBuffering = false;
    boolean isPaused = false;

    RelativeLayout videoContainer;
    StyledPlayerView playerView;
    TextView videoTimer;
    ProgressBar videoProgress;
    ImageView progressImage, postImage, playButton, actionBarFinish;

    TextView postedBy, displayUserName, stringCounter;
    EditText captionInput;
    SwitchMaterial disableComment;

    ProgressBar actionBarLoading;
    ExoPlayer player;

    /**
     * The timer exists before any view does. Tasks are scheduled on it only once playback is
     * ready.
     */
    public RepostMomentSetupActivity() {
        positionTimer = new Timer();
    }

    /**
     * With first set, it resets the tick count and shows the full duration, for example after a
     * repeat starts the video over. Otherwise it cancels the countdown timer and drops it only
     * when timerTicks is positive.
     */
    private void updateTimer(boolean first) {
        if(first) {
            timerTicks = 0;
            videoTimer.setText(formatTime(durationHolder[0]));
        } else {
            if(timerTicks > 0) {
                if(positionTimer != null) {
                    positionTimer.cancel();
                    positionTimer = null;
                }
            }
        }
    }

    /**
     * Turns milliseconds into m:ss or h:mm:ss. For example, 125000 gives s = 125 and m = 2, then s
     * becomes 5, giving "2:05". 3725000 gives s = 3725, m = 62 and h = 1, so the minutes are 2 and
     * the seconds 5, giving "1:02:05". Negative input falls into the first branch.
     */
    private String formatTime(int time) {
        int s = time / 1000;
        int m = s / 60;
        int h = m / 60;
        // Under 60 seconds there is no minute part to subtract, so the seconds are used directly,
        // padded to two digits.
        if (s < 10) { return "0:0" + s; }
        else if (s < 60) { return "0:" + s; }
        else if (m < 60){
            s = s - (m * 60);
            if(s < 10) {
                return m + ":0" + s;
            } else {
                return m + ":" + s;
            }
        } else {
            // In the hour branch the minutes are taken modulo the hour and the seconds modulo the
            // total minutes, and each is padded to two digits when below 10.
            int minutes = m - (h * 60);
            if( minutes < 10) {
                s = s - (m * 60);
                if(s < 10) {
                    return h + ":0" + minutes + ":0" + s;
                }
                return h + ":0" + minutes + ":" + s;
            } else {
                s = s - (m * 60);
                if(s < 10) {
                    return h + ":" + minutes + ":0" + s;
                } else if (minutes < 10 && s < 10) {
                    return h + ":0" + minutes + ":0" + s;
                } else {
                    return h + ":" + minutes + ":" + s;
                }
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        userId = intent.getStringExtra("user_id");
        userName = intent.getStringExtra("user_name");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        postPicture = intent.getStringExtra("post_picture");
        postVideo = intent.getStringExtra("post_video");
        postDescription = intent.getStringExtra("post_description");
        // When post_type is missing the value is 101, so the play button stays hidden.
        postType = intent.getIntExtra("post_type", 101);
    }

    private void submitRepost() {
        // Swapping the finish button for the spinner marks a request as in flight. onFinishClicked
        // and onBackPressed check that state.
        actionBarFinish.setVisibility(View.GONE);
        actionBarLoading.setVisibility(View.VISIBLE);

        UserPrefs userPrefs = new UserPrefs(getApplicationContext());

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/insert_moment_repost_script.php")
                .addParam("display_name", userPrefs.getDisplayName())
                .addParam("display_picture", userPrefs.getDisplayPicture())
                .addParam("fcm_id", userPrefs.getFcmToken())
                .addParam("post_description", Base64Utils.encodeBase64(captionInput.getText().toString()))
                .addParam("post_edited", (Base64Utils.encodeBase64(captionInput.getText().toString()).equals(postDescription)) ? "0" : "1")
                .addParam("comment_disabled", (disableComment.isChecked()) ? "1" : "0")
                .addParam("reposted_post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // The busy state is cleared before parsing, so the user can retry even
                        // when the response cannot be read.
                        actionBarFinish.setVisibility(View.VISIBLE);
                        actionBarLoading.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a result of 1 counts as success. Its post_id, which here
                            // shadows the field, opens the new post's detail screen. Any other
                            // result, or a missing or badly formed field, shows the failure toast.
                            if(jsonObject.getInt("result") == 1) {
                                String postId = jsonObject.getString("post_id");
                                CustomToast2.makeToast(RepostMomentSetupActivity.this, getString(R.string.repost_success), Toast.LENGTH_LONG).show();
                                startActivity(new Intent(PostDetailActivity.createIntentForPostId(RepostMomentSetupActivity.this, postId)));
                            } else {
                                CustomToast2.makeToast(RepostMomentSetupActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(RepostMomentSetupActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network or server errors restore the finish button and show the same
                        // failure toast used for a rejected response.
                        actionBarFinish.setVisibility(View.VISIBLE);
                        actionBarLoading.setVisibility(View.GONE);
                        CustomToast2.makeToast(RepostMomentSetupActivity.this, getString(R.string.failed_to_repost), Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onFinishClicked(View view) {
        // A tap while the spinner shows is ignored, so one repost cannot be sent twice.
        if(actionBarLoading.getVisibility() != View.VISIBLE) {
            submitRepost();
        }
    }

    private void onPlayClicked(View view) {
        initPlayer();
    }

    /**
     * The video container and spinner show right away and the play button hides. If the factory
     * returns null, the method returns early and leaves that layout in place.
     */
    private void initPlayer() {
        videoContainer.setVisibility(View.VISIBLE);
        videoProgress.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        try {
            player = VideoPlayerFactory.createPlayerForUri(this, Uri.parse("https://media.example/content-file-video/" + postVideo));
            if (player == null) {
                return;
            }
            playerView.setPlayer(player);
            // Playback starts as soon as the media is ready, and with repeat-all the video loops
            // without end.
            player.setPlayWhenReady(true);
            // repeat mode: all
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onPlayerErrorChanged(PlaybackException error) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    // A looping restart is a position discontinuity, so the countdown is reset to
                    // the full duration here.
                    updateTimer(true);
                }

                @Override
                public void onPlayerStateChanged(boolean b, int playbackState) {

                    // These are ExoPlayer's state constants: 2 is buffering and 3 is ready.
                    switch (playbackState) {
                        case 2: // buffering
                            isBuffering = true;
                            videoProgress.setVisibility(View.VISIBLE);
                            // Entering buffering freezes the countdown, since the timer task
                            // checks isBuffering, and may cancel the timer through updateTimer.
                            updateTimer(false);
                            break;
                        case 3: // ready
                            if(player != null) {
                                isBuffering = false;
                                // Each time the player becomes ready, the duration is read again
                                // and a countdown task is scheduled again.
                                durationHolder[0] = (int) player.getDuration();

                                // Right after a seek the full duration is not shown, because the
                                // position has already moved.
                                if(!isSeeking) {
                                    videoTimer.setText(formatTime(durationHolder[0]));
                                }
                                isSeeking = false;

                                startPositionTimer();
                                videoProgress.setVisibility(View.GONE);

                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {

                }
            });
        } catch (Exception e) {
            videoProgress.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            CustomToast2.makeToast(RepostMomentSetupActivity.this, getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        videoContainer = findViewById(R.id.videoPlayerContainer);
        playerView = findViewById(R.id.playerView);
        videoTimer = findViewById(R.id.videoTimer);
        videoProgress = findViewById(R.id.videoProgressBar);
        progressImage = findViewById(R.id.progressImage);
        postImage = findViewById(R.id.postImage);
        playButton = findViewById(R.id.play_button);
        postedBy = findViewById(R.id.postedBy);
        displayUserName = findViewById(R.id.displayUserName);
        captionInput = findViewById(R.id.captionInput);
        stringCounter = findViewById(R.id.stringCounter);
        disableComment = findViewById(R.id.disableComment);
        actionBarFinish = findViewById(R.id.actionBarFinish);
        actionBarLoading = findViewById(R.id.actionBarLoading);

        postedBy.setText(getString(R.string.posted_by) + " ");
        displayUserName.setText("@" + userName);

        // Reading postDescription.length() requires the post_description extra to be present. The
        // counter is filled from the input's current length only when the original description is
        // non-empty.
        if(postDescription.length() > 0) {
            stringCounter.setText(String.valueOf(captionInput.getText().length()));
        }

        captionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the caption's character count after each change, updating on
                // every keystroke.
                int c = s.toString().length();
                if(c == 0) {
                    stringCounter.setText("0");
                } else {
                    stringCounter.setText(String.valueOf(c));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The compressed preview loads behind the full-size image, so a picture shows early while
        // the larger file downloads.
        ImageLoader.with(this)
                .setUrl("https://media.example/compressed-image/" + postPicture)
                .setPlaceholder(R.drawable.loading_image)
                .into(progressImage);

        ImageLoader.with(this)
                .setUrl("https://media.example/content-file/" + postPicture)
                .into(postImage);

        // 102: video post
        if(postType == 102) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(this::onPlayClicked);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    private void applyTheme() {
        // The app's own dark-mode setting takes priority. Otherwise the app-wide night mode
        // decides. This must run before super.onCreate so the theme applies to the inflated views.
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void startPositionTimer() {
        // The timer may have been cancelled and set to null by updateTimer or onDestroy. A
        // cancelled Timer cannot accept new tasks, so a new one is made.
        if ( positionTimer == null ) {
            positionTimer = new Timer();
        }

        try {
            // Every 100 ms the task hops to the UI thread, because the views may only be touched
            // there.
            positionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(this::updateDisplay);
                }

                private void updateDisplay() {
                    // The player is copied to a local first, because onDestroy can release the
                    // player and set it to null between ticks.
                    Player p = player;
                    if(p == null) {
                        return;
                    }

                    if(!isBuffering && !isSeeking) {
                        int v = (int) p.getCurrentPosition();
                        // The countdown shows remaining time as duration minus current position.
                        // For example, a 60000 ms clip at position 15000 shows "0:45".
                        v = durationHolder[0] - v;
                        videoTimer.setText(formatTime(v));
                    }
                }
            }, 100, 100);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a repost request is in flight. Otherwise the activity closes with
        // its exit animation turned off.
        if(actionBarLoading.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost_moment_setup);

        // The extras must be read before bindViews, which uses them to fill the views.
        readIntentExtras();
        bindViews();

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClicked);

        actionBarFinish.setOnClickListener(this::onFinishClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled first so no further task reads the player after it is released.
        if(positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        if(player != null) {
            // The player is released only when no seek is in progress. After release the reference
            // is cleared so timer ticks and later callbacks see null.
            if (!isSeeking) {
                player.release();
                player = null;
                updateTimer(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback but keeps the player, so the video does not play in
        // the background. It is only released in onDestroy.
        isPaused = true;

        if(player != null) {
            if(!isSeeking) {
                player.setPlayWhenReady(false);
                player.pause();
                updateTimer(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming only clears the paused flag. Playback is not restarted automatically.
        if(isPaused) {
            isPaused = false;
        }
    }
}
