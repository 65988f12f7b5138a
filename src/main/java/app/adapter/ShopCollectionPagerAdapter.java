package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.mivarex.CollectionDefaultFragment;
import app.mivarex.FreeMivaRexFragment;
import app.mivarex.PopularMivaRexFragment;
import app.mivarex.PremiumMivaRexFragment;

/**
 * Four fixed tabs: the default collection, then popular, free and premium stickers. Each is
 * created once with the same coin count under "COIN_COUNT".
 */
public class ShopCollectionPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment firstTab;
    private final Fragment secondTab;
    private final Fragment thirdTab;
    private final Fragment fourthTab;

    private final List<String> tabTitles = new ArrayList<>();

    public ShopCollectionPagerAdapter(FragmentManager fm, int coinCount, Context context) {
        super(fm);
        this.context = context;
        // Separate Bundles keep each fragment's arguments apart.
        Bundle recommendedBranoNiaData = new Bundle();
        Bundle popularBranoNiaData = new Bundle();
        Bundle freeBranoNiaData = new Bundle();
        Bundle premiumBranoNiaData = new Bundle();

        recommendedBranoNiaData.putInt("COIN_COUNT", coinCount);
        popularBranoNiaData.putInt("COIN_COUNT", coinCount);
        freeBranoNiaData.putInt("COIN_COUNT", coinCount);
        premiumBranoNiaData.putInt("COIN_COUNT", coinCount);
        firstTab = new CollectionDefaultFragment();
        secondTab = new PopularMivaRexFragment();
        thirdTab = new FreeMivaRexFragment();
        fourthTab = new PremiumMivaRexFragment();
        firstTab.setArguments(recommendedBranoNiaData);
        secondTab.setArguments(popularBranoNiaData);
        thirdTab.setArguments(freeBranoNiaData);
        fourthTab.setArguments(premiumBranoNiaData);

    }

    /**
     * Titles come only from addTitle. Add four titles in tab order, since a position with no title
     * throws IndexOutOfBoundsException.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return firstTab;
        } else if (position == 1) {
            return secondTab;
        } else if (position == 2) {
            return thirdTab;
        } else if (position == 3) {
            return fourthTab;
        } else {
            // Past position 3, each call builds a new fragment with no arguments and no coin
            // count.
            return new CollectionDefaultFragment();
        }
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }

    @Override
    public int getCount() {
        return 4;
    }
}
