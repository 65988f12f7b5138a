package app.comment.sheet;

import com.google.android.material.tabs.TabLayout;

class StickerTabListener implements TabLayout.d_2 {

    final StickerLoadCallback loadCallback;

    StickerTabListener(StickerLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void a(TabLayout.Tab tab) {
        // Positions at or beyond the adapter's page count are ignored; an IllegalStateException
        // from the pager is dropped.
        if (tab.h() < loadCallback.sheet.stickerAdapter.getCount()) {
            try {
                loadCallback.sheet.stickerPager.setCurrentItem(tab.h());
            } catch (IllegalStateException ignored) {}
        }
    }

    @Override
    public void b(TabLayout.Tab tab) {}

    @Override
    public void c(TabLayout.Tab tab) {}
}
