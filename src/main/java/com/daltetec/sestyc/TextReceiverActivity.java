/*
 * Receives text shared from another app and lets a signed-in user pick a chat to send it into.
 * onCreate applies the theme, then builds the picker tabs when the session holds a token, or
 * otherwise shows an error panel whose button closes the screen. The picker fragments call back
 * through the listener methods, which open a private or group chat room and pass sharedText under
 * the SHARED_TEXT key. This activity is not finished when a room opens, so it stays on the back
 * stack.
 */
package com.daltetec.sestyc;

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

import com.daltetec.sestyc.messaging.ChatNotifier;
import com.daltetec.sestyc.messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.messaging.ChatRoomActivityPrivate;
import com.google.android.material.tabs.TabLayout;

public class TextReceiverActivity extends AppCompatActivity implements ShareTargetPicker.ShareSendListener, SendConfirmFragment.GroupChatPickListener, ShareOptionsDialog.PrivateChatPickListener {

    /**
     * Starts empty, so a chat room gets an empty string when no shared intent was handled; it
     * becomes null if the intent has no EXTRA_TEXT.
     */
    String sharedText = "";
    SessionManager session;
    RelativeLayout errorContainer;
    ProgressBar progressBar;
    TextView errorMessage, errorButton;
    ViewPager viewPager;
    TabLayout tabLayout;
    ChatPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // the chosen style.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_receiver);

        // Initialize View
        ImageView backButton = findViewById(R.id.actionBarBack);

        // Session Manager
        session = new SessionManager(this);
        errorContainer = findViewById(R.id.error_container);


        // Check if User Have an Active Session
        if(!session.getSessionToken().equals("")) {
            progressBar = findViewById(R.id.progressBar);

            new ChatNotifier(this);

            // Extract Sharing Intent
            handleSharedIntent(getIntent());
        }else {
            errorMessage = findViewById(R.id.error_message);
            errorButton = findViewById(R.id.error_button);
            errorMessage.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);

            errorButton.setOnClickListener(v -> {
                finish();
            });
        }

        // Setup Listeners
        backButton.setOnClickListener(v -> onBackPressed());
    }

    private void handleSharedIntent(Intent intent) {
        String action = intent.getAction();

        // Tabs are built only for an intent with an action; without one the screen has no tabs and
        // sharedText keeps its initial value.
        if(action != null) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // Setup Tabs
            setupTabs();
        }
    }

    private void applyTheme() {
        // Fetch Dark Mode Setting
        boolean isDarkMode = new SessionManager(this).isDarkModeEnabled();

        // The app's own dark-mode setting wins; otherwise the global AppCompat night mode decides,
        // and any mode other than MODE_NIGHT_YES, including follow-system, gets the light theme.
        if(isDarkMode) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        }else if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            // Dark Mode is Enabled
            this.setTheme(R.style.AppThemeNoActionBarDark);
        }else {
            this.setTheme(R.style.AppThemeNoActionBar);
        }
    }


    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // Set Tab Layout Item
        TabLayout.Tab tabChat = tabLayout.newTab();
        tabChat.setText("Chat");
        tabLayout.addTab(tabChat);

        TabLayout.Tab tabFriend = tabLayout.newTab();
        tabFriend.setText("Friend");
        tabLayout.addTab(tabFriend);

        TabLayout.Tab tabGroup = tabLayout.newTab();
        tabGroup.setText("Group");
        tabLayout.addTab(tabGroup);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab fires onTabSelected, which sets the same page again; ViewPager
                // does not re-fire onPageSelected for an unchanged page, so the two listeners do
                // not loop.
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

    @Override
    public void openChatRoom(String displayId, String displayName, String displayPicture, String chatType) {
        // Only the exact value private_chat opens a private room keyed by user_id; any other
        // chatType, such as group_chat, opens a group room keyed by group_id.
        if(chatType.equals("private_chat")) {
            Intent intent = new Intent(this, ChatRoomActivityPrivate.class);
            intent.putExtra("user_id", displayId);
            intent.putExtra("display_name", displayName);
            intent.putExtra("display_picture", displayPicture);
            intent.putExtra("SHARED_TEXT", this.sharedText);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, ChatRoomActivityGroup.class);
            intent.putExtra("group_id", displayId);
            intent.putExtra("group_name", displayName);
            intent.putExtra("group_picture", displayPicture);
            intent.putExtra("SHARED_TEXT", this.sharedText);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Progress bar only exists when a session is active
        if(progressBar == null || progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    public void openGroupChat(String groupId, String groupName, String groupPicture) {
        // Uses the same extras as the group branch of openChatRoom, so a group room gets the same
        // keys whichever callback opens it.
        Intent intent = new Intent(this, ChatRoomActivityGroup.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        intent.putExtra("SHARED_TEXT", this.sharedText);
        startActivity(intent);
    }

    @Override
    public void openPrivateChat(String userId, String displayName, String displayPicture) {
        // Matches the private branch of openChatRoom key for key, so the private room reads the
        // same extras from either path.
        Intent intent = new Intent(this, ChatRoomActivityPrivate.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("SHARED_TEXT", this.sharedText);
        startActivity(intent);
    }
}
