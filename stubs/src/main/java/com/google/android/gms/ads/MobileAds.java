// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves:
// a plain stand-in without network; ads load at once and callbacks come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) postMain(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    /** Runs r on the main looper, where the SDK delivers its callbacks. */
    public static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
