/*
 * Plays a video full screen from the path passed in the "video_path" extra. onCreate hides the
 * title and status bar, stretches the VideoView to the display's pixel size, attaches a
 * MediaController and starts playback, then shows a progress bar while the player reports
 * buffering. Closing by button or back finishes without an animation, and leaving the foreground
 * pauses playback.
 */
package com.daltetec.sestyc.Activities;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.daltetec.sestyc.R;

public class PlayVideoActivity extends androidx.appcompat.app.AppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    String videoPath;


    /**
     * Shows the progress bar when buffering starts, hides it when buffering ends or the first
     * frame renders, and returns true for those three events; any other code returns false so the
     * player treats it as unhandled.
     */
    private static boolean onBufferingInfo(ProgressBar progressBar, MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                progressBar.setVisibility(View.VISIBLE);
                return true;
            }
            case MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                progressBar.setVisibility(View.GONE);
                return true;
            }
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                progressBar.setVisibility(View.GONE);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    private void onCloseClick(View view) {
        finish();
        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0);
    }


    /**
     * Finishes directly instead of calling super, with the same animation-free exit as the close
     * button.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        videoView = (VideoView) findViewById(R.id.preview_video);
        mediaController = new MediaController(this);
        videoPath = getIntent().getStringExtra("video_path");


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Initiate Video View
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // The cast expects the VideoView's parent to be a RelativeLayout; the view is then sized
        // to the full display in pixels with no left margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
        layoutParams.leftMargin = 0;
        videoView.setLayoutParams(layoutParams);

        videoView.setVideoPath(videoPath);
        // Anchoring places the controller's playback bar over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.canPause();
        videoView.start();

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Passes the progress bar into the static handler so it can toggle it for each info event.
        videoView.setOnInfoListener((mediaPlayer, what, extra) -> onBufferingInfo(progressBar, mediaPlayer, what, extra));

        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground.
        videoView.pause();
    }
}
