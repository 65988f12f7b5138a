/*
 * Runs the screen for a one-to-one chat. It loads the room's stored messages into a list shared
 * with PrivateChatAdapter, adding a blank date row whenever a new day starts, and keeps that list
 * current from local broadcasts that are registered in onResume and dropped in onPause. Text,
 * sticker and reply messages are added to the list at once and handed to send services. Images,
 * videos, voice notes and files are first registered as upload tasks in PrivateChatManager and
 * only become rows when the matching upload broadcast arrives. The adapter and the options dialog
 * call back here with positions into that same list to select, forward, reply, delete, copy, save
 * or play messages, while the sticker, file, quick-text and progress panels are shown and hidden
 * around it.
 */
package com.daltetec.sestyc.Activities.Messaging;

import android.Manifest;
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
import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.StringPagerAdapter;

import app.ui.text.VerifiedBadge;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.PrivateChatAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatPrivateActivity;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.CallActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.DownloadImageService;
import com.daltetec.sestyc.Services.DownloadVideoService;
import com.daltetec.sestyc.Services.messaging.SendFileService;
import com.daltetec.sestyc.Services.messaging.SendImageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageDeletedService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageReadService;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateReplyMessageService;
import com.daltetec.sestyc.Services.messaging.SendVideoService;
import com.daltetec.sestyc.Services.messaging.SendVoiceService;
import com.google.android.material.tabs.TabLayout;

import app.dialog4.MessageOptionsDialog;
import app.dialog4.SendFileDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.dialog.ChatOptionsDialog;

import app.messaging.ChatFileOpener;
import app.messaging.ChatRoomStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quicktext.QuickTextAdapter;

import app.dialogs.ConfirmationSheet;

import app.sticker.StickerListFragment;

import app.util.ChatDatabaseHelper;
import app.util.CustomToast2;
import app.util.ImageLoader;
import app.util.JsonRequestBuilder;
import app.util.PermissionUtils;
import app.util.StatusBarHelper;
import app.util.TokenCodec;
import app.util.UserPrefs;

/**
 * Implements three listener interfaces so that the sticker fragment, the message adapter and the
 * message options dialog all call straight back into this screen. Every position those callbacks
 * pass is an index into the messages field, date header rows included.
 */
