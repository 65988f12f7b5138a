/*
 * Previews one picked image or video before it is sent to a chat and lets the user add a caption.
 * onCreate reads the format and file path extras and shows either the image itself or a video
 * thumbnail with a play button. Send returns the path and caption to the caller as an OK result
 * and closes; back leaves without setting a result here.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.Activities.PlayVideoActivity;
import com.daltetec.sestyc.R;

import java.io.File;

public class ChatSendFileActivity extends AppCompatActivity {

    ImageView backButton;
    ImageView previewImage;
    ImageView playButton;
    ImageView sendButton;

    EditText inputText;
    TextView titleText;

    String format;
    String filePath;

    /**
     * Builds the thumbnail from the path of a file URI; the framework returns null when no frame
     * can be read, which leaves the preview empty.
     */
    private Bitmap getVideoThumbnail(Uri videoUri) {
        return ThumbnailUtils.createVideoThumbnail(videoUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Plays the same file in PlayVideoActivity; this is wired only for videos.
     */
    private void onPlayClicked(View v) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("video_path", filePath);
        startActivity(intent);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * The caption may be empty; the caller receives it under message, next to file_path.
     */
    private void onSendClicked(View v) {
        Intent intent = new Intent();
        intent.putExtra("file_path", filePath);
        intent.putExtra("message", inputText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_chat_send_file);

        // format must be present, since switching on a null string throws NullPointerException.
        format = getIntent().getStringExtra("format");
        filePath = getIntent().getStringExtra("file_path");

        backButton = findViewById(R.id.actionBarBack);
        previewImage = findViewById(R.id.imageView);
        playButton= findViewById(R.id.playButton);
        sendButton = findViewById(R.id.sendButton);
        inputText = findViewById(R.id.inputText);
        titleText = findViewById(R.id.actionBarTitle);

        // Only the exact value IMAGE hides the play button; any other format, including a
        // lowercase image, is treated as a video.
        switch (format) {
            case "IMAGE": {
                titleText.setText(getString(R.string.send_image));

                playButton.setVisibility(View.GONE);
                previewImage.setImageURI(Uri.fromFile(new File(filePath)));
                break;
            }

            default: {
                titleText.setText(getString(R.string.send_video));

                previewImage.setImageBitmap(getVideoThumbnail(Uri.fromFile(new File(filePath))));
                playButton.setOnClickListener(this::onPlayClicked);
                break;
            }
        }

        backButton.setOnClickListener(this::onBackClicked);
        sendButton.setOnClickListener(this::onSendClicked);
    }
}
