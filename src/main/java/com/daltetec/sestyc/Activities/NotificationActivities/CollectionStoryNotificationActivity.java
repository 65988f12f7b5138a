/*
 * Shows stories read from TransportStorage in a three-column grid and opens the story player at
 * the tapped one. onCreate sets the theme, inflates the layout and reads the list. Only after the
 * read succeeds does init attach the adapter, the touch listener and the back button, so stories
 * is always set before a tap can use it. A failed read closes the screen straight away.
 */
package com.daltetec.sestyc.Activities.NotificationActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters3.StoryAdapter;
import app.util.TransportStorage;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.R;

import java.io.IOException;
import java.util.ArrayList;

public class CollectionStoryNotificationActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate. The same list goes to the adapter and, on each tap, into the player
     * intent.
     */
    ArrayList<StoryData> stories;

    private void init() {
        StoryAdapter adapter = new StoryAdapter(this, stories);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // Three items per row. For example, position 6 (the seventh story) lands in row 6/3 = 2,
        // the third row, and column 6%3 = 0, the first column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Listening to onItemClick and onItemLongClick
        recyclerView.addOnItemTouchListener(new StoryAdapter.StoryTouchListener(this, recyclerView, new StoryAdapter.OnStoryClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Context context = CollectionStoryNotificationActivity.this;
                // Hands the player the whole list together with the tapped index. The intent is
                // built from the application context, but this activity starts it.
                context.startActivity(StoryPlayerActivity.createIntent(context.getApplicationContext(),stories,true, position, 0));
                // This call has to come right after startActivity so that it replaces the default
                // transition for this launch.
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }

            // Long presses are caught but do nothing.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        ImageView back = (ImageView) findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * The dark theme is used if the app preference or the global night mode asks for it. The light
     * theme is used only when both are off.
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
        // Must run before super.onCreate so the theme is in place before the layout is inflated.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_story_notification);

        try {
            stories = TransportStorage.readStoryData(this);
            init();
        } catch (IOException e) {
            e.printStackTrace();
            // If reading or deserializing fails, init is skipped and the screen is closed instead
            // of showing nothing.
            onBackPressed();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            onBackPressed();
        }
    }
}
