package com.daltetec.sestyc.Activities.Messaging;

import com.google.android.material.tabs.TabLayout;

class TabSelectListener implements TabLayout.d_2 {

    final StickerListCallback callback;

    TabSelectListener(StickerListCallback callback){
        this.callback = callback;
    }

    @Override
    public void a(TabLayout.g_2 p1) {
        // Tab indexes not below stickerPagerAdapter.d() are skipped. An IllegalStateException from
        // setCurrentItem is ignored, leaving the page unchanged.
        if (p1.h() < callback.activity.stickerPagerAdapter.d()) {
            try {
                callback.activity.stickerViewPager.setCurrentItem(p1.h());
            }catch (IllegalStateException ignored){}
        }
    }

    @Override
    public void b(TabLayout.g_2 p1) {
        // do nothing
    }

    @Override
    public void c(TabLayout.g_2 p1) {
        // Do nothing
    }

}
