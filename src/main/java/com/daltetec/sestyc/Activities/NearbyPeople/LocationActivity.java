package com.daltetec.sestyc.Activities.NearbyPeople;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import app.nearby.EmptyNearbyPeopleDialog;
import app.nearby.NearbyPeopleDialog;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby people: takes the device's position, sends it to the server and places the people the
 * server finds around it as avatars on a sonar. Tapping an avatar opens that person's card
 * (profile, chat, a wave). Without a location permission the user is sent back to the
 * explanation screen.
 */
public class LocationActivity extends AppCompatActivity {

    ImageView sonarView;
    RelativeLayout nearbyContainer;
    ProgressBar progressBar;
    TextView statusText;
    TextView retryButton;

    NearbyPeopleLayout nearbyLayout;
    final ArrayList<LocationObjects> nearbyPeople = new ArrayList<>();

    LocationManager locationManager;

    /**
     * Waits for one fix when the device has no recent position; removed after the first one.
     */
    final LocationListener singleFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            locationManager.removeUpdates(this);
            loadNearbyPeople(location);
        }
    };

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the freshest last-known position of the GPS or network provider, or asks for one new fix
     * when neither has any.
     */
    @SuppressLint("MissingPermission")
    private void findLocation() {
        showSearching();
        if (!hasLocationPermission()) {
            startActivity(new Intent(getApplicationContext(), LocationOnBoardingActivity.class));
            finish();
            return;
        }

        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }

        if (best != null) {
            loadNearbyPeople(best);
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, singleFixListener, Looper.getMainLooper());
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, singleFixListener, Looper.getMainLooper());
        } else {
            showError(getString(R.string.nearby_people_location_off));
        }
    }

    private void loadNearbyPeople(Location location) {
        JsonRequestBuilder.create(this)
                .setUrl("https://api.example/app/apis/android/nearby_people/get_nearby_people.php")
                .addParam("latitude", String.valueOf(location.getLatitude()))
                .addParam("longitude", String.valueOf(location.getLongitude()))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        if (isDestroyed()) return;
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getInt("result") != 1) {
                                showError(getString(R.string.nearby_people_failed));
                                return;
                            }
                            JSONArray people = result.getJSONArray("nearby_people");
                            nearbyPeople.clear();
                            for (int i = 0; i < people.length(); i++) {
                                JSONObject person = people.getJSONObject(i);
                                nearbyPeople.add(new LocationObjects(
                                        person.getString("user_id"),
                                        person.getString("user_name"),
                                        person.getString("display_name"),
                                        person.getString("display_picture"),
                                        person.getInt("verified") == 1,
                                        person.getInt("distance")));
                            }
                            showPeople();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError(getString(R.string.nearby_people_failed));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        if (isDestroyed()) return;
                        showError(getString(R.string.unstable_connection));
                    }
                })
                .execute();
    }

    private void showSearching() {
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        statusText.setText(R.string.nearby_people_searching);
        sonarView.setVisibility(View.VISIBLE);
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        statusText.setText(message);
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * The layout places at most ten avatars; the rest are left out.
     */
    private void showPeople() {
        progressBar.setVisibility(View.GONE);
        if (nearbyPeople.isEmpty()) {
            statusText.setText(R.string.nearby_people_empty);
            retryButton.setVisibility(View.VISIBLE);
            EmptyNearbyPeopleDialog dialog = new EmptyNearbyPeopleDialog(this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
            return;
        }
        statusText.setText(getString(R.string.nearby_people_found, nearbyPeople.size()));
        ArrayList<LocationObjects> shown = new ArrayList<>(nearbyPeople.subList(0, Math.min(10, nearbyPeople.size())));
        nearbyLayout.setObjects(shown);
        // Not animateItems(): it gathers the avatars into the center and removes them.
        nearbyLayout.render();
    }

    private void onPersonClick(LocationObjects person) {
        NearbyPeopleDialog dialog = new NearbyPeopleDialog(this).setData(person, true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())
                || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        ImageView backButton = findViewById(R.id.actionBarBack);
        ImageView helpButton = findViewById(R.id.helpButton);
        sonarView = findViewById(R.id.sonarView);
        nearbyContainer = findViewById(R.id.nearbyPeopleContainer);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        retryButton = findViewById(R.id.retryButton);

        sonarView.setImageDrawable(new SonarDrawable(ContextCompat.getColor(this, R.color.primary_blue)));

        nearbyLayout = NearbyPeopleLayout.create(this, nearbyContainer).setClickListener(this::onPersonClick);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        backButton.setOnClickListener(view -> onBackPressed());
        helpButton.setOnClickListener(view -> startActivity(new Intent(this, LocationHelpActivity.class)));
        retryButton.setOnClickListener(view -> findLocation());

        findLocation();
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(singleFixListener);
        super.onDestroy();
    }
}
