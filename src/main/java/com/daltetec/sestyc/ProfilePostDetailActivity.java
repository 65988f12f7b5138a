/*
 * Hosts a pager of post pages with optional tabs, where the number of pages depends on whether any
 * tagged posts are stored. onCreate applies the theme, loads posts and tagged posts from
 * MomentStorage, and builds a PostPagerAdapter with one or two localized titles. onActivityResult
 * passes every result on to all fragments, so pages started for a result get it back here.
 */
package com.daltetec.sestyc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.adapters.PostPagerAdapter;
import com.daltetec.sestyc.Objects.Moment;
import com.google.android.material.tabs.TabLayout;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.io.IOException;
import java.util.ArrayList;

public class ProfilePostDetailActivity extends AppCompatActivity {

    final ArrayList<Moment> posts = new ArrayList<>();
    /**
     * Its size decides the page count and whether the tab layout is visible.
     */
    final ArrayList<Moment> taggedPosts = new ArrayList<>();

    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to each fragment the support manager currently holds, whatever the
        // request code.
        for (Fragment fragment :getSupportFragmentManager().getFragments()){
            fragment.onActivityResult(requestCode, resultCode, data);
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
        setContentView(R.layout.activity_profile_post_detail);

        // On an IOException, onBackPressed finishes the activity, yet the pager below is still
        // built from whatever was read before the failure.
        try {
            posts.addAll(MomentStorage.readPosts(this));
            taggedPosts.addAll(MomentStorage.readTaggedPosts(this));
        } catch (IOException e) {
            e.printStackTrace();
            onBackPressed();
        }

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        ImageView backButton = findViewById(R.id.actionBarBack);

        // A single page hides the tabs; for example, zero tagged posts give one page with no tabs,
        // and three give two pages with tabs.
        int countPage = 1;
        if (taggedPosts.size() > 0) {
            countPage = 2;
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        String pageTitle1;
        String pageTitle2;

        // Titles are chosen by the "lang" string resource: English only when it equals "eng",
        // Indonesian otherwise.
        if (getString(R.string.lang).equals("eng")){
            pageTitle1 = "Post"; pageTitle2 = "Tagged";
        } else {
            pageTitle1 = "Postingan"; pageTitle2 = "Ditandai";
        }

        PostPagerAdapter adapter = new PostPagerAdapter(getSupportFragmentManager(), countPage, pageTitle1, pageTitle2);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Links the tabs to the pager's pages and titles after the adapter is set.
        tabLayout.setupWithViewPager(viewPager);
        OverScrollDecoratorHelper.setUpOverScroll(viewPager);

        backButton.setOnClickListener(view -> onBackPressed());
    }
}
