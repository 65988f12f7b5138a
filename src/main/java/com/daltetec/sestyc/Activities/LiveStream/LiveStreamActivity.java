/*
 * Plays one streamer's HLS live stream full-screen under a chat overlay, with the streamer named
 * by intent extras. onCreate fills the views, builds the player, asks the server whether the
 * stream is still live and wires up chat, input and a broadcast receiver. Local broadcasts,
 * registered in onResume and removed in onPause, feed chat lines, viewer joins and leaves and a
 * finish flag into the shared chatMessages and viewers lists. A non-live status, a failed status
 * request, a player that ends, or a stall after the finish flag all lead to onStreamFinished,
 * which frees the player and shows the closed panel. onDestroy reports to the server that this
 * viewer left.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.VideoPlayerFactory;
import app.util.StatusBarHelper;
import app.util.UserPrefs;
import app.util.ImageLoader;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.sestyc.R;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.util.ArrayList;
import java.util.List;

import app.livestream.LiveStreamChatAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import app.links.LiveLinks;
import app.share.ShareLiveBottomSheet;

public class LiveStreamActivity extends AppCompatActivity {
    RecyclerView chatList;
    LiveStreamChatAdapter chatAdapter;
    ExoPlayer player;
    StyledPlayerView playerView;
    LinearLayout viewCountContainer;
    TextView viewCount;
    ProgressBar progressBar;
    String userName;
    String displayName;
    String displayPicture;
    private BroadcastReceiver receiver;
    private ImageView backButton;
    private ImageView displayPictureView;
    private ImageView verifiedBadge;
    private TextView userNameView;
    boolean isVerified = false;

    /**
     * Supplies the local user's name, used as the sender of typed messages and to match say-hi
     * broadcasts aimed at this user.
     */
    final UserPrefs userPrefs = new UserPrefs(this);
    /**
     * Set only by a LIVE_STREAM_FINISHED broadcast; the player state listener reads it to turn the
     * next buffering or idle state into the finished screen.
     */
    private boolean streamFinished = false;
    /**
     * Viewer names, seeded from the status response and then kept by updateViewers; its size is
     * the number shown in the view counter.
     */
    ArrayList<String> viewers = new ArrayList<>();
    /**
     * The same list instance is handed to the chat adapter, so addChatMessage only has to append
     * and notify.
     */
    final ArrayList<LiveStreamChat> chatMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set theme
        StatusBarHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        // Keeps the display awake while the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the layout extend under the status bar, which is then made transparent so the video
        // shows through it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_live_stream);

        final Intent intent = getIntent();
        userName = intent.getStringExtra("USER_NAME");
        displayName = intent.getStringExtra("DISPLAY_NAME");
        displayPicture = intent.getStringExtra("DISPLAY_PICTURE");
        isVerified = intent.getBooleanExtra("IS_VERIFIED", false);

        progressBar = findViewById(R.id.progressBar);

        // setupViews runs first so that viewCount and viewCountContainer exist before the status
        // response or viewer broadcasts update them.
        setupViews();
        setupPlayer();
        checkStreamStatus();
        setupChatList();
        setupInputControls();
        initReceiver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        leaveStream();
    }

    /**
     * Returning true consumes every touch, so the chat list cannot be scrolled or tapped by hand
     * and moves only through the scrollToPosition call in addChatMessage.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupChatList() {
        chatList = findViewById(R.id.recyclerView);
        chatAdapter = new LiveStreamChatAdapter(this, chatMessages);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chatList.setLayoutManager(layoutManager);
        chatList.setItemAnimator(new DefaultItemAnimator());
        chatList.setAdapter(chatAdapter);
        chatList.setOnTouchListener((view, event) -> consumeTouch(view, event));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupInputControls() {
        final EditText editText = findViewById(R.id.editText);
        final ImageView sendButton = findViewById(R.id.sendButton);
        final ImageView giftButton = findViewById(R.id.giftButton);
        final ImageView shareButton = findViewById(R.id.shareButton);

        // Swaps the action buttons as the field fills or empties: typing "a" shows send and hides
        // share, and clearing the field does the reverse. The gift button stays hidden in both
        // cases.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }

            @Override
            public void afterTextChanged(Editable s) {
                // Send, gift
                sendButton.setVisibility((s.toString().length() > 0) ? View.VISIBLE : View.GONE);
                giftButton.setVisibility(View.GONE);
                shareButton.setVisibility((s.toString().length() == 0) ? View.VISIBLE : View.GONE);
                s.toString().length();
            }
        });

        sendButton.setOnClickListener(view -> sendTypedMessage(editText, view));
        giftButton.setOnClickListener(LiveStreamActivity::onGiftClicked);
        shareButton.setOnClickListener(this::showShareSheet);
    }

    /**
     * Sends only non-empty text, under the local user's name and as type 101. It then hides the
     * keyboard and clears the field, and clearing fires the text watcher, which brings the share
     * button back.
     */
    private void sendTypedMessage(EditText editText, View view) {
        if (editText.getText().toString().length() > 0) {
           sendChatMessage(userPrefs.getUserName(), editText.getText().toString(), 101);
           View selectedView = this.getCurrentFocus();
           if (selectedView != null) {
               InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
               assert imm != null;
               imm.hideSoftInputFromWindow(selectedView.getWindowToken(), 0);
           }
           editText.setText("");
        }
    }

    private static void onGiftClicked(View view) {
    }

    private void showShareSheet(View view) {
        // The shared link is built from the streamer's name, not from the local user's.
        ShareLiveBottomSheet shareLiveBottomSheet = new ShareLiveBottomSheet(this, LiveStreamBroadcastActivity.buildLiveUrl(userName), displayPicture, userName);
        shareLiveBottomSheet.show(getSupportFragmentManager(), shareLiveBottomSheet.getTag());
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * Fire-and-forget request with no listener, made from onDestroy and keyed by the streamer's
     * name.
     */
    private void leaveStream() {
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/apis/android/live_stream/live_stream_leave.php")
                .addParam("user_name", userName)
                .send();
    }

    /**
     * Runs from onCreate and again from onStart after onStop has released the player. If the
     * factory returns null, the method exits early and player stays null, which every later use
     * checks for. Each call builds a new player, attaches new listeners to it and starts playback
     * of the streamer's HLS URL.
     */
    private void setupPlayer() {
        playerView = findViewById(R.id.simple_player);

        player = VideoPlayerFactory.createPlayer(this);
        if (player == null) return;

        playerView.setPlayer(player);

        // Resetting on a network type change makes the bandwidth estimate start over when the
        // connection switches, for example from Wi-Fi to mobile data.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this)
                .setInitialBitrateEstimate(-1L)
                .setClock(com.google.android.exoplayer2.util.Clock.DEFAULT)
                .setResetOnNetworkTypeChange(true)
                .build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "LiveApp"), bandwidthMeter);

        HlsMediaSource hlsMediaSource =
                new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(Uri.parse(LiveLinks.hlsUrl(userName))));

        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Object manifest = player.getCurrentManifest();
                if (manifest != null) {
                    HlsManifest hlsManifest = (HlsManifest) manifest;
                    List<com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Variant> variants = hlsManifest.multivariantPlaylist.variants;
                    for (com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Variant variant : variants) {
                        int height = variant.format.height;
                    }
                }
            }
        });
        // Prepared with playWhenReady true, so playback starts as soon as enough has buffered. The
        // status check sets this again once the server confirms the stream is live.
        player.prepare(hlsMediaSource);
        player.setPlayWhenReady(true);

        adjustPlayerSize();

        // Drives the spinner and the end of the stream. BUFFERING and IDLE show the spinner unless
        // the finish broadcast has arrived; in that case the stream is treated as over, so a stall
        // after LIVE_STREAM_FINISHED shows the closed panel instead of spinning. READY hides the
        // spinner, and ENDED always finishes.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    // Buffering or idle
                    case Player.STATE_BUFFERING:
                    case Player.STATE_IDLE:
                        if (!streamFinished) {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            onStreamFinished();
                        }
                        break;
                    // Ready
                    case Player.STATE_READY:
                        progressBar.setVisibility(View.GONE);
                        break;
                    // Ended
                    case Player.STATE_ENDED:
                        onStreamFinished();
                        break;
                }
            }
        });
    }

    /**
     * Sizes the player to a 3:4 (width:height) frame that covers the screen, using negative
     * margins to centre it and crop the overflow. For example, 1080x2340 gives frameHeight = 1440; height
     * is larger, so the width becomes 2340*3/4 = 1755 and each side margin is -(1755-1080)/2 =
     * -337. Integer division truncates, so an odd overflow loses one pixel.
     */
    private void adjustPlayerSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // For 3:4
        int frameHeight = width * 4 / 3;
        int widthSpace = 0;
        int heightSpace = 0;
        RelativeLayout.LayoutParams params;

        // Equality takes this branch: a 1080x1440 screen gives frameWidth 1080 and side margins of
        // 0, so the frame fits exactly.
        if (height >= frameHeight) {
            // Height is taller, calculate space for width
            int frameWidth = height * 3 / 4;
            heightSpace = 0;
            widthSpace = - (frameWidth - width) / 2;
            // Height follows the parent while the width exceeds the screen, so the negative side
            // margins pull the frame back to centre.
            params = new RelativeLayout.LayoutParams(frameWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(widthSpace, heightSpace, widthSpace, heightSpace);
        } else {
            // Screen is wider than 3:4, so height is overflowed instead. For example, 1200x1500
            // gives frameHeight = 1600 and top and bottom margins of -(1600-1500)/2 = -50.
            heightSpace = - (frameHeight - height) / 2;
            // Calculate space for height
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight);
            params.setMargins(widthSpace, heightSpace, widthSpace, heightSpace);
        }

        playerView.setLayoutParams(params);
    }

    /**
     * Nulling the field after release makes repeated calls from onBackPressed, onStop,
     * onStreamFinished and onDestroy do nothing more, and lets the null checks elsewhere skip
     * playback calls.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @SuppressLint("SetTextI18n")
    private void onStreamFinished() {
        releasePlayer();
        chatList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        final RelativeLayout stoppedLayout = findViewById(R.id.liveStreamFinished);
        final LinearLayout liveBadgeContainer = findViewById(R.id.liveBadgeContainer);
        final EditText editText = findViewById(R.id.editText);
        final ImageView sendButton = findViewById(R.id.sendButton);
        final ImageView giftButton = findViewById(R.id.giftButton);
        final ImageView shareButton = findViewById(R.id.shareButton);
        View selectedView = this.getCurrentFocus();
        if (selectedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(selectedView.getWindowToken(), 0);
        }
        editText.setText("");
        editText.setEnabled(false);
        sendButton.setEnabled(false);
        giftButton.setEnabled(false);
        shareButton.setEnabled(false);

        stoppedLayout.setVisibility(View.VISIBLE);
        viewCountContainer.setVisibility(View.GONE);
        liveBadgeContainer.setVisibility(View.GONE);

        TextView messageView = findViewById(R.id.liveStreamMessage);
        messageView.setText((("@" + userName + " " + getString(R.string.live_stream_finished))));
        TextView buttonMessage = findViewById(R.id.closeLiveStreamButton);
        buttonMessage.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Only status 1 counts as live. That path resumes playback and loads viewer_list; for example
     * {"status":1,"viewer_list":["a","b"]} shows a count of 2. Any other status, a parse failure
     * such as a missing key, or a request error leads to the finished screen.
     */
    private void checkStreamStatus() {
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/apis/android/live_stream/check_stream_status.php")
                .addParam("user_name", userName)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        progressBar.setVisibility(View.GONE);

                        // Init viewers list
                        try {
                            final JSONObject userObject = new JSONObject(response);
                            int status = userObject.getInt("status");
                            if (status == 1) {
                                // Stream is still on, play stream
                                if (player != null) {
                                    player.setPlayWhenReady(true);
                                }
                                final JSONArray jsonArray = userObject.getJSONArray("viewer_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Names are appended as received, with no duplicate check,
                                    // unlike updateViewers.
                                    viewers.add(jsonArray.getString(i));
                                }
                                viewCount.setText(String.valueOf(viewers.size()));
                                if (viewers.size() > 0) {
                                    viewCountContainer.setVisibility(View.VISIBLE);
                                } else {
                                    viewCountContainer.setVisibility(View.GONE);
                                }
                            } else {
                                // Stream stopped, set view
                                onStreamFinished();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stream stopped, set view
                            onStreamFinished();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        progressBar.setVisibility(View.GONE);

                        // Stream stopped, set view
                        onStreamFinished();
                    }
                }).send();
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the activity finishes before the player is freed. On API 23 and
        // lower the player is not released here and is left for onDestroy.
        super.onBackPressed();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
        // Replaces the default exit animation with a slide down.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds only when onStop released a live player. For example, on API 24 and up, leaving
        // for the home screen and coming back gives a fresh player that starts playing. After the
        // stream has finished, player is already null, so no rebuild happens.
        if (rebuildPlayerOnStart) {
            rebuildPlayerOnStart = false;
            setupPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On API 24 and up the player is freed whenever the screen is hidden. On older versions it
        // survives, stays paused from onPause and resumes in onResume.
        if (Util.SDK_INT > 23) {
            // Records whether a player existed before releasing it, since releasePlayer sets the
            // field to null.
            rebuildPlayerOnStart = player != null;
            releasePlayer();
        }
    }

    boolean rebuildPlayerOnStart = false;
    boolean paused = false;

    @Override
    public void onPause() {
        // Unregistering removes every action registered for this receiver in onResume. Chat,
        // viewer and finish broadcasts therefore reach this screen only between onResume and
        // onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.pause();
        }
        // Lets onResume tell a return from the background apart from the first resume after
        // onCreate.
        paused = true;
    }

    @Override
    protected void onResume() {
        // The same receiver is registered once for each of the five actions, and onReceive tells
        // them apart by the action string.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("LIVE_STREAM_FINISHED")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("LIVE_STREAM_MESSAGE")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("LIVE_STREAM_SAY_HI")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("NEW_VIEWER")
        );
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("VIEWER_LEAVE")
        );
        // Playback resumes only after a real pause, and only if the player still exists, so a
        // finished stream stays stopped.
        if (paused) {
            paused = false;
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }
        super.onResume();
    }

    /**
     * The line is added locally before the request, so it shows at once whatever the server does.
     * The request's stream_id is the streamer's name in the field this.userName; the parameter
     * userName is the sender and is used only for the local line.
     */
    private void sendChatMessage(String userName, String message, int messageType) {
        addChatMessage(userName, message, messageType);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/apis/android/live_stream/live_stream_send_message.php")
                .addParam("stream_id", this.userName)
                .addParam("message", message)
                .addParam("message_type", String.valueOf(messageType))
                .send();
    }

    /**
     * Dispatches on the action string. Message and viewer events carry their fields as string
     * extras; messageType is parsed with Integer.parseInt, so a missing or non-numeric value
     * throws. Say-hi lines appear only when both the stream and the target user match this screen
     * and the local user. Viewer events are ignored for other streams.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("LIVE_STREAM_FINISHED")) {
                        streamFinished = true;
                    } else if (intent.getAction().equals("LIVE_STREAM_MESSAGE")) {
                        String userName = intent.getStringExtra("userName");
                        String message = intent.getStringExtra("message");
                        int messageType = Integer.parseInt(intent.getStringExtra("messageType"));
                        addChatMessage(userName, message, messageType);
                    } else if (intent.getAction().equals("LIVE_STREAM_SAY_HI")) {
                        String streamId = intent.getStringExtra("streamId");
                        String userName = intent.getStringExtra("userName");
                        if (streamId.equals(LiveStreamActivity.this.userName) && userName.equals(userPrefs.getUserName())) {
                            addChatMessage(getSayHiMessage(), "", 101);
                        }
                    } else if (intent.getAction().equals("NEW_VIEWER")) {
                        String streamId = intent.getStringExtra("streamId");
                        String userName = intent.getStringExtra("userName");
                        if (streamId.equals(LiveStreamActivity.this.userName)) {
                            updateViewers(true, userName);
                        }
                    } else if (intent.getAction().equals("VIEWER_LEAVE")) {
                        String streamId = intent.getStringExtra("streamId");
                        String userName = intent.getStringExtra("userName");
                        if (streamId.equals(LiveStreamActivity.this.userName)) {
                            updateViewers(false, userName);
                        }
                    }
                }
            }
        };
    }

    /**
     * Chooses the Indonesian or English wording by locale and appends one supplementary Unicode
     * character. Character.toChars turns that character into a two-char surrogate pair, so it
     * cannot be stored in a single char.
     */
    private String getSayHiMessage() {
        if (LocaleUtils.isIndonesian(getApplicationContext())) {
            return userName + " menyapamu" + new String(Character.toChars(0x1F44B));
        } else {
            return userName + " said Hi to you" + new String(Character.toChars(0x1F44B));
        }
    }

    /**
     * Appends, notifies only the new last position, then scrolls to it. For example, with three
     * messages the new one lands at index 3 and the list scrolls to 3. The size check is always
     * true here because an item was just added.
     */
    private void addChatMessage(String userName, String message, int messageType) {
        LiveStreamChat liveStreamChat = new LiveStreamChat();
        liveStreamChat.setUserName(userName);
        liveStreamChat.setMessage(message);
        liveStreamChat.setMessageType(messageType);

        chatMessages.add(liveStreamChat);
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        if (chatList.getLayoutManager() != null && chatMessages.size() > 0) chatList.getLayoutManager().scrollToPosition(chatMessages.size() - 1);
    }

    private void setupViews() {
        viewCountContainer = findViewById(R.id.viewCountContainer);
        viewCount = findViewById(R.id.viewCount);
        backButton = findViewById(R.id.backButton);
        displayPictureView = findViewById(R.id.displayPicture);
        final ImageView blurredBackgroundView = findViewById(R.id.displayPicture2);
        verifiedBadge = findViewById(R.id.verifiedBadge);
        userNameView = findViewById(R.id.userName);

        userNameView.setText(userName);
        if (isVerified) verifiedBadge.setVisibility(View.VISIBLE);
        else verifiedBadge.setVisibility(View.GONE);

        // A non-empty picture name loads the profile image and a separate story image, which is
        // blurred for the background. An empty name uses the default profile drawable for both.
        if (displayPicture.length() > 0) {
            String url = "https://media.example/compressed-display-picture/" + displayPicture;
            ImageLoader.with(this).setUrl(url).setPlaceholder(R.drawable.loading_image).into(displayPictureView);

            final String storyPictureUrl = "https://media.example/compressed-story/" + displayPicture;

            // Glide is tied to the application context, so this load is not bound to this
            // activity's lifecycle. The blurred bitmap is set when the image arrives, and nothing
            // is done when the load is cleared.
            Glide.with(getApplicationContext())
                .asBitmap()
                .load(storyPictureUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmapResource, Transition<? super Bitmap> transition) {
                        blurredBackgroundView.setImageBitmap(blurBitmap(bitmapResource));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
        } else {
            displayPictureView.setImageResource(R.drawable.default_profile);
            blurredBackgroundView.setImageBitmap(blurBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_profile)));
        }

        backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * A join adds the name and posts a chat line only if the name is new, so repeated joins count
     * once. A leave posts a line only for a known name and then removes its first occurrence. For
     * example, with viewers [a], a leave for "b" posts nothing and the count stays 1. The counter
     * is hidden whenever the list is empty.
     */
    private void updateViewers(boolean join, String userName) {
        if (join) {
            if (!viewers.contains(userName)) {
                viewers.add(userName);
                addChatMessage(userName + " " + getString(R.string.live_stream_join), "", 101);
            }
        } else {
            if (viewers.contains(userName)) {
                addChatMessage(userName + " " + getString(R.string.live_stream_left), "", 101);
            }
            viewers.remove(userName);
        }
        viewCount.setText(String.valueOf(viewers.size()));
        if (viewers.size() > 0) {
            viewCountContainer.setVisibility(View.VISIBLE);
        } else {
            viewCountContainer.setVisibility(View.GONE);
        }
    }

    /** Code for blur */
    public Bitmap blurBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;

        Bitmap blurredBitmap = Bitmap.createBitmap(bitmap);

        RenderScript renderScript = RenderScript.create(getApplicationContext());

        Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation blurOutput = Allocation.createFromBitmap(renderScript, blurredBitmap);

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(25f);
        blurScript.setInput(blurInput);
        blurScript.forEach(blurOutput);

        blurOutput.copyTo(blurredBitmap);

        blurInput.destroy();
        blurOutput.destroy();
        blurScript.destroy();
        renderScript.destroy();

        return blurredBitmap;
    }

}
