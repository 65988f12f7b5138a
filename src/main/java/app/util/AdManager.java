/*
 * Keeps queues of loaded ads: native ads from Google Mobile Ads, plus image, video and carousel
 * ads from AdLoader2. These arrive through onNativeAdLoaded or adsListener, which append them and
 * notify the AdLoadedListener. takeNextAd tops up empty queues, then hands out and dequeues one ad
 * in the order video, carousel, image, native, recording non-native ids in shownAdIds so they are
 * not queued again. A type whose load fails stays disabled until reset() re-enables all types,
 * forgets shown ids and reloads empty queues. Ads arrive through callbacks, so takeNextAd can only
 * hand out what the lists hold when it runs.
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.Objects.AdViewBinder;
import com.daltetec.sestyc.Objects.StoryAd;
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

import app.ads.woilo.AdLoader2;
import app.ads.woilo.AdViewTracker;

public class AdManager {

    /**
     * Called after each ad is added to a queue; while it is null, loaded ads are stored without
     * any notification.
     */
    private AdLoadedListener listener;

    /**
     * Counts native ad clicks for the life of this instance; reset() does not clear it.
     */
    private int adClickCount = 0;

    /**
     * Queues consumed from index 0 by takeNextAd; getStoryAds reads the image, video and carousel
     * queues without removing anything.
     */
    private final ArrayList<NativeAd> nativeAds = new ArrayList<>();
    private final ArrayList<ImageAd> imageAds = new ArrayList<>();
    private final ArrayList<VideoAd> videoAds = new ArrayList<>();
    private final ArrayList<CarouselAd> carouselAds = new ArrayList<>();

    /**
     * Ids handed out or removed; the AdLoader2 callbacks drop any incoming ad whose id is here, so
     * a reload cannot bring it back. Only reset() clears it, and native ads are never checked
     * against it.
     */
    private final ArrayList<String> shownAdIds = new ArrayList<>();

    private Context context;

    /**
     * Each flag is set to false by onAdFailed for its type code and back to true only by reset();
     * a disabled type's load method returns without requesting anything.
     */
    private boolean imageAdsEnabled = true;
    private boolean videoAdsEnabled = true;
    private boolean carouselAdsEnabled = true;

    public AdManager(Context context){
        this.context = context;
    }

    /**
     * Requests one ad of type 101 from AdLoader2; the result comes back through adsListener, and a
     * failure with code 101 turns off further image loads.
     */
    private void loadImageAd() {
        if (!imageAdsEnabled){
            return;
        }
        logAd("loading image_ad");
        AdLoader2.create(context)
                .withAdType(101)
                .withListener(adsListener)
                .load();
    }

    /**
     * Loads every ad type whose list is currently empty.
     *
     */
    private void loadMissingAds(){
        // Nothing tracks requests in flight, so every call that finds a queue empty sends a new
        // request for that type.
        if (nativeAds.size() == 0){
            loadNativeAds();
        }
        if (imageAds.size() == 0){
            loadImageAd();
        }
        if (videoAds.size() == 0){
            loadVideoAd();
        }
        if (carouselAds.size() == 0){
            loadCarouselAd();
        }
    }

    /**
     * Shared by every AdLoader2 request. Each loaded callback appends the ad only if its id is
     * neither in shownAdIds nor already queued, and notifies the listener only when it appends.
     */
    AdLoader2.AdLoadListener adsListener = new AdLoader2.AdLoadListener() {
        @Override
        public void onCarouselLoaded(CarouselAd ad) {
            logAd("carousel_ad loaded");
            // shownAdIds stops ads that were already handed out; isNewCarouselAd stops duplicates
            // that are still waiting in the queue.
            if (!shownAdIds.contains(ad.getAdId())) {
                if (isNewCarouselAd(ad)) {
                    carouselAds.add(ad);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        }

        @Override
        public void onVideoLoaded(VideoAd ad) {
            logAd("video_ad loaded");
            if (!shownAdIds.contains(ad.getAdId())) {
                if (isNewVideoAd(ad)) {
                    videoAds.add(ad);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        }

        // The failure code selects the type to disable, matching the type codes 101, 102 and 103
        // passed by the load methods; any other code changes nothing.
        @Override
        public void onAdFailed(String reason, int code) {
            if (code == 102){
                videoAdsEnabled = false;
                logAd("video_ad not filled("+ reason +")");
            }
            if (code == 101){
                imageAdsEnabled = false;
                logAd("image_ad not filled("+ reason +")");
            }
            if (code == 103){
                carouselAdsEnabled = false;
                logAd("carousel_ad not filled("+ reason +")");
            }
        }

        @Override
        public void onImageLoaded(ImageAd ad) {

            logAd("image_ad loaded");
            if (!shownAdIds.contains(ad.getAdId())){
                if (isNewImageAd(ad)){
                    imageAds.add(ad);
                    if (listener != null){
                        listener.onAdLoaded();
                    }
                }
            }


        }
    };

    /**
     * Compares ids with equals against every queued carousel ad and yields true for an empty
     * queue; isNewImageAd and isNewVideoAd run the same scan on their own lists.
     */
    private boolean isNewCarouselAd(CarouselAd ad) {

        for (int count = 0; count < carouselAds.size(); count++){
            if (carouselAds.get(count).getAdId().equals(ad.getAdId())){
                return false;
            }
        }
        return true;
    }

    private boolean isNewImageAd(ImageAd ad){

        for (int count = 0; count < imageAds.size(); count++){
            if (imageAds.get(count).getAdId().equals(ad.getAdId())){
                return false;
            }
        }
        return true;
    }

    private boolean isNewVideoAd(VideoAd ad){

        for (int count = 0; count < videoAds.size(); count++){
            if (videoAds.get(count).getAdId().equals(ad.getAdId())){
                return false;
            }
        }
        return true;
    }

    /**
     * Same as the constructor; since setListener and loadAds return this, callers can chain
     * create(context).setListener(l).loadAds().
     */
    public static AdManager create(Context context){
        return new AdManager(context);
    }

    //Load native ads, i.e admod's inlist ads
    private void loadNativeAds(){
        // Requests up to three native ads in one call, using the unit id from app.ads.AdManager;
        // each ad arrives through onNativeAdLoaded. Load failures are ignored and do not disable
        // native loading.
        try {
            AdLoader adLoader = new AdLoader.Builder(context, app.ads.AdManager.getNativeAdUnitId()).forNativeAd(
                    ad -> onNativeAdLoaded(ad)).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                }
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Every click reports action 102; once adClickCount passes the limit, each
                    // further click also reports 1001. With a limit of 3, clicks 1 to 3 report
                    // only 102, and from click 4 on both are sent.
                    app.ads.AdManager.reportAction(context, 102);
                    adClickCount++;
                    if (adClickCount > app.ads.AdManager.getAdmobClickLimit(context)){
                        app.ads.AdManager.reportAction(context, 1001);
                    }
                }
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    app.ads.AdManager.reportAction(context, 101);
                }
            }).withNativeAdOptions(new NativeAdOptions.Builder()
                    // Methods in the NativeAdOptions.Builder class can be
                    // used here to specify individual options settings.
                    .build()).build();
            adLoader.loadAds(new AdRequest.Builder().build(), 3);
        } catch (OutOfMemoryError | Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Native ads are appended without the duplicate and shown-id checks that the other types get.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        logAd("admob_ad loaded");
        nativeAds.add(nativeAd);
        if (listener != null){
            listener.onAdLoaded();
        }
    }

    public interface AdLoadedListener{
        void onAdLoaded();
    }

    //Loads a video ad
    private void loadVideoAd() {
        if (!videoAdsEnabled){
            return;
        }
        logAd("loading video_ad");
        AdLoader2.create(context)
                .withAdType(102)
                .withListener(adsListener)
                .load();
    }

    //Ad manupulation methods, i.e removing ads from list and resetting ads

    public void removeAd(String adId){
        // The id is marked as shown first, so even an id found in no queue is blocked from later
        // loads. Only the first match is removed, searching video, then carousel, then image;
        // native ads are never matched here.
        shownAdIds.add(adId);

        try {

            for (int i = 0; i < videoAds.size(); i++){
                if (videoAds.get(i).getAdId().equals(adId)){
                    videoAds.remove(i);
                    return;
                }
            }

            for (int i = 0; i < carouselAds.size(); i++){
                if (carouselAds.get(i).getAdId().equals(adId)){
                    carouselAds.remove(i);
                    return;
                }
            }

            for (int i = 0; i < imageAds.size(); i++){
                if (imageAds.get(i).getAdId().equals(adId)){
                    imageAds.remove(i);
                    return;
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Calls removeAd for each id in order; an id that repeats removes nothing more after its first
     * match.
     */
    public void removeAds(ArrayList<String> adIds) {

        for (int i = 0; i < adIds.size(); i++){
            removeAd(adIds.get(i));
        }
    }

    /**
     * Clearing the disabled flags and shown ids before loading lets loadMissingAds request every
     * empty type again, and ads shown earlier may be queued again.
     */
    public void reset() {

        carouselAdsEnabled = true;
        videoAdsEnabled = true;
        imageAdsEnabled = true;

        shownAdIds.clear();
        loadMissingAds();
    }

    /**
     * Replaces any earlier listener and returns this for chaining.
     */
    public AdManager setListener(AdLoadedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The first non-empty queue in the order video, carousel, image, native supplies the ad;
     * returns null when all four are empty.
     */
    public AdViewBinder takeNextAd() {
        //load missing ads first, then take the next available one
        loadMissingAds();

        if (videoAds.size() > 0){
            logAd("video_ad added to list");
            shownAdIds.add(videoAds.get(0).getAdId());
            AdViewTracker.trackVideoView(context, videoAds.get(0));
            AdViewBinder result = new AdViewBinder(videoAds.get(0));
            // The binder is created before removeAd drops the ad from its queue, so it still holds
            // the ad afterwards.
            removeAd(videoAds.get(0).getAdId());
            return result;
        }

        if (carouselAds.size() > 0){
            logAd("carousel_ad added to list");
            shownAdIds.add(carouselAds.get(0).getAdId());
            AdViewTracker.trackCarouselView(context, carouselAds.get(0));
            AdViewBinder result = new AdViewBinder(carouselAds.get(0));
            removeAd(carouselAds.get(0).getAdId());
            return result;

        }

        if (imageAds.size() > 0){
            logAd("image_ad added to list");
            shownAdIds.add(imageAds.get(0).getAdId());
            AdViewTracker.trackImageView(context, imageAds.get(0));
            AdViewBinder result = new AdViewBinder(imageAds.get(0));
            removeAd(imageAds.get(0).getAdId());
            return result;
        }

        if (nativeAds.size() > 0){
            logAd("admob_ad added to list");
            // Native ads leave the queue directly and are not added to shownAdIds.
            AdViewBinder result = new AdViewBinder(nativeAds.get(0));
            nativeAds.remove(0);
            return result;
        }

        return null;
    }

    /**
     * Fills story slots from queued video, then carousel, then image ads, without dequeuing or
     * tracking them; native ads are not used. With postCount posts there are postCount-1 entities
     * and one ad fewer than that. For example, postCount 5 gives 4 entities and at most 3 ads, and
     * any postCount below 3 gives an empty list.
     */
    public ArrayList<StoryAd> getStoryAds(int postCount){

        int entitiesCount = postCount-1;

        ArrayList<StoryAd> ads = new ArrayList<>();

        if (entitiesCount < 2){
            return ads;
        }
        int adsCount = entitiesCount-1;

        for (int i = 0; i < videoAds.size(); i++){
            ads.add(new StoryAd(videoAds.get(i)));
            // Returning as soon as adsCount is reached caps the result even when more ads are
            // queued.
            if (ads.size() >= adsCount){
                return ads;
            }
        }

        for (int i = 0; i < carouselAds.size(); i++){
            ads.add(new StoryAd(carouselAds.get(i)));
            if (ads.size() >= adsCount){
                return ads;
            }
        }

        for (int i = 0; i < imageAds.size(); i++){
            ads.add(new StoryAd(imageAds.get(i)));
            if (ads.size() >= adsCount){
                return ads;
            }
        }

        return ads;
    }

    /**
     * Unlike loadMissingAds, this requests every enabled type whatever the queues hold; native ads
     * are always requested.
     */
    public AdManager loadAds() {

        loadNativeAds();
        loadImageAd();
        loadVideoAd();
        loadCarouselAd();

        return this;

    }

    /**
     * Requests type 103 through the shared adsListener; it is skipped after a carousel failure
     * until reset().
     */
    private void loadCarouselAd(){
        if (!carouselAdsEnabled){
            return;
        }
        logAd("loading carousel_ad");
        AdLoader2.create(context)
                .withAdType(103)
                .withListener(adsListener)
                .load();
    }

    // logging is switched off
    private void logAd(String s){
    }

}
