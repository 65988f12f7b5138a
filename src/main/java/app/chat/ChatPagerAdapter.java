package app.chat;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.daltetec.sestyc.R;

/**
 * Two pages: position 0 is the private chat list and position 1 the group list. Both fragments are
 * created once and reused, or taken from the pager's restored state, so the methods below reach
 * the same instances the pager shows.
 */
public class ChatPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment privateFragment;
    private Fragment groupFragment;
    private final Context context;

    public ChatPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        privateFragment = new PrivateChatFragment();
        groupFragment = new GroupChatFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.chat_tab_private);
        } else if (position == 1) {
            return context.getString(R.string.chat_tab_group);
        }
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return privateFragment;
        } else if (position == 1) {
            return groupFragment;
        } else {
            return new PrivateChatFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            privateFragment = (Fragment) item;
        } else if (position == 1) {
            groupFragment = (Fragment) item;
        }
        return item;
    }

    /**
     * Each call goes to both fragments. GroupChatFragment ignores it until its adapter exists.
     */
    public void refreshChats() {
        ((PrivateChatFragment) privateFragment).refresh();
        ((GroupChatFragment) groupFragment).refreshOnResume();
    }

    public void scrollChatsToTop(){
        ((PrivateChatFragment) privateFragment).scrollToTop();
        ((GroupChatFragment) groupFragment).scrollToTop();
    }

    /**
     * The query is passed as the chat tab lowercased it. GroupChatFragment matches it against
     * lowercased text.
     */
    public void setSearchQuery(String query) {
        PrivateChatFragment privateFragment = (PrivateChatFragment) this.privateFragment;
        privateFragment.setSearchQuery(query);

        GroupChatFragment groupFragment = (GroupChatFragment) this.groupFragment;
        groupFragment.setSearchQuery(query);
    }


    @Override
    public int getCount() {
        return 2;
    }
}
