/*
 * Search screen for news. An empty query shows the saved search history, and a typed query shows
 * results or a no-result message. Each keystroke restarts a 600 ms debounce timer, and the timer's
 * task runs performSearch once on the UI thread. Every search request gets a higher number, and
 * replies to older numbers are dropped, so only the latest query's reply changes searchResults and
 * the loading flag. updateViewState is the single place that picks which container is visible,
 * based on the input text, loading, and the result and history counts. init loads the hint text
 * and history once at creation.
 */
package com.daltetec.sestyc.Activities.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SearchNewsActivity extends AppCompatActivity {
    // Initial Data
    private final ArrayList<NewsSearchHistory> searchHistories = new ArrayList<>();

    // Elements
    private EditText searchInput;
    private ImageView searchCancel;
    private RelativeLayout searchResultContainer;
    private ProgressBar progressBar;
    private LinearLayout noResultContainer;
    private LinearLayout searchHistoryContainer;
    private LinearLayout noSearchHistoryContainer;
    private TextView noResultTitle;
    private TextView noResultMessage;

    // Adapters
    private SearchHistoryAdapter historyAdapter;
    /**
     * Shares searchResults, and each change to that list is followed by a notify call.
     */
    private NewsAdapter2 adapter;

    // Form Data
    private final ArrayList<NewsObject> searchResults = new ArrayList<>();
    private boolean loading = false;
    /**
     * Number of the latest search request. Replies carrying an older number are ignored.
     */
    private int searchRequestId = 0;
    /**
     * Null means no search is pending. Clearing the input sets it to null so that a queued task
     * does nothing.
     */
    Timer searchDebounceTimer;

    // Util
    private DateFormatter timeFormatter;

    // Activity Events
    @Override
    public void onBackPressed() {
        // The first back press clears the query, which brings back the history view. The next one
        // closes the screen.
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
            // Passing 0 for both animations closes the screen with no transition.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_news);
            timeFormatter = new DateFormatter(getApplicationContext());

            // Action Bar
            ((ImageView)findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClick);

            // Layouts
            searchResultContainer = findViewById(R.id.searchResultContainer);
            progressBar = findViewById(R.id.progressBar);
            noResultContainer = findViewById(R.id.noResultContainer);
            noResultTitle = findViewById(R.id.noResultTitle);
            noResultMessage = findViewById(R.id.noResultMessage);

            searchHistoryContainer = findViewById(R.id.searchHistoryContainer);
            noSearchHistoryContainer = findViewById(R.id.noSearchHistoryContainer);

            // Search Floating Menu
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            adapter = new NewsAdapter2(getApplicationContext(), searchResults, this::openNews);
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);

            // Search Menu
            RecyclerView historyRecyclerView = findViewById(R.id.historyRecyclerView);
            historyAdapter = new SearchHistoryAdapter(getApplicationContext(), searchHistories, new SearchHistoryAdapter.OnHistoryClickListener() {
                @Override
                public void onHistoryClick(int position) {
                    try {
                        // Setting the text fires the text watcher, which schedules a search for
                        // this entry.
                        searchInput.setText(searchHistories.get(position).getSearch());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onHistoryDelete(int position) {
                    try {
                        // The removal request is sent with no listener, and the entry is dropped
                        // locally right away without waiting for a reply.
                        JsonRequestBuilder.create(getApplicationContext())
                                .setUrl("https://api.example/news/removeSearchHistory")
                                .addParam("id", searchHistories.get(position).getId())
                                .send();

                        searchHistories.remove(position);
                        historyAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            historyRecyclerView.setAdapter(historyAdapter);

            // Search Input
            searchInput = findViewById(R.id.searchInput);
            // The keyboard is shown only if the input actually took focus.
            if (searchInput.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }

            // Search Cancel
            searchCancel = findViewById(R.id.searchCancel);
            searchCancel.setOnClickListener(this::onSearchCancelClick);

            // Search Listener
            searchInput.addTextChangedListener(searchTextWatcher);

            // Initialize form data
            init();

        } catch (Exception e) {
            // Any setup failure closes the screen.
            onBackPressed();
        }
    }

    // Functions
    private void onSearchCancelClick(View view) {
        if (searchInput.getText().toString().length() > 0) {
            searchInput.setText("");
        }
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text restarts the debounce. Empty text cancels any pending search and
            // switches back to the history view.
            if (s.toString().length() > 0) {
                searchCancel.setVisibility(View.VISIBLE);
                scheduleSearch();

            } else {
                if (searchDebounceTimer != null) {
                    searchDebounceTimer.cancel();
                    searchDebounceTimer = null;
                }
                updateViewState();
                searchCancel.setVisibility(View.GONE);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateViewState() {
        try {
            // There are three states. Text while loading shows the progress bar. Text with no
            // results shows the no-result message. No text shows the history, or its placeholder
            // when the history is empty.
            if (searchInput.getText().length() > 0) {
                searchResultContainer.setVisibility(View.VISIBLE);
                searchHistoryContainer.setVisibility(View.GONE);
                noSearchHistoryContainer.setVisibility(View.GONE);

                if (loading) {
                    progressBar.setVisibility(View.VISIBLE);
                    noResultContainer.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (searchResults.size() == 0) {
                        noResultContainer.setVisibility(View.VISIBLE);

                        // The no-result message is chosen in Indonesian or English and quotes the
                        // current query.
                        if (LocaleUtils.isIndonesian(getApplicationContext())) {
                            noResultTitle.setText("Ups, tidak ada hasil");
                            noResultMessage.setText("Tidak ada hasil untuk '" + searchInput.getText().toString() + "', coba dengan kata-kata lain");

                        } else {
                            noResultTitle.setText("Ups, no result");
                            noResultMessage.setText("No result for '" + searchInput.getText().toString() + "', please try another keywords");
                        }

                    } else {
                        noResultContainer.setVisibility(View.GONE);
                    }
                }

            } else {
                searchResultContainer.setVisibility(View.GONE);

                if (searchHistories.size() > 0) {
                    searchHistoryContainer.setVisibility(View.VISIBLE);
                    noSearchHistoryContainer.setVisibility(View.GONE);
                } else {
                    searchHistoryContainer.setVisibility(View.GONE);
                    noSearchHistoryContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleSearch() {
        // Each keystroke cancels the previous timer, so the search runs 600 ms after the last
        // change. Typing three letters 200 ms apart sends one search, 600 ms after the third
        // letter.
        if (searchDebounceTimer != null) {
            searchDebounceTimer.cancel();
            searchDebounceTimer = null;
        }
        searchDebounceTimer = new Timer();

        // Create a TimerTask to schedule the debounced execution of the performSearch() method.
        TimerTask debouncedTask = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the search and view updates are
                // posted to the UI thread.
                runOnUiThread(this::applyDebouncedSearch);
            }

            private void applyDebouncedSearch() {
                // The timer is null when the input was cleared after this run was already posted.
                if (searchDebounceTimer == null) {
                    return;
                }
                performSearch();
                updateViewState();
                // Cancelling after the first run stops the fixed-rate repeat, so each pause in
                // typing sends one search.
                searchDebounceTimer.cancel();
            }
        };

        // Schedule the debounced task to run after the specified delay.
        // The delay and interval are both set to 600ms.
        searchDebounceTimer.scheduleAtFixedRate(debouncedTask, 600, 600);
    }

    private void init() {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/news/searchInit")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The hint object is keyed by the value of the R.string.lang
                                // resource.
                                searchInput.setHint(json.getJSONObject("search_hint").getString(getString(R.string.lang)));

                                searchHistories.addAll(NewsSearchHistory.fromJsonArray(json.getJSONArray("search_histories")));
                                historyAdapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs even when parsing fails, so the history or its placeholder
                            // still appears.
                            updateViewState();
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void performSearch() {
        // Old results are cleared and announced before the request, so they are not shown under a
        // new query.
        searchResults.clear();
        adapter.notifyDataSetChanged();

        loading = true;
        updateViewState();
        // For example, if a reply to request 3 arrives after request 4 was sent, the checks below
        // find 3 != 4 and drop it.
        final int requestId = ++searchRequestId;

        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/news/search")
                    .addParam("search_input", searchInput.getText().toString())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            if (requestId != searchRequestId) {
                                return;
                            }
                            // Only the latest request clears loading, so the progress bar stays up
                            // until the current query's reply arrives.
                            loading = false;
                            try  {
                                JSONObject json = new JSONObject(response);
                                searchResults.addAll(NewsObject.fromJsonArray(json.getJSONArray("news_list")));
                                adapter.notifyDataSetChanged();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            updateViewState();
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            if (requestId != searchRequestId) {
                                return;
                            }
                            loading = false;
                            updateViewState();
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
            // If the request can't be built, loading is cleared so the view doesn't stay in the
            // progress state.
            loading = false;
            updateViewState();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void openNews(NewsObject object) {
        try {
            // The time stamp extra repeats the row's source-and-elapsed-time line.
            startActivity(NewsIntents.newSiteIntent(
                    getApplicationContext(),
                    object.getUrl(),
                    object.getSourceName(),
                    object.getImageUrl(),
                    object.getTitle(),
                    object.getContent(),
                    object.getSourceName() + "  •  " + timeFormatter.formatElapsedTime(object.getTimeStamp(), object.getCurrentTime())));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
