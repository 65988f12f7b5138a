/*
 * Serializable city entry with a selection flag; the constructor sets only the name, so the flag
 * starts false until setSelected changes it.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import java.io.Serializable;

public class LocationObject implements Serializable {

    String cityName;
    boolean isSelected;

    public LocationObject(String cityName){
        this.cityName = cityName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCityName() {
        return cityName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
