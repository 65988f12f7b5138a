/*
 * Holds one date preview string and a list of MyStory objects, both stored and returned as given.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class MyStoryRoot implements Serializable {

    private String datePreview;
    private ArrayList<MyStory> myStoryArrayList;

    public String getDatePreview() {
        return datePreview;
    }

    /**
     * The list is null until set, and callers share this same list object.
     */
    public ArrayList<MyStory> getMyStoryArrayList() {
        return myStoryArrayList;
    }

    public void setDatePreview(String datePreview) {
        this.datePreview = datePreview;
    }

    public void setMyStoryArrayList(ArrayList<MyStory> myStoryArrayList) {
        this.myStoryArrayList = myStoryArrayList;
    }
}
