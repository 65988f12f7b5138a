/*
 * Shows a fixed screen from its layout. Both the toolbar arrow and the back text call
 * onBackPressed, which runs only the default back handling and so just closes the screen.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class SelveTecFullQuotaActivity extends AppCompatActivity {

    private void onActionBarBackClicked(View view) {
        onBackPressed();
    }
    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Overrides only to call the default, so back behaves exactly as in AppCompatActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_task_full_quota);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        TextView backButton = findViewById(R.id.backButton);

        actionBarBack.setOnClickListener(this::onActionBarBackClicked);
        backButton.setOnClickListener(this::onBackButtonClicked);
    }
}
