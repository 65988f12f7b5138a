/*
 * One device video offered for picking. It holds its file path, album path and duration, all fixed
 * at construction, plus a selected state that can change.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SelectMediaVideo implements Serializable {
    private final String videoPath;
    private final String albumPath;
    /**
     * Kept as the string passed in, so this class does no parsing or formatting of the duration.
     */
    private final String duration;
    private boolean isSelected = false;

    public SelectMediaVideo(String videoPath, String albumPath, String duration) {
        this.videoPath = videoPath;
        this.albumPath = albumPath;
        this.duration = duration;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
