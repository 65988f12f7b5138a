/*
 * Supplies a fixed four-page pager of sticker-shop fragments. Each fragment is created once in the
 * constructor and receives its own Bundle holding the same coin count under "COIN_COUNT". getItem
 * returns those stored instances for positions 0 to 3. Page titles live in a list filled by
 * addTitle in call order, and getPageTitle reads from it by position. A title must therefore be
 * added for every page before the pager asks for titles.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.stickershop.CollectionDefaultFragment;
import app.stickershop.FreeStickerFragment;
import app.stickershop.PopularStickerFragment;
import app.stickershop.PremiumStickerFragment;

public class ShopCollectionPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final Fragment firstTab;
    private final Fragment secondTab;
    private final Fragment thirdTab;
    private final Fragment fourthTab;

    /**
     * Filled only through addTitle. The first title added labels page 0.
     */
    private final List<String> tabTitles = new ArrayList<>();

    public ShopCollectionPagerAdapter(FragmentManager fm, int coinCount, Context context) {
        super(fm);
        this.context = context;
        // Each fragment gets its own Bundle, so none of them shares an arguments object with
        // another.
        Bundle recommendedStickerData = new Bundle();
        Bundle popularStickerData = new Bundle();
        Bundle freeStickerData = new Bundle();
        Bundle premiumStickerData = new Bundle();

        recommendedStickerData.putInt("COIN_COUNT", coinCount);
        popularStickerData.putInt("COIN_COUNT", coinCount);
        freeStickerData.putInt("COIN_COUNT", coinCount);
        premiumStickerData.putInt("COIN_COUNT", coinCount);
        firstTab = new CollectionDefaultFragment();
        secondTab = new PopularStickerFragment();
        thirdTab = new FreeStickerFragment();
        fourthTab = new PremiumStickerFragment();
        firstTab.setArguments(recommendedStickerData);
        secondTab.setArguments(popularStickerData);
        thirdTab.setArguments(freeStickerData);
        fourthTab.setArguments(premiumStickerData);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for a page whose title was never added, for example
        // page 3 when only three titles exist.
        return tabTitles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 gets a new CollectionDefaultFragment without the coin-count
        // arguments, rather than a stored instance.
        if (position == 0) {
            return firstTab;
        } else if (position == 1) {
            return secondTab;
        } else if (position == 2) {
            return thirdTab;
        } else if (position == 3) {
            return fourthTab;
        } else {
            return new CollectionDefaultFragment();
        }
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }

    @Override
    public int getCount() {
        // Fixed at four whatever the number of titles, so four addTitle calls are needed to label
        // every page.
        return 4;
    }
}
