/*
 * Selects the tab at the same position when the pager changes page, the reverse of
 * StickerTabSelectedListener. Page and tab indexes match because StickerListCallback adds them one
 * for one.
 */
package com.daltetec.sestyc.Activities.PublicChat;

import androidx.viewpager.widget.ViewPager;

class StickerPageChangeListener implements ViewPager.OnPageChangeListener {

    final StickerListCallback callback;

    StickerPageChangeListener(StickerListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageSelected(int position) {
        callback.activity.stickerTabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
