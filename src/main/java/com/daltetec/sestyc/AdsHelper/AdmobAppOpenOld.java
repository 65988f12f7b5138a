/*
 * Keeps one app-open ad, loaded through the Google Mobile Ads SDK, and shows it over the most
 * recently started or resumed activity whenever the ON_START lifecycle event fires. The activity
 * callbacks keep currentActivity pointing at that activity and clear it when that activity is
 * destroyed. If no ad under four hours old is held, showAdIfAvailable calls loadAd instead. A
 * successful load calls showAdIfAvailable again, so an ad requested at start is shown as soon as
 * it arrives. The show path and the dismissal callback share appOpenAd and the static isAdShowing
 * flag.
 */
package com.daltetec.sestyc.AdsHelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.daltetec.sestyc.MyApplication;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdmobAppOpenOld implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private String adUnitId;
    /**
     * Static, so it is shared by every instance; it is true from the moment the ad is on screen
     * until it is dismissed, which blocks a second show.
     */
    private static boolean isAdShowing = false;
    private Activity currentActivity;
    /**
     * Epoch milliseconds of the last successful load; while it is still 0, the elapsed time is
     * huge, so the freshness check fails.
     */
    private long loadTime = 0;

    private MyApplication myApplication;


    private AdRequest createAdRequest(){
        return new AdRequest.Builder().build();
    }
    /**
     * Elapsed time since loadTime is compared with hours converted to milliseconds, strictly less
     * than: hours 4 gives 14,400,000 ms, so an ad 3 h 59 min old passes and one exactly 4 h old
     * does not.
     */
    private boolean wasLoadedWithinHours(long hours){
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000 * hours;
        return (dateDifference < (numMilliSecondsPerHour));
    }

    /**
     * Does nothing when a fresh ad is already held or the unit id is empty.
     */
    public void loadAd() {
        if (isAdAvailable()){
            return;
        }
        if (adUnitId.length() == 0){
            return;
        }
        // The ad is stored and loadTime stamped before showAdIfAvailable runs, so isAdAvailable
        // already sees a fresh ad; load failures are ignored and leave the previous state
        // unchanged.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback(){
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AdmobAppOpenOld.this.appOpenAd = ad;
                AdmobAppOpenOld.this.loadTime = (new Date()).getTime();
                showAdIfAvailable();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdRequest request = createAdRequest();
        // Uses the application as the context and portrait orientation; the result arrives through
        // loadCallback.
        AppOpenAd.load(
                myApplication, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * True only when an ad is held and it was loaded less than four hours ago.
     */
    public boolean isAdAvailable() {
        wasLoadedWithinHours(4);
        return appOpenAd != null && wasLoadedWithinHours(4);
    }

    /**
     * When an ad is already showing, this falls through to loadAd, which returns at once if the
     * held ad is still fresh.
     */
    public void showAdIfAvailable() {
        isAdAvailable();
        if (!isAdShowing && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            // Clearing the flag lets the next ON_START show a newly loaded ad.
                            isAdShowing = false;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isAdShowing = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // The ad is shown over whichever activity was last started or resumed.
            appOpenAd.show(currentActivity);
        } else {
            loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when the current activity is destroyed, so a destroyed activity is not kept referenced.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
