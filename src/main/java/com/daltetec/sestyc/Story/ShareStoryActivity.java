/*
 * Lets the user share a story into a chat, friend or group after the server confirms the story can
 * be shared. onCreate reads "story_id" and calls loadShareStatus. A result of 1 shows the tabs
 * that setupTabs builds; anything else shows cannotShareText. Each of the three list callbacks
 * stores the chosen target in the shared chatRoom fields and chatType, then shows a confirmation
 * dialog. onExitConfirmed reads chatType to call shareToPrivate or shareToGroup. Each of those
 * writes the message locally, starts a sending service and opens the chat room, so a selection
 * callback must run before confirmation.
 */
package com.daltetec.sestyc.Story;

import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import chat.TabPagerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import app.util.TokenCodec;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Services.messaging.SendGroupStoryMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateStoryMessageService;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareStoryActivity extends AppCompatActivity implements ChatListFragment.ChatActionListener, GroupListFragment.GroupActionListener, FriendListFragment.FriendActionListener,
        DeleteCommentDialog.DeleteCommentListener {


    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    /**
     * Its visibility doubles as a busy flag: onBackPressed does nothing while it is visible.
     */
    ProgressBar progressBar;
    TextView cannotShareText;
    SessionManager session;
    /**
     * Created on first use in loadShareStatus and reused after that. onDestroy stops it and sets
     * it to null.
     */
    private RequestQueue requestQueue;
    /**
     * The chatRoom fields and chatType are written by the selection callbacks and read by the
     * share methods and openChatRoom. storyId comes from the launching intent.
     */
    String chatRoomId,chatRoomName,chatRoomPicture,chatType,storyId;


    /**
     * Only "private_chat" opens the private room, keyed by "user_id". Any other chatType,
     * including "group_chat", opens the group room keyed by "group_id". Both branches call finish
     * so Back from the chat room skips this screen.
     */
    private void openChatRoom(){
        progressBar.setVisibility(View.GONE);
        if (chatType.equals("private_chat")){
            Intent openPrivate = new Intent(this,ChatRoomActivityPrivate.class);
            openPrivate.putExtra("display_name",chatRoomName);
            openPrivate.putExtra("display_picture",chatRoomPicture);
            openPrivate.putExtra("user_id",chatRoomId);
            startActivity(openPrivate);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            finish();
        }else {
            Intent openGroup = new Intent(this,ChatRoomActivityGroup.class);
            openGroup.putExtra("group_name",chatRoomName);
            openGroup.putExtra("group_picture",chatRoomPicture);
            openGroup.putExtra("group_id",chatRoomId);
            startActivity(openGroup);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            finish();
        }
    }
    /**
     * The progress bar is shown first, so Back is ignored until the server answers. Both the error
     * path and a parse failure end with cannotShareText visible.
     */
    private void loadShareStatus(){
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/app/get_story_status.php", response -> {
            Log.e("share_story",response);
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                int result = object.getInt("result");
                if (result == 1){
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    // This is the only caller of setupTabs, so tabs are added once per successful
                    // status check.
                    setupTabs();
                }else {
                    cannotShareText.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                cannotShareText.setVisibility(View.VISIBLE);
            }
        },error->{
            progressBar.setVisibility(View.GONE);
            cannotShareText.setVisibility(View.VISIBLE);
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>map = new HashMap<>();
                map.put("key_owner",session.getUserId());
                map.put("session_key",session.getSessionKey());
                map.put("user_id",session.getUserId());
                // The story id is sent through TokenCodec.encode, not as the raw extra.
                map.put("story_id", TokenCodec.encode(storyId));
                return map;
            }
        };
        // A second call reuses the existing queue, not building another one.
        if (requestQueue == null){
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Steps run in this order: update the chat-room entry with the "shared a post" preview, write
     * the story message into the group store with the sender's session details, start
     * SendGroupStoryMessageService with the story and room details, then open the room.
     */
    private void shareToGroup(){
        GroupChatStore groupChatMessenger = new GroupChatStore(this,chatRoomId,chatRoomName,chatRoomPicture);
        ChatRoomStore notifier = new ChatRoomStore(this);
        // The type is fixed as "group_chat" here, while shareToPrivate passes the stored chatType.
        notifier.updateChatRoom(chatRoomId,chatRoomName,chatRoomPicture,getString(R.string.shared_a_post),"group_chat", false);
        // The same 1010 value is passed to sendStory in both share methods.
        groupChatMessenger.sendStory(storyId,"",session.getUserId(),session.getDisplayName(),session.getDisplayPicture(),1010);
        Intent sendGroupStory = new Intent(this,SendGroupStoryMessageService.class);
        sendGroupStory.putExtra("storyId",storyId);
        sendGroupStory.putExtra("chatRoomId",chatRoomId);
        sendGroupStory.putExtra("chatRoomName",chatRoomName);
        sendGroupStory.putExtra("chatRoomPicture",chatRoomPicture);
        startService(sendGroupStory);
        openChatRoom();
    }
    /**
     * Same order as shareToGroup, but the service gets only the room id and story id, and the
     * local message carries no sender details.
     */
    private void shareToPrivate(){
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this,chatRoomId,chatRoomName,chatRoomPicture);
        ChatRoomStore notifier = new ChatRoomStore(this);
        notifier.updateChatRoom(chatRoomId,chatRoomName,chatRoomPicture,getString(R.string.shared_a_post),chatType, false);
        privateChatMessenger.sendStory(storyId,"",1010);
        Intent privateService = new Intent(this, SendPrivateStoryMessageService.class);
        privateService.putExtra("chatRoomId",chatRoomId);
        privateService.putExtra("storyId",storyId);
        startService(privateService);
        openChatRoom();
    }
    /**
     * Uses the same theme choice as the loading screen: dark if the session flag or the default
     * night mode is MODE_NIGHT_YES, otherwise light.
     */
    private void applyTheme(){
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()){
            setTheme(R.style.AppThemeNoActionBarDark);
        }else {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }
    /**
     * Adds three tabs in a fixed order: chats, friends, groups. The two listeners map positions
     * both ways: a page change selects the tab at that index, and a tab tap moves the pager to the
     * tab's index. This keeps tabs and pages in step only while TabPagerAdapter's pages are in the
     * same order.
     */
    private void setupTabs(){
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        TabLayout.Tab chats = tabLayout.newTab();
        chats.setText(getString(R.string.chats));
        tabLayout.addTab(chats);

        TabLayout.Tab friends = tabLayout.newTab();
        friends.setText(getString(R.string.friends));
        tabLayout.addTab(friends);

        TabLayout.Tab groups = tabLayout.newTab();
        groups.setText(getString(R.string.groups));
        tabLayout.addTab(groups);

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
    @Override
    public void onExitConfirmed() {
        progressBar.setVisibility(View.VISIBLE);
        if (chatType.equals("private_chat")){
            shareToPrivate();
        }else {
            shareToGroup();
        }
    }
    @Override
    public void onDialogDismissed() {

    }
    @Override
    public void onChatRoomSelected(String id, String displayName, String displayPicture, String chatType) {
       this.chatRoomId = id;
       this.chatRoomName = displayName;
       this.chatRoomPicture = displayPicture;
       this.chatType = chatType;
       String title = getString(R.string.share_post);
       String message = getString(R.string.share_post_to)+" "+displayName+"?";
       Dialog dialog = new DeleteCommentDialog(this,title,message);
        // The dialog is shown only when it has a window, after its background is made transparent.
        if (dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility()!=View.VISIBLE){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        if (requestQueue != null){
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_story);
        ImageView back = findViewById(R.id.actionBarBack);
        session = new SessionManager(this);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        progressBar = findViewById(R.id.progressBar);
        cannotShareText = findViewById(R.id.cannotShareStory);
        // storyId is set before loadShareStatus because the request's getParams encodes it.
        storyId = getIntent().getStringExtra("story_id");
        back.setOnClickListener(v -> onBackPressed());
        loadShareStatus();
    }
    @Override
    public void onGroupSelected(String chatId, String displayName, String displayPicture) {
        this.chatRoomId = chatId;
        this.chatRoomName = displayName;
        this.chatRoomPicture = displayPicture;
        this.chatType = "group_chat";
        String title = getString(R.string.share_post);
        String message = getString(R.string.share_story_to)+" "+displayName+"?";
        Dialog dialog = new DeleteCommentDialog(this,title,message);
        if (dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
    @Override
    public void onFriendSelected(String chatId, String displayName, String displayPicture) {
        this.chatRoomId = chatId;
        this.chatRoomName = displayName;
        this.chatRoomPicture = displayPicture;
        this.chatType = "private_chat";
        String title = getString(R.string.share_post);
        String message = getString(R.string.share_story_to)+" "+displayName+"?";
        Dialog dialog = new DeleteCommentDialog(this,title,message);
        if (dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
}
