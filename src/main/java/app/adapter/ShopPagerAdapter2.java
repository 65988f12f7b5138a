/*
 * Supplies the shop's two pages to a ViewPager, with stickers first and frames second. The
 * constructor builds both fragments once and passes each the coin count and its own category list
 * as Serializable arguments; getItem then returns those same instances. Page titles come from
 * addTitle, which must be called in page order and at least twice before the pager asks for
 * titles.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.collection.FrameCollectionFragment;
import app.collection.StickerCollectionFragment;

import com.daltetec.sestyc.Objects.SestycPictureFrameMain;
import com.daltetec.sestyc.Objects.SestycStickerMain;

import java.util.ArrayList;
import java.util.List;

public class ShopPagerAdapter2 extends FragmentStatePagerAdapter {

    private final List<String> titles = new ArrayList<>();
    private final Context context;
    private Fragment stickerFragment, frameFragment;

    public ShopPagerAdapter2(FragmentManager fragmentManager, Context context, int coinCount, ArrayList<SestycStickerMain> stickers, ArrayList<SestycPictureFrameMain> frames) {
        super(fragmentManager);
        this.context = context;

        Bundle stickerArguments = new Bundle();
        Bundle frameArguments = new Bundle();

        // Both fragments read the coin count under the same key, while their lists use separate
        // keys.
        stickerArguments.putInt("COIN_COUNT", coinCount);
        frameArguments.putInt("COIN_COUNT", coinCount);

        stickerArguments.putSerializable("STICKER_DATA", stickers);
        frameArguments.putSerializable("FRAME_DATA", frames);

        stickerFragment = new StickerCollectionFragment();
        frameFragment = new FrameCollectionFragment();

        stickerFragment.setArguments(stickerArguments);
        frameFragment.setArguments(frameArguments);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if fewer titles were added than the requested position
        // needs.
        return titles.get(position);
    }

    // first page holds stickers, second one frames
    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 gives the frame page; getCount keeps indices at 0 and 1.
        if (i == 0)
            return stickerFragment;

        else
            return frameFragment;
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
