/*
 * Keeps a queue of native ads for a list and hands them out one at a time through pollAd. The
 * constructor starts loading only when the secondary flag for the given location is on, which is
 * the default. Each loaded ad is queued, the listener is told about the first one, and loading
 * repeats while fewer than batchSize ads are queued. Clicks and impressions are reported to
 * AdManager. Once this loader's clicks pass the stored click limit, a reload action is reported,
 * which refetches the ad config.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.util.AppPreferences;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdLoader
{
    private final Context context;
    /**
     * Counts clicks for this loader instance only and is never decremented, so every click past
     * the limit sends another reload report.
     */
    private int clickCount = 0;
    /**
     * Target queue length; onNativeAdLoaded keeps requesting while fewer ads than this are queued.
     */
    private int batchSize = 1;
    /**
     * Makes listener.onAdLoaded fire at most once per loader, for the first ad to arrive.
     */
    private boolean adLoadedNotified = false;
    private com.google.android.gms.ads.AdLoader adLoader;
    private final ArrayList<ImageAd> imageAds = new ArrayList<>();
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private NativeAdListener listener;

    /**
     * numRequest becomes batchSize, and location picks the flag key; for example, 101 reads
     * "SECONDARY_NATIVE_AD101".
     */
    public NativeAdLoader(Context context, int numRequest, int location)
    {
        this.context = context;
        this.batchSize = numRequest;
        if (isSecondaryAdEnabled(context, location))
            loadNativeAds();
    }

    private void recordClick()
    {
        clickCount ++;

        // The check is strictly greater: with the default limit of 100, the 101st click is the
        // first to send a reload report.
        if (clickCount > AdManager.getAdmobClickLimit(context))
            AdManager.reportAction(context, AdManager.ACTION_RELOAD);
    }

    public static NativeAdLoader create(Activity activity, int batchSize, int location)
    {
        return new NativeAdLoader(activity, batchSize, location);
    }

    private boolean isSecondaryAdEnabled(Context ctx, int location)
    {
        // A missing key defaults to true, so a location loads ads until a saved config turns it
        // off.
        return AppPreferences.sharedPreferences(ctx)
                .getBoolean("SECONDARY_NATIVE_AD" + location, true);
    }

    private void onNativeAdLoaded(NativeAd nativeAd)
    {
        nativeAds.add(nativeAd);

        if (listener != null && !adLoadedNotified)
        {
            adLoadedNotified = true;
            listener.onAdLoaded();
        }

        // For example, with batchSize 3 the first ad leaves the queue at size 1, so another load
        // is requested; it returns at once if the current batch is still loading.
        if (nativeAds.size() < batchSize)
            loadNativeAds();
    }

    private void loadNativeAds()
    {
        // Skips a new request while the previous loader is still loading, so calls from
        // onNativeAdLoaded and pollAd don't start overlapping batches.
        if (adLoader != null && adLoader.isLoading())
            return;

        try
        {
            adLoader = new com.google.android.gms.ads.AdLoader.Builder(context, AdManager.getNativeAdUnitId())
                    .forNativeAd(this::onNativeAdLoaded)
                    .withAdListener(new com.google.android.gms.ads.AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError)
                        {
                        }

                        @Override
                        public void onAdClicked()
                        {
                            super.onAdClicked();
                            // Each click both reports ACTION_CLICK and counts toward this loader's
                            // reload limit.
                            AdManager.reportAction(context, AdManager.ACTION_CLICK);
                            recordClick();
                        }

                        @Override
                        public void onAdImpression()
                        {
                            super.onAdImpression();
                            AdManager.reportAction(context, AdManager.ACTION_IMPRESSION);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            // The number of ads per batch comes from the stored explore count (default 1), not
            // from batchSize.
            adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), AdManager.getExploreAdsCount(context));

        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }
    }

    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, Context context)
    {
        MediaView mediaView = adView.findViewById(R.id.adMedia);
        // requireNonNull throws NullPointerException if the ad has no media content.
        mediaView.setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));

        TextView headlineView = adView.findViewById(R.id.adHeadline);
        // Headline and advertiser fall back to the sponsored string; the other optional fields are
        // hidden when absent.
        if (nativeAd.getHeadline() != null)
            headlineView.setText(nativeAd.getHeadline());
        else
            headlineView.setText(context.getString(R.string.sponsored));

        TextView bodyView = adView.findViewById(R.id.adBody);
        bodyView.setVisibility(nativeAd.getBody() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getBody() != null)
            bodyView.setText(nativeAd.getBody());

        TextView callToView = adView.findViewById(R.id.adCallToAction);
        callToView.setVisibility(nativeAd.getCallToAction() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getCallToAction() != null)
            callToView.setText(nativeAd.getCallToAction());

        ImageView iconView = adView.findViewById(R.id.advertiserIcon);
        iconView.setVisibility(nativeAd.getIcon() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getIcon() != null)
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());

        TextView priceView = adView.findViewById(R.id.adPrice);
        priceView.setVisibility(nativeAd.getPrice() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getPrice() != null)
            priceView.setText(nativeAd.getPrice());

        RatingBar ratingBar = adView.findViewById(R.id.adRating);
        ratingBar.setVisibility(nativeAd.getStarRating() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getStarRating() != null)
            ratingBar.setRating(nativeAd.getStarRating().floatValue());

        TextView storeView = adView.findViewById(R.id.adStore);
        storeView.setVisibility(nativeAd.getStore() == null ? View.GONE : View.VISIBLE);
        if (nativeAd.getStore() != null)
            storeView.setText(nativeAd.getStore());

        TextView advertiserView = adView.findViewById(R.id.advertiserName);
        advertiserView.setText(nativeAd.getAdvertiser() == null ? context.getString(R.string.sponsored) : nativeAd.getAdvertiser());

        // Assign native ad object to the native view.
        adView.setMediaView(mediaView);
        // Each asset view is registered with the NativeAdView before setNativeAd, so the SDK can
        // attach click and impression tracking to them.
        adView.setHeadlineView(headlineView);
        adView.setBodyView(bodyView);
        adView.setCallToActionView(callToView);
        adView.setIconView(iconView);
        adView.setPriceView(priceView);
        adView.setStarRatingView(ratingBar);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setNativeAd(nativeAd);
    }

    public static void saveSecondaryAdConfig(Context context, JSONObject response)
    {
        try
        {
            JSONObject enabled = response.getJSONObject("secondary_ads_enabled");
            // Stores flags for locations 101 to 106, each true only when its value is 1. A missing
            // key or missing object throws before apply(), so nothing is written and the previous
            // values remain.
            AppPreferences.sharedPreferences(context).edit()
                    .putBoolean("SECONDARY_NATIVE_AD101", enabled.getInt("101") == 1)
                    .putBoolean("SECONDARY_NATIVE_AD102", enabled.getInt("102") == 1)
                    .putBoolean("SECONDARY_NATIVE_AD103", enabled.getInt("103") == 1)
                    .putBoolean("SECONDARY_NATIVE_AD104", enabled.getInt("104") == 1)
                    .putBoolean("SECONDARY_NATIVE_AD105", enabled.getInt("105") == 1)
                    .putBoolean("SECONDARY_NATIVE_AD106", enabled.getInt("106") == 1)
                    .putInt("SECONDARY_ADS_INTERVAL", response.getInt("secondary_ads_interval"))
                    .apply();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Image ads are served before native ones, and taking a native ad triggers another load to
     * refill the queue. Returns null when both queues are empty.
     */
    public AdItem pollAd()
    {
        AdItem data;

        if (imageAds.size() > 0)
        {
            data = new AdItem(imageAds.get(0));
            imageAds.remove(0);
            return data;
        }

        if (nativeAds.size() > 0)
        {
            data = new AdItem(nativeAds.get(0));
            nativeAds.remove(0);

            // keep loading ad
            loadNativeAds();

            return data;
        }

        return null;
    }

    /**
     * type 1 wraps an image ad and type 2 a native ad; getNativeAd returns null for type 1.
     */
    public class AdItem
    {
        private final int type;
        private ImageAd imageAd;
        private NativeAd nativeAd;

        public AdItem(ImageAd ad)
        {
            imageAd = ad;
            type = 1;
        }

        public AdItem(NativeAd ad)
        {
            nativeAd = ad;
            type = 2;
        }

        public int getType()
        {
            return type;
        }

        public NativeAd getNativeAd()
        {
            return nativeAd;
        }
    }


    public interface NativeAdListener
    {
        void onAdLoaded();
    }
}
