/*
 * Plays one user's stories as a page in a host activity. The arguments give the user's story data,
 * this page's position and the position currently displayed, and playback only advances while
 * those two positions are equal. initStories builds one ThumbnailVideoLoader per story. bindViews
 * then fills the header, creates one progress bar per story and calls showCurrentStory, which
 * draws the image over a blurred copy or starts the video, then starts the progress timer. A 50 ms
 * timer fills the active bar and calls nextStory at the end. Tap zones step back or forward, and a
 * held press pauses until release. currentIndex, isPaused, the like views and the listener are
 * shared with CommentCallback and LikeAnimationListener, and events go out through the host's
 * StoryActionListener.
 */
package app.story2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppPreferences;
import app.util.DateFormatter;
import app.util.ImageLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.ThumbnailVideoLoader;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.StoryLikeService;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.story.dialog.CommentDialog;

import com.google.android.exoplayer2.video.VideoSize;

import app.image.AppRequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.story.ImageLayoutHelper;
import app.story.StoryActionListener;

public class StoryFragment extends Fragment {
    /**
     * Holds one horizontal bar per story, in story order. Bars before currentIndex are full, later
     * ones are empty, and the progress timer fills the active one.
     */
    private ProgressBar[] progressBars;
    private TextView timeStamp;
    private ImageView imageView, imageViewSecondary;
    ImageView likeIcon;
    private RelativeLayout contentParent;
    private StyledPlayerView playerView;
    private SharedPreferences preferences;
    private LinearLayout progressContainer;
    /**
     * progressTimer drives story progress and holdTimer detects a long press. Each is cancelled
     * and set to null before it is replaced.
     */
    private Timer progressTimer, holdTimer;
    private DateFormatter timeFormatter;
    /**
     * Set once a press has lasted long enough to pause the story, so that releasing it resumes the
     * story instead of changing it.
     */
    private boolean isHolding;
    private ViewGroup rootView;
    StoryActionListener storyListener;
    LottieAnimationView storyLikeAnim;

    /**
     * Becomes true only when views are bound. Until then onDisplayedPositionChanged just records
     * the position.
     */
    private boolean isBound = false;

    StoryData storyData;
    ArrayList<StoryList> storyList = new ArrayList<>();
    /**
     * Runs parallel to storyList: item i caches the thumbnail for story i and, for video stories,
     * its player.
     */
    private final ArrayList<ThumbnailVideoLoader> storyItems = new ArrayList<>();
    /**
     * startPosition is this page's position in the host and currentPosition is the position now
     * displayed. showCurrentStory and the timer act only while they are equal.
     */
    private int startPosition = 0, currentPosition = 0;
    /**
     * Index of the story on screen, into both storyList and storyItems.
     */
    int currentIndex = 0;
    /**
     * True while the comment dialog is open. The lifecycle pause and resume hooks then leave the
     * story alone.
     */
    boolean isPaused = false;

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Reports a story's first view once and marks it viewed. With no listener the story stays
     * unviewed, so a later show tries again.
     */
    private void markStoryViewed() {
        if (!storyList.get(currentIndex).isViewed()) {
            if (storyListener != null) {
                storyListener.onUserSelected(storyList.get(currentIndex).getStoryId());
                storyList.get(currentIndex).setViewed(true);
            }
        }
    }

