/*
 * Shows the anonymous-chat help layout under the same session-or-night-mode theme choice as the
 * other screens, with a back button that acts like the system Back.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

public class AnonymousHelpActivity extends AppCompatActivity {

    /**
     * Dark style if the session's dark-mode flag is set, otherwise dark only when AppCompat's
     * default night mode is MODE_NIGHT_YES.
     */
    private void applyTheme(){
        SessionManager session = new SessionManager(this);
        if (session.isDarkModeEnabled()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();
            switch (currentNightMode) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    setTheme(R.style.AppThemeNoActionBarDark);
                    break;

                default:
                    setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the layout inflates with the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anonymous_help);

        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });
    }
}
