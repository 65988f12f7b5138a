/*
 * Shows one video ad as a fragment page, playing its video with an ExoPlayer from
 * VideoPlayerFactory inside the layout's player view. onCreateView reads the ad and its position
 * from the arguments, fills in the advertiser details, prepares the player and reports the ad as
 * displayed. The host, which onAttach requires to be a VideoAdFinishListener, then steers playback
 * with startPlayback, pausePlayback, resetPlayback, restartPlayback and releasePlayer. It also
 * polls updateProgress to move the bar. When the video ends or the player reports an error, the
 * host receives the page's position through onTimeout.
 */
package com.daltetec.sestyc.Activities.Jalrerix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.DeeplinkRouter;
import app.util.ImageLoader;
import app.util.MentionLinkifier;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.AdsDisplayedService;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.List;

import com.google.android.exoplayer2.text.CueGroup;

import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

public class VideoAdFragment extends Fragment {

    private UserPrefs userPrefs;

    private VideoAd videoAd;
    private int position = 0;

    private TextView advertiserName;
    private TextView adDescription;
    private ImageView advertiserPicture;
    private TextView callToActionButton;
    private ProgressBar videoProgress;
    private StyledPlayerView playerView;
    private ProgressBar progressBar;
    private VideoAdFinishListener listener;

    /**
     * Null until preparePlayer succeeds, and null again after releasePlayer; the playback methods
     * check it before use.
     */
    private ExoPlayer player;

    private final int startOffset = 0;
    private final boolean startMuted = false;

