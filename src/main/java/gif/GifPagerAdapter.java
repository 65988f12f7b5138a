package gif;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltetec.sestyc.Objects.GifData;

import java.util.ArrayList;

/**
 * One page per GIF category, titled with the category name. It holds the caller's list, which is
 * filled after the GIF list arrives; refresh then rebuilds the pages.
 */
public class GifPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<GifData> gifs;

    public GifPagerAdapter(FragmentManager fragmentManager, ArrayList<GifData> gifs) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.gifs = gifs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return GifPickerFragment.newInstance(gifs.get(position).getGifUrls());
    }

    @Override
    public int getCount() {
        return gifs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gifs.get(position).getCategoryName();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
