/*
 * Full-screen viewer for a single image or video described by intent extras. When type is image,
 * the picture goes into the zoomable view. Any other type is treated as a video, with a still
 * image and a play button that opens ExoPlayerVideo. In both cases, a copy already found by
 * FileDownloader is shown and the download button is hidden. Otherwise the remote URL is loaded,
 * and the button starts the matching download service.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FileDownloader;
import app.util.ImageLoader;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.ExoPlayerVideo;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.DownloadImageService;
import com.daltetec.sestyc.Services.DownloadVideoService;
import com.jsibbold.zoomage.ZoomageView;

public class ShowMediaActivity extends AppCompatActivity {

    ImageView imageView;
    ImageView backButton;
    ImageView downloadButton;
    ImageView playButton;
    ZoomageView zoomImageView;

    TextView displayNameView;

    String imageUrl;
    String videoUrl;
    String displayName;

    String type;

    /**
     * Starts DownloadImageService for the current URL with an empty chat type and room id. It then
     * hides the button so it cannot be pressed again on this screen.
     */
    private void onDownloadImageClick(View view) {
        if(getApplicationContext() != null) {
            Intent intent = new Intent(getApplicationContext(), DownloadImageService.class);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("chatType", "");
            intent.putExtra("chatRoomId", "");
            startService(intent);

            this.downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Video counterpart of onDownloadImageClick: it uses DownloadVideoService with videoUrl under
     * the videoUrl key.
     */
    private void onDownloadVideoClick(View view) {
        if(getApplicationContext() != null) {

            Intent intent = new Intent(getApplicationContext(), DownloadVideoService.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("chatType", "");
            intent.putExtra("chatRoomId", "");
            startService(intent);

            this.downloadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Plays from videoUrl even when a downloaded copy exists.
     */
    private void onPlayVideoClick(View view) {
        if(getApplicationContext() != null) {
            Intent intent = new Intent(getApplicationContext(), ExoPlayerVideo.class);
            intent.putExtra("videoUrl", videoUrl);
            startActivity(intent);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_show_media);

        // The extras are read under lowercase keys (image_url, video_url, display_name, type), and
        // no other key is consulted.
        this.imageUrl = getIntent().getStringExtra("image_url");
        this.videoUrl = getIntent().getStringExtra("video_url");
        this.displayName = getIntent().getStringExtra("display_name");
        this.type = getIntent().getStringExtra("type");

        this.imageView = findViewById(R.id.imageView);
        this.zoomImageView = findViewById(R.id.zoomImageView);
        this.backButton =findViewById(R.id.backButton);
        this.downloadButton = findViewById(R.id.downloadButton);
        this.playButton = findViewById(R.id.playButton);

        this.displayNameView = findViewById(R.id.displayName);
        this.displayNameView.setText(this.displayName);

        if(this.type.equals("image")) {

            this.playButton.setVisibility(View.GONE);

            Uri fileUri = FileDownloader.getDownloadedUri(getApplicationContext(), imageUrl);
            if(fileUri != null) {
                // The zoomable view is used only for images; the plain imageView holds video
                // stills.
                ImageLoader.with(getApplicationContext()).setUrl(fileUri.toString()).into(this.zoomImageView);
                this.downloadButton.setVisibility(View.GONE);
            } else {
                ImageLoader.with(getApplicationContext()).setUrl(imageUrl).into(this.zoomImageView);
                this.downloadButton.setOnClickListener(this::onDownloadImageClick);
            }
        } else {

            Uri fileUri = FileDownloader.getDownloadedUri(getApplicationContext(), videoUrl);
            if(fileUri != null) {
                // For a downloaded video, the still is generated from the local file path at
                // MINI_KIND size.
                Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(fileUri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                this.imageView.setImageBitmap(thumbNail);

                this.downloadButton.setVisibility(View.GONE);

            } else {
                // Without a local copy, the video's still is loaded from imageUrl, not videoUrl.
                ImageLoader.with(getApplicationContext()).setUrl(imageUrl).into(this.imageView);
                this.downloadButton.setOnClickListener(this::onDownloadVideoClick);
            }
            // The play button is wired whether or not the video has been downloaded.
            this.playButton.setOnClickListener(this::onPlayVideoClick);
        }

        this.backButton.setOnClickListener(this::onBackClick);


    }
}
