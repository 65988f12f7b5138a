/*
 * Shows one story page announcing a user's live stream, with a single progress bar that fills in
 * about five seconds and then tells the host activity, through StoryActionListener, to move on.
 * onCreateView reads the positions and story data from the arguments, then calls bindViews, which
 * wires the views, builds the bar and starts the progress timer. A java.util.Timer ticks every 50
 * ms off the main thread and posts each step to the UI thread. Touches on the next and back areas
 * start a 200 ms hold timer that pauses progress while held. onPageSelected, onPause and onResume
 * start, reset or stop progress by comparing this page's position with the one displayed.
 */
package app.story2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.story.StoryActionListener;
import app.util.ImageLoader;
import app.util.LocaleUtils;

import com.daltetec.sestyc.Activities.LiveStream.LiveStreamActivity;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.R;

import java.util.Timer;
import java.util.TimerTask;

public class StoryLiveFragment extends Fragment {



    /**
     * Inflated in onCreateView; bindViews does all its view lookups through it.
     */
    private ViewGroup rootView;
    /**
     * progressTimer drives the bar and holdTimer detects a long press. Each is set back to null
     * when cancelled, so null means none is running.
     */
    private Timer progressTimer, holdTimer;
    private StoryActionListener listener;
    private StoryData storyData;
    private ProgressBar[] progressBars;
    private LinearLayout progressContainer;
    /**
     * Set only by bindViews, so onPageSelected does nothing until the views and bar exist.
     */
    private boolean isReady = false;
    /**
     * storyPosition is this page's index from the arguments, and currentPosition is the page the
     * host reports as displayed. The bar advances only while they are equal.
     */
    private int storyPosition = 0, currentPosition = 0;
    /**
     * Set once a press outlasts the hold delay; on release it decides between resuming progress
     * and treating the touch as a tap.
     */
    private boolean isLongPress = false;

    public StoryLiveFragment() {
        // Required empty public constructor
    }

    //    Function//

    private void notifyNext() {
        // Reached from a quick tap on the back area and reported as onRefresh. It does nothing
        // when onAttach could not obtain a listener.
        if (listener != null) listener.onRefresh();
    }

