/*
 * Serializable description of one sticker, filled by setters. Unless set, price starts at 0 and
 * both the owned and premium flags start false, while the id, name, thumbnail and creator stay
 * null.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SestycSticker implements Serializable {

    private String stickerId;
    private String stickerName;
    private String stickerThumbnail;
    private int stickerPrice = 0;
    /**
     * Owned and premium are independent flags: setting one does not change the other or the price,
     * so a premium sticker can still be unowned with a price of 0.
     */
    private boolean stickerOwned = false; // default data
    private boolean stickerPremium = false; // default data
    private String stickerCreator;

    public String getStickerCreator() {
        return stickerCreator;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getStickerName() {
        return stickerName;
    }

    public int getStickerPrice() {
        return stickerPrice;
    }

    public String getStickerThumbnail() {
        return stickerThumbnail;
    }

    public boolean isStickerOwned() {
        return stickerOwned;
    }

    public boolean isStickerPremium() {
        return stickerPremium;
    }

    public void setStickerCreator(String stickerCreator) {
        this.stickerCreator = stickerCreator;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public void setStickerOwned(boolean stickerOwned) {
        this.stickerOwned = stickerOwned;
    }

    public void setStickerPremium(boolean stickerPremium) {
        this.stickerPremium = stickerPremium;
    }

    public void setStickerPrice(int stickerPrice) {
        this.stickerPrice = stickerPrice;
    }

    public void setStickerThumbnail(String stickerThumbnail) {
        this.stickerThumbnail = stickerThumbnail;
    }
}
