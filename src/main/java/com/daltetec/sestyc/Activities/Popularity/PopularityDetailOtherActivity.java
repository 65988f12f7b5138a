/*
 * Shows another user's popularity count and name, chosen by the user_id extra of the launching
 * intent, together with the shared popularity FAQ list. init posts that id as other_user_id and
 * fills the owner label in English or Indonesian wording depending on the language resource. On a
 * network or parse failure it falls back to a retry button. loadFaqs fills the list that
 * FaqAdapter shares and closes the screen if the FAQ payload can't be read. The leaderboard button
 * opens the ranking, and the theme is chosen before the activity's super onCreate.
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
import com.daltetec.sestyc.Objects.PopularityFaq;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.FaqAdapter;

public class PopularityDetailOtherActivity extends AppCompatActivity {

    TextView leaderBoardButton, popularityOwner;
    /**
     * List shared with FaqAdapter. loadFaqs appends to it and then notifies the adapter, so the
     * instance must stay the same.
     */
    ArrayList<PopularityFaq> faqs = new ArrayList<>();
    TextView popularityCount;
    RecyclerView faqRecyclerView;
    FaqAdapter faqAdapter;
    LinearLayout scrollView;
    RelativeLayout retryButtonContainer;
    TextView retryButton;
    ProgressBar progressBar;

    // [== Current user id ==]
    String userId;

    // [== Application related ==]
    final UserPrefs activityHelper = new UserPrefs(this);

    /**
     * Hides the retry area and shows the spinner before each request, so a retry tap starts again
     * from the loading state.
     */
    private void init() {
        retryButtonContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // onCreate assigns userId from the intent before it calls init, so the id is already set
        // when this request is built.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.backend.example/popularity/popularityOtherInit")
                .addParam("other_user_id", userId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int popNumber = jsonObject.getInt("popularity");
                            // getString throws when user_name is missing, so the count and the
                            // label are shown only when both keys parse.
                            String userName = jsonObject.getString("user_name");

                            // Compares the lang resource to "eng". A user_name of user1 gives
                            // "@user1's popularity" in English and "Popularitas @user1" otherwise.
                            if(getString(R.string.lang).equals("eng")) {
                                popularityOwner.setText("@" + userName + "'s popularity");
                            } else {
                                popularityOwner.setText("Popularitas @" + userName);
                            }

                            // Uses the same compact formatter and language string as the
                            // own-profile popularity screen.
                            popularityCount.setText(FollowerFollowingActivity.formatCompactCount(popNumber, getString(R.string.lang)));
                            scrollView.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            retryButtonContainer.setVisibility(View.VISIBLE);
                            // The retry handlers are methods of this anonymous listener. Each one
                            // calls the activity's init, which sends a new request.
                            retryButton.setOnClickListener(this::retryAfterParseError);
                        }
                    }

                    @Override
                    public void onError(Context context, @NonNull VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        retryButtonContainer.setVisibility(View.VISIBLE);
                        // A network failure shows the retry button, and the content stays hidden
                        // until a later init succeeds.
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

                            for(int i=0; i< faqArray.length(); i++) {
                                // A malformed entry throws into the catch, and the entries added
                                // before it stay in the list.
                                faqs.add(new PopularityFaq(getApplicationContext(), faqArray.getJSONObject(i)));
                            }

                            faqAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomToast2.showToast(getApplicationContext(), getString(R.string.unstable_connection));
                            // Unreadable FAQ data closes the screen after the toast, whereas a
                            // network error only shows the toast.
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Context context, @NonNull VolleyError error) {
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

    private void goBack(View view) {
        onBackPressed();
    }

    private void applyTheme() {
        // The dark theme is used when the stored preference is on or the default night mode is
        // MODE_NIGHT_YES; otherwise the light theme is used.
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
        // Applies the slide-down exit on every back path, matching the slide-up entry that
        // openRanking uses.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate so the chosen theme applies to the inflated layout.
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_popularity_detail_other);

        // Null when the extra is absent; the value is passed as it is to the request in init.
        userId = getIntent().getStringExtra("user_id");

        // [== Initiate Views ==]
        retryButtonContainer = findViewById(R.id.retryButtonContainer);
        retryButton = findViewById(R.id.retryButton);
        progressBar = findViewById(R.id.progressBar);
        faqRecyclerView = findViewById(R.id.rvFaq);
        scrollView = findViewById(R.id.scrollView);
        popularityCount = findViewById(R.id.popularityCount);
        popularityOwner = findViewById(R.id.popularityOwner);
        scrollView = findViewById(R.id.scrollView);

        // [== Initiate RecyclerView ==]
        faqAdapter = new FaqAdapter(getApplicationContext(), faqs);
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        faqRecyclerView.setItemAnimator(new DefaultItemAnimator());
        faqRecyclerView.setAdapter(faqAdapter);

        // [== Generate menu ==]
        leaderBoardButton = findViewById(R.id.popularityLeaderBoardButton);
        leaderBoardButton.setOnClickListener(this::openRanking);

        // [== Back button listener ==]
        ImageView backButton = findViewById(R.id.actionBarBack);
        backButton.setOnClickListener(this::goBack);

        // [== Load Faqs ==]
        loadFaqs();

        // [== Initiate Popularity Number ==]
        init();
    }
}
