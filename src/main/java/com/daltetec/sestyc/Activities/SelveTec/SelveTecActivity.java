/*
 * Rewarded-task screen. onCreate starts loading winner announcements into an auto-scrolling
 * vertical pager, then calls init, which asks the backend whether the user has agreed to the terms
 * and inserted additional data. A missing step sends the user to SelveTecAgreementActivity
 * (request 101) or SelveTecDataInsertActivity (request 102), and onActivityResult then reruns init
 * or shows the tabbed content with a banner ad. Once the terms are agreed, an interstitial is
 * created unless the launching intent disabled it, and it is shown on back press. Network or parse
 * failures warn and finish the screen; onDestroy releases the ad and stops the scroll loop.
 */
package com.daltetec.sestyc.Activities.SelveTec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.ads.BannerAds;
import app.ads.InterstitialAdHelper;
import app.pair.StringPair;
import app.rewards.AnnouncerPagerAdapter;
import app.rewards.SelveTecPagerAdapter;
import app.util.CustomToast2;
import app.util.FixedDurationScroller;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Faq.FaqActivity;
import com.daltetec.sestyc.CustomWidgets.VerticalViewPagerAnnouncer;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelveTecActivity extends AppCompatActivity {

    private LinearLayout mainContainer;
    private ProgressBar progressBar;
    private RelativeLayout bannerAdContainer;
    private VerticalViewPagerAnnouncer viewPagerAnnouncer;

    private Handler handler;
    private AnnouncerPagerAdapter announcerAdapter;
    /**
     * Filled by loadWinners and shared with announcerAdapter, so it must stay the same list
     * instance; the adapter learns of new entries only through notifyDataSetChanged.
     */
    private ArrayList<StringPair> winners = new ArrayList<>();

    private InterstitialAdHelper interstitialAd;
    /**
     * Read from the disable_interstitial_ad extra; when it is true, init never creates an
     * interstitial.
     */
    private boolean disableInterstitial = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewarded_task);

        disableInterstitial = getIntent().getBooleanExtra("disable_interstitial_ad", false);

        ((ImageView)findViewById(R.id.actionBarBack)).setOnClickListener(this::onBackClicked);
        ((ImageView)findViewById(R.id.actionBarHelp)).setOnClickListener(this::onHelpClicked);

        mainContainer = findViewById(R.id.mainContainer);
        progressBar = findViewById(R.id.progressBar);
        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        viewPagerAnnouncer = findViewById(R.id.viewPagerAnnouncer);
        // A Handler for the current (main) thread that drives the announcer auto-scroll; onDestroy
        // clears everything posted to it.
        handler = new Handler();
        // The success callback uses announcerAdapter, which is assigned just below, so it relies
        // on the response arriving after onCreate has set the adapter.
        loadWinners();

        announcerAdapter = new AnnouncerPagerAdapter(this, winners);
        viewPagerAnnouncer.setAdapter(announcerAdapter);
        // Starts the 2-second loop; with no winners loaded yet, it keeps resetting to page 0 until
        // data arrives.
        startBannerAutoScroll();

        init();
    }

    private void init(){
        // The progress bar is shown again each time init reruns after returning from request 101
        // or 102.
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/global/rewarded_task/init.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jResult = new JSONObject(response);
                            int isTosAgreed = jResult.getInt("tos_agreed");
                            // tos_agreed 1 means the terms are accepted. On this path the
                            // interstitial is created whether or not the data is inserted, and the
                            // null check keeps a rerun of init from creating a second one.
                            if(isTosAgreed == 1){ // agreed tos
                                int isAdditionalDataInserted = jResult.getInt("additional_data_inserted");
                                if(isAdditionalDataInserted == 1){
                                    progressBar.setVisibility(View.GONE);
                                    showContent();
                                }
                                else{
                                    // The progress bar stays visible while the data-insert screen
                                    // is open; request code 102 routes its result to
                                    // onActivityResult.
                                    Intent intent = new Intent(getApplicationContext(), SelveTecDataInsertActivity.class);
                                    startActivityForResult(intent, 102);
                                }

                                // set interstitial ad
                                if(interstitialAd == null && disableInterstitial == false) interstitialAd = InterstitialAdHelper.create(SelveTecActivity.this);
                            }
                            else{ // need to agree tos
                                // Request code 101 marks the agreement screen, whose "agree" extra
                                // decides whether init runs again.
                                Intent intent = new Intent(getApplicationContext(), SelveTecAgreementActivity.class);
                                startActivityForResult(intent, 101);
                            }
                        } catch (JSONException e) {
                            // A malformed response or a missing key is treated like a connection
                            // failure: the user is warned and the screen closes.
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                        finish();
                    }
                }).send();
    }

    /**
     * Each result becomes a StringPair of user_name and the reward as a string, so a reward of 50
     * becomes "50". Entries are appended, not replaced, and a failure here also finishes the whole
     * screen.
     */
    private void loadWinners(){
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://backend.example/app/apis/global/rewarded_task/get_task_winner_announcement.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try{
                            JSONObject jResult = new JSONObject(response);
                            JSONArray jArray = jResult.getJSONArray("results");
                            for(int i=0; i<jArray.length(); i++){
                                StringPair stringPair = new StringPair(jArray.getJSONObject(i).getString("user_name"),
                                        String.valueOf(jArray.getJSONObject(i).getInt("reward")) );
                                winners.add(stringPair);
                            }
                            announcerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.showConnectionWarning(getApplicationContext());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(getApplicationContext());
                        finish();
                    }
                }).send();
    }

    /**
     * Builds the tabs from SelveTecPagerAdapter and loads the banner only once content is shown;
     * any exception during setup finishes the activity.
     */
    private void showContent(){
        mainContainer.setVisibility(View.VISIBLE);
        try{
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            viewPager.setAdapter(new SelveTecPagerAdapter(getSupportFragmentManager(), getApplicationContext()));
            // Keeps up to two pages on each side of the current tab alive instead of recreating
            // them on swipe.
            viewPager.setOffscreenPageLimit(2);
            tabLayout.setupWithViewPager(viewPager);

            // load banner ad
            bannerAdContainer.setVisibility(View.VISIBLE);
            BannerAds.loadBanner(this, bannerAdContainer);
        }
        catch (Exception ex){
            ex.printStackTrace();
            finish();
        }
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    private void onHelpClicked(View view){
        FaqActivity.launch(this, 0);
    }

    private void startBannerAutoScroll(){
        try {
            // Swaps the pager's scroller field mScroller for a FixedDurationScroller built with 3000, so
            // animated page changes go through it. If the field is absent, the default scroller
            // stays and auto-scroll still runs.
            Field scroller = ViewPager.class.getDeclaredField("mScroller"); //Field mScroller
            scroller.setAccessible(true);
            FixedDurationScroller mScroller = new FixedDurationScroller(viewPagerAnnouncer.getContext(), 3000);
            scroller.set(viewPagerAnnouncer, mScroller);
        }
        catch (NoSuchFieldException | IllegalAccessException e){
            e.printStackTrace();
        }

        // Every 2000 ms it advances one page and wraps at the end; with 3 winners it goes 0, 1, 2,
        // 0. With an empty list, size minus 1 is -1, so it always sets page 0.
        Runnable runnable = new Runnable() {
            public void run() {
                int currentPosition = viewPagerAnnouncer.getCurrentItem();
                if(currentPosition < winners.size() - 1){
                    viewPagerAnnouncer.setCurrentItem(currentPosition + 1, true);
                }
                else{
                    viewPagerAnnouncer.setCurrentItem(0, true);
                }

                // Reposting itself keeps the loop running until onDestroy removes all pending
                // callbacks.
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101){ // Agreement Activity Result
            // Only RESULT_OK with "agree" set starts the screen; any other result finishes it.
            if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("agree", false)) {
                init();
            }
            else{
                finish();
            }
        }
        else if(requestCode == 102){ // Data Insert Activity Result
            // An inserted value of true reruns init to re-check the server; RESULT_OK with
            // inserted false shows the content directly. Any other result code, or null data,
            // changes nothing here.
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    boolean dataInserted = data.getBooleanExtra("inserted", false);
                    if(dataInserted == true){
                        init();
                    }
                    else{
                        if(progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
                        showContent();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; the interstitial, if one has loaded, is
        // then shown over whatever screen comes next.
        super.onBackPressed();
        if(interstitialAd != null && interstitialAd.isLoaded()) interstitialAd.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
        // Removing all callbacks stops the auto-scroll runnable, which would otherwise keep
        // reposting itself after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

}
