/*
 * Shows a single prayer whose title and text arrive as the "TITLE" and "CONTENT" intent extras,
 * with a back arrow that acts like the system back.
 */
package com.daltetec.sestyc.Activities.Religion.Catholic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class CatholicDetailPrayActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView contentView;
    private ImageView backButton;

    // === LIFECYCLE ===

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_detail_pray);

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.displayPray);
        backButton = findViewById(R.id.actionBarBack);

        // The extras are read once in onCreate, so the caller must put both strings on the
        // launching intent.
        titleView.setText(getIntent().getStringExtra("TITLE"));
        contentView.setText(getIntent().getStringExtra("CONTENT"));

        backButton.setOnClickListener(this::onBackClicked);
    }

    // === CLICK HANDLERS ===

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
