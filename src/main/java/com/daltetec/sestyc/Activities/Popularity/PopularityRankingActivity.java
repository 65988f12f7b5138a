/*
 * Shows a popularity ranking screen: onCreate sets the theme, wires the views and a vertical list
 * adapter over otherRankers, then calls init to fetch the ranking as JSON. A successful response
 * splits the entries into topRankers, which holds the first three, and otherRankers, which holds
 * the rest. It then refreshes the list and fills the three podium slots through bindTopThree and
 * bindTopRanker. A failure hides the progress bar and shows a retry control that runs init again.
 * Tapping a podium avatar, name or popularity count opens that user's profile.
 */
package com.daltetec.sestyc.Activities.Popularity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.util.ImageLoader;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import people.RankingModel;
import people.NearbyPeopleList;

public class PopularityRankingActivity extends AppCompatActivity {

    NearbyPeopleList rankingAdapter;
    final UserPrefs themeHelper = new UserPrefs(this);
    /**
     * Both lists are final and filled in place; otherRankers is handed to the adapter in onCreate,
     * so init clears and refills it rather than replacing the object.
     */
    final ArrayList<RankingModel> topRankers = new ArrayList<>();
    final ArrayList<RankingModel> otherRankers = new ArrayList<>();

    RelativeLayout mainContainer;

    RecyclerView recyclerView;
    ProgressBar progressBar;

    RelativeLayout retryButtonContainer;
    TextView retryButton;

