// Stand-in for the Appodeal SDK (com.appodeal.ads), which no registry serves: the native-ad type, only held by
// the app (nothing loads one).
package com.appodeal.ads;

public interface NativeAd {
}