    private void cancelHoldTimer() {
        // Clearing the field matters as well as cancelling it. An already-posted long-press
        // callback runs only while holdTimer still refers to its own timer.
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    @SuppressLint("InflateParams")
    private void setupProgressBars() {
        // Only one bar is built, so only the first margin branch runs. With several bars, inner
        // gaps would be 3 and outer gaps 6.
        progressBars = new ProgressBar[1];
        for (int i = 0; i < progressBars.length; i++) {
            progressBars[i] = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // Zero width plus weight 1 makes the bar take the container's width, shared equally
            // with any other bars; the height is 4 pixels.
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
            params.weight = 1f;
            progressBars[i].setLayoutParams(params);
            if(getContext() != null) progressBars[i].setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.story_progress_bar_style));
            progressContainer.addView(progressBars[i]);
        }
    }

    private boolean isReady() {
        return isReady;
    }

    //    Event Handler//
    @SuppressWarnings("unused")
    private void onCloseClicked(View view) {
        if (listener != null) listener.onStoryClosed();
    }
    @SuppressWarnings("unused")
    private void onLiveClicked(View view) {
        // Opens the live stream screen for this story's owner using the stored story data.
        openLiveStream(storyData.getUserName(), storyData.getDisplayName(), storyData.getDisplayPicture(), storyData.isVerified());
    }
    @SuppressWarnings("unused")
    private void onProfileClicked(View view) {
        // The profile picture, secondary picture and name all report this page's position through
        // onPositionChanged.
        openStory();
    }
    @SuppressWarnings("unused")
    private void onSecondaryPictureClicked(View view) {
        openStory();
    }
    @SuppressWarnings("unused")
    private void onNameClicked(View view) {
        openStory();
    }
    @SuppressWarnings("unused")
    private boolean onNextTouch(View view, MotionEvent event) {
        // Down starts the hold timer. Up after a long press resumes progress, while a quick tap
        // calls notifyPrevious. Cancel only resumes progress, and only if the press had become
        // long. Returning true keeps the rest of the gesture coming to this listener.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHoldTimer();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();
                if (isLongPress) {
                    startProgressTimer();
                } else {
                    notifyPrevious();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();
                if (isLongPress) {
                    startProgressTimer();
                }
                break;
        }
        return true;
    }

    private boolean onPreviousTouch(View view, MotionEvent event) {
        // Same gesture handling as onNextTouch, except that a quick tap calls notifyNext.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startHoldTimer();
                break;
            case MotionEvent.ACTION_UP:
                cancelHoldTimer();
                if (isLongPress) {
                    startProgressTimer();
                } else {
                    notifyNext();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelHoldTimer();
                if (isLongPress) {
                    startProgressTimer();
                }
                break;
        }
        return true;
    }

    //    Fragment Class Function//
    private void onHoldLongPress() {
        // Runs on the handler's thread after 200 ms of holding. Progress is paused, not reset, so
        // startProgressTimer continues from the same value on release.
        cancelProgressTimer();
        isLongPress = true;
    }

    private void notifyPrevious() {
        // Reports onStoryDeleted; used both for a quick tap on the next area and when the bar
        // reaches 100.
        if (listener != null) listener.onStoryDeleted();
    }

    private void openStory() {
        if (listener != null) listener.onPositionChanged(storyPosition);
    }

    private void resetProgress() {
        for (ProgressBar progressBar : progressBars) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
        }
    }

    //    Methods//
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void bindViews() {
        // Without a context nothing is bound and isReady stays false, so page changes leave this
        // fragment alone.
        if(getContext() == null) return;
        isReady = true;

//        Bind layout with xml//
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progressBarContainer);
        ImageView displayPicture = (ImageView) rootView.findViewById(R.id.displayPicture);
        ImageView displayPictureSecondary = (ImageView) rootView.findViewById(R.id.displayPictureSecondary);
        TextView displayName = (TextView) rootView.findViewById(R.id.displayName);
        ImageView verifiedBadge = (ImageView) rootView.findViewById(R.id.verifiedBadge);
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.closeButton);

        TextView liveStreamMessage = (TextView) rootView.findViewById(R.id.liveStreamMessage);
        TextView startLiveStreamButton = (TextView) rootView.findViewById(R.id.startLiveStreamButton);

        //        Bind action listener//
        closeButton.setOnClickListener(this::onCloseClicked);

        // The message is chosen by locale: Indonesian when LocaleUtils reports it, otherwise
        // English. Each version starts with the display name.
        if(LocaleUtils.isIndonesian(getContext())){
            liveStreamMessage.setText(storyData.getDisplayName() + " sedang melakukan Siaran Langsung, yuk lihat yang sedang terjadi");
        } else {
            liveStreamMessage.setText(storyData.getDisplayName() + " is Live Streaming, let see what is happening");
        }

        startLiveStreamButton.setOnClickListener(this::onLiveClicked);

        //        Setup data//
        if (storyData.getDisplayPicture().length() > 0) {
            ImageLoader.with(getContext())
                    .setPlaceholder(R.drawable.loading_image)
                    .setUrl("https://media.example/app-main/compressed-display-picture/" + storyData.getDisplayPicture())
                    .into(displayPicture);

            ImageLoader.with(getContext())
                    .setPlaceholder(R.drawable.loading_image)
                    .setUrl("https://media.example/app-main/compressed-display-picture/" + storyData.getDisplayPicture())
                    .into(displayPictureSecondary);


        } else {
            displayPicture.setImageResource(R.drawable.default_profile);
            displayPictureSecondary.setImageResource(R.drawable.default_profile);

        }
        displayName.setText(storyData.getDisplayName());
        verifiedBadge.setVisibility(storyData.isVerified() ? View.VISIBLE : View.GONE);

//        Bind action listener//
        displayPicture.setOnClickListener(this::onProfileClicked);
        displayPictureSecondary.setOnClickListener(this::onSecondaryPictureClicked);
        displayName.setOnClickListener(this::onNameClicked);
//        Progress bar
        setupProgressBars();
        // Progress starts as soon as the page is bound. If this page is not the displayed one, the
        // first tick's position check stops the timer.
        startProgressTimer();

