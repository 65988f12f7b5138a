// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: the events of a shown full-screen ad.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdImpression() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdClicked() {}
}
