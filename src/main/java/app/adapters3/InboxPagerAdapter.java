package app.adapters3;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.notification2.NotificationActivityFragment;
import app.notification2.NotificationFollowerFragment;
import app.notification2.NearbyPeopleList;

/**
 * Three fixed tabs: activity, followers and gifts.
 */
public class InboxPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private final List<String> titles = new ArrayList<>();

    private Fragment tabOneFragment;
    private Fragment tabTwoFragment;
    private Fragment tabThreeFragment;

    public InboxPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Always 3. The owner must call addTitle at least three times, in tab order, or
        // getPageTitle throws IndexOutOfBoundsException.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call, and the tab field keeps only the latest one.
        // Position 2 and anything above it give the gift list.
        if (position == 0) {
            tabOneFragment = new NotificationActivityFragment();
            return tabOneFragment;
        } else if (position == 1) {
            tabTwoFragment = new NotificationFollowerFragment();
            return tabTwoFragment;
        } else {
            tabThreeFragment = new NearbyPeopleList();
            return tabThreeFragment;
        }
    }

    /**
     * Titles are matched to tabs by insertion order.
     */
    public void addTitle(String title) {
        titles.add(title);
    }

}
