package com.daltetec.sestyc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppPreferences;

import com.daltetec.sestyc.Activities.OnBoarding.OnBoardingWelcomeActivity;
import com.daltetec.sestyc.Activities.RequestUpdate.RequestUpdateActivity;
import com.daltetec.sestyc.Services.AppInitService;

/**
 * The launcher, also reopened by the deep links, the log-out paths and notification taps. It shows
 * nothing of its own: it starts the start-up cleanup and routes at once. Without a stored user id
 * the user goes to the welcome screen, whose slides lead to register and login; a signed-in user
 * goes through the update check of RequestUpdateActivity, which opens the main screen.
 */
public class LoadingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startService(new Intent(getApplicationContext(), AppInitService.class));

        // Log out and account deletion clear the preferences, so an empty user id means signed out.
        String userId = AppPreferences.sharedPreferences(this).getString("user_id", "");
        Intent intent;
        if (userId.length() > 0) {
            intent = new Intent(this, RequestUpdateActivity.class);
        } else {
            intent = new Intent(this, OnBoardingWelcomeActivity.class);
        }
        startActivity(intent);
        // Finished, so Back from the next screen leaves the app instead of returning here.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
