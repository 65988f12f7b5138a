/*
 * Shows one reposted moment: poster, image or looping video, a description with clickable hashtags
 * and @mentions, a link button, like and bookmark state, and a comment thread with replies,
 * sticker comments and @mention suggestions. onCreate fills fields from the launching intent and
 * shared preferences. setupComments then fires loadComments, whose response fills the first page
 * of comments, may auto-start the video, and only then builds the sticker tabs. Fetched comments
 * wait in pendingComments and move into comments 25 at first, then 10 per scroll near the bottom.
 * Comment, reply, delete and archive calls are Volley POSTs signed with RequestSigner; successful
 * responses patch the local lists instead of reloading.
 */
package com.daltetec.sestyc.Moments;

import android.annotation.SuppressLint;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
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

import androidx.annotation.NonNull;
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
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.HastagActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import app.adapter.StringPagerAdapter;
import app.sticker.StickerListFragment;
import com.daltetec.sestyc.Activities.Settings.SavedMomentActivity;
import com.daltetec.sestyc.ExoPlayerVideo;
import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.PostEditorRepostedActivity;
import com.daltetec.sestyc.SharePostActivity;
import com.daltetec.sestyc.SquareImageView;
import com.daltetec.sestyc.background_prefetch.ImageCache;
import chat.FriendListAdapter;
import app.adapters2.TaggedPeopleSheet;
import com.daltetec.sestyc.TextFormatter;
import com.daltetec.sestyc.SessionManager;
import app.zoom.ImageZoomHelper;
import app.util.FeedJsonMapper;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.Objects.MomentComment;
import com.daltetec.sestyc.Objects.MomentTaggedPeople;
import app.util.ChatDatabaseHelper;
import com.daltetec.sestyc.dialog.CopyLinkDialog;
import com.daltetec.sestyc.dialog.PostOptionsDialog;
import app.confirm.ReportPostDialog;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.SaveMomentService;
import com.daltetec.sestyc.Services.WatchVideoService;
import com.daltetec.sestyc.Services.RequestSigner;
import com.daltetec.sestyc.NetworkChecker;
import app.adapters2.MentionListAdapter;
import app.adapters2.BookmarkStore;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented callbacks let the comment adapter, delete dialog, post options dialog, mention
 * list, sticker list and copy-link dialog report back into this screen's fields and requests.
 */
public class MomentRepostedDetailActivity extends AppCompatActivity implements CommentAdapter.CommentActionListener, DeleteCommentDialog.DeleteCommentListener, PostActionsHelper.PostActionListener , MentionListAdapter.MentionListener, PostOptionsDialog.PostOptionsListener, StickerListFragment.StickerSelectListener, CopyLinkDialog.CopyLinkListener {

    /**
     * General Information
     */
    String postId, postOwner, displayName, displayPicture, postPicture,
            timeStamp, likeState, ownerFcmId, link, repostedPostId, repostedPostUserId, repostedPostUserName;
    /**
     * Static, so one value is shared by every instance of this activity. onCreate sets it true
     * only when opened with context "my_profile" by the post's owner; like() and optionButton read
     * it.
     */
    public static boolean isOwnPostFromProfile;

    /**
     * likeCount is the number shown on screen and is changed locally on like and unlike.
     * deleteCommentIndex, replyParentIndex and replyIndex carry positions in comments, and in a
     * comment's replies, from an adapter callback to the request it leads to.
     */
    int likeCount, viewCount, deleteCommentIndex, replyParentIndex, replyIndex;

    /**
     * Drives the remaining-time label. updateVideoTimer and onDestroy cancel it and set it to
     * null; startVideoTimer creates a new one when it finds null.
     */
    Timer progressTimer = new Timer();

    /**
     * Comes from the intent and can be null when the extra is absent. setupMentionButton checks
     * for that; isUserTagged does not.
     */
    ArrayList<MomentTaggedPeople> taggedPeople;

    /**
     * Main Elements
     */
    RelativeLayout replyingIndicator, stickerStatusContainer, stickerInputContainer;
    ProgressBar progressBar;
    ViewPager stickerPager;
    TextView postedByText, postedByUserName, replyingTitle;
    ImageView replyingClose, profilePictureFrame, likeIcon, bookmarkIcon, verifiedBadge, doubleTapAnim;
    LinearLayout savePostDialog, repostMark;
    TextView savePostDialogOpen;
    RecyclerView commentRecycler, mentionRecycler;
    MentionListAdapter mentionAdapter;
    View doubleTapArea;
    /**
     * comments backs the adapter. pendingComments holds fetched comments not yet shown;
     * loadComments and loadMoreComments move them across.
     */
    private ArrayList<MomentComment> comments, pendingComments;
    private ProgressBar commentProgress;
    /**
     * Static like isOwnPostFromProfile and set in onCreate; it picks the double-tap target, the
     * view counter, the share type and whether loadComments may auto-play.
     */
    public static boolean hasVideo;
    /**
     * isLiked records likes and unlikes made on this screen alongside likeState from preferences,
     * and like() checks both. loadingMoreComments blocks a second page load while a delayed one is
     * pending.
     */
    boolean isEdited = false, isLiked = false, loadingMoreComments = false;

    EditText commentInput;

    ArrayList<FollowingList> followingList, filteredFollowingList;
    StringPagerAdapter stickerPagerAdapter;
    ArrayList<String> stickerIds;

    String postDescription;
    TextView descriptionView;

    private CommentAdapter commentAdapter;
    ExoPlayer exoPlayer;
    PlayerView playerView;
    TextView videoTimer;
    /**
     * Single slot holding the video length in milliseconds, written when the player reaches READY
     * and read by the timer task and notifyWatchVideo.
     */
    final int[] videoDuration = new int[1];
    /**
     * Read by notifyWatchVideo and updateVideoTimer; updateVideoTimer(true) resets it to 0 after a
     * position jump.
     */
    int playbackPosition;
    /**
     * userSeeked and watchServiceStarted gate notifyWatchVideo. playerPaused and playerBuffering
     * stop timer updates. activityPaused blocks the delayed auto-play and makes onResume reload
     * stickers.
     */
    boolean userSeeked = false, watchServiceStarted = false, playerPaused = false, playerBuffering = false, activityPaused = false;

    TabLayout stickerTabs;
    SessionManager session;
    ChatDatabaseHelper followingRepository;
    /**
     * Pick the branch in send_comment. onCommentReplyClicked sets replyingToReply; onReplyClicked
     * sets replyingToComment. Each clears the other.
     */
    boolean replyingToReply = false, replyingToComment = false;

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView inflate views, or the
        // inflated views will not use it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_reposted_detail_new);

