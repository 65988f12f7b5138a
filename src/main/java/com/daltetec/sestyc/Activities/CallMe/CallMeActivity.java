/*
 * Shows the user's profile summary and search controls, and launches a partner search with age and
 * gender filters. Data and control flow: onCreate finds the views, then runs init only once the
 * record-audio permission is held. init fetches the nickname, age, gender, topic, avatar, balloon
 * balance, search cost and free-search count from the server. Age, gender and topic are edited
 * through bottom sheets that report back through one shared FilterListener, and each change goes
 * through updateFilterViews and then updateSearchButton. Fields such as balloonCount,
 * freeCallLimit and filteredSearchCost are written by the init response and read by the payment
 * checks when the button is drawn or tapped.
 */
package com.daltetec.sestyc.Activities.CallMe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sheets.AgeFilterSheet;
import app.sheets.BalloonWarningSheet;
import app.sheets.FilterListener;
import app.sheets.GenderFilterSheet;
import app.sheets.TopicFilterSheet;
import app.util.EmojiLookup;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.CustomToast2;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeActivity extends AppCompatActivity {
    /**
     * Set at the start of init. onResume calls init again only when this is true, so the server
     * data is fetched again each time the screen comes back to the foreground after the first load
     * was allowed.
     */
    private boolean initRequested = false;
    private LinearLayout mainContainer, secondaryContainer;
    private TextView nicknameView, genderView, balloonCountView, freeCallIndicator, paidCallIndicator, searchButton;
    private RelativeLayout searchButtonContainer;
    private TextView filterAgeView, filterGenderText, topicInput;
    private ImageView filterGenderImage, backgroundView, avatarView;
    /**
     * Both start at 0, so requiresPayment is true until init answers, and the button first shows
     * the paid label.
     */
    private int balloonCount = 0, freeCallLimit = 0;
    /**
     * Number of balloons a paid search costs; 1 is used until init replaces it with the server
     * value.
     */
    private int filteredSearchCost = 1;
    private boolean darkMode = false;

    /**
     * Together with defaultMaxAge and gender "all", this forms the only combination for which
     * filtersApplied is false. For example, a range of 18-45 with gender "all" counts as
     * unfiltered, while 18-44 counts as filtered.
     */
    private final int defaultMinAge = 18;
    private final int defaultMaxAge = 45;
    private final String defaultGender = "all";
    private int minAge = defaultMinAge;
    private int maxAge = defaultMaxAge;
    private String gender = defaultGender;
    private String topic = "";
    private boolean filtersApplied = false;
    private boolean shouldShowRewardedAds = false;

    /**
     * One instance is handed to all three filter sheets. Each callback stores the new value in a
     * field before any redraw, so updateFilterViews always reads the latest selection.
     */
    FilterListener filterListener = new FilterListener() {
        @Override
        public void onTopicSelected(String newTopic) {
            topic = newTopic;
            // topic is assigned before this request is sent, so the field keeps the new value even
            // when the server answers with a result other than 1. Only the label waits for a
            // successful reply.
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://callapp.example/server/apis/android/call_me/update_topic.php")
                    .addParam("topic", topic)
                    .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                if(new JSONObject(response).getInt("result") == 1) {
                                    CustomToast2.showToast(getApplicationContext(), getString(R.string.call_me_edit_topic_success));
                                    // An empty topic shows the placeholder prompt instead of blank
                                    // text.
                                    topicInput.setText((topic.equals("") || topic.isEmpty()) ? getString(R.string.call_me_input_topic) : topic);
                                } else {
                                    CustomToast2.showConnectionWarning(getApplicationContext());
                                }
                            } catch(JSONException e) {
                                e.printStackTrace();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    })
                    .send();
            // This runs without waiting for the request. The "changed" trigger can pop the balloon
            // warning even though the topic itself never affects whether payment is required.
            updateFilterViews("changed");
        }

        @Override
        public void onAgeRangeSelected(int min, int max) {
            // The sheet's values are stored as given, with no check here that min is at most max.
            minAge = min;
            maxAge = max;
            updateFilterViews("changed");
        }

        @Override
        public void onGenderSelected(String selectedGender) {
            gender = selectedGender;
            updateFilterViews("changed");
        }
    };

    /**
     * Refreshes the filter labels and recomputes filtersApplied from age and gender only. Topic is
     * not part of it. The trigger string is passed to updateSearchButton, where only "changed" may
     * show the warning sheet.
     */
    @SuppressLint("SetTextI18n")
    private void updateFilterViews(String trigger) {

        // set age range filter text
        filterAgeView.setText(minAge + "-" + maxAge);

        // set gender filter text
        if (gender.equals("male")) {
            filterGenderImage.setImageResource(R.drawable.ui_call_me_filter_gender_male);
            filterGenderText.setText(getString(R.string.call_me_filter_gender_male));
        } else {
            if (gender.equals("female")) {
                filterGenderImage.setImageResource(R.drawable.ui_call_me_filter_gender_female);
                filterGenderText.setText(getString(R.string.call_me_filter_gender_female));
            } else {
                filterGenderImage.setImageResource(R.drawable.ui_call_me_filter_gender);
                filterGenderText.setText(getString(R.string.call_me_filter_gender_all));
            }
        }

        // apply filter status
        filtersApplied = !(defaultMinAge == minAge && defaultMaxAge == maxAge && gender.equals("all"));

        // update search button
        updateSearchButton(trigger);

    }

    /**
     * Always sends gender "all" and the 18-45 defaults, whatever the current filter fields hold.
     * It is used only on the free path, where the filters already equal these defaults.
     */
    private void startDefaultSearch() {
        // search with the default filters
        CallMeFindMateActivity.launch(this, "all", String.valueOf(defaultMinAge), String.valueOf(defaultMaxAge), balloonCount);
    }


    /**
     * Topic plays no part in this check. Example: freeCallLimit 3 with gender "female" gives true,
     * a paid search; freeCallLimit 3 with default filters gives false, a free search;
     * freeCallLimit 0 always gives true.
     */
    private boolean requiresPayment() {
        return filtersApplied || freeCallLimit == 0;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void openFaq(View view) {
        startActivity(new Intent(getApplicationContext(), CallMeFaqActivity.class));
    }

    /**
     * On the paid path the balance is checked against the cost before launching. Example:
     * balloonCount 2 with filteredSearchCost 3 shows the warning sheet instead of searching. The
     * balance is only passed on to the next screen and is not reduced here.
     */
    private void onSearchClicked(View view) {
        if (requiresPayment()) {
            if (balloonCount >= filteredSearchCost) {
                CallMeFindMateActivity.launch(this, String.valueOf(gender), String.valueOf(minAge), String.valueOf(maxAge), balloonCount);
            } else {
                BalloonWarningSheet.newInstance().showSheet(getSupportFragmentManager());
            }
        } else {
            startDefaultSearch();
        }
    }

    private void openTopup(View view) {
        startActivity(new Intent(getApplicationContext(), TopupBalloonActivity.class));
    }

    private void openHistory(View view) {
        startActivity(new Intent(getApplicationContext(), CallMeHistoryActivity.class));
    }

    /**
     * Each sheet is opened with the current values so it starts on the present selection.
     */
    private void openAgeFilter(View view) {
        AgeFilterSheet.newInstance()
                .setAgeRange(minAge, maxAge)
                .setListener(filterListener)
                .showSheet(getSupportFragmentManager());
    }

    private void openGenderFilter(View view) {
        // darkMode comes from the theme applied in onCreate.
        GenderFilterSheet.newInstance(darkMode)
                .setGender(gender)
                .setListener(filterListener)
                .showSheet(getSupportFragmentManager());
    }

    private void openTopicFilter(View view) {
        TopicFilterSheet.newInstance()
                .setTopic(topic)
                .setListener(filterListener)
                .showSheet(getSupportFragmentManager());
    }

    /**
     * Both branches hide the free and paid indicator texts, even though init fills them in. In the
     * paid case the container is drawn at half opacity when the balance is below the cost. The
     * warning sheet opens only for the "changed" trigger, so the "init" calls never open it.
     * Example of the free label: freeCallLimit 3 gives a button text ending in "(3 " followed by
     * the free string.
     */
    @SuppressLint("SetTextI18n")
    private void updateSearchButton(String trigger) {
        if (requiresPayment()) {
            paidCallIndicator.setVisibility(View.GONE);
            freeCallIndicator.setVisibility(View.GONE);
            searchButton.setText(getString(R.string.call_me_search_mate) + " (" + filteredSearchCost + EmojiLookup.getEmoji(3) + ")");
            searchButtonContainer.setAlpha((balloonCount < filteredSearchCost) ? 0.5f : 1f);
            if (trigger.equals("changed") && balloonCount < filteredSearchCost) {
                BalloonWarningSheet.newInstance().showSheet(getSupportFragmentManager());
            }
        } else {
            paidCallIndicator.setVisibility(View.GONE);
            freeCallIndicator.setVisibility(View.GONE);
            searchButton.setText(getString(R.string.call_me_search_mate) + " (" + freeCallLimit + " " + getString(R.string.free) + ")");
            searchButtonContainer.setAlpha(1f);
        }
    }

    /**
     * Both containers are hidden until a result-1 response makes them visible again. A failed or
     * slow request therefore leaves the screen empty until the activity is left.
     */
    private void init() {
        initRequested = true;
        mainContainer.setVisibility(View.GONE);
        secondaryContainer.setVisibility(View.GONE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://callapp.example/server/apis/android/call_me/init.php")
                .setResponseListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject initJson = new JSONObject(response);
                            // Result 1 fills the screen. Result 2 opens onboarding and finishes
                            // this activity. Any other result, or a parse failure, leaves the
                            // screen and shows a connection warning.
                            if (initJson.getInt("result") == 1) {
                                mainContainer.setVisibility(View.VISIBLE);
                                secondaryContainer.setVisibility(View.VISIBLE);

                                // Only a "male" gender changes the background; any other value
                                // keeps the background set by the layout.
                                if (initJson.getString("gender").equals("male"))
                                    backgroundView.setBackgroundResource(darkMode ? R.drawable.ui_dark_call_me_background_male : R.drawable.ui_call_me_background_male);
                                nicknameView.setText(initJson.getString("nickname"));

                                String genderString;
                                String ageString = String.valueOf(initJson.getInt("age"));
                                if (initJson.getString("gender").equals("male"))
                                    genderString = EmojiLookup.getEmoji(0) + " " + getString(R.string.call_me_gender_male);
                                else
                                    genderString = EmojiLookup.getEmoji(1) + " " + getString(R.string.call_me_gender_female);
                                // For an Indonesian locale the age is followed by the word
                                // "tahun"; other locales show the bare number after the gender
                                // text.
                                if (LocaleUtils.isIndonesian(getApplicationContext())) {
                                    genderView.setText(genderString + ", " + ageString + " tahun");
                                } else {
                                    genderView.setText(genderString + ", " + ageString);
                                }

                                topic = initJson.getString("topic_interest");
                                // The same placeholder rule as in the topic callback, applied to
                                // the topic loaded from the server.
                                topicInput.setText((topic.equals("") || topic.isEmpty()) ? getString(R.string.call_me_input_topic) : topic);

                                ImageLoader.with(getApplicationContext())
                                        .setUrl(initJson.getString("avatar"))
                                        .setPlaceholder(R.drawable.loading_image)
                                        .into(avatarView);

                                // These three values drive requiresPayment and the button label.
                                // filtersApplied is not recomputed here because it depends only on
                                // the age and gender fields.
                                balloonCount = initJson.getInt("balloon_count");
                                balloonCountView.setText(String.valueOf(balloonCount));
                                filteredSearchCost = initJson.getInt("filtered_search_cost");
                                freeCallLimit = initJson.getInt("free_call_limit");

                                // These indicator texts are built in code for each locale rather
                                // than taken from string resources.
                                if (LocaleUtils.isIndonesian(getApplicationContext())) {
                                    freeCallIndicator.setText("Tersisa " + freeCallLimit + " Pencarian Gratis");
                                    paidCallIndicator.setText("Pencarian ini akan menggunakan " + filteredSearchCost + " Balon");
                                } else {
                                    freeCallIndicator.setText(freeCallLimit + " Free Search Left");
                                    paidCallIndicator.setText("This Search will consume " + filteredSearchCost + " Balloon");
                                }

                                shouldShowRewardedAds = initJson.getInt("should_display_rewarded_ads") == 1;

                                // Redraws the button with the loaded balance and cost; the "init"
                                // trigger keeps the warning sheet closed.
                                updateSearchButton("init");

                            } else if (initJson.getInt("result") == 2) {
                                // finish follows startActivity so that onboarding replaces this
                                // screen. The fade transition is then applied to that switch.
                                startActivity(new Intent(getApplicationContext(), CallMeOnBoardingActivity.class));
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                onBackPressed();
                                CustomToast2.showConnectionWarning(getApplicationContext());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onBackPressed();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                        // If onBackPressed throws, finish still closes the activity. The warning
                        // toast is shown in either case.
                        try {
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                        CustomToast2.showConnectionWarning(getApplicationContext());
                    }
                })
                .send();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, which is when Android
        // expects it. The returned flag selects the dark background drawable and is passed to the
        // gender sheet.
        darkMode = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_me);

        (findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClicked);

        searchButton = findViewById(R.id.searchButton);
        searchButtonContainer = findViewById(R.id.searchButtonContainer);
        // The balloon counter card doubles as the button that opens the top-up screen.
        CardView balloonCountContainer = findViewById(R.id.balloonCountContainer);
        CardView historyButton = findViewById(R.id.historyButton);

        mainContainer = findViewById(R.id.mainContainer);
        secondaryContainer = findViewById(R.id.secondaryContainer);

        nicknameView = findViewById(R.id.nicknameView);
        genderView = findViewById(R.id.genderView);
        balloonCountView = findViewById(R.id.balloonCountView);
        freeCallIndicator = findViewById(R.id.freeCallIndicator);
        paidCallIndicator = findViewById(R.id.paidCallIndicator);
        filterAgeView = findViewById(R.id.filterAgeView);
        filterGenderText = findViewById(R.id.filterGenderText);
        filterGenderImage = findViewById(R.id.filterGenderImage);
        backgroundView = findViewById(R.id.backgroundView);
        avatarView = findViewById(R.id.avatarView);
        topicInput = findViewById(R.id.topicInput);

        TextView faq = findViewById(R.id.faq);
        faq.setOnClickListener(this::openFaq);


        searchButton.setOnClickListener(this::onSearchClicked);
        balloonCountContainer.setOnClickListener(this::openTopup);
        historyButton.setOnClickListener(this::openHistory);


        // Request code 0 must match the check in onRequestPermissionsResult. When permission is
        // already granted, init runs immediately and sets initRequested, so the first onResume
        // right after this also calls init.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        } else {
            init();
        }


        // Filter UI
        CardView filterAgeButton = findViewById(R.id.filterAgeButton);
        CardView filterGenderButton = findViewById(R.id.filterGenderButton);
        CardView filterTopicButton = findViewById(R.id.filterTopicButton);

        filterAgeButton.setOnClickListener(this::openAgeFilter);
        filterGenderButton.setOnClickListener(this::openGenderFilter);
        filterTopicButton.setOnClickListener(this::openTopicFilter);
        // The "init" trigger fills the filter labels without triggering the balloon warning.
        updateFilterViews("init");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as happens when the request is cancelled, is treated the same as
        // a denial and leaves the screen.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                init();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before permission is granted, initRequested is still false, so resuming does not start a
        // fetch.
        if (initRequested) {
            init();
        }
    }
}
