/*
 * Holds one palette entry: a color string that ColorPickerAdapter parses with Color.parseColor,
 * plus a selection flag; Serializable, so it can be put in a Bundle or Intent.
 */
package com.daltetec.sestyc.PhotoEditor;

import java.io.Serializable;

public class CustomColorObject implements Serializable {

    private String color;
    private boolean isSelected = false;

    public CustomColorObject() {

    }


    public String getColor() {
        return color;
    }


    public void setColor(String color) {
        this.color = color;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
