/*
 * Receives one or more shared media Uris from another app, lets the logged-in user pick a private
 * chat or group from a tabbed picker, then uploads the files one at a time and opens that chat. A
 * pick callback stores the target and requestMode and shows a confirmation dialog. startSending
 * then sends the file at currentIndex by registering a messenger task and starting a send service.
 * Each "taskProcessed" local broadcast advances currentIndex and sends the next file. After the
 * last file, openChatAndFinish records the last-chat line, starts the chat room and closes this
 * screen. While the progress bar is visible a send is running, and new picks and back presses are
 * blocked.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.sestyc.dialogs.DeleteCommentDialog;
import com.daltetec.sestyc.messaging.ChatNotifier;
import com.daltetec.sestyc.messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.messaging.GroupChatMessenger;
import com.daltetec.sestyc.messaging.PrivateChatMessenger;
import com.daltetec.sestyc.services.messaging.SendImageService;
import com.daltetec.sestyc.services.messaging.SendVideoService;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the picker and dialog listener interfaces so those components call back into this
 * activity, which holds all of the send state.
 */
public class GalleryReceiverActivity extends AppCompatActivity implements ShareTargetPicker.ShareSendListener, SendConfirmFragment.GroupChatPickListener, ShareOptionsDialog.PrivateChatPickListener, DeleteCommentDialog.DeleteCommentListener {

	// 101 and 103: private chat, 102 and 104: group chat, 404: no target chosen
	int requestMode;

	/**
	 * The chosen chat's id, name, picture and type are set by the pick callbacks and reset to
	 * empty by clearTarget. They are copied into every service intent and the final chat-room
	 * intent. onPrivatePicked and onGroupPicked set a fixed chatType, while onChatPicked stores
	 * whatever type it is given.
	 */
	String targetId;
	String targetName;
	String targetPicture;
	String chatType;

	/**
	 * Built in registerTaskReceiver; each "taskProcessed" broadcast it receives advances the send
	 * by one file.
	 */
	private BroadcastReceiver taskReceiver;

	SessionManager session;
	/**
	 * The files to send, in the order received; filled once by handleSingleStream or
	 * handleMultipleStreams and then read by index.
	 */
	ArrayList<Uri> selectedUris;
	/**
	 * Index of the file being sent; it starts at 0 and is only ever incremented, so one activity
	 * instance walks its list once.
	 */
	int currentIndex = 0;

	ViewPager viewPager;
	ChatPagerAdapter pagerAdapter;
	TabLayout tabLayout;
	ProgressBar progressBar;

	TextView errorMessage, errorButton;
	RelativeLayout errorContainer;
	/**
	 * Writes the chat-list summary line once all files are sent.
	 */
	ChatNotifier chatMessageSender;
	/**
	 * Recreated for every file by startPrivateSend and startGroupSend, so each file gets a fresh
	 * messenger for the current target.
	 */
	PrivateChatMessenger privateMediaSender;
	GroupChatMessenger groupMediaSender;

	/**
	 * Sends the file at currentIndex to the private target, but only while requestMode is 101 or
	 * 103; a cleared target (404) or a group mode makes this a no-op.
	 */
	private void startPrivateSend() {
		if (requestMode != 404) {
			if (requestMode == 103 || requestMode == 101) {
				privateMediaSender = new PrivateChatMessenger(GalleryReceiverActivity.this, targetId, targetName, targetPicture);
				Uri currentUri = selectedUris.get(currentIndex);
				// The media type comes from the resolver's MIME type, or, when that is unknown, from
				// whether the Uri text contains "image". Any other Uri goes down the video path.
				String mimeType = getContentResolver().getType(currentUri);
				if (mimeType != null ? mimeType.startsWith("image/") : currentUri.toString().contains("image")) {
					sendImagePrivate(currentIndex);
				} else {
					sendVideoPrivate(currentIndex);
				}

			}
		}
	}

