/*
 * Shows one post and its comment thread, and lets the viewer like, bookmark, follow the owner,
 * comment with text, stickers or GIFs, and reply to comments or to replies. onCreate reads the
 * post id and the optional owner name and picture from the intent, then init fetches the post
 * detail, and bindPostDetail picks a layout from the numeric post type, loads comments and wires
 * the like, bookmark, options and input controls. One comments list is shared by the adapter,
 * paging, sending, deleting and the like handlers, and they all address entries by position. Like
 * state is read from shared preferences under "moment_like_" plus the post id. Like, unlike and
 * bookmark changes go to started services, and the other requests made here go through
 * JsonRequestBuilder, with views updated in its callbacks.
 */
package com.daltetec.sestyc.Activities.PostDetail;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters2.BookmarkStore;
import app.adapters2.MomentCommentAdapter;
import app.adapters2.MomentReplyAdapter;
import app.adapters2.TaggedPeopleSheet;
import app.ads.NativeAdLoader;
import app.push.AnalyticsEvents;
import app.dialogs.ConfirmationDialog;
import app.dialogs.ConfirmationSheet;
import app.dialogs.DownloadContentSheet;
import app.dialogs.PostOptionsDialog;
import gif.GifPagerAdapter;
import gif.GifPickerFragment;
import app.launch.JalrerixIntents;
import app.links.ApiLinks;
import app.share.SharePostSheet;
import app.confirm.CommentOptionSheet;
import app.confirm.CommentReportSheet;
import app.confirm.ConfirmDialogListener;
import app.confirm.DeletePostDialog;
import app.sticker.StickerListFragment;
import app.adapter.StringPagerAdapter;
import app.ui.text.ExpandableText;
import app.util.ActivityHelper;
import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.DateFormatter;
import app.util.DeeplinkRouter;
import app.util.FeedJsonMapper;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.RepostedPostView;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.zoom.ImageZoomHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycStickerDetailActivity;
import com.daltetec.sestyc.Moments.ImageCarouselAdapter;
import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.daltetec.sestyc.Moments.MomentRepost;
import com.daltetec.sestyc.Objects.GifData;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.SaveMomentService;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for comment and reply actions from the two adapters, for sticker and GIF
 * picks from the picker fragments, and for the Lottie like animation, whose start and end
 * callbacks hide and then restore the static like icon.
 */
public class PostDetailActivity extends AppCompatActivity implements MomentCommentAdapter.CommentActionListener, MomentCommentAdapter.ProfileListener, MomentReplyAdapter.ReplyActionListener, StickerListFragment.StickerSelectListener, GifPickerFragment.GifSelectListener, Animator.AnimatorListener {
    /**
     * Intent extra keys, written by createIntent and createIntentForPostId and read back in
     * initFromIntent. The name and picture extras may be empty, in which case the header is filled
     * later from the server's detail response.
     */
    public static String EXTRA_POST_ID = "post_id";
    public static String EXTRA_USER_NAME = "user_name";
    public static String EXTRA_DISPLAY_PICTURE = "display_picture";

    // Input modes handled by setInputMode
    private static final int STICKER_GIF_MODE_CLOSED = 0;
    private static final int STICKER_GIF_MODE_TYPING = 1;
    private static final int STICKER_GIF_MODE_STICKER = 2;
    private static final int STICKER_GIF_MODE_GIF = 3;

    private ImageView verifiedBadge, singlePhoto, displayPicture;
    private ViewPager viewPager;

    LottieAnimationView likeAnimation;
    private LottieAnimationView noCommentAnimation;
    private TextView displayUserName, likeCountDisplay, noCommentTitle, noCommentMessage;

    private RelativeLayout buttonFollowContainer;

    ProgressBar progressBar;
    private LinearLayout commentInputContainer, loadingCommentContainer;
    ImageView doubleTapAnim, likeIcon;
    private ImageView doubleTapAnimCarousel;

    private NativeAdLoader commentAdLoader;

    private LinearLayout activateCommentContainer;
    private LinearLayout noCommentContainer;

    private TabLayout stickerTab;
    private ViewPager stickerViewPager;
    private RelativeLayout stickerStatusContainer;
    /**
     * stickerIds is the list object handed to stickerPagerAdapter. loadStickers adds one id per
     * tab in the same loop step, so tab index and page index match, and reloadStickers clears this
     * same list together with the tabs.
     */
    private StringPagerAdapter stickerPagerAdapter;
    private ArrayList<String> stickerIds;

    private TabLayout gifTab;
    private ViewPager gifViewPager;
    private GifPagerAdapter gifPagerAdapter;

    private RelativeLayout stickerInputContainer, gifInputContainer, replyingIndicator;
    private TextView replyingIndicatorTitle;
    private ImageView replyingIndicatorClose;
    private EditText commentInput;

    /**
     * Set from StatusBarHelper.applyTheme in onCreate and used only to choose the dark or light
     * outline drawables for the like and bookmark icons.
     */
    private boolean isDarkMode = false;

    String postId;
    /**
     * postOwner starts as an empty string and becomes the owner's user id in bindPostDetail.
     * postPicture stays empty for text and repost posts, holds the first image for carousels, and
     * is sent with likes and to the options dialog.
     */
    private String postOwner, displayName, ownerPicture, postDescription, postLink, allowRepost, postPicture = "";
    /**
     * Both counts come from the detail response. likeCount is then moved by one locally on each
     * like or unlike tap, so the display changes without another fetch.
     */
    private int likeCount = 0, commentCount = 0;
    /**
     * firstTypingPending is true while the input is empty and becomes false when the slide-out
     * ends after the first character. hasMoreComments and loadingMoreComments gate paging.
     * isPaused makes the next onResume reload stickers. commentsDisabled mirrors the server's
     * comment_disabled flag.
     */
    private boolean firstTypingPending = true, hasMoreComments = true, loadingMoreComments, isPaused, commentsDisabled;

    private UserPrefs userSession;

    private MomentCommentAdapter commentAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds server comments and, during paging, ad entries built from a native ad. Every handler
     * reads it by adapter position at the time its callback runs, so an insert at the top or a
     * removal moves the meaning of any position saved earlier.
     */
    private final ArrayList<MomentComment> comments = new ArrayList<>();
    /**
     * Set by confirmDeleteComment and read again when the dialog is confirmed and when the delete
     * response arrives. A second delete started in between replaces it.
     */
    int pendingDeletePosition;

    private ProgressBar followProgressBar;

