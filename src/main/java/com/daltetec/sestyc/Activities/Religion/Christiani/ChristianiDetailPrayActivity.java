/*
 * Shows a single prayer: it takes its title and text from the TITLE and CONTENT string extras,
 * which the prayer collection screen sends, and offers a back button that closes the screen.
 */
package com.daltetec.sestyc.Activities.Religion.Christiani;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class ChristianiDetailPrayActivity extends AppCompatActivity {

    private TextView titleText, contentText;
    private ImageView backButton;

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_detail_pray);

        titleText = findViewById(R.id.title);
        contentText = findViewById(R.id.displayPray);
        backButton = findViewById(R.id.actionBarBack);

        // ambil value dari intent
        String title = getIntent().getStringExtra("TITLE");
        // A missing extra gives null, which the TextView shows as empty text.
        String content = getIntent().getStringExtra("CONTENT");

        titleText.setText(title);
        contentText.setText(content);

        backButton.setOnClickListener(this::onBackClick);
    }
}
