package com.daltetec.sestyc.Activities.Messaging;

import com.google.android.material.tabs.TabLayout;

/**
 * Moves the sticker pager to the page matching the tab the user picks.
 */
class StickerTabSelectedListener implements TabLayout.OnTabSelectedListener {

    private final StickerLoadListener owner;

    StickerTabSelectedListener(StickerLoadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        int newFragment = tab.getPosition();
        // Only tab positions below getCount() reach the pager; any other tab stays selected while the
        // current page is left unchanged.
        if (newFragment < owner.activity.stickerPagerAdapter.getCount()) {
            // An IllegalStateException from the pager is swallowed, so the tab change stands
            // without a page change.
            try {
                owner.activity.stickerViewPager.setCurrentItem(tab.getPosition());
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
