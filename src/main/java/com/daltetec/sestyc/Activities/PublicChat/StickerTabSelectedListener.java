package com.daltetec.sestyc.Activities.PublicChat;

import com.google.android.material.tabs.TabLayout;

/**
 * Moves the sticker pager when a tab is chosen. The activity is reached through the callback.
 */
class StickerTabSelectedListener implements TabLayout.OnTabSelectedListener {

    final StickerListCallback callback;

    StickerTabSelectedListener(StickerListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab index is used only when it is below the adapter's getCount() value. An
        // IllegalStateException from the pager is ignored.
        if (tab.getPosition() < callback.activity.stickerPagerAdapter.getCount()) {
            try {
                callback.activity.stickerViewPager.setCurrentItem(tab.getPosition());
            } catch (IllegalStateException ignore) {

            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
