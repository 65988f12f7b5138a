/*
 * A serializable holder for one gallery item's image URL, video URL, sender name and integer type,
 * all set through plain setters.
 */
package com.daltetec.sestyc.Activities.Messaging.Model;

import java.io.Serializable;

public class ShowImagesObject implements Serializable {
    String imageUrl, videoUrl, senderName;

    /**
     * Stored as given by setType; nothing in this class checks or interprets it.
     */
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
