/*
 * Takes media shared from another app, either one stream from ACTION_SEND or a list from
 * ACTION_SEND_MULTIPLE, and lets a signed-in user send it to a chat room, friend or group chosen
 * from three tabs. A selection callback stores the target and a request code, and a confirmation
 * dialog gates the send. onConfirmed then sends the file at currentIndex. Each file is resolved to
 * a filesystem path and handed to an image or video service. A local "taskProcessed" broadcast,
 * which this class also sends itself when no path resolves, advances the index until the list is
 * used up; then the chat room's last message is updated and the matching chat screen opens. While
 * the progress bar is visible, new selections and back presses are ignored.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import chat.TabPagerAdapter;
import app.chat.ui.ChatListFragment;
import app.chat.ui.FriendListFragment;
import app.chat.ui.GroupListFragment;
import app.dialog2.ConfirmationDialog;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import app.util.ExifBitmapLoader;
import app.util.UserPrefs;

import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendImageService;
import com.daltetec.sestyc.Services.messaging.SendVideoService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class GalleryReceiverActivity extends AppCompatActivity implements ChatListFragment.ChatActionListener, FriendListFragment.FriendActionListener, GroupListFragment.GroupActionListener, ConfirmationDialog.ConfirmationListener {
    /**
     * noRequest makes both sendCurrent methods do nothing. 101 and 103 route to private sending
     * and 102 and 104 to group sending. The receiver routes by these codes too, so a new code must
     * be added to both places.
     */
    final int noRequest = 404;
    final int privateRequestCode = 101;
    final int groupRequestCode = 102;
    final int privateSelectCode = 103;
    final int groupSelectCode = 104;
    /**
     * The receiver's filter and the fallback broadcasts both use this action; a broadcast with any
     * other action does not advance the batch.
     */
    final String taskProcessedAction = "taskProcessed";

    RelativeLayout errorContainer;
    ProgressBar progressBar;
    TextView errorMessage, errorButton;

    // content
    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    UserPrefs userSession;

    /**
     * The shared URIs, in the order they are sent; currentIndex points at the one being sent.
     */
    ArrayList<Uri> mediaUris;
    /**
     * Assigned only when a user is signed in. It is registered in onCreate and unregistered in
     * onDestroy, so a file finished while the screen is paused still moves the batch on.
     */
    private BroadcastReceiver taskReceiver;

    // extras
    int requestType, currentIndex = 0, totalCount = 0;
    /**
     * These hold the current target. The selection callbacks set them and onCancelled clears them.
     * chatType "private_chat" selects the private path, and any other value selects the group
     * path.
     */
    String chatType, chatRoomId, chatRoomName, chatRoomPicture;
    ChatRoomStore messageSender;
    PrivateChatManager privateChatHelper;
    GroupChatStore groupChatHelper;
    ExifBitmapLoader utils = new ExifBitmapLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_receiver);

        ImageView backButton = findViewById(R.id.actionBarBack);
        userSession = new UserPrefs(getApplicationContext());
        errorContainer = findViewById(R.id.error_container);

        // With a stored user id, the sending path is set up. Otherwise only the error view works
        // and progressBar stays null, which onBackPressed checks for.
        if (!userSession.getUserId().equals("")) {
            requestType = noRequest;
            progressBar = findViewById(R.id.progressBar);
            messageSender = new ChatRoomStore(this);
            handleIntent(getIntent());
            createTaskReceiver();
            // Registration comes after createTaskReceiver because taskReceiver is null until that
            // call.
            LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, new IntentFilter(taskProcessedAction));
        }
        else {
            errorMessage = findViewById(R.id.error_message);
            errorButton = findViewById(R.id.error_button);
            errorMessage.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.VISIBLE);
            errorButton.setOnClickListener(this::onErrorButtonClick);
        }
        backButton.setOnClickListener(this::onActionBarBackClick);
    }

    /**
     * The user's dark-mode preference wins first; without it, a forced app-wide night mode also
     * gives the dark theme, and anything else gives the light one.
     */
    private void applyTheme() {
        if (UserPrefs.isDarkModeEnabled(getApplicationContext()))
            setTheme(R.style.AppThemeNoActionBarDark);
        else {
            // A forced app-wide night mode also gets the dark theme.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            }
            else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }


    /**
     * Tab positions map one-to-one onto pager positions through the two listeners below, so the
     * order of the three addTab calls must match the adapter's page order.
     */
    private void setupTabs(ArrayList<Uri> uris) {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);

        TabLayout.Tab tabOne = tabLayout.newTab();
        tabOne.setText("Chat");
        tabLayout.addTab(tabOne);

        TabLayout.Tab tabTwo = tabLayout.newTab();
        tabTwo.setText("Friend");
        tabLayout.addTab(tabTwo);

        TabLayout.Tab tabThree = tabLayout.newTab();
        tabThree.setText("Group");
        tabLayout.addTab(tabThree);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                tabLayout.getTabAt(i).select();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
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
     * Any action other than the two send actions, or a null action, leaves mediaUris null and
     * builds no tabs, so no selection callback can fire.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                handleSingleIntent(intent);
            }
            else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                handleMultipleIntent(intent);
            }
        }
    }

    private void handleSingleIntent(Intent intent) {
        totalCount = 1;
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        mediaUris = new ArrayList<>();
        mediaUris.add(imageUri);
        setupTabs(mediaUris);
    }

    private void handleMultipleIntent(Intent intent) {
        // The list size becomes totalCount, e.g. three shared photos give 3.
        mediaUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        totalCount = mediaUris.size();
        setupTabs(mediaUris);
    }

    /**
     * A non-null target is recorded only when no batch is running. This activity passes itself to
     * the dialog and receives the answer through onConfirmed or onCancelled.
     */
    @Override
    public void onChatRoomSelected(String chatRoomId, String chatRoomName, String chatRoomPicture, String chatType) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            if (chatType.equals("private_chat")) {
                requestType = privateRequestCode;
            }
            else requestType = groupRequestCode;

            this.chatType = chatType;
            this.chatRoomId = chatRoomId;
            this.chatRoomName = chatRoomName;
            this.chatRoomPicture = chatRoomPicture;

            // For a room named "Team", the text ends with " 'Team?'", with the question mark
            // inside the quotes.
            String message = getString(R.string.send_this_file_to) + " '" + this.chatRoomName + "?'";
            Dialog dialog = new ConfirmationDialog(this, getString(R.string.send_from_gallery), message);

            // The default window background is replaced with transparency so only the dialog's own
            // layout draws.
            Window window = Objects.requireNonNull(dialog.getWindow());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * A friend is sent to as a private chat whose room id is the friend id, under
     * privateSelectCode.
     */
    @Override
    public void onFriendSelected(String friendId, String friendName, String friendPicture) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            requestType = privateSelectCode;
            chatRoomId = friendId;
            chatRoomName = friendName;
            chatRoomPicture = friendPicture;

            chatType = "private_chat";

            String message = getString(R.string.send_this_file_to) + " '" + chatRoomName + "?'";
            Dialog dialog = new ConfirmationDialog(this, getString(R.string.send_from_gallery), message);

            Window window = Objects.requireNonNull(dialog.getWindow());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * A group is sent to as a group chat whose room id is the group id, under groupSelectCode.
     */
    @Override
    public void onGroupSelected(String groupId, String groupName, String groupPicture) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            requestType = groupSelectCode;
            chatRoomId = groupId;
            chatRoomName = groupName;
            chatRoomPicture = groupPicture;

            chatType = "group_chat";

            String message = getString(R.string.send_this_file_to) + " '" + chatRoomName + "?'";
            Dialog dialog = new ConfirmationDialog(this, getString(R.string.send_from_gallery), message);

            Window window = Objects.requireNonNull(dialog.getWindow());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onConfirmed() {
        // Making the bar visible marks the batch as running, which blocks new selections and back
        // presses until finishSending hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (chatType.equals("private_chat")) {
            sendCurrentToPrivate();
        }
        else sendCurrentToGroup();
    }

    @Override
    public void onCancelled() {
        // Resetting requestType makes any later send call a no-op until a new selection is made.
        requestType = noRequest;
        chatRoomId = "";
        chatRoomName = "";
        chatRoomPicture = "";
        chatType = "";
    }

    /**
     * A new PrivateChatManager is built for each file, using the target fields as they are when
     * the call is made.
     */
    private void sendCurrentToPrivate() {
        if (!(requestType == noRequest)) {
            if (requestType == privateSelectCode || requestType == privateRequestCode) {
                privateChatHelper = new PrivateChatManager(this, chatRoomId, chatRoomName, chatRoomPicture);
                Uri uri = mediaUris.get(currentIndex);
                // The resolver's MIME type decides; only when it is unknown does the Uri text.
                String mimeType = getContentResolver().getType(uri);
                // For example, "image/jpeg" sends an image. With no MIME type, a Uri containing
                // ".../images/media/5" also sends an image, because "images" contains "image".
                // Anything else is sent as a video.
                if (mimeType != null ? mimeType.startsWith("image/") : uri.toString().contains("image")) {
                    sendImageToPrivate(currentIndex);
                }
                else sendVideoToPrivate(currentIndex);
            }
        }
    }

    private void sendCurrentToGroup() {
        if (!(requestType == noRequest)) {
            if (requestType == groupSelectCode || requestType == groupRequestCode) {
                // This mirrors sendCurrentToPrivate but builds a GroupChatStore and accepts only
                // the group request codes.
                groupChatHelper = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
                Uri uri = mediaUris.get(currentIndex);
                String mimeType = getContentResolver().getType(uri);
                if (mimeType != null ? mimeType.startsWith("image/") : uri.toString().contains("image")) {
                    sendImageToGroup(currentIndex);
                }
                else sendVideoToGroup(currentIndex);
            }
        }
    }

    private void sendImageToPrivate(int index) {
        // index 0 - mediaUris.size() - 1
        Uri uri = mediaUris.get(index);
        // The same task code is passed to addImage and to the service as "taskCode", which links
        // the local entry to the upload.
        String taskCode = privateChatHelper.generateImageName(chatRoomId);
        privateChatHelper.addImage(taskCode, chatRoomId);
        Intent intent = new Intent(this, SendImageService.class);
        // The service receives a filesystem path, not the content URI. When no path resolves, no
        // service is started and the completion broadcast is sent here, so the batch moves on.
        String imageFile = getImageFilePath(uri);
        if (imageFile != null) {
            intent.putExtra("taskCode", taskCode);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            // Despite the key name, "imageUri" carries the resolved file path, not the content
            // Uri.
            intent.putExtra("imageUri", imageFile);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("message", "");

            startService(intent);
        }
        else LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(taskProcessedAction));
    }

    private void sendImageToGroup(int index) {
        // index 0 - mediaUris.size() - 1
        Uri uri = mediaUris.get(index);
        // The group path takes its image names from newImageName; otherwise the intent extras
        // match the private image path.
        String taskCode = groupChatHelper.newImageName(chatRoomId);
        groupChatHelper.addImage(taskCode, chatRoomId);
        Intent intent = new Intent(this, SendImageService.class);
        String imageFile = getImageFilePath(uri);
        if (imageFile != null) {
            intent.putExtra("taskCode", taskCode);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("imageUri", imageFile);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("message", "");

            startService(intent);
        }
        else LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(taskProcessedAction));
    }

    private void sendVideoToPrivate(int index) {
        Uri uri = mediaUris.get(index);
        // Private videos take their task code from the same name generator as private images.
        String taskCode = privateChatHelper.generateImageName(chatRoomId);
        privateChatHelper.addVideo(taskCode, chatRoomId);
        String videoFile = getVideoFilePath(uri);
        if (videoFile != null) {
            Intent intent = new Intent(this, SendVideoService.class);
            intent.putExtra("taskCode", taskCode);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("message", "");
            // As with images, "videoUri" carries a file path. The fallback broadcast below keeps
            // the batch moving when no path resolves.
            intent.putExtra("videoUri", videoFile);
            startService(intent);
        }
        else LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(taskProcessedAction));
    }

    private void sendVideoToGroup(int index) {
        Uri uri = mediaUris.get(index);
        // Group videos use newVideoName, unlike private videos, which reuse the image name
        // generator.
        String taskCode = groupChatHelper.newVideoName(chatRoomId);
        groupChatHelper.addVideo(taskCode, chatRoomId);
        String videoFile = getVideoFilePath(uri);
        if (videoFile != null) {
            Intent intent = new Intent(this, SendVideoService.class);
            intent.putExtra("taskCode", taskCode);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("message", "");
            intent.putExtra("videoUri", videoFile);
            startService(intent);
        }
        else LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(taskProcessedAction));
    }

    private void createTaskReceiver() {
        // each processed task moves on to the next shared file
        taskReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Objects.equals(intent.getAction(), taskProcessedAction)) {
                    // The private request codes go to sendNextPrivate; every other value,
                    // including noRequest, goes to sendNextGroup.
                    if (requestType == privateSelectCode || requestType == privateRequestCode) {
                        sendNextPrivate();
                    }
                    else sendNextGroup();
                }
            }
        };
    }

    private void sendNextPrivate() {
        // With three URIs, the broadcasts move the index to 1 and 2, and each triggers a send. The
        // third broadcast makes it 3, which equals the size, so finishSending runs.
        currentIndex++;
        if (currentIndex != mediaUris.size()) {
            sendCurrentToPrivate();
        }
        else finishSending();
    }

    private void sendNextGroup() {
        currentIndex++;
        if (currentIndex != mediaUris.size()) {
            sendCurrentToGroup();
        }
        else finishSending();
    }

    /**
     * This runs once, after the last file's broadcast. It hides the progress bar, updates the chat
     * room summary and opens the chosen chat.
     */
    private void finishSending() {
        progressBar.setVisibility(View.GONE);
        String lastUri = mediaUris.get(mediaUris.size() - 1).toString();
        String lastChatMessage;
        // The summary text depends only on the last URI's text, not its MIME type. A last Uri like
        // ".../video/media/7" gives "Sent a video".
        if (lastUri.contains("image")) {
            lastChatMessage = "Sent a image";
        }
        else lastChatMessage = "Sent a video";

        messageSender.updateChatRoom(chatRoomId, chatRoomName, chatRoomPicture, lastChatMessage, chatType, false);

        if (chatType.equals("private_chat")) {
            // Private chats open through ChatRoomActivityPrivate's intent factory, while group
            // chats get "group_name", "group_picture" and "group_id" extras.
            startActivity(ChatRoomActivityPrivate.createChatIntent(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture));
        }
        else {
            Intent intent = new Intent(this, ChatRoomActivityGroup.class);
            intent.putExtra("group_name", chatRoomName);
            intent.putExtra("group_picture", chatRoomPicture);
            intent.putExtra("group_id", chatRoomId);
            startActivity(intent);
        }
        // overridePendingTransition follows finish, so the slide animation applies to this
        // close-and-open pair.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        // progressBar is null only on the signed-out path, where back always closes the screen.
        // Otherwise back is ignored while a batch is sending.
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                finish();
            }
        }
        else finish();
    }

    private void onErrorButtonClick(View view) {
        finish();
    }

    private void onActionBarBackClick(View view) {
        onBackPressed();
    }

    /**
     * Returns the DATA column of the first row. It returns null when the query gives no cursor or
     * when an exception occurs after the query, which includes an empty result where the read
     * fails; the cursor is always closed.
     */
    public String getImageFilePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cursor.moveToFirst();

                if (cursor.getColumnCount() > column_index) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * The column is looked up with the image DATA constant, which has the same name as the video
     * one because both come from MediaColumns.DATA. Only IllegalArgumentException, raised when the
     * column is absent, is caught and yields null.
     */
    public String getVideoFilePath(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cursor.moveToFirst();
                String s = cursor.getString(column_index);
                cursor.close();
                return s;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate, so the activity stops receiving batch
        // broadcasts once destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
    }


}
