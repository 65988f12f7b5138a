/*
 * Reports an ad view by posting the ad id and a view level to a remote endpoint, and logs an
 * analytics impression only when the server answers with result 1. The six public methods differ
 * only in the ad class they accept: the plain ones send level "1", and the AtLevel ones send the
 * caller's number as text. Every path goes through sendViewEvent, which returns nothing to the
 * caller, prints parse failures and ignores network errors.
 */
package app.ads.woilo;

import android.content.Context;

import app.push.AnalyticsEvents;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.WoiloAds.Objects.CarouselAd;
import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;

import org.json.JSONObject;

public class AdViewTracker {


    public static void trackCarouselView(Context context, CarouselAd ad) {
        // The plain variant always sends level "1"; trackCarouselViewAtLevel(ctx, ad, 3) would
        // send "3" for the same ad.
        sendViewEvent(context, ad.getAdId(), String.valueOf(1));
    }

    public static void trackCarouselViewAtLevel(Context context, CarouselAd ad, int adViewLevel) {
        sendViewEvent(context, ad.getAdId(), String.valueOf(adViewLevel));
    }

    public static void trackImageView(Context context, ImageAd ad) {
        sendViewEvent(context, ad.getAdId(), String.valueOf(1));
    }

    public static void trackImageViewAtLevel(Context context, ImageAd ad, int adViewLevel) {
        sendViewEvent(context, ad.getAdId(), String.valueOf(adViewLevel));
    }

    public static void trackVideoView(Context context, VideoAd ad) {
        sendViewEvent(context, ad.getAdId(), String.valueOf(1));
    }

    public static void trackVideoViewAtLevel(Context context, VideoAd ad, int adViewLevel) {
        sendViewEvent(context, ad.getAdId(), String.valueOf(adViewLevel));
    }

    /**
     * The level arrives already converted to a string so the three ad classes share one request
     * path.
     */
    private static void sendViewEvent(Context context, String adId, String adLevel) {
        JsonRequestBuilder.create(context)
                .setUrl("https://ads.example/apis/android/ads/ad_viewed.php")
                .addParam("ad_id", adId)
                .addParam("ad_level", adLevel)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            int result = jsonObject.getInt("result");
                            // The impression is logged only on result 1; any other value, or a
                            // response without "result", logs nothing.
                            if (result == 1) {
                                AnalyticsEvents.logWoiloAdImpression(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network errors are dropped: no retry and no impression logged.
                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                })
                .send();
    }
}
