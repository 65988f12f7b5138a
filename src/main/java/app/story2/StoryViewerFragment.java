/*
 * Plays one user's stories, images and videos, as a single page of a pager, with a segmented
 * progress strip, tap and hold navigation, and actions for viewers, insight, share and delete.
 * onCreateView reads the arguments and builds one media loader per story entry in
 * createMediaItems. bindViews then wires the views and shows the first item, and jumpToItem moves
 * to the requested start entry. showCurrentItem draws the thumbnail over a blurred copy, attaches
 * the player for videos and starts a 50 ms timer that fills the current bar and calls nextItem
 * when it is full. The shared itemIndex indexes storyList, mediaItems and progressBars alike, and
 * work only goes ahead while dataPosition, this fragment's page, equals currentPosition, the page
 * on screen. Lifecycle calls, dialogs and page changes stop playback with pauseStory and restart
 * it with refresh.
 */
package app.story2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.image.AppRequestOptions;
import app.story.ImageLayoutHelper;
import app.story.StoryActionListener;
import app.story.dialog.DeleteStoryDialog;
import app.story.dialog.StoryDialogListener;
import app.story.dialog.StoryViewsDialog;
import app.util.CustomToast2;
import app.util.DateFormatter;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.Story.StoryInsightLoadingActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.Objects.ThumbnailVideoLoader;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.google.android.exoplayer2.video.VideoSize;

/**
 * Holds per-page playback state; the host's pager tells it which page is visible through
 * onPageSelected, and it reports navigation and deletions back through StoryActionListener.
 */
public class StoryViewerFragment extends Fragment {

    private StoryData storyData;
    private LinearLayout progressBarContainer;
    private TextView timeStampView;
    private ImageView imageView;
    private RelativeLayout contentParent;
    private ImageView imageViewSecondary;
    private StyledPlayerView playerView;
    private LinearLayoutCompat openStoryViewButton;
    private TextView storyViewTitle;
    private ViewGroup rootView;
    private DateFormatter dateFormatter;
    private Timer progressTimer;
    private Timer holdTimer;
    private boolean held;
    private StoryActionListener callback;
    /**
     * Set at the start of bindViews; onPageSelected does nothing until then, so a page change that
     * arrives before the views exist is ignored.
     */
    private boolean ready = false;
    /**
     * Replaced in onCreateView by the list from storyData; until then it is empty.
     */
    private ArrayList<StoryList> storyList = new ArrayList<>();
    /**
     * Index-aligned with storyList: entry i caches the thumbnail and, for videos, the player of
     * story i.
     */
    private final ArrayList<ThumbnailVideoLoader> mediaItems = new ArrayList<>();
    /**
     * Page index this fragment stands for, read once from the arguments.
     */
    private int dataPosition = 0;
    /**
     * Page currently on screen; set from the arguments, then updated by onPageSelected.
     */
    private int currentPosition = 0;
    /**
     * Current entry, shared by storyList, mediaItems and progressBars.
     */
    private int itemIndex = 0;
    /**
     * True while a viewers or delete dialog is open, so onPause and onResume leave playback alone
     * and the dialog listener decides when to resume.
     */
    boolean suspended = false;

    /**
     * One horizontal bar per story entry, in storyList order.
     */
    private ProgressBar[] progressBars;

