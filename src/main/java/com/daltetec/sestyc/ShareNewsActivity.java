/*
 * Lets the user share a news link to a chat. The tabbed chat, friend and group lists report a pick
 * through the listener callbacks, which store the target and ask for confirmation in a
 * DeleteCommentDialog. On confirmation, the link is written as a message to the local store, the
 * chat room entry is updated, and a send service starts. A "taskProcessed" local broadcast,
 * received only while the activity is resumed, then opens that chat and closes this screen. Back
 * is ignored while the progress bar is visible.
 */
package com.daltetec.sestyc;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import chat.TabPagerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import app.messaging.ChatRoomStore;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.google.android.material.tabs.TabLayout;

/**
 * DeleteCommentDialog serves here as a generic yes/no dialog, and its onExitConfirmed callback is
 * what starts the send.
 */
public class ShareNewsActivity extends AppCompatActivity
        implements ChatListFragment.ChatActionListener,
        GroupListFragment.GroupActionListener,
        FriendListFragment.FriendActionListener,
        DeleteCommentDialog.DeleteCommentListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    ProgressBar progressBar;
    SessionManager session;
    private BroadcastReceiver receiver;
    /**
     * Together with chatRoomId, chatRoomName and chatRoomPicture, this is the current share
     * target. It is set by whichever selection callback ran last and read later by the send
     * methods and openChat.
     */
    String chatType;
    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    /**
     * Taken from the NEWS_URL extra and sent as the text of the shared message.
     */
    String newsUrl;

    @Override
    public void onExitConfirmed() {
        // The visible progress bar also acts as a lock: onBackPressed refuses to finish while it
        // is shown.
        progressBar.setVisibility(View.VISIBLE);

        // Only the exact string "private_chat" takes the private path. Every other chatType,
        // including the "group_chat" set by onGroupSelected, is sent as a group message.
        if (chatType.equals("private_chat")) {
            sendToPrivate();
        } else {
            sendToGroup();
        }
    }

    @Override
    public void onDialogDismissed() {}

    @Override
    public void onChatRoomSelected(String chatRoomId, String chatRoomName, String chatRoomPicture, String chatType) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.chatType = chatType;

        String message = getString(R.string.share_news_to) + " " + chatRoomName + "?";
        Dialog confirmation = new DeleteCommentDialog(this, getString(R.string.share_news), message);
        // If the dialog has no window, the target is still stored but no prompt appears, so
        // nothing is sent.
        if (confirmation.getWindow() != null) {
            confirmation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmation.show();
        }
    }

    @Override
    public void onGroupSelected(String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.chatType = "group_chat";

        String message = getString(R.string.share_news_to) + " " + chatRoomName + "?";
        Dialog confirmation = new DeleteCommentDialog(this, getString(R.string.share_news), message);
        if (confirmation.getWindow() != null) {
            confirmation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmation.show();
        }
    }

    @Override
    public void onFriendSelected(String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.chatType = "private_chat";

        String message = getString(R.string.share_news_to) + " " + chatRoomName + "?";
        Dialog confirmation = new DeleteCommentDialog(this, getString(R.string.share_news), message);
        if (confirmation.getWindow() != null) {
            confirmation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmation.show();
        }
    }

    /**
     * The chat screen is opened with different extra keys per type: user_id/display_* for private
     * chats and group_id/group_* for groups. Finishing means back from the chat screen skips this
     * one.
     */
    private void openChat() {
        progressBar.setVisibility(View.GONE);
        if (chatType.equals("private_chat")) {
            Intent chatRoomPrivate = new Intent(this, ChatRoomActivityPrivate.class);
            chatRoomPrivate.putExtra("display_name", chatRoomName);
            chatRoomPrivate.putExtra("display_picture", chatRoomPicture);
            chatRoomPrivate.putExtra("user_id", chatRoomId);
            startActivity(chatRoomPrivate);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();

        } else {
            Intent chatRoom = new Intent(this, ChatRoomActivityGroup.class);
            chatRoom.putExtra("group_name", chatRoomName);
            chatRoom.putExtra("group_picture", chatRoomPicture);
            chatRoom.putExtra("group_id", chatRoomId);
            startActivity(chatRoom);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    /**
     * The steps run in order: the message is stored locally, the chat room entry is updated with
     * the shared_a_news preview, and then the send service starts. The group store also receives
     * the sender's id, name and picture from the session.
     */
    private void sendToGroup() {
        GroupChatStore messenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);

        ChatRoomStore notifier = new ChatRoomStore(this);
        notifier.updateChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news), "group_chat", false);

        // The same message type value, 101, is passed to the local store here and as the service's
        // messageType extra, so the two must stay equal.
        messenger.sendMessage(newsUrl, "", "", "", session.getUserId(), session.getDisplayName(), session.getProfilePicture(), 101);

        // Starting service to send the message
        Intent serviceIntent = new Intent(this, SendGroupMessageService.class);
        serviceIntent.putExtra("textMessage", newsUrl);
        serviceIntent.putExtra("imageMessage", "");
        serviceIntent.putExtra("videoMessage", "");
        serviceIntent.putExtra("stickerMessage", "");
        serviceIntent.putExtra("messageType", 101);
        serviceIntent.putExtra("chatType", chatType);
        serviceIntent.putExtra("chatRoomId", chatRoomId);
        serviceIntent.putExtra("chatRoomName", chatRoomName);
        serviceIntent.putExtra("chatRoomPicture", chatRoomPicture);
        startService(serviceIntent);

    }

    private void sendToPrivate() {
        PrivateChatManager messenger = new PrivateChatManager(this, chatRoomId, chatRoomName, chatRoomPicture);

        ChatRoomStore notifier = new ChatRoomStore(this);
        // Here chatType is always "private_chat", because onExitConfirmed only calls this for that
        // value.
        notifier.updateChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news), chatType, false);

        messenger.sendMessage(newsUrl, "", "", "", 101);

        // The private send service is given only the room id and message fields, not the room
        // name, picture or chat type.
        Intent serviceIntent = new Intent(this, SendPrivateMessageService.class);
        serviceIntent.putExtra("chatRoomId", chatRoomId);
        serviceIntent.putExtra("textMessage", newsUrl);
        serviceIntent.putExtra("imageMessage", "");
        serviceIntent.putExtra("videoMessage", "");
        serviceIntent.putExtra("stickerMessage", "");
        serviceIntent.putExtra("messageType", 101);
        startService(serviceIntent);
    }

    /**
     * Only builds the receiver; onResume registers it and onPause unregisters it. Any
     * "taskProcessed" broadcast received while resumed opens the chat for the currently stored
     * target.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("taskProcessed")) {
                    openChat();
                }
            }
        };
    }

    private void applyTheme() {
        SessionManager session = new SessionManager(this);
        if (session.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    private void setupTabs() {
        // Tab and page are kept in sync by position in both directions, so the tab order chats,
        // friends, groups must match the page order of TabPagerAdapter.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        TabLayout.Tab chatList = tabLayout.newTab();
        chatList.setText(getString(R.string.chats));
        tabLayout.addTab(chatList);

        TabLayout.Tab friendList = tabLayout.newTab();
        friendList.setText(getString(R.string.friends));
        tabLayout.addTab(friendList);

        TabLayout.Tab groupList = tabLayout.newTab();
        groupList.setText(getString(R.string.groups));
        tabLayout.addTab(groupList);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                tabLayout.getTabAt(position).select();
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public void onBackPressed() {
        // While a share is in progress, back does nothing, so the screen stays until the broadcast
        // opens the chat. Otherwise it simply finishes.
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_news);

        // Initializing views
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        session = new SessionManager(this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressBar);

        // Initializing variables
        Intent intent = getIntent();
        newsUrl = intent.getStringExtra("NEWS_URL");

        setupTabs();
        initReceiver();

        actionBarBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the activity is paused, the receiver is off, so a "taskProcessed" broadcast sent
        // in that window is missed and the chat does not open.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the same action that the receiver checks, and pairs with the unregister in
        // onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("taskProcessed"));
    }
}
