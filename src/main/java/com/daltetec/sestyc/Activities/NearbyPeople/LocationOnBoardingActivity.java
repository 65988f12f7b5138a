/*
 * Explains the nearby-people location feature, stores the user's agreement in shared preferences,
 * then asks for fine and coarse location together. One callback handles the permission result. If
 * either permission is granted, the activity starts NpFeatureShowcaseActivity or LocationActivity,
 * depending on ActivityNavigator.hasSeenShowcase, and finishes itself. Otherwise it opens
 * LocationNotPermittedActivity for a result. Once the agreement flag is stored, later launches
 * skip the explanation tap and request the permissions straight from onCreate.
 */
package com.daltetec.sestyc.Activities.NearbyPeople;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppPreferences;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;

import java.util.Map;

import navigation.ActivityNavigator;

public class LocationOnBoardingActivity extends AppCompatActivity {
    /**
     * Receives a map from each requested permission name to whether it was granted, and passes it
     * to handlePermissionResult.
     */
    ActivityResultLauncher<String[]> permissionLauncher;

    private ImageView backButton;
    private TextView understandButton;

    public LocationOnBoardingActivity() {
        // Registered in the constructor because activity result launchers must be registered
        // before the activity reaches the STARTED state; the actual launch happens later in
        // requestLocationPermissions.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResult);
    }

    private void handlePermissionResult(Map<String, Boolean> result) {
        Boolean fineLocationGranted = null;
        Boolean coarseLocationGranted = null;

        // For Android 7.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Map.getOrDefault exists only from API 24, hence the version split; a permission
            // absent from the map counts as denied.
            fineLocationGranted = result.getOrDefault(
                    Manifest.permission.ACCESS_FINE_LOCATION, false);
            coarseLocationGranted = result.getOrDefault(
                    Manifest.permission.ACCESS_COARSE_LOCATION, false);
        }
        // For Android versions below 7.0
        else {
            // Below API 24 the result map is not read at all; the current grant state is queried
            // directly instead.
            boolean hasFineLocation = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // On older versions both results count as granted only when both permissions are held
            fineLocationGranted = hasFineLocation;
            coarseLocationGranted = hasFineLocation;
        }

        // Fine and coarse grants lead to the same navigation, so holding either one is enough to
        // leave this screen.
        if (fineLocationGranted != null && fineLocationGranted) {
            // When hasSeenShowcase returns true the showcase activity is opened, otherwise
            // LocationActivity; finish() then drops this screen from the back stack.
            if (ActivityNavigator.hasSeenShowcase(this)) {
                startActivity(new Intent(getApplicationContext(), NpFeatureShowcaseActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), LocationActivity.class));
            }
            finish();

        } else if (coarseLocationGranted != null && coarseLocationGranted) {
            if (ActivityNavigator.hasSeenShowcase(this)) {
                startActivity(new Intent(getApplicationContext(), NpFeatureShowcaseActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), LocationActivity.class));
            }
            finish();
        }
        else {
            // Request code 201 ties this launch to onActivityResult, where RESULT_OK closes this
            // screen as well.
            startActivityForResult(new Intent(getApplicationContext(), LocationNotPermittedActivity.class), 201);
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private void onUnderstandClick(View view) {
        // Stored before the request, so the next visit asks for permissions from onCreate even if
        // this request is denied.
        AppPreferences.sharedPreferences(getApplicationContext()).edit()
                .putBoolean("NEARBY_PEOPLE_AGREE", true).apply();

        requestLocationPermissions();
    }

    private void requestLocationPermissions() {
        permissionLauncher.launch(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the LocationNotPermittedActivity result is handled; any other result code leaves
        // the user on this screen.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_location_on_boarding);
        // Users who already agreed get the permission prompt at once; the buttons below are still
        // wired, so the screen stays usable if they deny.
        if (hasAgreedToNearbyPeople(getApplicationContext())) {
            requestLocationPermissions();
        }

        backButton = findViewById(R.id.actionBarBack);
        understandButton = findViewById(R.id.understandButton);

        backButton.setOnClickListener(this::onBackButtonClick);
        understandButton.setOnClickListener(this::onUnderstandClick);
    }

    /**
     * False when the key was never written, that is, before the first tap on the understand
     * button.
     */
    public static boolean hasAgreedToNearbyPeople(Context context) {
        return AppPreferences.sharedPreferences(context)
                .getBoolean("NEARBY_PEOPLE_AGREE", false);
    }
}
