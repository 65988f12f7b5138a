/*
 * Routes an app link or a "url" extra to a feature screen named by the link's last path segment.
 * When a user id is stored, onCreate schedules init one second later through the shared handler
 * and runnable, which onDestroy cancels. init opens MainActivity unless the "skip_home" extra is
 * true, then the feature screen, and then finishes. Without a stored user id, or if scheduling
 * throws, the user is sent to LoadingActivity instead.
 */
package com.daltetec.sestyc.Activities.Deeplinks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.intents.NftIntents;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.CallMe.CallMeActivity;
import com.daltetec.sestyc.Activities.FriendRecommendation.FriendRecommendationActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationOnBoardingActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.NpFeatureShowcaseActivity;
import com.daltetec.sestyc.Activities.News.NewsActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityRankingActivity;
import com.daltetec.sestyc.Activities.PublicChat.PublicChatActivity;
import com.daltetec.sestyc.Activities.Religion.ReligionRegisterActivity;
import com.daltetec.sestyc.Activities.SelveTec.SelveTecActivity;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;

import navigation.ActivityNavigator;

public class FeatureDeeplinkActivity extends AppCompatActivity {
    /**
     * Read once in onCreate from the "skip_home" extra; true leaves MainActivity out of the
     * screens that are launched.
     */
    private boolean skipHome = false;
    private final Handler linkHandler = new Handler();
    private final Runnable linkRunnable = this::init;
    /**
     * Link data takes precedence over the "url" extra. With neither, only MainActivity (if not
     * skipped) is started before this screen finishes.
     */
    private void init(){
        Intent intent = getIntent();
        String feature = "";
        // Started before the feature screen, so the feature screen ends up on top with
        // MainActivity beneath it.
        startMainUnlessSkipped();
        if (intent.getData() != null) {
            String url = intent.getData().toString();
            int segmentIndex = findLastSegmentStart(url);
            feature = url.substring(segmentIndex);
            openFeature(feature);
        } else {
            if (intent.getStringExtra("url") != null) {
                String url = intent.getStringExtra("url");
                int segmentIndex = findLastSegmentStart(url);
                feature = url.substring(segmentIndex);
                openFeature(feature);
            }
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Scans backwards for the last '/' and returns the index after it, so "a/f/news" yields
     * "news". A trailing slash returns the slash's own index, which gives "/" and matches no
     * feature. A string without '/' returns 0, meaning the whole string. The segment is used
     * as-is, including any query text.
     */
    private int findLastSegmentStart(String url) {
        for (int i = url.length() - 1; i >= 0; i--) {
            if (String.valueOf(url.charAt(i)).equals("/")) {
                return (i != url.length() - 1) ? i + 1 : i;
            }
        }
        return 0;
    }
    /**
     * Names must match a case exactly. An unknown name starts nothing, so only MainActivity is
     * left, if it was started.
     */
    private void openFeature(String feature){
        switch (feature){
            case "nearby_people":
                // Users who have not agreed yet get the onboarding screen. Others see the showcase
                // when the navigator says it is due, and the location screen otherwise.
                if(LocationOnBoardingActivity.hasAgreedToNearbyPeople(getApplicationContext())){
                    if(ActivityNavigator.shouldShowFeatureShowcase(this)){
                        startActivity(new Intent(getApplicationContext(), NpFeatureShowcaseActivity.class));
                    }else{
                        startActivity(new Intent(getApplicationContext(), LocationActivity.class));
                    }
                }else{
                    startActivity(new Intent(this, LocationOnBoardingActivity.class));
                }
                break;
            case "popular_users":
                startActivity(new Intent(this, PopularityRankingActivity.class));
                break;
            case "lo_wallet":
                startActivity(new Intent(this, SestycWalletActivity.class));
                break;
            case "rewarded_task":
                startActivity(new Intent(this, SelveTecActivity.class));
                break;
            case "religion":
                startActivity(new Intent(this, ReligionRegisterActivity.class));
                break;
            case "friend_recommendation":
                startActivity(new Intent(this, FriendRecommendationActivity.class));
                break;
            case "nft":
                startActivity(NftIntents.createHomeIntent(this));
                break;
            case "public_chat":
                PublicChatActivity.start(this);
                break;
            case "call_me":
                startActivity(new Intent(this, CallMeActivity.class));
                break;
            case "woilo_shop":
                startActivity(new Intent(this, SestycShopActivity.class));
                break;
            case "woilo_premium":
                SestycPremiumActivity.start(this);
                break;
            case "news":
                startActivity(new Intent(this, NewsActivity.class));
                break;
        }
    }

    private void startMainUnlessSkipped() {
        if (!skipHome) {
            startActivity(new Intent(this, MainActivity.class));

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_deeplink);
        skipHome = getIntent().getBooleanExtra("skip_home", false);
        UserPrefs session = new UserPrefs(getApplicationContext());
        // An empty stored user id is treated as logged out.
        if(session.getUserId().length() > 0){
            try {
                linkHandler.postDelayed(linkRunnable, 1000);
            }catch(Exception e){
                startActivity(new Intent(getApplicationContext(), LoadingActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }else{
            startActivity(new Intent(getApplicationContext(), LoadingActivity.class));
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending init so it cannot start activities after this one is destroyed, for
        // example when the screen is closed within the one second delay.
        linkHandler.removeCallbacks(linkRunnable);
        super.onDestroy();
    }
}
