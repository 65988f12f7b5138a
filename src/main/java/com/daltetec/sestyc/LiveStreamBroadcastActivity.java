/*
 * Runs the broadcaster side of a live stream. At start it asks the server whether this user may
 * stream and builds the stream address from the returned key. A start button hands that address to
 * the streamer object; streamListener callbacks then reveal the preview and tell the server the
 * stream began. finishLiveStream stops the streamer and tells the server it ended, either after
 * the exit dialog is confirmed or when the activity is destroyed. A local broadcast receiver,
 * registered only between onResume and onPause, feeds chat lines and viewer joins and leaves into
 * the chat list and viewer counter. A sticker panel loads purchased stickers into tabs and sends a
 * chosen sticker as a chat message.
 */
package com.daltetec.sestyc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycShop.StickerPagerAdapter;
import com.daltetec.sestyc.Activities.SestycShop.StickerFragment;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamBroadcastActivity extends AppCompatActivity implements
        StickerFragment.StickerSelectListener,
        DeleteCommentDialog.DeleteCommentListener {

    // Activity references
    private e.i.b.c.a liveStreamer;
    /**
     * Created during field initialisation with the activity as context. Every request builder
     * reads user id, name and session key from it, except checkLiveStreamStatus, which makes its
     * own local instance.
     */
    private final SessionManager sessionManager = new SessionManager(this);

    // Views (Layouts)
    private RelativeLayout liveStreamingContainer;
    LinearLayout viewCountContainer;

    // Views (Widget)
    RelativeLayout stickerStatusContainer, stickerInputContainer;
    ViewPager stickerViewPager;
    TabLayout stickerTabLayout;
    ImageView stickerButton;
    TextView viewCount;
    private TextView startLiveStreamButton;
    private ImageView switchLensButton;
    private SurfaceView surfaceView;
    RecyclerView chatRecyclerView;

    // Sticker
    StickerPagerAdapter stickerPagerAdapter;
    ArrayList<String> stickerIds;

    // Live stream status
    private String streamUrl = "";
    /**
     * Set when the start button hands the address to the streamer. While true, back press asks for
     * confirmation and onDestroy calls finishLiveStream. finishLiveStream clears it, so the
     * streamer is stopped at most once.
     */
    private boolean streamStarted = false;

    /**
     * Kept at zero or above by updateViewerCount, which only decrements when the count is
     * positive.
     */
    int viewerCount = 0;
    LiveChatAdapter chatAdapter;
    /**
     * Shared by reference with chatAdapter and only ever appended to, so new rows are always at
     * the last index.
     */
    final ArrayList<LiveStreamChat> chatMessages = new ArrayList<>();
    private BroadcastReceiver messageReceiver;
    private RequestQueue requestQueue;

    // Stream status
    final h.a.a.b streamListener = new h.a.a.b() {
        @Override
        public void b() {
            Log.e("live.stream", "onConnectionSuccess");
            // Only the first b call sends the start request, because connected is then true; later
            // calls skip it but still rerun the view setup below.
            if (!connected) {
                connected = true;
                startLiveStream();
            }
            // Views are changed through runOnUiThread so the update lands on the main thread
            // whichever thread delivers the callback.
            runOnUiThread(() -> {
                startLiveStreamButton.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                switchLensButton.setVisibility(View.VISIBLE);
                liveStreamingContainer.setVisibility(View.VISIBLE);

                switchLensButton.setOnClickListener(view -> liveStreamer.E());

                // E is called once more 500 ms after the preview appears; this is the same call
                // the lens button makes.
                new Handler().postDelayed(() ->
                        liveStreamer.E(), 500);

                Toast.makeText(LiveStreamBroadcastActivity.this, getString(R.string.start_live_stream_success), Toast.LENGTH_SHORT).show();
            });
        }

        @Override
        public void c(String reason) {
            Log.e("live.stream", "onConnectionFalied : " + reason);
            // A failure here only shows a toast; the start button stays hidden or shown as it was,
            // so the user can press it again.
            runOnUiThread(() -> Toast.makeText(LiveStreamBroadcastActivity.this, getString(R.string.start_live_stream_failed), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void e() {
            Log.e("live.stream", "onDisconnected");
        }

        @Override
        public void a() {
            Log.e("live.stream", "onAuthError");
            // Shows the same failure toast as c.
            runOnUiThread(() -> Toast.makeText(LiveStreamBroadcastActivity.this, getString(R.string.start_live_stream_failed), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void d() {
            Log.e("live.stream", "onAuthSuccess");
        }

        @Override
        public void f(long bitrate) {
            Log.e("live.stream", "onNewBitrate");
        }
    };

    /**
     * Guards startLiveStream so the server hears of a start once per activity. It is set both by
     * the first b call and by the server's success reply.
     */
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar, which is made transparent on the next line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_live_stream_broadcast);

        // Order matters. The listener above touches views found in initLiveStreamViews.
        // setupChatInput uses stickerButton and stickerInputContainer, which setupStickerPanel
        // looks up, so it must run after it.
        initLiveStreamViews();
        checkLiveStreamStatus();
        setupStickerPanel();
        setupChatList();
        setupChatInput();
        createMessageReceiver();

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupChatInput() {
        EditText editText = findViewById(R.id.editText);
        // Touching the text field closes the sticker panel. Returning false lets the field still
        // take the touch, focus and keyboard.
        editText.setOnTouchListener((view, motionEvent) -> {
            stickerInputContainer.setVisibility(View.GONE);
            return false;
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing any character closes the sticker panel, so the keyboard and panel are not
                // open together.
                if (editable.toString().length() > 0) {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }
        });
        // Hides the keyboard first, then toggles the sticker panel 100 ms later. The panel change
        // is therefore posted after the hide request.
        stickerButton.setOnClickListener(v -> {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            new Handler().postDelayed(() -> {
                if (stickerInputContainer.getVisibility() == View.GONE) {
                    stickerInputContainer.setVisibility(View.VISIBLE);
                } else {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });

        ImageView sendMessage = findViewById(R.id.sendButton);
        sendMessage.setOnClickListener(view -> {
            // Empty input is ignored. Text goes out as type 101, with this user's name passed as
            // the stream id, and the field is cleared after sending.
            if (editText.getText().toString().length() > 0) {
                sendChatMessage(sessionManager.getUserName(), editText.getText().toString(), 101);

                view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                editText.setText("");
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupChatList() {
        chatRecyclerView = findViewById(R.id.recyclerView);
        chatAdapter = new LiveChatAdapter(this, chatMessages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        chatRecyclerView.setLayoutManager(layoutManager);
        chatRecyclerView.setItemAnimator(new DefaultItemAnimator());
        chatRecyclerView.setAdapter(chatAdapter);
        // Returning true consumes every touch, so the list only moves through scrollToPosition in
        // addChatMessage.
        chatRecyclerView.setOnTouchListener((view, motionEvent) -> true);
    }

    private void createMessageReceiver() {
        messageReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Intents without an action are ignored. Each of the three registered
                        // actions has its own branch.
                        if (intent.getAction() != null) {
                            if (intent.getAction().equals("LIVE_STREAM_MESSAGE")) {
                                String userName = intent.getStringExtra("userName");
                                String message = intent.getStringExtra("message");
                                // messageType arrives as a string extra and is parsed to the int
                                // the chat rows store.
                                int messageType = Integer.parseInt(intent.getStringExtra("messageType"));

                                addChatMessage(userName, message, messageType);
                            } else if (intent.getAction().equals("NEW_VIEWER")) {
                                String userName = intent.getStringExtra("userName");
                                String streamId = intent.getStringExtra("streamId");

                                // Join and leave broadcasts count only when their streamId equals
                                // this user's name. The whole notice goes in the user name slot
                                // with an empty message and type 101.
                                if (streamId.equals(sessionManager.getUserName())) {
                                    updateViewerCount(true);
                                    String message = userName + " " + getString(R.string.live_stream_join);
                                    addChatMessage(message, "", 101);
                                }
                            } else if (intent.getAction().equals("VIEWER_LEAVE")) {
                                String userName = intent.getStringExtra("userName");
                                String streamId = intent.getStringExtra("streamId");

                                if (streamId.equals(sessionManager.getUserName())) {
                                    updateViewerCount(false);
                                    String message = userName + " " + getString(R.string.live_stream_left);
                                    addChatMessage(message, "", 101);
                                }
                            }
                        }
                    }
                };
    }

    @Override
    public void onBackPressed() {
        // Back press first closes an open sticker panel. Next, during a stream, it asks for
        // confirmation. Otherwise it leaves normally.
        if (stickerInputContainer.getVisibility() == View.VISIBLE) {
            stickerInputContainer.setVisibility(View.GONE);
        } else {
            if (streamStarted) {
                Dialog dialog = new DeleteCommentDialog(this, getString(R.string.live_stream_finish_title),
                        getString(R.string.live_stream_finish_message));
                Window window = dialog.getWindow();
                // The dialog is only shown when it has a window whose background can be made
                // transparent.
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onExitConfirmed() {
        finishLiveStream();
        super.onBackPressed();
    }

    @Override
    public void onDialogDismissed() {

    }

    private void setupStickerPanel() {
        // Views setup
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        stickerButton = findViewById(R.id.stickerButton);
        TextView shopButton = findViewById(R.id.shop_button);

        // Get display size to set panel height
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        // The panel takes half the screen height less 50 pixels. For example, a 2340-pixel-tall
        // display gives (2340 - 100) / 2 = 1120.
        stickerInputContainer.getLayoutParams().height = (screenHeight - 100) / 2;

        // Setup tab layout
        stickerTabLayout = findViewById(R.id.sticker_tab);

        stickerStatusContainer = findViewById(R.id.sticker_status_container);

        // Setup sticker view pager
        stickerIds = new ArrayList<>();

        stickerViewPager = findViewById(R.id.sticker_view_pager);
        // The adapter holds the same stickerIds list that loadStickers fills, so
        // notifyDataSetChanged picks up the new ids without a new adapter.
        stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerIds);

        stickerViewPager.setAdapter(stickerPagerAdapter);

        loadStickers();

        shopButton.setOnClickListener(view ->
                startActivity(new Intent(this, SestycShopActivity.class)));
        stickerButton.setOnClickListener(view -> {
            if (stickerInputContainer.getVisibility() == View.VISIBLE) {
                stickerInputContainer.setVisibility(View.GONE);
            } else {
                stickerInputContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLiveStreamViews() {
        viewCountContainer = findViewById(R.id.viewCountContainer);
        viewCount = findViewById(R.id.viewCount);
        liveStreamingContainer = findViewById(R.id.liveStreamingContainer);

        startLiveStreamButton = findViewById(R.id.startLiveStreamButton);
        switchLensButton = findViewById(R.id.switchLensButton);
        surfaceView = findViewById(R.id.surfaceView);

        // The preview is sized before the streamer object is built on the same surface.
        adjustPreviewSize();
        liveStreamer = new e.i.b.c.a(surfaceView, streamListener);

        // The start button is wired only when both o and s return true. Otherwise a failure toast
        // is shown and the button does nothing.
        if (liveStreamer.o() && liveStreamer.s()) {
            startLiveStreamButton.setOnClickListener(view -> {
                // streamUrl stays empty until checkLiveStreamStatus gets status 0 back, so a press
                // before then passes an empty address.
                liveStreamer.y(streamUrl);
                streamStarted = true;
            });
        } else {
            runOnUiThread(() -> Toast.makeText(LiveStreamBroadcastActivity.this, getString(R.string.start_live_stream_failed), Toast.LENGTH_SHORT).show());
        }

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    private void adjustPreviewSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        RelativeLayout.LayoutParams layoutParams;
        // Sizes the preview to a 3:4 width-to-height box that covers the screen, centred by equal
        // negative margins. On a 1080x2340 display, 1440 is at most 2340, so the width is 2340 * 3
        // / 4 = 1755 and each side margin is -(1755 - 1080) / 2 = -337.
        int stretchedHeight = screenWidth * 4 / 3;

        if (screenHeight >= stretchedHeight) {
            int stretchedWidth = screenHeight * 3 / 4;
            layoutParams = new RelativeLayout.LayoutParams(stretchedWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            int left = -(stretchedWidth - screenWidth) / 2;
            layoutParams.setMargins(left, 0, left, 0);
        } else {
            // Used when the screen is shorter than 4/3 of its width. For example, 2340x1080 gives
            // a height of 3120 and top and bottom margins of -(3120 - 1080) / 2 = -1020.
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, stretchedHeight);
            int top = -(stretchedHeight - screenHeight) / 2;
            layoutParams.setMargins(0, top, 0, top);
        }

        surfaceView.setLayoutParams(layoutParams);
    }

    private void checkLiveStreamStatus() {
        ProgressBar progressBar = findViewById(R.id.progressBar);

        LinearLayout mainContainer = findViewById(R.id.mainContainer);
        LinearLayout notAvailableContainer = findViewById(R.id.notAvailableContainer);
        LinearLayout notWhiteListContainer = findViewById(R.id.notWhiteListContainer);

        TextView learnMoreButton = findViewById(R.id.learnMoreButton);

        SessionManager sessionManager = new SessionManager(this);

        // The reply decides which of three containers is shown: the streaming view, the
        // not-whitelisted notice, or the not-available notice. The progress bar is hidden on every
        // outcome.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_init.php",
                response -> {
                    progressBar.setVisibility(View.GONE);

                    try {
                        JSONObject info = new JSONObject(response);
                        int status = info.getInt("status");

                        // Status 0 allows streaming and builds the address from this user's name
                        // and the returned stream key. Status 1 shows the whitelist notice with a
                        // learn-more link. Any other status, unparsable JSON, or a network error
                        // shows the not-available notice.
                        if (status == 0) {
                            mainContainer.setVisibility(View.VISIBLE);
                            String streamKey = info.getString("stream_key");
                            streamUrl = "rtmp://live.app.example:1935/live/" + sessionManager.getUserName() +
                                    "?streamkey=" + streamKey;
                        } else if (status == 1) {
                            notWhiteListContainer.setVisibility(View.VISIBLE);
                            learnMoreButton.setOnClickListener(view -> {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://app.example/privacy_policy.html"));
                                startActivity(intent);
                            });
                        } else {
                            notAvailableContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notAvailableContainer.setVisibility(View.VISIBLE);
                    }
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    notAvailableContainer.setVisibility(View.VISIBLE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The session key is sent alongside the user id in every request this activity
                // makes.
                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());

                params.put("user_id", sessionManager.getUserId());
                params.put("user_name", sessionManager.getUserName());

                return params;
            }
        };
        getRequestQueue().add(request);

    }

    /**
     * The message is added to the local chat list before the request is sent. The reply and any
     * error are ignored, so a failed send still shows locally.
     */
    private void sendChatMessage(final String streamId, final String message, final int type) {
        addChatMessage(streamId, message, type);

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_send_message.php",
                response -> {
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("stream_id", streamId);

                params.put("user_name", sessionManager.getUserName());
                params.put("message", message);
                params.put("message_type", String.valueOf(type));

                return params;
            }
        };
        getRequestQueue().add(request);
    }

    private View createStickerThumbnail(String stickerUrl) {
        ImageView thumbnail = new ImageView(this);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail is 80x80 in pixels, because layout params take raw pixel sizes.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(80, 80);
        thumbnail.setLayoutParams(layoutParams);
        Picasso.with(this).load(stickerUrl).into(thumbnail);
        return thumbnail;
    }

    /**
     * Flips the sticker spinner and always hides the empty text. loadStickers calls it once to
     * show the spinner, and the reply or error calls it again to hide it.
     */
    private void toggleStickerLoading() {
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView emptySticker = findViewById(R.id.sticker_empty);

        emptySticker.setVisibility(View.GONE);
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the spinner and flips the empty text. It is called once per failed or empty
     * load, so after a load that first hid the text, it ends up visible.
     */
    private void toggleStickerEmpty() {
        TextView emptySticker = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);

        progressBar.setVisibility(View.GONE);
        if (emptySticker.getVisibility() != View.VISIBLE) {
            emptySticker.setVisibility(View.VISIBLE);
        } else {
            emptySticker.setVisibility(View.GONE);
        }

    }

    /**
     * true adds a viewer and false removes one, never below zero. For example, 1 then leave gives
     * 0, which hides the counter; a further leave keeps it at 0.
     */
    private void updateViewerCount(boolean viewerAction) {
        if (viewerAction) {
            viewerCount++;
        } else if (viewerCount > 0) {
            viewerCount--;
        }

        if (viewerCount >= 0) {
            viewCount.setText(String.valueOf(viewerCount));
            if (viewerCount > 0) {
                viewCountContainer.setVisibility(View.VISIBLE);
            } else {
                viewCountContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set in onPause so the next onResume reloads stickers, for example after returning from the
     * shop.
     */
    boolean wasPaused = false;

    @Override
    protected void onPause() {
        // While paused the receiver is unregistered, so chat and viewer broadcasts sent during
        // that time are not delivered to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        wasPaused = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        // The same receiver is registered once per action, and onReceive tells them apart by the
        // intent's action.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("LIVE_STREAM_MESSAGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("NEW_VIEWER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("VIEWER_LEAVE"));
        super.onResume();

        // The first onResume after onCreate skips the reload, because loadStickers already ran
        // from setupStickerPanel.
        if (wasPaused) {
            wasPaused = false;
            reloadStickers();
        }
    }

    @Override
    protected void onDestroy() {
        // Only a started stream is finished here. After a confirmed exit, streamStarted is already
        // false.
        if (streamStarted) {
            finishLiveStream();
        }

        super.onDestroy();
    }

    private void startLiveStream() {
        // A Volley error is logged and the request is not reissued.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_start.php",
                response -> {
                    Log.e("live.stream", response);
                    // Only this exact reply string sets connected; any other body is just logged.
                    if (response.equals("live_stream_started_api")) {
                        connected = true;
                    }
                },
                error -> Log.e("live.stream", "start request failed: " + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("user_name", sessionManager.getUserName());
                params.put("display_picture", sessionManager.getDisplayPicture());
                params.put("fcm_id", sessionManager.getFcmId());

                return params;
            }
        };

        getRequestQueue().add(request);
    }

    private void finishLiveStream() {
        // The streamer calls run once, before the finish request is sent, and only if the start
        // button was pressed.
        if (streamStarted) {
            streamStarted = false;
            liveStreamer.B();
            liveStreamer.A();
            liveStreamer.C();
        }

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/live_stream_finish.php",
                response -> {
                    Log.e("live.stream", response);

                    // The exit transition is applied when the finish reply arrives, not when the
                    // activity closes.
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                },
                error -> Log.e("live.stream", "finish request failed: " + error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());
                params.put("user_name", sessionManager.getUserName());

                return params;
            }
        };

        getRequestQueue().add(request);
    }

    private void reloadStickers() {
        // Calls z on the tab layout and clears the id list before loading again, so ids are not
        // appended twice. It does nothing if the panel was never set up.
        if (stickerTabLayout != null && stickerIds != null) {
            stickerTabLayout.z();
            stickerIds.clear();

            loadStickers();
        }
    }

    private void loadStickers() {
        // The pager stays hidden behind the status area until at least one sticker arrives.
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerViewPager.setVisibility(View.GONE);
        toggleStickerLoading();

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/api/get_purchased_sticker_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This call hides the spinner shown at the start of the load.
                        toggleStickerLoading();
                        try {
                            JSONArray stickers = new JSONArray(response);
                            if (stickers.length() > 0) {
                                for (int id = 0; id < stickers.length(); id++) {
                                    JSONObject stickerInfo = stickers.getJSONObject(id);

                                    final String stickerId = stickerInfo.getString("sticker_id");
                                    String thumbnailUrl = stickerInfo.getString("sticker_thumbnail");

                                    // Each id is added in the same iteration as its tab, so tab i
                                    // and page i refer to the same sticker.
                                    stickerIds.add(stickerId);

                                    stickerViewPager.setVisibility(View.VISIBLE);
                                    stickerStatusContainer.setVisibility(View.GONE);
                                    // The tab's thumbnail address is the reply's thumbnail name
                                    // appended to the sticker path on the server.
                                    stickerTabLayout.c(stickerTabLayout.w()
                                            .n(createStickerThumbnail("https://app.example/api/stickers/" + thumbnailUrl)));
                                }
                            } else {
                                toggleStickerEmpty();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toggleStickerEmpty();
                        }

                        // Runs after success, empty lists and parse errors alike. It refreshes the
                        // pager, returns to the first page, and attaches fresh tab and page
                        // listeners on every load.
                        runOnUiThread(() -> {
                            stickerPagerAdapter.notifyDataSetChanged();
                            stickerViewPager.setCurrentItem(0);
                            stickerTabLayout.setOnTabSelectedListener(new StickerTabSelectedListener2(LiveStreamBroadcastActivity.this));
                            stickerViewPager.setOnPageChangeListener(new StickerPageChangeListener2(LiveStreamBroadcastActivity.this));
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the spinner, then shows the empty text, leaving the pager hidden.
                toggleStickerLoading();
                toggleStickerEmpty();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key_owner", sessionManager.getUserId());
                params.put("session_key", sessionManager.getSessionKey());
                params.put("user_id", sessionManager.getUserId());

                return params;
            }
        };
        getRequestQueue().add(request);
    }

    private RequestQueue getRequestQueue() {
        // One queue is created lazily on the application context and reused by every request here.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private void addChatMessage(String userName, String message, int messageType) {
        LiveStreamChat chat = new LiveStreamChat();

        chat.setUserName(userName);
        chat.setMessage(message);
        chat.setMessageType(messageType);

        chatMessages.add(chat);
        // The insert is reported at the last index, which is always the new row because the list
        // only grows. The list then scrolls to it.
        chatAdapter.notifyItemInserted(chatMessages.size() - 1);
        if (chatRecyclerView.getLayoutManager() != null && chatMessages.size() > 0) {
            chatRecyclerView.getLayoutManager().scrollToPosition(chatMessages.size() - 1);
        }
    }

    @Override
    public void onStickerSelected(String stickerId) {
        stickerInputContainer.setVisibility(View.GONE);
        sendChatMessage(sessionManager.getUserName(), stickerId, 102);
    }
}
