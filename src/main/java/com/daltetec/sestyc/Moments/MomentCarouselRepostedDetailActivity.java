/*
 * Shows one reposted carousel post with its likes, bookmark, tagged description, comments and
 * sticker comments. onCreate applies the theme, then initViews reads the intent extras and stored
 * like state and builds the carousel adapter, and populateViews fills the views and sets up
 * sticker input and comment input; the comment fetch started there builds the sticker panel when
 * it finishes. Fetched comments wait in pendingComments and move into the shown comments list in
 * batches as the scroll view nears its end. Likes are tracked in likeCount and isLiked beside the
 * stored "moment_like_" + postId value, and every server write is a signed Volley POST whose
 * response updates the lists and views.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.HastagActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import app.sticker.StickerListFragment;
import app.adapter.StringPagerAdapter;
import com.daltetec.sestyc.Activities.Settings.SavedMomentActivity;
import app.util.ChatDatabaseHelper;
import chat.FriendListAdapter;
import com.daltetec.sestyc.LoadProfileActivity;
import app.adapters2.MentionListAdapter;
import app.adapters2.BookmarkStore;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.PostEditorRepostedCarouselActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.SharePostActivity;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.background_prefetch.ImageCache;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.dialog.PostOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.Services.SaveMomentService;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomentCarouselRepostedDetailActivity extends AppCompatActivity implements CommentAdapter.CommentActionListener, DeleteCommentDialog.DeleteCommentListener, PostActionsHelper.PostActionListener, MentionListAdapter.MentionListener, PostOptionsDialog.PostOptionsListener, StickerListFragment.StickerSelectListener {

    /**
     * Filled from intent extras in initViews, except likeState, which is the cached copy of the
     * stored like value for this post.
     */
    String owner, postId, postPicture, postDescription, likeState, displayName, displayPicture, postLink, fcmId, timeStamp,
            repostedPostId, repostedPostUserId, repostedPostUserName;
    /**
     * Passed unchanged to the post editor.
     */
    boolean isEdited = false;
    /**
     * Like flag as this screen knows it: like() flips it at once, while likeState only mirrors the
     * stored value, so the two can differ until onResume re-reads the store.
     */
    boolean isLiked = false;
    TextView descriptionView, linkButton, timeStampView, likeCountView; ProgressBar progressBar;
    ImageView likeIcon, verifiedBadge; View doubleTapArea; ImageView doubleTapAnim;
    TextView displayNameView; CircleImageView avatarView; ViewPager photoPager; TextView pageCounterView;
    CircleIndicator pagerIndicator; ImageCarouselAdapter carouselAdapter; ArrayList<String> carouselImages;

    TextView replyingTitle;
    RelativeLayout replyingIndicator; ImageView replyingClose;
    /**
     * Set while a delayed batch move is pending, so repeated scroll events queue only one batch at
     * a time.
     */
    boolean isLoadingComments = false;
    /**
     * At most one of these two flags is true; each reply handler sets its own and clears the
     * other, and send_comment uses them to pick the request.
     */
    boolean isReplyingToComment = false;
    boolean isReplyingToReply = false;
    EditText commentInput; ImageView sizeHolder;
    RecyclerView mentionList; MentionListAdapter mentionAdapter; ArrayList<FollowingList> followings, matchingFollowings;
    ChatDatabaseHelper followingStore;
    /**
     * comments backs commentAdapter and holds what is shown; pendingComments holds fetched
     * comments not yet shown.
     */
    RecyclerView commentList;private CommentAdapter commentAdapter; private ArrayList<MomentComment> comments;
    private ArrayList<MomentComment> pendingComments;
    SessionManager session;
    private ProgressBar commentProgress;

    /**
     * Starts from the "post_likes" extra and is then changed only locally by the like paths.
     */
    int likeCount;
    ImageView profileFrame;

    // For Indexing comment
    int deleteCommentPosition;
    /**
     * Index into comments of the comment being answered, set by onCommentReplyClicked and
     * onReplyClicked and read when the reply is sent.
     */
    int replyCommentPosition;
    /**
     * Index into that comment's reply list, used only when answering a reply.
     */
    int replySubPosition;

    // for sticker
    StringPagerAdapter stickerAdapter;
    ViewPager stickerPager;
    TabLayout stickerTab;
    RelativeLayout stickerStatusContainer;
    /**
     * One entry per sticker tab; the pager page at index i and the tab at index i come from the
     * same entry.
     */
    ArrayList<String> stickerIds;
    RelativeLayout stickerInputContainer;

    /**
     * Static, so it outlives this instance; it is assigned in onPause.
     */
    public static Activity activeActivity;

    ImageView bookmarkIcon;

    LinearLayout savePostDialog;

    TextView savePostDialogOpen;

    /**
     * Static and assigned in initViews, so it holds the owner check of the most recently created
     * instance of this screen.
     */
    public static boolean isOwner;

    LinearLayout repostMark;
    TextView postedByUserNameView;
    TextView postedByView;

    /**
     * Parses postPicture's JSON array of strings, e.g. ["a.jpg","b.jpg"] gives [a.jpg, b.jpg]. On
     * a JSON error the stack trace is printed and the items read so far are returned, which is an
     * empty list when the text is not an array at all.
     */
    final ArrayList<String> parseImageList(String rawJson) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(rawJson);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private int findTagStart(int startIndex, String description){
        int i = startIndex;
        while (i < description.length()){
            if (String.valueOf(description.charAt(i)).equals("#")){
                return i;
            }else if (String.valueOf(description.charAt(i)).equals("@")){
                if (i + 1 < description.length()){
                    if (String.valueOf(description.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")){
                        return i;
                    }
                }
            }
            i++;
        }
        return 0;
    }

    public void comment(View view) {
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void populateViews(){
        displayNameView.setText(displayName);
        if (displayPicture.length() > 0){
            // A cached copy of the avatar is used when ImageCache has one; otherwise the
            // compressed picture is fetched by name.
            File file = ImageCache.getCachedImage(this, displayPicture, 1);
            if (file != null){
                Picasso.with(this).load(file).placeholder(R.drawable.loading_image).into(avatarView);
            }else {
                Picasso.with(this).load("https://social.example/app/compressed_display_picture/" + displayPicture).placeholder(R.drawable.loading_image).into(avatarView);
            }
        }else {
            avatarView.setImageResource(R.drawable.default_profile);
        }

        // One listener serves both the name and the avatar, and does nothing when the viewer owns
        // the post.
        View.OnClickListener avatarListener = v -> {
            if (!session.getUserId().equals(owner)){
                openOwnerProfile();
            }
        };

        displayNameView.setOnClickListener(avatarListener);
        avatarView.setOnClickListener(avatarListener);


        photoPager.setAdapter(carouselAdapter);
        // The counter starts at "1/N" because the pager opens on its first page.
        pageCounterView.setText(String.valueOf( 1) + "/" + carouselAdapter.getCount());
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first argument of onPageScrolled is the page at the left edge of the current
                // scroll, so the counter changes during the drag rather than only when a page is
                // selected. With three images, settling on the second page shows "2/3".
                MomentCarouselRepostedDetailActivity.this.pageCounterView.setText(String.valueOf( i + 1) + "/" + MomentCarouselRepostedDetailActivity.this.carouselAdapter.getCount());
            }

            @Override
            public void onPageSelected(int scrollX) {

            }

            @Override
            public void onPageScrollStateChanged(int scrollX) {

            }
        });
        pagerIndicator.setViewPager(photoPager);


        if (postLink.length() > 0){
            String link;
            if (postLink.length() >= 4){
                if (String.valueOf(postLink.charAt(0)).equals("h") && String.valueOf(postLink.charAt(1)).equals("t") && String.valueOf(postLink.charAt(2)).equals("t") && String.valueOf(postLink.charAt(3)).equals("p")){
                    link = postLink;
                }else {
                    link = "http://" + postLink;
                }
            }else {
                link = "http://" + postLink;
            }
            linkButton.setVisibility(View.VISIBLE);
            // link is assigned exactly once on each branch above, so the lambda can capture it.
            linkButton.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            });
        }

        timeStampView.setText(timeStamp);

        // Each counted tag gets its own clickable span. Each search starts at the previous tag's
        // end. For "hi #a @b": the first pass finds 3..4 ("#a"). The second scan starts at 4 and
        // finds 6..7 ("@b").
        if (countTags(postDescription) > 0){
            int index = 0;
            SpannableString spannableString = new SpannableString(postDescription);
            for (int j = 0; j < countTags(postDescription); j++){
                int startIndex = findTagStart(index, postDescription);
                int endIndex = findTagEnd(postDescription, startIndex);
                String substring = substringRange(startIndex, endIndex, postDescription);
                index = endIndex;
                // findTagEnd returns an inclusive index while setSpan takes an exclusive end,
                // hence the +1.
                spannableString.setSpan(createTagSpan(substring), startIndex, endIndex + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            descriptionView.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan clicks would not be delivered.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }else {
            descriptionView.setText(postDescription);
        }

        // Two or more uses the plural string, exactly one the singular, and zero hides the
        // counter.
        if (likeCount > 1){
            likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_likes));
        }else if (likeCount > 0){
            likeCountView.setText(String.valueOf(likeCount) + " " + getString(R.string.holder_like));
        }else {
            likeCountView.setVisibility(View.GONE);
        }

        // setupStickerInput assigns stickerInputContainer, which the comment text watcher and
        // onBackPressed use. setupCommentInput creates the comment lists and starts the comment
        // fetch.
        setupStickerInput();
        setupCommentInput();

        // A fresh one-element array per call gives the touch and gesture listeners one mutable
        // flag they both see.
        final boolean[] tapLock = {false};
        photoPager.setOnTouchListener(new DoubleTapTouchListener(this, tapLock));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sticker panel and only leaves the screen when it is already
        // closed.
        if (stickerInputContainer.getVisibility() == View.VISIBLE){
            stickerInputContainer.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
            // Zero animation ids turn off the exit transition.
            overridePendingTransition(0, 0);
        }
    }

    private void initViews(){
        // followingStore is read later by setupMentionList to fill the mention suggestions.
        followingStore = new ChatDatabaseHelper(this);
        session = new SessionManager(this);

        Intent intent = getIntent();
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        displayNameView = (TextView) findViewById(R.id.display_name);
        avatarView = (CircleImageView) findViewById(R.id.display_picture);
        photoPager = (ViewPager) findViewById(R.id.viewPager);
        doubleTapArea = findViewById(R.id.doubleTapArea);
        doubleTapAnim = (ImageView) findViewById(R.id.doubleTapAnim);
        pageCounterView = (TextView) findViewById(R.id.viewPagerCounter);
        pagerIndicator = (CircleIndicator) findViewById(R.id.viewPagerIndicator);
        replyingIndicator = (RelativeLayout) findViewById(R.id.replying_indicator);
        replyingTitle = (TextView) findViewById(R.id.replying_indicator_title);
        replyingClose = (ImageView) findViewById(R.id.replying_indicator_close);
        profileFrame = (ImageView) findViewById(R.id.profilePictureFrame);
        descriptionView = (TextView) findViewById(R.id.description);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        verifiedBadge = (ImageView) findViewById(R.id.verified_badge);
        linkButton = (TextView) findViewById(R.id.linkButton);
        timeStampView = (TextView) findViewById(R.id.timeStamp);
        likeCountView = (TextView) findViewById(R.id.likeCountDisplay);
        sizeHolder = (ImageView) findViewById(R.id.sizeHolder);
        commentInput = (EditText) findViewById(R.id.comment_input);
        mentionList = (RecyclerView) findViewById(R.id.recyclerView);
        bookmarkIcon = (ImageView) findViewById(R.id.bookmark_icon);
        savePostDialog = (LinearLayout) findViewById(R.id.savePostDialog);
        savePostDialogOpen = (TextView) findViewById(R.id.savePostDialogOpen);


        // Repost
        repostMark = (LinearLayout) findViewById(R.id.repostMark);
        postedByView = (TextView) findViewById(R.id.postedBy);
        postedByUserNameView = (TextView) findViewById(R.id.postedByUserName);

        // postPicture is a JSON array of image names, parsed by parseImageList.
        postId = intent.getStringExtra("post_id");
        owner = intent.getStringExtra("owner");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        postPicture = intent.getStringExtra("post_picture");

        // Computed from the session user and the "owner" extra; like() and optionButton branch on
        // it.
        isOwner = session.getUserId().equals(owner);

        intent.getStringExtra("status");
        postDescription = intent.getStringExtra("post_description");
        timeStamp = intent.getStringExtra("time_stamp");
        likeCount = intent.getIntExtra("post_likes", 0);
        intent.getIntExtra("post_comments", 0);
        fcmId = intent.getStringExtra("fcm_id");
        postLink = intent.getStringExtra("link");
        // Empty when nothing has been stored for this post; only the value "liked" counts as liked
        // anywhere in this class.
        likeState = sharedPreferences.getString("moment_like_" + postId, "");

        repostedPostId = intent.getStringExtra("reposted_post_id");
        repostedPostUserId = intent.getStringExtra("reposted_post_user_id");
        repostedPostUserName = intent.getStringExtra("reposted_post_user_name");
        this.isEdited = intent.getBooleanExtra("is_edited", false);

        // The label gets a trailing space so it sits apart from the user name shown next to it.
        postedByView.setText(this.getString(R.string.posted_by) + " " );
        postedByUserNameView.setText(repostedPostUserName);
        // Tapping the repost mark opens the original poster's profile by id, unless that poster is
        // the viewer.
        repostMark.setOnClickListener(view -> {
            if (!session.getUserId().equals(repostedPostUserId)){
                Intent repostIntent = new Intent(this, OtherProfileByIdActivity.class);
                repostIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                repostIntent.putExtra("user_id", repostedPostUserId);
                this.startActivity(repostIntent);
            }
        });

        carouselImages = parseImageList(postPicture);

        // Same like and animation steps as DoubleTapGestureListener, handed to the carousel
        // adapter, but with no tap lock: a repeat call while the post is still not stored as liked
        // raises likeCount again.
        ImageCarouselAdapter.OnImageDoubleTapListener listener = new ImageCarouselAdapter.OnImageDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
                likeState = sharedPreferences.getString("moment_like_" + postId, "");
                if (!likeState.equals("liked")){
                    likeIcon.setImageResource(R.drawable.like_fill);
                    likeCount++;
                    if (likeCount > 1){
                        likeCountView.setText(String.valueOf(likeCount) + " " + MomentCarouselRepostedDetailActivity.this.getString(R.string.holder_likes));
                    }else if (likeCount > 0){
                        likeCountView.setText(String.valueOf(likeCount) + " " + MomentCarouselRepostedDetailActivity.this.getString(R.string.holder_like));
                    }else {
                        likeCountView.setVisibility(View.GONE);
                    }
                    Intent likeIntent = new Intent(MomentCarouselRepostedDetailActivity.this, MomentLikeService.class);
                    likeIntent.putExtra("post_id", postId); likeIntent.putExtra("post_owner", owner);
                    likeIntent.putExtra("post_owner_fcm_id", fcmId);
                    // Needs postPicture to parse to at least one image.
                    likeIntent.putExtra("post_picture", MomentCarouselRepostedDetailActivity.this.parseImageList(postPicture).get(0));
                    likeIntent.putExtra("post_type", "CAROUSEL");
                    MomentCarouselRepostedDetailActivity.this.startService(likeIntent);
                }
                doubleTapAnim.setVisibility(View.VISIBLE);
                doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this ,R.anim.scale1));
                // After 500 ms the shrink animation starts and the overlay is hidden at once.
                new Handler().postDelayed(() -> {
                    doubleTapAnim.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this ,R.anim.scale2));
                    doubleTapAnim.setVisibility(View.GONE);
                }, 500);
            }
        };
        carouselAdapter = new ImageCarouselAdapter(this, null, carouselImages, 1, this, listener);

        // The bookmark control is shown only to viewers who do not own the post.
        if (!owner.equals(session.getUserId())){
            bookmarkIcon.setVisibility(View.VISIBLE);
            // The starting icon reflects BookmarkStore, not any state held by this screen.
            if (BookmarkStore.isPostBookmarked(this, postId)){
                bookmarkIcon.setImageResource(R.drawable.save_fill);
            }else {
                bookmarkIcon.setImageResource(R.drawable.save_outline);
            }
            bookmarkIcon.setOnClickListener(v -> {
                // Each click re-reads BookmarkStore and sends the opposite action: SAVE_MOMENT
                // when not bookmarked, UNSAVE_MOMENT when bookmarked. The icon changes before the
                // task runs.
                if (!BookmarkStore.isPostBookmarked(MomentCarouselRepostedDetailActivity.this, postId)){
                    bookmarkIcon.setImageResource(R.drawable.save_fill);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this, R.anim.like_animation));
                    // The save banner is shown only if it is not already up, so a second save
                    // within its 4000 ms life does not start another show and hide.
                    if (savePostDialog.getVisibility() != View.VISIBLE){
                        savePostDialog.setVisibility(View.VISIBLE);
                        savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this, R.anim.save_post_show));
                        new Handler().postDelayed(() -> {
                            savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this, R.anim.save_post_hide));
                            savePostDialog.setVisibility(View.GONE);
                        }, 4000);
                    }
                    SaveMomentService.startSaveTask(MomentCarouselRepostedDetailActivity.this, postId, "SAVE_MOMENT");
                }else {
                    bookmarkIcon.setImageResource(R.drawable.save_outline);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this, R.anim.like_animation));
                    SaveMomentService.startSaveTask(MomentCarouselRepostedDetailActivity.this, postId, "UNSAVE_MOMENT");
                }
            });
        }else {
            bookmarkIcon.setVisibility(View.GONE);
        }

        // The banner's link opens the saved-posts list.
        savePostDialogOpen.setOnClickListener(v -> {
            this.startActivity(new Intent(MomentCarouselRepostedDetailActivity.this, SavedMomentActivity.class));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupStickerInput(){
        ImageView inputSticker = findViewById(R.id.inputSticker);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        inputSticker.setOnClickListener(v -> {
            // The keyboard is hidden first, and the 100 ms delay below lets it close before the
            // panel is shown.
            View currentFocusView = this.getCurrentFocus();
            if (currentFocusView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
            new Handler().postDelayed(() -> {
                if (stickerInputContainer.getVisibility() == View.GONE){
                    stickerInputContainer.setVisibility(View.VISIBLE);
                    // Opening the panel clears the reply-to-comment flag and hides the reply
                    // indicator.
                    isReplyingToComment = false;
                    replyingTitle.setText("");
                    replyingIndicator.setVisibility(View.GONE);
                }else {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });
        // Touching the comment box closes the panel; returning false lets the EditText still take
        // focus and place the cursor.
        commentInput.setOnTouchListener((v, event) -> {
            stickerInputContainer.setVisibility(View.GONE);
            return false;
        });
    }

    /**
     * matchingFollowings starts as a copy of all followings and is the list the adapter holds.
     * filterMentions must therefore refill it in place; a new list object would not reach the
     * adapter.
     */
    private void setupMentionList(){
        followings = followingStore.getFollowingList();

        matchingFollowings = new ArrayList<>();
        matchingFollowings.addAll(followings);

        mentionAdapter = new MentionListAdapter(this, matchingFollowings);
        RecyclerView.LayoutManager mentionLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mentionLayoutManager).setOrientation(RecyclerView.VERTICAL);
        mentionList.setLayoutManager(mentionLayoutManager);
        mentionList.setItemAnimator(new DefaultItemAnimator());
        mentionList.setAdapter(mentionAdapter);
    }

    /**
     * Loads the next batch of comments when the viewport's bottom comes within 100 px of
     * mainBody's height. With an 1800 px viewport and a 5000 px body, this fires at scrollY 3100
     * or more.
     */
    private void setupScrollListener(){
        // commentProgress is assigned here, and loadMoreComments relies on it.
        commentProgress = (ProgressBar) findViewById(R.id.commentProgress);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        RelativeLayout mainBody = findViewById(R.id.mainBody);
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            Log.e("moment.detail", String.valueOf(v.getMeasuredHeight() + scrollY) + "/" + String.valueOf(mainBody.getHeight() - mainBody.getWidth()));
            // Every scroll event in that zone calls loadMoreComments; its isLoadingComments guard
            // keeps overlapping calls from moving a second batch.
            if (scrollY + v.getMeasuredHeight() >= mainBody.getHeight() - 100){
                loadMoreComments();
            }
        });
    }

    /**
     * After a 1 s delay, moves up to ten comments from pendingComments to the end of comments. It
     * does nothing while a move is pending or when none are waiting.
     */
    private void loadMoreComments(){
        if (!isLoadingComments){
            if (pendingComments.size() > 0){
                isLoadingComments = true;
                commentProgress.setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    int i = comments.size();
                    int j;
                    // j is the last index of the batch: size - 1 when fewer than ten wait,
                    // otherwise 9.
                    j = pendingComments.size() < 10 ? pendingComments.size() - 1 : 10 -1;
                    // Indices are walked from high to low so each remove leaves the lower indices
                    // valid. The batch therefore lands in reverse order: with pending p0..p14,
                    // comments gains p9..p0 and pending keeps p10..p14.
                    for (int c = j; c >= 0; c--){
                        MomentComment item = pendingComments.get(c);
                        comments.add(item);
                        pendingComments.remove(c);
                    }
                    // i is the size before the move, so the notified range is exactly the appended
                    // items.
                    commentAdapter.notifyItemRangeInserted(i, comments.size() - i);
                    isLoadingComments = false;
                    // The spinner stays up while comments are still pending.
                    if (pendingComments.size() == 0){
                        commentProgress.setVisibility(View.GONE);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Fetches all comments for the post in one signed POST. The response sets the verified badge,
     * the picture frame and the comment-disabled state, and queues the comments. Success and error
     * both then call setupStickerPanel, so the sticker panel is built only after this request ends
     * either way.
     */
    private void loadComments(){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/get_moment_comment.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray comment = jsonObject.getJSONArray("moment_comment");
                        // getString throws when a key is missing; the catch below skips the rest
                        // of the parsing but still refreshes the list and builds the sticker
                        // panel.
                        String verifiedUser = jsonObject.getString("owner_verified");
                        if (verifiedUser.equals("1")){
                            verifiedBadge.setVisibility(View.VISIBLE);
                        }else {
                            verifiedBadge.setVisibility(View.GONE);
                        }
                        String pictureFrameName = jsonObject.getString("picture_frame");
                        if (pictureFrameName.length() > 0){
                            Picasso.with(MomentCarouselRepostedDetailActivity.this).load("https://social.example/app/display_picture_frame/" + pictureFrameName).into(profileFrame);
                        }
                        String commentDisabled = jsonObject.getString("comment_disabled");
                        // "1" swaps the comment input for the disabled message, and none of the
                        // returned comments are queued.
                        if (commentDisabled.equals("1")){
                            LinearLayout commentDisabledMessage = findViewById(R.id.commentDisabled);
                            LinearLayout commentInputLayout = findViewById(R.id.commentInputContainer);
                            commentDisabledMessage.setVisibility(View.VISIBLE);
                            commentInputLayout.setVisibility(View.GONE);
                        }else {
                            if (comment.length() > 0){
                                FeedJsonMapper commentParser = new FeedJsonMapper(MomentCarouselRepostedDetailActivity.this);
                                for (int i = 0; i < comment.length(); i++){
                                    JSONObject commentJsonObject = comment.getJSONObject(i);
                                    MomentComment momentComment = commentParser.parseMomentComment(commentJsonObject);
                                    pendingComments.add(momentComment);
                                }
                                int j;
                                // Shows at most the first 25 comments, and the spinner only when
                                // more than 25 came back, so the rest arrive through scrolling.
                                j = pendingComments.size() <= 25 ? pendingComments.size() : 25;
                                if (pendingComments.size() > 25){
                                    commentProgress = findViewById(R.id.commentProgress);
                                    commentProgress.setVisibility(View.VISIBLE);
                                }
                                // Moved from high to low index as in loadMoreComments, so 30
                                // fetched comments leave c24..c0 shown and c25..c29 pending.
                                for (int k = j - 1; k >= 0; k--){
                                    MomentComment item = pendingComments.get(k);
                                    comments.add(item);
                                    pendingComments.remove(k);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A full refresh, because the items above were added without per-item
                    // notifications.
                    MomentCarouselRepostedDetailActivity.this.runOnUiThread(() -> commentAdapter.notifyDataSetChanged());

                    setupStickerPanel();
                }, error -> {
                    // error
                    setupStickerPanel();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // The signature comes from RequestSigner using a fresh timestamp and the session's
                // user name and id; it is built when Volley asks for the body, not when the
                // request is created.
                Map<String,String > params = new HashMap<String, String>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, MomentCarouselRepostedDetailActivity.this.session.getUserName(), MomentCarouselRepostedDetailActivity.this.session.getUserId());
                params.put("user_id", MomentCarouselRepostedDetailActivity.this.session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("key_owner", MomentCarouselRepostedDetailActivity.this.session.getUserId());
                params.put("session_key", MomentCarouselRepostedDetailActivity.this.session.getSessionKey());
                params.put("post_id", postId);
                params.put("post_owner", owner);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void setupCommentInput(){
        // Comment field
        ImageView commentPicture = (ImageView) findViewById(R.id.comment_picture);
        if (session.getDisplayPicture().length() > 0){
            Picasso.with(this).load("https://social.example/app/display_picture/" + session.getDisplayPicture()).placeholder(R.drawable.loading_image).into(commentPicture);
        }
        ImageView sendCommentButton = (ImageView) findViewById(R.id.send_comment_button);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text hides the sticker panel and shows the send button. An empty box hides
                // both the send button and the mention list.
                if (s.toString().length() > 0){
                    stickerInputContainer.setVisibility(View.GONE);
                    sendCommentButton.setVisibility(View.VISIBLE);
                    // extractMentionQuery returns the trailing "@word" being typed, or "" when the
                    // caret text does not end in one; the '@' is stripped before filtering.
                    String mention = extractMentionQuery(s.toString());
                    if (mention.length() > 0){
                        filterMentions(mention.replace("@", ""));
                    }else {
                        mentionList.setVisibility(View.GONE);
                    }
                }else {
                    mentionList.setVisibility(View.GONE);
                    sendCommentButton.setVisibility(View.GONE);
                }
            }
        });
        // RecyclerView
        commentList = (RecyclerView) findViewById(R.id.recycler_view_comment);
        // The lists are created here, before loadComments below and before onCreate attaches the
        // scroll listener, so neither can see them unset.
        comments = new ArrayList<>();
        pendingComments = new ArrayList<>();
        // The third argument tells the adapter whether the viewer owns the post.
        commentAdapter = new CommentAdapter(this, comments, session.getUserId().equals(owner));

        RecyclerView.LayoutManager commentLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) commentLayoutManager).setOrientation(RecyclerView.VERTICAL);
        commentList.setLayoutManager(commentLayoutManager);
        commentList.setItemAnimator(new DefaultItemAnimator());
        commentList.setAdapter(commentAdapter);
        commentList.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), commentList, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MomentComment comment = comments.get(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Runs last, after the adapter and both lists exist, because its response writes into
        // them.
        loadComments();
    }

    /**
     * Sizes the sticker panel to half of (screen height - 100), e.g. 910 px on a 1920 px screen.
     * It then binds an empty id list to the pager and loads the purchased stickers into it.
     */
    private void setupStickerPanel(){
        TextView shopButton = findViewById(R.id.shop_button);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        View stickerContainer = findViewById(R.id.stickerInputContainer);
        stickerContainer.getLayoutParams().height = (height - 100) / 2;
        stickerTab = (TabLayout)findViewById(R.id.sticker_tab);
        stickerStatusContainer = (RelativeLayout) findViewById(R.id.sticker_status_container);

        // Sticker pager
        stickerIds = new ArrayList<>();

        stickerPager = (ViewPager) findViewById(R.id.sticker_view_pager);

        stickerAdapter = new StringPagerAdapter(this.getSupportFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerAdapter);
        loadStickers();

        shopButton.setOnClickListener(v -> {
            Intent intent = new Intent(MomentCarouselRepostedDetailActivity.this, SestycShopActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Shows the status area with its spinner and hides the pager while the request runs.
     * toggleStickerLoading flips the spinner, so it is called once here and once in each response
     * path.
     */
    private void loadStickers(){
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);
        toggleStickerLoading();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://social.example/app/get_purchased_sticker_script.php",
                response -> {
                    // Parse data
                    toggleStickerLoading();
                    try {
                        // The response is a JSON array of objects with "sticker_id" and
                        // "sticker_thumbnail". Each one adds an id and a tab in the same order,
                        // keeping tab i and page i in step.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject =  jsonArray.getJSONObject(i);
                                String id = jsonObject.getString("sticker_id");
                                String thumbnail = jsonObject.getString("sticker_thumbnail");
                                stickerIds.add(id);
                                stickerPager.setVisibility(View.VISIBLE);
                                stickerStatusContainer.setVisibility(View.GONE);
                                stickerTab.addTab(stickerTab.newTab().setCustomView(createStickerView("https://social.example/app/stickers/" + thumbnail)));
                            }
                        }else {
                            // An empty array shows the empty message instead of the pager.
                            showStickerEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // After parsing, the adapter is refreshed so the pages match stickerIds. Tabs
                    // and pages are then linked both ways: selecting a tab moves the pager, and
                    // settling on a page selects the tab.
                    runOnUiThread(() -> {
                        stickerAdapter.notifyDataSetChanged();
                        stickerPager.setCurrentItem(0);
                        stickerTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

                            @Override
                            public void onTabSelected(TabLayout.Tab tab) {
                                stickerPager.setCurrentItem(tab.getPosition());
                            }

                            @Override
                            public void onTabUnselected(TabLayout.Tab tab) {

                            }

                            @Override
                            public void onTabReselected(TabLayout.Tab tab) {
                            }
                        });

                        stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override public void onPageScrolled(int position, float scrollX, int scrollY){}

                            @Override public void onPageSelected(int scrollX) {
                                TabLayout.Tab tab = stickerTab.getTabAt(scrollX);
                                tab.select();
                            }

                            @Override public void onPageScrollStateChanged(int state){}
                        });
                    });
                },
                error -> {
                    // On a network error the spinner goes off and the empty message is shown.
                    toggleStickerLoading();
                    showStickerEmpty();
                }) {

            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Builds a tab icon of 80 by 80; FrameLayout.LayoutParams take raw pixels, not dp.
     */
    private View createStickerView(String url){
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(80, 80);  // Width, height
        imageView.setLayoutParams(layoutParams);
        Picasso.with(this).load(url).into(imageView);
        return imageView;
    }

    /**
     * Flips the spinner between shown and hidden and always hides the empty message.
     */
    private void toggleStickerLoading(){
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView emptyView = findViewById(R.id.sticker_empty);
        emptyView.setVisibility(View.GONE);
        if (progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the spinner but flips the empty message, so two calls in a row hide it again.
     */
    private void showStickerEmpty(){
        TextView emptyView = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        progressBar.setVisibility(View.GONE);
        if (emptyView.getVisibility() != View.VISIBLE){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private String substringRange(int startIndex, int endIndex, String description){
        String newDescription = "";
        for (int i = startIndex; i < endIndex + 1; i++){
            newDescription = newDescription + String.valueOf(description.charAt(i));
        }
        return newDescription;
    }

    /**
     * Returns the index just before the first space or newline at or after startIndex, or the last
     * index when none follows. For "#tag more" from 0 it returns 3. The i != 0 test keeps a space
     * at index 0 from yielding -1.
     */
    private int findTagEnd(String description, int startIndex){
        for (int i = startIndex; i < description.length(); i++){
            if (String.valueOf(description.charAt(i)).equals(" ") && i != 0){
                return i - 1;
            }else if (String.valueOf(description.charAt(i)).equals("\n") && i != 0){
                return i - 1;
            }else if (i == description.length() - 1){
                return i;
            }
        }
        return description.length() - 1;
    }

    private int countTags(String description){
        int count = 0;
        for (int i = 0; i < description.length(); i++){
            if (String.valueOf(description.charAt(i)).equals("#")){
                count++;
            }else if (String.valueOf(description.charAt(i)).equals("@")){
                if (i + 1 < description.length()){
                    if (String.valueOf(description.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")){
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private ClickableSpan createTagSpan(String substring){
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (String.valueOf(substring.charAt(0)).equals("#")){
                    Intent intent = new Intent(MomentCarouselRepostedDetailActivity.this, HastagActivity.class);
                    intent.putExtra("hastag", substring);
                    startActivity(intent);
                }else if (String.valueOf(substring.charAt(0)).equals("@")){
                    String name = substring.replace(" ", "").replace("@", "");
                    if (!name.equals(session.getUserName()) && name.matches("[a-zA-Z0-9._@]*")){
                        Intent nameIntent = new Intent(MomentCarouselRepostedDetailActivity.this, LoadProfileActivity.class);
                        nameIntent.putExtra("USER_NAME", name);
                        startActivity(nameIntent);
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link colour from the super call but drops the underline.
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Opens the editor with the post and repost fields; request code 1 is the one onActivityResult
     * checks.
     */
    private void openPostEditor(){
        Intent intent = new Intent(MomentCarouselRepostedDetailActivity.this, PostEditorRepostedCarouselActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("postImage", postPicture);
        intent.putExtra("postDescription", postDescription);
        intent.putExtra("displayPicture", displayPicture);
        intent.putExtra("displayName", displayName);
        intent.putExtra("postLink", postLink);
        intent.putExtra("reposted_post_id", repostedPostId);
        intent.putExtra("reposted_post_user_id", repostedPostUserId);
        intent.putExtra("reposted_post_user_name", repostedPostUserName);
        intent.putExtra("is_edited", isEdited);
        startActivityForResult(intent, 1);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String modifiedPostDescription = intent.getStringExtra("post_description");
                // Only the description view is refreshed, using TextFormatter to turn the returned
                // stored text into display text.
                descriptionView.setText(TextFormatter.toDisplayText(modifiedPostDescription));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_carousel_reposted_detail_new);
        // Order matters: initViews creates the fields and carousel adapter that populateViews
        // uses, and populateViews creates the comment lists before the scroll listener can call
        // loadMoreComments.
        initViews();
        populateViews();
        ImageView actionBarBack = findViewById(R.id.actionBarBack);
        actionBarBack.setOnClickListener(v -> {
            onBackPressed();
        });
        setupMentionList();
        setupScrollListener();
    }

    /**
     * A stored dark-mode preference wins. Otherwise only an app-wide default of MODE_NIGHT_YES
     * gives the dark theme; every other default mode gives the light one.
     */
    private void applyTheme(){
        // Load preference
        SessionManager session = new SessionManager(this);
        if (session.isDarkModeEnabled()){
            this.setTheme(R.style.AppThemeNoActionBarDark);
        }else {
            // Fallback to system default
            int systemMode = AppCompatDelegate.getDefaultNightMode();
            if (systemMode == AppCompatDelegate.MODE_NIGHT_YES){
                this.setTheme(R.style.AppThemeNoActionBarDark);
            }else {
                this.setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // activeActivity is set when the screen is paused, not when it resumes.
        activeActivity = this;
        super.onPause();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // True when the screen last saw the post as not liked and did not like it itself. The first
        // call compares against the value loaded in initViews.
        boolean prevIsLike = !likeState.equals("liked") && !isLiked;
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        // From here isLiked follows the store, so a like stored elsewhere makes like() treat the
        // post as liked by this user.
        likeState = sharedPreferences.getString("moment_like_" + postId, "");
        isLiked = likeState.equals("liked");
        if (likeState.equals("liked")){
            // Only the text is bumped, not likeCount. With likeCount 4 and a like stored elsewhere
            // since the last check, it shows "5 likes"; with 0 it shows "1 like".
            if (prevIsLike){
                TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
                if (likeCount + 1 > 1){
                    likeCountDisplay.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_likes));
                }else {
                    likeCountDisplay.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_like));
                }
            }
            likeIcon.setImageResource(R.drawable.like_fill);
        }else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }
    }

    @SuppressLint("SetTextI18n")
    public void like(View v){
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        likeState = sharedPreferences.getString("moment_like_" + postId, "");
        if (likeState.equals("liked")){
            // An owner whose like is stored cannot unlike from here; the tap opens the list of
            // likers instead.
            if (isOwner){
                if (likeCount > 0){
                    openLikeList();
                }
            }else {
                if (likeCount > 0){
                    if (isLiked){
                        likeIcon.setImageResource(R.drawable.like_outline);
                        likeIcon.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this ,R.anim.like_animation));
                        // The text shows the count after the decrement that follows: 3 becomes "2
                        // likes", 2 becomes "1 like", and 1 hides the counter.
                        if (likeCount - 1 > 1){
                            likeCountView.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_likes));
                        }else if (likeCount - 1 == 1){
                            likeCountView.setText(String.valueOf(likeCount - 1) + " " + getString(R.string.holder_like));
                        }else {
                            likeCountView.setVisibility(View.GONE);
                        }
                        likeCount--;
                        Intent intent = new Intent(this, MomentUnlikeService.class);
                        intent.putExtra("post_id", postId);
                        intent.putExtra("post_type", "CAROUSEL");
                        startService(intent);
                        // Clearing isLiked keeps a repeat tap from sending a second unlike while
                        // the store still says "liked".
                        isLiked = false;
                    }
                }
            }
        }else {
            if (!isLiked){
                likeIcon.setImageResource(R.drawable.like_fill);
                likeIcon.startAnimation(AnimationUtils.loadAnimation(MomentCarouselRepostedDetailActivity.this ,R.anim.like_animation));
                // The counter is made visible again since a count of zero may have hidden it.
                likeCountView.setVisibility(View.VISIBLE);
                // likeCount 2 shows "3 likes" before being raised to 3; isLiked is then set, so a
                // second tap while the store lacks "liked" does nothing.
                if (likeCount + 1 > 1){
                    likeCountView.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_likes));
                }else {
                    likeCountView.setText(String.valueOf(likeCount + 1) + " " + getString(R.string.holder_like));
                }
                likeCount++;
                Intent intent = new Intent(this, MomentLikeService.class);
                intent.putExtra("post_id", postId); intent.putExtra("post_owner", owner);
                intent.putExtra("post_owner_fcm_id", fcmId);
                // Needs postPicture to parse to at least one image.
                intent.putExtra("post_picture", parseImageList(postPicture).get(0));
                intent.putExtra("post_type", "CAROUSEL");
                startService(intent);
                isLiked = true;
            }
        }
    }

    private void openLikeList(){
        Intent intent = new Intent(this, MomentLikeActivity.class);
        intent.putExtra("post_id", postId);
        startActivity(intent);
    }

    public void send_comment(View v){
        // Sends the typed text when it is non-empty and not exactly one space; text such as two
        // spaces still passes. It stores the text in its saved form, clears the box, hides the
        // keyboard and posts it as a comment or a reply.
        EditText commentInput = (EditText) findViewById(R.id.comment_input);
        String content = commentInput.getText().toString();
        if (!content.equals("") && !content.equals(" ") && content.length() > 0){
            // From here content is in stored form; the post methods turn it back with
            // TextFormatter.toDisplayText for the local copy.
            content = TextFormatter.toStoredText(content);
            commentInput.setText("");
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            // At most one reply flag is set, since each reply handler clears the other.
            if (isReplyingToComment){
                postReplyToComment(content);
            }else if (isReplyingToReply){
                postReplyToReply(content);
            }else {
                postComment(content);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCommentReplyClicked(int position){
        stickerInputContainer.setVisibility(View.GONE);
        isReplyingToComment = true;
        isReplyingToReply = false;
        MomentComment comment = comments.get(position);
        replyCommentPosition = position;
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingTitle.setText(getString(R.string.replying) + " " + comment.getDisplayName());
        replyingClose.setOnClickListener(view -> {
            isReplyingToComment = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });
        EditText commentInput = (EditText) findViewById(R.id.comment_input);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput( InputMethodManager.SHOW_FORCED,0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onReplyClicked(int subPosition, int position){
        stickerInputContainer.setVisibility(View.GONE);
        isReplyingToReply = true;
        isReplyingToComment = false;
        replyCommentPosition = position;
        replySubPosition = subPosition;
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingTitle.setText(getString(R.string.replying) + " " + comments.get(position).getCommentReplies().get(subPosition).getDisplayName());
        replyingClose.setOnClickListener(view -> {
            isReplyingToReply = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });
        EditText commentInput = (EditText) findViewById(R.id.comment_input);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput( InputMethodManager.SHOW_FORCED,0);
    }

    @Override
    public void onStickerSelected(String stickerId){
        stickerInputContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/moment_carousel_reposted_comment_sticker_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            MomentComment comment = new MomentComment();
                            comment.setCommentId(jsonObject.getString("comment_id"));
                            comment.setUserId(session.getUserId());
                            comment.setDisplayName(session.getDisplayName());
                            comment.setDisplayPicture(session.getDisplayPicture());
                            comment.setComment(getString(R.string.sticker_coment_message));
                            comment.setCommentSticker(stickerId);
                            comment.setCommentType(102);
                            comments.add(comment);
                            commentAdapter.notifyItemInserted(comments.size() - 1);
                            showCommentSent();
                        }else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                }, error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentError();
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String > params = new HashMap<String, String>();
                long timestamp = System.currentTimeMillis();
                new SimpleDateFormat("hh:mm a").format(timestamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                // The server gets the message in stored form while the local copy keeps the plain
                // resource string.
                params.put("comment_message", TextFormatter.toStoredText(getString(R.string.sticker_coment_message)));
                params.put("comment_sticker", stickerId);
                params.put("fcm_id", fcmId);
                params.put("owner", owner);
                params.put("post_picture", postPicture);
                return params;
            }
        };
        // A 24-hour timeout in milliseconds with zero retries means a slow POST is never resent by
        // Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    private void showCommentError(){
        Toast.makeText(this, getString(R.string.unable_to_send_comment), Toast.LENGTH_LONG).show();
    }

    private void showCommentSent(){
        Toast.makeText(this, getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a top-level comment. On result 1 it appends a local copy using the server's comment
     * id, verified flag and picture frame, and hides the send button.
     */
    private void postComment(String comment){
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/moment_carousel_reposted_comment_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            MomentComment newComment = new MomentComment();
                            newComment.setCommentId(jsonObject.getString("comment_id"));
                            newComment.setUserId(session.getUserId());
                            newComment.setDisplayName(session.getDisplayName());
                            newComment.setDisplayPicture(session.getDisplayPicture());
                            newComment.setComment(TextFormatter.toDisplayText(comment));
                            newComment.setUserVerified(jsonObject.getInt("verified") == 1);
                            newComment.setPictureFrame(jsonObject.getString("picture_frame"));
                            ImageView sendComment = (ImageView) findViewById(R.id.send_comment_button);
                            sendComment.setVisibility(View.GONE);
                            // Commit to recycler view
                            comments.add(newComment);
                            commentAdapter.notifyItemInserted(comments.size() - 1);
                            showCommentSent();
                        }else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String > params = new HashMap<String, String>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", comment);
                params.put("fcm_id", fcmId);
                params.put("owner", owner);
                params.put("post_picture", postPicture);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Clears the reply state before the request so the indicator closes at once. The target
     * comment and its reply list are captured now, so the response appends to that object.
     */
    private void postReplyToComment(String comment){
        progressBar.setVisibility(View.VISIBLE);
        isReplyingToComment = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        MomentComment momentComment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> momentCommentReplies = momentComment.getCommentReplies();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/reply_comment_carousel_reposted_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            MomentCommentReply commentItem = new MomentCommentReply();
                            commentItem.setUserId(session.getUserId());
                            commentItem.setDisplayName(session.getDisplayName());
                            commentItem.setDisplayPicture(session.getDisplayPicture());
                            commentItem.setCommentReply(TextFormatter.toDisplayText(comment));
                            commentItem.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            commentItem.setUserVerified(jsonObject.getInt("verified") == 1);
                            commentItem.setPictureFrame(jsonObject.getString("picture_frame"));
                            momentCommentReplies.add(commentItem);
                            // The same list object is set back after the append.
                            momentComment.setCommentReplies(momentCommentReplies);
                            commentAdapter.notifyItemChanged(replyCommentPosition);
                            showCommentSent();
                        }else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String > params = new HashMap<String, String>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", momentComment.getCommentId());
                params.put("comment_owner", momentComment.getUserId());
                params.put("comment_reply", comment);
                params.put("post_id", postId);
                params.put("post_picture", postPicture);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Same as postReplyToComment but also sends reply_comment_owner, the user id of the reply
     * being answered. The new reply is appended to the parent comment's reply list, not nested
     * under that reply.
     */
    private void postReplyToReply(String comment){
        progressBar.setVisibility(View.VISIBLE);
        isReplyingToReply = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        MomentComment momentComment = comments.get(replyCommentPosition);
        ArrayList<MomentCommentReply> momentCommentReplies = momentComment.getCommentReplies();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/reply_comment_reply_carousel_reposted_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            MomentCommentReply commentItem = new MomentCommentReply();
                            commentItem.setUserId(session.getUserId());
                            commentItem.setDisplayName(session.getDisplayName());
                            commentItem.setDisplayPicture(session.getDisplayPicture());
                            commentItem.setCommentReply(TextFormatter.toDisplayText(comment));
                            commentItem.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            commentItem.setUserVerified(jsonObject.getInt("verified") == 1);
                            commentItem.setPictureFrame(jsonObject.getString("picture_frame"));
                            momentCommentReplies.add(commentItem);
                            momentComment.setCommentReplies(momentCommentReplies);
                            commentAdapter.notifyItemChanged(replyCommentPosition);
                            showCommentSent();
                        }else {
                            showCommentError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentError();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            showCommentError();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String > params = new HashMap<String, String>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_id", momentComment.getCommentId());
                params.put("comment_owner", momentComment.getUserId());
                params.put("comment_reply", comment);
                // replyCommentPosition and replySubPosition are read when Volley builds the body.
                params.put("reply_comment_owner", comments.get(replyCommentPosition).getCommentReplies().get(replySubPosition).getUserId());
                params.put("post_id", postId);
                params.put("post_picture", postPicture);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Returns the index of the last '@', or 0 when there is none, so "no '@'" and "'@' at index 0"
     * look the same; insertMention treats both by replacing the whole text.
     */
    private int findLastAtIndex(String text){
        for (int i = text.length() - 1; i >= 0; i--){
            if (String.valueOf(text.charAt(i)).equals("@")){
                return i;
            }
        }
        return 0;
    }

    private String extractMentionQuery(String text){
        String mentionQuery = "";
        if (text.contains("@")){
            int i = text.length() - 1;
            while (i >= 0){
                if (String.valueOf(text.charAt(i)).matches("[a-zA-Z0-9._@]*")){
                    mentionQuery = String.valueOf(text.charAt(i)) + mentionQuery;
                    if (String.valueOf(text.charAt(i)).equals("@")){
                        if (i - 1 >= 0){
                            if (String.valueOf(text.charAt(i - 1)).matches("[a-zA-Z0-9._@]*")){
                                mentionQuery = "";
                            }
                        }
                        i = -1;
                    }
                    i--;
                }else {
                    i = -1;
                    mentionQuery = "";
                }
            }
        }
        return mentionQuery;
    }

    /**
     * Refills the adapter's list in place with followings whose user name contains the query,
     * case-sensitive. An empty query, from a lone "@", matches everyone.
     */
    private void filterMentions(String query){
        matchingFollowings.clear();
        for (int i = 0; i < followings.size(); i++){
            if (followings.get(i).getUserName().contains(query)){
                matchingFollowings.add(followings.get(i));
            }
        }
        mentionAdapter.notifyDataSetChanged();

        if (matchingFollowings.size() > 0){
            mentionList.setVisibility(View.VISIBLE);
        }else {
            mentionList.setVisibility(View.GONE);
        }
    }

    private void insertMention(String currentText, String mentionText){
        int position = findLastAtIndex(currentText);
        String newText;
        if (position > 0)
            newText = currentText.substring(0, position);
        else
            newText = "";
        newText += mentionText;
        commentInput.setText(newText);
        // The caret is moved to the end so typing continues after the mention.
        commentInput.setSelection(newText.length());
        mentionList.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteTagRequested(String displayText) {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onExitConfirmed(){
        // deleteCommentPosition was set by onDeleteCommentClicked before the dialog opened.
        MomentComment momentComment = comments.get(deleteCommentPosition);
        // The response removes at deleteCommentPosition as it stands when the response arrives,
        // then refreshes the whole list.
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://social.example/app/apis/android/moments/delete_moment_comment_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    //success
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            comments.remove(deleteCommentPosition);
                            commentAdapter.notifyDataSetChanged();
                            Toast.makeText(this, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            //error
            Toast.makeText(this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String > params = new HashMap<String, String>();
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("comment_id", momentComment.getCommentId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        requestQueue.add(stringRequest);
    }

    private void openOwnerProfile(){
        // Repeats the owner check made by the click listener that calls it.
        if (!owner.equals(session.getUserId())){
            Intent intent = new Intent(this, OtherProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("user_id", owner);
            intent.putExtra("display_name", displayName);
            intent.putExtra("display_picture", displayPicture);
            startActivity(intent);
        }
    }

    @Override
    public void onShareClicked() {
        Intent intent = new Intent(this, SharePostActivity.class);
        intent.putExtra("postUserId", owner);
        intent.putExtra("postDisplayName", displayName);
        intent.putExtra("postDisplayPicture", displayPicture);
        intent.putExtra("postId", postId);
        intent.putExtra("postPicture", parseImageList(postPicture).get(0));
        intent.putExtra("postType", 103);
        startActivity(intent);
    }

    public void optionButton(View view) {
        // Passes this activity, which implements PostOptionsDialog.PostOptionsListener, so the
        // dialog's choices land in the callbacks below.
        Dialog dialog = new PostOptionsDialog(this, isOwner, postId, false, false, false);
        // The dialog is shown only when it has a window; the transparent background leaves only
        // the dialog's own layout visible.
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onReportClicked() {
        showPostDialog();
    }

    @Override
    public void onEditClicked() {
        this.openPostEditor();
    }

    @Override
    public void onCopyLinkRequested(String link) {
        // Puts the link on the clipboard as plain text labelled "Post link" and confirms with a
        // toast.
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Post link", link);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(this, this.getString(R.string.link_copied), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShareText(String text) {
        // Opens the system chooser for plain-text sharing with no title.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onArchivePost(String postId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://social.example/app/apis/android/moments/archive_moment_script.php",
                response -> {
                    Log.e("archive_tag", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int result = jsonObject.getInt("result");
                        if (result == 1){
                            Toast.makeText(this, this.getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(this, this.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, this.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(this, this.getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                String timeStamp = RequestSigner.createTimeStamp();
                String signature = RequestSigner.createSignature(timeStamp, session.getUserName(), session.getUserId());
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(86400000, 0,
                1.0f));
        queue.add(request);
    }

    @Override
    public void onUserSelected(String userName) {
        // The trailing space ends the mention. When the text watcher runs on the new text,
        // extractMentionQuery meets the space first and returns "", so the list stays hidden.
        String newUserName = "@" + userName + " ";
        String currentText = commentInput.getText().toString();
        insertMention(currentText, newUserName);
    }

    @Override
    public void onDeleteCommentClicked(int commentPosition) {
        deleteCommentPosition = commentPosition;
        String deleteCommentTitle = getString(R.string.delete_comment_title);
        String deleteCommentMessage = getString(R.string.delete_comment_message);
        Dialog dialog = new DeleteCommentDialog(MomentCarouselRepostedDetailActivity.this, deleteCommentTitle, deleteCommentMessage);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    private void showPostDialog(){
        // Opens the report dialog for this post with the same transparent-window handling as the
        // other dialogs.
        Dialog dialog = new ReportPostDialog(this, postId);
        if (dialog.getWindow() != null){
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }
}
