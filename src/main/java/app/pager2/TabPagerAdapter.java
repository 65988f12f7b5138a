/*
 * Hosts five search pages in a tab pager and lets the host screen clear, filter or pause all of
 * them at once. The constructor creates the five fragments once and keeps them, so getItem,
 * refreshAll, filterAll and resetFragments all work on the same instances. Page order differs from
 * field order: page 0 is the chat search and page 3 the moment search. Titles come from the caller
 * through addTitle, one per page in page order, before the pager asks for them.
 */
package app.pager2;

import app.search.ChatSearchFragment;
import app.search.HashtagSearchFragment;
import app.search.MomentSearchFragment;
import app.search.SearchFragment;
import app.search.UserSearchFragment;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter{

    /**
     * Filled by addTitle, so the i-th title added labels page i.
     */
    private final List<String> titles = new ArrayList<>();
    private final Context context;

    private final Fragment firstFragment, secondFragment, thirdFragment, fourthFragment, fifthFragment;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;

        firstFragment = new MomentSearchFragment();
        secondFragment = new UserSearchFragment();
        thirdFragment = new SearchFragment();
        fourthFragment = new ChatSearchFragment();
        fifthFragment = new HashtagSearchFragment();

    }

    // page count
    @Override
    public int getCount() {
        // Fixed at five to match positions 0 to 4 in getItem, so at least five titles must be
        // added.
        return 5;
    }

    // page title
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws IndexOutOfBoundsException if fewer than position + 1 titles were added.
        return titles.get(position);
    }

    // page fragment
    @Override
    public Fragment getItem(int position) {
        // For example, position 0 returns the ChatSearchFragment held in fourthFragment, and
        // position 3 returns the MomentSearchFragment held in firstFragment.
        if (position == 0) {
            return fourthFragment;
        } else if (position == 1) {
            return secondFragment;
        } else if (position == 2) {
            return thirdFragment;
        } else if (position == 3) {
            return firstFragment;
        } else if (position == 4) {
            return fifthFragment;
        } else {
            // Reached only outside 0 to 4. The new instance is not held in a field, so refreshAll
            // and filterAll would not reach it.
            return new UserSearchFragment();
        }
    }

    public void addTitle(String title) {
        this.titles.add(title);
    }

    /**
     * Each cast matches the type created in the constructor, so changing a field's type means
     * updating these casts.
     */
    public void refreshAll() {
        ((MomentSearchFragment) firstFragment).clearList();
        ((UserSearchFragment) secondFragment).resetSearch();
        ((SearchFragment) thirdFragment).resetList();
        ((ChatSearchFragment) fourthFragment).clearList();
        ((HashtagSearchFragment) fifthFragment).clearList();
    }

    /**
     * The query goes to all five pages, including pages that are not on screen.
     */
    public void filterAll(String query) {
        ((MomentSearchFragment) firstFragment).updateQuery(query);
        ((UserSearchFragment) secondFragment).updateQuery(query);
        ((SearchFragment) thirdFragment).search(query);
        ((ChatSearchFragment) fourthFragment).updateQuery(query);
        ((HashtagSearchFragment) fifthFragment).updateQuery(query);
    }

    /**
     * Only the moment and chat pages are paused, and no other page is touched.
     */
    public void resetFragments() {
        ((MomentSearchFragment) firstFragment).pauseVideos();
        ((ChatSearchFragment) fourthFragment).pauseVideos();
    }

}
