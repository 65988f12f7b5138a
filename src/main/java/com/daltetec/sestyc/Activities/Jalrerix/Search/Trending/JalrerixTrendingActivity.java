package com.daltetec.sestyc.Activities.Jalrerix.Search.Trending;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.hashtag2.HashtagAdapter;
import app.util.UserPrefs;

import com.daltetec.sestyc.Objects.JalrerixHastag;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

/**
 * The full trending list of a search row: its title and message, then every hashtag of the row,
 * ranked. The list comes in the intent (see JalrerixIntents.trendingIntent); a hashtag opens its
 * own screen.
 */
public class JalrerixTrendingActivity extends AppCompatActivity {

    private final ArrayList<JalrerixHastag> hastags = new ArrayList<>();

    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else setTheme(R.style.AppThemeNoActionBar);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to apply.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalrerix_trending);

        ArrayList<JalrerixHastag> list = (ArrayList<JalrerixHastag>) getIntent().getSerializableExtra("array_list");
        if (list == null) {
            onBackPressed();
            return;
        }
        hastags.addAll(list);

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(this::onBackClick);

        TextView title = findViewById(R.id.title);
        TextView message = findViewById(R.id.message);
        title.setText(getIntent().getStringExtra("title"));
        message.setText(getIntent().getStringExtra("message"));

        // Any view type but 101 gives the numbered rows, with the trending icon on the first three.
        HashtagAdapter adapter = new HashtagAdapter(this, hastags, 102);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }
}
