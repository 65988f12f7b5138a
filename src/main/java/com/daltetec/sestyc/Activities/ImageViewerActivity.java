/*
 * Full-screen viewer for a single image: open starts it with the image URL as an extra and a
 * slide-up animation, onCreate loads that URL into the ImageView through ImageLoader, and back
 * navigation closes it with the matching slide-down animation.
 */
package com.daltetec.sestyc.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.util.ImageLoader;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class ImageViewerActivity extends androidx.appcompat.app.AppCompatActivity {

    private void onBackButtonClick(View view) {
        onBackPressed();
    }


    /**
     * Takes an Activity rather than a plain Context because overridePendingTransition is an
     * Activity method and has to run right after startActivity.
     */
    public static void open(Activity context, String imageUrl) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("image_url", imageUrl);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-down replaces the default exit animation
        // of the finishing activity.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        ImageView backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> onBackButtonClick(view));

        String imageUrl = getIntent().getStringExtra("image_url");

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        ImageLoader.with(getApplicationContext())
                .setUrl(imageUrl)
                .into(imageView);
    }
}
