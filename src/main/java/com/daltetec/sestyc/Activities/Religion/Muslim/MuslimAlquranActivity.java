/*
 * Sets up a screen of two swipeable tabs, Surah then Juz. The two titles are added to a
 * TabPagerAdapter, the adapter is set on the ViewPager, and the TabLayout is bound to that pager
 * so tabs and pages stay in step. The action bar's back button simply goes back.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapters.TabPagerAdapter;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

public class MuslimAlquranActivity extends AppCompatActivity {

    private boolean isDarkMode = false;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    // Adapter
    private TabPagerAdapter adapter;

    // Widget
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDarkMode = StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_muslim_alquran);

        // Assign variable
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(v -> onBackClick());

        adapter = new TabPagerAdapter(getSupportFragmentManager(), getApplicationContext());

        setupViewPager();

    }

    private void onBackClick() {
        onBackPressed();
    }

    private void setupViewPager() {
        adapter.addTitle(getString(R.string.religion_muslim_surah));
        adapter.addTitle(getString(R.string.religion_muslim_juz));

        viewPager.setAdapter(adapter);
        // A limit of 1 keeps the page on each side of the current one alive, so with only two tabs
        // neither page is dropped while swiping between them.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
    }
}
