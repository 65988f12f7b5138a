/*
 * Search screen with a tabbed ViewPager driven by ExploreSearchPagerAdapter. onCreate sets the
 * theme, opens the keyboard on the search box, links the pager to the tabs and restyles the tab
 * labels. Every edit goes through onSearchTextChanged, which shows loading at once and calls
 * search only after the text settles, and onPause hides the keyboard again.
 */
package com.daltetec.sestyc.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.pagers.ExploreSearchPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class ExploreSearchActivity extends AppCompatActivity {

    ExploreSearchPagerAdapter pagerAdapter;
    EditText searchInput;

    /**
     * Each edit posts its own delayed check holding the text of that moment. Typing "a" then "ab"
     * 100 ms apart posts two checks: at 600 ms "a" no longer matches the box and is dropped, and
     * at 700 ms "ab" matches and is searched once.
     */
    private void onSearchTextChanged(final String text) {
        if (text.length() > 0) {
            pagerAdapter.showLoading();
        } else {
            // An empty box searches with an empty string right away instead of showing loading;
            // the delayed check repeats that search if the box is still empty.
            pagerAdapter.search("");
        }

        // Search only once the input has stayed unchanged for the delay
        new Handler().postDelayed(() -> {
            final String currentText = searchInput.getText().toString();
            if (text.equals(currentText)) {
                pagerAdapter.search(text);
            }
        }, 600);
    }

    /**
     * A dark-mode flag saved in SessionManager wins; otherwise the app-wide default night mode
     * picks between the dark and light no-action-bar themes.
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
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_explore_search);

        ImageView backButton = findViewById(R.id.actionBarBack);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        searchInput = findViewById(R.id.actionBarInput);

        backButton.setOnClickListener(v -> onBackPressed());

        searchInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        pagerAdapter = new ExploreSearchPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so nearby tab fragments
        // aren't rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        OverScrollDecoratorHelper.setUpOverScroll(viewPager);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onSearchTextChanged(s.toString());
            }
        });

        // The TabLayout's first child holds one view per tab, and each tab's TextView children get
        // the Nunito semi-bold font. This must run after setupWithViewPager, which is what creates
        // the tabs.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(ResourcesCompat.getFont(this, R.font.nunito_semi_bold));
                }
            }
        }

    }

    @Override
    protected void onPause() {
        // Hides the keyboard that onCreate forced open.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        super.onPause();
    }

}
