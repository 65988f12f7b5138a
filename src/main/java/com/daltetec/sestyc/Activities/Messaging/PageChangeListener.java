package com.daltetec.sestyc.Activities.Messaging;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final StickerListCallback callback;

    PageChangeListener(StickerListCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onPageScrolled(int p1, float p2, int p3) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int p1) {
    }

    /**
     * Passes each new page index back to stickerTabs, the reverse of TabSelectListener's
     * tab-to-page direction.
     */
    @Override
    public void onPageSelected(int p1) {
        callback.activity.stickerTabs.getTabAt(p1).select();
    }
}