    /**
     * Keeps the current position and the loaded media, so startPlayback resumes where playback
     * stopped.
     */
    public void pausePlayback() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
        }
    }
    /**
     * With no player, preparePlayer builds one, but that new player starts by itself only on the
     * page at position 0; other pages are prepared paused.
     */
    public void startPlayback() {
        if (this.player != null) {
            this.player.setPlayWhenReady(true);
        }
        else {
            preparePlayer();
        }
    }

    /**
     * Example: at 3000 ms into a 12000 ms video, the bar gets round(3000/12000*100) = 25. The
     * float cast keeps the division from truncating to 0.
     */
    public void updateProgress() {
        if (this.player == null) {
            return;
        }

        long currentPosition = this.player.getCurrentPosition();
        long duration = this.player.getDuration();
        int progress = Math.round((float)currentPosition / duration * 100);
        videoProgress.setProgress(progress);
    }

    /**
     * Called by the player listener both on STATE_ENDED and on errors, so a failed video also
     * moves the host on.
     */
    public void onPlaybackEnded() {
        listener.onTimeout(position);
    }

    /**
     * Rewinds to 0 and plays. As with startPlayback, when there is no player it only prepares one,
     * and that player plays only at position 0.
     */
    public void restartPlayback() {
        if (this.player != null) {
            this.player.seekTo(0L);
            this.player.setPlayWhenReady(true);
        }
        else {
            preparePlayer();
        }
    }

    public interface VideoAdFinishListener {
        void onTimeout(int position);
    }

    private void onCallToActionClick(View v) {
        DeeplinkRouter.openUrl(getContext(), videoAd.getCallToActionUrl());
    }

    private void onAdvertiserPictureClick(View v) {
        openAdvertiserProfile();
    }

    private void onAdvertiserNameClick(View v) {
        openAdvertiserProfile();
    }

    private void openAdvertiserProfile() {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), OtherProfileByIdActivity.class);
        intent.putExtra("user_id", videoAd.getWoiloUserId());
        startActivity(intent);
        getActivity().overridePendingTransition(0 ,0);
    }

    /**
     * Returns without a player when the fragment has no context or the factory returns null. Any
     * previous player is released first, so an old player is not left running alongside the new
     * one.
     */
    private void preparePlayer() {
        if (getContext() == null) {
            return;
        }

        releasePlayer();
        player = VideoPlayerFactory.createPlayerForUri(
                getContext(),
                Uri.parse(this.videoAd.getAdVideoUrl())
        );
        if (player == null) { return; }

        this.playerView.setPlayer(player);
        // Only the first ad starts playing right away
        this.player.setPlayWhenReady(this.position == 0);

        // Repeat is off so the video reaches STATE_ENDED, which is what tells the host the ad has
        // finished.
        this.player.setRepeatMode(Player.REPEAT_MODE_OFF);
        this.player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Buffering shows the spinner and ready hides it; STATE_IDLE is not handled and
                // leaves the spinner as it is.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        setLoadingVisible(true);
                        break;
                    case Player.STATE_ENDED:
                        onPlaybackEnded();
                        break;
                    case Player.STATE_READY:
                        setLoadingVisible(false);
                        break;
                }
            }

            // After the default handling, an error ends the ad the same way as reaching the end.
            @Override public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                onPlaybackEnded();
            }
            // This and the remaining callbacks only forward to the interface defaults and add no
            // behavior.
            @Override public void onVideoSizeChanged(VideoSize trackSelectionInfo) {
                Player.Listener.super.onVideoSizeChanged(trackSelectionInfo);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int i) {
                Player.Listener.super.onMediaItemTransition(mediaItem, i);
            }

            @Override
            public void onSurfaceSizeChanged(int i, int i1) {
                Player.Listener.super.onSurfaceSizeChanged(i, i1);
            }

            @Override
            public void onPlayerErrorChanged(@NonNull PlaybackException playbackException) {
                Player.Listener.super.onPlayerErrorChanged(playbackException);
            }

            @Override
            public void onRepeatModeChanged(int i) {
                Player.Listener.super.onRepeatModeChanged(i);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean b, int i) {
                Player.Listener.super.onPlayWhenReadyChanged(b, i);
            }

            @Override
            public void onPositionDiscontinuity(int i) {
                Player.Listener.super.onPositionDiscontinuity(i);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
            }

            @Override
            public void onIsLoadingChanged(boolean b) {
                Player.Listener.super.onIsLoadingChanged(b);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {
                Player.Listener.super.onShuffleModeEnabledChanged(b);
            }

            @Override
            public void onTracksChanged(@NonNull Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean b) {
                Player.Listener.super.onSkipSilenceEnabledChanged(b);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
                Player.Listener.super.onAvailableCommandsChanged(commands);
            }

            @Override
            public void onTimelineChanged(@NonNull Timeline timeline, int i) {
                Player.Listener.super.onTimelineChanged(timeline, i);
            }

            @Override
            public void onIsPlayingChanged(boolean b) {
                Player.Listener.super.onIsPlayingChanged(b);
            }

            @Override
            public void onVolumeChanged(float v) {
                Player.Listener.super.onVolumeChanged(v);
            }

            @Override
            public void onCues(@NonNull CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onDeviceInfoChanged(@NonNull DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onTrackSelectionParametersChanged(@NonNull TrackSelectionParameters videoSize) {
                Player.Listener.super.onTrackSelectionParametersChanged(videoSize);
            }

            @Override
            public void onMediaMetadataChanged(@NonNull MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onMetadata(@NonNull Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onLoadingChanged(boolean b) {
                Player.Listener.super.onLoadingChanged(b);
            }

            @Override
            public void onEvents(@NonNull Player eventPlayer, @NonNull Player.Events events) {
                Player.Listener.super.onEvents(eventPlayer, events);
            }

            @Override
            public void onDeviceVolumeChanged(int i, boolean b) {
                Player.Listener.super.onDeviceVolumeChanged(i, b);
            }

            @Override
            public void onCues(List list) {
                Player.Listener.super.onCues(list);
            }

            @Override
            public void onPlayerStateChanged(boolean b, int i) {
                Player.Listener.super.onPlayerStateChanged(b, i);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }
        });
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden spinner takes up no layout space.
     */
    private void setLoadingVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pauses before rewinding so the seek to 0 does not resume playback; the player stays prepared
     * for a later startPlayback.
     */
    public void resetPlayback() {
        if (this.player != null) {
            this.player.setPlayWhenReady(false);
            this.player.seekTo(0L);
        }
    }

    /**
     * Detaches the view first so it does not keep a released player. It then nulls the field so
     * the later start calls prepare a fresh one.
     */
    public void releasePlayer() {
        if (player != null) {
            playerView.setPlayer(null);
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        /*
        If the context is created from an activity
         */
        Activity activity = (Activity) context;
        try {
            // The host activity must implement VideoAdFinishListener; otherwise attaching fails
            // with a ClassCastException.
            listener = (VideoAdFinishListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("should implement onStickerSelected");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.jalrerix_video_ads_fragment, container, false);

        userPrefs = new UserPrefs(getContext());

        // Whoever creates the fragment must supply both arguments, because getArguments is used
        // directly without a check.
        videoAd = (VideoAd) getArguments().getSerializable("video_ad");
        position = getArguments().getInt("position");

        advertiserName = layout.findViewById(R.id.advertiserName);
        adDescription = layout.findViewById(R.id.adDescription);
        advertiserPicture = layout.findViewById(R.id.advertiserPicture);
        callToActionButton = layout.findViewById(R.id.callToActionButton);
        videoProgress = layout.findViewById(R.id.videoProgress);
        playerView = layout.findViewById(R.id.playerView);
        progressBar = layout.findViewById(R.id.progressBar);

        advertiserName.setText(videoAd.getAdvertiserName());
        adDescription.setText(MentionLinkifier.linkify(getContext(), (videoAd.getAdDescription())));
        callToActionButton.setText(videoAd.getCallToAction());

        callToActionButton.setOnClickListener(this::onCallToActionClick);
        ImageLoader.with(getContext())
                .setUrl(videoAd.getAdvertiserPicture())
                .into(advertiserPicture);

        // Ads with an account show the @handle instead of the plain name, and only then do the
        // picture and the name open the profile.
        if (videoAd.hasWoiloAccount()) {
            advertiserName.setText("@" + videoAd.getWoiloUserName());
            advertiserPicture.setOnClickListener(this::onAdvertiserPictureClick);
            advertiserName.setOnClickListener(this::onAdvertiserNameClick);
        }

        // Must run after playerView, progressBar and videoAd are assigned, since preparePlayer and
        // its listener use all three.
        preparePlayer();
        // Runs each time the view is created, so a recreated view reports the display again.
        AdsDisplayedService.sendAdsDisplayed(getContext(), this.videoAd.getAdId(), 0);

        return layout;
    }
}
