/*
 * Posts to the server that an ad was watched, taking the ad id and numeric type from the queued
 * Intent and sending the type as a name; the service stops on either response.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

public class AdsWatchedService extends JobIntentService {


    @Override
    protected void onHandleWork(@NonNull Intent intent) {


        // A missing "ads_type" extra reads as 0 and is sent as "moment_ads".
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://service.example/service/apis/android/ads/ads_watched_script.php")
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
     * Only 0 and 1 have names; every other value sends an empty string.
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
