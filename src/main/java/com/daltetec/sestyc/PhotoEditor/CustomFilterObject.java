/*
 * Holds one filter choice: a display name, a PhotoFilter from the photoeditor library and a
 * selected flag that FilterAdapter reads to show its highlight card. It is Serializable, and its
 * fields are package-private, so code in this package can also set them directly.
 */
package com.daltetec.sestyc.PhotoEditor;

import ja.burhanrashid52.photoeditor.PhotoFilter;

import java.io.Serializable;

public class CustomFilterObject implements Serializable {


    String filterName;
    boolean isSelected = false;
    PhotoFilter photoFilter;

    public CustomFilterObject() {

    }



    public String getFilterName() {
        return filterName;
    }

    public PhotoFilter getPhotoFilter() {
        return photoFilter;
    }

    public boolean isSelected() {
        return isSelected;
    }




    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setPhotoFilter(PhotoFilter photoFilter) {
        this.photoFilter = photoFilter;
    }
}
