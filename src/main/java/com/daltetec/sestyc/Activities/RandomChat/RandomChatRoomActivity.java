/*
 * Runs one random-chat session with a single partner. Messages typed, picked as stickers or shot
 * with the camera are posted to the server and echoed into the local list, while the partner's
 * messages arrive as local broadcasts and are appended the same way. A one-minute heartbeat pings
 * the partner through the server and ends the chat if no reply broadcast came in, and the
 * partner's own pings are answered from the receiver. The receiver is live only between onResume
 * and onPause, and a heartbeat timeout that falls while paused is held until the next resume.
 * Leaving, being left, reporting and a missed heartbeat all end on the finish screen.
 */
package com.daltetec.sestyc.Activities.RandomChat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.sticker.StickerListFragment;
import app.adapter.StringPagerAdapter;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.SessionManager;
import app.util.ExifBitmapLoader;
import com.daltetec.sestyc.Activities.Messaging.ChatSendFileActivity;
import app.dialog2.ReportUserDialog;
import com.daltetec.sestyc.dialog.ErrorDialog;
import com.daltetec.sestyc.dialog.DeleteCommentDialog;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomChatRoomActivity extends AppCompatActivity implements DeleteCommentDialog.DeleteCommentListener, StickerListFragment.StickerSelectListener {

    /**
     * Built when the activity object is created; each request reads the user id and session key
     * from it inside getParams, when Volley builds the body.
     */
    private final SessionManager session = new SessionManager(this);

    RelativeLayout stickerInputContainer;
    LinearLayout uploadingImageContainer;

    StringPagerAdapter stickerPagerAdapter;
    ViewPager stickerViewPager;
    /**
     * The same list object is handed to the pager adapter in setupStickerPanel, so ids appended in
     * loadPurchasedStickers become pages once the adapter is notified.
     */
    ArrayList<String> stickerIds;

    TabLayout stickerTabLayout;
    RelativeLayout stickerStatusContainer;

    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;

    private BroadcastReceiver randomChatReceiver;
    /**
     * Partner data from the launching intent. otherUserId filters every broadcast, and fcmId is
     * sent with each partner-facing server request.
     */
    private String otherUserId, displayName, displayPicture, fcmId;

    /**
     * Set by the receiver when the partner answers a heartbeat ping; read and cleared by
     * scheduleRespondCheck when its 60-second timer fires.
     */
    private boolean respondReceived = false;
    /**
     * Records a heartbeat timeout that happened while paused, so onResume starts a new cycle
     * instead of the chat ending from the background.
     */
    private boolean respondCheckPending = false;
    /**
     * True between onPause and onResume.
     */
    boolean inBackground = false;

    /**
     * Shared with MessageAdapter. appendMessage is the only place it grows, and positions from the
     * touch listener index into it.
     */
    private final ArrayList<RandomChatMessage> messages = new ArrayList<>();

    /**
     * Tells the server this user left, sending both user ids and the partner's push id. Callers
     * open the finish screen right after queueing it, without waiting for the response.
     */
    private void sendLeaveChatRequest() {
        Request leavechatScript = new StringRequest(Request.Method.POST, "https://chatapp.example/api/random_chat_leave_chat_script.php", response -> {
        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("key_owner",session.getUserId());
                hashMap.put("session_key",session.getSessionKey());
                hashMap.put("user_id",session.getUserId());
                hashMap.put("other_user_id",otherUserId);
                hashMap.put("other_fcm_id",fcmId);

                return hashMap;
            }
        };

        Volley.newRequestQueue(this).add(leavechatScript);
    }

    /**
     * Hands the partner's id, name and picture to the finish screen. isLeaver is true when this
     * user ended the chat (confirmed back or a report) and false when the partner left or went
     * silent. finish() removes the room, so going back from the finish screen does not return
     * here.
     */
    private void openFinishActivity(boolean isLeaver) {
        Intent intent = new Intent(RandomChatRoomActivity.this,RandomChatFinishActivity.class);
        intent.putExtra("is_leaver",isLeaver);
        intent.putExtra("user_id",otherUserId);
        intent.putExtra("display_name",displayName);
        intent.putExtra("display_picture", displayPicture);
        RandomChatRoomActivity.this.startActivity(intent);
        RandomChatRoomActivity.this.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Tab icon for a sticker pack: an 80x80 pixel image (layout params take pixels) cropped to
     * fill, loaded asynchronously by Picasso.
     */
    private View createStickerThumbnail(String imageUrl) {
        ImageView thumbnail = new ImageView(this);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP); // Crop the image
        thumbnail.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        Picasso.with(this).load(imageUrl).into(thumbnail);
        return thumbnail;
    }

    /**
     * Flips the spinner and always hides the empty text. loadPurchasedStickers calls it once
     * before the request to show the spinner and once in each callback to hide it, so the calls
     * must stay paired.
     */
    private void toggleStickerLoading() {
        ProgressBar progressBar = findViewById(R.id.sticker_loading);
        TextView emptyText = findViewById(R.id.sticker_empty);
        emptyText.setVisibility(View.GONE);

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the empty text and always hides the spinner. On the error path it runs right after
     * toggleStickerLoading has hidden the text, so the flip makes it visible.
     */
    private void toggleStickerEmpty() {
        TextView emptyText = findViewById(R.id.sticker_empty);
        ProgressBar progressBar = findViewById(R.id.sticker_loading);

        progressBar.setVisibility(View.GONE);
        if (emptyText.getVisibility() != View.VISIBLE) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the sound for sent and received messages alike. The player releases itself on
     * completion, and an OutOfMemoryError while creating it only skips the sound.
     */
    private void playMessageSound() {
        try {
            MediaPlayer messageSound = MediaPlayer.create(this, R.raw.sestyc_realtime_message_sound);
            messageSound.setOnCompletionListener(MediaPlayer::release);
            messageSound.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a heartbeat call to the given script with both user ids and the partner push id. It
     * sends the outgoing ping in scheduleRespondCheck and answers the partner's ping from the
     * receiver.
     */
    private void requestChatScript(String url) {
        Request getrespondScript = new StringRequest(Request.Method.POST, url, response -> {
        }, error -> {

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("key_owner",session.getUserId());
                hashMap.put("session_key",session.getSessionKey());
                hashMap.put("user_id",session.getUserId());
                hashMap.put("other_user_id",otherUserId);
                hashMap.put("other_fcm_id",fcmId);

                return hashMap;
            }
        };

        Volley.newRequestQueue(this).add(getrespondScript);
    }

    /**
     * Posts one message to the server. All four content fields are always sent, with empty ones as
     * "", and messageType says which matter: 101 text, 102 image with caption, 103 video, 104
     * sticker. The local copy is added separately by dispatchOutgoingMessage.
     */
    private void sendMessageToServer(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        try {
            Request sendMessageScript = new StringRequest(Request.Method.POST, "https://chatapp.example/api/random_chat_send_message_script.php", response -> {
            }, error -> {

            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("key_owner", session.getUserId());
                    hashMap.put("session_key", session.getSessionKey());
                    hashMap.put("user_id", session.getUserId());
                    hashMap.put("other_user_id", otherUserId);
                    hashMap.put("other_fcm_id", fcmId);
                    hashMap.put("text_message", textMessage);
                    hashMap.put("image_message", imageMessage);
                    hashMap.put("video_message", videoMessage);
                    hashMap.put("sticker_message", stickerMessage);
                    hashMap.put("message_type", String.valueOf(messageType));
                    return hashMap;
                }
            };

            Volley.newRequestQueue(this).add(sendMessageScript);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the receiver but does not register it; onResume registers it for the four actions and
     * onPause removes it. Each action is ignored unless its userId extra matches the current
     * partner, so broadcasts for any other user are dropped.
     */
    private void initRandomChatReceiver() {
        randomChatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("randomChatLeaveChatRoom")) {
                        String userId = intent.getStringExtra("userId");
                        if (userId.equals(otherUserId)) {
                            openFinishActivity(false);
                        }
                    } else if (intent.getAction().equals("randomChatGetRespond")) {
                        String userId = intent.getStringExtra("userId");
                        if (userId.equals(otherUserId)) {
                            // The partner pinged this user, and this answers it through the reply
                            // script.
                            requestChatScript("https://chatapp.example/api/random_chat_get_respond_reply_script.php");
                        }
                    } else if (intent.getAction().equals("randomChatGetRespondReply")) {
                        String userId = intent.getStringExtra("userId");
                        if (userId.equals(otherUserId)) {
                            // Only marks the reply. scheduleRespondCheck consumes the flag when
                            // its timer fires, so several replies within one minute count once.
                            respondReceived = true;
                        }
                    } else if (intent.getAction().equals("randomChatMessageReceived")) {
                        String userId = intent.getStringExtra("userId");
                        if (userId.equals(otherUserId)) {
                            handleIncomingMessage(intent);
                        }

                    }
                }
            }
        };
    }

    /**
     * Wires the input bar. setupStickerPanel runs first so the sticker container's height and
     * pager exist before any button can open it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupChatInput() {
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        uploadingImageContainer = findViewById(R.id.uploadingImageContainer);
        ImageView chatInputCamera = findViewById(R.id.chatInputCamera);
        ImageView chatInputSticker = findViewById(R.id.chatInputSticker);
        ImageView chatInputSend = findViewById(R.id.chatInputSend);
        EditText chatInputMessage = findViewById(R.id.chatInputMessage);

        setupStickerPanel();

        chatInputSticker.setOnClickListener(v -> {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The panel toggles 100 ms after the keyboard is asked to hide, giving the keyboard
            // time to go away first.
            new Handler().postDelayed(() -> {
                if (stickerInputContainer.getVisibility() == View.GONE) {
                    stickerInputContainer.setVisibility(View.VISIBLE);
                } else {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });

        // Touching the text field closes the sticker panel. Returning false lets the EditText
        // still handle the touch, so it takes focus and shows the keyboard as usual.
        chatInputMessage.setOnTouchListener((v, event) -> {
            hideStickerPanel();
            return false;
        });

        chatInputSend.setOnClickListener(v -> {
            // Empty input sends nothing; only the length is checked, so text made only of spaces
            // is still sent.
            if (chatInputMessage.getText().toString().length() > 0) {
                sendMessageToServer(chatInputMessage.getText().toString(), "", "", "", 101);
                // Both calls read the field before it is cleared below; clearing it first would
                // send and show an empty message.
                dispatchOutgoingMessage(chatInputMessage.getText().toString(), "", "", "", 101);

                chatInputMessage.setText("");
            }
        });

        chatInputCamera.setOnClickListener(v -> {
            // The camera stays closed while an image is uploading, so only one upload runs at a
            // time.
            if (uploadingImageContainer.getVisibility() != View.VISIBLE) {
                final Intent intent = new Intent(RandomChatRoomActivity.this, SestycCustomCamera.class);
                intent.putExtra("task", 1);
                // Request code 101 is handled in onActivityResult, which forwards an image to the
                // send-file screen under request code 201.
                RandomChatRoomActivity.this.startActivityForResult(intent, 101);
                RandomChatRoomActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else {
                Toast.makeText(RandomChatRoomActivity.this, getString(R.string.random_chat_open_camera_disabled), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The bar is dark when either the app setting or the global night mode asks for it. Otherwise
     * it is white with dark icons on API 23 and up, where the light-status-bar flag exists, and
     * gray below that.
     */
    private void updateStatusBarColor() {
        final SessionManager session = new SessionManager(RandomChatRoomActivity.this);
        final int nightMode = AppCompatDelegate.getDefaultNightMode();

        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || session.isDarkModeEnabled()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(RandomChatRoomActivity.this, R.color.font_color_black_1));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                getWindow().setStatusBarColor(ContextCompat.getColor(RandomChatRoomActivity.this, R.color.colorWhite));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(RandomChatRoomActivity.this, R.color.colorGray));
            }
        }
    }

    /**
     * Hooks the adapter to the shared messages list. Taps act only on image messages (type 102),
     * which open a full-screen preview of the stored image URL, and long presses do nothing.
     */
    private void setupMessageList() {
        recyclerView = findViewById(R.id.recyclerView);

        messageAdapter = new MessageAdapter(this, messages, session.getUserId());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(messageAdapter);
        recyclerView.addOnItemTouchListener(new MessageAdapter.ItemTouchListener(
                getApplicationContext(),
                recyclerView,
                new MessageAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        RandomChatMessage message = messages.get(position);

                        if (message.getMessageType() == 102) {
                            Intent intent = new Intent(RandomChatRoomActivity.this, RandomChatPreviewImageActivity.class);
                            intent.putExtra("image_url", message.getImageMessage());
                            RandomChatRoomActivity.this.startActivity(intent);
                            RandomChatRoomActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));
    }

    /**
     * The app's own dark setting wins; otherwise the global night mode decides. This must run
     * before super.onCreate and setContentView so the views are inflated with the chosen theme.
     */
    private void applyActivityTheme() {
        final SessionManager session = new SessionManager(this);
        if (session.isDarkModeEnabled()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int nightMode = AppCompatDelegate.getDefaultNightMode();
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES)

                setTheme(R.style.AppThemeNoActionBarDark);
            else
                setTheme(R.style.AppThemeNoActionBar);
        }
    }

    /**
     * Sizes the sticker panel to about half the screen: a display 1920 pixels tall gives (1920 -
     * 100) / 2 = 910 pixels. The layout params are changed in place from onCreate, before the
     * first layout pass, and then purchased stickers are requested.
     */
    private void setupStickerPanel() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View stickerinputContainerView = findViewById(R.id.stickerInputContainer);
        ViewGroup.LayoutParams layoutParams = stickerinputContainerView.getLayoutParams();

        layoutParams.height = (height - 100) / 2;

        stickerTabLayout = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerIds = new ArrayList<>();
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerViewPager.setAdapter(stickerPagerAdapter);

        try {
            loadPurchasedStickers();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void hideStickerPanel() {
        stickerInputContainer.setVisibility(View.GONE);
    }

    // Pings the partner and ends the chat when no reply arrived within a minute
    private void scheduleRespondCheck() {
        // Each cycle sends a ping at once and judges the result one minute later.
        requestChatScript("https://chatapp.example/api/random_chat_get_respond_script.php");

        // 1000 * 60 ms is 60 seconds. If a reply came in, the flag is cleared and a new cycle
        // starts. Otherwise the chat ends, or, while paused, the timeout is held in
        // respondCheckPending for onResume. Only one cycle runs at a time, because a new one
        // starts only from this callback, from onCreate, or from onResume after a held timeout.
        new Handler().postDelayed(() -> {
            if (respondReceived) {
                respondReceived = false;
                scheduleRespondCheck();
            } else {
                if (!inBackground) {
                    openFinishActivity(false);
                } else {
                    respondCheckPending = true;
                }
            }
        }, 1000 * 60);
    }

    /**
     * Uploads the base64 JPEG. On success it sends an image message whose image field is the
     * server's response string, together with the caption. The literal response "failed" and
     * network errors both show the same toast. The uploading bar stays visible for the whole
     * request and blocks the camera button.
     */
    private void uploadImageAndSend(String encodedImage, String message) {
        setUploadingVisible(true);

        RequestQueue queue = Volley.newRequestQueue(RandomChatRoomActivity.this);
        Request<String> uploadImageScript = new StringRequest(Request.Method.POST, "https://chatapp.example/api/upload_image_script.php", response -> {

            setUploadingVisible(false);

            if (!response.equals("failed")) {

                sendMessageToServer(message, response, "", "", 102);
                dispatchOutgoingMessage(message, response, "", "", 102);

            } else {
                Toast.makeText(RandomChatRoomActivity.this, getString(R.string.random_chat_send_image_failed), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            Toast.makeText(RandomChatRoomActivity.this, getString(R.string.random_chat_send_image_failed), Toast.LENGTH_SHORT).show();
            setUploadingVisible(false);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("image_path", encodedImage);

                return hashMap;
            }
        };
        // A timeout of 86,400,000 ms (24 hours) with 0 retries and backoff 1.0, so Volley does not
        // cut a large upload short or send it a second time.
        uploadImageScript.setRetryPolicy(new DefaultRetryPolicy(86400000, 0, 1.0F));
        queue.add(uploadImageScript);
    }

    private void setUploadingVisible(boolean bool) {
        if (bool) {
            uploadingImageContainer.setVisibility(View.VISIBLE);
        } else {
            uploadingImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the status area with the spinner, then fetches the purchased sticker packs. Each entry
     * in the JSON array adds its id to stickerIds and a thumbnail tab, and the first entry already
     * swaps the status area for the pager. An empty array shows the empty text, and a parse error
     * keeps whatever entries were added before it.
     */
    private void loadPurchasedStickers() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerViewPager.setVisibility(View.GONE);
        toggleStickerLoading();

        Request getPurchasedStickerScript = new StringRequest(Request.Method.POST, "https://chatapp.example/api/get_purchased_sticker_script.php", (String response) -> {
            toggleStickerLoading();

            try {
                JSONArray array = new JSONArray(response);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        String stickerId = json.getString("sticker_id");
                        String stickerThumbnail = json.getString("sticker_thumbnail");

                        stickerIds.add(stickerId);
                        stickerViewPager.setVisibility(View.VISIBLE);
                        stickerStatusContainer.setVisibility(View.GONE);

                        stickerTabLayout.addTab(stickerTabLayout.newTab().setCustomView(createStickerThumbnail("https://chatapp.example/api/stickers/" + stickerThumbnail)));
                    }
                } else {
                    toggleStickerEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the loop whether parsing succeeded or not. The adapter learns the new
            // page count, the first page is selected, and tabs and pager are linked both ways, so
            // a tab tap moves the pager and a swipe moves the tab.
            runOnUiThread(() -> {

                stickerPagerAdapter.notifyDataSetChanged();
                stickerViewPager.setCurrentItem(0);

                stickerTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(stickerViewPager));
                stickerViewPager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(stickerTabLayout));
            });

        }, (VolleyError error) -> {
            // Loading failed: hide the spinner, then show the empty text (see toggleStickerEmpty).
            toggleStickerLoading();
            toggleStickerEmpty();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("key_owner", session.getUserId());
                hashMap.put("session_key", session.getSessionKey());
                hashMap.put("user_id", session.getUserId());

                return hashMap;
            }
        };

        Volley.newRequestQueue(this).add(getPurchasedStickerScript);
    }

    /**
     * Adds this user's own message to the list at once, without waiting for the server; a type
     * code outside 101 to 104 adds nothing.
     */
    private void dispatchOutgoingMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        if (messageType == 101) {
            final RandomChatMessage message = RandomChatSettings.createTextMessage(session.getUserId(), textMessage);
            appendMessage(message);

        } else if (messageType == 102) {
            final RandomChatMessage message = RandomChatSettings.createImageMessage(session.getUserId(), textMessage, imageMessage);
            appendMessage(message);

        } else if (messageType == 103) {
            final RandomChatMessage message = RandomChatSettings.createVideoMessage(session.getUserId(), textMessage, imageMessage, videoMessage);
            appendMessage(message);

        } else if (messageType == 104) {
            RandomChatMessage message = RandomChatSettings.createStickerMessage(session.getUserId(), stickerMessage);
            appendMessage(message);
        }
    }

    /**
     * Builds the partner's message from the broadcast extras. message_type arrives as a string and
     * is parsed here, and the type codes match dispatchOutgoingMessage.
     */
    private void handleIncomingMessage(Intent intent) {
        final String userId = intent.getStringExtra("userId");
        String textMessage = intent.getStringExtra("text_message");
        String imageMessage = intent.getStringExtra("image_message");
        String videoMessage = intent.getStringExtra("video_message");
        String stickerMessage = intent.getStringExtra("sticker_message");
        final int messageType = Integer.parseInt(intent.getStringExtra("message_type"));

        if (messageType == 101) {
            final RandomChatMessage message = RandomChatSettings.createTextMessage(userId, textMessage);

            appendMessage(message);

        } else if (messageType == 102) {
            final RandomChatMessage message = RandomChatSettings.createImageMessage(userId, textMessage, imageMessage);
            appendMessage(message);

        } else if (messageType == 103) {
            final RandomChatMessage message = RandomChatSettings.createVideoMessage(userId, textMessage, imageMessage, videoMessage);
            appendMessage(message);

        } else if (messageType == 104) {
            final RandomChatMessage message = RandomChatSettings.createStickerMessage(userId, stickerMessage);
            appendMessage(message);
        }
    }

    /**
     * Notifies only the inserted last position rather than reloading the list, then scrolls to the
     * newest item and plays the sound.
     */
    private void appendMessage(RandomChatMessage message) {
        messages.add(message);
        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            recyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        playMessageSound();
    }

    @Override
    public void onExitConfirmed() {
        sendLeaveChatRequest();
        openFinishActivity(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: only the "image" format goes on to the send-file screen, and any other
        // format gets an error dialog instead.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data != null) {
                String format = data.getStringExtra("format");

                if (format.equals("image")) {
                    String filePath = data.getStringExtra("image_path");

                    Intent intent = new Intent(RandomChatRoomActivity.this, ChatSendFileActivity.class);
                    intent.putExtra("format", "IMAGE");
                    intent.putExtra("file_path", filePath);

                    startActivityForResult(intent, 201);
                } else {
                    Dialog dialog = new ErrorDialog(RandomChatRoomActivity.this, getString(R.string.random_chat_send_video), getString(R.string.ok));
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            }
        }

        // Send-file result: the chosen file is decoded by ExifBitmapLoader, re-encoded as JPEG at
        // quality 100, base64-encoded and uploaded with the caption from the send-file screen. An
        // IOException while decoding hides the uploading bar and shows the failure toast.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            if (data != null) {
                String filePath = data.getStringExtra("file_path");
                String message = data.getStringExtra("message");
                Uri uri = Uri.fromFile(new File(filePath));

                try {
                    ExifBitmapLoader loader = new ExifBitmapLoader();
                    Bitmap decodedBitmap = loader.loadBitmap(RandomChatRoomActivity.this, uri);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();

                    // Base64.DEFAULT inserts a line break every 76 characters, and these breaks go
                    // into the posted image_path field.
                    String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    uploadImageAndSend(encodedImage, message);
                } catch (IOException e) {
                    e.printStackTrace();
                    setUploadingVisible(false);
                    Toast.makeText(RandomChatRoomActivity.this, getString(R.string.random_chat_send_image_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (stickerInputContainer.getVisibility() != View.VISIBLE) {
            Dialog dialog = new DeleteCommentDialog(RandomChatRoomActivity.this, getString(R.string.random_chat_leave_chat_title), getString(R.string.random_chat_leave_chat_description));

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        } else {
            stickerInputContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyActivityTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat_room);
        updateStatusBarColor();

        final Intent intent = this.getIntent();
        // The partner data has to be read before the receiver, the heartbeat and the action bar
        // use it.
        otherUserId = intent.getStringExtra("user_id");
        displayName = intent.getStringExtra("display_name");
        displayPicture = intent.getStringExtra("display_picture");
        fcmId = intent.getStringExtra("fcm_id");

        // Created here and registered in onResume, which runs after onCreate.
        initRandomChatReceiver();

        //Action bar
        final ImageView actionBarPicture = findViewById(R.id.actionBarPicture);
        final ImageView actionBarBack = findViewById(R.id.actionBarBack);
        ImageView actionBarReport = findViewById(R.id.actionBarReport);

        final TextView actionBarName = findViewById(R.id.actionBarName);
        actionBarName.setText(displayName);

        Picasso.with(RandomChatRoomActivity.this)
                .load("https://chatapp.example/api/compressed_display_picture/" + displayPicture)
                .placeholder(R.drawable.loading_image)
                .into(actionBarPicture);

        actionBarBack.setOnClickListener(v -> onBackPressed());

        actionBarReport.setOnClickListener(view -> {
            ReportUserDialog dialog = new ReportUserDialog(RandomChatRoomActivity.this, otherUserId);
            // The dialog closes itself once the report has gone out; closing it with back is a
            // cancel and keeps the chat.
            final boolean[] canceled = {false};
            // The single-element array lets the lambdas share a mutable flag. Android runs the
            // cancel listener before the dismiss listener, so the flag is already set when the
            // dismiss listener checks it.
            dialog.setOnCancelListener(d -> canceled[0] = true);
            dialog.setOnDismissListener(d -> {
                // A report against the partner ends the chat, treated as leaving by this user.
                if (!canceled[0]) {
                    sendLeaveChatRequest();
                    openFinishActivity(true);
                }
            });

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // The heartbeat starts as soon as the room opens.
        scheduleRespondCheck();
        setupChatInput();
        setupMessageList();
    }

    @Override
    protected void onPause() {
        // The receiver is removed while paused, so this screen does not receive partner messages,
        // pings or leave notices sent in the meantime.
        inBackground = true;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(randomChatReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        inBackground = false;

        // One receiver is registered four times, once per action; the single unregisterReceiver
        // call in onPause drops all four.
        LocalBroadcastManager.getInstance(this).registerReceiver(randomChatReceiver, new IntentFilter("randomChatLeaveChatRoom"));
        LocalBroadcastManager.getInstance(this).registerReceiver(randomChatReceiver, new IntentFilter("randomChatGetRespond"));
        LocalBroadcastManager.getInstance(this).registerReceiver(randomChatReceiver, new IntentFilter("randomChatGetRespondReply"));
        LocalBroadcastManager.getInstance(this).registerReceiver(randomChatReceiver, new IntentFilter("randomChatMessageReceived"));

        super.onResume();

        // A heartbeat timeout during the pause restarts the cycle with a fresh ping instead of
        // ending the chat at once.
        if (respondCheckPending) {
            respondCheckPending = false;
            scheduleRespondCheck();
        }
    }

    @Override
    public void onStickerSelected(String stickerId) {
        sendMessageToServer("", "", "", stickerId, 104);
        dispatchOutgoingMessage("", "", "", stickerId, 104);
    }

    public void onStickerPanelClosed() {

    }
}
