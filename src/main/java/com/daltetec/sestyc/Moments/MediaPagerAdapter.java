package com.daltetec.sestyc.Moments;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of SelectMediaUploadActivityNew, in the order of its tabs: 0 photo, 1 video, 2 text.
 * Each page reports to the host activity (CarouselListener, MediaSelectionListener,
 * TextListener); the activity reads the photo select mode and the text through this adapter.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    private SelectPhotoFragment photoPage = new SelectPhotoFragment();
    private SelectVideoFragment videoPage = new SelectVideoFragment();
    private WriteTextFragment textPage = new WriteTextFragment();

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) return photoPage;
        else if (position == 1) return videoPage;
        return textPage;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        if (position == 0) photoPage = (SelectPhotoFragment) page;
        else if (position == 1) videoPage = (SelectVideoFragment) page;
        else textPage = (WriteTextFragment) page;
        return page;
    }

    /**
     * 1 picks a single photo, 2 several for a carousel.
     */
    public void setImageSelectMode(int mode) {
        photoPage.setSelectMode(mode);
    }

    public int getImageSelectMode() {
        return photoPage.getSelectMode();
    }

    public boolean hasValidText() {
        return textPage.hasValidText();
    }

    public String getPostText() {
        return textPage.getPostText();
    }

    /**
     * The index of the chosen font, sent as font_family.
     */
    public int getFontFamily() {
        return textPage.getFontFamily();
    }
}
