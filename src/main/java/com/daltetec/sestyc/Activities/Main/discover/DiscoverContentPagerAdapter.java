package com.daltetec.sestyc.Activities.Main.discover;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltetec.sestyc.Objects.DiscoverContentPageItem;

import java.util.ArrayList;

/**
 * One DiscoverContentFragment per page of the discover screen, titled with the page name. A null
 * page list gives no pages.
 */
public class DiscoverContentPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<DiscoverContentPageItem> pages = new ArrayList<>();

    public DiscoverContentPagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<DiscoverContentPageItem> pages) {
        super(fm, behavior);
        if (pages != null) this.pages.addAll(pages);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return DiscoverContentFragment.newInstance(pages.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getPageName();
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
