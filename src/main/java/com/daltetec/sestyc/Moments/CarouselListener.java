package com.daltetec.sestyc.Moments;

import android.net.Uri;

import java.util.ArrayList;

/**
 * The photo page of MediaPagerAdapter reports the picked images here, in pick order: one in single
 * mode, up to the carousel limit in carousel mode. isValid is false when nothing is picked.
 */
public interface CarouselListener {
    void onImagesSelected(ArrayList<Uri> imagePath, boolean isValid);
}
