/*
 * Plays one user's live HLS stream full-screen, with a live chat, a viewer count and a sticker
 * picker around it. onCreate reads the streamer's name, display name, picture and verified flag
 * from the intent, binds the header, prepares an ExoPlayer on the stream URL, then asks the server
 * whether the stream is live. Only a status of 1 starts playback; any other answer, or a failed
 * request, shows the end overlay. Chat lines, joins, leaves and the finish signal arrive as local
 * broadcasts while the activity is resumed, and they feed addChatMessage, updateViewCount or the
 * streamFinished flag. Outgoing text and stickers are shown locally first and then posted with
 * session credentials, and leaving posts a leave notice and may release the player.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycShop.StickerFragment;
import com.daltetec.sestyc.Activities.SestycShop.StickerPagerAdapter;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StickerSelectListener so sticker fragments in the pager can hand a chosen sticker
 * back through onStickerSelected, which sends it as a chat message.
 */
public class LiveStreamActivity extends AppCompatActivity implements StickerFragment.StickerSelectListener{
    private TextView displayNameView, displayNameView2;
    TextView viewCountText;
    private ImageView backButton, displayPictureView, displayPictureView2, verifiedBadge, displayPictureView3;
    RelativeLayout stickerInputContainer, stickerStatusContainer;
    /**
     * userName identifies the stream: it builds the HLS URL and is posted as user_name or
     * stream_id in the stream requests. displayName and displayPicture only feed the header and
     * the end overlay.
     */
    String userName, displayName, displayPicture;
    boolean verified = false;
    SimpleExoPlayer player;
    PlayerView playerView;
    /**
     * Created at field initialisation with the activity as context, before onCreate runs. It is
     * used by loadStickers, the send button and onStickerSelected, while the other requests each
     * build their own SessionManager.
     */
    final SessionManager session = new SessionManager(this);
    ProgressBar progressBar;
    /**
     * Set only by the LIVE_STREAM_FINISHED broadcast. It does not end the view by itself; it makes
     * the player's next buffering or idle state show the end overlay instead of the spinner.
     */
    private boolean streamFinished = false;
    TabLayout stickerTabs;
    ImageView stickerButton;
    ViewPager stickerPager;
    StickerPagerAdapter stickerAdapter;
    /**
     * Ids of the purchased stickers, one per tab, in server order. This list is passed to the
     * pager adapter, cleared by resetStickers and refilled by loadStickers.
     */
    ArrayList<String> stickerIds;
    private BroadcastReceiver receiver;
    RecyclerView messageList;
    LiveChatAdapter chatAdapter;
    LinearLayout viewCountContainer;
    /**
     * Starts from the server's current_view and then moves by one per join or leave broadcast.
     * updateViewCount keeps it from going below zero on a leave.
     */
    int viewerCount = 0;
    /**
     * Backing list given to the chat adapter. Only addChatMessage appends to it and nothing
     * removes entries, so the chat grows for the life of the activity.
     */
    final ArrayList<LiveStreamChat> chats = new ArrayList<LiveStreamChat>();
    /**
     * Set in onPause. onResume also runs once right after onCreate, and this flag lets it tell a
     * return from that first start.
     */
    boolean paused = false;

