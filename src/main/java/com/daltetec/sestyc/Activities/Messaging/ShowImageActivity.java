/*
 * Shows a swipeable gallery of a chat room's images, opened on the image that was tapped. onCreate
 * reads CHAT_TYPE (0 means private, anything else means group) and CHAT_ROOM_ID. It loads the
 * room's images from ChatDatabaseHelper into the images list and finds the start index. It then
 * either builds the ViewPager or reveals the empty-state container.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import chat.MediaPagerAdapter;
import app.util.ChatDatabaseHelper;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.ShowImagesObject;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

public class ShowImageActivity extends AppCompatActivity {

    UserPrefs session;

    String chatRoomId;

    ChatDatabaseHelper database;

    ViewPager viewPager;
    MediaPagerAdapter imageAdapter;

    /**
     * Defaults to 0, so an intent without CHAT_TYPE is treated as a private chat.
     */
    int chatType = 0;

    /**
     * Filled once by one of the two load methods, and then handed to MediaPagerAdapter as the page
     * list.
     */
    final ArrayList<ShowImagesObject> images = new ArrayList<>();
    int startPosition = 0;

    private void showEmptyState() {
        RelativeLayout relativeLayout = findViewById(R.id.blank_container);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    private void loadGroupImages() {

        images.addAll(database.getGroupImages(chatRoomId));

        String imageUrl = getIntent().getStringExtra("IMAGE_URL");
        // The loop does not stop at a match, so the last image with the tapped URL wins. With no
        // match, the gallery opens at index 0.
        for (int element = 0; element < images.size(); element++) {
            if (images.get(element).getImageUrl().equals(imageUrl)) {
                startPosition = element;
            }
        }

        if (images.size() > 0) {
            setupViewPager();
        } else {
            showEmptyState();
        }
    }

    private void loadPrivateImages() {

        // CHAT_ROOM_NAME is passed to the query as the other participant's id, together with the
        // room id and the user's account id.
        String guestId = getIntent().getStringExtra("CHAT_ROOM_NAME");
        images.addAll(database.getPrivateImagesWithPaths(chatRoomId, session.getAccountId(), guestId));

        String imageUrl = getIntent().getStringExtra("IMAGE_URL");
        for (int element = 0; element < images.size(); element++) {
            if (images.get(element).getImageUrl().equals(imageUrl)) {
                startPosition = element;
            }
        }

        if (images.size() > 0) {
            setupViewPager();
        } else {
            showEmptyState();
        }
    }

    private void setupViewPager() {
        // MediaPagerAdapter receives the chat type as a label: private_chat for 0 and group_chat
        // for anything else.
        final String chatTypeString = this.chatType == 0 ? "private_chat" : "group_chat";
        viewPager = findViewById(R.id.exploreViewPager);
        imageAdapter = new MediaPagerAdapter(getSupportFragmentManager(), images, chatTypeString, chatRoomId);
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(startPosition);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back simply closes the gallery without further handling.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);

        setContentView(R.layout.activity_show_image_new);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        session = new UserPrefs(getApplicationContext());
        database = new ChatDatabaseHelper(getApplicationContext());

        this.chatType = getIntent().getIntExtra("CHAT_TYPE", 0);
        this.chatRoomId = getIntent().getStringExtra("CHAT_ROOM_ID");

        if(chatType == 0) {
            loadPrivateImages();
        } else {
            loadGroupImages();
        }
    }
}
