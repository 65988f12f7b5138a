/*
 * Search screen for starting a chat, with a Friends tab and a Groups tab over a
 * SearchPagerAdapter. A search field pushes every edit of its text to the adapter. Two listeners
 * keep the tab bar and the pager in step, one for each direction. The create-group button replaces
 * this screen with NewGroupActivity.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import app.util.StatusBarHelper;

import com.daltetec.sestyc.Activities.Messaging.Add.NewGroupActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import chat.SearchPagerAdapter;

public class StartChatActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    SearchPagerAdapter pagerAdapter;

    /**
     * finish follows startActivity, so pressing back in the new-group screen skips this one.
     */
    private void openNewGroup() {
        Intent intent = new Intent(StartChatActivity.this, NewGroupActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The toolbar arrow reuses the system back behaviour.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCreateGroupClick(View view) {
        openNewGroup();
    }

    /**
     * Tab positions are used directly as pager page indexes, so the adapter's page order must
     * match the tabs: 0 is friends and 1 is groups.
     */
    private void setupTabs() {
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(R.string.friends);
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(R.string.groups);
        tabLayout.addTab(secondTab);

        // Swiping the pager selects the matching tab here, and the listener below moves the pager
        // when a tab is tapped.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);

        ImageView back = findViewById(R.id.actionBarBack);
        this.tabLayout = findViewById(R.id.tabLayout);
        this.viewPager = findViewById(R.id.viewPager);
        // setupTabs must run after both views are found, because it uses them directly, and before
        // the search listener, which needs its adapter.
        this.setupTabs();

        back.setOnClickListener(this::onBackClick);

        EditText input = findViewById(R.id.searchInput);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable inputText) {
                // Every edit, including clearing the field, resends the full query text, lowercased
                // as the lists compare it.
                if(pagerAdapter != null) {
                    // The query goes to the adapter, which owns both list pages, so one field
                    // filters whichever tab is showing.
                    pagerAdapter.setSearchQuery(inputText.toString().toLowerCase());
                }
            }
        });

        LinearLayoutCompat createGroupButton = findViewById(R.id.createGroupButton);
        createGroupButton.setOnClickListener(this::onCreateGroupClick);

    }
}