    /**
     * Passed to the carousel adapter. A double tap likes the post only when the stored flag is not
     * "liked", but the heart overlay plays on every double tap, so double tapping never unlikes.
     */
    ImageCarouselAdapter.OnImageDoubleTapListener doubleTapListener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
        @Override
        public void onDoubleTap() {
            SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
            // The flag is read fresh from preferences on each tap; this class never writes it.
            if (!sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
                likeAnimation.setVisibility(View.VISIBLE);
                likeAnimation.playAnimation();
                // The activity's onAnimationStart and onAnimationEnd hide the static like icon
                // while the Lottie heart plays and show it again when it finishes.
                likeAnimation.addAnimatorListener(PostDetailActivity.this);
                likeIcon.setImageResource(R.drawable.ui_like_fill_red);
                likePost("CAROUSEL");
            }
            doubleTapAnimCarousel.setVisibility(View.VISIBLE);
            doubleTapAnimCarousel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale1));
            // The Handler takes the looper of the thread it is created on, here the one delivering
            // the tap. After 500 ms the overlay heart scales down and is hidden.
            final Handler handler = new Handler();
            handler.postDelayed(this::hideCarouselHeart, 500);
        }

        private void hideCarouselHeart()
        {
            doubleTapAnimCarousel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale2));
            doubleTapAnimCarousel.setVisibility(View.GONE);
        }
    };

    /**
     * The list object handed to gifPagerAdapter in setupGifTabs; loadGifs appends to it and then
     * asks the adapter to refresh.
     */
    private final ArrayList<GifData> gifs = new ArrayList<>();
    /**
     * Choose where onSendClick routes the typed text. The start handlers set one flag and clear
     * the other; the clear handlers, sending and setInputMode reset them.
     */
    boolean replyingToComment = false, replyingToReply = false;
    /**
     * replyCommentPosition indexes comments and replyPosition indexes that comment's replies. Both
     * are captured when the reply starts and read again when the reply is sent.
     */
    int replyCommentPosition,replyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView. Its boolean result decides which icon
        // variants are used later.
        isDarkMode = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // Must come before the view setup and init, because it sets userSession, postId,
        // displayName and ownerPicture, which bindProfileHeader and init read.
        initFromIntent();

        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        progressBar = findViewById(R.id.progressBar);
        noCommentContainer = findViewById(R.id.noCommentContainer);
        noCommentAnimation = findViewById(R.id.noCommentAnimation);
        activateCommentContainer = findViewById(R.id.activateCommentContainer);
        commentInputContainer = findViewById(R.id.commentInputContainer);
        noCommentTitle = findViewById(R.id.noCommentTitle);
        noCommentMessage = findViewById(R.id.noCommentMessage);
        loadingCommentContainer = findViewById(R.id.loadingCommentContainer);
        verifiedBadge = findViewById(R.id.verifiedBadge);
        recyclerView = findViewById(R.id.recyclerView);
        buttonFollowContainer = findViewById(R.id.buttonFollowContainer);
        followProgressBar = findViewById(R.id.followProgressBar);
        // Stays hidden until bindPostDetail knows the owner, and checkFollowStatus can hide it
        // again after that.
        buttonFollowContainer.setVisibility(View.GONE);
        displayPicture = findViewById(R.id.displayPicture);
        displayUserName = findViewById(R.id.displayUserName);
        singlePhoto = findViewById(R.id.singlePhoto);
        viewPager = findViewById(R.id.viewPager);
        doubleTapAnim = findViewById(R.id.doubleTapAnim);
        doubleTapAnimCarousel = findViewById(R.id.doubleTapAnimCarousel);
        likeIcon = findViewById(R.id.likeIcon);
        likeAnimation = findViewById(R.id.likeAnimation);
        likeCountDisplay = findViewById(R.id.likeCountDisplay);

        actionBarBack.setOnClickListener(this::onBackClick);

        // When the launching screen passed a picture, the header shows at once. Otherwise it waits
        // for bindPostDetail, which binds the server's name and picture.
        if (ownerPicture.length() > 0) bindProfileHeader();

        init();
    }

    private void onBackClick(View view) { onBackPressed(); }

    /**
     * Back first closes an open sticker panel, then an open GIF panel, and only then leaves the
     * screen with no transition. Both panel fields are set in initCommentInput, so before that has
     * run they are null and the catch leaves the screen instead.
     */
    @Override
    public void onBackPressed() {
        try {
            if (stickerInputContainer.getVisibility() == View.VISIBLE) {
                stickerInputContainer.setVisibility(View.GONE);
            }
            else if (gifInputContainer.getVisibility() == View.VISIBLE) {
                gifInputContainer.setVisibility(View.GONE);
            }
            else {
                super.onBackPressed();
                overridePendingTransition(0,0);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            super.onBackPressed();
            overridePendingTransition(0,0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate skips this, since setupStickerTabs loads stickers
        // itself. Coming back from another screen, such as the shop opened from the sticker panel,
        // reloads the tabs.
        if (isPaused) {
            isPaused = false;
            reloadStickers();
        }

        // Runs on every resume, so a like flag stored while the viewer was away shows on the icon.
        updateLikeIcon();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Fetches the post detail for postId. A success value other than 1, a response that fails to
     * parse or a network error each show the deleted-post view and hide the content; the initial
     * spinner is hidden in every case.
     */
    final void init() {
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/global/moment/get_moment_detail_data.php")
                .addParam("post_id", postId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        ProgressBar initialProgressBar = findViewById(R.id.initialProgressBar);
                        initialProgressBar.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                // bindPostDetail can throw partway through, when a key is missing;
                                // views already bound stay as they are while the catch below shows
                                // the deleted view.
                                bindPostDetail(jsonObject);
                            } else {
                                LinearLayout postDeletedContainer = findViewById(R.id.postDeletedContainer);
                                LinearLayout contentContainer = findViewById(R.id.contentContainer);

                                postDeletedContainer.setVisibility(View.VISIBLE);
                                contentContainer.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LinearLayout postDeletedContainer = findViewById(R.id.postDeletedContainer);
                            LinearLayout contentContainer = findViewById(R.id.contentContainer);

                            postDeletedContainer.setVisibility(View.VISIBLE);
                            contentContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        ProgressBar initialProgressBar = findViewById(R.id.initialProgressBar);
                        initialProgressBar.setVisibility(View.GONE);

                        LinearLayout postDeletedContainer = findViewById(R.id.postDeletedContainer);
                        LinearLayout contentContainer = findViewById(R.id.contentContainer);

                        postDeletedContainer.setVisibility(View.VISIBLE);
                        contentContainer.setVisibility(View.GONE);
                    }
                }).send();
    }

    /**
     * Reads the owner and header fields, then branches on post_type: 101 shows one image, 102
     * hands off to another activity and finishes, 103 builds a carousel, 104 renders styled text
     * and 105 shows a repost card. Any other value shows none of these and skips the comment
     * section. The shared steps after the branch bind the caption, tagged people, link, pickers,
     * bookmark and comment input. getString throws on a missing key, which ends binding at that
     * point.
     */
    @SuppressLint("SetTextI18n")
    private void bindPostDetail(JSONObject jsonObject) throws JSONException {
        postOwner = jsonObject.getString("owner");

        // The button shows on other users' posts; checkFollowStatus, started next, may hide it
        // again.
        if (postOwner.equals(userSession.getUserId())) buttonFollowContainer.setVisibility(View.GONE);
        else buttonFollowContainer.setVisibility(View.VISIBLE);

        if (!postOwner.equals(userSession.getUserId())) checkFollowStatus();

        LinearLayout contentContainer = findViewById(R.id.contentContainer);
        RelativeLayout singlePhotoContainer = findViewById(R.id.singlePhotoContainer);
        RelativeLayout carouselContainer = findViewById(R.id.carouselContainer);
        RelativeLayout repostedPostContainer = findViewById(R.id.repostedPostContainer);
        LinearLayout repostedIndicator = findViewById(R.id.repostedIndicator);
        TextView repostedFromDisplayName = findViewById(R.id.repostedFromDisplayName);
        ImageView actionBarDot = findViewById(R.id.actionBarDot);

        displayName = jsonObject.getString("display_name");
        ownerPicture = jsonObject.getString("display_picture");
        postDescription = jsonObject.getString("post_description");
        postLink = jsonObject.getString("link");
        allowRepost = jsonObject.getString("allow_repost");

        // Rebinds the header with the server's name and picture, replacing whatever the intent
        // supplied.
        bindProfileHeader();

        // Must be set before the branches below, because each one that shows content calls
        // updateCommentSection, which reads it.
        commentsDisabled = jsonObject.getString("comment_disabled").equals("1");
        displayPicture.setOnClickListener(this::openOwnerProfileFromAvatar);
        displayUserName.setOnClickListener(this::openOwnerProfileFromName);

        int postType = Integer.parseInt(jsonObject.getString("post_type"));
        likeCount = jsonObject.getInt("like_count");
        commentCount = jsonObject.getInt("comment_count");

        // The ad loader exists only when the post has more than 10 comments. Without it,
        // loadMoreComments inserts no ad entries.
        if (commentCount > 10) commentAdLoader = NativeAdLoader.create(this, 5, 106);

        if (postType == 101) {
            contentContainer.setVisibility(View.VISIBLE);
            singlePhotoContainer.setVisibility(View.VISIBLE);

            // The secondary view gets the compressed file with a loading placeholder while the
            // main view loads the full content file of the same name.
            postPicture = jsonObject.getString("post_picture");
            ImageView singlePhotoBlur = findViewById(R.id.singlePhotoSecondary);

            Picasso.with(PostDetailActivity.this).load("https://storage.example/main/compressed-image/" + postPicture).placeholder(R.drawable.loading_image).into(singlePhotoBlur);
            Picasso.with(PostDetailActivity.this).load("https://storage.example/main/content-file/" + postPicture).into(singlePhoto);

            // updateCommentSection also creates the adapter and starts the first comment load;
            // setupLikeListeners adds the photo touch handling as well as the like button.
            updateCommentSection();
            updateLikeIcon();
            setupLikeListeners();
        }
        else if (postType == 102)
        {
            // This type is shown in the Jalrerix viewer instead, and the activity finishes with no
            // transition. Code after this if-chain still runs for it (tagged people, bookmark,
            // comment input), but stickers, GIFs and the options menu are skipped.
            ArrayList<JalrerixContent> jalrerixContents = new ArrayList<>();
            jalrerixContents.add(new JalrerixContent(this, jsonObject.getJSONObject("jalrerix")));
            Intent intent = JalrerixIntents.secondaryIntent(this, jalrerixContents);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
        else if (postType == 103) {
            contentContainer.setVisibility(View.VISIBLE);
            carouselContainer.setVisibility(View.VISIBLE);

            CircleIndicator circleIndicator = findViewById(R.id.viewPagerIndicator);
            TextView viewPagerCounter = findViewById(R.id.viewPagerCounter);

            // For this type post_picture holds a JSON array of image names rather than a single
            // name; parseStringList turns it into a list, and the first name stands for the post
            // in likes and sharing.
            ArrayList<String> carouselImages = parseStringList(jsonObject.getString("post_picture"));
            postPicture = carouselImages.get(0);

            // doubleTapListener lets a double tap on any page like the post, with the same rules
            // as the single photo.
            ImageCarouselAdapter imageCarouselAdapter = new ImageCarouselAdapter(this, null, carouselImages, 1, this, doubleTapListener);
            viewPager.setAdapter(imageCarouselAdapter);

            // The counter is 1-based: on a four-image carousel it starts at "1/4", and selecting
            // position 2 shows "3/4".
            String firstCount = "1/" + imageCarouselAdapter.getCount();
            viewPagerCounter.setText(firstCount);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    String pageCounter = (position + 1) + "/" + imageCarouselAdapter.getCount();
                    viewPagerCounter.setText(pageCounter);
                }
            });
            // The dot indicator follows the same pager as the counter.
            circleIndicator.setViewPager(viewPager);

            updateCommentSection();
            updateLikeIcon();
            setupCarouselLikeClick();
        }
        else if (postType == 104)
        {
            contentContainer.setVisibility(View.VISIBLE);
            // For this type post_description holds a JSON object with text and font_family rather
            // than a plain caption.
            String timeStamp = new DateFormatter(getApplicationContext()).formatElapsedTime(jsonObject.getString("time_stamp"), jsonObject.getString("current_time"));
            JSONObject postTypeObject = new JSONObject(jsonObject.getString("post_description"));
            // font_family is parsed as an index into the five-entry font table in bindTextPost;
            // for example "2" selects comic_neue.
            int fontPosition = Integer.parseInt(postTypeObject.getString("font_family"));
            bindTextPost(postTypeObject.getString("text"), timeStamp, fontPosition);

            updateCommentSection();
            updateLikeIcon();
            setupTextLikeClick();
        }
        else if (postType == 105)
        {
            contentContainer.setVisibility(View.VISIBLE);
            repostedPostContainer.setVisibility(View.VISIBLE);

            // MomentRepost reads post_description as the repost data: the sharer's own caption,
            // the reposted post's id and its type.
            MomentRepost momentRepost = new MomentRepost(jsonObject.getString("post_description"));
            repostedIndicator.setVisibility(View.VISIBLE);

            RelativeLayout repostCaptionContainer = findViewById(R.id.repostCaptionContainer);

            // Only a captioned repost gets the decorated background; both branches set the same 20
            // dp padding through dpToPx.
            if (!momentRepost.getPostDescription().equals("")) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.reposted_post_decoration);
                repostedPostContainer.setBackground(drawable);
                repostedPostContainer.setPadding((int)dpToPx(20), (int)dpToPx(20), (int)dpToPx(20), (int)dpToPx(20));
            }
            else {
                repostedPostContainer.setPadding((int)dpToPx(20), (int)dpToPx(20), (int)dpToPx(20), (int)dpToPx(20));
            }

            ExpandableText.create(getApplicationContext(), repostCaptionContainer)
                    .setText(momentRepost.getPostDescription())
                    .render();

            // A second request fetches only the original author's name for the reposted-from
            // label. A network error hides the label; a reply that fails to parse leaves it as it
            // is.
            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/global/moment/get_reposted_post_data.php")
                    .addParam("post_id", momentRepost.getRepostedPostId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String displayNameTemp = " " + jsonObject.getString("display_name");
                                repostedFromDisplayName.setText(displayNameTemp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            repostedIndicator.setVisibility(View.GONE);
                            error.printStackTrace();
                        }
                    }).send();

            // RepostedPostView draws the reposted post itself inside the card, starting from its
            // id.
            RepostedPostView.create(this, repostedPostContainer)
                    .setPostId(momentRepost.getRepostedPostId())
                    .refreshView();

            updateCommentSection();
            updateLikeIcon();

            // The tag sent to the like services depends on the reposted post's type: 103, the same
            // value as the carousel branch above, sends CAROUSEL_REPOSTED_POST, and any other
            // sends REGULAR_REPOSTED_POST. Reposts get no double-tap like.
            if (momentRepost.getRepostedPostType() == 103) {
                setupRepostCarouselLikeClick();
            }
            else {
                setupRepostRegularLikeClick();
            }
        }

        // Text posts are left out because bindTextPost has already set their caption, timestamp
        // and counts.
        if (postType == 101 || postType == 103 || postType == 105)
        {
            String caption = jsonObject.getString("post_description");
            String timeStamp = new DateFormatter(getApplicationContext()).formatElapsedTime(jsonObject.getString("time_stamp"), jsonObject.getString("current_time"));
            // A repost passes an empty caption, since its own caption was already rendered in
            // repostCaptionContainer above.
            bindCaption(postType == 105 ? "" : caption, timeStamp);
        }

        ImageView taggedButton = findViewById(R.id.taggedButton);
        // tagged_people arrives as a string that itself contains a JSON array, so it is read with
        // getString and parsed a second time.
        ArrayList<MomentTaggedPeople> taggedPeople = parseTaggedPeople(new JSONArray(jsonObject.getString("tagged_people")));
        if (taggedPeople.size() > 0) {
            taggedButton.setVisibility(View.VISIBLE);
            taggedButton.setOnClickListener(v -> showTaggedPeople(taggedPeople, v));
        }
        else {
            taggedButton.setVisibility(View.GONE);
        }

        // Only the single-image type can carry a link button; an empty link hides its container.
        if (postType == 101)
        {
            RelativeLayout openLinkContainer = findViewById(R.id.openLinkContainer);
            LinearLayout openLinkButton = findViewById(R.id.openLinkButton);

            String link = jsonObject.getString("link");
            if (link.length() > 0) {
                openLinkContainer.setVisibility(View.VISIBLE);
                openLinkButton.setOnClickListener(v -> openLink(link, v));
            }
            else openLinkContainer.setVisibility(View.GONE);
        }

        if (postType != 102)
        {
            setupStickerTabs();
            setupGifTabs();
            actionBarDot.setOnClickListener(v -> onOptionsClick(v));
        }

        // initCommentInput must run after the pickers are set up and after the branch above: it
        // assigns stickerInputContainer and gifInputContainer, which back navigation, setInputMode
        // and the picker callbacks read.
        setupBookmark(postType);
        initCommentInput();
    }

    /**
     * With comments disabled, the input is hidden, paging is switched off and the placeholder
     * shows the inactive texts without animation. Otherwise the input shows and setupCommentList
     * creates the adapter and starts loading, so commentAdapter stays null while comments are
     * disabled.
     */
    private void updateCommentSection() {
        if (commentsDisabled) {
            commentInputContainer.setVisibility(View.GONE);
            hasMoreComments = false;
            noCommentContainer.setVisibility(View.VISIBLE);
            noCommentAnimation.setVisibility(View.GONE);
            noCommentAnimation.cancelAnimation();
            noCommentTitle.setText(getString(R.string.inactive_comment_title));
            noCommentMessage.setText(getString(R.string.inactive_comment_message));

            // Only the owner sees the control that turns comments back on, through editPost.
            if (postOwner.equals(userSession.getUserId())) {
                activateCommentContainer.setVisibility(View.VISIBLE);
                activateCommentContainer.setOnClickListener(this::editPost);
            }
            else activateCommentContainer.setVisibility(View.GONE);
        }
        else {
            activateCommentContainer.setVisibility(View.GONE);
            commentInputContainer.setVisibility(View.VISIBLE);
            noCommentContainer.setVisibility(View.GONE);
            setupCommentList();
        }
    }

    /**
     * Hidden on the viewer's own posts and on reposts. Otherwise the icon shows BookmarkStore's
     * current state, and taps go to toggleSave.
     */
    private void setupBookmark(int postType) {
        ImageView bookmarkIcon = findViewById(R.id.bookmarkIcon);
        if (postOwner.equals(userSession.getUserId()) || postType == 105) bookmarkIcon.setVisibility(View.GONE);
        else {
            if (BookmarkStore.isPostBookmarked(getApplicationContext(), postId)) bookmarkIcon.setImageResource(R.drawable.ui_archive_fill);
            else bookmarkIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_archive_outline : R.drawable.ui_light_archive_outline);
            bookmarkIcon.setOnClickListener(v -> toggleSave(bookmarkIcon, v));
        }
    }

    /**
     * Sizes the GIF panel, attaches the pager adapter to the shared gifs list, links the tabs and
     * starts the GIF fetch.
     */
    private void setupGifTabs() {
        gifTab = findViewById(R.id.gif_tab);
        gifViewPager = findViewById(R.id.gif_view_pager);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View gifInputContainer = findViewById(R.id.gifInputContainer);
        ViewGroup.LayoutParams layoutParams = gifInputContainer.getLayoutParams();
        // Half the screen height after taking off 100 px: on a display 2000 px tall the panel is
        // (2000 − 100) / 2 = 950 px.
        layoutParams.height = (height - 100) / 2;

        // The adapter starts with an empty list; loadGifs fills it later and calls refresh.
        gifPagerAdapter = new GifPagerAdapter(getSupportFragmentManager(), gifs);
        gifViewPager.setAdapter(gifPagerAdapter);

        // Link TabLayout & ViewPager
        gifTab.setupWithViewPager(gifViewPager);
        loadGifs();
    }

    /**
     * Sizes the sticker panel the same way as the GIF panel, builds an empty pager over a new id
     * list, starts the load and wires the shop button.
     */
    private void setupStickerTabs() {
        TextView shopButton = findViewById(R.id.shop_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        RelativeLayout stickerInputContainer = findViewById(R.id.stickerInputContainer);
        ViewGroup.LayoutParams layoutParams = stickerInputContainer.getLayoutParams();
        // This container is a local lookup; the field of the same name is set later in
        // initCommentInput.
        layoutParams.height = (height - 100) / 2;

        stickerTab = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);

        // A new list is created only here; reloadStickers clears this same object rather than
        // replacing it.
        stickerIds = new ArrayList<>();
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerViewPager.setAdapter(stickerPagerAdapter);

        loadStickers();
        shopButton.setOnClickListener(this::openShop);
    }

    /**
     * The null checks make it do nothing until setupStickerTabs has run, such as when the activity
     * resumes before the detail has loaded.
     */
    private void reloadStickers() {
        if (stickerTab != null && stickerIds != null) {
            stickerTab.removeAllTabs();
            stickerIds.clear();
            loadStickers();
        }
    }

    /**
     * Wires the input row: the sticker and GIF buttons switch panels, touching the text field
     * switches to typing, and a text watcher swaps the sticker/GIF buttons for the send button as
     * text appears or is cleared.
     */
    private void initCommentInput() {
        LinearLayout stickerGifContainer = findViewById(R.id.stickerGifContainer);

        ImageView inputSticker = findViewById(R.id.inputSticker);
        ImageView inputGif = findViewById(R.id.inputGif);
        ImageView sendCommentButton = findViewById(R.id.send_comment_button);

        commentInput = findViewById(R.id.comment_input);
        replyingIndicator = findViewById(R.id.replying_indicator);
        replyingIndicatorTitle = findViewById(R.id.replying_indicator_title);
        replyingIndicatorClose = findViewById(R.id.replying_indicator_close);

        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        gifInputContainer = findViewById(R.id.gifInputContainer);

        inputSticker.setOnClickListener(this::onStickerButtonClick);

        inputGif.setOnClickListener(this::onGifButtonClick);

        // See onCommentInputTouch for why the touch is not consumed.
        commentInput.setOnTouchListener(this::onCommentInputTouch);

        // Both animations are loaded once and reused by every text change below.
        Animation slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
        Animation slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text shows the send button and hides the sticker/GIF row at once;
                // only the first character, while firstTypingPending is set, also plays the
                // send-button and slide-out animations.
                if (editable.length() > 0) {
                    // firstTypingPending turns false only when the slide-out ends, through the
                    // listener below, so fast typing before then can enter this branch again.
                    if (editable.length() == 1 && firstTypingPending) {
                        sendCommentButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
                        stickerGifContainer.startAnimation(slideOutAnim);
                        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                stickerGifContainer.setVisibility(View.GONE);
                                firstTypingPending = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    sendCommentButton.setVisibility(View.VISIBLE);
                    stickerGifContainer.setVisibility(View.GONE);
                }
                else {
                    // Clearing the text, including setText("") after sending or cancelling a
                    // reply, animates the send button, brings back the sticker/GIF row with a
                    // slide-in and rearms firstTypingPending.
                    sendCommentButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
                    final Handler handler = new Handler(getMainLooper());
                    // Hiding the send button is delayed by 100 ms so its animation has started
                    // before the view goes away.
                    handler.postDelayed(() -> sendCommentButton.setVisibility(View.GONE), 100);
                    stickerGifContainer.setVisibility(View.VISIBLE);
                    stickerGifContainer.startAnimation(slideInAnim);
                    firstTypingPending = true;
                }
            }
        });

        sendCommentButton.setOnClickListener(this::onSendClick);
    }

    /**
     * Asks whether the viewer already follows the owner. It runs only for other users' posts and
     * again after a successful unfollow from the options dialog, so the button can come back.
     */
    private void checkFollowStatus() {
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/global/profile/is_following.php")
                .addParam("other_user_id", postOwner)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            boolean isFollowing = jsonObject.getInt("is_following") == 1;
                            boolean canFollow = jsonObject.getInt("can_follow") == 1;

                            // Visible only when both flags allow it: for example is_following 0
                            // with can_follow 1 shows it, while is_following 1 or can_follow 0
                            // hides it.
                            buttonFollowContainer.setVisibility(isFollowing || !canFollow ? View.GONE : View.VISIBLE);
                            // The click listener is attached only here, so the button does nothing
                            // until this request succeeds.
                            buttonFollowContainer.setOnClickListener(v -> onFollowClick(v));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(context, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.makeToast(context, getString(R.string.failed_to_un_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                    }

                    private void onFollowClick(View view)
                    {
                        followUser();
                    }
                }).send();
    }

    /**
     * Sends a follow request with the session user's id, name, picture and push id together with
     * the owner's id.
     */
    private void followUser() {
        // The visible spinner doubles as an in-flight guard, so taps while a request is pending
        // are ignored.
        if (followProgressBar.getVisibility() == View.VISIBLE) return;
        followProgressBar.setVisibility(View.VISIBLE);

        // The editor is created now but applied only on success.
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/android/user_action/following_script.php")
                .addParam("myUserId", userSession.getUserId())
                .addParam("display_name", userSession.getDisplayName())
                .addParam("display_picture", userSession.getDisplayPicture())
                .addParam("fcm_id", userSession.getFcmId())
                .addParam("otherUserId", postOwner)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        followProgressBar.setVisibility(View.GONE);
                        // Only the exact body "success" counts; then a preference such as
                        // "following42" for owner id 42 is set to "following" and the button is
                        // hidden. Any other body or a network error shows the failure toast.
                        if (response.equals("success")) {
                            AnalyticsEvents.logActionFollow(getApplicationContext(), postOwner);
                            editor.putString("following" + postOwner, "following");
                            editor.apply();

                            buttonFollowContainer.setVisibility(View.GONE);
                            CustomToast.make(getApplicationContext())
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                    .setMessage(getString(R.string.success_to_follow) + " " + displayName)
                                    .show();
                        } else {
                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        followProgressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.failed_to_follow) + " " + displayName, Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * Binds the caption, timestamp and counts for the image, carousel and repost types; text posts
     * use bindTextPost instead.
     */
    private void bindCaption(String value, String timeStamp) {
        // Strips one leading space from the elapsed-time text: a value such as " 2h" becomes "2h".
        // The length check keeps charAt(0) from running on an empty string.
        if (timeStamp.length() > 0 && String.valueOf(timeStamp.charAt(0)).equals(" ")) timeStamp = timeStamp.replaceFirst(" ", "");

        // Captions travel Base64-encoded, as onSendClick encodes comments; the caption container
        // is hidden when the decoded text is empty.
        String decodedCaption = Base64Utils.decodeBase64Safe(value);
        RelativeLayout captionContainer = findViewById(R.id.captionContainer);
        TextView translateButton = findViewById(R.id.translateButton);
        TextView timeStampViewer = findViewById(R.id.timeStamp);
        if (decodedCaption.length() > 0) {
            ExpandableText.create(getApplicationContext(), captionContainer)
                    .setText(decodedCaption)
                    .setFontResId(R.font.inter_400)
                    .setMaxLength(decodedCaption.length())
                    .setShowTranslateWithToggle(false, translateButton)
                    .setNoPadding()
                    .render();
        }
        else {
            captionContainer.setVisibility(View.GONE);
        }

        timeStampViewer.setText(timeStamp);
        // Counts go through FollowerFollowingActivity.formatCompactCount with the app language; a
        // count of zero or less shows nothing.
        if (likeCount > 0) likeCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(likeCount, getString(R.string.lang)));
        else likeCountDisplay.setText("");

        TextView commentCountDisplay = findViewById(R.id.commentCountDisplay);
        if (commentCount > 0) commentCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(commentCount, getString(R.string.lang)));
        else commentCountDisplay.setText("");
    }

    /**
     * Returns each array element as a string. Input that does not parse is logged and gives an
     * empty list, and elements read before a later failure are kept.
     */
    private ArrayList<String> parseStringList(String jsonArray) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                stringArrayList.add(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringArrayList;
    }

    /**
     * Same flow as bindCaption, but the caption takes the font chosen by fontPosition.
     */
    private void bindTextPost(String text, String timeStamp, int fontPosition) {
        // Indexes 0 to 4 in order: inter_400, bangers, comic_neue, open_sans_condensed,
        // quick_sand.
        int[] fonts = {R.font.inter_400, R.font.bangers, R.font.comic_neue, R.font.open_sans_condensed, R.font.quick_sand};

        // The isEmpty guard keeps charAt(0) from running on an empty timestamp.
        if (!timeStamp.isEmpty()) timeStamp = String.valueOf(timeStamp.charAt(0)).equals(" ") ? timeStamp.replaceFirst(" ", "") : timeStamp;

        String decodedCaption = Base64Utils.decodeBase64Safe(text);
        RelativeLayout captionContainer = findViewById(R.id.captionContainer);
        TextView translateButton = findViewById(R.id.translateButton);
        TextView timeStampViewer = findViewById(R.id.timeStamp);
        if (!decodedCaption.isEmpty()) {
            ExpandableText.create(getApplicationContext(), captionContainer)
                    .setText(decodedCaption)
                    .setFontResId(fonts[fontPosition])
                    .setMaxLength(decodedCaption.length())
                    .setShowTranslateWithToggle(false, translateButton)
                    .setNoPadding()
                    .render();
        }
        else {
            captionContainer.setVisibility(View.GONE);
        }

        timeStampViewer.setText(timeStamp);
        if (likeCount > 0) likeCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(likeCount, getString(R.string.lang)));
        else likeCountDisplay.setText("");

        TextView commentCountDisplay = findViewById(R.id.commentCountDisplay);
        if (commentCount > 0) commentCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(commentCount, getString(R.string.lang)));
        else commentCountDisplay.setText("");
    }

    private void showTaggedPeople(ArrayList<MomentTaggedPeople> taggedPeopleList, View v) {
        TaggedPeopleSheet taggedPeopleSheet = new TaggedPeopleSheet(taggedPeopleList);
        taggedPeopleSheet.show(getSupportFragmentManager(), taggedPeopleSheet.getTag());
    }

    /**
     * Every element must carry userId, displayName and displayPicture; a missing key throws and
     * stops bindPostDetail.
     */
    private ArrayList<MomentTaggedPeople> parseTaggedPeople(JSONArray jsonArray) throws JSONException {
        ArrayList<MomentTaggedPeople> taggedPeopleList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            MomentTaggedPeople momentTaggedPeople = new MomentTaggedPeople();
            momentTaggedPeople.setUserId(jsonObject.getString("userId"));
            momentTaggedPeople.setDisplayName(jsonObject.getString("displayName"));
            momentTaggedPeople.setDisplayPicture(jsonObject.getString("displayPicture"));

            taggedPeopleList.add(momentTaggedPeople);
        }

        return taggedPeopleList;
    }

    /**
     * Leaves the link's handling to DeeplinkRouter, called with the application context.
     */
    private void openLink(String link, View v) {
        DeeplinkRouter.openLink(getApplicationContext(), link);
    }

    private void onOptionsClick(View view) { openPostOptions(); }

    /**
     * Builds the options dialog, showing the owner's own options only when the viewer owns the
     * post. Unfollow success rechecks the follow button; share opens a share sheet whose callback
     * can open the download sheet; archive success leaves the screen through onBackPressed; block
     * asks for confirmation first; delete opens DeletePostDialog.
     */
    private void openPostOptions() {
        PostOptionsDialog.newInstance(this, postId)
                .setShowOwnOptions(postOwner.equals(userSession.getUserId()))
                .setTargetUserId(postOwner)
                .setUsername(displayName)
                .setCaption(ownerPicture)
                .setMediaInfo(postPicture)
                .setMenuListener(new PostOptionsDialog.PostMenuListener() {
                    @Override
                    public void onUnfollowSucceeded() {
                        // Re-running the follow check lets the follow button reappear once the
                        // viewer no longer follows the owner.
                        checkFollowStatus();
                    }

                    @Override
                    public void onUnfollowFailed() {

                    }
                })
                .setActionListener(new PostOptionsDialog.PostActionListener() {
                    @Override
                    public void onShareMoment(String postId, String userId, String displayName, String displayPicture, String picture) {
                        SharePostSheet sharePostSheet = new SharePostSheet(
                                PostDetailActivity.this,
                                SelectChatActivity.PostData.create()
                                        .setUserId(userId)
                                        .setDisplayName(displayName)
                                        .setDisplayPicture(displayPicture)
                                        .setId(postId)
                                        .setPicture(picture)
                                        .setType(101),
                                s -> showDownloadSheet(s)
                        );
                        sharePostSheet.show(getSupportFragmentManager(), sharePostSheet.getTag());
                    }

                    private void showDownloadSheet(String id) {
                        DownloadContentSheet.newInstance(id).showSafely(getSupportFragmentManager());
                    }

                    @Override
                    public void onArchivePost(String postId) {
                        // Archives by post id; only result 1 counts as success, and then the
                        // screen is left through onBackPressed.
                        JsonRequestBuilder.with(getApplicationContext())
                                .setUrl("https://api.example/apis/android/moments/archive_moment_script.php")
                                .addParam("post_id", postId)
                                .setListener(new JsonRequestBuilder.ResponseListener() {
                                    @Override
                                    public void onSuccess(Context context, String response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            int result = jsonObject.getInt("result");
                                            // A reply that fails to parse or a network error shows
                                            // the same failure toast as a result other than 1.
                                            if (result == 1) {
                                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                            else {
                                                CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Context context, VolleyError error) {
                                        CustomToast2.makeToast(getApplicationContext(), getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }).send();
                    }

                    @Override
                    public void onBlockUser(String userId, String displayName) {
                        // The block request goes out only after the confirmation dialog, which is
                        // shown only when it has a window. Any response body is reported as
                        // success; only a network error shows the failure toast.
                        Dialog dialog = new app.dialog2.ConfirmationDialog(PostDetailActivity.this, getString(R.string.other_profile_option_block) + " " + displayName, getString(R.string.user_block_dialog_description), new app.dialog2.ConfirmationDialog.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                JsonRequestBuilder.with(getApplicationContext())
                                        .setUrl("https://api.example/apis/android/user_action/block_user_script.php")
                                        .addParam("other_user_id", userId)
                                        .setListener(new JsonRequestBuilder.ResponseListener() {
                                            @Override
                                            public void onSuccess(Context context, String response) {
                                                CustomToast2.showToast(getApplicationContext(), getString(R.string.blocked) + " @" + displayName);
                                            }

                                            @Override
                                            public void onError(Context context, VolleyError error) {
                                                CustomToast2.showToast(getApplicationContext(), getString(R.string.failed_to_block) + " @" + displayName);
                                            }
                                        }).send();
                            }

                            @Override
                            public void onCancelled() {

                            }
                        });

                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }

                    @Override
                    public void onDeletePost(String postId) {
                        // Confirming hands control to ActivityHelper.navigateToTab with tab index
                        // 3; cancelling only dismisses the dialog.
                        DeletePostDialog deletePostDialog = new DeletePostDialog(PostDetailActivity.this, postId);

                        if (deletePostDialog.getWindow() != null) {
                            deletePostDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            deletePostDialog.show();
                        }
                        deletePostDialog.setOnDialogButtonPressedListener(new ConfirmDialogListener() {
                            @Override
                            public void onConfirm() {
                                ActivityHelper.navigateToTab(PostDetailActivity.this, 3);
                            }

                            @Override
                            public void onCancel() {
                                deletePostDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onDownload(String postId) {
                        DownloadContentSheet.newInstance(postId).showSafely(getSupportFragmentManager());
                    }
                })
                .showDialog(getSupportFragmentManager());
    }

    /**
     * Creates the adapter over the shared comments list, telling it whether the viewer owns the
     * post, and routes taps on comments and replies to CommentOptionSheet. It then loads the first
     * page and installs the scroll listener that pages for more.
     */
    private void setupCommentList() {
        commentAdapter = new MomentCommentAdapter(this, comments,userSession.getUserId().equals(postOwner), new MomentCommentAdapter.CommentInteractionListener() {
            @Override
            public void onItemClick(View view, int position) {
                CommentOptionSheet commentOptionSheet = new CommentOptionSheet(getApplicationContext());
                // Delete is allowed only when the viewer owns the post, whoever wrote the comment.
                commentOptionSheet.setAllowDelete(userSession.getUserId().equals(postOwner));
                // The sheet receives the comment text through setPostLink and the author's id
                // through setCommentOwner.
                commentOptionSheet.setPostLink(comments.get(position).getComment());
                commentOptionSheet.setOwnerUsername(comments.get(position).getDisplayName());
                commentOptionSheet.setCommentOwner(comments.get(position).getUserId());
                commentOptionSheet.setCommentType(comments.get(position).getCommentType());
                commentOptionSheet.setListener(new CommentOptionSheet.CommentOptionListener() {
                    @Override
                    public void onDelete() {
                        confirmDeleteComment(position);
                    }

                    @Override
                    public void onBlock() {

                        ConfirmationSheet confirmationSheet = new ConfirmationSheet(getApplicationContext(), comments.get(position).getDisplayName() + " " + getString(R.string.comment_option_block_message));
                        confirmationSheet.setTitle(Boolean.TRUE, getString(R.string.other_profile_option_block) + " " + comments.get(position).getDisplayName() + "?");
                        confirmationSheet.setPositiveText(getString(R.string.other_profile_option_block));
                        confirmationSheet.setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                JsonRequestBuilder.with(getApplicationContext())
                                        .setUrl("https://api.example/apis/android/user_action/block_user_script.php")
                                        .addParam("other_user_id", comments.get(position).getUserId())
                                        .setListener(new JsonRequestBuilder.ResponseListener() {
                                            @Override
                                            public void onSuccess(Context context, String response) {
                                                CustomToast.make(getApplicationContext())
                                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                                        .setMessage(getString(R.string.success) + " " + getString(R.string.other_profile_option_block) + " " + comments.get(position).getDisplayName())
                                                        .show();
                                            }

                                            @Override
                                            public void onError(Context context, VolleyError error) {
                                                CustomToast.make(getApplicationContext())
                                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                                        .setMessage(getString(R.string.failed_to_block) + " " + comments.get(position).getDisplayName())
                                                        .show();
                                            }
                                        }).send();
                            }

                            @Override
                            public void onCanceled() {

                            }
                        });

                        confirmationSheet.show(getSupportFragmentManager());
                    }

                    @Override
                    public void onReport() {
                        CommentReportSheet commentReportSheet = new CommentReportSheet(getApplicationContext());
                        commentReportSheet.setCommentId(comments.get(position).getCommentId());
                        // setReply(false) marks a top-level comment; the reply sheet below passes
                        // true with the reply's own id.
                        commentReportSheet.setReply(false);
                        commentReportSheet.showSheet(getSupportFragmentManager());
                    }

                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onReply()
                    {
                        startReplyToComment(position);
                    }
                });

                commentOptionSheet.showSheet(getSupportFragmentManager());
            }

            @Override
            public void onItemLongClick(View view, int position) { }

            @Override
            public void onReplyItemClick(View view, MomentCommentReply momentCommentReply, int replyPosition, int commentPosition) {
                CommentOptionSheet commentOptionSheet = new CommentOptionSheet(getApplicationContext());
                commentOptionSheet.setAllowDelete(userSession.getUserId().equals(postOwner));
                commentOptionSheet.setPostLink(momentCommentReply.getCommentReply());
                commentOptionSheet.setOwnerUsername(momentCommentReply.getDisplayName());
                // Replies always reach the sheet as type 101, the type onSendClick uses for plain
                // text.
                commentOptionSheet.setCommentType(101);
                commentOptionSheet.setCommentOwner(momentCommentReply.getUserId());
                commentOptionSheet.setListener(new CommentOptionSheet.CommentOptionListener() {
                    @Override
                    public void onDelete() {
                        deleteCommentReply(replyPosition, commentPosition);
                    }

                    @Override
                    public void onBlock() {

                        ConfirmationSheet confirmationSheet = new ConfirmationSheet(getApplicationContext(), momentCommentReply.getDisplayName() + " " + getString(R.string.comment_option_block_message));
                        confirmationSheet.setTitle(Boolean.TRUE, getString(R.string.other_profile_option_block) + " " + momentCommentReply.getDisplayName() + "?");
                        confirmationSheet.setPositiveText(getString(R.string.other_profile_option_block));
                        confirmationSheet.setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                JsonRequestBuilder.with(getApplicationContext())
                                        .setUrl("https://api.example/apis/android/user_action/block_user_script.php")
                                        .addParam("other_user_id", momentCommentReply.getUserId())
                                        .setListener(new JsonRequestBuilder.ResponseListener() {
                                            @Override
                                            public void onSuccess(Context context, String response) {
                                                CustomToast.make(getApplicationContext())
                                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                                        .setMessage(getString(R.string.success) + " " + getString(R.string.other_profile_option_block) + " " + momentCommentReply.getDisplayName())
                                                        .show();
                                            }

                                            @Override
                                            public void onError(Context context, VolleyError error) {
                                                CustomToast.make(getApplicationContext())
                                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                                        .setMessage(getString(R.string.failed_to_block) + " " + momentCommentReply.getDisplayName())
                                                        .show();
                                            }
                                        }).send();
                            }

                            @Override
                            public void onCanceled() {

                            }
                        });

                        confirmationSheet.show(getSupportFragmentManager());
                    }

                    @Override
                    public void onReport() {
                        CommentReportSheet commentReportSheet = new CommentReportSheet(getApplicationContext());
                        commentReportSheet.setCommentId(momentCommentReply.getCommentReplyId());
                        commentReportSheet.setReply(true);
                        commentReportSheet.showSheet(getSupportFragmentManager());
                    }

                    @Override
                    public void onReply()
                    {
                        startReplyToReply(replyPosition, commentPosition);
                    }
                });

                commentOptionSheet.showSheet(getSupportFragmentManager());
            }
        });

        // Adding layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(commentAdapter);

        // Runs after the adapter is attached, so the first page is shown once it arrives.
        loadComments();

        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        RelativeLayout mainBody = findViewById(R.id.mainBody);

        // The cast selects NestedScrollView's own scroll listener; every scroll event is passed to
        // onScrollChanged.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(nestedScrollView, v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Loads the first page and replaces the list with it. The owner's verified badge is set only
     * here, from owner_verified.
     */
    private void loadComments() {
        loadingCommentContainer.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/get_moment_comment_init.php")
                .addParam("post_id", postId)
                .addParam("post_owner", postOwner)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(Context context, String response) {
                        loadingCommentContainer.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray commentArray = jsonObject.getJSONArray("moment_comment");

                            verifiedBadge.setVisibility(jsonObject.getString("owner_verified").equals("1") ? View.VISIBLE : View.GONE);

                            // An empty first page switches paging off and shows the animated empty
                            // placeholder; the empty-comment texts are set only when comments are
                            // enabled.
                            if (commentArray.length() > 0) {
                                FeedJsonMapper mapper = new FeedJsonMapper(getApplicationContext());

                                // Reset existing comments before adding new ones
                                comments.clear();
                                for (int i = 0; i < commentArray.length(); i++) {
                                    JSONObject commentObject = commentArray.getJSONObject(i);
                                    comments.add(mapper.parseMomentComment(commentObject));
                                }

                                commentAdapter.notifyDataSetChanged();
                            } else {
                                // Disable pagination since no more comments
                                hasMoreComments = false;

                                // Show "No Comments" placeholder
                                noCommentContainer.setVisibility(View.VISIBLE);
                                noCommentAnimation.setVisibility(View.VISIBLE);
                                noCommentAnimation.playAnimation();

                                if (!commentsDisabled) {
                                    noCommentTitle.setText(getString(R.string.empty_comment_title));
                                    noCommentMessage.setText(getString(R.string.empty_comment_message));
                                }
                            }

                        } catch (JSONException e) {
                            // On a reply that fails to parse, the placeholder shows while
                            // hasMoreComments stays true, so scrolling can still request further
                            // pages.
                            e.printStackTrace();
                            noCommentContainer.setVisibility(View.VISIBLE);
                            noCommentAnimation.setVisibility(View.VISIBLE);
                            noCommentAnimation.playAnimation();
                            noCommentTitle.setText(getString(R.string.empty_comment_title));
                            noCommentMessage.setText(getString(R.string.empty_comment_message));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        loadingCommentContainer.setVisibility(View.GONE);
                        noCommentContainer.setVisibility(View.VISIBLE);
                        noCommentAnimation.setVisibility(View.VISIBLE);
                        noCommentAnimation.playAnimation();
                        noCommentTitle.setText(getString(R.string.empty_comment_title));
                        noCommentMessage.setText(getString(R.string.empty_comment_message));
                    }
                }).send();
    }

    /**
     * Fetches the GIF list for the app language and appends each entry to gifs. It is called once,
     * from setupGifTabs; an empty list or a network error leaves the pager empty.
     */
    private void loadGifs() {
        ProgressBar progressBar = findViewById(R.id.gif_loading);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl(ApiLinks.gifListUrl(getString(R.string.lang)))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray gifArray = jsonObject.getJSONArray("gif_list");
                            if (gifArray.length() > 0) {
                                for (int i = 0; i < gifArray.length(); i++) {
                                    JSONObject gifObject = gifArray.getJSONObject(i);
                                    GifData gifData = new GifData(gifObject);
                                    gifs.add(gifData);
                                }

                                // The adapter refresh is run through runOnUiThread after all
                                // entries are added.
                                runOnUiThread(() -> notifyGifs());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                    }

                    private void notifyGifs()
                    {
                        gifPagerAdapter.refresh();
                    }
                }).send();
    }

    /**
     * Requests the page after lastCommentId. On success positionStart is the size before appending
     * and itemCount counts everything appended: with 20 entries, an ad and a page of 10 comments,
     * it inserts 11 items starting at 20.
     */
    private void loadMoreComments() {
        try {
            // Scroll events during a pending request or after the last page do nothing.
            if (!loadingMoreComments && hasMoreComments) {
                loadingMoreComments = true;
                loadingCommentContainer.setVisibility(View.VISIBLE);

                JsonRequestBuilder.with(getApplicationContext())
                        .setUrl("https://api.example/apis/android/moments/get_moment_comment_extension.php")
                        .addParam("post_id", postId)
                        .addParam("post_owner", postOwner)
                        .addParam("last_comment_id", lastCommentId())
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onSuccess(Context context, String response) {
                                // The flag is cleared as soon as any response arrives, so the next
                                // scroll can ask for the following page.
                                loadingMoreComments = false;
                                loadingCommentContainer.setVisibility(View.GONE);

                                int positionStart = comments.size();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray commentArray = jsonObject.getJSONArray("moment_comment");
                                    if (commentArray.length() > 0) {
                                        // At most one ad entry is taken per loaded page, and only
                                        // when the ad loader exists, which needs more than 10
                                        // comments on the post. Entries of any type other than 2
                                        // are dropped. The ad goes in before the page's comments,
                                        // so the last list entry stays a server comment, and
                                        // lastCommentId sends that comment's id as the next
                                        // cursor.
                                        if (commentAdLoader != null) {
                                            NativeAdLoader.AdItem adEntry = commentAdLoader.pollAd();
                                            if (adEntry != null && adEntry.getType() == 2) {
                                                comments.add(new MomentComment(adEntry.getNativeAd()));
                                            }
                                        }
                                        FeedJsonMapper mapper = new FeedJsonMapper(getApplicationContext());

                                        for (int i = 0; i < commentArray.length(); i++) {
                                            JSONObject commentObject = commentArray.getJSONObject(i);
                                            comments.add(mapper.parseMomentComment(commentObject));
                                        }
                                    } else hasMoreComments = false;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // On a reply that fails to parse, itemCount counts only what was
                                // appended before the failure, possibly 0; an empty page also
                                // stops paging.
                                int itemCount = comments.size() - positionStart;
                                commentAdapter.notifyItemRangeInserted(positionStart, itemCount);
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                loadingMoreComments = false;
                                loadingCommentContainer.setVisibility(View.GONE);
                            }
                        }).send();
            }
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets a comment as the reply target, shows the reply bar and prefills the input with "@", the
     * commenter's name and a space, then focuses it, forces the keyboard open and moves the cursor
     * to the end. Any exception is logged and the remaining steps are skipped.
     */
    private void startReplyToComment(int commentPosition) {
        try {
            stickerInputContainer.setVisibility(View.GONE);
            replyingToComment = true;
            replyingToReply = false;
            replyCommentPosition = commentPosition;
            replyingIndicator.setVisibility(View.VISIBLE);
            replyingIndicatorTitle.setText(getString(R.string.replying) + " " + comments.get(commentPosition).getDisplayName());
            // Each start rebinds the close button, so it always clears the kind of reply that was
            // started last.
            replyingIndicatorClose.setOnClickListener(this::clearReplyToComment);
            commentInput.setText("@" + comments.get(commentPosition).getDisplayName() + " ");
            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even though the focus change came from code rather
            // than a tap.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            commentInput.setSelection(commentInput.getText().length());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as startReplyToComment, but the name comes from the chosen reply inside the parent
     * comment and both positions are saved.
     */
    private void startReplyToReply(int replyPosition, int commentPosition) {
        try {
            // TYPING mode closes both panels and shows the reply bar only if a reply flag is
            // already set; the bar is shown again explicitly below.
            setInputMode(STICKER_GIF_MODE_TYPING);
            stickerInputContainer.setVisibility(View.GONE);
            replyingToReply = true;
            replyingToComment = false;
            replyCommentPosition = commentPosition;
            // The qualified name is needed because the parameter hides the field.
            PostDetailActivity.this.replyPosition = replyPosition;
            replyingIndicator.setVisibility(View.VISIBLE);
            replyingIndicatorTitle.setText(getString(R.string.replying) + " " + comments.get(commentPosition).getCommentReplies().get(replyPosition).getDisplayName());
            replyingIndicatorClose.setOnClickListener(this::clearReplyToReply);
            commentInput.setText("@" + comments.get(commentPosition).getCommentReplies().get(replyPosition).getDisplayName() + " ");
            commentInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            commentInput.setSelection(commentInput.getText().length());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the reply to a comment; the saved positions are left as they are, and nothing reads
     * them until another reply starts.
     */
    private void clearReplyToComment(View view) {
        replyingToComment = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        // Emptying the input fires the text watcher, which brings back the sticker/GIF row and
        // hides the send button.
        commentInput.setText("");
    }

    /**
     * Same as clearReplyToComment for a reply to a reply.
     */
    private void clearReplyToReply(View view) {
        replyingToReply = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        commentInput.setText("");
    }

    /**
     * Filled red when the stored flag equals "liked", otherwise the outline for the current theme.
     */
    private void updateLikeIcon() {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        int darkLike = isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline;
        likeIcon.setImageResource(sharedPreferences.getString("moment_like_" + postId, "").equals("liked") ? R.drawable.ui_like_fill_red : darkLike);
    }

    /**
     * These four setups differ only in the handler they attach, and the handlers differ only in
     * the tag passed to likePost and unlikePost. The preferences object is looked up once here and
     * reused on every tap.
     */
    private void setupCarouselLikeClick() {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        likeIcon.setOnClickListener(v -> handleCarouselLikeClick(sharedPreferences, v));
    }

    private void setupRepostCarouselLikeClick() {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        likeIcon.setOnClickListener(v -> handleRepostCarouselLikeClick(sharedPreferences, v));
    }

    private void setupRepostRegularLikeClick() {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        likeIcon.setOnClickListener(v -> handleRepostRegularLikeClick(sharedPreferences, v));
    }

    private void setupTextLikeClick() {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());
        likeIcon.setOnClickListener(v -> handleTextLikeClick(sharedPreferences, v));
    }

    /**
     * Only the single-image type gets a touch listener on the photo; the carousel uses
     * doubleTapListener instead, and text and repost posts get only the like button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupLikeListeners() {
        ImageZoomHelper zoomHelper = new ImageZoomHelper(PostDetailActivity.this, singlePhoto);
        // A one-element array, so the touch listener can change the flag it was given.
        final boolean[] isPerformingClick = {false};
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(getApplicationContext());

        singlePhoto.setOnTouchListener(new DoubleTapTouchListener(this, isPerformingClick, sharedPreferences, zoomHelper));
        likeIcon.setOnClickListener(v -> handleRegularLikeClick(sharedPreferences, v));
    }

    /**
     * A tap toggles on the stored flag. If liked, the icon bounces, returns to the outline and
     * unlikePost runs; otherwise the Lottie heart plays, the icon turns red and likePost runs. The
     * icon changes at once, before the service reports anything.
     */
    private void handleCarouselLikeClick(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            likeIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline);
            unlikePost("CAROUSEL");
        }
        else {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();
            likeAnimation.addAnimatorListener(this);
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            likePost("CAROUSEL");
        }
    }

    private void handleRepostCarouselLikeClick(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            likeIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline);
            unlikePost("CAROUSEL_REPOSTED_POST");
        }
        else {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();
            likeAnimation.addAnimatorListener(this);
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            likePost("CAROUSEL_REPOSTED_POST");
        }
    }

    private void handleRepostRegularLikeClick(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            likeIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline);
            unlikePost("REGULAR_REPOSTED_POST");
        } else {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();
            likeAnimation.addAnimatorListener(this);
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            likePost("REGULAR_REPOSTED_POST");
        }
    }

    private void handleRegularLikeClick(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            likeIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline);
            unlikePost("REGULAR");
        }
        else {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();
            likeAnimation.addAnimatorListener(this);
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            likePost("REGULAR");
        }
    }

    private void handleTextLikeClick(SharedPreferences sharedPreferences, View v) {
        if (sharedPreferences.getString("moment_like_" + postId, "").equals("liked")) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            likeIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_like_outline : R.drawable.ui_light_like_outline);
            unlikePost("TEXT");
        }
        else {
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();
            likeAnimation.addAnimatorListener(this);
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            likePost("TEXT");
        }
    }

    /**
     * STICKER and GIF hide the keyboard, close the other panel and toggle their own; opening a
     * panel clears replyingToComment and its bar. TYPING closes both panels and shows the reply
     * bar only while a reply flag is set. CLOSED closes everything, hides the keyboard and clears
     * both reply flags.
     */
    private void setInputMode(int mode)
    {
        if (mode == STICKER_GIF_MODE_TYPING)
        {
            stickerInputContainer.setVisibility(View.GONE);
            gifInputContainer.setVisibility(View.GONE);

            // Touching the input restores the bar for a reply that is still pending.
            if (replyingToComment || replyingToReply) replyingIndicator.setVisibility(View.VISIBLE);
            else replyingIndicator.setVisibility(View.GONE);

        }
        else if (mode == STICKER_GIF_MODE_STICKER)
        {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            gifInputContainer.setVisibility(View.GONE);

            // Opening the panel clears replyingToComment only; choosing the same button again
            // closes the panel.
            if (stickerInputContainer.getVisibility() == View.GONE) {
                stickerInputContainer.setVisibility(View.VISIBLE);
                replyingToComment = false;
                replyingIndicatorTitle.setText("");
                replyingIndicator.setVisibility(View.GONE);
            }
            else {
                stickerInputContainer.setVisibility(View.GONE);
            }
            // The bar ends up hidden whether the panel was opened or closed.
            replyingIndicator.setVisibility(View.GONE);
        }
        else if (mode == STICKER_GIF_MODE_GIF)
        {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            stickerInputContainer.setVisibility(View.GONE);

            if (gifInputContainer.getVisibility() == View.GONE) {
                gifInputContainer.setVisibility(View.VISIBLE);
                replyingToComment = false;
                replyingIndicatorTitle.setText("");
                replyingIndicator.setVisibility(View.GONE);
            }
            else {
                gifInputContainer.setVisibility(View.GONE);
            }
            replyingIndicator.setVisibility(View.GONE);
        }
        else if (mode == STICKER_GIF_MODE_CLOSED)
        {
            // Used by sendComment, so a new top-level comment ends with no panel open and no reply
            // pending.
            gifInputContainer.setVisibility(View.GONE);
            stickerInputContainer.setVisibility(View.GONE);

            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Both reply flags are cleared here, unlike the sticker and GIF modes.
            replyingToComment = false;
            replyingToReply = false;
            replyingIndicatorTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        }
    }

    private void onStickerButtonClick(View view) { setInputMode(STICKER_GIF_MODE_STICKER); }

    private void onGifButtonClick(View view) { setInputMode(STICKER_GIF_MODE_GIF); }

    /**
     * Returning false leaves the touch unconsumed, so the EditText still gains focus and places
     * the cursor.
     */
    private boolean onCommentInputTouch(View view, MotionEvent motionEvent) {
        setInputMode(STICKER_GIF_MODE_TYPING);
        return false;
    }

    /**
     * Rejects empty input and a lone space; anything else, including several spaces, is sent. The
     * text is Base64-encoded, the input cleared and the keyboard hidden before the request starts.
     */
    private void onSendClick(View view) {
        String newComment = commentInput.getText().toString();
        if (newComment.equals("") || newComment.equals(" ") || newComment.length() <= 0) return;

        String encodedText = Base64Utils.encodeBase64(newComment);
        commentInput.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

        // At most one reply flag is set, since each start handler clears the other. Otherwise a
        // plain text comment of type 101 is sent. In every case the encoded text is what travels, and local reply
        // entries decode it back for display.
        if (replyingToComment) {
            sendReplyToComment(encodedText);
        }
        else if (replyingToReply) {
            sendReplyToReply(encodedText);
        }
        else {
            sendComment(encodedText, 101);
        }
    }

    /**
     * Clears the reply state first, then returns early if the saved position is now past the end
     * of the list. On result 1 a reply built from the session user and the response's id, verified
     * flag, frame and time is appended to that comment's replies, and only that row is refreshed.
     */
    private void sendReplyToComment(String comment) {
        progressBar.setVisibility(View.VISIBLE);
        replyingToComment = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);

        // The spinner is hidden again on this early return, since it was already shown above.
        if (replyCommentPosition >= comments.size()) { progressBar.setVisibility(View.GONE); return; }

        MomentComment momentComment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> commentReplies = momentComment.getCommentReplies();

        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/send_moment_comment_reply_script.php")
                .addParam("comment_id", momentComment.getCommentId())
                .addParam("comment", comment)
                .addParam("replied_user_id", momentComment.getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                MomentCommentReply momentCommentReply = new MomentCommentReply();
                                momentCommentReply.setUserId(userSession.getUserId());
                                momentCommentReply.setDisplayName(userSession.getDisplayName());
                                momentCommentReply.setDisplayPicture(userSession.getDisplayPicture());
                                // The reply is stored decoded, so it displays as typed, while the
                                // encoded form is what was sent.
                                momentCommentReply.setCommentReply(Base64Utils.decodeBase64Safe(comment));
                                momentCommentReply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                                momentCommentReply.setUserVerified(jsonObject.getInt("verified") == 1);
                                momentCommentReply.setPictureFrame(jsonObject.getString("picture_frame"));
                                momentCommentReply.setTimeStamp(formatTime(jsonObject.getString("time_stamp"), jsonObject.getString("time_stamp")));

                                commentReplies.add(momentCommentReply);
                                momentComment.setCommentReplies(commentReplies);

                                // Refreshes the row at replyCommentPosition as read when the
                                // response arrives.
                                commentAdapter.notifyItemChanged(replyCommentPosition);

                                showSuccessToast(getString(R.string.comment_sent));
                            }
                            else {
                                showErrorToast(getString(R.string.unable_to_send_comment));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast(getString(R.string.unable_to_send_comment));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        showErrorToast(getString(R.string.unable_to_send_comment));
                    }
                }).send();
    }

    /**
     * Same flow as sendReplyToComment, with no end-of-list check. The reply is still stored under
     * the parent comment, but replied_user_id is the author of the chosen reply rather than of the
     * comment.
     */
    private void sendReplyToReply(String comment) {
        progressBar.setVisibility(View.VISIBLE);
        replyingToReply = false;
        replyingIndicatorTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);

        MomentComment momentComment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> commentReplies = momentComment.getCommentReplies();

        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/send_moment_comment_reply_script.php")
                .addParam("comment_id", momentComment.getCommentId())
                .addParam("comment", comment)
                .addParam("replied_user_id", comments.get(replyCommentPosition).getCommentReplies().get(replyPosition).getUserId())
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                MomentCommentReply momentCommentReply = new MomentCommentReply();
                                momentCommentReply.setUserId(userSession.getUserId());
                                momentCommentReply.setDisplayName(userSession.getDisplayName());
                                momentCommentReply.setDisplayPicture(userSession.getDisplayPicture());
                                momentCommentReply.setCommentReply(Base64Utils.decodeBase64Safe(comment));
                                momentCommentReply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                                momentCommentReply.setUserVerified(jsonObject.getInt("verified") == 1);
                                momentCommentReply.setPictureFrame(jsonObject.getString("picture_frame"));
                                momentCommentReply.setTimeStamp(formatTime(jsonObject.getString("time_stamp"), jsonObject.getString("time_stamp")));

                                commentReplies.add(momentCommentReply);
                                momentComment.setCommentReplies(commentReplies);

                                commentAdapter.notifyItemChanged(replyCommentPosition);

                                showSuccessToast(getString(R.string.comment_sent));
                            }
                            else {
                                showErrorToast(getString(R.string.unable_to_send_comment));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast(getString(R.string.unable_to_send_comment));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        showErrorToast(getString(R.string.unable_to_send_comment));
                    }
                }).send();
    }

    /**
     * Sends a top-level comment: text as type 101 with Base64 text, stickers as 102 with the
     * sticker id, and GIFs as 103 with the GIF URL. On result 1 a success toast shows and the
     * comment is inserted at the top; anything else shows the failure toast.
     */
    private void sendComment(String comment, int commentType) {
        // Closes both panels, hides the keyboard and drops any pending reply before sending.
        setInputMode(STICKER_GIF_MODE_CLOSED);
        progressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/android/moments/send_moment_comment_script.php")
                .addParam("post_id", postId)
                .addParam("comment", comment)
                .addParam("comment_type", String.valueOf(commentType))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {

                                showSuccessToast(getString(R.string.comment_sent));
                                addNewComment(comment, commentType, jsonObject);
                            }
                            else {
                                showErrorToast(getString(R.string.unable_to_send_comment));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorToast(getString(R.string.unable_to_send_comment));
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        showErrorToast(getString(R.string.unable_to_send_comment));
                    }
                }).send();
    }

    /**
     * Builds the new entry locally from the session user and the response's id, frame, verified
     * flag and time, then puts it at index 0, so every existing entry moves down one position and
     * the view scrolls to the top.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void addNewComment(String comment, int commentType, JSONObject jsonObject) throws JSONException {
        MomentComment momentComment = new MomentComment();
        momentComment.setCommentId(jsonObject.getString("comment_id"));
        momentComment.setUserId(userSession.getUserId());
        momentComment.setDisplayName(userSession.getDisplayName());
        momentComment.setDisplayPicture(userSession.getDisplayPicture());
        momentComment.setPictureFrame(jsonObject.getString("picture_frame"));
        momentComment.setUserVerified(jsonObject.getInt("verified") == 1);
        // Type 101 decodes the Base64 text back for display and leaves the sticker field empty;
        // other types keep the raw sticker id or GIF URL in the sticker field.
        momentComment.setComment(commentType == 101 ? Base64Utils.decodeBase64Safe(comment) : "");
        momentComment.setCommentSticker(commentType == 101 ? "" : comment);
        momentComment.setCommentType(commentType);
        momentComment.setTimeStamp(formatTime(jsonObject.getString("time_stamp"), jsonObject.getString("time_stamp")));

        // Prepends by copying, clearing and re-adding, because the list field is final and shared
        // with the adapter.
        ArrayList<MomentComment> tempComments = new ArrayList<>(comments);
        comments.clear();
        comments.add(momentComment);
        comments.addAll(tempComments);
        tempComments.clear();

        // A full refresh, since every position has changed; the empty placeholder is hidden
        // because the list now has at least one entry.
        commentAdapter.notifyDataSetChanged();
        noCommentContainer.setVisibility(View.GONE);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.scrollTo(0, 0);
    }

    /**
     * Returns "-" when the formatter gives an empty string, and otherwise strips one leading
     * space: " 2h" becomes "2h".
     */
    private String formatTime(String startTime, String endTime)
    {
        DateFormatter dateFormatter = new DateFormatter(this);
        String outputTime = dateFormatter.formatElapsedTime(startTime, endTime);
        if (outputTime.length() == 0) outputTime = "-";
        else outputTime = String.valueOf(outputTime.charAt(0)).equals(" ") ? outputTime.substring(1) : outputTime;
        return outputTime;
    }

    /**
     * Raises the local count and its display at once, then starts MomentLikeService with the post
     * id, owner, picture and source tag. For example 9 likes shows 10 right after the tap.
     */
    final void likePost(String postType) {
        likeCount+=1;
        if (likeCount > 0) likeCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(likeCount, getString(R.string.lang)));
        else likeCountDisplay.setText("");

        Intent intent = new Intent(this, MomentLikeService.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("post_owner", postOwner);
        // The owner push id extra is always sent empty from here.
        intent.putExtra("post_owner_fcm_id", "");
        intent.putExtra("post_picture", postPicture);
        intent.putExtra("post_type", postType);
        startService(intent);

    }

    /**
     * Loads the compressed avatar when a picture name is known, otherwise the default image. It
     * runs from onCreate with the intent's values and again from bindPostDetail with the server's.
     */
    private void bindProfileHeader() {
        if (ownerPicture.length() > 0) ImageLoader.with(getApplicationContext()).load("https://storage.example/main/compressed-display-picture/" + ownerPicture).placeholder(R.drawable.loading_image).into(displayPicture);
        else displayPicture.setImageResource(R.drawable.default_profile);
        displayUserName.setText(displayName);
    }

    /**
     * The mirror of likePost: lowers the count by one and sends only the post id and source tag. A
     * count of zero or less shows blank.
     */
    final void unlikePost(String postType) {
        likeCount-=1;
        if (likeCount > 0) likeCountDisplay.setText(FollowerFollowingActivity.formatCompactCount(likeCount, getString(R.string.lang)));
        else likeCountDisplay.setText("");

        Intent intent = new Intent(this, MomentUnlikeService.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("post_type", postType);
        startService(intent);
    }

    /**
     * Decides from BookmarkStore rather than from the current icon. Saving sets the filled icon,
     * shows a toast and starts the save task; unsaving sets the outline and starts the unsave task
     * without a toast.
     */
    private void toggleSave(ImageView bookmarkIcon, View v) {
        if (!BookmarkStore.isPostBookmarked(getApplicationContext(), postId)) {
            bookmarkIcon.setImageResource(R.drawable.ui_archive_fill);
            bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));

            CustomToast.make(getApplicationContext())
                    .setMessage(getString(R.string.post_saved_title))
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                    .withDuration(Toast.LENGTH_SHORT)
                    .withGravity(Gravity.BOTTOM)
                    .setPaddingBottom(100)
                    .show();

            SaveMomentService.startSaveTask(getApplicationContext(), postId, "SAVE_MOMENT");
        }
        else {
            bookmarkIcon.setImageResource(isDarkMode ? R.drawable.ui_dark_archive_outline : R.drawable.ui_light_archive_outline);
            bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.like_animation));
            SaveMomentService.startSaveTask(getApplicationContext(), postId, "UNSAVE_MOMENT");
        }
    }

    /**
     * Turns comments back on by re-sending the stored description, link and repost setting with
     * comment_disabled "0"; EditPostResponseListener handles the reply.
     */
    private void editPost(View v)
    {
        JsonRequestBuilder.with(getApplicationContext())
                .setUrl("https://api.example/apis/global/moment/edit_post.php")
                .addParam("post_id", postId)
                .addParam("post_description", postDescription)
                .addParam("post_link", postLink)
                .addParam("comment_disabled", "0")
                .addParam("allow_repost", allowRepost)
                .setListener(new EditPostResponseListener(PostDetailActivity.this))
                .send();
    }

    /**
     * postOwner starts as "" so that equals calls on it before bindPostDetail runs work on a
     * non-null value.
     */
    private void initFromIntent() {
        userSession = new UserPrefs(getApplicationContext());
        postId = getIntent().getStringExtra(EXTRA_POST_ID);
        postOwner = "";
        displayName = getIntent().getStringExtra(EXTRA_USER_NAME);
        ownerPicture = getIntent().getStringExtra(EXTRA_DISPLAY_PICTURE);
    }

    /**
     * Shows the status area, then for each purchased sticker adds its id and a thumbnail tab in
     * the same step, so tab and page indexes match. An empty array or a network error shows the
     * empty message.
     */
    private void loadStickers() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerViewPager.setVisibility(View.GONE);
        // toggleStickerLoading flips the spinner, so this call shows it and the call at the start
        // of either callback hides it.
        toggleStickerLoading();

        try {
            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/global/shop/get_purchased_sticker_script.php")
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            toggleStickerLoading();
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("sticker_id");
                                        String picture = jsonObject.getString("sticker_thumbnail");

                                        // The pager replaces the status area as soon as one
                                        // sticker exists.
                                        stickerIds.add(id);
                                        stickerViewPager.setVisibility(View.VISIBLE);
                                        stickerStatusContainer.setVisibility(View.GONE);

                                        stickerTab.addTab(stickerTab.newTab().setCustomView(createStickerView("https://storage.example/main/stickers/" + picture)));
                                        stickerPagerAdapter.notifyDataSetChanged();

                                        // Both listeners are set again for each sticker and keep
                                        // the tab and the page on the same index.
                                        stickerViewPager.setCurrentItem(0);
                                        stickerTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                            @Override
                                            public void onTabSelected(TabLayout.Tab tab) {
                                                // The bounds check stops a tab with no matching page
                                                // from moving the pager; an IllegalStateException
                                                // from the pager is ignored.
                                                if (tab.getPosition() < stickerPagerAdapter.getCount()) {
                                                    try {
                                                        stickerViewPager.setCurrentItem(tab.getPosition());
                                                    }
                                                    catch (IllegalStateException e) {
                                                        // ignored
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onTabUnselected(TabLayout.Tab tab) {

                                            }

                                            @Override
                                            public void onTabReselected(TabLayout.Tab tab) {

                                            }
                                        });

                                        stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                            @Override
                                            public void onPageScrolled(int position, float v, int i1) {

                                            }

                                            @Override
                                            public void onPageScrollStateChanged(int state) {

                                            }

                                            @Override
                                            public void onPageSelected(int position) {
                                                // Swiping the pager selects the tab at the same
                                                // index.
                                                stickerTab.getTabAt(position).select();
                                            }
                                        });
                                    }
                                }
                                else showStickerEmpty();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            toggleStickerLoading();
                            showStickerEmpty();
                        }
                    }).send();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            toggleStickerLoading();
            showStickerEmpty();
        }
    }

    /**
     * Always hides the empty text and flips the spinner's visibility, so calls must come in pairs
     * around a request to leave it hidden.
     */
    private void toggleStickerLoading() {
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView empty = findViewById(R.id.sticker_empty);

        empty.setVisibility(View.GONE);

        if (progressBar.getVisibility() != View.VISIBLE) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the spinner and flips the empty message, so two calls in a row hide it again.
     */
    private void showStickerEmpty() {
        TextView emptyMessage = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);

        progressBar.setVisibility(View.GONE);

        if (emptyMessage.getVisibility() != View.VISIBLE) emptyMessage.setVisibility(View.VISIBLE);
        else emptyMessage.setVisibility(View.GONE);
    }

    /**
     * Builds a tab icon for one sticker thumbnail.
     */
    private View createStickerView(String stickerPath) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 80 by 80 raw pixels, not dp.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        ImageLoader.with(this).load(stickerPath).into(imageView);
        return imageView;
    }

    private void openShop(View v) {
        startActivity(new Intent(getApplicationContext(), SestycShopActivity.class));
    }

    /**
     * Asks for the next page when the scroll position plus the view's measured height reaches the
     * scroll view's height minus 100 px; loadMoreComments' own flags keep repeated scroll events
     * from starting overlapping requests.
     */
    private void onScrollChanged(NestedScrollView nestedScrollView, NestedScrollView scrolledView, int x, int y, int oldX, int oldY) {
        if (y + scrolledView.getMeasuredHeight() >= nestedScrollView.getHeight() - 100) loadMoreComments();
    }

    /**
     * The failure and success toasts share one style, differing only in their colors: long
     * duration, bottom gravity and 100 px bottom padding.
     */
    final void showErrorToast(String message) {
        CustomToast.make(getApplicationContext())
                .setMessage(message)
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_LONG)
                .withGravity(Gravity.BOTTOM)
                .setPaddingBottom(100)
                .show();
    }

    final void showSuccessToast(String message) {
        CustomToast.make(getApplicationContext())
                .setMessage(message)
                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                .withDuration(Toast.LENGTH_LONG)
                .withGravity(Gravity.BOTTOM)
                .setPaddingBottom(100)
                .show();
    }

    /**
     * The paging cursor is the id of the last list entry. An ad from paging is always followed by
     * that page's comments, and a newly sent comment goes to the top, so neither becomes the last
     * entry.
     */
    private String lastCommentId() {
        String lastCommentId = "";

        if (comments.size() > 0) {
            MomentComment lastMomentComment = comments.get(comments.size() - 1);
            lastCommentId = lastMomentComment.getCommentId();
        }

        return lastCommentId;
    }

    /**
     * Multiplies by the display density: 20 dp at density 2.625 gives 52.5, which the callers' int
     * casts cut to 52 px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Carries the post id, author name and picture from a feed item and disables the opening
     * animation.
     */
    public static Intent createIntent(Context context, Moment postData) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(PostDetailActivity.EXTRA_POST_ID, postData.getPostId());
        intent.putExtra(PostDetailActivity.EXTRA_USER_NAME, postData.getUserName());
        intent.putExtra(PostDetailActivity.EXTRA_DISPLAY_PICTURE, postData.getDisplayPicture());
        return intent;
    }

    /**
     * For callers that know only the id: the empty picture makes onCreate skip the header until
     * the detail response arrives.
     */
    public static Intent createIntentForPostId(Context context, String postId) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(PostDetailActivity.EXTRA_POST_ID, postId);
        intent.putExtra(PostDetailActivity.EXTRA_USER_NAME, "");
        intent.putExtra(PostDetailActivity.EXTRA_DISPLAY_PICTURE, "");
        return intent;
    }

    /**
     * The reply adapter's callbacks lead to the same reply and delete flows as the comment option
     * sheets.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onReplyRequested(int replyPosition, int commentPosition) {
        startReplyToReply(replyPosition, commentPosition);
    }

    @Override
    public void onDeleteRequested(int replyPosition, int commentPosition) {
        deleteCommentReply(replyPosition, commentPosition);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onReplyRequested(int position) {
        startReplyToComment(position);
    }

    /**
     * Clears the reply's liked flag at once but leaves its count here. Any failure, whether a
     * result other than 1, a reply that fails to parse or a network error, shows a toast, sets
     * liked back and raises the count by one, for example from 4 to 5, then refreshes the parent
     * comment's row. Positions are read again when the response arrives.
     */
    @Override
    public void onUnlikeRequested(int replyPosition, int commentPosition) {
        try {
            if (!comments.get(commentPosition).getCommentReplies().get(replyPosition).isLikeAllowed()) return;
            comments.get(commentPosition)
                    .getCommentReplies().get(replyPosition).setLiked(false);

            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/android/moments/unlike_moment_comment_reply_script.php")
                    .addParam("comment_reply_id", comments.get(commentPosition).getCommentReplies().get(replyPosition).getCommentReplyId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                if (result != 1) {
                                    showErrorToast(getString(R.string.failed_to_unlike_comment));
                                    comments.get(commentPosition)
                                            .getCommentReplies().get(replyPosition).setLiked(true);

                                    comments.get(commentPosition)
                                            .getCommentReplies().get(replyPosition)
                                            .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                                    commentAdapter.notifyItemChanged(commentPosition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorToast(getString(R.string.failed_to_unlike_comment));
                                comments.get(commentPosition)
                                        .getCommentReplies().get(replyPosition).setLiked(true);

                                comments.get(commentPosition)
                                        .getCommentReplies().get(replyPosition)
                                        .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                                commentAdapter.notifyItemChanged(commentPosition);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            showErrorToast(getString(R.string.failed_to_unlike_comment));
                            comments.get(commentPosition)
                                    .getCommentReplies().get(replyPosition).setLiked(true);

                            comments.get(commentPosition)
                                    .getCommentReplies().get(replyPosition)
                                    .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() + 1);
                            commentAdapter.notifyItemChanged(commentPosition);
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mirror of onUnlikeRequested: sets liked at once; on any failure it clears liked and
     * lowers the count by one, then refreshes the parent comment's row.
     */
    @Override
    public void onLikeRequested(int replyPosition, int commentPosition) {
        try {
            if (!comments.get(commentPosition).getCommentReplies().get(replyPosition).isLikeAllowed()) return;
            comments.get(commentPosition)
                    .getCommentReplies().get(replyPosition).setLiked(true);

            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/android/moments/like_moment_comment_reply_script.php")
                    .addParam("comment_reply_id", comments.get(commentPosition).getCommentReplies().get(replyPosition).getCommentReplyId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                if (result != 1) {
                                    showErrorToast(getString(R.string.failed_to_like_comment));
                                    comments.get(commentPosition)
                                            .getCommentReplies().get(replyPosition).setLiked(false);

                                    comments.get(commentPosition)
                                            .getCommentReplies().get(replyPosition)
                                            .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                                    commentAdapter.notifyItemChanged(commentPosition);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorToast(getString(R.string.failed_to_like_comment));
                                comments.get(commentPosition)
                                        .getCommentReplies().get(replyPosition).setLiked(false);

                                comments.get(commentPosition)
                                        .getCommentReplies().get(replyPosition)
                                        .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                                commentAdapter.notifyItemChanged(commentPosition);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            showErrorToast(getString(R.string.failed_to_like_comment));
                            comments.get(commentPosition)
                                    .getCommentReplies().get(replyPosition).setLiked(false);

                            comments.get(commentPosition)
                                    .getCommentReplies().get(replyPosition)
                                    .setLikeCount(comments.get(commentPosition).getCommentReplies().get(replyPosition).getLikeCount() - 1);
                            commentAdapter.notifyItemChanged(commentPosition);
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when canLike is false. Sets liked at once; a result other than 1, a reply that
     * fails to parse or a network error shows a toast, clears liked, lowers the count by one and
     * refreshes that row.
     */
    @Override
    public void onCommentLiked(int position) {
        try {
            if (!comments.get(position).canLike()) return;
            comments.get(position).setLiked(true);

            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/android/moments/like_moment_comment_script.php")
                    .addParam("comment_id", comments.get(position).getCommentId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                if (result != 1) {
                                    showErrorToast(getString(R.string.failed_to_like_comment));
                                    comments.get(position).setLiked(false);
                                    comments.get(position).setLikeCount(comments.get(position).getLikeCount() - 1);
                                    commentAdapter.notifyItemChanged(position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorToast(getString(R.string.failed_to_like_comment));
                                comments.get(position).setLiked(false);
                                comments.get(position).setLikeCount(comments.get(position).getLikeCount() - 1);
                                commentAdapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            showErrorToast(getString(R.string.failed_to_like_comment));
                            comments.get(position).setLiked(false);
                            comments.get(position).setLikeCount(comments.get(position).getLikeCount() - 1);
                            commentAdapter.notifyItemChanged(position);
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The mirror of onCommentLiked: clears liked at once and on any failure sets it back and
     * raises the count by one.
     */
    @Override
    public void onCommentUnliked(int position) {
        try {
            if (!comments.get(position).canLike()) return;
            comments.get(position).setLiked(false);

            JsonRequestBuilder.with(getApplicationContext())
                    .setUrl("https://api.example/apis/android/moments/unlike_moment_comment_script.php")
                    .addParam("comment_id", comments.get(position).getCommentId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                if (result != 1) {
                                    showErrorToast(getString(R.string.failed_to_unlike_comment));
                                    comments.get(position).setLiked(true);
                                    comments.get(position).setLikeCount(comments.get(position).getLikeCount() + 1);
                                    commentAdapter.notifyItemChanged(position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorToast(getString(R.string.failed_to_unlike_comment));
                                comments.get(position).setLiked(true);
                                comments.get(position).setLikeCount(comments.get(position).getLikeCount() + 1);
                                commentAdapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            showErrorToast(getString(R.string.failed_to_unlike_comment));
                            comments.get(position).setLiked(true);
                            comments.get(position).setLikeCount(comments.get(position).getLikeCount() + 1);
                            commentAdapter.notifyItemChanged(position);
                        }
                    }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRepliesExpanded(int position) {
        // MomentCommentAdapter calls this from the row's delete button, not from "see more".
        confirmDeleteComment(position);
    }

    /**
     * Saves the position, asks for confirmation, then deletes the comment by its id. On result 1
     * the entry is removed and the adapter told; any failure shows the failure toast.
     */
    private void confirmDeleteComment(int position) {
        try {
            pendingDeletePosition = position;
            ConfirmationDialog.newInstance(getApplicationContext(), getString(R.string.delete_comment_message))
                    .setPositiveText(getString(R.string.delete))
                    .setListener(new ConfirmationDialog.ConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            // The list may have shrunk while the dialog was open; a position at or
                            // past the end is reported as a failed delete without a request.
                            if (pendingDeletePosition >= comments.size()) {
                                showErrorToast(getString(R.string.unable_delete_comment));
                                return;
                            }

                            MomentComment momentComment = comments.get(pendingDeletePosition);

                            progressBar.setVisibility(View.VISIBLE);
                            JsonRequestBuilder.with(getApplicationContext())
                                    .setUrl("https://api.example/apis/android/moments/delete_moment_comment_script.php")
                                    .addParam("post_id", postId)
                                    .addParam("comment_id", momentComment.getCommentId())
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @SuppressLint("NotifyDataSetChanged")
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            progressBar.setVisibility(View.GONE);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                int result = jsonObject.getInt("result");
                                                if (result == 1) {
                                                    try {
                                                        // Removes by the position as read when the response
                                                        // arrives; an IndexOutOfBoundsException is caught
                                                        // and reported as a failed delete.
                                                        comments.remove(pendingDeletePosition);
                                                        commentAdapter.notifyItemRemoved(pendingDeletePosition);
                                                        commentAdapter.notifyDataSetChanged();
                                                        showSuccessToast(getString(R.string.comment_deleted));
                                                    } catch (IndexOutOfBoundsException exception) {
                                                        exception.printStackTrace();
                                                        showErrorToast(getString(R.string.unable_delete_comment));
                                                    }
                                                } else {
                                                    showErrorToast(getString(R.string.unable_delete_comment));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                showErrorToast(getString(R.string.unable_delete_comment));
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            progressBar.setVisibility(View.GONE);
                                            showErrorToast(getString(R.string.unable_delete_comment));
                                        }
                                    }).send();
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }).showDialog(getSupportFragmentManager());
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Reads the reply id when the dialog is confirmed and sends it with the post id. On result 1
     * the reply is removed from its parent's list and the parent row refreshed; any exception in
     * the response handler, including an index error, shows the failure toast.
     */
    private void deleteCommentReply(int replyPosition, int commentPosition) {
        try {
            ConfirmationDialog.newInstance(getApplicationContext(), getString(R.string.delete_comment_message))
                    .setPositiveText(getString(R.string.delete))
                    .setListener(new ConfirmationDialog.ConfirmationListener() {
                        @Override
                        public void onConfirm() {
                            String commentReplyId = comments.get(commentPosition).getCommentReplies().get(replyPosition).getCommentReplyId();
                            progressBar.setVisibility(View.VISIBLE);
                            JsonRequestBuilder.with(getApplicationContext())
                                    .setUrl("https://api.example/apis/android/moments/delete_moment_comment_reply_script.php")
                                    .addParam("post_id", postId)
                                    .addParam("comment_reply_id", commentReplyId)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            progressBar.setVisibility(View.GONE);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                int result = jsonObject.getInt("result");
                                                if (result == 1) {
                                                    // Removes by index from the parent's reply list, so
                                                    // the other replies of that comment shift down by
                                                    // one.
                                                    comments.get(commentPosition).getCommentReplies().remove(replyPosition);
                                                    commentAdapter.notifyItemChanged(commentPosition);
                                                    showSuccessToast(getString(R.string.comment_deleted));
                                                } else {
                                                    showErrorToast(getString(R.string.unable_delete_comment));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                showErrorToast(getString(R.string.unable_delete_comment));
                                            }
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            progressBar.setVisibility(View.GONE);
                                            showErrorToast(getString(R.string.unable_delete_comment));
                                        }
                                    }).send();
                        }

                        @Override
                        public void onCanceled() {

                        }
                    }).showDialog(getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the sticker detail screen with the sticker's fields, the given coin balance and
     * whether it is owned, started for a result with request code 102. A missing key is logged and
     * nothing opens.
     */
    @Override
    public void onStickerDataLoaded(JSONObject jsonObject, int currentCoin) {
        try {
            Intent intent = new Intent(getApplicationContext(), SestycStickerDetailActivity.class);
            boolean owned = jsonObject.getInt("sticker_owned") == 1;

            intent.putExtra("sticker_id", jsonObject.getString("sticker_id"));
            intent.putExtra("sticker_thumbnail", jsonObject.getString("sticker_thumbnail"));
            intent.putExtra("sticker_name", jsonObject.getString("sticker_name"));
            intent.putExtra("sticker_creator", jsonObject.getString("sticker_creator"));
            intent.putExtra("sticker_price", jsonObject.getInt("sticker_price"));
            intent.putExtra("current_coin", currentCoin);
            intent.putExtra("sticker_owned", owned);

            startActivityForResult(intent, 102);
        }
        catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closes the sticker panel and sends the sticker id as a type 102 comment.
     */
    @Override
    public void onStickerSelected(String stickerId) {
        stickerInputContainer.setVisibility(View.GONE);
        sendComment(stickerId, 102);
    }

    /**
     * Closes the GIF panel and sends the GIF URL as a type 103 comment.
     */
    @Override
    public void onGifSelected(String gifUrl) {
        gifInputContainer.setVisibility(View.GONE);
        sendComment(gifUrl, 103);
    }

    /**
     * Hides the static like icon while the Lottie heart plays over its place.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        likeIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        likeAnimation.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        likeIcon.setVisibility(View.VISIBLE);
        likeAnimation.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Tapping the owner's avatar or name opens their profile by id; on the viewer's own post both
     * do nothing.
     */
    private void  openOwnerProfileFromAvatar(View view) {
        if (!postOwner.equals(userSession.getUserId())) {
            Intent i = OtherProfileByIdActivity.createIntent(getApplicationContext(), postOwner);
            startActivity(i);
        }
    }

    private void openOwnerProfileFromName(View view) {
        if (!postOwner.equals(userSession.getUserId())) {
            Intent i = OtherProfileByIdActivity.createIntent(getApplicationContext(), postOwner);
            startActivity(i);
        }
    }
}
