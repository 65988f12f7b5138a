/*
 * A gift item with ID, name, image URL and price, filled through setters. The string fields stay
 * null until set.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SestycGift implements Serializable {

    /**
     * The price starts at 0 until setGiftPrice runs.
     */
    private int giftPrice = 0;
    private String giftId;
    private String giftName;
    private String giftUrl;

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftPrice(int giftPrice) {
        this.giftPrice = giftPrice;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }
}