    /**
     * Tells the server this user left the stream named by userName. Both callbacks are empty, so
     * the response is ignored and a failure goes unnoticed.
     */
    private void leaveLiveStream() {
        final SessionManager mSession;
        mSession = new SessionManager(this);

        Volley.newRequestQueue(this).add(
            new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_leave.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key_owner", mSession.getUserId());
                    params.put("session_key", mSession.getSessionKey());
                    params.put("user_id", mSession.getUserId());
                    params.put("user_name", userName);
                    return params;
                }
            }
        );

    }

    /**
     * Builds the custom view for one sticker tab: an 80 by 80 pixel image, cropped to fill, that
     * Picasso loads asynchronously from the thumbnail URL.
     */
    private View createThumbnailView(String thumbnailLink){
        ImageView thumbnailView = new ImageView(LiveStreamActivity.this);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        Picasso.with(LiveStreamActivity.this).load(thumbnailLink).into(thumbnailView);

        return thumbnailView;
    }

    /**
     * Flips the sticker spinner between visible and gone and always hides the empty label.
     * loadStickers calls it once before the request to show the spinner and once in each callback
     * to hide it, so an extra or missing call leaves the spinner inverted.
     */
    private void toggleStickerLoading(){
        ProgressBar content = findViewById(R.id.sticker_loading);
        TextView emptyLabel = findViewById(R.id.sticker_empty);
        emptyLabel.setVisibility(View.GONE);

        if (content.getVisibility() != View.VISIBLE){
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the empty-state label and always hides the spinner. On a request error, loadStickers
     * calls toggleStickerLoading first and then this, so the spinner ends hidden either way.
     */
    private void toggleStickerEmpty(){
        TextView content = findViewById(R.id.sticker_empty);
        ProgressBar loader = findViewById(R.id.sticker_loading);
        loader.setVisibility(View.GONE);

        if (content.getVisibility() != View.VISIBLE){
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    // Fungsi merefresh sticker serta menu stickernya
    private void resetStickers(){
        // Both fields are created in setupStickers, so a call before that does nothing. Removing
        // the old tabs and ids first keeps loadStickers from appending duplicates.
        if (stickerTabs != null && stickerIds != null){
            stickerTabs.removeAllTabs();
            stickerIds.clear();
            loadStickers();
        }
    }

    /**
     * Nulling the field after release lets later code, such as onResume and repeated
     * showStreamEnded calls, test for a live player. A second call does nothing.
     */
    private void releasePlayer(){
        if (player != null){
            player.release();
            player = null;
        }
    }

    /**
     * Appends the message to the local chat before posting it, so it shows at once and stays even
     * if the request fails. Text messages go out with message_type 101 and sticker links with 102.
     */
    private void sendMessage(final String userName, final String message, final int messageType){
        addChatMessage(userName, message, messageType);

        final SessionManager mSession;
        mSession = new SessionManager(this);

        Volley.newRequestQueue(this).add(
            new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_send_message.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key_owner", mSession.getUserId());
                    params.put("session_key", mSession.getSessionKey());
                    params.put("user_id", mSession.getUserId());
                    // The userName parameter shadows the field, so the streamer is read through
                    // LiveStreamActivity.this. The sender's name comes from the session on the
                    // next line.
                    params.put("stream_id", LiveStreamActivity.this.userName);
                    params.put("user_name", mSession.getUserName());
                    params.put("message", message);
                    params.put("message_type", String.valueOf(messageType));
                    return params;
                }
            }
        );

    }

    /**
     * Builds the receiver but does not register it. onResume registers it for four actions and
     * onPause removes it, so broadcasts that arrive while paused are not seen.
     */
    private void initReceiver(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that have no action are ignored.
                if (intent.getAction() != null){
                    if (intent.getAction().equals("LIVE_STREAM_FINISHED")){
                        streamFinished = true;
                    } else if (intent.getAction().equals("LIVE_STREAM_MESSAGE")){
                        String userName = intent.getStringExtra("userName");
                        String message = intent.getStringExtra("message");
                        // The messageType extra arrives as a string and must hold a decimal
                        // integer, for example "102" for a sticker.
                        int messageType = Integer.parseInt(intent.getStringExtra("messageType"));
                        addChatMessage(userName, message, messageType);
                    } else if (intent.getAction().equals("NEW_VIEWER")){
                        String userName = intent.getStringExtra("userName");
                        String streamName = intent.getStringExtra("userName");

                        // Only events whose streamName matches this stream change the count. Each
                        // also adds a type 101 line, built from the name and a localised suffix,
                        // with an empty message.
                        if (streamName.equals(LiveStreamActivity.this.userName)){
                            updateViewCount(true);

                            addChatMessage(userName + " " + getString(R.string.live_stream_join),"", 101);
                        }

                    } else if (intent.getAction().equals("VIEWER_LEAVE")){
                        String userName = intent.getStringExtra("userName");
                        String streamName = intent.getStringExtra("userName");

                        // Same filter as for a new viewer, but the count goes down by one and
                        // stops at zero.
                        if (streamName.equals(LiveStreamActivity.this.userName)){
                            updateViewCount(false);

                            addChatMessage(userName + " " + getString(R.string.live_stream_join),"", 101);
                        }

                    }
                }
            }
        };
    }

    /**
     * Attaches a vertical linear layout manager and the adapter over chats. The layout manager
     * must be set here because addChatMessage scrolls through it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupMessageList(){
        messageList = findViewById(R.id.recyclerView);
        chatAdapter = new LiveChatAdapter(this, chats);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        messageList.setLayoutManager(mLayoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(chatAdapter);

        // Returning true consumes every touch, so the user cannot scroll or tap the list. It moves
        // only when addChatMessage scrolls to the newest line.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Wires the text box, the sticker toggle and the send button. It reads stickerInputContainer
     * and stickerButton, so it must run after setupStickers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupInput(){
        final EditText input = findViewById(R.id.editText);
        input.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text box closes the sticker panel. Returning false lets the
                // EditText still take focus and open the keyboard.
                stickerInputContainer.setVisibility(View.GONE);
                return false;
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any character also closes the panel; clearing the text does not reopen
                // it.
                if (s.toString().length() > 0){
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }
        });

        // This replaces the listener set in setupStickers, because onCreate calls setupInput after
        // it. Only this version hides the keyboard before toggling the panel.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LiveStreamActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The panel toggle runs 100 ms after the keyboard is asked to hide, not in the
                // same click handler pass.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void run() {
                        if (stickerInputContainer.getVisibility() == View.GONE){
                            stickerInputContainer.setVisibility(View.VISIBLE);
                        } else {
                            stickerInputContainer.setVisibility(View.GONE);
                        }
                    }
                }, 100);
            }
        });

        ImageView sendButton = findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing. Otherwise the text goes out as type 101 under the
                // session's user name, then the keyboard is hidden and the box cleared.
                if (input.getText().toString().length() > 0){
                    sendMessage(session.getUserName(), input.getText().toString(), 101);

                    View view = LiveStreamActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    input.setText("");
                }
            }
        });
    }

    /**
     * Builds an ExoPlayer with adaptive track selection and prepares it on the streamer's HLS
     * playlist, but leaves playWhenReady off. checkStreamStatus turns playback on only after the
     * server confirms the stream is live.
     */
    private void setupPlayer(){
        playerView = findViewById(R.id.simple_player);
        TrackSelection.Factory videoTrackSelectionFactory =
            new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        playerView.setPlayer(player);

        DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory =
            new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2"), bandwidthMeterA);
        // Example: a userName of "streamer1" gives the playlist path hls/streamer1.m3u8 on the
        // live host.
        Uri uri = Uri.parse("http://live.app.example/hls/" + userName + ".m3u8");

        Handler mainHandler = new Handler();

        MediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);

        // playerView must already be bound above, since adjustPlayerAspect sets its layout params.
        adjustPlayerAspect();

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering and idle show the spinner while the stream is believed live. Once
                // streamFinished is set, they show the end overlay instead, as ENDED always does;
                // READY hides the spinner.
                switch (playbackState){
                    case Player.STATE_BUFFERING:
                        if (!streamFinished){
                            progressBar.setVisibility(View.VISIBLE);
                            Log.e("live.stream", "buffering");
                        } else {
                            showStreamEnded();
                        }
                        break;
                    case Player.STATE_ENDED:
                        showStreamEnded();
                        Log.e("live.stream", "ended");
                        break;
                    case Player.STATE_IDLE:
                        if (!streamFinished){
                            progressBar.setVisibility(View.VISIBLE);
                            Log.e("live.stream", "buffering");
                        } else {
                            showStreamEnded();
                        }
                        break;
                    case Player.STATE_READY:
                        progressBar.setVisibility(View.GONE);
                        Log.e("live.stream", "ready");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    private void adjustPlayerAspect(){
        // Scale the player to a 3:4 frame that fills the screen, centring the overflow
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // Example: on a 1080 by 1920 screen, videoHeight is 1080*4/3 = 1440 and videoWidth is
        // 1920*3/4 = 1440.
        int videoHeight = deviceWidth * 4 / 3;
        int videoWidth = deviceHeight * 3 / 4;

        ViewGroup.LayoutParams params;
        // A screen taller than 3:4 (1920 >= 1440) keeps full height and widens the view to 1440.
        // Negative side margins of -(1440-1080)/2 = -180 keep it centred and crop the extra width.
        if (deviceHeight >= videoHeight) {
            params = new RelativeLayout.LayoutParams(videoWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            ((RelativeLayout.LayoutParams) params).setMargins(-(videoWidth - deviceWidth)/2,0,-(videoWidth - deviceWidth)/2,0);
        } else {
            // Otherwise, on a 1200 by 1400 screen for example, the view takes full width and 1600
            // height, with margins of -100 at top and bottom.
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,videoHeight);
            ((RelativeLayout.LayoutParams) params).setMargins(0,-(videoHeight - deviceHeight)/2,0,-(videoHeight - deviceHeight)/2);
        }
        playerView.setLayoutParams(params);
    }

    /**
     * Moves the count by one and shows it. A decrease at zero is ignored, and the container is
     * hidden whenever the count is zero. Example: at 1, a leave gives 0, the text reads 0 and the
     * container disappears.
     */
    private void updateViewCount(final boolean increase){
        if (increase){
            viewerCount++;
        } else {
            if (viewerCount > 0){
                viewerCount--;
            }
        }

        if (viewerCount >= 0){
            viewCountText.setText(String.valueOf(viewerCount));

            if (viewerCount > 0){
                viewCountContainer.setVisibility(View.VISIBLE);
            } else {
                viewCountContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the header views and fills them from the intent values, so onCreate must read
     * displayName, displayPicture and verified before calling it.
     */
    private void bindViews(){
        viewCountContainer = findViewById(R.id.viewCountContainer);
        viewCountText = findViewById(R.id.viewCount);
        backButton = findViewById(R.id.backButton);
        displayPictureView = findViewById(R.id.displayPicture);
        displayPictureView2 = findViewById(R.id.displayPicture2);
        displayPictureView3 = findViewById(R.id.displayPicture3);
        verifiedBadge = findViewById(R.id.verified_badge);
        displayNameView = findViewById(R.id.displayName);
        displayNameView2 = findViewById(R.id.displayName2);
        displayNameView.setText(displayName);
        displayNameView2.setText(displayName);

        if (verified){
            verifiedBadge.setVisibility(View.VISIBLE);
        } else {
            verifiedBadge.setVisibility(View.GONE);
        }

        // A non-empty picture name loads the compressed image into the two small avatars and the
        // full image into the third. An empty name puts the default drawable in the first and
        // third.
        if (displayPicture.length() > 0){
            Picasso.with(this).load("https://app.example/api/compressed_display_picture/" + displayPicture).placeholder(R.drawable.loading_image).into(displayPictureView);
            Picasso.with(this).load("https://app.example/api/compressed_display_picture/" + displayPicture).placeholder(R.drawable.loading_image).into(displayPictureView2);
            Picasso.with(this).load("https://app.example/api/display_picture/" + displayPicture).into(displayPictureView3);

        } else {
            displayPictureView.setImageResource(R.drawable.default_profile);
            displayPictureView3.setImageResource(R.drawable.default_profile);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sizes the sticker panel, creates the tab row, the id list and the pager adapter, and starts
     * the first sticker load. These fields must exist before resetStickers or loadStickers can
     * run.
     */
    private void setupStickers(){
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        stickerButton = findViewById(R.id.stickerButton);
        TextView shopButton = findViewById(R.id.shop_button);

        // Tinggi sticker input container adalah setengah dari tinggi layar dikurangi 100 pixel

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // mendapatkan tinggi screen
        display.getSize(size);
        int height = size.y;

        // Example: a display 1920 pixels high gives a panel (1920-100)/2 = 910 pixels tall.
        stickerInputContainer.getLayoutParams().height = (height-100) / 2;

        stickerTabs = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerIds = new ArrayList<String>();

        stickerPager = findViewById(R.id.sticker_view_pager);
        stickerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerAdapter);
        loadStickers();

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sestycShopIntent = new Intent(LiveStreamActivity.this, SestycShopActivity.class);
                startActivity(sestycShopIntent);
            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerInputContainer.getVisibility() == View.VISIBLE){
                    stickerInputContainer.setVisibility(View.GONE);
                } else {
                    stickerInputContainer.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Stops playback and shows the finished overlay with the streamer's display name. The player
     * listener and the status check can each call it; a repeat call only resets the same overlay,
     * because releasePlayer skips a null player.
     */
    @SuppressLint("SetTextI18n")
    private void showStreamEnded(){
        Log.e("triggered", "cuk");
        releasePlayer();
        progressBar.setVisibility(View.GONE);
        RelativeLayout linearLayout = findViewById(R.id.liveStreamFinished);
        linearLayout.setVisibility(View.VISIBLE);
        TextView messageLabel = findViewById(R.id.liveStreamMessage);
        messageLabel.setText(displayName + " " + getString(R.string.live_stream_finished));
        TextView closeButton = findViewById(R.id.closeLiveStreamButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks the server whether userName is live. A JSON status of 1 starts playback and seeds the
     * viewer count; any other status, a body that is not that JSON, or a network error shows the
     * end overlay.
     */
    private void checkStreamStatus(){
        final SessionManager mSession;
        mSession = new SessionManager(this);

        // Memastikan stream live dengan nama tersebut tersedia
        Volley.newRequestQueue(this).add(
            new StringRequest(Request.Method.POST, "https://app.example/api/check_stream_status.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("live.stream",response);
                    try {
                        final JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getInt("status") == 1){
                            player.setPlayWhenReady(true);
                            // The count is set from current_view and then raised by one through
                            // updateViewCount. For example, a current_view of 3 displays 4.
                            viewerCount = jsonObject.getInt("current_view");
                            updateViewCount(true);
                        } else {
                            showStreamEnded();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showStreamEnded();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar.setVisibility(View.GONE);
                    showStreamEnded();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("key_owner", mSession.getUserId());
                    params.put("session_key", mSession.getSessionKey());
                    params.put("user_id", mSession.getUserId());
                    params.put("user_name", userName);
                    return params;
                }
            }
        );
    }

    /**
     * Fetches the user's purchased stickers and builds one tab per entry, appending to stickerIds
     * and stickerTabs. A caller that reloads must clear both first, as resetStickers does.
     */
    private void loadStickers(){
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);
        toggleStickerLoading();

        Volley.newRequestQueue(this).add(
            new StringRequest(Request.Method.POST, "https://app.example/api/get_purchased_sticker_script.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    toggleStickerLoading();
                    try {
                        final JSONArray jsonArray = new JSONArray(response);
                        // An empty array shows the empty label. Otherwise each entry needs
                        // sticker_id and sticker_thumbnail; a missing key ends the loop in the
                        // catch, and the entries added so far are kept.
                        if (jsonArray.length() > 0){

                            for (int a = 0; a < jsonArray.length(); a++){
                                JSONObject jsonObject = jsonArray.getJSONObject(a);
                                String stickerId = jsonObject.getString("sticker_id");
                                String stickerThumbnail = jsonObject.getString("sticker_thumbnail");
                                stickerIds.add(stickerId);


                                stickerPager.setVisibility(View.VISIBLE);
                                stickerStatusContainer.setVisibility(View.GONE);

                                View thumbnailView = createThumbnailView("https://app.example/api/stickers/" + stickerThumbnail);

                                stickerTabs.addTab(stickerTabs.newTab().setCustomView(thumbnailView));
                            }
                        } else {
                            toggleStickerEmpty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    // Runs after success, after an empty list and after a parse failure alike. It
                    // refreshes the adapter, returns to the first page and attaches the tab and
                    // page listeners built with this activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stickerAdapter.notifyDataSetChanged();
                            stickerPager.setCurrentItem(0);

                            stickerTabs.setOnTabSelectedListener(new StickerTabSelectedListener(LiveStreamActivity.this));
                            stickerPager.setOnPageChangeListener(new StickerPageChangeListener(LiveStreamActivity.this));
                        }
                    });
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    toggleStickerLoading();
                    toggleStickerEmpty();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Uses the session field rather than a new SessionManager. The request carries
                    // no stream name, only the user's credentials.
                    params.put("key_owner", session.getUserId());
                    params.put("session_key", session.getSessionKey());
                    params.put("user_id", session.getUserId());
                    return params;
                }
            }
        );
    }

    /**
     * Shared path for every chat line, local or broadcast: it appends to chats, reports a single
     * insertion at the last index, then scrolls so the newest line is visible. chatAdapter and
     * messageList must exist, so this can only run after setupMessageList.
     */
    private void addChatMessage(String userName, String message, int messageType){
        LiveStreamChat liveStreamChat = new LiveStreamChat();
        liveStreamChat.setUserName(userName);
        liveStreamChat.setMessage(message);
        liveStreamChat.setMessageType(messageType);
        chats.add(liveStreamChat);
        chatAdapter.notifyItemInserted(chats.size() - 1);

        if (messageList.getLayoutManager() != null){
            if (chats.size() > 0){
                messageList.getLayoutManager().scrollToPosition(chats.size() - 1);
            }
        }
    }

    /**
     * The first back press only closes an open sticker panel. The next one posts the leave notice,
     * releases the player on API levels above 23, and finishes with a slide-down animation.
     */
    @Override
    public void onBackPressed() {
        if (stickerInputContainer.getVisibility() == View.VISIBLE){
            stickerInputContainer.setVisibility(View.GONE);
        } else {
            leaveLiveStream();
            // On API 23 and below, the player is not released here.
            if (Util.SDK_INT > 23) {
                releasePlayer();
            }
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays content out behind a transparent status bar so the video can fill the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_live_stream);
        Intent intent = getIntent();
        userName = intent.getStringExtra("USER_NAME");
        displayName = intent.getStringExtra("DISPLAY_NAME");
        displayPicture = intent.getStringExtra("DISPLAY_PICTURE");
        verified = intent.getBooleanExtra("IS_VERIFIED", false);
        progressBar = findViewById(R.id.progressBar);

        bindViews();
        setupPlayer();
        checkStreamStatus();
        setupStickers();
        setupMessageList();
        setupInput();
        initReceiver();
    }

    @Override
    public void onPause() {
        // Stops listening for broadcasts and pauses playback without releasing the player, then
        // marks the pause for onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();

        if (this.player != null) {
            player.setPlayWhenReady(false);
            int playbackState = player.getPlaybackState();
        }
        paused = true;
    }

    @Override
    protected void onResume() {
        // The same receiver is registered once per action; the single unregisterReceiver call in
        // onPause removes all four registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LIVE_STREAM_FINISHED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LIVE_STREAM_MESSAGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("NEW_VIEWER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("VIEWER_LEAVE"));

        // Only after a pause does it restart playback and reload stickers. The null check covers a
        // player that onStop or showStreamEnded has already released.
        if(paused){
            paused = false;

            if (player != null){
                player.setPlayWhenReady(true);
            }

            // Untuk merespon saat user kembali membuka player maka otomatis refresh pada Sticker juga
            resetStickers();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // On API levels above 23, the player is released once the activity is no longer visible,
        // and onResume's null check then skips the restart.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStickerSelected(String link) {
        stickerInputContainer.setVisibility(View.GONE);
        sendMessage(session.getUserName(), link, 102);
    }
}
