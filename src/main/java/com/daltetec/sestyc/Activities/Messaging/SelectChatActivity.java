/*
 * Lets the user pick a chat, friend or group and share one piece of content into it. onCreate
 * reads the launch intent's content code and the matching payload: a news URL, a post, a story id,
 * a rewarded_task_url value, or an image path with a message. The static create*Intent factories
 * at the bottom set these. Picking a row calls shareToGroupChat or shareToPrivateChat, which
 * switch on contentType and show a confirmation sheet. On confirm they record the chat room, post
 * the in-app message, start the matching send service, open the room and finish. Image shares
 * defer that work until the upload returns a URL.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import app.dialogs.ConfirmationSheet;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.pager.TabPagerAdapter;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.Services.messaging.SendGroupPostMessageService;
import com.daltetec.sestyc.Services.messaging.SendGroupStoryMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivatePostMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateStoryMessageService;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import org.json.JSONArray;

/**
 * Implements the three list listener interfaces; their callbacks at the bottom route every
 * selection to one of the two share methods.
 */
public class SelectChatActivity extends AppCompatActivity
        implements ChatListFragment.ChatActionListener,
        FriendListFragment.FriendActionListener,
        GroupListFragment.GroupActionListener{

    /**
     * Package-private because the image share and upload callbacks read them directly; onCreate
     * sets them only for content code 106, so for other codes they stay null.
     */
    String imagePath, message;
    /**
     * Per instance, so it holds the code this instance of the activity was launched with. The
     * share methods read it, not the per-instance payload fields, to pick a
     * branch.
     */
    private int contentType =101;
    /**
     * Read by getShareText; set only for content code 101.
     */
    private String newsUrl;
    /**
     * Set only for content code 102, from the serialized post_data extra; every post branch reads
     * its fields through the getters.
     */
    private PostData post;
    /**
     * Starts as "", but for code 103 onCreate replaces it with getStringExtra, which gives null if
     * the story_id extra is absent.
     */
    private String storyId = "";
    /**
     * Set only for content code 105 and sent as the raw message text by both 105 branches.
     */
    private String selveTecUrl;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private boolean isDarkMode = false;
    /**
     * Package-private so GroupImageUploadCallback can read the sender's id, name and picture;
     * created in onCreate, before any selection can arrive.
     */
    UserPrefs userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView, so the inflated views
            // pick it up; the returned flag is kept in isDarkMode.
            isDarkMode = StatusBarHelper.applyTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_select_chat);

            ImageView actionBarBack = findViewById(R.id.actionBarBack);
            // The back arrow goes through onBackClicked, which behaves like the system back key.
            actionBarBack.setOnClickListener(v -> onBackClicked(v));

            userProfile = new UserPrefs(getApplicationContext());
            // A missing "content" extra gives 101, so the activity then runs the news branches
            // with whatever newsUrl holds.
            int intentContent = getIntent().getIntExtra("content", 101);
            contentType = intentContent;

            // Only one payload field is filled, chosen by the code; any other code leaves every
            // payload field at its default, and neither share method shows a sheet for it.
            if(intentContent == 101){
                newsUrl = getIntent().getStringExtra("news_url");
            }else if(intentContent ==102){
                post = (PostData) getIntent().getSerializableExtra("post_data");
            }else if(intentContent ==103){
                storyId = getIntent().getStringExtra("story_id");
            }else if(intentContent == 105){
                selveTecUrl = getIntent().getStringExtra("rewarded_task_url");
            }else if(intentContent ==106){
                // Both extras are needed later: the path is what gets uploaded, and the message
                // becomes the caption text of the image message.
                imagePath = getIntent().getStringExtra("image_path");
                message = getIntent().getStringExtra("message");
            }

            tabLayout = findViewById(R.id.tabLayout);
            viewPager = findViewById(R.id.viewPager);
            // The three titles are added in the order Chats, Friends, Groups, which is the order
            // the tabs appear in.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pagerAdapter.addTitle(getString(R.string.chats));
            pagerAdapter.addTitle(getString(R.string.friends));
            pagerAdapter.addTitle(getString(R.string.groups));

            viewPager.setAdapter(pagerAdapter);
            // With three pages, a limit of 3 keeps every tab's fragment alive once created instead
            // of destroying the off-screen ones.
            viewPager.setOffscreenPageLimit(3);
            // Builds the tabs from the adapter's pages and keeps tab selection and swiping in
            // step.
            tabLayout.setupWithViewPager(viewPager);

            EditText searchInput = findViewById(R.id.searchInput);
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString();
                    // Runs after every edit with the whole current text, so clearing the box
                    // passes "" to filterTabs.
                    pagerAdapter.filterTabs(query);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // If any setup step throws, the screen closes through the normal back path instead of
            // staying half built.
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The adapter's fragments are cleared after the superclass has finished its own destroy
        // work.
        pagerAdapter.clearFragments();
    }




    //********************** ACTION BAR FUNCTIONS ********************************
    private void onBackClicked(View view){
        // The view argument is unused; the back arrow does exactly what the system back key does.
        onBackPressed();
    }

    //*********** COMMON SHARING FUNCTIONS ***********************************
    private String getShareText(){
        // Let's read this news [news url]
        // Yuk baca berita ini [news url]
        if(LocaleUtils.isIndonesian(getApplicationContext())){
            // Both languages append newsUrl after one space; outside Indonesian, a newsUrl of
            // "news/42" gives "Let's read this news news/42".
            return "Yuk baca berita ini " + newsUrl;
        }else{
            return "Let's read this news "+ newsUrl;
        }

    }

    //*********************** SHARE TO GROUP FUNCTIONS ************************************
    private void shareToGroupChat(String chatRoomId, String chatRoomName , String chatRoomPicture){
        // Covers building and showing the sheet for every branch; each confirm listener has its
        // own try, because it runs later, after this method has returned.
        try{
            // Each branch below shows an identical sheet and differs only in what its confirm
            // listener sends.
            if(contentType ==101){
                // The question ends with the room name and " ?"; for a room named "Family" it
                // reads share_confirmation_message followed by " Family ?".
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {

                                try {
                                    GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // The room is recorded as "group_chat" with the shared_a_news
                                    // string before the message is posted or sent.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news), "group_chat");


                                    // Text is getShareText with empty image, video and sticker
                                    // fields, the sender taken from userProfile, and type 101.
                                    GroupChatMessage messageMap = GroupChatMessageFactory.getInstance()
                                            .createMessage(getShareText(),
                                                    "", "", "", userProfile.getUserId(),
                                                    userProfile.getDisplayName(), userProfile.getDisplayPicture(),
                                                    101);

                                    // The in-app message goes out before the service starts, and
                                    // both carry the same text and type.
                                    groupChatStore.notifyMessageWithText("", messageMap);


                                    // Matches the in-app message field for field: the same share
                                    // text, empty media, type 101, isForward false and the room
                                    // values.
                                    Intent intent = new Intent(getApplicationContext(), SendGroupMessageService.class);
                                    intent.putExtra("textMessage",getShareText());
                                    intent.putExtra("isForward",false);
                                    intent.putExtra("imageMessage","");
                                    intent.putExtra("videoMessage","");
                                    intent.putExtra("stickerMessage","");
                                    intent.putExtra("messageType",101);
                                    intent.putExtra("chatType", "group_chat");
                                    intent.putExtra("chatRoomId", chatRoomId);
                                    intent.putExtra("chatRoomName", chatRoomName);
                                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                                    startService(intent);

                                    // Goto chat room activity
                                    Intent roomIntent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
                                    roomIntent.putExtra("group_name", chatRoomName);
                                    roomIntent.putExtra("group_picture", chatRoomPicture);
                                    roomIntent.putExtra("group_id", chatRoomId);
                                    startActivity(roomIntent);
                                    // Finishing after the room opens keeps the picker out of the
                                    // back stack, so Back from the room skips it.
                                    finish();
                                } catch (Exception e) {
                                    // A failure in any step only prints the trace; steps that
                                    // already ran are not undone, and the activity stays open.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());

            }else if(contentType ==102){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {
                                    GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // Recorded with the shared_a_post string as a "group_chat"
                                    // room.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_post), "group_chat");


                                    // The first three values describe the post's owner and the
                                    // next three the post itself. The sharer's id, name and
                                    // picture follow, then type 107. getPicture yields the first
                                    // picture for type 103 posts.
                                    GroupChatMessage messageMap = GroupChatMessageFactory.getInstance()
                                            .createMediaMessage(post.getUserId(), post.getDisplayName(), post.getDisplayPicture(),
                                                    post.getId(), post.getPicture(),post.getType(),
                                                    userProfile.getUserId(),userProfile.getDisplayName(), userProfile.getDisplayPicture(),
                                                    107);

                                    // Posts use notifySharedPost instead of notifyMessageWithText.
                                    groupChatStore.notifySharedPost("", messageMap);


                                    // The post service gets the same owner and post fields and
                                    // type 107 as the in-app message, with empty text and the room
                                    // values.
                                    Intent intent = new Intent(getApplicationContext(), SendGroupPostMessageService.class);

                                    intent.putExtra("textMessage","");
                                    intent.putExtra("postUserId", post.getUserId());
                                    intent.putExtra("postDisplayName", post.getDisplayName());
                                    intent.putExtra("postDisplayPicture", post.getDisplayPicture());
                                    intent.putExtra("postId", post.getId());
                                    intent.putExtra("postPicture", post.getPicture());
                                    intent.putExtra("postType", post.getType());
                                    intent.putExtra("messageType",107);
                                    intent.putExtra("chatType", "group_chat");
                                    intent.putExtra("chatRoomId", chatRoomId);
                                    intent.putExtra("chatRoomName", chatRoomName);
                                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                                    startService(intent);

                                    // Goto chat room activity
                                    Intent roomIntent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
                                    roomIntent.putExtra("group_name", chatRoomName);
                                    roomIntent.putExtra("group_picture", chatRoomPicture);
                                    roomIntent.putExtra("group_id", chatRoomId);
                                    startActivity(roomIntent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());


            }else if(contentType == 103){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {
                                    GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // Recorded with the shared_a_story string as a "group_chat"
                                    // room.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_story), "group_chat");


                                    // The story id goes first with an empty second field, then the
                                    // sharer's fields and type 1010.
                                    GroupChatMessage messageMap = GroupChatMessageFactory.getInstance()
                                            .createLinkMessage(storyId, "",userProfile.getUserId(),userProfile.getDisplayName(), userProfile.getDisplayPicture(),1010);

                                    groupChatStore.notifySharedStory("", messageMap);


                                    // The story service gets only the story id and the room
                                    // values; there is no messageType or text extra.
                                    Intent intent = new Intent(getApplicationContext(), SendGroupStoryMessageService.class);

                                    intent.putExtra("storyId", storyId);
                                    intent.putExtra("chatRoomId", chatRoomId);
                                    intent.putExtra("chatRoomName", chatRoomName);
                                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                                    startService(intent);

                                    // Goto chat room activity
                                    Intent roomIntent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
                                    roomIntent.putExtra("group_name", chatRoomName);
                                    roomIntent.putExtra("group_picture", chatRoomPicture);
                                    roomIntent.putExtra("group_id", chatRoomId);
                                    startActivity(roomIntent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());
            } else if(contentType == 105){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {

                                try {
                                    GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // Code 105 follows the news path, reusing the shared_a_news
                                    // string and type 101, but sends the raw selveTecUrl as text
                                    // instead of getShareText.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news), "group_chat");


                                    GroupChatMessage messageMap = GroupChatMessageFactory.getInstance()
                                            .createMessage(selveTecUrl,
                                                    "", "", "", userProfile.getUserId(),
                                                    userProfile.getDisplayName(), userProfile.getDisplayPicture(),
                                                    101);

                                    groupChatStore.notifyMessageWithText("", messageMap);


                                    Intent intent = new Intent(getApplicationContext(), SendGroupMessageService.class);
                                    // The same selveTecUrl value goes into the service intent, so
                                    // the in-app message and the sent message agree.
                                    intent.putExtra("textMessage",selveTecUrl);
                                    intent.putExtra("isForward",false);
                                    intent.putExtra("imageMessage","");
                                    intent.putExtra("videoMessage","");
                                    intent.putExtra("stickerMessage","");
                                    intent.putExtra("messageType",101);
                                    intent.putExtra("chatType", "group_chat");
                                    intent.putExtra("chatRoomId", chatRoomId);
                                    intent.putExtra("chatRoomName", chatRoomName);
                                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                                    startService(intent);

                                    // Goto chat room activity
                                    Intent roomIntent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
                                    roomIntent.putExtra("group_name", chatRoomName);
                                    roomIntent.putExtra("group_picture", chatRoomPicture);
                                    roomIntent.putExtra("group_id", chatRoomId);
                                    startActivity(roomIntent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());

            } else if (contentType == 106) {
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " " + chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new GroupImageShareCallback(this, chatRoomId, chatRoomName, chatRoomPicture)).show(getSupportFragmentManager());
            }
        }catch (Exception e){
            e.printStackTrace();
            // Failures while showing a group sheet close the picker; the private method below only
            // prints them.
            onBackPressed();
        }

    }

    // ********************** SHARE TO PRIVATE CHAT *********************************
    private void shareToPrivateChat(String chatRoomId, String chatRoomName , String chatRoomPicture){
        try{
            // The private branches mirror the group ones but use PrivateChatManager and
            // MessageBuilder, record the room as "private_chat" and pass no sender fields.
            if(contentType ==101){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {


                                    // The manager is built before the room is recorded and used
                                    // after it, for the notification.
                                    PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news),"private_chat");


                                    // The message is created unflagged, with the share text, three
                                    // empty fields and type 101.
                                    PrivateChatMessage messageMap = MessageBuilder.create()
                                            .setFlagged(false).createFullMessage(getShareText(),
                                                    "", "", "", 101);
                                    privateChatManager.sendMediaNotification("", messageMap);



                                    // Unlike the group service intent, this one carries only the
                                    // room id and the message fields, with no chatType, name or
                                    // picture.
                                    Intent intent = new Intent(getApplicationContext(), SendPrivateMessageService.class);
                                    intent.putExtra("chatRoomId",chatRoomId);
                                    intent.putExtra("textMessage",getShareText());
                                    intent.putExtra("isForward",false);
                                    intent.putExtra("imageMessage","");
                                    intent.putExtra("videoMessage","");
                                    intent.putExtra("stickerMessage","");
                                    intent.putExtra("messageType",101);
                                    startService(intent);



                                    // Only the news branch opens the room through
                                    // createChatIntentWithText and passes it the share text. The
                                    // other private branches use createChatIntent.
                                    startActivity(ChatRoomActivityPrivate.createChatIntentWithText(getApplicationContext(),
                                            chatRoomId,chatRoomName,chatRoomPicture, getShareText()));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());

            }else if(contentType ==102){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {
                                    PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_post),"private_chat");


                                    // Only the post's owner, id, picture and type are passed, with
                                    // 107; unlike the group post message, no sharer fields are
                                    // included.
                                    PrivateChatMessage messageMap = MessageBuilder.create()
                                            .createFileMessage(post.getUserId(), post.getDisplayName(), post.getDisplayPicture(),
                                                    post.getId(), post.getPicture(), post.getType(), 107);

                                    // Posts use sendSharedPostNotification instead of
                                    // sendMediaNotification.
                                    privateChatManager.sendSharedPostNotification("", messageMap);


                                    // The private post service gets the room id, empty text and
                                    // the same post fields and type as the in-app message.
                                    Intent intent = new Intent(getApplicationContext(), SendPrivatePostMessageService.class);
                                    intent.putExtra("chatRoomId",chatRoomId);
                                    intent.putExtra("textMessage","");
                                    intent.putExtra("postUserId", post.getUserId());
                                    intent.putExtra("postDisplayName", post.getDisplayName());
                                    intent.putExtra("postDisplayPicture", post.getDisplayPicture());
                                    intent.putExtra("postId", post.getId());
                                    intent.putExtra("postPicture", post.getPicture());
                                    intent.putExtra("postType", post.getType());
                                    intent.putExtra("messageType", 107);
                                    startService(intent);


                                    startActivity(ChatRoomActivityPrivate.createChatIntent(getApplicationContext(), chatRoomId,chatRoomName,chatRoomPicture));
                                    // Called right after startActivity, so the slide animation
                                    // applies to this switch; only this branch sets one.
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());


            }else if(contentType == 103){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {


                                    PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // Recorded with the shared_a_story string as a "private_chat"
                                    // room.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_story),"private_chat");


                                    // The story id goes first with an empty second field and type
                                    // 1010.
                                    PrivateChatMessage messageMap = MessageBuilder.create()
                                            .createCaptionMessage(storyId, "", 1010);

                                    privateChatManager.sendStoryNotification("", messageMap);


                                    // The private story service gets only the room id and the
                                    // story id.
                                    Intent intent = new Intent(getApplicationContext(), SendPrivateStoryMessageService.class);

                                    intent.putExtra("chatRoomId",chatRoomId);
                                    intent.putExtra("storyId", storyId);

                                    startService(intent);

                                    startActivity(ChatRoomActivityPrivate.createChatIntent(getApplicationContext(),
                                            chatRoomId,chatRoomName,chatRoomPicture));

                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());
            }else if(contentType == 105){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                try {


                                    PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
                                    ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());
                                    // As in the group 105 branch, the news string and type 101 are
                                    // reused with the raw selveTecUrl as text.
                                    chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, getString(R.string.shared_a_news),"private_chat");


                                    PrivateChatMessage messageMap = MessageBuilder.create()
                                            .setFlagged(false).createFullMessage(selveTecUrl,
                                                    "", "", "", 101);
                                    privateChatManager.sendMediaNotification("", messageMap);



                                    Intent intent = new Intent(getApplicationContext(), SendPrivateMessageService.class);
                                    intent.putExtra("chatRoomId",chatRoomId);
                                    intent.putExtra("textMessage",selveTecUrl);
                                    intent.putExtra("isForward",false);
                                    intent.putExtra("imageMessage","");
                                    intent.putExtra("videoMessage","");
                                    intent.putExtra("stickerMessage","");
                                    intent.putExtra("messageType",101);
                                    startService(intent);



                                    // Unlike the private news branch, the room opens through
                                    // createChatIntent without any text.
                                    startActivity(ChatRoomActivityPrivate.createChatIntent(getApplicationContext(),
                                            chatRoomId,chatRoomName,chatRoomPicture));
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onCanceled() {

                            }
                        }).show(getSupportFragmentManager());
            }else if(contentType ==106){
                ConfirmationSheet.create(getApplicationContext(), getString(R.string.share_confirmation_message) + " "+ chatRoomName + " ?")
                        .setTitle(true, getString(R.string.share_confirmation))
                        .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary_blue))
                        .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),R.drawable.background_transparent_border_blue_radius_50dp))
                        .setPositiveText(getString(R.string.send))
                        .setListener(new PrivateImageShareCallback(this, chatRoomId, chatRoomName, chatRoomPicture)).show(getSupportFragmentManager());
            }
        }catch (Exception e){
            // A failure while showing a private sheet is only printed, and the picker stays open.
            e.printStackTrace();
        }

    }






    //********************* SELECT CHAT ACTION INTERFACE FUNCTION **************************

    @Override
    public void onChatRoomSelected(String chatRoomID, String chatName, String chatPicture, String type) {
        // Only the exact type "private_chat" goes to the private path; any other value,
        // "group_chat" included, is shared as a group. The type must not be null, because equals
        // is called on it.
        if(type.equals("private_chat")){
            shareToPrivateChat(chatRoomID, chatName, chatPicture);
        }else{
            shareToGroupChat(chatRoomID, chatName, chatPicture);
        }
    }

    @Override
    public void onGroupSelected(String groupId, String groupName, String groupPictureUrl) {
        // Rows from the groups tab always take the group path.
        shareToGroupChat(groupId, groupName, groupPictureUrl);
    }

    @Override
    public void onFriendSelected(String friendId, String friendName, String friendPictureUrl) {
        // Rows from the friends tab take the private path, with the friend's id used as the chat
        // room id.
        shareToPrivateChat(friendId, friendName, friendPictureUrl);
    }

    //******************* POST DATA CLASS ****************************************
    public static class PostData implements Serializable{
        /**
         * All fields are null and postType is 0 until their setters run; getPicture reads postType
         * to decide how to read postPicture.
         */
        private String postUserId,postDisplayName, postDisplayPicture, postId, postPicture ;
        private int postType;

        /**
         * Returns every element of a JSON array string as text; if parsing fails for any reason it
         * returns an empty list instead of throwing.
         */
        private ArrayList<String> parseStringList(String arrayString){
            ArrayList<String> list = new ArrayList<>();
            try{
                JSONArray array = new JSONArray(arrayString);
                for(int i = 0 ;i < array.length(); i++){
                    list.add(array.getString(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return list;
        }

        public String getPicture() {
            try{
                // Type 103 stores its pictures as a JSON array; use the first one
                if(postType==103){
                    // For postPicture ["a.jpg","b.jpg"] this returns "a.jpg". If the string does
                    // not parse, the list is empty, get(0) throws, and the catch below returns the
                    // raw string instead.
                    return parseStringList(postPicture).get(0);
                }else{
                    return postPicture;
                }

            }catch (Exception e){
                e.printStackTrace();
                // Also reached when a type 103 array is empty, so callers always get postPicture
                // or its first element, never an exception.
                return postPicture;
            }

        }

        public int getType() {
            return postType;
        }

        public String getId() {
            return postId;
        }

        public String getDisplayName() {
            return postDisplayName;
        }

        public String getDisplayPicture() {
            return postDisplayPicture;
        }

        public String getUserId() {
            return postUserId;
        }

        /**
         * Each setter returns this, so a post can be built in one chain, for example
         * PostData.create().setId(id).setType(103).
         */
        public PostData setUserId(String userId) {
            this.postUserId = userId;
            return this;
        }
        public PostData setDisplayPicture(String displayPictureUrl) {
            this.postDisplayPicture = displayPictureUrl;
            return this;
        }
        public PostData setDisplayName(String displayName) {
            this.postDisplayName = displayName;
            return this;
        }
        public PostData setId(String id) {
            this.postId = id;
            return this;
        }
        public PostData setPicture(String picture) {
            this.postPicture = picture;
            return this;
        }
        public PostData setType(int type) {
            this.postType = type;
            return this;
        }
        /**
         * Starts an empty PostData for the setter chain.
         */
        public static PostData create(){
            return new PostData();
        }
    }




    //********************* CREATE INTENT FUNCTIONS ***********************
    public static Intent createNewsIntent(Context context, String newsUrl){
        // Code 101 pairs with news_url, the key onCreate reads for that code.
        Intent intent = new Intent(context, SelectChatActivity.class);
        intent.putExtra("content",101);
        intent.putExtra("news_url",newsUrl);
        return intent;
    }

    public static Intent createPostIntent(Context context, PostData postData){
        // Code 102 carries the PostData itself; every getter the share branches call depends on
        // the setters the caller ran first.
        Intent intent = new Intent(context, SelectChatActivity.class);
        intent.putExtra("content",102);
        intent.putExtra("post_data",postData);
        return intent;
    }
    public static Intent createStoryIntent(Context context, String id){
        Intent intent = new Intent(context, SelectChatActivity.class);
        // Code 103 pairs with story_id, which fills storyId in onCreate.
        intent.putExtra("content",103);
        intent.putExtra("story_id",id);
        return intent;
    }
    public static Intent createSelveTecIntent(Context context, String url){
        Intent intent = new Intent(context, SelectChatActivity.class);
        // Code 105 pairs with rewarded_task_url, which fills selveTecUrl in onCreate.
        intent.putExtra("content",105);
        intent.putExtra("rewarded_task_url",url);
        return intent;
    }


    public static Intent createImageIntent(Context context, String imagePath, String message){
        // Code 106 needs both extras: image_path is what gets uploaded, and message becomes the
        // text of the image message.
        Intent intent = new Intent(context, SelectChatActivity.class);
        intent.putExtra("content",106);
        intent.putExtra("image_path",imagePath);
        intent.putExtra("message",message);
        return intent;
    }


}
