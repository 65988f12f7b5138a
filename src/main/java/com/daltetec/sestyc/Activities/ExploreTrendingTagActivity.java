/*
 * Lists trending hashtags read from MomentStorage in a vertical RecyclerView through
 * HashTagAdapter, with a back button that closes the screen without a transition animation.
 */
package com.daltetec.sestyc.Activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;

import java.io.IOException;
import java.util.ArrayList;

public class ExploreTrendingTagActivity extends AppCompatActivity {

    final ArrayList<ExploreHashTagObject> hashTags = new ArrayList<>();
    RecyclerView recyclerView;
    HashTagAdapter tagAdapter;

    /**
     * A dark-mode flag in SessionManager takes priority; otherwise the app's default night mode
     * picks the dark or light theme, which is applied before super.onCreate.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
                this.setTheme(R.style.AppThemeNoActionBarDark);
            else
                this.setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_trending_tag);

        try {
            // The tag list is filled before the adapter is built, so the adapter starts with every
            // stored tag.
            hashTags.addAll(MomentStorage.readTrendingHashTags(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }

        ImageView backButton = findViewById(R.id.actionBarBack);
        recyclerView = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(v -> onBackPressed());

        tagAdapter = new HashTagAdapter(this, hashTags, false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(tagAdapter);

    }

}
