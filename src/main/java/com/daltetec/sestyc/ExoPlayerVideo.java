package com.daltetec.sestyc;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Full-screen player for one video given by URL in the "videoUrl" extra (a post's video, a chat
 * video). Playback starts at once with the player's own controls; the spinner shows while the
 * player buffers. Leaving the screen releases the player.
 */
public class ExoPlayerVideo extends AppCompatActivity {

    StyledPlayerView playerView;
    ProgressBar progressBar;
    ExoPlayer player;
    String videoUrl;

    /**
     * Position to resume from after the screen comes back from the background.
     */
    long playbackPosition = 0;

    private void initializePlayer() {
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                progressBar.setVisibility(View.GONE);
            }
        });
        player.setMediaItem(MediaItem.fromUri(Uri.parse(videoUrl)));
        player.seekTo(playbackPosition);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exo_player_video);

        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progressBar);
        ImageView closeButton = findViewById(R.id.closeButton);

        videoUrl = getIntent().getStringExtra("videoUrl");

        closeButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    protected void onStop() {
        releasePlayer();
        super.onStop();
    }
}
