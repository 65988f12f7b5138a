/*
 * Shows a static location help screen: it applies the light or dark theme, inflates
 * activity_location_help, and makes the action-bar back image act like the system back button.
 */
package com.daltetec.sestyc.Activities.NearbyPeople;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

public class LocationHelpActivity extends AppCompatActivity {

    /**
     * The dark theme is used if the saved preference or the app-wide night mode asks for it. It
     * must run before super.onCreate so the inflated views pick it up.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_help);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(v -> onBackPressed());
    }
}
