/*
 * Supplies a fixed four-page pager from four fragment instances that the constructor builds once.
 * getItem maps positions 0 to 3 onto those instances, and getPageTitle reads a title list that
 * callers fill through addTitle in page order. refreshTabs casts each stored instance back to the
 * class it was created as and scrolls it to the top.
 */
package app.search2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment photosFragment;
    private final Fragment tagsFragment;
    private final Fragment accountsFragment;
    private final Fragment trendingFragment;
    /**
     * Indexed by page position, so getPageTitle(position) works only once at least position + 1
     * titles have been added.
     */
    private final List<String> titles = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager manager, Context context) {
        super(manager);
        this.context = context;
        photosFragment = new SearchPhotosFragment();
        tagsFragment = new StatusSearchFragment();
        accountsFragment = new TrendingPostFragment();
        trendingFragment = new TrendingStatusFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the TrendingPostFragment held in accountsFragment, and position 1 is the
        // TrendingStatusFragment. The same instance comes back on every call for these four
        // positions.
        if (position == 0) {
            return accountsFragment;
        } else if (position == 1) {
            return trendingFragment;
        } else if (position == 2) {
            return photosFragment;
        } else if (position == 3) {
            return tagsFragment;
        } else {
            // Any other position gets a new SearchPhotosFragment on each call.
            return new SearchPhotosFragment();
        }
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    /**
     * The two shown scrollToTop methods return early while their RecyclerView is still null.
     */
    public void refreshTabs() {
        ((SearchPhotosFragment) photosFragment).scrollToTop();
        ((StatusSearchFragment) tagsFragment).scrollToTop();
        ((TrendingPostFragment) accountsFragment).scrollToTop();
        ((TrendingStatusFragment) trendingFragment).scrollToTop();
    }

    @Override
    public int getCount() {
        return 4;
    }
}
