/*
 * Wraps one ad of three kinds with a type code chosen by the caller, so a single list can hold
 * them all. Each constructor sets only its own ad field and leaves the other two null; nothing
 * checks that the type code matches the ad passed in.
 */
package com.daltetec.sestyc.Objects;

import com.daltetec.sestyc.WoiloAds.Objects.ImageAd;
import com.daltetec.sestyc.WoiloAds.Objects.VideoAd;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdContainer {
    private NativeAd nativeAd;
    private ImageAd imageAd;
    private VideoAd videoAd;
    private final int type;

    public AdContainer(NativeAd nativeAd, int type) {
        this.nativeAd = nativeAd;
        this.type = type;
    }

    public AdContainer(ImageAd imageAd, int type) {
        this.imageAd = imageAd;
        this.type = type;
    }

    public AdContainer(VideoAd videoAd, int type) {
        this.videoAd = videoAd;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public VideoAd getVideoAd() {
        return videoAd;
    }
}
