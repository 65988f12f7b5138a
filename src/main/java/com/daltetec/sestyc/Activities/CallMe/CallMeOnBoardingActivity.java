/*
 * Shows the call feature's introduction screen with a back button and an acknowledge button that
 * leads on to registration.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

public class CallMeOnBoardingActivity extends AppCompatActivity {
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onUnderstandClicked(View view) {
        startActivity(new Intent(getApplicationContext(), CallMeRegisterActivity.class));
        // Finishing removes this screen from the back stack, so pressing back from registration
        // does not return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_me_on_boarding);

        ImageView backButton = (ImageView) findViewById(R.id.actionBarBack);
        TextView understandButton = (TextView) findViewById(R.id.understandButton);

        backButton.setOnClickListener(this::onBackClicked);
        understandButton.setOnClickListener(this::onUnderstandClicked);
    }
}