        /**
         * Bind services, views, and retrieve user data
         */
        session = new SessionManager(this);
        // Local store that setupMentionList reads the following list from.
        followingRepository = new ChatDatabaseHelper(this);
        repostMark = findViewById(R.id.repostMark);
        postedByText = findViewById(R.id.postedBy);
        postedByUserName = findViewById(R.id.postedByUserName);
        replyingIndicator = findViewById(R.id.replying_indicator);
        replyingTitle = findViewById(R.id.replying_indicator_title);
        replyingClose = findViewById(R.id.replying_indicator_close);
        profilePictureFrame = findViewById(R.id.profilePictureFrame);
        likeIcon = findViewById(R.id.like_icon);
        bookmarkIcon = findViewById(R.id.bookmark_icon);
        savePostDialog = findViewById(R.id.savePostDialog);
        savePostDialogOpen = findViewById(R.id.savePostDialogOpen);
        progressBar = findViewById(R.id.progressBar);
        verifiedBadge = findViewById(R.id.verified_badge);
        doubleTapArea = findViewById(R.id.doubleTapArea);
        doubleTapAnim = findViewById(R.id.doubleTapAnim);
        mentionRecycler = findViewById(R.id.recyclerView);
        commentInput = findViewById(R.id.comment_input);
        playerView = findViewById(R.id.playerView);
        SharedPreferences sharedPreferences = getSharedPreferences("sestyc", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("user_id", "");
        String userName = sharedPreferences.getString("display_name", "");
        String userProfile = sharedPreferences.getString("display_picture", "");

        /**
         * Retrieve intent data
         */
        final Intent intent = getIntent();
        postId = intent.getStringExtra("post_id");
        postOwner = intent.getStringExtra("owner");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        postPicture = intent.getStringExtra("post_picture");
        // The intent must carry a "context" extra, because equals is called on it directly.
        isOwnPostFromProfile = (intent.getStringExtra("context").equals("my_profile") && session.getUserId().equals(postOwner));
        String postStatus = intent.getStringExtra("status");
        repostedPostId = intent.getStringExtra("reposted_post_id");
        repostedPostUserId = intent.getStringExtra("reposted_post_user_id");
        repostedPostUserName = intent.getStringExtra("reposted_post_user_name");
        isEdited = intent.getBooleanExtra("is_edited", false);
        // Unchecked cast of the serialized list; null when the extra is missing.
        taggedPeople = (ArrayList<MomentTaggedPeople>) intent.getSerializableExtra("tagged_people");
        viewCount = intent.getIntExtra("view_count", 0);

        postDescription = intent.getStringExtra("post_description");
        timeStamp = intent.getStringExtra("time_stamp");
        likeCount = intent.getIntExtra("post_likes", 0);
        int commentCount = intent.getIntExtra("post_comments", 0);
        ownerFcmId = intent.getStringExtra("fcm_id");
        link = intent.getStringExtra("link");

        postedByText.setText(getString(R.string.posted_by) + " ");
        postedByUserName.setText(repostedPostUserName);
        // Tapping the repost mark opens the original poster's profile by id, except when that
        // poster is the viewer.
        repostMark.setOnClickListener(v -> {
            if (!session.getUserId().equals(repostedPostUserId)) {
                Intent i = new Intent(MomentRepostedDetailActivity.this, OtherProfileByIdActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra("user_id", repostedPostUserId);
                startActivity(i);
            }
        });
        /**
         * Play Video
         */
        if ((intent.getStringExtra("video_url") == null || intent.getStringExtra("video_url").equals("null")) || intent.getStringExtra("video_url").length() == 0) {
            hasVideo = false;
        } else {
            hasVideo = true;
            SquareImageView playButton = findViewById(R.id.play_button);
            playButton.setVisibility(View.VISIBLE);
            // The play button hands the raw file name to playVideo, which resolves it against the
            // cache or the server.
            playButton.setOnClickListener(v -> {
                String videoUrl = "https://social-app.example/app/content_file_video/" + intent.getStringExtra("video_url");

                Intent externalPlayer = new Intent(MomentRepostedDetailActivity.this, ExoPlayerVideo.class);
                externalPlayer.putExtra("videoUrl", videoUrl);
                playVideo(intent.getStringExtra("video_url"));
            });
        }

        // Bookmarking is offered only on other people's posts; the owner's icon is hidden.
        if (!postOwner.equals(session.getUserId())) {
            bookmarkIcon.setVisibility(View.VISIBLE);
            // The first icon state comes from BookmarkStore, not from the intent.
            if(BookmarkStore.isPostBookmarked(MomentRepostedDetailActivity.this, postId)){
                bookmarkIcon.setImageResource(R.drawable.save_fill);
            } else {
                bookmarkIcon.setImageResource(R.drawable.save_outline);
            }

            /**
             * Handle saved moments
             */
            bookmarkIcon.setOnClickListener(view -> {
                // Each click checks BookmarkStore again, so the action follows the store rather
                // than the icon currently shown.
                if(!BookmarkStore.isPostBookmarked(MomentRepostedDetailActivity.this, postId)){
                    bookmarkIcon.setImageResource(R.drawable.save_fill);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentRepostedDetailActivity.this, R.anim.like_animation));

                    // The saved notice is only started when hidden, so repeated saves inside its 4
                    // s life don't restart it. After 4000 ms it plays the hide animation and goes
                    // GONE.
                    if(savePostDialog.getVisibility() != View.VISIBLE){
                        savePostDialog.setVisibility(View.VISIBLE);
                        savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentRepostedDetailActivity.this, R.anim.save_post_show));
                        new Handler().postDelayed(() -> {
                            savePostDialog.startAnimation(AnimationUtils.loadAnimation(MomentRepostedDetailActivity.this, R.anim.save_post_hide));
                            savePostDialog.setVisibility(View.GONE);
                        }, 4000);
                    }

                    /**
                     * Run signal service to store the saved moment
                     */
                    SaveMomentService.startSaveTask(MomentRepostedDetailActivity.this, postId, "SAVE_MOMENT");
                } else {
                    bookmarkIcon.setImageResource(R.drawable.save_outline);
                    bookmarkIcon.startAnimation(AnimationUtils.loadAnimation(MomentRepostedDetailActivity.this, R.anim.like_animation));

                    /**
                     * Run signal service to remove the saved moment
                     */
                    SaveMomentService.startSaveTask(MomentRepostedDetailActivity.this, postId, "UNSAVE_MOMENT");
                }
            });
        } else {
            bookmarkIcon.setVisibility(View.GONE);
        }

        // The notice's link opens the saved moments list.
        savePostDialogOpen.setOnClickListener(view -> startActivity(new Intent(MomentRepostedDetailActivity.this, SavedMomentActivity.class)));

        /**
         * Bind main views and load images into them
         */
        String contentURL = "https://social-app.example/app/content_file/" + postPicture;
        String displayPictureURL = "https://social-app.example/app/compressed_display_picture/" + displayPicture;

        CircleImageView displayPictureView = findViewById(R.id.display_picture);
        TextView display_name = findViewById(R.id.display_name);
        ImageView postImage = findViewById(R.id.postImage);
        ImageView progressImage = findViewById(R.id.progressImage);
        descriptionView = findViewById(R.id.description);
        TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);

        // Likes are stored per post under "moment_like_" plus the post id, with the value "liked"
        // meaning liked.
        likeState = sharedPreferences.getString("moment_like_" + postId, "");
        isLiked = likeState.equals("liked");

        if (likeState.equals("liked")) {
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }

        // The avatar is loaded only when its file name contains "jpeg", in any case; a cached file
        // is preferred over a network load.
        if (displayPicture.toLowerCase().contains("jpeg")) {
            File imageFile = ImageCache.getCachedImage(this, displayPicture, 1);
            if(imageFile != null){
                Picasso.with(this)
                        .load(imageFile)
                        .placeholder(R.drawable.loading_image)
                        .into(displayPictureView);
            } else {
                Picasso.with(this)
                        .load(displayPictureURL)
                        .placeholder(R.drawable.loading_image)
                        .into(displayPictureView);            }
        }

        /**
         * Show the like count
         */
        if (likeCount > 1) {
            likeCountDisplay.setText(likeCount + " " + getString(R.string.holder_likes));
        } else if (likeCount > 0) {
            likeCountDisplay.setText(likeCount + " " + getString(R.string.holder_like));
        } else {
            likeCountDisplay.setVisibility(View.GONE);
        }

        RelativeLayout viewContainer = findViewById(R.id.view_container);
        TextView viewCountDisplay = findViewById(R.id.view_count);
        // The view counter is shown only for video posts with at least one view.
        if (hasVideo) {
            if (viewCount > 0) {
                viewCountDisplay.setText(String.valueOf(viewCount));
            } else {
                viewContainer.setVisibility(View.GONE);
            }
        } else {
            viewContainer.setVisibility(View.GONE);
        }

        display_name.setText(displayName);
        // With a cached file both image views get it. Otherwise progressImage loads a second
        // remote copy with a placeholder, and postImage loads the full content URL.
        File imageFile = ImageCache.getCachedImage(this, postPicture, 0);
        if(imageFile != null){
            Picasso.with(this)
                    .load(imageFile)
                    .into(progressImage);
            Picasso.with(this)
                    .load(imageFile)
                    .into(postImage);
        } else {
            Picasso.with(this)
                    .load("https://social-app.example/app/compressed_image_folder/" + postPicture)
                    .placeholder(R.drawable.loading_image)
                    .into(progressImage);
            Picasso.with(this).load(contentURL).into(postImage);
        }

        /**
         * Make hashtags and mentions in the description clickable
         */
        if (countTags(postDescription) > 0) {
            SpannableString spannableString = new SpannableString(postDescription);
            int start = 0;
            for (int i = 0; i < countTags(postDescription); i++) {
                int hastagStart = findTagStart(start, postDescription);
                int hastagEnd = findSpanEnd(postDescription, hastagStart);
                String tagText = substringRange(hastagStart, hastagEnd, postDescription);
                ClickableSpan clickableSpan = createMentionSpan(tagText);

                // findSpanEnd returns an inclusive last index, so one is added to get the
                // exclusive span end.
                spannableString.setSpan(clickableSpan, hastagStart, hastagEnd + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search resumes at the end of this tag, so the same tag is not found
                // again.
                start = hastagEnd;
            }

            descriptionView.setText(spannableString);
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionView.setText(postDescription);
        }

        TextView timeStampTextView = findViewById(R.id.timeStamp);
        timeStampTextView.setText(timeStamp);
        display_name.setOnClickListener(view -> onPosterClicked());
        displayPictureView.setOnClickListener(view -> onPosterClicked());

        /**
         * Redirect user to the url link location from the button
         */
        link = intent.getStringExtra("link");
        TextView linkButtonView = findViewById(R.id.linkButton);
        if (!link.isEmpty()) {
            String buttonLink;
            if (link.length() >= 4) {
                if (String.valueOf(link.charAt(0)).equals("h") && String.valueOf(link.charAt(1)).equals("t") && String.valueOf(link.charAt(2)).equals("t") && String.valueOf(link.charAt(3)).equals("p")) {
                    buttonLink = link;
                } else {
                    buttonLink = "http://" + link;
                }
            } else {
                buttonLink = "http://" + link;
            }

            linkButtonView.setVisibility(View.VISIBLE);

            linkButtonView.setOnClickListener(view -> {
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(buttonLink));
                startActivity(browser);
            });
        }

        // setupStickerInput has to run before setupComments, because the comment TextWatcher hides
        // stickerInputContainer, which setupStickerInput assigns.
        setupStickerInput();
        setupComments();
        setupMentionButton();

        /**
         * Other Listeners
         */
        ImageView backButton = findViewById(R.id.actionBarBack);
        // Goes through onBackPressed, so an open sticker panel is closed first instead of leaving
        // the screen.
        backButton.setOnClickListener(view -> {
            onBackPressed();
            overridePendingTransition(0, 0);
        });

        // One-element array so that the touch listener, the gesture listener and its delayed
        // unlock all share one lock flag.
        boolean[] tapLocked = {false};
        // Video posts take taps and zoom on the player view; other posts on the image.
        if (!hasVideo) {
            ImageZoomHelper gestureHelperImage = new ImageZoomHelper(this, postImage);
            postImage.setOnTouchListener(new ImageDoubleTapTouchListener(this, tapLocked, gestureHelperImage));
        } else {
            ImageZoomHelper gestureHelperPlayer = new ImageZoomHelper(this, playerView);
            playerView.setOnTouchListener(new PlayerDoubleTapTouchListener(this, tapLocked, gestureHelperPlayer));
        }

        // Builds the mention list that filterMentions later filters when the user types "@".
        setupMentionList();
        // Starts paging in pendingComments as the user nears the bottom.
        setupScrollListener();


    }


    /**
     * Returns the index of the first '#', or of the first '@' followed by a name character, at or
     * after start; 0 when none is found. It uses the same rule as countTags, so the loop in
     * onCreate finds as many tags as it counted.
     */
    private int findTagStart(int start, String text) {
        for (int i = start; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals("#")) {
                return i;
            } else if (String.valueOf(text.charAt(i)).equals("@")) {
                // An '@' counts only when the next character is a letter, digit, '.', '_' or '@',
                // so "a @ b" and a trailing "@" are skipped.
                if (i + 1 < text.length() && String.valueOf(text.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Sends the typed text as a comment, a reply to a comment, or a reply to a reply, depending on
     * the reply flags.
     */
    public void send_comment(View v) {
        EditText commentInput = findViewById(R.id.comment_input);
        String comment = commentInput.getText().toString();

        // Only the empty string and a single space are rejected.
        if (!comment.equals("") && !comment.equals(" ") && comment.length() > 0) {

            // The text is encoded for sending; the reply handlers decode it again for the local
            // copy they display.
            String commentMessage = TextFormatter.encode(comment);

            commentInput.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

            // replyingToReply (set by onCommentReplyClicked) posts a reply to a comment;
            // replyingToComment (set by onReplyClicked) posts a reply to a reply.
            if (replyingToReply) {
                sendCommentReply(commentMessage);
            } else if (replyingToComment) {
                sendReplyToCommentReply(commentMessage);
            } else {
                sendComment(commentMessage);
            }
        }
    }

    /**
     * Posts a reply to a reply at replyIndex under the comment at replyParentIndex, and appends
     * the result to that comment's reply list.
     */
    private void sendReplyToCommentReply(String commentMessage) {
        // Reply mode is cleared before the request, so after a failure the next send is a plain
        // comment.
        progressBar.setVisibility(View.VISIBLE);
        replyingToComment = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        
        // The parent comment is captured now, so the reply is added to this object even if the
        // list changes before the response.
        MomentComment comment = comments.get(replyParentIndex);
        ArrayList<MomentCommentReply> commentReplyArray = comment.getCommentReplies();

        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/reply_comment_reply_reposted_script.php",
                response -> {

                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only result 1 counts as success; the local reply takes its id, verified
                        // flag and picture frame from the response and its text from the decoded
                        // message.
                        if (jsonObject.getInt("result") == 1) {
                            MomentCommentReply commentReply = new MomentCommentReply();

                            commentReply.setUserId(session.getUserId());
                            commentReply.setDisplayName(session.getDisplayName());
                            commentReply.setDisplayPicture(session.getDisplayPicture());
                            commentReply.setCommentReply(TextFormatter.decode(commentMessage));
                            commentReply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            commentReply.setUserVerified(jsonObject.getInt("verified") == 1);
                            commentReply.setPictureFrame(jsonObject.getString("picture_frame"));

                            commentReplyArray.add(commentReply);
                            comment.setCommentReplies(commentReplyArray);

                            // Redraws the row at the current replyParentIndex so the new reply
                            // shows under its parent.
                            commentAdapter.notifyItemChanged(replyParentIndex);

                            showCommentSentToast();
                        } else {
                            showCommentFailedToast();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentFailedToast();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentFailedToast();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());

                params.put("comment_id", comment.getCommentId());
                params.put("comment_owner", comment.getUserId());

                params.put("comment_reply", commentMessage);
                // Read inside getParams, which Volley calls when it builds the request body, so
                // replyParentIndex and replyIndex must still point at the reply being answered.
                params.put("reply_comment_owner", comments.get(replyParentIndex).getCommentReplies().get(replyIndex).getUserId());

                params.put("post_id", postId);
                params.put("post_picture", postPicture);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                return params;
            }
        };

        // Timeout in milliseconds: 86400000 ms is 24 hours. The 0 means no retries, so a failed
        // send is reported once.
        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Posts a reply to the comment at replyParentIndex and appends the returned reply to that
     * comment's list; same flow as sendReplyToCommentReply, without the replied-to reply's owner.
     */
    private void sendCommentReply(String commentMessage) {
        progressBar.setVisibility(View.VISIBLE);
        replyingToReply = false;
        replyingTitle.setText("");
        replyingIndicator.setVisibility(View.GONE);
        MomentComment comment = comments.get(replyParentIndex);
        ArrayList<MomentCommentReply> commentReplyArray = comment.getCommentReplies();

        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/reply_comment_reposted_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {
                            MomentCommentReply commentReply = new MomentCommentReply();

                            commentReply.setUserId(session.getUserId());
                            commentReply.setDisplayName(session.getDisplayName());
                            commentReply.setDisplayPicture(session.getDisplayPicture());
                            commentReply.setCommentReply(TextFormatter.decode(commentMessage));
                            commentReply.setCommentReplyId(jsonObject.getString("comment_reply_id"));
                            commentReply.setUserVerified(jsonObject.getInt("verified") == 1);
                            commentReply.setPictureFrame(jsonObject.getString("picture_frame"));

                            commentReplyArray.add(commentReply);
                            comment.setCommentReplies(commentReplyArray);

                            commentAdapter.notifyItemChanged(replyParentIndex);

                            showCommentSentToast();
                        } else {
                            showCommentFailedToast();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentFailedToast();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentFailedToast();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );

                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());

                params.put("comment_id", comment.getCommentId());
                params.put("comment_owner", comment.getUserId());

                params.put("comment_reply", commentMessage);

                params.put("post_id", postId);
                params.put("post_picture", postPicture);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                return params;
            }
        };

        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    private ClickableSpan createMentionSpan(String tag) {
        return new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                if (String.valueOf(tag.charAt(0)).equals("#")) {
                    Intent intent = new Intent(MomentRepostedDetailActivity.this, HastagActivity.class);
                    intent.putExtra("hastag", tag);
                    startActivity(intent);
                } else if (String.valueOf(tag.charAt(0)).equals("@")) {
                    String user = tag.replace(" ", "").replace("@", "");
                    if (!user.equals(session.getUserName()) && user.matches("[a-zA-Z0-9._@]*")) {
                        Intent intent = new Intent(MomentRepostedDetailActivity.this, LoadProfileActivity.class);
                        intent.putExtra("USER_NAME", user);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
    }

    private void setupComments() {
        ImageView commentProfilePicture = findViewById(R.id.comment_picture);
        // The commenter avatar is loaded only when the session has a display picture.
        if(session.getDisplayPicture().length() > 0){
            Picasso.with(MomentRepostedDetailActivity.this)
                    .load("https://social-app.example/app/display_picture/" + session.getDisplayPicture())
                    .placeholder(R.drawable.loading_image)
                    .into(commentProfilePicture);
        }
        ImageView sendCommentButton = findViewById(R.id.send_comment_button);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text hides the sticker panel, shows the send button and checks for a
                // mention being typed. Typing "hi @jo" gives the query "@jo", and the list is
                // filtered by "jo".
                if (s.toString().length() > 0) {
                    stickerInputContainer.setVisibility(View.GONE);
                    sendCommentButton.setVisibility(View.VISIBLE);

                    String mentionQuery = extractMentionQuery(s.toString());
                    if (mentionQuery.length() > 0) {
                        filterMentions(mentionQuery.replace("@", ""));
                    } else {
                        mentionRecycler.setVisibility(View.GONE);
                    }
                }
                else {
                    sendCommentButton.setVisibility(View.GONE);
                }
            }
        });

        // The adapter is told whether the viewer owns the post, and works on the same comments
        // list that the loaders append to.
        commentRecycler = (RecyclerView) findViewById(R.id.recycler_view_comment);
        comments = new ArrayList<>();
        pendingComments = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, comments, session.getUserId().equals(postOwner));
        LinearLayoutManager commentLayoutManager = new LinearLayoutManager(this);
        commentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.setItemAnimator(new DefaultItemAnimator());
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.addOnItemTouchListener(new FriendListAdapter.RecyclerTouchListener(getApplicationContext(), commentRecycler, new FriendListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MomentComment comment = comments.get(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // Called last so comments and the adapter exist before the response appends into them.
        loadComments();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupStickerInput() {
        ImageView stickerInput = findViewById(R.id.inputSticker);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        // The sticker button hides the keyboard for the focused view and, 100 ms later, toggles
        // the sticker panel.
        stickerInput.setOnClickListener(v -> {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Opening the panel also leaves reply-to-comment mode and hides the replying
                // indicator.
                if (stickerInputContainer.getVisibility() == View.GONE) {
                    stickerInputContainer.setVisibility(View.VISIBLE);
                    replyingToReply = false;
                    replyingTitle.setText("");
                    replyingIndicator.setVisibility(View.GONE);
                } else {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });

        // Touching the input closes the sticker panel; returning false lets the EditText still
        // handle the touch for focus and cursor.
        commentInput.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            stickerInputContainer.setVisibility(View.GONE);
            return false;
        });
    }

    private void setupMentionList() {
        // The following list comes from the local database; the filtered copy starts with every
        // entry and backs the adapter.
        followingList = followingRepository.getFollowingList();
        filteredFollowingList = new ArrayList<>();
        filteredFollowingList.addAll(followingList);
        mentionAdapter = new MentionListAdapter(this, filteredFollowingList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mentionRecycler.setLayoutManager(layoutManager);
        mentionRecycler.setItemAnimator(new DefaultItemAnimator());
        mentionRecycler.setAdapter(mentionAdapter);
    }

    private void setupScrollListener() {
        commentProgress = findViewById(R.id.commentProgress);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        RelativeLayout layout = findViewById(R.id.mainBody);

        // Asks for more comments once the viewport bottom is within 100 px of the content bottom.
        // For content 3000 px high and a 1800 px viewport, that is scrollY of 1100 or more. The
        // event repeats while scrolling there; loadingMoreComments blocks overlapping loads.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            Log.e("moment.detail", String.valueOf(v.getMeasuredHeight() + scrollY) + "/" + String.valueOf(layout.getHeight() - layout.getWidth()));
            if (scrollY + v.getMeasuredHeight() >= layout.getHeight() - 100) {
               loadMoreComments();
            }
        });
    }

    @Override
    public void onUserSelected(String tag) {
        String mention = "@" + tag + " ";
        insertMention(commentInput.getText().toString(), mention);
    }

    /**
     * Filter mentions based on query
     * @param query string query given
     */
    private void filterMentions(String query) {
        // Matching is a case-sensitive substring test on user names, so "jo" matches "jon" and
        // "major" but not "Jo". The list is hidden when nothing matches.
        filteredFollowingList.clear();
        for (int i = 0; i < followingList.size(); i++) {
            if (followingList.get(i).getUserName().contains(query)) {
                filteredFollowingList.add(followingList.get(i));
            }
        }
        mentionAdapter.notifyDataSetChanged();

        if (filteredFollowingList.size() > 0) {
            mentionRecycler.setVisibility(View.VISIBLE);
        } else {
            mentionRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the "@" mention being typed at the end of the input, or an empty string.
     */
    private String extractMentionQuery(String input) {
        // Walks back from the end while characters are name characters (letters, digits, '.', '_',
        // '@'), building the query, and stops at '@'. For "hi @jo" the walk reads 'o', 'j', '@',
        // sees a space before it and returns "@jo".
        String query = "";
        if (input.contains("@")) {
            int length = input.length();

            for (int i = length - 1; i >= 0; i--) {
                String character = String.valueOf(input.charAt(i));
                if(character.matches("[a-zA-Z0-9._@]*")) {
                    query = String.valueOf(input.charAt(i)) + query;

                    if (String.valueOf(input.charAt(i)).equals("@")) {
                        if(i > 0){
                            i= i - 1;
                            // An '@' right after a name character, as in "a@b", is not treated as
                            // a mention and gives "".
                            if(String.valueOf(input.charAt(i)).matches("[a-zA-Z0-9._@]*")) {
                                query = "";
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                } else {
                    // Any other character, such as a space in "@jo x", ends the walk and gives "".
                    query = "";
                    break;
                }
            }
        }

        return query;
    }

    private void setupMentionButton() {
        ImageView mentionButton = findViewById(R.id.mentionButton);
        // The mention button shows only when the post has tagged people, and opens a sheet listing
        // them.
        if (taggedPeople != null && taggedPeople.size() > 0) {
            mentionButton.setVisibility(View.VISIBLE);
            mentionButton.setOnClickListener(view -> {
                TaggedPeopleSheet mentionListDialog = new TaggedPeopleSheet(taggedPeople);
                mentionListDialog.show(getSupportFragmentManager(), mentionListDialog.getTag());
            });
        } else {
            mentionButton.setVisibility(View.GONE);
        }
    }

    private void applyTheme() {
        // A new SessionManager is needed here because applyTheme runs before onCreate assigns
        // session. The dark theme is used when the session setting is on or the app default night
        // mode is MODE_NIGHT_YES.
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkModeEnabled()) { // Dark Mode Activated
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
     * Runs from loadComments' response or error handler, so the sticker panel is set up only after
     * the comment request finishes.
     */
    private void setupStickerTabs() {
        // Handle shop button
        TextView shopButton = findViewById(R.id.shop_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // The panel takes half the screen height less 100 px; a 1920 px screen gives (1920 − 100)
        // / 2 = 910 px.
        findViewById(R.id.stickerInputContainer).getLayoutParams().height = (height - 100) / 2;

        stickerTabs = findViewById(R.id.sticker_tab);

        stickerStatusContainer = findViewById(R.id.sticker_status_container);

        stickerIds = new ArrayList<>();
        stickerPager = findViewById(R.id.sticker_view_pager);
        // The adapter is handed stickerIds, which loadStickers fills before calling
        // notifyDataSetChanged on it.
        stickerPagerAdapter = new StringPagerAdapter(
                getSupportFragmentManager(),
                stickerIds
        );
        stickerPager.setAdapter(stickerPagerAdapter);
        loadStickers();

        // The shop button opens SestycShopActivity; onResume reloads the stickers when the screen
        // comes back after a pause.
        shopButton.setOnClickListener(view -> {
            Intent shopIntent = new Intent(MomentRepostedDetailActivity.this, SestycShopActivity.class);
            startActivity(shopIntent);
        });
    }

    public void optionButton(View view) {
        // isUserTagged walks taggedPeople, so taggedPeople must be non-null here. The dialog shows
        // only when it has a window.
        Dialog dialog = new PostOptionsDialog(this, isOwnPostFromProfile, postId, isUserTagged(), false, false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    public void like(final View view) {
        final TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
        // The stored like is re-read before each decision, since a double tap can change it.
        likeState = getSharedPreferences("sestyc", Context.MODE_PRIVATE).getString("moment_like_" + postId, "");

        if (likeState.equals("liked")) {
            // For the owner opened from their profile, a liked post with likes opens the list of
            // likers instead of toggling.
            if (isOwnPostFromProfile && likeCount > 0) {
                openLikes();
            } else {
                if (!isOwnPostFromProfile && likeCount > 0) {
                    // Unlike runs only while isLiked is true, so a stored like with isLiked false
                    // leaves everything unchanged.
                    if (isLiked) {
                        likeIcon.setImageResource(R.drawable.like_outline);
                        likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));

                        // The label is worked out from likeCount − 1 before the field is changed;
                        // an unlike down to 0 hides it.
                        if ((likeCount - 1) > 1) {
                            likeCountDisplay.setText((likeCount - 1) + " " + getString(R.string.holder_likes));
                        } else if ((likeCount - 1) == 1) {
                            likeCountDisplay.setText((likeCount - 1) + " " + getString(R.string.holder_like));
                        } else {
                            likeCountDisplay.setVisibility(View.GONE);
                        }
                        likeCount = likeCount - 1;

                        Intent unlikeIntent = new Intent(MomentRepostedDetailActivity.this, MomentUnlikeService.class);
                        unlikeIntent.putExtra("post_id", postId);
                        unlikeIntent.putExtra("post_type", "REGULAR");
                        startService(unlikeIntent);
                        isLiked = false;
                    }
                }
            }
        } else if (!isLiked) {
            likeIcon.setImageResource(R.drawable.like_fill);
            likeIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.like_animation));

            // The label may have been hidden at 0 likes, so it is shown again before its text is
            // set.
            likeCountDisplay.setVisibility(View.VISIBLE);
            if ((likeCount + 1) > 1) {
                likeCountDisplay.setText((likeCount + 1) + " " + getString(R.string.holder_likes));
            } else {
                likeCountDisplay.setText((likeCount + 1) + " " + getString(R.string.holder_like));
            }

            likeCount = likeCount + 1;
            Intent likeIntent = new Intent(MomentRepostedDetailActivity.this, MomentLikeService.class);
            likeIntent.putExtra("post_id", postId);
            likeIntent.putExtra("post_owner", postOwner);
            likeIntent.putExtra("post_owner_fcm_id", ownerFcmId);
            likeIntent.putExtra("post_picture", postPicture);
            likeIntent.putExtra("post_type", "REGULAR");
            startService(likeIntent);
            isLiked = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                descriptionView.setText(TextFormatter.decode(data.getStringExtra("post_description")));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open sticker panel consumes the first back press; otherwise the screen closes without
        // a transition animation.
        if (stickerInputContainer.getVisibility() == View.VISIBLE) {
            stickerInputContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    private int countTags(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals("#")) {
                count++;
            } else if (String.valueOf(text.charAt(i)).equals("@")) {
                if (i + 1 < text.length() && String.valueOf(text.charAt(i + 1)).matches("[a-zA-Z0-9._@]*")) {
                    count++;
                }
            }
        }
        return count;
    }

    private int findSpanEnd(String text, int start) {
        for (int i = start; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).equals(" ") && i != 0) {
                return i - 1;
            } else if (String.valueOf(text.charAt(i)).equals("\n") && i != 0) {
                return i - 1;
            } else {
                if (i == text.length() - 1) {
                    return i;
                } else {
                    continue;
                }
            }
        }
        // Reached only when start is at or past the end of the text.
        return text.length() - 1;
    }

    private String substringRange(int start, int end, String text) {
        String result = "";
        for (int i = start; i < end + 1; i++) {
            result += text.charAt(i);
        }
        return result;
    }

    /**
     * True when the viewer's id appears among taggedPeople; expects taggedPeople to be non-null.
     */
    private boolean isUserTagged() {
        for (int i = 0; i < taggedPeople.size(); i++) {
            Log.e("tagged.people", taggedPeople.get(i).getUserId());
            if (taggedPeople.get(i).getUserId().equals(session.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a 1 s delay, moves up to 10 pending comments into the visible list. With 5 pending and
     * 25 shown, items 4 down to 0 are appended, rows 25 to 29 are announced, and the progress bar
     * hides because nothing is left.
     */
    private void loadMoreComments() {
        if (!loadingMoreComments && pendingComments.size() > 0) {
            loadingMoreComments = true;
            commentProgress.setVisibility(View.VISIBLE);

            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                int searchResultSize = comments.size();
                int pendingSize = 10;
                if (pendingComments.size() < 10) {
                    pendingSize = pendingComments.size();
                }
                // Working from the highest index lets each removal leave the unvisited lower
                // indices in place; the moved comments are appended in reverse of their fetched
                // order.
                for (int i = pendingSize - 1; i >= 0; i--) {
                    comments.add(pendingComments.get(i));
                    pendingComments.remove(i);
                }

                // Announces only the appended range, from the old size to the new end.
                commentAdapter.notifyItemRangeInserted(searchResultSize, comments.size() - searchResultSize);

                loadingMoreComments = false;

                if (pendingComments.size() == 0) commentProgress.setVisibility(View.GONE);
            }, 1000);
        }
    }


    /**
     * Starts WatchVideoService at most once per screen, when the user has seeked or playback
     * passed a fifth of the length; for a 30000 ms video the mark is 6000 ms.
     */
    private void notifyWatchVideo(){
        if(!watchServiceStarted) {
            if (userSeeked || playbackPosition > videoDuration[0] / 5) {

                Intent watchIntent = new Intent(MomentRepostedDetailActivity.this, WatchVideoService.class);
                watchIntent.putExtra("post_id", postId);
                startService(watchIntent);

                watchServiceStarted = true;
            }
        }
    }

    /**
     * Works only after setupStickerTabs has created the tabs and the id list; clears both and
     * fetches again.
     */
    private void refreshStickers(){
        if(stickerTabs != null && stickerIds != null){
            stickerTabs.removeAllTabs();
            stickerIds.clear();
            loadStickers();
        }
    }

    /**
     * Fetches the viewer's purchased stickers and builds one tab and one page per sticker. The
     * status area is shown while loading and the pager only once a sticker arrives.
     */
    private void loadStickers() {

            stickerStatusContainer.setVisibility(View.VISIBLE);
            stickerPager.setVisibility(View.GONE);

            // The loading spinner is flipped on here and off again in both response handlers, so
            // each request has to end in exactly one of them.
            toggleStickerLoading();

            RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
            StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/get_purchased_sticker_script.php",
                    response -> {

                        /**
                         * Remove loading icon
                         */
                        toggleStickerLoading();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if(jsonArray.length() > 0){

                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String stickerId = jsonObject.getString("sticker_id");
                                    String stickerPath = jsonObject.getString("sticker_thumbnail");

                                    // Ids and tabs are added in the same order, so tab i matches
                                    // page i.
                                    stickerIds.add(stickerId);

                                    stickerPager.setVisibility(View.VISIBLE);
                                    stickerStatusContainer.setVisibility(View.GONE);

                                    stickerTabs.addTab(stickerTabs.newTab().setCustomView(createStickerView("https://social-app.example/app/stickers/" + stickerPath)));
                                    }
                            } else {
                                // An empty array shows the empty message.
                                toggleStickerEmpty();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Links the two ways: selecting a tab moves the pager, and swiping the
                        // pager selects the tab.
                        runOnUiThread(() -> {
                            stickerPagerAdapter.notifyDataSetChanged();
                            stickerPager.setCurrentItem(0);
                            stickerTabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(stickerPager));
                            stickerPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(stickerTabs));
                        });
                    },
                    error -> {
                        // On error the spinner is flipped off and the empty message flipped on.
                        toggleStickerLoading();
                        toggleStickerEmpty();
                    }
            )
            {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getSessionKey());
                    params.put("user_id", session.getUserId());

                    return params;
                }
            };
            requestQueue.add(request);

    }

    /**
     * Tab icon of 80 × 80 raw pixels, cropped to fill, loaded by Picasso from the given URL.
     */
    private View createStickerView(String url){
        ImageView stickerView = new ImageView(this);
        stickerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                80,
                80
        );
        stickerView.setLayoutParams(layoutParams);

        Picasso.with(MomentRepostedDetailActivity.this)
                .load(url)
                .into(stickerView);

        return stickerView;
    }

    /**
     * Hides the empty message and flips the spinner's visibility, so two calls return it to where
     * it started.
     */
    private void toggleStickerLoading(){
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        stickerEmpty.setVisibility(View.GONE);
        if(progressBar.getVisibility() != View.VISIBLE){
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and flips the empty message's visibility.
     */
    private void toggleStickerEmpty(){
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        progressBar.setVisibility(View.GONE);
        if(stickerEmpty.getVisibility() != View.VISIBLE){
            stickerEmpty.setVisibility(View.VISIBLE);
        } else {
            stickerEmpty.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCommentReplyClicked(int position) {
        stickerInputContainer.setVisibility(View.GONE);
        replyingToReply = true;
        replyingToComment = false;
        replyParentIndex = position;
        MomentComment comment = comments.get(position);
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingTitle.setText(getString(R.string.replying) + " " + comment.getDisplayName());
        replyingClose.setOnClickListener(view -> {
            replyingToReply = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });
        EditText commentInput = findViewById(R.id.comment_input);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(2, 0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onReplyClicked(int position, int commentPosition) {
        stickerInputContainer.setVisibility(View.GONE);
        replyingToComment = true;
        replyingToReply = false;
        replyParentIndex = commentPosition;
        replyIndex = position;
        MomentCommentReply commentReply = comments.get(commentPosition).getCommentReplies().get(position);
        replyingIndicator.setVisibility(View.VISIBLE);
        replyingTitle.setText(getString(R.string.replying) + " " + commentReply.getDisplayName());
        replyingClose.setOnClickListener(view -> {
            replyingToComment = false;
            replyingTitle.setText("");
            replyingIndicator.setVisibility(View.GONE);
        });
        EditText commentInput = findViewById(R.id.comment_input);
        commentInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(2, 0);
    }

    @Override
    public void onCopyLinkRequested(String link) {
        Dialog dialog = new CopyLinkDialog(this, link);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Insert mention to comment
     * @param comment Comment initial
     * @param mention Mention taken to replace text after "@"
     */
    private void insertMention(String comment, String mention) {
        int atIndex = findLastAt(comment);
        String finalComment;
        if (atIndex > 0) {
            finalComment = comment.substring(0, atIndex) + mention;
        } else {
            finalComment = mention;
        }
        commentInput.setText(finalComment);
        commentInput.setSelection(finalComment.length());
        mentionRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onShareText(String link) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Index of the last '@', or 0 when there is none.
     */
    private int findLastAt(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (String.valueOf(text.charAt(i)).equals("@")) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onStickerSelected(String stickerId) {
        stickerInputContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/moment_reposted_comment_sticker_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {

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

                            showCommentSentToast();
                        } else {
                            showCommentFailedToast();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentFailedToast();
                    }

                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentFailedToast();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                long date = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String dateString = sdf.format(date);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);
                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                // The sticker's placeholder message is encoded the same way typed comments are in
                // send_comment.
                params.put("comment_message", TextFormatter.encode(getString(R.string.sticker_coment_message)));
                params.put("comment_sticker", stickerId);
                params.put("fcm_id", ownerFcmId);
                params.put("owner", postOwner);
                params.put("post_picture", postPicture);
                return params;
            }
        };
        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    private void showCommentSentToast() {
        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.comment_sent), Toast.LENGTH_LONG).show();
    }

    private void showCommentFailedToast() {
        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.unable_to_send_comment), Toast.LENGTH_LONG).show();
    }

    /**
     * Posts a top-level comment whose text is already encoded, and on result 1 appends a local
     * copy with the decoded text and the server's id, verified flag and frame.
     */
    private void sendComment(String comment) {
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/moment_reposted_comment_script.php",
                response -> {

                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {

                            MomentComment newComment = new MomentComment();
                            newComment.setCommentId(jsonObject.getString("comment_id"));
                            newComment.setUserId(session.getUserId());
                            newComment.setDisplayName(session.getDisplayName());
                            newComment.setDisplayPicture(session.getDisplayPicture());
                            newComment.setComment(TextFormatter.decode(comment));
                            newComment.setUserVerified(jsonObject.getInt("verified") == 1);
                            newComment.setPictureFrame(jsonObject.getString("picture_frame"));

                            ImageView sendCommentButton = findViewById(R.id.send_comment_button);
                            // The input was cleared in send_comment, so the send button is hidden
                            // to match the empty box.
                            sendCommentButton.setVisibility(View.GONE);

                            comments.add(newComment);
                            commentAdapter.notifyItemInserted(comments.size() - 1);
                            showCommentSentToast();
                        } else {
                            showCommentFailedToast();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showCommentFailedToast();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    showCommentFailedToast();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                long date = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                String dateString = sdf.format(date);

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());

                params.put("post_id", postId);


                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);

                params.put("display_name", session.getDisplayName());
                params.put("display_picture", session.getDisplayPicture());
                params.put("comment_message", comment);
                params.put("fcm_id", ownerFcmId);
                params.put("owner", postOwner);
                params.put("post_picture", postPicture);

                return params;
            }
        };
        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * Schedules a task that first runs after 100 ms and then every 100 ms, showing the time left.
     * java.util.Timer runs tasks on its own thread, so the label update is posted to the UI
     * thread. Ticks are skipped while buffering or paused. At 12500 ms into a 30000 ms video the
     * label shows formatTime(17500), "0:17".
     */
    private void startVideoTimer(boolean begin) {
        if(progressTimer == null){
            progressTimer = new Timer();
        }

        try{
            TimerTask videoTimerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if(!playerBuffering && !playerPaused){
                            int currentVideoPosition = (int) exoPlayer.getCurrentPosition();
                            int durationPosition = videoDuration[0] - currentVideoPosition;
                            videoTimer.setText(formatTime(durationPosition));
                        }
                    });
                }
            };
            progressTimer.scheduleAtFixedRate(videoTimerTask, 100, 100);
        } catch (IllegalArgumentException e){
            Log.e("error", "error");
        }
    }

    private void updateVideoTimer(boolean end){
        // true marks a jump: the position resets and the label shows the full length. false
        // cancels the timer only when playbackPosition is above 0.
        if(end){
            playbackPosition = 0;
            videoTimer.setText(formatTime(videoDuration[0]));
        } else {
            if(playbackPosition > 0){
                if(progressTimer != null){
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        }
    }

    /**
     * Shows the player area and spinner in place of the play button, then plays the cached file
     * when there is one and the server copy otherwise. ExoPlayer loops the video and starts as
     * soon as it is ready.
     */
    private void playVideo(String videoFile){

        ImageView playButton = findViewById(R.id.play_button);
        videoTimer = findViewById(R.id.videoTimer);

        RelativeLayout videoPlayerContainer = findViewById(R.id.videoPlayerContainer);
        ProgressBar videoProgressBar = findViewById(R.id.videoProgressBar);

        videoPlayerContainer.setVisibility(View.VISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        try{

            File videoFileObject = ImageCache.getCachedVideo(this, videoFile);
            Uri videoUri;
            if(videoFileObject != null){
                videoUri = Uri.parse(videoFileObject.toString());
            }  else{
                videoUri =  Uri.parse("https://social-app.example/app/content_file_video/" + videoFile);
            }
            // Create an ExoPlayer instance
            exoPlayer = new ExoPlayer.Builder(this).build();
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Sestyc"));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
            playerView.setPlayer(exoPlayer);
            exoPlayer.prepare(videoSource);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

            // Add a listener to the player
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        // Buffering shows the spinner and pauses label updates.
                        case Player.STATE_BUFFERING:
                            playerBuffering = true;
                            videoProgressBar.setVisibility(View.VISIBLE);
                            updateVideoTimer(false);

                            break;
                        case Player.STATE_READY:
                            playerBuffering = false;
                            // The length is read here because ExoPlayer reports it once the media
                            // is ready; it is in milliseconds.
                            videoDuration[0] = (int) exoPlayer.getDuration();
                            if(!playerPaused){
                                videoTimer.setText(formatTime(videoDuration[0]));
                            }
                            playerPaused = false;
                            // Each READY state schedules a timer task.
                            startVideoTimer(playbackPosition == 0);
                            videoProgressBar.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    // A position jump counts as seeking for notifyWatchVideo and resets the label
                    // to the full length.
                    userSeeked = true;
                    updateVideoTimer(true);
                }
            });
        } catch (Exception e) {
            Log.e("ExoPlayerError", e.toString());
            videoProgressBar.setVisibility(View.GONE);
            videoPlayerContainer.setVisibility(View.GONE);
            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.unable_to_play_video), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats milliseconds as m:ss or h:mm:ss. 9000 gives "0:09"; 65000 gives 65 s and 1 min, so
     * "1:05"; 3725000 gives 3725 s, 62 min and 1 h, so minutes 62 − 60 = 2, seconds 3725 − 3720 =
     * 5, and "1:02:05".
     */
    private String formatTime(int milliSeconds){
        int seconds = milliSeconds / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        if(seconds < 10){
            return "0:0" + String.valueOf(seconds);
        } else if(seconds < 60 ){
            return "0:" + String.valueOf(seconds);
        } else if (minutes < 60) {
            seconds = seconds - (minutes * 60);
            if(seconds < 10){
                return String.valueOf(minutes) + ":0" + String.valueOf(seconds);
            } else{
                return String.valueOf(minutes) + ":" + String.valueOf(seconds);
            }
        } else {
            minutes = minutes - (hours * 60);
            if(minutes < 10){
                // In the hour branch seconds are worked out again from the total, because the
                // earlier value was not reduced.
                seconds =(milliSeconds / 1000) - (((milliSeconds / 1000) / 60) * 60);
                return String.valueOf(hours) + ":0" + String.valueOf(minutes) + (seconds < 10 ? ":0" : ":") + String.valueOf(seconds);
            } else {
                seconds =(milliSeconds / 1000) - (((milliSeconds / 1000) / 60) * 60);
                if(seconds < 10){
                    return String.valueOf(hours) + ":" + String.valueOf(minutes) + ":0" + String.valueOf(seconds);
                } else if(minutes < 10 && seconds < 10){
                    return String.valueOf(hours) + ":0" + String.valueOf(minutes) + ":0" +  String.valueOf(seconds);
                } else {
                    return String.valueOf(hours) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds);
                }
            }
        }
    }

    @Override
    public void onShareClicked() {
        int postType;
        // The share screen gets type 101 for image posts and 102 for video posts.
        postType = !hasVideo ? 101 : 102;

        Intent openShare = new Intent(MomentRepostedDetailActivity.this, SharePostActivity.class);
        openShare.putExtra("postUserId", postOwner);
        openShare.putExtra("postDisplayName", displayName);
        openShare.putExtra("postDisplayPicture", displayPicture);
        openShare.putExtra("postId", postId);
        openShare.putExtra("postPicture", postPicture);
        openShare.putExtra("postType", postType);

        startActivity(openShare);
    }

    @Override
    public void onDeleteCommentClicked(int position) {
        // The index is kept so onExitConfirmed deletes the comment the user picked.
        deleteCommentIndex = position;
        String title = getString(R.string.delete_comment_title);
        String message = getString(R.string.delete_comment_message);
        Dialog dialog = new DeleteCommentDialog(this, title, message);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    @Override
    public void onReportClicked() {
        showPostMenu();
    }

    @Override
    public void onEditClicked() {
        openPostEditor();
    }

    @Override
    public void onDeleteTagRequested(String postId) {
        // Asks the server to remove the viewer's tag from the post. On "status" 1 it shows a toast
        // and calls onBackPressed, which closes the sticker panel instead if it is open.
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/delete_tag_script.php",
                response -> {
                    Log.e("delete.tag", response);
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 1) {
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.delete_tag_success), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.delete_tag_failed), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);
                return params;
            }
        };

        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    @Override
    public void onArchivePost(String postId) {
        // Archives the post; only the toast reports the outcome, and no progress bar is shown.
        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/archive_moment_script.php",
                response -> {
                    Log.e("archive_tag", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.moment_archive_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.moment_archive_failed), Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );
                params.put("user_id", session.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timestamp);

                return params;
            }
        };

        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }


    @Override
    public void onExitConfirmed() {
        // The comment is captured for its id now; on result 1 the row at the current
        // deleteCommentIndex is removed and the whole list is redrawn.
        MomentComment comment = comments.get(deleteCommentIndex);
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/delete_moment_comment_script.php",
                response -> {
                    progressBar.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("result") == 1) {
                            comments.remove(deleteCommentIndex);
                            commentAdapter.notifyDataSetChanged();
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.comment_deleted), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.unable_delete_comment), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );

                params.put("user_id", session.getUserId());
                params.put("signature", signature);

                params.put("time_stamp", timestamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("comment_id", comment.getCommentId());
                return params;
            }
        };

        int socketTimeout = 86400000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    public void comment(View view) {
        doNothing();
    }

    /**
     * Opens the poster's profile with their name and picture, except for the viewer's own post.
     */
    private void openPosterProfile() {
        if (!postOwner.equals(session.getUserId())) {
            Intent intent = new Intent(this, OtherProfileActivity.class);
            intent.putExtra("user_id", postOwner);
            intent.putExtra("display_name", displayName);
            intent.putExtra("display_picture", displayPicture);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    private void openLikes() {
        // Lists who liked the post; like() reaches this only for the owner viewing from their
        // profile.
        Intent intent = new Intent(MomentRepostedDetailActivity.this, MomentLikeActivity.class);
        intent.putExtra("post_id", postId);
        startActivity(intent);
    }

    private void showPostMenu() {
        // Opens the report dialog for this post when it has a window.
        Dialog reportDialog = new ReportPostDialog(MomentRepostedDetailActivity.this, postId);
        if (reportDialog.getWindow() != null) {
            reportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            reportDialog.show();
        }
    }

    /**
     * Fetches the whole comment list with the owner's verified flag, picture frame and whether
     * comments are disabled. It fills the first page, may start the video, and in every case
     * finishes by setting up the sticker tabs.
     */
    private void loadComments() {

        RequestQueue requestQueue = Volley.newRequestQueue(MomentRepostedDetailActivity.this);
        StringRequest request = new StringRequest(Request.Method.POST, "https://social-app.example/app/apis/android/moments/get_moment_comment.php",
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("moment_comment");

                        // The owner's verified badge and picture frame come from this response,
                        // not from the intent.
                        if(jsonObject.getString("owner_verified").equals("1")){
                            verifiedBadge.setVisibility(View.VISIBLE);
                        } else {
                            verifiedBadge.setVisibility(View.GONE);
                        }

                        String pictureFrameId = jsonObject.getString("picture_frame");

                        if(pictureFrameId.length() > 0){
                            Picasso.with(MomentRepostedDetailActivity.this)
                                    .load("https://social-app.example/app/display_picture_frame/" + pictureFrameId)
                                    .into(profilePictureFrame);
                        }

                        // When comments are disabled the input is swapped for a notice and nothing
                        // is added to the list.
                        if(jsonObject.getString("comment_disabled").equals("1")){
                            LinearLayout commentDisabledView = findViewById(R.id.commentDisabled);
                            LinearLayout commentInputContainer = findViewById(R.id.commentInputContainer);
                            commentDisabledView.setVisibility(View.VISIBLE);
                            commentInputContainer.setVisibility(View.GONE);
                        } else {
                            if (jsonArray.length() > 0) {
                                FeedJsonMapper momentCommentParser = new FeedJsonMapper(MomentRepostedDetailActivity.this);
                                for (int index = 0; index < jsonArray.length(); ++index) {
                                    JSONObject commentData = jsonArray.getJSONObject(index);

                                    MomentComment comment = momentCommentParser.parseMomentComment(commentData);
                                    pendingComments.add(comment);
                                }

                                // The first page holds up to 25 comments. With 30 fetched, items
                                // 24 down to 0 are shown, 5 stay pending and the progress bar
                                // appears for loadMoreComments.
                                int pendingSize = 25;

                                if (pendingComments.size() <= 25) {
                                    pendingSize = pendingComments.size();
                                } else {
                                    commentProgress = findViewById(R.id.commentProgress);
                                    commentProgress.setVisibility(View.VISIBLE);
                                }


                                for (int i = pendingSize - 1; i >= 0; i--) {
                                    comments.add(pendingComments.get(i));
                                    pendingComments.remove(i);
                                }

                                // When online, the video starts 1 s later if it has no player yet
                                // and the screen has not been paused; this runs only when there is
                                // at least one comment.
                                runOnUiThread(() -> {
                                    commentAdapter.notifyDataSetChanged();
                                    if (NetworkChecker.isConnected(MomentRepostedDetailActivity.this)) {
                                        final Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            if ((videoTimer == null || exoPlayer == null) && !activityPaused) {
                                                if (hasVideo) {
                                                    playVideo(getIntent().getStringExtra("video_url"));
                                                }
                                            }
                                        }, 1000);
                                    }
                                });

                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after a JSON error too, and the error handler does the same, so the
                    // sticker panel is built whatever the comment request returns.
                    setupStickerTabs();
                },
                error -> setupStickerTabs()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                String timestamp = RequestSigner.createTimestamp();
                String signature = RequestSigner.createSignature(
                        timestamp,
                        session.getUserName(),
                        session.getUserId()
                );

                params.put("user_id", session.getUserId());
                params.put("signature", signature);

                params.put("time_stamp", timestamp);
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("post_id", postId);
                params.put("post_owner", postOwner);
                return params;
            }
        };

        requestQueue.add(request);

    }

    @Override
    public void onDialogDismissed() {

    }

    /**
     * Open the poster's profile when the viewer is not the post owner.
     */
    private void onPosterClicked() {
        if (!session.getUserId().equals(postOwner)) {
            openPosterProfile();
        }
    }

    /**
     * Open post editor to allow the owner edit their post.
     */
    private void openPostEditor() {
        // Request code 1 makes onActivityResult apply the edited description.
        Intent openEditor = new Intent(MomentRepostedDetailActivity.this, PostEditorRepostedActivity.class);
        openEditor.putExtra("postId", postId);
        openEditor.putExtra("isVideo", hasVideo);
        openEditor.putExtra("postImage", postPicture);
        openEditor.putExtra("postDescription", postDescription);
        openEditor.putExtra("displayPicture", displayPicture);
        openEditor.putExtra("displayName", displayName);
        openEditor.putExtra("postLink", link);
        openEditor.putExtra("reposted_post_id", repostedPostId);
        openEditor.putExtra("reposted_post_user_id", repostedPostUserId);
        openEditor.putExtra("reposted_post_user_name", repostedPostUserName);
        openEditor.putExtra("is_edited", isEdited);

        startActivityForResult(openEditor, 1);
        overridePendingTransition(0, 0);
    }

    private void doNothing() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released.
        if(progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // Pause and release the player when the activity is destroyed. Not nulled: a tick that
        // the cancelled timer has already posted still reads it.
        if(exoPlayer != null) {
            if(!playerPaused){
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.getPlaybackState();
                updateVideoTimer(false);
            }
            exoPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag stops the delayed auto-play in loadComments and tells onResume to reload
        // stickers.
        activityPaused = true;
        // Leaving the screen is a chance to record a view that has passed the threshold.
        notifyWatchVideo();
        // Pause the player while the activity is in the background
        if(exoPlayer != null) {
            // The player is paused only if it is not already paused; updateVideoTimer(false) stops
            // the timer when playback has moved.
            if(!playerPaused){
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.getPlaybackState();
                updateVideoTimer(false);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onResume() {
        super.onResume();
        // Compares against the previous state. If the post became liked outside this screen while
        // it was away, the label shows likeCount + 1 without changing likeCount.
        boolean wasNotLiked = !likeState.equals("liked") && !isLiked;
        likeState = getSharedPreferences("sestyc", Context.MODE_PRIVATE).getString("moment_like_" + postId, "");
        if (likeState.equals("liked")) {
            if(wasNotLiked){
                TextView likeCountDisplay = findViewById(R.id.likeCountDisplay);
                if ((likeCount + 1) > 1) {
                    likeCountDisplay.setText((likeCount + 1) + " " + getString(R.string.holder_likes));
                } else {
                    likeCountDisplay.setText((likeCount + 1) + " " + getString(R.string.holder_like));
                }
            }


            // The icon follows the stored state whether or not the label changed.
            likeIcon.setImageResource(R.drawable.like_fill);
        } else {
            likeIcon.setImageResource(R.drawable.like_outline);
        }

        // Checks the view threshold again on return.
        notifyWatchVideo();
        // Resume the player
        if(exoPlayer != null) {
            // Playback resumes only when playerPaused is false.
            if(!playerPaused){
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.getPlaybackState();
            }
        }

        // Stickers reload only after a real pause, for example after a visit to the shop, and the
        // flag is cleared so the next resume does not repeat it.
        if(activityPaused){
            activityPaused = false;
            refreshStickers();
        }
    }

    @Override
    public void onCopyLink(String link) {
        // Puts the link on the clipboard as plain text labelled "Post link" and confirms with a
        // toast.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Post link", link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(MomentRepostedDetailActivity.this, getString(R.string.link_copied), Toast.LENGTH_LONG).show();
    }
}
