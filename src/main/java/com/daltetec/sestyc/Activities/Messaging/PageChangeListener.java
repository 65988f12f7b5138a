/*
 * Keeps the sticker tabs in step with the sticker ViewPager. When a page is selected, the tab at
 * the same index on the callback's activity is selected, and scroll events are ignored.
 */
package com.daltetec.sestyc.Activities.Messaging;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final StickerListCallback callback;

    PageChangeListener(StickerListCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        callback.activity.stickerTabs.getTabAt(position).select();
    }
}
