/*
 * Reports the device's push token to the backend with a fixed app version, a language string and
 * the advertising id. startTokenRefresh puts the token in an Intent under fcmIdKey and enqueues
 * it. onHandleWork reads the advertising id and sends the request through JsonRequestBuilder. If
 * that send throws, a second send goes out with an empty random_number.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class RefreshTokenService extends JobIntentService
{
    /**
     * Extra key shared by startTokenRefresh, which writes the token, and onHandleWork, which reads
     * it.
     */
    public static String fcmIdKey = "FCM_ID";

    /**
     * Returns the advertising id, or an empty string when the lookup fails, returns no info or
     * yields a null id. A null adInfo makes getId throw, and the inner catch turns that into an
     * empty id.
     */
    private String getAdvertisingId()
    {
        String advertisingId = "";

        AdvertisingIdClient.Info adInfo = null;

        try
        {
            // This lookup blocks, and here it runs on the JobIntentService worker thread rather
            // than the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            adInfo = null;
        }
        try
        {
            String id;
            try {
                id = adInfo.getId();
            } catch (Exception e)
            {
                e.printStackTrace();
                id = "";
            }

            advertisingId = id != null? id : "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return advertisingId;
    }


    private static void enqueueIntent(Context context, Intent intent)
    {
        JobIntentService.enqueueWork(context, RefreshTokenService.class, /* jobId */ 1, intent);
    }

    public static void startTokenRefresh(Context context, String token)
    {
        Intent fcmIntent = new Intent(context.getApplicationContext(), RefreshTokenService.class);
        fcmIntent.putExtra(fcmIdKey, token);

        enqueueIntent(context.getApplicationContext(), fcmIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        try
        {
            // Sent to the backend as random_number; it is empty when the advertising id could not
            // be read.
            String randomNumber = getAdvertisingId();

            // current_version is the fixed value 233, and lang is read from the R.string.lang
            // resource.
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://backend.example/app/apis/android/account/refresh_fcm_id.php")
                    .addParam("current_version", String.valueOf(233))
                    .addParam("fcm_id", intent.getStringExtra(fcmIdKey))
                    .addParam("lang", getString(R.string.lang))
                    .addParam("random_number", randomNumber)
                    .send();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Send again without the advertising id
            try
            {
                // Repeats every parameter except random_number. If this send also throws, the
                // error is printed and the work ends.
                JsonRequestBuilder.create(getApplicationContext())
                        .setUrl("https://backend.example/app/apis/android/account/refresh_fcm_id.php")
                        .addParam("current_version", String.valueOf(233))
                        .addParam("fcm_id", intent.getStringExtra(fcmIdKey))
                        .addParam("lang", getString(R.string.lang))
                        .addParam("random_number", "")
                        .send();
            }
            catch (Exception f)
            {
                f.printStackTrace();
            }
        }
    }
}