    /**
     * Cancels any running timer first, so ticks from an old timer cannot add to the new one. The
     * bar's current value is kept, so a paused image resumes where it stopped.
     */
    private void startProgressTimer() {
        cancelProgressTimer();

        progressTimer = new Timer();
        // Ticks every 50 ms after a 50 ms delay. An image gains 1 percent per tick, so it lasts
        // 100 × 50 ms = 5000 ms.
        progressTimer.scheduleAtFixedRate(new TimerTask() {

            private void updateProgress() {
                // Stops when this page is no longer shown or the index is past the list; passing
                // true to pauseStory also rewinds the video.
                if (currentPosition != dataPosition || itemIndex >= storyList.size()) {
                    pauseStory(true);
                    return;
                }

                ProgressBar currentProgressBar = progressBars[itemIndex];
                if (storyList.get(itemIndex).getStoryType().equals("image_story")) {
                    currentProgressBar.setProgress(currentProgressBar.getProgress() + 1);
                    if (currentProgressBar.getProgress() >= 100) {
                        cancelProgressTimer();
                        nextItem();
                    }
                } else {
                    // A video item without a player falls back to the image rule, about 5 seconds.
                    if (mediaItems.get(itemIndex).getPlayer() == null) {
                        currentProgressBar.setProgress(currentProgressBar.getProgress() + 1);
                        if (currentProgressBar.getProgress() >= 100) {
                            cancelProgressTimer();
                            nextItem();
                        }
                        return;
                    }

                    // Progress is the playback position as a percent of the duration. For example,
                    // 3000 ms of a 12000 ms clip gives 3000 × 100 / 12000 = 25; the item moves on
                    // once the bar reaches 99.
                    long current = mediaItems.get(itemIndex).getPlayer().getCurrentPosition();
                    long duration = mediaItems.get(itemIndex).getPlayer().getDuration();
                    currentProgressBar.setProgress((int) (current * 100 / duration));
                    if (currentProgressBar.getProgress() >= 99) {
                        cancelProgressTimer();
                        nextItem();
                    }
                }
            }

            @Override
            public void run() {
                try {
                    // The timer thread cannot touch views, so each tick is posted to the UI
                    // thread. After the fragment detaches, getActivity is null and the tick is
                    // dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(this::updateProgress);
                    }
                } catch (ArrayIndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                    progressTimer.cancel();
                }
            }

        }, 50, 50);
    }

    /**
     * Clears the reference after cancelling, so repeated calls do nothing and startProgressTimer
     * can tell no timer is running.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Reports the entry once. The flag is set after the callback, so revisits skip it. Without a
     * callback nothing is reported and the flag stays false.
     */
    private void markViewed() {
        if (!storyList.get(itemIndex).isViewed() && callback != null) {
            callback.onUserSelected(storyList.get(itemIndex).getStoryId());
            storyList.get(itemIndex).setViewed(true);
        }
    }

    // Treats a touch held longer than 200 ms as a pause instead of a tap
    private void startHoldTimer() {
        // Each touch starts out as a tap; only the timer firing turns it into a hold.
        held = false;
        Runnable runnable = this::resumeAfterHold;
        // The Handler is bound to the thread that handles the touch, so resumeAfterHold runs there
        // and not on the timer thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        holdTimer = timer;
        // The task cancels its own timer after the first run, so despite the 200 ms period the
        // hold action fires at most once per touch.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
                timer.cancel();
            }
        }, 200, 200);
    }

    /**
     * On the first entry it does not wrap; it calls onRefresh on the host. Otherwise it rewinds
     * the current video before itemIndex changes, because resetCurrentVideo acts on itemIndex,
     * then refills the bars and shows the earlier entry.
     */
    private void previousItem() {
        if (itemIndex > 0) {
            resetCurrentVideo();
            if (itemIndex > 0) itemIndex--;
            resetProgressBars();
            showCurrentItem();
        } else {
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }

    private void cancelHoldTimer() {
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    /**
     * Bars are 4 px high with weight 1, so they share the width equally. Outer edges get a 6 px
     * margin and inner edges 3 px, so the gap between neighbours is also 3 + 3 = 6. For 3 bars the
     * margins are 6/3, 3/3 and 3/6; a single bar gets 6/6.
     */
    private void createProgressBars() {
        progressBars = new ProgressBar[storyList.size()];
        for (int i = 0; i < progressBars.length; i++) {
            progressBars[i] = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 4);
            if (progressBars.length <= 1) {
                params.setMargins(6, 10, 6, 10);
            } else if (i == 0) {
                params.setMargins(6, 10, 3, 10);
            } else if (i == progressBars.length - 1) {
                params.setMargins(3, 10, 6, 10);
            } else {
                params.setMargins(3, 10, 3, 10);
            }
            params.weight = 1;

            progressBars[i].setLayoutParams(params);
            // Without a context the bar keeps the platform's default horizontal style.
            if (getContext() != null) {
                progressBars[i].setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.story_progress_bar_style));
            }

            progressBarContainer.addView(progressBars[i]);

        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled and posts the current entry's story_id. On
     * a result of 1 the host gets onCaptionChanged with that id, and this fragment only resumes
     * itself when there is no host callback. A different result, a JSON error, a network error or
     * an exception while building the request dismisses the dialog, clears suspended and resumes
     * playback with refresh.
     */
    final void deleteStory() {

        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.story_deleting));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        try {
            JsonRequestBuilder.create(getContext())
                    .setUrl("https://api.example/apis/android/story/delete_story_script.php")
                    .addParam("story_id", storyList.get(itemIndex).getStoryId())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            dialog.dismiss();
                            try {
                                JSONObject responseObject = new JSONObject(response);
                                // getInt throws JSONException when "result" is missing or not a
                                // number, so that case takes the failure path below.
                                int result = responseObject.getInt("result");
                                if (result == 1) {
                                    CustomToast2.showToast(getContext(), getString(R.string.story_deleted));
                                    if (callback != null) {
                                        callback.onCaptionChanged(storyList.get(itemIndex).getStoryId());
                                    } else {
                                        suspended = false;
                                        refresh();
                                    }
                                } else {
                                    CustomToast2.showToast(getContext(), getString(R.string.story_not_deleted));
                                    suspended = false;
                                    refresh();
                                }
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                CustomToast2.showToast(getContext(), getString(R.string.story_not_deleted));
                                suspended = false;
                                refresh();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            dialog.dismiss();
                            CustomToast2.showToast(getContext(), getString(R.string.story_not_deleted));
                            suspended = false;
                            refresh();
                        }
                    })
                    .send();
        } catch (Exception exception) {
            exception.printStackTrace();
            dialog.dismiss();
            suspended = false;
            refresh();
        }

    }

    /**
     * Does nothing unless this page is on screen and the fragment is attached. index keeps the
     * entry this call was made for, so the asynchronous image callback can tell whether the user
     * has since moved on.
     */
    private void showCurrentItem() {

        if (currentPosition != dataPosition) {
            return;
        }
        if (getContext() == null) {
            return;
        }

        StoryList currentItem = storyList.get(itemIndex);
        final int index = itemIndex;

        // The literal "DEFAULT_TIME" shows the just-now text. Otherwise the elapsed-time text is
        // used with one leading space removed; an empty result leaves the previous text in place.
        if (currentItem.getStoryTime().equals("DEFAULT_TIME")) {
            timeStampView.setText(getContext().getString(R.string.just_now));
        } else if (dateFormatter.formatElapsedTime(currentItem.getStoryTime(), currentItem.getCurrentTime()).length() > 0) {
            if (String.valueOf(dateFormatter.formatElapsedTime(currentItem.getStoryTime(), currentItem.getCurrentTime()).charAt(0)).equals(" ")) {
                timeStampView.setText(dateFormatter.formatElapsedTime(currentItem.getStoryTime(), currentItem.getCurrentTime()).substring(1));
            } else {
                timeStampView.setText(dateFormatter.formatElapsedTime(currentItem.getStoryTime(), currentItem.getCurrentTime()));
            }
        }

        // The thumbnail is fetched only on the first visit, capped at 1024 px by override, and
        // then cached on the media item; later visits take the else branch and draw it at once.
        if (mediaItems.get(itemIndex).getThumbnail() == null) {
            Glide.with(getContext())
                    .asBitmap()
                    .load("https://storage.example/content-file/" + currentItem.getStoryImage())
                    .apply(new AppRequestOptions()
                            .override(1024))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try {
                                mediaItems.get(index).setThumbnail(resource);
                                // The bitmap is cached even when it is stale, but the views are
                                // updated only if the user is still on the same entry.
                                if (index != itemIndex) return;

                                Bitmap bitmap = mediaItems.get(itemIndex).getThumbnail();
                                Bitmap blurredBitmap = blurBitmap(bitmap);

                                ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, bitmap, currentItem.getStoryType().equals("image_story"));

                                imageView.setImageBitmap(mediaItems.get(itemIndex).getThumbnail());
                                imageViewSecondary.setImageBitmap(blurredBitmap);

                                // For images, the timer and the viewed mark wait for the bitmap,
                                // so the 5 seconds count from when the picture appears. Videos
                                // start their timer further below, whether or not the thumbnail
                                // has arrived.
                                if (currentItem.getStoryType().equals("image_story")) {
                                    startProgressTimer();
                                    markViewed();
                                }

                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

        } else {

            Bitmap bitmap = mediaItems.get(itemIndex).getThumbnail();
            Bitmap blurredBitmap = blurBitmap(bitmap);

            ImageLayoutHelper.applyImageLayout(contentParent, imageView, imageViewSecondary, bitmap, currentItem.getStoryType().equals("image_story"));

            imageView.setImageBitmap(mediaItems.get(itemIndex).getThumbnail());
            imageViewSecondary.setImageBitmap(blurredBitmap);

            if (currentItem.getStoryType().equals("image_story")) {
                startProgressTimer();
                markViewed();
            }

        }

        // For videos the player view sits over the thumbnail. Every other story type hides it and
        // shows only the image.
        if (currentItem.getStoryType().equals("video_story")) {

            playerView.setVisibility(View.VISIBLE);

            if (mediaItems.get(itemIndex).getPlayer() != null) {
                final Player currentPlayer = mediaItems.get(itemIndex).getPlayer();
                final ThumbnailVideoLoader mediaItem = mediaItems.get(itemIndex);
                playerView.setPlayer(currentPlayer);

                // Once the loader knows the video's orientation, tall videos fill the frame with
                // zoom and others fit inside it.
                if (mediaItems.get(itemIndex).isInitialized()) {

                    if (mediaItems.get(itemIndex).isVertical()) {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    } else {
                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    }

                } else {

                    // Uses fit until the first video size event reveals the real dimensions.
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

                    currentPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onVideoSizeChanged(VideoSize videoSize) {
                            Player.Listener.super.onVideoSizeChanged(videoSize);

                            try {
                                // The listener removes itself, so only the first size event
                                // initializes the item. Later events are ignored.
                                currentPlayer.removeListener(this);
                                if (!mediaItem.isInitialized()) {

                                    // Orientation is decided by ImageLayoutHelper.isTallImage on
                                    // the content area using the reported video width and height,
                                    // then cached on the loader for later visits.
                                    mediaItem.initialize(ImageLayoutHelper.isTallImage(contentParent, videoSize.width, videoSize.height));

                                    // If the player view now shows another entry's player, the
                                    // resize mode is left for that entry.
                                    if (playerView.getPlayer() != currentPlayer) return;

                                    if (mediaItem.isVertical()) {
                                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                                    } else {
                                        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                                    }

                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });

                }

                // Autoplays once without looping, so the position can reach the duration and the
                // bar can fill.
                currentPlayer.setPlayWhenReady(true);
                currentPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);

                // A video counts as viewed only when it has a player.
                markViewed();
            }

            // Runs for every video, including one with no player, which then uses the 5 second
            // fallback in updateProgress.
            startProgressTimer();

        } else {
            playerView.setVisibility(View.GONE);
        }

        // Refreshes the viewers label for the entry just shown.
        updateViewCount();

    }

    private boolean isReady() {
        return ready;
    }

    private void onCloseClicked(View v) {
        if (callback != null) {
            callback.onStoryClosed();
        }
    }

    private void onDisplayPictureClicked(View v) {
        openProfile();
    }

    private void onDisplayNameClicked(View v) {
        openProfile();
    }

    /**
     * DOWN arms the hold timer. On UP, a touch that became a hold resumes playback, while a short
     * tap moves to the next entry. CANCEL only resumes after a hold. Returning true keeps the
     * gesture's later events coming to this listener.
     */
    private boolean onNextTouched(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHoldTimer();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();
                if (held) refresh();
                else nextItem();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();
                if (held) refresh();
                break;
        }
        return true;
    }

    /**
     * Same tap and hold rules as onNextTouched, but a tap goes to the previous entry.
     */
    private boolean onBeforeTouched(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHoldTimer();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();
                if (held) refresh();
                else previousItem();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();
                if (held) refresh();
                break;
        }
        return true;
    }

    /**
     * Opens the insight screen for the current entry without a transition animation.
     */
    private void onInsightClicked(View v) {
        if (getContext() == null) return;

        Intent intent = new Intent(getContext(), StoryInsightLoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("story_id", storyList.get(itemIndex).getStoryId());
        getContext().startActivity(intent);
    }

    /**
     * While the dialog is open, playback is paused without rewinding and suspended blocks
     * lifecycle resumes. Dismissing clears the flag and resumes, and confirming runs deleteStory.
     */
    private void onDeleteClicked(View v) {
        DeleteStoryDialog.create()
                .setListener(new StoryDialogListener() {
                    @Override
                    public void onDialogShown() {
                        suspended = true;
                        pauseStory(false);
                    }

                    @Override
                    public void onDismissed() {
                        suspended = false;
                        refresh();
                    }

                    @Override
                    public void onDeleteConfirmed() {
                        deleteStory();
                    }

                    @Override
                    public void onCommentSubmitted(String comment) {
                    }
                })
                .display(getChildFragmentManager());
    }

    /**
     * Opens chat selection with an intent built for sharing the current entry's story id.
     */
    private void onShareClicked(View v) {
        startActivity(SelectChatActivity.createStoryIntent(getContext(), storyList.get(itemIndex).getStoryId()));
    }

    /**
     * Same pause and resume rules as the delete dialog, listing the current entry's viewers.
     */
    private void onViewsClicked(View view) {
        StoryViewsDialog.create(storyList.get(itemIndex).getStoryViewList())
                .setListener(new StoryDialogListener() {
                    @Override
                    public void onDialogShown() {
                        suspended = true;
                        pauseStory(false);
                    }

                    @Override
                    public void onDismissed() {
                        suspended = false;
                        refresh();
                    }

                    @Override
                    public void onDeleteConfirmed() {
                    }

                    @Override
                    public void onCommentSubmitted(String comment) {
                    }
                })
                .display(getChildFragmentManager());
    }

    /**
     * Runs when a touch is held for 200 ms. It pauses the current entry in place and sets held, so
     * the touch's UP or CANCEL resumes instead of navigating.
     */
    private void resumeAfterHold() {
        pauseStory(false);
        held = true;
    }

    /**
     * On the last entry it does not wrap; it calls onStoryDeleted on the host. Otherwise it
     * rewinds the current video, advances the index, refills the bars and shows the next entry.
     */
    private void nextItem() {
        if (itemIndex < storyList.size() - 1) {
            resetCurrentVideo();
            if (itemIndex < storyList.size() - 1) itemIndex++;
            resetProgressBars();
            showCurrentItem();
        } else {
            if (callback != null) {
                callback.onStoryDeleted();
            }
        }
    }

    /**
     * Accepts only 1 to size − 1. Position 0 is skipped because bindViews has already shown entry
     * 0, and out-of-range values are ignored. With 4 entries, position 2 fills bars 0 and 1 and
     * shows entry 2.
     */
    private void jumpToItem(int position) {

        if (position < storyList.size() && position > 0) {
            resetCurrentVideo();
            itemIndex = position;
            resetProgressBars();
            showCurrentItem();
        }
    }

    /**
     * Passes this page's index to the host rather than any user data.
     */
    private void openProfile() {
        if (callback != null) {
            callback.onPositionChanged(dataPosition);
        }
    }


    /**
     * Stops playback but keeps the position; a bad index or missing loader is caught and printed.
     */
    private void pauseCurrentVideo() {
        try {
            if (storyList.get(itemIndex).getStoryType().equals("video_story")) {
                if (mediaItems.get(itemIndex).getPlayer() != null) {
                    mediaItems.get(itemIndex).getPlayer().setPlayWhenReady(false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Must run before bindViews, because showCurrentItem indexes mediaItems by itemIndex and reads
     * contentParent, which is looked up here since video loaders need it.
     */
    private void createMediaItems() {

        contentParent = rootView.findViewById(R.id.contentParent);

        for (int i = 0; i < storyList.size(); i++) {

            ThumbnailVideoLoader mediaItem;

            // Image entries get only a thumbnail URL; every other type gets a thumbnail URL, a
            // video URL and the content area.
            if (storyList.get(i).getStoryType().equals("image_story")) {

                mediaItem = new ThumbnailVideoLoader(getContext(),
                        "https://storage.example/content-file/" + storyList.get(i).getStoryImage());

            } else {

                mediaItem = new ThumbnailVideoLoader(getContext(),
                        "https://storage.example/content-file/" + storyList.get(i).getStoryImage(),
                        "https://storage.example/content-file-video/" + storyList.get(i).getStoryVideo(), contentParent);

            }

            mediaItems.add(mediaItem);

        }

    }

    /**
     * Bars before the current entry are full and the rest are empty. For itemIndex 2 of 4 this
     * gives 100, 100, 0, 0.
     */
    private void resetProgressBars() {
        for (int i = 0; i < progressBars.length; i++) {
            ProgressBar progressBar = progressBars[i];
            if (progressBar != null) {
                progressBar.setProgress(i < itemIndex ? 100 : 0);
            }
        }

    }

    /**
     * Rewinds to 0 and stops, so a video plays from the start when it is shown again.
     */
    private void resetCurrentVideo() {
        try {
            if (storyList.get(itemIndex).getStoryType().equals("video_story")) {
                if (mediaItems.get(itemIndex).getPlayer() != null) {
                    mediaItems.get(itemIndex).getPlayer().seekTo(0L);
                    mediaItems.get(itemIndex).getPlayer().setPlayWhenReady(false);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Touch listeners are used instead of click handling, so tap and hold can be told apart on the
     * same button.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        ready = true;

        progressBarContainer = rootView.findViewById(R.id.progressBarContainer);
        timeStampView = rootView.findViewById(R.id.timeStamp);
        imageView = rootView.findViewById(com.applovin.mediation.R.id.imageView);
        imageViewSecondary = rootView.findViewById(R.id.imageViewSecondary);
        playerView = rootView.findViewById(R.id.playerView);

        LinearLayoutCompat insightButton = rootView.findViewById(R.id.insightButton);
        openStoryViewButton = rootView.findViewById(R.id.openStoryViewButton);
        storyViewTitle = rootView.findViewById(R.id.storyViewTitle);

        LinearLayoutCompat deleteButton = rootView.findViewById(R.id.deleteButton);
        LinearLayoutCompat moreOptionButton = rootView.findViewById(R.id.moreOptionButton);

        ImageView displayPicture = rootView.findViewById(R.id.displayPicture);
        TextView displayName = rootView.findViewById(R.id.displayName);
        ImageView verifiedBadge = rootView.findViewById(R.id.verifiedBadge);

        rootView.findViewById(R.id.closeButton).setOnClickListener(this::onCloseClicked);

        // An empty picture name shows the bundled default profile image instead of loading from
        // the server.
        if (storyData.getDisplayPicture().length() > 0) {
            ImageLoader.with(getContext())
                    .setPlaceholder(R.drawable.loading_image)
                    .setUrl("https://storage.example/compressed-display-picture/"+storyData.getDisplayPicture())
                    .into(displayPicture);
        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
        }
        displayName.setText(storyData.getDisplayName());
        verifiedBadge.setVisibility(storyData.isVerified() ? View.VISIBLE : View.GONE);

        displayPicture.setOnClickListener(this::onDisplayPictureClicked);
        displayName.setOnClickListener(this::onDisplayNameClicked);

        // Bars must exist before showCurrentItem, because the progress timer indexes progressBars.
        createProgressBars();
        showCurrentItem();

        View previous = rootView.findViewById(R.id.beforeButton);

        rootView.findViewById(R.id.nextButton).setOnTouchListener(this::onNextTouched);
        previous.setOnTouchListener(this::onBeforeTouched);

        insightButton.setOnClickListener(this::onInsightClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        moreOptionButton.setOnClickListener(this::onShareClicked);

    }

    /**
     * Rebinds the viewers button and shows the count of the current entry's viewer list. The word
     * "Dilihat" is used for an Indonesian locale and "Views" otherwise; 3 viewers gives "3 Views".
     */
    private void updateViewCount() {
        openStoryViewButton.setOnClickListener(this::onViewsClicked);

        String label = storyList.get(itemIndex).getStoryViewList().size() + " Views";
        if (getContext() != null && LocaleUtils.isIndonesian(getContext())) {
            label = storyList.get(itemIndex).getStoryViewList().size() + " Dilihat";
        }

        storyViewTitle.setText(label);
    }

    /**
     * Returns null for a null input. Otherwise it returns a new ARGB_8888 bitmap of the same size,
     * blurred with RenderScript's Gaussian intrinsic at radius 25, the largest radius
     * ScriptIntrinsicBlur accepts. The RenderScript context and allocations are created and
     * destroyed on each call.
     */
    public Bitmap blurBitmap(Bitmap original) {
        if (original == null) {
            return null;
        }

        Bitmap out = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(getContext());
        Allocation inAlloc = Allocation.createFromBitmap(rs, original);
        Allocation outAlloc = Allocation.createFromBitmap(rs, out);
        ScriptIntrinsicBlur gaussianBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        gaussianBlur.setRadius(25f);
        gaussianBlur.setInput(inAlloc);
        gaussianBlur.forEach(outAlloc);

        outAlloc.copyTo(out);

        inAlloc.destroy();
        outAlloc.destroy();
        gaussianBlur.destroy();
        rs.destroy();

        return out;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity is expected to implement StoryActionListener. If the cast fails,
            // the error is printed, callback stays null and every host notification is skipped.
            callback = (StoryActionListener) (Activity) context;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StatusBarHelper.applyTheme(getActivity());

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_story, container, false);
        // Without arguments or an attached host, the bare layout is returned; nothing is bound and
        // ready stays false.
        if (getArguments() == null || getContext() == null || getActivity() == null) return rootView;

        dateFormatter = new DateFormatter(getContext());

        dataPosition = getArguments().getInt("story_data_position");
        currentPosition = getArguments().getInt("current_displayed_position");

        // The list comes from the serialized story data; the loaders and bars are built from it.
        storyData = (StoryData) getArguments().getSerializable("story_data");
        storyList = storyData.getStoryList();

        createMediaItems();
        bindViews();

        // Moves to the start entry from the arguments after entry 0 has been shown.
        jumpToItem(getArguments().getInt("start_story_item"));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every loader, then empties the list so the indices no longer point at released
        // players.
        for (int i = 0; i < mediaItems.size(); i++)
            mediaItems.get(i).release();

        mediaItems.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while a dialog is open, since the dialog has already paused playback.
        if (suspended) return;
        pauseStory(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a dialog is open. Otherwise refresh redraws the current entry and restarts
        // its timer.
        if (suspended) return;
        refresh();
    }

    /**
     * Called by the host when the pager's page changes. Leaving this page stops and rewinds the
     * video and sets the bars from itemIndex. Coming back resumes the current entry.
     */
    public void onPageSelected(int index) {
        currentPosition = index;
        if (isReady()) {
            if (currentPosition != dataPosition) {
                pauseStory(true);
                resetProgressBars();
            } else {
                refresh();
            }
        }
    }

    /**
     * With false, the video keeps its position so refresh continues it. With true, it is also
     * rewound.
     */
    public void pauseStory(boolean removePlayer) {
        cancelProgressTimer();
        pauseCurrentVideo();
        if (removePlayer) resetCurrentVideo();
    }

    /**
     * Resumes by redrawing the current entry, which restarts the timer from the bar's current
     * value.
     */
    public void refresh() {
        showCurrentItem();
    }

}
