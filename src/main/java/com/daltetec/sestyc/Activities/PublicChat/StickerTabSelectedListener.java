package com.daltetec.sestyc.Activities.PublicChat;

import com.google.android.material.tabs.TabLayout;

/**
 * Moves the sticker pager when a tab is chosen. The activity is reached through the callback.
 */
class StickerTabSelectedListener implements TabLayout.d_2 {

    final StickerListCallback callback;

    StickerTabSelectedListener(StickerListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(TabLayout.g_2 tab) {
        // The tab index is used only when it is below the adapter's d() value. An
        // IllegalStateException from the pager is ignored.
        if (tab.h() < callback.activity.stickerPagerAdapter.d()) {
            try {
                callback.activity.stickerViewPager.setCurrentItem(tab.h());
            } catch (IllegalStateException ignore) {

            }
        }
    }

    @Override
    public void b(TabLayout.g_2 tab) {

    }

    @Override
    public void c(TabLayout.g_2 tab) {

    }

}
