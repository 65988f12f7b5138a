package com.daltetec.sestyc.Activities.RandomChat;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.sestyc.R;
import com.squareup.picasso.Picasso;

/**
 * Full-screen view of one image sent in a random chat. The "image_url" extra is the stored image
 * name the chat message carries.
 */
public class RandomChatPreviewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat_preview_image);

        ImageView imageView = findViewById(R.id.imageView);
        ImageView backButton = findViewById(R.id.actionBarBack);

        Picasso.with(this)
                .load("https://chatapp.example/api/content_file/" + getIntent().getStringExtra("image_url"))
                .placeholder(R.drawable.loading_image)
                .into(imageView);

        backButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }
}
