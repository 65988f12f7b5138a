/*
 * Shows another user's profile and loads its details from a server request. It switches between a
 * full layout with media tabs and a restricted layout for private accounts the viewer does not
 * follow. onCreate reads the user id, name and picture from the launching intent, builds the view
 * pager, then calls init. Its response goes through parseProfileResponse, which fills the header,
 * sets the privacy and follow flags, and picks a layout in showPrivateAccountLayout. Follow,
 * unfollow, follow request, cancel and block actions each send their own request; on success they
 * update those flags and redraw through updateFollowButtons and showPrivateAccountLayout. App bar
 * scrolling drives onOffsetChanged, which fades the compact toolbar and the large header and
 * shifts content margins.
 */
package com.daltetec.sestyc.Activities.Main.Profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;
import app.util.AppPreferences;
import app.util.CustomToast2;
import app.util.DeeplinkRouter;
import app.util.FeedJsonMapper;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.ShowcaseFactory;
import app.util.StatusBarHelper;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.FriendRecommendation.FriendRecommendationActivity;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailOtherActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycGiftActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.CustomWidgets.CustomPullRefresh.PullRefreshLayout;
import com.daltetec.sestyc.CustomWidgets.CustomShowCase.BubbleShowCase;
import com.daltetec.sestyc.CustomWidgets.CustomShowCase.ShowCaseBuilder;
import com.daltetec.sestyc.Objects.UserProfile;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import app.adapters2.MomentCommentAdapter;

import java.util.ArrayList;
import java.util.Objects;

import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;

import app.share.ShareProfileBottomSheet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.intents.NftIntents;

import app.profile2.ProfilePagerAdapter;

import app.dialog2.BirthdayDialog;
import app.dialog2.ConfirmationDialog;
import app.dialog2.OtherProfileDialog;
import app.dialog2.ReportUserDialog;
import app.dialog2.StrangerDialog;

import app.push.AnalyticsEvents;

import showcase.ShowCaseListener;

import app.widgets.SpinnerDrawable;

/**
 * The activity is its own listener for the profile menu dialog, the block confirmation, comment
 * actions, app bar offset changes and sticker and GIF picks. Those dialogs and sheets therefore
 * call back into the methods below instead of each holding a separate callback object.
 */
