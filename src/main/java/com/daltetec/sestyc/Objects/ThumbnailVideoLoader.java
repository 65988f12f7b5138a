/*
 * Preloads a video's thumbnail bitmap with Glide. The four-argument constructor also creates a
 * paused ExoPlayer for the video, and the first video size it reports decides whether the clip
 * counts as vertical. The thumbnail arrives asynchronously through a CustomTarget that calls
 * setThumbnail, so getThumbnail returns null until the load completes. Orientation comes from two
 * sources: the player listener acts only while initialized is false, but initialize always
 * overwrites. release frees the player and clears the thumbnail.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.RelativeLayout;

import app.image.AppRequestOptions;
import app.story.ImageLayoutHelper;
import app.util.VideoPlayerFactory;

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

import com.google.android.exoplayer2.text.CueGroup;

import java.util.List;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.video.VideoSize;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class ThumbnailVideoLoader {
    /**
     * Holds the first bitmap delivered after construction or after release. It is null until the
     * Glide load completes.
     */
    private Bitmap thumbnail;
    private ExoPlayer player;
    /**
     * Stays false until initialize or the first video size report decides the orientation.
     */
    private boolean vertical = false;
    /**
     * Set by initialize or by the player listener. Once it is true, later size reports are
     * ignored.
     */
    private boolean initialized;

    /**
     * Loads the thumbnail only. No player is created, so getPlayer returns null, and initialized
     * stays false until initialize is called.
     */
    public ThumbnailVideoLoader(Context mContext, String thumbnailUrl) {
        com.bumptech.glide.Glide.with(mContext)
                .asBitmap()
                .load(thumbnailUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setThumbnail(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Releases the player, if any, and drops the references. A thumbnail load still in
     * flight can fill the thumbnail again afterwards.
     */
    public void release() {
        thumbnail = null;
        if (player != null) {
            player.release();
        }
        player = null;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only the first value is kept: once a bitmap is stored, later calls are ignored until release
     * clears it. Passing null while the field is empty leaves it empty.
     */
    public void setThumbnail(Bitmap thumbnail) {
        if (this.thumbnail == null) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Sets the orientation directly and marks it as decided, so the player listener will not
     * overwrite it on a later size report. Calling this after the listener has run replaces the
     * measured value.
     */
    public void initialize(boolean vertical) {
        initialized = true;
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    // constructor for preload video thumbnail
    public ThumbnailVideoLoader(Context mContext, String thumbnailUrl, String videoUrl, RelativeLayout layout) {
        com.bumptech.glide.Glide.with(mContext)
                .asBitmap()
                .load(thumbnailUrl)
                .apply(new AppRequestOptions().override(1024))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        setThumbnail(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        // If the factory returns no player, the constructor stops here. No listener is attached,
        // getPlayer returns null, and the orientation waits for initialize.
        player = VideoPlayerFactory.createPlayerForUri(mContext, Uri.parse(videoUrl));
        if (player == null) return;
        // Keeps playback from starting by itself once the player is ready.
        player.setPlayWhenReady(false);
        // All callbacks except onVideoSizeChanged are empty; only the size report changes any
        // state here.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {

            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {

            }

            @Override
            public void onEvents(Player player, Player.Events events) {

            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean b, int i) {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int i) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayerError(PlaybackException e) {

            }

            @Override
            public void onPlayerErrorChanged(PlaybackException e) {

            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onIsLoadingChanged(boolean b) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int i) {

            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }

            @Override
            public void onMetadata(Metadata metadata) {

            }

            @Override
            public void onVideoSizeChanged(VideoSize info) {
                Player.Listener.super.onVideoSizeChanged(info);
                // Only the first size report counts, so a later change in resolution does not flip
                // the orientation. The reported width and height go with the layout to
                // ImageLayoutHelper.isTallImage, and its answer becomes vertical.
                if (!initialized) {
                    initialized = true;
                    vertical = ImageLayoutHelper.isTallImage(layout, info.width , info.height);
                }
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters videoSize) {

            }

            @Override
            public void onCues(CueGroup cueGroup) {

            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

            }

            @Override
            public void onRenderedFirstFrame() {

            }

            @Override
            public void onVolumeChanged(float v) {

            }

            @Override
            public void onIsPlayingChanged(boolean b) {

            }

            @Override
            public void onCues(List list) {

            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onDeviceVolumeChanged(int groupIndex, boolean isVisible) {

            }

            @Override
            public void onPlaybackStateChanged(int reason) {

            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int i) {

            }
        });
    }
}
