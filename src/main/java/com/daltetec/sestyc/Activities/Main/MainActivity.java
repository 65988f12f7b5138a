/*
 * Runs the main screen with four tabs. MainNavigator draws the tab bar and reports tab changes to
 * onProfileVisit, which adds each tab's fragment the first time it is needed and switches the four
 * frames; a drawer links to other screens and toggles dark mode. onCreate starts a chain of
 * startup prompts in which each server reply picks the next step: profile visit, review request,
 * feature showcase, lucky spin, premium offer and home banner. A receiver registered in onResume
 * and removed in onPause reacts to upload and message events with toasts, badge refreshes and a
 * sound.
 */
package com.daltetec.sestyc.Activities.Main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.adapters2.MomentCommentAdapter;
import app.chat.GroupChatListener;
import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;
import app.dialog.PremiumAwarenessDialog;
import app.dialog.PremiumOfferingDialog;
import app.dialog2.BirthdayDialog;
import app.dialog2.ConfirmationDialog;
import app.dialog2.FirstTimeOpenDialog;
import app.dialog2.FirstTimeOpenListener;
import app.dialog2.LuckySpinDialog;
import app.dialog2.ProfileVisitDialog2;
import app.dialog2.RatingDialog;
import app.dialog2.SubmittedRatingDialog;
import app.dialog2.UpdateDialog;
import app.dialog2.WelcomeBackCloseListener;
import app.dialog2.WelcomeBackDialog;
import app.dialogs.FeedbackSheet;
import app.dialogs.PlayStoreReviewSheet;
import app.dialogs.ReviewCallback;
import app.encoding.HexEncoder;
import app.intents.NftIntents;
import app.launch.JalrerixIntents;
import app.notification.AppForegroundChecker;
import app.profile.ChatFragment;
import app.profile.HomeFragment;
import app.profile.ProfileFragment;
import app.profile.SearchFragment;
import app.push.AnalyticsEvents;
import app.session.LoginCounter;
import navigation.ActivityNavigator;
import app.spin.DailySpinDialog;
import app.spin.JackpotClaimDialog;
import app.story.StoryListUtils;
import app.upload.UploadBottomSheet;
import app.util.AnalyticsTracker;
import app.util.AnnouncementStore;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.ChatDatabaseHelper;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.FacebookShareHelper;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.MessageReceiverRegistrar;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.CallMe.CallMeActivity;
import com.daltetec.sestyc.Activities.Main.Profile.ProfileVisitActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationOnBoardingActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.NpFeatureShowcaseActivity;
import com.daltetec.sestyc.Activities.News.NewsActivity;
import com.daltetec.sestyc.Activities.OnBoarding.FeatureShowcaseActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityRankingActivity;
import com.daltetec.sestyc.Activities.PublicChat.PublicChatActivity;
import com.daltetec.sestyc.Activities.Religion.ReligionRegisterActivity;
import com.daltetec.sestyc.Activities.SelveTec.SelveTecActivity;
import com.daltetec.sestyc.Activities.SestycPremium.SestycPremiumActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Activities.SestycWallet.SestycWalletActivity;
import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.ReviewObjects;
import com.daltetec.sestyc.Objects.SpinPrize;
import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.FetchFollowingListService;
import com.daltetec.sestyc.Services.GetUpdateInfoService;
import com.daltetec.sestyc.Services.RefreshTokenService;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The implemented listeners let the fragments, dialogs and pickers this screen opens call back
 * into it; the comment callbacks forward to the comment sheet currently shown.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.HomeCallbacks, GroupChatListener, ProfileVisitDialog2.ProfileVisitListener, MomentCommentAdapter.ProfileListener, MomentCommentAdapter.CommentActionListener, WelcomeBackCloseListener, app.sticker.StickerListFragment.StickerSelectListener, gif.GifPickerFragment.GifSelectListener {
	/**
	 * Set from the review_init reply in checkReviewPrompt before the rating dialog appears; the
	 * feedback and Play Store sheets opened by reviewListener read it.
	 */
	private ReviewObjects reviewObjects;

	/**
	 * Created in setupTabViews with onProfileVisit as its listener; its clickTab and isSelected
	 * drive tab changes from the drawer header, the back key and the receiver.
	 */
	MainNavigator tabController;
	FrameLayout homeFrame, searchFrame, chatFrame, profileFrame;
	DrawerLayout drawerLayout;
	ImageView uploadTab;
	View showCaseArea;

	BroadcastReceiver notificationReceiver;

	boolean darkMode = false;
	/**
	 * Each flag is set just before its fragment is added, so each tab's fragment is added at most
	 * once per activity instance and is found later by its tag.
	 */
	boolean homeAdded = false, searchAdded = false, chatAdded = false, profileAdded = false;
	/**
	 * Set in onResume to true for any ringer mode other than normal; playNotificationSound plays
	 * only while it is false, that is, in normal ringer mode.
	 */
	boolean ringerOn = true;

	// Tab index passed at launch
	private int initialTab;
	private UserPrefs userSession;
	/**
	 * Created lazily by sendSignedRequest or checkProfileVisit, whichever runs first, and then
	 * shared by both.
	 */
	RequestQueue requestQueue;
	private ChatDatabaseHelper chatDatabase;
	private CommentInputSheet replyInputSheet;

	/**
	 * Set by checkLuckySpin; onResume runs the lucky spin check only while this is false, so the
	 * check starts at most once per instance from either path.
	 */
	private boolean luckySpinChecked = false;
	/**
	 * Becomes true on the first onPause, so the first onResume after onCreate never runs the lucky
	 * spin check.
	 */
	private boolean wasPaused = false;
	/**
	 * Read from the isFromLogin extra; it chooses between the welcome dialog and the direct
	 * startup checks, and gates showHomeBanner.
	 */
	private boolean isFromLogin = false;

	/**
	 * Holds the share helper of a lucky spin claim while the share runs so onActivityResult can
	 * forward results to it; each share outcome sets it back to null.
	 */
	FacebookShareHelper pendingLuckySpinTask;

	/**
	 * Within this class it is set in onPause and cleared in onResume and onDestroy, so it refers
	 * to this activity only between a pause and the next resume or destroy.
	 */
	@SuppressLint("StaticFieldLeak")
	public static Activity currentActivity;

	/**
	 * Registered in a field initializer because activity result launchers must be registered
	 * before the activity is started. Results from the video upload picker arrive in
	 * onJalrerixResult.
	 */
	ActivityResultLauncher<Intent> uploadLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), this::onJalrerixResult);

	/**
	 * Needs initialTab, which onCreate reads first. onProfileVisit is already non-null here
	 * because field initializers run before onCreate.
	 */
	private void setupTabViews() {
		tabController = new MainNavigator(getApplicationContext(), darkMode, initialTab, onProfileVisit);

		LinearLayout homeContainer = findViewById(R.id.tabHomeContainer);
		LinearLayout searchContainer = findViewById(R.id.tabSearchContainer);
		LinearLayout chatContainer = findViewById(R.id.tabChatContainer);
		LinearLayout profileContainer = findViewById(R.id.tabProfileContainer);

		ImageView homeIcon = findViewById(R.id.tabHome);
		ImageView searchIcon = findViewById(R.id.tabSearch);
		ImageView chatIcon = findViewById(R.id.tabChat);
		ImageView profileIcon = findViewById(R.id.tabProfile);

		ImageView homeBadge = findViewById(R.id.tabHomeIndicator);
		ImageView searchBadge = findViewById(R.id.tabSearchIndicator);
		ImageView chatBadge = findViewById(R.id.tabChatIndicator);
		ImageView profileBadge = findViewById(R.id.tabProfileIndicator);

		TextView homeLabel = findViewById(R.id.tabHomeLabel);
		TextView searchLabel = findViewById(R.id.tabSearchLabel);
		TextView chatLabel = findViewById(R.id.tabChatLabel);
		TextView profileLabel = findViewById(R.id.tabProfileLabel);

		tabController.setTabContainers(homeContainer, searchContainer, chatContainer, profileContainer);
		tabController.setTabIcons(homeIcon, searchIcon, chatIcon, profileIcon);
		tabController.setBadgeViews(homeBadge, searchBadge, chatBadge, profileBadge);
		tabController.setTabLabels(homeLabel, searchLabel, chatLabel, profileLabel);
		tabController.initialize();

		showCaseArea = findViewById(R.id.menuShowCaseArea);

		uploadTab = findViewById(R.id.tabUpload);
		// The upload button opens the bottom sheet rather than switching to a tab.
		uploadTab.setOnClickListener(this::showUploadMenu);
	}

	/**
	 * Shows only the frame for initialTab and adds only that tab's fragment; the others are added
	 * on first selection through onProfileVisit. A value outside 0 to 3 adds no fragment and
	 * leaves the frames as the layout sets them.
	 */
	private void setupFrames() {
		homeFrame = findViewById(R.id.frameLayoutHome);
		searchFrame = findViewById(R.id.frameLayoutSearch);
		chatFrame = findViewById(R.id.frameLayoutChat);
		profileFrame = findViewById(R.id.frameLayoutProfile);

		if (initialTab == 0) {
			homeFrame.setVisibility(View.VISIBLE);
			searchFrame.setVisibility(View.GONE);
			chatFrame.setVisibility(View.GONE);
			profileFrame.setVisibility(View.GONE);

			showHomeFragment();
		} else if (initialTab == 1) {
			showSearchFragment();

			homeFrame.setVisibility(View.GONE);
			searchFrame.setVisibility((View.VISIBLE));
			chatFrame.setVisibility(View.GONE);
			profileFrame.setVisibility(View.GONE);
		} else if (initialTab == 2) {
			showChatFragment();

			homeFrame.setVisibility(View.GONE);
			searchFrame.setVisibility(View.GONE);
			chatFrame.setVisibility(View.VISIBLE);
			profileFrame.setVisibility(View.GONE);

			// When started on the chat tab with both a room type and an id, the room opens at once
			// on top. "private_chat" opens a private room; any other type, "group_chat" included,
			// opens a group room with name, picture and id as extras.
			Intent intent = getIntent();
			if (intent.getStringExtra("KEY_CHAT_ROOM_TYPE") != null && intent.getStringExtra("KEY_CHAT_ROOM_ID") != null) {
				switch (Objects.requireNonNull(intent.getStringExtra("KEY_CHAT_ROOM_TYPE"))) {
					case "private_chat":
						Intent privateChat = ChatRoomActivityPrivate.createChatIntent(getApplicationContext(), intent.getStringExtra("KEY_CHAT_ROOM_ID"),
								intent.getStringExtra("KEY_CHAT_ROOM_NAME"), intent.getStringExtra("KEY_CHAT_ROOM_PICTURE"));
						startActivity(privateChat);
						break;
					case "group_chat":
					default:
						Intent groupChat = new Intent(this, ChatRoomActivityGroup.class);
						groupChat.putExtra("group_name", intent.getStringExtra("KEY_CHAT_ROOM_NAME"));
						groupChat.putExtra("group_picture", intent.getStringExtra("KEY_CHAT_ROOM_PICTURE"));
						groupChat.putExtra("group_id", intent.getStringExtra("KEY_CHAT_ROOM_ID"));
						startActivity(groupChat);
						break;
				}
			}
		} else if (initialTab == 3) {
			showProfileFragment();

			homeFrame.setVisibility(View.GONE);
			searchFrame.setVisibility(View.GONE);
			chatFrame.setVisibility(View.GONE);
			profileFrame.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("SetTextI18n")
	private void setupDrawer() {
		drawerLayout = findViewById(R.id.drawerLayout);
		NavigationView navigationDrawer = findViewById(R.id.navigationView);

		// Every branch of onNavItemSelected returns false, so NavigationView does not mark the
		// tapped item as selected.
		navigationDrawer.setNavigationItemSelectedListener(this::onNavItemSelected);

		// Get the header from the navigation drawer
		View headerLayout = navigationDrawer.getHeaderView(0);

		// Find views in the header
		ImageView navDisplayPicture = headerLayout.findViewById(R.id.displayPicture);
		TextView navDisplayName = headerLayout.findViewById(R.id.displayName);
		TextView navUserName = headerLayout.findViewById(R.id.userName);
		Switch darkModeSwitch = headerLayout.findViewById(R.id.dark_mode_toggle);
		LinearLayout switchWrapperLayout = headerLayout.findViewById(R.id.backgroundContainer);

		// The saved state is set before the listener is attached, so restoring it does not fire
		// onDarkModeChanged and start a recreate.
		darkModeSwitch.setChecked(darkMode);

		darkModeSwitch.setOnCheckedChangeListener(this::onDarkModeChanged);

		// Tapping this header area jumps to the profile tab.
		switchWrapperLayout.setOnClickListener(this::onBackgroundClicked);

		// An empty display picture name shows the bundled default image instead of loading a URL.
		if (!userSession.getDisplayPicture().isEmpty()) {
			ImageLoader.with(this)
					.setUrl("https://storage.backend.example/compressed-display-picture/" + userSession.getDisplayPicture())
					.setPlaceholder(R.drawable.loading_image)
					.into(navDisplayPicture);
		} else {
			navDisplayPicture.setImageResource(R.drawable.default_profile);
		}

		navDisplayName.setText(userSession.getDisplayName());
		// The user name is shown with a leading @.
		navUserName.setText("@" + userSession.getUserName());
	}

	private boolean onNavItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.nav_item_call_me:
				Intent callMeIntent = new Intent(this, CallMeActivity.class);
				startActivity(callMeIntent);
				break;
			// Nearby people needs prior agreement: without it the onboarding screen opens; with it
			// the showcase opens while it is still needed, otherwise the location screen.
			case R.id.nav_item_nearby_people:
				if (LocationOnBoardingActivity.hasAgreedToNearbyPeople(getApplicationContext())) {
					if (ActivityNavigator.isNearbyShowcaseNeeded(this)) {
						startActivity(new Intent(getApplicationContext(), NpFeatureShowcaseActivity.class));
					} else {
						startActivity(new Intent(getApplicationContext(), LocationActivity.class));
					}
				} else {
					startActivity(new Intent(this, LocationOnBoardingActivity.class));
				}
				break;
			case R.id.nav_item_popular_user:
				Intent popularityRankingIntent = new Intent(this, PopularityRankingActivity.class);
				startActivity(popularityRankingIntent);
				break;
			case R.id.nav_item_public_chat:
				PublicChatActivity.start(this);
				break;
			case R.id.nav_item_religion:
				Intent religionIntent = new Intent(this, ReligionRegisterActivity.class);
				startActivity(religionIntent);
				break;
			case R.id.nav_item_rewarded_task:
				Intent selveTecIntent = new Intent(this, SelveTecActivity.class);
				startActivity(selveTecIntent);
				break;
			case R.id.nav_item_nft:
				startActivity(NftIntents.createHomeIntent(this));
				break;
			case R.id.nav_item_news:
				Intent newsIntent = new Intent(this, NewsActivity.class);
				startActivity(newsIntent);
				break;
			case R.id.nav_item_sestyc_premium:
				SestycPremiumActivity.start(this);
				break;
			case R.id.nav_item_sestyc_shop:
				Intent shopIntent = new Intent(this, SestycShopActivity.class);
				startActivity(shopIntent);
				break;
			case R.id.nav_item_sestyc_wallet:
				Intent walletIntent = new Intent(this, SestycWalletActivity.class);
				startActivity(walletIntent);
				break;
		}
		return false;
	}

	/**
	 * Saves the choice and closes the drawer, then recreates after 200 ms so the drawer can begin
	 * closing first; the recreated activity applies the theme again in onCreate.
	 */
	private void onDarkModeChanged(CompoundButton compoundButton, boolean checked) {
		UserPrefs userPrefs = new UserPrefs(getApplicationContext());
		userPrefs.setDarkMode(checked);
		drawerLayout.closeDrawer(GravityCompat.START);
		new Handler().postDelayed(this::recreate, 200);
	}

	/**
	 * Performs a profile tab selection by hand: adds the fragment if needed, shows only its frame,
	 * then moves the tab bar highlight with clickTab(3).
	 */
	private void onBackgroundClicked(View view) {
		drawerLayout.closeDrawer(GravityCompat.START);
		showProfileFragment();

		homeFrame.setVisibility(View.GONE);
		searchFrame.setVisibility(View.GONE);
		chatFrame.setVisibility(View.GONE);
		profileFrame.setVisibility(View.VISIBLE);

		tabController.clickTab(3);
	}

	/**
	 * Returns true as soon as an up interface's name contains "tun", "ppp" or "pptp"; for example
	 * an up interface named "tun0" gives true. A down interface keeps an empty name, which matches
	 * none, and any exception while listing gives false.
	 */
	private boolean isVpnActive() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				String networkInterfaceName = "";
				if (networkInterface.isUp()) {
					networkInterfaceName = networkInterface.getName();
				}
				if (networkInterfaceName.contains("tun") || networkInterfaceName.contains("ppp") || networkInterfaceName.contains("pptp")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Uses the application context when it is available, else the activity; UploadPickerListener
	 * keeps this activity so it can launch the chosen upload screen.
	 */
	private void showUploadMenu(View v) {
		Context context = getApplicationContext() != null
				? getApplicationContext()
				: this;
		UploadBottomSheet sheet = new UploadBottomSheet(context, new UploadPickerListener(this));
		sheet.show(getSupportFragmentManager(), sheet.getTag());
	}

	/**
	 * Plays only when ringerOn is false. Each player releases itself on completion, so repeated
	 * notifications do not leave players behind.
	 */
	private void playNotificationSound() {
		if (!ringerOn) {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.sestyc_notification_sound);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	/**
	 * These lookups use the tags given in the show methods, so each returns null until its
	 * fragment has been added.
	 */
	private ChatFragment getChatFragment() {
		return (ChatFragment) getSupportFragmentManager().findFragmentByTag("CHAT_FRAGMENT");
	}

	private SearchFragment getSearchFragment() {
		return (SearchFragment) getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
	}


	private HomeFragment getHomeFragment() {
		return (HomeFragment) getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
	}

	private ProfileFragment getProfileFragment() {
		return (ProfileFragment) getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT");
	}

	/**
	 * The flag is set before the transaction, so a commit that throws is only printed and the
	 * fragment is not tried again on later calls.
	 */
	private void showSearchFragment() {
		if (!searchAdded) {
			searchAdded = true;

			try {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayoutSearch, new SearchFragment(), "SEARCH_FRAGMENT")
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showHomeFragment() {
		if (!homeAdded) {
			homeAdded = true;

			try {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayoutHome, new HomeFragment(), "HOME_FRAGMENT")
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showChatFragment() {
		if (!chatAdded) {
			chatAdded = true;

			try {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayoutChat, new ChatFragment(), "CHAT_FRAGMENT")
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The check sits inside the try here, with the same effect as in the other three: the flag is
	 * set before commit.
	 */
	private void showProfileFragment() {
		try {
			if (!profileAdded) {
				profileAdded = true;
				getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayoutProfile, new ProfileFragment(), "PROFILE_FRAGMENT")
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only builds the receiver; registerBroadcastReceiver attaches it in onResume, so this has to
	 * run in onCreate before the first resume.
	 */
	private void createUploadReceiver() {
		notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Actions are matched by exact string; a null or unlisted action is ignored.
				if (intent.getAction() != null) {
					if (intent.getAction().equals("momentUploaded")) {
						// Show success notification on home
						HomeFragment home = getHomeFragment();
						if (home != null) {
							// The feed refresh and success toast need the home fragment; the sound
							// below plays either way.
							home.refreshFeedItems();
							
							CustomToast.make(getApplicationContext())
								.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
								.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
								.withDuration(Toast.LENGTH_SHORT)
								.setMessage(getString(R.string.upload_success))
								.show();
						}
						playNotificationSound();
					} else if (intent.getAction().equals("STORY_UPLOADED")) {
						// A missing UPLOAD_RESULT extra counts as failure and shows the failure
						// toast with no sound.
						boolean uploadResult = intent.getBooleanExtra("UPLOAD_RESULT", false);
						if (uploadResult) {
							HomeFragment home = getHomeFragment();
							if (home != null) {
								home.handleStoryIntent(intent);
								CustomToast.make(getApplicationContext())
									.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
									.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
									.withDuration(Toast.LENGTH_SHORT)
									.setMessage(getString(R.string.upload_success_story))
									.show();
							}
							playNotificationSound();
						} else {
							CustomToast.make(getApplicationContext())
								.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
								.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
								.withDuration(Toast.LENGTH_SHORT)
								.setMessage(getString(R.string.upload_failed_story))
								.show();
						}
					} else if (intent.getAction().equals("newInboxReceived")) {
						// If home tab is not selected
						if (!tabController.isSelected(0)) {
							// Off the home tab only the tab bar counts refresh; on it the home
							// fragment updates its own badge instead.
							tabController.refreshCounts();
						} else {
							// Selected
							if (getHomeFragment() != null) {
								getHomeFragment().updateNotificationBadge();
							}
						}
						playNotificationSound();
					} else if (intent.getAction().equals("groupMessageReceived") ||
							intent.getAction().equals("privateMessageReceived") ||
							intent.getAction().equals("groupInvitation") ||
							intent.getAction().equals("groupReplyMessageReceived") ||
							intent.getAction().equals("groupReplyMessageReceived") ||
							intent.getAction().equals("groupPostMessageReceived") ||
							intent.getAction().equals("groupVoiceMessageReceived") ||
							intent.getAction().equals("groupMessageDeleted") ||
							intent.getAction().equals("privateReplyMessageReceived") ||
							intent.getAction().equals("privatePostMessageReceived") ||
							intent.getAction().equals("privateVoiceMessageReceived") ||
							intent.getAction().equals("privateMessageDeleted") ||
							intent.getAction().equals("groupFileMessageReceived") ||
							intent.getAction().equals("privateFileMessageReceived") ||
							intent.getAction().equals("groupStoryMessageReceived") ||
							intent.getAction().equals("privateStoryMessageReceived")) {
						// Every chat event plays the sound; the chat list reloads only when its
						// tab is showing, otherwise only the tab counts update.
						playNotificationSound();
						// If the chat tab is not selected
						if (!tabController.isSelected(2)) {
							tabController.refreshCounts();
						} else {
							if (getChatFragment() != null) {
								getChatFragment().refresh();
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Registration is handed to MessageReceiverRegistrar with the application context; onPause
	 * unregisters the same receiver from LocalBroadcastManager.
	 */
	private void registerBroadcastReceiver() {
		MessageReceiverRegistrar.registerReceivers(getApplicationContext(), notificationReceiver);
	}

	/**
	 * Only OutOfMemoryError is caught; the token arrives later in onFcmTokenResult.
	 */
	private void subscribeToPushNotifications() {
		try {
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(this::onFcmTokenResult);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the token is saved in the session and passed to RefreshTokenService; a failed
	 * task leaves the stored token unchanged.
	 */
	private void onFcmTokenResult(Task<String> task) {
		if (task.isSuccessful()) {
			String token = task.getResult();

			userSession.setFcmToken(token);

			RefreshTokenService.startTokenRefresh(getApplicationContext(), token);
		}
	}

	/**
	 * Formats the current time in the default time zone as year, month, day, 24-hour hour and
	 * minute with no separators, 4+2+2+2+2 = 12 digits. The same string is hashed and sent, so
	 * both come from this one call.
	 */
	private String buildTimestamp() {
		// Despite the variable name the value is milliseconds since the epoch, which
		// SimpleDateFormat.format accepts as a Number.
		long unix_seconds = System.currentTimeMillis();
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		SimpleDateFormat month = new SimpleDateFormat("MM");
		SimpleDateFormat day = new SimpleDateFormat("dd");
		SimpleDateFormat hour = new SimpleDateFormat("HH");
		SimpleDateFormat minute = new SimpleDateFormat("mm");

		return year.format(unix_seconds) + month.format(unix_seconds) + day.format(unix_seconds) + hour.format(unix_seconds) + minute.format(unix_seconds);
	}

	/**
	 * Hashes "styc_" + timestamp + "_" + user name + "_" + user id + "_app" with SHA-256 over its
	 * UTF-8 bytes, then passes the 32-byte digest to HexEncoder.encode. For timestamp T, user name
	 * u and id 7 the input is "styc_T_u_7_app".
	 */
	private void requestSignedUserCheck() {
		String timeStamp = buildTimestamp();

		StringBuilder accountData = new StringBuilder();
		accountData.append("styc_").append(timeStamp).append("_")
				.append(userSession.getUserName()).append("_")
				.append(userSession.getUserId()).append("_").append("app");

		String rawSignature = accountData.toString();

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] bytesFromHash = digest.digest(rawSignature.getBytes(StandardCharsets.UTF_8));

			String signature = HexEncoder.encode(bytesFromHash);

			sendSignedRequest(signature, timeStamp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty stored user id skips the request and logs out at once.
	 */
	private void sendSignedRequest(final String signature, final String timeStamp) {
		if (userSession.getUserId().length() == 0) {
			logoutAndRestart();
			return;
		}

		String url = "https://api.backend.example/get_user_char.php";

		try {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(this);
			}

			// Replies go to onUserCheckResponse; errors go to onVolleyError, which does nothing,
			// so a failed check leaves the session as it is.
			Request<String> stringRequest = new StringRequest(
					Request.Method.POST,
					url,
					this::onUserCheckResponse,
					MainActivity::onVolleyError) {
				// Volley calls getParams when it sends the request, so session values are read at
				// that time rather than when the request is built.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> param = new HashMap<>();
					param.put("key_owner", userSession.getUserId());
					param.put("session_key", userSession.getLoginKey());
					param.put("user_id", userSession.getUserId());
					param.put("user_name", userSession.getUserName());
					param.put("signature", signature);
					param.put("time_stamp", timeStamp);
					return param;
				}
			};

			// Timeout 24*60*60*1000 = 86,400,000 ms, zero retries, backoff multiplier 1.0: the
			// request is sent once and may wait up to a day.
			stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1.0F));

			requestQueue.add(stringRequest);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	private static void onVolleyError(VolleyError error) {
	}

	/**
	 * Only a result of exactly 0 logs out; any other value does nothing, and a missing key or bad
	 * JSON is printed and ignored.
	 */
	private void onUserCheckResponse(String response) {
		try {
			JSONObject data = new JSONObject(response);

			if (data.getInt("result") == 0) {
				logoutAndRestart();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wipes the preferences file and the chat database but carries over the FCM token, device id,
	 * login count, dark mode and notification number, then restarts at LoadingActivity.
	 */
	private void logoutAndRestart() {
		LoginCounter appLoginCounter = new LoginCounter(MainActivity.this);

		String fcmToken = userSession.getFcmToken();
		String deviceIdString = userSession.getDeviceId();
		int counterInt = appLoginCounter.getLoginCount();
		// These values are captured before the clear below.
		boolean darkMode = userSession.isDarkMode();

		SharedPreferences sPref = AppPreferences.sharedPreferences(this);
		int notificationNumber = sPref.getInt("NOTIFICATION_NUMBER", 0);

		// The clear and the re-put are two apply calls in this order; the second writes the
		// notification number back and sets DISPLAY_SHOW_CASE to false.
		sPref.edit().clear().apply();
		sPref.edit().putInt("NOTIFICATION_NUMBER", notificationNumber)
				.putBoolean("DISPLAY_SHOW_CASE", false)
				.apply();
	
		// Restore basic info
		userSession.setFcmToken(fcmToken);
		// Together with the token just above, these are written through UserPrefs and LoginCounter
		// after the clear, so they survive it.
		userSession.setDeviceId(deviceIdString);
		appLoginCounter.setLoginCount(counterInt);
		userSession.setDarkMode(darkMode);
	
		chatDatabase.clearAllAsync(true);
		
    	// Return to the loading screen
    	Intent returnToLoadingIntent = new Intent(this, LoadingActivity.class);
    	// NEW_TASK with CLEAR_TASK removes every activity in the task, so back cannot return to
    	// this screen after logout.
    	returnToLoadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	startActivity(returnToLoadingIntent);
    	finish();
    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * First server step of the startup chain. If the request cannot be queued the chain moves
	 * straight on to checkReviewPrompt; the one-day, no-retry policy matches the user check.
	 */
	private void checkProfileVisit() {
		try {
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(this);
			}

			Request<String> stringRequest = new StringRequest(
					Request.Method.POST,
					"https://api.backend.example/get_profile_visit_script.php",
					this::onProfileVisitResponse,
					this::onProfileVisitError) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> param = new HashMap<>();
					param.put("key_owner", userSession.getUserId());
					param.put("session_key", userSession.getLoginKey());
					param.put("user_id", userSession.getUserId());
					return param;
				}
			};

			stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1.0F));

			requestQueue.add(stringRequest);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			checkReviewPrompt();
		}
	}

	/**
	 * A result of 1 shows the visit dialog with this activity as its listener, and the chain goes
	 * on from onConfirm or onCancel. Any other result, a dialog without a window or bad JSON moves
	 * on to checkReviewPrompt.
	 */
	private void onProfileVisitResponse(String result) {
		try {
			JSONObject data = new JSONObject(result);

			if (data.getInt("result") == 1) {
				// R.string.lang picks the keys: "eng" reads title_eng and message_eng, any other
				// value the _ind keys; a space and a fixed character are appended to the title.
				String title = data.getString(getString(R.string.lang).equals("eng") ? "title_eng" : "title_ind") + " ";
				title += "\uD83E\uDD2B";
				String message = data.getString(getString(R.string.lang).equals("eng") ? "message_eng" : "message_ind");

				ArrayList<String> displayPictures = new ArrayList<>();
				JSONArray pictures = data.getJSONArray("display_pictures");
				for (int i = 0; i < pictures.length(); i++) {
					displayPictures.add(pictures.getString(i));
				}

				Dialog visitDialog = new ProfileVisitDialog2(this, title, message, displayPictures, this);
				if (visitDialog.getWindow() != null) {
					try {
						visitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						visitDialog.show();
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				} else {
					checkReviewPrompt();
				}
			} else {
				checkReviewPrompt();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			checkReviewPrompt();
		}
	}

	/**
	 * Visiting opens ProfileVisitActivity and then tries the home banner, which appears only after
	 * a login.
	 */
	@Override
	public void onConfirm() {
		Intent visitProfileIntent = new Intent(this, ProfileVisitActivity.class);
		startActivity(visitProfileIntent);
		showHomeBanner();
	}

	/**
	 * A network error skips the visit dialog and continues with the review check.
	 */
	private void onProfileVisitError(VolleyError error) {
		checkReviewPrompt();
	}

	/**
	 * Second step: should_request_review == 1 stores the reply in reviewObjects and shows
	 * RatingDialog, whose choices lead to reviewListener. Any other value, a parse error or a
	 * network error moves on to showFeatureShowcase; an exception while building the request is
	 * only printed.
	 */
	private void checkReviewPrompt() {
		try {
			JsonRequestBuilder.create(getApplicationContext())
					.setUrl("https://api.backend.example/apis/android/review/review_init.php")
					.setListener(new JsonRequestBuilder.ResponseListener() {
						@Override
						public void onSuccess(Context context, String response) {
							try {
								JSONObject data = new JSONObject(response);

								if (data.getInt("should_request_review") == 1) { // View app rating
									reviewObjects = new ReviewObjects(getApplicationContext(), data);

									Dialog ratingDialog = new RatingDialog(MainActivity.this, reviewListener);
									if (ratingDialog.getWindow() != null) {
										ratingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
										ratingDialog.show();
									}
								} else { // Skip app rating
									showFeatureShowcase();
								}
							} catch (Exception e) {
								e.printStackTrace();
								showFeatureShowcase();
							}
						}

						@Override
						public void onError(Context context, VolleyError error) {
							showFeatureShowcase();
						}
					})
					.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onClose opens FeedbackSheet and onSkip opens PlayStoreReviewSheet, both reading
	 * reviewObjects, while onContinue tries the Play in-app review. The Play paths submit
	 * GOOD_RATING with empty title and feedback; onFeedbackSubmitted submits BAD_RATING with the
	 * typed name and text. Each end path shows SubmittedRatingDialog.
	 */
	ReviewCallback reviewListener = new ReviewCallback() {
		@Override
		public void onClose() {
			FeedbackSheet feedbackSheet = new FeedbackSheet(MainActivity.this, reviewObjects, reviewListener, darkMode);
			feedbackSheet.show(getSupportFragmentManager(), feedbackSheet.getTag());
		}

		@Override
		public void onContinue() {
			try {
				com.google.android.play.core.review.ReviewManager reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(MainActivity.this);
				com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();

				request.addOnCompleteListener(task -> requestReviewFlow(reviewManager, task));
			} catch (NullPointerException e) {
				// A NullPointerException while creating the manager or request falls back to
				// opening the store listing through DeeplinkRouter, still recording GOOD_RATING.
				e.printStackTrace();
				DeeplinkRouter.openUrl(getApplicationContext(), "https://play.google.com/store/apps/details?id=com.daltetec.sestyc");
				submitReview("", "", "GOOD_RATING");
				Dialog thanksAfterSkipDialog = new SubmittedRatingDialog(MainActivity.this);
				if (thanksAfterSkipDialog.getWindow() != null) {
					thanksAfterSkipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					thanksAfterSkipDialog.show();
				}
			}
		}

		// Runs when requestReviewFlow completes: a successful task launches the in-app flow; a
		// failed one opens the store listing, records GOOD_RATING and shows the thanks dialog.
		private void requestReviewFlow(com.google.android.play.core.review.ReviewManager reviewManager, com.google.android.play.core.tasks.Task<ReviewInfo> request) {
			if (request.isSuccessful()) {
				try {
					// We got the ReviewInfo object
					ReviewInfo reviewInfo = request.getResult();

					// Launch the in-app review flow
					com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
					flow.addOnCompleteListener(task -> onReviewFlowComplete());
				} catch (NullPointerException e) {
					e.printStackTrace();
					DeeplinkRouter.openUrl(getApplicationContext(), "https://play.google.com/store/apps/details?id=com.daltetec.sestyc");
					submitReview("", "", "GOOD_RATING");
					Dialog thanksDialog = new SubmittedRatingDialog(MainActivity.this);
					if (thanksDialog.getWindow() != null) {
						thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						thanksDialog.show();
					}
				}
			} else {
				// Fall back to the Play Store page
				DeeplinkRouter.openUrl(getApplicationContext(), "https://play.google.com/store/apps/details?id=com.daltetec.sestyc");
				submitReview("", "", "GOOD_RATING");
				Dialog thanksDialog = new SubmittedRatingDialog(MainActivity.this);
				if (thanksDialog.getWindow() != null) {
					thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					thanksDialog.show();
				}
			}
		}

		private void onReviewFlowComplete() {
			// Called when flow is completed regardless of show or no show review dialog
			submitReview("", "", "GOOD_RATING");
			Dialog thanksDialog = new SubmittedRatingDialog(MainActivity.this);
			if (thanksDialog.getWindow() != null) {
				thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				thanksDialog.show();
			}
		}

		@Override
		public void onSkip() {
			PlayStoreReviewSheet playStoreReviewSheet = new PlayStoreReviewSheet(reviewObjects, reviewListener);
			playStoreReviewSheet.show(getSupportFragmentManager(), playStoreReviewSheet.getTag());
		}

		@Override
		public void onFeedbackSubmitted(String name, String feedback) {
			submitReview(name, feedback, "BAD_RATING");
			Dialog thanksDialog = new SubmittedRatingDialog(MainActivity.this);
			if (thanksDialog.getWindow() != null) {
				thanksDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				thanksDialog.show();
			}
		}
	};

	// Lucky spin
	DailySpinDialog.DailySpinListener luckySpinListener = new DailySpinDialog.DailySpinListener() {
		// The listener passes itself to each dialog it opens, so the claim dialog reports back
		// here too. After the wheel finishes, the claim dialog opens and the claim is logged with
		// the user id.
		@Override
		public void onComplete() {
			// Show lucky spin claim
			try {
				Dialog luckySpinDialog = new LuckySpinDialog(MainActivity.this, luckySpinListener);
				if (luckySpinDialog.getWindow() != null) {
					luckySpinDialog.show();
				}

				AnalyticsEvents.logLuckySpinClaim(MainActivity.this, userSession.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The server's error text is shown in a JackpotClaimDialog.
		@Override
		public void onFailed(String errorMessage) {
			try {
				JackpotClaimDialog jackpotClaimDialog = new JackpotClaimDialog(errorMessage);
				jackpotClaimDialog.show(getSupportFragmentManager(), jackpotClaimDialog.getTag());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The helper is stored before shareLink so onActivityResult can forward to it. A finished
		// share asks the claim dialog to request the prize; cancel or error close it, and error
		// also shows an unstable-connection toast.
		@Override
		public void onClaim(String taskId, final String taskName, final String taskUrl, final LuckySpinDialog luckyDialog) {
			pendingLuckySpinTask = FacebookShareHelper.create(MainActivity.this, "LUCKY_SPIN", "FACEBOOK")
					.setListener(new FacebookShareHelper.ShareListener() {
						@Override
						public void onShared(int resultCode, int requestCode) {
							if (luckyDialog != null) {
								luckyDialog.requestPrizeClaim();
							}
							pendingLuckySpinTask = null;
						}

						@Override
						public void onCancel() {
							pendingLuckySpinTask = null;
							if (luckyDialog != null) {
								luckyDialog.dismiss();
							}
						}

						@Override
						public void onError(String error) {
							pendingLuckySpinTask = null;
							CustomToast2.makeToast(getApplicationContext(), getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
							if (luckyDialog != null) {
								luckyDialog.dismiss();
							}
						}
					});
			pendingLuckySpinTask.shareLink(taskId, taskName, taskUrl);
		}
	};

	/**
	 * Fourth step, also run from onResume after a pause. lucky_spin_available other than 1 moves
	 * on to checkPremiumOffer; otherwise confirmed == 0 shows the wheel and any other confirmed
	 * value opens the claim dialog. Once a spin dialog opens, the chain goes no further.
	 */
	private void checkLuckySpin() {
		// Set before the request, so a later onResume does not start a second check while this one
		// is in flight.
		luckySpinChecked = true;

		try {
			JsonRequestBuilder.create(this)
					.setUrl("https://api.backend.example/apis/android/lucky_spin/init.php")
					.setListener(new JsonRequestBuilder.ResponseListener() {
						@Override
						public void onSuccess(Context context, String response) {
							try {
								JSONObject data = new JSONObject(response);

								// Check prize status
								if (data.getInt("lucky_spin_available") != 1) {
									checkPremiumOffer();
									return;
								}

								if (data.getInt("confirmed") == 0) {
									// Send prize list to dialog
									JSONArray prizeArray = data.getJSONArray("prize_list");
									ArrayList<SpinPrize> prizeList = new ArrayList<>();
									// Each prize_list entry becomes a SpinPrize of its id and
									// prize value, in the order the server sends them.
									for (int i = 0; i < prizeArray.length(); i++) {
										JSONObject prize = prizeArray.getJSONObject(i);
										prizeList.add(new SpinPrize(prize.getInt("id"), prize.getInt("prize")));
									}

									try {
										// The message object is indexed by the R.string.lang
										// value, and prize_id is handed to setPrizeId.
										DailySpinDialog spinDialog = new DailySpinDialog(context, luckySpinListener, data.getJSONObject("message").getString(getString(R.string.lang)))
												.setPrizes(prizeList)
												.setPrizeId(data.getInt("prize_id"));
										spinDialog.show(getSupportFragmentManager(), spinDialog.getTag());
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// Show lucky spin claim
									try {
										Dialog luckySpinDialog = new LuckySpinDialog(MainActivity.this, luckySpinListener);
										if (luckySpinDialog.getWindow() != null) {
											luckySpinDialog.show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								checkPremiumOffer();
							}
						}

						@Override
						public void onError(Context context, VolleyError error) {
							checkPremiumOffer();
						}
					})
					.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped for premium users. Shows the premium offer dialog when the server asks for it,
	 * otherwise falls through to {@link #showHomeBanner()}.
	 */
	private void checkPremiumOffer() {
		// Reads the stored flag that checkPremiumActive writes; for a premium user the chain ends
		// here without the banner.
		if (UserPrefs.isPremiumUser(this)) return;

		JsonRequestBuilder.create(this)
				.setUrl("https://api.backend.example/apis/global/premium/check_premium_offering.php")
				.setListener(new JsonRequestBuilder.ResponseListener() {
					@Override
					public void onSuccess(Context context, String response) {
						try {
							JSONObject data = new JSONObject(response);
							boolean shouldShow = data.getInt("show_offer_dialog") == 1;
							if (shouldShow) {
								PremiumOfferingDialog.create(MainActivity.this)
										.showIn(getSupportFragmentManager());
							} else {
								showHomeBanner();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network error or bad JSON ends the chain without the banner.
					@Override
					public void onError(Context context, VolleyError error) {
					}
				})
				.send();
	}

	/**
	 * Stores whether the server reports is_premium == 1; errors leave the stored flag unchanged.
	 * It runs beside checkProfileVisit rather than inside the chain.
	 */
	private void checkPremiumActive() {
		JsonRequestBuilder.create(getApplicationContext())
				.setUrl("https://api.backend.example/apis/global/premium/is_premium_active.php")
				.setListener(new JsonRequestBuilder.ResponseListener() {
					@Override
					public void onSuccess(Context context, String response) {
						try {
							JSONObject data = new JSONObject(response);
							UserPrefs.setPremiumUser(getApplicationContext(), data.getInt("is_premium") == 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Context context, VolleyError error) {
					}
				})
				.send();
	}

	/**
	 * Shows the premium home banner if the user came from a fresh login.
	 */
	private void showHomeBanner() {
		if (isFromLogin) {
			PremiumAwarenessDialog
					.create(this)
					.withSource("HOME")
					.showIn(getSupportFragmentManager());
		}
	}

	/**
	 * Checks if the feature showcase intro should be shown.
	 * If already shown, proceeds to check the lucky spin.
	 */
	private void showFeatureShowcase() {
		try {
			if (ActivityNavigator.isFeatureShowcaseNeeded(this)) {
				// Shows showcase
				FirstTimeOpenDialog showCaseDialog = new FirstTimeOpenDialog(this);
				if (showCaseDialog.getWindow() != null) {
					showCaseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					showCaseDialog.show();
				}
				// The listener is attached after show; its callbacks come from user taps. Skip
				// opens the full FeatureShowcaseActivity; start tells the home fragment to mark
				// its Jalrerix section visible.
				showCaseDialog.setFirstTimeOpenListener(new FirstTimeOpenListener() {
					@Override
					public void onSkip() {
						startActivity(new Intent(MainActivity.this, FeatureShowcaseActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
						showCaseDialog.dismiss();
					}

					@Override
					public void onStart() {
						showCaseDialog.dismiss();

						if (getHomeFragment() != null) {
							getHomeFragment().markJalrerixVisible();
						}
					}
				});

				// Records the showcase state as false and stops, so the lucky spin is not checked
				// in this pass; onResume can still check it after a pause.
				ActivityNavigator.setFeatureShowcaseShown(this, false);
				return;
			}
		} catch (Exception e) {
			// An exception while checking or showing the showcase falls through to the lucky spin
			// check.
			e.printStackTrace();
		}

		// Check prize
		checkLuckySpin();
	}

	/**
	 * Closing the welcome dialog calls onCloseRequested, which starts the same checks that a
	 * non-login launch runs from onCreate.
	 */
	private void showWelcomeDialog() {
		WelcomeBackDialog welcomeDialog = new WelcomeBackDialog(this);
		if (welcomeDialog.getWindow() != null) {
			welcomeDialog.show();
		}
		welcomeDialog.setCloseListener(this);
	}

	/**
	 * Sent without a listener, so the reply is ignored.
	 */
	private void markBirthdayCelebrated() {
		if (getApplicationContext() != null) {
			JsonRequestBuilder.create(getApplicationContext())
					.setUrl("https://api.backend.example/apis/global/profile/birthday_celebrated.php")
					.send();
		}
	}

	private void showBirthdayDialog(String birthday, String birthdayTs, String indMessage, String engMessage) {
		BirthdayDialog bdDialog = new BirthdayDialog(this, false);
		bdDialog.setGiftInfo(birthday, birthdayTs, indMessage, engMessage);
		bdDialog.show();
	}

	/**
	 * Runs on every profile tab change. Only result == 1 with should_celebrate == 1 shows the
	 * dialog: gift_url is passed as birthdayTs, and the "id" and "eng" messages are Base64-decoded
	 * into indMessage and engMessage before markBirthdayCelebrated reports it. Errors are printed
	 * or ignored.
	 */
	private void checkBirthday() {
		if (getApplicationContext() != null) {
			JsonRequestBuilder.create(getApplicationContext())
					.setUrl("https://api.backend.example/apis/global/profile/get_birthday.php")
					.setListener(new JsonRequestBuilder.ResponseListener() {
						@Override
						public void onSuccess(Context context, String response) {
							try {
								JSONObject data = new JSONObject(response);
								int result = data.getInt("result");

								if (result == 1) {
									if (data.getInt("should_celebrate") == 1) {
										String birthdayTs = data.getJSONObject("gift").getString("gift_url");
										String birthday = data.getString("birthday");
										String indMessage = Base64Utils.decodeBase64Safe(data.getJSONObject("gift").getJSONObject("message").getString("id"));
										String engMessage = Base64Utils.decodeBase64Safe(data.getJSONObject("gift").getJSONObject("message").getString("eng"));

										showBirthdayDialog(birthday, birthdayTs, indMessage, engMessage);

										markBirthdayCelebrated();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(Context context, VolleyError error) {

						}
					})
					.send();
		}
	}

	/**
	 * Results from StoryPlayerActivity arrive in onStoryResult.
	 */
	ActivityResultLauncher<Intent> storyLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
			this::onStoryResult);


	/**
	 * Launched through storyLauncher so the viewed state comes back to onStoryResult.
	 */
	@Override
	public void openStories(ArrayList<StoryData> storyDataList, int position, ArrayList<StoryAd> storyAdLIst) {
		Intent intent = StoryPlayerActivity.createIntentWithAds(getApplicationContext(), storyDataList, true, position, storyAdLIst, 0);
		storyLauncher.launch(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	ActivityResultLauncher<Intent> jalrerixLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					// Replaces the home Jalrerix list with the items the player reports as unwatched.
					if (result.getResultCode() == RESULT_OK) {
						ArrayList<JalrerixContent> contentList = (ArrayList<JalrerixContent>) result.getData().getSerializableExtra("unwatched_content");
						getHomeFragment().setJalrerixContents(contentList);
					}
				}
			});

	/**
	 * Home feed events select tab 3, the profile tab, through the tab bar.
	 */
	@Override
	public void onFeedEvent() {
		tabController.clickTab(3);
	}

	@Override
	public void openDrawer() {
		drawerLayout.openDrawer(GravityCompat.START);
	}

	/**
	 * The player's result comes back through jalrerixLauncher as the list of unwatched items.
	 */
	@Override
	public void openJalrerix(ArrayList<JalrerixContent> jalrerixContentList) {
		Intent intent = JalrerixIntents.secondaryIntent(this, jalrerixContentList);
		jalrerixLauncher.launch(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	/**
	 * Badges update only when the chat fragment has been added.
	 */
	@Override
	public void onGroupsChanged() {
		if (getChatFragment() != null) {
			getChatFragment().updateTabBadges();
		}
	}

	/**
	 * The third argument is sent as review_type; the request has no listener, so the reply is
	 * ignored.
	 */
	private void submitReview(String title, String feedback, String hasShownPlayStore) {
		JsonRequestBuilder.create(getApplicationContext())
				.setUrl("https://api.backend.example/apis/android/review/review_input.php")
				.addParam("review_type", hasShownPlayStore)
				.addParam("feedback_title", title)
				.addParam("feedback", feedback)
				.send();
	}

	/**
	 * Copies the sticker fields into the detail screen's extras, turning sticker_owned == 1 into a
	 * boolean. A missing key is printed and the screen does not open; it starts with request code
	 * 102.
	 */
	@Override
	public void onStickerDataLoaded(JSONObject stickerData, int currentCoin) {
		try {
			Intent intent = new Intent(MainActivity.this, SestycStickerDetailActivity.class);

			int owned = stickerData.getInt("sticker_owned");
			boolean isOwned = owned == 1;

			intent.putExtra("sticker_id", stickerData.getString("sticker_id"));
			intent.putExtra("sticker_thumbnail", stickerData.getString("sticker_thumbnail"));
			intent.putExtra("sticker_name", stickerData.getString("sticker_name"));
			intent.putExtra("sticker_creator", stickerData.getString("sticker_creator"));
			intent.putExtra("sticker_price", stickerData.getInt("sticker_price"));
			intent.putExtra("current_coin", currentCoin);
			intent.putExtra("sticker_owned", isOwned);
			startActivityForResult(intent, 102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each action goes to the comment sheet shown on this screen (JalrerixCommentSheet.shownIn). The isDestroyed
	 * checks skip the call once the activity is gone.
	 */
	CommentInputSheet.CommentActionListener postActionListener = new CommentInputSheet.CommentActionListener() {
		@Override
		public void sendComment(String comment) {
			if (isDestroyed()) {
				return;
			}
			JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
			commentSheet.sendText(comment);
		}

		@Override
		public void sendReply(String text, int commentId) {
			if (isDestroyed()) {
				return;
			}
			JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
			commentSheet.replyToComment(text, commentId);
		}

		@Override
		public void sendNestedReply(String text, int commentId) {
			if (isDestroyed()) {
				return;
			}
			JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
			commentSheet.replyToCommentFromSheet(text, commentId);
		}
	};

	// A sticker or GIF picked in the input sheet of a video's comments goes to the shown comment sheet.
	@Override
	public void onStickerSelected(String stickerUrl) {
		if (isDestroyed()) {
			return;
		}
		JalrerixCommentSheet.shownIn(getSupportFragmentManager()).sendSticker(stickerUrl);
	}

	@Override
	public void onGifSelected(String gifUrl) {
		if (isDestroyed()) {
			return;
		}
		JalrerixCommentSheet.shownIn(getSupportFragmentManager()).sendGif(gifUrl);
	}

	/**
	 * Likes and unlikes go to the comment sheet currently shown and are skipped once the activity
	 * is destroyed.
	 */
	@Override
	public void onCommentLiked(int commentId) {
		if (isDestroyed()) {
			return;
		}
		
		JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
		commentSheet.likeComment(commentId);
	}

	@Override
	public void onCommentUnliked(int commentId) {
		if (isDestroyed()) {
			return;
		}
		
		JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
		commentSheet.unlikeComment(commentId);
	}

	@Override
	public void onReplyRequested(int commentId) {
		if (isDestroyed()) {
			return;
		}

		// The sheet is kept in replyInputSheet. The reply target for the given comment id comes
		// from the shown comment sheet.
		replyInputSheet = new CommentInputSheet(this, postActionListener, true, false, JalrerixCommentSheet.shownIn(getSupportFragmentManager()).getCommentDisplayName(commentId), commentId);
		// The tag comes from a new JalrerixCommentSheet instance, which has not been added and so
		// has a null tag.
		replyInputSheet.show(getSupportFragmentManager(), new JalrerixCommentSheet().getTag());
	}

	/**
	 * Asks for confirmation with the delete-comment title and message, then deletes commentId from
	 * the shown comment sheet; cancelling does nothing. isDestroyed is checked when the user
	 * confirms, since that happens later.
	 */
	@Override
	public void onRepliesExpanded(int commentId) {
		String confirmationTitle = getString(R.string.delete_comment_title);
		String confirmationMessage = getString(R.string.delete_comment_message);
		Dialog confirmationDialog = new ConfirmationDialog(
				MainActivity.this,
				confirmationTitle,
				confirmationMessage,
				new ConfirmationDialog.ConfirmationListener() {
					@Override
					public void onConfirmed() {
						if (isDestroyed()) {
							return;
						}
						JalrerixCommentSheet commentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
						commentSheet.deleteComment(commentId);
					}

					@Override
					public void onCancelled() {
					}
				}
		);
		if (confirmationDialog.getWindow() != null) {
			confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmationDialog.show();
		}
	}

	/**
	 * Reached through uploadLauncher; the new item under jalrerix_content goes to the front of the
	 * home list. A missing home fragment or missing extra throws NullPointerException, which is
	 * only printed.
	 */
	private void onJalrerixResult(ActivityResult result) {
		try {
			if (result.getResultCode() == RESULT_OK) {
				if (result.getData() != null) {
					JalrerixContent jalrerixContent = (JalrerixContent) result.getData().getSerializableExtra("jalrerix_content");
					getHomeFragment().prependJalrerixContent(jalrerixContent);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stories come back reordered by StoryListUtils.orderStories before the home fragment gets
	 * them, together with the story_ad_viewed list.
	 */
	private void onStoryResult(ActivityResult result) {
		if (result.getResultCode() == RESULT_OK) {
			Intent data = result.getData();
			final ArrayList<StoryData> storyList = (ArrayList<StoryData>) data.getSerializableExtra("story_data_list");

			final ArrayList<StoryData> sortedStoryList = StoryListUtils.orderStories(getApplicationContext(), storyList);

			final ArrayList<String> storyAdViewed = (ArrayList<String>) data.getSerializableExtra("story_ad_viewed");

			HomeFragment home = getHomeFragment();
			home.updateStories(sortedStoryList, storyAdViewed);
		}
	}

	/**
	 * Like onConfirm, ends with showHomeBanner.
	 */
	@Override
	public void onCancel() {
		showHomeBanner();
	}

	/**
	 * Runs the same two checks that onCreate starts directly when not coming from login.
	 */
	@Override
	public void onCloseRequested() {
		checkProfileVisit();
		checkPremiumActive();
	}

	/**
	 * Only forwards results to a running lucky spin share; with none pending, only super handles
	 * them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (pendingLuckySpinTask != null) {
			pendingLuckySpinTask.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back first closes the drawer, then returns to the home tab, and leaves the activity only
	 * from home.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			if (!tabController.isSelected(0)) {
				tabController.clickTab(0);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Tab bar callbacks, passed to MainNavigator in setupTabViews. Each tab-changed callback adds
	 * its fragment on first use; isRefresh false scrolls to the top, and for chat true reloads the
	 * list.
	 */
	MainNavigator.NavigatorListener onProfileVisit = new MainNavigator.NavigatorListener() {
		@Override
		public void onSearchTabChanged(boolean isRefresh) {
			showSearchFragment();

			if (!isRefresh) {
				// Search scrolls only when isReady returns true.
				if (getSearchFragment() != null && getSearchFragment().isReady()) {
					getSearchFragment().scrollToTopAndExpand();
				}
			}
		}

		@Override
		public void onChatTabChanged(boolean isRefresh) {
			showChatFragment();

			if (!isRefresh) {
				if (getChatFragment() != null) {
					getChatFragment().scrollToTop();
				}
			} else {
				if (getChatFragment() != null) {
					getChatFragment().refresh();
				}
			}
		}

		@Override
		public void onHomeTabChanged(boolean isRefresh) {
			showHomeFragment();

			if (!isRefresh) {
				// Home scrolls only when hasLastVisibleItem returns true.
				if (getHomeFragment() != null && getHomeFragment().hasLastVisibleItem()) {
					getHomeFragment().scrollToTop();
				}
			}
		}

		@Override
		public void onProfileTabChanged(boolean isRefresh) {
			showProfileFragment();

			if (!isRefresh) {
				if (getProfileFragment() != null) {
					getProfileFragment().scrollToTop();
				}
			}

			// The birthday check runs on every profile tab change, refresh or not.
			checkBirthday();
		}

		// Shows only the selected frame; an index outside 0 to 3 changes no frame.
		@Override
		public void onTabSelected(int tabIndex) {
			if (tabIndex == 0) {
				homeFrame.setVisibility(View.VISIBLE);

				searchFrame.setVisibility(View.GONE);
				chatFrame.setVisibility(View.GONE);
				profileFrame.setVisibility(View.GONE);
			} else if (tabIndex == 1) {
				homeFrame.setVisibility(View.GONE);

				searchFrame.setVisibility(View.VISIBLE);
				chatFrame.setVisibility(View.GONE);
				profileFrame.setVisibility(View.GONE);
			} else if (tabIndex == 2) {
				homeFrame.setVisibility(View.GONE);
				searchFrame.setVisibility(View.GONE);

				chatFrame.setVisibility(View.VISIBLE);
				profileFrame.setVisibility(View.GONE);
			} else if (tabIndex == 3) {
				homeFrame.setVisibility(View.GONE);
				searchFrame.setVisibility(View.GONE);
				chatFrame.setVisibility(View.GONE);

				profileFrame.setVisibility(View.VISIBLE);
			}

			// Leaving the home tab releases the home player; selecting home keeps it.
			if (tabIndex != 0) {
				HomeFragment home = getHomeFragment();
				if (home != null) {
					home.releasePlayer();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views use
		// it; the returned flag feeds the tab bar and the drawer switch.
		darkMode = StatusBarHelper.applyTheme(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// The session and chat database are created before the try because the drawer, the checks
		// and logout all use them.
		userSession = new UserPrefs(getApplicationContext());
		chatDatabase = new ChatDatabaseHelper(getApplicationContext());

		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
			analytics.setUserId(userSession.getUserId());

			AnalyticsEvents.logAppOpened(getApplicationContext(), userSession.getUserId());

			subscribeToPushNotifications();

			// Read before setupTabViews and setupFrames, which both depend on it.
			initialTab = getIntent().getIntExtra("main_activity_initial", 0);
			isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);

			setupTabViews();
			setupFrames();
			setupDrawer();
			createUploadReceiver();
			// The signed user check runs on every launch, apart from the chain below.
			requestSignedUserCheck();

			// After a login the welcome dialog comes first and closing it starts these checks;
			// otherwise they start now.
			if (isFromLogin) {
				showWelcomeDialog();
			} else {
				checkProfileVisit();
				checkPremiumActive();
			}

			AnnouncementStore announcementStore = new AnnouncementStore(getApplicationContext());
			// The announcement dialog is separate from the chain and shows whenever
			// AnnouncementStore.shouldShowToday is true.
			if (announcementStore.shouldShowToday()) {
				Dialog updateDialog = new UpdateDialog(MainActivity.this, announcementStore.getTitle(), announcementStore.getMessage());
				if (updateDialog.getWindow() != null) {
					updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					updateDialog.show();
				}
			}
		} catch (InstantiationError | RuntimeException e) {
			// Any runtime failure during setup is printed and handled like a back press.
			e.printStackTrace();
			onBackPressed();
		}

		try {
			// The background services start even if setup failed.
			FetchFollowingListService.startFetching(getApplicationContext());

			GetUpdateInfoService.startUpdateCheck(getApplicationContext());
		} catch (OutOfMemoryError | Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference; the receiver was already unregistered in onPause.
		super.onDestroy();
		if (currentActivity != null) {
			currentActivity = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// wasPaused lets the next onResume run the lucky spin check; volume keys for this activity
		// now adjust the notification stream.
		wasPaused = true;
		currentActivity = this;
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

		// Unregister broadcast receiver
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The showcase area is hidden on every resume.
		if (showCaseArea != null) {
			showCaseArea.setVisibility(View.GONE);
		}

		// Cleared on resume so the static reference is set only between a pause and the next
		// resume.
		currentActivity = null;
		// The null and isInitialized checks keep a failed setup in onCreate from reaching the
		// counts refresh.
		if (tabController != null && tabController.isInitialized()) {
			tabController.refreshCounts();
		}

		AppForegroundChecker.register(this);

		registerBroadcastReceiver();

		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// True for silent or vibrate, false only in normal ringer mode, which is when
		// playNotificationSound plays.
		ringerOn = audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

		// A VPN found by interface name is reported to analytics as CHECK_VPN on each resume.
		if (isVpnActive()) {
			AnalyticsTracker.sendAnalytics(this, "CHECK_VPN", "true");
		}

		// Runs the lucky spin check only after at least one pause and only if no path has started
		// it yet.
		if (!luckySpinChecked && wasPaused) {
			checkLuckySpin();
		}
	}
}
