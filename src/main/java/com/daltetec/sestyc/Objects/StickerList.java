/*
 * Holds the details of a single sticker (creator, id, name, price and thumbnail), each a String
 * stored and returned unchanged through its setter and getter.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class StickerList implements Serializable {

    /**
     * Fields are package-private and null until set; the price is plain text, so any numeric
     * handling is left to the caller.
     */
    String stickerCreator, stickerId, stickerName, stickerPrice, stickerThumbnail;

    public String getStickerCreator() {
        return stickerCreator;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getStickerPrice() {
        return stickerPrice;
    }

    public String getStickerThumbnail() {
        return stickerThumbnail;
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

    public void setStickerPrice(String stickerPrice) {
        this.stickerPrice = stickerPrice;
    }

    public void setStickerThumbnail(String stickerThumbnail) {
        this.stickerThumbnail = stickerThumbnail;
    }
}
