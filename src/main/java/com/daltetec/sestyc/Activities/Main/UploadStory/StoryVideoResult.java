/*
 * Shows a recorded story video, whose path arrives as the "video_path" intent extra, as a
 * thumbnail with back, play, save and upload actions. Play builds an ExoPlayer preview and starts
 * a 10 ms timer that drives the progress bar until that player is released or replaced. Save
 * copies the file into the device gallery and reports through a shared snackbar card that slides
 * in and hides after 3 seconds. Upload hands the path to UploadStoryVideoService and closes the
 * screen. Back first closes an open preview; otherwise it returns to SestycCustomCamera with task
 * 3, going through a confirmation dialog when the on-screen back button is used.
 */
package com.daltetec.sestyc.Activities.Main.UploadStory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.dialog2.ConfirmationDialog;
import app.util.MediaFileScanner;
import app.util.VideoPlayerFactory;

import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.UploadStoryVideoService;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.card.MaterialCardView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

public class StoryVideoResult  extends androidx.appcompat.app.AppCompatActivity implements ConfirmationDialog.ConfirmationListener {

    ImageView backButton, playButton, thumbnailView;
    ConstraintLayout bottomContainer;
    MaterialCardView downloadButton, uploadButton, snackbarView;
    /**
     * Non-null only between startPreview and a release in the back handlers or onDestroy. Each of
     * those three releases also sets it to null, which the progress timer and updateProgress
     * check.
     */
    ExoPlayer player;
    StyledPlayerView playerView;
    MediaController mediaController;
    ProgressBar videoProgress, previewProgress;
    TextView snackbarText;

    /**
     * Read once in onCreate. It is used as a plain file path for the thumbnail and the gallery
     * copy, and parsed as a Uri for playback.
     */
    String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // HIDE THE TOP BAR
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The no-title feature above is requested before setContentView because Android rejects
        // window feature requests once content has been added.
        setContentView(R.layout.activity_story_video_result);

        // Null when the theme supplies no action bar, hence the check before hiding it.
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        backButton = findViewById(R.id.backButton);
        snackbarView = findViewById(R.id.customSnackbarView);
        snackbarText = findViewById(R.id.customSnackbarText);
        downloadButton = findViewById(R.id.download_photo_result);
        uploadButton = findViewById(R.id.uploadButton);
        thumbnailView = findViewById(R.id.imageView);
        playButton = findViewById(R.id.playButton);
        playerView = findViewById(R.id.preview_video);
        previewProgress = findViewById(R.id.progressBar);
        bottomContainer = findViewById(R.id.bottomContainer);
        videoProgress = findViewById(R.id.videoProgress);

        videoPath = getIntent().getStringExtra("video_path");
        // ThumbnailUtils returns null when it cannot decode a frame, which leaves the ImageView
        // empty.
        thumbnailView.setImageBitmap(loadVideoThumbnail());

