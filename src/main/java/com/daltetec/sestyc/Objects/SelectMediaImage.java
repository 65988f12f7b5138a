/*
 * One device image offered for picking, holding its file path, album path and a changeable
 * selected state.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SelectMediaImage implements Serializable {
    private final String imagePath;
    private final String albumPath;
    /**
     * Starts false, and only setSelected changes it. Both paths are fixed when the object is
     * built.
     */
    private boolean isSelected = false;

    public SelectMediaImage(String imagePath, String albumPath) {
        this.imagePath = imagePath;
        this.albumPath = albumPath;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
