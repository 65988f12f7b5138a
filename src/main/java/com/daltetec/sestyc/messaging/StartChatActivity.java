/*
 * Hosts two tabs, friends and groups, over a ViewPager whose pages come from ChatTabsAdapter.
 * setupTabs adds the tabs and links the pager and the tab bar both ways, so a swipe selects the
 * matching tab and a tab tap moves the pager. The theme is chosen from the session's dark-mode
 * flag or the default night mode before the layout is inflated.
 */
package com.daltetec.sestyc.messaging;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.google.android.material.tabs.TabLayout;

public class StartChatActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    ChatTabsAdapter pagerAdapter;

    private void setupTabs() {
        pagerAdapter = new ChatTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Tabs are added in order, so tab position 0 is friends and 1 is groups; these positions
        // go straight to the pager and must match the adapter's page order.
        TabLayout.Tab tab_1 = tabLayout.newTab().setText(R.string.friends);
        tabLayout.addTab(tab_1);
        TabLayout.Tab tab_2 = tabLayout.newTab().setText(R.string.groups);
        tabLayout.addTab(tab_2);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, so the adapter must not have
                // more pages than the two tabs added above.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager to the page it already shows does nothing, so the two listeners
                // don't loop: a swipe selects the tab, and the tab then sets the pager to its
                // current page.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if(sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);

        ImageView backButton = findViewById(R.id.actionBarBack);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        setupTabs();

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
    }
}
