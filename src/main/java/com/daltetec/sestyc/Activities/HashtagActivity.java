/*
 * Shows one hashtag's page: a header with the tag and its post count, and a tab strip over a
 * ViewPager whose titled pages come from HashtagPagerAdapter for that tag. The tag and starting
 * count are read from the launching Intent, and the count label can later be rewritten through
 * setPostedCount, the HashtagPhotosListener callback. Selecting or reselecting a tab expands the
 * app bar and asks the matching fragment class to scroll its list to the top.
 */
package com.daltetec.sestyc.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import app.hashtag.HashtagMomentsFragment;
import app.hashtag.HashtagPagerAdapter;
import app.hashtag.HashtagPhotosFragment;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class HashtagActivity extends androidx.appcompat.app.AppCompatActivity implements HashtagPhotosFragment.HashtagPhotosListener {

    /**
     * Looked up in onCreate; appBarLayout is held as a field so the tab listener can expand it
     * later.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;


    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    private boolean darkMode = false;


    /**
     * Sets darkMode to true when the user preference asks for dark mode, otherwise when the
     * app-wide default night mode is MODE_NIGHT_YES; it never sets the flag back to false, so a
     * true value stays for the activity's life.
     */
    private void updateDarkMode() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            darkMode = true;
        } else {
            int currentNightMode = AppCompatDelegate.getDefaultNightMode();

            if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                darkMode = true;
            }
        }

    }


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        // Theme setup runs before super.onCreate and setContentView so whatever it applies is in
        // place before the layout is inflated.
        StatusBarHelper.applyTheme(this);
        updateDarkMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hastag);

        // The extra key is spelled "hastag"; if it is absent the fixed default tag below is shown,
        // and a missing count becomes 0.
        String hashtag = getIntent().getStringExtra("hastag");
        int postedCount = getIntent().getIntExtra("posted_count", 0);

        if (hashtag == null) {
            hashtag = "#woilo";
        }

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);


        // Titles are added in tab order: index 0 is the all tab and index 1 the status tab, which
        // the listener below pairs with the photos and moments fragments.
        HashtagPagerAdapter hashtagPagerAdapter = new HashtagPagerAdapter(getSupportFragmentManager(), this, hashtag);
        hashtagPagerAdapter.addTitle(getString(R.string.search_tab_all));
        hashtagPagerAdapter.addTitle(getString(R.string.search_tab_status));

        viewPager.setAdapter(hashtagPagerAdapter);
        // Keeps pages up to two positions from the current one alive instead of destroying them on
        // a swipe.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it has to follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Case 0 has no break and falls into case 1; the repeated position checks keep tab
                // 0 from also scrolling the moments list.
                switch (tab.getPosition()) {
                    case 0:
                        if (tab.getPosition() == 0) {
                            appBarLayout.setExpanded(true);
                            HashtagPhotosFragment.smoothScrollToTop();
                        }
                    case 1:
                        if (tab.getPosition() == 1) {
                            appBarLayout.setExpanded(true);
                            HashtagMomentsFragment.scrollToTop();
                        }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Same handling as selection, so tapping the tab that is already active also jumps
                // back to the top.
                switch (tab.getPosition()) {
                    case 0:
                        if (tab.getPosition() == 0) {
                            appBarLayout.setExpanded(true);
                            HashtagPhotosFragment.smoothScrollToTop();
                        }
                    case 1:
                        if (tab.getPosition() == 1) {
                            appBarLayout.setExpanded(true);
                            HashtagMomentsFragment.scrollToTop();
                        }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });


        TextView hashtagPostedCount = (TextView) findViewById(R.id.hashtagPostedCount);
        TextView hashtagName = (TextView) findViewById(R.id.hashtagName);

        hashtagName.setText(hashtag);
        // Only counts above 1 take the plural string: 5 shows "5 " plus the posts string, while 1,
        // 0 and negative counts all take the singular post string.
        hashtagPostedCount.setText(postedCount + " " + getString(postedCount > 1 ? R.string.posts : R.string.post));

        ImageView actionBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBack.setOnClickListener(view -> {
            onBackButtonClick(view);
        });

    }


    /**
     * Listener callback that rewrites the count label with the same singular/plural rule as
     * onCreate; the TextView is looked up again on each call because it is not kept in a field.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void setPostedCount(int postedCount){
        TextView hashtagPostedCount = (TextView) findViewById(R.id.hashtagPostedCount);
        hashtagPostedCount.setText(postedCount + " " + getString(postedCount > 1 ? R.string.posts : R.string.post));
    }
}
