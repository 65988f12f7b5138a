/*
 * Previews an image or video picked for sending and returns it to the caller with an optional
 * caption. The "format" extra chooses the mode: "IMAGE" shows the file directly, anything else is
 * treated as a video with a thumbnail and a play button that opens PlayVideoActivity. Sending
 * finishes with RESULT_OK and an intent carrying the file path and the typed message.
 */
package com.daltetec.sestyc.messaging;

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
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.PlayVideoActivity;
import com.daltetec.sestyc.R;

import java.io.File;

public class ChatSendFileActivity extends AppCompatActivity {

    String format, filePath;
    ImageView backButton, imageView, playButton, sendButton;

    EditText inputText;

    TextView titleText;

    /**
     * Builds a small thumbnail from the Uri's path; the Uri comes from Uri.fromFile, so getPath
     * gives back the filesystem path.
     */
    private Bitmap createVideoThumbnail(Uri videoUri){
        return ThumbnailUtils.createVideoThumbnail(videoUri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_send_file);

        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.font_color_black_1));

        format = getIntent().getStringExtra("format");
        filePath = getIntent().getStringExtra("file_path");

        backButton = findViewById(R.id.actionBarBack);
        imageView = findViewById(R.id.imageView);
        playButton = findViewById(R.id.playButton);
        sendButton = findViewById(R.id.sendButton);
        inputText = findViewById(R.id.inputText);
        titleText = findViewById(R.id.actionBarTitle);

        // format and filePath must both be present in the launching intent; a missing format
        // throws here.
        if(format.equals("IMAGE")) {
            titleText.setText(getString(R.string.send_image));
            playButton.setVisibility(View.GONE);
            imageView.setImageURI(Uri.fromFile(new File(filePath)));
        } else {
            titleText.setText(getString(R.string.send_video));
            Bitmap bitmap = createVideoThumbnail(Uri.fromFile(new File(filePath)));
            imageView.setImageBitmap(bitmap);

            playButton.setOnClickListener(v -> {
                Intent intent = new Intent(ChatSendFileActivity.this, PlayVideoActivity.class);
                intent.putExtra("video_path", filePath);
                startActivity(intent);
            });
        }

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        sendButton.setOnClickListener(v -> {
            // The result returns the same file_path it received plus the caption text, which may
            // be empty.
            Intent intent = new Intent();
            intent.putExtra("file_path", filePath);
            intent.putExtra("message", inputText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
