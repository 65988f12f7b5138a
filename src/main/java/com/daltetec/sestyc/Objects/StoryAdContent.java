/*
 * One page of a story ad: image URLs and, for video pages, a video URL. The two-argument
 * constructor gives type 101 with an empty video URL, and the three-argument one gives type 102,
 * so image pages return an empty string from getVideoUrl.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class StoryAdContent implements Serializable {
    private final String imageUrl;
    private final String imageUrlCompressed;
    private final String videoUrl;
    private final int type;

    public StoryAdContent(String imageUrl, String imageUrlCompressed) {
        this.imageUrl = imageUrl;
        this.imageUrlCompressed = imageUrlCompressed;
        videoUrl = "";
        type = 101;
    }

    public StoryAdContent(String imageUrl, String imageUrlCompressed, String videoUrl) {
        this.imageUrl = imageUrl;
        this.imageUrlCompressed = imageUrlCompressed;
        this.videoUrl = videoUrl;
        type = 102;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
