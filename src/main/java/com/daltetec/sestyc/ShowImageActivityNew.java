/*
 * Shows one chat room's images full screen in a swipeable pager and opens at the image the caller
 * named. onCreate reads the chat type and room id from the intent, then loads either the private
 * or the group list from the local chat database into the images list. The list is either handed
 * to the pager adapter at the computed start index or, when empty, replaced by the empty-state
 * view.
 */
package com.daltetec.sestyc;

import app.util.ChatDatabaseHelper;
import chat.MediaPagerAdapter;
import com.daltetec.sestyc.Activities.Messaging.Model.ShowImagesObject;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Objects;

public class ShowImageActivityNew extends AppCompatActivity {

    ViewPager imageViewPager;
    MediaPagerAdapter imagesAdapter;
    /**
     * The images list is filled once by one of the load methods and then handed to the pager
     * adapter.
     */
    final ArrayList<ShowImagesObject> images = new ArrayList<>();
    /**
     * Stays 0 when no image URL matches the requested one, so the pager then opens on the first
     * image.
     */
    int startIndex = 0;

    ChatDatabaseHelper chatDatabase;
    /**
     * Any value other than 0 is treated as a group chat, as GalleryActivity sends it.
     */
    int chatType = 0; // 0 => private chat, 1 => group chat
    String chatRoomId;

    SessionManager userPreferences;

    private void showEmptyState() {
        RelativeLayout emptyState = findViewById(R.id.blank_container);
        emptyState.setVisibility(View.VISIBLE);
    }

    /**
     * The private query also takes the current account id and the room name from the intent.
     */
    private void loadPrivateImages() {
        // Load the images into array list
        images.addAll(chatDatabase.getPrivateImagesWithPaths(chatRoomId, userPreferences.getAccountId(), getIntent().getStringExtra("CHAT_ROOM_NAME")));
        // Get the index have the image url
        for (int i = 0; i < images.size(); i++) {
            // The loop does not stop at the first match, so the last match wins. For example, with
            // URLs a, b, a and IMAGE_URL a, startIndex ends at 2.
            if (images.get(i).getImageUrl().equals(getIntent().getStringExtra("IMAGE_URL"))) {
                startIndex = i;
            }
        }
        if (images.size() > 0) {
            setupViewPager();
        } else {
            showEmptyState();
        }
    }

    private void loadGroupImages() {
        String groupName = getIntent().getStringExtra("CHAT_ROOM_NAME");
        // Load the images into array list
        images.addAll(chatDatabase.getGroupImages(chatRoomId));
        // Get the index have the image url
        for (int i = 0; i < images.size(); i++) {
            // As in the private case, the last matching index is kept.
            if (images.get(i).getImageUrl().equals(getIntent().getStringExtra("IMAGE_URL"))) {
                startIndex = i;
            }
        }
        if (images.size() > 0) {
            setupViewPager();
        } else {
            showEmptyState();
        }
    }

    private void setupViewPager() {
        // Set up view pager
        imageViewPager = findViewById(R.id.exploreViewPager);
        // The int chat type is turned back into the "private_chat" or "group_chat" label the
        // adapter takes.
        imagesAdapter = new MediaPagerAdapter(getSupportFragmentManager(), images, chatType == 0 ? "private_chat" : "group_chat", chatRoomId);
        imageViewPager.setAdapter(imagesAdapter);
        imageViewPager.setCurrentItem(startIndex);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags are set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FULLSCREEN
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // CONTENT VIEW
        setContentView(R.layout.activity_show_image_new);
        // HIDE ACTION BAR
        Objects.requireNonNull(getSupportActionBar()).hide();

        userPreferences = new SessionManager(ShowImageActivityNew.this);

        // DATABASE
        chatDatabase = new ChatDatabaseHelper(ShowImageActivityNew.this);

        // RETRIEVE EXTRAS
        chatType = getIntent().getIntExtra("CHAT_TYPE", 0);
        chatRoomId = getIntent().getStringExtra("CHAT_ROOM_ID");

        // LOAD IMAGES
        if (chatType == 0) { // This is private chat
            loadPrivateImages();
        } else {
            loadGroupImages();
        }
    }
}
