/*
 * Lists greeting profiles read from TransportStorage in a vertical RecyclerView. onCreate sets the
 * theme, inflates the layout and reads the profiles. init attaches the adapter and back handling
 * only when the read returns without an exception. If the read throws, the activity goes back
 * immediately.
 */
package com.daltetec.sestyc.Activities.NotificationActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters3.NotificationAdapter;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.InboxProfile;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

public class GreetNotificationActivity extends AppCompatActivity {
    /**
     * Set in onCreate from storage and then handed to the adapter by init.
     */
    ArrayList<InboxProfile> greets;

    private void init() {
        // The action callback is left empty and the adapter gets 0 and an empty string, so its
        // actions don't change anything on this screen.
        NotificationAdapter adapter = new NotificationAdapter(this, greets, 0, "", new NotificationAdapter.ActionListener() {
            @Override
            public void onAction() {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        ImageView back = (ImageView) findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Either the app's dark-mode preference or global night mode selects the dark theme. Only when
     * both are off is the light theme used.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext()))
            setTheme(R.style.AppThemeNoActionBarDark);
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppThemeNoActionBarDark);
        else
            setTheme(R.style.AppThemeNoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate for it to affect the views.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet_notification);

        try {
            greets = TransportStorage.readInboxProfiles(this);
            init();
        } catch (IOException e) {
            e.printStackTrace();
            // On a storage read failure init never runs, so the screen exits rather than staying
            // empty.
            onBackPressed();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }
}
