/*
 * Shows the photos and videos of one chat room in a three-column grid and opens a tapped item full
 * screen. onCreate reads the room id, chat type, display name and picture from the intent, then
 * fills galleryItems once. A private chat is loaded through MessageRepository.getRemoteGallery and
 * a group chat through getLocalMedia. Both loaders put the count in the title, then either scroll
 * to the last item or show the blank state.
 */
package com.daltetec.sestyc;

import chat.FriendListAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.sestyc.Objects.Gallery;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    String chatRoomId;
    String displayName;
    String displayPicture;
    String chatType;
    ProgressBar loadingIndicator;
    ImageView backButton;
    TextView titleText;
    RecyclerView galleryRecycler;

    GalleryAdapter galleryAdapter;


    /**
     * Filled once by one of the two loaders and shared with galleryAdapter. The tap handler
     * indexes it by adapter position.
     */
    private final ArrayList<Gallery> galleryItems = new ArrayList<>();
    final MessageRepository mediaLoader = new MessageRepository(this);
    final SessionManager sessionManager = new SessionManager(this);

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it. The choice follows the app's dark setting first and then an explicit night mode.
        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Initiate all views
        backButton = findViewById(R.id.actionBarBack);
        titleText = findViewById(R.id.actionBarTitle);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        sp.getString("display_name", "");
        sp.getString("display_picture", "");
        displayName = getIntent().getStringExtra("display_name");
        displayPicture = getIntent().getStringExtra("display_picture");
        chatRoomId = getIntent().getStringExtra("chat_room_id");
        chatType = getIntent().getStringExtra("chat_type");

        loadingIndicator = findViewById(R.id.loadingIndicator);

        galleryRecycler = findViewById(R.id.recycler_view_gallery);
        galleryAdapter = new GalleryAdapter(this, galleryItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The grid shows three items per row.
        galleryRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        galleryRecycler.setItemAnimator(new DefaultItemAnimator());
        galleryRecycler.setAdapter(galleryAdapter);
        galleryRecycler.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(this, galleryRecycler, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Show Image
                Gallery galleryItem = galleryItems.get(position);
                Intent intentImage = new Intent(GalleryActivity.this, ShowImageActivityNew.class);
                // ShowImageActivityNew gets the chat type as a number: 0 for a private chat and 1
                // for any other type.
                if (chatType.equals("private_chat")) {
                    intentImage.putExtra("CHAT_TYPE", 0);
                } else {
                    intentImage.putExtra("CHAT_TYPE", 1);
                }
                intentImage.putExtra("CHAT_ROOM_ID", chatRoomId);
                intentImage.putExtra("IMAGE_URL", galleryItem.getImageUrl());
                intentImage.putExtra("CHAT_ROOM_NAME", displayName);
                startActivity(intentImage);
                // Passing 0 for both animations opens the image with no transition.
                overridePendingTransition(0, 0);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // chatType picks the source. A value other than "private_chat" or "group_chat" loads
        // nothing, which leaves the grid empty and the title unchanged.
        if (chatType.equals("private_chat")) {
            loadRemoteGallery();
        } else if (chatType.equals("group_chat")) {
            loadLocalGallery();
        }

        backButton.setOnClickListener(view -> {
            finish();
        });

    }

    private void applyTheme() {
        boolean isDarkMode = new SessionManager(this).isDarkMode();
        if (isDarkMode) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            boolean isOSThemeDarkMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
            if (isOSThemeDarkMode) {
                this.setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadRemoteGallery() {

        // The remote gallery is requested with the room id, the signed-in user's id and display
        // name, and the other party's name and picture from the intent. The returned list is used
        // directly.
        ArrayList<Gallery> galleryObject = mediaLoader.getRemoteGallery(chatRoomId, sessionManager.getUserId(),  sessionManager.getDisplayName(), displayName, displayPicture);

        galleryItems.addAll(galleryObject);

        // The title shows the item count: seven items give the photos-and-videos label followed by
        // (7).
        titleText.setText(getString(R.string.photos_and_videos) + " (" + String.valueOf(galleryItems.size()) + ")");

        if (galleryItems.size() > 0) {
            galleryAdapter.notifyDataSetChanged();
            if (galleryRecycler.getLayoutManager() != null) {
                // Scrolls to the last item at position size minus 1, so with seven items the grid
                // moves to position 6.
                galleryRecycler.getLayoutManager().smoothScrollToPosition(galleryRecycler, null, galleryItems.size() - 1);
            }
        } else {
            // An empty result shows the blank container instead, and the grid stays without items.
            showBlankState();
        }
    }

    /**
     * The blank container only becomes visible here and is never hidden again in this activity.
     */
    private void showBlankState() {
        RelativeLayout blankContainer = findViewById(R.id.blank_container);
        blankContainer.setVisibility(View.VISIBLE);
    }

    @SuppressLint("SetTextI18n")
    private void loadLocalGallery() {

        // Group media comes from getLocalMedia, keyed only by the room id. The rest of the method
        // repeats loadRemoteGallery's title, scroll and blank-state steps.
        ArrayList<Gallery> galleryArrayList = mediaLoader.getLocalMedia(chatRoomId);

        galleryItems.addAll(galleryArrayList);

        titleText.setText(getString(R.string.photos_and_videos) + " (" + String.valueOf(galleryItems.size()) + ")");

        if (galleryItems.size() > 0) {
            galleryAdapter.notifyDataSetChanged();
            if (galleryRecycler.getLayoutManager() != null) {
                galleryRecycler.getLayoutManager().smoothScrollToPosition(galleryRecycler, null, galleryItems.size() - 1);
            }
        } else {
            showBlankState();
        }
    }

}
