/*
 * Supplies a two-page tab pager. Position 0 gets a FirstTabFragment and any other position a
 * SecondTabFragment. Page titles come from a list filled through addTitle.
 */
package app.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.FirstTabFragment;
import app.fragments.SecondTabFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment firstFragment;
    private Fragment secondFragment;
    private final Context context;
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(@NonNull FragmentManager fragmentManager, Context c) {
        super(fragmentManager);
        this.context = c;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call and keeps the latest one in its field.
        // FragmentStatePagerAdapter calls this only when it holds no live fragment for the page.
        if (position==0) {
            firstFragment = new FirstTabFragment();
            return firstFragment;
        }
        secondFragment = new SecondTabFragment();
        return secondFragment;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two branches in getItem.
        return 2;
    }

    /**
     * Titles are read by page position, so add one per page, in page order, before the pager asks
     * for titles. A missing entry makes getPageTitle throw IndexOutOfBoundsException.
     */
    public void addTitle(String title) {
        titles.add(title);
    }
}
