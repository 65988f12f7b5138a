/*
 * One coin top-up choice with its coin amount, bonus, purchase ID, an optional store SkuDetails
 * and a type code, plus a selected flag for the picker.
 */
package com.daltetec.sestyc.Objects;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

public class SestycCoinTopupObject implements Serializable {
    private int coinCount;
    /**
     * Defaults to 0, so a choice with no bonus needs no setter call.
     */
    private int coinCountBonus = 0;
    /**
     * Starts as an empty string, so the getter returns non-null until a setter stores null.
     */
    private String purchaseId = "";
    /**
     * Stays null unless setSkuDetails runs, so readers should check for null before using it.
     */
    private SkuDetails skuDetails = null;
    /**
     * The type defaults to 101 when setTopUpType is never called.
     */
    private int topUpType = 101;
    boolean isSelected;

    public int getCoinCount() {
        return coinCount;
    }

    public int getCoinCountBonus() {
        return coinCountBonus;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public int getTopUpType() {
        return topUpType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public void setCoinCountBonus(int coinCountBonus) {
        this.coinCountBonus = coinCountBonus;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public void setTopUpType(int topUpType) {
        this.topUpType = topUpType;
    }
}
