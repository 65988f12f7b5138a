/*
 * Plays one sponsored story made of several image or video pages, with one progress bar per page,
 * an advertiser header, an optional description and a call-to-action button. onCreateView reads
 * the arguments, buildStoryItems creates one ThumbnailVideoLoader per page, and bindViews wires
 * the views and shows the current page. A 50 ms timer fills the current bar and moves to the next
 * page when it is full. Touch areas step backward or forward, and a press held for 200 ms pauses.
 * progressIndex selects the page, loader and bar together, and nothing is shown or timed unless
 * currentPosition equals storyPosition. Events go to the host activity through
 * StoryActionListener.
 */
package app.story2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import app.story.ImageLayoutHelper;
import app.story.StoryActionListener;
import app.ui.text.ExpandableText;
import app.util.DeeplinkRouter;
import app.util.ImageLoader;

import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryAdContent;
import com.daltetec.sestyc.Objects.ThumbnailVideoLoader;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.exoplayer2.video.VideoSize;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class StoryAdFragment extends Fragment {
    private final boolean isLocked = false;
    private StoryAd storyAd;
    private ViewGroup rootView;
    /**
     * Set to true by bindViews. onPageSelected ignores page changes until then, though it still
     * records the new position.
     */
    private boolean initialized = false;

    /**
     * Replaced by the list from the StoryAd argument in onCreateView. Its size fixes how many
     * loaders and progress bars exist.
     */
    private ArrayList<StoryAdContent> contents = new ArrayList<>();
    /**
     * Holds one loader per content, at the same index as contents. It is refilled in
     * buildStoryItems each time the view is created and released in onDestroy.
     */
    private final ArrayList<ThumbnailVideoLoader> mediaItems = new ArrayList<>();

    /**
     * storyPosition is this fragment's page in the host pager and currentPosition is the page now
     * displayed. Pages are shown only while the two are equal.
     */
    private int storyPosition = 0;
    private int currentPosition = 0;
    /**
     * Indexes contents, mediaItems and progressBars at the same time, and stays within 0 to
     * contents.size() - 1.
     */
    private int progressIndex = 0;


    /**
     * Replaced on every startProgressTimer and set to null when cancelled, so a null value means
     * no page is being timed.
     */
    private Timer progressTimer;
    /**
     * The timer of the latest press. startHold's task compares itself with this field, so a press
     * that was released or superseded never pauses the story.
     */
    private Timer holdTimer;
    /**
     * True once the current press has lasted 200 ms. The release then resumes the story instead of
     * changing page.
     */
    private boolean holding;

    private ProgressBar[] progressBars;
    private RelativeLayout contentParent;
    private ImageView imageView;
    private ImageView imageViewSecondary;
    private StyledPlayerView playerView;

    private TextView timeStampView;
    private LinearLayout progressBarContainer;

    private StoryActionListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // If the activity does not implement StoryActionListener, the cast exception is caught and
        // listener stays null. Every callback below checks for null.
        try {
            listener = (StoryActionListener) (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_story_ad, container, false);

        // Without arguments, or when detached, the bare layout is returned unbound and initialized
        // stays false.
        if (getArguments() == null || getContext() == null || getActivity() == null){
            return rootView;
        }

        storyPosition = getArguments().getInt("story_data_position");
        currentPosition = getArguments().getInt("current_displayed_position");
        storyAd = (StoryAd) getArguments().getSerializable("story_ad");
        // contents comes from the StoryAd argument, so that argument must be present.
        contents = storyAd.getStoryAdContentList();

        // Must run before bindViews, because showCurrentStory reads mediaItems at progressIndex.
        buildStoryItems();

        bindViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases every loader and empties the list, so no loader outlives the fragment.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaItems.get(i).release();
        }

        mediaItems.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current page again. For an image this restarts the timer from the bar's
        // current value; for a video, progress follows the player's position.
        refreshStory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timer and the video without seeking back, so the page continues where it
        // stopped.
        pauseStory(false);
    }

    private boolean isInitialized(){
        return initialized;
    }
    private void buildStoryItems(){
        contentParent = rootView.findViewById(R.id.contentParent);
        // Loaders left from an earlier view creation are released first, so each content has
        // exactly one loader.
        for (int i = 0; i < mediaItems.size(); i++) {
            mediaItems.get(i).release();
        }
        mediaItems.clear();
        for (int i = 0; i < contents.size(); i++) {
            ThumbnailVideoLoader Item;
            // type 101 is an image, 102 a video
            if (contents.get(i).getType() == 101){
                // An image page's loader gets only the image URL. A video page's loader also gets
                // the video URL and contentParent.
                Item = new ThumbnailVideoLoader(getContext(), contents.get(i).getImageUrl());
            }
            else {
                Item = new ThumbnailVideoLoader(getContext(), contents.get(i).getImageUrl(), contents.get(i).getVideoUrl(), contentParent);
            }
            mediaItems.add(Item);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(){
        initialized = true;
        progressBarContainer = rootView.findViewById(R.id.progressBarContainer);

        timeStampView = rootView.findViewById(R.id.timeStamp);
        imageView = rootView.findViewById(com.applovin.mediation.R.id.imageView);
        imageViewSecondary = rootView.findViewById(R.id.imageViewSecondary);
        playerView = rootView.findViewById(R.id.playerView);
        ImageView displayPicture = rootView.findViewById(R.id.displayPicture);
        TextView displayName = rootView.findViewById(R.id.displayName);
        ImageView verifiedBadge = rootView.findViewById(R.id.verifiedBadge);

        ImageView closeButton = rootView.findViewById(R.id.closeButton);
        TextView ctaButton = rootView.findViewById(R.id.callToActionButton);

        RelativeLayout descriptionContainer = rootView.findViewById(R.id.descriptionContainer);
        // The description area is hidden when the text is empty.
        descriptionContainer.setVisibility(storyAd.getAdDescription().length() > 0 ? View.VISIBLE : View.GONE);

        ExpandableText.create(getContext(), descriptionContainer)
                .setText(storyAd.getAdDescription())
                .setMaxLength(256)
                .setFontResId(R.font.inter_500)
                .setShowTranslate(false)
                .setDarkTheme(true)
                .render();

        ctaButton.setText(storyAd.getCallToAction());
        // The call-to-action button opens the ad's URL through DeeplinkRouter.
        ctaButton.setOnClickListener(this::onCtaClicked);

        closeButton.setOnClickListener(this::onCloseClicked);

        ImageLoader.with(getContext())
                .setPlaceholder(R.drawable.loading_image)
                .setUrl(storyAd.getAdvertiserPicture())
                .into(displayPicture);

        displayName.setText(storyAd.getAdvertiserName());
        verifiedBadge.setVisibility(storyAd.isVerified() ? View.VISIBLE : View.GONE);

        // Tapping the picture or the name reports this story's position through onPositionChanged.
        displayPicture.setOnClickListener(this::onImageClicked);
        displayName.setOnClickListener(this::onTitleClicked);

        // The bars must exist before showCurrentStory, because the timer it starts reads
        // progressBars[progressIndex].
        createProgressBars();
        showCurrentStory();

        final RelativeLayout beforeButton = rootView.findViewById(R.id.beforeButton);
        final RelativeLayout nextButton = rootView.findViewById(R.id.nextButton);

        nextButton.setOnTouchListener(this::onNextTouch);
        beforeButton.setOnTouchListener(this::onBeforeTouch);
    }

    private void onImageClicked(View view){
        onUserTap();
    }

    private void onTitleClicked(View view){
        onUserTap();
    }

    private void onCloseClicked(View view){
        if (listener != null) listener.onStoryClosed();
    }

    private void onCtaClicked(View view){
        DeeplinkRouter.openUrl(getContext(), storyAd.getCallToActionUrl());
    }

    private void notifyAdStarted(){
        // Called each time an image page starts its timer and each time a video page with a player
        // starts playing.
        if (listener != null) listener.onAdClicked(storyAd);
    }

    private void onUserTap(){
        if (listener != null) listener.onPositionChanged(storyPosition);
    }

    private void createProgressBars(){
        // One bar per page. A width of 0 with weight 1 makes all bars equal in width. Outer edges
        // get a margin of 6 and inner edges 3, so adjacent bars are 6 apart, the same as the edge
        // gap. With three bars the horizontal margins are (6,3), (3,3) and (3,6); a single bar
        // gets (6,6).
        progressBars = new ProgressBar[contents.size()];
        for (int i = 0; i < progressBars.length; i++) {

            progressBars[i] = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, 4);

            if (progressBars.length <= 1) {
                imageParams.setMargins(6, 10, 6, 10);
            } else {
                if (i == 0) {
                    imageParams.setMargins(6, 10, 3, 10);
                } else if (i == progressBars.length - 1) {
                    imageParams.setMargins(3, 10, 6, 10);
                } else {
                    imageParams.setMargins(3, 10, 3, 10);
                }
            }
            imageParams.weight = 1f;

            progressBars[i].setLayoutParams(imageParams);

            if (getContext() != null) {
                progressBars[i].setProgressDrawable(ContextCompat.getDrawable(getContext() ,R.drawable.story_progress_bar_style));
            }
            progressBarContainer.addView(progressBars[i]);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCurrentStory(){
        // When this fragment is not the displayed page, nothing is drawn, played or timed.
        if (currentPosition == storyPosition && getContext() != null) {
            StoryAdContent contentData = contents.get(progressIndex);

            if (storyAd.hasWoiloAccount()) {
                timeStampView.setText(storyAd.getWoiloUserName() + " \u2022 " + getString(R.string.sponsored));
            } else {
                timeStampView.setText(getString(R.string.sponsored));
            }

            // A cached thumbnail is drawn at once. Otherwise Glide loads it below and the page is
            // drawn when the bitmap arrives.
            if (mediaItems.get(progressIndex).getThumbnail() != null) {
                Bitmap thumbnail = mediaItems.get(progressIndex).getThumbnail();
                // The blurred copy fills imageViewSecondary behind the sharp image.
                Bitmap blurredImage = blurBitmap(thumbnail);

                ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, thumbnail, (contentData.getType() == 101));
                imageView.setImageBitmap(mediaItems.get(progressIndex).getThumbnail());
                imageViewSecondary.setImageBitmap(blurredImage);

                // An image page starts its timer only after its picture is on screen, so its
                // countdown never runs while the picture is still loading.
                if (contentData.getType() == 101) {
                    startProgressTimer();
                    notifyAdStarted();
                }
            } else {
                // The page index is captured here. If the user has moved to another page before
                // the load finishes, the bitmap is only cached and nothing is drawn.
                final int index = progressIndex;
                com.bumptech.glide.Glide.with(getContext())
                        .asBitmap()
                        .load(contentData.getImageUrl())
                        .apply(new RequestOptions().override(1024))
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                try {
                                    // Caching first lets a later visit take the fast path above,
                                    // even when this result is no longer displayed.
                                    mediaItems.get(index).setThumbnail(resource);
                                    if (index != progressIndex) return;

                                    Bitmap thumbnail = mediaItems.get(progressIndex).getThumbnail();
                                    Bitmap blurredImage = blurBitmap(thumbnail);

                                    ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, thumbnail, (contentData.getType() == 101));
                                    imageView.setImageBitmap(mediaItems.get(progressIndex).getThumbnail());
                                    imageViewSecondary.setImageBitmap(blurredImage);

                                    if (contentData.getType() == 101) {
                                        startProgressTimer();
                                        notifyAdStarted();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });
            }

            if (contentData.getType() == 102) {
                playerView.setVisibility(View.VISIBLE);

                if (mediaItems.get(progressIndex).getPlayer() != null) {
                    Player player = mediaItems.get(progressIndex).getPlayer();

                    playerView.setPlayer(player);

                    // On a video's first display the fit mode is decided once its size is known.
                    // isTallImage marks it vertical, initialize stores that result, and vertical
                    // videos use ZOOM to fill the frame while others use FIT. Later visits reuse
                    // the stored value without waiting for a size event.
                    if (!mediaItems.get(progressIndex).isInitialized()) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        // the video's size decides once whether it fills the screen
                        player.addListener(new Player.Listener() {
                            @Override
                            public void onVideoSizeChanged(VideoSize size) {
                                Player.Listener.super.onVideoSizeChanged(size);
                                try {
                                    // Reads the loader at the progressIndex current when the size
                                    // event arrives.
                                    if (!mediaItems.get(progressIndex).isInitialized()) {
                                        boolean vertical = ImageLayoutHelper.isTallImage(contentParent, size.width, size.height);
                                        mediaItems.get(progressIndex).initialize(vertical);

                                        if (mediaItems.get(progressIndex).isVertical()) {
                                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                        } else {
                                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        });
                    } else {
                        if (mediaItems.get(progressIndex).isVertical()) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                        } else {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        }
                    }

                    // Repeat is off, so when the video reaches its end the timer sees about 99
                    // percent and moves to the next page.
                    player.setPlayWhenReady(true);
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    notifyAdStarted();
                }

                // The timer starts even when no player exists. In that case updateProgress counts
                // the bar up as it does for an image.
                startProgressTimer();
            } else {
                playerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rewinds and stops the current video, so coming back to the page plays it from the start.
     * Errors, such as an index out of range, are printed and ignored.
     */
    private void resetVideo() {
        try {
            if (contents.get(progressIndex).getType() == 102) {
                if (mediaItems.get(progressIndex).getPlayer() != null) {
                    mediaItems.get(progressIndex).getPlayer().seekTo(0L);
                    mediaItems.get(progressIndex).getPlayer().setPlayWhenReady(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the current video and keeps its position.
     */
    private void pauseVideo() {
        try {
            if (contents.get(progressIndex).getType() == 102) {
                if (mediaItems.get(progressIndex).getPlayer() != null) {
                    mediaItems.get(progressIndex).getPlayer().setPlayWhenReady(false);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bars before progressIndex are full, and the current and later bars are empty. With
     * progressIndex 2 of 4, bars 0 and 1 are at 100 and bars 2 and 3 at 0.
     */
    private void updateProgressBars(){
        for (int i = 0; i < progressBars.length; i++) {
            if (progressBars[i] != null) {
                progressBars[i].setProgress(0);
                if (i < progressIndex) progressBars[i].setProgress(100);
            }
        }
    }

    private void showNextStory() {
        // On the last page the listener's onStoryDeleted is called. Otherwise the timer stops, the
        // leaving video rewinds, and the next page is shown.
        if (progressIndex >= (contents.size() - 1)) {
            if (listener != null) listener.onStoryDeleted();
        } else {
            cancelProgressTimer();
            resetVideo();
            if (progressIndex < (contents.size() - 1)) {
                progressIndex++;
            }
            updateProgressBars();
            showCurrentStory();
        }

    }

    private void showPreviousStory() {
        // On the first page the listener's onRefresh is called. Otherwise the story steps back one
        // page the same way.
        if (progressIndex <= 0) {
            if (listener != null) listener.onRefresh();
        } else {
            cancelProgressTimer();
            resetVideo();
            if ((progressIndex > 0)) {
                progressIndex--;
            }
            updateProgressBars();
            showCurrentStory();
        }
    }

    /**
     * Returns true so the view keeps receiving events up to ACTION_UP. Releasing after a hold
     * resumes the story; a short tap goes back. ACTION_CANCEL only resumes a story paused by a
     * hold and never navigates.
     */
    private boolean onBeforeTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHold();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();

                if (holding) {
                    refreshStory();
                }
                else{
                    showPreviousStory();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();

                if (holding) {
                    refreshStory();
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Same handling as onBeforeTouch, except a short tap moves forward.
     */
    private boolean onNextTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHold();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();

                if (holding) {
                    refreshStory();
                }
                else{
                    showNextStory();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();

                if (holding) {
                    refreshStory();
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Ticks run on a Timer thread every 50 ms, and each tick posts updateProgress to the UI
     * thread. An image page adds 1 per tick, so it reaches 100 after 100 ticks, about 5 seconds. A
     * video page with a player shows position times 100 divided by duration; 7500 of 15000 ms
     * gives 50.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new Timer();
        TimerTask progressTimerTask = new TimerTask() {
            private void updateProgress(){
                // When this page is no longer displayed, the story pauses and the video rewinds.
                if (currentPosition == storyPosition) {
                    ProgressBar progressBar = progressBars[progressIndex];
                    StoryAdContent currentContent = contents.get(progressIndex);

                    if (currentContent.getType() == 101) {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        if (progressBar.getProgress() >= 100) {
                            // The timer is cancelled before moving on, so no further tick touches
                            // the page being left.
                            cancelProgressTimer();
                            showNextStory();
                        }
                    } else {
                        if (mediaItems.get(progressIndex).getPlayer() == null) {
                            progressBar.setProgress(progressBar.getProgress() + 1);
                            if (progressBar.getProgress() >= 100) {
                                cancelProgressTimer();
                                showNextStory();
                            }
                        } else {
                            long videoPosition = mediaItems.get(progressIndex).getPlayer().getCurrentPosition();
                            long totalDuration = mediaItems.get(progressIndex).getPlayer().getDuration();
                            int percentPlayed = (int) (videoPosition * 100 / totalDuration);
                            progressBar.setProgress(percentPlayed);

                            // The truncated percentage reaches 100 only when the position equals
                            // the duration, so the page moves on at 99.
                            if (progressBar.getProgress() >= 99) {
                                cancelProgressTimer();
                                showNextStory();
                            }
                        }
                    }
                } else {
                    pauseStory(true);
                }
            }

            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(this::updateProgress);
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    progressTimer.cancel();
                }
            }
        };

        // First tick after 50 ms, then one every 50 ms.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 50, 50);
    }

    // a press held for 200 ms pauses the story
    private void startHold(){
        // holding is cleared on every press, so a short tap after a long press still navigates.
        holding = false;
        final Runnable longPressed = this::resumeAfterHold;
        // Created on the touch thread, so the posted check and the pause run there.
        final Handler handler = new Handler();

        final Timer timer = new Timer();
        holdTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    if (holdTimer == timer) longPressed.run();
                });
                // The timer cancels itself after the first run, so its 200 ms period never fires a
                // second time.
                timer.cancel();
            }
        }, 200, 200);
    }

    private void resumeAfterHold(){
        // Pauses without rewinding and marks the press as a hold, so the coming ACTION_UP or
        // ACTION_CANCEL resumes instead of changing page.
        pauseStory(false);
        holding = true;
    }

    private void cancelProgressTimer() {

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void cancelHoldTimer() {
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    /**
     * Blurs a copy of the bitmap with RenderScript's intrinsic blur at radius 25, the largest
     * radius it accepts. Every RenderScript object is destroyed before returning. A null input
     * returns null.
     */
    public Bitmap blurBitmap(Bitmap bmp) {
        if (bmp == null) return null;
        Bitmap output = Bitmap.createBitmap(bmp);
        float radius = 25f;
        RenderScript rs = RenderScript.create(getContext());
        Allocation input = Allocation.createFromBitmap(rs, bmp);
        Allocation outputAlloc = Allocation.createFromBitmap(rs, output);
        // U8_4 matches bitmaps stored as four 8-bit channels per pixel.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(outputAlloc);
        outputAlloc.copyTo(output);
        input.destroy();
        outputAlloc.destroy();
        script.destroy();
        rs.destroy();
        return output;
    }

    /**
     * Called when the host pager changes page. Leaving pauses with a rewind and redraws the bars,
     * which empties the current bar. Returning shows the page again.
     */
    public void onPageSelected(int position) {
        currentPosition = position;

        if (isInitialized()) {
            if (currentPosition != storyPosition) {
                pauseStory(true);
                updateProgressBars();
            } else {
                refreshStory();
            }
        }
    }

    /**
     * reset false keeps the video position (onPause, hold); reset true also rewinds it (page
     * left).
     */
    public void pauseStory(boolean reset){
        cancelProgressTimer();
        pauseVideo();

        if (reset){
            resetVideo();
        }
    }

    /**
     * Runs showCurrentStory again, which restarts the timer and playback for the current page.
     */
    public void refreshStory(){
        showCurrentStory();
    }
}
