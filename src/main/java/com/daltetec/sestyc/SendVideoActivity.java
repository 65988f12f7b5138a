/*
 * Previews a video given by the video_path intent extra and collects a caption for it. onCreate
 * shows a small thumbnail frame made from that file. play_video opens PlayVideoActivity on the
 * same path, and send_message returns the caption as the message extra with RESULT_OK and closes.
 */
package com.daltetec.sestyc;

import com.daltetec.sestyc.Activities.PlayVideoActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SendVideoActivity extends AppCompatActivity {

    ImageView previewView;
    Bitmap thumbnail;
    String videoPath;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_send_video);

        getSupportActionBar().hide();

        videoPath = getIntent().getStringExtra("video_path");

        previewView = (ImageView) findViewById(R.id.preview);
        // createVideoThumbnail returns null when it cannot read the file, and the preview then
        // stays blank.
        thumbnail = ThumbnailUtils.createVideoThumbnail(
                                videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        previewView.setImageBitmap(thumbnail);
    }

    /**
     * The path is passed on unchanged, so the player opens the same file that was previewed.
     */
    public void play_video(View view) {
        Intent vIntent = new Intent(this, PlayVideoActivity.class);
        vIntent.putExtra("video_path", videoPath);
        startActivity(vIntent);
    }

    public void send_message(View view) {
        EditText messageInput = (EditText) findViewById(R.id.message_input);
        message = messageInput.getText().toString();

        Intent res = new Intent();
        res.putExtra("message", message);
        setResult(RESULT_OK, res);
        finish();
    }
}
