/*
 * Renders a video the way a freshly posted item would look: the current user's name and picture, a
 * "just now" time, zero like, comment and share counts, the caption and the tag chips.
 * createIntent packs the video path, caption and tag list into extras, and onCreate reads them
 * back before setupViews fills the views and initPlayer starts a looping player. Single taps on
 * the player view pause or resume playback, and double taps fade the detail overlay in or out. A
 * Timer ticks every 10 ms to move the progress bar. The player is paused in onPause, resumed or
 * rebuilt in onResume, and released together with the timer in onDestroy.
 */
package com.daltetec.sestyc.Activities.Main.UploadPost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.ui.text.ExpandableText;
import app.util.ImageLoader;
import app.util.SwipeGestureListener;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Objects.JalrerixTag;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.video.VideoSize;

public class PreviewVideoActivity extends AppCompatActivity {
    private StyledPlayerView playerView;
    private ExoPlayer player;
    private ImageView playButton;
    private String videoPath, videoCaption;
    private ProgressBar progressBar;
    private LinearLayout detailContainer, tagContainer;
    private HorizontalScrollView tagContainerParent;
    private ImageView displayPicture;
    private TextView userNameText, timeStampText, likeCountText, shareCountText, commentCountText;
    private RelativeLayout captionContainer;
    /**
     * Replaced in onCreate by the list read from the Intent; setupViews walks it without a null
     * check, so the caller must always pass a list, even an empty one.
     */
    private ArrayList<JalrerixTag> tags = new ArrayList<>();
    /**
     * Drives updateSeekProgress. It is created in onCreate, then cancelled and cleared in
     * onDestroy.
     */
    private Timer timer;
    private final UserPrefs userSession = new UserPrefs(this);
    /**
     * Hands the count and the language code from the lang string resource to
     * FollowerFollowingActivity.formatCompactCount, so counts here use the same format as that
     * screen.
     */
    private String getLocalizedText(int value) {
        String langCode = getString(R.string.lang);
        return FollowerFollowingActivity.formatCompactCount(value, langCode);
    }

    /**
     * The three extra keys must match the ones onCreate reads; a renamed key on one side would
     * leave the matching field null.
     */
    public static Intent createIntent(Context context, String videoPath, String videoCaption, ArrayList<JalrerixTag> tags) {
        Intent intent = new Intent(context, PreviewVideoActivity.class);
        intent.putExtra("VIDEO_PATH", videoPath);
        intent.putExtra("VIDEO_CAPTION", videoCaption);
        // The list travels as a Serializable extra, so every JalrerixTag in it must be serializable
        // or putting the Intent into a Bundle fails.
        intent.putExtra("VIDEO_TAG", tags);
        return intent;
    }

