/*
 * Shows a list of profile visits fetched from the server and holds that list back behind a
 * rewarded ad. init posts to the visit endpoint, and parseVisits fills pendingVisits; the entries
 * reach profileVisits, the list the adapter shows, only through showVisits. When visits exist and
 * the ad is ready, a dialog offers to watch it, and the reward reveals the list. When the ad is
 * not ready, scheduleAdDelay waits 5 seconds, and whichever comes first, the ad loading or the
 * timer, clears adPending and acts. Each response that parses is cached in PrefsStore under the
 * endpoint URL and replayed when the request fails or the response is not valid JSON.
 */
package com.daltetec.sestyc.Activities.Main.Profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RewardedAdHelper;
import app.dialog2.ProfileVisitDialog;
import app.dialog2.ProfileVisitListener;
import app.util.FeedJsonMapper;
import app.util.JsonRequestBuilder;
import app.util.PrefsStore;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.widgets.SpinnerDrawable;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileVisitActivity extends AppCompatActivity {

    private UserPrefs session;
    /**
     * Keyed by the endpoint URL; holds the last response that parsed, used as a fallback by init
     * and parseVisits.
     */
    private PrefsStore responseCache;

    private FriendListAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private LinearLayout blankContainer;
    private ImageView blankImage;
    private TextView blankTitle;
    private TextView blankMessage;

    private PullRefreshLayout refreshLayout;

    /**
     * Backs the adapter and is changed only by showVisits.
     */
    private final ArrayList<FriendList> profileVisits = new ArrayList<>();
    /**
     * Parsed results waiting to be revealed; parseVisits clears and refills it on every response.
     */
    private final ArrayList<FriendList> pendingVisits = new ArrayList<>();
    private FeedJsonMapper friendParser;
    /**
     * True from scheduleAdDelay until the timer or onAdLoaded takes it. Both check and clear it,
     * so only the first of the two acts.
     */
    private boolean adPending=false;

    private RewardedAdHelper adManager;

    private void onBackClicked(View view) {
        finish();
    }


    /**
     * Dark theme when the app preference is on or AppCompat night mode is forced to yes; it must
     * run before super.onCreate.
     */
    private void applyTheme() {
        boolean isDark = UserPrefs.isDarkModeEnabled(getApplicationContext());
        if (isDark) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Replaces the visible list with the parsed one and redraws every row; because it clears
     * first, repeated calls leave the same content.
     */
    private void showVisits() {
        profileVisits.clear();
        profileVisits.addAll(pendingVisits);
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: an ad that has not loaded 5 seconds after scheduleAdDelay leaves adPending true, so
     * this hides the progress bar and shows the list without the ad. If onAdLoaded already cleared
     * the flag, this does nothing.
     */
    private void onAdDelayElapsed() {
        if (adPending) {
            adPending = false;
            progressBar.setVisibility(View.GONE);
            showVisits();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void scheduleAdDelay() {
        adPending = true;

        // Wait possible ad then show list
        Handler handler = new Handler();
        // Handler bound to the current thread's Looper; the 5000 ms delay is how long the ad gets
        // to load before the list is shown without it.
        handler.postDelayed(this::onAdDelayElapsed, 5000L);
    }

    private void init() {
        // Also the pull-to-refresh callback. Success passes the body to parseVisits as fresh data;
        // failure falls back to a non-empty cached response or shows the connection blank state
        // (index 0).
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://app.example/apis/android/profile/profile_visit_init_script.php")
                .withListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        refreshLayout.setRefreshing(false);

                        parseVisits(response, false);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        if (responseCache.readString("https://app.example/apis/android/profile/profile_visit_init_script.php").length() > 0) {
                            parseVisits(responseCache.readString("https://app.example/apis/android/profile/profile_visit_init_script.php"), true);

                        } else {
                            showBlankState(true, 0);


                        }

                    }
                }).send();
    }

    /**
     * Index 0 selects the connection message and 1 the no-visits message. Showing the blank view
     * hides the refresh layout and the reverse; any other index toggles visibility without
     * changing the text.
     */
    private void showBlankState(boolean isShown, int blankIndex) {
        if (isShown) {
            blankContainer.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);

            if (blankIndex == 0) {
                blankImage.setImageResource(R.drawable.blank_unstable_connection);
                blankTitle.setText(getString(R.string.unstable_connection));
                blankMessage.setText(getString(R.string.unstable_connection_message));
            } else if (blankIndex == 1) {
                blankImage.setImageResource(R.drawable.blank_profile_tagged);
                blankTitle.setText(getString(R.string.no_profile_visit));
                blankMessage.setText(getString(R.string.no_profile_visit_message));
            }
        } else {
            blankContainer.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

        }
    }

    private void parseVisits(String response, boolean loadedFromCache) {
        try {
            JSONObject body = new JSONObject(response);

            JSONArray visits = body.getJSONArray("profile_visits");

            pendingVisits.clear();
            for (int i = 0; i < visits.length(); i++) {
                JSONObject visit = visits.getJSONObject(i);

                pendingVisits.add(friendParser.parseFriend(visit, this));
            }

            // With visits and a loaded ad, the dialog opens at once; with an ad not yet loaded,
            // the 5-second wait starts; with no ad helper, or with no visits, the list is shown
            // directly.
            if (pendingVisits.size() > 0) {
                if (adManager!=null) {
                    if (adManager.isLoaded()) {
                        // Ad is ready - show dialog immediately
                        ProfileVisitDialog visitDialog = new ProfileVisitDialog(ProfileVisitActivity.this);
                        if (visitDialog.getWindow() != null) {
                            try {
                                visitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                visitDialog.show();
                            } catch (WindowManager.BadTokenException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Cancelling this dialog, or choosing its message option, closes the
                        // screen.
                        visitDialog.setOnCancelListener(dialogInterface -> finish());

                        visitDialog.setProfileVisitListener(new ProfileVisitListener() {
                            @Override
                            public void onViewProfile() {
                                if (adManager!=null) {
                                    adManager.show();
                                    visitDialog.dismiss();
                                }
                            }

                            @Override
                            public void onMessageProfile() {
                            finish();
                            }
                        });
                    } else {
                        // Ad not loaded yet - schedule it
                        scheduleAdDelay();
                    }
                } else {
                    // No ad - show list
                    showVisits();
                    progressBar.setVisibility(View.GONE);
                }

            } else {
                progressBar.setVisibility(View.GONE);
                showVisits();


            }
            // Runs after every branch, so an empty result shows the no-visits state and a
            // non-empty one keeps the list area visible while the ad decision is still pending.
            showBlankState(pendingVisits.size() == 0, 1);


            // Stored only after parsing succeeded, so the cache holds a response that parsed here.
            responseCache.writeString("https://app.example/apis/android/profile/profile_visit_init_script.php", response);

        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);

            e.printStackTrace();
            // The loadedFromCache flag stops recursion: a cached body that also fails to parse
            // only hides the progress bar.
            if (!loadedFromCache) {
                if (responseCache.readString("https://app.example/apis/android/profile/profile_visit_init_script.php").length() > 0) {
                    parseVisits(responseCache.readString("https://app.example/apis/android/profile/profile_visit_init_script.php"), true);

                } else {
                    showBlankState(true, 0);

                }
            }
        }
    }

    /**
     * Opens the visitor's profile, passing user id, name and picture as extras, with no transition
     * animation.
     */
    private void openProfile(FriendList profileVisit) {
        Intent intent = new Intent(this, OtherProfileActivity.class);
        intent.putExtra("user_id", profileVisit.getUserId());
        intent.putExtra("display_name", profileVisit.getName());
        intent.putExtra("display_picture", profileVisit.getDisplayPicture());

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Rewarded-ad events. The reward reveals the list, closing the ad finishes the screen, and a
     * load shows the dialog only if the 5-second wait has not run out yet.
     */
    RewardedAdHelper.RewardedCallback adCallback = new RewardedAdHelper.RewardedCallback() {
        @Override
        public void onRewardGranted() {
            adPending = false;

            // Show profile list
            progressBar.setVisibility(View.GONE);
            showVisits();
        }

        @Override
        public void onAdClosed() {
            adPending = false;

            finish();
        }

        @Override
        public void onAdLoaded() {

            // If the timer already revealed the list, a late ad load does nothing here.
            if (adPending) {
                adPending = false;

                // Ad is ready - now show custom dialog
                ProfileVisitDialog visitDialog = new ProfileVisitDialog(ProfileVisitActivity.this);
                if (visitDialog.getWindow() != null) {
                    try {
                        visitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        visitDialog.show();
                    } catch (WindowManager.BadTokenException ex) {
                        ex.printStackTrace();
                    }
                }

                visitDialog.setOnCancelListener(this::onDialogCancel);

                visitDialog.setProfileVisitListener(new ProfileVisitListener() {
                    @Override
                    public void onViewProfile() {
                        if (adManager!=null) {
                            adManager.show();
                            visitDialog.dismiss();
                        }
                    }

                    @Override
                    public void onMessageProfile() {
                        // In this dialog the message option opens the premium screen, where the
                        // dialog in parseVisits closes the screen instead.
                        SestycPremiumActivity.start(ProfileVisitActivity.this);
                    }
                });



            }

        }

        private void onDialogCancel(DialogInterface dialogInterface) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_profile_visit);

        session = new UserPrefs(getApplicationContext());

        responseCache = new PrefsStore(this);

        friendParser = new FeedJsonMapper(this);

        // Created before init so the ad can load while the visit request is in flight; adCallback
        // receives its events.
        adManager = RewardedAdHelper.create(this)
                .setListener(adCallback).
                enableSkipWhenPremium()
                .load();

        adapter = new FriendListAdapter(this, profileVisits, this::openProfile);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        blankContainer = findViewById(R.id.blankContainer);
        blankImage = findViewById(R.id.blankImage);
        blankMessage = findViewById(R.id.blankMessage);
        blankTitle = findViewById(R.id.blankTitle);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(this, refreshLayout));
        // Pull-to-refresh reruns init, and the response goes through the same parse, ad and cache
        // path as the first load.
        refreshLayout.setOnRefreshListener(this::init);



        setupRecyclerView();

        // The progress bar stays up until a parse, an error, the timer or the reward hides it.
        progressBar.setVisibility(View.VISIBLE);
        init();

        ImageView backBtn = findViewById(R.id.actionBarBack);
        backBtn.setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad helper and drops both the helper and callback references when the screen
        // is destroyed.
        if (adManager != null) {
            adManager.release();
            adManager = null;
        }
        adCallback = null;
    }

}
