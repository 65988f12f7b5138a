/*
 * Supplies a fixed four-page pager of frame-shop fragments: recommended, popular, free and
 * premium. Each fragment is built once in the constructor with its own Bundle carrying the same
 * coin count under "COIN_COUNT", and getItem returns those instances for positions 0 to 3. Titles
 * are kept in a list filled by addTitle in call order and read by position in getPageTitle. Every
 * page therefore needs a title added before titles are requested.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.frameshop.FreeFrameFragment;
import app.frameshop.PopularFrameFragment;
import app.frameshop.PremiumFrameFragment;
import app.frameshop.RecommendedFrameFragment;

public class ShopPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment firstTab;
    private final Fragment secondTab;
    private final Fragment thirdTab;
    private final Fragment fourthTab;

    /**
     * The title at index n labels page n, so addTitle must be called in page order.
     */
    private final List<String> tabTitles = new ArrayList<>();

    public ShopPagerAdapter(FragmentManager fm, int coinCount, Context context) {
        super(fm);
        this.context = context;
        // A separate Bundle per page, so each fragment's arguments are independent of the others.
        Bundle recommendedFrameData = new Bundle();
        Bundle popularFrameData = new Bundle();
        Bundle freeFrameData = new Bundle();
        Bundle premiumFrameData = new Bundle();

        recommendedFrameData.putInt("COIN_COUNT", coinCount);
        popularFrameData.putInt("COIN_COUNT", coinCount);
        freeFrameData.putInt("COIN_COUNT", coinCount);
        premiumFrameData.putInt("COIN_COUNT", coinCount);
        firstTab = new RecommendedFrameFragment();
        secondTab = new PopularFrameFragment();
        thirdTab = new FreeFrameFragment();
        fourthTab = new PremiumFrameFragment();
        firstTab.setArguments(recommendedFrameData);
        secondTab.setArguments(popularFrameData);
        thirdTab.setArguments(freeFrameData);
        fourthTab.setArguments(premiumFrameData);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A page with no title added makes this throw IndexOutOfBoundsException.
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 return the instances stored in the constructor. Any other position
        // yields a new RecommendedFrameFragment that has no arguments set.
        if (position == 0) {
            return firstTab;
        } else if (position == 1) {
            return secondTab;
        } else if (position == 2) {
            return thirdTab;
        } else if (position == 3) {
            return fourthTab;
        } else {
            return new RecommendedFrameFragment();
        }
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }

    @Override
    public int getCount() {
        // The page count stays at four regardless of how many titles were added.
        return 4;
    }
}
