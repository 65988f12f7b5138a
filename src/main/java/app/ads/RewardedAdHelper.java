/*
 * Loads and shows one rewarded ad through a fluent setup: create, then optionally disablePreload,
 * enableSkipWhenPremium and setListener, then load(), then show() once isLoaded() is true. The
 * listener hears onAdLoaded when an ad arrives and onRewardGranted when the user earns the reward.
 * It hears onAdClosed when the ad fails to show or is dismissed without a reward. Load failures
 * are counted and loading stops after five; a failed show or an unrewarded dismissal resets the
 * count.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdHelper
{

    private Activity activity;
    private AdRequest adRequest;
    private RewardedAd rewardedAd;
    private int failCount = 0;
    /**
     * Set when the reward callback fires while a listener is registered; the dismiss callback
     * checks it to decide whether to send onAdClosed.
     */
    private boolean rewardEarned = false;
    private RewardedCallback listener;
    private boolean preloadDisabled = false;
    private boolean skipWhenPremium = false;

    public RewardedAdHelper(Activity activity)
    {
        this.activity = activity;
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    public static RewardedAdHelper create(Activity activity)
    {
        return new RewardedAdHelper(activity);
    }

    private void onUserEarnedReward(RewardItem rewardItem)
    {
        if (listener != null)
        {
            rewardEarned = true;
            listener.onRewardGranted();
        }
    }

    private void loadAd()
    {
        // The availability result is not used to stop loading
        if (!preloadDisabled)
            AdManager.isAvailableForAds(activity, 5);

        if (activity == null)
            return;

        // After five failed loads, load() does nothing; the count returns to 0 only when a shown
        // ad fails to show or is dismissed without a reward.
        if (failCount >= 5)
            return;

        if (adRequest == null)
            return;

        // After enableSkipWhenPremium, premium users get an empty id and nothing loads.
        String adUnitId = AdManager.getRewardedAdUnitId(activity, skipWhenPremium);
        if (adUnitId.length() == 0)
            return;

        // Cleared before the request so isLoaded() reports false until the new ad arrives.
        rewardedAd = null;
        RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback()
        {
            @Override
            public void onAdLoaded(RewardedAd ad)
            {
                rewardedAd = ad;

                if (listener != null)
                    listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
                resetState();
                failCount ++;
            }
        });
    }

    public void release()
    {
        activity = null;
        adRequest = null;
        listener = null;
        rewardedAd = null;
    }

    public RewardedAdHelper disablePreload()
    {
        preloadDisabled = true;
        return this;
    }

    public boolean isLoaded()
    {
        return rewardedAd != null;
    }

    public RewardedAdHelper load()
    {
        loadAd();
        return this;
    }

    public RewardedAdHelper enableSkipWhenPremium()
    {
        skipWhenPremium = true;
        return this;
    }

    public RewardedAdHelper setListener(RewardedCallback listener)
    {
        this.listener = listener;
        return this;
    }

    public void show()
    {
        if (rewardedAd != null && activity != null)
        {
            rewardedAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback()
            {
                @Override
                public void onAdShowedFullScreenContent()
                {
                    // Called when fullscreen content is shown.
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError)
                {
                    // A failed show is reported to the listener as a close, just as an unrewarded
                    // dismissal is.
                    if (listener != null) listener.onAdClosed();
                    failCount = 0;

                    resetState();
                }
                @Override
                public void onAdImpression()
                {
                }
                @Override
                public void onAdDismissedFullScreenContent()
                {
                    rewardedAd = null;
                    // After a reward no onAdClosed is sent, because the listener has already had
                    // onRewardGranted.
                    if (!rewardEarned)
                    {
                        if (listener != null)
                        {
                            listener.onAdClosed();
                        }

                        failCount = 0;

                        resetState();
                    }
                }

                @Override
                public void onAdClicked() {
                }
            });

            rewardedAd.show(
                    activity,
                    this::onUserEarnedReward
            );
        }
    }

    private void resetState()
    {
    }

    public interface RewardedCallback
    {
        void onRewardGranted();
        void onAdClosed();
        void onAdLoaded();
    }
}
