/*
 * Holds one gallery media entry: sender name and picture, a timestamp, and an image URL and a
 * video URL. Every field has a setter, but only the two URLs have getters.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class Gallery implements Serializable {

    /**
     * All fields are package-private, so classes in this package can read the sender and timestamp
     * fields directly despite the missing getters.
     */
    String senderDisplayName, senderDisplayPicture, timeStamp, imageUrl, videoUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public void setSenderDisplayPicture(String senderDisplayPicture) {
        this.senderDisplayPicture = senderDisplayPicture;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
