package com.daltetec.sestyc.Moments;

/**
 * The text page of MediaPagerAdapter reports every change of the post text here.
 */
public interface TextListener {
    void onTextChanged(String text);
}
