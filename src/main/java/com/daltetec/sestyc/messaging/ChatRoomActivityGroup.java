/*
 * Runs a group chat screen: it loads the room's stored messages into a list shown by
 * GroupChatAdapter, then appends new rows as the user sends text, stickers, replies, images,
 * videos, voice notes and files, and as broadcasts report incoming messages, finished uploads,
 * deletions and reads. Media goes out through started services under a task code tracked in
 * GroupChatMessenger, and its row is only added when the matching "uploaded" broadcast arrives;
 * the progress bars read their counts from that same store. The single receiver is registered in
 * onResume and unregistered in onPause, and onResume reloads messages and stickers after a pause.
 * A group still marked pending shows only a join/reject panel until acceptGroupInvitation succeeds
 * and runs the same setup calls as onCreate.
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.Activities.Group.GroupDetailActivity;
import com.daltetec.sestyc.Activities.Group.GroupStore;
import com.daltetec.sestyc.Activities.SestycShop.SestycShopActivity;
import com.daltetec.sestyc.Activities.SestycShop.StickerPagerAdapter;
import com.daltetec.sestyc.Activities.SestycShop.StickerFragment;
import com.daltetec.sestyc.ForwardMessageActivity;
import com.daltetec.sestyc.GalleryActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.SestycCustomCamera;
import com.daltetec.sestyc.MediaScanner;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.FilePathResolver;
import com.daltetec.sestyc.IdEncoder;
import com.daltetec.sestyc.objects.GroupChatMessage;
import com.daltetec.sestyc.FollowingRepository;
import com.daltetec.sestyc.dialogs.FileOpenDialog;
import com.daltetec.sestyc.dialogs.MessageOptionsDialog;
import com.daltetec.sestyc.dialogs.FileOptionsDialog;
import com.daltetec.sestyc.dialogs.ErrorDialog;
import com.daltetec.sestyc.services.DownloadImageService;
import com.daltetec.sestyc.services.DownloadVideoService;
import com.daltetec.sestyc.services.DownloadSettings;
import com.daltetec.sestyc.services.RequestSigner;
import com.daltetec.sestyc.services.messaging.SendFileService;
import com.daltetec.sestyc.services.messaging.SendGroupMessageDeletedService;
import com.daltetec.sestyc.services.messaging.SendGroupMessageReadService;
import com.daltetec.sestyc.services.messaging.SendGroupMessageService;
import com.daltetec.sestyc.services.messaging.SendGroupReplyMessageService;
import com.daltetec.sestyc.services.messaging.SendImageService;
import com.daltetec.sestyc.services.messaging.SendVideoService;
import com.daltetec.sestyc.services.messaging.SendVoiceService;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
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

public class ChatRoomActivityGroup extends AppCompatActivity implements StickerFragment.StickerSelectListener, GroupChatAdapter.MessageActionListener, MessageOptionsDialog.MessageOptionsListener, FileOptionsDialog.FileOptionsListener, FileOpenDialog.FileOpenListener {

    /**
     * Set to this instance in onPause and cleared in onResume and onDestroy, so it is non-null
     * only while the screen exists but is not in the foreground; being static, it is shared by
     * every instance of the class.
     */
    public static Activity activeInstance;
    String groupId;
    /**
     * Static, so the latest onCreate overwrites the name and picture for all instances; they are
     * read when building the header and every service intent that carries chatRoomName or
     * chatRoomPicture.
     */
    public static String groupName;
    public static String groupPicture;

    /**
     * True when GroupStore lists this group as pending; it decides in onCreate whether the chat UI
     * or the invitation panel is built, makes back always finish, and skips the read-receipt and
     * reload work in onPause and onResume.
     */
    boolean isPending = false;

    ImageView actionBarBack;
    ImageView actionBarPicture;
    ImageView actionBarGallery;
    TextView actionBarName;
    TextView actionBarForwardTitle;
    TextView actionBarForwardSend;
    ImageView chatInputFile;
    ImageView chatInputSticker;
    ImageView chatInputSend;
    ImageView chatInputVoice;
    EditText messageInput;
    LinearLayout fileInputContainer;
    ImageView cameraButton;
    ImageView imageButton;
    ImageView videoButton;
    ImageView fileButton;

    /**
     * Static flag read by the list touch listener and by back handling; while it is true, taps
     * open no options dialog and long presses toggle selection instead of jumping to a quoted
     * message.
     */
    public static boolean selectionMode = false;
    RecyclerView recyclerView;
    RelativeLayout stickerInputContainer;
    RelativeLayout replyPreviewContainer;
    LinearLayout messageInputContainer;
    RelativeLayout stickerStatusContainer;

    TabLayout stickerTabs;
    ViewPager stickerPager;

    RelativeLayout pendingContainer;
    ImageView pendingContainerClose;
    TextView pendingJoin;
    TextView pendingReject;
    ImageView pendingContainerPicture;
    ProgressBar pendingJoinProgress;
    ProgressBar pendingRejectProgress;

    LinearLayout voiceRecorderContainer;
    TextView voiceTimerText;

    /**
     * The recorder is always prepared ahead of use: prepareRecorder creates it with a fresh output
     * path, and releaseVoiceRecorder replaces it after each stop or cancel, so a press on the
     * voice button can call prepare and start straight away.
     */
    MediaRecorder voiceRecorder;
    String voiceFilePath;
    ChatNotifier chatHistory;
    GroupStore groupStore;
    GroupChatMessenger messageStore;
    SessionManager session;
    /**
     * The same list instance is handed to GroupChatAdapter in onCreate, so every add, change or
     * clear here has to be followed by the matching adapter notification for the list view to stay
     * in step.
     */
    ArrayList<GroupChatMessage> messages;
    GroupChatAdapter adapter;
    MediaPlayer mediaPlayer;
    StickerPagerAdapter stickerAdapter;
    /**
     * Timer that counts down the playing voice message's remaining time once a second; created in
     * playVoice and cancelled when playback is stopped or replaced.
     */
    Timer playbackTimer;
    /**
     * Backing list of sticker ids that StickerPagerAdapter shares; loadPurchasedStickers appends
     * to it and resetStickers clears it, each followed by notifyDataSetChanged through the load
     * path.
     */
    ArrayList<String> stickerIds;
    FollowingRepository messageRepository;
    /**
     * One receiver object handles every action listed in registerUploadReceivers;
     * createUploadReceiver builds it and it has to exist before onResume registers it.
     */
    BroadcastReceiver uploadReceiver;

    /**
     * Walks the list from the end and clears only rows flagged selected, notifying each changed
     * position so just those rows rebind; selectedCount is left for the caller to reset.
     */
    private void clearSelection() {
        for (int index = messages.size() - 1; index > -1; index--) {
            if (messages.get(index).isSelected) {
                messages.get(index).setSelected(false);
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Sets the action bar title for selection mode: with forward true the selected count is
     * appended in parentheses, so three selected rows give the forwarding label followed by "(3)";
     * with false only the label is shown.
     */
    @SuppressLint("SetTextI18n")
    private void updateForwardTitle(boolean forward) {
        if (forward) {
            actionBarForwardTitle.setText(getString(R.string.forwarding) + "(" + String.valueOf(selectedCount) + ")");
        } else {
            actionBarForwardTitle.setText(getString(R.string.forwarding));
        }
    }

    /**
     * Leaves selection mode in a fixed order: deselect rows, zero the count, clear the static
     * flag, restore the normal header and input bar, then reset the title. Called from back
     * handling and before forwarding.
     */
    private void exitSelectionMode() {
        clearSelection();
        selectedCount = 0;
        ChatRoomActivityGroup.selectionMode = false;
        setInputMode(false);
        updateForwardTitle(false);
    }

    /**
     * Every message built in this class is given this same list instance as its seen-by list
     * rather than a copy of it.
     */
    final ArrayList<String> seenByList = new ArrayList<>();

    /**
     * Set in onPause for a joined group so the next onResume knows to clear and reload messages
     * and stickers from storage; reset there once used.
     */
    boolean wasPaused = false;

    /**
     * touchStartX is the x of the ACTION_DOWN on the voice button; touchState tracks the gesture:
     * 1 while held and recording, 2 after a normal stop, 3 after a slide-cancel, so a later
     * ACTION_UP does nothing once the gesture has already ended.
     */
    float touchStartX = 0;
    int touchState = 0;
    /**
     * setRecordTimer(true) creates a new Timer when this is null and setRecordTimer(false) nulls
     * it after cancel, because a cancelled java.util.Timer cannot schedule again; recordSeconds
     * counts whole seconds of the current recording.
     */
    Timer recordTimer = new Timer();
    int recordSeconds = 0;
    boolean isRecording = false;

    /**
     * Pending reply target copied from the chosen row by replyToMessage; replyType 0 means no
     * reply is pending, which the send button checks to choose between sendReplyMessage and
     * sendTextMessage, and clearReply puts all four back to this empty state.
     */
    String replyOwner = "";
    String replyText = "";
    String replyImage = "";
    int replyType = 0;

    /**
     * Aborts a recording: hides the recorder bar, tells the user, stops and releases the recorder
     * only if recording had started, then stops the timer and prepares a new recorder with a new
     * output path.
     */
    private void cancelVoiceRecord() {
        voiceRecorderContainer.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.cancel_voice_record), Toast.LENGTH_LONG).show();
        if (isRecording) {
            isRecording = false;
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example after a very short press; the hold-to-record hint is shown instead
                // of letting it propagate.
                voiceRecorder.stop();
                voiceRecorder.release();
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.hold_to_record), Toast.LENGTH_LONG).show();
            }
        }
        setRecordTimer(false);
        releaseVoiceRecorder();
    }

    /**
     * Shows the shared error dialog with a transparent window background so only the dialog
     * layout's own shape is visible; nothing is shown if the dialog has no window.
     */
    private void showCannotOpenFileDialog() {
        Dialog dialog = new ErrorDialog(this, getString(R.string.cannot_open_file), getString(R.string.ok));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Back from the hardware key, the header arrow or the pending close button unwinds one layer
     * at a time: selection mode first, then an open sticker panel, then an open file panel, and
     * only then finishes; a pending group finishes at once.
     */
    private void handleBackAction() {
        if (!isPending) {
            if (selectionMode) {
                exitSelectionMode();
            } else {
                if (stickerInputContainer.getVisibility() == View.VISIBLE) {
                    stickerInputContainer.setVisibility(View.GONE);
                } else {
                    if (fileInputContainer.getVisibility() == View.VISIBLE) {
                        fileInputContainer.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Looks up the views and sets up the message list; it has to run after onCreate creates the
     * adapter, because the adapter is attached here.
     */
    private void bindViews() {
        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarPicture = (ImageView) findViewById(R.id.actionBarPicture);
        actionBarGallery = (ImageView) findViewById(R.id.actionBarGallery);
        actionBarName = (TextView) findViewById(R.id.actionBarName);
        actionBarForwardTitle = (TextView) findViewById(R.id.actionBarForwardTitle);
        actionBarForwardSend = (TextView) findViewById(R.id.actionBarForwardSend);
        chatInputFile = (ImageView) findViewById(R.id.chatInputFile);
        chatInputSticker = (ImageView) findViewById(R.id.chatInputSticker);
        chatInputSend = (ImageView) findViewById(R.id.chatInputSend);
        chatInputVoice = (ImageView) findViewById(R.id.chatInputVoice);
        messageInput = (EditText) findViewById(R.id.chatInputMessage);
        fileInputContainer = (LinearLayout) findViewById(R.id.fileInputContainer);
        cameraButton = (ImageView) findViewById(R.id.fileInputCamera);
        imageButton = (ImageView) findViewById(R.id.fileInputImage);
        videoButton = (ImageView) findViewById(R.id.fileInputVideo);
        fileButton = (ImageView) findViewById(R.id.fileInputFile);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        stickerStatusContainer = (RelativeLayout) findViewById(R.id.sticker_status_container);
        stickerInputContainer = (RelativeLayout) findViewById(R.id.stickerInputContainer);
        replyPreviewContainer = (RelativeLayout) findViewById(R.id.reply_preview_container);
        messageInputContainer = (LinearLayout) findViewById(R.id.messageInputContainer);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The touch listener turns taps and long presses into list positions, and both callbacks
        // index messages with them, so adapter positions must match the list exactly.
        recyclerView.addOnItemTouchListener(new GroupChatAdapter.RecyclerTouchListener(getApplicationContext(), recyclerView, new GroupChatAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Outside selection mode a tap opens MessageOptionsDialog for the row's type and
                // position; types 301 and 302 and the types on the following line, which include
                // the 104 sticker, 106 and 206 deleted and 108 and 208 voice rows built in this
                // class, get no dialog.
                int messageType = messages.get(position).getMessageType();

                if (!ChatRoomActivityGroup.selectionMode) {
                    if (!(messageType == 301) && !(messageType == 302)) {
                        if (!(messageType == 204) && !(messageType == 104) && !(messageType == 106) && !(messageType == 206) && !(messageType == 107) && !(messageType == 207) && !(messageType == 108) && !(messageType == 208)) {
                            Dialog dialog = new MessageOptionsDialog(ChatRoomActivityGroup.this, messageType, position);
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.show();
                            }
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // In selection mode a long press toggles the row unless its type is in the same
                // excluded set as the tap check (301 and 302 are not excluded here); outside
                // selection mode a long press on a reply row, 105 or 205, smooth-scrolls to the
                // message it quotes.
                if (selectionMode) {
                    int messageType = messages.get(position).getMessageType();

                    if (!(messageType == 104) && !(messageType == 106) && !(messageType == 204) && !(messageType == 206)
                            && !(messageType == 107) && !(messageType == 207) && !(messageType == 108) && !(messageType == 208)) {
                        toggleMessageSelection(position);
                    }
                } else {
                    if (messages.get(position).getMessageType() == 105 || messages.get(position).getMessageType() == 205) {
                        scrollToMessage(messages.get(position));
                    }
                }
            }
        }));
    }

    /**
     * Fills the reply bar above the input from the reply fields: 1001 hides the media box, 1002
     * shows the quoted image alone, and any other type shows the image with the video marker over
     * it; the quoted text line is hidden when replyText is empty.
     */
    @SuppressLint("SetTextI18n")
    private void showReplyPreview() {
        RelativeLayout previewContainer = (RelativeLayout) findViewById(R.id.reply_preview_container);
        RelativeLayout mediaContainer = (RelativeLayout) findViewById(R.id.reply_media_preview);
        ImageView mediaImage = (ImageView) findViewById(R.id.reply_media_image);
        ImageView mediaVideo = (ImageView) findViewById(R.id.reply_media_video);
        TextView replyOwnerText = (TextView) findViewById(R.id.replied_owner);
        TextView replyTextText = (TextView) findViewById(R.id.replied_text);

        previewContainer.setVisibility(View.VISIBLE);

        if (replyType == 1001) {
            mediaContainer.setVisibility(View.GONE);
        } else if (replyType == 1002) {
            mediaContainer.setVisibility(View.VISIBLE);
            // The quoted image name is appended to a fixed server path and Picasso loads it
            // asynchronously into the preview.
            Picasso.with(this).load("https://chat.example/app/content_file/" + replyImage).into(mediaImage);
            mediaVideo.setVisibility(View.GONE);
        } else {
            mediaContainer.setVisibility(View.VISIBLE);
            mediaVideo.setVisibility(View.VISIBLE);
            Picasso.with(this).load("https://chat.example/app/content_file/" + replyImage).into(mediaImage);
        }

        replyOwnerText.setText(replyOwner);

        if (replyText.length() == 0) {
            replyTextText.setVisibility(View.GONE);
        } else {
            replyTextText.setVisibility(View.VISIBLE);
            replyTextText.setText(replyText);
        }
    }

    /**
     * Downloads a shared file into the external cache under its display name, then opens it in a
     * viewer app; fileName is the server-side name used both in the URL and as the key under which
     * the local path is saved, so openFile can reopen it later without downloading.
     */
    private void downloadAndOpenFile(String fileName, String displayName) {
        DownloadSettings settings = new DownloadSettings(this);
        AtomicBoolean isCancelled = new AtomicBoolean(false);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading_file));
        // Cancelling the dialog only sets the flag; the background loop notices it after the next
        // chunk and returns null, which makes onPostExecute just dismiss the dialog.
        progressDialog.setCancelable(true); // allow user to cancel

        progressDialog.show();

        // Handle cancellation
        progressDialog.setOnCancelListener(dialog -> {
            isCancelled.set(true);
        });

        class DownloadFileTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                Log.e("download.file", "1");
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... f_url) {
                Log.e("download.file", "2");
                int count;
                File file;
                String result = null;
                try {
                    // The canonical-path check rejects display names that resolve outside the
                    // cache directory, for example one containing "../" segments; the IOException
                    // lands in the catch below, so result stays null and nothing is opened.
                    File cacheDir = Objects.requireNonNull(getExternalCacheDir());
                    file = new File(cacheDir, displayName);
                    if (!file.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("Invalid file name: " + displayName);
                    }

                    URL url = new URL("https://chat.example/app/uploaded_file/" + fileName);

                    // Open a connection to that URL.
                    URLConnection ucon = url.openConnection();
                    ucon.connect();

                    // Input stream to read file - with 8k buffer
                    InputStream is = new BufferedInputStream(url.openStream(), 8192);

                    // Output stream to write file
                    String path = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + displayName;

                    OutputStream outputStream = new FileOutputStream(file);

                    // Copies in 1024-byte chunks from the 8192-byte buffered stream; the cancel
                    // flag is read after each write, so at most one more chunk is written after
                    // the user cancels.
                    byte[] data = new byte[1024];

                    while ((count = is.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                        if (isCancelled.get()) {
                            Log.e("download.file", "cancel");
                            return null;
                        }
                    }

                    // flushing output
                    outputStream.flush();

                    // closing streams
                    outputStream.close();
                    is.close();

                    // Only after a complete copy is the file handed to MediaScanner and the path
                    // rebuilt from the cache directory and display name; any exception before this
                    // point leaves result null.
                    new MediaScanner(ChatRoomActivityGroup.this, file);
                    result = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath() + "/" + displayName;

                } catch (Exception e) {
                    Log.e("Error: ", e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(String path) {
                Log.e("download.file", "3");
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    if (path != null) {
                        settings.saveDownloadPath(fileName, path);
                        File fileToOpen = new File(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Uri fileProviderUri = FileProvider.getUriForFile(ChatRoomActivityGroup.this, getApplicationContext().getPackageName() + ".provider", fileToOpen);
                        String type = settings.getMimeType(path);
                        intent.setDataAndType(fileProviderUri, type);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        if (type != null) {
                            startActivity(intent);
                        } else {
                            showCannotOpenFileDialog();
                        }
                    }
                });
            }
        }
        // Executed with no arguments; the task reads fileName, displayName, the cancel flag and
        // the dialog from the enclosing method instead of its varargs.
        new DownloadFileTask().execute();
    }

    /**
     * Builds a tab icon for a sticker pack: an 80 by 80 pixel center-cropped image that Picasso
     * fills asynchronously.
     */
    private View createStickerImageView(String stickerUri) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(80, 80)); // size in pixels
        Picasso.with(this)
                .load(stickerUri)
                .into(imageView);

        return imageView;
    }

    /**
     * Selection mode is left before the new activity starts, so the header and input bar are
     * already restored when the user comes back; the list goes as the "messageList" extra together
     * with the room id and chat type.
     */
    private void forwardMessages(ArrayList<GroupChatMessage> messages) {
        exitSelectionMode();
        Intent forwardMessageIntent = new Intent(this, ForwardMessageActivity.class);
        forwardMessageIntent.putExtra("chatType", "group_chat");
        forwardMessageIntent.putExtra("chatRoomId", groupId);
        forwardMessageIntent.putExtra("messageList", messages);
        startActivity(forwardMessageIntent);
    }

    /**
     * Flips the sticker spinner and always hides the empty text; loadPurchasedStickers calls it
     * once before the request and once in each callback, so the calls must stay paired or the
     * spinner ends up in the wrong state.
     */
    private void toggleStickerLoading() {
        // Display loading

        ProgressBar loadingDialog = (ProgressBar) findViewById(R.id.sticker_loading);
        TextView emptyText = (TextView) findViewById(R.id.sticker_empty);

        emptyText.setVisibility(View.GONE);

        if (loadingDialog.getVisibility() != View.VISIBLE) {
            loadingDialog.setVisibility(View.VISIBLE);
        } else {
            loadingDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the empty-state text and always hides the spinner; used when the server returns an
     * empty array or the request fails.
     */
    private void toggleStickerEmpty() {
        // Display empty text

        TextView emptyText = (TextView) findViewById(R.id.sticker_empty);
        ProgressBar loadingDialog = (ProgressBar) findViewById(R.id.sticker_loading);

        loadingDialog.setVisibility(View.GONE);

        if (emptyText.getVisibility() != View.VISIBLE) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Appends this group's stored messages to the current list and jumps to the last row; onResume
     * clears the list before calling it, otherwise every row would appear twice.
     */
    private void loadMessagesFromDb() {
        messages.addAll(messageRepository.loadMessages(groupId));
        if (recyclerView.getLayoutManager() != null) {
            if (adapter.getItemCount() > 0) {
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Plays the sound used for messages that belong to other chats, creating a new MediaPlayer on
     * each call.
     */
    private void playNotificationSound() {
        MediaPlayer notificationSound = MediaPlayer.create(this, R.raw.sestyc_notification_sound);
        notificationSound.start();
    }

    /**
     * Finds the row a reply quotes by scanning from the newest message and matching sender name,
     * text and image name; when the quoted owner equals the self label string, the sender name is
     * ignored. With no match it returns the last index, e.g. 11 in a 12-row list, so scrolling
     * just goes to the bottom.
     */
    private int findMessagePosition(GroupChatMessage message) {
        String repliedOwner = message.getRepliedMessageOwner();
        String repliedText = message.getRepliedMessageText();
        String repliedImage = message.getRepliedMessageImage();

        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getSenderName().equals(repliedOwner) && messages.get(i).getTextMessage().equals(repliedText) && messages.get(i).getImageMessage().equals(repliedImage)) {
                return i;
            } else if (repliedOwner.equals(getString(R.string.self_label)) && messages.get(i).getTextMessage().equals(repliedText) && messages.get(i).getImageMessage().equals(repliedImage)) {
                return i;
            }
        }

        return messages.size() - 1;
    }

    /**
     * Plays the sound used for messages arriving in the open room, again with a new MediaPlayer
     * per call.
     */
    private void playRealtimeSound() {
        MediaPlayer notificationSound = MediaPlayer.create(this, R.raw.sestyc_realtime_message_sound);
        notificationSound.start();
    }

    /**
     * Requests the purchased sticker packs with the session credentials. Each object in the
     * returned JSON array adds its sticker_id to stickerIds and a tab whose icon is its thumbnail,
     * and the first one swaps the status area for the pager. An empty array shows the empty text;
     * a network error hides the spinner and then shows the empty text.
     */
    private void loadPurchasedStickers() {
        // get the purchased stickers
        stickerStatusContainer.setVisibility(View.VISIBLE);
        stickerPager.setVisibility(View.GONE);

        toggleStickerLoading();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> loadRequest = new StringRequest(Request.Method.POST, "https://chat.example/app/get_purchased_sticker_script.php", response -> {
            toggleStickerLoading();
            try {
                JSONArray responseJsonArray = new JSONArray(response);
                if (responseJsonArray.length() > 0) {
                    for (int index = 0; index < responseJsonArray.length(); index++) {
                        JSONObject responseJsonObject = responseJsonArray.getJSONObject(index);
                        String stickerId = responseJsonObject.getString("sticker_id");
                        String stickerThumbnail = responseJsonObject.getString("sticker_thumbnail");

                        stickerIds.add(stickerId);
                        stickerPager.setVisibility(View.VISIBLE);
                        stickerStatusContainer.setVisibility(View.GONE);
                        stickerTabs.addTab(stickerTabs.newTab().setCustomView(createStickerImageView("https://chat.example/app/stickers/" + stickerThumbnail)));
                    }
                } else {
                    toggleStickerEmpty();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after parsing even when a JSONException was caught, so every server response
            // ends with the pager adapter refreshed, the first page selected and the tab and
            // page-change listeners attached.
            runOnUiThread(() -> {
                stickerAdapter.notifyDataSetChanged();
                stickerPager.setCurrentItem(0);
                stickerTabs.setOnTabSelectedListener(new StickerTabSelectListener(this));
                stickerPager.setOnPageChangeListener(new StickerPageChangeListener(this));
            });
        }, error -> {
            toggleStickerLoading();
            toggleStickerEmpty();
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<String, String>();
                // The session user id and key go as key_owner, session_key and user_id; unlike the
                // invitation requests, this one carries no signature or timestamp.
                postParams.put("key_owner", session.getUserId());
                postParams.put("session_key", session.getSessionKey());
                postParams.put("user_id", session.getUserId());
                return postParams;
            }
        };
        requestQueue.add(loadRequest);
    }

    /**
     * Asks SendGroupMessageReadService to report this room as read; called after incoming messages
     * are added to the open room and on every pause and resume of a joined group.
     */
    private void sendReadReceipt() {
        Intent sendVoiceIntent = new Intent(this, SendGroupMessageReadService.class);
        sendVoiceIntent.putExtra("chatType", "group_chat");
        sendVoiceIntent.putExtra("chatRoomId", groupId);
        startService(sendVoiceIntent);
    }

    /**
     * Builds the message timestamp by concatenating year (4 digits), month, day, 24-hour hour and
     * minute (2 digits each) taken from one instant, giving a 12-character string with no
     * separators.
     */
    private String currentTimestamp() {
        long now = System.currentTimeMillis();
        SimpleDateFormat yy = new SimpleDateFormat("yyyy");
        SimpleDateFormat mo = new SimpleDateFormat("MM");
        SimpleDateFormat dd = new SimpleDateFormat("dd");
        SimpleDateFormat hh = new SimpleDateFormat("HH");
        SimpleDateFormat mm = new SimpleDateFormat("mm");

        return yy.format(now) + mo.format(now) + dd.format(now) + hh.format(now) + mm.format(now);
    }

    /**
     * Re-notifies every upload placeholder row (type 301), newest first, so each one rebinds after
     * another placeholder is appended.
     */
    private void refreshUploadingItems() {
        for (int index = messages.size() - 1; index >= 0; index--) {
            if (messages.get(index).getMessageType() == 301) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    /**
     * Called on resume after a pause: removing tabs and ids first stops the reload from adding a
     * second copy of every pack.
     */
    private void resetStickers() {
        stickerTabs.removeAllTabs();
        stickerIds.clear();
        loadPurchasedStickers();
    }

    /**
     * Adds a file message from another member. Like the other add methods, it first appends a
     * type-301 placeholder dated now whenever GroupChatMessenger reports an upload in progress.
     * File rows reuse the generic fields: text holds the file name, the image field the URL and
     * the video field the size; received files get type 209 and the user's own uploads 109.
     */
    private void addReceivedFileMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String senderId = intent.getStringExtra("senderId");
        String senderName = intent.getStringExtra("senderName");
        String senderPicture = intent.getStringExtra("senderPicture");
        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");
        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(fileName);
        chatMessage.setImageMessage(fileUrl);
        chatMessage.setVideoMessage(fileSize);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderPicture(senderPicture);
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(209);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Registers the single uploadReceiver once per action, each with its own IntentFilter; called
     * from onResume and undone by the unregister in onPause, so the screen reacts to these local
     * broadcasts only while in the foreground.
     */
    private void registerUploadReceivers() {
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("ImageMessageUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("ImageMessageUploadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("VideoMessageUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("VideoMessageUploadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupMessageDeleted"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupReplyMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupPostMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("VoiceMessageUploaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("VoiceMessageUploadFailed"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupVoiceMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupMessageRead"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privateMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privatePostMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privateReplyMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privateVoiceMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("imageDownloaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("videoDownloaded"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("FILE_UPLOADED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("FILE_UPLOAD_FAILED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupFileMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privateFileMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("privateStoryMessageReceived"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter("groupStoryMessageReceived"));
    }

    /**
     * Adds the user's own file row once SendFileService reports success; the file upload bar is
     * refreshed first so it shows the store's current count. The fields follow the same layout as
     * received files, with sender data from the session and type 109.
     */
    private void addUploadedFileMessage(Intent intent) {
        updateFileUploadProgress();
        String fileName = intent.getStringExtra("fileName");
        String fileUrl = intent.getStringExtra("fileUrl");
        String fileSize = intent.getStringExtra("fileSize");

        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(fileName);
        chatMessage.setImageMessage(fileUrl);
        chatMessage.setVideoMessage(fileSize);
        chatMessage.setSenderId(session.getUserId());
        chatMessage.setSenderName(session.getName());
        chatMessage.setSenderPicture(session.getPictureUrl());
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(109);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Sends a signed POST declining the invitation: RequestSigner builds a timestamp and a
     * signature from it, the session sign key and the user id. On result "success" the pending
     * mark and the notification are removed and the screen closes; any other result, unparsable
     * JSON or network error shows the unstable-connection toast and leaves the panel up.
     */
    private void rejectGroupInvitation() {
        final ChatRoomActivityGroup self = this;

        pendingRejectProgress.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> s_request = new StringRequest(Request.Method.POST, "https://chat.example/app/apis/android/group/reject_group_invitation_script.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pendingRejectProgress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String registrationResult = jsonObject.getString("result");
                    if (registrationResult.equals("success")) {
                        groupStore.removePendingGroup(groupId);
                        chatHistory.clearNotification(groupId, "group_chat");
                        finish();
                    } else {
                        Toast.makeText(self, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(self, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pendingRejectProgress.setVisibility(View.GONE);
                Toast.makeText(self, getString(R.string.unstable_connection), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("key_owner", session.getUserId());
                postParams.put("session_key", session.getSessionKey());
                String timeStamp = RequestSigner.generateTimestamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getSignKey(), session.getUserId());
                postParams.put("user_id", session.getUserId());
                postParams.put("signature", signature);
                postParams.put("time_stamp", timeStamp);
                postParams.put("group_id", groupId);
                return postParams;
            }
        };

        // Timeout 24*60*60*1000 = 86,400,000 ms (one day) with 0 retries and backoff multiplier 1,
        // so the request is sent once and is given a very long time to answer instead of being
        // repeated.
        s_request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
        requestQueue.add(s_request);
    }

    /**
     * Upload finished for an image: the image bar is refreshed and the row is added through
     * sendMessage as type 102, which only shows it, because sendMessage starts the text service
     * just for 101 and 104. The caption goes in the text field and the image name in the image
     * field.
     */
    private void addUploadedImageMessage(Intent intent) {
        String imageName = intent.getStringExtra("imageName");
        String message = intent.getStringExtra("message");

        updateImageUploadProgress();

        sendMessage(message, imageName, "", "", 102);
    }

    /**
     * Drops the old path and recorder and prepares a new one at once, so voiceFilePath always
     * points at the next recording's file; stopRecording has to read the path before calling this.
     */
    private void releaseVoiceRecorder() {
        voiceFilePath = null;
        voiceRecorder = null;
        prepareRecorder();
    }

    /**
     * Applies a remote deletion. The broadcast gives the position counted from the end of the
     * sender's list, which is turned back into an index here; up to five rows after it (never past
     * the last row) and five before it are compared by type, sender, text, image and video, and
     * the first match from newer to older becomes type 206 and is rebound.
     */
    private void removeDeletedMessage(Intent intent) {
        String senderId = intent.getStringExtra("senderId");
        String deletedMessageIndex = intent.getStringExtra("deletedMessageIndex");
        String deletedMessageText = intent.getStringExtra("deletedTextMessage");
        String deletedMessageImage = intent.getStringExtra("deletedImageMessage");
        String deletedMessageVideo = intent.getStringExtra("deletedVideoMessage");
        int deletedMessageType = intent.getIntExtra("deletedMessageType", 0);

        int calculatedDeletedIndex = messages.size() - Integer.parseInt(deletedMessageIndex);
        int messageCount = messages.size() - calculatedDeletedIndex;
        int searchAfterIndex;
        if (messageCount <= 5) {
            searchAfterIndex = messages.size() - calculatedDeletedIndex - 1;
        } else {
            searchAfterIndex = 5;
        }

        int searchBeforeIndex;
        if (calculatedDeletedIndex <= 5) {
            searchBeforeIndex = calculatedDeletedIndex;
        } else {
            searchBeforeIndex = 5;
        }

        // search a few messages around the reported index
        for (int index = calculatedDeletedIndex + searchAfterIndex; index > calculatedDeletedIndex - searchBeforeIndex; index--) {
            Log.e("searchingMessage", "search index " + String.valueOf(index));
            if (messages.get(index).getMessageType() == deletedMessageType
                    && messages.get(index).getSenderId().equals(senderId)
                    && messages.get(index).getTextMessage().equals(deletedMessageText)
                    && messages.get(index).getImageMessage().equals(deletedMessageImage)
                    && messages.get(index).getVideoMessage().equals(deletedMessageVideo)) {
                messages.get(index).setMessageType(206);
                adapter.notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Smooth-scrolls to the quoted message found by findMessagePosition, or to the bottom when
     * nothing matches.
     */
    private void scrollToMessage(GroupChatMessage message) {
        int index = findMessagePosition(message);
        recyclerView.smoothScrollToPosition(index);
    }

    /**
     * Records that senderId has read the user's messages. Going from newest to oldest, each own
     * message gets the reader added to its list, or a new one-entry list if it had none, and is
     * rebound; the walk stops at the first own message whose non-empty list already holds the
     * reader, so older messages are left as they are. Rows without a sender id, such as
     * placeholders, are skipped.
     */
    private void markMessageSeen(Intent intent) {
        String senderId = intent.getStringExtra("senderId");
        for (int index = messages.size() - 1; index > -1; index--) {
            if (!(messages.get(index).getSenderId() == null)) {
                if (messages.get(index).getSenderId().equals(session.getUserId())) {
                    ArrayList<String> seenByList = messages.get(index).getSeenBy();
                    if (seenByList != null) {
                        if (seenByList.size() == 0) {
                            // add current sender to the messages
                            seenByList.add(senderId);
                            messages.get(index).setSeenBy(seenByList);
                            adapter.notifyItemChanged(index);
                        } else {
                            boolean hasBeenSeenBy = containsString(seenByList, senderId);
                            if (hasBeenSeenBy) {
                                break;
                            } else {
                                // add current sender to the messages
                                seenByList.add(senderId);
                                messages.get(index).setSeenBy(seenByList);
                                adapter.notifyItemChanged(index);
                            }
                        }
                    } else {
                        ArrayList<String> anotherSeenByList = new ArrayList<>();
                        anotherSeenByList.add(senderId);
                        messages.get(index).setSeenBy(anotherSeenByList);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    /**
     * Flips one row's selection, keeps selectedCount in step and refreshes the title with the new
     * count; the static flag is turned off only through exitSelectionMode.
     */
    private void toggleMessageSelection(int index) {
        if (messages.get(index).isSelected()) {
            selectedCount--;
            messages.get(index).setSelected(false);
        } else {
            messages.get(index).setSelected(true);
            selectedCount++;
        }
        adapter.notifyItemChanged(index);
        updateForwardTitle(true);
    }

    /**
     * Adds an incoming plain message, taking every content field and the type from the extras
     * (type 0 when absent), then reports the room as read since the user is looking at it.
     */
    private void addReceivedMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(intent.getStringExtra("textMessage"));
        chatMessage.setImageMessage(intent.getStringExtra("imageMessage"));
        chatMessage.setVideoMessage(intent.getStringExtra("videoMessage"));
        chatMessage.setStickerMessage(intent.getStringExtra("stickerMessage"));
        chatMessage.setSenderId(intent.getStringExtra("senderId"));
        chatMessage.setSenderName(intent.getStringExtra("senderName"));
        chatMessage.setSenderPicture(intent.getStringExtra("senderPicture"));
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(intent.getIntExtra("messageType", 0));
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Tells SendGroupMessageDeletedService which message was removed. The position is sent as a
     * distance from the end, e.g. index 17 of 20 rows goes as "3", because removeDeletedMessage
     * counts back from the end of its own list; text, image, video and the original type let the
     * receiving side confirm the match.
     */
    private void sendDeleteMessageRequest(int index, GroupChatMessage message, int messageType) {
        Intent sendDeletedMessageIntent = new Intent(this, SendGroupMessageDeletedService.class);
        sendDeletedMessageIntent.putExtra("chatType", "group_chat");
        sendDeletedMessageIntent.putExtra("chatRoomId", groupId);
        sendDeletedMessageIntent.putExtra("deletedMessageIndex", String.valueOf(messages.size() - index));
        sendDeletedMessageIntent.putExtra("deletedTextMessage", message.getTextMessage());
        sendDeletedMessageIntent.putExtra("deletedImageMessage", message.getImageMessage());
        sendDeletedMessageIntent.putExtra("deletedVideoMessage", message.getVideoMessage());
        sendDeletedMessageIntent.putExtra("deletedMessageType", String.valueOf(messageType));
        startService(sendDeletedMessageIntent);
    }

    /**
     * Adds a shared-post message: the post fields come from the extras, the message's own image
     * and video fields are empty, and the type is 201 when the extra is missing.
     */
    private void addReceivedPostMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String senderId = intent.getStringExtra("senderId");
        String senderName = intent.getStringExtra("senderName");
        String senderPicture = intent.getStringExtra("senderPicture");
        String textMessage = intent.getStringExtra("textMessage");
        String postUserId = intent.getStringExtra("postUserId");
        String postDisplayName = intent.getStringExtra("postDisplayName");
        String postDisplayPicture = intent.getStringExtra("postDisplayPicture");
        String postId = intent.getStringExtra("postId");
        String postPicture = intent.getStringExtra("postPicture");
        int postType = intent.getIntExtra("postType", 0);
        int messageType = intent.getIntExtra("messageType", 201);

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(textMessage);
        chatMessage.setImageMessage("");
        chatMessage.setVideoMessage("");
        chatMessage.setPostUserId(postUserId);
        chatMessage.setPostDisplayName(postDisplayName);
        chatMessage.setPostDisplayPicture(postDisplayPicture);
        chatMessage.setPostId(postId);
        chatMessage.setPostPicture(postPicture);
        chatMessage.setPostType(postType);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderPicture(senderPicture);
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(messageType);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Shared path for the user's own content: optional upload placeholder, then a row built from
     * the arguments and the session profile, appended and scrolled into view. Only types 101 and
     * 104 are then handed to SendGroupMessageService; other types arrive here after their upload
     * service has finished, so they are only shown. Saving to GroupChatMessenger is left to the
     * caller.
     */
    private void sendMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(textMessage);
        chatMessage.setImageMessage(imageMessage);
        chatMessage.setVideoMessage(videoMessage);
        chatMessage.setStickerMessage(stickerMessage);
        chatMessage.setSenderId(session.getUserId());
        chatMessage.setSenderName(session.getName());
        chatMessage.setSenderPicture(session.getPictureUrl());
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(messageType);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        if (messageType == 101 || messageType == 104) {
            // text and sticker messages are sent through the message service
            Intent sendMessageIntent = new Intent(this, SendGroupMessageService.class);
            sendMessageIntent.putExtra("textMessage", textMessage);
            sendMessageIntent.putExtra("imageMessage", imageMessage);
            sendMessageIntent.putExtra("videoMessage", videoMessage);
            sendMessageIntent.putExtra("stickerMessage", stickerMessage);
            sendMessageIntent.putExtra("messageType", messageType);
            sendMessageIntent.putExtra("chatType", "group_chat");
            sendMessageIntent.putExtra("chatRoomId", groupId);
            sendMessageIntent.putExtra("chatRoomName", groupName);
            sendMessageIntent.putExtra("chatRoomPicture", groupPicture);
            startService(sendMessageIntent);
        }
    }

    /**
     * Adds an incoming reply: the quoted owner, text, image name and reply type come from the
     * extras, with the reply type 1001 and the message type 201 when missing, and the reply's own
     * image and video fields are empty.
     */
    private void addReceivedReplyMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String senderId = intent.getStringExtra("senderId");
        String senderName = intent.getStringExtra("senderName");
        String senderPicture = intent.getStringExtra("senderPicture");
        String textMessage = intent.getStringExtra("textMessage");
        String repliedMessageOwner = intent.getStringExtra("repliedMessageOwner");
        String repliedMessageImage = intent.getStringExtra("repliedMessageImage");
        String repliedMessageText = intent.getStringExtra("repliedMessageText");
        int repliedMessageType = intent.getIntExtra("repliedMessageType", 1001);
        int messageType = intent.getIntExtra("messageType", 201);

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(textMessage);
        chatMessage.setImageMessage("");
        chatMessage.setVideoMessage("");
        chatMessage.setRepliedMessageOwner(repliedMessageOwner);
        chatMessage.setRepliedMessageText(repliedMessageText);
        chatMessage.setRepliedMessageImage(repliedMessageImage);
        chatMessage.setRepliedMessageType(repliedMessageType);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderPicture(senderPicture);
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(messageType);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);

        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Sends a reply to the message held in the reply fields. The row is shown as type 105, saved
     * with saveReplyMessage, and the same values go to SendGroupReplyMessageService; clearReply
     * runs last because every step above reads the reply fields.
     */
    private void sendReplyMessage(String message) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage(message);
        chatMessage.setImageMessage("");
        chatMessage.setVideoMessage("");
        chatMessage.setRepliedMessageOwner(replyOwner);
        chatMessage.setRepliedMessageText(replyText);
        chatMessage.setRepliedMessageImage(replyImage);
        chatMessage.setRepliedMessageType(replyType);
        chatMessage.setSenderId(session.getUserId());
        chatMessage.setSenderName(session.getName());
        chatMessage.setSenderPicture(session.getPictureUrl());
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(105);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        messageStore.saveReplyMessage(message, replyOwner, replyText, replyImage, replyType, session.getUserId(), session.getName(), session.getPictureUrl(), 105);

        Intent sendMessageIntent = new Intent(this, SendGroupReplyMessageService.class);
        sendMessageIntent.putExtra("textMessage", message);
        sendMessageIntent.putExtra("repliedMessageOwner", replyOwner);
        sendMessageIntent.putExtra("repliedMessageText", replyText);
        sendMessageIntent.putExtra("repliedMessageImage", replyImage);
        sendMessageIntent.putExtra("repliedMessageType", replyType);
        sendMessageIntent.putExtra("messageType", 105);
        sendMessageIntent.putExtra("chatType", "group_chat");
        sendMessageIntent.putExtra("chatRoomId", groupId);
        sendMessageIntent.putExtra("chatRoomName", groupName);
        sendMessageIntent.putExtra("chatRoomPicture", groupPicture);
        startService(sendMessageIntent);

        clearReply();
    }

    /**
     * Adds a shared story: only the story id is kept, in the post id field, with every other text
     * and post field empty and post type 0; loadStory can fill in the picture afterwards.
     */
    private void addReceivedStoryMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String senderId = intent.getStringExtra("senderId");
        String senderName = intent.getStringExtra("senderName");
        String senderPicture = intent.getStringExtra("senderPicture");
        String storyId = intent.getStringExtra("storyId");
        int messageType = intent.getIntExtra("messageType", 201);

        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setTextMessage("");
        chatMessage.setImageMessage("");
        chatMessage.setVideoMessage("");
        chatMessage.setPostUserId("");
        chatMessage.setPostDisplayName("");
        chatMessage.setPostDisplayPicture("");
        chatMessage.setPostId(storyId);
        chatMessage.setPostPicture("");
        chatMessage.setPostType(0);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderPicture(senderPicture);
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(messageType);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        sendReadReceipt();
    }

    /**
     * Shows and sends a text message, then stores it with GroupChatMessenger.saveMessage as type
     * 101 under the session's id, name and picture.
     */
    private void sendTextMessage(String message) {
        sendMessage(message, "", "", "", 101);
        messageStore.saveMessage(message, "", "", "", session.getUserId(), session.getName(), session.getPictureUrl(), 101);
    }

    /**
     * Upload finished for a video: the thumbnail URL goes in the image field and the video URL in
     * the video field, and the row is shown through sendMessage as type 103 without another send.
     */
    private void addUploadedVideoMessage(Intent intent) {
        String videoUrl = intent.getStringExtra("videoUrl");
        String videoThumbnailUrl = intent.getStringExtra("videoThumbnailUrl");
        String message = intent.getStringExtra("message");

        updateVideoUploadProgress();

        sendMessage(message, videoThumbnailUrl, videoUrl, "", 103);
    }

    /**
     * Starts uploading a finished recording: a task code from createVoiceTask is tracked for the
     * group and passed to SendVoiceService with the file path and room data, then the voice bar is
     * updated. The row itself appears only when VoiceMessageUploaded arrives.
     */
    private void sendVoiceFile(String voicePath) {
        String taskCode = messageStore.createVoiceTask(groupId);
        messageStore.trackVoiceTask(taskCode, groupId);

        Intent sendVoiceIntent = new Intent(this, SendVoiceService.class);
        sendVoiceIntent.putExtra("taskCode", taskCode);
        sendVoiceIntent.putExtra("chatType", "group_chat");
        sendVoiceIntent.putExtra("chatRoomId", groupId);
        sendVoiceIntent.putExtra("chatRoomName", groupName);
        sendVoiceIntent.putExtra("chatRoomPicture", groupPicture);
        sendVoiceIntent.putExtra("voice_file_path", voicePath);
        startService(sendVoiceIntent);

        updateVoiceUploadProgress();
    }

    /**
     * Adds an incoming voice message as type 208; time left starts at 0, which playVoice treats as
     * "count down from the full duration".
     */
    private void addReceivedVoiceMessage(Intent intent) {
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String senderId = intent.getStringExtra("senderId");
        String senderName = intent.getStringExtra("senderName");
        String senderPicture = intent.getStringExtra("senderPicture");
        String voiceMessage = intent.getStringExtra("voiceUrl");
        int messageDuration = intent.getIntExtra("voiceMessageDuration", 0);
        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setVoiceUrl(voiceMessage);
        chatMessage.setVoiceDuration(messageDuration);
        chatMessage.setVoiceTimeLeft(0);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderPicture(senderPicture);
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(208);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Fills the header with the group's name and picture, using the default image when the picture
     * name is empty, and wires back, gallery and group-detail navigation; the name and the picture
     * open the same detail screen.
     */
    private void setupHeader() {
        // set header title
        actionBarName.setText(groupName);
        // set header picture
        if (groupPicture.length() > 0) {
            Picasso.with(this).load("https://chat.example/app/display_picture/" + groupPicture).placeholder(R.drawable.loading_image).into(actionBarPicture);
        } else {
            actionBarPicture.setImageResource(R.drawable.default_profile);
        }
        // set header listeners
        // on back click
        actionBarBack.setOnClickListener(view -> handleBackAction());

        actionBarGallery.setOnClickListener(view -> {
            Intent galleryIntent = new Intent(this, GalleryActivity.class);
            galleryIntent.putExtra("chat_room_id", groupId);
            galleryIntent.putExtra("display_name", groupName);
            galleryIntent.putExtra("display_picture", groupPicture);
            galleryIntent.putExtra("chat_type", "group_chat");
            startActivity(galleryIntent);
        });

        // on name click
        actionBarName.setOnClickListener(view -> {
            Intent groupDetailsIntent = new Intent(this, GroupDetailActivity.class);
            groupDetailsIntent.putExtra("group_name", groupName);
            groupDetailsIntent.putExtra("group_picture", groupPicture);
            groupDetailsIntent.putExtra("group_id", groupId);
            startActivity(groupDetailsIntent);
        });

        // on picture click
        actionBarPicture.setOnClickListener(view -> {
            Intent groupDetailsIntent = new Intent(this, GroupDetailActivity.class);
            groupDetailsIntent.putExtra("group_name", groupName);
            groupDetailsIntent.putExtra("group_picture", groupPicture);
            groupDetailsIntent.putExtra("group_id", groupId);
            startActivity(groupDetailsIntent);
        });
    }

    /**
     * Adds the user's own voice row once its upload finishes, as type 108 with the URL and
     * duration from the broadcast; the voice bar is refreshed first.
     */
    private void addUploadedVoiceMessage(Intent intent) {
        updateVoiceUploadProgress();
        if (messageStore.hasUploading()) {
            GroupChatMessage uploadPlaceholder = new GroupChatMessage();
            uploadPlaceholder.setMessageType(301);
            uploadPlaceholder.setDatePreview(GroupChatMessenger.getCurrentDatePreview());
            messages.add(uploadPlaceholder);
            if (messages.size() > 0) {
                adapter.notifyItemInserted(messages.size() - 1);
            }
            refreshUploadingItems();
        }

        String voiceMessage = intent.getStringExtra("voiceUrl");
        int messageDuration = intent.getIntExtra("voiceMessageDuration", 0);
        GroupChatMessage chatMessage = new GroupChatMessage();
        chatMessage.setVoiceUrl(voiceMessage);
        chatMessage.setVoiceDuration(messageDuration);
        chatMessage.setVoiceTimeLeft(0);
        chatMessage.setSenderId(session.getUserId());
        chatMessage.setSenderName(session.getName());
        chatMessage.setSenderPicture(session.getPictureUrl());
        chatMessage.setTimestamp(currentTimestamp());
        chatMessage.setMessageType(108);
        chatMessage.setSeenBy(seenByList);

        messages.add(chatMessage);
        if (messages.size() > 0) {
            adapter.notifyItemInserted(messages.size() - 1);
        }

        if (recyclerView.getLayoutManager() != null && adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Builds the one receiver for every registered action. Group events are acted on only when
     * chatRoomId equals this group and chatType is group_chat; new messages for other groups just
     * play the notification sound, and every private-chat message plays it too. Upload successes
     * add rows, upload failures only refresh the matching bar, and download broadcasts refresh the
     * download bar.
     */
    private void createUploadReceiver() {
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!(intent.getAction() == null)) {
                    if (intent.getAction().equals("ImageMessageUploaded")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            addUploadedImageMessage(intent);
                        }
                    } else if (intent.getAction().equals("ImageMessageUploadFailed")) {
                        if (intent.getStringExtra("chatType").equals("group_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateImageUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("VideoMessageUploaded")) {
                        if (intent.getStringExtra("chatType").equals("group_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                addUploadedVideoMessage(intent);
                            }
                        }
                    } else if (intent.getAction().equals("VideoMessageUploadFailed")) {
                        if (intent.getStringExtra("chatType").equals("group_chat")) {
                            if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                updateVideoUploadProgress();
                            }
                        }
                    } else if (intent.getAction().equals("groupMessageReceived")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            // For the open room the order is: add the row, record the sender as a
                            // reader of the user's messages, then play the in-chat sound.
                            addReceivedMessage(intent);
                            markMessageSeen(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("groupReplyMessageReceived")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            addReceivedReplyMessage(intent);
                            markMessageSeen(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("groupPostMessageReceived")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            addReceivedPostMessage(intent);
                            markMessageSeen(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("groupStoryMessageReceived")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            addReceivedStoryMessage(intent);
                            markMessageSeen(intent);
                            playRealtimeSound();
                        } else {
                            playNotificationSound();
                        }
                    } else if (intent.getAction().equals("groupMessageDeleted")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            removeDeletedMessage(intent);
                        }
                    } else if (intent.getAction().equals("groupMessageRead")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            markMessageSeen(intent);
                        }
                    } else if (intent.getAction().equals("privateMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("privatePostMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("privateReplyMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("privateVoiceMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("privateFileMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("privateStoryMessageReceived")) {
                        playNotificationSound();
                    } else if (intent.getAction().equals("imageDownloaded") || intent.getAction().equals("videoDownloaded")) {
                        if (intent.getStringExtra("chatRoomId").equals(groupId) && intent.getStringExtra("chatType").equals("group_chat")) {
                            updateDownloadProgress();
                        }
                    } else {
                        if (intent.getAction().equals("VoiceMessageUploaded")) {
                            if (intent.getStringExtra("chatType").equals("group_chat")) {
                                if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                    addUploadedVoiceMessage(intent);
                                }
                            }
                        } else {
                            if (intent.getAction().equals("VoiceMessageUploadFailed")) {
                                if (intent.getStringExtra("chatType").equals("group_chat")) {
                                    if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                        updateVoiceUploadProgress();
                                    }
                                }
                            } else {
                                // Voice and file messages for this room play the in-chat sound but
                                // skip markMessageSeen; a group_chat broadcast for another room
                                // plays the notification sound, and one with another chat type is
                                // ignored.
                                if (intent.getAction().equals("groupVoiceMessageReceived")) {
                                    if (intent.getStringExtra("chatType").equals("group_chat")) {
                                        if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                            addReceivedVoiceMessage(intent);
                                            playRealtimeSound();
                                        } else {
                                            playNotificationSound();
                                        }
                                    }
                                } else if (intent.getAction().equals("FILE_UPLOADED")) {
                                    if (intent.getStringExtra("chatType").equals("group_chat")) {
                                        if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                            addUploadedFileMessage(intent);
                                        }
                                    }
                                } else if (intent.getAction().equals("FILE_UPLOAD_FAILED")) {
                                    if (intent.getStringExtra("chatType").equals("group_chat")) {
                                        if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                            updateFileUploadProgress();
                                        }
                                    }
                                } else if (intent.getAction().equals("groupFileMessageReceived")) {
                                    if (intent.getStringExtra("chatType").equals("group_chat")) {
                                        if (intent.getStringExtra("chatRoomId").equals(groupId)) {
                                            addReceivedFileMessage(intent);
                                            playRealtimeSound();
                                        } else {
                                            playNotificationSound();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Linear search using equals; returns false for an empty list.
     */
    private boolean containsString(ArrayList<String> intArray, String key) {
        for (int i = 0; i < intArray.size(); i++) {
            if (intArray.get(i).equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between the selection and normal layouts; the parameter shadows the static
     * selectionMode. In selection mode the header picture, name and gallery icon are hidden, the
     * input bar becomes INVISIBLE so it keeps its space, and the forward title and send action
     * appear.
     */
    private void setInputMode(boolean selectionMode) {
        if (selectionMode) {
            actionBarPicture.setVisibility(View.GONE);
            actionBarName.setVisibility(View.GONE);
            actionBarGallery.setVisibility(View.GONE);
            messageInputContainer.setVisibility(View.INVISIBLE);
            actionBarForwardTitle.setVisibility(View.VISIBLE);
            actionBarForwardSend.setVisibility(View.VISIBLE);
        } else {
            actionBarPicture.setVisibility(View.VISIBLE);
            actionBarName.setVisibility(View.VISIBLE);
            actionBarGallery.setVisibility(View.VISIBLE);
            messageInputContainer.setVisibility(View.VISIBLE);
            actionBarForwardTitle.setVisibility(View.GONE);
            actionBarForwardSend.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a signed POST accepting the invitation, built like the reject request. On "success"
     * the pending mark is removed, the group name saved, the panel hidden, and the same five setup
     * steps as onCreate's non-pending branch run in the same order; isPending is cleared as soon
     * as any response arrives.
     */
    private void acceptGroupInvitation() {
        final ChatRoomActivityGroup self = this;

        pendingJoinProgress.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Request<String> s_request = new StringRequest(Request.Method.POST, "https://chat.example/app/apis/android/group/accept_group_invitation_script.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pendingJoinProgress.setVisibility(View.GONE);
                isPending = false;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String registrationResult = jsonObject.getString("result");
                    if (registrationResult.equals("success")) {
                        groupStore.removePendingGroup(groupId);
                        groupStore.saveGroupName(groupName);
                        pendingContainer.setVisibility(View.GONE);

                        setupHeader();
                        setupInputListeners();
                        setupStickerPanel();
                        loadMessagesFromDb();
                        createUploadReceiver();
                    } else {
                        Toast.makeText(self, "error", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(self, "error", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pendingJoinProgress.setVisibility(View.GONE);
                Toast.makeText(self, "error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("key_owner", session.getUserId());
                postParams.put("session_key", session.getSessionKey());
                String timeStamp = RequestSigner.generateTimestamp();
                String signature = RequestSigner.generateSignature(timeStamp, session.getSignKey(), session.getUserId());
                postParams.put("user_id", session.getUserId());
                postParams.put("signature", signature);
                postParams.put("time_stamp", timeStamp);
                postParams.put("group_id", groupId);
                return postParams;
            }
        };

        s_request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1f));
        requestQueue.add(s_request);
    }

    /**
     * Hides the reply bar and empties the reply fields, with replyType 0 marking that no reply is
     * pending.
     */
    private void clearReply() {
        RelativeLayout previewContainer = (RelativeLayout) findViewById(R.id.reply_preview_container);
        previewContainer.setVisibility(View.GONE);
        replyOwner = "";
        replyText = "";
        replyImage = "";
        replyType = 0;
    }

    /**
     * Wires the input bar. The file and sticker buttons hide the keyboard, then 100 ms later close
     * the other panel and toggle their own, so at most one of the two panels is open.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupInputListeners() {
        chatInputFile.setOnClickListener(view -> {
            View cView = getCurrentFocus();
            if (cView != null) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cView.getWindowToken(), 0);
            }

            new Handler().postDelayed(() -> {
                // hide sticker container
                stickerInputContainer.setVisibility(View.GONE);

                if (fileInputContainer.getVisibility() == View.GONE) {
                    fileInputContainer.setVisibility(View.VISIBLE);
                } else {
                    fileInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });

        // The camera, image, video and file pickers use request codes 101 to 104, which
        // onActivityResult uses to tell the returned data apart.
        cameraButton.setOnClickListener(view -> {
            // open custom camera
            Intent cameraIntent = new Intent(this, SestycCustomCamera.class);
            cameraIntent.putExtra("task", 1);
            startActivityForResult(cameraIntent, 101);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });

        imageButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 102);
        });

        videoButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 103);
        });

        fileButton.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 104);
        });

        chatInputSticker.setOnClickListener(view -> {
            View cView = getCurrentFocus();
            if (cView != null) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cView.getWindowToken(), 0);
            }

            new Handler().postDelayed(() -> {

                // hide file input container
                fileInputContainer.setVisibility(View.GONE);

                // toggle sticker container
                if (stickerInputContainer.getVisibility() == View.GONE) {
                    stickerInputContainer.setVisibility(View.VISIBLE);
                } else {
                    stickerInputContainer.setVisibility(View.GONE);
                }
            }, 100);
        });

        // Sends the field's text as a reply when replyType is set, otherwise as plain text, then
        // clears the field. The button is visible only with non-empty text (see the TextWatcher),
        // and a lone space is ignored: "a" is sent, " " is not, and longer text is sent as typed.
        chatInputSend.setOnClickListener(view -> {
            String message = messageInput.getText().toString();
            if (message.length() == 1) {
                if (String.valueOf(message.charAt(0)).equals(" ")) {
                    // do nothing
                } else {
                    if (replyType != 0) {
                        sendReplyMessage(message);
                    } else {
                        sendTextMessage(message);
                    }
                    messageInput.setText("");
                }
            } else {
                if (replyType != 0) {
                    sendReplyMessage(message);
                } else {
                    sendTextMessage(message);
                }
                messageInput.setText("");
            }
        });

        // Text shared into the app through the SHARED_TEXT extra pre-fills the field and shows the
        // send button at once; otherwise the voice button is shown.
        String sharedText = getIntent().getStringExtra("SHARED_TEXT");
        if (sharedText != null) {
            messageInput.setText(sharedText);
            chatInputSend.setVisibility(View.VISIBLE);
            chatInputVoice.setVisibility(View.GONE);
            hideInputPanels();
        } else {
            chatInputSend.setVisibility(View.GONE);
            chatInputVoice.setVisibility(View.VISIBLE);
        }

        // Returning false lets the EditText still handle the touch for focus and cursor; the
        // listener only closes the panels.
        messageInput.setOnTouchListener((view, motionEvent) -> {
            hideInputPanels();
            return false;
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Non-empty text swaps the voice button for send and closes the panels; an emptied
            // field swaps them back.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    chatInputSend.setVisibility(View.VISIBLE);
                    chatInputVoice.setVisibility(View.GONE);
                    hideInputPanels();
                } else {
                    chatInputSend.setVisibility(View.GONE);
                    chatInputVoice.setVisibility(View.VISIBLE);
                }
            }
        });

        setupVoiceButton();
    }

    /**
     * Builds the invitation panel shown instead of the chat for a pending group: the group picture
     * (group default when empty), join and reject buttons that start the network calls, and a
     * close button that goes through handleBackAction, which finishes because isPending is set.
     */
    private void setupPendingView() {
        pendingContainer = (RelativeLayout) findViewById(R.id.pendingContainer);
        pendingContainerClose = (ImageView) findViewById(R.id.pendingContainerClose);
        pendingJoin = (TextView) findViewById(R.id.pendingJoin);
        pendingReject = (TextView) findViewById(R.id.pendingReject);
        pendingContainerPicture = (ImageView) findViewById(R.id.pendingContainerPicture);

        pendingContainer.setVisibility(View.VISIBLE);

        pendingJoinProgress = (ProgressBar) findViewById(R.id.pendingProgressBarJoin);
        pendingRejectProgress = (ProgressBar) findViewById(R.id.pendingProgressBarReject);

        if (groupPicture.length() > 0) {
            Picasso.with(this).load("https://chat.example/app/display_picture/" + groupPicture).placeholder(R.drawable.loading_image).into(pendingContainerPicture);
        } else {
            pendingContainerPicture.setImageResource(R.drawable.default_profile_group);
        }

        pendingJoin.setOnClickListener(view -> {
            acceptGroupInvitation();
        });

        pendingReject.setOnClickListener(view -> {
            rejectGroupInvitation();
        });

        pendingContainerClose.setOnClickListener(view -> {
            handleBackAction();
        });
    }

    /**
     * Picks the theme; onCreate calls it before super.onCreate and setContentView so the layout is
     * inflated with it. The app's own dark-mode setting wins; otherwise dark is used only when
     * AppCompat's default night mode is MODE_NIGHT_YES, and every other mode gets the light theme.
     */
    private void applyTheme() {
        SessionManager sessionManager = new SessionManager(this);
        if (sessionManager.isDarkMode()) {
            this.setTheme(R.style.AppThemeNoActionBarDark);
        } else {
            int nightModeFlags = AppCompatDelegate.getDefaultNightMode();
            switch (nightModeFlags) {
                case AppCompatDelegate.MODE_NIGHT_YES:
                    // night mode, its dark mode
                    this.setTheme(R.style.AppThemeNoActionBarDark);
                    break;
                default:
                    // otherwise use the light theme
                    this.setTheme(R.style.AppThemeNoActionBar);
                    break;
            }
        }
    }

    /**
     * true starts a one-second tick, the first after 1000 ms; false zeroes the counter, cancels
     * and drops the timer and clears the label. Each tick runs on the UI thread, adds a second and
     * shows "0:0n" below ten and "0:nn" otherwise, e.g. 7 gives "0:07" and 42 gives "0:42"; at 60
     * it calls stopRecording, which sends the note, so a recording lasts at most one minute.
     */
    private void setRecordTimer(boolean toggle) {
        if (toggle) {
            if (recordTimer == null) {
                recordTimer = new Timer();
            }
            recordTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                @SuppressLint("SetTextI18n")
                public void run() {
                    runOnUiThread(() -> {
                        recordSeconds++;
                        if (recordSeconds == 60) {
                            stopRecording();
                        } else {
                            if (recordSeconds < 10) {
                                voiceTimerText.setText("0:0" + recordSeconds);
                            } else {
                                voiceTimerText.setText("0:" + recordSeconds);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            recordSeconds = 0;
            recordTimer.cancel();
            recordTimer = null;
            voiceTimerText.setText("");
        }
    }

    /**
     * Sizes the sticker panel to half the screen height after taking off 100 pixels, e.g. 1920
     * gives (1920 - 100) / 2 = 910, creates the id list and the pager adapter that shares it,
     * starts the sticker request and opens the shop from its button.
     */
    private void setupStickerPanel() {
        TextView shopButton = (TextView) findViewById(R.id.shop_button);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        RelativeLayout stickerPanel = (RelativeLayout) findViewById(R.id.stickerInputContainer);
        stickerPanel.getLayoutParams().height = (height - 100) / 2;

        stickerTabs = (TabLayout) findViewById(R.id.sticker_tab);
        stickerStatusContainer = (RelativeLayout) findViewById(R.id.sticker_status_container);
        stickerIds = new ArrayList<>();
        stickerPager = (ViewPager) findViewById(R.id.sticker_view_pager);

        stickerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerIds);
        stickerPager.setAdapter(stickerAdapter);

        loadPurchasedStickers();

        shopButton.setOnClickListener(view -> {
            Intent shopIntent = new Intent(this, SestycShopActivity.class);
            startActivity(shopIntent);
        });
    }

    /**
     * Prepares a recorder writing AMR-NB audio in a 3GPP container to the external cache, named by
     * the current time as yyyyMMddhhmmss (12-hour hours) followed by the group id and ".3gp";
     * configuration errors are only logged here.
     */
    private void prepareRecorder() {
        long now = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
        voiceFilePath = Objects.requireNonNull(getExternalCacheDir()).getAbsolutePath();
        voiceFilePath += "/" + formatter.format(now) + groupId + ".3gp";

        voiceRecorder = new MediaRecorder();

        try {
            voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            voiceRecorder.setOutputFile(voiceFilePath);
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    /**
     * Press-and-hold recording: ACTION_DOWN stores the start x and begins recording; moving more
     * than 30 pixels left or right cancels and sets state 3; lifting stops and sends unless the
     * gesture already ended by cancel or by the 60-second stop. Returning true keeps the rest of
     * the gesture's events coming to this listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupVoiceButton() {
        voiceRecorderContainer = (LinearLayout) findViewById(R.id.voice_recorder_container);
        voiceTimerText = (TextView) findViewById(R.id.voice_recorder_timer);

        prepareRecorder();
        chatInputVoice.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = motionEvent.getX();
                    touchState = 1;
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!(touchState == 3) && !(touchState == 2)) {
                        touchState = 2;
                        stopRecording();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    String message = "moving: (" + x + ", " + y + ")";
                    if (!(touchState == 3)) {
                        if (motionEvent.getX() > touchStartX) {
                            // check difference
                            if ((motionEvent.getX() - touchStartX) > 30.0) {
                                touchState = 3;
                                cancelVoiceRecord();
                            }
                        } else if (motionEvent.getX() < touchStartX) {
                            // check difference
                            if ((touchStartX - motionEvent.getX()) > 30.0) {
                                touchState = 3;
                                cancelVoiceRecord();
                            }
                        }
                    }
                    break;
            }
            return true;
        });
    }

    /**
     * Shows the download bar while GroupChatMessenger counts downloads for this group: one gives
     * the single-file text, more give the downloading label, the count and the plural files label,
     * and zero hides the bar and clears the text.
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadProgress() {

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.downloadingProgressContainer);
        TextView textView = (TextView) findViewById(R.id.progressBarMessage3);

        if (messageStore.getDownloadingCount(groupId) > 0) {
            progressBar.setVisibility(View.VISIBLE);
            if (messageStore.getDownloadingCount(groupId) == 1) {
                textView.setText(getString(R.string.downloading_file));
            } else {
                textView.setText(getString(R.string.downloading) + " " + messageStore.getDownloadingCount(groupId) + " " + getString(R.string.files_holder));
            }
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setText("");
        }
    }

    /**
     * Shows the file upload bar from the store's list of uploading files for this group: one uses
     * the singular label, more the plural, e.g. 3 gives the uploading label, " 3 " and the plural
     * files label; an empty list hides the bar and a null list leaves it untouched. The image,
     * video and voice versions below follow the same pattern with their own views and lists.
     */
    @SuppressLint("SetTextI18n")
    private void updateFileUploadProgress() {
        // Display uploading file container

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.uploadingFileProgressContainer);
        TextView textView = (TextView) findViewById(R.id.progressBarMessage5);

        if (messageStore.getUploadingFiles(groupId) != null) {
            if (messageStore.getUploadingFiles(groupId).size() > 0) {
                if (messageStore.getUploadingFiles(groupId).size() == 1) {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingFiles(groupId).size()) + " " + getString(R.string.file_holder));
                } else {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingFiles(groupId).size()) + " " + getString(R.string.files_holder));
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                textView.setText("");
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateImageUploadProgress() {
        // Display uploading image container

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.uploadingProgressContainer);
        TextView textView = (TextView) findViewById(R.id.progressBarMessage);

        if (messageStore.getUploadingImages(groupId) != null) {
            if (messageStore.getUploadingImages(groupId).size() > 0) {
                if (messageStore.getUploadingImages(groupId).size() == 1) {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingImages(groupId).size()) + " " + getString(R.string.image_holder));
                } else {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingImages(groupId).size()) + " " + getString(R.string.images_holder));
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                textView.setText("");
            }
        }
    }

    /**
     * Closes both attachment panels; called when the field is touched, when text is typed and when
     * shared text is loaded.
     */
    private void hideInputPanels() {
        fileInputContainer.setVisibility(View.GONE);
        stickerInputContainer.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void updateVideoUploadProgress() {
        // Display uploading video container

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.uploadingVideoProgressContainer);
        TextView textView = (TextView) findViewById(R.id.progressBarMessage2);

        if (messageStore.getUploadingVideos(groupId) != null) {
            if (messageStore.getUploadingVideos(groupId).size() > 0) {
                if (messageStore.getUploadingVideos(groupId).size() == 1) {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingVideos(groupId).size()) + " " + getString(R.string.video_holder));
                } else {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingVideos(groupId).size()) + " " + getString(R.string.videos_holder));
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                textView.setText("");
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateVoiceUploadProgress() {
        // Display uploading voice message container

        final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.uploadingVoiceProgressContainer);
        TextView textView = (TextView) findViewById(R.id.progressBarMessage4);

        if (messageStore.getUploadingVoices(groupId) != null) {
            if (messageStore.getUploadingVoices(groupId).size() > 0) {
                if (messageStore.getUploadingVoices(groupId).size() == 1) {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingVoices(groupId).size()) + " " + getString(R.string.voice_holder));
                } else {
                    textView.setText(getString(R.string.uploading) + " " + String.valueOf(messageStore.getUploadingVoices(groupId).size()) + " " + getString(R.string.voices_holder));
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                textView.setText("");
            }
        }
    }

    /**
     * Shows the recorder bar, prepares and starts the pre-built recorder and starts the timer; if
     * prepare or start throws, cancelVoiceRecord runs, which also puts a new recorder in place.
     */
    private void startRecording() {
        try {
            voiceRecorderContainer.setVisibility(View.VISIBLE);
            voiceRecorder.prepare();
            voiceRecorder.start();
            isRecording = true;
            setRecordTimer(true);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            cancelVoiceRecord();
        }
    }

    /**
     * Ends a held recording: state 1 becomes 2 so the ACTION_UP that follows an automatic stop is
     * ignored. If recording was running, the recorder is stopped and released, the timer reset,
     * and the path saved before releaseVoiceRecorder replaces it, then that saved path is sent; a
     * stop failure shows the hold-to-record hint and sends nothing.
     */
    private void stopRecording() {
        voiceRecorderContainer.setVisibility(View.GONE);
        if (touchState == 1) {
            touchState = 2;
        }

        if (isRecording) {
            isRecording = false;
            try {
                voiceRecorder.stop();
                voiceRecorder.release();
                setRecordTimer(false);
                String recordedPath = voiceFilePath;
                releaseVoiceRecorder();
                sendVoiceFile(recordedPath);
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.hold_to_record), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Logs the type of every stored message for this group under the message_type_db tag.
     */
    private void logMessageTypes() {
        ArrayList<GroupChatMessage> messagesList = messageRepository.loadMessages(groupId);
        for (int i=0; i<messagesList.size(); i++) {
            Log.e("message_type_db", String.valueOf(messagesList.get(i).getMessageType()));
        }
    }

    /**
     * Copies the row's text to the clipboard as plain text labelled "Text Message" and confirms
     * with a toast.
     */
    @Override
    public void copyMessageText(int position) {
        String messageTextCopied = messages.get(position).getTextMessage();

        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Text Message", messageTextCopied);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(this, getString(R.string.message_copied), Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves a picked image's content URI to a file path from the MediaStore DATA column of the
     * first row; returns null when the query gives no cursor, in which case onActivityResult does
     * nothing.
     */
    public String getImagePathFromUri(Uri contentUri) {
        // Define the columns to retrieve
        String[] projection = { MediaStore.Images.Media.DATA };

        // Query the content resolver for the image based on the content URI
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Deletes the user's message: the original type is read before the row is switched to 106, so
     * the delete request still carries it; the row stays in the list with only its type changed,
     * so later positions do not shift.
     */
    @Override
    public void deleteMessage(int position) {
        GroupChatMessage message = messages.get(position);
        int messageType = message.getMessageType();
        messageStore.removeMessage(messages.get(position));
        messages.get(position).setMessageType(106);
        adapter.notifyItemChanged(position);
        sendDeleteMessageRequest(position, message, messageType);
    }

    /**
     * Video counterpart of getImagePathFromUri, reading the video DATA column; null again means no
     * cursor.
     */
    public String getVideoPathFromUri(Uri contentUri) {
        // Define the columns to retrieve
        String[] projection = { MediaStore.Video.Media.DATA }; // For videos

        // Query the content resolver for the video based on the content URI
        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA); // For videos
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * Number of rows currently flagged selected; shown in the title and checked by forwardMessage
     * before anything is forwarded.
     */
    int selectedCount = 0;
    /**
     * Cancels a pending reply; the View argument is not used.
     */
    public void cancelReply(View v) {
        clearReply();
    }

    /**
     * Starts DownloadVideoService for the URL, counts one download for this group in the store and
     * refreshes the download bar; it is refreshed again when a videoDownloaded broadcast for this
     * room arrives.
     */
    @Override
    public void downloadVideo(String url) {
        // start the video download service
        Intent downloadVideoIntent = new Intent(this, DownloadVideoService.class);
        downloadVideoIntent.putExtra("videoUrl", url);
        downloadVideoIntent.putExtra("chatType", "group_chat");
        downloadVideoIntent.putExtra("chatRoomId", groupId);
        startService(downloadVideoIntent);
        messageStore.markDownloading(groupId);
        updateDownloadProgress();
    }

    /**
     * Prepares a reply to the row: its sender name, text and image name become the reply fields,
     * and the type becomes 1002 for 102 or 202, 1003 for 103 or 203 and 1001 for everything else,
     * which showReplyPreview uses to pick the preview layout.
     */
    @Override
    public void replyToMessage(int position) {
        GroupChatMessage message = messages.get(position);
        replyOwner = message.getSenderName();
        replyText = message.getTextMessage();
        replyImage = message.getImageMessage();

        if ((message.getMessageType() == 102) || (message.getMessageType() == 202)) {
            replyType = 1002;
        } else if ((message.getMessageType() == 103) || (message.getMessageType() == 203)) {
            replyType = 1003;
        } else {
            replyType = 1001;
        }

        showReplyPreview();
    }

    /**
     * Collects selected rows newest first and, when the index reaches -1, passes them to
     * forwardMessages. Received types are turned into their sent counterparts, and replies into
     * plain text, on the message objects themselves, which are the same objects held in messages.
     * Nothing happens when no row is selected.
     */
    public void forwardMessage(View v) {
        if (selectedCount > 0) {
            ArrayList<GroupChatMessage> messageList = new ArrayList<>();
            for (int index = messages.size() - 1; index >= -1; index--) {
                if (index >= 0) {
                    GroupChatMessage message = messages.get(index);
                    if (message.isSelected) {
                        int messageType = message.getMessageType();
                        if (messageType == 201) {
                            // normal text to forward
                            messageType = 101;
                        } else if (messageType == 202) {
                            // image to forward
                            messageType = 102;
                        } else if (messageType == 203) {
                            // video to forward
                            messageType = 103;
                        } else if ((messageType == 205) || messageType == 105) {
                            // reply text to forward
                            messageType = 101;
                        }
                        message.setMessageType(messageType);
                        messageList.add(message);
                    }
                } else {
                    forwardMessages(messageList);
                }
            }
        }
    }

    /**
     * Fetches a story by its id, encoded with IdEncoder, and stores the raw response body as the
     * row's post picture before rebinding it; errors are ignored and leave the row unchanged.
     */
    @Override
    public void loadStory(int position) {
        String postId = messages.get(position).getPostId();
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        Request<String> s_request = new StringRequest(Request.Method.POST, "https://chat.example/app/get_story_by_id.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("load_story", s);
                messages.get(position).setPostPicture(s);
                adapter.notifyItemChanged(position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("key_owner", session.getUserId());
                postParams.put("session_key", session.getSessionKey());
                postParams.put("user_id", session.getUserId());
                postParams.put("story_id", IdEncoder.encode(postId));
                return postParams;
            }
        };

        requestQueue.add(s_request);
    }

    /**
     * Image counterpart of downloadVideo; the bar is refreshed again on an imageDownloaded
     * broadcast for this room.
     */
    @Override
    public void downloadImage(String url) {
        // start the image download service
        Intent downloadImageIntent = new Intent(this, DownloadImageService.class);
        downloadImageIntent.putExtra("imageUrl", url);
        downloadImageIntent.putExtra("chatType", "group_chat");
        downloadImageIntent.putExtra("chatRoomId", groupId);
        startService(downloadImageIntent);
        messageStore.markDownloading(groupId);
        updateDownloadProgress();
    }

    /**
     * Position of the voice message last started, or -1 before any playback; playVoice resets that
     * row when another note starts.
     */
    int playingIndex = -1;
    /**
     * Stops playback only if a player and timer exist and the player is playing, then always
     * resets the given row's time left to 0 and rebinds it.
     */
    @Override
    public void stopVoicePlayback(int position) {
        if (!(mediaPlayer == null)) {
            if (!(playbackTimer == null)) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playbackTimer.cancel();
                    playbackTimer = null;
                }
            }
        }
        messages.get(position).setVoiceTimeLeft(0);
        adapter.notifyItemChanged(position);
    }

    /**
     * Plays a voice message from its URL. A note already playing is stopped first and its row
     * reset. The player is prepared synchronously, and on IOException it is released and nothing
     * plays. A one-second timer counts the row down, starting from the duration when time left is
     * 0, so a 5000 ms note shows 4000, then 3000; completion releases the player and resets the
     * row to 0.
     */
    @Override
    public void playVoice(final int position, String url) {
        if (!(mediaPlayer == null)) {
            if (!(playbackTimer == null)) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playbackTimer.cancel();
                    playbackTimer = null;
                    messages.get(playingIndex).setVoiceTimeLeft(0);
                    adapter.notifyItemChanged(playingIndex);
                }
            }
        }

        playingIndex = position;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(mp -> {
            // on completion listener
            mediaPlayer.release();
            mediaPlayer = null;
            messages.get(position).setVoiceTimeLeft(0);
            adapter.notifyItemChanged(position);
            playbackTimer.cancel();
        });

        playbackTimer = new Timer();
        playbackTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    GroupChatMessage message = messages.get(position);
                    int timeLeft;
                    if (message.getVoiceTimeLeft() == 0) {
                        timeLeft = message.getVoiceDuration();
                    } else {
                        timeLeft = message.getVoiceTimeLeft();
                    }
                    timeLeft -= 1000;
                    messages.get(position).setVoiceTimeLeft(timeLeft);
                    adapter.notifyItemChanged(position);
                });
            }
        }, 1000, 1000);
    }

    /**
     * Downloads and opens a file; the first argument is the server-side name and the second the
     * local display name.
     */
    @Override
    public void downloadFile(String fileUrl, String fileName) {
        downloadAndOpenFile(fileUrl, fileName);
    }

    /**
     * Opens a file already downloaded when DownloadSettings has a path saved under its URL key,
     * with the same FileProvider and MIME handling as downloadAndOpenFile; with no saved path it
     * shows FileOpenDialog for the file instead.
     */
    @Override
    public void openFile(String fileUrl, String fileOriginalName, String path) {
        DownloadSettings downloadSettings = new DownloadSettings(this);
        String savedPath = downloadSettings.getDownloadPath(fileUrl);

        if (savedPath.length() > 0) {
            File fileToOpen = new File(savedPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Uri fileProviderUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fileToOpen);

            String type = downloadSettings.getMimeType(savedPath);
            intent.setDataAndType(fileProviderUri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (type != null) {
                startActivity(intent);
            } else {
                showCannotOpenFileDialog();
            }
        } else {
            Dialog dialog = new FileOpenDialog(this, fileUrl, fileOriginalName, path);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    /**
     * Handles results in two stages. 101 (camera) routes to ChatSendFileActivity by the returned
     * "format", 102 and 103 (gallery pickers) resolve the URI to a path first, and 104 (file
     * picker) resolves it through FilePathResolver and opens FileOptionsDialog.
     * ChatSendFileActivity then answers with 201 for images and 202 for videos, which start the
     * upload services.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            // result returned from in app camera
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // whether an image or video file returned?
                    if (data.getStringExtra("format").equals("image")) {
                        // returned file from camera is an image
                        String imagePath = data.getStringExtra("image_path");

                        Intent chatSendFileIntent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                        chatSendFileIntent.putExtra("format", "IMAGE");
                        chatSendFileIntent.putExtra("file_path", imagePath);
                        startActivityForResult(chatSendFileIntent, 201);
                    } else {
                        // returned file from camera is a video
                        String videoPath = data.getStringExtra("video_path");

                        Intent chatSendFileIntent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                        chatSendFileIntent.putExtra("format", "VIDEO");
                        chatSendFileIntent.putExtra("file_path", videoPath);
                        startActivityForResult(chatSendFileIntent, 202);
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // file picker picked an image
                    // getting file path from returned result
                    Uri selectedImage = data.getData();
                    String imagePath = getImagePathFromUri(selectedImage);

                    if (!(imagePath == null)) {
                        Intent chatSendFileIntent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                        chatSendFileIntent.putExtra("format", "IMAGE");
                        chatSendFileIntent.putExtra("file_path", imagePath);
                        startActivityForResult(chatSendFileIntent, 201);
                    }
                }
            }
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // file picker picked video
                    // getting file path from returned result
                    Uri selectedImage = data.getData();
                    String videoPath = getVideoPathFromUri(selectedImage);

                    if (!(videoPath == null)) {
                        Intent chatSendFileIntent = new Intent(ChatRoomActivityGroup.this, ChatSendFileActivity.class);
                        chatSendFileIntent.putExtra("format", "VIDEO");
                        chatSendFileIntent.putExtra("file_path", videoPath);
                        startActivityForResult(chatSendFileIntent, 202);
                    }
                }
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // FilePathResolver reports problems as fixed marker strings instead of a path;
                    // each maps to its own toast, and any other value is taken as a usable path.
                    String filePath = FilePathResolver.resolvePath(this, data.getData());
                    if (filePath.equals("XX_FAILED_TO_SELECT_FILE_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_failed_to_select), Toast.LENGTH_SHORT).show();
                    } else if (filePath.equals("XX_FILE_IS_TOO_LARGE_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_too_large), Toast.LENGTH_SHORT).show();
                    } else if (filePath.equals("XX_FILE_NOT_EXIST_XX")) {
                        Toast.makeText(this, getString(R.string.select_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else {
                        Dialog dialog = new FileOptionsDialog(this, filePath);

                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                }
            }
        }

        if (requestCode == 201) {
            // image confirmed for sending
            if (resultCode == RESULT_OK) {
                // Confirmed image: an upload task is created and tracked, SendImageService is
                // started with the path, caption and room data, and the image bar is shown; the
                // row is added later by addUploadedImageMessage.
                if (data != null) {
                    String message = data.getStringExtra("message");
                    String taskCode = messageStore.createImageTask(groupId);
                    messageStore.trackImageTask(taskCode, groupId);

                    // send image path and full text message to upload service
                    Intent sendImageIntent = new Intent(this, SendImageService.class);
                    sendImageIntent.putExtra("taskCode", taskCode);
                    sendImageIntent.putExtra("chatType", "group_chat");
                    sendImageIntent.putExtra("chatRoomId", groupId);
                    sendImageIntent.putExtra("chatRoomName", groupName);
                    sendImageIntent.putExtra("imageUri", data.getStringExtra("file_path"));
                    sendImageIntent.putExtra("chatRoomPicture", groupPicture);
                    sendImageIntent.putExtra("message", message);
                    startService(sendImageIntent);

                    updateImageUploadProgress();
                }
            }
        } else if (requestCode == 202) {
            // video confirmed for sending
            if (resultCode == RESULT_OK) {
                // Confirmed video: same steps as the image case with a video task and
                // SendVideoService; the row is added later by addUploadedVideoMessage.
                if (data != null) {
                    String message = data.getStringExtra("message");
                    String taskCode = messageStore.createVideoTask(groupId);
                    messageStore.trackVideoTask(taskCode, groupId);

                    // send video path and full text message to upload service
                    Intent sendVideoIntent = new Intent(this, SendVideoService.class);
                    sendVideoIntent.putExtra("taskCode", taskCode);
                    sendVideoIntent.putExtra("chatType", "group_chat");
                    sendVideoIntent.putExtra("chatRoomId", groupId);
                    sendVideoIntent.putExtra("chatRoomName", groupName);
                    sendVideoIntent.putExtra("chatRoomPicture", groupPicture);
                    sendVideoIntent.putExtra("message", message);
                    sendVideoIntent.putExtra("videoUri", data.getStringExtra("file_path"));
                    startService(sendVideoIntent);

                    updateVideoUploadProgress();
                }
            }
        }
    }

    /**
     * Same layered back handling as the header arrow.
     */
    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Theme first, then layout, then the runtime permission request (code 100) on API 23 and
     * above. The group id, name and picture come from the extras; the message list is created
     * before the adapter that shares it, and bindViews runs after the adapter exists. Then either
     * the chat or the pending panel is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyTheme();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_group);

        if (Build.VERSION.SDK_INT >= 23) {
            // Request runtime permissions
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},100);
        }

        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");
        groupPicture = getIntent().getStringExtra("group_picture");

        session = new SessionManager(ChatRoomActivityGroup.this);
        chatHistory = new ChatNotifier(this);
        groupStore = new GroupStore(this, groupId, groupPicture, groupName);
        messageStore = new GroupChatMessenger(this, groupId, groupName, groupPicture);
        messages = new ArrayList<>();
        messageRepository = new FollowingRepository(this);
        adapter = new GroupChatAdapter(this, messages, groupId);
        isPending = groupStore.isPendingGroup(groupId);


        bindViews();
        if (!isPending) {
            setupHeader();
            setupInputListeners();
            setupStickerPanel();
            loadMessagesFromDb();
            createUploadReceiver();
        } else {
            setupPendingView();
        }

        logMessageTypes();
    }

    /**
     * Clears the static reference so it no longer points at this activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        activeInstance = null;
        super.onDestroy();
    }

    /**
     * Unregisters the receiver as the activity leaves the foreground and marks this instance as
     * the paused one. For a joined group the keyboard is kept hidden on return, wasPaused triggers
     * a reload in onResume, and the chat is marked active and read.
     */
    @Override
    protected void onPause() {
        activeInstance = ChatRoomActivityGroup.this;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        super.onPause();

        if (!isPending) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            wasPaused = true;

            chatHistory.setActiveChat(groupId, "group_chat");
            sendReadReceipt();
        }
    }

    /**
     * Re-registers the receiver and, for a joined group, reloads messages and stickers if it was
     * paused, refreshes the download bar and the voice, video and image upload bars (the file bar
     * is refreshed by its own calls), marks the chat active and sends a read receipt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = null;
        registerUploadReceivers();

        if (!isPending) {
            // Reload the messages
            if (wasPaused) {
                wasPaused = false;
                messages.clear();
                loadMessagesFromDb();
                resetStickers();
            }

            // Display downloading container
            updateDownloadProgress();
            // Display uploading container
            updateVoiceUploadProgress();
            // Display uploading container
            updateVideoUploadProgress();
            // Display uploading container
            updateImageUploadProgress();

            chatHistory.setActiveChat(groupId, "group_chat");
            sendReadReceipt();
        }
    }

    /**
     * Stores the sticker message as type 104 and then shows it; sendMessage also starts
     * SendGroupMessageService for this type.
     */
    @Override
    public void sendStickerMessage(String stickerUrl) {
        messageStore.saveMessage("", "", "", stickerUrl, session.getUserId(), session.getName(), session.getPictureUrl(), 104);
        sendMessage("", "", "", stickerUrl, 104);
    }

    /**
     * Starts uploading a chosen file: a task code is tracked for the group, SendFileService is
     * started with path, size and room data, and the file bar is refreshed; the row is added on
     * FILE_UPLOADED.
     */
    @Override
    public void sendFileMessage(String filePath, String fileSize) {
        String taskCode = messageStore.createFileTask(groupId);
        messageStore.trackFileTask(taskCode, groupId);

        Intent intent = new Intent(this, SendFileService.class);
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("chatType", "group_chat");
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("chatRoomId", groupId);
        intent.putExtra("chatRoomName", groupName);
        intent.putExtra("chatRoomPicture", groupPicture);
        startService(intent);

        updateFileUploadProgress();
    }

    /**
     * Downloads a row's media: types 102 and 202 fetch the image by name from the content path,
     * every other type fetches the video name from the video path; both count a download and
     * refresh the download bar.
     */
    @Override
    public void downloadMessageMedia(int position) {
        GroupChatMessage message = messages.get(position);
        if ((message.getMessageType() == 102) || (message.getMessageType() == 202)) {
            String imageUrl = "https://chat.example/app/content_file/" + message.getImageMessage();
            Intent downloadImageIntent = new Intent(this, DownloadImageService.class);
            downloadImageIntent.putExtra("imageUrl", imageUrl);
            downloadImageIntent.putExtra("chatType", "group_chat");
            downloadImageIntent.putExtra("chatRoomId", groupId);
            startService(downloadImageIntent);
            messageStore.markDownloading(groupId);
            updateDownloadProgress();
        } else {
            String videoUrl = "https://chat.example/app/content_file_video/" + message.getVideoMessage();
            Intent downloadVideoIntent = new Intent(this, DownloadVideoService.class);
            downloadVideoIntent.putExtra("videoUrl", videoUrl);
            downloadVideoIntent.putExtra("chatType", "group_chat");
            downloadVideoIntent.putExtra("chatRoomId", groupId);
            startService(downloadVideoIntent);
            messageStore.markDownloading(groupId);
            updateDownloadProgress();
        }
    }

    /**
     * Starts selection with the given row already selected, raising selectedCount by one and
     * showing it in the title.
     */
    @Override
    public void enterSelectionMode(int position) {
        selectionMode = true;
        setInputMode(true);
        messages.get(position).setSelected(true);
        selectedCount++;
        updateForwardTitle(true);
        adapter.notifyItemChanged(position);
    }

}