    /**
     * Called from onCreate and again from the retry button, so the lists are cleared before
     * refilling to keep a repeat load from duplicating entries.
     */
    private void init() {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/popularity/popularityRankingInit")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        // Hidden before parsing, so the bar also goes away when the body is not
                        // valid JSON.
                        progressBar.setVisibility(View.GONE);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray rankings = jsonObject.getJSONArray("ranking");
                            topRankers.clear();
                            otherRankers.clear();

                            // The first three entries fill the podium, the rest go to the list
                            for(int i = 0; i < rankings.length(); i++) {
                                // With five entries, indices 0 to 2 go to topRankers and 3 and 4
                                // to otherRankers; entries keep response order, so the podium
                                // holds whatever the server lists first and topRankers never grows
                                // past three.
                                if (topRankers.size() < 3) {
                                    topRankers.add(new RankingModel(rankings.getJSONObject(i)));
                                } else {
                                    otherRankers.add(new RankingModel(rankings.getJSONObject(i)));
                                }
                            }

                            // The list is refreshed first; bindTopThree then reveals the main
                            // container and list only if three top rankers arrived.
                            rankingAdapter.notifyDataSetChanged();
                            bindTopThree();
                            retryButtonContainer.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // A body without a "ranking" array or with malformed entries lands
                            // here; the retry listener is reassigned on each failure, replacing
                            // the previous one.
                            e.printStackTrace();
                            retryButtonContainer.setVisibility(View.VISIBLE);
                            retryButton.setOnClickListener(view -> init());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // Network and server errors get the same recovery as parse errors:
                        // progress hidden, retry shown.
                        progressBar.setVisibility(View.GONE);
                        retryButtonContainer.setVisibility(View.VISIBLE);
                        retryButton.setOnClickListener(view -> init());
                    }
                })
                .send();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onHelpClick(View view) {
        startActivity(new Intent(this, PopularityRankingAboutActivity.class));
    }

    /**
     * The avatar, name and popularity handlers ignore the clicked view and all route to
     * openProfile with the ranker captured when the slot was bound.
     */
    private void onAvatarClick(RankingModel rankingModel, View view) {
        openProfile(rankingModel);
    }

    private void onNameClick(RankingModel rankingModel, View view) {
        openProfile(rankingModel);
    }

    private void onPopularityClick(RankingModel rankingModel, View view) {
        openProfile(rankingModel);
    }

    private void openProfile(RankingModel rankingModel) {
        // Builds an explicit intent carrying the ranker's id, display name and picture name as
        // extras.
        Intent intent = new Intent(this, OtherProfileActivity.class);
        intent.putExtra("user_id", rankingModel.getUserId());
        intent.putExtra("display_name", rankingModel.getDisplayName());
        intent.putExtra("display_picture", rankingModel.getDisplayPicture());
        startActivity(intent);
    }

    private void bindTopThree() {
        // With fewer than three top rankers nothing is bound and the main container and list keep
        // the visibility they already had. With three, the slots are filled in ranking order.
        if (topRankers.size() >= 3) {
            mainContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            ImageView displayPicture_1 = findViewById(R.id.display_picture_1);
            ImageView displayPicture_2 = findViewById(R.id.display_picture_2);
            ImageView displayPicture_3 = findViewById(R.id.display_picture_3);

            ImageView displayPictureFrame_1 = findViewById(R.id.display_picture_frame_1);
            ImageView displayPictureFrame_2 = findViewById(R.id.display_picture_frame_2);
            ImageView displayPictureFrame_3 = findViewById(R.id.display_picture_frame_3);

            TextView userName_1 = findViewById(R.id.user_name_1);
            TextView userName_2 = findViewById(R.id.user_name_2);
            TextView userName_3 = findViewById(R.id.user_name_3);

            TextView popularity_1 = findViewById(R.id.display_popularity_1);
            TextView popularity_2 = findViewById(R.id.display_popularity_2);
            TextView popularity_3 = findViewById(R.id.display_popularity_3);

            // Index 0 goes to the slot-1 views, index 1 to slot 2 and index 2 to slot 3.
            RankingModel rankingModel1 = topRankers.get(0),
                    rankingModel2 = topRankers.get(1),
                    rankingModel3 = topRankers.get(2);

            bindTopRanker(displayPicture_1, displayPictureFrame_1, userName_1, popularity_1, rankingModel1);
            bindTopRanker(displayPicture_2, displayPictureFrame_2, userName_2, popularity_2, rankingModel2);
            bindTopRanker(displayPicture_3, displayPictureFrame_3, userName_3, popularity_3, rankingModel3);

        }
    }

    @SuppressLint("SetTextI18n")
    private void bindTopRanker(
            ImageView displayPicture, ImageView displayPictureFrame, TextView name, TextView popularity, RankingModel rankingModel
    ) {
        // Requires a non-null picture name because length() is called on it; an empty name shows
        // the bundled default avatar instead of loading from a bare storage path.
        if (rankingModel.getDisplayPicture().length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://storage.example/media-main/compressed-display-picture/" + rankingModel.getDisplayPicture())
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
        if (rankingModel.getDisplayPictureFrame().length() > 0) {
            ImageLoader.with(this)
                    .setUrl("https://storage.example/media-main/display-picture-frame/" + rankingModel.getDisplayPictureFrame())
                    .into(displayPictureFrame);
        } else {
            // Clearing the frame matters because a retry can rebind the same views; otherwise a
            // previous ranker's frame could remain.
            displayPictureFrame.setImageDrawable(null);
        }

        name.setText("@" + rankingModel.getUsername());
        // The count is formatted by formatCompactCount using the R.string.lang resource value.
        popularity.setText(
                FollowerFollowingActivity.formatCompactCount(rankingModel.getPopularity(), getString(R.string.lang))
        );

        // The lambdas capture this rankingModel, so a later rebind replaces them with listeners
        // for the new ranker.
        displayPicture.setOnClickListener(v -> onAvatarClick(rankingModel, v));
        name.setOnClickListener(v -> onNameClick(rankingModel, v));
        popularity.setOnClickListener(v -> onPopularityClick(rankingModel, v));
    }

    /**
     * The app's own dark-mode preference wins, then the global night mode; otherwise the light
     * theme is used.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext())) {
            setTheme(R.style.AppThemeNoActionBarDark);
        }
        else if (androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() == androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // applyTheme must run before super.onCreate and setContentView, so the chosen theme is
            // in place when the layout is inflated.
            applyTheme();
            super.onCreate(savedInstanceState);
            StatusBarHelper.applyTheme(this);
            setContentView(R.layout.activity_popularity_ranking);

            mainContainer = findViewById(R.id.mainContainer);

            retryButtonContainer = findViewById(R.id.retryButtonContainer);
            retryButton = findViewById(R.id.retryButton);

            progressBar = findViewById(R.id.progressBar);

            recyclerView = findViewById(R.id.recyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            rankingAdapter = new NearbyPeopleList(this, otherRankers);
            recyclerView.setAdapter(rankingAdapter);

            // Runs only after the progress bar, retry views and adapter are assigned, because its
            // callbacks use all of them.
            init();

            ImageView backButton = findViewById(R.id.actionBarBack);
            backButton.setOnClickListener(this::onBackClick);

            ImageView helpButton = findViewById(R.id.actionBarHelp);
            helpButton.setOnClickListener(this::onHelpClick);

        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during setup, such as while inflating the layout, closes the
            // screen instead of propagating.
            e.printStackTrace();
            finish();
        }
    }
}
