/*
 * A picture frame offered to users, with ID, name, creator, image URL, price, and flags for
 * whether it is owned and whether it is premium. All values are set through setters with no
 * checks.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SestycPictureFrame implements Serializable {

    private String frameId;
    private String frameName;
    private String frameCreator;
    private String frameUrl;
    /**
     * Defaults to 0, and nothing here validates the price.
     */
    private int framePrice;
    /**
     * Both flags start false, so a frame counts as unowned and non-premium until set otherwise.
     */
    private boolean frameOwned = false, framePremium = false;

    public String getFrameCreator() {
        return frameCreator;
    }

    public String getFrameId() {
        return frameId;
    }

    public String getFrameName() {
        return frameName;
    }

    public int getFramePrice() {
        return framePrice;
    }

    public String getFrameUrl() {
        return frameUrl;
    }

    public boolean isFrameOwned() {
        return frameOwned;
    }

    public boolean isFramePremium() {
        return framePremium;
    }

    public void setFrameCreator(String frameCreator) {
        this.frameCreator = frameCreator;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public void setFrameName(String frameName) {
        this.frameName = frameName;
    }

    public void setFrameOwned(boolean frameOwned) {
        this.frameOwned = frameOwned;
    }

    public void setFramePremium(boolean framePremium) {
        this.framePremium = framePremium;
    }

    public void setFramePrice(int framePrice) {
        this.framePrice = framePrice;
    }

    public void setFrameUrl(String frameUrl) {
        this.frameUrl = frameUrl;
    }
}
