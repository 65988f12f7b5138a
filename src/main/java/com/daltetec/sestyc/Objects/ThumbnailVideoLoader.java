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
import com.google.android.exoplayer2.a4_2;
import com.google.android.exoplayer2.d3_2;
import com.google.android.exoplayer2.e2_2;
import com.google.android.exoplayer2.e3_2;
import com.google.android.exoplayer2.f4;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.o_2;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.u1_2;

import subtitles.CueGroup;

import java.util.List;

import tracks.VideoSize;

import video.TrackSelectionInfo;

import target.ImageTarget;

import transition.ImageTransition;

/**
 * Holds a video ad's thumbnail bitmap, an optional player and an orientation flag. Once
 * initialized is true, vertical no longer changes unless initialize() is called again.
 */
public class ThumbnailVideoLoader {
    private Bitmap thumbnail;
    private r_2 player;
    private boolean vertical = false;
    private boolean initialized;

    public ThumbnailVideoLoader(Context mContext, String thumbnailUrl) {
        com.bumptech.glide.b_2.t(mContext)
                .j()
                .G0(thumbnailUrl)
                .y0(new ImageTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition) {
                        // The first bitmap kept by setThumbnail wins. A late load result never
                        // replaces one already set.
                        setThumbnail(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    /**
     * Only drops the references; nothing is called on the player here. A thumbnail load still in
     * flight can fill the thumbnail again afterwards.
     */
    public void release() {
        thumbnail = null;
        player = null;
    }

    public r_2 getPlayer() {
        return player;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setThumbnail(Bitmap thumbnail) {
        // First non-null value wins and later calls are ignored. Passing null leaves the field
        // empty, so a later call can still set it.
        if (this.thumbnail == null) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Marks the loader as initialized, so a later track-selection callback will not recompute
     * vertical over this value.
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
        com.bumptech.glide.b_2.t(mContext)
                .j()
                .G0(thumbnailUrl)
                .b(new AppRequestOptions().setSize(1024))
                .y0(new ImageTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition) {
                        setThumbnail(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        // The factory can return null. In that case no listener is attached, getPlayer() returns
        // null and orientation is only set through initialize().
        player = VideoPlayerFactory.createPlayerForUri(mContext, Uri.parse(videoUrl));
        if (player == null) return;
        player.p(false);
        player.R(new e3_2.d_2() {
            @Override
            public void z(d3_2 parameters) {

            }

            @Override
            public void Z(e3_2.b_2 commands) {

            }

            @Override
            public void n1(e3_2 player, e3_2.c_2 events) {

            }

            @Override
            public void V0(boolean b) {

            }

            @Override
            public void L1(boolean b, int i) {

            }

            @Override
            public void S(int i) {

            }

            @Override
            public void T(boolean b) {

            }

            @Override
            public void Y0(PlaybackException e) {

            }

            @Override
            public void H0(PlaybackException e) {

            }

            @Override
            public void R(e3_2.e_2 oldPosition, e3_2.e_2 newPosition, int i) {

            }

            @Override
            public void w1(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void S1(boolean b) {

            }

            @Override
            public void M0(int i) {

            }

            @Override
            public void n0(boolean b) {

            }

            @Override
            public void c0(a4_2 timeline, int i) {

            }

            @Override
            public void l0(e2_2 mediaMetadata) {

            }

            @Override
            public void T0(f4 tracks) {

            }

            @Override
            public void n(Metadata metadata) {

            }

            @Override
            public void E(TrackSelectionInfo info) {
                e3_2.d_2.super.E(info);
                // Only the first callback decides orientation, and only if initialize() has not
                // already run. Later track changes leave vertical as it was.
                if (!initialized) {
                    initialized = true;
                    // Uses the layout captured from the constructor together with the reported
                    // width and height.
                    vertical = ImageLayoutHelper.isTallImage(layout, info.width , info.height);
                }
            }

            @Override
            public void k1(VideoSize videoSize) {

            }

            @Override
            public void i(CueGroup cueGroup) {

            }

            @Override
            public void j0(o_2 deviceInfo) {

            }

            @Override
            public void y0() {

            }

            @Override
            public void f1(float v) {

            }

            @Override
            public void e(boolean b) {

            }

            @Override
            public void u(List list) {

            }

            @Override
            public void F0(int width, int height) {

            }

            @Override
            public void s0(int groupIndex, boolean isVisible) {

            }

            @Override
            public void g0(int reason) {

            }

            @Override
            public void E1(u1_2 mediaItem, int i) {

            }
        });
    }
}
