// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves:
// the common part of its full-screen ads (interstitial, rewarded, app open), which has no class of its own
// in the SDK. show() puts a plain full-screen "Ad" dialog on the activity; a tap (or any dismissal) closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public abstract class StandInFullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Shows the ad; whileShown runs once it is on screen (a rewarded ad grants its reward there). */
    protected void showFullScreen(Activity activity, Runnable whileShown) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (activity == null || activity.isFinishing()) {
            if (callback != null)
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad can not be shown: no activity.", "com.google.android.gms.ads"));
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (whileShown != null) whileShown.run();
    }
}
