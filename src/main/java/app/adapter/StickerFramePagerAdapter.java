/*
 * Supplies a two-page pager: page 0 is the sticker shop and page 1 is the frame shop. Each page's
 * Bundle holds the coin count under "COIN_COUNT" plus its own list, stickers under "STICKER_DATA"
 * or frames under "FRAME_DATA". Both fragments are created once in the constructor and returned by
 * getItem. Titles come from addTitle in call order.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.Objects.SestycStickerMain;

import java.util.ArrayList;
import java.util.List;

import app.shop.fragment.ShopFrameFragment;
import app.shop.fragment.ShopStickerFragment;

public class StickerFramePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private Fragment firstTab;

    private Fragment secondTab;

    private final List<String> tabTitles = new ArrayList<>();

    public StickerFramePagerAdapter(FragmentManager fm, Context context, int coinCount, ArrayList<SestycStickerMain> stickerData, ArrayList<SestycPictureFrameMain> framesData) {
        super(fm);
        this.context = context;
        Bundle stickerDataArgs = new Bundle();
        Bundle frameDataArgs = new Bundle();
        stickerDataArgs.putInt("COIN_COUNT", coinCount);
        frameDataArgs.putInt("COIN_COUNT", coinCount);
        // The lists are stored as Serializable values, so their elements must be serializable
        // whenever the Bundle is saved or parcelled.
        stickerDataArgs.putSerializable("STICKER_DATA", stickerData);
        frameDataArgs.putSerializable("FRAME_DATA", framesData);

        firstTab = new ShopStickerFragment();
        secondTab = new ShopFrameFragment();
        firstTab.setArguments(stickerDataArgs);
        secondTab.setArguments(frameDataArgs);

    }
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException for a page that has no title added yet.
        return tabTitles.get(position);
    }


    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, including out-of-range ones, returns the frame page.
        if (position == 0) {
            return firstTab;
        } else {
            return  secondTab;
        }
    }

    public void addTitle(String title) {
        tabTitles.add(title);
    }

    @Override
    public int getCount() {
        // Fixed at two pages to match the two stored fragments.
        return 2;
    }
}
