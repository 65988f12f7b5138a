/*
 * Supplies the archive pager's three pages from fragment instances built once in the constructor,
 * with tab titles appended by the caller. getItem returns those same instances every time it is
 * asked.
 */
package app.archive;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.common.PlaceholderFragment;

import java.util.ArrayList;
import java.util.List;

public class ArchivedPagerAdapter extends FragmentStatePagerAdapter {
    private final List<String> tabTitles = new ArrayList<>();
    private FragmentManager fragmentManager;

    private Fragment photosFragment;
    private Fragment middleFragment;
    private Fragment storyFragment;

    private boolean tabsEnabled = true;

    public ArchivedPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        fragmentManager = fm;
        photosFragment = new ArchivedPhotosFragment();
        middleFragment = new ArchivedVideoFragment();
        storyFragment = new ArchivedStoryFragment();
    }

    @Override
    public int getCount() {
        // Returns zero pages while tabsEnabled is false, which empties the pager.
        return tabsEnabled ? 3 : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by position, so addTitle must be called once per page, in page
        // order, before the pager asks for titles.
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return photosFragment;
        } else if (position == 1) {
            return middleFragment;
        } else if (position == 2) {
            return storyFragment;
        }
        // Any position outside 0 to 2 gets a new placeholder page.
        return new PlaceholderFragment();
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }
}
