// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: the old native-ad type, only held by the app.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
