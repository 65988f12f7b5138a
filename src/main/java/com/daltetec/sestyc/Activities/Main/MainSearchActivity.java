/*
 * Search screen whose text field drives a tabbed ViewPager of result pages passed in through the
 * intent. Each edit goes to updateSearchVisibility: non-empty text shows the tabs and pager and
 * restarts a 600 ms timer, while empty text hides them and cancels the timer. When the timer
 * fires, applySearchQuery passes the text to SearchPagerAdapter.setQuery on the UI thread, unless
 * the text equals lastQuery. The keyboard is forced open on create and hidden on pause and
 * destroy.
 */
package com.daltetec.sestyc.Activities.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.Activities.Main.adapter.SearchPagerAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainSearchActivity extends AppCompatActivity {
    /**
     * The saved dark-mode preference wins, then the app-wide night mode. It must run before
     * super.onCreate for the theme to apply.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which onPause and
        // onDestroy do.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    EditText searchInput;
    ImageView searchIcon;
    ImageView closeIcon;
    TabLayout tabLayout;
    ViewPager viewPager;
    SearchPagerAdapter pagerAdapter;

    /**
     * Last text handed to the adapter. Clearing the field never updates it, so after typing "cat",
     * clearing, and typing "cat" again, the timer fires but setQuery is skipped because the text
     * matches.
     */
    String lastQuery = "";

    /**
     * The single pending debounce timer, or null; every scheduleSearch call replaces it.
     */
    Timer timer;

    private void applySearchQuery() {
        // Skips setQuery when the text has not changed since it was last applied.
        if (lastQuery.equals(searchInput.getText().toString())) {
            return;
        }
        lastQuery = searchInput.getText().toString();
        pagerAdapter.setQuery(lastQuery);
    }

    private void updateSearchVisibility(String text) {
        if (text.length() > 0) {
            searchIcon.setVisibility(View.GONE);
            closeIcon.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            scheduleSearch();
        } else {
            searchIcon.setVisibility(View.VISIBLE);
            closeIcon.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            // Cancelling here stops a query typed just before the field was cleared from firing
            // while the field is empty.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    // Debounces typing: the query is applied once, 600 ms after the last change
    private void scheduleSearch() {

        // Cancelling the old timer restarts the wait on every keystroke: keys at 0 ms and 200 ms
        // apply only the combined text, at 800 ms.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The task keeps its own Timer in current, so it can tell whether a newer timer has
        // replaced it before its UI-thread work runs, and skip the query if so.
        final Timer current = new Timer();
        timer = current;
        // Although scheduled at a fixed rate, the task cancels its own timer on the first run, so
        // it acts once.
        timer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Timer runs tasks on its own background thread, so the views and adapter are
                // touched only through runOnUiThread.
                runOnUiThread(() -> {
                    current.cancel();
                    if (timer == current) {
                        applySearchQuery();
                    }
                });
            }
        }, 600, 600);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);

        searchInput = findViewById(R.id.searchInput);
        searchIcon = findViewById(R.id.searchIcon);
        closeIcon = findViewById(R.id.closeIcon);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        searchInput.setHint(getIntent().getStringExtra("search_hint"));
        searchInput.requestFocus();
        showKeyboard();

        closeIcon.setOnClickListener(v -> searchInput.setText(""));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSearchVisibility(s.toString());
            }
        });

        // The page list arrives as a Serializable ArrayList extra and goes to the adapter
        // unchanged.
        ArrayList pages = (ArrayList) getIntent().getSerializableExtra("search_pages");
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), 1, pages);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending task from posting applySearchQuery after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard that showKeyboard forced open, so it does not stay up over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
