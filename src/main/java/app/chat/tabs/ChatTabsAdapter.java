/*
 * Feeds a two-tab pager with a private chat-room fragment at position 0 and a group one at
 * position 1, both from the delete package. Tab titles come from string resources, and a search
 * query is forwarded to both fragments.
 */
package app.chat.tabs;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.chat.delete.DeleteChatRoomFragment;
import app.chat.delete.DeleteChatRoomPrivateFragment;

import com.daltetec.sestyc.R;

public class ChatTabsAdapter extends FragmentStatePagerAdapter {

    private Fragment privateChatFragment;
    private Fragment groupChatFragment;

    private final Context context;

    public ChatTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        // Both fragments are created once here; instantiateItem replaces them with any fragments
        // restored from saved state, so setSearchQuery reaches the instances actually attached.
        privateChatFragment = new DeleteChatRoomPrivateFragment();
        groupChatFragment = new DeleteChatRoomFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.chat_tab_private);
        } else if (position == 1) {
            return context.getString(R.string.chat_tab_group);
        }
        // Positions other than 0 and 1 fall back to the base class title.
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return privateChatFragment;
        } else if (position == 1) {
            return groupChatFragment;
        } else {
            // Any other position gets a new private fragment; with getCount fixed at 2 the pager
            // asks only for 0 and 1.
            return new DeleteChatRoomPrivateFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            privateChatFragment = fragment;
        } else if (position == 1) {
            groupChatFragment = fragment;
        }
        return fragment;
    }

    /**
     * The casts hold because each position only ever holds exactly these types.
     */
    public void setSearchQuery(String query) {
        // Both fragments receive the same query string unchanged.
        DeleteChatRoomPrivateFragment fragment = (DeleteChatRoomPrivateFragment) privateChatFragment;
        fragment.setSearchQuery(query);

        DeleteChatRoomFragment groupFragment = (DeleteChatRoomFragment) groupChatFragment;
        groupFragment.setSearchQuery(query);
    }


    @Override
    public int getCount() {
        // Fixed at two, matching the positions getItem and getPageTitle name.
        return 2;
    }
}
