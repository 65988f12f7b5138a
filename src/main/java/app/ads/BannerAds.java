/*
 * Puts a standard-size banner into a given container and starts loading it. The container is
 * hidden when the unit id is empty (premium users) or when creating the banner throws.
 * loadBannerIfEngaged does the same, but only when AdManager reports an engaged user; otherwise it
 * hides the container.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BaseAdView;

public class BannerAds
{
    public static void loadBanner(Activity activity, ViewGroup admobLayout)
    {
        final String adUnitId = AdManager.getBannerAdUnitId(activity);
        if (adUnitId.length() == 0)
        {
            admobLayout.setVisibility(View.GONE);
            return;
        }
        else
            admobLayout.setVisibility(View.VISIBLE);

        try
        {
            // Each call adds a new AdView to the container, and nothing already in the container
            // is removed first.
            BaseAdView banner = new com.google.android.gms.ads.AdView(activity);
            banner.setAdUnitId(adUnitId);
            banner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            admobLayout.addView(banner);

            AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
            banner.loadAd(request);
        }
        catch (OutOfMemoryError | Exception e)
        {
            // Catching OutOfMemoryError as well as Exception means a failed banner setup hides the
            // container instead of ending the screen.
            e.printStackTrace();
            admobLayout.setVisibility(View.GONE);
        }
    }

    public static void loadBannerIfEngaged(Activity activity, ViewGroup admobLayout)
    {
        if (AdManager.isEngagedUser(activity))
        {
            // Made visible before the id check and hidden again when the id is empty.
            admobLayout.setVisibility(View.VISIBLE);

            final String adUnitId = AdManager.getBannerAdUnitId(activity);
            if (adUnitId.length() == 0)
            {
                admobLayout.setVisibility(View.GONE);
                return;
            }

            try
            {
                BaseAdView banner = new com.google.android.gms.ads.AdView(activity);
                banner.setAdUnitId(adUnitId);
                banner.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                admobLayout.addView(banner);

                AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
                banner.loadAd(request);
            }
            catch (OutOfMemoryError | Exception e)
            {
                e.printStackTrace();
                admobLayout.setVisibility(View.GONE);
            }
        }
        else
            admobLayout.setVisibility(View.GONE);
    }
}
