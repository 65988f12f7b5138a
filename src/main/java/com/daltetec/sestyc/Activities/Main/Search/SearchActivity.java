/*
 * Runs the search screen, where typing swaps the saved-history panel for a five-tab result pager
 * and filters every tab after a pause. The text watcher drives everything: non-empty text calls
 * scheduleSearch, whose timer later calls performSearch on the UI thread, which filters the pager
 * and records the query on the server. Tapping a history or recommended row only sets the input
 * text, so it enters the same watcher path. SearchAllRecentActivity is started for result code 101
 * and hands back a replacement history list plus an optional selected id, which onActivityResult
 * applies.
 */
package com.daltetec.sestyc.Activities.Main.Search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.pager2.TabPagerAdapter;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.daltetec.sestyc.Objects.SearchHistory;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends AppCompatActivity {

    private EditText searchInput;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout searchHistoryContainer, searchResultContainer;
    private ImageView searchCancel;
    private TextView seeAllRecent;

    private TabPagerAdapter pagerAdapter;

    private TextView searchHistoryTitle;
    private RecyclerView searchHistoryRecyclerView;
    SearchHistoryAdapter historyAdapter;

    /**
     * Pending debounce timer; replaced on every edit so only the newest one can fire.
     */
    Timer searchTimer;
    /**
     * Query most recently sent to the tabs; performSearch compares against it to skip repeats, and
     * the empty-text branch resets it.
     */
    private String lastQuery = "";

    private String recentQuery = "";

    private ArrayList<SearchHistory> searchHistory = new ArrayList<>();
    private ArrayList<SearchHistory> searchRecommended = new ArrayList<>();

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // Non-empty text shows results and restarts the debounce; empty text brings back the
        // history panel and refreshes the tabs. Resetting lastQuery to "" means retyping a query,
        // for example "cat", then clearing it and typing "cat" again, searches again instead of
        // being skipped as a repeat.
        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().isEmpty()) {
                searchResultContainer.setVisibility(View.VISIBLE);
                searchHistoryContainer.setVisibility(View.GONE);
                searchCancel.setVisibility(View.VISIBLE);
                scheduleSearch();
            } else {
                searchHistoryContainer.setVisibility(View.VISIBLE);
                searchResultContainer.setVisibility(View.GONE);
                searchCancel.setVisibility(View.GONE);
                pagerAdapter.refreshAll();
                lastQuery = "";
            }
        }
    };

    /**
     * Linear scan of searchHistory by id, returning the first match or -1; any exception during
     * the scan is printed and also yields -1.
     */
    private int indexOfHistory(String id) {
        try {
            for (int zz = 0; zz < searchHistory.size(); zz++) {
                if (searchHistory.get(zz).getId().equals(id)) {
                    return zz;
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return -1;
    }

    /**
     * Called only from the timer, so the input may already equal the last query, for example when
     * the user types a character and deletes it within the pause. The early return avoids
     * re-filtering and a duplicate history insert.
     */
    private void performSearch() {
        if (lastQuery.equals(searchInput.getText().toString())) return;
        lastQuery = searchInput.getText().toString();
        pagerAdapter.filterAll(lastQuery);
        insertSearchHistory(lastQuery);
    }

    /**
     * Sends the query to the history-insert endpoint with no response listener, so neither success
     * nor failure is observed and the local list is not updated here.
     */
    private void insertSearchHistory(String query) {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/search_history_insert.php")
                    .addParam("search_query", query)
                    .send();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Clearing the text fires the watcher's empty branch, which restores the history panel.
     */
    private void clearSearchInput(View view) {
        if (!searchInput.getText().toString().isEmpty()) {
            searchInput.setText("");
        }
    }

    /**
     * Both lists travel as serializable extras; request code 101 is the one onActivityResult
     * checks for.
     */
    private void openAllRecent(View v) {
        Intent i = new Intent(getApplicationContext(), SearchAllRecentActivity.class);
        i.putExtra("search_history", searchHistory);
        i.putExtra("search_recommended", searchRecommended);
        startActivityForResult(i, 101);
    }

    /**
     * The title and list hide when history is empty; "see all" shows only past four entries, so 5
     * entries show it and 4 hide it.
     */
    private void updateHistoryVisibility() {
        searchHistoryTitle.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
        searchHistoryRecyclerView.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
        seeAllRecent.setVisibility(searchHistory.size() > 4 ? View.VISIBLE : View.GONE);
    }

    private void removeSearchHistory(String id) {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/app/apis/android/search/search_history_remove.php")
                    .addParam("id", id)
                    .send();
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
    }

    /**
     * With text present, back only clears the query, which returns to the history panel; a second
     * back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (searchInput.length() > 0) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Titles must be added before setAdapter so the pager and TabLayout see all five pages.
     */
    private void setupViewPager() {
        pagerAdapter.addTitle(getApplicationContext().getString(R.string.search_result_all));
        pagerAdapter.addTitle(getApplicationContext().getString(R.string.search_result_account));
        pagerAdapter.addTitle(getApplicationContext().getString(R.string.search_result_status));
        pagerAdapter.addTitle(getApplicationContext().getString(R.string.search_result_media));
        pagerAdapter.addTitle(getApplicationContext().getString(R.string.search_result_hashtag));

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps the four pages beside the current one alive, so all five fragments
        // stay created.
        viewPager.setOffscreenPageLimit(4);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Every tab switch calls resetFragments on the adapter.
            @Override
            public void onPageSelected(int i) {
                if (pagerAdapter != null) {
                    pagerAdapter.resetFragments();
                }
            }
        });
    }

    private void setupHistoryList() {
        searchHistoryTitle = findViewById(R.id.searchHistoryTitle);
        searchHistoryRecyclerView = findViewById(R.id.searchHistoryRecyclerView);

        // The adapter is given the same searchHistory list object, which is why onActivityResult
        // clears and refills it rather than reassigning the field.
        historyAdapter = new SearchHistoryAdapter(this, searchHistory, true, new SearchHistoryAdapter.ActionListener() {
            @Override
            public void onItemClick(int position) {
                // Setting the text triggers the watcher, so choosing a history row runs a normal
                // debounced search.
                try {
                    searchInput.setText(searchHistory.get(position).getSearchQuery());
                } catch (IndexOutOfBoundsException ignored) {
                    ignored.printStackTrace();
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onItemRemove(int position) {
                try {
                    // The bounds check skips stale positions; the server removal is requested
                    // before the local item is dropped, using the id read while it still exists.
                    if (position < searchHistory.size()) {
                        removeSearchHistory(searchHistory.get(position).getId());
                        searchHistory.remove(position);
                        historyAdapter.notifyDataSetChanged();
                        searchHistoryTitle.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
                        searchHistoryRecyclerView.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    // Runs even when nothing was removed, so "see all" always matches the current
                    // size.
                    seeAllRecent.setVisibility(searchHistory.size() > 4 ? View.VISIBLE : View.GONE);
                } catch (IndexOutOfBoundsException ignored) {
                    ignored.printStackTrace();
                }

            }
        }, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchHistoryRecyclerView.setLayoutManager(linearLayoutManager);
        searchHistoryRecyclerView.setAdapter(historyAdapter);

        searchHistoryTitle.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
        searchHistoryRecyclerView.setVisibility(searchHistory.isEmpty() ? View.GONE : View.VISIBLE);
        seeAllRecent.setVisibility(searchHistory.size() > 4 ? View.VISIBLE : View.GONE);
    }

    private void setupRecommendedList() {
        TextView searchRecommendedTitle = findViewById(R.id.searchRecommendedTitle);
        RecyclerView searchRecommendedRecyclerView = findViewById(R.id.searchRecommendedRecyclerView);

        SearchHistoryAdapter recommendedAdapter = new SearchHistoryAdapter(this, searchRecommended, false, new SearchHistoryAdapter.ActionListener() {
            @Override
            public void onItemClick(int position) {
                // Like history rows, recommended rows feed the query through the text watcher.
                searchInput.setText(searchRecommended.get(position).getSearchQuery());
            }

            @Override
            public void onItemRemove(int position) {

            }
        }, true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecommendedRecyclerView.setLayoutManager(linearLayoutManager);
        searchRecommendedRecyclerView.setAdapter(recommendedAdapter);

        searchRecommendedTitle.setVisibility(searchRecommended.isEmpty() ? View.GONE : View.VISIBLE);
        searchRecommendedRecyclerView.setVisibility(searchRecommended.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Tab views are read from the TabLayout's first child, which holds one view per tab.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);

        // The bound stops one short of the tab count, so the last tab gets no right margin; with
        // five tabs, tabs 0 to 3 get a 20-pixel right margin.
        for (int z = 0; z < tabLayout.getTabCount() - 1; z++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(z);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

            p.setMargins(0, 0, 20, 0);
            tab.requestLayout();
        }
    }

    // Debounces typing: the search runs once, 600 ms after the last edit
    private void scheduleSearch() {
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        searchTimer = new Timer();
        searchTimer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the search is posted to the UI thread.
                // Cancelling the timer after the first run turns the fixed-rate schedule into a
                // single shot.
                runOnUiThread(() -> {
                    performSearch();
                    searchTimer.cancel();
                });
            }
        }, 600, 600);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from SearchAllRecentActivity (code 101) that report RESULT_OK are applied;
        // RESULT_CANCELED leaves the current history untouched.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                searchHistory.clear();
                // The returned list replaces the contents in place, keeping the list object shared
                // with historyAdapter.
                searchHistory.addAll((ArrayList<SearchHistory>) data.getSerializableExtra("search_history"));
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                updateHistoryVisibility();
                // An empty selected_id means no row was picked; otherwise the id is looked up in
                // the new list and its query becomes the input text, which starts a search.
                if (!data.getStringExtra("selected_id").isEmpty()) {
                    int index = indexOfHistory(data.getStringExtra("selected_id"));
                    if (index >= 0) {
                        searchInput.setText(searchHistory.get(index).getSearchQuery());
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any view is inflated.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Both lists are replaced by the caller's extras, overriding the empty lists from the
        // field initializers.
        searchHistory = (ArrayList<SearchHistory>) getIntent().getSerializableExtra("search_history");
        searchRecommended = (ArrayList<SearchHistory>) getIntent().getSerializableExtra("search_recommended");

        ImageView actionBackButton = findViewById(R.id.actionBarBack);
        actionBackButton.setOnClickListener(this::goBack);

        // seeAllRecent is looked up early because setupHistoryList sets its visibility.
        seeAllRecent = findViewById(R.id.seeAllRecent);

        searchInput = findViewById(R.id.searchInput);
        searchInput.setHint(getIntent().getStringExtra("hint"));
        if (searchInput.requestFocus()) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }

        searchCancel = findViewById(R.id.searchCancel);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        searchHistoryContainer = findViewById(R.id.searchHistoryContainer);
        searchResultContainer = findViewById(R.id.searchResultContainer);

        // The pager adapter must exist before the watcher is attached, since both watcher branches
        // call into it.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        setupViewPager();
        setupTabs();

        searchCancel.setOnClickListener(this::clearSearchInput);
        seeAllRecent.setOnClickListener(this::openAllRecent);

        recentQuery = getIntent().getStringExtra("recentQuery");

        // The watcher is attached before the prefilled query is set, so a passed recentQuery
        // immediately switches to results and schedules a search.
        searchInput.addTextChangedListener(searchWatcher);
        if (recentQuery != null) {
            searchInput.setText(recentQuery);
        }

        setupHistoryList();
        setupRecommendedList();
    }
}
