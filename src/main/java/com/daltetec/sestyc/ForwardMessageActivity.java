/*
 * Lets the user forward one or more chat messages to several chat rooms at once. onCreate copies
 * the incoming private or group message list into MessageToForward objects. It then builds a
 * horizontal strip of picked rooms and a three-tab pager whose pages report picks back through the
 * listener callbacks. Each pick goes through addSelectedChat, which keeps selectedChatRooms free
 * of duplicates and updates the title and send button, while onChatRemoved undoes a pick. Pressing
 * send makes sendForwardedMessages hand every message to every picked room through the private or
 * group path, then closes this screen and any open private chat room.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.messaging.ChatNotifier;
import com.daltetec.sestyc.messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.messaging.GroupChatMessenger;
import com.daltetec.sestyc.messaging.PrivateChatMessenger;
import com.daltetec.sestyc.objects.GroupChatMessage;
import com.daltetec.sestyc.objects.PrivateChatMessage;
import com.daltetec.sestyc.objects.SelectedChatRoom;
import com.daltetec.sestyc.services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.services.messaging.SendPrivateMessageService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

public class ForwardMessageActivity extends AppCompatActivity implements ShareTargetPicker.ShareSendListener, SendConfirmFragment.GroupChatPickListener, ShareOptionsDialog.PrivateChatPickListener, SelectedChatAdapter.PrivateChatPickListener {

    ViewPager viewPager;
    TabLayout tabLayout;
    ChatPagerAdapter pagerAdapter;

    String chatRoomId;
    String chatType;

    SessionManager sessionManager;

    /**
     * Built once in onCreate from the intent's message list and only read afterwards. Each entry
     * keeps just text, image, video and type, so messages from private and group sources are
     * forwarded the same way.
     */
    final ArrayList<MessageToForward> messagesToForward = new ArrayList<>();

    ProgressBar progressBar;

    ImageView backButton;
    TextView titleText, sendButton;

    RecyclerView chatRecyclerView;

    /**
     * Rooms the user has picked, newest first. The same list is handed to selectedAdapter, so
     * every change here is followed by notifyDataSetChanged to keep the strip in step.
     */
    final ArrayList<SelectedChatRoom> selectedChatRooms = new ArrayList<>();

    SelectedChatAdapter selectedAdapter;

    /**
     * Picks that carry their own room type land here. As with the two typed callbacks below, what
     * happens is decided by addSelectedChat, which ignores a room already chosen.
     */
    @Override
    public void onChatPicked(String chat_room_id, String chat_room_name, String chat_room_picture, String chat_room_type) {
        if (messagesToForward.size() > 0 && chat_room_type.equals(chatType)) {
            chatRoomId.equals(chat_room_id);
        }
        addSelectedChat(chat_room_id, chat_room_name, chat_room_picture, chat_room_type);
    }

    /**
     * Group picks carry no type argument, so the room is recorded with the fixed type
     * "group_chat".
     */
    @Override
    public void onGroupChatPicked(String chat_room_id, String chat_room_name, String chat_room_picture) {
        if (messagesToForward.size() > 0 && chatType.equals("group_chat")) {
            chatRoomId.equals(chat_room_id);
        }
        addSelectedChat(chat_room_id, chat_room_name, chat_room_picture, "group_chat");
    }

    /**
     * Private picks are recorded with the fixed type "private_chat", which later routes them to
     * forwardToPrivateChat.
     */
    @Override
    public void onPrivateChatPicked(String chat_room_id, String chat_room_name, String chat_room_picture) {
        if (messagesToForward.size() > 0 && chatType.equals("private_chat")) {
            chatRoomId.equals(chat_room_id);
        }
        addSelectedChat(chat_room_id, chat_room_name, chat_room_picture, "private_chat");
    }

    /**
     * Removes the picked room at index, a position in selectedChatRooms as the adapter shows it.
     * The title is then rebuilt from the new count: 3 rooms left gives the plural chats label, and
     * 1 left gives the singular chat label.
     */
    @Override
    public void onChatRemoved(int index) {
        selectedChatRooms.remove(index);
        selectedAdapter.notifyDataSetChanged();
        if (selectedChatRooms.size() > 0) {
            if (selectedChatRooms.size() > 1) {
                titleText.setText( getString(R.string.forward_message_title) + " " + String.valueOf(selectedChatRooms.size()) + " " + getString(R.string.chats));
            } else {
                titleText.setText( getString(R.string.forward_message_title) + " " + String.valueOf(selectedChatRooms.size()) + " " + getString(R.string.chat));
            }
        } else {
            // With no room left to send to, the button is greyed and made unclickable and the
            // title loses its count. This is the reverse of what addSelectedChat does for the
            // first pick.
            sendButton.setTextColor(ContextCompat.getColor(this, R.color.colorGray));
            sendButton.setClickable(false);
            titleText.setText( getString(R.string.forward_message_title));
        }
    }

    /**
     * Back is ignored while the progress bar is showing, the same rule the on-screen back button
     * follows, so the screen is not closed in the middle of sending.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks up the dark or light style.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);

        sessionManager = new SessionManager(this);

        // Initiate all views
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressBar);
        chatRecyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.action_back);
        titleText = findViewById(R.id.action_title);
        sendButton = findViewById(R.id.action_send);

        // Get all bundle data
        chatRoomId = getIntent().getStringExtra("chatRoomId");
        chatType = getIntent().getStringExtra("chatType");

        // Only "private_chat" reads the extra as PrivateChatMessage objects, and any other
        // chatType reads it as a GroupChatMessage list. chatType and messageList must both be
        // present in the intent, since both are dereferenced without a check.
        if (chatType.equals("private_chat")) {
            ArrayList<PrivateChatMessage> messageList = (ArrayList<PrivateChatMessage>) getIntent().getSerializableExtra("messageList");
            for (int i = 0; i < messageList.size(); i++) {
                PrivateChatMessage message = messageList.get(i);
                // Copying by index keeps the original order, so messagesToForward.get(i) matches
                // the i-th message passed in.
                MessageToForward forward = new MessageToForward();
                forward.setTextMessage(message.getTextMessage());
                forward.setImageMessage(message.getImageMessage());
                forward.setVideoMessage(message.getVideoMessage());
                forward.setMessageType(message.getMessageType());
                messagesToForward.add(forward);
            }
        } else {
            ArrayList<GroupChatMessage> messageList = (ArrayList<GroupChatMessage>) getIntent().getSerializableExtra("messageList");
            for (int i = 0; i < messageList.size(); i++) {
                GroupChatMessage message = messageList.get(i);
                MessageToForward forward = new MessageToForward();
                forward.setTextMessage(message.getTextMessage());
                forward.setImageMessage(message.getImageMessage());
                forward.setVideoMessage(message.getVideoMessage());
                forward.setMessageType(message.getMessageType());
                messagesToForward.add(forward);
            }
        }

        // Handle click on back button
        backButton.setOnClickListener(view -> {
            if (progressBar.getVisibility() != View.VISIBLE) {
                finish();
            }
        });

        // Handle click on send button
        sendButton.setOnClickListener(view -> {
            // Sending runs synchronously inside the click. sendForwardedMessages returns without
            // doing anything when no room has been picked.
            sendForwardedMessages();
        });

        setupChatList();

        setupTabs();

    }

    /**
     * The strip shows selectedChatRooms in one horizontal row. setHasFixedSize tells RecyclerView
     * that item changes do not resize the strip itself.
     */
    private void setupChatList() {
        selectedAdapter = new SelectedChatAdapter(this, selectedChatRooms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setHasFixedSize(true);
        chatRecyclerView.setAdapter(selectedAdapter);
    }

    /**
     * Three tabs, Chat, Friend and Group, sit at positions 0 to 2 and are matched to pager pages
     * by position. The pager starts on the first page.
     */
    private void setupTabs() {

        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());//Pass the instance of FragmentManager

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Chat");
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText("Friend");
        tabLayout.addTab(secondTab);

        TabLayout.Tab thirdTab = tabLayout.newTab();
        thirdTab.setText("Group");
        tabLayout.addTab(thirdTab);

        // Tabs and pages are kept in step in both directions: swiping selects the tab at the same
        // position, and tapping a tab moves the pager there.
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

    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            // The app's own dark setting wins. Otherwise
            // only an explicit night mode gives the dark theme, and follow-system falls to the
            // light one.
            boolean isOSThemeDarkMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
            if (isOSThemeDarkMode) {
                this.setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * A room counts as already picked only when both id and type match. A private chat and a group
     * chat that share an id are therefore both allowed.
     */
    private boolean containsChat(String chatRoomId, String chatRoomType) {
        boolean contains = false;
        for (int i = 0; i < selectedChatRooms.size(); i++) {
            if (selectedChatRooms.get(i).getChatRoomId().equals(chatRoomId) && selectedChatRooms.get(i).getChatRoomType().equals(chatRoomType)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @SuppressLint("SetTextI18n")
    private void addSelectedChat(String chatRoomId, String chatRoomName, String chatRoomPicture, String chatRoomType) {
        if (selectedChatRooms.size() > 0) {
            if (containsChat(chatRoomId, chatRoomType)) {
                // A repeated pick is only logged, and the list, button and title stay as they are.
                Log.e("chatSelected", "chatSelected");
            } else {
                Log.e("chatSelected", "addChat");
                SelectedChatRoom selectedChatRoom = new SelectedChatRoom();
                selectedChatRoom.setChatRoomId(chatRoomId);
                selectedChatRoom.setChatRoomName(chatRoomName);
                selectedChatRoom.setChatRoomPicture(chatRoomPicture);
                selectedChatRoom.setChatRoomType(chatRoomType);
                // Newly selected chat goes to the front of the list
                if (selectedChatRooms.size() > 1) {
                    // Reversing, appending and reversing back puts the new room first and keeps
                    // the others in order: [A, B] becomes [B, A], then [B, A, C], then [C, A, B].
                    Collections.reverse(selectedChatRooms);
                    selectedChatRooms.add(selectedChatRoom);
                    Collections.reverse(selectedChatRooms);
                } else {
                    selectedChatRooms.add(selectedChatRoom);
                    // With one room already picked, appending then reversing gives the same
                    // result: [A] becomes [A, C], then [C, A].
                    Collections.reverse(selectedChatRooms);
                }
                selectedAdapter.notifyDataSetChanged();
                int value = AppCompatDelegate.getDefaultNightMode();
                boolean isDarkMode = new SessionManager(this).isDarkMode();
                // The button text turns white when either the app's dark setting or an explicit
                // night mode is on, matching the theme applyTheme chose. Otherwise it uses the
                // dark font colour.
                if (value == AppCompatDelegate.MODE_NIGHT_YES || isDarkMode) {
                    sendButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                } else {
                    sendButton.setTextColor(ContextCompat.getColor(this, R.color.font_color_black_1));
                }
                sendButton.setClickable(true);
                // This branch always leaves at least two rooms, so the plural label is used. For
                // example, a third pick shows the title followed by 3 and the chats string.
                titleText.setText(getString(R.string.forward_message_title) + " " + String.valueOf(selectedChatRooms.size()) + " " + getString(R.string.chats));
            }
        } else {
            Log.e("chatSelected", "addChat");
            SelectedChatRoom selectedChatRoom = new SelectedChatRoom();
            selectedChatRoom.setChatRoomId(chatRoomId);
            selectedChatRoom.setChatRoomName(chatRoomName);
            selectedChatRoom.setChatRoomPicture(chatRoomPicture);
            selectedChatRoom.setChatRoomType(chatRoomType);
            selectedChatRooms.add(selectedChatRoom);
            selectedAdapter.notifyDataSetChanged();
            int value = AppCompatDelegate.getDefaultNightMode();
            boolean isDarkMode = new SessionManager(this).isDarkMode();
            if (value == AppCompatDelegate.MODE_NIGHT_YES || isDarkMode) {
                sendButton.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
            } else {
                sendButton.setTextColor(ContextCompat.getColor(this, R.color.font_color_black_1));
            }
            sendButton.setClickable(true);
            // The first pick leaves exactly one room, hence the singular label.
            titleText.setText(getString(R.string.forward_message_title) + " " + String.valueOf(selectedChatRooms.size()) + " " + getString(R.string.chat));
        }
    }

    /**
     * Forwards one message to one private room. A forward notification is raised, the message is
     * handed to a PrivateChatMessenger for that room, and the same content is passed to
     * SendPrivateMessageService through intent extras. This is called once per message per room,
     * so each call starts the service again.
     */
    private void forwardToPrivateChat(String chatRoomIdToSend, String chatRoomNameToSend, String chatRoomPictureToSend, String textMessage, String imageMessage, String videoMessage, int messageType) {
        PrivateChatMessenger privateChatMessenger = new PrivateChatMessenger(this, chatRoomIdToSend, chatRoomNameToSend, chatRoomPictureToSend);
        ChatNotifier chatNotifier = new ChatNotifier(this);
        chatNotifier.notifyForward(chatRoomIdToSend, chatRoomNameToSend, chatRoomPictureToSend, "Forwarded a message", "private_chat");
        privateChatMessenger.sendMessage(textMessage, imageMessage, videoMessage, "", messageType);
        // Start service from here
        Intent intent = new Intent(this, SendPrivateMessageService.class);
        intent.putExtra("chatRoomId", chatRoomIdToSend);
        intent.putExtra("textMessage", textMessage);
        intent.putExtra("imageMessage", imageMessage);
        intent.putExtra("videoMessage", videoMessage);
        // Forwarded messages never carry a sticker, so the sticker field is an empty string here
        // and in the messenger call.
        intent.putExtra("stickerMessage", "");
        intent.putExtra("messageType", messageType);
        startService(intent);
    }

    /**
     * Takes the same steps as forwardToPrivateChat for a group room. The difference is that the
     * messenger also gets the session's key owner, user id and display name, and the service
     * intent carries the room's type, name and picture as well as its id.
     */
    private void forwardToGroupChat(String chatRoomIdToSend, String chatRoomNameToSend, String chatRoomPictureToSend, String textMessage, String imageMessage, String videoMessage, int messageType) {
        GroupChatMessenger groupChatMessenger = new GroupChatMessenger(this, chatRoomIdToSend, chatRoomNameToSend, chatRoomPictureToSend);
        ChatNotifier chatNotifier = new ChatNotifier(this);
        chatNotifier.notifyForward(chatRoomIdToSend, chatRoomNameToSend, chatRoomPictureToSend, "Forwarded a message", "group_chat");
        groupChatMessenger.sendMessage(textMessage, imageMessage, videoMessage, "", sessionManager.getKeyOwner(), sessionManager.getUserId(), sessionManager.getDisplayName(), messageType);
        // Start service from here
        Intent intent = new Intent(this, SendGroupMessageService.class);
        intent.putExtra("textMessage", textMessage);
        intent.putExtra("imageMessage", imageMessage);
        intent.putExtra("videoMessage", videoMessage);
        intent.putExtra("stickerMessage", "");
        intent.putExtra("messageType", messageType);
        intent.putExtra("chatType", "group_chat");
        intent.putExtra("chatRoomId", chatRoomIdToSend);
        intent.putExtra("chatRoomName", chatRoomNameToSend);
        intent.putExtra("chatRoomPicture", chatRoomPictureToSend);
        startService(intent);
    }

    /**
     * Sends every message in messagesToForward to every picked room, choosing the path by each
     * room's type. "private_chat" goes through forwardToPrivateChat and any other type through
     * forwardToGroupChat. With 2 rooms and 3 messages this makes 6 forwarding calls.
     */
    private void sendForwardedMessages() {

        if (selectedChatRooms.size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            for (int i = 0; i < selectedChatRooms.size(); i++) {
                SelectedChatRoom selectedChatRoom = selectedChatRooms.get(i);
                if (selectedChatRoom.getChatRoomType().equals("private_chat")) {
                    // Messages are forwarded from the last index down to the first, so with three
                    // messages the calls run for index 2, then 1, then 0.
                    for (int j = messagesToForward.size() - 1; j >= 0; j--) {
                        MessageToForward messageToForward = messagesToForward.get(j);
                        forwardToPrivateChat(selectedChatRoom.getChatRoomId(), selectedChatRoom.getChatRoomName(), selectedChatRoom.getChatRoomPicture(), messageToForward.getTextMessage(), messageToForward.getImageMessage(), messageToForward.getVideoMessage(), messageToForward.getMessageType());
                    }
                } else {

                    for (int j = messagesToForward.size() - 1; j >= 0; j--) {
                        MessageToForward messageToForward = messagesToForward.get(j);
                        forwardToGroupChat(selectedChatRoom.getChatRoomId(), selectedChatRoom.getChatRoomName(), selectedChatRoom.getChatRoomPicture(), messageToForward.getTextMessage(), messageToForward.getImageMessage(), messageToForward.getVideoMessage(), messageToForward.getMessageType());
                    }
                }
            }
            // All forwarding calls have returned by this point, so the progress bar is hidden and
            // the screen is closed right after the loop.
            progressBar.setVisibility(View.GONE);
            finishAfterSending();
        }

    }

    /**
     * Besides closing itself, this closes the private chat room screen held in the static field
     * ChatRoomActivityPrivate.activeInstance, but only when that field is set.
     */
    private void finishAfterSending() {
        progressBar.setVisibility(View.GONE);
        if (ChatRoomActivityPrivate.activeInstance != null) {
            ChatRoomActivityPrivate.activeInstance.finish();
        }
        finish();
    }

}
