/*
 * Shows the signed-in user's popularity count alongside a list of popularity FAQs, each fetched by
 * its own JsonRequestBuilder request started from onCreate. init fetches the count while toggling
 * a progress bar and a retry area. A network or parse failure reveals a retry button whose handler
 * calls init again. loadFaqs fills the faqs list that FaqAdapter shares, and leaves the screen if
 * the FAQ payload can't be read. Menu buttons open the ranking and the privacy settings, and the
 * theme is chosen before the activity's super onCreate.
 */
package com.daltetec.sestyc.Activities.Popularity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Settings.SettingAccountPrivacyActivity;
import com.daltetec.sestyc.Objects.PopularityFaq;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.FaqAdapter;

public class PopularityDetailActivity extends AppCompatActivity {

    TextView mostPopularButton, hidePopularityButton, retryButton;
    /**
     * Backing list handed to FaqAdapter in onCreate. loadFaqs appends to it and then notifies the
     * adapter, so this instance must not be replaced by a new list.
     */
    ArrayList<PopularityFaq> faqs = new ArrayList<>();
    TextView popularityCount;
    RecyclerView faqRecyclerView;
    FaqAdapter faqAdapter;
    LinearLayout scrollView;
    RelativeLayout retryButtonContainer;
    LinearLayout retryContainer;
    ProgressBar progressBar;

    // [== Application related ==]
    final UserPrefs activityHelper = new UserPrefs(this);

    /**
     * Each call sends a fresh request, so a retry rebuilds the whole flow. The retry area and
     * spinner are shown until a response arrives.
     */
    private void init() {
        retryContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        String url = "https://api.backend.example/popularity/popularityInit";
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl(url)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        retryContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws JSONException when the key is absent or not numeric,
                            // which sends control to the retry branch instead of showing a count.
                            int popNumber = jsonObject.getInt("popularity");

                            // The raw number is shortened by formatCompactCount using the app's
                            // language resource string, and the content becomes visible only after
                            // a successful parse.
                            popularityCount.setText(FollowerFollowingActivity.formatCompactCount(popNumber, getString(R.string.lang)));
                            scrollView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            retryContainer.setVisibility(View.VISIBLE);
                            retryButtonContainer.setVisibility(View.VISIBLE);
                            // Here this refers to the anonymous listener, so the retry handlers
                            // below live on it and reach the activity's init through the enclosing
                            // scope.
                            retryButton.setOnClickListener(this::retryAfterParseError);
                        }
                    }

                    @Override
                    public void onError(Context context, @NonNull VolleyError error) {
                        // The spinner stops and the retry button appears; tapping it calls init
                        // again.
                        progressBar.setVisibility(View.GONE);
                        retryContainer.setVisibility(View.VISIBLE);
                        retryButtonContainer.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(this::retryAfterNetworkError);
                    }

                    private void retryAfterParseError(View view) {
                        init();
                    }

                    private void retryAfterNetworkError(View view) {
                        init();
                    }
                })
                .send();
    }

    private void loadFaqs() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.backend.example/popularity/faqPopularity")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray faqArray = jsonObject.getJSONArray("faqs");

                            // Every FAQ object is wrapped in a PopularityFaq. A bad entry throws
                            // into the catch, and the entries added before it stay in the list.
                            for(int i=0; i< faqArray.length(); i++) {
                                faqs.add(new PopularityFaq(getApplicationContext(), faqArray.getJSONObject(i)));
                            }

                            faqAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                            // A payload that can't be read closes the screen after the toast,
                            // unlike a network error below, which only shows the toast.
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Context context, @NonNull VolleyError error) {
                        // A network error leaves the FAQ list empty and the screen open.
                        try {
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                        }
                    }
                })
                .send();
    }


    private void openRanking(View view) {
        startActivity(new Intent(this, PopularityRankingActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void openPrivacySettings(View view) {
        startActivity(new Intent(this, SettingAccountPrivacyActivity.class));
    }

    private void goBack(View view) {
        onBackPressed();
    }

    private void applyTheme() {
        // The dark theme is used when the stored preference asks for it or, failing that, when the
        // app-wide default night mode is MODE_NIGHT_YES. Otherwise the light no-action-bar theme
        // is used.
        if(UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down exit mirrors the slide-up animation openRanking uses, and it applies to
        // every back path, including goBack and a failed FAQ load.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView, or the inflated views would
        // not use the chosen theme.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_popularity_detail);

        // [== Initiate Views ==]
        retryButtonContainer = findViewById(R.id.retryButtonContainer);
        retryContainer = findViewById(R.id.retryContainer);
        retryButton = findViewById(R.id.retryButton);
        faqRecyclerView = findViewById(R.id.rvFaq);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        popularityCount = findViewById(R.id.popularityCount);
        mostPopularButton = findViewById(R.id.mostPopularPeople);

        // [== Initiate RecyclerView ==]
        faqAdapter = new FaqAdapter(getApplicationContext(), faqs);
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        faqRecyclerView.setItemAnimator(new DefaultItemAnimator());
        faqRecyclerView.setAdapter(faqAdapter);

        // [== Generate menu ==]
        mostPopularButton.setOnClickListener(this::openRanking);
        hidePopularityButton = findViewById(R.id.hidePopularity);
        hidePopularityButton.setOnClickListener(this::openPrivacySettings);

        // [== Back button listener ==]
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::goBack);

        // [== Load Faqs ==]
        loadFaqs();

        // [== Initiate Popularity Number ==]
        init();
    }
}
