package com.daltetec.sestyc.Activities.Messaging;

import com.google.android.material.tabs.TabLayout;

class TabSelectListener implements TabLayout.OnTabSelectedListener {

    final StickerListCallback callback;

    TabSelectListener(StickerListCallback callback){
        this.callback = callback;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab indexes not below stickerPagerAdapter.getCount() are skipped. An IllegalStateException from
        // setCurrentItem is ignored, leaving the page unchanged.
        if (tab.getPosition() < callback.activity.stickerPagerAdapter.getCount()) {
            try {
                callback.activity.stickerViewPager.setCurrentItem(tab.getPosition());
            }catch (IllegalStateException ignored){}
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Do nothing
    }

}
