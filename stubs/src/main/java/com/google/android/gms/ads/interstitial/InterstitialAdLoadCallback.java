// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: the interstitial load callback.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
