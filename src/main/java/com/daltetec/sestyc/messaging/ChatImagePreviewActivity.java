/*
 * Screen for previewing a chat image: it reads the "image_url" extra and joins it onto the
 * server's content-file base path.
 */
package com.daltetec.sestyc.messaging;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.R;

public class ChatImagePreviewActivity extends AppCompatActivity {

    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_preview);

        imageUrl = getIntent().getStringExtra("image_url");
        String image = "https://messenger.example/app/content_file/" + imageUrl;
    }
}
