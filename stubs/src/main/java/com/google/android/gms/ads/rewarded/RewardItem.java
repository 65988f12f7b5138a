// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads >= 20), which no registry here serves: the reward a rewarded ad grants.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