	/**
	 * Runs after the last file: hides the progress bar, saves a summary line, opens the matching
	 * chat room and closes this screen. The summary looks only at the last Uri's text, so a list
	 * ending in an image reads "Sent a image" whatever came before. Any chatType other than
	 * "private_chat" opens the group room with group_* extras.
	 */
	private void openChatAndFinish() {
		progressBar.setVisibility(View.GONE);

		String lastChat;
		if (selectedUris.get(selectedUris.size() - 1).toString().contains("image")) {
			lastChat = "Sent a image";
		} else {
			lastChat = "Sent a video";
		}

		chatMessageSender.saveLastChat(targetId, targetName, targetPicture, lastChat, chatType);

		if (chatType.equals("private_chat")) {
			Intent intent = new Intent(GalleryReceiverActivity.this, ChatRoomActivityPrivate.class);
			intent.putExtra("display_name", targetName);
			intent.putExtra("display_picture", targetPicture);
			intent.putExtra("user_id", targetId);
			startActivity(intent);
		} else {
			Intent intent = new Intent(GalleryReceiverActivity.this, ChatRoomActivityGroup.class);
			intent.putExtra("group_name", targetName);
			intent.putExtra("group_picture", targetPicture);
			intent.putExtra("group_id", targetId);
			startActivity(intent);
		}

		// finish is followed by overridePendingTransition so the slide animation applies to this
		// screen leaving and the chat room entering.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * This only builds the receiver. onCreate registers it and onDestroy unregisters it, so
	 * broadcasts sent while paused are still seen. Modes 101 and 103 go to the private path and
	 * every other mode goes to the group path.
	 */
	private void registerTaskReceiver() {
		taskReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Objects.equals(intent.getAction(), "taskProcessed")) {
					if (requestMode == 103 || requestMode == 101) {
						nextPrivateTask();
					} else {
						nextGroupTask();
					}
				}
			}
		};
	}

	/**
	 * Must run before super.onCreate and setContentView so the theme applies to the inflated
	 * views. The dark theme is used when the session's dark-mode flag is set or the app-wide night
	 * mode is forced on; otherwise the light theme is used.
	 */
	private void applyTheme() {
		SessionManager session = new SessionManager(GalleryReceiverActivity.this);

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

	/**
	 * Attaches the chat-picker pager and adds Chat, Friend and Group tabs. The two listeners keep
	 * the pager and tabs in step by index: page n selects tab n and tab n shows page n, so the
	 * adapter's page order must match the tab order.
	 */
	private void setupTabs(ArrayList<Uri> selectedUris) {
		tabLayout = findViewById(R.id.tab_layout);
		viewPager = findViewById(R.id.view_pager);
		pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		TabLayout.Tab tabRecent = tabLayout.newTab();
		tabRecent.setText("Chat");
		tabLayout.addTab(tabRecent);

		TabLayout.Tab tabFriends = tabLayout.newTab();
		tabFriends.setText("Friend");
		tabLayout.addTab(tabFriends);

		TabLayout.Tab tabGroups = tabLayout.newTab();
		tabGroups.setText("Group");
		tabLayout.addTab(tabGroups);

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
	 * Uses the EXTRA_STREAM list from an ACTION_SEND_MULTIPLE share as is, keeping the sender's
	 * order.
	 */
	private void handleMultipleStreams(Intent intent) {
		// selectedUris is an ArrayList of Uri with incoming files to send.
		selectedUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		selectedUris.size();

		setupTabs(selectedUris);
	}

	/**
	 * Only ACTION_SEND and ACTION_SEND_MULTIPLE fill selectedUris and build the tabs; a null
	 * action or any other action leaves both unset.
	 */
	private void handleIntent(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_SEND)) {
				handleSingleStream(intent);
			} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
				handleMultipleStreams(intent);
			}
		}
	}

	/**
	 * Wraps the single shared Uri in a one-element list so the send loop handles one file and many
	 * files the same way.
	 */
	private void handleSingleStream(Intent intent) {
		// The incoming file Uri.
		Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		// selectedUris is an ArrayList of Uri with incoming files to send.
		selectedUris = new ArrayList<>();
		selectedUris.add(fileUri);

		setupTabs(selectedUris);
	}

	/**
	 * The task is added to the messenger before the path lookup. When no path is resolved the task
	 * stays added, no service is started and the completion broadcast is sent here instead.
	 */
	private void sendImagePrivate(int fileIndex) {
		Uri content_uri = selectedUris.get(fileIndex);

		String taskCode = privateMediaSender.createTaskCode(targetId);
		String mediaType = "image";
		privateMediaSender.addImageTask(taskCode, targetId);

		Intent intent = new Intent(GalleryReceiverActivity.this, SendImageService.class);
		String realPath = getImagePath(content_uri);

		if (realPath != null) {
			intent.putExtra("taskCode", taskCode);
			intent.putExtra("chatType", chatType);
			intent.putExtra("chatRoomId", targetId);
			intent.putExtra("chatRoomName", targetName);
			intent.putExtra("imageUri", realPath);
			intent.putExtra("chatRoomPicture", targetPicture);
			intent.putExtra("message", "");
			startService(intent);
		} else {
			// This broadcast is what moves the receiver on to the next file; without it the chain
			// would stop and the progress bar would stay up.
			LocalBroadcastManager.getInstance(GalleryReceiverActivity.this).sendBroadcast(new Intent("taskProcessed"));
		}

		Log.e("sendingTask", mediaType + content_uri.getPath());
	}

	/**
	 * Group counterpart of sendImagePrivate. It registers an image task with the group messenger
	 * under an image-specific task code, then starts SendImageService with the resolved file path
	 * and the group's details.
	 */
	private void sendImageGroup(int index) {
		Uri content_uri = selectedUris.get(index);

		String taskCode = groupMediaSender.createImageTaskCode(targetId);
		String mediaType = "image";
		groupMediaSender.addImageTask(taskCode, targetId);

		Intent intent = new Intent(GalleryReceiverActivity.this, SendImageService.class);
		String realPath = getImagePath(content_uri);

		if (realPath != null) {
			intent.putExtra("taskCode", taskCode);
			intent.putExtra("chatType", chatType);
			intent.putExtra("chatRoomId", targetId);
			intent.putExtra("chatRoomName", targetName);
			intent.putExtra("imageUri", realPath);
			intent.putExtra("chatRoomPicture", targetPicture);
			intent.putExtra("message", "");
			startService(intent);
		}

		Log.e("sendingTask", mediaType);
	}

	/**
	 * Registers a video task and, when a file path resolves, starts SendVideoService with that
	 * path under "videoUri". The message extra is empty for every shared file.
	 */
	private void sendVideoPrivate(int fileIndex) {
		Uri content_uri = selectedUris.get(fileIndex);

		String taskCode = privateMediaSender.createTaskCode(targetId);
		String mediaType = "video";
		privateMediaSender.addVideoTask(taskCode, targetId);

		String realPath = getVideoPath(content_uri);

		if (realPath != null) {
			Intent intent = new Intent(GalleryReceiverActivity.this, SendVideoService.class);
			intent.putExtra("taskCode", taskCode);
			intent.putExtra("chatType", chatType);
			intent.putExtra("chatRoomId", targetId);
			intent.putExtra("chatRoomName", targetName);
			intent.putExtra("chatRoomPicture", targetPicture);
			intent.putExtra("message", "");
			intent.putExtra("videoUri", realPath);

			startService(intent);
		}

		Log.e("sendingTask", mediaType + content_uri.getPath());
	}

	/**
	 * Same as sendVideoPrivate, but uses the group messenger, which takes a video-specific task
	 * code.
	 */
	private void sendVideoGroup(int index) {
		Uri content_uri = selectedUris.get(index);

		String taskCode = groupMediaSender.createVideoTaskCode(targetId);
		String mediaType = "video";
		groupMediaSender.addVideoTask(taskCode, targetId);

		String realPath = getVideoPath(content_uri);

		if (realPath != null) {
			Intent intent = new Intent(GalleryReceiverActivity.this, SendVideoService.class);
			intent.putExtra("taskCode", taskCode);
			intent.putExtra("chatType", chatType);
			intent.putExtra("chatRoomId", targetId);
			intent.putExtra("chatRoomName", targetName);
			intent.putExtra("chatRoomPicture", targetPicture);
			intent.putExtra("message", "");
			intent.putExtra("videoUri", realPath);
			startService(intent);
		}

		Log.e("sendingTask", mediaType);
	}

	/**
	 * Called once per "taskProcessed" broadcast in group mode. With three files, index 0 is sent
	 * first and broadcasts move the index to 1 and then 2. The third broadcast makes it 3, equal
	 * to the size, which ends the run through openChatAndFinish. The != test relies on exactly one
	 * broadcast per file.
	 */
	private void nextGroupTask() {
		currentIndex++;

		if (currentIndex != selectedUris.size()) {
			startGroupSend();
		} else {
			openChatAndFinish();
		}
	}

	/**
	 * Sends the file at currentIndex to the group target, but only while requestMode is 102 or
	 * 104. Unlike the private path, it picks image or video from the Uri text alone, so a Uri
	 * without "image" in it takes the video path.
	 */
	private void startGroupSend() {
		if (requestMode != 404) {
			if (requestMode == 104 || requestMode == 102) {
				groupMediaSender = new GroupChatMessenger(GalleryReceiverActivity.this, targetId, targetName, targetPicture);
				Uri currentUri = selectedUris.get(currentIndex);
				if (currentUri.toString().contains("image")) {
					sendImageGroup(currentIndex);
				} else {
					sendVideoGroup(currentIndex);
				}

			}
		}
	}

	/**
	 * Private-mode twin of nextGroupTask, with the same counting: the run ends when currentIndex
	 * reaches selectedUris.size().
	 */
	private void nextPrivateTask() {
		currentIndex++;

		if (currentIndex != selectedUris.size()) {
			startPrivateSend();
		} else {
			openChatAndFinish();
		}
	}

	@Override
	public void startSending() {
		progressBar.setVisibility(View.VISIBLE);
		if (chatType.equals("private_chat")) {
			startPrivateSend();
		} else {
			startGroupSend();
		}
	}

	@Override
	public void onChatPicked(String userId, String userName, String userPicture, String chatType) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			if (chatType.equals("private_chat")) {
				requestMode = 101;
			} else {
				requestMode = 102;
			}
			this.chatType = chatType;

			targetId = userId;
			targetName = userName;
			targetPicture = userPicture;

			String note = getString(R.string.send_this_file_to) + " '" + targetName + "?'";
			Dialog dialogDelete = new DeleteCommentDialog(GalleryReceiverActivity.this, getString(R.string.send_from_gallery), note);
			// Makes the dialog's window background transparent so only the dialog's own layout
			// shows.
			Objects.requireNonNull(dialogDelete.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogDelete.show();
		}
	}

	/**
	 * Turns a content Uri into a file-system path by reading the MediaStore DATA column of the
	 * first row. It returns null when the resolver gives no cursor. getColumnIndexOrThrow throws
	 * IllegalArgumentException when the provider has no DATA column.
	 */
	public String getImagePath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		@SuppressLint("Recycle") Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		} else
			return null;
	}

	/**
	 * Video twin of getImagePath, reading the MediaStore.Video DATA column with the same null and
	 * exception behaviour.
	 */
	public String getVideoPath(Uri contentUri) {
		String[] projection = {MediaStore.Video.Media.DATA};
		@SuppressLint("Recycle") Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		} else
			return null;
	}

	@Override
	public void onBackPressed() {
		// progressBar is only bound when a user is logged in
		if (progressBar == null || progressBar.getVisibility() != View.VISIBLE) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applyTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_receiver);
		ImageView back = findViewById(R.id.actionBarBack);

		session = new SessionManager(GalleryReceiverActivity.this);
		errorContainer = findViewById(R.id.error_container);

		if (!session.getUserId().equals("")) {
			requestMode = 404;
			progressBar = findViewById(R.id.progressBar);

			chatMessageSender = new ChatNotifier(GalleryReceiverActivity.this);

			handleIntent(getIntent());
			// registerTaskReceiver only builds the receiver, so it must run before the
			// registration call on the next line.
			registerTaskReceiver();
			LocalBroadcastManager.getInstance(GalleryReceiverActivity.this).registerReceiver(taskReceiver, new IntentFilter("taskProcessed"));
		} else {
			errorMessage = findViewById(R.id.error_message);
			errorButton = findViewById(R.id.error_button);

			errorMessage.setVisibility(View.VISIBLE);
			errorContainer.setVisibility(View.VISIBLE);

			errorButton.setOnClickListener(v -> finish());
		}

		back.setOnClickListener(view -> onBackPressed());
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate so broadcasts no longer reach a destroyed
		// activity.
		super.onDestroy();
		LocalBroadcastManager.getInstance(GalleryReceiverActivity.this).unregisterReceiver(taskReceiver);
	}

	@Override
	public void onGroupPicked(String groupId, String groupName, String groupPicture) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			requestMode = 104;

			targetId = groupId;
			targetName = groupName;
			targetPicture = groupPicture;
			chatType = "group_chat";

			String note = getString(R.string.send_this_file_to) + " '" + groupName + "?'";

			Dialog dialogDelete = new DeleteCommentDialog(GalleryReceiverActivity.this, getString(R.string.send_from_gallery), note);
			Objects.requireNonNull(dialogDelete.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogDelete.show();
		}
	}

	@Override
	public void clearTarget() {
		requestMode = 404;

		targetId = "";
		targetName = "";
		targetPicture = "";
		chatType = "";
	}

	@Override
	public void onPrivatePicked(String userId, String userName, String userPicture) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			requestMode = 103;

			targetId = userId;
			targetName = userName;
			targetPicture = userPicture;
			chatType = "private_chat";

			String note = getString(R.string.send_this_file_to) + " '" + userName + "?'";

			Dialog dialogDelete = new DeleteCommentDialog(GalleryReceiverActivity.this, getString(R.string.send_from_gallery), note);
			Objects.requireNonNull(dialogDelete.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogDelete.show();
		}
	}
}
