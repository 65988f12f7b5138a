/*
 * Holds the two pages of a new-chat search, with friends at position 0 and groups at every other
 * position, and forwards one query to both. instantiateItem stores whatever fragment the pager
 * actually attaches, including fragments the FragmentManager restored. As a result, setSearchQuery
 * reaches the live pages rather than the ones built in the constructor.
 */
package chat;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.chat.ui.NewChatFriendFragment;
import app.chat.ui.NewChatGroupFragment;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment firstFragment;
    private Fragment secondFragment;
    private FragmentManager fragmentManager;

    public SearchPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        firstFragment = new NewChatFriendFragment();
        secondFragment = new NewChatGroupFragment();
    }

    @Override
    @NonNull
    public Fragment getItem(final int position) {

        if (position == 0) {
            return firstFragment;
        } else {
            return secondFragment;
        }

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            firstFragment = fragment;
        } else {
            secondFragment = fragment;
        }
        return fragment;
    }

    /**
     * Sends the same query to both pages. Call it after the pager has attached them, so that the
     * fields point at the fragments on screen.
     */
    public void setSearchQuery(String query) {
        ((NewChatFriendFragment) firstFragment).setSearchQuery(query);
        ((NewChatGroupFragment) secondFragment).setSearchQuery(query);
    }

}
