/*
 * Shows archived posts in three swipeable tabs (photos, video and story) using a ViewPager whose
 * pages come from an archive pager adapter. onCreate applies the theme, inflates the layout, looks
 * up the tab strip and pager, and wires the back button. It then builds the adapter and calls
 * setupTabs, which must run only after the adapter exists.
 */
package com.daltetec.sestyc.Activities.Settings.ArchivedPost;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.archive.ArchivedPagerAdapter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

public class ArchivedPostActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArchivedPagerAdapter pagerAdapter;
    private ImageView backButton;

    private boolean darkMode = false;


    private void setupTabs() {
        // Titles are added in tab order, so the first page is photos, then video, then story.
        pagerAdapter.addTitle(getString(R.string.profile_tab_photos));
        pagerAdapter.addTitle(getString(R.string.video));
        pagerAdapter.addTitle(getString(R.string.notif_story));

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both neighbouring pages alive, and with three tabs this means every
        // page stays loaded once created.
        viewPager.setOffscreenPageLimit(2);
        // Links tab taps and pager swipes both ways, taking the tab labels from the adapter set
        // just above.
        tabLayout.setupWithViewPager(viewPager);
    }


    // On Back Clicked
    private void onBackClicked(View view) {
        onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        darkMode = StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_archieved_post);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Back Button
        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        pagerAdapter = new ArchivedPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        setupTabs();
    }
}
