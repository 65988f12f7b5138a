/*
 * Creates ExoPlayer instances with a shared buffering setup: at least 10 s and at most 20 s
 * buffered, with playback starting or resuming after 5 s. createPlayerForUri also builds and
 * prepares a progressive source for one URI. createPlayer returns an empty player with adaptive
 * track selection for the caller to load. Both return null when they run out of memory.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

public class VideoPlayerFactory {
    public static ExoPlayer createPlayerForUri(Context context, Uri uri) {
        try {
            // The user agent is built from the context and a fixed app label.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                    context,
                    Util.getUserAgent(context, "Woilo")
            );
            // Arguments in milliseconds: minimum buffer, maximum buffer, buffer needed before
            // playback starts, and buffer needed after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            10000,
                            20000,
                            5000,
                            5000
                    )
                    .build();

            // Mode 2 is EXTENSION_RENDERER_MODE_PREFER, which tries extension decoders, when
            // present, before the platform decoders.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context)
                    .setExtensionRendererMode(2);


            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));

            ExoPlayer player = new ExoPlayer.Builder(context, renderersFactory)
                    .setLoadControl(loadControl)
                    .build();
            // Resets both position and state, so playback starts from the beginning once the
            // caller sets playWhenReady.
            player.prepare(mediaSource, true, true);

            return player;
        } catch (OutOfMemoryError exception) {
            // A failed allocation yields null instead of crashing, so callers must check for null.
            exception.printStackTrace();
            return null;
        }
    }

    public static ExoPlayer createPlayer(Context context) {
        try {
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(10000, 20000, 5000, 5000)
                    .build();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(2);

            // No media is attached; callers must set a media item and prepare the player before
            // playback.
            return new ExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory()))
                    .setLoadControl(loadControl)
                    .build();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