//        Next & Back Button//
        RelativeLayout btnBack = (RelativeLayout) rootView.findViewById(R.id.beforeButton);
        RelativeLayout btnNext = (RelativeLayout) rootView.findViewById(R.id.nextButton);

//        setOnTouchListener//
        btnNext.setOnTouchListener(this::onNextTouch);
        btnBack.setOnTouchListener(this::onPreviousTouch);
    }

    private void startProgressTimer() {
        // Cancelling first keeps at most one timer alive, so repeated starts never make the bar
        // advance faster.
        cancelProgressTimer();
        progressTimer = new Timer();
        // Fixed-rate ticks every 50 ms after a first 50 ms delay, adding 1 per tick. From 0, it
        // takes 100 ticks to reach 100, about 5 seconds.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        // Timer threads must not touch views, so the step and the position check
                        // run on the UI thread.
                        getActivity().runOnUiThread(() -> {
                            if (currentPosition == storyPosition) {
                                ProgressBar mPb = progressBars[0];
                                mPb.setProgress(mPb.getProgress() + 1);

                                // The timer stops before notifying, so no later tick runs for a
                                // finished story.
                                if (mPb.getProgress() >= 100) {
                                    cancelProgressTimer();
                                    notifyPrevious();
                                }
                            } else {
                                // While another page is displayed, the timer stops itself instead
                                // of advancing.
                                cancelProgressTimer();
                            }
                        });
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    progressTimer.cancel();
                }
            }
        }, 50, 50);
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startHoldTimer() {
        // Each new press starts as a short one until the hold delay passes.
        isLongPress = false;
        Runnable longPressed = this::onHoldLongPress;
        // The Handler is tied to the thread that creates it, here the one delivering touch events,
        // so onHoldLongPress runs there rather than on the timer thread.
        Handler handler = new Handler();
        Timer timer = new Timer();
        holdTimer = timer;
        holdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs only if this press is still the one being held.
                handler.post(() -> {
                    if (holdTimer == timer) longPressed.run();
                });
                // The task cancels its own timer after its first run, so the 200 ms period never
                // produces a second run.
                timer.cancel();
            }
        }, 200, 200);
    }

    private void openLiveStream(String livesUserName, String displayName, String profilePicture, boolean verified){

        // The extras carry user name, display name, picture and verified flag under fixed keys,
        // and the transition slides the new screen upward.
        if(getActivity() != null){
            Intent liveStreaming = new Intent(getActivity(), LiveStreamActivity.class);
            liveStreaming.putExtra("USER_NAME", livesUserName);
            liveStreaming.putExtra("DISPLAY_NAME", displayName);
            liveStreaming.putExtra("DISPLAY_PICTURE", profilePicture);
            liveStreaming.putExtra("IS_VERIFIED", verified);
            getActivity().startActivity(liveStreaming);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
    }
    //    Implementation//
    public void onPageSelected(int currentPosition) {
        // Stored even before binding, so a tick that runs later compares against the latest
        // displayed page.
        this.currentPosition = currentPosition;
        if (isReady()){

            // Leaving this page stops and clears the bar; selecting it again clears it and
            // restarts from zero.
            if (this.currentPosition != storyPosition) {
                cancelProgressTimer();
                resetProgress();
            } else {
                resetProgress();
                startProgressTimer();
            }
        }
    }

    public void pauseProgress() {
        // Stops ticking without resetting, so a later startProgressTimer continues from the
        // current value.
        cancelProgressTimer();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // If the activity does not implement StoryActionListener, the cast fails and the error
            // is printed. listener then stays null, and every notify and click callback does
            // nothing.
            listener = (StoryActionListener) (Activity) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_story_live, container, false);

        // Missing arguments or no host returns the bare layout; bindViews never runs and isReady
        // stays false.
        if (getArguments() == null || getContext() == null || getActivity() == null)
            return rootView;

        // Initialize//
        storyPosition = getArguments().getInt("story_data_position");
        currentPosition = getArguments().getInt("current_displayed_position");

        // Must be read before bindViews, which takes the name, picture and verified flag from it.
        storyData = (StoryData) getArguments().getSerializable("story_data");
        bindViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bar stops while paused. onResume restarts it without resetting, and the tick's
        // position check stops it again if this page is not displayed.
        cancelProgressTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startProgressTimer();
    }
}
