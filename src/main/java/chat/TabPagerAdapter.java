/*
 * Supplies the three chat tabs: the chat list at position 0 and at any other unlisted position,
 * the friend list at 1, and the group list at 2. Each getItem call builds a new fragment, and
 * FragmentStatePagerAdapter decides when to call it and saves the state of pages it destroys.
 */
package chat;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;

/**
 * Pager adapter that wires chat list tabs to their fragments.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        if (position == 2) {
            return new GroupListFragment();
        } else if (position == 1) {
            return new FriendListFragment();
        } else {
            return new ChatListFragment();
        }
    }
}
