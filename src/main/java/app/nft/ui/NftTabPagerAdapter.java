/*
 * Provides three fixed tabs: explore, offering and favourites. The caller supplies the tab titles
 * in order.
 */
package app.nft.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.nft.NftExploreFragment;
import app.nft.NftFavouriteFragment;
import app.nft.NftOfferingFragment;

public class NftTabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    /**
     * getPageTitle indexes this list directly, so addTitle must be called three times, in tab
     * order, before the titles are shown.
     */
    private final List<String> titles = new ArrayList<>();
    private final Context context;

    private Fragment firstFragment, secondFragment, thirdFragment;

    public NftTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    // Tab title for the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // Fragment shown on the given page
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment and keeps the latest one for that position in its field.
        if (position == 0) {
            return firstFragment = new NftExploreFragment();
        } else if (position == 1) {
            return secondFragment = new NftOfferingFragment();
        } else {
            return thirdFragment = new NftFavouriteFragment();
        }
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    // Number of pages
    @Override
    public int getCount() {
        return 3;
    }
}
