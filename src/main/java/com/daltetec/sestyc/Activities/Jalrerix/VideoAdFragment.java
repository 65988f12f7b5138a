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
import util.ImageLoader;
import app.util.MentionLinkifier;
import app.util.UserPrefs;
import app.util.VideoPlayerFactory;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.AdsDisplayedService;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.a4_2;
import com.google.android.exoplayer2.d3_2;
import com.google.android.exoplayer2.e2_2;
import com.google.android.exoplayer2.f4;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.o_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.u1_2;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.List;

import text.CueGroup;

import video.VideoSize;

import trackselection.TrackSelectionInfo;

/**
 * Plays one video ad. Needs arguments "video_ad" and "position", and a host activity that
 * implements VideoAdFinishListener. The listener hears about both the end of the video and a
 * playback error.
 */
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
     * Null until preparePlayer succeeds and again after releasePlayer. The control methods check
     * it before use.
     */
    private r_2 player;

    private final int startOffset = 0;
    private final boolean startMuted = false;

    /**
     * Does nothing without a player, and unlike startPlayback it never creates one.
     */
    public void pausePlayback() {
        if (this.player != null) {
            this.player.p(false);
        }
    }
    /**
     * With no player, preparePlayer builds one and applies its position-based setting instead of
     * the call above.
     */
    public void startPlayback() {
        if (this.player != null) {
            this.player.p(true);
        }
        else {
            preparePlayer();
        }
    }

    /**
     * Skipped until a player exists.
     */
    public void updateProgress() {
        if (this.player == null) {
            return;
        }

        long currentPosition = this.player.getCurrentPosition();
        long duration = this.player.getDuration();
        // Float division keeps fractions, e.g. 7500 / 15000 * 100 rounds to 50. A zero duration
        // gives NaN or Infinity, which Math.round turns into 0 or Integer.MAX_VALUE.
        int progress = Math.round((float)currentPosition / duration * 100);
        videoProgress.setProgress(progress);
    }

    /**
     * Reached from both the ended state and the error callback, so the host cannot tell them
     * apart.
     */
    public void onPlaybackEnded() {
        listener.onTimeout(position);
    }

    /**
     * With no player, it falls back to preparePlayer, which does not apply the two calls above.
     */
    public void restartPlayback() {
        if (this.player != null) {
            this.player.O(0L);
            this.player.p(true);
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

    /**
     * Does nothing once detached from an activity. The zero transition arguments switch off the
     * activity animation.
     */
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
     * Leaves player null when detached or when the factory returns null, and a later startPlayback
     * or restartPlayback tries again. It reads videoAd, position and playerView, so those must be
     * set first.
     */
    private void preparePlayer() {
        if (getContext() == null) {
            return;
        }

        player = VideoPlayerFactory.createPlayerForUri(
                getContext(),
                Uri.parse(this.videoAd.getAdVideoUrl())
        );
        if (player == null) { return; }

        this.playerView.setPlayer(player);
        // Only the first ad starts playing right away
        this.player.p(this.position == 0);

        this.player.V(0);
        // Only the state and error callbacks act. The remaining overrides just pass through to the
        // interface defaults.
        this.player.R(new Player.Listener() {

            @Override
            public void g0(int playbackState) {
                // Buffering shows the spinner, ready hides it, and ended hands over to the host.
                // Other states leave the spinner as it is.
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

            // An error is reported to the host as if the video had ended.
            @Override public void Y0(@NonNull PlaybackException error) {
                Player.Listener.super.Y0(error);
                onPlaybackEnded();
            }
            @Override public void E(TrackSelectionInfo trackSelectionInfo) {
                Player.Listener.super.E(trackSelectionInfo);
            }

            @Override
            public void E1(@Nullable u1_2 mediaItem, int i) {
                Player.Listener.super.E1(mediaItem, i);
            }

            @Override
            public void F0(int i, int i1) {
                Player.Listener.super.F0(i, i1);
            }

            @Override
            public void H0(@NonNull PlaybackException playbackException) {
                Player.Listener.super.H0(playbackException);
            }

            @Override
            public void J(int i) {
                Player.Listener.super.J(i);
            }

            @Override
            public void L1(boolean b, int i) {
                Player.Listener.super.L1(b, i);
            }

            @Override
            public void M0(int i) {
                Player.Listener.super.M0(i);
            }

            @Override
            public void R(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
                Player.Listener.super.R(oldPosition, newPosition, i);
            }

            @Override
            public void S(int i) {
                Player.Listener.super.S(i);
            }

            @Override
            public void S1(boolean b) {
                Player.Listener.super.S1(b);
            }

            @Override
            public void T(boolean b) {
                Player.Listener.super.T(b);
            }

            @Override
            public void T0(@NonNull f4 tracks) {
                Player.Listener.super.T0(tracks);
            }

            @Override
            public void V0(boolean b) {
                Player.Listener.super.V0(b);
            }

            @Override
            public void Z(Player.Commands commands) {
                Player.Listener.super.Z(commands);
            }

            @Override
            public void c0(@NonNull a4_2 timeline, int i) {
                Player.Listener.super.c0(timeline, i);
            }

            @Override
            public void e(boolean b) {
                Player.Listener.super.e(b);
            }

            @Override
            public void f1(float v) {
                Player.Listener.super.f1(v);
            }

            @Override
            public void i(@NonNull CueGroup cueGroup) {
                Player.Listener.super.i(cueGroup);
            }

            @Override
            public void j0(@NonNull o_2 deviceInfo) {
                Player.Listener.super.j0(deviceInfo);
            }

            @Override
            public void k1(@NonNull VideoSize videoSize) {
                Player.Listener.super.k1(videoSize);
            }

            @Override
            public void l0(@NonNull e2_2 mediaMetadata) {
                Player.Listener.super.l0(mediaMetadata);
            }

            @Override
            public void n(@NonNull Metadata metadata) {
                Player.Listener.super.n(metadata);
            }

            @Override
            public void n0(boolean b) {
                Player.Listener.super.n0(b);
            }

            @Override
            public void n1(@NonNull Player eventPlayer, @NonNull Player.Events events) {
                Player.Listener.super.n1(eventPlayer, events);
            }

            @Override
            public void s0(int i, boolean b) {
                Player.Listener.super.s0(i, b);
            }

            @Override
            public void u(List list) {
                Player.Listener.super.u(list);
            }

            @Override
            public void w1(boolean b, int i) {
                Player.Listener.super.w1(b, i);
            }

            @Override
            public void y0() {
                Player.Listener.super.y0();
            }

            @Override
            public void z(@NonNull d3_2 playbackParameters) {
                Player.Listener.super.z(playbackParameters);
            }
        });
    }

    /**
     * GONE also frees the spinner's layout space.
     */
    private void setLoadingVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing without a player and never creates one.
     */
    public void resetPlayback() {
        if (this.player != null) {
            this.player.p(false);
            this.player.O(0L);
        }
    }

    /**
     * Nulling the field makes startPlayback and restartPlayback build a new player and makes the
     * other methods skip. A second call does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            playerView.B();
            player.p(false);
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

        // Arguments must be set. A missing "position" reads as 0, and the player below is
        // configured from it.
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

        if (videoAd.hasWoiloAccount()) {
            advertiserName.setText("@" + videoAd.getWoiloUserName());
            advertiserPicture.setOnClickListener(this::onAdvertiserPictureClick);
            advertiserName.setOnClickListener(this::onAdvertiserNameClick);
        }

        // Runs after videoAd, position and playerView are assigned, because preparePlayer reads
        // all three.
        preparePlayer();
        // Sent on every view creation.
        AdsDisplayedService.sendAdsDisplayed(getContext(), this.videoAd.getAdId(), 0);

        return layout;
    }
}
