/*
 * Holds one gallery item as a Serializable value: an image URL, a video URL, a sender name and an
 * int type, each read and set through plain accessors. Because it is Serializable, it can travel
 * in Intent or Bundle extras.
 */
package com.daltetec.sestyc;

import java.io.Serializable;

public class ShowImagesObject implements Serializable {

    String imageUrl;
    String senderName;
    String videoUrl;

    int type;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
