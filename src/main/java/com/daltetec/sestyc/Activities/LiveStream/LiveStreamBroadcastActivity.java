/*
 * Runs the broadcaster side of an RTMP live stream. It shows a cropped camera preview, publishes
 * it to the URL passed in the launch intent, and shows a duration timer, a chat list and a viewer
 * count. Once the preview surface is created, startPreview prepares audio and video and starts
 * publishing. The library's connection callbacks then either notify the backend through
 * startStream and reveal the camera controls, or end the stream through finishStream. Chat and
 * viewer join or leave events arrive as local broadcasts while the activity is resumed and are
 * appended to a list shared with the chat adapter. Leaving while streaming goes through a
 * confirmation dialog, and finishStream stops calling the backend after five failures and then
 * releases the camera.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.text.VerifiedBadge;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.livestream.LiveStreamChatAdapter;
import com.pedro.common.ConnectChecker;
import app.dialog2.ConfirmationDialog;
import app.share.ShareLiveBottomSheet;
import com.pedro.rtplibrary.rtmp.RtmpCamera1;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.livestream.viewer.LiveStreamViewerSheet;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.pedro.rtplibrary.view.OpenGlView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamBroadcastActivity extends AppCompatActivity implements ConfirmationDialog.ConfirmationListener {

    /**
     * Called when the user confirms leaving. finishConfirmed is set first so onDestroy does not
     * send a second finish request, and super.onBackPressed is used so this class's own
     * onBackPressed does not show the dialog again.
     */
    @Override
    public void onConfirmed() {
        finishConfirmed = true;
        finishStream();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Cancelling leaves the stream running and the activity open.
     */
    @Override
    public void onCancelled() {}

    /**
     * Set only in onConfirmed; together with streaming it decides whether onDestroy still has to
     * end the stream.
     */
    private boolean finishConfirmed = false;


    private OpenGlView surfaceView;
    private TextView startLiveStreamButton;

    private RelativeLayout liveStreamingContainer;
    private ImageView switchLensButton, muteButton;
    private TextView liveDurationView;
    /**
     * Created once by startTimer and cancelled by stopTimer; it ticks every second on its own
     * thread.
     */
    private Timer durationTimer;

    /**
     * Filled from the "publish_url" intent extra in onCreate and passed to streamer.startStream in
     * startPreview.
     */
    private String publishUrl = "";

    /**
     * Created in setupViews with the preview view and streamCallback; every camera, audio and
     * publishing call goes through it.
     */
    private RtmpCamera1 streamer;
    private boolean streaming = false; // soft flag for "finish confirmation"
    private BroadcastReceiver receiver;

    private final UserPrefs session = new UserPrefs(LiveStreamBroadcastActivity.this);



    // VIEWERS + CHATS
    LinearLayout viewCountContainer;
    TextView viewCount;
    RecyclerView chatList;
    LiveStreamChatAdapter chatAdapter;
    /**
     * Names of the viewers currently watching, kept free of duplicates by updateViewers; its size
     * is the number shown in viewCount.
     */
    ArrayList<String> viewers = new ArrayList<>();
    /**
     * The same list instance is handed to the chat adapter in setupChatList, so adding to it and
     * calling notifyItemInserted is how a message appears on screen.
     */
    final ArrayList<LiveStreamChat> chatMessages = new ArrayList<>();


    /**
     * Handed to the viewer sheet in showViewers as its click listener, so a click reported by that
     * sheet sends a say-hi request for the given user name.
     */
    LiveStreamViewerAdapter.ViewerClickListener sayHiAction = this::sendSayHi;

    /**
     * Splits milliseconds into hours, minutes and seconds, and shows hours only when they are
     * nonzero. For example, 3725000 ms gives 3725 s, 62 min and 1 h, so minutes become 2 and
     * seconds 5, giving "01:02:05"; 65000 ms gives "01:05".
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long hours = minutes / 60;

        minutes = minutes % 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Builds the public viewing link for a user name; showShareDialog passes it to the share
     * sheet.
     */
    public static String buildLiveUrl(String userName) {
        return "https://live.example/live/" + userName;
    }

    /**
     * Picks the Indonesian or English success text for a greeting; SayHiCallback calls it to build
     * its toast after the server accepts the request.
     */
    final String getSayHiMessage(String displayedName){
        String message;

        if (LocaleUtils.isIndonesian(getApplicationContext())) {
            message = "Menyapa " + displayedName;
        }
        else message = "Said hi to " + displayedName;

        return message;
    }


    /**
     * Appends a message, notifies the adapter of the new last index and scrolls there, so the
     * newest line is brought into view. It changes views, so it must run on the UI thread, where
     * the receiver's onReceive and the click handlers already run.
     */
    private void addChatMessage(String userName, String message, int messageType) {
        LiveStreamChat chatInfo;

        chatInfo = new LiveStreamChat();
        chatInfo.setUserName(userName);
        chatInfo.setMessage(message);
        chatInfo.setMessageType(messageType);

        chatMessages.add(chatInfo);
        chatAdapter.notifyItemInserted(chatMessages.size()-1);

        if (chatList.getLayoutManager() != null && chatMessages.size() > 0) {
            chatList.getLayoutManager().scrollToPosition(chatMessages.size()-1);
        }
    }


    /**
     * Posts the greeted user's name to the say-hi endpoint; SayHiCallback shows the outcome as a
     * toast.
     */
    private void sendSayHi(String userName) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/live_stream/live_stream_say_hi.php")
                .addParam("user_name", userName)
                .setListener(new SayHiCallback(LiveStreamBroadcastActivity.this, userName))
                .send();
    }



    /**
     * Does nothing for empty text. Otherwise it sends the text under the session user name with
     * type 101, hides the keyboard from whichever view has focus, and clears the field, which
     * makes the input bar watcher hide the send button and show the share button again.
     */
    private void sendTypedMessage(EditText editText, View view) {
        if (editText.getText().toString().length() > 0) {
            sendMessage(session.getUserName(),editText.getText().toString(), 101);

            // Hide keyboard
            View focusedView = this.getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
            editText.setText("");
        }
    }

    /**
     * The message is added to the local chat before the request is sent, and no listener is
     * attached, so it appears on screen whether or not the server accepts it; stream_id is the
     * broadcaster's own user name.
     */
    private void sendMessage(String userName, String message, int messageType) {
        addChatMessage(userName, message, messageType);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/live_stream/live_stream_send_message.php")
                .addParam("stream_id", session.getUserName())
                .addParam("message", message)
                .addParam("message_type", String.valueOf(messageType))
                .send();
    }




    /**
     * Opens the share sheet with this user's live link, picture and name.
     */
    private void showShareDialog(View view) {

        ShareLiveBottomSheet shareLiveBottomSheet = new ShareLiveBottomSheet(
                this,
                buildLiveUrl(session.getUserName()),
                session.getDisplayPicture(),
                session.getUserName()
        );
        shareLiveBottomSheet.show(getSupportFragmentManager(), shareLiveBottomSheet.getTag());
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Opens the viewer list for this user's stream and passes sayHiAction so greetings sent from
     * it go through sendSayHi.
     */
    private void showViewers(View view) {
        LiveStreamViewerSheet viewerSheet = LiveStreamViewerSheet.newInstance(getApplicationContext(), session.getUserName(), sayHiAction);
        viewerSheet.showSafely(getSupportFragmentManager());
    }

    private void showStartFailed() {
        CustomToast2.makeToast(LiveStreamBroadcastActivity.this,
                getString(R.string.start_live_stream_failed),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Launches this screen; the stream URL travels as the "publish_url" extra that onCreate reads.
     */
    public static void start(Context context, String streamUrl) {
        Intent intent = new Intent(context, LiveStreamBroadcastActivity.class);
        intent.putExtra("publish_url", streamUrl);
        context.startActivity(intent);
    }

    /**
     * Counts failed finish requests across all calls to finishStream; no shown code resets it.
     */
    int finishRetries = 0;

    /**
     * Stops the duration timer and asks the backend to end the stream. On success the camera is
     * released. On failure the counter rises and the call repeats, so the fifth error releases the
     * camera and the recursive call returns at the guard without sending again. With finishRetries
     * already at 5, only the timer is stopped.
     */
    private void finishStream() {
        stopTimer();

        if (finishRetries >= 5) return;

        JsonRequestBuilder
                .create(getApplicationContext())
                .addParam("user_name", session.getUserName())
                .setUrl("https://api.example/app/apis/android/live_stream/live_stream_finish.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    // Runs when the backend confirms the end; releaseStreamer does nothing if
                    // streaming is already false.
                    @Override
                    public void onSuccess(Context context, String response) {
                        releaseStreamer();
                        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        finishRetries++;
                        if (finishRetries >= 5) releaseStreamer();
                        finishStream();
                    }
                }).send();
    }

    /**
     * The camera streamer is stopped and released only if the stream actually started, and only
     * once.
     */
    private void releaseStreamer() {
        if (streaming) {
            // Clearing the flag first means a later call here does nothing and onBackPressed stops
            // asking for confirmation.
            streaming = false;
            streamer.stopStream();
            streamer.stopPreview();
            streamer.release();
        }
    }

    /**
     * Set by onConnectionSuccess before it calls startStream, so the backend start call and the
     * timer run once per activity even if the connection succeeds again.
     */
    boolean streamStarted = false;

    /**
     * Starts the duration timer and tells the backend the stream has begun. A JSON reply with
     * result 1 sets streamStarted, a reply that cannot be parsed is only logged, and a network
     * error shows the start-failed toast on the UI thread.
     */
    private void startStream() {
        startTimer();
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/live_stream/live_stream_start.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    private void showFailureToast() {
                        CustomToast2.makeToast(LiveStreamBroadcastActivity.this, getString(R.string.start_live_stream_failed), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            int result = mainObject.getInt("result");

                            if (result == 1) {
                                streamStarted = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        runOnUiThread(this::showFailureToast);
                    }
                }).send();
    }


    /**
     * Takes the first size from the back camera's resolution list and prepares audio. Only if that
     * succeeds does it prepare video at that size with 60 frames per second, a bitrate of 10 *
     * 1024 * 1024 = 10485760 and rotation 90. It returns true only when both preparations succeed,
     * and startPreview refuses to publish otherwise.
     */
    private boolean isCameraSupported() {
        boolean isSupported = false;
        Camera.Size size = streamer.getResolutionsBack().get(0);

        int frameWidth = size.width;
        int frameHeight = size.height;

        boolean isOkResolution = streamer.prepareAudio();

        if (isOkResolution) {
            int frameRate = 60;
            int bitrate = 10 * 1024 * 1024;
            int rotation = 90;

            boolean isOpenGlPrepared = streamer.prepareVideo(frameWidth, frameHeight, frameRate, bitrate, rotation);

            if (isOpenGlPrepared) {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Receives connection events from the RTMP library, posting work that touches views with
     * runOnUiThread. A success reveals the live controls, while an auth error, a failed connection
     * or a disconnect ends the stream through finishStream.
     */
    private final ConnectChecker streamCallback = new ConnectChecker() {

        private void showStartFailedToast() {
            CustomToast2.makeToast(LiveStreamBroadcastActivity.this,
                    getString(R.string.start_live_stream_failed),
                    Toast.LENGTH_SHORT).show();
        }

        private void showStartFailedToastOnUi() {
            runOnUiThread(() -> CustomToast2.makeToast(LiveStreamBroadcastActivity.this,
                    getString(R.string.start_live_stream_failed),
                    Toast.LENGTH_SHORT).show());
        }

        private void onSwitchLensClicked(View view) {
            streamer.switchCamera();
        }

        // Toggles the microphone on each tap and swaps the icon to match the new state.
        private void onMuteClicked(View view) {
            if (!streamer.isAudioMuted()) {
                streamer.disableAudio();
                muteButton.setImageResource(R.drawable.ui_voice_call_mute_on);
            }
            else {
                streamer.enableAudio();
                muteButton.setImageResource(R.drawable.ui_voice_call_mute_off);
            }
        }


        // Runs on the UI thread after every successful connection. Audio is enabled so the
        // broadcast starts unmuted, the start button is hidden, and the lens and mute buttons are
        // shown and wired.
        private void onStreamStarted() {
            streamer.enableAudio();
            startLiveStreamButton.setVisibility(View.GONE);

            switchLensButton.setVisibility(View.VISIBLE);
            liveStreamingContainer.setVisibility(View.VISIBLE);
            switchLensButton.setOnClickListener(this::onSwitchLensClicked);

            muteButton.setVisibility(View.VISIBLE);
            if (streamer.isAudioMuted()) muteButton.setImageResource(R.drawable.ui_voice_call_mute_on);
            else muteButton.setImageResource(R.drawable.ui_voice_call_mute_off);

            muteButton.setOnClickListener(this::onMuteClicked);

            CustomToast2.makeToast(LiveStreamBroadcastActivity.this,
                    getString(R.string.start_live_stream_success),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAuthError() {
            finishStream();
            runOnUiThread(this::showStartFailedToast);
        }

        @Override
        public void onConnectionSuccess() {
            if (!streamStarted) {
                streamStarted = true;
                startStream();
            }
            runOnUiThread(this::onStreamStarted);
        }

        @Override
        public void onConnectionFailed(String reason) {
            finishStream();
            showStartFailedToastOnUi();
        }

        @Override
        public void onConnectionStarted(String s) {}

        @Override
        public void onAuthSuccess() {}

        // A disconnect ends the stream on the backend as well; no toast is shown here.
        @Override
        public void onDisconnect() {
            finishStream();
        }

        @Override
        public void onNewBitrate(long l) {}
    };


    /**
     * Builds the receiver but does not register it. onResume registers it for the three actions
     * and onPause removes it, so events are handled only while the screen is in the foreground.
     */
    private void createReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("LIVE_STREAM_MESSAGE")) {
                        String userName = intent.getStringExtra("userName");
                        String message = intent.getStringExtra("message");
                        // messageType arrives as a string extra and is parsed here; a non-numeric
                        // value throws NumberFormatException.
                        int messageType = Integer.parseInt(intent.getStringExtra("messageType"));

                        addChatMessage(userName, message, messageType);
                    }
                    else if (intent.getAction().equals("NEW_VIEWER")) {
                        String userName = intent.getStringExtra("userName");
                        String streamId = intent.getStringExtra("streamId");

                        // Only events for this broadcaster's stream, identified by its user name,
                        // change the viewer list.
                        if (streamId.equals(session.getUserName())) {
                            updateViewers(true, userName);
                        }
                    }
                    else if (intent.getAction().equals("VIEWER_LEAVE")) {
                        String userName = intent.getStringExtra("userName");
                        String streamId = intent.getStringExtra("streamId");

                        if (streamId.equals(session.getUserName())) {
                            updateViewers(false, userName);
                        }
                    }
                }
            }
        };

    }

    /**
     * Returning true consumes each touch the chat list's own listener receives, so the list does
     * not scroll by dragging and moves only through addChatMessage's scrollToPosition.
     */
    private static boolean consumeTouch(View v, MotionEvent e) { return true; }

    @SuppressLint("ClickableViewAccessibility")
    private void setupChatList() {
        chatList = findViewById(R.id.recyclerView);
        chatAdapter = new LiveStreamChatAdapter(LiveStreamBroadcastActivity.this, chatMessages);


        // Layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(LiveStreamBroadcastActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Setup the list
        chatList.setLayoutManager(layoutManager);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setAdapter(chatAdapter);
        chatList.setOnTouchListener(LiveStreamBroadcastActivity::consumeTouch);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupInputBar() {
        EditText editText = findViewById(R.id.editText);

        ImageView sendButton = findViewById(R.id.sendButton);
        ImageView giftButton = findViewById(R.id.giftButton);
        ImageView shareButton = findViewById(R.id.shareButton);

        // Updates the input bar on every edit: send is shown only when there is text, share only
        // when the field is empty, and the gift button stays hidden.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                int sendButtonVisibility = (editable.toString().length() > 0) ? View.VISIBLE : View.GONE;
                sendButton.setVisibility(sendButtonVisibility);
                giftButton.setVisibility(View.GONE);

                int shareButtonVisibility = (editable.toString().length() == 0) ? View.VISIBLE : View.GONE;
                shareButton.setVisibility(shareButtonVisibility);
                if (editable.toString().length() > 0) {

                }
            }
        });

        // Send message
        sendButton.setOnClickListener(view -> sendTypedMessage(editText, view));

        // View share bottom-sheet
        shareButton.setOnClickListener(this::showShareDialog);
    }

    /**
     * Sizes the preview to a 3:4 width-to-height frame that covers the screen, centring it with
     * negative margins so the overflow is cropped. On a 1080 x 2340 screen the minimum height is
     * 1440, which fits, so the width becomes 2340 * 3/4 = 1755 and each side margin is -(1755 -
     * 1080) / 2 = -337.
     */
    private void adjustPreviewSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int minimumHeightForWidth = screenWidth * 4/3;
        // Enough height, fill height
        if (screenHeight >= minimumHeightForWidth) {
            int objectWidth = screenHeight * 3/4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(objectWidth, ViewGroup.LayoutParams.MATCH_PARENT);

            // Hide left and right portion
            int hiddenPortion = -(objectWidth - screenWidth) / 2;
            params.setMargins(hiddenPortion, 0, hiddenPortion, 0);

            surfaceView.setLayoutParams(params);
        }
        // Fill width, crop height
        else {
            // Here the screen is shorter than 4/3 of its width; for 1080 x 1200 the height becomes
            // 1440 and each vertical margin is -(1440 - 1200) / 2 = -120.
            int objectHeight = minimumHeightForWidth;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, objectHeight);

            // Hide top and bottom portion
            int hiddenPortion = -(objectHeight - screenHeight) / 2;
            params.setMargins(0, hiddenPortion, 0, hiddenPortion);

            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * Binds the profile header, buttons and preview, then creates the streamer before adding the
     * surface callback, because that callback's startPreview uses the streamer.
     */
    private void setupViews() {
        ImageView displayPicture = findViewById(R.id.displayPicture);
        ImageView verifiedBadge = findViewById(R.id.verifiedBadge);

        TextView userName = findViewById(R.id.userName);
        liveDurationView = findViewById(R.id.liveDurationView);

        // Display picture
        if (session.getDisplayPicture().length() > 0) {
            String imageName = session.getDisplayPicture();
            String imageUrl = "https://storage.example/app-main/compressed-display-picture/" + imageName;
            ImageLoader.with(getApplicationContext()).setUrl(imageUrl)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(displayPicture);
        }
        else {
            // An empty picture name falls back to the bundled default image instead of loading a
            // URL.
            displayPicture.setImageResource(R.drawable.default_profile);
        }

        userName.setText(session.getUserName());
        VerifiedBadge.create(getApplicationContext(), session.getUserId(), verifiedBadge).check();

        viewCountContainer = findViewById(R.id.viewCountContainer);
        viewCount = findViewById(R.id.viewCount);

        liveStreamingContainer = findViewById(R.id.liveStreamingContainer);
        startLiveStreamButton = findViewById(R.id.startLiveStreamButton);
        switchLensButton = findViewById(R.id.switchLensButton);
        muteButton = findViewById(R.id.muteButton);

        surfaceView = findViewById(R.id.surfaceView);
        adjustPreviewSize();

        // streamCallback is a field initialised at construction, so it is already set when passed
        // here.
        streamer = new RtmpCamera1(surfaceView, streamCallback);
        surfaceView.init();

        // The surface lifecycle drives publishing: creation starts the stream through
        // startPreview, a change restarts the preview when the surface is valid, and destruction
        // stops the preview.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                if (surfaceView.getHolder().getSurface().isValid()) {
                    streamer.startPreview();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                streamer.stopPreview();
            }
        });

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this::onBackClicked);
        viewCountContainer.setOnClickListener(this::showViewers);
    }

    /**
     * A join adds a name only once and posts a join line. A leave posts a line only for a known
     * name, and the remove does nothing otherwise. For viewers [a, b], a repeated join of a
     * changes nothing, and a leave of c only refreshes the count, which stays 2. The count
     * container is hidden when the list is empty.
     */
    private void updateViewers(boolean viewerJoin, String viewerName) {
        if (viewerJoin) {
            if (!viewers.contains(viewerName)) {
                viewers.add(viewerName);
                addChatMessage(viewerName + " " + getString(R.string.live_stream_join), "", 101);
            }
        }
        else {
            if (viewers.contains(viewerName)) {
                addChatMessage(viewerName + " " + getString(R.string.live_stream_left), "", 101);
            }
            viewers.remove(viewerName);
        }

        viewCount.setText(String.valueOf(viewers.size()));

        // Update visibility
        if (viewers.size() > 0) viewCountContainer.setVisibility(View.VISIBLE);
        else viewCountContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the start-failed toast and returns when the surface is invalid or preparation fails;
     * otherwise it calls streamer.startStream with publishUrl. streaming becomes true only if that
     * call does not throw, so after a caught exception back press leaves without the dialog.
     */
    private void startPreview() {
        if (!surfaceView.getHolder().getSurface().isValid() || !isCameraSupported()) {
            runOnUiThread(this::showStartFailed);
            return;
        }

        try {
            streamer.startStream(publishUrl);
            streaming = true;
        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime is set when the timer is created; elapsedMillis is written on the timer thread and
     * read on the UI thread by updateDurationLabel.
     */
    private long startTime = 0;
    private long elapsedMillis = 0;

    /**
     * Only the first call creates a timer. It fires at once and then every 1000 ms, computing the
     * elapsed time on the timer thread and posting the label update to the UI thread, because
     * views may only be changed there.
     */
    private void startTimer() {
        if (durationTimer == null) {
            durationTimer = new Timer();
            startTime = System.currentTimeMillis();

            durationTimer.scheduleAtFixedRate(new TimerTask() {

                private void updateDurationLabel() {
                    liveDurationView.setText(formatDuration(elapsedMillis));
                }
                @Override
                public void run() {
                    try {
                        // Update elapsed time
                        long endTime = System.currentTimeMillis();
                        elapsedMillis = endTime - startTime;

                        runOnUiThread(this::updateDurationLabel);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }, 0, 1000);
        }

    }

    private void stopTimer() {
        if (durationTimer != null) durationTimer.cancel();
    }

    /**
     * While streaming, back shows the finish confirmation, built with this activity, which
     * implements the dialog's ConfirmationListener; otherwise the activity closes with the
     * slide-down animation. The dialog is shown only if it has a window, after its background is
     * made transparent.
     */
    @Override
    public void onBackPressed() {
        if (streaming) {
            String title = getString(R.string.live_stream_finish_title);
            String message = getString(R.string.live_stream_finish_message);

            Dialog dialog = new ConfirmationDialog(LiveStreamBroadcastActivity.this, title, message);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    /**
     * The dark status bar theme is applied before super.onCreate, and the window then keeps the
     * screen on and lays content out behind a transparent status bar. setupViews runs first
     * because it creates the streamer and preview, and createReceiver runs here so onResume has a
     * receiver to register.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.applyDarkTheme(this);

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);


        setContentView(R.layout.activity_live_stream_broadcast);

        publishUrl = getIntent().getStringExtra("publish_url");

        setupViews();
        setupChatList();
        setupInputBar();

        createReceiver();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * If the activity is destroyed while streaming and the user has not confirmed, the backend is
     * still told the stream ended.
     */
    @Override
    protected void onDestroy() {
        if (streaming && !finishConfirmed) finishStream();
        super.onDestroy();
    }



    /**
     * Unregistering the receiver removes all three filters added in onResume.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(LiveStreamBroadcastActivity.this).unregisterReceiver(receiver);
        paused = true;
        super.onPause();
    }

    /**
     * Set in onPause and cleared in onResume; no other code reads it.
     */
    boolean paused = false;

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(LiveStreamBroadcastActivity.this).registerReceiver(receiver, new IntentFilter("LIVE_STREAM_MESSAGE"));
        LocalBroadcastManager.getInstance(LiveStreamBroadcastActivity.this).registerReceiver(receiver, new IntentFilter("NEW_VIEWER"));
        LocalBroadcastManager.getInstance(LiveStreamBroadcastActivity.this).registerReceiver(receiver, new IntentFilter("VIEWER_LEAVE"));
        super.onResume();

        if (paused) {
            paused = false;
        }

    }

}
