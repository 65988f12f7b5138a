/*
 * Keeps the sticker tab strip in step with swipes: when the sticker pager settles on a page, the
 * tab at the same position is selected, and scroll callbacks are ignored.
 */
package com.daltetec.sestyc.Activities.Messaging;

import androidx.viewpager.widget.ViewPager;

class StickerPageChangeListener implements ViewPager.OnPageChangeListener {

    private final StickerLoadListener owner;

    StickerPageChangeListener(StickerLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        owner.activity.stickerTabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
