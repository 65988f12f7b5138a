/*
 * Supplies three chat tabs to a ViewPager and forwards a search query to all three of them. It
 * keeps a reference to each tab's fragment and replaces it with the instance the pager actually
 * attaches, so filterTabs reaches the live fragments. Titles are added separately and looked up by
 * position.
 */
package app.pager;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled by addTitle in tab order; getPageTitle(position) needs an entry at that index, so
     * three titles must be added before the pager asks for them.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    Fragment firstTab;
    Fragment secondTab;
    Fragment thirdTab;

    public TabPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);

        firstTab = new ChatListFragment();
        secondTab = new FriendListFragment();
        thirdTab = new GroupListFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 or 2 falls back to the first tab.
        if (position == 2) return thirdTab;
        else if (position == 1) return secondTab;
        else return firstTab;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a state restore, the base adapter may reuse a saved fragment instead of calling
        // getItem, so the stored field is replaced with the returned instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 2) thirdTab = fragment;
        else if (position == 1) secondTab = fragment;
        else firstTab = fragment;
        return fragment;
    }

    public void addTitle(String title) {
        titles.add(title);
    }

    public void clearFragments() {
        firstTab = null;
        secondTab = null;
        thirdTab = null;
    }

    /**
     * The query is lower-cased for each tab before it is passed on, e.g. "Ann" becomes "ann".
     */
    public void filterTabs(String searchValue) {
        ((ChatListFragment) firstTab).setSearchQuery(searchValue.toLowerCase());
        ((FriendListFragment) secondTab).setSearchQuery(searchValue.toLowerCase());
        ((GroupListFragment) thirdTab).setSearchQuery(searchValue.toLowerCase());
    }

}
