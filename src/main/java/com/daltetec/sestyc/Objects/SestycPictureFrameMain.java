/*
 * Serializable holder for one category of picture frames: its name, the frames in it, and a list
 * of owned frame strings. All three are filled only through setters, so each stays null until set,
 * and the getter returns the same list that was set.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class SestycPictureFrameMain implements Serializable {

    private ArrayList<SestycPictureFrame> sestycPictureFrameArrayList;
    private String categoryName;
    private ArrayList<String> ownedFrames;

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<SestycPictureFrame> getSestycPictureFrameArrayList() {
        return sestycPictureFrameArrayList;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setOwnedFrames(ArrayList<String> ownedFrames) {
        this.ownedFrames = ownedFrames;
    }

    public void setSestycPictureFrameArrayList(ArrayList<SestycPictureFrame> sestycPictureFrameArrayList) {
        this.sestycPictureFrameArrayList = sestycPictureFrameArrayList;
    }
}
