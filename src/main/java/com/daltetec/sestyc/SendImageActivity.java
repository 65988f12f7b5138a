/*
 * Shows a full-screen preview of an image stored as Base64 under send_image_encode in the sestyc
 * preferences, and collects a caption for it. send_message returns the caption as the message
 * extra with RESULT_OK and closes. The back button closes without setting a result, so the caller
 * gets RESULT_CANCELED.
 */
package com.daltetec.sestyc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class SendImageActivity extends AppCompatActivity {

    ImageView backButton;
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_send_image);

        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        SharedPreferences intentRecord = getApplicationContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        String uriEncode = intentRecord.getString("send_image_encode", "");

        byte[] decodedString = Base64.decode(uriEncode.getBytes(), Base64.DEFAULT);

        ImageView preview = (ImageView)findViewById(R.id.preview);

        // The Base64 text is turned back into raw image bytes; BitmapFactory returns null for
        // bytes it cannot decode, which leaves the preview empty.
        byte[] imageBytes = Base64.decode(uriEncode.getBytes(), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.length);
        preview.setImageBitmap(image);

        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(v->{
            finish();
        });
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
