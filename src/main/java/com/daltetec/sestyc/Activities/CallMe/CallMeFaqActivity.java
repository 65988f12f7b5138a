package com.daltetec.sestyc.Activities.CallMe;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

/**
 * Static Call Me questions and answers (searches, filters, balloons); the back button is its only
 * control.
 */
public class CallMeFaqActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Themed before inflation, like the other Call Me screens.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me_faq);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(v -> onBackPressed());
    }
}
