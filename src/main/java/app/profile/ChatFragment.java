package app.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatPagerAdapter;
import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.StartChatActivity;
import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The chat tab of the main screen: private and group chat lists in two pages, a search field that
 * filters both lists, and a button to start a new chat. The tab titles carry the unread counts.
 * The host activity must implement GroupChatListener, as both list pages require it.
 */
public class ChatFragment extends Fragment {

    private ChatPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ChatDatabaseHelper chatDatabase;

    public ChatFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.main_fragment_chat, container, false);
        if (getContext() == null) return rootView;

        chatDatabase = new ChatDatabaseHelper(getContext());

        tabLayout = rootView.findViewById(R.id.tabLayout);
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        EditText searchInput = rootView.findViewById(R.id.searchInput);
        ImageView newChatButton = rootView.findViewById(R.id.newChatButton);

        // The pages are children of this fragment, so they live and die with the chat tab.
        pagerAdapter = new ChatPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        updateTabBadges();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pagerAdapter.setSearchQuery(s.toString().toLowerCase());
            }
        });

        newChatButton.setOnClickListener(this::onNewChatClick);

        return rootView;
    }

    private void onNewChatClick(View view) {
        startActivity(new Intent(getContext(), StartChatActivity.class));
    }

    /**
     * Reloads both lists and the unread counts, e.g. after a message arrived.
     */
    public void refresh() {
        if (pagerAdapter == null) return;
        pagerAdapter.refreshChats();
        updateTabBadges();
    }

    public void scrollToTop() {
        if (pagerAdapter != null) pagerAdapter.scrollChatsToTop();
    }

    /**
     * Writes the unread counts into the tab titles, e.g. "Private (3)"; a count of 0 shows the
     * bare title.
     */
    public void updateTabBadges() {
        if (tabLayout == null || chatDatabase == null || getContext() == null) return;
        setTabTitle(0, getString(R.string.chat_tab_private), chatDatabase.getPrivateUnreadCount());
        setTabTitle(1, getString(R.string.chat_tab_group), chatDatabase.getGroupUnreadCount());
    }

    private void setTabTitle(int position, String title, int unreadCount) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) return;
        tab.setText(unreadCount > 0 ? title + " (" + unreadCount + ")" : title);
    }
}
