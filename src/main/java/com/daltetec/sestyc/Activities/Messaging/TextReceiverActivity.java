/*
 * Receives text shared from another app and lets the signed-in user pick where to send it. If a
 * user id is stored, the text from the share intent is kept in sharedText and a three-tab pager
 * (Chat, Friend, Group) is built. Otherwise an error message with a close button is shown instead.
 * The activity acts as listener for the three list fragments, and each selection opens a private
 * or group chat room carrying sharedText.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import chat.TabPagerAdapter;
import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import app.messaging.ChatRoomStore;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.google.android.material.tabs.TabLayout;

public class TextReceiverActivity extends AppCompatActivity implements ChatListFragment.ChatActionListener,
        FriendListFragment.FriendActionListener, GroupListFragment.GroupActionListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    ProgressBar progressBar;

    TextView errorMessage;
    TextView errorButton;
    RelativeLayout errorContainer;

    ChatRoomStore textProcessor;
    UserPrefs session;

    String taskProcessedKey = "taskProcessed";

    /**
     * Starts empty and is overwritten only by handleSharedIntent; every selection callback
     * forwards it unchanged to the chat room.
     */
    String sharedText = "";

    /**
     * Tabs are built only when the intent has an action. sharedText is read from EXTRA_TEXT and
     * becomes null when that extra is absent.
     */
    private void handleSharedIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            setupTabs();

        }
    }

    /**
     * The error screen's button closes the activity, because nothing can be shared without a
     * signed-in user.
     */
    private void onErrorButtonClick(View view) {
        finish();
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * The stored dark-mode preference takes priority, and otherwise MODE_NIGHT_YES selects the
     * dark theme. onCreate calls this before super.onCreate so that the theme applies to the
     * inflated layout.
     */
    private void applyTheme() {
        final int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        boolean isDarkModeEnabled = UserPrefs.isDarkModeEnabled(getApplicationContext());

        if(isDarkModeEnabled) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if(currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }

    }

    /**
     * Views are looked up here rather than in onCreate because this runs only for a signed-in user
     * whose intent has an action. The tab labels are literal strings, and their order (Chat,
     * Friend, Group) must match TabPagerAdapter's pages, since the two share positions.
     */
    private void setupTabs() {

        this.tabLayout = findViewById(R.id.tab_layout);
        this.viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Chat");
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText("Friend");
        tabLayout.addTab(secondTab);

        TabLayout.Tab threeTab = tabLayout.newTab();
        threeTab.setText("Group");
        tabLayout.addTab(threeTab);


        // Swiping the pager selects the tab at the same index, and the tab listener below moves
        // the pager back the other way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }


    /**
     * A group room receives the shared text under SHARED_TEXT, along with its id, name and
     * picture. onChatRoomSelected builds the same intent for non-private rooms.
     */
    @Override
    public void onGroupSelected(String groupId, String groupName, String groupPicture) {

        Intent intent = new Intent(this, ChatRoomActivityGroup.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        intent.putExtra("SHARED_TEXT", sharedText);
        startActivity(intent);
    }

    /**
     * Private chats get their intent from ChatRoomActivityPrivate.createChatIntentWithText, which
     * carries the shared text along with the friend's id, name and picture.
     */
    @Override
    public void onFriendSelected(String userId, String displayName, String displayPicture) {
        Intent intent = ChatRoomActivityPrivate.createChatIntentWithText(getApplicationContext(),
                userId,
                displayName,
                displayPicture,
                sharedText);

        startActivity(intent);
    }

    /**
     * While the progress bar is visible, back does nothing. When the bar is hidden, or was never
     * looked up because no user is signed in, the screen closes.
     */
    @Override
    public void onBackPressed() {
        if(this.progressBar != null) {
            if (this.progressBar.getVisibility() != View.VISIBLE) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_receiver);

        ImageView back = findViewById(R.id.actionBarBack);

        session = new UserPrefs(getApplicationContext());

        errorContainer = findViewById(R.id.error_container);

        // An empty stored user id means no one is signed in, so the error view is shown and
        // nothing is loaded.
        if (!session.getUserId().equals("")) {
            this.progressBar = findViewById(R.id.progressBar);
            this.textProcessor = new ChatRoomStore(getApplicationContext());

            handleSharedIntent(getIntent());

        } else {
            errorMessage = findViewById(R.id.error_message);
            errorButton = findViewById(R.id.error_button);
            errorMessage.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);
            errorButton.setOnClickListener(this::onErrorButtonClick);
        }

        // The back arrow is wired in both branches and goes through onBackPressed, so it obeys the
        // same progress-bar rule.
        back.setOnClickListener(this::onBackButtonClick);

    }

    /**
     * Only the type private_chat opens a private room; every other type goes to the group chat
     * screen.
     */
    @Override
    public void onChatRoomSelected(String roomId, String roomName, String roomPicture, String type) {
        if(type.equals("private_chat")) {
            Intent intent = ChatRoomActivityPrivate.createChatIntentWithText(getApplicationContext(),
                    roomId,
                    roomName,
                    roomPicture,
                    sharedText);

            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ChatRoomActivityGroup.class);
            intent.putExtra("group_id", roomId);
            intent.putExtra("group_name", roomName);
            intent.putExtra("group_picture", roomPicture);
            intent.putExtra("SHARED_TEXT", sharedText);
            startActivity(intent);
        }
    }
}
