/*
 * Placeholder screen that shows a title taken from the "title" extra and returns through the back
 * arrow in its action bar.
 */
package com.daltetec.sestyc.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class UnderconstructionActivity extends androidx.appcompat.app.AppCompatActivity {

    String title;
    TextView titleView;
    ImageView backButton;

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_underconstruction);

        title = getIntent().getStringExtra("title");

        backButton = (ImageView) findViewById(R.id.actionBarBack);
        titleView = (TextView) findViewById(R.id.title);
        // A missing extra shows an empty title rather than passing null to setText.
        titleView.setText(title == null ? "" : title);

        backButton.setOnClickListener(view -> onBackButtonClick(view));
    }
}
