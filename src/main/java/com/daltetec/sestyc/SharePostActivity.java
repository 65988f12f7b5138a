/*
 * Lets the user pick a chat, friend or group and share a post into it, then sends that post and
 * opens the chosen chat. The post's fields come from the launching intent in onCreate. Picking a
 * target in one of the three tab fragments stores it in the chatRoom fields and shows a confirm
 * dialog. Confirming shows the progress bar, records the post locally and starts a send service.
 * The progress bar's visibility is the shared "sending" flag: while it is visible, back is ignored
 * and a "taskProcessed" broadcast opens the chat room and closes this screen.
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

import app.messaging.ChatRoomStore;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Services.messaging.SendGroupPostMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivatePostMessageService;
import com.google.android.material.tabs.TabLayout;

public class SharePostActivity extends AppCompatActivity implements ChatListFragment.ChatActionListener,
        GroupListFragment.GroupActionListener, FriendListFragment.FriendActionListener,
        DeleteCommentDialog.DeleteCommentListener {

    TabLayout tabLayout;

    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    ProgressBar progressBar;

    SessionManager userPreferences;

    String postUserId;
    String postDisplayName;
    String postDisplayPicture;
    String postId;
    String postPicture;
    int postType;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so a "taskProcessed"
     * broadcast is acted on even if this screen left the foreground during the send.
     */
    private BroadcastReceiver taskReceiver;

    String chatRoomId; // chat room id
    String chatRoomName;
    String chatRoomPicture;
    String chatType;

    /**
     * Runs only from the receiver after a confirmed send. It hides the progress bar so back works
     * again, then starts the private or group room screen. Any chatType other than "private_chat"
     * goes to the group screen. finish() removes this screen, so back from the chat room does not
     * return here.
     */
    private void openChatRoom() {
        progressBar.setVisibility(View.GONE);
        if (chatType.equals("private_chat")) { // BUKA CHAT PRIVATE
            Intent privateChatIntent = new Intent(this, ChatRoomActivityPrivate.class);
            privateChatIntent.putExtra("display_name", chatRoomName);
            privateChatIntent.putExtra("display_picture", chatRoomPicture);
            privateChatIntent.putExtra("user_id", chatRoomId);
            startActivity(privateChatIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else { // BUKA CHAT GROUP
            Intent groupChatIntent = new Intent(this, ChatRoomActivityGroup.class);
            groupChatIntent.putExtra("group_name", chatRoomName);
            groupChatIntent.putExtra("group_picture", chatRoomPicture);
            groupChatIntent.putExtra("group_id", chatRoomId);
            startActivity(groupChatIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    /**
     * Writes the post to local storage first, then starts the service with the same values. Unlike
     * the private path, the group store also gets the sharer's id, name and picture from the
     * session.
     */
    private void sendGroupPost() {
        GroupChatStore groupChatMessenger = new GroupChatStore(
                SharePostActivity.this,
                chatRoomId,
                chatRoomName,
                chatRoomPicture);
        ChatRoomStore chatNotifier = new ChatRoomStore(SharePostActivity.this);
        // Sets the chat list entry's preview text to the "shared a post" string for this room,
        // with the type fixed as "group_chat".
        chatNotifier.updateChatRoom(chatRoomId,
                chatRoomName,
                chatRoomPicture,
                getString(R.string.shared_a_post),
                "group_chat", false);
        groupChatMessenger.sendPost(postUserId,
                postDisplayName,
                postDisplayPicture,
                postId,
                postPicture,
                postType,
                userPreferences.getUserId(),
                userPreferences.getDisplayName(),
                userPreferences.getDisplayPicture(),
                107);
        // Set up intent
        Intent sendMessageService = new Intent(SharePostActivity.this, SendGroupPostMessageService.class);
        // The text is empty because the message carries only the post fields that follow.
        sendMessageService.putExtra("textMessage", "");

        sendMessageService.putExtra("postUserId", postUserId);
        sendMessageService.putExtra("postDisplayName", postDisplayName);
        sendMessageService.putExtra("postDisplayPicture", postDisplayPicture);
        sendMessageService.putExtra("postId", postId);
        sendMessageService.putExtra("postPicture", postPicture);
        sendMessageService.putExtra("postType", postType);

        sendMessageService.putExtra("messageType", 107);
        sendMessageService.putExtra("chatType", chatType);
        sendMessageService.putExtra("chatRoomId", chatRoomId);
        sendMessageService.putExtra("chatRoomName", chatRoomName);
        sendMessageService.putExtra("chatRoomPicture", chatRoomPicture);
        // The group service also gets the chat type and the room's name and picture. The private
        // service gets only the room id.
        startService(sendMessageService);
    }

    /**
     * Mirrors sendGroupPost for one friend. The chat list preview uses the selected chatType, and
     * the local send takes no sender identity.
     */
    private void sendPrivatePost() {
        PrivateChatManager privateChatMessenger = new PrivateChatManager(
                SharePostActivity.this,
                chatRoomId,
                chatRoomName,
                chatRoomPicture);
        ChatRoomStore chatNotifier = new ChatRoomStore(SharePostActivity.this);
        chatNotifier.updateChatRoom(chatRoomId,
                chatRoomName,
                chatRoomPicture,
                getString(R.string.shared_a_post),
                chatType, false);
        privateChatMessenger.sendPost(postUserId,
                postDisplayName,
                postDisplayPicture,
                postId,
                postPicture,
                postType,
                107);

        // Set up intent
        Intent sendMessageService = new Intent(SharePostActivity.this, SendPrivatePostMessageService.class);
        sendMessageService.putExtra("chatRoomId", chatRoomId);
        sendMessageService.putExtra("textMessage", "");

        sendMessageService.putExtra("postUserId", postUserId);
        sendMessageService.putExtra("postDisplayName", postDisplayName);
        sendMessageService.putExtra("postDisplayPicture", postDisplayPicture);
        sendMessageService.putExtra("postId", postId);
        sendMessageService.putExtra("postPicture", postPicture);
        sendMessageService.putExtra("postType", postType);

        sendMessageService.putExtra("messageType", 107);
        startService(sendMessageService);
    }

    /**
     * Must be called before the registerReceiver call in onCreate, because that call registers
     * whatever object this field holds.
     */
    private void createTaskReceiver() {
        taskReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is only registered with a "taskProcessed" filter, so this check
                // matches the registration in onCreate. It acts only while a confirmed share is
                // being sent, as other sends broadcast the same action while this screen is behind.
                if (intent.getAction().equals("taskProcessed") && progressBar.getVisibility() == View.VISIBLE) {
                    openChatRoom();
                }
            } };
    }

    /**
     * Builds three tabs (chats, friends, groups) on top of the pager. Two listeners keep the tabs
     * and pages in step in both directions. Tab positions are used directly as page indexes, so
     * the tab order here must match the page order TabPagerAdapter supplies.
     */
    private void setupTabs() {
        // CHAT PAGER ADAPTER
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // TABS
        TabLayout.Tab chatsTab = tabLayout.newTab();
        chatsTab.setText(getString(R.string.chats));
        tabLayout.addTab(chatsTab);
        TabLayout.Tab friendsTab = tabLayout.newTab();
        friendsTab.setText(getString(R.string.friends));
        tabLayout.addTab(friendsTab);
        TabLayout.Tab groupsTab = tabLayout.newTab();
        groupsTab.setText(getString(R.string.groups));
        tabLayout.addTab(groupsTab);
        // VIEW PAGER CHANGE LISTENER
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager selects the tab at the same index, so the highlighted tab
                // follows the visible page.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // TAB CHANGE LISTENER
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page at the same index.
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
     * This is the confirm callback of the dialog opened by the select handlers. It reads the
     * target chosen there. Setting the progress bar visible first arms the broadcast receiver and
     * blocks back while the send runs.
     */
    @Override
    public void onExitConfirmed() {
        progressBar.setVisibility(View.VISIBLE);
        if (chatType.equals("private_chat")) { // this is private chat
            sendPrivatePost();
        } else { // this is group chat
            sendGroupPost();
        }
    }

    @Override
    public void onDialogDismissed() {

    }

    /**
     * Used when a target is picked from the chats tab. Unlike the friend and group handlers, the
     * caller supplies the chat type. The fields are stored before the dialog opens, because
     * onExitConfirmed reads them later. If the dialog has no window, nothing is shown and no share
     * can happen.
     */
    @Override
    public void onChatRoomSelected(String chatRoomId, String chatRoomName, String chatRoomPicture, String chatType) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.chatType = chatType;
        // For example, choosing a room named "Team" gives the share_post_to string, a space,
        // "Team" and "?".
        String message = getString(R.string.share_post_to) + " " + chatRoomName + "?";
        // SHOW CONFIRM DIALOG
        Dialog confirmDialog = new DeleteCommentDialog(
                SharePostActivity.this,
                getString(R.string.share_post),
                message);
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a send is in progress, so the user cannot leave before the chat
        // room opens. Otherwise the screen simply closes.
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_post);
        // HOOKS
        ImageView backButton = findViewById(R.id.actionBarBack);

        userPreferences = new SessionManager(SharePostActivity.this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressBar);

        Intent intent = getIntent();
        postUserId = intent.getStringExtra("postUserId");
        postDisplayName = intent.getStringExtra("postDisplayName");
        postDisplayPicture = intent.getStringExtra("postDisplayPicture");
        postId = intent.getStringExtra("postId");
        // A carousel's details screens hand over its pictures as a list; its first picture is shared.
        postPicture = intent.getStringExtra("postPicture") != null ? intent.getStringExtra("postPicture")
                : intent.getStringArrayListExtra("postPicture").get(0);
        // If the launching intent has no "postType" extra, 101 is used.
        postType = intent.getIntExtra("postType", 101);

        setupTabs();

        // The receiver must exist before it is registered.
        createTaskReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver,
                new IntentFilter("taskProcessed"));

        // The toolbar back icon goes through the same in-progress check as the system back key.
        backButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
    }

    /**
     * Chooses the dark theme if the user setting asks for it or the app-wide night mode is
     * MODE_NIGHT_YES. Otherwise it chooses the light theme. It creates its own SessionManager
     * because it runs before onCreate sets the userPreferences field.
     */
    private void applyTheme() {
        SessionManager userPreferences = new SessionManager(SharePostActivity.this);
        if (userPreferences.isDarkMode()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) { // Night mode
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Used when a target is picked from the groups tab. It stores the group as the target with the
     * type fixed to "group_chat", then asks for confirmation the same way as onChatRoomSelected.
     */
    @Override
    public void onGroupSelected(String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        chatType = "group_chat";
        String message = getString(R.string.share_post_to) + " " + chatRoomName + "?";
        // SHOW CONFIRM DIALOG
        Dialog confirmDialog = new DeleteCommentDialog(
                SharePostActivity.this,
                getString(R.string.share_post),
                message);
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
        }
    }

    /**
     * Used when a target is picked from the friends tab. The friend's id becomes the room id and
     * the type is fixed to "private_chat", which sends confirmed shares through sendPrivatePost.
     */
    @Override
    public void onFriendSelected(String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        chatType = "private_chat";
        String message = getString(R.string.share_post_to) + " " + chatRoomName + "?";
        // SHOW CONFIRM DIALOG
        Dialog confirmDialog = new DeleteCommentDialog(
                SharePostActivity.this,
                getString(R.string.share_post),
                message);
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            confirmDialog.show();
        }
    }
}
