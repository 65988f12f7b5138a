/*
 * Shows a tabbed discover screen set up entirely from intent extras. Empty title, message or
 * search-hint strings hide their views, "pages" feeds the pager adapter, and "search_pages" is
 * forwarded unchanged to the search screen. Pager fragments call back through
 * DiscoverContentCallbacks to expand the app bar, open one moment, or open the trending view.
 * Trending moments are saved through MomentStorage instead of being put in the intent.
 */
package com.daltetec.sestyc.Activities.Main;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.Activities.Main.DiscoverContent.DiscoverContentExpand.DiscoverContentExpandActivity;
import com.daltetec.sestyc.Activities.Main.DiscoverContent.DiscoverContentExpand.DiscoverContentTrendingExpandActivity;
import com.daltetec.sestyc.Activities.Main.discover.DiscoverContentCallbacks;
import com.daltetec.sestyc.Activities.Main.discover.DiscoverContentPagerAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.MomentStorage;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;

public class DiscoverContentActivity extends AppCompatActivity implements DiscoverContentCallbacks {

    AppBarLayout appBarLayout;

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void expandAppBar() {
        appBarLayout.setExpanded(true);
    }

    @Override
    public void openMomentExpand(Moment moment) {
        Intent intent = new Intent(DiscoverContentActivity.this, DiscoverContentExpandActivity.class);
        // The moment travels as an intent extra, so Moment must be Serializable or Parcelable.
        intent.putExtra("initial_moment", moment);
        startActivity(intent);
        // Zero for both animations shows the expanded screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide-down replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_content);


        TextView headerTitle = findViewById(R.id.headerTitle);
        TextView headerMessage = findViewById(R.id.headerMessage);
        appBarLayout = findViewById(R.id.appBarLayout);
        TextView searchHint = findViewById(R.id.search);
        LinearLayout searchButton = findViewById(R.id.searchButton);
        CardView searchContainer = findViewById(R.id.searchContainer);
        ImageView searchIcon = findViewById(R.id.searchIcon);

        // Each of the three string extras must be present. An empty one hides its view, but
        // setText below is still called with it.
        if (getIntent().getStringExtra("page_title").length() == 0) {
            headerTitle.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("page_message").length() == 0) {
            headerMessage.setVisibility(View.GONE);
        }
        if (getIntent().getStringExtra("search_hint").length() == 0) {
            searchContainer.setVisibility(View.GONE);
        }

        headerTitle.setText(getIntent().getStringExtra("page_title"));
        headerMessage.setText(getIntent().getStringExtra("page_message"));
        searchHint.setText(getIntent().getStringExtra("search_hint"));

        // Kept as a raw list and passed to the search screen unchanged.
        ArrayList searchPages = (ArrayList) getIntent().getSerializableExtra("search_pages");

        searchButton.setOnClickListener(view -> {
            // The names "searchContainer" and "searchIcon" must match the transition names on the
            // search screen's views for the shared-element animation to pair them.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                    this,
                    new Pair<View, String>(searchContainer, "searchContainer"),
                    new Pair<View, String>(searchIcon, "searchIcon")
            );
            Intent intent = new Intent(DiscoverContentActivity.this, MainSearchActivity.class);
            intent.putExtra("search_hint", getIntent().getStringExtra("search_hint"));
            intent.putExtra("search_pages", searchPages);
            startActivity(intent, options.toBundle());
        });


        ViewPager viewPager = findViewById(R.id.viewPager);
        ArrayList pages = (ArrayList) getIntent().getSerializableExtra("pages");


        // 1: only the current fragment is resumed
        DiscoverContentPagerAdapter adapter = new DiscoverContentPagerAdapter(getSupportFragmentManager(), 1, pages);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on each swipe.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabs = findViewById(R.id.tabLayout);
        // setupWithViewPager listens for adapter changes, so the tabs are filled when the adapter
        // is set on the next line.
        tabs.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void openTrendingExpand(ArrayList<Moment> previewAds) {
        try {
            // If saving throws IOException, the trending screen is not opened and only the stack
            // trace is printed.
            MomentStorage.saveMoments(previewAds, this);
            Intent intent = new Intent(DiscoverContentActivity.this, DiscoverContentTrendingExpandActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
