/*
 * Reports in the background that an ad was shown. sendAdsDisplayed puts the ad id and numeric type
 * into an Intent and queues it with JobIntentService; onHandleWork later posts both to the server,
 * turning the type into a name, and stops the service on either response.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

public class AdsDisplayedService extends JobIntentService {


    /**
     * JobIntentService needs one fixed job id per service class, so every enqueue here uses 2002.
     */
    private static void enqueueDisplayedJob(Context context, Intent work) {
        enqueueWork(context, AdsDisplayedService.class, 2002, work);
    }


    public static void sendAdsDisplayed(Context c, String adsId, int adsType) {


        // The application context keeps the queued work from holding on to a caller such as an
        // Activity.
        Intent adsDisplayedIntent = new Intent(c.getApplicationContext(), AdsDisplayedService.class);
        adsDisplayedIntent.putExtra("ads_id", adsId);
        adsDisplayedIntent.putExtra("ads_type",adsType);
        enqueueDisplayedJob(c.getApplicationContext(),adsDisplayedIntent);



    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {


        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/service/apis/android/ads/ads_displayed_script.php")
                .addParam("ads_id", intent.getStringExtra("ads_id"))
                .addParam("ads_type", adsTypeName(intent.getIntExtra("ads_type", 0)))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        stopSelf();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        stopSelf();
                    }
                }).send();

    }

    /**
     * Maps 0 to "moment_ads", 1 to "explore_ads" and any other value to an empty string; a missing
     * "ads_type" extra reads as 0, so it counts as moment ads.
     */
    private String adsTypeName(int adsType) {
        switch (adsType) {
            case 0:
                return "moment_ads";
            case 1:
                return "explore_ads";
            default:
                return "";
        }
    }
}
