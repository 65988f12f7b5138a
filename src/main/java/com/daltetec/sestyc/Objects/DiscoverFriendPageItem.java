/*
 * Pairs one discover entry with the fragment that shows it and with optional ad slots. The JSON
 * constructor builds a user entry with a DiscoverCard and itemType 0. The two-string constructor
 * builds a closing entry with a DiscoverFinishedCard and itemType 1. The two ad fields, one from
 * each ad library, start null and are filled later by setters; adsDisplayed is a one-way flag.
 */
package com.daltetec.sestyc.Objects;

import androidx.fragment.app.Fragment;

import com.appodeal.ads.NativeAd;
import com.daltetec.sestyc.Activities.Main.discover.DiscoverCard;
import com.daltetec.sestyc.Activities.Main.discover.DiscoverFinishedCard;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFriendPageItem implements Serializable {

    /**
     * Each item creates its own fragment instance, so no two items share one; no entry data is
     * passed to the fragment here.
     */
    private Fragment fragment;
    private DiscoverFriendObjects discoverFriendObjects;
    // 0 = user card, 1 = finished card
    private int itemType;
    private NativeAd nativeAd;
    private UnifiedNativeAd unifiedNativeAd;
    private boolean adsDisplayed = false;

    /**
     * If parsing throws JSONException, it propagates before itemType or fragment is set, so no
     * partly built item is returned.
     */
    public DiscoverFriendPageItem(JSONObject jsonObject) throws JSONException {
        discoverFriendObjects = new DiscoverFriendObjects(jsonObject);
        itemType = 0;
        fragment = new DiscoverCard();
    }

    public DiscoverFriendPageItem(String finishTitle, String finishMessage) {
        discoverFriendObjects = new DiscoverFriendObjects(finishTitle, finishMessage);
        itemType = 1;
        fragment = new DiscoverFinishedCard();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public DiscoverFriendObjects getDiscoverFriendObjects() {
        return discoverFriendObjects;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getItemType() {
        return itemType;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public boolean isAdsDisplayed() {
        return adsDisplayed;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }

    /**
     * Never reset to false, so once marked the item reports its ads as shown for the rest of its
     * life.
     */
    public void markAdsDisplayed() {
        adsDisplayed = true;
    }

    /**
     * The two ad slots are set independently; nothing here stops both, or neither, from being
     * filled.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }


}
