/*
 * Shows a vertical, endlessly scrolling list of news for the category passed in the "category"
 * intent extra. init loads the first page. After that, the scroll listener calls loadMoreNews as
 * the user nears the end; it sends the smallest id loaded so far as lowest_id and appends the
 * returned items. Two flags coordinate paging: loadingMore blocks overlapping requests while one
 * is in flight, and reachedEnd stops paging after an empty page or a failure. The action bar shows
 * a localized title for the category and opens the search screen.
 */
package com.daltetec.sestyc.Activities.News;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DateFormatter;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsCategoryActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private final ArrayList<NewsObject> newsList = new ArrayList<>();
    private NewsAdapter2 adapter;
    private DateFormatter timeFormatter;

    /**
     * reachedEnd is set by any failure of the first load and by an empty or unparsable later page;
     * loadingMore is true only while a page request is pending.
     */
    private boolean reachedEnd, loadingMore = false;

    private void onNewsClick(NewsObject object) {
        try {
            startActivity(NewsIntents.newSiteIntent(
                    getApplicationContext(),
                    object.getUrl(),
                    object.getSourceName(),
                    object.getImageUrl(),
                    object.getTitle(),
                    object.getContent(),
                    object.getSourceName() + "  •  " + timeFormatter.formatElapsedTime(object.getTimeStamp(), object.getCurrentTime())
            ));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        progressBar.setVisibility(View.VISIBLE);

        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/news/categoryInit")
                    .addParam("category", getIntent().getStringExtra("category"))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                JSONObject data = new JSONObject(response);
                                JSONArray newsList = data.getJSONArray("news_list");
                                NewsCategoryActivity.this.newsList.addAll(NewsObject.fromJsonArray(newsList));
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the first page fails to parse, paging stops for good and the
                                // list stays as it is.
                                reachedEnd = true;
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // A network error on the first load also disables paging.
                            reachedEnd = true;
                        }
                    }).send();
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
            reachedEnd = true;
        }
    }

    private void loadMoreNews() {
        if (reachedEnd && loadingMore) {
            return;
        }

        try {
            int lowestId = getLowestNewsId();
            // Zero means the list is empty or some id failed to parse; then there is nothing to
            // page from and no request is sent.
            if (lowestId == 0) {
                return;
            }

            // Set before sending so later scroll events skip while this request runs; both
            // callbacks clear it again.
            loadingMore = true;
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/news/categoryExtension")
                    .addParam("category", getIntent().getStringExtra("category"))
                    .addParam("lowest_id", String.valueOf(lowestId))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loadingMore = false;

                            try {
                                JSONObject data = new JSONObject(response);
                                JSONArray newsList = data.getJSONArray("news_list");

                                if (newsList.length() > 0) {
                                    // A range notification keeps the scroll position; with 20
                                    // items and 10 new ones the start is 20, the end 29 and the
                                    // count 10.
                                    int positionStart = NewsCategoryActivity.this.newsList.size();
                                    NewsCategoryActivity.this.newsList.addAll(NewsObject.fromJsonArray(newsList));
                                    int positionEnd = NewsCategoryActivity.this.newsList.size() - 1;

                                    adapter.notifyItemRangeInserted(positionStart, positionEnd - positionStart + 1);
                                } else {
                                    // An empty page means there are no further items, so paging
                                    // stops.
                                    reachedEnd = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                reachedEnd = true;
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            // Network errors leave reachedEnd false, so the next scroll past the
                            // threshold tries again.
                            loadingMore = false;
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
            reachedEnd = true;
            loadingMore = false;
        }
    }

    /**
     * Returns the smallest id as an int and uses 0 to mean not set yet; for ids 40, 37 and 52 it
     * returns 37. Any id that is not a decimal integer makes the whole result 0.
     */
    private int getLowestNewsId() {
        try {
            int lowestId = 0;
            for (int i = 0; i < newsList.size(); i++) {
                if (lowestId == 0) {
                    lowestId = Integer.parseInt(newsList.get(i).getId());
                    continue;
                }

                if (Integer.parseInt(newsList.get(i).getId()) < lowestId) {
                    lowestId = Integer.parseInt(newsList.get(i).getId());
                }
            }
            return lowestId;
        } catch (Exception e) {
            return 0;
        }
    }

    private String getCategoryTitle() {
        try {
            // A missing extra makes the switch throw NullPointerException on the null string, and
            // the catch turns that into an empty title; TRENDING and any unknown key fall to the
            // all-news title.
            switch (getIntent().getStringExtra("category")) {
                case "TRENDING":
                default:
                    return getString(R.string.news_all);

                case "HEALTH":
                    return getString(R.string.news_health);

                case "TECHNOLOGY":
                    return getString(R.string.news_technology);

                case "ENTERTAINMENT":
                    return getString(R.string.news_entertainment);

                case "SPORTS":
                    return getString(R.string.news_sport);

                case "SCIENCE":
                    return getString(R.string.news_science);

                case "BUSINESS":
                    return getString(R.string.news_business);
            }
        } catch (Exception e) {
            return "";
        }
    }
    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSearchClick(View view) {
        startActivity(NewsIntents.newSearchIntent(getApplicationContext()));
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_news_category);

            timeFormatter = new DateFormatter(getApplicationContext());
            (findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClick);
            ((TextView) findViewById(R.id.actionBarTitle)).setText(getCategoryTitle());
            (findViewById(R.id.actionBarSearch)).setOnClickListener(this::onSearchClick);
            progressBar = findViewById(R.id.progressBar);

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            adapter = new NewsAdapter2(getApplicationContext(), newsList, this::onNewsClick);

            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (reachedEnd || loadingMore) {
                        return;
                    }

                    // Paging starts only once more than ten items are loaded, and fires when the
                    // last visible position is within the final five; with 20 items that is
                    // position 15 or later.
                    if (newsList.size() > 10) {
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        if (lastPosition >= newsList.size() - 5) {
                            loadMoreNews();
                        }
                    }
                }
            });
            // Called after the adapter and scroll listener are attached, so the first page lands
            // in a ready list.
            init();
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }
    }
}
