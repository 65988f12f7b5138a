/*
 * Shows the signed-in user's posts as three tabs in a ViewPager, using a ProfilePagerAdapter built
 * with the user id from UserPrefs. onCreate finds the views, wires the back button and creates the
 * adapter before calling setupTabs, which needs all of them.
 */
package com.daltetec.sestyc.Activities.Main.Profile.PostCollection;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import app.profile.quotes.ProfilePagerAdapter;

public class PostCollectionActivity extends AppCompatActivity {

    private void onBackClicked(View view){

        onBackPressed();

    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UserPrefs userPrefs;
    private ProfilePagerAdapter pagerAdapter;
    private ImageView backButton;

    private boolean loaded = false;

    /**
     * Titles are added before the adapter is attached and linked to the TabLayout. A limit of 2
     * keeps all three pages alive at once.
     */
    private void setupTabs(){
        pagerAdapter.addTitle(getString(R.string.profile_tab_photos));
        pagerAdapter.addTitle(getString(R.string.search_tab_status));
        pagerAdapter.addTitle(getString(R.string.profile_tab_videos));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_post_collection);

        userPrefs = new UserPrefs(getApplicationContext());
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::onBackClicked);

        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), getApplicationContext(), userPrefs.getUserId());

        setupTabs();

    }
}
