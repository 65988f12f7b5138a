/*
 * Runs the screen for one group chat. It shows the group's stored history, sends text, sticker,
 * reply, voice, image, video and file messages, and merges live updates that arrive as local
 * broadcasts. onCreate builds the full chat, or only the accept/reject panel while an invitation
 * is still pending; accepting later runs the same setup steps. Text and stickers are appended to
 * the in-memory messages list and handed to a sending service at once. Media are first queued in
 * GroupChatStore and get a bubble only when their upload broadcast arrives. Every live insert
 * calls loadIncomingMessage first, which adds a date notice when the current date is not yet in
 * messageDates; after a pause the list is rebuilt from the local database.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatGroupActivity;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.Services.DownloadImageService;
import com.daltetec.sestyc.Services.DownloadVideoService;
import com.daltetec.sestyc.Services.messaging.SendFileService;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageDeletedService;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageReadService;
import com.daltetec.sestyc.Services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.Services.messaging.SendGroupReplyMessageService;
import com.daltetec.sestyc.Services.messaging.SendImageService;
import com.daltetec.sestyc.Services.messaging.SendVideoService;
import com.daltetec.sestyc.Services.messaging.SendVoiceService;
import com.google.android.material.tabs.TabLayout;

import app.adapter.StringPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chat.GroupChatAdapter;
import app.chat.dialog.ChatOptionsDialog;
import app.chat.dialog.MessagesReadDialog;
import app.chat.dialog.ReportUserDialog;
import app.group.adapter.GroupInviteHelper;
import app.messaging.ChatFileOpener;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.messaging.GroupNoteSender;
import app.dialog4.MessageOptionsDialog;
import app.dialog4.SendFileDialog;
import app.dialogs.ConfirmationSheet;
import app.sticker.StickerListFragment;
import app.util.ChatDatabaseHelper;
import app.util.CustomToast;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;
import app.util.PermissionUtils;
import app.util.StatusBarHelper;
import app.util.TokenCodec;
import app.util.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the sticker-selection, adapter-action and message-options callbacks. The sticker
 * fragment, GroupChatAdapter and MessageOptionsDialog therefore report user actions here, and the
 * index they pass is used directly as a position in the messages list.
 */
