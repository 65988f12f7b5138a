/*
 * When Firebase issues a new FCM token, stores it in the default preferences as "token" and in the
 * "sestyc" preferences as "fcm_token", then sends a local "send_token" broadcast carrying it to
 * any in-app receivers.
 */
package com.daltetec.sestyc.Services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String FCM_token = FirebaseInstanceId.getInstance().getToken();
        String msg = "FCM Registration Token: " + FCM_token;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("token", FCM_token);
        editor.apply();

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("sestyc", MODE_PRIVATE).edit();
        sharedPreferencesEditor.putString("fcm_token", FCM_token);
        // commit() writes synchronously, so this copy is on disk before the broadcast below is
        // sent.
        sharedPreferencesEditor.commit();

        // Only receivers registered with LocalBroadcastManager for action "send_token" get this;
        // the token is in the "token" extra.
        Intent registrationComplete = new Intent("send_token");
        registrationComplete.putExtra("token", FCM_token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