    /**
     * Method-reference target for the on-screen back button. It routes through onBackPressed, so
     * the button and the system back key both close the screen with the same slide-down animation.
     */
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Checked in order: the app's own dark-mode preference wins, then a forced night mode, and
     * otherwise the light theme. For example, with the preference off and the default night mode
     * set to MODE_NIGHT_YES, the dark theme is applied.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark); // System is dark
        } else {
            setTheme(R.style.AppThemeNoActionBar); // Light theme
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        // Only single and double taps change anything here; the swipe overrides just call the base
        // listener.
        playerView.setOnTouchListener(new SwipeGestureListener(this) {
            @Override
            public void onDoubleTap2() {
                super.onDoubleTap2();
                // Any alpha above zero fades to 0, and exactly 0 fades back to 1. A tap during a
                // fade-out that has reached 0.3 therefore keeps heading to 0.
                detailContainer.animate().alpha(detailContainer.getAlpha() > 0 ? 0F : 1F);
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();

                // If playback is running, it pauses and the play button grows back from 1.5x to 1x
                // and full opacity over 100 ms. If paused, playback resumes and the button is
                // hidden instantly at 1.5x, so the next pause animates from that state.
                if (player != null) {
                    if (player.getPlayWhenReady()) {
                        player.setPlayWhenReady(false);
                        playButton.animate().scaleX(1F).scaleY(1F).alpha(1F).setDuration(100);
                    } else {
                        player.setPlayWhenReady(true);
                        playButton.setAlpha(0F);
                        playButton.setScaleX(1.5F);
                        playButton.setScaleY(1.5F);
                    }
                }
            }
        });

        userNameText.setText("@" + userSession.getUserName());
        // getDisplayPicture must not return null, since its length is read. An empty name falls
        // back to the bundled default profile image instead of loading from storage.
        if (userSession.getDisplayPicture().length() > 0) {
            ImageLoader.with(this).setUrl("https://storage.example/app/compressed-display-picture/" + userSession.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image).into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
        timeStampText.setText(getString(R.string.just_now));
        // The caption is drawn with a 64 length limit, a dark style and a shadow, and without the
        // translate toggle.
        ExpandableText.create(getApplicationContext(), captionContainer)
                .setText(videoCaption)
                .setFontResId(R.font.inter_400)
                .setMaxLength(64)
                .setDarkTheme(true)
                .setNoPadding()
                .setShowTranslateWithToggle(false, null)
                .setShadow(true)
                .render();
        // The preview has no engagement yet, so all three counts are rendered as zero through the
        // same formatter real posts use.
        likeCountText.setText(getLocalizedText(0));
        commentCountText.setText(getLocalizedText(0));
        shareCountText.setText(getLocalizedText(0));

        // Each tag builds its own view, and the views are appended in list order. An empty list
        // hides the whole horizontal strip rather than leaving a blank row.
        if (tags.size() > 0) {
            tagContainerParent.setVisibility(View.VISIBLE);
            for (int i = 0; i < tags.size(); i++) {
                tagContainer.addView(tags.get(i).createTagView(this));
            }
        } else {
            tagContainerParent.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the player from videoPath, attaches it to the view and starts it. Any exception logs
     * the trace and closes the screen through onBackPressed.
     */
    private void initPlayer() {
        try {
            player = VideoPlayerFactory.createPlayerForUri(this, Uri.parse(videoPath));
            // A null from the factory leaves player null without an error. onResume then calls
            // initPlayer again on the next resume.
            if (player == null) return;
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            // Loops the clip endlessly, so the progress bar keeps cycling from 0 back up to 100.
            player.setRepeatMode(Player.REPEAT_MODE_ALL); // repeat all

            // Each override only passes its event to the Player.Listener default, and
            // onPlaybackStateChanged has an empty body.
            player.addListener(new Player.Listener() {
                @Override
                public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                    Player.Listener.super.onAvailableCommandsChanged(availableCommands);
                }

                @Override
                public void onEvents(Player player, Player.Events events) {
                    Player.Listener.super.onEvents(player, events);
                }

                @Override
                public void onMediaMetadataChanged(MediaMetadata mediaItem) {
                    Player.Listener.super.onMediaMetadataChanged(mediaItem);
                }

                @Override
                public void onCues(List metadata) {
                    Player.Listener.super.onCues(metadata);
                }

                @Override
                public void onTracksChanged(Tracks trackSelections) {
                    Player.Listener.super.onTracksChanged(trackSelections);
                }

                @Override
                public void onCues(com.google.android.exoplayer2.text.CueGroup cueGroup) {
                    Player.Listener.super.onCues(cueGroup);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onPositionDiscontinuity(int repeatMode) {
                    Player.Listener.super.onPositionDiscontinuity(repeatMode);
                }

                @Override
                public void onPlaybackSuppressionReasonChanged(int playbackState) {
                    Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackState);
                }

                @Override
                public void onPlaybackStateChanged(int playbackSuppressionReason) {

                }

                @Override
                public void onIsLoadingChanged(boolean isLoading) {
                    Player.Listener.super.onIsLoadingChanged(isLoading);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                }

                @Override
                public void onPlayerErrorChanged(PlaybackException error) {
                    Player.Listener.super.onPlayerErrorChanged(error);
                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
                }

                @Override
                public void onIsPlayingChanged(boolean muted) {
                    Player.Listener.super.onIsPlayingChanged(muted);
                }

                @Override
                public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                    Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
                }

                @Override
                public void onSurfaceSizeChanged(int width, int height) {
                    Player.Listener.super.onSurfaceSizeChanged(width, height);
                }

                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
                }

                @Override
                public void onVolumeChanged(float volume) {
                    Player.Listener.super.onVolumeChanged(volume);
                }

                @Override
                public void onRepeatModeChanged(int cueGroup) {
                    Player.Listener.super.onRepeatModeChanged(cueGroup);
                }

                @Override
                public void onRenderedFirstFrame() {
                    Player.Listener.super.onRenderedFirstFrame();
                }

                @Override
                public void onDeviceVolumeChanged(int deviceVolume, boolean deviceMuted) {
                    Player.Listener.super.onDeviceVolumeChanged(deviceVolume, deviceMuted);
                }

                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    Player.Listener.super.onTimelineChanged(timeline, reason);
                }

                @Override
                public void onTrackSelectionParametersChanged(TrackSelectionParameters videoSize) {
                    Player.Listener.super.onTrackSelectionParametersChanged(videoSize);
                }

                @Override
                public void onDeviceInfoChanged(DeviceInfo mediaMetadata) {
                    Player.Listener.super.onDeviceInfoChanged(mediaMetadata);
                }

                @Override
                public void onLoadingChanged(boolean shuffleModeEnabled) {
                    Player.Listener.super.onLoadingChanged(shuffleModeEnabled);
                }

                @Override
                public void onMediaItemTransition(MediaItem mediaMetadata, int reason) {
                    Player.Listener.super.onMediaItemTransition(mediaMetadata, reason);
                }

                @Override
                public void onVideoSizeChanged(VideoSize trackSelectionInfo) {
                    Player.Listener.super.onVideoSizeChanged(trackSelectionInfo);
                }

                @Override
                public void onMetadata(Metadata metadata) {
                    Player.Listener.super.onMetadata(metadata);
                }

            });


        } catch (Exception exception) {
            // Failure to build or attach the player ends the preview instead of showing an empty
            // player view.
            exception.printStackTrace();
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so the closing screen slides down rather than using
        // the default transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView, or the layout is inflated
        // with the manifest theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);

        // The extras are read before setupViews, which needs videoCaption and tags, and before
        // initPlayer, which needs videoPath.
        videoPath = getIntent().getStringExtra("VIDEO_PATH");
        videoCaption = getIntent().getStringExtra("VIDEO_CAPTION");
        //noinspection unchecked
        tags = (ArrayList<JalrerixTag>) getIntent().getSerializableExtra("VIDEO_TAG");
        progressBar = findViewById(R.id.videoProgress);
        playerView = findViewById(R.id.playerView);
        detailContainer = findViewById(R.id.contentDetailContainer);
        tagContainer = findViewById(R.id.tagContainer);
        tagContainerParent = findViewById(R.id.tagContainerParent);
        userNameText = findViewById(R.id.userName);
        timeStampText = findViewById(R.id.timeStamp);
        likeCountText = findViewById(R.id.likeCount);
        shareCountText = findViewById(R.id.shareCount);
        commentCountText = findViewById(R.id.commentCount);
        captionContainer = findViewById(R.id.captionContainer);
        displayPicture = findViewById(R.id.displayPicture);
        playButton = findViewById(R.id.playButton);
        // Every view must be found before setupViews and initPlayer run, since both use the fields
        // assigned above.
        setupViews();
        initPlayer();

        // Refresh the progress bar on the UI thread every 10 ms
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so each tick posts updateSeekProgress to the
        // UI thread, where views may be changed.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> updateSeekProgress());
            }
        }, 10, 10);

        findViewById(R.id.backButton).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer first stops new ticks. A tick already posted may still run, and the
        // null check in updateSeekProgress covers that case.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (player != null) {
            // The view is detached before release so it stops using the released player. Setting
            // the field to null marks that no player exists anymore.
            playerView.setPlayer(null);
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses, keeping the player and its position so onResume can continue from the same
        // point.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playButton is assigned in onCreate, which runs before the first onResume. With a player
        // present, playback resumes and the button is hidden in the same 1.5x state a resuming tap
        // leaves.
        if (playButton != null) {
            if (player != null) {
                player.setPlayWhenReady(true);
                if (playButton != null) {
                    playButton.setAlpha(0F);
                    playButton.setScaleX(1.5F);
                    playButton.setScaleY(1.5F);
                }
            } else {
                playButton.setAlpha(0F);
                playButton.setScaleX(1.5F);
                playButton.setScaleY(1.5F);
                // Reached when the factory returned null earlier, so each resume retries building
                // the player.
                initPlayer();
            }
        }
    }

    public void updateSeekProgress() {
        // A tick posted before onDestroy can still run after player is set to null, so a null
        // player must make it return.
        if (player == null) return;
        // The position is divided by the duration as floats and scaled to a whole percent. For
        // example, 3000 ms into a 12000 ms clip gives 0.25 * 100 = 25.
        progressBar.setProgress(Math.round(((float) player.getCurrentPosition() / (float) player.getDuration()) * 100F));
    }
}
