/*
 * Lets the user pick one or more private or group chats and forwards a set of messages to each of
 * them. onCreate turns the incoming serialized list into MessageToForward entries and passes them
 * through a forward-marking helper. The listener callbacks feed addSelectedRoom, which maintains
 * the horizontal list of chosen rooms. The send button runs forwardMessages, which for every room
 * records the room locally, posts each message locally, starts the matching send service per
 * message, and then navigates away. selectedRooms and messages are the state all of these share.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import chat.SelectedChatRoomAdapter;
import chat.TabPagerAdapter;

import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Objects.MessageToForward;
import com.daltetec.sestyc.Objects.SelectedChatRoom;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

public class ForwardMessageActivity extends AppCompatActivity implements ChatListFragment.ChatActionListener, FriendListFragment.FriendActionListener, GroupListFragment.GroupActionListener, SelectedChatRoomAdapter.SelectedChatRoomRemoveListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    ProgressBar progressBar;
    RecyclerView recyclerView;
    ImageView backButton;
    ImageView sendButton;
    TextView titleText;
    View divider;

    SelectedChatRoomAdapter adapter;

    UserPrefs userInfo;

    /**
     * Messages to forward, filled once in onCreate; forwardMessages reads them from the last entry
     * to the first.
     */
    final ArrayList<MessageToForward> messages = new ArrayList<>();
    /**
     * Rooms chosen by the user, newest first; each pair of id and chat type appears at most once,
     * and the adapter displays this same list.
     */
    final ArrayList<SelectedChatRoom> selectedRooms = new ArrayList<>();
    /**
     * True when the caller already passes MessageToForward objects rather than chat message
     * models.
     */
    private boolean fromPreview;

    /**
     * Id and type of the chat the messages came from; chatType must be present, and any value
     * other than privateChatType is handled as a group chat.
     */
    String chatRoomId;
    String chatType;
    final String privateChatType = "private_chat";
    final String groupChatType = "group_chat";

    String taskState = "taskProcessed";

    /**
     * Linear search on both id and type, so a friend and a group that share an id count as
     * different rooms.
     */
    private boolean containsRoom(String roomId, String chatType) {
        for (int i = 0; i < selectedRooms.size(); i++) {
            if (selectedRooms.get(i).getChatRoomId().equals(roomId) && selectedRooms.get(i).getChatRoomType().equals(chatType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forwards one message to one group: it calls createChatRoom with "Forwarded a message" as the
     * preview text, then posts the message locally with an empty sticker and the current user as
     * sender. Finally it starts SendGroupMessageService with the same fields plus the chat type,
     * room name and picture.
     */
    private void forwardToGroupChat(String roomId, String roomName, String roomPicture, String textMsg, String imageMsg, String videoMsg, int messageType) {

        GroupChatStore manager = new GroupChatStore(this, roomId, roomName, roomPicture);
        ChatRoomStore storage = new ChatRoomStore(this);
        storage.createChatRoom(roomId, roomName, roomPicture, "Forwarded a message", groupChatType);

        GroupChatMessageFactory factory = GroupChatMessageFactory.getInstance();
        manager.notifyMessageWithText("", factory.createMessage(textMsg, imageMsg, videoMsg, "", userInfo.getUserId(), userInfo.getDisplayName(), userInfo.getDisplayPicture(), messageType));

        Intent sendMessageIntent = new Intent(this, SendGroupMessageService.class);
        sendMessageIntent.putExtra("isForward", true);
        sendMessageIntent.putExtra("textMessage", textMsg);
        sendMessageIntent.putExtra("imageMessage", imageMsg);
        sendMessageIntent.putExtra("videoMessage", videoMsg);
        sendMessageIntent.putExtra("stickerMessage", "");
        sendMessageIntent.putExtra("messageType", messageType);

        sendMessageIntent.putExtra("chatType", groupChatType);
        sendMessageIntent.putExtra("chatRoomId", roomId);
        sendMessageIntent.putExtra("chatRoomName", roomName);
        sendMessageIntent.putExtra("chatRoomPicture", roomPicture);

        startService(sendMessageIntent);

    }

    /**
     * Does nothing when no room is selected. For each room it picks the private or group path by
     * type and forwards every message, so 2 rooms and 3 messages start 6 services. Within each
     * room, messages are sent from the last list entry to the first.
     */
    private void forwardMessages() {
        if (selectedRooms.size() > 0) {

            progressBar.setVisibility(View.VISIBLE);

            for (int r = 0; r < selectedRooms.size(); r++) {
                SelectedChatRoom selectedRoom = selectedRooms.get(r);
                if (selectedRoom.getChatRoomType().equals(this.privateChatType)) {
                    for (int m = messages.size() - 1; m >= 0; m--) {
                        MessageToForward message = messages.get(m);
                        forwardToPrivateChat(selectedRoom.getChatRoomId(), selectedRoom.getChatRoomName(), selectedRoom.getChatRoomPicture(), message.getTextMessage(), message.getImageMessage(), message.getVideoMessage(), message.getMessageType());
                    }
                } else {
                    for (int m = messages.size() - 1; m >= 0; m--) {
                        MessageToForward message = messages.get(m);
                        forwardToGroupChat(selectedRoom.getChatRoomId(), selectedRoom.getChatRoomName(), selectedRoom.getChatRoomPicture(), message.getTextMessage(), message.getImageMessage(), message.getVideoMessage(), message.getMessageType());
                    }
                }
            }

            // The bar is shown and hidden within the same click handler, because forwarding only
            // starts services and does not wait for them to finish.
            progressBar.setVisibility(View.GONE);

            navigateAfterForward();

        }
    }

    /**
     * Private counterpart of forwardToGroupChat; the service intent here carries only the room id,
     * not the chat type, name or picture.
     */
    private void forwardToPrivateChat(String roomId, String roomName, String roomPicture, String textMsg, String imageMsg, String videoMsg, int messageType) {

        PrivateChatManager manager = new PrivateChatManager(this, roomId, roomName, roomPicture);
        ChatRoomStore storage = new ChatRoomStore(this);
        storage.createChatRoom(roomId, roomName, roomPicture, "Forwarded a message", this.privateChatType);

        // Built unflagged with an empty sticker field; this object feeds sendMediaNotification,
        // while the service receives the raw fields below.
        PrivateChatMessage formattedMessage = MessageBuilder.create()
                .setFlagged(false)
                .createFullMessage(textMsg, imageMsg, videoMsg, "", messageType);

        manager.sendMediaNotification("", formattedMessage);

        Intent sendMessageIntent = new Intent(this, SendPrivateMessageService.class);
        sendMessageIntent.putExtra("chatRoomId", roomId);
        sendMessageIntent.putExtra("textMessage", textMsg);
        sendMessageIntent.putExtra("isForward", true);
        sendMessageIntent.putExtra("imageMessage", imageMsg);
        sendMessageIntent.putExtra("videoMessage", videoMsg);
        sendMessageIntent.putExtra("stickerMessage", "");
        sendMessageIntent.putExtra("messageType", messageType);
        startService(sendMessageIntent);

    }

    /**
     * Only reached with at least one room. Exactly one room opens that chat directly, using the
     * private or group activity with its own extra keys. Two or more rooms return to MainActivity
     * with main_activity_initial set to 2. In both cases finish closes this screen.
     */
    private void navigateAfterForward() {

        progressBar.setVisibility(View.GONE);


        if (selectedRooms.size() == 1) {

            Intent intent;
            if (selectedRooms.get(0).getChatRoomType().equals(this.privateChatType)) {
                intent = new Intent(getApplicationContext(), ChatRoomActivityPrivate.class);
                intent.putExtra("user_id", selectedRooms.get(0).getChatRoomId());
                intent.putExtra("display_name", selectedRooms.get(0).getChatRoomName());
                intent.putExtra("display_picture", selectedRooms.get(0).getChatRoomPicture());
                intent.putExtra("SHARED_TEXT", "");
            } else {
                intent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
                intent.putExtra("group_id", selectedRooms.get(0).getChatRoomId());
                intent.putExtra("group_name", selectedRooms.get(0).getChatRoomName());
                intent.putExtra("group_picture", selectedRooms.get(0).getChatRoomPicture());
            }

            // CLEAR_TOP closes the activities above an existing instance of the target in the task
            // instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        else {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("main_activity_initial", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Ignored while the progress bar is visible, so the screen cannot close mid-forward;
     * onBackPressed applies the same rule.
     */
    private void onCancelClicked(View v) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    private void onSendClicked(View v) {
        forwardMessages();
    }

    /**
     * Adds a room to the front of selectedRooms and enables the send button. A room already
     * present with the same id and type is ignored, and the button is left as it was.
     */
    @SuppressLint("SetTextI18n")
    private void addSelectedRoom(String roomId,
                                 String roomName, String pictureUrl, String chatType) {

        if (this.selectedRooms.size() > 0) {
            divider.setVisibility(View.VISIBLE);
            if (!containsRoom(roomId, chatType)) {

                SelectedChatRoom selectedChatRoom = new SelectedChatRoom();
                selectedChatRoom.setChatRoomId(roomId);
                selectedChatRoom.setChatRoomName(roomName);
                selectedChatRoom.setChatRoomPicture(pictureUrl);
                selectedChatRoom.setChatRoomType(chatType);

                // Reversing, appending and reversing again puts the new room first: [B, A] becomes
                // [A, B], then [A, B, C], then [C, B, A].
                if (selectedRooms.size() > 1) {
                    Collections.reverse(selectedRooms);
                    selectedRooms.add(selectedChatRoom);
                    Collections.reverse(selectedRooms);
                }

                else {

                    // With a single entry, appending and then reversing also puts the new room
                    // first: [A] becomes [A, B], then [B, A].
                    selectedRooms.add(selectedChatRoom);
                    Collections.reverse(selectedRooms);
                }

                adapter.notifyDataSetChanged();
                sendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_blue));
                sendButton.setClickable(true);
            }
        }

        else {
            // First pick: the list is empty, so no duplicate check is needed.
            divider.setVisibility(View.VISIBLE);

            SelectedChatRoom selectedChatRoom = new SelectedChatRoom();
            selectedChatRoom.setChatRoomId(roomId);
            selectedChatRoom.setChatRoomName(roomName);
            selectedChatRoom.setChatRoomPicture(pictureUrl);
            selectedChatRoom.setChatRoomType(chatType);
            selectedRooms.add(selectedChatRoom);

            adapter.notifyDataSetChanged();
            sendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_blue));
            sendButton.setClickable(true);
        }



    }

    /**
     * Must run before any pick arrives, since addSelectedRoom and onRemove both call the adapter
     * created here.
     */
    private void setupRoomList() {
        adapter = new SelectedChatRoomAdapter(this, this.selectedRooms);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void setupTabs() {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // A limit of 3 keeps all three tab pages alive while the user switches between them.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("Chat");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("Friend");
        tabLayout.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText("Group");
        tabLayout.addTab(tab3);

        // These two listeners keep the pager and the tabs in step in both directions. getTabAt
        // assumes the pager's page count matches the three tabs added here, since a missing tab
        // would come back null.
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
     * Removes by adapter position; when the last room goes, the send button is greyed, made
     * unclickable and the divider is hidden.
     */
    @Override
    public void onRemove(int position) {
        selectedRooms.remove(position);
        adapter.notifyDataSetChanged();
        if (selectedRooms.size() == 0) {
            this.sendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_gray));
            this.sendButton.setClickable(false);
            this.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupSelected(String groupId, String groupName, String groupPicture) {


        // Whatever this check finds, addSelectedRoom runs next, so the originating group can be
        // picked like any other.
        if (messages.size() > 0) {
            if (this.chatType.equals(this.groupChatType) && this.chatRoomId.equals(groupId)) {
                // No action is taken for the originating chat.

            }
        }

        this.addSelectedRoom(groupId, groupName, groupPicture, groupChatType);
    }

    @Override
    public void onFriendSelected(String friendId, String friendName, String friendPicture) {

        if (messages.size() > 0) {
            if (this.chatType.equals(this.privateChatType) && this.chatRoomId.equals(friendId)) {
                // No action is taken for the originating chat.
            }
        }

        this.addSelectedRoom(friendId, friendName, friendPicture, privateChatType);

    }

    /**
     * Back is swallowed while the progress bar is visible; otherwise the activity just finishes
     * without calling super.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);

        userInfo = new UserPrefs(getApplicationContext());
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.actionBarBack);
        titleText = findViewById(R.id.actionBarTitle);
        sendButton = findViewById(R.id.action_send);
        divider = findViewById(R.id.divider);
        // The extras are read without null checks: chatType must be set, and messageList must hold
        // a serialized ArrayList of the class that matches chatType and fromPreview.
        chatRoomId = getIntent().getStringExtra("chatRoomId");
        chatType = getIntent().getStringExtra("chatType");
        fromPreview = getIntent().getBooleanExtra("fromPreview", false);

        if (chatType.equals(this.privateChatType)) {
            if (!fromPreview) {
                // From a chat screen the list holds PrivateChatMessage objects; only text, image,
                // video and type are copied into MessageToForward.
                ArrayList<PrivateChatMessage> incomingMessages = (ArrayList<PrivateChatMessage>) getIntent().getSerializableExtra("messageList");
                for (int m = 0; m < incomingMessages.size(); m++) {
                    PrivateChatMessage incomingMsg = incomingMessages.get(m);
                    MessageToForward message = new MessageToForward();
                    message.setTextMessage(incomingMsg.getTextMessage());
                    message.setImageMessage(incomingMsg.getImageMessage());
                    message.setVideoMessage(incomingMsg.getVideoMessage());
                    message.setMessageType(incomingMsg.getMessageType());
                    messages.add(message);
                }
            }

            else {
                // From a preview the list already holds MessageToForward objects and is taken as
                // it is.
                ArrayList<MessageToForward> incomingMessages = (ArrayList<MessageToForward>) getIntent().getSerializableExtra("messageList");
                messages.addAll(incomingMessages);
            }


            // The result is copied into a new list before the clear, so it survives even if the
            // helper hands back the same list it was given.
            ArrayList<MessageToForward> formattedMessages = new ArrayList<>(PrivateChatManager.markForwardedMessages(this.messages));
            messages.clear();
            messages.addAll(formattedMessages);
        }

        else {
            if (!fromPreview) {
                // The group path mirrors the private one, with GroupChatMessage as input and
                // assignForwardIds as the helper.
                ArrayList<GroupChatMessage> incomingMessages = (ArrayList<GroupChatMessage>) getIntent().getSerializableExtra("messageList");

                for (int m = 0; m < incomingMessages.size(); m++) {
                    GroupChatMessage incomingMsg = incomingMessages.get(m);
                    MessageToForward message = new MessageToForward();
                    message.setTextMessage(incomingMsg.getTextMessage());
                    message.setImageMessage(incomingMsg.getImageMessage());
                    message.setVideoMessage(incomingMsg.getVideoMessage());
                    message.setMessageType(incomingMsg.getMessageType());
                    messages.add(message);
                }
            }

            else {

                ArrayList<MessageToForward> incomingMessages =  (ArrayList<MessageToForward>) getIntent().getSerializableExtra("messageList");
                messages.addAll(incomingMessages);
            }

            ArrayList<MessageToForward> formattedMessages = new ArrayList<>(GroupChatStore.assignForwardIds(this.messages));
            messages.clear();
            messages.addAll(formattedMessages);
        }

        backButton.setOnClickListener(this::onCancelClicked);
        sendButton.setOnClickListener(this::onSendClicked);



        // Adapter setup follows the view lookups because it binds recyclerView.
        setupRoomList();
        setupTabs();

    }

    @Override
    public void onChatRoomSelected(String roomId, String roomName, String roomPicture, String chatType) {

        // Compares the picked room's type with the originating chat's type before the id; a match
        // still falls through to addSelectedRoom.
        if (messages.size() > 0) {
            if (chatType.equals(this.chatType) && this.chatRoomId.equals(roomId)) {
                // No action is taken for the originating chat.

            }
        }

        this.addSelectedRoom(roomId, roomName, roomPicture, chatType);
    }





}
