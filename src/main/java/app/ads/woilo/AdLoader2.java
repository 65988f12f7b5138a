/*
 * Requests one ad of the chosen kind from a remote endpoint and passes either the built ad object
 * or a failure reason to a listener. Callers set the kind with withAdType and the listener with
 * withListener, then call load. The loading flag is raised at the start of load and lowered by
 * whichever path ends it: a response, a network error, or an exception while sending. release
 * clears the context and listener, so a response that arrives later reaches no one.
 */
package app.ads.woilo;

import android.content.Context;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.WoiloAds.Objects.CarouselAd;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;

import org.json.JSONObject;

public class AdLoader2 {

    /**
     * Not final because release sets it to null.
     */
    private Context context;
    private final UserPrefs userPrefs;
    /**
     * May be null at any point, so every callback path checks it before use.
     */
    private AdLoadListener listener;
    // 101 = image, 102 = video, 103 = carousel
    private int adType = 101;
    /**
     * True only between a load call and its response, error or send exception; it does not stop a
     * second overlapping load.
     */
    private boolean loading = false;

    public AdLoader2(Context context) {
        this.context = context;
        this.userPrefs = new UserPrefs(context);
    }

    public static AdLoader2 create(Context context) {
        return new AdLoader2(context);
    }

    public void release() {
        context = null;
        listener = null;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The callbacks read adType when the response arrives, not when the request is sent, so
     * calling withAdType in between changes which object is built and which type a failure
     * reports.
     */
    public void load() {
        loading = true;
        try {
            JsonRequestBuilder.create(context)
                    .setUrl("https://ads.example/apis/android/ads/request_ad.php")
                    .addParam("ad_type", String.valueOf(adType))
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            loading = false;
                            // loading is already cleared above, so a released loader still shows
                            // as idle.
                            if (listener == null) return;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                // Any result other than 1 is reported as no fill, with no ad data
                                // read.
                                if (result == 1) {
                                    // With result 1 but an adType outside the three handled
                                    // values, no callback fires at all.
                                    if (adType == 101) {
                                        listener.onImageLoaded(new ImageAd(context, jsonObject.getJSONObject("ad_data")));
                                    } else if (adType == 102) {
                                        listener.onVideoLoaded(new VideoAd(context, jsonObject.getJSONObject("ad_data")));
                                    } else if (adType == 103) {
                                        listener.onCarouselLoaded(new CarouselAd(context, jsonObject.getJSONObject("ad_data")));
                                    }
                                } else {
                                    listener.onAdFailed("No fill for ad", adType);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Covers unparseable JSON, missing "result" or "ad_data" keys, and
                                // exceptions thrown while building the ad object.
                                listener.onAdFailed("Unknown error", adType);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            loading = false;
                            if (listener != null) {
                                listener.onAdFailed("500 Error", adType);
                            }
                        }
                    })
                    .send();
        } catch (Exception e) {
            // A failure while building or sending the request is reported with the same reason as
            // a network error.
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onAdFailed("500 Error", adType);
            }
        }
    }

    public AdLoader2 withAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public AdLoader2 withListener(AdLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public interface AdLoadListener {
        void onCarouselLoaded(CarouselAd ad);
        void onVideoLoaded(VideoAd ad);
        void onAdFailed(String reason, int adType);
        void onImageLoaded(ImageAd ad);
    }
}
