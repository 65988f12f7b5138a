/*
 * Keeps three queues of ready ads (native ads from the Google Mobile Ads AdLoader, plus image and
 * video ads from AdLoader2) and hands them out one at a time in a waterfall order stored in
 * preferences. start fetches the server config and begins all three loads. Each nextAd call walks
 * the order and takes the head of the first queue that has an ad, and that take calls refillAds to
 * top the queues back up toward the stored stack limit. The image and video requests share
 * adLoadListener, which drops ads whose IDs were already handed out and turns a type off when its
 * loader reports a failure.
 */
package app.launch;

import app.ads.AdManager;
import app.ads.woilo.AdLoader2;
import app.ads.woilo.AdViewTracker;
import app.util.AppPreferences;
import app.util.JsonRequestBuilder;

import android.content.Context;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.AdContainer;
import com.daltetec.sestyc.WoiloAds.Objects.CarouselAd;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalrerixAdLoader {
    /**
     * Each list works as a first-in, first-out queue: loads append at the end and takeAd reads and
     * removes index 0.
     */
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private final ArrayList<ImageAd> imageAds = new ArrayList<>();
    private final ArrayList<VideoAd> videoAds = new ArrayList<>();
    /**
     * IDs of image and video ads already handed out; nothing here removes from it, so an ID that a
     * later load returns again is not queued. Native ads are never recorded.
     */
    private final ArrayList<String> shownAdIds = new ArrayList<>();
    private Context context;
    /**
     * Cleared by adLoadListener.onAdFailed; once false, loadImageAd or loadVideoAd returns without
     * starting a request.
     */
    private boolean imageAdsEnabled = true;
    private boolean videoAdsEnabled = true;
    /**
     * Counts native loads actually started; refillAds stops starting native loads once this
     * reaches AdManager.getAdmobReloadLimit.
     */
    private int adLoadCount = 0;
    /**
     * Incremented only by recordFailure, which the native ad's click callback calls.
     */
    private int loadFailures = 0;
    private AdLoader adLoader;
    private AdLoader2 imageAdRequest;
    private AdLoader2 videoAdRequest;

    public JalrerixAdLoader(Context context) {
        this.context = context;
    }

    private void recordFailure() {
        loadFailures++;
        // The comparison is strict: with a limit of 3, the fourth and every later call reports
        // action 1001.
        if (loadFailures > AdManager.getAdmobClickLimit(context)) AdManager.reportAction(context, 1001);
    }

    /**
     * Per-type cap on queued ads, read from the stored config with a default of 5. A null context,
     * as after release, gives 0, so every size check treats the queues as full and no load starts.
     */
    private int getStackLimit() {
        if (context == null) return 0;
        return AppPreferences.sharedPreferences(context).getInt("JALRERIX_AD_STACK_LIMIT", 5);
    }

    /**
     * One listener serves both the image and the video AdLoader2 requests.
     */
    AdLoader2.AdLoadListener adLoadListener = new AdLoader2.AdLoadListener() {
        @Override
        public void onVideoLoaded(VideoAd videoAd) {
            // Only IDs already handed out are filtered; the queue itself is not checked for an ID
            // that is queued but not yet shown.
            if (!shownAdIds.contains(videoAd.getAdId())) videoAds.add(videoAd);
        }

        @Override
        public void onImageLoaded(ImageAd imageAd) {
            if (!shownAdIds.contains(imageAd.getAdId())) imageAds.add(imageAd);
        }

        // Carousel ads have no queue here, so they are dropped.
        @Override
        public void onCarouselLoaded(CarouselAd carouselAd) {

        }

        // The flag is not set back to true anywhere here, so later refills skip that type.
        @Override
        public void onAdFailed(String adId, int type) {
            // 102 = video loader, 101 = image loader
            if (type == 102) videoAdsEnabled = false;
            if (type == 101) imageAdsEnabled = false;
        }
    };

    /**
     * The native adLoader is not touched here. Native ads that arrive later are destroyed by
     * addNativeAd because the context is null.
     */
    public void release() {
        if (imageAdRequest != null) imageAdRequest.release();
        if (videoAdRequest != null) videoAdRequest.release();
        // Queued native ads are destroyed before the list is cleared, since removing them from the
        // list alone would not release them.
        for (NativeAd nativeAd : nativeAds) nativeAd.destroy();
        nativeAds.clear();

        // With context null, getStackLimit returns 0, so refills stop starting loads.
        context = null;
    }

    /**
     * Walks the waterfall codes in order and returns the first ad found. For example, with
     * "[104,103,101]", an empty video queue and one image ad, it returns that image ad as type
     * 103. It returns null when every listed queue is empty, when no code matches a queue, or when
     * the stored text is not a JSON array of ints.
     */
    public AdContainer nextAd() {
        String waterFallOrder = getWaterfallOrder();

        try {
            // The order is parsed on every call, so a config saved by fetchConfig applies to the
            // next call.
            JSONArray orders = new JSONArray(waterFallOrder);
            for (int i = 0; i < orders.length(); i++) {
                int type = orders.getInt(i);
                AdContainer ad = takeAd(type);
                if (ad != null) return ad;
            }
        } catch (JSONException e) { e.printStackTrace(); }

        return null;
    }

    public void start() {
        fetchConfig();
        loadNativeAd();
        loadImageAd();
        loadVideoAd();
    }

    /**
     * The order the server sent last (saveConfig); until then video (104), then image (103), then
     * native (101).
     */
    private String getWaterfallOrder() {
        return AppPreferences.sharedPreferences(context).getString("JALRERIX_AD_WATERFALL", "[104,103,101]");
    }

    // 101 = AdMob native ad, 103 = image ad, 104 = video ad
    private AdContainer takeAd(int type) {
        if (type == 101) {
            if (nativeAds.size() > 0) {
                AdContainer ad = new AdContainer(nativeAds.get(0), 101);
                nativeAds.remove(0);
                // refillAds runs after the removal so its size checks see the shorter queue.
                refillAds();
                return ad;
            }
        } else if (type == 103) {
            if (imageAds.size() > 0) {
                // The ID is recorded before the ad leaves the queue, so a later load that returns
                // the same ID is dropped.
                shownAdIds.add(imageAds.get(0).getAdId());
                AdViewTracker.trackImageViewAtLevel(context, imageAds.get(0), 2);
                AdContainer ad = new AdContainer(imageAds.get(0), 103);
                imageAds.remove(0);
                refillAds();
                return ad;
            }
        } else if (type == 104) {
            if (videoAds.size() > 0) {
                shownAdIds.add(videoAds.get(0).getAdId());
                AdViewTracker.trackVideoViewAtLevel(context, videoAds.get(0), 2);
                AdContainer ad = new AdContainer(videoAds.get(0), 104);
                videoAds.remove(0);
                refillAds();
                return ad;
            }
        }
        return null;
    }

    /**
     * Passed to forNativeAd and runs once for each loaded ad.
     */
    private void addNativeAd(NativeAd nativeAd) {
        if (context != null) nativeAds.add(nativeAd);
        else nativeAd.destroy();
    }

    private void loadNativeAd() {
        // Only one native load runs at a time; a call made during loading does nothing and is not
        // counted in adLoadCount.
        if (adLoader != null && adLoader.isLoading()) return;

        // Both AdManager checks must pass. The count rises before the build, so a build that
        // throws OutOfMemoryError is still counted.
        if (AdManager.isAvailableForAds(context, 0) && AdManager.getHomeAdsCount(context) != 0) {
            adLoadCount++;

            try {
                adLoader = new AdLoader.Builder(context, AdManager.getNativeAdUnitId())
                        .forNativeAd(this::addNativeAd)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                                // Report the impression
                                AdManager.reportAction(context, 101);
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AdManager.reportAction(context, 102);
                                // Count clicks against the AdMob click limit
                                recordFailure();
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
                // The number of ads requested comes from getExploreAdsCount, not the stack limit,
                // and addNativeAd queues each ad without a size check.
                adLoader.loadAds(new AdRequest.Builder().build(), AdManager.getExploreAdsCount(context));
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * On success the response goes to saveConfig; on error the stored or default limit and order
     * stay in use.
     */
    private void fetchConfig() {
        JsonRequestBuilder.create(context)
                .setUrl("https://service.example/app/apis/android/jalrerix/jalrerix_ad_config.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        saveConfig(response);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        // No error handling for this request
                    }
                })
                .send();
    }

    private void loadImageAd() {
        if (!imageAdsEnabled) return;
        // A queue at or above the limit skips the request. With the default of 5, no image request
        // starts while 5 or more image ads are queued.
        if (imageAds.size() >= getStackLimit()) return;
        // A request still in flight is left alone; otherwise a new AdLoader2 replaces the old
        // reference.
        if (imageAdRequest != null && imageAdRequest.isLoading()) return;

        // 101 here is AdLoader2's image loader code from adLoadListener, not takeAd's image code
        // 103.
        imageAdRequest = AdLoader2.create(context)
                .withAdType(101)
                .withListener(adLoadListener);
        imageAdRequest.load();
    }

    private void loadVideoAd() {
        if (!videoAdsEnabled) return;
        if (videoAds.size() >= getStackLimit()) return;
        if (videoAdRequest != null && videoAdRequest.isLoading()) return;

        // 102 is AdLoader2's video loader code, matching the check in adLoadListener.onAdFailed.
        videoAdRequest = AdLoader2.create(context)
                .withAdType(102)
                .withListener(adLoadListener);
        videoAdRequest.load();
    }

    private void refillAds() {
        // Returns early only when all three queues are full; otherwise each loader applies its own
        // checks, so a full queue is skipped there.
        if (nativeAds.size() >= getStackLimit() && imageAds.size() >= getStackLimit() && videoAds.size() >= getStackLimit()) return;

        // Native reloads are capped by adLoadCount; the image and video loads below have no such
        // cap here.
        if (adLoadCount < AdManager.getAdmobReloadLimit(context)) loadNativeAd();

        loadImageAd();
        loadVideoAd();
    }

    private void saveConfig(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // Both fields are read while the edit is still being built, so a missing field or bad
            // JSON throws before apply and neither stored value changes. The waterfall is stored
            // as text and parsed later by nextAd.
            AppPreferences.sharedPreferences(context).edit()
                    .putInt("JALRERIX_AD_STACK_LIMIT", data.getInt("stack_limit"))
                    .putString("JALRERIX_AD_WATERFALL",  data.getString("waterfall"))
                    .apply();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
