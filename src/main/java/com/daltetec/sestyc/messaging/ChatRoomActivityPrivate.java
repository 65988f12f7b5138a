/*
 * Runs a one-to-one chat screen. It keeps an in-memory list of PrivateChatMessage items that
 * ChatAdapter renders, fills that list from chatDatabase on create and again after every pause,
 * and appends to it when the user sends text, stickers, replies or voice notes, or when local
 * broadcasts report incoming messages and finished uploads. Outgoing content goes to background
 * services (send, upload, download, read and delete receipts). PrivateChatMessenger tracks
 * per-room upload and download tasks, and their counts drive the progress bars. The broadcast
 * receiver is registered in onResume and unregistered in onPause, so events that arrive while the
 * screen is paused are only picked up by the reload on resume. Selection mode, the pending-reply
 * fields and the voice recorder's state are shared fields that the touch handlers, dialog
 * callbacks and back handling read and reset.
 */
package com.daltetec.sestyc.messaging;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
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
import com.daltetec.sestyc.CallActivity;
import com.daltetec.sestyc.FilePathResolver;
import com.daltetec.sestyc.FollowingRepository;
import com.daltetec.sestyc.ForwardMessageActivity;
import com.daltetec.sestyc.GalleryActivity;
import com.daltetec.sestyc.IdEncoder;
import com.daltetec.sestyc.MediaScanner;
import com.daltetec.sestyc.OtherProfileActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.SestycCustomCamera;
import com.daltetec.sestyc.objects.PrivateChatMessage;
import com.daltetec.sestyc.qc.ErrorDialog;
import com.daltetec.sestyc.qc.FileOptionsDialog;
import com.daltetec.sestyc.qc.MediaOptionsDialog;
import com.daltetec.sestyc.qc.MessageOptionsDialog;
import com.daltetec.sestyc.services.DownloadImageService;
import com.daltetec.sestyc.services.DownloadSettings;
import com.daltetec.sestyc.services.DownloadVideoService;
import com.daltetec.sestyc.services.messaging.SendFileService;
import com.daltetec.sestyc.services.messaging.SendImageService;
import com.daltetec.sestyc.services.messaging.SendPrivateMessageDeletedService;
import com.daltetec.sestyc.services.messaging.SendPrivateMessageReadService;
import com.daltetec.sestyc.services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.services.messaging.SendPrivateReplyMessageService;
import com.daltetec.sestyc.services.messaging.SendVideoService;
import com.daltetec.sestyc.services.messaging.SendVoiceService;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoomActivityPrivate extends AppCompatActivity implements StickerFragment.StickerSelectListener, ChatAdapter.ChatAdapterCallback, MessageOptionsDialog.MessageOptionsListener, FileOptionsDialog.FileOptionsListener, MediaOptionsDialog.MediaOptionsListener {
    /**
     * Set to this activity in onPause and back to null in onResume and onDestroy, so it is
     * non-null only while the screen is paused. Being static, other classes can read it without a
     * reference to the activity.
     */
    public static Activity activeInstance = null;
    String chatRoomId, chatRoomName, chatRoomPicture;
    /**
     * Final because this same list object is passed to the ChatAdapter constructor in onCreate. It
     * is only mutated in place (add, clear, setters on its items), and every such change is
     * followed by a notify call so the adapter redraws the affected rows.
     */
    final ArrayList<PrivateChatMessage> messages = new ArrayList<>();
    BroadcastReceiver messageReceiver;
    ImageView sendButton;
    EditText messageInput;
    RecyclerView recyclerView;
    LinearLayout messageInputContainer, callActionContainer, voiceRecorderContainer;
    RelativeLayout replyPreviewContainer, stickerStatusContainer;
    ChatAdapter chatAdapter;
    ImageView callButton, galleryButton, backButton, actionBarPicture;
    TextView actionBarName, voiceCallButton, videoCallButton, forwardTitle, forwardSendText;
    SessionManager userSession;
    PrivateChatMessenger messageSender;
    ChatNotifier chatPresence;
    FollowingRepository chatDatabase;
    ImageView attachFileButton, stickerButton, voiceButton;
    ImageView cameraButton, imageButton, videoButton, fileButton;
    LinearLayout fileOptionsContainer;
    RelativeLayout stickerInputContainer;
    MediaPlayer audioPlayer;
    RequestQueue requestQueue;
    TextView recordTimerText;
    StickerPagerAdapter stickerAdapter;
    ViewPager stickerPager;
    TabLayout stickerTabs;
    ArrayList<String> stickerIds;
    /**
     * Set in onPause and consumed in onResume. It keeps the first onResume after onCreate from
     * reloading messages and stickers that onCreate has just loaded.
     */
    boolean wasPaused = false;
    MediaRecorder mediaRecorder;
    /**
     * X coordinate of the ACTION_DOWN on the voice button. Later ACTION_MOVE events are measured
     * against it to detect a sideways slide of more than 30 px.
     */
    float touchStartX = 0;
    /**
     * Voice-button gesture state: 0 before any press, 1 after ACTION_DOWN, 2 once the recording
     * has been stopped, 3 once it has been cancelled. ACTION_UP only stops and sends while the
     * state is neither 2 nor 3, so a slide-cancel or an auto-stop at 60 seconds is not sent twice.
     */
    int recordState = 0;
    /**
     * Created eagerly, but toggleRecordTimer(false) cancels it and sets it to null. A cancelled
     * java.util.Timer cannot schedule again, so activation builds a fresh one whenever this is
     * null.
     */
    Timer recordTimer = new Timer();
    /**
     * Seconds elapsed in the current recording. The timer task increments it once per second, and
     * toggleRecordTimer(false) resets it to 0.
     */
    int recordSeconds = 0;
    String recordFilePath;
    /**
     * isRecording is true only between a successful MediaRecorder.start() and the matching stop or
     * cancel, so stop() is never called on a recorder that never started. recorderReady reflects
     * whether prepareRecorder configured the recorder without throwing; while it is false, the
     * voice button ignores every touch.
     */
    boolean isRecording = false, recorderReady = false;
    /**
     * Ticks once per second during voice playback to count down the playing item's remaining time.
     * It is cancelled when playback ends, when another item starts, or in onDestroy.
     */
    Timer playbackTimer;
    /**
     * Index in messages of the voice item last started by playVoice. It stays -1 until the first
     * playback.
     */
    int playingPosition = -1;
    /**
     * Snapshot of the message being replied to. replyToMessage fills it, sendReplyMessage sends it
     * along, and clearReply resets it to empty strings.
     */
    String repliedOwner = "", repliedText = "", repliedImage = "";
    /**
     * 0 means no reply is pending, and the send button then sends a plain text message.
     * replyToMessage sets 1001, 1002 or 1003, and showReplyPreview picks the preview layout from
     * that value.
     */
    int repliedType = 0;
    /**
     * Static and public, so other classes can read it without a reference to the activity, and its
     * value is shared by every instance in the process. It changes how item clicks, long clicks
     * and the back button behave.
     */
    public static boolean selectionMode = false;

    /**
     * Number of messages whose selected flag is true. toggleSelection and enterSelectionMode keep
     * it in step, and forwardMessage sends nothing while it is 0.
     */
    int selectedCount = 0;

    /**
     * Leaves selection mode completely: it unsets every selected flag (rebinding those rows),
     * zeroes the counter, clears the static flag, restores the normal action bar and input, and
     * resets the forwarding title to its plain form.
     */
    private void clearSelection() {
        clearSelectedMessages();
        selectedCount = 0;
        selectionMode = false;
        setForwardMode(false);
        updateForwardCount(false);
    }

    /**
     * Must run before super.onCreate and setContentView, because a theme set later does not apply
     * to views already inflated. The dark theme is used when either the session preference or the
     * app-wide night mode asks for it.
     */
    private void applyTheme() {
        // A local SessionManager is built here because onCreate calls applyTheme before it assigns
        // the userSession field.
        SessionManager userSession = new SessionManager(this);
        if (userSession.isDarkTheme()) {
            setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            // Used only when the user has not picked dark in the session, so AppCompatDelegate's
            // default night mode decides between the two themes.
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                setTheme(R.style.AppThemeNoActionBarDark);
            } else {
                setTheme(R.style.AppThemeNoActionBar);
            }
        }
    }

    /**
     * Looks up every view used later and configures the message list. chatAdapter must already
     * exist, because it is attached to the RecyclerView here; onCreate builds it first for that
     * reason.
     */
    private void bindViews() {
        backButton = findViewById(R.id.actionBarBack);
        actionBarPicture = findViewById(R.id.actionBarPicture);
        galleryButton = findViewById(R.id.actionBarGallery);
        callButton = findViewById(R.id.actionBarCall);
        actionBarName = findViewById(R.id.actionBarName);
        forwardTitle = findViewById(R.id.actionBarForwardTitle);
        forwardSendText = findViewById(R.id.actionBarForwardSend);

        attachFileButton = findViewById(R.id.chatInputFile);
        stickerButton = findViewById(R.id.chatInputSticker);
        sendButton = findViewById(R.id.chatInputSend);
        voiceButton = findViewById(R.id.chatInputVoice);
        messageInput = findViewById(R.id.chatInputMessage);
        fileOptionsContainer = findViewById(R.id.fileInputContainer);
        cameraButton = findViewById(R.id.fileInputCamera);
        imageButton = findViewById(R.id.fileInputImage);
        videoButton = findViewById(R.id.fileInputVideo);
        fileButton = findViewById(R.id.fileInputFile);
        recyclerView = findViewById(R.id.recyclerView);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        replyPreviewContainer = findViewById(R.id.reply_preview_container);
        messageInputContainer = findViewById(R.id.messageInputContainer);
        callActionContainer = findViewById(R.id.callActionContainer);

        voiceCallButton = findViewById(R.id.actionVoiceCall);
        videoCallButton = findViewById(R.id.actionVideoCall);

        // A vertical LinearLayoutManager shows messages top to bottom in list order, so the newest
        // message is at index size-1. All the scroll-to-latest code relies on this.
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerViewLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);
        // Item clicks and long clicks are routed through ChatAdapter.ChatItemTouchListener. The
        // position p it passes is used directly as an index into messages.
        recyclerView.addOnItemTouchListener(new ChatAdapter.ChatItemTouchListener(
                getApplicationContext(), recyclerView, new ChatAdapter.ChatItemClickListener() {
            @Override
            public void onItemClick(View view, final int p) {
                // Outside selection mode, a tap opens the options dialog for most message types.
                // In selection mode a tap does nothing; selecting is done with a long press.
                if (!selectionMode) {
                    int t = messages.get(p).getMessageType();
                    // Types in this list never get an options dialog. They include the 303
                    // separator items that addMessage and the receive handlers insert, the 106 and
                    // 206 items that deletions set, and the 108 and 208 voice items.
                    if (t != 301 && t != 302 && t != 204 && t != 104 && t != 106
                            && t != 206 && t != 107 && t != 207 && t != 108
                            && t != 208 && t != 303) {
                        if (messages.get(p).getMessageType() == 101 || messages.get(p).getMessageType() == 201) {
                            // A 101 or 201 message whose text equals "ping!!!" in any case, such
                            // as the "PING!!!" sent by the "p " shortcut, gets no options dialog.
                            // Every other type that passes the list above always gets one.
                            if (!messages.get(p).getTextMessage().toLowerCase().equals("ping!!!")) {
                                // The dialog receives the type and position and reports back
                                // through the MessageOptionsListener methods this activity
                                // implements, such as copyMessage, deleteMessage and
                                // replyToMessage. The transparent window background lets the
                                // dialog's own layout show its shape.
                                Dialog dialog = new MessageOptionsDialog(ChatRoomActivityPrivate.this, t, p);
                                if (dialog.getWindow() != null) {
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                            }
                        } else {
                            Dialog dialog = new MessageOptionsDialog(ChatRoomActivityPrivate.this, t, p);
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, final int p) {
                // In selection mode a long press toggles the item's selection. Outside it, a long
                // press on a 105 or 205 reply scrolls to the message being replied to.
                if (selectionMode) {
                    int t = messages.get(p).getMessageType();
                    // This exclusion list is longer than the tap list: it also keeps 109, 209,
                    // 1010 and 2010 items from being selected for forwarding.
                    if (t != 104 && t != 106 && t != 204 && t != 206 && t != 302 && t != 301
                            && t != 107 && t != 207 && t != 108 && t != 208 && t != 303
                            && t != 109 && t != 209 && t != 1010 && t != 2010) {
                        // As with taps, ping texts are skipped. Any other 101 or 201 text, and any
                        // non-excluded type, toggles its selection and updates the count in the
                        // title.
                        if (messages.get(p).getMessageType() == 101 || messages.get(p).getMessageType() == 201) {
                            if (!messages.get(p).getTextMessage().toLowerCase().equals("ping!!!")) {
                                toggleSelection(p);
                            }
                        } else {
                            toggleSelection(p);
                        }
                    }
                } else {
                    // Only reply types carry repliedText and repliedImage, which scrollToMessage
                    // needs to find the original message.
                    if (messages.get(p).getMessageType() == 105 || messages.get(p).getMessageType() == 205) {
                        scrollToMessage(messages.get(p));
                    }
                }
            }
        }
        ));
    }

    /**
     * Each call creates a new MediaPlayer, and the completion listener releases it, so overlapping
     * sounds do not share a player.
     */
    private void playNotificationSound() {
        // played for messages that belong to other chats
        MediaPlayer notificationSound = MediaPlayer.create(this, R.raw.sestyc_notification_sound);
        notificationSound.setOnCompletionListener(MediaPlayer::release);
        notificationSound.start();
    }

    /**
     * Same lifecycle as playNotificationSound, but uses the sound for messages that belong to the
     * open chat.
     */
    private void playRealtimeMessageSound() {
        // played for messages that arrive in this chat
        MediaPlayer realtimeMessageSound = MediaPlayer.create(this, R.raw.sestyc_realtime_message_sound);
        realtimeMessageSound.setOnCompletionListener(MediaPlayer::release);
        realtimeMessageSound.start();
    }

    /**
     * Asks SendPrivateMessageReadService to report this room as read. It is called after each
     * incoming text, reply, post or story, and on every pause and resume.
     */
    private void sendReadReceipt() {
        Intent sendReadReceipt = new Intent(this, SendPrivateMessageReadService.class);
        sendReadReceipt.putExtra("chatType", "private_chat");
        sendReadReceipt.putExtra("chatRoomId", chatRoomId);
        startService(sendReadReceipt);
    }

    /**
     * Clears selection before launching the forward screen. Because selectedMessages holds the
     * same objects as messages, their selected flags are already false when the list is put into
     * the intent.
     */
    private void forwardMessages(ArrayList<PrivateChatMessage> messageList) {
        clearSelection();

        Intent forwardMessage = new Intent(this, ForwardMessageActivity.class);
        forwardMessage.putExtra("chatType", "private_chat");
        forwardMessage.putExtra("chatRoomId", chatRoomId);
        forwardMessage.putExtra("messageList", messageList);
        startActivity(forwardMessage);
    }

    /**
     * Walks from the newest item to the oldest and rebinds every 303 separator. After a new
     * separator is added, older separators are redrawn too, so any label that depends on position
     * or time is refreshed.
     */
    private void refreshPingMessages() {
        for (int i = (messages.size() - 1); i >= 0; i--) {
            if (messages.get(i).getMessageType() == 303) {
                chatAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Empties stickerIds, which StickerPagerAdapter was built with, so loadStickers can refill it
     * from the server without duplicating pages. onResume calls this only after a pause, since
     * onCreate's setupStickers already loaded once.
     */
    private void reloadStickers() {
        stickerTabs.z();
        stickerIds.clear();
        loadStickers();
    }

    /**
     * Appends the stored messages of chatRoomId to messages without clearing it first. onCreate
     * calls it on an empty list, and onResume clears the list before calling it. With
     * loadLastMessage true, the view jumps to the last item, but only if there is at least one.
     */
    private void loadMessages(boolean loadLastMessage) {
        ArrayList<PrivateChatMessage> loadedMessages;
        loadedMessages = chatDatabase.getPrivateMessages(chatRoomId);
        messages.addAll(loadedMessages);
        chatAdapter.notifyDataSetChanged();
        if (loadLastMessage) {
            if (recyclerView.getLayoutManager() != null) {
                if (chatAdapter.getItemCount() > 0) {
                    recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        }

    }

    /**
     * Registers the single messageReceiver once per action.
     * LocalBroadcastManager.unregisterReceiver removes every filter of a receiver in one call, so
     * the one unregister in onPause is enough. createMessageReceiver must have run before this,
     * which onCreate ensures since onResume always follows it.
     */
    private void registerReceivers() {
        // image upload results
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("ImageMessageUploaded"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("ImageMessageUploadFailed"));
        // video upload results
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("VideoMessageUploaded"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("VideoMessageUploadFailed"));
        // voice upload results
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("VoiceMessageUploaded"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("VoiceMessageUploadFailed"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateVoiceMessageReceived"));

        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateReplyMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privatePostMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateMessageDeleted"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateMessageRead"));

        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupPostMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupReplyMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupInvitation"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupVoiceMessageReceived"));

        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("imageDownloaded"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("videoDownloaded"));

        // file upload results
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("FILE_UPLOADED"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("FILE_UPLOAD_FAILED"));
        // private file and group file received
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateFileMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupFileMessageReceived"));
        // story received
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("privateStoryMessageReceived"));
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).registerReceiver(messageReceiver, new IntentFilter("groupStoryMessageReceived"));
    }

    /**
     * Finds the original of a reply by matching the reply's repliedText and repliedImage against
     * each item's text and image, starting from the newest item, so the most recent match wins.
     * With no match it falls back to the last index; on an empty list that fallback is -1.
     */
    private int findMessageIndex(PrivateChatMessage message) {
        String targetText = message.getRepliedText();
        String targetImage = message.getRepliedImage();
        for (int i = (messages.size() - 1); i >= 0; i--) {
            if (messages.get(i).getTextMessage().equals(targetText) && messages.get(i).getImageMessage().equals(targetImage)) {
                return i;
            }
        }
        return (messages.size() - 1);
    }

    /**
     * A MediaRecorder is not reused after stop, cancel or release, so each recording ends by
     * dropping the old instance and building a freshly configured one with a new output path.
     */
    private void resetRecorder() {
        recordFilePath = null;
        mediaRecorder = null;
        prepareRecorder();
    }

    /**
     * Creates the Volley queue lazily on first use and reuses it for the sticker and story
     * requests. onDestroy stops it only if it was ever created.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ChatRoomActivityPrivate.this);
        }
        return requestQueue;
    }

    /**
     * Shows the status area with the loading spinner and hides the pager, then posts the user's id
     * and session key to the purchased-stickers script. On success, each element of the returned
     * JSON array adds a sticker id (one pager page) and a tab with its thumbnail. An empty array
     * shows the empty label instead.
     */
    private void loadStickers() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);
        // toggleStickerLoading flips the spinner's visibility, so this call (spinner on) must be
        // matched by exactly one more call on every outcome. The success listener and the error
        // listener each make that second call.
        toggleStickerLoading();

        StringRequest request = new StringRequest(Request.Method.POST, "https://media.example/app/get_purchased_sticker_script.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Turns the spinner back off before parsing. A JSONException after some
                        // items were added leaves those items in place and skips the rest.
                        toggleStickerLoading();

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The pager is shown and the status area hidden only inside the loop,
                            // so an empty array leaves the status area visible with the empty
                            // label switched on.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject category = jsonArray.getJSONObject(i);
                                    String stickerId = category.getString("sticker_id");
                                    String stickerThumbnail = category.getString("sticker_thumbnail");

                                    // stickerIds is the list StickerPagerAdapter was built with,
                                    // so adding an id here adds a page once notifyDataSetChanged
                                    // runs below. Tab i and page i stay aligned because both are
                                    // appended in the same order.
                                    stickerIds.add(stickerId);
                                    stickerPager.setVisibility(View.VISIBLE);
                                    stickerStatusContainer.setVisibility(View.GONE);

                                    TabLayout.Tab tab = stickerTabs.w().setCustomView(createStickerView("https://media.example/app/stickers/" + stickerThumbnail));
                                    stickerTabs.c(tab);
                                }
                            } else {
                                // sticker is empty
                                toggleStickerEmpty();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even after a parse failure or an empty array. It refreshes the
                        // pager, selects the first page, and installs listeners that keep tab and
                        // page selection in step.
                        runOnUiThread(() -> {
                            stickerAdapter.notifyDataSetChanged();
                            stickerPager.setCurrentItem(0);

                            // keep tabs and pager in sync
                            stickerTabs.setOnTabSelectedListener(new StickerTabSelectedListener(ChatRoomActivityPrivate.this));
                            stickerPager.setOnPageChangeListener(new StickerPageChangeListener(ChatRoomActivityPrivate.this));
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toggleStickerLoading();
                        toggleStickerEmpty();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields of the POST. key_owner and user_id both carry
                // the logged-in user's id.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                parameters.put("user_id", userSession.getUserId());

                return parameters;
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * Smooth-scrolls to the message that a reply refers to, located by findMessageIndex. When no
     * original matches, the scroll goes to the last message.
     */
    private void scrollToMessage(final PrivateChatMessage message) {
        int messageIndex = findMessageIndex(message);
        recyclerView.smoothScrollToPosition(messageIndex);
    }

    /**
     * Builds a 12-digit local-time stamp from five separate formatters: four digits of year, then
     * two each of month, day, 24-hour hour and minute. It is used as the display time of every
     * message created in this class.
     */
    private String currentTimestamp() {
        long currentTime = System.currentTimeMillis();

        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");
        SimpleDateFormat day = new SimpleDateFormat("dd");
        SimpleDateFormat hour = new SimpleDateFormat("HH");
        SimpleDateFormat minute = new SimpleDateFormat("mm");

        return String.format(year.format(currentTime)) +
                String.format(month.format(currentTime)) +
                String.format(day.format(currentTime)) +
                String.format(hour.format(currentTime)) +
                String.format(minute.format(currentTime));
    }

    /**
     * Flips one item's selected flag and adjusts selectedCount to match, so the count always
     * equals the number of flagged items. For example, with 2 selected, a long press on an
     * unselected item makes 3 and the title shows that number.
     */
    private void toggleSelection(int position) {
        if (messages.get(position).isSelected()) {
            selectedCount--;
            messages.get(position).setSelected(false);
        } else {
            messages.get(position).setSelected(true);
            selectedCount++;
        }
        chatAdapter.notifyItemChanged(position);
        updateForwardCount(true);
    }

    /**
     * The position is sent as its distance from the end of the list: with 20 items, deleting
     * position 17 sends "3". The receiving side counts back from the end of its own list, so its
     * position can differ from this one. The text, image and video values let it confirm it found
     * the right item.
     */
    private void sendDeleteMessage(int position, PrivateChatMessage deletedMessage, int deletedMessageType) {
        Intent deleteMessageIntent = new Intent(this, SendPrivateMessageDeletedService.class);
        deleteMessageIntent.putExtra("chatType", "private_chat");
        deleteMessageIntent.putExtra("chatRoomId", chatRoomId);
        deleteMessageIntent.putExtra("deletedMessageIndex", String.valueOf(messages.size() - position));
        deleteMessageIntent.putExtra("deletedTextMessage", deletedMessage.getTextMessage());
        deleteMessageIntent.putExtra("deletedImageMessage", deletedMessage.getImageMessage());
        deleteMessageIntent.putExtra("deletedVideoMessage", deletedMessage.getVideoMessage());
        deleteMessageIntent.putExtra("deletedMessageType", String.valueOf(deletedMessageType));
        startService(deleteMessageIntent);
    }

    /**
     * Handles a deletion reported by the other side. It rebuilds the expected position from the
     * sent distance-from-end, then searches a window of up to about five items on either side. The
     * first match on type, text, image and video is marked with type 206 and redrawn; if nothing
     * matches, nothing changes.
     */
    private void handleMessageDeleted(Intent intent) {
        String deletedMessageIndex = intent.getStringExtra("deletedMessageIndex");
        String deletedTextMessage = intent.getStringExtra("deletedTextMessage");
        String deletedImageMessage = intent.getStringExtra("deletedImageMessage");
        String deletedVideoMessage = intent.getStringExtra("deletedVideoMessage");
        int deletedMessageType = intent.getIntExtra("deletedMessageType", 0);

        // With size 20 and a received "3", deletedMessageIndexInt is 17 and index is back to 3,
        // the distance from the end.
        int deletedMessageIndexInt = messages.size() - Integer.parseInt(deletedMessageIndex);
        int index = messages.size() - deletedMessageIndexInt;

        // search up to 5 messages around the expected position
        int startingIndex = (index <= 5) ? (messages.size() - deletedMessageIndexInt - 1) : 5;
        // The window goes at most 5 past the expected position toward the newest item, or only as
        // far as the last index when fewer remain. It also goes back at most 4 items, or to index
        // 1 when the expected position is 5 or less. Example: size 20, received 3 → expected 17,
        // startingIndex 2, endIndex 5, so i runs from 19 down to 13.
        int endIndex = (deletedMessageIndexInt <= 5) ? deletedMessageIndexInt : 5;

        // The scan runs from the newest candidate toward older ones and stops at the first match.
        for (int i = (deletedMessageIndexInt + startingIndex); i > (deletedMessageIndexInt - endIndex); i--) {
            if (messages.get(i).getMessageType() == deletedMessageType) {
                if (messages.get(i).getTextMessage().equals(deletedTextMessage) && messages.get(i).getImageMessage().equals(deletedImageMessage) &&
                        messages.get(i).getVideoMessage().equals(deletedVideoMessage)) {
                    // The item is changed in place rather than removed, so positions, and the
                    // distance-from-end used by later deletions, stay the same.
                    messages.get(i).setMessageType(206);
                    chatAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

    }

    /**
     * Appends an outgoing message, and first a 303 separator when messageSender reports one is
     * needed. It then scrolls to the newest item. Only types 101 (text) and 104 (sticker) also
     * start SendPrivateMessageService here; the 102 and 103 callers run after an upload service
     * has already reported success.
     */
    private void addMessage(String text, String image, String video, String sticker, int messageType) {
        // The separator goes in before the message so it sits directly above it.
        // refreshPingMessages then redraws every separator, including older ones.
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            // messages has just had an item added, so this check always passes. The inserted index
            // is size-1.
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(text);
        message.setImageMessage(image);
        message.setVideoMessage(video);
        message.setStickerMessage(sticker);
        // The time is taken from this device's clock at the moment the item is added, not from the
        // sender.
        message.setMessageTime(currentTimestamp());
        message.setMessageType(messageType);
        // New outgoing messages start unread. markAllRead later flips them to read when this
        // screen sees a read event or an incoming message from the same peer.
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        // Scrolls to the last adapter position so the new message is visible. This is skipped when
        // there is no layout manager or the adapter is empty.
        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() != 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        // All fields, empty strings included, are passed on, so the service receives the same
        // shape for text (101) and sticker (104) messages.
        if (messageType == 101 || messageType == 104) {
            Intent sendMessageIntent = new Intent(this, SendPrivateMessageService.class);
            sendMessageIntent.putExtra("chatRoomId", chatRoomId);
            sendMessageIntent.putExtra("textMessage", text);
            sendMessageIntent.putExtra("imageMessage", image);
            sendMessageIntent.putExtra("videoMessage", video);
            sendMessageIntent.putExtra("stickerMessage", sticker);
            sendMessageIntent.putExtra("messageType", messageType);
            startService(sendMessageIntent);
        }
    }

    /**
     * Adds a file sent by the other user as a 209 item, with a separator first if needed. The
     * file's name, URL and size go in the text, image and video fields, the same layout
     * handleFileUploaded uses for 109. Unlike the text handlers, this one sends no read receipt.
     */
    private void handleFileMessageReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        PrivateChatMessage messageReceived = new PrivateChatMessage();
        messageReceived.setTextMessage(fileName);
        messageReceived.setImageMessage(fileUrl);
        messageReceived.setVideoMessage(fileSize);
        messageReceived.setMessageTime(currentTimestamp());
        messageReceived.setMessageType(209);
        messageReceived.setRead(false);
        messages.add(messageReceived);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Sends a text reply from the pending repliedOwner, repliedText, repliedImage and repliedType
     * fields. It stores the reply through messageSender, shows it as a 105 item, starts
     * SendPrivateReplyMessageService, then clears the pending reply. clearReply must come last,
     * because every earlier step reads those fields.
     */
    private void sendReplyMessage(String replyText) {
        // Unlike sendTextMessage, the reply is saved before it is added to the list and before the
        // separator check.
        messageSender.saveReplyMessage(replyText, repliedOwner, repliedText, repliedImage, repliedType, 105);

        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(replyText);
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setRepliedOwner(repliedOwner);
        message.setRepliedText(repliedText);
        message.setRepliedImage(repliedImage);
        message.setRepliedType(repliedType);
        message.setMessageTime(currentTimestamp());
        message.setMessageType(105);
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }

        }

        // Only text and reply metadata are sent. Image and video are empty on the local copy and
        // are not included in the intent.
        Intent sendMessageIntent = new Intent(this, SendPrivateReplyMessageService.class);
        sendMessageIntent.putExtra("chatRoomId", chatRoomId);
        sendMessageIntent.putExtra("textMessage", replyText);
        sendMessageIntent.putExtra("repliedMessageOwner", repliedOwner);
        sendMessageIntent.putExtra("repliedMessageText", repliedText);
        sendMessageIntent.putExtra("repliedMessageImage", repliedImage);
        sendMessageIntent.putExtra("repliedMessageType", repliedType);
        sendMessageIntent.putExtra("messageType", 105);
        startService(sendMessageIntent);

        // Hides the preview and resets repliedType to 0, so the next send is a plain text message
        // unless a new reply is chosen.
        clearReply();
    }

    /**
     * Runs when this chat's file upload succeeds. It first refreshes the file progress bar from
     * messageSender's current task list, then adds a 109 item whose text, image and video fields
     * hold the name, URL and size. No send service is started, because the upload service has
     * already delivered the file.
     */
    private void handleFileUploaded(Intent intent) {
        updateFileUploadProgress();

        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(fileName);
        message.setImageMessage(fileUrl);
        message.setVideoMessage(fileSize);
        message.setMessageTime(currentTimestamp());
        message.setMessageType(109);
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Adds the message to the list (which also starts the send service) and then hands the same
     * values to messageSender.saveMessage.
     */
    private void sendTextMessage(String text) {
        addMessage(text, "", "", "", 101);
        messageSender.saveMessage(text, "", "", "", 101);
    }

    /**
     * Runs when an image upload for this chat succeeds. It refreshes the image progress bar first,
     * then adds a 102 item carrying the uploaded image name and its caption. addMessage starts no
     * send service for 102.
     */
    private void handleImageUploaded(Intent intent) {
        String image = intent.getStringExtra("imageName");
        String messageText = intent.getStringExtra("message");
        updateImageUploadProgress();
        addMessage(messageText, image, "", "", 102);
    }

    /**
     * Registers a voice task under a fresh task code before starting SendVoiceService. The
     * progress update at the end reads messageSender's task list, so the new upload is counted as
     * soon as it starts. The service reports back with VoiceMessageUploaded or
     * VoiceMessageUploadFailed.
     */
    private void startVoiceUpload(String path) {
        String taskCode = messageSender.createVoiceTaskCode(chatRoomId);
        messageSender.addVoiceTask(taskCode, chatRoomId);

        Intent intent = new Intent(this, SendVoiceService.class);
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("chatType", "private_chat");
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("chatRoomName", chatRoomName);
        intent.putExtra("chatRoomPicture", chatRoomPicture);
        intent.putExtra("voice_file_path", path);
        startService(intent);
        updateVoiceUploadProgress();
    }

    /**
     * Scans from the newest item toward the oldest and marks as read each unread message of types
     * 101, 102, 103, 104, 105, 107, 108 and 109. It stops at the first such message already marked
     * read, assuming everything older was marked earlier. Items of other types are stepped over
     * without ending the scan.
     */
    private void markAllRead() {
        loop_all_messages:
        for (int i = (messages.size() - 1); i > -1; i--) {
            if (messages.get(i).getMessageType() == 101 || messages.get(i).getMessageType() == 102 || messages.get(i).getMessageType() == 103 ||
                    messages.get(i).getMessageType() == 104 || messages.get(i).getMessageType() == 107 || messages.get(i).getMessageType() == 105 ||
                    messages.get(i).getMessageType() == 108 || messages.get(i).getMessageType() == 109) {
                if (!messages.get(i).isRead()) {
                    messages.get(i).setRead(true);
                    chatAdapter.notifyItemChanged(i);
                } else {
                    // The labelled break leaves the whole loop, not just the if. For example, [101
                    // read, 102 unread, 201, 101 unread] marks the last two 1xx items and stops at
                    // index 0.
                    break loop_all_messages;
                }
            }
        }
    }

    /**
     * Fills in the peer's name and picture and wires the header buttons. Name and picture both
     * open the peer's profile, the back button shares the system back logic, the gallery opens
     * this chat's media, and the call icon shows or hides the voice/video call choices.
     */
    private void setupActionBar() {
        actionBarName.setText(chatRoomName);
        // An empty picture name falls back to the bundled default avatar instead of requesting a
        // URL with no file name.
        if (chatRoomPicture.length() > 0) {
            Picasso.with(this).load("https://media.example/app/compressed_display_picture/" + chatRoomPicture)
                    .placeholder(R.drawable.loading_image).into(actionBarPicture);
        } else {
            actionBarPicture.setImageResource(R.drawable.default_profile);
        }

        actionBarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewOtherProfile = new Intent(ChatRoomActivityPrivate.this, OtherProfileActivity.class);
                // Opening the profile without a transition animation: the no-animation flag plus
                // overridePendingTransition(0, 0) after startActivity.
                viewOtherProfile.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                viewOtherProfile.putExtra("user_id", chatRoomId);
                viewOtherProfile.putExtra("display_name", chatRoomName);
                viewOtherProfile.putExtra("display_picture", chatRoomPicture);
                startActivity(viewOtherProfile);
                overridePendingTransition(0, 0);
            }
        });

        actionBarPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewOtherProfile = new Intent(ChatRoomActivityPrivate.this, OtherProfileActivity.class);
                viewOtherProfile.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                viewOtherProfile.putExtra("user_id", chatRoomId);
                viewOtherProfile.putExtra("display_name", chatRoomName);
                viewOtherProfile.putExtra("display_picture", chatRoomPicture);
                startActivity(viewOtherProfile);
                overridePendingTransition(0, 0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gallery = new Intent(ChatRoomActivityPrivate.this, GalleryActivity.class);
                gallery.putExtra("chat_room_id", chatRoomId);
                gallery.putExtra("display_name", chatRoomName);
                gallery.putExtra("display_picture", chatRoomPicture);
                gallery.putExtra("chat_type", "private_chat");
                startActivity(gallery);
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call button only toggles the action container; the calls themselves start
                // from the two buttons inside it.
                if (callActionContainer.getVisibility() == View.VISIBLE) {
                    callActionContainer.setVisibility(View.GONE);
                } else {
                    callActionContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        voiceCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts CallActivity as the caller for a voice call with this peer, then hides
                // the call choices so they are closed when the user returns.
                Intent startCallIntent = new Intent(ChatRoomActivityPrivate.this, CallActivity.class);
                startCallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startCallIntent.putExtra("userId", chatRoomId);
                startCallIntent.putExtra("displayName", chatRoomName);
                startCallIntent.putExtra("displayPicture", chatRoomPicture);
                startCallIntent.putExtra("callType", "voiceCall");
                startCallIntent.putExtra("isCaller", true);
                startActivity(startCallIntent);

                callActionContainer.setVisibility(View.GONE);
            }
        });

        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startCallIntent = new Intent(ChatRoomActivityPrivate.this, CallActivity.class);
                startCallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startCallIntent.putExtra("userId", chatRoomId);
                startCallIntent.putExtra("displayName", chatRoomName);
                startCallIntent.putExtra("displayPicture", chatRoomPicture);
                startCallIntent.putExtra("callType", "videoCall");
                startCallIntent.putExtra("isCaller", true);
                startActivity(startCallIntent);

                callActionContainer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Adds an incoming text-type message (a separator first if needed) with the type taken from
     * the broadcast, defaulting to 101 when the extra is missing. It scrolls to it and sends a
     * read receipt, because the user is looking at this chat.
     */
    private void handleMessageReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(intent.getStringExtra("textMessage"));
        message.setImageMessage(intent.getStringExtra("imageMessage"));
        message.setVideoMessage(intent.getStringExtra("videoMessage"));
        message.setStickerMessage(intent.getStringExtra("stickerMessage"));
        message.setMessageTime(currentTimestamp());
        // The type comes from the broadcast. If the sender omits it, the item is treated as 101.
        message.setMessageType(intent.getIntExtra("messageType", 101));
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        sendReadReceipt();
    }


    /**
     * Builds the one receiver that all registered actions share, and dispatches on the action
     * string. Private-chat events from this peer update the list and play the in-chat sound, while
     * events from other chats, and all group events, only play the notification sound. Upload,
     * download and failure events are filtered by this chat's room id and refresh the matching
     * progress bar.
     */
    private void createMessageReceiver() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are ignored.
                if (intent.getAction() != null) {
                    // message sent by other user
                    if (intent.getAction().equals("privateMessageReceived")) {
                        // Private events count as belonging to this chat when the senderId extra
                        // equals the peer's id and chatType is private_chat. After adding the
                        // message, markAllRead marks this side's unread outgoing messages as read.
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handleMessageReceived(intent);
                            markAllRead();
                            playRealtimeMessageSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("privateMessageDeleted")) {
                        // Deletions and read events from other chats are ignored silently; no
                        // sound is played for them.
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handleMessageDeleted(intent);
                            markAllRead();
                        }
                    } else if (intent.getAction().equals("privateReplyMessageReceived")) {
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handleReplyMessageReceived(intent);
                            markAllRead();
                            playRealtimeMessageSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("privatePostMessageReceived")) {
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handlePostMessageReceived(intent);
                            markAllRead();
                            playRealtimeMessageSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("privateStoryMessageReceived")) {
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handleStoryMessageReceived(intent);
                            markAllRead();
                            playRealtimeMessageSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("privateMessageRead")) {
                        // A read event from this peer marks outgoing messages read without adding
                        // anything to the list.
                        if (intent.getStringExtra("senderId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            markAllRead();
                        }
                    }
                    // group chat events only play the notification sound
                    else if (intent.getAction().equals("groupMessageReceived")) {
                        // This screen shows only one private chat, so group events never change
                        // the list; they only play the notification sound.
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupPostMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupReplyMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupInvitation")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupVoiceMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupFileMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("groupStoryMessageReceived")) {
                        playNotificationSound();
                    }
                    // media downloaded in this private chat
                    else if (intent.getAction().equals("imageDownloaded") || intent.getAction().equals("videoDownloaded")) {
                        // Both download kinds refresh the same bar, which reads the room's pending
                        // download count from messageSender.
                        if (intent.getStringExtra("chatRoomId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            updateDownloadProgress();
                        }
                    }
                    // upload results of this private chat
                    else if (intent.getAction().equals("ImageMessageUploaded")) {
                        // Upload results are matched on the chatRoomId extra rather than senderId,
                        // because they come from this device's own upload services.
                        if (intent.getStringExtra("chatRoomId").equals(chatRoomId) && intent.getStringExtra("chatType").equals("private_chat")) {
                            handleImageUploaded(intent);
                        }
                    } else if (intent.getAction().equals("ImageMessageUploadFailed")) {
                        // A failed image upload adds nothing. It only recounts the image tasks, so
                        // the bar shrinks or hides.
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                updateImageUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("VideoMessageUploaded")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                handleVideoUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals("VideoMessageUploadFailed")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                updateVideoUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("VoiceMessageUploaded")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                handleVoiceUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals("VoiceMessageUploadFailed")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                updateVoiceUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("privateVoiceMessageReceived")) {
                        // Incoming voice and file messages are matched on chatRoomId. A private
                        // one for another room plays the notification sound, while one whose
                        // chatType is not private_chat is ignored without a sound. These two
                        // handlers call neither markAllRead nor sendReadReceipt.
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                handleVoiceReceived(intent);
                                playRealtimeMessageSound();
                            } else {
                                playNotificationSound();
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOADED")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                handleFileUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOAD_FAILED")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                updateFileUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("privateFileMessageReceived")) {
                        if (intent.getStringExtra("chatType").equals("private_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(chatRoomId)) {
                                handleFileMessageReceived(intent);
                                playRealtimeMessageSound();
                            } else {
                                playNotificationSound();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Adds a shared post sent by the peer, keeping the post's author, picture, id and type on the
     * item. The type defaults to 207 and the post type to 101 when the extras are missing. Ends
     * with a read receipt.
     */
    private void handlePostMessageReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(intent.getStringExtra("textMessage"));
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setPostUserId(intent.getStringExtra("postUserId"));
        message.setPostDisplayName(intent.getStringExtra("postDisplayName"));
        message.setPostDisplayPicture(intent.getStringExtra("postDisplayPicture"));
        message.setPostId(intent.getStringExtra("postId"));
        message.setPostPicture(intent.getStringExtra("postPicture"));
        message.setPostType(intent.getIntExtra("postType", 101));
        message.setMessageTime(currentTimestamp());
        message.setMessageType(intent.getIntExtra("messageType", 207));
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        sendReadReceipt();
    }

    /**
     * Swaps the header between the chat view (avatar, name, call, gallery, input row) and the
     * forwarding view (title with count and send action). The input row becomes INVISIBLE rather
     * than GONE, so it keeps its space and the list does not resize while selecting.
     */
    private void setForwardMode(boolean isOn) {
        if (isOn) {
            actionBarPicture.setVisibility(View.GONE);
            actionBarName.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);

            messageInputContainer.setVisibility(View.INVISIBLE);
            forwardTitle.setVisibility(View.VISIBLE);
            forwardSendText.setVisibility(View.VISIBLE);
        } else {
            // called again when leaving selection mode
            actionBarPicture.setVisibility(View.VISIBLE);
            actionBarName.setVisibility(View.VISIBLE);
            callButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);

            messageInputContainer.setVisibility(View.VISIBLE);
            forwardTitle.setVisibility(View.GONE);
            forwardSendText.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a reply sent by the peer, keeping the quoted owner, text, image and type so
     * showReplyPreview-style rendering and scrollToMessage can use them. The defaults are
     * repliedType 1001 and messageType 205. Ends with a read receipt.
     */
    private void handleReplyMessageReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(intent.getStringExtra("textMessage"));
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setRepliedOwner(intent.getStringExtra("repliedMessageOwner"));
        message.setRepliedText(intent.getStringExtra("repliedMessageText"));
        message.setRepliedImage(intent.getStringExtra("repliedMessageImage"));
        // 1001 matches the value replyToMessage uses for quoting a plain text message.
        message.setRepliedType(intent.getIntExtra("repliedMessageType", 1001));
        message.setMessageTime(currentTimestamp());
        message.setMessageType(intent.getIntExtra("messageType", 205));
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        sendReadReceipt();
    }

    /**
     * Wires the attach, camera, gallery, video, file, sticker and send buttons and the text
     * field's listeners. It also puts any shared text into the field, then sets up the
     * hold-to-record voice button. The pick buttons use request codes 101 to 104, which
     * onActivityResult handles.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupInputs() {
        attachFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and the panel is toggled 100 ms later on the main
                // thread, after the hide request has been issued. The sticker panel is always
                // closed so that at most one of the two panels is open.
                View view = getCurrentFocus();
                if (view != null) {
                    // hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stickerInputContainer.setVisibility(View.GONE);
                        if (fileOptionsContainer.getVisibility() == View.GONE) {
                            fileOptionsContainer.setVisibility(View.VISIBLE);
                        } else {
                            fileOptionsContainer.setVisibility(View.GONE);
                        }
                    }
                }, 100);

            }
        });

        // Request code 101 is for the in-app camera. Its result can be an image or a video path,
        // and onActivityResult forwards either to ChatSendFileActivity.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startCamera = new Intent(ChatRoomActivityPrivate.this, SestycCustomCamera.class);
                startCamera.putExtra("task", 1);
                startActivityForResult(startCamera, 101);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });

        // Request code 102 is for gallery images; the returned content URI is turned into a file
        // path with getImagePathFromUri.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(pickImage, getString(R.string.select_picture)), 102);
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickVideo = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                pickVideo.setType("video/*");
                startActivityForResult(Intent.createChooser(pickVideo, getString(R.string.select_video)), 103);
            }
        });

        // Request code 104 opens any content type through ACTION_GET_CONTENT. FilePathResolver
        // then turns the URI into a path or one of its marker strings.
        fileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickFile = new Intent();
                pickFile.setType("*/*");
                pickFile.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(pickFile, getString(R.string.select_file)), 104);
            }
        });

        // Mirror image of the attach button: hides the keyboard, then 100 ms later closes the file
        // panel and toggles the sticker panel.
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getCurrentFocus();
                if (view != null) {
                    // hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fileOptionsContainer.setVisibility(View.GONE);
                        if (stickerInputContainer.getVisibility() == View.GONE) {
                            stickerInputContainer.setVisibility(View.VISIBLE);
                        } else {
                            stickerInputContainer.setVisibility(View.GONE);
                        }
                    }
                }, 100);

            }
        });

        // The send button sends the field's text as a reply while repliedType is non-zero,
        // otherwise as plain text, then empties the field. The button is only visible while the
        // field has text, because afterTextChanged switches it with the voice button.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageInput.getText().toString();

                // a single space is not sent
                if (text.length() == 1) {
                    // A one-character message consisting of a single space is dropped, and the
                    // field keeps it. Any other one-character text is sent.
                    if (!String.valueOf(text.charAt(0)).equals(" ")) {

                        if (repliedType != 0) {
                            // send as reply text
                            sendReplyMessage(text);
                        } else {
                            // send as normal text message
                            sendTextMessage(text);
                        }

                        // Clearing the field triggers afterTextChanged with empty text, which
                        // brings the voice button back.
                        messageInput.setText("");
                    }
                } else {

                    if (repliedType != 0) {
                        // send as reply text
                        sendReplyMessage(text);
                    } else {
                        // send as normal text message
                        sendTextMessage(text);
                    }

                    messageInput.setText("");
                }


            }
        });

        // When the activity was opened with a SHARED_TEXT extra, the text is placed in the field
        // ready to send, with the send button showing and the panels closed. Otherwise the screen
        // starts with the voice button.
        Intent intent = getIntent();
        String action = intent.getStringExtra("SHARED_TEXT");
        if (action != null) {
            messageInput.setText(action);
            sendButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);
            hideInputPanels();
        } else {
            sendButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }

        // Returning false lets the field still handle the touch (cursor, keyboard) after the
        // panels are closed.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputPanels();
                return false;
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text swaps in the send button and closes both panels.
                if (s.toString().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                    hideInputPanels();

                    // typing "p " sends PING!!!
                    if (s.toString().toLowerCase().equals("p ")) {
                        // Typing exactly "p " in any case sends a "PING!!!" text at once, without
                        // pressing send. Setting the field to empty re-enters this listener with
                        // empty text, which restores the voice button.
                        messageInput.setText("");
                        addMessage("PING!!!", "", "", "", 101);
                        messageSender.saveMessage("PING!!!", "", "", "", 101);

                        View view = getCurrentFocus();
                        if (view != null) {
                            // hide the soft keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } else {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Called last because it relies on the voice button looked up in bindViews, and it
        // prepares the first recorder.
        setupVoiceButton();

    }

    /**
     * Adds a story shared by the peer as a 2010 item that carries only the story id in its post
     * id. Every other post field is emptied, and the picture is fetched later through loadStory.
     * Ends with a read receipt.
     */
    private void handleStoryMessageReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage("");
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId(intent.getStringExtra("storyId"));
        message.setPostPicture("");
        message.setPostType(0);
        message.setMessageTime(currentTimestamp());
        message.setMessageType(2010);
        message.setRead(false);
        messages.add(message);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

        sendReadReceipt();
    }

    /**
     * Runs when a video upload for this chat succeeds. The thumbnail URL goes in the image slot
     * and the video URL in the video slot of a 103 item, after the video progress bar is
     * refreshed.
     */
    private void handleVideoUploaded(Intent intent) {
        String videoMessage = intent.getStringExtra("videoUrl");
        String videoImageMessage = intent.getStringExtra("videoThumbnailUrl");
        String messageText = intent.getStringExtra("message");

        Log.e("videoMessageDelivered", videoMessage + ", " + messageText);
        updateVideoUploadProgress();
        addMessage(messageText, videoImageMessage, videoMessage, "", 103);
    }

    /**
     * With activate true, schedules a task that increments the elapsed seconds on the UI thread
     * once per second, starting one second after the call, and shows them as "0:05" or "0:12". At
     * 60 it calls stopRecording, which ends and sends the recording. With false, it cancels the
     * timer, drops it, resets the count and empties the label.
     */
    @SuppressLint("SetTextI18n")
    private void toggleRecordTimer(boolean activate) {
        if (activate) {
            if (recordTimer == null) recordTimer = new Timer();
            // scheduleAtFixedRate keeps the ticks on a one-second grid even if one runs late. The
            // UI work is posted to the main thread because Timer tasks run on the timer's own
            // thread.
            recordTimer.scheduleAtFixedRate(new TimerTask() {
                @Override @SuppressLint("SetTextI18n")
                public void run() {
                    // update timer's UI on UI thread
                    runOnUiThread(() -> {
                    recordSeconds++;
                    // The 60th tick stops the recording instead of showing "0:60", which caps a
                    // voice message at one minute.
                    if (recordSeconds == 60) {
                        stopRecording();
                    } else {
                        // Single-digit seconds get a leading zero, so 7 shows as "0:07" and 12 as
                        // "0:12".
                        if (recordSeconds < 10) {
                            recordTimerText.setText("0:0" + recordSeconds);
                        } else {
                            recordTimerText.setText("0:" + recordSeconds);
                        }
                    }
                    });
                }
            }, 1000, 1000);
        } else {
            // Resetting the count here means the next recording starts again from 0 seconds.
            recordSeconds = 0;
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }

            recordTimerText.setText("");
        }
    }

    /**
     * Adds a voice message from the peer as a 208 item with its URL and duration, a separator
     * first if needed. Duration defaults to 0 when the extra is missing. Remaining time starts at
     * 0, which playVoice treats as not yet counted down.
     */
    private void handleVoiceReceived(Intent intent) {
        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        String voiceUrl = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        PrivateChatMessage voiceMessage = new PrivateChatMessage();
        voiceMessage.setVoiceUrl(voiceUrl);
        voiceMessage.setVoiceDuration(voiceDuration);
        voiceMessage.setVoiceRemaining(0);
        voiceMessage.setMessageTime(currentTimestamp());
        voiceMessage.setMessageType(208);
        voiceMessage.setRead(false);
        messages.add(voiceMessage);
        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Sizes the sticker panel, binds the tab row, status area and pager, and creates the pager
     * adapter over stickerIds before the first loadStickers fills that list. The shop button opens
     * the sticker shop.
     */
    private void setupStickers() {
        TextView shopButton = findViewById(R.id.shop_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View stickerContainer = findViewById(R.id.stickerInputContainer);
        ViewGroup.LayoutParams stickerContainerParams = stickerContainer.getLayoutParams();
        // The panel takes half of the screen height after 100 px is taken off: for a 1920 px tall
        // screen, (1920 - 100) / 2 = 910 px.
        stickerContainerParams.height = ((height - 100) / 2);

        stickerTabs = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);

        stickerIds = new ArrayList<>();
        stickerPager = findViewById(R.id.sticker_view_pager);
        // The adapter keeps the stickerIds list it is given, so later adds and clears to that list
        // change the pages once notifyDataSetChanged is called.
        stickerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerAdapter);

        loadStickers();

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user clicked the shop button
                Intent shop = new Intent(ChatRoomActivityPrivate.this, SestycShopActivity.class);
                startActivity(shop);
            }
        });
    }

    /**
     * Runs when this chat's voice upload succeeds. It refreshes the voice progress bar, then adds
     * a 108 item with the uploaded URL and duration (0 if missing) and scrolls to it.
     */
    private void handleVoiceUploaded(Intent intent) {
        // upload finished: update the progress UI and add the message
        updateVoiceUploadProgress();

        String voiceUrl = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        if (messageSender.needsSeparator()) {
            PrivateChatMessage ping = new PrivateChatMessage();
            ping.setMessageType(303);
            ping.setSeparatorLabel(PrivateChatMessenger.separatorLabel());
            messages.add(ping);
            if (messages.size() > 0)
                chatAdapter.notifyItemInserted(messages.size() - 1);
            refreshPingMessages();
        }

        PrivateChatMessage voiceMessage = new PrivateChatMessage();
        voiceMessage.setVoiceUrl(voiceUrl);
        voiceMessage.setVoiceDuration(voiceDuration);
        voiceMessage.setVoiceRemaining(0);
        voiceMessage.setMessageTime(currentTimestamp());
        voiceMessage.setMessageType(108);
        voiceMessage.setRead(false);
        messages.add(voiceMessage);

        if (messages.size() > 0)
            chatAdapter.notifyItemInserted(messages.size() - 1);

        if (recyclerView.getLayoutManager() != null) {
            if (chatAdapter.getItemCount() > 0) {
                recyclerView.getLayoutManager().scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }

    }

    /**
     * Builds a MediaRecorder that records the microphone to an AMR-NB 3GP file in the app's
     * external cache. The file is named from a 12-hour-clock timestamp followed by the peer's id.
     * The recorder is configured but not prepared; startRecording calls prepare() and start().
     */
    private void prepareRecorder() {
        recorderReady = false;
        long timeNow = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmss");

        // Throws NullPointerException when no external cache directory is available. That
        // exception is not caught by the RuntimeException handler below, because it happens before
        // the try.
        recordFilePath = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath();
        recordFilePath += "/" + df.format(timeNow) + chatRoomId + ".3gp";

        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordFilePath);
            // Set only when every setter succeeded. The voice button's touch listener checks it
            // before reacting to any touch.
            recorderReady = true;
        } catch (RuntimeException e) {
            // A RuntimeException while configuring the recorder, for example when the microphone
            // is unavailable, leaves recording disabled until the next prepareRecorder call.
            recorderReady = false;
        }
    }

    /**
     * Hides the reply preview and resets the pending-reply fields, so the send button goes back to
     * plain text.
     */
    private void clearReply() {
        RelativeLayout previewContainer = findViewById(R.id.reply_preview_container);
        previewContainer.setVisibility(View.GONE);

        repliedOwner = "";
        repliedText = "";
        repliedImage = "";
        repliedType = 0;
    }

    /**
     * Binds the recorder overlay and timer label, prepares the first recorder, and turns the voice
     * button into a hold-to-record control. Press starts, release stops and uploads, and sliding
     * more than 30 px left or right cancels.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupVoiceButton() {

        voiceRecorderContainer = findViewById(R.id.voice_recorder_container);
        recordTimerText = findViewById(R.id.voice_recorder_timer);
        prepareRecorder();

        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While no recorder is ready, touches are still consumed but ignored.
                if (recorderReady) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The press position is saved so later moves can be measured as
                            // horizontal distance from it.
                            touchStartX = event.getX();
                            recordState = 1; // pressing
                            startRecording();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            String message = "moving: (" + event.getX() + ", " + event.getY() + ")";
                            // Once cancelled (state 3), further moves do nothing, so
                            // cancelVoiceRecord runs at most once per press.
                            if (recordState != 3) {
                                // sliding sideways more than 30px cancels the recording
                                if ((event.getX() > touchStartX) && (event.getX() - touchStartX > 30)) {
                                    // Both directions cancel: with a press at x = 200, a move to x
                                    // = 231 or to x = 169 is more than 30 px away.
                                    recordState = 3; // cancelled
                                    cancelVoiceRecord();
                                } else {
                                    if ((event.getX() < touchStartX) && (touchStartX - event.getX() > 30)) {
                                        recordState = 3;
                                        cancelVoiceRecord();
                                    }

                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            // Release sends the recording only if it was neither cancelled nor
                            // already stopped by the 60-second limit.
                            if ((recordState != 3) && (recordState != 2)) {
                                // not cancelled yet, so stop and send
                                recordState = 2; // stopped
                                stopRecording();
                            }
                            break;
                    }
                }
                // Returning true consumes every event, so the button gets no click handling and
                // keeps receiving MOVE and UP after DOWN.
                return true;
            }
        });
    }

    /**
     * Shows the download bar while messageSender counts pending downloads for this room. One
     * download shows the single-file text; more show the count, for example "downloading 3 files".
     * Zero hides the bar and clears its text.
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.downloadingProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage3);

        if (messageSender.getDownloadCount(chatRoomId) > 0) {
            // there is some message to be downloaded
            progressContainer.setVisibility(View.VISIBLE);
            if (messageSender.getDownloadCount(chatRoomId) == 1) {
                progressText.setText(getString(R.string.downloading_file));
            } else {
                progressText.setText(getString(R.string.downloading) + " " + messageSender.getDownloadCount(chatRoomId) + " " + getString(R.string.files_holder));
            }
        } else {
            // no message to be downloaded
            progressContainer.setVisibility(View.GONE);
            progressText.setText("");
        }
    }

    /**
     * Shows how many file uploads messageSender holds for this room: 1 uses the singular label, 2
     * or more the plural, for example "uploading 2 files". An empty list hides the bar. When the
     * list is null, neither the bar nor its text is changed.
     */
    @SuppressLint("SetTextI18n")
    private void updateFileUploadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.uploadingFileProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage5);

        if (messageSender.getFileUploadTasks(chatRoomId) != null) {
            ArrayList<String> fileUploadTaskCode = messageSender.getFileUploadTasks(chatRoomId);

            int fileUploadCount = fileUploadTaskCode.size();
            if (fileUploadCount > 0) {

                if (fileUploadCount > 1) {
                    progressText.setText(getString(R.string.uploading) + " " + String.valueOf(fileUploadCount) + " " + getString(R.string.files_holder));
                } else {
                    progressText.setText(getString(R.string.uploading) + " " + String.valueOf(fileUploadCount) + " " + getString(R.string.file_holder));
                }

                if (progressContainer.getVisibility() != View.VISIBLE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }

            } else {
                // explicitly turn off the ui
                if (progressContainer.getVisibility() == View.VISIBLE) {
                    progressContainer.setVisibility(View.GONE);
                }
                progressText.setText("");
            }
        }

    }

    /**
     * Same counting as the file bar, applied to this room's image upload tasks. It runs when an
     * upload starts and when a success or failure broadcast arrives, so it always shows the count
     * at that moment.
     */
    @SuppressLint("SetTextI18n")
    private void updateImageUploadProgress() {
        RelativeLayout imageProgressContainer = findViewById(R.id.uploadingProgressContainer);
        TextView imageProgress = findViewById(R.id.progressBarMessage);

        if (messageSender.getImageUploadTasks(chatRoomId) != null) {
            ArrayList<String> imageUploadTaskCode = messageSender.getImageUploadTasks(chatRoomId);

            int imageUploadCount = imageUploadTaskCode.size();
            if (imageUploadCount > 0) {

                if (imageUploadCount > 1) {
                    imageProgress.setText(getString(R.string.uploading) + " " + String.valueOf(imageUploadCount) + " " + getString(R.string.images_holder));
                } else {
                    imageProgress.setText(getString(R.string.uploading) + " " + String.valueOf(imageUploadCount) + " " + getString(R.string.image_holder));
                }

                if (imageProgressContainer.getVisibility() != View.VISIBLE) {
                    imageProgressContainer.setVisibility(View.VISIBLE);
                }

            } else {
                // explicitly turn off the ui
                if (imageProgressContainer.getVisibility() == View.VISIBLE) {
                    imageProgressContainer.setVisibility(View.GONE);
                }
                imageProgress.setText("");
            }
        }
    }

    /**
     * Closes both the file-options and sticker panels, for example when typing starts or back is
     * pressed.
     */
    private void hideInputPanels() {
        fileOptionsContainer.setVisibility(View.GONE);
        stickerInputContainer.setVisibility(View.GONE);
    }

    /**
     * Same counting as the image bar, for this room's video upload tasks and with video labels.
     */
    @SuppressLint("SetTextI18n")
    private void updateVideoUploadProgress() {
        RelativeLayout videoProgressContainer = findViewById(R.id.uploadingVideoProgressContainer);
        TextView videoProgress = findViewById(R.id.progressBarMessage2);

        if (messageSender.getVideoUploadTasks(chatRoomId) != null) {
            ArrayList<String> videoUploadTaskCode = messageSender.getVideoUploadTasks(chatRoomId);

            int videoUploadCount = videoUploadTaskCode.size();
            if (videoUploadCount > 0) {

                if (videoUploadCount > 1) {
                    videoProgress.setText(getString(R.string.uploading) + " " + String.valueOf(videoUploadCount) + " " + getString(R.string.videos_holder));
                } else {
                    videoProgress.setText(getString(R.string.uploading) + " " + String.valueOf(videoUploadCount) + " " + getString(R.string.video_holder));
                }

                if (videoProgressContainer.getVisibility() != View.VISIBLE) {
                    videoProgressContainer.setVisibility(View.VISIBLE);
                }

            } else {
                // explicitly turn off the ui
                if (videoProgressContainer.getVisibility() == View.VISIBLE) {
                    videoProgressContainer.setVisibility(View.GONE);
                }
                videoProgress.setText("");
            }
        }
    }

    /**
     * Same counting as the image bar, for this room's voice upload tasks and with voice labels.
     */
    @SuppressLint("SetTextI18n")
    private void updateVoiceUploadProgress() {
        RelativeLayout voiceProgressContainer = findViewById(R.id.uploadingVoiceProgressContainer);
        TextView voiceProgress = findViewById(R.id.progressBarMessage4);

        if (messageSender.getVoiceUploadTasks(chatRoomId) != null) {
            ArrayList<String> voiceUploadTaskCode = messageSender.getVoiceUploadTasks(chatRoomId);

            int voiceUploadCount = voiceUploadTaskCode.size();
            if (voiceUploadCount > 0) {

                if (voiceUploadCount > 1) {
                    voiceProgress.setText(getString(R.string.uploading) + " " + String.valueOf(voiceUploadCount) + " " + getString(R.string.voices_holder));
                } else {
                    voiceProgress.setText(getString(R.string.uploading) + " " + String.valueOf(voiceUploadCount) + " " + getString(R.string.voice_holder));
                }

                if (voiceProgressContainer.getVisibility() != View.VISIBLE) {
                    voiceProgressContainer.setVisibility(View.VISIBLE);
                }

            } else {
                // explicitly turn off the ui
                if (voiceProgressContainer.getVisibility() == View.VISIBLE) {
                    voiceProgressContainer.setVisibility(View.GONE);
                }
                voiceProgress.setText("");
            }
        }
    }

    /**
     * Shows the recording overlay, prepares and starts the recorder, then starts the one-second
     * timer. If prepare or start fails, the attempt is cancelled; isRecording is still false then,
     * so the cancel does not call stop().
     */
    private void startRecording() {
        try {
            voiceRecorderContainer.setVisibility(View.VISIBLE);

            // prepare() must come after the output file and format were set in prepareRecorder and
            // before start(). Otherwise MediaRecorder throws IllegalStateException, which is
            // caught below.
            mediaRecorder.prepare();
            mediaRecorder.start();

            isRecording = true;
            toggleRecordTimer(true);

        } catch (IOException e) {
            e.printStackTrace();
            cancelVoiceRecord();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cancelVoiceRecord();
        }
    }

    /**
     * stopRecording() stops the recording and sends the recorded voice,
     * cancelVoiceRecord() stops and discards the recording (cancelled by user).
     */
    private void cancelVoiceRecord() {
        // Hides the overlay and tells the user the recording was cancelled. It stops and releases
        // the recorder only if recording had started, then resets the timer and builds a fresh
        // recorder, so the next press can record again.
        voiceRecorderContainer.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.cancel_voice_record), Toast.LENGTH_LONG).show();
        if (isRecording) {
            isRecording = false;
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (RuntimeException e) {
                // MediaRecorder.stop() throws a RuntimeException when almost nothing was recorded,
                // as with a very short press. The recorder is still released and the user is asked
                // to hold the button.
                mediaRecorder.release();
                Toast.makeText(this, getString(R.string.hold_to_record), Toast.LENGTH_LONG).show();
            }
        }
        // Runs in every case, so the timer and its label are always reset even when recording
        // never started.
        toggleRecordTimer(false);
        resetRecorder();
    }

    /**
     * Ends a recording and uploads it. It is reached from ACTION_UP and from the 60-second timer.
     */
    private void stopRecording() {
        voiceRecorderContainer.setVisibility(View.GONE);
        // When the timer triggers the stop while the button is still held (state 1), moving to 2
        // makes the later ACTION_UP skip a second stop.
        if (recordState == 1) {
            // stopping but not yet do anything
            recordState = 2;
        }

        // Guarded so that a second call, or a call after a failed start, does nothing.
        if (isRecording) {
            isRecording = false;

            try {
                mediaRecorder.stop();
                mediaRecorder.release();

                // stop record timer
                toggleRecordTimer(false);

                // upload the recorded file
                String file = recordFilePath;
                // The path is copied into file first because resetRecorder replaces recordFilePath
                // with the next recording's path. The upload then gets the file just finished.
                resetRecorder();
                startVoiceUpload(file);

            } catch (RuntimeException e) {
                // A failed stop (recording too short) releases the recorder, resets the timer and
                // recorder, and uploads nothing.
                mediaRecorder.release();
                toggleRecordTimer(false);
                resetRecorder();
                Toast.makeText(this, getString(R.string.hold_to_record), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the stored messages for this room a second time and writes each one's type to the
     * error log under the tag message_type_db. It does not change the list on screen.
     */
    private void logMessageTypes() {
        ArrayList<PrivateChatMessage> t = chatDatabase.getPrivateMessages(chatRoomId);
        for (int i = 0; i < t.size(); i++) {
            Log.e("message_type_db", "" + t.get(i).getMessageType());
        }
    }

    /**
     * Unsets the selected flag on every selected item and redraws only those rows. selectedCount
     * is left unchanged; clearSelection resets it.
     */
    private void clearSelectedMessages() {
        for (int i = (messages.size() - 1); i > -1; i--) {
            if (messages.get(i).isSelected) {
                messages.get(i).setSelected(false);
                chatAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * With hasNumber true the title shows the count in brackets, for example "forwarding(3)";
     * otherwise just the label.
     */
    @SuppressLint("SetTextI18n")
    private void updateForwardCount(boolean hasNumber) {
        if (hasNumber) {
            forwardTitle.setText(getString(R.string.forwarding) + "(" + String.valueOf(selectedCount) + ")");
        } else {
            forwardTitle.setText(getString(R.string.forwarding));
        }
    }

    /**
     * Copies the item's text to the system clipboard as plain text and confirms with a toast. For
     * non-text items it copies whatever their text field holds, such as a caption.
     */
    @Override
    public void copyMessage(int position) {
        String text = messages.get(position).getTextMessage();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text Message", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, getString(R.string.message_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves a gallery content URI to a file path by reading the DATA column of the first row.
     * It returns null only when the query gives no cursor; the caller in onActivityResult then
     * starts nothing.
     */
    public String getImagePathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // moveToFirst's result is not checked, so the read assumes the query returned at least
            // one row.
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Deletes a message on this device and on the peer's. messageSender is told first, then the
     * item is redrawn as type 106, then the delete service is started.
     */
    @Override
    public void deleteMessage(int position) {
        PrivateChatMessage deletedMessage = messages.get(position);
        // The type is saved before it is overwritten with 106. deletedMessage is the same object
        // as messages.get(position), so reading its type later would give 106 instead of the
        // original.
        int deletedMessageType = deletedMessage.getMessageType();

        // messageSender receives the item while it still has its original type.
        messageSender.deleteMessage(messages.get(position));
        // show the message as deleted on this device
        messages.get(position).setMessageType(106);
        chatAdapter.notifyItemChanged(position);

        // notify the other device
        sendDeleteMessage(position, deletedMessage, deletedMessageType);

    }


    /**
     * System back uses the same logic as the header's back arrow.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Back closes one thing at a time, in this order: selection mode, then the sticker panel, then
     * the file panel. Only when none of them is open does it finish the activity.
     */
    private void handleBack() {
        if (selectionMode) {
            clearSelection();
        } else {
            if (stickerInputContainer.getVisibility() == View.VISIBLE) {
                stickerInputContainer.setVisibility(View.GONE);
            } else {

                if (fileOptionsContainer.getVisibility() == View.VISIBLE) {
                    fileOptionsContainer.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Resolves a gallery video content URI to a file path the same way getImagePathFromUri does.
     * Null is returned only when the query gives no cursor.
     */
    public String getVideoPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * Takes a View so it can be bound as a layout click handler. It discards the pending reply and
     * hides its preview.
     */
    public void cancelReply(View view) {
        clearReply();
    }

    /**
     * Starts the video download service for this room and records one pending download in
     * messageSender, then refreshes the bar so the new download shows right away. The service's
     * videoDownloaded broadcast triggers the next refresh.
     */
    @Override
    public void downloadVideo(String videoUrl) {
        Intent intent = new Intent(this, DownloadVideoService.class);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("chatType", "private_chat");
        intent.putExtra("chatRoomId", chatRoomId);
        startService(intent);
        messageSender.addDownload(chatRoomId);
        updateDownloadProgress();
    }

    /**
     * Copies the tapped message into the pending-reply fields and shows the preview. The next send
     * then goes through sendReplyMessage.
     */
    @Override
    public void replyToMessage(int position) {
        PrivateChatMessage message = messages.get(position);

        // replied message owner
        int messageType = message.getMessageType();
        // Types 101, 102, 103 and 105 are quoted under the user's own display name; every other
        // type is quoted under the peer's name.
        if (messageType == 101 || messageType == 102 || messageType == 103 || messageType == 105) {
            repliedOwner = userSession.getDisplayName();  // your name
        } else {
            repliedOwner = chatRoomName;  // other name
        }

        // replied text message
        repliedText = message.getTextMessage();

        // replied image message
        repliedImage = message.getImageMessage();

        // Image types 102 and 202 are quoted as 1002 and video types 103 and 203 as 1003. Anything
        // else, stickers and files included, is quoted as 1001, and showReplyPreview hides the
        // media box for that.
        if (message.getMessageType() == 102 || message.getMessageType() == 202) {
            repliedType = 1002;
        } else if (message.getMessageType() == 103 || message.getMessageType() == 203) {
            repliedType = 1003;
        } else {
            repliedType = 1001;
        }

        // show the reply preview
        showReplyPreview();
    }

    /**
     * Collects the selected messages and forwards them. The loop goes one step past index 0, to
     * -1, and uses that step to call forwardMessages exactly once, after every item has been
     * checked. Nothing happens while selectedCount is 0.
     */
    public void forwardMessage(View view) {
        if (selectedCount > 0) {
            ArrayList<PrivateChatMessage> selectedMessages = new ArrayList<>();

            // Items are added from newest to oldest, so the forwarded list is in reverse display
            // order.
            for (int i = (messages.size() - 1); i >= -1; i--) {
                if (i >= 0) {
                    PrivateChatMessage message = messages.get(i);
                    if (message.isSelected) {
                        int t = message.getMessageType();
                        // Before forwarding, each selected item's type is rewritten in place: 201
                        // to 101, 202 to 102, 203 to 103, and replies 105 or 205 to plain text
                        // 101. Any other type is added unchanged. The items on screen keep the
                        // rewritten types but are not redrawn here.
                        if (t == 201) {
                            message.setMessageType(101);
                        } else if (t == 202) {
                            message.setMessageType(102);
                        } else if (t == 203) {
                            message.setMessageType(103);
                        } else if (t == 205 || t == 105) {
                            message.setMessageType(101);
                        }
                        selectedMessages.add(message);
                    }
                } else {
                    // all messages checked, time to forward
                    forwardMessages(selectedMessages);
                }
            }

        }
    }

    /**
     * Fills the reply preview above the input from the pending-reply fields. It picks the media
     * layout from repliedType and hides the quoted text line when the quote has no text.
     */
    private void showReplyPreview() {
        RelativeLayout previewContainer = findViewById(R.id.reply_preview_container);
        RelativeLayout mediaContainer = findViewById(R.id.reply_media_preview);
        ImageView image = findViewById(R.id.reply_media_image);
        ImageView videoIcon = findViewById(R.id.reply_media_video);
        TextView repliedOwnerText = findViewById(R.id.replied_owner);
        TextView repliedTextMessage = findViewById(R.id.replied_text);

        previewContainer.setVisibility(View.VISIBLE);

        // 1001 means no media; 1002 loads the quoted image with no video icon. Any other value, in
        // practice 1003, loads the image as a thumbnail and shows the video icon over it.
        if (repliedType == 1001) {
            // hide the media container
            mediaContainer.setVisibility(View.GONE);
        } else if (repliedType == 1002) {
            // show the media container with picture
            mediaContainer.setVisibility(View.VISIBLE);
            Picasso.with(this).load("https://media.example/app/content_file/" + repliedImage).into(image);
            videoIcon.setVisibility(View.GONE);
        } else {
            // video preview
            mediaContainer.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.VISIBLE);
            Picasso.with(this).load("https://media.example/app/content_file/" + repliedImage).into(image);
        }

        repliedOwnerText.setText(repliedOwner);

        // Media with no caption shows only the owner and thumbnail, without an empty text line.
        if (repliedText.length() == 0) {
            repliedTextMessage.setVisibility(View.GONE);
        } else {
            repliedTextMessage.setVisibility(View.VISIBLE);
            repliedTextMessage.setText(repliedText);
        }
    }

    /**
     * Fetches the picture for a story item. It posts the encoded story id with the session
     * credentials and stores the raw response body as the item's post picture, then redraws that
     * row. Errors are ignored, and the row keeps its empty picture.
     */
    @Override
    public void loadStory(int position) {
        // get story by id
        String storyId = messages.get(position).getPostId();

        StringRequest getStory = new StringRequest(Request.Method.POST, "https://media.example/app/get_story_by_id.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // position is captured when the request is sent. The response is written
                        // to whatever item sits at that index when it arrives.
                        messages.get(position).setPostPicture(response);
                        chatAdapter.notifyItemChanged(position);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("key_owner", userSession.getUserId());
                parameters.put("session_key", userSession.getSessionKey());
                parameters.put("user_id", userSession.getUserId());
                // The story id is passed through IdEncoder.encode before sending; the other fields
                // go as they are.
                parameters.put("story_id", IdEncoder.encode(storyId));

                return parameters;
            }
        };
        getRequestQueue().add(getStory);
    }

    /**
     * Same as downloadVideo but for images: start the service, count one pending download for this
     * room, refresh the bar.
     */
    @Override
    public void downloadImage(String imageUrl) {
        Intent intent = new Intent(this, DownloadImageService.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("chatType", "private_chat");
        intent.putExtra("chatRoomId", chatRoomId);
        startService(intent);
        messageSender.addDownload(chatRoomId);
        updateDownloadProgress();
    }

    /**
     * Stops playback when the adapter reports a stop, but only if something is actually playing.
     * The item's remaining time is reset to 0 whether or not audio was playing.
     */
    @Override
    public void onVoiceStopped(int position) {
        if (audioPlayer != null && playbackTimer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
                playbackTimer.cancel();
                playbackTimer = null;
            }
        }

        messages.get(position).setVoiceRemaining(0);
        chatAdapter.notifyItemChanged(position);
    }

    /**
     * Plays one voice message at a time. Any playback still running is stopped and its item reset
     * first. Then the URL is loaded synchronously and started, and a one-second timer counts the
     * item's remaining time down so the adapter can show it.
     */
    @Override
    public void playVoice(final int position, String voiceUrl) {
        // Both references must be set and the player must still be playing. After a natural finish
        // the completion listener has already released the player and set it to null, so nothing
        // is stopped twice.
        if (audioPlayer != null && playbackTimer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
                playbackTimer.cancel();
                playbackTimer = null;

                // reset the previously playing voice message
                messages.get(playingPosition).setVoiceRemaining(0);
                chatAdapter.notifyItemChanged(playingPosition);
            }
        }

        // Recorded before the source loads, so it points at the new item even if loading fails.
        playingPosition = position;  // new voice recording is currently playing

        audioPlayer = new MediaPlayer();
        try {
            // setDataSource is followed by prepare(), the synchronous variant: it returns only
            // when the stream is ready or throws IOException. On failure the player is released
            // and nothing plays.
            audioPlayer.setDataSource(voiceUrl);
            audioPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            audioPlayer.release();
            audioPlayer = null;
            return;
        }
        audioPlayer.start();
        // On natural completion the player is released, the item's remaining time is reset so its
        // full duration shows again, and the countdown timer is cancelled.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                audioPlayer.release();
                audioPlayer = null;
                messages.get(position).setVoiceRemaining(0);
                chatAdapter.notifyItemChanged(position);
                playbackTimer.cancel();
            }
        });

        // A new Timer is created for each playback, because the previous one may have been
        // cancelled, and a cancelled Timer cannot schedule again.
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    PrivateChatMessage message = messages.get(position);
                    int latestDuration;
                    // Remaining time is in milliseconds. 0 means "not started", so the first tick
                    // starts from the full duration: a 5000 ms message shows 4000, then 3000, and
                    // so on, one step per second.
                    if (message.getVoiceRemaining() == 0) {
                        latestDuration = message.getVoiceDuration() - 1000;
                    } else {
                        latestDuration = message.getVoiceRemaining() - 1000;
                    }
                    messages.get(position).setVoiceRemaining(latestDuration);
                    chatAdapter.notifyItemChanged(position);
                });
            }
        }, 1000, 1000);

    }

    /**
     * Download callback from the media options dialog; it starts downloadFile with the stored name
     * and the name to save under.
     */
    @Override
    public void onDownloadFile(String fileName, String originalName) {
        downloadFile(fileName, originalName);
    }

    /**
     * Opens a chat file. If DownloadSettings has a saved local path for fileName, the file is
     * shared through FileProvider under the app's ".provider" authority and opened with a viewer.
     * Otherwise the media options dialog offers to download it first.
     */
    @Override
    public void openFile(String fileName, String originalName, String fileSize) {
        DownloadSettings downloadSettings = new DownloadSettings(this);
        String localFilePath = downloadSettings.getFilePath(fileName);
        // An empty path means this file was never downloaded on this device, or its path was never
        // saved.
        if (localFilePath.length() > 0) {
            // already downloaded, open it
            File file = new File(localFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // A content URI from FileProvider, together with FLAG_GRANT_READ_URI_PERMISSION, lets
            // the viewer read a file in the app's cache.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

            String mimeType = downloadSettings.getMimeType(localFilePath);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // A null MIME type means DownloadSettings could not tell the file type. An error
            // dialog is shown instead of launching a viewer with no type.
            if (mimeType != null) {
                startActivity(intent);
            } else {
                showCannotOpenFileDialog();
            }
        } else {
            // not downloaded yet
            Dialog dialog = new MediaOptionsDialog(this, fileName, originalName, fileSize);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    /**
     * Downloads an uploaded file into the external cache under its original name, using an
     * AsyncTask, while a cancellable progress dialog is shown. When it succeeds, the path is saved
     * in DownloadSettings so openFile can find it later, and the file is opened right away.
     */
    private void downloadFile(String fileName,  String originalName) {

        DownloadSettings downloadSettings = new DownloadSettings(this);
        // Written on the UI thread when the dialog is cancelled and read by the background thread.
        // AtomicBoolean makes the change visible across the two threads.
        final AtomicBoolean isCancelled = new AtomicBoolean(false);

        final ProgressDialog progressDialog = new ProgressDialog(ChatRoomActivityPrivate.this);
        progressDialog.setMessage(getString(R.string.downloading_file));
        progressDialog.setCancelable(true);
        progressDialog.show();
        // Cancelling the dialog only sets the flag. The download stops at the next chunk check,
        // and onPostExecute then receives null and only dismisses the dialog.
        progressDialog.setOnCancelListener(dialog -> isCancelled.set(true));

        // A local class, so it can use fileName, originalName, downloadSettings, isCancelled and
        // progressDialog from the enclosing method without passing them as execute arguments.
        class DownloadFileTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                Log.e("download.file", "1");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... f_url) {
                Log.e("download.file", "2");
                InputStream input = null;
                OutputStream output = null;
                try {

                    // The remote file is addressed by its stored name; the local copy uses
                    // originalName.
                    URL url = new URL("https://media.example/app/uploaded_file/" + fileName);
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);

                    // Output stream
                    String localFilePath = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + originalName;

                    // The target is built from the cache directory and originalName. Because
                    // originalName can contain path parts, the canonical-path check below must
                    // pass before anything is written.
                    File file = new File(Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + originalName);
                    // If the resolved target is not inside the cache directory, for example a name
                    // like "../x" that resolves to the cache's parent, the download is dropped and
                    // null is returned.
                    if (!isInsideFolder(Objects.requireNonNull(getExternalCacheDir()), file)) {
                        input.close();
                        return null;
                    }
                    output = new FileOutputStream(file);

                    // Copies the stream in 1024-byte chunks and checks the cancel flag after each
                    // write, so cancelling takes effect within one chunk.
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);

                        // Returning here skips the flush and the media scan. The finally block
                        // still closes both streams.
                        if (isCancelled.get()) {
                            Log.e("download.file", "cancel");
                            return null;
                        }
                    }

                    // Flushing output
                    output.flush();

                    // Closing streams
                    output.close();
                    input.close();

                    // scan the downloaded file so it becomes visible to other apps
                    new MediaScanner(ChatRoomActivityPrivate.this, file);
                    // The returned path equals the one the file was written to. onPostExecute
                    // stores it under fileName and opens it.
                    return Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + originalName;

                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                } finally {
                    // Runs on every exit path, including after the explicit closes above.
                    // closeQuietly ignores null streams and exceptions on close.
                    closeQuietly(output);
                    closeQuietly(input);
                }
                return null;
            }

            /**
             * AsyncTask runs this on the main thread. It dismisses the progress dialog in every
             * case and opens the file only when a path came back.
             */
            @Override
            protected void onPostExecute(String newFilePath) {
                Log.e("download.file", "3");
                runOnUiThread(() -> {
                    // dismiss the progress dialog
                    progressDialog.dismiss();
                    if (newFilePath != null) {
                        // open file
                        downloadSettings.saveFilePath(fileName, newFilePath);

                        File file = new File(newFilePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        Uri uri = FileProvider.getUriForFile(ChatRoomActivityPrivate.this,
                                getApplicationContext().getPackageName() + ".provider", file);

                        String mimeType = downloadSettings.getMimeType(newFilePath);
                        intent.setDataAndType(uri, mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (mimeType != null) {
                            // only open file if it really can be opened
                            startActivity(intent);
                        } else {
                            // show failed dialog
                            showCannotOpenFileDialog();
                        }
                    }
                });
            }
        }

        new DownloadFileTask().execute();
    }

    /**
     * Routes picker and send-screen results by request code. 101 to 104 come from the camera,
     * gallery image, gallery video and file picker started in setupInputs. 201 and 202 come from
     * ChatSendFileActivity, after the user confirms an image or video. Any result other than
     * RESULT_OK, or a null data intent, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The in-app camera reports its result through a "format" extra. "image" leads to the
        // image path and request 201; any other value is treated as a video and leads to 202.
        if (requestCode == 101) {
            // selected picture or video from in-app camera

            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getStringExtra("format").equals("image")) {
                        String path = data.getStringExtra("image_path");

                        Intent startChatSendActivity = new Intent(this, ChatSendFileActivity.class);
                        startChatSendActivity.putExtra("format", "IMAGE");
                        startChatSendActivity.putExtra("file_path", path);
                        startActivityForResult(startChatSendActivity, 201);
                    } else {
                        String path = data.getStringExtra("video_path");

                        Intent startChatSendActivity = new Intent(this, ChatSendFileActivity.class);
                        startChatSendActivity.putExtra("format", "VIDEO");
                        startChatSendActivity.putExtra("file_path", path);
                        startActivityForResult(startChatSendActivity, 202);

                    }
                }
            }

        } else if (requestCode == 102) {
            // selected picture from gallery
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    // A null path means the content resolver gave no cursor, and nothing is
                    // started.
                    if (getImagePathFromUri(selectedImage) != null) {
                        String path = getImagePathFromUri(selectedImage);

                        Intent startChatSendActivity = new Intent(this, ChatSendFileActivity.class);
                        startChatSendActivity.putExtra("format", "IMAGE");
                        startChatSendActivity.putExtra("file_path", path);
                        startActivityForResult(startChatSendActivity, 201);
                    }
                }
            }
        } else if (requestCode == 103) {
            // selected video from gallery
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedVideo = data.getData();
                    if (getVideoPathFromUri(selectedVideo) != null) {
                        String path = getVideoPathFromUri(selectedVideo);
                        Intent startChatSendActivity = new Intent(this, ChatSendFileActivity.class);
                        startChatSendActivity.putExtra("format", "VIDEO");
                        startChatSendActivity.putExtra("file_path", path);
                        startActivityForResult(startChatSendActivity, 202);
                    }
                }
            }
        } else if (requestCode == 104) {
            // selected file from storage
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri file = data.getData();
                    String path = FilePathResolver.getFilePath(this, file);
                    // FilePathResolver reports problems through fixed marker strings instead of a
                    // path. Each marker gets its own toast; only a real path reaches the
                    // confirmation dialog.
                    if (path.equals("XX_FAILED_TO_SELECT_FILE_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_failed_to_select), Toast.LENGTH_SHORT).show();
                    } else if (path.equals("XX_FILE_IS_TOO_LARGE_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_too_large), Toast.LENGTH_SHORT).show();
                    } else if (path.equals("XX_FILE_NOT_EXIST_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        // The FileOptionsDialog is given the resolved path. sendFile, one of this
                        // activity's listener methods, then starts the upload with that path and a
                        // size.
                        Dialog dialog = new FileOptionsDialog(this, path);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                }
            }

        }

        // Handled separately from the chain above, because 201 and 202 are the results of the
        // ChatSendFileActivity screens started from 101, 102 and 103.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                // result coming from ChatSendFileActivity
                if (data != null) {
                    String message = data.getStringExtra("message");

                    // start image upload service...
                    String taskCode = messageSender.createImageTaskCode(chatRoomId);
                    // The task is registered under a fresh code before the service starts, and the
                    // bar is refreshed right after. The new upload then counts at once, and
                    // SendImageService's broadcasts refer to the same task code.
                    messageSender.addImageTask(taskCode, chatRoomId);

                    Intent intent = new Intent(this, SendImageService.class);
                    intent.putExtra("taskCode", taskCode);
                    intent.putExtra("chatType", "private_chat");
                    intent.putExtra("chatRoomId", chatRoomId);
                    intent.putExtra("chatRoomName", chatRoomName);
                    intent.putExtra("imageUri", data.getStringExtra("file_path"));
                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                    intent.putExtra("message", message);
                    startService(intent);
                    // The bar counts every image task for this room, including the one just added.
                    updateImageUploadProgress();
                }
            }
        } else if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                // result coming from ChatSendFileActivity
                if (data != null) {
                    String message = data.getStringExtra("message");

                    // start video upload service...
                    String taskCode = messageSender.createVideoTaskCode(chatRoomId);
                    messageSender.addVideoTask(taskCode, chatRoomId);

                    Intent intent = new Intent(this, SendVideoService.class);
                    intent.putExtra("taskCode", taskCode);
                    intent.putExtra("chatType", "private_chat");
                    intent.putExtra("chatRoomId", chatRoomId);
                    intent.putExtra("chatRoomName", chatRoomName);
                    intent.putExtra("chatRoomPicture", chatRoomPicture);
                    intent.putExtra("message", message);
                    intent.putExtra("videoUri", data.getStringExtra("file_path"));
                    startService(intent);
                    Log.e("imageUploadingProccess", "startUploadingService");
                    updateVideoUploadProgress();
                }
            }
        }

    }

    /**
     * Sets up the activity in a fixed order: theme, then layout, then permission request, then
     * room data from the intent, then the helpers and adapter, then views, inputs and stored
     * messages, then the receiver and stickers. Receivers are registered only in onResume, which
     * runs after this method finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_room_private);

        // From API 23 on, dangerous permissions must be granted at run time. They are requested
        // together under request code 100, each time the screen is created.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            requestPermissions(PERMISSIONS, 100);
        }

        // get intent from chat
        Intent intent = getIntent();
        // The peer's id is also this chat's room id: it keys stored messages, broadcasts, task
        // counts and recorder file names.
        chatRoomId = intent.getStringExtra("user_id");
        chatRoomName = intent.getStringExtra("display_name");
        chatRoomPicture = intent.getStringExtra("display_picture");

        userSession = new SessionManager(this);
        chatDatabase = new FollowingRepository(this);
        // messageSender is created before the views are wired, because the input listeners and
        // receive handlers call it.
        messageSender = new PrivateChatMessenger(this, chatRoomId, chatRoomName, chatRoomPicture);
        chatPresence = new ChatNotifier(this);
        // The adapter shares the messages list and must exist before bindViews attaches it to the
        // RecyclerView.
        chatAdapter = new ChatAdapter(this, messages, chatRoomId, chatRoomName);

        // bindViews must run before setupActionBar and setupInputs, because both use the views it
        // looks up.
        bindViews();
        setupActionBar();
        setupInputs();
        loadMessages(true);
        // The receiver object must exist before onResume calls registerReceivers.
        createMessageReceiver();
        setupStickers();
        // Writes each stored message type to the log; it has no effect on the screen.
        logMessageTypes();

    }

    /**
     * Clears the static instance reference, stops and drops any voice playback timer and player,
     * and stops the Volley queue if one was created, so no timer or request keeps running after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        activeInstance = null;
        if (playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Stops listening for chat broadcasts while the screen is not in front, and keeps the keyboard
     * hidden when the screen comes back. It also clears this chat's notifications and sends a read
     * receipt for what the user has seen. wasPaused makes the next onResume rebuild the list.
     */
    @Override
    protected void onPause() {
        // Non-null only from this point until onResume or onDestroy sets it back to null.
        activeInstance = this;

        // This single call removes the receiver from every action registerReceivers added, so the
        // registrations stay paired one-to-one.
        LocalBroadcastManager.getInstance(ChatRoomActivityPrivate.this).unregisterReceiver(messageReceiver);
        super.onPause();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        wasPaused = true;

        chatPresence.clearNotifications(chatRoomId, "private_chat");
        sendReadReceipt();
    }

    /**
     * Registers the receiver again. After a pause it reloads messages from chatDatabase and
     * refetches stickers, since broadcasts were not received while paused. It then refreshes the
     * download and voice, video and image upload bars from messageSender's current counts, clears
     * this chat's notifications and sends a read receipt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set to null here because the screen is in front again.
        activeInstance = null;

        registerReceivers();
        // Skipped on the first resume after onCreate, which already loaded both lists.
        if (wasPaused) {
            wasPaused = false;
            // The list is cleared before loadMessages because that method only appends.
            // loadMessages(false) keeps the current scroll position instead of jumping to the
            // newest item.
            messages.clear();
            loadMessages(false);
            // reload stickers
            reloadStickers();
        }

        // The bars are refreshed from messageSender's counts, so uploads or downloads that
        // finished while paused no longer show.
        updateDownloadProgress();
        updateVoiceUploadProgress();
        updateVideoUploadProgress();
        updateImageUploadProgress();

        chatPresence.clearNotifications(chatRoomId, "private_chat");
        sendReadReceipt();
    }

    /**
     * Sticker selection callback: shows the sticker as a 104 item, which also starts the send
     * service, then hands it to messageSender.saveMessage.
     */
    @Override
    public void sendStickerMessage(String stickerId) {
        addMessage("", "", "", stickerId, 104);
        messageSender.saveMessage("", "", "", stickerId, 104);
    }

    /**
     * Entered from the adapter: sets the static flag, switches the header to forwarding mode and
     * selects the first item. After this, long presses toggle further items.
     */
    @Override
    public void enterSelectionMode(int position) {
        selectionMode = true;

        setForwardMode(true);

        messages.get(position).setSelected(true);
        selectedCount++;
        updateForwardCount(true);
        chatAdapter.notifyItemChanged(position);
    }

    /**
     * Starts uploading a picked file. It registers a file task under a new code in messageSender,
     * starts SendFileService with the path, size and room details, and refreshes the file bar. The
     * service's FILE_UPLOADED or FILE_UPLOAD_FAILED broadcast later adds the message or only
     * shrinks the bar.
     */
    @Override
    public void sendFile(String filePath, String fileSize) {
        // start upload service...
        String taskCode = messageSender.createFileTaskCode(chatRoomId);
        messageSender.addFileTask(taskCode, chatRoomId);

        Intent sendFileIntent = new Intent(this, SendFileService.class);
        sendFileIntent.putExtra("taskCode", taskCode);
        sendFileIntent.putExtra("chatType", "private_chat");
        sendFileIntent.putExtra("filePath", filePath);
        sendFileIntent.putExtra("fileSize", fileSize);
        sendFileIntent.putExtra("chatRoomId", chatRoomId);
        sendFileIntent.putExtra("chatRoomName", chatRoomName);
        sendFileIntent.putExtra("chatRoomPicture", chatRoomPicture);
        startService(sendFileIntent);
        updateFileUploadProgress();

    }

    /**
     * Downloads the media of a list item. Image types 102 and 202 go to the image download service
     * via the content_file URL; every other type goes to the video service via the
     * content_file_video URL. Either way one download is counted for this room and the bar is
     * refreshed.
     */
    @Override
    public void downloadMedia(int position) {
        PrivateChatMessage message = messages.get(position);
        String imageUrl, videoUrl;
        if (message.getMessageType() == 102 || message.getMessageType() == 202) {
            imageUrl = "https://media.example/app/content_file/" + message.getImageMessage();
            Intent intent = new Intent(this, DownloadImageService.class);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("chatType", "private_chat");
            intent.putExtra("chatRoomId", chatRoomId);
            startService(intent);
            messageSender.addDownload(chatRoomId);
            updateDownloadProgress();
        } else {
            videoUrl = "https://media.example/app/content_file_video/" + message.getVideoMessage();
            Intent intent = new Intent(this, DownloadVideoService.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("chatType", "private_chat");
            intent.putExtra("chatRoomId", chatRoomId);
            startService(intent);
            messageSender.addDownload(chatRoomId);
            updateDownloadProgress();
        }
    }

    /**
     * Builds one sticker tab icon: an 80×80 px image, center-cropped, loaded asynchronously from
     * the thumbnail URL.
     */
    private View createStickerView(String imageUrl) {

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(80, 80));
        Picasso.with(this).load(imageUrl).into(imageView);
        return imageView;
    }

    /**
     * Flips the loading spinner between shown and hidden, and always hides the empty label.
     * loadStickers calls it once before the request and once after the result, so the spinner ends
     * hidden.
     */
    private void toggleStickerLoading() {
        ProgressBar loadingIcon = findViewById(R.id.sticker_loading);
        final TextView emptyIcon = findViewById(R.id.sticker_empty);
        emptyIcon.setVisibility(View.GONE);

        if (loadingIcon.getVisibility() != View.VISIBLE) {
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the empty label and always hides the spinner. It is called once for an empty sticker
     * list and once after a failed request.
     */
    private void toggleStickerEmpty() {
        final TextView emptyIcon = findViewById(R.id.sticker_empty);
        final ProgressBar loadingIcon = findViewById(R.id.sticker_loading);
        loadingIcon.setVisibility(View.GONE);

        if (emptyIcon.getVisibility() != View.VISIBLE) {
            emptyIcon.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Closes a stream and ignores a null stream or an IOException on close, so cleanup in a
     * finally block cannot throw.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, to decide whether file
     * lies below folder. It throws IOException if either path cannot be resolved; in downloadFile
     * that exception is caught by the generic handler.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is appended to the base so a sibling folder sharing the prefix does not
        // pass: with base /a/cache, /a/cache/x passes but /a/cache2/x does not. The folder itself
        // also fails.
        return target.startsWith(base + File.separator);
    }

    /**
     * Shows the error dialog used when the file type cannot be determined, with a transparent
     * window background like the other dialogs here. If the dialog has no window, it is not shown.
     */
    private void showCannotOpenFileDialog() {
        Dialog dialog = new ErrorDialog(this, getString(R.string.cannot_open_file), getString(R.string.ok));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

}
