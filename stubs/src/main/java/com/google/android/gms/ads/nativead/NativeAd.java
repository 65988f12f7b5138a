// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: a native ad. Its assets are plain
// texts and a grey image; an impression or a click is reported to the loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final AdListener adListener;
    private boolean impressionRecorded;
    private final MediaContent mediaContent = () -> new ColorDrawable(Color.LTGRAY);

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "A stand-in native ad.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /** Reports the first impression only. */
    public boolean recordImpression(Bundle bundle) {
        if (impressionRecorded) return false;
        impressionRecorded = true;
        if (adListener != null) adListener.onAdImpression();
        return true;
    }

    public void performClick(Bundle bundle) {
        if (adListener != null) adListener.onAdClicked();
    }

    /** Nothing is held by the stand-in's assets. */
    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
