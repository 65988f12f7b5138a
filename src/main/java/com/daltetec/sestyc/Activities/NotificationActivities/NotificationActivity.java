/*
 * Hosts the notification inbox as three tabs in a ViewPager linked to a TabLayout. onCreate styles
 * the status bar, inflates the layout and fills an InboxPagerAdapter with three tab titles.
 * onActivityResult passes every result on to the fragments the manager holds, so each tab can
 * react to screens it started.
 */
package com.daltetec.sestyc.Activities.NotificationActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters3.InboxPagerAdapter;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    private UserPrefs session;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean lightStatusBar = false;

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, before it is forwarded.
        super.onActivityResult(requestCode, resultCode, data);
        // Forward results to the hosted tab fragments
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every fragment currently in the manager receives the result, whichever tab started the
        // request.
        for (Fragment fragment: fragments)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, with its boolean result kept in lightStatusBar.
        lightStatusBar = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        session = new UserPrefs(getApplicationContext());

        ImageView back = (ImageView) findViewById(R.id.actionBarBack);
        back.setOnClickListener(this::onBackClicked);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The three titles are added in this order, which sets the tab order: like/comment,
        // follower, gift.
        InboxPagerAdapter adapter = new InboxPagerAdapter(getSupportFragmentManager(), this);
        adapter.addTitle(getString(R.string.notification_tab_like_comment));
        adapter.addTitle(getString(R.string.notification_tab_follower));
        adapter.addTitle(getString(R.string.notification_tab_gift));

        viewPager.setAdapter(adapter);
        // With three pages and a limit of 3, no page is more than 2 away, so all tab fragments
        // stay attached and can receive forwarded results.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
    }
}