public class ChatRoomActivityPrivate extends AppCompatActivity implements StickerListFragment.StickerSelectListener,
        PrivateChatAdapter.PrivateChatListener, MessageOptionsDialog.MessageOptionsListener {

    ImageView actionBarBack, actionBarOption, actionBarPicture, muteIcon, verifiedBadge, actionBarForwardSend,
            chatInputFile, chatInputSticker, chatInputSend, chatInputVoice, fileInputCamera, fileInputImage, fileInputVideo, fileInputFile;
    TextView actionBarName, actionBarForwardTitle, actionVoiceCall, actionVideoCall;
    CardView fileInputContainer, replyPreviewContainer;
    RecyclerView messageRecyclerView, quickTextRecyclerView;
    LinearLayout actionBarNameContainer, messageInputContainer, callActionContainer, blankContainer, voiceRecorderContainer;
    RelativeLayout stickerInputContainer, stickerStatusContainer;
    ConstraintLayout chatContainer;
    TabLayout stickerTabLayout;
    ViewPager stickerViewPager;
    EditText chatInputMessage;
    LottieAnimationView blankAnimation;

    /**
     * Supplies the signed-in user's display name, which onReply uses when the quoted message is
     * one of this user's own outgoing types.
     */
    UserPrefs userSession;

    /**
     * This list object is handed to StringPagerAdapter in setupStickerPanel, so clearing it in
     * reloadStickers changes what the pager holds without building a new adapter.
     */
    ArrayList<String> stickerCategories;
    StringPagerAdapter stickerPagerAdapter;

    /**
     * Rebuilt by prepareRecorder after each take, because a MediaRecorder is released once a take
     * is stopped or cancelled. voiceFilePath names the cache file the next take writes to and that
     * sendVoiceMessage uploads.
     */
    MediaRecorder voiceRecorder;
    String  voiceFilePath;

    TextView voiceRecorderTimer;

    /**
     * Built in onCreate for this room. It holds the per-room image, video, voice and file upload
     * task lists and the download count that the progress updaters read, and it stores or deletes
     * local message records.
     */
    PrivateChatManager chatStorage;
    /**
     * Per-room settings store. hasSetting with privateChatType decides both the mute icon in the
     * action bar and the muted flag passed to the options dialog.
     */
    ChatRoomStore roomStorage;



    /**
     * Source of the stored messages that loadMessages copies into the list on start and after
     * every resume from pause.
     */
    ChatDatabaseHelper messageDatabase;

    /**
     * Sent with every service request and compared with the chatType extra of each broadcast, so a
     * broadcast for another chat type that carries the same room id is not applied here.
     */
    final String chatType = "private_chat";

    String userId, displayName, displayPicture;

    PrivateChatAdapter messageAdapter;
    /**
     * Final because PrivateChatAdapter keeps this exact list; it is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the live data.
     */
    final ArrayList<PrivateChatMessage> messages = new ArrayList<>();
    /**
     * Day keys that already have a header row in messages. ensureDateHeader and loadMessages
     * consult it, and loadMessages clears it first so a reload rebuilds every header.
     */
    ArrayList<String> messageDates = new ArrayList<>();

    /**
     * Set in onPause and consumed in onResume, which then rebuilds the message list and stickers.
     * The first onResume after onCreate sees false and skips that work, because onCreate already
     * schedules the first load.
     */
    boolean isResumedFromPause = false;

    /**
     * Shared with QuickTextAdapter. It is filled once from the server, and only while the chat has
     * no messages; updateQuickTextVisibility empties it as soon as any message exists.
     */
    ArrayList<String> quickTexts = new ArrayList<>();
    QuickTextAdapter quickTextAdapter;

    /**
     * Static, so every instance of this screen shares it. isInputEmpty is per screen, so each chat
     * starts with an empty input state.
     */
    public static boolean isSelectionMode;
    public boolean isInputEmpty = true;

    /**
     * Created in onCreate by createMessageReceiver, registered for every action in
     * registerReceivers during onResume, and unregistered in onPause, so it only handles
     * broadcasts while the screen is in the foreground.
     */
    BroadcastReceiver messageReceiver;

    /**
     * Static, so code outside this class can read it. It holds this screen only while it is
     * paused: onPause sets it, and onResume and onDestroy set it back to null.
     */
    public static Activity currentActivity;

    /**
     * Durations in milliseconds for the AutoTransitions built in setupInputListeners. The long one
     * runs when typing starts and the short one when the input becomes empty again.
     */
    final int transitionDurationLong = 100, transitionDurationShort = 70;

    /**
     * The x position where the press on the voice button began. onVoiceTouch cancels the take once
     * a move drifts more than 30 px from it in either direction.
     */
    float voiceTouchStartX = 0;
    /**
     * Starts at 0, meaning no gesture yet. onVoiceTouch moves it to down on press, released on
     * lift and cancelled on a sideways drag. stopVoiceRecording also marks a still-down gesture as
     * released when the sixty-second limit stops the take.
     */
    int voiceGestureState = 0;
    final int gestureStateDown = 1, gestureStateReleased = 2, gestureStateCancelled = 3;


    /**
     * recordingTimer starts out built and is set to null when it is stopped, so
     * toggleRecordingTimer creates a new one for each take, since a cancelled java.util.Timer
     * cannot schedule again. playbackTimer exists only while a voice message plays.
     */
    Timer recordingTimer = new Timer(), playbackTimer;
    /**
     * recordingSeconds counts the ticks of the current take and goes back to 0 when the timer
     * stops. playingPosition is the list index of the voice row now playing, and -1 before
     * anything has played.
     */
    int recordingSeconds = 0, playingPosition = -1;

    /**
     * isRecording is true only between a successful start and the following stop or cancel.
     * isRecorderReady is true once prepareRecorder has configured a recorder without error, and
     * onVoiceTouch ignores touches until it is.
     */
    boolean isRecording = false, isRecorderReady = false;

    /**
     * At most one player exists at a time. onVoicePlay stops and releases the previous one before
     * creating the next, and onPlaybackCompleted, onVoicePlayPause and onDestroy release it.
     */
    MediaPlayer mediaPlayer;


    /**
     * Action strings the upload services broadcast. Each must match the sender exactly, since
     * registerReceivers filters on them and the receiver compares them with equals.
     */
    final String imageUploadedAction = "ImageMessageUploaded";
    final String imageUploadFailedAction = "ImageMessageUploadFailed";
    final String videoUploadedAction = "VideoMessageUploaded";
    final String videoUploadFailedAction = "VideoMessageUploadFailed";
    final String voiceUploadedAction = "VoiceMessageUploaded";
    final String voiceUploadFailedAction = "VoiceMessageUploadFailed";

    /**
     * Incoming private-chat actions. The receiver applies each one only when its senderId or
     * chatRoomId extra and its chatType extra match this room.
     */
    final String privateVoiceReceivedAction = "privateVoiceMessageReceived";
    final String privateMessageReceivedAction = "privateMessageReceived";
    final String privatePostReceivedAction = "privatePostMessageReceived";
    final String privateFileReceivedAction = "privateFileMessageReceived";
    final String privateMessageDeletedAction = "privateMessageDeleted";
    final String privateReplyReceivedAction = "privateReplyMessageReceived";
    final String privateMessageReadAction = "privateMessageRead";

    /**
     * Group-chat actions. They are received here only to play the notification sound and never
     * change the message list.
     */
    final String groupMessageReceivedAction = "groupMessageReceived";
    final String groupReplyReceivedAction = "groupReplyMessageReceived";
    final String groupPostReceivedAction = "groupPostMessageReceived";
    final String groupInvitationAction = "groupInvitation";
    final String groupVoiceReceivedAction = "groupVoiceMessageReceived";
    final String groupFileReceivedAction = "groupFileMessageReceived";

    /**
     * Sent when a download service finishes. The receiver uses them only to refresh the download
     * counter of the matching room.
     */
    final String imageDownloadedAction = "imageDownloaded";
    final String videoDownloadedAction = "videoDownloaded";

    final String privateStoryReceivedAction = "privateStoryMessageReceived";
    final String groupStoryReceivedAction = "groupStoryMessageReceived";


    /**
     * Reply state filled by onReply and read by sendReplyText. repliedType 0 means no reply is
     * pending, which is how onSendClick chooses between a plain text and a reply.
     */
    String repliedOwner = "", repliedText = "", repliedImage = "";
    /**
     * selectedCount tracks how many rows are selected while forwarding; it turns the forward
     * button blue when above zero and is shown in the title as "(n)".
     */
    int repliedType = 0, selectedCount = 0;

    /**
     * SHARED_TEXT is set to an empty string, which setupInputListeners treats the same as no
     * shared text, so the input starts empty.
     */
    public static Intent createChatIntent(Context context, String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(context, ChatRoomActivityPrivate.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("SHARED_TEXT", "");
        return intent;
    }

    /**
     * A non-empty sharedText is put into the input by setupInputListeners with the send button
     * already shown, so the user only has to tap send.
     */
    public static Intent createChatIntentWithText(Context context, String userId, String displayName,
                                                  String displayPicture, String sharedText) {
        Intent intent = new Intent(context, ChatRoomActivityPrivate.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        intent.putExtra("SHARED_TEXT", sharedText);
        return intent;
    }

    /**
     * Tells the read-receipt service that this room's messages have been seen. It runs on resume,
     * on pause and after each incoming text, post, reply or story; any failure to start the
     * service is only printed.
     */
    private void sendReadReceipt() {
        try {
            Intent serviceIntent = new Intent(this, SendPrivateMessageReadService.class);
            serviceIntent.putExtra("chatType", chatType);
            serviceIntent.putExtra("chatRoomId", this.userId);
            startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tabs and categories are emptied before loading again, so the request's answer replaces the
     * old list instead of being added after it.
     */
    private void reloadStickers() {
        stickerTabLayout.removeAllTabs();
        stickerCategories.clear();
        loadStickers();
    }

    /**
     * The message is shown and sent by addOutgoingMessage, then also saved to local storage so
     * that a reload after a pause still lists it, and the chat list row is written with it.
     */
    private void sendTextMessage(String message) {
        // Optimistic update: show message immediately
        addOutgoingMessage(message, "", "", "", 101);

        PrivateChatMessage chatMessage = MessageBuilder.create()
                .setFlagged(false)
                .createFullMessage(message, "", "", "", 101);
        chatStorage.sendMediaNotification("", chatMessage);
    }

    /**
     * Appends a row for a message sent by this user, with a fresh timestamp and unread status, and
     * scrolls to it. Image and video uploads also end up here once their broadcast arrives, so
     * only the types listed below are passed on to the send service.
     */
    private void addOutgoingMessage(String textMessage, String imageMessage, String videoMessage,
                                    String stickerMessage, int messageType) {
        // Called before the add, so that on the first message of a new day the header row sits
        // above it rather than below.
        ensureDateHeader();

        PrivateChatMessage outgoingMessage = new PrivateChatMessage();
        outgoingMessage.setTextMessage(textMessage);
        outgoingMessage.setImageMessage(imageMessage);
        outgoingMessage.setVideoMessage(videoMessage);
        outgoingMessage.setStickerMessage(stickerMessage);
        // currentTimestamp gives year, month, day, hour and minute as one 12-digit string;
        // loadMessages reads its first 8 digits as the day of a stored row.
        outgoingMessage.setTimeStamp(currentTimestamp());
        outgoingMessage.setMessageType(messageType);
        outgoingMessage.setReadStatus(false);
        messages.add(outgoingMessage);

        // The list was just added to, so this notifies the new last row and re-checks quick texts,
        // which disappear as soon as one message exists.
        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        // The empty-chat animation is stopped and hidden once the list has rows; the else branch
        // only runs if the RecyclerView has no layout manager.
        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() != 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
            blankContainer.setVisibility(View.GONE);
            blankAnimation.cancelAnimation();
        } else {
            blankContainer.setVisibility(View.VISIBLE);
            blankAnimation.playAnimation();
        }

        // Only text and sticker messages are sent from here
        if (messageType == 101 || messageType == 104) {
            // Image (102) and video (103) rows come here only after their upload has already
            // finished, so they are shown without starting the send service again.
            Intent serviceIntent = new Intent(this, SendPrivateMessageService.class);
            serviceIntent.putExtra("chatRoomId", this.userId);
            serviceIntent.putExtra("textMessage", textMessage);
            serviceIntent.putExtra("isForward", false);
            serviceIntent.putExtra("imageMessage", imageMessage);
            serviceIntent.putExtra("videoMessage", videoMessage);
            serviceIntent.putExtra("stickerMessage", stickerMessage);
            serviceIntent.putExtra("messageType", messageType);
            startService(serviceIntent);
        }
    }

    /**
     * Turns a received private text broadcast into a row. Text, image, video and sticker fields
     * come from the extras, the type defaults to 101 if missing, and the time is this device's
     * current time, not the sender's.
     */
    private void handlePrivateMessage(Intent intent) {
        ensureDateHeader();

        PrivateChatMessage incomingMessage = new PrivateChatMessage();
        incomingMessage.setTextMessage(intent.getStringExtra("textMessage"));
        incomingMessage.setImageMessage(intent.getStringExtra("imageMessage"));
        incomingMessage.setVideoMessage(intent.getStringExtra("videoMessage"));
        incomingMessage.setStickerMessage(intent.getStringExtra("stickerMessage"));
        incomingMessage.setTimeStamp(currentTimestamp());
        incomingMessage.setMessageType(intent.getIntExtra("messageType", 101));
        incomingMessage.setReadStatus(false);
        messages.add(incomingMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        // The message is already on screen, so the sender is told straight away that it was read.
        sendReadReceipt();
    }

    /**
     * Turns a shared-post broadcast into a row that keeps the post owner, post id, picture and
     * post type; the message type defaults to 207 and the post type to 101 when the extras are
     * missing.
     */
    private void handlePostMessage(Intent intent) {
        ensureDateHeader();

        PrivateChatMessage postMessage = new PrivateChatMessage();
        postMessage.setTextMessage(intent.getStringExtra("textMessage"));
        postMessage.setImageMessage("");
        postMessage.setVideoMessage("");
        postMessage.setPostUserId(intent.getStringExtra("postUserId"));
        postMessage.setPostDisplayName(intent.getStringExtra("postDisplayName"));
        postMessage.setPostDisplayPicture(intent.getStringExtra("postDisplayPicture"));
        postMessage.setPostId(intent.getStringExtra("postId"));
        postMessage.setPostPicture(intent.getStringExtra("postPicture"));
        postMessage.setPostType(intent.getIntExtra("postType", 101));
        postMessage.setTimeStamp(currentTimestamp());
        postMessage.setMessageType(intent.getIntExtra("messageType", 207));
        postMessage.setReadStatus(false);
        messages.add(postMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Turns a received reply into a row that keeps the quoted owner, text, image and quoted type,
     * with defaults of 1001 for the quoted type and 205 for the message.
     */
    private void handleReplyMessage(Intent intent) {
        ensureDateHeader();

        PrivateChatMessage replyMessage = new PrivateChatMessage();
        replyMessage.setTextMessage(intent.getStringExtra("textMessage"));
        replyMessage.setImageMessage("");
        replyMessage.setVideoMessage("");
        replyMessage.setRepliedMessageOwner(intent.getStringExtra("repliedMessageOwner"));
        replyMessage.setRepliedTextMessage(intent.getStringExtra("repliedMessageText"));
        replyMessage.setRepliedMessageImage(intent.getStringExtra("repliedMessageImage"));
        replyMessage.setRepliedMessageType(intent.getIntExtra("repliedMessageType", 1001));
        replyMessage.setTimeStamp(currentTimestamp());
        replyMessage.setMessageType(intent.getIntExtra("messageType", 205));
        replyMessage.setReadStatus(false);
        messages.add(replyMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Adds a received voice note as type 208 with its played time at 0, meaning not started.
     * Unlike the text handlers it sends no read receipt.
     */
    private void handleVoiceReceived(Intent intent) {
        ensureDateHeader();

        String voiceUrl = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        PrivateChatMessage voiceMessage = new PrivateChatMessage();
        voiceMessage.setVoiceMessage(voiceUrl);
        voiceMessage.setVoiceMessageDuration(voiceDuration);
        voiceMessage.setVoiceMessagePlayedTime(0);
        voiceMessage.setTimeStamp(currentTimestamp());
        voiceMessage.setMessageType(208);
        voiceMessage.setReadStatus(false);
        messages.add(voiceMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Runs when this user's voice upload finishes. The counter is refreshed first, then the note
     * is added as the outgoing voice type 108 with the URL and duration the service reported.
     */
    private void handleVoiceUploaded(Intent intent) {
        ensureDateHeader();

        updateVoiceUploadProgress();

        String voiceUrl = intent.getStringExtra("voiceUrl");
        int voiceDuration = intent.getIntExtra("voiceMessageDuration", 0);

        PrivateChatMessage voiceMessage = new PrivateChatMessage();
        voiceMessage.setVoiceMessage(voiceUrl);
        voiceMessage.setVoiceMessageDuration(voiceDuration);
        voiceMessage.setVoiceMessagePlayedTime(0);
        voiceMessage.setTimeStamp(currentTimestamp());
        voiceMessage.setMessageType(108);
        voiceMessage.setReadStatus(false);
        messages.add(voiceMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * File rows reuse the message fields: the file name goes in the text slot, the URL in the
     * image slot and the size in the video slot. Received files get type 209.
     */
    private void handleFileMessage(Intent intent) {
        ensureDateHeader();

        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        PrivateChatMessage fileMessage = new PrivateChatMessage();
        fileMessage.setTextMessage(fileName);
        fileMessage.setImageMessage(fileUrl);
        fileMessage.setVideoMessage(fileSize);
        fileMessage.setTimeStamp(currentTimestamp());
        fileMessage.setMessageType(209);
        fileMessage.setReadStatus(false);
        messages.add(fileMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Leaves forward mode in this order: unselect every row, zero the count, clear the static
     * flag, restore the normal action bar and input, and reset the title to plain "Forward".
     */
    private void exitForwardMode() {
        clearSelection();
        selectedCount = 0;
        isSelectionMode = false;
        setSelectionMode(false);
        updateForwardState(false);
    }

    /**
     * Each call builds a new MediaPlayer that releases itself when playback ends. The receiver
     * uses this sound for messages that belong to other chats.
     */
    private void playReceiveSound() {
        MediaPlayer player = MediaPlayer.create(this, R.raw.sestyc_notification_sound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Same self-releasing pattern with a different sound; the receiver plays it for messages that
     * arrive in this open room.
     */
    private void playSentSound() {
        MediaPlayer player = MediaPlayer.create(this, R.raw.sestyc_realtime_message_sound);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Counterpart of handleFileMessage for this user's finished upload: it refreshes the file
     * counter and adds the row as the outgoing file type 109 with the same field reuse.
     */
    private void handleFileUploaded(Intent intent) {
        ensureDateHeader();

        updateFileUploadProgress();

        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        PrivateChatMessage fileMessage = new PrivateChatMessage();
        fileMessage.setTextMessage(fileName);
        fileMessage.setImageMessage(fileUrl);
        fileMessage.setVideoMessage(fileSize);
        fileMessage.setTimeStamp(currentTimestamp());
        fileMessage.setMessageType(109);
        fileMessage.setReadStatus(false);
        messages.add(fileMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    /**
     * The task is registered in chatStorage before the service starts, so
     * updateVoiceUploadProgress already counts it and shows the uploading banner. The row itself
     * is added later by handleVoiceUploaded.
     */
    private void sendVoiceMessage(String filePath) {
        String taskCode = this.chatStorage.createVoiceTaskCode(userId);
        this.chatStorage.addVoiceTask(taskCode, userId);
        Intent uploadIntent = new Intent(this, SendVoiceService.class);
        uploadIntent.putExtra("taskCode", taskCode);
        uploadIntent.putExtra("chatType", chatType);
        uploadIntent.putExtra("chatRoomId", userId);
        uploadIntent.putExtra("chatRoomName", displayName);
        uploadIntent.putExtra("chatRoomPicture", displayPicture);
        uploadIntent.putExtra("voice_file_path", filePath);
        startService(uploadIntent);

        updateVoiceUploadProgress();
    }

    /**
     * Forward mode is left before the forward screen opens, so the chat is back to normal when the
     * user returns.
     */
    private void openForwardActivity(ArrayList<PrivateChatMessage> messageList) {
        exitForwardMode();
        Intent forwardIntent = new Intent(this, ForwardMessageActivity.class);
        forwardIntent.putExtra("chatType", chatType);
        forwardIntent.putExtra("chatRoomId", this.userId);
        forwardIntent.putExtra("fromPreview", false);
        forwardIntent.putExtra("messageList", messageList);
        startActivity(forwardIntent);
    }

    /**
     * Adds a blank message carrying the day key when currentTimestamp falls on a day not yet in
     * messageDates; MessageBuilder decides what counts as a new day. Calling it twice on the same
     * day adds only one header.
     */
    private void ensureDateHeader() {
        if (MessageBuilder.isNewDay(currentTimestamp(), messageDates)) {
            String date = MessageBuilder.dateKey(currentTimestamp());
            PrivateChatMessage dateMessage = MessageBuilder.create().createBlankMessage(date);
            messageDates.add(date);
            messages.add(dateMessage);
        }
    }

    private void onForwardSendClick(View view) {
        forwardSelectedMessages();
    }

    /**
     * Scrolls to the row that a reply quotes and marks it through setSelectedPosition. 800 ms
     * later highlightMessage calls the adapter's clearSelection for that row.
     */
    private void scrollAndHighlightMessage(PrivateChatMessage targetMessage) {
        int index = this.findMessageIndex(targetMessage);

        messageRecyclerView.scrollToPosition(index);
        this.messageAdapter.setSelectedPosition(index);

        new Handler(Looper.getMainLooper()).postDelayed(() -> this.highlightMessage(index), 800);
    }

    /**
     * Drops the released recorder and its path, then builds a fresh recorder with a new
     * timestamped file name so the next take does not overwrite the one just sent.
     */
    private void resetRecorder() {
        voiceFilePath = null;
        voiceRecorder = null;
        prepareRecorder();
    }

    /**
     * Uses one receiver for every action, with a separate filter per action, so onReceive must
     * tell them apart by intent.getAction. A single unregisterReceiver call in onPause removes all
     * of them.
     */
    private void registerReceivers() {
        // Upload progress
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(imageUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(imageUploadFailedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(videoUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(videoUploadFailedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(voiceUploadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(voiceUploadFailedAction));


        // Incoming messages
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateVoiceReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateMessageReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateReplyReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privatePostReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateMessageDeletedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateMessageReadAction));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupMessageReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupPostReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupReplyReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupInvitationAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupVoiceReceivedAction));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(imageDownloadedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(videoDownloadedAction));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("FILE_UPLOADED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("FILE_UPLOAD_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateFileReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupFileReceivedAction));

        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(privateStoryReceivedAction));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(groupStoryReceivedAction));
    }

    /**
     * Quick texts show only when the chat has no messages, the server list has entries and the
     * input is empty. For example, three loaded texts in an empty chat are shown, and typing one
     * letter hides them.
     */
    private void updateQuickTextVisibility() {
        // May run before setupQuickTexts has looked the view up, for example from the TextWatcher
        // while the shared text is being set, so it looks the view up itself.
        if (quickTextRecyclerView == null)
            quickTextRecyclerView = findViewById(R.id.quickTextRecyclerView);

        boolean shouldShow = messages.size() == 0 && quickTexts.size() > 0 && chatInputMessage.getText().toString().length() == 0;
        quickTextRecyclerView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);

        // Once the chat has a message the texts are dropped for good on this screen, because
        // loadQuickTexts fetches only when the list is empty.
        if (messages.size() > 0) quickTexts.clear();
    }

    /**
     * Runs from the delayed post in scrollAndHighlightMessage and asks the adapter to clear the
     * selection at that row.
     */
    private void highlightMessage(int position) {
        this.messageAdapter.clearSelection(position);
    }

    /**
     * Registered as the completion listener in onVoicePlay. It releases the player, puts the row's
     * played time back to 0 so it shows as not started, and stops the countdown timer.
     */
    private void onPlaybackCompleted(int index, MediaPlayer player) {
        mediaPlayer.release();
        mediaPlayer = null;

        messages.get(index).setVoiceMessagePlayedTime(0);
        messageAdapter.notifyItemChanged(index);
        updateQuickTextVisibility();

        playbackTimer.cancel();
    }

    /**
     * Builds the reply with type 105 from the pending reply fields, stores it, shows it under a
     * date header if needed, then sends the same fields to the reply service.
     */
    private void sendReplyText(String message) {
        PrivateChatMessage replyMessage = MessageBuilder.create()
                .createReplyMessage(message, repliedOwner, repliedText, repliedImage, repliedType, 105);
        chatStorage.sendSharedContentNotification("", replyMessage);

        ensureDateHeader();
        messages.add(replyMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        Intent replyServiceIntent = new Intent(this, SendPrivateReplyMessageService.class);
        replyServiceIntent.putExtra("chatRoomId", this.userId);
        replyServiceIntent.putExtra("textMessage", message);
        replyServiceIntent.putExtra("repliedMessageOwner", repliedOwner);
        replyServiceIntent.putExtra("repliedMessageText", repliedText);
        replyServiceIntent.putExtra("repliedMessageImage", repliedImage);
        replyServiceIntent.putExtra("repliedMessageType", repliedType);
        replyServiceIntent.putExtra("messageType", 105);
        startService(replyServiceIntent);

        // Resets repliedType to 0, so the next tap on send goes out as a plain text unless onReply
        // runs again.
        clearReplyPreview();
    }

    /**
     * Dismisses the reply preview and forgets the quoted message; the text already typed stays in
     * the input.
     */
    public void cancelReply(View view) {
        clearReplyPreview();
    }

    /**
     * Registers a file upload task before starting SendFileService, so the file banner counts it
     * at once. The row is added later by handleFileUploaded.
     */
    private void sendFileFromUri(Uri fileUri, Uri previewUri) {
        String taskCode = chatStorage.createFileTaskCode(this.userId);
        chatStorage.addFileTask(taskCode, this.userId);
        startService(SendFileService.createIntent(
                getApplicationContext(), taskCode, chatType, fileUri, userId, displayName, displayPicture));
        updateFileUploadProgress();
    }

    /**
     * Hides the empty-state text, then flips the spinner: shown if it was hidden, hidden if it was
     * shown.
     */
    final void toggleStickerLoading() {
        ProgressBar loadingBar = findViewById(R.id.sticker_loading);
        TextView emptyView = findViewById(R.id.sticker_empty);

        emptyView.setVisibility(View.GONE);
        if (loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner and flips the empty-state title and message together, so the two always
     * share one visibility.
     */
    final void showStickerEmpty() {
        TextView emptyView = findViewById(R.id.sticker_empty);
        TextView emptyMessage = findViewById(R.id.sticker_empty_message);
        ProgressBar loadingBar = findViewById(R.id.sticker_loading);

        loadingBar.setVisibility(View.GONE);
        if (emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Targets the last index; with an empty list that index is -1 and any exception is caught and
     * printed.
     */
    private void scrollToLatest() {
        try {
            messageRecyclerView.smoothScrollToPosition(messages.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delayed 100 ms so the scroll runs after the touch on the input has been handled.
     */
    private void scrollToLatestDelayed() {
        new Handler().postDelayed(this::scrollToLatest, 100);
    }

    /**
     * Asks for confirmation, then asks the server to delete this room. Only after the server
     * answers does it drop the room setting, clear the local chat and reopen the screen empty.
     * Server errors are ignored.
     */
    final void showDeleteChatDialog() {
        try {
            ConfirmationSheet.create(getApplicationContext(),  getString(R.string.delete_chat_message_confirmation))
                    .setTitle(true, getString(R.string.delete_chat_title_confirmation))
                    .setPositiveText(getString(R.string.delete))
                    .setCancelText(getString(R.string.cancel))
                    .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.primary_blue))
                    .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.background_transparent_border_blue_radius_50dp))
                    .setListener(new ConfirmationSheet.ConfirmationListener() {
                        @Override
                        public void onConfirmed() {
                            JsonRequestBuilder
                                    .create(getApplicationContext())
                                    .setUrl("https://chatapp.example/apis/android/messaging_private/delete_private_chat.php")
                                    .addParam("room_id", userId)
                                    .setListener(new JsonRequestBuilder.ResponseListener() {
                                        @SuppressLint("NotifyDataSetChanged")
                                        @Override
                                        public void onSuccess(Context context, String response) {
                                            try {
                                                // A second manager is built here with only a context
                                                // and the room id, separate from chatStorage, and it
                                                // clears the stored messages of this room.
                                                PrivateChatManager privateChatDatabaseHelper = new PrivateChatManager(getApplicationContext(),userId);
                                                roomStorage.removeSetting(userId, chatType);
                                                privateChatDatabaseHelper.clearChat(userId);
                                                // Reopening the screen gives a fresh activity that
                                                // loads the now empty store, instead of clearing the
                                                // in-memory list here.
                                                reopenChat();
                                            } catch (RuntimeException e) {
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
     * Starts a new copy of this chat with no animation and finishes the current one, so the user
     * sees the chat reload in place.
     */
    private void reopenChat() {
        Intent chatIntent = createChatIntent(ChatRoomActivityPrivate.this, userId, displayName, displayPicture);
        startActivity(chatIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A one-character input is sent only if that character is not a space; input of any other
     * length is sent as typed. A pending reply makes it a reply, and the input is cleared
     * afterwards.
     */
    private void onSendClick(View view) {
        String inputText = chatInputMessage.getText().toString();
        if (inputText.length() == 1) {
            if (!String.valueOf(inputText.charAt(0)).equals(" ")) {
                if (repliedType != 0) {
                    sendReplyText(inputText);
                } else {
                    sendTextMessage(inputText);
                }
                chatInputMessage.setText("");
            }
        } else {
            if (repliedType != 0) {
                sendReplyText(inputText);
            } else {
                sendTextMessage(inputText);
            }
            chatInputMessage.setText("");
        }
    }

    /**
     * The keyboard is hidden first and the sticker panel toggles 100 ms later, after the hide
     * request.
     */
    private void onStickerButtonClick(View view) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        new Handler().postDelayed(this::toggleStickerPanel, 100);
    }

    /**
     * With at least one row selected, the forward button turns blue and gets its click listener;
     * updateText true shows the count, for example "Forward (3)".
     */
    @SuppressLint("SetTextI18n")
    private void updateForwardState(boolean updateText) {
        if (selectedCount > 0) {
            actionBarForwardSend.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_blue));
            actionBarForwardSend.setOnClickListener(this::onForwardSendClick);
        } else {
            actionBarForwardSend.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.finish_gray));
        }
        if (updateText) {
            actionBarForwardTitle.setText(getString(R.string.forward) + " (" + selectedCount + ")");
        } else {
            actionBarForwardTitle.setText(getString(R.string.forward));
        }
    }

    /**
     * Touching the input closes both panels and scrolls to the newest message. Returning false
     * lets the text field still handle the touch for focus and cursor.
     */
    private boolean onInputTouch(View view, MotionEvent event) {
        hideInputPanels();
        scrollToLatestDelayed();
        return false;
    }

    /**
     * Searches from the newest row back for one whose text and image equal the quoted text and
     * image of the given reply, and returns the first hit. Rows with a null text or image are
     * skipped.
     */
    private int findMessageIndex(PrivateChatMessage message) {
        String messageText = message.getRepliedTextMessage(), imageUrl = message.getRepliedMessageImage();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getTextMessage() != null && messages.get(i).getImageMessage() != null) {
                if (messages.get(i).getTextMessage().equals(messageText) && messages.get(i).getImageMessage().equals(imageUrl)) {
                    return i;
                }
            }
        }
        // When no row matches, the last row is used, so the scroll still lands somewhere valid.
        return messages.size() - 1;
    }

    /**
     * Flips one row's selection and moves selectedCount by one in the same direction, so the count
     * always matches the flags changed here.
     */
    private void toggleMessageSelection(int position) {
        if (messages.get(position).isSelected()) {
            selectedCount--;
            messages.get(position).setSelected(false);
        } else {
            messages.get(position).setSelected(true);
            selectedCount++;
        }
        messageAdapter.notifyItemChanged(position);
        updateQuickTextVisibility();
        updateForwardState(true);
    }

    /**
     * The file panel is always closed first, so at most one of the two panels is open.
     */
    private void toggleStickerPanel() {
        fileInputContainer.setVisibility(View.GONE);
        if (stickerInputContainer.getVisibility() == View.GONE)
            stickerInputContainer.setVisibility(View.VISIBLE);
        else
            stickerInputContainer.setVisibility(View.GONE);
    }

    /**
     * Back closes one layer at a time: forward mode first, then the sticker panel, then the file
     * panel, and only then the screen itself.
     */
    private void handleBack() {
        if (isSelectionMode) {
            exitForwardMode();
        } else if (stickerInputContainer.getVisibility() == View.VISIBLE) {
            stickerInputContainer.setVisibility(View.GONE);
        } else if (fileInputContainer.getVisibility() == View.VISIBLE) {
            fileInputContainer.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Shows the sticker status area, hides the pager and turns on the spinner, then requests the
     * purchased stickers. StickerLoadListener handles the answer.
     */
    private void
    loadStickers() {
        visibilityToggle();
        stickerViewPager.setVisibility(View.GONE);
        toggleStickerLoading();
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://chatapp.example/apis/global/shop/get_purchased_sticker_script.php")
                .setListener(new StickerLoadListener(ChatRoomActivityPrivate.this))
                .send();
    }

    private void visibilityToggle() {
        stickerStatusContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its parameter name, true fades out the voice button and then fades in send, and
     * false does the reverse. Each button is made GONE or VISIBLE only when its animation ends, so
     * both are never visible at once.
     */
    private void animateSendVoiceSwitch(boolean showVoice) {
        Animation inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.beat_in),
                outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.beat_out);
        if (showVoice) {
            chatInputVoice.startAnimation(outAnim);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chatInputVoice.setVisibility(View.GONE);
                    chatInputSend.startAnimation(inAnim);
                    inAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            chatInputSend.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            chatInputSend.startAnimation(outAnim);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chatInputSend.setVisibility(View.GONE);
                    chatInputVoice.startAnimation(inAnim);
                    inAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            chatInputVoice.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * The keyboard is hidden first and the file panel toggles 100 ms later, after the hide
     * request.
     */
    private void onFileButtonClick(View view) {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        new Handler().postDelayed(this::toggleFilePanel, 100);
    }

    private void openShop(View view) {
        startActivity(new Intent(ChatRoomActivityPrivate.this, SestycShopActivity.class));
    }

    /**
     * Closes both attachment panels. Used when the input is touched, when text is typed and when a
     * shared text is put in.
     */
    private void hideInputPanels() {
        fileInputContainer.setVisibility(View.GONE);
        stickerInputContainer.setVisibility(View.GONE);
    }

    /**
     * The sticker panel is always closed first, so at most one of the two panels is open.
     */
    private void toggleFilePanel() {
        stickerInputContainer.setVisibility(View.GONE);
        if (fileInputContainer.getVisibility() == View.GONE) {
            fileInputContainer.setVisibility(View.VISIBLE);
        } else {
            fileInputContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the delete service to delete the message on the other side. The position is sent as its
     * distance from the end of the list, and the original type is sent as a string.
     */
    private void sendDeleteRequest(int position, PrivateChatMessage message, int messageType) {
        Intent deleteIntent = new Intent(this, SendPrivateMessageDeletedService.class);
        deleteIntent.putExtra("chatType", chatType);
        deleteIntent.putExtra("chatRoomId", this.userId);
        // For example, position 17 in a list of 20 is sent as "3"; handleMessageDeleted on the
        // other side subtracts it from its own list size.
        deleteIntent.putExtra("deletedMessageIndex", String.valueOf(messages.size() - position));
        deleteIntent.putExtra("deletedTextMessage", message.getTextMessage());
        deleteIntent.putExtra("deletedImageMessage", message.getImageMessage());
        deleteIntent.putExtra("deletedVideoMessage", message.getVideoMessage());
        deleteIntent.putExtra("deletedMessageType", String.valueOf(messageType));
        startService(deleteIntent);
    }

    /**
     * Opens the chat partner's detail screen without animation, passing the same id, name and
     * picture this screen was started with.
     */
    private void openProfileFromName(View view) {
        Intent profileIntent = new Intent(this, DetailChatPrivateActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        profileIntent.putExtra("user_id", this.userId);
        profileIntent.putExtra("display_name", this.displayName);
        profileIntent.putExtra("display_picture", this.displayPicture);
        startActivity(profileIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * Walks the whole list and updates only rows that were selected; selectedCount is left for the
     * caller to reset.
     */
    private void clearSelection() {
        for (int i = messages.size() - 1; i > -1; i--) {
            if (messages.get(i).isSelected) {
                messages.get(i).setSelected(false);
                messageAdapter.notifyItemChanged(i);
                updateQuickTextVisibility();
            }
        }
    }

    /**
     * Shows the mute icon when roomStorage holds a setting for this user under the private chat
     * type.
     */
    final void updateMuteIcon() {
        if (roomStorage.hasSetting(userId, ChatRoomStore.privateChatType))
            muteIcon.setVisibility(View.VISIBLE);
        else
            muteIcon.setVisibility(View.GONE);
    }

    /**
     * Same detail screen as openProfileFromName, opened from a tap on the picture.
     */
    private void openProfileFromPicture(View view) {
        Intent profileIntent = new Intent(this, DetailChatPrivateActivity.class);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        profileIntent.putExtra("user_id", this.userId);
        profileIntent.putExtra("display_name", this.displayName);
        profileIntent.putExtra("display_picture", this.displayPicture);
        startActivity(profileIntent);
        overridePendingTransition(0, 0);
    }

    /**
     * prepare and start are called here, on the recorder prepareRecorder configured. If either
     * fails the take is cancelled, so the panel is hidden and a fresh recorder is built.
     */
    private void startVoiceRecording() {
        try {
            voiceRecorderContainer.setVisibility(View.VISIBLE);
            voiceRecorder.prepare();
            voiceRecorder.start();
            isRecording = true;
            toggleRecordingTimer(true);
        } catch (IOException e) {
            e.printStackTrace();
            cancelVoiceRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            cancelVoiceRecording();
        }
    }

    /**
     * Ends a take normally. It hides the recorder panel, stops and releases the recorder, sends
     * the file and prepares a new recorder. It does nothing to the recorder if no take is running.
     */
    private void stopVoiceRecording() {
        voiceRecorderContainer.setVisibility(View.GONE);
        // Covers the stop from the sixty-second timer while the finger is still down, so the later
        // ACTION_UP does not stop the take a second time.
        if (voiceGestureState == gestureStateDown) {
            voiceGestureState = gestureStateReleased;
        }
        if (isRecording) {
            isRecording = false;
            try {
                voiceRecorder.stop();
                voiceRecorder.release();
                toggleRecordingTimer(false);
                sendVoiceMessage(voiceFilePath);
                resetRecorder();
            } catch (RuntimeException e) {
                voiceRecorder.release();
                toggleRecordingTimer(false);
                resetRecorder();
                CustomToast2
                        .makeToast(ChatRoomActivityPrivate.this, getString(R.string.hold_to_record), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Discards a take. Nothing is uploaded, the timer is reset and a fresh recorder is built. A
     * cancel toast is shown in every case.
     */
    private void cancelVoiceRecording() {
        voiceRecorderContainer.setVisibility(View.GONE);
        CustomToast2
                .makeToast(ChatRoomActivityPrivate.this, getString(R.string.cancel_voice_record), Toast.LENGTH_LONG)
                .show();
        if (isRecording) {
            isRecording = false;
            try {
                voiceRecorder.stop();
                voiceRecorder.release();
            } catch (RuntimeException e) {
                CustomToast2
                        .makeToast(ChatRoomActivityPrivate.this, getString(R.string.hold_to_record), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // A configured recorder that never started is only released.
            voiceRecorder.release();
        }
        toggleRecordingTimer(false);
        resetRecorder();
    }

    private Transition createTransition(int length) {
        return new AutoTransition().setDuration(length);
    }

    /**
     * Wires the input row: attachment and sticker buttons, send, the shared-text prefill, touch
     * and text listeners, then the voice recorder and quick texts.
     */
    private void setupInputListeners() {
        chatInputFile.setOnClickListener(this::onFileButtonClick);
        fileInputCamera.setOnClickListener(this::openCamera);
        fileInputImage.setOnClickListener(this::openImagePicker);
        fileInputVideo.setOnClickListener(this::openVideoPicker);
        fileInputFile.setOnClickListener(this::openFilePicker);
        chatInputSticker.setOnClickListener(this::onStickerButtonClick);
        chatInputSend.setOnClickListener(this::onSendClick);

        // A non-empty shared text fills the input and shows send directly, without the send/voice
        // animation.
        String sharedText = getIntent().getStringExtra("SHARED_TEXT");
        if (sharedText != null && !sharedText.isEmpty()) {
            chatInputMessage.setText(sharedText);
            chatInputSend.setVisibility(View.VISIBLE);
            chatInputVoice.setVisibility(View.GONE);
            hideInputPanels();
        }

        chatInputMessage.setOnTouchListener(this::onInputTouch);

        Transition longTransition = createTransition(transitionDurationLong);
        Transition shortTransition = createTransition(transitionDurationShort);
        chatInputMessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateQuickTextVisibility();
                if (s.toString().length() > 0) {
                    // isInputEmpty makes the switch to send run only once per empty-to-text
                    // change, not on every keystroke.
                    if (isInputEmpty) {
                        chatInputFile.setVisibility(View.GONE);
                        // No layout transition runs when the only text is a single newline.
                        if (!chatInputMessage.getText().toString().equals("\n"))
                            TransitionManager.beginDelayedTransition(chatContainer, longTransition);
                        if (chatInputSend.getVisibility() == View.GONE) {
                            animateSendVoiceSwitch(true);
                        }
                        isInputEmpty = false;
                    }
                    hideInputPanels();

                    // Typing "p " (any case) clears the input and sends "PING!!!" as a text
                    // message with its storage record, then hides the keyboard.
                    if (s.toString().equalsIgnoreCase("p ")) {
                        // Setting the text to empty calls this watcher again with an empty string,
                        // which runs the else branch and brings back the file and voice buttons.
                        chatInputMessage.setText("");
                        addOutgoingMessage("PING!!!", "", "", "", 101);

                        PrivateChatMessage chatMessage = MessageBuilder.create()
                                .setFlagged(false)
                                .createFullMessage("PING!!!", "", "", "", 101);
                        chatStorage.sendMediaNotification("", chatMessage);

                        View focusedView = getCurrentFocus();
                        if (focusedView != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        }
                    }
                } else {
                    // Text became empty, so the file button returns with the short transition and
                    // the voice button replaces send.
                    TransitionManager.beginDelayedTransition(chatContainer, shortTransition);
                    chatInputFile.setVisibility(View.VISIBLE);
                    animateSendVoiceSwitch(false);
                    isInputEmpty = true;
                }
            }
        });
        // Recorder and quick-text setup run after the listeners, so quick texts can read the
        // input's current text.
        setupVoiceRecorder();
        setupQuickTexts();
    }

    /**
     * Shows the download banner while chatStorage counts downloads for this room: "downloading
     * file" for one, the count with the plural label for more, and hidden at 0.
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.downloadingProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage3);
        if (chatStorage.getDownloadCount(userId) > 0) {
            progressContainer.setVisibility(View.VISIBLE);
            if (chatStorage.getDownloadCount(userId) == 1)
                progressText.setText(getString(R.string.downloading_file));
            else
                progressText.setText(getString(R.string.downloading) + " " + chatStorage.getDownloadCount(userId) + " " + getString(R.string.files_holder));
        } else {
            progressContainer.setVisibility(View.GONE);
            progressText.setText("");
        }
    }

    /**
     * A null task list leaves the banner as it is. One task uses the singular label and two or
     * more the plural, for example "Uploading 2" with the plural file label.
     */
    @SuppressLint("SetTextI18n")
    private void updateFileUploadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.uploadingFileProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage5);

        // The list is fetched again to take its size, so the count is whatever chatStorage holds
        // at that moment.
        if (chatStorage.getFileTasks(userId) != null) {
            int count = chatStorage.getFileTasks(userId).size();
            if (count > 0) {
                if (count == 1)
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.file_holder));
                else
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.files_holder));
                if (progressContainer.getVisibility() != View.VISIBLE)
                    progressContainer.setVisibility(View.VISIBLE);
            } else {
                if (progressContainer.getVisibility() == View.VISIBLE)
                    progressContainer.setVisibility(View.GONE);
                progressText.setText("");
            }
        }
    }

    /**
     * Same banner logic as the file counter, over this room's image upload tasks.
     */
    @SuppressLint("SetTextI18n")
    private void updateImageUploadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.uploadingProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage);

        if (chatStorage.getImageTasks(userId) != null) {
            int count = chatStorage.getImageTasks(userId).size();
            if (count > 0) {
                if (count == 1)
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.image_holder));
                else
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.images_holder));
                if (progressContainer.getVisibility() != View.VISIBLE)
                    progressContainer.setVisibility(View.VISIBLE);
            } else {
                if (progressContainer.getVisibility() == View.VISIBLE)
                    progressContainer.setVisibility(View.GONE);
                progressText.setText("");
            }
        }
    }

    /**
     * Same banner logic over this room's video upload tasks.
     */
    @SuppressLint("SetTextI18n")
    private void updateVideoUploadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.uploadingVideoProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage2);

        if (chatStorage.getVideoTasks(this.userId) != null) {
            int count = chatStorage.getVideoTasks(this.userId).size();
            if (count > 0) {
                if (count == 1)
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.video_holder));
                else
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.videos_holder));
                if (progressContainer.getVisibility() != View.VISIBLE)
                    progressContainer.setVisibility(View.VISIBLE);
            } else {
                if (progressContainer.getVisibility() == View.VISIBLE) progressContainer.setVisibility(View.GONE);
                progressText.setText("");
            }
        }
    }

    /**
     * Same banner logic over this room's voice upload tasks; it runs when a voice upload starts,
     * finishes or fails.
     */
    @SuppressLint("SetTextI18n")
    private void updateVoiceUploadProgress() {
        RelativeLayout progressContainer = findViewById(R.id.uploadingVoiceProgressContainer);
        TextView progressText = findViewById(R.id.progressBarMessage4);

        if (chatStorage.getVoiceTasks(this.userId) != null) {
            int count = chatStorage.getVoiceTasks(this.userId).size();
            if (count > 0) {
                if (count == 1)
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.voice_holder));
                else
                    progressText.setText(getString(R.string.uploading) + " " + count + " " + getString(R.string.voices_holder));
                if (progressContainer.getVisibility() != View.VISIBLE)
                    progressContainer.setVisibility(View.VISIBLE);
            } else {
                if (progressContainer.getVisibility() == View.VISIBLE) progressContainer.setVisibility(View.GONE);
                progressText.setText("");
            }
        }
    }

    /**
     * From Android 11 (API 30) the chooser opens without a storage permission check; older
     * versions need READ_EXTERNAL_STORAGE first and only ask for it when it is missing. The result
     * comes back with request code 104.
     */
    private void openFilePicker(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent filePickerIntent = new Intent();
            filePickerIntent.setType("*/*");
            filePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(filePickerIntent, getString(R.string.select_file)), 104);
        } else {
            if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent filePickerIntent = new Intent();
                filePickerIntent.setType("*/*");
                filePickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(filePickerIntent, getString(R.string.select_file)), 104);
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
        }
        // The file panel closes whether the chooser opened or a permission was requested.
        fileInputContainer.setVisibility(View.GONE);
    }

    /**
     * Runs when this room's image upload finishes. It refreshes the counter, then shows the image
     * as outgoing type 102 with the caption the user typed in the preview.
     */
    private void handleImageUploaded(Intent intent) {
        String imageName = intent.getStringExtra("imageName");
        String textMessage = intent.getStringExtra("message");
        updateImageUploadProgress();
        addOutgoingMessage(textMessage, imageName, "", "", 102);
    }

    /**
     * The thumbnail URL goes in the image slot and the video URL in the video slot, with the
     * caption as text, under outgoing type 103.
     */
    private void handleVideoUploaded(Intent intent) {
        String videoUrl = intent.getStringExtra("videoUrl");
        String thumbnailUrl = intent.getStringExtra("videoThumbnailUrl");
        String textMessage = intent.getStringExtra("message");
        updateVideoUploadProgress();
        addOutgoingMessage(textMessage, thumbnailUrl, videoUrl, "", 103);
    }

    /**
     * A single receiver dispatches on the action string. Room-specific actions are applied only
     * when the extras name this room and this chat type; other rooms' messages only play a sound.
     */
    private void createMessageReceiver() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {

                    if (intent.getAction().equals(privateMessageReceivedAction)) {
                        // The private actions identify the room by the senderId extra, while the
                        // upload, download, voice and file actions below use chatRoomId.
                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handlePrivateMessage(intent);
                            markMessagesRead();
                            playSentSound();
                        } else {
                            // A message for another chat only plays the notification sound and
                            // leaves this list unchanged.
                            playReceiveSound();
                        }
                    } else if (intent.getAction().equals(privateMessageDeletedAction)) {

                        // Deletions from the partner mark the matching row as deleted and re-mark
                        // outgoing rows as read.
                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handleMessageDeleted(intent);
                            markMessagesRead();
                        }

                    } else if (intent.getAction().equals(privateReplyReceivedAction)) {

                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handleReplyMessage(intent);
                            markMessagesRead();
                            playSentSound();
                        } else {
                            playReceiveSound();
                        }

                    } else if (intent.getAction().equals(privatePostReceivedAction)) {

                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handlePostMessage(intent);
                            markMessagesRead();
                            playSentSound();
                        } else {
                            playReceiveSound();
                        }

                    } else if (intent.getAction().equals(privateStoryReceivedAction)) {

                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handleStoryMessage(intent);
                            markMessagesRead();
                            playSentSound();
                        } else {
                            playReceiveSound();
                        }

                    } else if (intent.getAction().equals(privateMessageReadAction)) {
                        // The partner has read the chat, so every outgoing row back to the last
                        // one already read is marked read.
                        if (intent.getStringExtra("senderId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            markMessagesRead();
                        }
                    } else if (intent.getAction().equals(groupMessageReceivedAction) ||
                            intent.getAction().equals(groupPostReceivedAction)||
                            intent.getAction().equals(groupReplyReceivedAction)||
                            intent.getAction().equals(groupInvitationAction)||
                            intent.getAction().equals(groupVoiceReceivedAction)||
                            intent.getAction().equals(groupFileReceivedAction)||
                            intent.getAction().equals(groupStoryReceivedAction)) {
                        // Group traffic only plays the notification sound while this private chat
                        // is open.
                        playReceiveSound();
                    } else if (intent.getAction().equals(imageDownloadedAction) ||
                            intent.getAction().equals(videoDownloadedAction)) {

                        // A finished download only refreshes the counter; the service is expected
                        // to have changed the stored count.
                        if (intent.getStringExtra("chatRoomId").equals(userId) && intent.getStringExtra("chatType").equals(chatType)) {
                            updateDownloadProgress();
                        }

                    } else if (intent.getAction().equals(imageUploadedAction)) {

                        if (intent.getStringExtra("chatRoomId").equals(userId) &&
                                intent.getStringExtra("chatType").equals(chatType)) {
                            handleImageUploaded(intent);
                        }

                    } else if (intent.getAction().equals(imageUploadFailedAction)) {
                        // A failed image upload adds no row; refreshing the counter shows the
                        // tasks chatStorage still holds.
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                updateImageUploadProgress();
                            }
                        }

                    } else if (intent.getAction().equals(videoUploadedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                handleVideoUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals(videoUploadFailedAction)) {

                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                updateVideoUploadProgress();
                            }
                        }

                    } else if (intent.getAction().equals(voiceUploadedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                handleVoiceUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals(voiceUploadFailedAction)) {

                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                updateVoiceUploadProgress();
                            }
                        }

                    } else if (intent.getAction().equals(privateVoiceReceivedAction)) {
                        // Voice and file broadcasts check chatType first, so a matching chat type
                        // in another room plays the sound, and a different chat type plays
                        // nothing.
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                handleVoiceReceived(intent);
                                playSentSound();
                            } else {
                                playReceiveSound();
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOADED")) {
                        // These two actions are plain string literals rather than fields, so they
                        // must match the file service's broadcasts exactly.
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                handleFileUploaded(intent);
                            }
                        }
                    } else if (intent.getAction().equals("FILE_UPLOAD_FAILED")) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                updateFileUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals(privateFileReceivedAction)) {
                        if (intent.getStringExtra("chatType").equals(chatType)) {
                            if (intent.getStringExtra("chatRoomId").equals(userId)) {
                                handleFileMessage(intent);
                                playSentSound();
                            } else {
                                playReceiveSound();
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * A story message (2010) carries only the story id. Its picture is fetched later through
     * onRetryMessage.
     */
    private void handleStoryMessage(Intent intent) {
        ensureDateHeader();

        PrivateChatMessage storyMessage = new PrivateChatMessage();
        storyMessage.setTextMessage("");
        storyMessage.setImageMessage("");
        storyMessage.setVideoMessage("");
        storyMessage.setPostUserId("");
        storyMessage.setPostDisplayName("");
        storyMessage.setPostDisplayPicture("");
        // Only the story id is kept, in the post id slot; the other post fields start empty and
        // the type is 0.
        storyMessage.setPostId(intent.getStringExtra("storyId"));
        storyMessage.setPostPicture("");
        storyMessage.setPostType(0);
        storyMessage.setTimeStamp(currentTimestamp());
        storyMessage.setMessageType(2010);
        storyMessage.setReadStatus(false);
        messages.add(storyMessage);

        if (messages.size() > 0) {
            messageAdapter.notifyItemInserted(messages.size() - 1);
            updateQuickTextVisibility();
        }

        if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
            messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Appends every stored row for this room to messages, with a date header before the first row
     * of each day. Callers clear messages first, since this method only appends; scrollToEnd is
     * true only for the first load from onCreate.
     */
    private void loadMessages(boolean scrollToEnd) {
        try {
            messageDates.clear();

            ArrayList<PrivateChatMessage> dbList = messageDatabase.getPrivateMessages(userId, false);
            for (int i = 0; i < dbList.size(); i++) {

                // Stored timestamps use the 12-digit form from currentTimestamp, so the first 8
                // characters are the day; a shorter timestamp would throw and end the load in the
                // catch below.
                if (MessageBuilder.isNewDay(dbList.get(i).getTimeStamp().substring(0, 8), messageDates)) {
                    String date = MessageBuilder.dateKey(dbList.get(i).getTimeStamp().substring(0, 8));
                    PrivateChatMessage dateMessage = MessageBuilder.create().createBlankMessage(date);
                    messages.add(dateMessage);
                    messageDates.add(date);
                }

                messages.add(dbList.get(i));
            }
            // The whole list is refreshed at once because rows and headers were added in bulk.
            messageAdapter.notifyDataSetChanged();
            if (scrollToEnd) {
                if (messageRecyclerView.getLayoutManager() != null && messageAdapter.getItemCount() > 0) {
                    messageRecyclerView.getLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
                    blankContainer.setVisibility(View.GONE);
                    blankAnimation.cancelAnimation();
                } else {
                    blankContainer.setVisibility(View.VISIBLE);
                    blankAnimation.playAnimation();
                }
            }

            updateQuickTextVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading waits 200 ms; onResume clears the list and notifies before calling this, so the
     * empty state shows until the reload fills it.
     */
    private void loadMessagesDelayed(boolean scrollToEnd) {
        new Handler().postDelayed(() -> loadMessages(scrollToEnd), 200);
    }

    /**
     * Finds the row the partner deleted and turns it into type 206. The list can differ slightly
     * between devices, so the reported index is only a starting point for a short search.
     */
    private void handleMessageDeleted(Intent intent) {
        String deletedMessageIndex = intent.getStringExtra("deletedMessageIndex");
        String deletedTextMessage = intent.getStringExtra("deletedTextMessage");
        String deletedImageMessage = intent.getStringExtra("deletedImageMessage");
        String deletedVideoMessage = intent.getStringExtra("deletedVideoMessage");
        int deletedMessageType = intent.getIntExtra("deletedMessageType", 0);

        // Look for the deleted message within up to five positions around the reported index
        int index = messages.size() - Integer.parseInt(deletedMessageIndex);
        // For example, with 20 rows and index "3": index = 17, remaining = 3, maxAfter = 20 - 17 -
        // 1 = 2 and maxBefore = 5, so startIndex = 19, endVal = 12 and rows 19 down to 13 are
        // checked.
        int remaining = messages.size() - index;
        int maxBefore = 5;
        int maxAfter = remaining <= 5 ? messages.size() - index - 1 : 5;

        // Near the start of the list the search is cut short. For example, index 2 gives maxBefore
        // = 2 and endVal = 0, so the loop stops before row 0.
        if (index <= 5)
            maxBefore = index;

        int startIndex = index + maxAfter;
        int endVal = index - maxBefore;

        // A row matches only when type, text, image and video all equal the reported values; the
        // first match from the top of the window wins.
        for (int i = startIndex; i > endVal; i--) {
            if (messages.get(i).getMessageType() == deletedMessageType) {
                if (messages.get(i).getTextMessage().equals(deletedTextMessage)) {
                    if (messages.get(i).getImageMessage().equals(deletedImageMessage)) {
                        if (messages.get(i).getVideoMessage().equals(deletedVideoMessage)) {
                            // 206 marks a row deleted by the partner, apart from 106, which
                            // onDelete uses for this user's own deletes.
                            messages.get(i).setMessageType(206);
                            messageAdapter.notifyItemChanged(i);
                            updateQuickTextVisibility();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a confirmation sheet whose positive action is handled by BlockConfirmListener with a
     * manager built from the application context only.
     */
    final void showBlockDialog() {
        PrivateChatManager database = new PrivateChatManager(getApplicationContext());

        // The partner's name is wrapped in a font tag with a blue color before being joined to the
        // block title.
        String name = "<font color= #2E80EB >" + displayName + "</font>";
        ConfirmationSheet.create(getApplicationContext(), getString(R.string.user_block_dialog_description))
                .setTitle(true, getString(R.string.other_profile_option_block) + " " + name)
                .setCancelTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.primary_blue))
                .setCancelBackground(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.background_transparent_border_blue_radius_50dp))
                .setPositiveText(getString(R.string.other_profile_option_block))
                .setListener(new BlockConfirmListener(this, database))
                .show(getSupportFragmentManager());
    }

    /**
     * Finds the recorder panel and timer, builds the first recorder and makes the voice button
     * record while held. It runs again after the microphone permission is granted.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupVoiceRecorder() {
        voiceRecorderContainer = findViewById(R.id.voice_recorder_container);
        voiceRecorderTimer = findViewById(R.id.voice_recorder_timer);

        prepareRecorder();

        chatInputVoice.setOnTouchListener(this::onVoiceTouch);
    }

    /**
     * The adapter writes a tapped quick text into the input, which sets off the TextWatcher just
     * like typing it.
     */
    private void setupQuickTexts() {
        quickTextAdapter = new QuickTextAdapter(quickTexts, new QuickTextAdapter.QuickTextListener() {
            @Override
            public void onTextSelected(String text) {
                chatInputMessage.setText(text);
            }
        });
        quickTextRecyclerView = findViewById(R.id.quickTextRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        quickTextRecyclerView.setLayoutManager(layoutManager);
        quickTextRecyclerView.setItemAnimator(new DefaultItemAnimator());
        quickTextRecyclerView.setAdapter(quickTextAdapter);
        loadQuickTexts();
    }

    /**
     * Without an external cache directory it returns at once and leaves isRecorderReady as it was.
     * Otherwise it builds a recorder with a new file path and sets the flag from whether
     * configuring worked.
     */
    private void prepareRecorder() {
        if (getExternalCacheDir() == null) return;

        isRecorderReady = false;

        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        voiceFilePath = getExternalCacheDir().getAbsolutePath();
        // For example, a take started at 14:05:09 on a given day becomes the year, month and day
        // digits, then "140509", then the partner's id and ".3gp", all in the cache directory.
        voiceFilePath = voiceFilePath + "/" + sdf.format(timestamp) + userId + ".3gp";

        try {
            voiceRecorder = new MediaRecorder();
            // The calls follow MediaRecorder's required order, audio source then output format
            // then encoder and file; prepare and start come later in startVoiceRecording.
            voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            voiceRecorder.setOutputFile(voiceFilePath);
            isRecorderReady = true;
        } catch (RuntimeException e) {
            isRecorderReady = false;
        }
    }

    /**
     * true starts a tick every second after a one-second delay; false stops it, resets the count
     * and clears the label. The ticks run on a timer thread and post their UI work to the main
     * thread.
     */
    @SuppressLint("SetTextI18n")
    private void toggleRecordingTimer(boolean action) {
        if (action) {
            // A cancelled Timer cannot schedule again, so a new one is made whenever the previous
            // was stopped.
            if (recordingTimer == null) recordingTimer = new Timer();
            recordingTimer.scheduleAtFixedRate(new TimerTask() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        // The sixtieth tick ends the take through stopVoiceRecording, so a take
                        // lasts at most 60 seconds. Below 10 the label pads with a zero: 7 shows
                        // "0:07", 42 shows "0:42".
                        if (++recordingSeconds == 60) {
                            stopVoiceRecording();
                        } else {
                            if (recordingSeconds < 10)
                                voiceRecorderTimer.setText("0:0" + recordingSeconds);
                            else
                                voiceRecorderTimer.setText("0:" + recordingSeconds);
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            recordingSeconds = 0;
            if (recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }
            voiceRecorderTimer.setText("");
        }
    }

    /**
     * Fetches quick texts only while the chat is empty. The list is picked by the app's lang
     * string resource, with "id" choosing chat_id and any other value chat_eng.
     */
    private void loadQuickTexts() {
        if (messages.size() > 0) return;
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://chatapp.example/apis/public/get_quick_text.php")
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            JSONArray quickText;
                            // A bad or missing JSON key is printed and leaves the list as it was;
                            // visibility is still re-checked after success or error.
                            if (!getString(R.string.lang).equals("id")) {
                                quickText = jsonObj.getJSONArray("chat_eng");
                            } else {
                                quickText = jsonObj.getJSONArray("chat_id");
                            }

                            for (int i = 0; i < quickText.length(); i++) {
                                quickTexts.add(quickText.getString(i));
                            }

                            quickTextAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        updateQuickTextVisibility();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                        updateQuickTextVisibility();
                    }
                })
                .send();
    }

    /**
     * Sizes the sticker panel, builds the pager on the shared category list and starts the first
     * sticker load.
     */
    private void setupStickerPanel() {
        TextView shopView = findViewById(R.id.shop_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // The panel height is about half the screen minus 100 px; for example, a 2000 px tall
        // screen gives (2000 - 100) / 2 = 950 px.
        findViewById(R.id.stickerInputContainer).getLayoutParams().height = (height - 100) / 2;

        stickerTabLayout = findViewById(R.id.sticker_tab);
        stickerStatusContainer = findViewById(R.id.sticker_status_container);
        stickerCategories = new ArrayList<>();
        stickerViewPager = findViewById(R.id.sticker_view_pager);

        stickerPagerAdapter = new StringPagerAdapter(getSupportFragmentManager(), stickerCategories);
        stickerViewPager.setAdapter(stickerPagerAdapter);

        loadStickers();
        shopView.setOnClickListener(this::openShop);
    }

    /**
     * From Android 13 (API 33) the picker needs READ_MEDIA_IMAGES, before that
     * READ_EXTERNAL_STORAGE. The picked image comes back with request code 102.
     */
    private void openImagePicker(View view) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (PermissionUtils.hasPermission(this, permission)) {

            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 102);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{permission});
        }

        fileInputContainer.setVisibility(View.GONE);
    }

    /**
     * Same as the image picker with READ_MEDIA_VIDEO on Android 13 and later; the picked video
     * comes back with request code 103.
     */
    private void openVideoPicker(View view) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (PermissionUtils.hasPermission(this, permission)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 103);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{permission});
        }
        fileInputContainer.setVisibility(View.GONE);
    }

    /**
     * Opens the in-app camera with task 1. Its result under request code 101 says whether a photo
     * or a video was taken.
     */
    private void openCamera(View view) {
        Intent intent = new Intent(ChatRoomActivityPrivate.this, SestycCustomCamera.class);
        intent.putExtra("task", 1);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        fileInputContainer.setVisibility(View.GONE);
    }

    /**
     * messageAdapter must already exist, because it is attached to the RecyclerView at the end of
     * this method; onCreate builds it first.
     */
    private void bindViews() {
        actionBarBack = findViewById(R.id.actionBarBack);
        actionBarOption = findViewById(R.id.actionBarOption);
        actionBarPicture = findViewById(R.id.actionBarPicture);
        actionBarNameContainer = findViewById(R.id.actionBarNameContainer);
        muteIcon = findViewById(R.id.muteIcon);
        verifiedBadge = findViewById(R.id.verifiedBadge);
        actionBarName = findViewById(R.id.actionBarName);
        actionBarForwardTitle = findViewById(R.id.actionBarForwardTitle);
        actionBarForwardSend = findViewById(R.id.actionBarForwardSend);
        chatInputFile = findViewById(R.id.chatInputFile);
        chatInputSticker = findViewById(R.id.chatInputSticker);
        chatInputSend = findViewById(R.id.chatInputSend);
        chatInputVoice = findViewById(R.id.chatInputVoice);
        chatInputMessage = findViewById(R.id.chatInputMessage);
        fileInputContainer = findViewById(R.id.fileInputContainer);
        fileInputCamera = findViewById(R.id.fileInputCamera);
        fileInputImage = findViewById(R.id.fileInputImage);
        fileInputVideo = findViewById(R.id.fileInputVideo);
        fileInputFile = findViewById(R.id.fileInputFile);
        messageRecyclerView = findViewById(R.id.recyclerView);
        stickerInputContainer = findViewById(R.id.stickerInputContainer);
        replyPreviewContainer = findViewById(R.id.reply_preview_container);
        messageInputContainer = findViewById(R.id.messageInputContainer);
        callActionContainer = findViewById(R.id.callActionContainer);
        blankContainer = findViewById(R.id.blankContainer);
        actionVoiceCall = findViewById(R.id.actionVoiceCall);
        actionVideoCall = findViewById(R.id.actionVideoCall);
        actionVoiceCall.setOnClickListener(view -> startCall("voiceCall"));
        actionVideoCall.setOnClickListener(view -> startCall("videoCall"));
        blankAnimation = findViewById(R.id.lottieAnimationView);
        chatContainer = findViewById(R.id.chatContainer);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageRecyclerView.setLayoutManager(layoutManager);
        messageRecyclerView.setItemAnimator(new DefaultItemAnimator());
        messageRecyclerView.setAdapter(messageAdapter);
    }

    /**
     * Starts the call screen as caller with "voiceCall" or "videoCall" and hides the call buttons
     * behind it.
     */
    private void startCall(String callType) {
        Intent startCallIntent = new Intent(ChatRoomActivityPrivate.this, CallActivity.class);
        startCallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startCallIntent.putExtra("userId", userId);
        startCallIntent.putExtra("displayName", displayName);
        startCallIntent.putExtra("displayPicture", displayPicture);
        startCallIntent.putExtra("callType", callType);
        startCallIntent.putExtra("isCaller", true);
        startActivity(startCallIntent);

        callActionContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the action bar with the partner's name and picture, using the default image when there
     * is no picture name. It also checks the verified badge, shows the mute state and wires the
     * clicks.
     */
    private void setupActionBar() {
        actionBarName.setText(displayName);

        if (displayPicture.length() > 0) {
            ImageLoader
                    .with(this)
                    .setUrl("https://media.example/main/compressed-display-picture/" + displayPicture)
                    .setPlaceholder(R.drawable.loading_image)
                    .into(actionBarPicture);
        } else {
            actionBarPicture.setImageResource(R.drawable.default_profile);
        }

        VerifiedBadge
                .create(getApplicationContext(), userId, verifiedBadge)
                .check();

        actionBarName.setOnClickListener(this::openProfileFromName);

        updateMuteIcon();

        actionBarPicture.setOnClickListener(this::openProfileFromPicture);
        actionBarBack.setOnClickListener(this::handleBackClick);
        actionBarOption.setOnClickListener(this::showChatOptions);
    }

    /**
     * The options dialog is told whether this room is muted using the same roomStorage check as
     * the mute icon.
     */
    private void showChatOptions(View view) {
        ChatOptionsDialog
                .newInstance(this)
                .setGroup(false)
                .setMuted(roomStorage.hasSetting(userId, ChatRoomStore.privateChatType))
                .setListener(new PrivateChatOptionsListener(this))
                .showDialog(getSupportFragmentManager());
    }

    private void handleBackClick(View view) {
        handleBack();
    }

    /**
     * Builds a 12-digit year, month, day, hour, minute string in the device's time zone; for
     * example 14:05 on a given day ends in "1405" after its 8 date digits.
     */
    private String currentTimestamp() {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        return dateFormat.format(timestamp) + monthFormat.format(timestamp) + dayFormat.format(timestamp) +
                hourFormat.format(timestamp) + minuteFormat.format(timestamp);
    }

    /**
     * Drives hold-to-record. Press starts a take, lift sends it, and a sideways drag of more than
     * 30 px cancels it. Returning true claims the touch so the button keeps getting the move and
     * up events.
     */
    private boolean onVoiceTouch(View view, MotionEvent event) {
        // Without the microphone permission it asks for it with request code 301 and records
        // nothing; onRequestPermissionsResult rebuilds the recorder once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 301);
            return true;
        }

        if (isRecorderReady) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    voiceTouchStartX = event.getX();
                    voiceGestureState = gestureStateDown;
                    startVoiceRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift after a cancel, or after the sixty-second limit already sent the
                    // take, does nothing.
                    if (voiceGestureState != gestureStateCancelled && voiceGestureState != gestureStateReleased) {
                        voiceGestureState = gestureStateReleased;
                        stopVoiceRecording();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    String.valueOf("moving: (" + event.getX() + ", " + event.getY() + ")");
                    if (voiceGestureState != gestureStateCancelled) {
                        // For example, a press at x = 100 is cancelled by a move to x = 131 or x =
                        // 69, but a move to 125 keeps recording.
                        if ((event.getX() > voiceTouchStartX) && (event.getX() - voiceTouchStartX > 30)) {
                            voiceGestureState = gestureStateCancelled;
                            cancelVoiceRecording();
                        } else if ((event.getX() < voiceTouchStartX) && (voiceTouchStartX - event.getX() > 30)) {
                            voiceGestureState = gestureStateCancelled;
                            cancelVoiceRecording();
                        }
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Handles only request code 301, the microphone request from onVoiceTouch. A grant rebuilds
     * the recorder and listener; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 301) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                voiceFilePath = null;
                voiceRecorder = null;
                setupVoiceRecorder();
            } else {
                CustomToast2.showToast(getApplicationContext(), getString(R.string.permission_record_audio_denny));
            }
        }
    }

    /**
     * Hides the preview and resets every reply field, so no later send carries the old quote.
     */
    private void clearReplyPreview() {
        replyPreviewContainer.setVisibility(View.GONE);
        this.repliedOwner = "";
        this.repliedText = "";
        this.repliedImage = "";
        this.repliedType = 0;
    }

    /**
     * Shows what is being replied to. 1001 hides the media area, 1002 shows the image without a
     * video icon, and any other type shows the image with the video icon.
     */
    private void bindReplyPreview() {
        RelativeLayout mediaPreview = findViewById(R.id.reply_media_preview);
        ImageView mediaImage = findViewById(R.id.reply_media_image);
        ImageView mediaVideoIcon = findViewById(R.id.reply_media_video);
        TextView ownerText = findViewById(R.id.replied_owner);
        TextView repliedTextView = findViewById(R.id.replied_text);

        replyPreviewContainer.setVisibility(View.VISIBLE);
        if (repliedType == 1001) {
            mediaPreview.setVisibility(View.GONE);
        } else if (repliedType == 1002) {
            mediaPreview.setVisibility(View.VISIBLE);
            ImageLoader
                    .with(this)
                    .setUrl("https://media.example/main/content-file/" + repliedImage)
                    .into(mediaImage);
            mediaVideoIcon.setVisibility(View.GONE);
        } else {
            mediaPreview.setVisibility(View.VISIBLE);
            mediaVideoIcon.setVisibility(View.VISIBLE);
            ImageLoader
                    .with(this)
                    .setUrl("https://media.example/main/content-file/" + repliedImage)
                    .into(mediaImage);
        }

        ownerText.setText(repliedOwner);
        // An empty quoted text hides its line, leaving only the owner and any media.
        if (repliedText.length() == 0) {
            repliedTextView.setVisibility(View.GONE);
        } else {
            repliedTextView.setVisibility(View.VISIBLE);
            repliedTextView.setText(repliedText);
        }
    }

    /**
     * Chains picker results into the preview screen and preview results into upload services.
     * Camera and gallery results open the preview with 201 for images or 202 for videos, and
     * results under 201 or 202 start the matching upload with the caption typed there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The camera returns "format"; anything other than "image" is treated as a
                    // video and read from video_path.
                    if (data.getStringExtra("format").equals("image")) {
                        String imagePath = data.getStringExtra("image_path");
                        Intent previewIntent = new Intent(this, ChatSendFileActivity.class);
                        previewIntent.putExtra("format", "IMAGE");
                        previewIntent.putExtra("file_path", imagePath);
                        startActivityForResult(previewIntent, 201);
                    } else {
                        String videoPath = data.getStringExtra("video_path");
                        Intent previewIntent = new Intent(this, ChatSendFileActivity.class);
                        previewIntent.putExtra("format", "VIDEO");
                        previewIntent.putExtra("file_path", videoPath);
                        startActivityForResult(previewIntent, 202);
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    // The path is resolved twice, once to test for null and once to use it, so the
                    // content query runs twice. A null path opens no preview.
                    if (resolveImagePath(selectedImageUri) != null) {
                        String imagePath = resolveImagePath(selectedImageUri);
                        Intent previewIntent = new Intent(this, ChatSendFileActivity.class);
                        previewIntent.putExtra("format", "IMAGE");
                        previewIntent.putExtra("file_path", imagePath);
                        startActivityForResult(previewIntent, 201);
                    }
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedVideoUri = data.getData();
                    if (resolveVideoPath(selectedVideoUri) != null) {
                        String videoPath = resolveVideoPath(selectedVideoUri);
                        Intent previewIntent = new Intent(this, ChatSendFileActivity.class);
                        previewIntent.putExtra("format", "VIDEO");
                        previewIntent.putExtra("file_path", videoPath);
                        startActivityForResult(previewIntent, 202);
                    }
                }
            }
        } else if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedFileUri = data.getData();
                    // The chosen file is confirmed in a dialog first; its callback sends the
                    // original URI and passes the dialog's URI as the preview.
                    Dialog sendFileDialog = new SendFileDialog(ChatRoomActivityPrivate.this, selectedFileUri, confirmedFileUri -> {
                        sendFileFromUri(selectedFileUri, confirmedFileUri);
                    });

                    if (sendFileDialog.getWindow() != null) {
                        sendFileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        sendFileDialog.show();
                    }
                }
            }
        }


        // A separate if from the chain above, so results from the preview screen are handled here.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String textMessage = data.getStringExtra("message");
                // The image task is registered before the service starts so the banner counts it;
                // the row appears when the upload broadcast comes back.
                String taskCode = this.chatStorage.createImageTaskCode(this.userId);
                this.chatStorage.addImageTask(taskCode, this.userId);

                Intent uploadIntent = new Intent(this, SendImageService.class);
                uploadIntent.putExtra("taskCode", taskCode);

                uploadIntent.putExtra("chatType", chatType);
                uploadIntent.putExtra("chatRoomId", userId);
                uploadIntent.putExtra("chatRoomName", displayName);
                uploadIntent.putExtra("imageUri", data.getStringExtra("file_path"));

                uploadIntent.putExtra("chatRoomPicture", displayPicture);
                uploadIntent.putExtra("message", textMessage);
                startService(uploadIntent);

                updateImageUploadProgress();
            }
        } else if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String textMessage = data.getStringExtra("message");
                String taskCode = this.chatStorage.createVideoTaskCode(this.userId);
                this.chatStorage.addVideoTask(taskCode, this.userId);

                Intent uploadIntent = new Intent(this, SendVideoService.class);
                uploadIntent.putExtra("taskCode", taskCode);
                uploadIntent.putExtra("chatType", chatType);
                uploadIntent.putExtra("chatRoomId", userId);
                uploadIntent.putExtra("chatRoomName", displayName);
                uploadIntent.putExtra("chatRoomPicture", displayPicture);
                uploadIntent.putExtra("message", textMessage);
                uploadIntent.putExtra("videoUri", data.getStringExtra("file_path"));
                startService(uploadIntent);

                updateVideoUploadProgress();
            }
        }
    }

    /**
     * Walks from the newest row back and marks outgoing rows read. It stops at the first outgoing
     * row already read and treats everything older as read, so each call only touches the newest
     * stretch.
     */
    private void markMessagesRead() {
        for (int i = messages.size() - 1; i > -1; i--) {
            if (messages.get(i).getMessageType() == 101 ||
                    messages.get(i).getMessageType() == 102 ||
                    messages.get(i).getMessageType() == 103 ||
                    messages.get(i).getMessageType() == 104 ||
                    messages.get(i).getMessageType() == 107 ||
                    messages.get(i).getMessageType() == 105 ||
                    messages.get(i).getMessageType() == 108 ||
                    messages.get(i).getMessageType() == 109) {
                if (messages.get(i).getReadStatus()) {
                    break;
                }

                messages.get(i).setReadStatus(true);
                messageAdapter.notifyItemChanged(i);
                updateQuickTextVisibility();
            }

        }
    }

    /**
     * Starts the image download, counts it in chatStorage for this room and shows the download
     * banner at once.
     */
    @Override
    public void onImageDownload(String imageUrl) {
        Intent downloadIntent = new Intent(this, DownloadImageService.class);
        downloadIntent.putExtra("imageUrl", imageUrl);
        downloadIntent.putExtra("chatType", chatType);
        downloadIntent.putExtra("chatRoomId", userId);
        startService(downloadIntent);
        chatStorage.addDownload(userId);
        updateDownloadProgress();
    }

    /**
     * Stops the player only if it is playing, then resets the given row to not started; another
     * row that was playing is not reset here.
     */
    @Override
    public void onVoicePlayPause(int position) {
        if (mediaPlayer != null && playbackTimer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                playbackTimer.cancel();
                playbackTimer = null;
            }
        }

        messages.get(position).setVoiceMessagePlayedTime(0);
        messageAdapter.notifyItemChanged(position);
        updateQuickTextVisibility();
    }

    /**
     * Plays a voice file and counts down its label once per second. A voice note that is already
     * playing is stopped and its row reset first, so only one plays at a time.
     */
    @Override
    public void onVoicePlay(int position, String voiceFileLocation) {
        if (mediaPlayer != null && playbackTimer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                playbackTimer.cancel();
                playbackTimer = null;

                messages.get(playingPosition).setVoiceMessagePlayedTime(0);
                messageAdapter.notifyItemChanged(playingPosition);
                updateQuickTextVisibility();
            }
        }

        // playingPosition is set before prepare, so it names this row even if preparing fails and
        // no timer starts.
        playingPosition = position;
        mediaPlayer = new MediaPlayer();
        try {
            // prepare runs on the main thread; if the source cannot be read the player is released
            // and no countdown starts.
            mediaPlayer.setDataSource(voiceFileLocation);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();

        // When the voice message reaches the end, stop it
        mediaPlayer.setOnCompletionListener(completedMediaPlayer -> onPlaybackCompleted(position, completedMediaPlayer));

        // Count down the remaining time every second
        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new TimerTask() {
            // Removes 1000 from the row's remaining time each tick; for example, a 5000 duration
            // shows 4000, then 3000 and so on, until completion sets it back to 0.
            private void updatePlaybackProgress(int position) {
                int duration;
                // A played time of 0 means not started, so the first tick counts down from the
                // full duration.
                if (messages.get(position).getVoiceMessagePlayedTime() == 0) {
                    duration = messages.get(position).getVoiceMessageDuration();
                } else {
                    duration = messages.get(position).getVoiceMessagePlayedTime();
                }
                messages.get(position).setVoiceMessagePlayedTime(duration - 1000);
                ChatRoomActivityPrivate.this.messageAdapter.notifyItemChanged(position);
                updateQuickTextVisibility();
            }

            @Override
            public void run() {
                runOnUiThread(() -> updatePlaybackProgress(position));
            }
        }, 1000, 1000);
    }

    /**
     * Starts the video download, counts it in chatStorage for this room and shows the download
     * banner at once.
     */
    @Override
    public void onVideoDownload(String videoUrl) {
        Intent downloadIntent = new Intent(this, DownloadVideoService.class);
        downloadIntent.putExtra("videoUrl", videoUrl);
        downloadIntent.putExtra("chatType", chatType);
        downloadIntent.putExtra("chatRoomId", userId);
        startService(downloadIntent);
        chatStorage.addDownload(userId);
        updateDownloadProgress();
    }

    /**
     * Copies the row's text to the clipboard as plain text and confirms with a toast.
     */
    @Override
    public void onCopy(int position) {
        String messageText = messages.get(position).getTextMessage();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Text Message", messageText);
        clipboard.setPrimaryClip(clip);
        CustomToast2.makeToast(this, getString(R.string.message_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the reply fields from the chosen row and shows the preview. Types 101, 102, 103 and
     * 105 are credited to the signed-in user and any other type to the chat partner.
     */
    @Override
    public void onReply(int position) {
        PrivateChatMessage message = messages.get(position);

        int messageType = message.getMessageType();
        if (messageType != 101 && messageType != 102 && messageType != 103 && messageType != 105) {
            repliedOwner = displayName;
        } else {
            repliedOwner = userSession.getDisplayName();
        }

        this.repliedText = message.getTextMessage();
        this.repliedImage = message.getImageMessage();
        // Image types 102 and 202 become quoted type 1002, video types 103 and 203 become 1003,
        // and everything else is quoted as text, 1001.
        if (message.getMessageType() == 102 ||
                message.getMessageType() == 202) {
            repliedType = 1002;
        } else if (message.getMessageType() == 103 ||
                message.getMessageType() == 203) {
            repliedType = 1003;
        } else {
            repliedType = 1001;
        }

        bindReplyPreview();
    }

    /**
     * Marks this user's delete locally, then asks the other side to delete its copy.
     */
    @Override
    public void onDelete(int position) {
        PrivateChatMessage message = messages.get(position);

        // The original type is kept before the row is changed to 106, so the request carries the
        // type the partner's copy still has.
        int messageType = message.getMessageType();

        chatStorage.deleteMessage(messages.get(position));
        messages.get(position).setMessageType(106);
        messageAdapter.notifyItemChanged(position);
        updateQuickTextVisibility();

        sendDeleteRequest(position, message, messageType);
    }

    /**
     * Every option selected from the options dialog is handled as a reply.
     */
    @Override
    public void onOptionsSelected(int position) {
        onReply(position);
    }

    /**
     * Checkbox selection while forwarding. Stickers, deleted rows, posts, voice notes, files,
     * stories and the other listed types are refused and leave the count as it was.
     */
    @Override
    public void onCheckSelection(boolean isChecked, int position) {
        try {
            int messageType = messages.get(position).getMessageType();
            // Messages of these types can't be selected
            if (messageType != 104 && messageType != 106 && messageType != 204 && messageType != 206
                    && messageType != 107 && messageType != 207 && messageType != 108 && messageType != 208
                    && messageType != 303 && messageType != 109 && messageType != 209 && messageType != 1010
                    && messageType != 2010) {
                if (!isChecked)
                    selectedCount--;
                else
                    selectedCount++;

                messages.get(position).setSelected(isChecked);
                messageAdapter.notifyItemChanged(position);
                updateQuickTextVisibility();
                updateForwardState(true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * In forward mode a tap toggles selection on media types, except text rows reading "ping!!!"
     * in any case. Outside forward mode, tapping a sent or received reply (105 or 205) scrolls to
     * the quoted message.
     */
    @Override
    public void onItemTap(int position) {
        try {
            if (isSelectionMode) {
                if (PrivateChatManager.isMediaType(messages.get(position).getMessageType())) {
                    if (messages.get(position).getMessageType() != 101 && messages.get(position).getMessageType() != 201) {
                        toggleMessageSelection(position);
                    } else if (!messages.get(position).getTextMessage().equalsIgnoreCase("ping!!!")) {
                        toggleMessageSelection(position);
                    }
                }
            } else if (messages.get(position).getMessageType() == 105 || messages.get(position).getMessageType() == 205) {
                scrollAndHighlightMessage(messages.get(position));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-pressing opens the options dialog, except in forward mode, on the listed non-actionable
     * types and on "ping!!!" text rows.
     */
    @Override
    public void onItemLongPress(int position) {
        if (!isSelectionMode) {
            try {
                int messageType = messages.get(position).getMessageType();
                if (messageType != 204 && messageType != 104 && messageType != 106 && messageType != 206
                        && messageType != 107 && messageType != 207 && messageType != 108 && messageType != 208
                        && messageType != 303) {
                    if (messages.get(position).getMessageType() != 101 && messages.get(position).getMessageType() != 201) {
                        Dialog optionsDialog = new MessageOptionsDialog(this, messageType, position);
                        if (optionsDialog.getWindow() != null) {
                            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            optionsDialog.show();
                        }
                    } else if (!messages.get(position).getTextMessage().equalsIgnoreCase("ping!!!")) {
                        Dialog optionsDialog = new MessageOptionsDialog(this, messageType, position);
                        if (optionsDialog.getWindow() != null) {
                            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            optionsDialog.show();
                        }
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enters forward mode with the chosen row already selected and counted.
     */
    @Override
    public void onForward(int position) {
        isSelectionMode = true;
        setSelectionMode(true);

        messages.get(position).setSelected(true);
        selectedCount++;
        updateForwardState(true);
        messageAdapter.notifyItemChanged(position);
        updateQuickTextVisibility();
    }

    /**
     * Shows the sticker as outgoing type 104, which addOutgoingMessage also sends, then stores its
     * record.
     */
    @Override
    public void onStickerSelected(String sticker) {
        addOutgoingMessage("", "", "", sticker, 104);

        PrivateChatMessage chatMessage = MessageBuilder.create()
                .setFlagged(false)
                .createFullMessage("", "", "", sticker, 104);
        chatStorage.sendMediaNotification("", chatMessage);
    }

    /**
     * Image types 102 and 202 download from the image name; every other type is downloaded as a
     * video from the video name.
     */
    @Override
    public void onSave(int position) {
        PrivateChatMessage message = messages.get(position);
        if (message.getMessageType() != 102 && message.getMessageType() != 202) {
            String url = "https://media.example/main/content-file-video/" + message.getVideoMessage();
            Intent downloadIntent = new Intent(this, DownloadVideoService.class);
            downloadIntent.putExtra("videoUrl", url);
            downloadIntent.putExtra("chatType", chatType);
            downloadIntent.putExtra("chatRoomId", userId);
            startService(downloadIntent);
            chatStorage.addDownload(userId);
            updateDownloadProgress();
        } else {
            String url = "https://media.example/main/content-file/" + message.getImageMessage();
            Intent downloadIntent = new Intent(this, DownloadImageService.class);
            downloadIntent.putExtra("imageUrl", url);
            downloadIntent.putExtra("chatType", chatType);
            downloadIntent.putExtra("chatRoomId", userId);
            startService(downloadIntent);
            chatStorage.addDownload(userId);
            updateDownloadProgress();
        }
    }

    /**
     * Fetches a story row's picture by its id and writes the response into the post picture slot.
     * Errors leave the row unchanged.
     */
    @Override
    public void onRetryMessage(int position) {
        String storyId = messages.get(position).getPostId();
        JsonRequestBuilder
                .create(getApplicationContext())
                .setUrl("https://chatapp.example/apis/android/story/get_story_by_id.php")
                .addParam("story_id", TokenCodec.encode(storyId))
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        messages.get(position).setPostPicture(response);
                        messageAdapter.notifyItemChanged(position);
                        updateQuickTextVisibility();
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {
                    }
                })
                .send();
    }

    /**
     * Tells the adapter about forward mode and swaps the action bar. The input row becomes
     * INVISIBLE rather than GONE, so the list keeps its height.
     */
    private void setSelectionMode(boolean selectionMode) {
        messageAdapter.setSelectionMode(selectionMode);
        if (selectionMode) {
            // Hide buttons and change action bar
            actionBarPicture.setVisibility(View.GONE);
            actionBarNameContainer.setVisibility(View.GONE);
            messageInputContainer.setVisibility(View.INVISIBLE);
            muteIcon.setVisibility(View.GONE);
            actionBarOption.setVisibility(View.GONE);
            actionBarForwardTitle.setVisibility(View.VISIBLE);
            actionBarForwardSend.setVisibility(View.VISIBLE);

        } else {
            // Show buttons and restore action bar
            actionBarPicture.setVisibility(View.VISIBLE);
            actionBarNameContainer.setVisibility(View.VISIBLE);
            messageInputContainer.setVisibility(View.VISIBLE);
            updateMuteIcon();
            actionBarOption.setVisibility(View.VISIBLE);
            actionBarForwardTitle.setVisibility(View.GONE);
            actionBarForwardSend.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the theme is applied before super.onCreate, the data stores and adapter exist
     * before bindViews attaches the adapter, and the receiver is created before onResume registers
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark-mode result of applying the theme is passed to the adapter.
        boolean isDarkMode = StatusBarHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_private);

        this.userId = getIntent().getStringExtra("user_id");
        this.displayName = getIntent().getStringExtra("display_name");
        this.displayPicture = getIntent().getStringExtra("display_picture");
        this.userSession = new UserPrefs(this.getApplicationContext());
        this.messageDatabase = new ChatDatabaseHelper(this.getApplicationContext());
        this.chatStorage = new PrivateChatManager(this.getApplicationContext(), this.userId, this.displayName, this.displayPicture);
        this.roomStorage = new ChatRoomStore(this.getApplicationContext());
        this.messageAdapter = new PrivateChatAdapter(this, messages, userId, displayName, isDarkMode);

        bindViews();
        setupActionBar();
        setupInputListeners();

        // The first load scrolls to the newest message and sets the empty-chat animation; reloads
        // after a pause do neither.
        loadMessagesDelayed(true);

        createMessageReceiver();
        setupStickerPanel();
        updateImageUploadProgress();
    }

    /**
     * Stops both timers and releases any player, so no tick or playback outlives the screen.
     */
    @Override
    protected void onDestroy() {
        currentActivity = null;
        if (recordingTimer != null) recordingTimer.cancel();
        if (playbackTimer != null) playbackTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops listening for broadcasts and marks the screen paused. It stores the room setting on a
     * background thread and sends a read receipt; the next onResume then reloads everything.
     */
    @Override
    protected void onPause() {
        currentActivity = this;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onPause();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isResumedFromPause = true;
        new Thread(this::setRoomInactive).start();
        sendReadReceipt();
    }

    /**
     * Runs off the main thread from onPause; any failure is printed.
     */
    private void setRoomInactive() {
        try {
            roomStorage.putSetting(this.userId, chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the receiver again and, after a pause, rebuilds the list from storage and reloads
     * stickers, since broadcasts sent while paused were not received. All four progress banners
     * are refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = null;
        registerReceivers();
        if (isResumedFromPause) {
            isResumedFromPause = false;

            // Rows are cleared before the delayed reload because loadMessages only appends.
            messages.clear();
            messageAdapter.notifyDataSetChanged();
            loadMessagesDelayed(false);
            reloadStickers();
        }

        updateDownloadProgress();
        updateVoiceUploadProgress();
        updateVideoUploadProgress();
        updateImageUploadProgress();
        new Thread(this::setRoomActive).start();

        sendReadReceipt();
    }

    /**
     * Runs off the main thread from onResume; any failure is printed.
     */
    private void setRoomActive() {
        try {
            roomStorage.putSetting(this.userId, chatType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an 80 x 80 px center-cropped ImageView that loads the given URI.
     */
    final View createThumbnailView(String imageUri) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(80, 80);
        imageView.setLayoutParams(params);

        ImageLoader
                .with(this)
                .setUrl(imageUri)
                .into(imageView);

        return imageView;
    }

    /**
     * Gathers the selected rows newest first and gives them outgoing types. The loop runs one step
     * past index 0, and at i = -1 it opens the forward screen and then restores each row's type.
     */
    public void forwardSelectedMessages() {
        if (selectedCount > 0) {
            ArrayList<PrivateChatMessage> selectedMessages = new ArrayList<>();
            ArrayList<Integer> originalTypes = new ArrayList<>();
            for (int i = messages.size() - 1; i > -2; i--) {
                if (i < 0) {
                    openForwardActivity(selectedMessages);
                    // The forward screen received its own copy, so the original types are put back.
                    for (int j = 0; j < selectedMessages.size(); j++)
                        selectedMessages.get(j).setMessageType(originalTypes.get(j));
                    break;
                } else {
                    PrivateChatMessage chat = messages.get(i);
                    if (chat.isSelected) {

                        // Received text, image and video become their outgoing types, and replies
                        // of either direction become plain text 101; other types keep their own.
                        int messageType = chat.getMessageType();

                        // Forwarded messages are sent as outgoing text, image or video messages
                        if (messageType == 201) {
                            messageType = 101;
                        } else if (messageType == 202) {
                            messageType = 102;
                        } else if (messageType == 203) {
                            messageType = 103;
                        } else if (messageType == 205 || messageType == 105) {
                            messageType = 101;
                        }

                        // The type is rewritten on the same object held in messages, and put back
                        // once the forward screen is started.
                        originalTypes.add(chat.getMessageType());
                        chat.setMessageType(messageType);

                        selectedMessages.add(chat);
                    }
                }
            }

        }
    }

    /**
     * Back follows the same layered order as the action bar back arrow, through handleBack.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, reading the first
     * row. It returns null when the query gives no cursor; the cursor is closed in every case.
     */
    public String resolveImagePath(Uri uri) {
        String[] columnStringArray = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, columnStringArray, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same as resolveImagePath for the video DATA column.
     */
    public String resolveVideoPath(Uri uri) {
        String[] columnStringArray = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, columnStringArray, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Opens a file message by its encoded URL and name through ChatFileOpener; the size argument
     * is not passed on.
     */
    @Override
    public void onReplyMessage(String encodedFileUrl, String encodedFileName, String encodedFileSize) {
        ChatFileOpener.openFileOrPrompt(this, encodedFileUrl, encodedFileName);
    }
}