    /**
     * A press counts as a hold after 200 ms. The task posts onHoldConfirmed through the handler
     * and then cancels its own timer, so it fires at most once per press.
     */
    private void startHoldTimer() {
        isHolding = false;

        Runnable runnable = this::onHoldConfirmed;

        // Created on the thread that handles the touch event, so the posted hold check runs on the
        // UI thread where views may be changed.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        holdTimer = timer;
        holdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs only if this press is still the one being held.
                handler.post(() -> {
                    // A release nulls holdTimer through cancelHoldTimer, and a new press replaces
                    // it. Either case makes this comparison fail, so a stale task pauses nothing.
                    if (holdTimer == timer) runnable.run();
                });
                timer.cancel();
            }
        }, 200, 200);
    }

    /**
     * At the first story the host is asked to refresh. Otherwise the current video is rewound and
     * stopped before the index moves, so it does not keep playing behind the new story.
     */
    private void previousStory() {
        if (currentIndex <= 0) {
            if (storyListener != null) storyListener.onRefresh();
        } else {
            resetVideo();
            if (currentIndex > 0) currentIndex--;
            updateProgressBars();
            showCurrentStory();
        }
    }

    private void cancelHoldTimer() {
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    /**
     * Each bar has zero width and weight 1, so the container is split evenly. Sizes are in pixels:
     * bars are 4 high with 10 above and below.
     */
    private void createProgressBars() {
        progressBars = new ProgressBar[storyList.size()];

        for (int x = 0; x < progressBars.length; x++) {
            progressBars[x] = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 4);

            // Outer edges get 6 and inner gaps 3 on each side. For example, three stories give
            // left/right margins of 6/3, 3/3 and 3/6, and a single story gets 6/6.
            if (progressBars.length <= 1) params.setMargins(6, 10, 6, 10);
            else if (x == 0) params.setMargins(6, 10, 3, 10);
            else if (x == progressBars.length - 1) params.setMargins(3, 10, 6, 10);
            else params.setMargins(3, 10, 3, 10);

            params.weight = 1.0f;

            progressBars[x].setLayoutParams(params);
            if (getContext() != null)
                progressBars[x].setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.story_progress_bar_style));
            progressContainer.addView(progressBars[x]);
        }
    }

    /**
     * Returns at once unless this page is displayed and attached. For the time label,
     * "DEFAULT_TIME" shows the just-now text and a formatted time has its leading space removed.
     * An empty formatted time leaves the previous label in place.
     */
    private void showCurrentStory() {
        if (currentPosition == startPosition && getContext() != null) {
            StoryList data = storyList.get(currentIndex);
            // Captured so the asynchronous image callback can tell whether the user moved to
            // another story before the bitmap arrived.
            final int index = currentIndex;
            if (data.getStoryTime().equals("DEFAULT_TIME"))
                timeStamp.setText(getContext().getString(R.string.just_now));
            else if (timeFormatter.formatElapsedTime(data.getStoryTime(), data.getCurrentTime()).length() > 0) {
                if (String.valueOf(timeFormatter.formatElapsedTime(data.getStoryTime(), data.getCurrentTime()).charAt(0)).equals(" "))
                    timeStamp.setText(timeFormatter.formatElapsedTime(data.getStoryTime(), data.getCurrentTime()).substring(1));
                else timeStamp.setText(timeFormatter.formatElapsedTime(data.getStoryTime(), data.getCurrentTime()));
            }

            // Like button
            likeIcon.setImageResource(isStoryLiked(data.getStoryId()) ? R.drawable.ui_like_fill_red : R.drawable.ui_like_outline_white);
            // The listener is rebound for each story, so a tap likes the story shown now.
            likeIcon.setOnClickListener(v -> onLikeClicked(data, v));

            // A cached thumbnail is drawn straight away. Otherwise Glide loads the image with a
            // 1024 override and the callback draws it. Image stories start their timer only once
            // the bitmap is on screen, so the bar does not run while loading.
            if (storyItems.get(currentIndex).getThumbnail() != null) {
                Bitmap bitmap = storyItems.get(currentIndex).getThumbnail();

                Bitmap blurredBitmap = blurBitmap(bitmap);
                ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, bitmap, data.getStoryType().equals("image_story"));
                imageView.setImageBitmap(storyItems.get(currentIndex).getThumbnail());
                imageViewSecondary.setImageBitmap(blurredBitmap);

                if (data.getStoryType().equals("image_story")) {
                    startProgressTimer();
                    markStoryViewed();
                }
            } else
                com.bumptech.glide.Glide.with(getContext()).asBitmap().load("https://storage.example/app-main/content-file/" + data.getStoryImage()).apply(new AppRequestOptions().override(1024)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            storyItems.get(index).setThumbnail(resource);
                            // The bitmap is cached even when the user has moved on, so returning
                            // to this story skips the download.
                            if (index != currentIndex || currentPosition != startPosition) return;

                            Bitmap bitmap = storyItems.get(index).getThumbnail();

                            Bitmap blurredBitmap = blurBitmap(bitmap);
                            ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, bitmap, data.getStoryType().equals("image_story"));
                            imageView.setImageBitmap(storyItems.get(currentIndex).getThumbnail());
                            imageViewSecondary.setImageBitmap(blurredBitmap);

                            if (data.getStoryType().equals("image_story")) {
                                startProgressTimer();
                                markStoryViewed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

            // The player is bound only when the loader has one. The resize mode comes from the
            // cached orientation: ZOOM for tall videos and FIT otherwise. Until the first video
            // size is known it stays FIT.
            if (data.getStoryType().equals("video_story")) {
                playerView.setVisibility(View.VISIBLE);

                if (storyItems.get(currentIndex).getPlayer() != null) {
                    Player player = storyItems.get(currentIndex).getPlayer();
                    playerView.setPlayer(player);

                    if (storyItems.get(currentIndex).isInitialized()) {
                        if (storyItems.get(currentIndex).isVertical())
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        else
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    } else {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

                        // Classifies the video once from its first reported size against the
                        // content area's proportions. The result is cached in the loader, so later
                        // shows skip this step.
                        player.addListener(new Player.Listener() {
                            @Override
                            public void onVideoSizeChanged(VideoSize videoSize) {
                                Player.Listener.super.onVideoSizeChanged(videoSize);
                                try {
                                    if (!storyItems.get(currentIndex).isInitialized()) {
                                        int width = videoSize.width;
                                        int height = videoSize.height;

                                        storyItems.get(currentIndex).initialize(ImageLayoutHelper.isTallImage(contentParent, width, height));

                                        if (storyItems.get(currentIndex).isVertical())
                                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                        else
                                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    player.setPlayWhenReady(true);
                    // The video plays once so its progress can reach the advance threshold.
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    markStoryViewed();
                }

                // Also runs for a video with no player; the tick then fills the bar by time, as it
                // does for an image.
                startProgressTimer();
            } else
                playerView.setVisibility(View.GONE);
        }
    }

    private boolean isInitialized() {
        return isBound;
    }

    /**
     * Like state is kept in shared preferences under a key per story id.
     */
    private boolean isStoryLiked(String storyId) {
        return preferences.getBoolean("story_liked_" + storyId, false);
    }

    /**
     * Only an unliked story reacts; a liked story ignores taps and there is no unlike. The red
     * icon is set now so it is already correct when LikeAnimationListener reveals it. The like is
     * saved locally, then sent through StoryLikeService.
     */
    private void onLikeClicked(StoryList data, View v) {
        if (getContext() == null) return;

        if (!isStoryLiked(data.getStoryId())) {
            likeIcon.setVisibility(View.GONE);
            storyLikeAnim.setVisibility(View.VISIBLE);
            storyLikeAnim.playAnimation();
            storyLikeAnim.addAnimatorListener(new LikeAnimationListener(this));
            likeIcon.setImageResource(R.drawable.ui_like_fill_red);
            saveLike(data.getStoryId());
            StoryLikeService.likeStory(getContext(), data.getStoryId());
        }
    }

    private void onSendClicked(View v) {
        startActivity(SelectChatActivity.createStoryIntent(getContext(), storyList.get(currentIndex).getStoryId()));
    }

    private void onCommentClicked(View v) {
        // The child fragment manager ties the dialog to this fragment. CommentCallback pauses the
        // story on show and resumes it on dismiss.
        CommentDialog.create(getActivity()).setListener(new CommentCallback(this)).display(getChildFragmentManager());
    }

    private void onCloseClicked(View v) {
        if (storyListener != null) storyListener.onStoryClosed();
    }

    private void onAvatarClicked(View v) {
        openProfile();
    }

    private void onNameClicked(View v) {
        openProfile();
    }

    /**
     * A press starts the hold check. A release after a hold resumes the story, while a short tap
     * advances. A cancelled gesture only resumes. Returning true claims the gesture, so this view
     * keeps receiving the later events of the press.
     */
    private boolean onNextTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN -> startHoldTimer();
            case MotionEvent.ACTION_UP -> {
                cancelHoldTimer();
                if (isHolding) resumeStory();
                else nextStory();
            }
            case MotionEvent.ACTION_CANCEL -> {
                cancelHoldTimer();
                if (isHolding) resumeStory();
            }
        }
        return true;
    }

    /**
     * Mirrors onNextTouch, except that a short tap goes to the previous story.
     */
    private boolean onBeforeTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN -> startHoldTimer();
            case MotionEvent.ACTION_UP -> {
                cancelHoldTimer();
                if (isHolding) resumeStory();
                else previousStory();
            }
            case MotionEvent.ACTION_CANCEL -> {
                cancelHoldTimer();
                if (isHolding) resumeStory();
            }
        }
        return true;
    }

    /**
     * Pauses without rewinding, so the video continues from the same frame on release.
     */
    private void onHoldConfirmed() {
        pauseStory(false);
        isHolding = true;
    }

    private void saveLike(String storyId) {
        preferences.edit()
                .putBoolean("story_liked_" + storyId, true)
                .apply();
    }

    /**
     * After the last story, onStoryDeleted is called on the listener instead of advancing.
     * Otherwise the current video is rewound, the index moves up, the bars are reset and the new
     * story is shown.
     */
    private void nextStory() {
        if (currentIndex >= storyList.size() - 1) {
            if (storyListener != null) {
                storyListener.onStoryDeleted();
            }
        } else {
            resetVideo();
            if (currentIndex < storyList.size() - 1) currentIndex++;
            updateProgressBars();
            showCurrentStory();
        }
    }

    /**
     * Passes this page's position, not the story index.
     */
    private void openProfile() {
        if (storyListener != null) storyListener.onPositionChanged(startPosition);
    }

    /**
     * Stops playback but keeps the position. Any failure is only logged.
     */
    private void pauseVideo() {
        try {
            if (storyList.get(currentIndex).getStoryType().equals("video_story")) {
                if (storyItems.get(currentIndex).getPlayer() != null)
                    storyItems.get(currentIndex).getPlayer().setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image stories get a loader with just the image URL. Other types also get the video URL and
     * the content area. This must run before bindViews, because showCurrentStory reads storyItems
     * at currentIndex.
     */
    private void initStories() {
        contentParent = rootView.findViewById(R.id.contentParent);

        for (int i = 0; i < storyList.size(); i+=1) {
            ThumbnailVideoLoader item;
            if (storyList.get(i).getStoryType().equals("image_story"))
                item = new ThumbnailVideoLoader(getContext(), "https://storage.example/app-main/content-file/" + storyList.get(i).getStoryImage());
            else {
                item = new ThumbnailVideoLoader(getContext(),
                        "https://storage.example/app-main/content-file/" + storyList.get(i).getStoryImage(),
                        "https://storage.example/app-main/content-file-video/" + storyList.get(i).getStoryVideo(),
                        contentParent);
            }

            storyItems.add(item);
        }
    }

    /**
     * Bars before currentIndex are filled and the rest emptied. For example, currentIndex 2 of 4
     * stories gives 100, 100, 0, 0.
     */
    private void updateProgressBars() {
        for (int x = 0; x < progressBars.length; x+=1) {
            ProgressBar pbar = progressBars[x];
            if (pbar != null) {
                if (x < currentIndex) pbar.setProgress(100);
                else pbar.setProgress(0);
            }
        }
    }

    /**
     * Seeks to 0 and stops, so the next show of this video starts from the beginning.
     */
    private void resetVideo() {
        try {
            if (storyList.get(currentIndex).getStoryType().equals("video_story")) {
                if (storyItems.get(currentIndex).getPlayer() != null) {
                    storyItems.get(currentIndex).getPlayer().seekTo(0);
                    storyItems.get(currentIndex).getPlayer().setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        isBound = true;

        progressContainer = rootView.findViewById(R.id.progressBarContainer);
        timeStamp = rootView.findViewById(R.id.timeStamp);
        imageView = rootView.findViewById(com.applovin.mediation.R.id.imageView);
        imageViewSecondary = rootView.findViewById(R.id.imageViewSecondary);
        likeIcon = rootView.findViewById(R.id.likeIcon);
        playerView = rootView.findViewById(R.id.playerView);
        storyLikeAnim = rootView.findViewById(R.id.storyLikeAnim);

        ImageView sendIcon = rootView.findViewById(R.id.sendIcon);

        ImageView displayPicture = rootView.findViewById(R.id.displayPicture);
        TextView displayName = rootView.findViewById(R.id.displayName);
        ImageView verifiedBadge = rootView.findViewById(R.id.verifiedBadge);

        ImageView closeButton = rootView.findViewById(R.id.closeButton);

        sendIcon.setOnClickListener(this::onSendClicked);
        rootView.findViewById(R.id.commentStoryButton).setOnClickListener(this::onCommentClicked);
        closeButton.setOnClickListener(this::onCloseClicked);

        // An empty picture name falls back to the bundled default image.
        if (storyData.getDisplayPicture().length() > 0) {
            ImageLoader.with(getContext())
                    .setPlaceholder(R.drawable.loading_image)
                    .setUrl("https://storage.example/app-main/compressed-display-picture/" + storyData.getDisplayPicture())
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }

        displayName.setText(storyData.getDisplayName());
        verifiedBadge.setVisibility(storyData.isVerified() ? View.VISIBLE : View.GONE);

        displayPicture.setOnClickListener(this::onAvatarClicked);
        displayName.setOnClickListener(this::onNameClicked);

        // Progress bar
        createProgressBars();

        // Show first story
        showCurrentStory();

        // Interaction
        RelativeLayout beforeButton = rootView.findViewById(R.id.beforeButton),
                nextButton = rootView.findViewById(R.id.nextButton);

        // Touch handling is attached only after the first story has been shown.
        nextButton.setOnTouchListener(this::onNextTouch);
        beforeButton.setOnTouchListener(this::onBeforeTouch);
    }

    /**
     * Replaces any running timer. Each 50 ms tick runs on the UI thread. Images add 1 per tick, so
     * 100 ticks take about 5 s. Videos use position*100/duration: for example, 14950 of 15000 ms
     * truncates to 99, which is why the advance threshold is 99.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            // If this page is no longer displayed, the tick pauses and rewinds
                            // instead of advancing.
                            if (currentPosition == startPosition) {
                                ProgressBar activeProgress = progressBars[currentIndex];
                                if (storyList.get(currentIndex).getStoryType().equals("image_story")) {
                                    activeProgress.setProgress(activeProgress.getProgress() + 1);
                                    if (activeProgress.getProgress() >= 100) {
                                        cancelProgressTimer();
                                        nextStory();
                                    }
                                } else {
                                    if (storyItems.size() > 0) {
                                        if (storyItems.get(currentIndex).getPlayer() == null) {
                                            activeProgress.setProgress(activeProgress.getProgress() + 1);
                                            if (activeProgress.getProgress() >= 100) {
                                                cancelProgressTimer();
                                                nextStory();
                                            }
                                        } else {
                                            long pos = storyItems.get(currentIndex).getPlayer().getCurrentPosition();
                                            long duration = storyItems.get(currentIndex).getPlayer().getDuration();
                                            int progress = (int) (pos * 100 / duration);
                                            activeProgress.setProgress(progress);
                                            if (activeProgress.getProgress() >= 99) {
                                                cancelProgressTimer();
                                                nextStory();
                                            }
                                        }
                                    } else {
                                        // With no loaders at all, the story advances at once.
                                        cancelProgressTimer();
                                        nextStory();
                                    }
                                }
                            } else pauseStory(true);
                        });
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    // After a failure the timer stops itself. The story stays still until
                    // showCurrentStory runs again.
                    progressTimer.cancel();
                }
            }
        }, 50, 50);
    }

    /**
     * Blurs a copy of the bitmap with the RenderScript intrinsic at radius 25, the largest radius
     * it accepts. Null input or any failure, including running out of memory, returns null. All
     * RenderScript objects are destroyed on success.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;

        try {
            Bitmap output = Bitmap.createBitmap(bitmap);

            RenderScript rs = RenderScript.create(getContext());
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation outputAlloc = Allocation.createFromBitmap(rs, output);

            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(25f);
            blur.setInput(input);
            blur.forEach(outputAlloc);

            outputAlloc.copyTo(output);

            input.destroy();
            outputAlloc.destroy();
            blur.destroy();
            rs.destroy();

            return output;
        } catch (OutOfMemoryError | Exception error) {
            error.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement StoryActionListener, the cast failure is logged and
            // storyListener stays null, so every listener call is skipped.
            Activity activity = (Activity) context;
            storyListener = (StoryActionListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_story_other, container, false);
        // Without arguments, or while detached, the bare layout is returned and nothing is bound,
        // so isBound stays false.
        if (getArguments() != null && getContext() != null && getActivity() != null) {
            preferences = AppPreferences.sharedPreferences(getContext());
            timeFormatter = new DateFormatter(getContext());

            startPosition = getArguments().getInt("story_data_position");
            currentPosition = getArguments().getInt("current_displayed_position");
            storyData = (StoryData) getArguments().getSerializable("story_data");
            // storyList is replaced by the data's own list, which CommentCallback reads through
            // this field.
            storyList = storyData.getStoryList();

            initStories();
            bindViews();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases every loader when the fragment is destroyed, then empties the list.
        for (int x = 0; x < storyItems.size(); x+=1) {
            storyItems.get(x).release();
        }
        storyItems.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the dialog is open, CommentCallback has already paused the story.
        if (isPaused) return;
        pauseStory(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the story still behind an open dialog; CommentCallback resumes it on dismiss.
        if (isPaused) return;
        resumeStory();
    }

    /**
     * Called when the host displays a different position. Leaving this page pauses and rewinds the
     * story and resets the bars, so coming back shows the current story from an empty bar. Coming
     * back to this page resumes it.
     */
    public void onDisplayedPositionChanged(int position) {
        currentPosition = position;
        if (isInitialized()) {
            if (currentPosition != startPosition) {
                pauseStory(true);
                updateProgressBars();
            } else {
                resumeStory();
            }
        }
    }

    /**
     * Stops the timer and the video; passing true also rewinds the video to its start.
     */
    public void pauseStory(boolean resetVideo) {
        cancelProgressTimer();
        pauseVideo();
        if (resetVideo) resetVideo();
    }

    /**
     * Redraws the current story, which restarts the timer. An image bar continues from its current
     * value, because each tick adds to it.
     */
    public void resumeStory() {
        showCurrentStory();
    }
}