        backButton.setOnClickListener(this::onBackButtonClick);
        playButton.setOnClickListener(this::onPlayButtonClick);
        downloadButton.setOnClickListener(this::onDownloadButtonClick);
        uploadButton.setOnClickListener(this::onUploadButtonClick);
    }

    /**
     * Each call builds a fresh player and timer. The preview view is made visible first so that
     * both back handlers can use its visibility to tell that a preview is open.
     */
    private void startPreview(){
        playerView.setVisibility(View.VISIBLE);
        mediaController = new MediaController(this);
        player = VideoPlayerFactory.createPlayerForUri(this, Uri.parse(videoPath));
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        playerView.setOnClickListener(this::onPlayerClick);

        playerView.requestFocus();
        if(player.getPlayWhenReady()){
            // DISPLAY PROGRESS
            Timer timer = new Timer();
            ExoPlayer previewPlayer = player;
            // Ticks every 10 ms on a timer thread and posts to the UI thread, since views may only
            // be touched there. The timer cancels itself once this preview's player is no longer
            // the current one.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if (player != previewPlayer) {
                            timer.cancel();
                        } else {
                            updateProgress();
                        }
                    });
                }
            }, 10, 10);
        }
    }

    private Bitmap loadVideoThumbnail(){
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Closes an open preview in the same order as onBackPressed. With no preview, it asks through
     * ConfirmationDialog, and the answer arrives in onConfirmed or onCancelled.
     */
    private void onBackButtonClick(View v){
        if (playerView.getVisibility() == View.VISIBLE){
            // The view is detached first, then the player is paused and released, and the field is
            // nulled so later timer ticks and lifecycle callbacks skip it.
            playerView.setPlayer(null);
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            playerView.setVisibility(View.GONE);
        }else {
            Dialog dialog = new ConfirmationDialog(this,
                    getString(R.string.edit_story_title),
                    getString(R.string.edit_story_message));
            // The dialog is shown only when it has a window that can be given a transparent
            // background.
            if (dialog.getWindow() != null){
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    private void onPlayButtonClick(View v){
        startPreview();
    }

    private void onDownloadButtonClick(View view){
        saveVideoToGallery(videoPath);
    }

    private void onUploadButtonClick(View view){
        // The service receives only the path, and this screen closes as soon as the upload has
        // been requested.
        UploadStoryVideoService.startUpload(StoryVideoResult.this, videoPath);
        finish();
    }

    /**
     * Toggles play and pause. The listener is set in startPreview, and the view is GONE once the
     * player is released, so a player exists whenever this runs.
     */
    private void onPlayerClick(View v){
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    /**
     * There are three outcomes. On Android 10 and later, the file is copied into a pending
     * MediaStore video under Movies/<app name>. If no output stream is given, it goes into a
     * folder named after the app at the external storage root instead. On older versions, it is
     * copied into Movies/<app name> and handed to the media scanner.
     */
    public void saveVideoToGallery(String path) {
        File videoFile = new File(path);

        ContentValues values = new ContentValues();
        // Milliseconds divided by 100, so 1234567 ms gives "12345". This string names the
        // fallback file.
        long now = System.currentTimeMillis();
        String time = String.valueOf(now / 100);

        values.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        // DATE_ADDED is stored in seconds, while DATE_TAKEN below is stored in milliseconds. For
        // example, 1234567 ms gives 1234 here.
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, now);
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_MOVIES + "/" + getString(R.string.app_name));
            // While IS_PENDING is set, other apps cannot see the new entry, so the gallery never
            // shows a partly copied video.
            values.put(MediaStore.Images.Media.IS_PENDING, true);

            // A null Uri means the entry could not be created. In that case nothing is copied and
            // no snackbar appears.
            Uri code = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (code != null) {
                InputStream outputStream;
                try {
                    // Opens the source video for reading. Both copy branches below read from this
                    // stream.
                    outputStream = new FileInputStream(videoFile);
                    // open an output stream to the new MediaStore entry
                    OutputStream out = getContentResolver().openOutputStream(code);
                    // without a stream, fall back to a file in external storage
                    if (out != null){
                        // try to write file into MediaStore
                        try {
                            byte[] buffer = new byte[1024];
                            int bytesRead;
                            // Copies in 1024-byte chunks until read returns -1 at end of file. A
                            // 2500-byte file is written as 1024, 1024 and 452 bytes.
                            while ((bytesRead = outputStream.read(buffer)) > 0) {
                                out.write(buffer, 0, bytesRead);
                            }
                            outputStream.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Deleting the pending entry drops the partial copy, and the return
                            // skips the publishing step.
                            getContentResolver().delete(code, null, null);
                            showSaveFailed();
                            return;
                        } finally {
                            // Runs on both outcomes and also covers exits that happen before the
                            // explicit close calls. closeQuietly tolerates null and swallows close
                            // errors.
                            closeQuietly(outputStream);
                            closeQuietly(out);
                        }

                        // Clearing IS_PENDING publishes the entry once the copy above has
                        // finished.
                        values.put(MediaStore.Video.Media.IS_PENDING, false);
                        // The same values are written back with IS_PENDING now false, so the other
                        // columns are reapplied unchanged.
                        getContentResolver().update(code, values, null, null);
                        snackbarView.setVisibility(View.VISIBLE);
                        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                        // The Handler is created on the main thread, so the hide runs there 3000
                        // ms later.
                        new Handler().postDelayed(this::hideSnackbarAfterSave, 3000);

                    }else {
                        // Reached only when openOutputStream returned null. The video is then
                        // written to a folder named after the app at the external storage root,
                        // which is created if missing.
                        File directoryDest = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name));
                        if (!directoryDest.exists()){
                            directoryDest.mkdirs();
                        }
                        // The name comes from the tenth-of-a-second stamp above. For example, now
                        // = 1234567 gives "woilostory_12345.mp4".
                        String name = "woilostory_" + time +".mp4";
                        File dest = new File(directoryDest, name);
                        try {
                            OutputStream location = Files.newOutputStream(dest.toPath());
                            // copy the video into the fallback file
                            try {
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = outputStream.read(buffer)) > 0) {
                                    location.write(buffer, 0, bytesRead);
                                }
                                outputStream.close();
                                location.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The pending entry is deleted, and a new non-pending entry is
                            // inserted whose DATA column points at the fallback file.
                            values.put(MediaStore.Video.Media.DATA, dest.getAbsolutePath());
                            values.put(MediaStore.Video.Media.IS_PENDING, false);
                            getContentResolver().delete(code, null, null);
                            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                            snackbarView.setVisibility(View.VISIBLE);
                            snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                            new Handler().postDelayed(this::hideSnackbarAfterFallbackSave, 3000);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    // Reached when the source file or the MediaStore entry cannot be opened. The
                    // pending entry is removed and the failure snackbar is shown.
                    e.printStackTrace();
                    getContentResolver().delete(code, null, null);
                    showSaveFailed();
                }
            }
        } else {
            // Keeps the source file name, so a file with the same name already in Movies/<app
            // name> is overwritten.
            String fileName = videoFile.getName();
            File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), getString(R.string.app_name));
            dest.mkdirs();
            File newPath = new File(dest, fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // A missing source file shows the failure snackbar without creating anything.
                if (videoFile.exists()) {
                    inputStream = new FileInputStream(videoFile);
                    outputStream = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    outputStream.close();
                    new MediaFileScanner(this, newPath);
                    snackbarView.setVisibility(View.VISIBLE);
                    snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
                    new Handler().postDelayed(this::hideSnackbarAfterCopy, 3000);
                }else {
                    showSaveFailed();
                }
            }catch (Exception e){
                e.printStackTrace();
                closeQuietly(outputStream);
                // A non-null output stream means the destination file was created, so the partial
                // copy is closed and then deleted.
                if (outputStream != null) {
                    newPath.delete();
                }
                showSaveFailed();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

    /**
     * This method and the other three hide methods have identical bodies: each plays slide_out_up
     * and removes the card. They differ only in which save outcome posted them.
     */
    private void hideSnackbarAfterSave() {
        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarView.setVisibility(View.GONE);
    }

    private void hideSnackbarAfterCopy() {
        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarView.setVisibility(View.GONE);
    }

    private void hideSnackbarAfterFailure() {
        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarView.setVisibility(View.GONE);
    }

    private void hideSnackbarAfterFallbackSave() {
        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_up));
        snackbarView.setVisibility(View.GONE);
    }

    /**
     * Percent of the clip played, rounded. For example, 1500 ms into a 6000 ms clip gives 25.
     * Returns early when no player exists.
     */
    public void updateProgress(){
        if (player == null){
            return;
        }
        long currentPosition = player.getCurrentPosition();
        long duration = player.getDuration();

        float ratio = ((float)currentPosition / duration) * 100;
        int progress = Math.round(ratio);

        videoProgress.setProgress(progress);
    }

    /**
     * Switches the shared card and text to the failure colours. It picks one of two fixed messages
     * depending on whether the lang string resource equals "eng", then hides the card after 3000
     * ms.
     */
    private void showSaveFailed() {
        snackbarView.setVisibility(View.VISIBLE);
        snackbarView.setCardBackgroundColor(ContextCompat.getColor(StoryVideoResult.this, R.color.custom_toast_background_failed));
        snackbarText.setTextColor(ContextCompat.getColor(StoryVideoResult.this, R.color.custom_toast_font_failed));
        snackbarText.setText(getString(R.string.lang).equals("eng") ? "Save failed!": "Gagal menyimpan!");
        snackbarView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down));
        new Handler().postDelayed(this::hideSnackbarAfterFailure, 3000);
    }

    /**
     * Null is ignored and an IOException from close is discarded, so cleanup in finally blocks
     * cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reopens the camera with task 3, finishes this screen and suppresses the transition
     * animation.
     */
    @Override
    public void onConfirmed() {
        Intent intent = new Intent(StoryVideoResult.this, SestycCustomCamera.class);
        intent.putExtra("task", 3);
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Cancelling leaves the result screen as it is.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * Without a preview, system back goes straight to the camera with task 3 and no confirmation,
     * unlike the on-screen back button. super is not called because this branch finishes the
     * activity itself.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (playerView.getVisibility() == View.VISIBLE){
            playerView.setPlayer(null);
            player.setPlayWhenReady(false);
            player.release();
            player = null;
            playerView.setVisibility(View.GONE);
        }else {
            Intent intent = new Intent(this, SestycCustomCamera.class);
            intent.putExtra("task", 3);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
    }

    /**
     * Pauses playback but keeps the player. After the screen resumes, playback stays paused until
     * the preview view is tapped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null){
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Releases a player that is still open when the screen goes away. The null check skips the
     * case where a back handler already released it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null){
            player.release();
            player = null;
        }
    }

}
