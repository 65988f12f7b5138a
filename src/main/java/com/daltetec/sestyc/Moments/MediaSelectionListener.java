package com.daltetec.sestyc.Moments;

/**
 * The video page of MediaPagerAdapter reports the picked video here: its file path, and whether it
 * may be posted (false when the pick was undone or the file can't be read).
 */
public interface MediaSelectionListener {
    void onVideoSelected(String videoPath, boolean isValid);
}
