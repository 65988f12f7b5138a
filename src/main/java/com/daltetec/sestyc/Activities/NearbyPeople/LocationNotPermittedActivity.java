package com.daltetec.sestyc.Activities.NearbyPeople;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

/**
 * Shown over the onboarding when location access was refused. Leaving with back returns RESULT_OK,
 * which closes the onboarding too. The settings button opens the app's system settings; if access
 * was granted there, the screen returns RESULT_CANCELED on coming back, so the onboarding stays and
 * its button can be used again.
 */
public class LocationNotPermittedActivity extends AppCompatActivity {

    private boolean openedSettings = false;

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onOpenSettingsClick(View view) {
        openedSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_not_permitted);

        ImageView backButton = findViewById(R.id.actionBarBack);
        TextView openSettingsButton = findViewById(R.id.openSettingsButton);

        backButton.setOnClickListener(this::onBackButtonClick);
        openSettingsButton.setOnClickListener(this::onOpenSettingsClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openedSettings && hasLocationPermission()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
