/*
 * Keeps the sticker tab strip in step with swipes: each page selection selects the tab at the same
 * position.
 */
package app.comment.sheet;

import androidx.viewpager.widget.ViewPager;

class StickerPageListener implements ViewPager.OnPageChangeListener {

    final StickerLoadCallback loadCallback;

    StickerPageListener(StickerLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onPageSelected(int position) {
        // Positions line up because StickerLoadCallback adds one tab per id it appends.
        loadCallback.sheet.stickerTabs.getTabAt(position).select();
    }

    @Override
    public void onPageScrolled(int position, float value, int i) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {}
}
