/*
 * Loads one interstitial ad when the helper is constructed and keeps it until show() displays it
 * once. Loading is skipped when the stored ads-available flag is off or the user is premium (empty
 * unit id). A failed load leaves isLoaded() false and is not retried. release() drops the
 * activity, the request and the ad, so later show() calls do nothing.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdHelper
{

    private Activity activity;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;

    public InterstitialAdHelper(Activity activity)
    {
        this.activity = activity;
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        loadAd();
    }

    public static InterstitialAdHelper create(Activity activity)
    {
        return new InterstitialAdHelper(activity);
    }

    private void loadAd()
    {
        try
        {

            if (!AdManager.isAvailableForAds(activity, 6))
                return;

            if (activity == null || adRequest == null)
                return;

            String adUnitId = AdManager.getInterstitialAdUnitId(activity);
            if (adUnitId.length() == 0)
                return;

            // The callback stores the ad asynchronously, so isLoaded() turns true only after
            // onAdLoaded has run.
            InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback()
            {
                @Override
                public void onAdLoaded(InterstitialAd loadedAd)
                {
                    InterstitialAdHelper.this.interstitialAd = loadedAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void release()
    {
        activity = null;
        adRequest = null;
        interstitialAd = null;
    }

    public boolean isLoaded()
    {
        return interstitialAd != null;
    }

    public void show()
    {
        if (interstitialAd != null && activity != null)
        {
            interstitialAd.show(activity);
            // An interstitial can be shown only once, so it is dropped after showing. loadAd runs
            // only from the constructor, so another ad needs a new helper.
            interstitialAd = null;
        }
    }
}
