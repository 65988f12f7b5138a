// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: native-ad options (none are used).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
