// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: the view a native ad is shown in.
// setNativeAd records the impression and makes the registered asset views report clicks.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        for (View view : assetViews)
            view.setOnClickListener(v -> nativeAd.performClick(null));
        nativeAd.recordImpression(null);
    }

    private void addAssetView(View view) {
        if (view != null && !assetViews.contains(view)) assetViews.add(view);
    }

    public void setMediaView(MediaView view) { addAssetView(view); }

    public void setHeadlineView(View view) { addAssetView(view); }

    public void setBodyView(View view) { addAssetView(view); }

    public void setCallToActionView(View view) { addAssetView(view); }

    public void setIconView(View view) { addAssetView(view); }

    public void setPriceView(View view) { addAssetView(view); }

    public void setStarRatingView(View view) { addAssetView(view); }

    public void setStoreView(View view) { addAssetView(view); }

    public void setAdvertiserView(View view) { addAssetView(view); }
}
