/*
 * Shows the news home screen: a horizontal trending strip filled from a single JSON request, and a
 * tab bar whose pages come from NewsPagerAdapter. onCreate wires the views and the adapter over
 * the shared newsList, then starts the request and builds the tabs. On success the request
 * callback fills the list, sets the localized title, reveals the main container and the banner ad,
 * and enables the see-all button. Failures show a connection toast instead. An interstitial ad is
 * created in onCreate, shown after back navigation if it has loaded, and released in onDestroy.
 */
package com.daltetec.sestyc.Activities.News;

import app.ads.BannerAds;
import app.ads.InterstitialAdHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.CustomToast2;
import app.util.DateFormatter;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    private RelativeLayout adContainer;
    private CoordinatorLayout mainContainer;
    private ProgressBar progressBar;
    /**
     * Owned by this activity and shared with the adapter, so items are appended in place and the
     * adapter is notified rather than replaced.
     */
    private final ArrayList<NewsObject> newsList = new ArrayList<>();
    private NewsAdapter adapter;
    private DateFormatter timeFormatter;

    private InterstitialAdHelper adManager;

    private void onSearchClick(View view) {
        startActivity(NewsIntents.newSearchIntent(getApplicationContext()));
        overridePendingTransition(0, 0);
    }

    private void onNewsClick(NewsObject object) {
        try {
            // The subtitle joins the source name and DateFormatter's elapsed time, between the
            // item timestamp and the server's current time, with a spaced bullet; any exception is
            // printed and the tap is ignored.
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
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://api.example/news/initNews")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void onSuccess(Context context, String response) {
                            progressBar.setVisibility(View.GONE);

                            try {
                                // The title object holds one string per language, keyed by the
                                // app's R.string.lang value, so the shown title follows the
                                // resource locale.
                                JSONObject data = new JSONObject(response);
                                ((TextView) findViewById(R.id.title))
                                        .setText(data.getJSONObject("title").getString(getString(R.string.lang)));

                                JSONArray newsList = data.getJSONArray("news_list");
                                // Appends to the existing items; init runs once per onCreate, so
                                // the list starts empty.
                                NewsActivity.this.newsList.addAll(NewsObject.fromJsonArray(newsList));
                                adapter.notifyDataSetChanged();
                                mainContainer.setVisibility(View.VISIBLE);

                                ((TextView) findViewById(R.id.seeAllButton))
                                        .setOnClickListener(view -> onSeeAllClick(view));

                                // The banner is requested only after a successful parse, so a
                                // failed load shows no ad.
                                adContainer.setVisibility(View.VISIBLE);
                                BannerAds.loadBanner(NewsActivity.this, adContainer);
                            } catch (Exception e) {
                                // A missing key or malformed JSON is treated the same as a network
                                // failure.
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast2.showConnectionWarning(getApplicationContext());
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupTabs() {
        try {
            TabLayout tabLayout = findViewById(R.id.tabLayout);
            ViewPager viewPager = findViewById(R.id.viewPager);
            NewsPagerAdapter adapter = new NewsPagerAdapter(getSupportFragmentManager(), getApplicationContext());
            viewPager.setAdapter(adapter);
            // Keeps up to six pages on each side of the current one alive, so switching tabs does
            // not recreate them.
            viewPager.setOffscreenPageLimit(6);
            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // The TabLayout's first child is its strip of tab views; every tab gets a 20 px
                // left margin and the last one also a 20 px right margin, so the gaps stay even at
                // both ends.
                View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

                if (i < tabLayout.getTabCount() - 1) {
                    p.setMargins(20, 0, 0, 0);
                } else {
                    p.setMargins(20, 0, 20, 0);
                }
                tab.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is shown only after the default back handling has run.
        if (adManager != null && adManager.isLoaded()) {
            adManager.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and before the layout is inflated.
            StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_news);

            adManager = InterstitialAdHelper.create(this);
            timeFormatter = new DateFormatter(getApplicationContext());
            (findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClick);
            adContainer = findViewById(R.id.bannerAdContainer);
            (findViewById(R.id.actionBarSearch)).setOnClickListener(this::onSearchClick);

            mainContainer = findViewById(R.id.mainContainer);
            progressBar = findViewById(R.id.progressBar);

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            // The adapter and progressBar must exist before init runs: init uses the progress bar
            // at once, and its callback notifies the adapter.
            adapter = new NewsAdapter(getApplicationContext(), newsList, this::onNewsClick);

            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setAdapter(adapter);

            init();
            setupTabs();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure closes the screen through onBackPressed.
            onBackPressed();
        }
    }

    private void onSeeAllClick(View view) {
        // See-all opens the category screen with the TRENDING key, which NewsCategoryActivity
        // titles as all news.
        startActivity(NewsIntents.newCategoryIntent(getApplicationContext(), "TRENDING"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            // Released and nulled so onBackPressed cannot show an ad after destruction.
            adManager.release();
            adManager = null;
        }
    }
}
