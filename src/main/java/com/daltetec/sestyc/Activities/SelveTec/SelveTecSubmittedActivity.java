package com.daltetec.sestyc.Activities.SelveTec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

/**
 * Confirmation screen. Every way out leads to SelveTecActivity instead of the previous screen.
 */
public class SelveTecSubmittedActivity extends AppCompatActivity {

    private void onActionBarBackClicked(View view) {
        onBackPressed();
    }
    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses a SelveTecActivity already in the task and drops the
     * screens above it, so leaving here does not step back into the submission flow.
     */
    @Override
    public void onBackPressed() {
        Intent goToSelveTecActivityIntent = new Intent(this, SelveTecActivity.class);
        goToSelveTecActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goToSelveTecActivityIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_rewarded_task_submitted);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        RelativeLayout backButtonContainer = findViewById(R.id.backButtonContainer);

        actionBarBack.setOnClickListener(this::onActionBarBackClicked);
        backButtonContainer.setOnClickListener(this::onBackButtonClicked);
    }
}