public class OtherProfileActivity extends AppCompatActivity
        implements OtherProfileDialog.ProfileOptionListener, ConfirmationDialog.ConfirmationListener, MomentCommentAdapter.CommentActionListener, MomentCommentAdapter.ProfileListener, AppBarLayout.OnOffsetChangedListener, app.sticker.StickerListFragment.StickerSelectListener, gif.GifPickerFragment.GifSelectListener {
    // Theme
    private boolean isDarkMode = false;
    /**
     * True once the compact toolbar has been faded in. It starts false to match the zero-duration
     * fade-out in onCreate, and it lets updateToolbarAlpha start an animation only when the scroll
     * fraction crosses the threshold, not on every offset callback.
     */
    private boolean isToolbarTitleShown = false;
    /**
     * Tracks whether the large header block is faded in, so updateMainContentVisibility animates
     * only when that state actually changes.
     */
    private boolean isMainContentShown = true;

    // Default
    private String userId;
    private String displayName;
    private String displayPicture;
    private String userName;
    private String shareContent;
    private String shareContentNoLink;
    /**
     * Kept as a number so a successful follow or unfollow can change it by one and redraw the
     * counter without reloading the whole profile.
     */
    private int followersCount = 0;
    /**
     * These three flags are filled by parseProfileResponse and changed by the follow actions.
     * Together they decide which layout showPrivateAccountLayout draws, which label the follow
     * buttons carry, and whether the follower and following lists may open.
     */
    private boolean isPrivateAccount;
    private boolean isFollowing;
    private boolean isFollower;
    /**
     * Set from the "can_chat" field of the profile response. The message and gift buttons read it
     * only at tap time, so its value before the response arrives never matters for drawing.
     */
    private boolean canChat = false;
    /**
     * Flipped by the clickable labels that showStatus builds, then read by showStatus itself when
     * it redraws the status.
     */
    private boolean isStatusExpanded = false;
    /**
     * Stays empty until parseProfileResponse stores the share link for the current language code.
     */
    private String shareUrl = "";
    /**
     * Counts every follow, unfollow, follow request and cancel request that actually reached the
     * network, whether it succeeded or not. onFollowClicked and onFollowRequestClicked refuse
     * further actions once it reaches 3, so follow, unfollow, follow leaves it at 3 and a fourth
     * tap only shows the try-again toast. It is never reset while the activity lives.
     */
    private int followRequestAttempts = 0;

    /**
     * One list shared by every RecommendationAdapter that setupFriendRecommendations builds. A
     * reload in loadFriendRecommendations therefore shows in whichever adapter is current, and it
     * never holds more than 10 entries.
     */
    private final ArrayList<UserProfile> friendRecommendations = new ArrayList<>();

    // Loading indicator
    ProgressBar progressBar, followProgressBar, toolbarFollowProgressBar, followRequestProgressBar;

    // CoordinatorLayout Widget
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    NestedScrollView privateContainer;

    // RelativeLayout Widget
    RelativeLayout toolBar, buttonFollowContainer, chatButtonContainer;

    // LinearLayout Widget
    LinearLayout mainLinearLayout, contentContainer, followingContainer, followerContainer,
            // content_header
            popularityContainer, friendRecommendationContainer;

    /**
     * Gives the viewer's own id, display name, picture and push token, which the follow request
     * sends and onCreate compares against the profile id.
     */
    private UserPrefs userSession;

    ProfilePagerAdapter profilePagerAdapter;

    // Friend recommendation
    RecyclerView recommendationRecyclerView;
    /**
     * Replaced each time setupFriendRecommendations runs; loadFriendRecommendations notifies only
     * this latest instance.
     */
    RecommendationAdapter friendRecommendationAdapter;

    // PullRefreshLayout widget
    PullRefreshLayout refreshLayout;

    // ViewPager widget
    ViewPager viewPager;

    // TabLayout widget
    TabLayout tabLayout;

    // ImageView Widget
    ImageView nftButtonImage , toolbarDisplayPictureImage, toolbarDisplayPictureFrameImage, displayPictureFrameImage, verifiedBadgeImage, displayPictureImage,
            settingButtonImage, backImage, giftButtonImage;

    // TextView widget
    TextView displayNameText, toolbarTitleText, userNameText, displayStatusText, displayUrlText, postCountText, followerCountText,
            followingCountText, popularityText, followRequestText, messageButton, followButtonText, toolbarFollowButtonText, seeAllButton;

    // MaterialCardView Widget
    MaterialCardView backButtonCard, settingToolbarCard, toolbarFollowCard, followRequestCard;

    /**
     * Taken from the "fromLovids" intent extra. When true, onBackPressed keeps the default exit
     * animation instead of removing it.
     */
    private boolean isFromLovids = false;
    /**
     * Holds the reply input sheet most recently opened by onReplyRequested.
     */
    private CommentInputSheet replyInputSheet;
    /**
     * Passed to each reply input sheet. Every callback stops once the activity is destroyed and
     * otherwise hands the text to the comment sheet returned by JalrerixCommentSheet.shownIn. The
     * input sheet itself only collects text.
     */
    CommentInputSheet.CommentActionListener replyInputListener = new CommentInputSheet.CommentActionListener() {
        @Override
        public void sendComment(String commentText) {
            if (isDestroyed()) {
                return;
            }

            JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

            jalrerixCommentSheet.sendText(commentText);
        }

        @Override
        public void sendReply(String commentText, int position) {
            if (isDestroyed()) {
                return;
            }

            JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

            jalrerixCommentSheet.replyToComment(commentText, position);
        }

        @Override
        public void sendNestedReply(String commentText, int position) {
            if (isDestroyed()) {
                return;
            }

            JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

            jalrerixCommentSheet.replyToCommentFromSheet(commentText, position);
        }
    };

    /**
     * The showcase bubble now on screen, or null. showTutorialBubbles replaces it step by step,
     * and onBackPressed dismisses it before any navigation happens.
     */
    BubbleShowCase currentBubbleShowCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that views inflated
        // from the layout pick it up.
        StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_profile);

        // Initialize
        userSession = new UserPrefs(getApplicationContext());
        // These extras let the header show a name and picture at once, before the server responds.
        // loadDisplayPictures calls isEmpty on displayPicture, so the launching intent is expected
        // to supply "display_picture".
        userId = getIntent().getStringExtra("user_id");
        displayName = getIntent().getStringExtra("display_name");
        displayPicture = getIntent().getStringExtra("display_picture");

        // Intent extra "fromLovids"
        isFromLovids = getIntent().getBooleanExtra("fromLovids", false);

        // Theme
        isDarkMode = userSession.isDarkMode() || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;

        // Without an id there is nothing to load, so the activity closes before any view lookup.
        if (userId == null) {
            finish();
            return;
        }
        // Opening one's own id redirects to MyProfileActivity with no transition. Finishing this
        // activity keeps it out of the back stack.
        if (userId.equals(userSession.getUserId())) {
            startActivity(new Intent(OtherProfileActivity.this, MyProfileActivity.class));
            overridePendingTransition(0, 0);
            finish();
            return;
        }

        // RelativeLayout widget
        toolBar = findViewById(R.id.toolBar);

        // LinearLayout widget
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        contentContainer = findViewById(R.id.contentContainer);
        privateContainer = findViewById(R.id.privateContainer);

        // ImageView widget
        displayPictureImage = findViewById(R.id.displayPicture);
        toolbarDisplayPictureImage = findViewById(R.id.displayPictureToolbar);
        displayPictureFrameImage = findViewById(R.id.displayPictureFrame);
        toolbarDisplayPictureFrameImage = findViewById(R.id.displayPictureFrameToolbar);
        verifiedBadgeImage = findViewById(R.id.verifiedBadge);

        // Container widgets
        popularityContainer = findViewById(R.id.containerPopularity);
        followerContainer = findViewById(R.id.followerContainer);
        followingContainer = findViewById(R.id.followingContainer);
        buttonFollowContainer = findViewById(R.id.buttonFollowContainer);
        chatButtonContainer = findViewById(R.id.chatButtonContainer);

        // TextView widget
        displayNameText = findViewById(R.id.displayName);
        toolbarTitleText = findViewById(R.id.mainToolbarTitle);
        popularityText = findViewById(R.id.popularity);
        userNameText = findViewById(R.id.userName);
        postCountText = findViewById(R.id.post);
        followerCountText = findViewById(R.id.follower);
        followingCountText = findViewById(R.id.following);
        displayStatusText = findViewById(R.id.displayStatus);
        displayUrlText = findViewById(R.id.displayUrl);

        // Friend recommendation
        nftButtonImage = findViewById(R.id.buttonNft);
        recommendationRecyclerView = findViewById(R.id.recyclerView);
        friendRecommendationContainer = findViewById(R.id.friendRecommendationContainer);
        seeAllButton = findViewById(R.id.seeAllButton);

        // appbar_content_top ImageView Widget
        settingButtonImage = findViewById(R.id.setting);
        settingToolbarCard = findViewById(R.id.settingToolbar);
        backImage = findViewById(R.id.back);
        backButtonCard = findViewById(R.id.backButton);

        // appbar_content_top CardView Widget
        followButtonText = findViewById(R.id.buttonFollow);
        toolbarFollowCard = findViewById(R.id.buttonFollowToolbar);
        toolbarFollowButtonText = findViewById(R.id.buttonFollowTextToolbar);
        followRequestCard = findViewById(R.id.buttonFollowRequest);
        followRequestText = findViewById(R.id.textFollowRequest);

        // appbar_content_top TextView Widget
        messageButton = findViewById(R.id.buttonMessage);
        giftButtonImage = findViewById(R.id.buttonGift);

        // Loading indicator
        progressBar = findViewById(R.id.progressBar);
        followProgressBar = findViewById(R.id.followProgressBar);
        toolbarFollowProgressBar = findViewById(R.id.followProgressBarToolbar);
        followRequestProgressBar = findViewById(R.id.followRequestProgressBar);


        // PullToRefreshLayout
        refreshLayout = findViewById(R.id.refreshLayout);

        // ViewPager
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // The adapter is built with the profile id before setupViewPager attaches it, and
        // onDestroy releases it.
        profilePagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager(), OtherProfileActivity.this, userId);

        // display the profile picture
        loadDisplayPictures();

        setupViewPager();

        // Button listener
        settingButtonImage.setOnClickListener(this::showProfileMenu);
        settingToolbarCard.setOnClickListener(this::showProfileMenuToolbar);
        nftButtonImage.setOnClickListener(this::onNftClicked);
        backImage.setOnClickListener(this::onBackClicked);
        backButtonCard.setOnClickListener(this::onBackButtonClicked);

        // Pull refresh Layout
        refreshLayout.setRefreshDrawable(new SpinnerDrawable(this, refreshLayout));
        refreshLayout.setOnRefreshListener(this::onRefresh);


        appBarLayout = findViewById(R.id.appBarLayout);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);

        // Make toolbar layout invisible
        fadeView(toolBar, 0, View.INVISIBLE);

        // Listener
        appBarLayout.addOnOffsetChangedListener(this);

        // Get user data
        refreshLayout.setRefreshing(true);
        refreshLayout.setEnabled(false);
        init();

        // Check birthday, show Birthday Celebration Dialog
        checkBirthday();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Released and set to null so that network callbacks arriving after destruction see null
        // in showPrivateAccountLayout, updateTabsVisibility and onRefresh and stop there.
        if (profilePagerAdapter != null) {
            profilePagerAdapter.release();
            profilePagerAdapter = null;
        }
    }

    private void onProfileImageClicked(View view) {
        expandHeader();
    }

    /**
     * Expands the app bar and asks every page to scroll to the top, so the header and the lists
     * line up again. It is reached from a tap on the compact toolbar picture.
     */
    public void expandHeader() {
        appBarLayout.setExpanded(true);

        // Scroll all fragment to top
        profilePagerAdapter.scrollAllToTop();
    }

    /**
     * Passes the share fields that parseProfileResponse stores. Until that runs, shareContent and
     * shareContentNoLink are null and shareUrl is empty. Any exception from building or showing
     * the sheet is logged and swallowed.
     */
    private void openShareDialog(View ignoredView) {
        try {
            ShareProfileBottomSheet shareProfileBottomSheet = new ShareProfileBottomSheet(this, userName, displayPicture, shareContent, shareContentNoLink, shareUrl);
            shareProfileBottomSheet.show(getSupportFragmentManager(), shareProfileBottomSheet.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the header follow button, the toolbar follow card and the StrangerDialog callback.
     * When already following, it unfollows. Otherwise it wires the recommendation list into the
     * header container, sends the follow, and shows the container at once, before the follow
     * result is known.
     */
    private void onFollowClicked() {
        if (followRequestAttempts < 3) {
            if (isFollowing) {
                unfollowUser();
            } else {
                setupFriendRecommendations(recommendationRecyclerView, friendRecommendationContainer);
                followUser();
                friendRecommendationContainer.setVisibility(View.VISIBLE);
                seeAllButton.setOnClickListener(this::onSeeAllRecommendationsClicked);
            }
        } else {
            CustomToast2.makeToast(this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The index is passed as the "index" extra: 0 comes from the follower counter and 1 from the
     * following counter. Lists of a private account stay closed until the viewer follows it.
     */
    private void openFollowList(int index) {
        if (isPrivateAccount && !isFollowing) {
            return;
        }

        String followerTitle = followerCountText.getText().toString();

        // Avoid openning follower/following list if the content is not loaded yet
        if (followerTitle.isEmpty()) {
            return;
        }

        Intent intent = new Intent(OtherProfileActivity.this, FollowerFollowingActivity.class);
        intent.putExtra("profile_user_id", userId);
        // The counter texts are passed as already formatted, so the next screen shows the same
        // compact numbers.
        intent.putExtra("user_name",userNameText.getText().toString());
        intent.putExtra("follower_title", followerCountText.getText().toString());
        intent.putExtra("following_title", followingCountText.getText().toString());
        intent.putExtra("index", index);
        startActivity(intent);
    }

    private void openDisplayUrl(String url) {
        if (url.length() < 4) {
            return;
        }

        String charAt0 = String.valueOf(url.charAt(0));
        String charAt1 = String.valueOf(url.charAt(1));
        String charAt2 = String.valueOf(url.charAt(2));
        String charAt3 = String.valueOf(url.charAt(3));

        // Add URL prefix
        if (!charAt0.equals("h") || !charAt1.equals("t") || !charAt2.equals("t") || !charAt3.equals("p")) {
            url = "http://" + url;
        }

        DeeplinkRouter.openDeeplink(getApplicationContext(), url);
    }

    private void openPopularityDetail() {
        Intent intent = new Intent(OtherProfileActivity.this, PopularityDetailOtherActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Writes a local chat room entry for this user first, then starts the private chat screen
     * through its factory method.
     */
    private void openPrivateChat() {
        //Create chat room store data
        new ChatRoomStore(this).createChatRoom(userId, displayName, displayPicture, "", "private_chat");

        Intent intent = ChatRoomActivityPrivate.createChatIntent(getApplicationContext(), userId, displayName, displayPicture);
        startActivity(intent);

    }

    /**
     * The progress bar doubles as a busy flag: while it is visible, taps are ignored. Because
     * cancelFollowRequest checks the same bar, a send and a cancel cannot overlap.
     */
    private void sendFollowRequest() {
        if (followRequestProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // add request attempts
        followRequestAttempts++;

        followRequestProgressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/user_action/v2/send_follow_request_script.php").addParam("other_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context c, String response) {
                followRequestProgressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");

                    // Status 1 redraws the restricted layout in the pending state. Any other
                    // status or malformed JSON shows the failure toast, and the attempt still
                    // counts toward the limit of three.
                    if (status == 1) {
                        showPrivateAccountLayout(true);
                        int defaultBackgroundColor;
                        if (UserPrefs.isDarkModeEnabled(c)) {
                            defaultBackgroundColor = ContextCompat.getColor(c, R.color.primary_black);
                        } else {
                            defaultBackgroundColor = ContextCompat.getColor(c, R.color.color_white);
                        }

                        followRequestCard.setCardBackgroundColor(defaultBackgroundColor);
                        followRequestText.setTextColor(getResources().getColor(R.color.primary_blue));
                    } else {
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {
                followRequestProgressBar.setVisibility(View.GONE);

                CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    /**
     * Called from both showPrivateAccountLayout and updateFollowButtons. Setting a click listener
     * replaces the earlier one, so repeated calls do not stack handlers.
     */
    private void setupButtonListeners() {
        messageButton.setOnClickListener(this::onMessageClicked);
        giftButtonImage.setOnClickListener(this::onGiftClicked);
        followerContainer.setOnClickListener(this::onFollowersClicked);
        followingContainer.setOnClickListener(this::onFollowingClicked);
    }

    // Picture
    private void loadDisplayPictures() {
        // The header and the toolbar pictures load the same file; an empty name falls back to the
        // bundled default picture for both.
        if (!displayPicture.isEmpty()) {
            ImageLoader.with(this).setUrl("https://storage.example/media-main/display-picture/" + displayPicture).setPlaceholder(R.drawable.loading_image).into(displayPictureImage);
            ImageLoader.with(this).setUrl("https://storage.example/media-main/display-picture/" + displayPicture).setPlaceholder(R.drawable.loading_image).into(toolbarDisplayPictureImage);
        } else {
            displayPictureImage.setImageResource(R.drawable.default_profile);
            toolbarDisplayPictureImage.setImageResource(R.drawable.default_profile);
        }
        displayNameText.setText(displayName);

        toolbarTitleText.setText(displayName);

        // Picture listener: the profile picture opens the share sheet, the toolbar picture expands the header
        displayPictureImage.setOnClickListener(this::openShareDialog);
        toolbarDisplayPictureImage.setOnClickListener(this::onProfileImageClicked);
    }

    /**
     * An empty frame id clears the frame. Glide.with throws IllegalArgumentException for an
     * activity that is already destroyed, and that case is caught and also clears the frame.
     */
    private void loadFramePicture(String frameId) {
        if (!frameId.isEmpty()) {
            try {
                String frameUrl = "https://storage.example/media-main/display-picture-frame/" + frameId;
                Glide.with(this).load(frameUrl).into(displayPictureFrameImage);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                displayPictureFrameImage.setImageDrawable(null);
            }
        } else {
            displayPictureFrameImage.setImageDrawable(null);
        }
    }

    // Display name & username
    @SuppressLint("SetTextI18n")
    private void showUserName(String userName) {
        // Keeps the raw name without the "@" prefix, because the share sheet and the NFT intent
        // use it as is.
        userNameText.setText("@" + userName);
        this.userName = userName;
    }

    /**
     * An empty status hides the view; otherwise showStatus decides between plain text and a
     * collapsible form.
     */
    private void showDisplayStatus(String status) {
        if (!status.isEmpty()) {
            showStatus(status);
            displayStatusText.setVisibility(View.VISIBLE);
        } else {
            displayStatusText.setVisibility(View.GONE);
        }
    }

    private void showDisplayUrl(String url) {
        if (!url.isEmpty()) {
            displayUrlText.setText(url);
            displayUrlText.setVisibility(View.VISIBLE);
            // The listener captures this url value, and each profile load replaces it with the
            // newer one.
            displayUrlText.setOnClickListener(view -> onDisplayUrlClicked(url, view));
        } else {
            displayUrlText.setVisibility(View.GONE);
        }
    }

    private void showPostCount(int postCount) {
        // All counters are formatted with the language code from the R.string.lang resource, which
        // also selects the share texts in parseProfileResponse.
        String postCountString = FollowerFollowingActivity.formatCompactCount(postCount, getString(R.string.lang));
        postCountText.setText(postCountString);
    }

    /**
     * Reads the followersCount field instead of taking a parameter, so follow and unfollow can
     * change the field by one and then call this to redraw.
     */
    private void updateFollowerCount() {
        String followerCount = FollowerFollowingActivity.formatCompactCount(followersCount, getString(R.string.lang));
        followerCountText.setText(followerCount);
    }

    private void updateFollowingCount(int followingCount) {
        String followingsCount = FollowerFollowingActivity.formatCompactCount(followingCount, getString(R.string.lang));
        followingCountText.setText(followingsCount);
    }

    private void showPopularity(int popularityScore) {
        // A score of zero or below hides the whole container; only positive scores show the number
        // and open the popularity detail on tap.
        if (popularityScore > 0) {
            popularityContainer.setVisibility(View.VISIBLE);
            String popularityScoreTextString = FollowerFollowingActivity.formatCompactCount(popularityScore, getString(R.string.lang));
            popularityText.setText(popularityScoreTextString);
            popularityContainer.setOnClickListener(this::onPopularityClicked);
        } else {
            popularityContainer.setVisibility(View.GONE);
        }
    }

    private void setVerifiedBadgeVisible(boolean verified) {
        verifiedBadgeImage.setVisibility(verified ? View.VISIBLE : View.GONE);
    }

    /**
     * Only views whose layout params carry margins are changed. Left, right and bottom margins are
     * reset to 0 on each call, so only the top margin survives. requestLayout makes the new margin
     * take effect.
     */
    private void setTopMargin(View view, int topMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
            view.requestLayout();
        }
    }

    /**
     * The top margin of both containers equals the action bar height times the scroll fraction.
     * For example, a 168 px action bar at fraction 0.5 gives 84 px, and at full collapse the
     * content sits a whole toolbar height lower.
     */
    private void updateToolbarAlpha(float amountScrolled) {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            setTopMargin(privateContainer, (int) (actionBarSize * amountScrolled));
            setTopMargin(contentContainer, (int) (actionBarSize * amountScrolled));
        }

        // The flag check makes the fade run only at the moment the fraction crosses 0.6 in either
        // direction.
        if (amountScrolled >= 0.6f) {
            if (!isToolbarTitleShown) {
                fadeView(toolBar, 200, View.VISIBLE);
                isToolbarTitleShown = true;
            }
        } else {
            if (isToolbarTitleShown) {
                fadeView(toolBar, 200, View.GONE);
                isToolbarTitleShown = false;
            }
        }
    }

    private void updateMainContentVisibility(float amountScrolled) {
        // The large header fades out at 30 percent, earlier than the toolbar appears at 60
        // percent. At fraction 0.45, for example, the header is hidden and the compact toolbar is
        // not yet shown.
        if (amountScrolled >= 0.3f) {
            if (isMainContentShown) {
                fadeView(mainLinearLayout, 200, View.GONE);
                isMainContentShown = false;
            }
        } else {
            if (!isMainContentShown) {
                fadeView(mainLinearLayout, 200, View.VISIBLE);
                isMainContentShown = true;
            }
        }
    }

    private void updateTabIcons() {
        // A tab counts as selected when its index equals the current page. A missing tab is
        // created and inserted at its index; an existing one just gets its icon swapped.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                TabLayout.Tab newTab = createTab(i, viewPager.getCurrentItem() == i);
                tabLayout.addTab(newTab, i);
            } else {
                Objects.requireNonNull(tabLayout.getTabAt(i)).setIcon(getTabIcon(i, viewPager.getCurrentItem() == i));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPrivateAccountLayout(boolean requested) {
        if (profilePagerAdapter == null) {
            return;
        }

        LinearLayout privateAccountContainer = findViewById(R.id.privateAccountContainer);
        TextView privateAccountMessage = findViewById(R.id.privateAccountMessage);
        LinearLayout linearLayoutActionContainer = findViewById(R.id.actionContainer2);

        // Starts a recommendation fetch on every call, whichever branch follows. The result lands
        // in the shared list and in the adapter built at that moment.
        loadFriendRecommendations();

        RecyclerView recyclerView = findViewById(R.id.privateAccountRecyclerView);
        LinearLayout recommendationContainer = findViewById(R.id.privateAccountFriendRecommendationContainer);
        TextView seeAllButton = findViewById(R.id.privateAccountSeeAllButton);

        // A public account, or a private one the viewer follows, gets the full layout with tabs,
        // action buttons and the follow button.
        if (!isPrivateAccount || isFollowing) {
            privateContainer.setVisibility(View.GONE);
            privateAccountContainer.setVisibility(View.GONE);
            privateAccountMessage.setText(getString(R.string.private_account_message));
            linearLayoutActionContainer.setVisibility(View.VISIBLE);
            toolbarFollowCard.setVisibility(View.VISIBLE);
            buttonFollowContainer.setVisibility(View.VISIBLE);
            profilePagerAdapter.showTabs();
            // setupWithViewPager rebuilds the tabs from the adapter without icons, so
            // updateTabIcons has to run right after it.
            tabLayout.setupWithViewPager(viewPager);
            contentContainer.setVisibility(View.VISIBLE);

            updateTabIcons();
            setupButtonListeners();
        } else {
            // This branch handles a private account the viewer does not follow. It shows the
            // restricted container, its own recommendation list and the follow request card, and
            // hides the tabs and content.
            toolbarFollowCard.setVisibility(View.GONE);
            privateContainer.setVisibility(View.VISIBLE);
            privateAccountContainer.setVisibility(View.VISIBLE);
            privateAccountMessage.setText(getString(R.string.private_account_message));

            setupFriendRecommendations(recyclerView, recommendationContainer);

            linearLayoutActionContainer.setVisibility(View.GONE);
            displayStatusText.setVisibility(View.GONE);
            buttonFollowContainer.setVisibility(View.GONE);

            profilePagerAdapter.hideTabs();

            // Replaces the app bar params with full width and wrap-content height, so the app bar
            // sizes itself to the shorter restricted header.
            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT));

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();

            // Only let the toolbar scroll while the recommendations are shown
            params.setScrollFlags(recommendationContainer.getVisibility() == View.GONE ? AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL : AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

            // Hide the entire contentContainer instead of just the private container
            contentContainer.setVisibility(View.GONE);

            // The card label is "requested" when a request is pending, "follow back" when this
            // user follows the viewer, and "follow" otherwise.
            followRequestText.setText(getString(requested ? R.string.requested : isFollower ? R.string.follow_back : R.string.follow));
            if (requested) {
                // follow_request_text depends on the theme
                followRequestCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), (UserPrefs.isDarkModeEnabled(getApplicationContext()) ? R.color.primary_black : R.color.color_white)));
                followRequestText.setTextColor(getResources().getColor(R.color.primary_blue));
            }

            // The lambda captures the requested value. Every redraw registers a new listener, so
            // after a send or cancel succeeds, the next tap does the opposite action.
            followRequestCard.setOnClickListener(v -> onFollowRequestClicked(requested, recommendationContainer, seeAllButton, v));
        }
    }

    private void loadFriendRecommendations() {
        // Sends no parameters; the server decides which users to recommend.
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/profile/friend_recommendation.php").setListener(new JsonRequestBuilder.ResponseListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(Context c, String response) {
                try {
                    // The list is cleared before parsing, so a malformed response leaves it empty.
                    // A network error leaves the list untouched.
                    friendRecommendations.clear();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray friendRecommendationsJsonArray = jsonObject.getJSONArray("friend_recommendation");

                    FeedJsonMapper feedJsonMapper = new FeedJsonMapper(getApplicationContext());

                    if (friendRecommendationsJsonArray.length() > 0) {
                        // Calculate the limit for friend recommendations
                        int maxArrayLength = friendRecommendationsJsonArray.length() > 10 ? 10 : friendRecommendationsJsonArray.length();

                        for (int i = 0; i < maxArrayLength; i++) {
                            JSONObject userDetailJsonObject = friendRecommendationsJsonArray.getJSONObject(i);

                            UserProfile user = feedJsonMapper.parseUser(userDetailJsonObject);
                            // Add the fetched data to the arrayList
                            friendRecommendations.add(user);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter can still be null if neither setup path has run. The filled list
                // then appears once an adapter is built over it.
                if (friendRecommendationAdapter != null) {
                    friendRecommendationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {

            }
        }).send();
    }

    /**
     * Serves both the header container shown after a follow and the restricted-layout container.
     * Nested scrolling is off so the horizontal list does not capture vertical scroll from the
     * parent.
     */
    private void setupFriendRecommendations(RecyclerView recyclerView, LinearLayout container) {
        recyclerView.setNestedScrollingEnabled(false);

        friendRecommendationAdapter = new RecommendationAdapter(getApplicationContext(), friendRecommendations, new RecommendationAdapter.OnDeleteListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onDelete(int position) {
                // Removes the card at that position and hides the container once the last card is
                // gone.
                friendRecommendations.remove(position);
                friendRecommendationAdapter.notifyDataSetChanged();

                // If friendRecommendationAdapter is empty, hide the container
                if (friendRecommendations.isEmpty() && container.getVisibility() == View.VISIBLE) {
                    container.setVisibility(View.GONE);
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(friendRecommendationAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Both callbacks stop the spinner and re-enable pulling before handling the result. An
     * OutOfMemoryError while building the request is logged and swallowed.
     */
    private void init() {
        try {
            // Load the profile data
            JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/profile/other_profile_init_script.php").addParam("profile_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
                @Override
                public void onSuccess(Context c, String response) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    parseProfileResponse(response);
                }

                @Override
                public void onError(Context c, VolleyError error) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);
                    showConnectionError();
                }
            }).send();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The share fields are objects keyed by language code, read with R.string.lang. The privacy
     * and follow flags must be set before showPrivateAccountLayout and updateFollowButtons read
     * them. canChat is set last because it is read only on tap. A missing key or bad JSON shows
     * the connection toast, and the fields already drawn stay on screen.
     */
    private void parseProfileResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int userFound = jsonObject.getInt("user_found");
            // Any value other than 1 means the user does not exist, and the not-found layout
            // replaces everything else.
            if (userFound == 1) {
                JSONObject jsonShareContent = jsonObject.getJSONObject("share_content");
                shareContent = jsonShareContent.getString(getString(R.string.lang));

                JSONObject jsonShareContentNoLink = jsonObject.getJSONObject("share_content_no_link");
                shareContentNoLink = jsonShareContentNoLink.getString(getString(R.string.lang));

                JSONObject jsonShareUrl = jsonObject.getJSONObject("share_url");
                shareUrl = jsonShareUrl.getString(getString(R.string.lang));

                // show display name and user name
                String userName = jsonObject.getString("user_name");
                showUserName(userName);

                // set display status
                String displayStatus = jsonObject.getString("display_status");
                showDisplayStatus(displayStatus);

                // set display url
                String displayUrl = jsonObject.getString("display_url");
                showDisplayUrl(displayUrl);

                // Set post count
                int postCount = jsonObject.getInt("post_count");
                showPostCount(postCount);

                // Set follow and following count
                followersCount = jsonObject.getInt("followers");
                updateFollowerCount();
                int followingCount = jsonObject.getInt("followings");
                updateFollowingCount(followingCount);

                // Set popularity score
                int popularityScore = jsonObject.getInt("popularity");
                showPopularity(popularityScore);

                // Set verified badge image
                int isVerified = jsonObject.getInt("is_verified");
                setVerifiedBadgeVisible(isVerified == 1);

                // display picture frame
                String pictureFrame = jsonObject.getString("picture_frame");
                loadFramePicture(pictureFrame);

                // Set private account state
                isPrivateAccount = jsonObject.getInt("private_account") == 1;

                // Set if profile user is follower/following
                isFollowing = jsonObject.getInt("is_following") == 1;
                isFollower = jsonObject.getInt("is_follower") == 1;

                showPrivateAccountLayout(jsonObject.getInt("follow_request") == 1);

                updateFollowButtons();

                canChat = jsonObject.getInt("can_chat") == 1;

                // The tutorial bubbles run only on public profiles, where the follow, chat and
                // gift targets are visible.
                if (!isPrivateAccount) {
                    showTutorialBubbles();
                }

            } else {
                updateTabsVisibility();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showConnectionError();
        }
    }

    private void showTutorialBubbles() {
        // Chains the tutorial steps. Every end of a bubble, whether dismissed, skipped, completed
        // or closed, dismisses it and calls this method again to show the next step.
        currentBubbleShowCase = null;

        ShowCaseListener listener = new ShowCaseListener() {
            @Override
            public void onDismissed(BubbleShowCase bubbleShowCase) {
                bubbleShowCase.dismiss();
                showTutorialBubbles();
            }

            @Override
            public void onSkipped(BubbleShowCase bubbleShowCase) {
                bubbleShowCase.dismiss();
                showTutorialBubbles();
            }

            @Override
            public void onCompleted(BubbleShowCase bubbleShowCase) {
                bubbleShowCase.dismiss();
                showTutorialBubbles();
            }

            @Override
            public void onClosed(BubbleShowCase bubbleShowCase) {
                bubbleShowCase.dismiss();
                showTutorialBubbles();
            }
        };

        // The factory returns null for a step it will not show. The first non-null step is built
        // and stored, and when all three return null the chain ends with no bubble.
        ShowCaseBuilder followShowcase = ShowcaseFactory.showFollowShowcase(this, buttonFollowContainer, listener);
        if (followShowcase != null) {
            currentBubbleShowCase = followShowcase.build();
            return;
        }

        ShowCaseBuilder chatShowcase = ShowcaseFactory.showChatShowcase(this, chatButtonContainer, listener);
        if (chatShowcase != null) {
            currentBubbleShowCase = chatShowcase.build();
            return;
        }

        ShowCaseBuilder giftShowcase = ShowcaseFactory.showGiftShowcase(this, giftButtonImage, listener);
        if (giftShowcase != null) {
            currentBubbleShowCase = giftShowcase.build();
        }
    }

    // Button
    private void onMessageClicked(View view) {
        // && binds tighter than ||, so following always allows a chat, and otherwise the account
        // must be public with canChat set. A public account with canChat 0 gets the stranger
        // dialog.
        if (isFollowing || !isPrivateAccount && canChat) {
            openPrivateChat();
        } else {
            // The stranger dialog gets the "message" kind and onFollowClicked as its action. It is
            // shown only when its window exists.
            Dialog dialog = new StrangerDialog(this, displayPicture, displayName, "message", this::onFollowClicked);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    private void onGiftClicked(View view) {
        // Uses the same rule as the message button, and opens the gift screen with this user
        // preselected.
        if (isFollowing || !isPrivateAccount && canChat) {
            Intent intent = new Intent(OtherProfileActivity.this, SestycGiftActivity.class);
            intent.putExtra("FRIEND_SELECTED", true);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("DISPLAY_NAME", displayName);
            intent.putExtra("DISPLAY_PICTURE", displayPicture);
            startActivity(intent);
        } else {
            Dialog dialog = new StrangerDialog(this, displayPicture, displayName, "gift", this::onFollowClicked);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    private void onFollowersClicked(View view) {
        openFollowList(0);
    }

    private void onFollowingClicked(View view) {
        openFollowList(1);
    }

    /**
     * A status of 125 or more characters counts as long and gets a collapsible label; 124 or fewer
     * is shown in full.
     */
    private boolean isLongStatus(String status) {
        return status.length() > 124;
    }

    /**
     * Also re-entered from the label spans after they flip isStatusExpanded, so each click redraws
     * the whole status.
     */
    private void showStatus(String status) {
        if (!status.isEmpty()) {
            if (isLongStatus(status)) {
                String statusWithLabel;
                if (!isStatusExpanded) {
                    // Collapsed form: the first 124 characters, a space, then the "more" label.
                    // For a 200-character status with a 4-character label, statusWithLabel is 129
                    // characters long.
                    statusWithLabel = status.substring(0, 124) + " " + getString(R.string.status_more);
                } else {
                    statusWithLabel = status + " " + getString(R.string.status_hide);
                }
                final String spanText = statusWithLabel;

                SpannableString spannableString = new SpannableString(statusWithLabel);

                // In the collapsed form statusWithLabel is at least 125 characters, so this branch
                // runs for every long status while collapsed.
                if (isLongStatus(statusWithLabel) && !isStatusExpanded) {
                    if (isLongStatus(status)) {

                        // startIndex is always 125 here, 124 characters plus the space, and the
                        // span ends at the string length, so it covers exactly the "more" label.
                        int startIndex = (statusWithLabel.substring(0, 124) + " ").length();
                        int endIndex = statusWithLabel.length() - 1;

                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // The label check keeps the click from acting on text that lacks
                                // the "more" label.
                                if (spanText.contains(getString(R.string.status_more))) {
                                    isStatusExpanded = true;
                                    showStatus(status);
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                } else {
                    if (isStatusExpanded && isLongStatus(status)) {
                        // The span starts right after the full status and its space. A
                        // 200-character status with a 4-character label gives a 205-character
                        // string, with the span covering indices 201 to 205.
                        int startIndex = (statusWithLabel.substring(0, status.length()) + " ").length();
                        int endIndex = statusWithLabel.length() - 1;

                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (spanText.contains(getString(R.string.status_hide))) {
                                    isStatusExpanded = false;
                                    showStatus(status);
                                }
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, startIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                }

                displayStatusText.setText(spannableString);
                // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
                displayStatusText.setMovementMethod(LinkMovementMethod.getInstance());

            } else {
                // A short status is set as plain text with no span.
                displayStatusText.setText(status);
            }
        }
    }

    private void onDisplayUrlClicked(String displayUrlText, View view) {
        openDisplayUrl(displayUrlText);
    }

    private void onFollowButtonClicked(View view) {
        onFollowClicked();
    }

    private void updateFollowButtons() {
        // Shows the "follows you" badge when this user follows the viewer. When following, both
        // buttons show the unfollow label in blue on an outlined background; otherwise they show
        // follow or follow back in white on filled blue.
        LinearLayout isFollowerLayout = findViewById(R.id.containerIsFollower);

        isFollowerLayout.setVisibility(isFollower ? View.VISIBLE : View.GONE);

        if (isFollowing) {
            followButtonText.setText(getString(R.string.un_follow));
            toolbarFollowButtonText.setText(getString(R.string.un_follow));

            followButtonText.setTextColor(ContextCompat.getColor(this, R.color.primary_blue));
            toolbarFollowButtonText.setTextColor(ContextCompat.getColor(this, R.color.primary_blue));

            buttonFollowContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_border_blue_radius_10dp));
            toolbarFollowCard.setCardBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else {
            if (isFollower) {
                followButtonText.setText(getString(R.string.follow_back));
                toolbarFollowButtonText.setText(getString(R.string.follow_back));
            } else {
                followButtonText.setText(getString(R.string.follow));
                toolbarFollowButtonText.setText(getString(R.string.follow));
            }
            followButtonText.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            toolbarFollowButtonText.setTextColor(ContextCompat.getColor(this, R.color.color_white));

            buttonFollowContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.background_blue_radius_10dp));
            toolbarFollowCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
        }

        followButtonText.setOnClickListener(this::onFollowButtonClicked);
        toolbarFollowCard.setOnClickListener(this::onToolbarFollowClicked);

        // Also wiring the message, gift and counter listeners here means they respond after every
        // successful load, including the restricted layout. openFollowList and the chat rule then
        // apply their own checks.
        setupButtonListeners();
    }

    private void onToolbarFollowClicked(View view) {
        onFollowClicked();
    }

    private void onPopularityClicked(View view) {
        openPopularityDetail();
    }

    /**
     * Draws the not-found state by hiding tabs, actions and profile text and showing the not-found
     * message. It returns early once the adapter is released.
     */
    private void updateTabsVisibility() {
        if (profilePagerAdapter == null) {
            return;
        }

        refreshLayout.setEnabled(false);
        LinearLayout actionContainer = findViewById(R.id.actionContainer);
        LinearLayout actionContainer2 = findViewById(R.id.actionContainer2);
        TextView userNotFoundText = findViewById(R.id.userNotFound);

        profilePagerAdapter.hideTabs();

        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        actionContainer.setVisibility(View.GONE);
        actionContainer2.setVisibility(View.GONE);
        buttonFollowContainer.setVisibility(View.GONE);
        userNameText.setVisibility(View.GONE);
        displayStatusText.setVisibility(View.GONE);
        displayUrlText.setVisibility(View.GONE);
        settingButtonImage.setVisibility(View.GONE);

        userNotFoundText.setVisibility(View.VISIBLE);
    }

    private void onSeeAllRecommendationsClicked(View view) {
        startActivity(new Intent(getApplicationContext(), FriendRecommendationActivity.class));
    }

    /**
     * The header and toolbar menu buttons open the same dialog. Its report and block choices come
     * back through onReport and onBlock.
     */
    private void showProfileMenu(View view) {
        Dialog dialog = new OtherProfileDialog(this, displayName);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void showProfileMenuToolbar(View view) {
        Dialog dialog = new OtherProfileDialog(this, displayName);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void onNftClicked(View view) {
        // userName stays null until the profile response has been parsed.
        startActivity(NftIntents.createProfileIntent(this, displayPicture, userId, userName));
    }

    private TabLayout.Tab createTab(int position, boolean selected) {
        TabLayout.Tab tab = new TabLayout.Tab();
        tab.setIcon(getTabIcon(position, selected));
        return tab;
    }

    /**
     * Positions 0 to 3 map to the photos, videos, quotes and tagged icons, in active or plain form
     * and in a dark or light variant. Any other position falls back to the plain quotes icon.
     */
    private int getTabIcon(int position, boolean selected) {
        if (selected) {
            if (position == 0) {
                return isDarkMode ? R.drawable.ui_dark_profile_photos_active : R.drawable.ui_light_profile_photos_active;
            } else if (position == 1) {
                return isDarkMode ? R.drawable.ui_dark_profile_videos_active : R.drawable.ui_light_profile_videos_active;
            } else if (position == 2) {
                return isDarkMode ? R.drawable.ui_dark_profile_quotes_active : R.drawable.ui_light_profile_quotes_active;
            } else if (position == 3) {
                return isDarkMode ? R.drawable.ui_dark_profile_tagged_active : R.drawable.ui_light_profile_tagged_active;
            }
        } else {
            if (position == 0) {
                return isDarkMode ? R.drawable.ui_dark_profile_photos : R.drawable.ui_light_profile_photos;
            } else if (position == 1) {
                return isDarkMode ? R.drawable.ui_dark_profile_videos : R.drawable.ui_light_profile_videos;
            } else if (position == 2) {
                return isDarkMode ? R.drawable.ui_dark_profile_quotes : R.drawable.ui_light_profile_quotes;
            } else if (position == 3) {
                return isDarkMode ? R.drawable.ui_dark_profile_tagged : R.drawable.ui_light_profile_tagged;
            }
        }
        return isDarkMode ? R.drawable.ui_dark_profile_quotes : R.drawable.ui_light_profile_quotes;
    }

    private void setupViewPager() {
        viewPager.setAdapter(profilePagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild page content.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Icons are refreshed on scroll state changes, since onPageSelected does nothing;
                // a settled swipe therefore updates the active icon.
                updateTabIcons();
            }
        });
        updateTabIcons();
    }

    private void showBirthdayCelebration() {
        BirthdayDialog birthdayDialog = new BirthdayDialog(this, true);
        birthdayDialog.setChatUser(displayName, displayPicture, userId);
        birthdayDialog.show();
    }

    /**
     * The dialog shows only when both "result" and "should_celebrate" equal 1. Errors and bad JSON
     * are ignored.
     */
    private void checkBirthday() {
        if (getApplicationContext() != null) {
            JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/global/profile/get_birthday_other.php").addParam("other_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
                @Override
                public void onSuccess(Context c, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1) {
                            int shouldCelebrate = jsonObject.getInt("should_celebrate");
                            if (shouldCelebrate == 1) {
                                // Celebrate
                                showBirthdayCelebration();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Context c, VolleyError error) {
                    // Do nothing
                }
            }).send();
        }
    }

    @Override
    public void onReport() {
        // Called by the profile menu dialog; the report dialog gets the profile id.
        Dialog dialog = new ReportUserDialog(this, userId);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onBlock() {
        final String title = getString(R.string.user_block_dialog_title);
        final String description = getString(R.string.user_block_dialog_description);

        // This dialog uses the activity itself as its listener, so confirming leads to onConfirmed
        // and blockUser. The delete-comment dialog passes its own listener instead.
        Dialog dialog = new ConfirmationDialog(this, title, description);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onConfirmed() {
        blockUser();
    }

    @Override
    public void onCancelled() {
        // do nothing
    }

    private void showConnectionError() {
        CustomToast2.makeToast(OtherProfileActivity.this, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
    }

    /**
     * The progress bar visibility is the busy check, so a second tap during the request does
     * nothing and is not counted. The preference editor is created up front but applied only on
     * success. The server answers with plain text, and only the exact body "success" counts.
     */
    private void followUser() {
        if (followProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // add request attempts
        followRequestAttempts++;

        followProgressBar.setVisibility(View.VISIBLE);

        // Initialize shared preference
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor followEditor = AppPreferences.sharedPreferences(this).edit();

        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/user_action/following_script.php").addParam("myUserId", userSession.getUserId()).addParam("display_name", userSession.getDisplayName()).addParam("display_picture", userSession.getDisplayPicture()).addParam("fcm_id", userSession.getFcmToken()).addParam("otherUserId", userId).setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context c, String response) {
                followProgressBar.setVisibility(View.GONE);
                if (response.equals("success")) {
                    // On success the counter goes up by one, the event is logged, the preference
                    // "following" plus the user id is set, and both button sets and the layout are
                    // redrawn as following.
                    followersCount++;
                    updateFollowerCount();
                    AnalyticsEvents.logActionFollow(getApplicationContext(), userId);

                    followEditor.putString("following" + userId, "following");
                    followEditor.apply();
                    isFollowing = true;
                    updateFollowButtons();
                    showPrivateAccountLayout(false);


                } else {
                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {
                followProgressBar.setVisibility(View.GONE);

                CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    /**
     * Shares the busy check and the attempt counter with followUser. It differs in reading a JSON
     * "result" field instead of plain text.
     */
    private void unfollowUser() {
        if (followProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // add request attempts
        followRequestAttempts++;

        followProgressBar.setVisibility(View.VISIBLE);

        // Initialize shared preference
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor followEditor = AppPreferences.sharedPreferences(this).edit();

        // Unfollow logic
        ChatRoomStore chatRoomStore = new ChatRoomStore(this);
        PrivateChatManager initPrivateChat = new PrivateChatManager(this);

        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/user_action/unfollowing_script.php").addParam("my_user_id", userSession.getUserId()).addParam("other_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context c, String response) {
                followProgressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    if (result == 1) {
                        // On result 1 the counter goes down by one and the follow preference is
                        // set to an empty string, not removed. The local chat for this user is
                        // then cleared.
                        followersCount--;
                        updateFollowerCount();

                        followEditor.putString("following" + userId, "");
                        followEditor.apply();
                        isFollowing = false;

                        //remove current chat from chat setting
                        chatRoomStore.removeSetting(userId, "private_chat");

                        //remove all chat from chat data
                        initPrivateChat.clearChat(userId);

                        // currentActivity is a static field of the chat screen
                        Activity ac = ChatRoomActivityPrivate.currentActivity;

                        // After the chat data is cleared, any open private chat screen is
                        // finished.
                        if (ac != null) {
                            ac.finish();
                        }

                        // Redraw runs last so the layout reflects isFollowing false, which for a
                        // private account switches to the restricted layout.
                        updateFollowButtons();
                        showPrivateAccountLayout(false);
                    } else {
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {
                followProgressBar.setVisibility(View.GONE);

                CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    private void blockUser() {
        // Uses the main progress bar, so it does not block, and is not blocked by, follow actions.
        progressBar.setVisibility(View.VISIBLE);

        ChatRoomStore chatRoomStore = new ChatRoomStore(this);
        PrivateChatManager initPrivateChat = new PrivateChatManager(this);

        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/user_action/block_user_script.php").addParam("other_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context c, String response) {
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("result");
                    // On result 1 the local chat data is removed, any open chat screen closes, and
                    // this activity finishes with no transition. On any failure the activity stays
                    // open with a toast.
                    if (result == 1) {

                        // remove current chat from chat setting
                        chatRoomStore.removeSetting(userId, "private_chat");

                        // remove all chat from chat data
                        initPrivateChat.clearChat(userId);

                        // currentActivity is a static field of the chat screen
                        Activity ac = ChatRoomActivityPrivate.currentActivity;

                        if (ac != null) {
                            ac.finish();
                        }

                        finish();

                        overridePendingTransition(0, 0);
                    } else {
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {

                progressBar.setVisibility(View.GONE);

                CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_block) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    /**
     * The direction depends only on whether visibility is VISIBLE, so GONE and INVISIBLE both fade
     * out. setFillAfter keeps the final alpha after the animation. The view's visibility property
     * is never set, so it keeps its place in the layout.
     */
    public static void fadeView(View view, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Shares the busy check with sendFollowRequest and the attempt counter with every follow
     * action.
     */
    private void cancelFollowRequest() {
        if (followRequestProgressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // add request attempts
        followRequestAttempts++;

        followRequestProgressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/user_action/v2/cancel_follow_request_script.php").addParam("other_user_id", userId).setListener(new JsonRequestBuilder.ResponseListener() {
            @Override
            public void onSuccess(Context c, String response) {
                followRequestProgressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");

                    // Status 1 redraws the restricted layout as not requested and restores the
                    // blue card with white text.
                    if (status == 1) {
                        showPrivateAccountLayout(false);
                        followRequestCard.setCardBackgroundColor(ContextCompat.getColor(c, R.color.primary_blue));
                        followRequestText.setTextColor(getResources().getColor(R.color.color_white));
                    } else {
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Context c, VolleyError error) {
                followRequestProgressBar.setVisibility(View.GONE);

                CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
            }
        }).send();
    }

    private void onFriendRecommendationClicked(View view) {
        startActivity(new Intent(getApplicationContext(), FriendRecommendationActivity.class));
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When a tutorial bubble is on screen, the first back press only dismisses it and is
        // consumed.
        if (currentBubbleShowCase != null) {
            currentBubbleShowCase.dismiss();
            currentBubbleShowCase = null;
            return;
        }

        super.onBackPressed();

        // The transition is removed only when the activity was not opened with the "fromLovids"
        // extra.
        if (!isFromLovids) {
            overridePendingTransition(0, 0);
        }
    }

    // Refresh listener
    private void onRefresh() {
        // Reloads every page and the profile itself. The request card colors are reset first; when
        // the new response shows a pending request, showPrivateAccountLayout applies the pending
        // colors again. Nothing runs after the adapter has been released.
        if (profilePagerAdapter != null) {
            profilePagerAdapter.refreshAll();

            init();

            followRequestCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));
            followRequestText.setTextColor(getResources().getColor(UserPrefs.isDarkModeEnabled(this) ? R.color.colorBlack : R.color.color_white));
        }
    }

    private void onFollowRequestClicked(boolean requested, LinearLayout recommendationContainer, TextView seeAllButton, View view) {
        // A pending request is cancelled. Otherwise a request is sent, the restricted
        // recommendation list is revealed, and its see-all button is wired. Both paths stop at the
        // shared limit of three attempts.
        if (followRequestAttempts < 3) {
            if (requested) {
                cancelFollowRequest();
            } else {
                sendFollowRequest();
                recommendationContainer.setVisibility(View.VISIBLE);
                seeAllButton.setOnClickListener(this::onFriendRecommendationClicked);
            }
        } else {
            CustomToast2.makeToast(this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
        }
    }

    // A sticker or GIF picked in the input sheet of a video's comments goes to the shown comment sheet.
    @Override
    public void onStickerSelected(String stickerUrl) {
        // Returns once the activity is destroyed, so a late pick does not reach a comment sheet
        // that is no longer shown.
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

    @Override
    public void onCommentLiked(int commentIndex) {
        // Like and unlike forward the comment index to the shown comment sheet, which does the
        // work.
        if (isDestroyed()) {
            return;
        }

        JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

        jalrerixCommentSheet.likeComment(commentIndex);
    }

    @Override
    public void onCommentUnliked(int commentIndex) {
        if (isDestroyed()) {
            return;
        }

        JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

        jalrerixCommentSheet.unlikeComment(commentIndex);
    }

    @Override
    public void onReplyRequested(int commentIndex) {
        // The reply target's display name is read from the shown sheet and passed to the input
        // sheet as its label. The typed text later comes back through replyInputListener.
        if (isDestroyed()) {
            return;
        }

        JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());
        String replyToName = jalrerixCommentSheet.getCommentDisplayName(commentIndex);

        replyInputSheet = new CommentInputSheet(this, replyInputListener, true, false, replyToName, commentIndex);

        replyInputSheet.show(getSupportFragmentManager(), new JalrerixCommentSheet().getTag());
    }

    @Override
    public void onRepliesExpanded(int commentIndex) {
        // Asks for confirmation with the delete-comment texts; confirming deletes the comment at
        // that index in the shown sheet.
        final String title = getString(R.string.delete_comment_title);
        final String description = getString(R.string.delete_comment_message);

        Dialog dialog = new ConfirmationDialog(this, title, description, new ConfirmationDialog.ConfirmationListener() {
            @Override
            public void onConfirmed() {
                if (isDestroyed()) {
                    return;
                }

                JalrerixCommentSheet jalrerixCommentSheet = JalrerixCommentSheet.shownIn(getSupportFragmentManager());

                jalrerixCommentSheet.deleteComment(commentIndex);
            }

            @Override
            public void onCancelled() {
                // do nothing
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onStickerDataLoaded(JSONObject stickerDetails, int userCoins) {
        // Any missing key or other exception is logged and nothing opens. sticker_owned equal to 1
        // becomes the boolean extra. The detail screen starts with request code 102.
        try {
            Intent intent = new Intent(OtherProfileActivity.this, SestycStickerDetailActivity.class);

            boolean isOwned = stickerDetails.getInt("sticker_owned") == 1;

            intent.putExtra("sticker_id", stickerDetails.getString("sticker_id"));
            intent.putExtra("sticker_thumbnail", stickerDetails.getString("sticker_thumbnail"));
            intent.putExtra("sticker_name", stickerDetails.getString("sticker_name"));
            intent.putExtra("sticker_creator", stickerDetails.getString("sticker_creator"));
            intent.putExtra("sticker_price", stickerDetails.getInt("sticker_price"));
            intent.putExtra("current_coin", userCoins);
            intent.putExtra("sticker_owned", isOwned);

            startActivityForResult(intent, 102);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOffsetChanged(@NonNull AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only when the app bar is fully expanded, which is offset 0. The
        // fraction is the absolute offset divided by the total range. With a range of 400 and an
        // offset of -240, the fraction is 0.6: the header is hidden, the toolbar fades in, and the
        // margins grow to 60 percent of the action bar height.
        refreshLayout.setEnabled(verticalOffset == 0);

        // Calculate scroll percentage
        int scrollRange = appBarLayout.getTotalScrollRange();
        float totalScroll = Math.abs(verticalOffset);
        float amountScrolled = totalScroll / scrollRange;

        // Update main content visibility
        updateMainContentVisibility(amountScrolled);

        // Update toolbar alpha and margins
        updateToolbarAlpha(amountScrolled);
    }

}