public class ChatRoomActivityGroup extends AppCompatActivity implements StickerListFragment.StickerSelectListener,
        GroupChatAdapter.ChatActionListener, MessageOptionsDialog.MessageOptionsListener {
    /**
     * Static, so it is shared by every instance. onPause stores the pausing instance here, and
     * onResume and onDestroy clear it. While it is non-null it points at the instance that paused
     * last and has not resumed or been destroyed since; leaveChatRoom finishes that instance
     * together with the current one.
     */
    public static Activity activeActivity;
    /**
     * Static, so one flag serves every open instance. onForward sets it and exitSelectionMode
     * clears it. handleBackAction, onItemLongPress and onRowSelected all branch on it.
     */
    public static boolean selectionMode;
    /**
     * Static. Each onCreate overwrites it from the intent and refreshGroupInfo overwrites it from
     * the server response. The header, the pending panel, the outgoing service intents and the
     * detail screen all read whatever value is current.
     */
    public static String groupName;
    /**
     * File name that is appended to the display-picture storage path. A null or empty value makes
     * the header and the pending panel fall back to the default group picture.
     */
    public static String groupPicture;
    /**
     * Per room. It flips only when the input goes between empty and non-empty, so the send/voice
     * swap runs once per transition and not on every keystroke.
     */
    public boolean isInputEmpty = true;

    /**
     * Builds the animation that TransitionManager plays when the file button appears or
     * disappears. For example, createTransition(longTransitionMs) returns a 100 ms AutoTransition.
     */
    private Transition createTransition(int milliseconds) {
        return new AutoTransition().setDuration(milliseconds);
    }

    /**
     * Sent as the chatType extra with every service intent and used as the key for ChatRoomStore
     * settings. Incoming broadcasts reach the group handlers only when their chatType extra equals
     * this value.
     */
    final String chatType = "group_chat";
    /**
     * groupId comes from the group_id extra and keys every store, database and service call.
     * recordingPath is the output file of the recorder built by prepareRecorder; resetRecorder
     * sets it to null before building the next one.
     */
    String groupId, recordingPath;
    /**
     * isPendingInvite is read from GroupInviteHelper in onCreate and cleared when the accept
     * request gets an answer. wasPaused is set in onPause and makes onResume rebuild the list.
     * isRecording is true only from a successful start in startRecording until one of the stop
     * methods runs.
     */
    boolean isPendingInvite = false, wasPaused = false, isRecording = false;
    RelativeLayout stickerInputContainer, stickerStatusContainer, pendingContainer;
    CardView fileInputContainer, replyPreviewContainer;
    LinearLayout blankContainer, messageInputContainer, voiceRecorderContainer;
    ConstraintLayout chatContainer;
    ImageView sendButton, voiceButton, chatInputFile, chatInputSticker, forwardSendIcon, fileCameraButton,
            fileImageButton, fileVideoButton, fileDocumentButton, muteIcon, pendingCloseButton, pendingPicture, actionBarBack,
            actionBarOption, actionBarPicture;
    UserPrefs userSession;
    TextView voiceTimerText, pendingJoinButton, pendingRejectButton, groupNameInvited, actionBarName,
            actionBarForwardTitle;
    LottieAnimationView lottieAnimation;
    TabLayout stickerTabs;
    ViewPager stickerViewPager;
    GroupChatStore messageRepository;
    ArrayList<GroupChatMessage> messages;
    ArrayList<String> stickerTitles;
    MediaRecorder mediaRecorder;
    StringPagerAdapter stickerPagerAdapter;
    EditText chatInput;
    GroupChatAdapter messageAdapter;
    RecyclerView messageRecyclerView;
    /**
     * Durations in milliseconds for the file-button transition. The longer one runs when typing
     * begins and the shorter one when the input becomes empty again.
     */
    final int longTransitionMs = 100, shortTransitionMs = 70;
    ProgressBar joinProgressBar, rejectProgressBar;
    BroadcastReceiver updateReceiver;
    /**
     * Broadcast actions handled by updateReceiver. Each one is registered in registerReceivers and
     * compared in createUpdateReceiver, so adding an action needs both places. The two file-upload
     * actions are written there as literals instead.
     */
    final String imageUploadedAction = "ImageMessageUploaded",
            imageUploadFailedAction = "ImageMessageUploadFailed",
            videoUploadedAction = "VideoMessageUploaded",
            videoUploadFailedAction = "VideoMessageUploadFailed",
            groupMessageReceivedAction = "groupMessageReceived",
            groupMessageDeletedAction = "groupMessageDeleted",
            groupReplyReceivedAction = "groupReplyMessageReceived",
            groupPostReceivedAction = "groupPostMessageReceived",
            voiceUploadedAction = "VoiceMessageUploaded",
            voiceUploadFailedAction = "VoiceMessageUploadFailed",
            groupVoiceReceivedAction = "groupVoiceMessageReceived",
            groupFileReceivedAction = "groupFileMessageReceived",
            groupNoteReceivedAction = "groupNoteMessageReceived",
            groupMessageReadAction = "groupMessageRead",
            privateMessageReceivedAction = "privateMessageReceived",
            privateReplyReceivedAction = "privateReplyMessageReceived",
            privatePostReceivedAction = "privatePostMessageReceived",
            privateVoiceReceivedAction = "privateVoiceMessageReceived",
            privateFileReceivedAction = "privateFileMessageReceived",
            privateStoryReceivedAction = "privateStoryMessageReceived",
            groupStoryReceivedAction = "groupStoryMessageReceived",
            imageDownloadedAction = "imageDownloaded",
            videoDownloadedAction = "videoDownloaded";
    /**
     * X position where the current press on the voice button began. A horizontal move of more than
     * 30 pixels away from it, in either direction, cancels the recording.
     */
    float touchStartX = 0f;
    /**
     * State of the current voice-button gesture: 0 before the first touch, otherwise one of the
     * three constants below. Once it is touchStateCancel, later moves and the final release of
     * that press do nothing. The next ACTION_DOWN sets it back to touchStateDown.
     */
    int touchState = 0;
    final int touchStateDown = 1, touchStateUp = 2, touchStateCancel = 3;
    /**
     * recordTimer counts recording seconds. Once it is cancelled it is set to null and replaced
     * before the next start, because a cancelled java.util.Timer cannot be scheduled again.
     * playbackTimer drives the countdown of the voice message being played.
     */
    Timer recordTimer = new Timer(), playbackTimer;
    /**
     * recordSeconds goes up once a second while recording and is set to zero when the timer stops.
     * playingIndex is the messages index that onVoiceFileReady last started, or -1 before any
     * playback.
     */
    int recordSeconds = 0, playingIndex = -1;
    ChatRoomStore chatRepository;
    ChatDatabaseHelper chatDatabase;
    GroupInviteHelper groupRepository;
    /**
     * Date parts that already have a notice item in messages. loadLocalMessages refills it from
     * scratch and loadIncomingMessage appends to it; both use it to decide whether a new date
     * notice is needed.
     */
    ArrayList<String> messageDates = new ArrayList<>();
    /**
     * Player for the voice message being played, or null when nothing is playing. It is released
     * and set to null on completion, when another item starts, and in onVoicePlay.
     */
    MediaPlayer mediaPlayer;
    /**
     * Data of the message being replied to. onReply copies it in, sendReplyMessage and
     * showReplyPreview read it, and clearReplyState resets it to empty strings.
     */
    String repliedOwner = "", repliedText = "", repliedImage = "";
    /**
     * repliedType 0 means no reply is pending, and onSendClick uses that to choose between a plain
     * and a reply message. selectedCount is the number of items marked for forwarding and drives
     * the forward title and send icon.
     */
    int repliedType = 0, selectedCount = 0;

    /**
     * Back presses are routed entirely through handleBackAction, which may only close a panel or
     * leave selection mode. The missing-super-call lint is suppressed because handleBackAction
     * finishes the screen itself when there is nothing left to close.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and the layout. Its result tells the adapter
        // whether dark colours are in use.
        boolean isDarkTheme = StatusBarHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_group);

        // get intents
        groupId = getIntent().getStringExtra("group_id");
        // These fields are static, so opening another group chat overwrites them for every
        // instance.
        groupName = getIntent().getStringExtra("group_name");
        groupPicture = getIntent().getStringExtra("group_picture");

        // init
        userSession = new UserPrefs(getApplicationContext());
        chatRepository = new ChatRoomStore(this);
        // Both helpers are given the room data when built. GroupChatStore is later used to
        // register uploads, count downloads and store outgoing messages for this group.
        groupRepository = new GroupInviteHelper(ChatRoomActivityGroup.this, groupId, groupPicture, groupName);
        messageRepository = new GroupChatStore(ChatRoomActivityGroup.this, groupId, groupName, groupPicture);
        // init messages
        messages = new ArrayList<>();
        // init message database
        chatDatabase = new ChatDatabaseHelper(ChatRoomActivityGroup.this);
        // init message adapter
        messageAdapter = new GroupChatAdapter(ChatRoomActivityGroup.this, messages, groupId, isDarkTheme);
        // check if the invitation is still pending
        isPendingInvite = groupRepository.isPending(groupId);

        // Views are looked up and the RecyclerView is bound to the adapter on both paths, so the
        // adapter is attached before any message is added.
        initViews();

        // The full chat setup runs only for a joined group; a pending invite gets only the
        // accept/reject panel. acceptGroupInvitation runs most of the same steps once the server
        // confirms.
        if (!isPendingInvite) {
            updateGroupHeader();
            setupInputListeners();
            setupStickers();
            // Messages are filled in 200 ms later, not inside onCreate.
            loadLocalMessagesDelayed();
            // The receiver object is only created here. It is registered in onResume, which runs
            // after onCreate, and removed again in onPause.
            createUpdateReceiver();
            updateImageUploadProgress();
        } else {
            setupPendingInvite();
            // The room setting is stored for a pending room as well, using the same putSetting
            // call as the read-state methods.
            chatRepository.putSetting(groupId, chatType);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so that a destroyed instance is never left in the static field for leaveChatRoom
        // to finish.
        activeActivity = null;
        super.onDestroy();
    }

    private void initViews() {
        // --- Action Bar ---
        actionBarBack = findViewById(R.id.actionBarBack); // back to message
        actionBarOption = findViewById(R.id.actionBarOption); // chat option
        actionBarPicture = findViewById(R.id.actionBarPicture); // group picture
        actionBarName = findViewById(R.id.actionBarName); // group name
        muteIcon = findViewById(R.id.muteIcon); // shown when the group is muted
        actionBarForwardTitle = findViewById(R.id.actionBarForwardTitle);
        forwardSendIcon = findViewById(R.id.actionBarForwardSend);
        // --- Action Bar End ---

        // --- Input Panel ---
        chatInputFile = findViewById(R.id.chatInputFile); // button for send file
        chatInputSticker = findViewById(R.id.chatInputSticker); // button for sticker
        sendButton = findViewById(R.id.chatInputSend); // button for send message
        voiceButton = findViewById(R.id.chatInputVoice); // button for send voice
        chatInput = findViewById(R.id.chatInputMessage); // chat input

        // file input panel
        fileInputContainer = findViewById(R.id.fileInputContainer); // file input panel
        fileCameraButton = findViewById(R.id.fileInputCamera); // button for send camera
        fileImageButton = findViewById(R.id.fileInputImage); // button for send image
        fileVideoButton = findViewById(R.id.fileInputVideo); // button for send video
        fileDocumentButton = findViewById(R.id.fileInputFile); // button for send document
        // file input panel end
        // --- Input Panel End ---

        // -- Chat Area --
        // chat recycler view
        messageRecyclerView = findViewById(R.id.recyclerView); // message recycler view

        // blank container
        blankContainer = findViewById(R.id.blankContainer); // blank container

        // sticker status
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        // sticker input panel
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        // reply preview
        replyPreviewContainer = findViewById(R.id.reply_preview_container);
        // message input panel
        messageInputContainer = findViewById(R.id.messageInputContainer);
        // lottie animation
        lottieAnimation = findViewById(R.id.lottieAnimationView);
        // -- Chat Area End --

        // -- Chat Layout Container --
        chatContainer = findViewById(R.id.chatContainer);

        // A vertical list in insertion order. New items are always appended at the end, and the
        // code scrolls to the last position after each insert.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        messageRecyclerView.setAdapter(messageAdapter);
        // -- Chat Layout Container --
    }

    /**
     * Linear search comparing with equals, used by handleMessageRead. equals is called on each
     * element, so the list must not hold null entries.
     */
    private boolean containsString(ArrayList<String> list, String item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The invitation panel's views are looked up only on this path, so pendingContainer and the
     * two progress bars stay null for groups that are already joined.
     */
    private void setupPendingInvite() {
        pendingContainer = findViewById(R.id.pendingContainer);
        pendingCloseButton = findViewById(R.id.pendingContainerClose);

        pendingJoinButton = findViewById(R.id.pendingJoin);
        pendingRejectButton = findViewById(R.id.pendingReject);

        pendingPicture = findViewById(R.id.pendingContainerPicture);
        groupNameInvited = findViewById(R.id.groupNameInvited);

        pendingContainer.setVisibility(View.VISIBLE);

        // progress bar
        joinProgressBar = findViewById(R.id.pendingProgressBarJoin);
        rejectProgressBar = findViewById(R.id.pendingProgressBarReject);

        // listener
        pendingJoinButton.setOnClickListener(this::onAcceptInviteClick);
        // Join and reject each send a request and show their own progress bar. Close goes through
        // handleBackAction, which finishes at once because isPendingInvite is still true.
        pendingRejectButton.setOnClickListener(this::onRejectInviteClick);
        pendingCloseButton.setOnClickListener(this::onPendingCloseClick);

        // set group name and group picture
        groupNameInvited.setText(groupName);
        // The picture is loaded from the storage path plus the file name when a name is known. A
        // null or empty name, or any exception thrown by the loader call, gives the default group
        // picture instead.
        try {
            if (groupPicture != null) {
                if (groupPicture.length() > 0) {
                    ImageLoader.with(this)
                            .setUrl("https://storage.example/app-main/display-picture/" + groupPicture)
                            .setPlaceholder(R.drawable.loading_image)
                            .into(pendingPicture);
                } else {
                    pendingPicture.setImageResource(R.drawable.default_profile_group);
                }
            } else {
                pendingPicture.setImageResource(R.drawable.default_profile_group);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pendingPicture.setImageResource(R.drawable.default_profile_group);
        }
    }

    /**
     * Each press undoes one layer, in this order: pending screen, selection mode, sticker panel,
     * file panel, and only then does it finish. For example, with the sticker panel open and
     * selection mode off, the first press hides the panel and the second closes the screen.
     */
    private void handleBackAction() {
        // Check if pending invite
        if (isPendingInvite) {
            finish();
            return;
        }

        // If in selection mode, exit selection mode
        if (selectionMode) {
            exitSelectionMode();
            return;
        }

        // If sticker container is visible, hide it
        if (stickerInputContainer.getVisibility() == View.VISIBLE) {
            stickerInputContainer.setVisibility(View.GONE);
            return;
        }

        // If file input container is visible, hide it
        if (fileInputContainer.getVisibility() == View.VISIBLE) {
            fileInputContainer.setVisibility(View.GONE);
            return;
        }

        finish();
    }

    /**
     * Wires every input button. This runs only for joined groups, either from onCreate or after an
     * invitation is accepted.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupInputListeners() {
        chatInputFile.setOnClickListener(this::hideKeyboardAndToggleFileInput);
        fileCameraButton.setOnClickListener(this::openCamera);
        fileImageButton.setOnClickListener(this::openImagePicker);
        fileVideoButton.setOnClickListener(this::openVideoPicker);
        fileDocumentButton.setOnClickListener(this::openFilePicker);
        chatInputSticker.setOnClickListener(this::hideKeyboardAndToggleSticker);
        sendButton.setOnClickListener(this::onSendClick);

        // set shared intent text
        String sharedText = getIntent().getStringExtra("SHARED_TEXT");
        // The text watcher is attached further down, so setting shared text here does not trigger
        // it. That is why the send and voice buttons are set directly, and isInputEmpty stays true
        // until the next edit.
        if (sharedText != null) {
            // set text
            chatInput.setText(sharedText);

            // set send button visible and voice button gone
            sendButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.GONE);

            // hide file and sticker panels
            hideInputPanels();
        } else {
            // set send button gone and voice button visible.
            sendButton.setVisibility(View.GONE);
            voiceButton.setVisibility(View.VISIBLE);
        }

        // Touching the input closes both panels and schedules a scroll to the newest message. The
        // listener returns false, so the field still handles the touch itself.
        chatInput.setOnTouchListener(this::onChatInputTouch);
        // animate file and sticker button
        Transition longTransition = createTransition(longTransitionMs);
        // Both transitions are created once and reused by every call of the watcher.
        Transition shortTransition = createTransition(shortTransitionMs);

        // text change listener
        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty branch. The button swap runs only on the edge from empty to non-empty
                // that isInputEmpty tracks, while the panels are hidden on every non-empty edit.
                if (s.toString().length() > 0) {
                    // check if previous input is empty
                    if (isInputEmpty) {
                        // hide file button
                        chatInputFile.setVisibility(View.GONE);

                        // animate the transformation
                        if (!chatInput.getText().toString().equals("\n")) {
                            // Skipped when the whole input is a single line break.
                            TransitionManager.beginDelayedTransition(chatContainer, longTransition);
                        }

                        // animate swap
                        if (sendButton.getVisibility() == View.GONE) {
                            // Runs only while the send button is still gone. It is already visible
                            // for shared text or after a swap has finished.
                            animateSendVoiceSwap(true);
                        }

                        // set state to false, as the input has at least one character
                        isInputEmpty = false;
                    }

                    // hide file and sticker panels
                    hideInputPanels();
                } else {
                    // animate the transformation after the last input
                    TransitionManager.beginDelayedTransition(chatContainer, shortTransition);
                    // Runs on every edit that leaves the input empty, including the clearing after
                    // a send. The file button returns and the send button swaps back to the voice
                    // button each time.
                    chatInputFile.setVisibility(View.VISIBLE);

                    // animate swap back
                    animateSendVoiceSwap(false);

                    // set state to true, as the input has no character
                    isInputEmpty = true;
                }
            }
        });

        setupVoiceButton();
    }

    private void onPendingCloseClick(View view) {
        handleBackAction();
    }

    private void onRejectInviteClick(View view) {
        rejectGroupInvitation();
    }

    private void onAcceptInviteClick(View view) {
        acceptGroupInvitation();
    }

    /**
     * Sizes the sticker panel to half of the display height minus 100 pixels. For a display 2000
     * pixels tall that is (2000 - 100) / 2 = 950. It then builds the tabs and pager and starts the
     * sticker request.
     */
    private void setupStickers() {
        // button for opening shop
        TextView shopButton = findViewById(R.id.shop_button);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        ViewGroup.LayoutParams params = findViewById(R.id.stickerInputContainer).getLayoutParams();
        // The height is written into the existing layout params object, which the view already
        // holds, so no setLayoutParams call follows.
        params.height = ((height - 100) / 2);
        // init sticker tab and view pager
        stickerTabs = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerTitles = new ArrayList<>();
        stickerViewPager = findViewById(R.id.sticker_view_pager);
        // Created once here with stickerTitles. reloadStickers empties that same list before
        // loading again.
        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerTitles);
        stickerViewPager.setAdapter(stickerPagerAdapter);
        // sticker setup
        loadStickers();
        // listener
        shopButton.setOnClickListener(this::onShopClick);
    }

    /* add messages from the database */
    private void loadLocalMessagesDelayed() {
        // The no-argument Handler uses the looper of the calling thread, which is the main thread
        // in onCreate, onResume and acceptGroupInvitation. The list is therefore filled 200 ms
        // later on the main thread.
        new Handler().postDelayed(() -> loadLocalMessages(), 200L);
    }

    /**
     * Runs on a background thread started in onPause. Any exception is printed and ignored, so the
     * thread simply ends.
     */
    private void saveChatReadState() {
        try {
            chatRepository.putSetting(groupId, chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread started in onResume, with the same putSetting call as
     * saveChatReadState; exceptions are printed and ignored.
     */
    private void updateChatReadState() {
        try {
            chatRepository.putSetting(groupId, chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard if a view has focus, then toggles the file panel 100 ms later. With no
     * focused view only the delayed toggle happens.
     */
    private void hideKeyboardAndToggleFileInput(View view) {
        // Hide keyboard first
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        // Small delay then show file input panel
        new Handler().postDelayed(() -> toggleFileInput(), 100L);
    }

    /**
     * Opening the file panel always closes the sticker panel, so at most one of the two is open. A
     * second press closes the file panel.
     */
    private void toggleFileInput() {
        stickerInputContainer.setVisibility(View.GONE);
        if (fileInputContainer.getVisibility() == View.GONE) {
            fileInputContainer.setVisibility(View.VISIBLE);
        } else {
            fileInputContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the custom camera with task 1 and request code 101. onActivityResult then reads its
     * format extra to choose between the image and the video send screen.
     */
    private void openCamera(View view) {
        Intent intent = new Intent(this, SestycCustomCamera.class);
        intent.putExtra("task", 1);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private void openImagePicker(View view) {
        // API level TIRAMISU and later use the image media permission, and older levels use the
        // storage read permission. Without the permission this press only requests it and does not
        // open the picker.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? android.Manifest.permission.READ_MEDIA_IMAGES
            : android.Manifest.permission.READ_EXTERNAL_STORAGE;

        if (PermissionUtils.hasPermission(this, permission)) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            String title = getString(R.string.select_picture);
            Intent chooser = Intent.createChooser(intent, title);
            startActivityForResult(chooser, 102);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{permission});
        }
        // The file panel closes whether the picker opened or a permission was requested.
        fileInputContainer.setVisibility(View.GONE);
    }

    private void openVideoPicker(View view) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? android.Manifest.permission.READ_MEDIA_VIDEO
            : android.Manifest.permission.READ_EXTERNAL_STORAGE;

        if (PermissionUtils.hasPermission(this, permission)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            String title = getString(R.string.select_video);
            Intent chooser = Intent.createChooser(intent, title);
            startActivityForResult(chooser, 103);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{permission});
        }
        fileInputContainer.setVisibility(View.GONE);
    }

    private void openFilePicker(View view) {
        // From API level R the document picker opens without any permission check; below that the
        // storage read permission is needed first. Both paths answer with request code 104.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            String title = getString(R.string.select_file);
            Intent chooser = Intent.createChooser(intent, title);
            startActivityForResult(chooser, 104);
        } else {
            if (PermissionUtils.hasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.select_file);
                Intent chooser = Intent.createChooser(intent, title);
                startActivityForResult(chooser, 104);
            } else {
                PermissionUtils.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
        fileInputContainer.setVisibility(View.GONE);
    }

    private void toggleStickerPanel() {
        // hide the file container. only one container can appear at the same time
        fileInputContainer.setVisibility(View.GONE);

        // open the sticker container
        if (stickerInputContainer.getVisibility() == View.GONE) {
            stickerInputContainer.setVisibility(View.VISIBLE);
        } else {
            stickerInputContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same order as hideKeyboardAndToggleFileInput: hide the keyboard, then toggle the sticker
     * panel 100 ms later.
     */
    private void hideKeyboardAndToggleSticker(View view) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        new Handler().postDelayed(() -> toggleStickerPanel(), 100L);
    }

    private void onShopClick(View view) {
        startActivity(new Intent(this, SestycShopActivity.class));
    }

    /**
     * Plays two view animations in turn. The outgoing button plays beat_out and is set GONE when
     * it ends, then the other button plays beat_in and becomes VISIBLE when that ends. Visibility
     * changes only in these end callbacks. true swaps voice to send and false swaps send to voice.
     * Fresh Animation objects are loaded on each call, so listeners from an earlier swap are never
     * reused.
     */
    private void animateSendVoiceSwap(boolean isShowing) {
        // animate swap
        Animation beatInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.beat_in);
        Animation beatOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.beat_out);
        if (isShowing) {
            voiceButton.startAnimation(beatOutAnimation);
            beatOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // set invisible
                    voiceButton.setVisibility(View.GONE);

                    // swap animation
                    sendButton.startAnimation(beatInAnimation);
                    beatInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // set visible
                            sendButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            sendButton.startAnimation(beatOutAnimation);
            beatOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // set invisible
                    sendButton.setVisibility(View.GONE);

                    // swap animation
                    voiceButton.startAnimation(beatInAnimation);
                    beatInAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // set visible
                            voiceButton.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Single-character input is sent only if it is not a space; input of any other length is sent
     * as typed. A pending reply (repliedType not 0) makes it a reply message. Clearing the input
     * afterwards triggers the watcher's empty branch, which swaps back to the voice button.
     */
    private void onSendClick(View view) {
        String inputText = chatInput.getText().toString();

        // For example, "a" is sent, while " " is left in the field and nothing is sent.
        if (inputText.length() == 1) {
            if (!String.valueOf(inputText.charAt(0)).equals(" ")) {
                if (repliedType != 0) {
                    sendReplyMessage(inputText);
                } else {
                    sendTextMessage(inputText);
                }

                // clear the input edit text
                chatInput.setText("");
            }
        } else {
            if (repliedType != 0) {
                sendReplyMessage(inputText);
            } else {
                sendTextMessage(inputText);
            }

            // clear the input edit text
            chatInput.setText("");
        }
    }

    /**
     * Shows the status area and hides the pager while the purchased-sticker request runs. The
     * response is handled by StickerListCallback, which is given this activity.
     */
    private void loadStickers() {
        // show sticker container
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerViewPager.setVisibility(View.GONE);

        showStickerLoading();

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/global/shop/get_purchased_sticker_script.php")
                .setListener(new StickerListCallback(this))
                .send();
    }

    /**
     * Toggles the spinner rather than setting it: a call shows it when hidden and hides it when
     * visible. The empty text is always hidden. The method is package-visible, not private.
     */
    final void showStickerLoading() {
        ProgressBar stickerLoading = findViewById(R.id.sticker_loading);
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        stickerEmpty.setVisibility(View.GONE);

        if (stickerLoading.getVisibility() != View.VISIBLE) {
            stickerLoading.setVisibility(View.VISIBLE);
        } else {
            stickerLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Always hides the spinner, then toggles the empty text and its explanation together: both are
     * shown if hidden and both hidden if shown.
     */
    final void showStickerEmpty() {
        TextView stickerEmpty = findViewById(R.id.sticker_empty);
        TextView stickerEmptyMessage = findViewById(R.id.sticker_empty_message);

        ProgressBar stickerLoading = findViewById(R.id.sticker_loading);
        stickerLoading.setVisibility(View.GONE);
        if (stickerEmpty.getVisibility() != View.VISIBLE) {
            stickerEmpty.setVisibility(View.VISIBLE);
            stickerEmptyMessage.setVisibility(View.VISIBLE);
        } else {
            stickerEmpty.setVisibility(View.GONE);
            stickerEmptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new centre-cropped ImageView of 80 by 80 pixels whose image ImageLoader loads from
     * the URL. Its layout params are FrameLayout ones, sized in pixels.
     */
    final View createStickerImage(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set layout parameters
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(80, 80);
        imageView.setLayoutParams(layoutParams);

        // Load the image
        ImageLoader.with(this)
            .setUrl(url)
            .into(imageView);

        return imageView;
    }

    /**
     * Prepares a recorder before attaching the touch listener, so the first press can start
     * recording at once. It runs again after the audio permission is granted.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupVoiceButton() {
        voiceRecorderContainer = findViewById(R.id.voice_recorder_container);
        voiceTimerText = findViewById(R.id.voice_recorder_timer);
        prepareRecorder();
        voiceButton.setOnTouchListener(this::onVoiceTouch);
    }

    /**
     * Builds the output path in the external cache directory: fourteen digits of the local time
     * (yyyyMMddHHmmss), then the group id, then .3gp. For group id g7 the name is those digits
     * followed by g7.3gp. requireNonNull throws when no external cache directory is available.
     */
    private void prepareRecorder() {
        long timeStamp = System.currentTimeMillis();
        Format format = new SimpleDateFormat("yyyyMMddHHmmss");
        File file = getExternalCacheDir();
        Objects.requireNonNull(file);
        File storageDir = file;
        recordingPath = storageDir.getAbsolutePath();
        recordingPath += "/" + format.format(timeStamp) + groupId + ".3gp";

        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, output format, encoder, output file.
        // prepare and start are called later in startRecording. A RuntimeException here is printed
        // and the recorder is kept.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordingPath);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every event first checks the record permission; without it the event only requests the
     * permission with code 301. Returning true consumes the gesture, so the move and release
     * events of the same press keep arriving here.
     */
    private boolean onVoiceTouch(View view, MotionEvent event) {
        if (ContextCompat.checkSelfPermission(ChatRoomActivityGroup.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ChatRoomActivityGroup.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 301);
        } else {
            switch (event.getAction()) {
                // A press records where it began and starts recording.
                case MotionEvent.ACTION_DOWN: // when touch
                    touchStartX = event.getX();
                    touchState = touchStateDown;
                    startRecording(); // record audio
                    break;
                case MotionEvent.ACTION_MOVE: // record running space
                    String movingCoordinate = "moving: (" + event.getX() + ", " + event.getY() + ")";

                    // Only horizontal movement counts. For a press that began at x = 200, a move
                    // to x = 231 or x = 169 is more than 30 away and cancels, while x = 230 does
                    // not.
                    if (touchState != touchStateCancel) {
                        if (event.getX() > touchStartX) {
                            if (event.getX() - touchStartX > 30) {
                                touchState = touchStateCancel;
                                stopVoiceRecording();
                            }
                        } else if (event.getX() < touchStartX) {
                            if (touchStartX - event.getX() > 30) {
                                touchState = touchStateCancel;
                                stopVoiceRecording();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: // when finish touch
                    // Release sends the recording only if the gesture was neither cancelled nor
                    // already ended, for example by the 60-second limit, which sets touchStateUp.
                    if (touchState != touchStateCancel && touchState != touchStateUp) {
                        touchState = touchStateUp;
                        stopRecording(); // stop recording
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Prepares and starts the recorder built by prepareRecorder. If either call throws,
     * stopVoiceRecording hides the recorder view, shows the cancel message and builds a new
     * recorder.
     */
    private void startRecording() {
        try {
            voiceRecorderContainer.setVisibility(View.VISIBLE); // show voice recorder
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            toggleRecordTimer(true);
        } catch (IOException | IllegalStateException exception) {
            exception.printStackTrace();
            stopVoiceRecording();
        }
    }

    /**
     * Ends a recording and sends it. The recorder is stopped and released, and the timer stopped,
     * before the path is copied. resetRecorder then clears recordingPath and prepares the next
     * file, so sendVoiceMessage still receives the finished file. If stop throws, as MediaRecorder
     * does when stopped without valid data, the recording is dropped and the hold-to-record hint
     * is shown.
     */
    private void stopRecording() {
        voiceRecorderContainer.setVisibility(View.GONE); // hide voice recorder
        if (touchState == touchStateDown) {
            touchState = touchStateUp;
        }
        // Cleared before stop, so a repeated call does not stop the recorder twice; it only hides
        // the view.
        if (isRecording) {
            isRecording = false;
            try {
                mediaRecorder.stop();
                mediaRecorder.release();
                toggleRecordTimer(false);
                String filePath = recordingPath;
                resetRecorder();
                sendVoiceMessage(filePath);
            } catch (RuntimeException exception) {
                mediaRecorder.release();
                toggleRecordTimer(false);
                resetRecorder();
                CustomToast2.makeToast(
                        ChatRoomActivityGroup.this,
                        getString(R.string.hold_to_record),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancels without sending. The cancel message is shown on every call, and a running recorder
     * is stopped and released. The timer and the recorder are always reset, so the next press gets
     * a new output file.
     */
    private void stopVoiceRecording() {
        voiceRecorderContainer.setVisibility(View.GONE); // hide voice recorder

        // display cancel message
        CustomToast2.makeToast(
                this,
                getString(R.string.cancel_voice_record),
                Toast.LENGTH_LONG).show();

        // check recording state
        if (isRecording) {
            isRecording = false;

            try {
                // cancel recorder
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (RuntimeException exception) {
                CustomToast2.makeToast(
                        ChatRoomActivityGroup.this,
                        getString(R.string.hold_to_record),
                        Toast.LENGTH_LONG).show();
            }
        }

        // cancel the timer
        toggleRecordTimer(false);

        // prepare recorder
        resetRecorder();
    }

    /**
     * A stopped or released MediaRecorder cannot be prepared again, so a new recorder and a new
     * file path are built for the next press.
     */
    private void resetRecorder() {
        recordingPath = null;
        mediaRecorder = null;
        prepareRecorder();
    }

    /**
     * true starts a fixed-rate task that first runs one second after the start and then every
     * second. false sets the count to zero, cancels and drops the timer, and clears the text.
     */
    private void toggleRecordTimer(boolean state) {
        if (state) {
            // init the timer
            if (recordTimer == null) recordTimer = new Timer();

            // The field is replaced before scheduling when an earlier stop set it to null.
            recordTimer.scheduleAtFixedRate(new TimerTask() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    // The tick moves to the UI thread because it changes views and may call
                    // stopRecording. The text is m:ss with the minute fixed at 0: 7 seconds shows
                    // 0:07 and 42 shows 0:42. At 60 the recording is stopped and sent, and the
                    // text is cleared.
                    runOnUiThread(() -> {
                        recordSeconds++;

                        // maximum record time: 60 seconds
                        if (recordSeconds == 60) {
                            stopRecording();
                        } else if (recordSeconds < 10) {
                            voiceTimerText.setText("0:0" + recordSeconds);
                        } else {
                            voiceTimerText.setText("0:" +  recordSeconds);
                        }
                    });
                }
            }, 1000L, 1000L);
        } else {
            // zero record seconds.
            recordSeconds = 0;

            // cancel, and reset the timer
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }

            // reset the timer textView
            voiceTimerText.setText("");
        }
    }

    // loading the chat history (from local database)
    private void loadLocalMessages() {
        // Rebuilds the date notices from scratch, so messageDates is cleared first. messages is
        // empty on entry: onCreate creates it empty, and onResume clears it before calling this.
        try {
            // clear date list
            messageDates.clear();

            // get the chat messages
            ArrayList<GroupChatMessage> chatMessages = this.chatDatabase.getGroupMessages(groupId, false);

            // Messages arrive in the order the database returns them. When notContained reports a
            // message's timestamp as missing from messageDates, a notice built from its datePart
            // is inserted before it and that date part is recorded.
            for (int i = 0; i < chatMessages.size(); i++) {
                // check the contained state
                String timestamp = chatMessages.get(i).getTimeStamp();
                if (GroupChatMessageFactory.notContained(timestamp, messageDates)) {
                    // create the date item
                    String dateString = GroupChatMessageFactory.datePart(timestamp);
                    GroupChatMessage dateMessage = GroupChatMessageFactory.getInstance().createNoticeMessage(dateString);

                    // add the date chat message
                    messages.add(dateMessage);

                    // keep the date in the list
                    messageDates.add(dateString);
                }

                // add the chat message
                messages.add(chatMessages.get(i));
            }
            // One full refresh after the loop, since the adapter last saw an empty list. With at
            // least one item the list jumps to the last item and the empty-state animation stops;
            // otherwise the blank container and its animation are shown.
            messageAdapter.notifyDataSetChanged();

            // show the blank container when there is no message
            if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                blankContainer.setVisibility(View.GONE);  // hide blank container.
                lottieAnimation.cancelAnimation();
            } else {
                blankContainer.setVisibility(View.VISIBLE);  // display blank container.
                lottieAnimation.playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by every live insert right before appending. It adds only a date notice, never the
     * message itself, and bases the date on the current time rather than on the message being
     * added.
     */
    private void loadIncomingMessage() {
        // check the contained state for placing the date reminder
        if (GroupChatMessageFactory.notContained(currentTimestamp(), messageDates)) {
            // create the date item
            String datePart = GroupChatMessageFactory.datePart(currentTimestamp());
            GroupChatMessage noticeMessage = GroupChatMessageFactory.getInstance().createNoticeMessage(datePart);

            // keep the date in the list
            messageDates.add(datePart);

            // add to the list
            messages.add(noticeMessage);
        }
    }

    // current time as yyyyMMddHHmm
    private String currentTimestamp() {
        // Five separate formats joined together give twelve digits in local time: four for the
        // year, then two each for month, day, hour (00 to 23) and minute, the same text as the
        // pattern yyyyMMddHHmm.
        long currentTime = System.currentTimeMillis();
        Format yearFormat = new SimpleDateFormat("yyyy");
        Format monthFormat = new SimpleDateFormat("MM");
        Format dayFormat = new SimpleDateFormat("dd");
        Format hourFormat = new SimpleDateFormat("HH");
        Format minuteFormat = new SimpleDateFormat("mm");
        return yearFormat.format(currentTime) + monthFormat.format(currentTime)
                + dayFormat.format(currentTime) + hourFormat.format(currentTime)
                + minuteFormat.format(currentTime);
    }

    /**
     * Asks SendGroupMessageReadService to report this room as read. It is called on pause, on
     * resume and after each incoming text, reply, post, story or note is shown. A failure to start
     * the service is printed and ignored.
     */
    private void sendReadReceipt() {
        try {
            // create the intent
            Intent intent = new Intent(ChatRoomActivityGroup.this, SendGroupMessageReadService.class);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", groupId);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The upload is registered in GroupChatStore under a new name before the service starts and
     * before the banner is refreshed. The same name goes to the service as taskCode. The bubble
     * itself appears only when the voice-uploaded broadcast reaches handleVoiceUploaded.
     */
    private void sendVoiceMessage(String filePath) {
        // create the file name
        String fileName = messageRepository.newVoiceName(groupId);

        // add file into the database
        messageRepository.addVoice(fileName, groupId);

        Intent sendVoiceIntent = new Intent(ChatRoomActivityGroup.this, SendVoiceService.class);
        sendVoiceIntent.putExtra("taskCode", fileName);
        sendVoiceIntent.putExtra("chatType", chatType);
        sendVoiceIntent.putExtra("chatRoomId", groupId);
        sendVoiceIntent.putExtra("chatRoomName", groupName);
        sendVoiceIntent.putExtra("chatRoomPicture", groupPicture);

        // pass the file
        sendVoiceIntent.putExtra("voice_file_path", filePath);
        startService(sendVoiceIntent);

        // update the voice progress
        updateVoiceUploadProgress();
    }

    /**
     * Creates a new player for each sound, released by its own completion listener, so overlapping
     * sounds do not share a player. Used for broadcasts about other chats.
     */
    private void playNotificationSound() {
        MediaPlayer notificationSound = MediaPlayer.create(
                ChatRoomActivityGroup.this,
                R.raw.sestyc_notification_sound);
        notificationSound.setOnCompletionListener(MediaPlayer::release);
        notificationSound.start();
    }

    /**
     * Same pattern with the realtime sound, played when a message arrives for this open room.
     */
    private void playRealtimeSound() {
        MediaPlayer realTimeSound = MediaPlayer.create(
                ChatRoomActivityGroup.this,
                R.raw.sestyc_realtime_message_sound);
        realTimeSound.setOnCompletionListener(MediaPlayer::release);
        realTimeSound.start();
    }

    /**
     * The bubble is shown first by addOutgoingMessage, which also starts SendGroupMessageService
     * because the type is 101. A separate message object from the factory is then passed to
     * GroupChatStore.
     */
    private void sendTextMessage(String textMessage) {
        // add current message in message bubble
        addOutgoingMessage(textMessage, "", "", "", 101);

        // create the message
        GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance().createMessage(textMessage, "", "", "",
                userSession.getUserId(), userSession.getDisplayName(), userSession.getDisplayPicture(), 101);

        // save the message in database temporarily
        messageRepository.notifyMessageWithText("", groupChatMessage);
    }

    /**
     * Builds the reply bubble by hand with type 105 and the stored reply fields, appends it after
     * any date notice, and scrolls to it. A second object from the factory goes to GroupChatStore,
     * and SendGroupReplyMessageService receives the text and reply fields as extras.
     * clearReplyState must stay last, because every step above reads the replied fields.
     */
    private void sendReplyMessage(String textMessage) {
        GroupChatMessage replyMessageItem = new GroupChatMessage();
        replyMessageItem.setTextMessage(textMessage);
        replyMessageItem.setImageMessage("");
        replyMessageItem.setVideoMessage("");
        replyMessageItem.setRepliedMessageOwner(repliedOwner);
        replyMessageItem.setRepliedTextMessage(repliedText);
        replyMessageItem.setRepliedMessageImage(repliedImage);
        replyMessageItem.setRepliedMessageType(repliedType);
        replyMessageItem.setSenderId(userSession.getUserId());
        replyMessageItem.setSenderName(userSession.getDisplayName());
        replyMessageItem.setSenderPicture(userSession.getDisplayPicture());
        replyMessageItem.setTimeStamp(currentTimestamp());
        replyMessageItem.setMessageType(105);
        replyMessageItem.setReadBy(new ArrayList<>());

        loadIncomingMessage();
        // add message item
        messages.add(replyMessageItem);

        // notify the adapter of data insertion
        if (messages.size() > 0) messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // create the message
        GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance().createReplyMessage(textMessage, repliedOwner, repliedText, repliedImage, repliedType,
                userSession.getUserId(), userSession.getDisplayName(), userSession.getDisplayPicture(), 105);

        // save the message in database temporarily
        messageRepository.notifyReply("", groupChatMessage);

        // create the intent
        Intent intent = new Intent(ChatRoomActivityGroup.this, SendGroupReplyMessageService.class);

        // pass value
        intent.putExtra("textMessage", textMessage);

        // reply data
        intent.putExtra("repliedMessageOwner", repliedOwner);
        intent.putExtra("repliedMessageText", repliedText);
        intent.putExtra("repliedMessageImage", repliedImage);
        intent.putExtra("repliedMessageType", repliedType);
        intent.putExtra("messageType", 105);

        // info
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", groupId);
        intent.putExtra("chatRoomName", groupName);
        intent.putExtra("chatRoomPicture", groupPicture);

        // start service
        startService(intent);

        // cancel reply state
        clearReplyState();
    }

    /**
     * Hides the preview and sets repliedType back to 0, which tells onSendClick that the next send
     * is a plain message.
     */
    private void clearReplyState() {
        replyPreviewContainer.setVisibility(View.GONE); // hide reply preview container.

        // reset data.
        repliedOwner = "";
        repliedText = "";
        repliedImage = "";
        repliedType = 0;
    }

    /**
     * Closes both attachment panels. Called on each non-empty edit, when the input is touched, and
     * when shared text is placed.
     */
    private void hideInputPanels() {
        // hide the file container. only one container can appear at the same time
        fileInputContainer.setVisibility(View.GONE);

        // hide the sticker container. only one container can appear at the same time
        stickerInputContainer.setVisibility(View.GONE);
    }

    /**
     * Returns false, so the touch continues to the input's own handling after the panels close.
     */
    private boolean onChatInputTouch(View view, MotionEvent motionEvent) {
        hideInputPanels();

        // delayed scrolling
        scrollToLastMessageDelayed();
        return false;
    }

    /**
     * Scrolls 100 ms after the touch instead of at once.
     */
    private void scrollToLastMessageDelayed() {
        new Handler().postDelayed(() -> scrollToLastMessage(), 100L);
    }

    /**
     * With an empty list the position is -1; any exception from the call is printed and ignored.
     */
    private void scrollToLastMessage() {
        try {
            this.messageRecyclerView.smoothScrollToPosition(messages.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the icon exactly when ChatRoomStore has a setting for this group under groupChatType.
     * Called when the header is set up and when selection mode ends.
     */
    final void updateMuteIcon() {
        if (chatRepository.hasSetting(groupId, ChatRoomStore.groupChatType)) {
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header name and picture and wires its listeners. It runs at start and again after
     * refreshGroupInfo succeeds, and each run simply replaces the listeners. If setting the name
     * or picture throws, the default name string and picture are shown.
     */
    private void updateGroupHeader() {
        // set group name
        try {
            actionBarName.setText(groupName);
            if (groupPicture != null) {
                if (groupPicture.length() > 0) {
                    ImageLoader.with(this)
                            .setUrl("https://storage.example/app-main/display-picture/" + groupPicture)
                            .setPlaceholder(R.drawable.loading_image)
                            .into(actionBarPicture);
                } else {
                    actionBarPicture.setImageResource(R.drawable.default_profile_group);
                }
            } else {
                actionBarPicture.setImageResource(R.drawable.default_profile_group);
            }
        } catch (Exception e) {
            e.printStackTrace();
            actionBarName.setText(getString(R.string.group_name));
            actionBarPicture.setImageResource(R.drawable.default_profile_group);
        }

        // listener
        actionBarBack.setOnClickListener(this::onBackClick);

        // Update mute icon
        updateMuteIcon();

        actionBarName.setOnClickListener(this::onGroupNameClick);
        actionBarPicture.setOnClickListener(this::onGroupPictureClick);
        actionBarOption.setOnClickListener(this::onOptionClick);
    }

    private void onBackClick(View view) {
        handleBackAction();
    }

    /**
     * The name and the picture both open the same detail screen with the same three extras.
     */
    private void onGroupNameClick(View view) {
        // start activity
        Intent intent = new Intent(ChatRoomActivityGroup.this, DetailChatGroupActivity.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    private void onGroupPictureClick(View view) {
        // start activity
        Intent intent = new Intent(ChatRoomActivityGroup.this, DetailChatGroupActivity.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
    }

    /**
     * The dialog is told whether the group is muted, read from the same setting as updateMuteIcon.
     * MuteToggleCallback receives this activity to act on the choice.
     */
    private void onOptionClick(View view) {
        ChatOptionsDialog.newInstance(this)
            .setGroup(true)
            .setMuted(chatRepository.hasSetting(groupId, ChatRoomStore.groupChatType))
            .setListener(new MuteToggleCallback(this))
            .showDialog(getSupportFragmentManager());
    }

    /**
     * Only code 301, the audio request from onVoiceTouch, is handled. When granted, the recorder
     * state is dropped and setupVoiceButton prepares a new recorder and attaches the listener
     * again; when denied, a message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 301) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordingPath = null;
                mediaRecorder = null;
                setupVoiceButton();
            } else {
                CustomToast2.showToast(getApplicationContext(), getString(R.string.permission_record_audio_denny));
            }
        }
    }

    /**
     * Asks for confirmation, then sends the leave request. On success it shows a toast, posts a
     * notice to the group through GroupNoteSender and calls leaveChatRoom. On error it only shows
     * the connection message and stays on the screen.
     */
    final void confirmExitGroup() {
        // show bottom sheet
        ConfirmationSheet.create(getApplicationContext(), getString(R.string.exit_from_group_message))
            .setTitle(Boolean.TRUE, getString(R.string.exit_from_group_title))
            .setPositiveText(getString(R.string.exit))
            .setListener(new ConfirmationSheet.ConfirmationListener() {
                @Override
                public void onConfirmed() {
                    // call exit from group
                    JsonRequestBuilder.create(getApplicationContext())
                        .setUrl("https://api.example/app/apis/android/group/leave_group_script.php")
                        .addParam("group_id", groupId)
                        .setListener(new JsonRequestBuilder.ResponseListener() {
                            @Override
                            public void onSuccess(Context context, String response) {
                                // response
                                CustomToast.make(getApplicationContext())
                                    .setMessage(getString(R.string.toast_exit_group_success_1) + " " + groupName + ". " + getString(R.string.toast_exit_group_success_2))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                    .withDuration(Toast.LENGTH_SHORT)
                                    .show();

                                // build the group notice
                                String noticeText;
                                // The notice wording is chosen by the locale check and built from
                                // the user's display name and the group name.
                                if (LocaleUtils.isIndonesian(getApplicationContext())) {
                                    noticeText = userSession.getDisplayName() + " keluar dari " + groupName;
                                } else {
                                    noticeText = userSession.getDisplayName() + " exit from " + groupName;
                                }

                                // send group note
                                GroupNoteSender.sendNote(getApplicationContext(), groupId, noticeText);
                                leaveChatRoom();
                            }

                            @Override
                            public void onError(Context context, VolleyError error) {
                                // response
                                CustomToast.make(getApplicationContext())
                                    .setMessage(getString(R.string.unstable_connection))
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                    .withDuration(Toast.LENGTH_SHORT)
                                    .show();
                            }
                        }).send();
                }

                @Override
                public void onCanceled() {

                }
            }).show(getSupportFragmentManager());
    }

    /**
     * Removes this room's setting and clears its media list through a local two-argument
     * GroupChatStore, then closes screens as described at the branch below.
     */
    private void leaveChatRoom() {
        GroupChatStore messageRepository = new GroupChatStore(ChatRoomActivityGroup.this, groupId);
        chatRepository.removeSetting(groupId, chatType);

        // clear list of the group media
        messageRepository.clearGroupMedia(groupId);

        // If another instance is stored in activeActivity, both it and this one finish. Otherwise,
        // when MainActivity.currentActivity is set, that activity is finished and relaunched with
        // main_activity_initial 2 before this one finishes. With neither, this screen just
        // finishes.
        Activity previousActivity = ChatRoomActivityGroup.activeActivity;
        if (previousActivity != null) {
            previousActivity.finish();
            finish();
        } else {
            Activity mainActivity = MainActivity.currentActivity;
            if (mainActivity != null) {
                mainActivity.finish();

                // start activity
                Intent intent = new Intent(ChatRoomActivityGroup.this, MainActivity.class);
                intent.putExtra("main_activity_initial", 2);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                finish();
            }
        }
    }

    /**
     * After confirmation the server delete is requested. On success the room setting and media
     * list are cleared and the screen restarts, so onCreate runs again for the same group. Errors
     * from the request are ignored, and an exception while building the sheet is printed.
     */
    final void confirmDeleteChat() {
        try {
            // show bottom sheet
            ConfirmationSheet.create(getApplicationContext(), this.getString(R.string.delete_chat_message_confirmation))
                .setTitle(Boolean.TRUE, this.getString(R.string.delete_chat_title_confirmation))
                .setPositiveText(this.getString(R.string.delete))
                .setCancelText(this.getString(R.string.cancel))
                .setCancelTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_transparent_border_blue_radius_50dp))
                .setListener(new ConfirmationSheet.ConfirmationListener() {
                    @Override
                    public void onConfirmed() {
                        JsonRequestBuilder.create(getApplicationContext())
                            .setUrl("https://api.example/app/apis/android/messaging_group/delete_group_chat.php")
                            .addParam("group_id", groupId)
                            .setListener(new JsonRequestBuilder.ResponseListener() {
                                @SuppressLint("NotifyDataSetChanged")
                                @Override
                                public void onSuccess(Context context, String response) {
                                    try {
                                        GroupChatStore messageRepository = new GroupChatStore(getApplicationContext(), groupId);

                                        chatRepository.removeSetting(groupId, chatType);
                                        // clear list of the group media
                                        messageRepository.clearGroupMedia(groupId);

                                        // reset chatroom activity
                                        restartActivity();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Context context, VolleyError error) {

                                }
                            })
                            .send();
                    }

                    @Override
                    public void onCanceled() {

                    }
                }).show(getSupportFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance with the three extras that onCreate reads, then finishes this one.
     * overridePendingTransition(0, 0) removes the switch animation.
     */
    private void restartActivity() {
        Intent intent = new Intent(getApplicationContext(), ChatRoomActivityGroup.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        intent.putExtra("group_id", groupId);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Two steps. The report dialog returns a reason, then a confirmation sheet sends the group id,
     * name and reason. A successful report also leaves the room through leaveChatRoom; an error
     * only shows a toast.
     */
    final void showReportDialog() {
        ReportUserDialog.newInstance(this)
            .setOptions(true, new ReportUserDialog.ReportListener() {
                @Override
                public void onReasonSelected(String reason) {
                    // show bottom sheet
                    ConfirmationSheet.create(getApplicationContext(), getString(R.string.report_group_bs_message))
                        .setTitle(Boolean.TRUE, getString(R.string.report_group_bs_title))
                        .setPositiveText(getString(R.string.other_profile_option_report))
                        .setListener(new ConfirmationSheet.ConfirmationListener() {
                            @Override
                            public void onConfirmed() {
                                JsonRequestBuilder.create(getApplicationContext())
                                    .setUrl("https://api.example/app/apis/android/group/report_group.php")
                                    .addParam("group_id", groupId)
                                    .addParam("group_name", groupName)
                                    .addParam("report_reason", reason)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            // response
                                            CustomToast.make(getApplicationContext())
                                                .setMessage(getString(R.string.toast_report_sent_success))
                                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                                .withDuration(Toast.LENGTH_LONG)
                                                .show();

                                            leaveChatRoom();
                                        }

                                        @Override
                                        public void onError(Context context, VolleyError error) {
                                            // response
                                            CustomToast.make(getApplicationContext())
                                                    .setMessage(getString(R.string.unstable_connection))
                                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                                    .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                                    .withDuration(Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    })
                                    .send();
                            }

                            @Override
                            public void onCanceled() {

                            }
                        })
                        .show(getSupportFragmentManager());
                }
            })
            .showDialog(getSupportFragmentManager());
    }

    // called when the voice playback is completed
    private void playbackMedia(int index, MediaPlayer player) {
        // Runs from the completion listener. It releases the player, returns the item to its
        // not-started state (played time 0) and stops the countdown. playbackTimer is cancelled
        // but left non-null here; the checks in onVoiceFileReady and onVoicePlay also require a
        // non-null mediaPlayer, which this clears.
        mediaPlayer.release();
        mediaPlayer = null;

        messages.get(index).setVoiceMessagePlayedTime(0);
        messageAdapter.notifyItemChanged(index);

        playbackTimer.cancel();
    }

    /**
     * Counts the played time down once a second on the UI thread. A played time of 0 means not
     * started, so the first tick starts from the duration. For a 3000 ms message the stored values
     * go 2000, 1000, 0.
     */
    private void setupPlaybackTimer(int index) {
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // determine the running time variable
                    GroupChatMessage message = messages.get(index);
                    int mediaTime;
                    if (message.getVoiceMessagePlayedTime() == 0) {
                        mediaTime = message.getVoiceMessageDuration();
                    } else {
                        mediaTime = message.getVoiceMessagePlayedTime();
                    }

                    // count the time
                    mediaTime = mediaTime - 1000;

                    // pass value to the variable
                    messages.get(index).setVoiceMessagePlayedTime(mediaTime);

                    // update the UI
                    messageAdapter.notifyItemChanged(index);
                });
            }
        }, 1000L, 1000L);
    }

    // start running the audio
    @Override
    public void onVoiceFileReady(int selectedIndex, String filePath) {
        // check the state of the running audio.
        if (mediaPlayer != null && playbackTimer != null && mediaPlayer.isPlaying()) {
            // stop running the audio
            mediaPlayer.stop();
            // The stop branch needs a player, a timer, and the player actually playing. After a
            // natural completion mediaPlayer is already null, and playbackMedia has reset that
            // item.
            mediaPlayer.release();
            mediaPlayer = null;

            // release activated timer
            playbackTimer.cancel();
            playbackTimer = null;

            // update state
            messages.get(playingIndex).setVoiceMessagePlayedTime(0);
            messageAdapter.notifyItemChanged(playingIndex);
        }
        // Set before preparing, so it names the new item even if preparing fails. The player is
        // prepared synchronously from the local file. On IOException it is released and nothing
        // plays; otherwise playback starts, completion goes to playbackMedia, and the countdown
        // timer begins.
        playingIndex = selectedIndex;

        mediaPlayer = new MediaPlayer();
        try {
            // trigger running the audio
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();

        // The lambda keeps the index it started with, so completion resets that item whatever
        // playingIndex holds later.
        mediaPlayer.setOnCompletionListener(mp -> playbackMedia(selectedIndex, mp));

        setupPlaybackTimer(selectedIndex);
    }

    // stop the running audio and reset the played time of the item
    @Override
    public void onVoicePlay(int selectedIndex) {
        // Stops whatever is playing, whichever item it is, and always resets the played time of
        // the given item to 0.
        if (mediaPlayer != null && playbackTimer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            playbackTimer.cancel();
            playbackTimer = null;
        }
        messages.get(selectedIndex).setVoiceMessagePlayedTime(0);
        messageAdapter.notifyItemChanged(selectedIndex);
    }

    // remove the highlight of the item
    private void refreshVoiceItem(int selectedIndex) {
        // Removes the adapter highlight at this index; scrollToMessageAndHighlight schedules this
        // 800 ms after highlighting.
        messageAdapter.clearHighlight(selectedIndex);
    }

    // scroll to the message and display animation (highlight)
    private void scrollToMessageAndHighlight(GroupChatMessage groupChatMessage) {
        // search message item
        int findIndex = getMessageIndex(groupChatMessage);

        // show the result
        if (findIndex >= 0) {
            // scroll to a particular item
            messageRecyclerView.scrollToPosition(findIndex);

            // show highlight
            messageAdapter.setHighlightPosition(findIndex);

            // remove the highlight after a certain time using Handler
            Handler handler = new Handler(Looper.getMainLooper());
            // The quoted message is found through getMessageIndex. For any index of 0 or more the
            // list jumps there and highlights it, and this main-looper handler clears the
            // highlight 800 ms later.
            handler.postDelayed(() -> refreshVoiceItem(findIndex), 800L);
        }
    }

    /**
     * Walks from newest to oldest and returns the first item whose sender name, text and image
     * equal the quoted owner, text and image; items where any of those three is null are skipped.
     * A quoted owner equal to the self label matches on text and image alone. With no match the
     * last index is returned. A null quoted owner or a null message throws an exception that is
     * caught, and -1 is returned.
     */
    private int getMessageIndex(GroupChatMessage groupChatMessage) {
        try {
            // get the replied message
            String repliedMessageOwner = groupChatMessage.getRepliedMessageOwner();
            String repliedMessageText = groupChatMessage.getRepliedTextMessage();
            String repliedMessageImage = groupChatMessage.getRepliedMessageImage();

            // search instance in the list, the owner may also be the "self" label
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getSenderName() != null
                        && messages.get(i).getTextMessage() != null
                        && messages.get(i).getImageMessage() != null) {
                    if (messages.get(i).getSenderName().equals(repliedMessageOwner)
                            && messages.get(i).getTextMessage().equals(repliedMessageText)
                            && messages.get(i).getImageMessage().equals(repliedMessageImage)) {
                        return i;
                    } else if (repliedMessageOwner.equals(getString(R.string.self_label))
                            && messages.get(i).getTextMessage().equals(repliedMessageText)
                            && messages.get(i).getImageMessage().equals(repliedMessageImage)) {
                        return  i;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
        return messages.size() - 1;
    }

    /**
     * Shows the banner while GroupChatStore lists pending voice uploads for this group, worded by
     * count. 1 gives the uploading text, 1 and voice_holder; 3 gives the uploading text, 3 and
     * voices_holder. At zero the banner is hidden and its text cleared, and a null list leaves it
     * unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void updateVoiceUploadProgress() {
        RelativeLayout uploadingProgress = findViewById(R.id.uploadingVoiceProgressContainer);
        TextView uploadingMessage = findViewById(R.id.progressBarMessage4);
        if (messageRepository.getVoices(groupId) != null) {
            int fileSize = messageRepository.getVoices(groupId).size();
            if (fileSize > 0) {
                if (fileSize == 1) {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + fileSize + " " + getString(R.string.voice_holder));
                } else {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + fileSize + " " + getString(R.string.voices_holder));
                }
                if (uploadingProgress.getVisibility() != View.VISIBLE) {
                    uploadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (uploadingProgress.getVisibility() == View.VISIBLE) {
                    uploadingProgress.setVisibility(View.GONE);
                }
                uploadingMessage.setText("");
            }
        }
    }

    /**
     * Same pattern as updateVoiceUploadProgress for pending image uploads, using image_holder and
     * images_holder.
     */
    @SuppressLint("SetTextI18n")
    private void updateImageUploadProgress() {
        RelativeLayout uploadingProgress = findViewById(R.id.uploadingProgressContainer);
        TextView uploadingMessage = findViewById(R.id.progressBarMessage);
        if (messageRepository.getImages(groupId) != null) {
            int imageSize = messageRepository.getImages(groupId).size();
            if (imageSize > 0) {
                if (imageSize == 1) {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + imageSize + " " + getString(R.string.image_holder));
                } else {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + imageSize + " " + getString(R.string.images_holder));
                }
                if (uploadingProgress.getVisibility() != View.VISIBLE) {
                    uploadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (uploadingProgress.getVisibility() == View.VISIBLE) {
                    uploadingProgress.setVisibility(View.GONE);
                }
                uploadingMessage.setText("");
            }
        }
    }

    /**
     * Same pattern for pending video uploads, using video_holder and videos_holder and the video
     * banner.
     */
    @SuppressLint("SetTextI18n")
    private void updateVideoUploadProgress() {
        RelativeLayout uploadingProgress = findViewById(R.id.uploadingVideoProgressContainer);
        TextView uploadingMessage = findViewById(R.id.progressBarMessage2);
        if (messageRepository.getVideos(groupId) != null) {
            int videoSize = messageRepository.getVideos(groupId).size();
            if (videoSize > 0) {
                if (videoSize == 1) {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + videoSize + " " + getString(R.string.video_holder));
                } else {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + videoSize + " " + getString(R.string.videos_holder));
                }
                if (uploadingProgress.getVisibility() != View.VISIBLE) {
                    uploadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (uploadingProgress.getVisibility() == View.VISIBLE) {
                    uploadingProgress.setVisibility(View.GONE);
                }
                uploadingMessage.setText("");
            }
        }
    }

    /**
     * Same pattern for pending document uploads, using file_holder and files_holder and the file
     * banner.
     */
    @SuppressLint("SetTextI18n")
    private void updateFileUploadProgress() {
        RelativeLayout uploadingProgress = findViewById(R.id.uploadingFileProgressContainer);
        TextView uploadingMessage = findViewById(R.id.progressBarMessage5);
        if (messageRepository.getFiles(groupId) != null) {
            int fileSize = messageRepository.getFiles(groupId).size();
            if (fileSize > 0) {
                if (fileSize == 1) {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + fileSize + " " + getString(R.string.file_holder));
                } else {
                    uploadingMessage.setText(getString(R.string.uploading) + " " + fileSize + " " + getString(R.string.files_holder));
                }
                if (uploadingProgress.getVisibility() != View.VISIBLE) {
                    uploadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (uploadingProgress.getVisibility() == View.VISIBLE) {
                    uploadingProgress.setVisibility(View.GONE);
                }
                uploadingMessage.setText("");
            }
        }
    }

    /**
     * Reads the group's download counter from GroupChatStore. Above 1 it shows the downloading
     * text, the count and files_holder; exactly 1 shows the single-file text; 0 or less hides the
     * banner. Visibility is set without checking the current state.
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadProgress() {
        RelativeLayout downloadingProgress = findViewById(R.id.downloadingProgressContainer);
        TextView downloadingMessage = findViewById(R.id.progressBarMessage3);

        if (messageRepository.getDownloading(groupId) > 0) {
            downloadingProgress.setVisibility(View.VISIBLE);
            if (messageRepository.getDownloading(groupId) == 1) {
                downloadingMessage.setText(getString(R.string.downloading_file));
            } else {
                downloadingMessage.setText(getString(R.string.downloading) + " " + messageRepository.getDownloading(groupId) + " " + getString(R.string.files_holder));
            }
        } else {
            downloadingProgress.setVisibility(View.GONE);
            downloadingMessage.setText("");
        }
    }

    /* inspect whether the broadcast matches the intent value and filter */
    private void createUpdateReceiver() {
        // One receiver handles every action, and LocalBroadcastManager delivers to it on the main
        // thread, so handlers change views directly. Most branches act only when chatRoomId and
        // chatType match this room. Messages, replies, posts and stories for other rooms play the
        // notification sound instead, and private actions always do. Every branch except the
        // private one reads chatRoomId and chatType directly, so those broadcasts must carry both
        // extras.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals(imageUploadedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleImageUploaded(intent);
                        }
                    } else if (intent.getAction().equals(imageUploadFailedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateImageUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals(videoUploadedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleVideoUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals(videoUploadFailedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateVideoUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals(groupMessageReceivedAction)) {
                        // A message for this room is shown, its sender is added as a reader of
                        // this user's messages, and the realtime sound plays.
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleGroupMessageReceived(intent);
                            handleMessageRead(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals(groupReplyReceivedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleReplyReceived(intent);
                            handleMessageRead(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals(groupPostReceivedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handlePostReceived(intent);
                            handleMessageRead(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals(groupStoryReceivedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleStoryReceived(intent);
                            handleMessageRead(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals(groupMessageDeletedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleMessageDeleted(intent);
                        }
                    } else if (intent.getAction().equals(groupMessageReadAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            handleMessageRead(intent);
                        }
                    } else if (intent.getAction().equals(privateMessageReceivedAction)
                            || intent.getAction().equals(privatePostReceivedAction)
                            || intent.getAction().equals(privateReplyReceivedAction)
                            || intent.getAction().equals(privateVoiceReceivedAction)
                            || intent.getAction().equals(privateFileReceivedAction)
                            || intent.getAction().equals(privateStoryReceivedAction)) {
                        playNotificationSound();
                    } else if (intent.getAction().equals(imageDownloadedAction) || intent.getAction().equals(videoDownloadedAction)) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals(chatType)) {
                            // Download broadcasts only refresh the banner. The counter they show
                            // is raised when a download starts, in onImageDownload, onVideoDownload
                            // and onSave.
                            updateDownloadProgress();
                        }
                    } else if (intent.getAction().equals(voiceUploadedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleVoiceUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals(voiceUploadFailedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateVoiceUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals(groupVoiceReceivedAction)) {
                        // In the voice, file and note branches the chatType test comes first.
                        // Another group therefore plays the notification sound, while a broadcast
                        // with a different chat type plays nothing.
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleVoiceReceived(intent);
                                playRealtimeSound();
                            } else {
                                playNotificationSound();
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOADED")) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleFileUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOAD_FAILED")) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateFileUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals(groupFileReceivedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleFileReceived(intent);
                                playRealtimeSound();
                            } else {
                                playNotificationSound();
                            }
                        }
                    } else if (intent.getAction().equals(groupNoteReceivedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                handleNoteReceived(intent);
                                playRealtimeSound();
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
     * The same receiver is registered once per action. A single unregisterReceiver call in onPause
     * removes all of these registrations, so they are all added again on each resume.
     */
    private void registerReceivers() {
        // image sender
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(imageUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(imageUploadFailedAction));
        // video sender
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(videoUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(videoUploadFailedAction));
        // group message sender
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupMessageReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupMessageDeletedAction));
        // group reply message sender
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupReplyReceivedAction));
        // group post message sender
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupPostReceivedAction));
        // voice broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(voiceUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(voiceUploadFailedAction));
        // group voice broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupVoiceReceivedAction));
        // read receipt broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupMessageReadAction));
        // private message broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privateMessageReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privatePostReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privateReplyReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privateVoiceReceivedAction));
        // downloader broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(imageDownloadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(videoDownloadedAction));
        // file message
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("FILE_UPLOADED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("FILE_UPLOAD_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupFileReceivedAction));
        // file private message broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privateFileReceivedAction));
        // story broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(privateStoryReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupStoryReceivedAction));
        // group note broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(groupNoteReceivedAction));
    }

    /**
     * activeActivity holds this instance while it is paused. The receiver is removed in every
     * state. For joined groups, the keyboard is set to stay hidden on return, wasPaused makes
     * onResume rebuild the list, the read state is saved on a background thread, and a read
     * receipt is sent.
     */
    @Override
    protected void onPause() {
        activeActivity = this;
        // unregister the local broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

        // activity life cycle
        super.onPause();
        if (!isPendingInvite) {
            // set the keyboard to be hidden by default
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // register the pause state
            wasPaused = true;

            // save the chat read status
            new Thread(this::saveChatReadState).start();

            // send the read receipt
            sendReadReceipt();
        }
    }

    /**
     * Receivers are registered again for joined groups. After a pause the list is cleared and the
     * adapter told at once, then refilled 200 ms later from the database, and stickers reload.
     * Group info and all banners refresh on every resume, including the first one after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activeActivity = null;
        // register the broadcast receiver; a pending invite has none until it is accepted
        if (!isPendingInvite) registerReceivers();

        if (!isPendingInvite) {
            // after a pause, reload the messages and the stickers
            if (wasPaused) {
                wasPaused = false;
                messages.clear();
                messageAdapter.notifyDataSetChanged();
                loadLocalMessagesDelayed();
                reloadStickers();
            }

            refreshGroupInfo();
            updateDownloadProgress();
            updateVoiceUploadProgress();
            updateVideoUploadProgress();
            updateImageUploadProgress();
            new Thread(this::updateChatReadState).start();
            sendReadReceipt();
        }
    }

    /**
     * Runs only once the header views and the database exist. On success, a changed name or
     * picture is written to the local database, compared against the old static value, and then
     * the static fields take the server values and the header is redrawn. Errors and parse
     * failures leave the header as it is.
     */
    private void refreshGroupInfo() {
        if (groupId != null && actionBarName != null && actionBarPicture != null && chatDatabase != null) {
            JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/group/get_group_info.php")
                    .addParam("group_id", groupId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response)
                        {
                            try {
                                JSONObject responseObject = new JSONObject(response);

                                // update group name
                                if (groupName != null) {
                                    if (!groupName.equals(responseObject.getString("group_name"))) {
                                        // Updated only when the old name is known and differs; the
                                        // picture update below uses the async variant with the
                                        // group chat type.
                                        chatDatabase.updateChatRoomDisplayName(groupId, responseObject.getString("group_name"));
                                    }
                                }

                                // update group picture
                                if (groupPicture != null) {
                                    if (!groupPicture.equals(responseObject.getString("group_picture"))) {
                                        chatDatabase.updateChatRoomPictureAsync(groupId, ChatRoomStore.groupChatType, responseObject.getString("group_picture"));
                                    }
                                }

                                // pass the values
                                groupName = responseObject.getString("group_name");
                                // Both fields are static, so every instance sees the server values
                                // from here on.
                                groupPicture = responseObject.getString("group_picture");

                                // update group header
                                updateGroupHeader();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error)
                        {

                        }
                    }).send();
        }
    }

    // get the image path
    public String getImagePath(Uri uri) {
        // Reads the MediaStore DATA column from the first row for the picked item. Returns null
        // when the resolver gives no cursor, and the cursor is closed in every case by finally.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    // get the video path
    public String getVideoPath(Uri uri) {
        // Same lookup as getImagePath, using the video DATA column.
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Works in two stages. Camera and picker results (101 to 104) lead to the send screen or the
     * file dialog, and the send screen's results (201 for an image, 202 for a video) start the
     * upload. The second if chain is separate from the first, but no request code appears in both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // jpeg or mp4 captured
        if (requestCode == 101) {
            if (resultCode == RESULT_OK && data != null) {
                String format = data.getStringExtra("format");
                // The camera reports image or video in its format extra; any value other than
                // image is treated as video.
                if (format.equals("image")) {
                    String imagePath = data.getStringExtra("image_path");
                    Intent intent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                    intent.putExtra("format", "IMAGE");
                    intent.putExtra("file_path", imagePath);
                    // 201 marks an image coming back from the send screen and 202 a video; the
                    // second chain below handles them.
                    startActivityForResult(intent, 201);
                } else {
                    String videoPath = data.getStringExtra("video_path");
                    Intent intent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                    intent.putExtra("format", "VIDEO");
                    intent.putExtra("file_path", videoPath);
                    startActivityForResult(intent, 202);
                }
            }
        }

        // select image
        else if (requestCode == 102) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // The path is queried twice, once for the null test and once to use it. A picked
                // item with no file path is dropped without a message.
                if (getImagePath(uri) != null) {
                    String imagePath = getImagePath(uri);
                    Intent intent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                    intent.putExtra("format", "IMAGE");
                    intent.putExtra("file_path", imagePath);
                    startActivityForResult(intent, 201);
                }
            }
        }

        // select video
        else if (requestCode == 103) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (getVideoPath(uri) != null) {
                    String videoPath = getVideoPath(uri);
                    Intent intent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                    intent.putExtra("format", "VIDEO");
                    intent.putExtra("file_path", videoPath);
                    startActivityForResult(intent, 202);
                }
            }
        }

        // file
        else if (requestCode == 104) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // SendFileDialog shows the picked document, and its callback passes the picked uri
                // and the uri it returns to sendFile.
                Dialog dialog = new SendFileDialog(ChatRoomActivityGroup.this, uri, selectedUri -> {
                    // upload the document
                    sendFile(uri, selectedUri);
                });

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        }

        // image service
        if (requestCode == 201) {
            // The image is registered in GroupChatStore under a new name. SendImageService then
            // starts with that name as taskCode, the path from the send screen and the caption.
            // The bubble appears later, from the image-uploaded broadcast.
            if (resultCode == RESULT_OK && data != null) {
                String senderMessage = data.getStringExtra("message");

                // create the file name
                String fileName = messageRepository.newImageName(groupId);

                // add file into the database
                messageRepository.addImage(fileName, groupId);

                Intent sendMessage = new Intent(ChatRoomActivityGroup.this, SendImageService.class);
                sendMessage.putExtra("taskCode", fileName);
                sendMessage.putExtra("chatType", chatType);
                sendMessage.putExtra("chatRoomId", groupId);
                sendMessage.putExtra("chatRoomName", groupName);
                sendMessage.putExtra("imageUri", data.getStringExtra("file_path"));
                sendMessage.putExtra("chatRoomPicture", groupPicture);
                sendMessage.putExtra("message", senderMessage);
                startService(sendMessage);

                // update the image progress
                updateImageUploadProgress();
            }
        } else if (requestCode == 202) {
            // Same steps for a video: register a new name, start SendVideoService with it, the
            // caption and the path, then refresh the video banner.
            if (resultCode == RESULT_OK && data != null) {
                String senderMessage = data.getStringExtra("message");

                // create the file name
                String fileName = messageRepository.newVideoName(groupId);

                // add file into the database
                messageRepository.addVideo(fileName, groupId);

                // send the message
                Intent sendMessage = new Intent(ChatRoomActivityGroup.this, SendVideoService.class);
                sendMessage.putExtra("taskCode", fileName); // get the file name
                sendMessage.putExtra("chatType", chatType);
                sendMessage.putExtra("chatRoomId", groupId);
                sendMessage.putExtra("chatRoomName", groupName);
                sendMessage.putExtra("chatRoomPicture", groupPicture);
                sendMessage.putExtra("message", senderMessage);
                sendMessage.putExtra("videoUri", data.getStringExtra("file_path"));
                startService(sendMessage);

                // update the video progress
                updateVideoUploadProgress();
            }
        }
    }

    /**
     * Same pattern as the image and video uploads: a new name is added to GroupChatStore,
     * SendFileService receives it as taskCode, and the banner is refreshed. The bubble arrives
     * later with FILE_UPLOADED.
     */
    private void sendFile(Uri uri, Uri modifiedUri) {
        String fileName = messageRepository.newFileName(groupId);
        messageRepository.addFile(fileName, groupId);

        Intent sendFile = SendFileService.createIntent(
                getApplicationContext(),           // context
                fileName,                          // taskCode
                "group_chat",                      // chatType
                uri,                               // file uri
                groupId,                           // chat room id
                groupName,                         // chat room name
                groupPicture                       // chat room picture
        );
        startService(sendFile);
        updateFileUploadProgress();
    }

    /**
     * Sticker messages are type 104. The factory message is stored in GroupChatStore first, then
     * addOutgoingMessage shows the bubble and, because the type is 104, starts
     * SendGroupMessageService. This is the reverse of the order in sendTextMessage.
     */
    @Override
    public void onStickerSelected(String stickerUrl) {
        // create the message
        GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance().createMessage("", "", "", stickerUrl, userSession.getUserId(), userSession.getDisplayName(), userSession.getDisplayPicture(), 104);

        // save the message in database temporarily
        messageRepository.notifyMessageWithText("", groupChatMessage);

        // add current message in message bubble
        addOutgoingMessage("", "", "", stickerUrl, 104);
    }

    /**
     * The options dialog opens only outside selection mode and for types not in the excluded list.
     * An index outside the list throws a RuntimeException, which is printed and ignored.
     */
    @Override
    public void onItemLongPress(int selectedIndex) {
        try {
            // determine the message type
            int messageType = messages.get(selectedIndex).getMessageType();

            // only display option message when selection is not on, and the message type supports options
            if (!ChatRoomActivityGroup.selectionMode
                    && messageType != 204
                    && messageType != 104
                    && messageType != 106
                    && messageType != 206
                    && messageType != 107
                    && messageType != 207
                    && messageType != 1010
                    && messageType != 2010
                    && messageType != 108
                    && messageType != 208
                    && messageType != 301) {
                Dialog dialog = new MessageOptionsDialog(ChatRoomActivityGroup.this, messageType, selectedIndex);

                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReplyRequested(int selectedIndex) {
        // reply
        onReply(selectedIndex);
    }

    /**
     * Starts DownloadImageService for the URL, raises this group's download counter in
     * GroupChatStore, and refreshes the banner so it shows the new task.
     */
    @Override
    public void onImageDownload(String imagePath) {
        // create the intent
        Intent intent = new Intent(ChatRoomActivityGroup.this, DownloadImageService.class);
        intent.putExtra("imageUrl", imagePath);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", groupId);
        startService(intent);

        // increment downloading tasks
        messageRepository.incrementDownloading(groupId);

        // update the downloading progress
        updateDownloadProgress();
    }

    /**
     * Copies the quoted sender, text and image and maps the type: 102 or 202 become 1002, 103 or
     * 203 become 1003, and everything else 1001. All three values are non-zero, so onSendClick
     * will send a reply.
     */
    @Override
    public void onReply(int selectedIndex) {
        GroupChatMessage selectedMessage = messages.get(selectedIndex);

        // set reply data
        repliedOwner = selectedMessage.getSenderName();
        repliedText = selectedMessage.getTextMessage();
        repliedImage = selectedMessage.getImageMessage();

        // determine the value of the replied type
        if (selectedMessage.getMessageType() == 102 || selectedMessage.getMessageType() == 202) {
            repliedType = 1002;
        } else if (selectedMessage.getMessageType() == 103 || selectedMessage.getMessageType() == 203) {
            repliedType = 1003;
        } else {
            repliedType = 1001;
        }

        // show reply preview container
        showReplyPreview();
    }

    /**
     * Takes a View so it can serve as a click handler; it only clears the reply state.
     */
    public void cancelReply(View view) {
        clearReplyState();
    }

    /**
     * 1001 hides the media area. 1002 loads the quoted image there and hides the video mark. Any
     * other value, 1003 as onReply sets it, shows both and loads repliedImage from the same path.
     * The text line is hidden when the quoted text is empty.
     */
    private void showReplyPreview() {
        RelativeLayout replyMediaContainer = findViewById(R.id.reply_media_preview);
        ImageView replyMediaImage = findViewById(R.id.reply_media_image);
        ImageView replyMediaVideo = findViewById(R.id.reply_media_video);
        TextView repliedOwnerTextView = findViewById(R.id.replied_owner);
        TextView repliedTextTextView = findViewById(R.id.replied_text);

        replyPreviewContainer.setVisibility(View.VISIBLE);

        // display the data
        if (repliedType == 1001) {
            replyMediaContainer.setVisibility(View.GONE);
        } else if (repliedType == 1002) {
            replyMediaContainer.setVisibility(View.VISIBLE);

            // load the image file
            ImageLoader.with(this)
                    .setUrl("https://storage.example/app-main/content-file/" + repliedImage)
                    .into(replyMediaImage);

            replyMediaVideo.setVisibility(View.GONE);
        } else {
            replyMediaContainer.setVisibility(View.VISIBLE);
            replyMediaVideo.setVisibility(View.VISIBLE);

            // load the image file
            ImageLoader.with(this)
                    .setUrl("https://storage.example/app-main/content-file/" + repliedImage)
                    .into(replyMediaImage);
        }

        repliedOwnerTextView.setText(repliedOwner);

        if (repliedText.length() == 0) {
            repliedTextTextView.setVisibility(View.GONE);
        } else {
            repliedTextTextView.setVisibility(View.VISIBLE);
            repliedTextTextView.setText(repliedText);
        }
    }

    /**
     * Marks a message as deleted after another member deletes it. The broadcast gives its distance
     * from the end of a list, and messages are searched near the same distance from the end of
     * this list, newest first. The first item matching type, sender, text, image and video becomes
     * type 206 and is redrawn. A distance that is not a number, or is negative, returns at once.
     */
    private void handleMessageDeleted(Intent intent) {
        // collect the required data
        String senderID = intent.getStringExtra("senderId"),
                deletedMessageIndex = intent.getStringExtra("deletedMessageIndex"),
                deletedTextMessage = intent.getStringExtra("deletedTextMessage"),
                deletedImageMessage = intent.getStringExtra("deletedImageMessage"),
                deletedVideoMessage = intent.getStringExtra("deletedVideoMessage");
        int deletedMessageType = intent.getIntExtra("deletedMessageType", 0);

        int relativeIndex;
        try {
            relativeIndex = Integer.parseInt(deletedMessageIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (relativeIndex < 0) {
            return;
        }

        // The search covers at most five items on each side. With 50 items and distance 3,
        // messageIndex is 47, searchingRest is 50 - 47 - 1 = 2, and i runs from 49 down to 43.
        // With distance 10, messageIndex is 40 and i runs from 45 down to 36.
        int messageIndex = messages.size() - relativeIndex; // absolute index
        int restIndex = messages.size() - messageIndex;

        int searchingRest;

        if (restIndex <= 5) {
            searchingRest = messages.size() - messageIndex - 1;
        } else {
            searchingRest = 5;
        }

        int searchingTop;

        if (messageIndex <= 5) {
            searchingTop = messageIndex;
        } else {
            searchingTop = 5;
        }

        // search from down to top around the given index, within the list
        int searchStart = Math.min(messageIndex + searchingRest, messages.size() - 1);
        int searchEnd = Math.max(messageIndex - searchingTop, -1);
        for (int i = searchStart; i > searchEnd; i--) {
            if (messages.get(i).getMessageType() == deletedMessageType &&
                    messages.get(i).getSenderId().equals(senderID) &&
                    messages.get(i).getTextMessage().equals(deletedTextMessage) &&
                    messages.get(i).getImageMessage().equals(deletedImageMessage) &&
                    messages.get(i).getVideoMessage().equals(deletedVideoMessage)
            ) {
                // mark as deleted
                messages.get(i).setMessageType(206);

                // notify the data changes
                messageAdapter.notifyItemChanged(i);

                // break the loop
                break;
            }
        }
    }

    // delete message from the screen
    @Override
    public void onDelete(int selectedIndex) {
        // The original type is captured first, and the item is passed to saveMessage while it
        // still has that type. It is then shown locally as type 106, and the request carries the
        // original type so the receiving side can compare it, as handleMessageDeleted does.
        GroupChatMessage deletedGroupChat = messages.get(selectedIndex);
        int deletedMessageType = deletedGroupChat.getMessageType();

        // save the message to the database and update the view adapter
        messageRepository.saveMessage(messages.get(selectedIndex));
        messages.get(selectedIndex).setMessageType(106);
        messageAdapter.notifyItemChanged(selectedIndex);

        sendDeleteRequest(selectedIndex, deletedGroupChat, deletedMessageType);
    }

    // send the request (deleting message)
    private void sendDeleteRequest(int selectedIndex, GroupChatMessage deletedGroupChat, int deletedMessageType) {
        // create intent
        Intent intent = new Intent(ChatRoomActivityGroup.this, SendGroupMessageDeletedService.class);
        // The position is sent as a distance from the end, size minus index: at index 47 of 50 it
        // is 3, which handleMessageDeleted turns back into 50 - 3 = 47 on a list of the same
        // length. The type goes as a string extra.
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", groupId);

        // deleted message reference
        intent.putExtra("deletedMessageIndex", String.valueOf(messages.size() - selectedIndex));
        intent.putExtra("deletedTextMessage", deletedGroupChat.getTextMessage());
        intent.putExtra("deletedImageMessage", deletedGroupChat.getImageMessage());
        intent.putExtra("deletedVideoMessage", deletedGroupChat.getVideoMessage());
        intent.putExtra("deletedMessageType", String.valueOf(deletedMessageType));

        // start service
        startService(intent);
    }

    /**
     * Delegates to ChatFileOpener with the file name and URL.
     */
    @Override
    public void onFileOpen(String fileName, String fileUrl, String fileType) {
        ChatFileOpener.openFileOrPrompt(this, fileName, fileUrl);
    }

    /**
     * Only items that GroupChatStore.isIncomingMedia accepts change the count. The new checked
     * state is written to the item, the row redrawn, and the forward title updated.
     */
    @Override
    public void onItemCheckChanged(boolean isChecked, int selectedIndex) {
        try {
            if (GroupChatStore.isIncomingMedia(messages.get(selectedIndex).getMessageType())) {
                // check whether unselected or selected
                if (!isChecked) {
                    this.selectedCount -= 1;
                } else {
                    this.selectedCount += 1;
                }

                // notify
                messages.get(selectedIndex).setSelected(isChecked);
                messageAdapter.notifyItemChanged(selectedIndex);

                // change forward UI
                updateForwardUi(true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * In selection mode a tap toggles an eligible item. Otherwise a tap on a reply, type 105 or
     * 205, jumps to the quoted message.
     */
    @Override
    public void onRowSelected(int selectedIndex, RelativeLayout messageContainer) {
        try {
            if (selectionMode) {
                if (GroupChatStore.isIncomingMedia(messages.get(selectedIndex).getMessageType())) {
                    toggleMessageSelection(selectedIndex);
                }
            } else {
                if (messages.get(selectedIndex).getMessageType() == 105 ||
                        messages.get(selectedIndex).getMessageType() == 205) {
                    scrollToMessageAndHighlight(messages.get(selectedIndex));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the item's selected flag and keeps selectedCount in step, then redraws the row and the
     * forward title.
     */
    private void toggleMessageSelection(int selectedIndex) {
        if (messages.get(selectedIndex).isSelected()) {
            this.selectedCount -= 1;
            messages.get(selectedIndex).setSelected(false);
        } else {
            messages.get(selectedIndex).setSelected(true);
            this.selectedCount += 1;
        }

        // notify adapters
        messageAdapter.notifyItemChanged(selectedIndex);

        // change forward ui
        updateForwardUi(true);
    }

    /**
     * Puts the item's text on the clipboard as plain text with the label Text Message and confirms
     * with a toast.
     */
    @Override
    public void onCopy(int selectedIndex) {
        String textMessage = messages.get(selectedIndex).getTextMessage();

        // copy to clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Text Message", textMessage);
        clipboard.setPrimaryClip(clipData);

        // notify user
        CustomToast2.makeToast(this, getString(R.string.message_copied), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoDownload(String videoUrl) {
        // create the intent
        Intent intent = new Intent(ChatRoomActivityGroup.this, DownloadVideoService.class);
        // Same as onImageDownload, but for a video through DownloadVideoService.
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", groupId);
        startService(intent);

        // increment downloading tasks
        messageRepository.incrementDownloading(groupId);

        // update status
        updateDownloadProgress();
    }

    /**
     * Types 102 and 202 are saved as images, built from the content-file path and the image field.
     * Every other type is saved as a video from the video path and the video field. Both raise the
     * download counter and refresh the banner.
     */
    @Override
    public void onSave(int selectedIndex) {
        GroupChatMessage messageItem = messages.get(selectedIndex);

        // determine message type
        if (messageItem.getMessageType() != 102 && messageItem.getMessageType() != 202) {
            String videoUrl = "https://storage.example/app-main/content-file-video/" + messageItem.getVideoMessage();

            // download the video
            Intent i = new Intent(ChatRoomActivityGroup.this, DownloadVideoService.class);
            i.putExtra("videoUrl", videoUrl);
            i.putExtra("chatType", chatType);
            i.putExtra("chatRoomId", groupId);
            startService(i);

            // increment downloading tasks
            messageRepository.incrementDownloading(groupId);

            // update status
            updateDownloadProgress();
        } else {
            String imageUrl = "https://storage.example/app-main/content-file/" + messageItem.getImageMessage();

            // download the image
            Intent i = new Intent(ChatRoomActivityGroup.this, DownloadImageService.class);
            i.putExtra("imageUrl", imageUrl);
            i.putExtra("chatType", chatType);
            i.putExtra("chatRoomId", groupId);
            startService(i);

            // increment downloading tasks
            messageRepository.incrementDownloading(groupId);

            // update the download progress
            updateDownloadProgress();
        }
    }

    /**
     * Enters forward mode. The static flag and the adapter mode are switched on, and the pressed
     * item starts selected and counted, so the title shows a count of 1 when nothing was selected
     * before.
     */
    @Override
    public void onForward(int selectedIndex) {
        // toggle state
        selectionMode = true;

        setSelectionMode(true);

        // select the message
        messages.get(selectedIndex).setSelected(true);
        this.selectedCount++;

        // change forward UI
        updateForwardUi(true);

        // notify
        messageAdapter.notifyItemChanged(selectedIndex);
    }

    // load the story of the message by its id
    @Override
    public void onStoryLoadRequested(int selectedIndex) {
        // The story id is encoded with TokenCodec before sending. The raw response body is stored
        // as the item's post picture and the row redrawn; errors are ignored.
        String storyId = messages.get(selectedIndex).getPostId();
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://api.example/app/apis/android/story/get_story_by_id.php")
                .addParam("story_id", TokenCodec.encode(storyId))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        messages.get(selectedIndex).setPostPicture(response);
                        messageAdapter.notifyItemChanged(selectedIndex);
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    /* set selection mode (action bar and message) */
    private void setSelectionMode(boolean isVisible) {
        // pass message state to adapter
        messageAdapter.setSelectionMode(isVisible);

        // The input row becomes INVISIBLE, not GONE, so it keeps its space while forwarding.
        // Leaving the mode shows the mute icon only if updateMuteIcon finds the setting.
        if (isVisible) {
            // hide picture and name
            actionBarPicture.setVisibility(View.GONE);
            actionBarName.setVisibility(View.GONE);

            // hide message input container
            messageInputContainer.setVisibility(View.INVISIBLE);

            // hide mute icon and option
            muteIcon.setVisibility(View.GONE);
            actionBarOption.setVisibility(View.GONE);

            // show forward layout
            actionBarForwardTitle.setVisibility(View.VISIBLE);
            forwardSendIcon.setVisibility(View.VISIBLE);
        } else {
            // show picture and name
            actionBarPicture.setVisibility(View.VISIBLE);
            actionBarName.setVisibility(View.VISIBLE);

            // show message input container
            messageInputContainer.setVisibility(View.VISIBLE);

            // show mute icon and option
            updateMuteIcon();
            actionBarOption.setVisibility(View.VISIBLE);

            // hide forward layout
            actionBarForwardTitle.setVisibility(View.GONE);
            forwardSendIcon.setVisibility(View.GONE);
        }
    }

    /**
     * With a count above 0 the send icon turns blue and gets its click listener; at 0 it turns
     * gray. With isWithCount the title is the forward string followed by the count, for example
     * (2); otherwise it is the forward string alone.
     */
    @SuppressLint("SetTextI18n")
    private void updateForwardUi(boolean isWithCount) {
        if (selectedCount > 0) {
            forwardSendIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_blue));
            forwardSendIcon.setOnClickListener(this::onForwardSendClick);
        } else {
            forwardSendIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_gray));
        }

        if (isWithCount) {
            actionBarForwardTitle.setText(getString(R.string.forward) + "(" + selectedCount + ")");
        } else {
            actionBarForwardTitle.setText(getString(R.string.forward));
        }
    }

    private void onForwardSendClick(View view) {
        forwardSelectedMessages();
    }

    /* check for the selected message */
    public void forwardSelectedMessages() {
        // Collects selected items newest first, rewrites each one's type to its outgoing form, and
        // records the original in originalTypes at the same position. The extra step at i = -1
        // runs once after the whole list: it opens the forward screen with the collected items,
        // then restores each original type. Nothing happens while selectedCount is 0.
        if (this.selectedCount > 0) {
            // create selection list
            ArrayList<GroupChatMessage> selectedList = new ArrayList<>();
            ArrayList<Integer> originalTypes = new ArrayList<>();

            // iterate the message to determine the selected item
            for (int i = messages.size() - 1; i >= -1; i--) {
                if (i >= 0) {
                    // Types are rewritten on the list items themselves, not on copies, and put
                    // back once the forward screen is started. 201, 205 and 105 become 101; 202
                    // becomes 102; 203 becomes 103.
                    GroupChatMessage groupChatMessage = messages.get(i);

                    // check selection state
                    if (groupChatMessage.isSelected) {
                        // get message type
                        int messageType = groupChatMessage.getMessageType();

                        // convert incoming and reply types to their outgoing form
                        if (messageType == 201) {
                            messageType = 101;
                        } else if (messageType == 202) {
                            messageType = 102;
                        } else if (messageType == 203) {
                            messageType = 103;
                        } else if (messageType == 205 || messageType == 105) {
                            messageType = 101;
                        }

                        // replace the message type
                        originalTypes.add(groupChatMessage.getMessageType());
                        groupChatMessage.setMessageType(messageType);

                        // add to the list
                        selectedList.add(groupChatMessage);
                    }
                } else {
                    // open selection list
                    openForwardScreen(selectedList);

                    // the intent has been sent, so the list items get their own types back
                    for (int j = 0; j < selectedList.size(); j++) {
                        selectedList.get(j).setMessageType(originalTypes.get(j));
                    }
                }
            }
        }
    }

    /**
     * exitSelectionMode runs before the intent is built. The listed items are the same objects, so
     * their selected flags are already cleared when startActivity runs. The list travels as the
     * messageList extra, with fromPreview set to false.
     */
    private void openForwardScreen(ArrayList<GroupChatMessage> selectedList) {
        // change selection mode
        exitSelectionMode();

        // start new activity
        Intent intent = new Intent(ChatRoomActivityGroup.this, ForwardMessageActivity.class);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", groupId);
        intent.putExtra("fromPreview", false);
        intent.putExtra("messageList", selectedList);
        startActivity(intent);
    }

    /**
     * Clears every selected flag first, then the count, the static flag and the header UI; the
     * title goes back to the forward string without a count.
     */
    private void exitSelectionMode() {
        clearSelection();

        this.selectedCount = 0;

        // set state to false
        selectionMode = false;

        // change UI
        setSelectionMode(false);
        updateForwardUi(false);
    }

    /* reload sticker tab and view pager */
    private void reloadStickers() {
        stickerTabs.removeAllTabs();
        // loadStickers refills stickerTitles, the list the pager adapter was built with, so it
        // is emptied first.
        stickerTitles.clear();
        loadStickers();
    }

    /**
     * The pending flag is cleared as soon as any response arrives, before the result is read. On
     * success the pending entry is removed, the panel hidden, and refreshGroupInfo called, whose
     * success also redraws the header; most of onCreate's joined-group setup then runs. The new
     * receiver is registered at the next onResume. A failed result, parse error or network error
     * shows an error toast.
     */
    private void acceptGroupInvitation() {
        joinProgressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/group/accept_group_invitation_script.php")
                .addParam("group_id", groupId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        joinProgressBar.setVisibility(View.GONE);
                        isPendingInvite = false;

                        try {
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.getString("result").equals("success")) {
                                // delete pending
                                groupRepository.clearPending(groupId);

                                groupRepository.onInviteSent(groupName);

                                // hide pending container
                                pendingContainer.setVisibility(View.GONE);

                                // refresh group info
                                refreshGroupInfo();

                                setupInputListeners();
                                setupStickers();
                                loadLocalMessagesDelayed();
                                createUpdateReceiver();
                            } else {
                                CustomToast2.makeToast(
                                        ChatRoomActivityGroup.this,
                                        "error",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(
                                    ChatRoomActivityGroup.this,
                                    "error",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        joinProgressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(
                                ChatRoomActivityGroup.this,
                                "error",
                                Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * On a success result the pending entry and the room setting are removed and the screen
     * finishes. Any other result or a failure shows the connection message and keeps the panel.
     */
    private void rejectGroupInvitation() {
        rejectProgressBar.setVisibility(View.VISIBLE);
        JsonRequestBuilder.create(getApplicationContext()).setUrl("https://api.example/app/apis/android/group/reject_group_invitation_script.php")
                .addParam("group_id", groupId)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        rejectProgressBar.setVisibility(View.GONE);

                        try {
                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject.getString("result").equals("success")) {
                                // delete pending
                                groupRepository.clearPending(groupId);

                                chatRepository.removeSetting(groupId, chatType);

                                // go back
                                finish();
                            } else {
                                CustomToast2.makeToast(
                                        ChatRoomActivityGroup.this,
                                        getString(R.string.unstable_connection),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomToast2.makeToast(
                                    ChatRoomActivityGroup.this,
                                    getString(R.string.unstable_connection),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        rejectProgressBar.setVisibility(View.GONE);
                        CustomToast2.makeToast(
                                ChatRoomActivityGroup.this,
                                getString(R.string.unstable_connection),
                                Toast.LENGTH_LONG).show();
                    }
                }).send();
    }

    /**
     * Puts the three extras that onCreate reads. A caller can add SHARED_TEXT to prefill the
     * input.
     */
    public static Intent createChatRoomIntent(Context context, String groupId, String groupName, String groupPicture) {
        Intent intent = new Intent(context, ChatRoomActivityGroup.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_picture", groupPicture);
        return intent;
    }

    /**
     * A note becomes a system message from the factory and is appended after any date notice; the
     * list then scrolls to it and a read receipt is sent.
     */
    private void handleNoteReceived(Intent intent) {
        // collect the required data
        String textMessage = intent.getStringExtra("textMessage");

        // create item
        GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance().createSystemMessage(textMessage);

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // send the read state
        this.sendReadReceipt();
    }

    /**
     * The banner is refreshed first. The user's own voice bubble is then appended as type 108 with
     * the URL and duration from the broadcast and a played time of 0, so the countdown starts from
     * the full duration. The time stamp is the current time, not the upload's.
     */
    private void handleVoiceUploaded(Intent intent) {
        // update the progress bar
        updateVoiceUploadProgress();

        // collect the required data
        String voicePath = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setVoiceMessage(voicePath);
        groupChatMessage.setVoiceMessageDuration(voiceDuration);
        groupChatMessage.setVoiceMessagePlayedTime(0);
        groupChatMessage.setSenderId(userSession.getUserId());
        groupChatMessage.setSenderName(userSession.getDisplayName());
        groupChatMessage.setSenderPicture(userSession.getDisplayPicture());
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(108);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Same fields as handleVoiceUploaded, but with the sender from the broadcast and type 208. No
     * read receipt is sent here.
     */
    private void handleVoiceReceived(Intent intent) {
        // collect the required data
        String senderID = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture"),
                voicePath = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setVoiceMessage(voicePath);
        groupChatMessage.setVoiceMessageDuration(voiceDuration);
        groupChatMessage.setVoiceMessagePlayedTime(0);
        groupChatMessage.setSenderId(senderID);
        groupChatMessage.setSenderName(senderDisplayName);
        groupChatMessage.setSenderPicture(senderPicture);
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(208);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * File messages reuse the text, image and video fields for the file name, URL and size; the
     * user's own uploads are type 109.
     */
    private void handleFileUploaded(Intent intent) {
        // update the progress bar
        this.updateFileUploadProgress();

        // collect the required data
        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(fileName);
        groupChatMessage.setImageMessage(fileUrl);
        groupChatMessage.setVideoMessage(fileSize);
        groupChatMessage.setSenderId(userSession.getUserId());
        groupChatMessage.setSenderName(userSession.getDisplayName());
        groupChatMessage.setSenderPicture(userSession.getDisplayPicture());
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(109);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Incoming files use the same field mapping, with type 209 and the sender taken from the
     * broadcast.
     */
    private void handleFileReceived(Intent intent) {
        // collect the required data
        String senderID = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture");
        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(fileName);
        groupChatMessage.setImageMessage(fileUrl);
        groupChatMessage.setVideoMessage(fileSize);
        groupChatMessage.setSenderId(senderID);
        groupChatMessage.setSenderName(senderDisplayName);
        groupChatMessage.setSenderPicture(senderPicture);
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(209);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * The uploaded image name goes into the image field of a type 102 bubble, with the caption as
     * text. addOutgoingMessage starts no send service for 102.
     */
    private void handleImageUploaded(Intent intent) {
        // collect the required data
        String fileName = intent.getStringExtra("imageName");
        String messageText = intent.getStringExtra("message");

        // update the progress bar
        updateImageUploadProgress();

        // add the data to message
        this.addOutgoingMessage(messageText, fileName, "", "", 102);
    }

    /**
     * Type 103 bubble: the thumbnail URL goes in the image field, the video URL in the video
     * field, and the caption as text.
     */
    private void handleVideoUploaded(Intent intent) {
        // collect the required data
        String videoUrl = intent.getStringExtra("videoUrl");
        String thumbnailUrl = intent.getStringExtra("videoThumbnailUrl");
        String videoMessage = intent.getStringExtra("message");

        // update the progress bar
        updateVideoUploadProgress();

        // add the data to message
        this.addOutgoingMessage(videoMessage, thumbnailUrl, videoUrl, "", 103);
    }

    /**
     * Shared posts carry their author, id, picture and post type in the post fields. The message
     * type comes from the broadcast and defaults to 201.
     */
    private void handlePostReceived(Intent intent) {
        // collect the required data
        String textMessage = intent.getStringExtra("textMessage"),
                postUserID = intent.getStringExtra("postUserId"),
                postDisplayName = intent.getStringExtra("postDisplayName"),
                postDisplayPicture = intent.getStringExtra("postDisplayPicture"),
                postId = intent.getStringExtra("postId"),
                postPicture = intent.getStringExtra("postPicture");
        int postType = intent.getIntExtra("postType", 0);

        // message sender
        String senderID = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture");
        int messageType = intent.getIntExtra("messageType", 201);

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(textMessage);
        groupChatMessage.setImageMessage("");
        groupChatMessage.setVideoMessage("");
        groupChatMessage.setPostUserId(postUserID);
        groupChatMessage.setPostDisplayName(postDisplayName);
        groupChatMessage.setPostDisplayPicture(postDisplayPicture);
        groupChatMessage.setPostId(postId);
        groupChatMessage.setPostPicture(postPicture);
        groupChatMessage.setPostType(postType);
        groupChatMessage.setSenderId(senderID);
        groupChatMessage.setSenderName(senderDisplayName);
        groupChatMessage.setSenderPicture(senderPicture);
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(messageType);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // send the read state
        this.sendReadReceipt();
    }

    /**
     * Only the story id is carried, and the other post fields stay empty. onStoryLoadRequested can
     * later fetch the picture by this id.
     */
    private void handleStoryReceived(Intent intent) {
        // collect the required data
        String textMessage = "",
                postUserID = "",
                postDisplayName = "",
                postDisplayPicture = "",
                postId = intent.getStringExtra("storyId"),
                postPicture = "";
        int postType = 0;

        // message sender
        String senderID = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture");
        int messageType = intent.getIntExtra("messageType", 201);

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(textMessage);
        groupChatMessage.setImageMessage("");
        groupChatMessage.setVideoMessage("");
        groupChatMessage.setPostUserId(postUserID);
        groupChatMessage.setPostDisplayName(postDisplayName);
        groupChatMessage.setPostDisplayPicture(postDisplayPicture);
        groupChatMessage.setPostId(postId);
        groupChatMessage.setPostPicture(postPicture);
        groupChatMessage.setPostType(postType);
        groupChatMessage.setSenderId(senderID);
        groupChatMessage.setSenderName(senderDisplayName);
        groupChatMessage.setSenderPicture(senderPicture);
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(messageType);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // send the read state
        this.sendReadReceipt();
    }

    /**
     * A missing reply type defaults to 1001 and a missing message type to 201. The quoted fields
     * are kept, so tapping the row can find the quoted message through getMessageIndex.
     */
    private void handleReplyReceived(Intent intent) {
        // collect the required data
        String textMessage = intent.getStringExtra("textMessage"),
                repliedMessageOwner = intent.getStringExtra("repliedMessageOwner"),
                repliedMessageText = intent.getStringExtra("repliedMessageText"),
                repliedMessageImage = intent.getStringExtra("repliedMessageImage"),
                senderID = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture");
        int repliedMessageType = intent.getIntExtra("repliedMessageType", 1001),
                messageType = intent.getIntExtra("messageType", 201);

        // create item
        GroupChatMessage replyMessageItem = new GroupChatMessage();
        replyMessageItem.setTextMessage(textMessage);
        replyMessageItem.setImageMessage("");
        replyMessageItem.setVideoMessage("");
        replyMessageItem.setRepliedMessageOwner(repliedMessageOwner);
        replyMessageItem.setRepliedTextMessage(repliedMessageText);
        replyMessageItem.setRepliedMessageImage(repliedMessageImage);
        replyMessageItem.setRepliedMessageType(repliedMessageType);
        replyMessageItem.setSenderId(senderID);
        replyMessageItem.setSenderName(senderDisplayName);
        replyMessageItem.setSenderPicture(senderPicture);
        replyMessageItem.setTimeStamp(currentTimestamp());
        replyMessageItem.setMessageType(messageType);
        replyMessageItem.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(replyMessageItem);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // send the read state
        this.sendReadReceipt();
    }

    /**
     * Text, image, video and sticker content share one item; a missing messageType gives 0.
     */
    private void handleGroupMessageReceived(Intent intent) {
        // collect the required data
        String textMessage = intent.getStringExtra("textMessage"),
                imageMessage = intent.getStringExtra("imageMessage"),
                videoMessage = intent.getStringExtra("videoMessage"),
                stickerMessage = intent.getStringExtra("stickerMessage"),
                senderId = intent.getStringExtra("senderId"),
                senderDisplayName = intent.getStringExtra("senderName"),
                senderPicture = intent.getStringExtra("senderPicture");
        int messageType = intent.getIntExtra("messageType", 0);

        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(textMessage);
        groupChatMessage.setImageMessage(imageMessage);
        groupChatMessage.setVideoMessage(videoMessage);
        groupChatMessage.setStickerMessage(stickerMessage);
        groupChatMessage.setSenderId(senderId);
        groupChatMessage.setSenderName(senderDisplayName);
        groupChatMessage.setSenderPicture(senderPicture);
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(messageType);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // send the read state
        this.sendReadReceipt();
    }

    /**
     * Walks this user's own messages, those whose sender id equals the session user id, from
     * newest to oldest. It adds the reader id to each read-by list that lacks it, creating the
     * list when it is null, and stops at the first own message that already lists the reader. For
     * example, if the two newest own messages lack reader r and the third has it, two rows are
     * redrawn.
     */
    private void handleMessageRead(Intent intent) {
        // collect the required data
        String readerID = intent.getStringExtra("senderId");

        // search instance in the list
        for (int i = messages.size() - 1; i > -1; i--) {
            if (messages.get(i).getSenderId() == null ||
                    !messages.get(i).getSenderId().equals(userSession.getUserId())) continue;
            ArrayList<String> readByList = messages.get(i).getReadBy();

            if (readByList != null) {
                if (readByList.size() == 0) {
                    // add data to the list
                    readByList.add(readerID);

                    // pass the list the message
                    messages.get(i).setReadBy(readByList);

                    // notify the data change
                    messageAdapter.notifyItemChanged(i);
                } else {
                    // check availability
                    if (!containsString(readByList, readerID)) {
                        // add data to the list
                        readByList.add(readerID);

                        // pass the list the message
                        messages.get(i).setReadBy(readByList);

                        // notify the data change
                        messageAdapter.notifyItemChanged(i);
                    } else {
                        return;
                    }
                }
            } else {
                ArrayList<String> readByInstance = new ArrayList<>();
                // add data to the list
                readByInstance.add(readerID);

                // pass the list the message
                messages.get(i).setReadBy(readByInstance);

                // notify the data change
                messageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Builds the bubble from the user session and the current time with an empty read-by list,
     * appends it after any date notice, scrolls to it, and hides the empty state. Only types 101
     * and 104 start SendGroupMessageService here, with isForward false. Media types only get their
     * bubble here, because their uploads start in onActivityResult and sendFile.
     */
    private void addOutgoingMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        // create item
        GroupChatMessage groupChatMessage = new GroupChatMessage();
        groupChatMessage.setTextMessage(textMessage);
        groupChatMessage.setImageMessage(imageMessage);
        groupChatMessage.setVideoMessage(videoMessage);
        groupChatMessage.setStickerMessage(stickerMessage);
        groupChatMessage.setSenderId(userSession.getUserId());
        groupChatMessage.setSenderName(userSession.getDisplayName());
        groupChatMessage.setSenderPicture(userSession.getDisplayPicture());
        groupChatMessage.setTimeStamp(currentTimestamp());
        groupChatMessage.setMessageType(messageType);
        groupChatMessage.setReadBy(new ArrayList<>());

        // add to the list
        this.loadIncomingMessage();
        this.messages.add(groupChatMessage);

        // notify the adapter of data insertion
        if (this.messages.size() > 0) this.messageAdapter.notifyItemInserted(messages.size() - 1);

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
            blankContainer.setVisibility(View.GONE);  // hide blank container.
            lottieAnimation.cancelAnimation();
        } else {
            blankContainer.setVisibility(View.VISIBLE);  // display blank container.
            lottieAnimation.playAnimation();
        }

        // text and sticker messages are sent here, media messages are sent by their upload services
        if (messageType == 101 || messageType == 104) {
            // create intent
            Intent intent = new Intent(ChatRoomActivityGroup.this, SendGroupMessageService.class);

            // pass the message to the service
            intent.putExtra("isForward", false);
            intent.putExtra("textMessage", textMessage);
            intent.putExtra("imageMessage", imageMessage);
            intent.putExtra("videoMessage", videoMessage);
            intent.putExtra("stickerMessage", stickerMessage);
            intent.putExtra("messageType", messageType);
            intent.putExtra("chatType", chatType);
            intent.putExtra("chatRoomId", groupId);
            intent.putExtra("chatRoomName", groupName);
            intent.putExtra("chatRoomPicture", groupPicture);
            startService(intent);
        }
    }

    /**
     * Unselects every selected item and redraws only those rows.
     */
    private void clearSelection() {
        for (int i = messages.size() - 1; i > -1; i--) {
            if (messages.get(i).isSelected) {
                messages.get(i).setSelected(false);
                messageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Shows the read-by user ids of a message in a dialog.
     */
    @Override
    public void onShowReadBy(ArrayList<String> readByList) {
        MessagesReadDialog.newInstance(this)
            .setUserIds(readByList)
            .showDialog(getSupportFragmentManager());
    }
}
