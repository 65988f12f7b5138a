/*
 * Moves the sticker pager to the tapped tab's page, the reverse of StickerPageListener.
 */
package app.comment.sheet;

import com.google.android.material.tabs.TabLayout;

class StickerTabListener implements TabLayout.OnTabSelectedListener {

    final StickerLoadCallback loadCallback;

    StickerTabListener(StickerLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs past the adapter's page count are ignored, and an IllegalStateException from the
        // pager leaves the current page unchanged.
        if (tab.getPosition() < loadCallback.sheet.stickerAdapter.getCount()) {
            try {
                loadCallback.sheet.stickerPager.setCurrentItem(tab.getPosition());
            } catch (IllegalStateException ignored) {}
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}
}
