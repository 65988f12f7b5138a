/*
 * Downloads a group voice message in the background and then records it locally.
 * startGroupDownload packs its arguments into Intent extras and queues them as JobIntentService
 * work. onHandleWork copies those extras into instance fields, which downloadVoice and
 * handleDownloadedVoice then read, so the fields must be filled before the download runs. After
 * the file is written to the external cache, the handler reads its duration, updates the chat room
 * and group message stores, raises a notification and sends a local broadcast. Any exception along
 * the way is caught in downloadVoice and printed, and the job then ends. In that case no broadcast
 * is sent, but any store updates already made stay in place.
 */
package com.daltetec.sestyc.Activities.Messaging.Services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.notification.NotificationHelper;
import app.util.FileDownloader;
import app.util.MediaFileScanner;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

public class VoiceAutoDownloaderServiceGroup extends JobIntentService {

    /**
     * Rewritten from the Intent extras by each job, so these fields describe only the job
     * currently running.
     */
    String voiceName;
    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    String senderId;
    String senderName;
    String senderPicture;
    String messageId;
    String timeStamp;
    /**
     * The initial empty list is replaced in onHandleWork, and getStringArrayListExtra yields null
     * when the extra is absent.
     */
    ArrayList<String> readBy = new ArrayList<>();
    String groupChatType = "group_chat";
    String privateChatType = "private_chat";

    /**
     * Receivers must register for this exact action to hear about finished group downloads.
     */
    final String broadcastAction = "groupVoiceMessageReceived";

    private void downloadVoice() {
        try {
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
            // yyyyMMddHHmmss gives 14 digits, so room id r1 produces sestyc_audio_ followed by
            // those 14 digits, then r1.3gp.
            String filePath = "sestyc_audio_" + date_format.format(timestamp) + chatRoomId + ".3gp";

            System.out.println("Downloading");
            String link = "https://voice-files.example/media/audio_file/" + voiceName;
            URL url = new URL(link);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting first makes network failures throw into the catch below before any file
            // is created.
            connection.connect();

            File path = getExternalCacheDir();
            // getExternalCacheDir can return null when shared storage is unavailable, and the
            // resulting NullPointerException ends the job through the catch.
            Objects.requireNonNull(path);
            File fileName = new File(path.getAbsolutePath() + "/" + filePath);

            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
                 OutputStream output = new FileOutputStream(fileName)) {
                byte data[] = new byte[1024];
                int count;

                // read returns -1 at end of stream, and only count bytes are written because the
                // last chunk can be short; 2500 bytes arrive as 1024, 1024 and 452.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

                output.flush();
            }

            // Runs only after both streams are closed, so the handler sees the complete file.
            handleDownloadedVoice(fileName.toString());

            new MediaFileScanner(this, fileName);
        } catch (Exception e) {
            // Network, storage, parsing or store failures all end here, and the work item finishes
            // without a retry.
            e.printStackTrace();
        }
    }


    private static void enqueueDownload(Context context, Intent intent) {
        // JobIntentService expects one fixed job ID per service class; the private chat service
        // uses 1003.
        int JOB_ID = 2003;
        JobIntentService.enqueueWork(context, VoiceAutoDownloaderServiceGroup.class, JOB_ID, intent);
    }

    public static void startGroupDownload(Context context, String voice_name, String chatRoomId,
                                          String chatRoomName, String chatRoomPicture, String senderId,
                                          String senderName, String senderPicture, String messageId, String timestamp,
                                          ArrayList<String> readBy) {

        Intent i = new Intent(context.getApplicationContext(), VoiceAutoDownloaderServiceGroup.class);

        i.putExtra("voice_name", voice_name);
        i.putExtra("chat_room_id", chatRoomId);
        i.putExtra("chat_room_name", chatRoomName);
        i.putExtra("chat_room_picture", chatRoomPicture);
        i.putExtra("sender_id", senderId);
        i.putExtra("sender_name", senderName);
        i.putExtra("sender_picture", senderPicture);
        i.putExtra("message_id", messageId);
        i.putExtra("time_stamp", timestamp);
        i.putExtra("read_by", readBy);

        // Work is queued and later handled one item at a time on the service's background thread.
        enqueueDownload(context.getApplicationContext(), i);
    }

    private void handleDownloadedVoice(String path) {
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
        ChatRoomStore chatRoomStore = new ChatRoomStore(getApplicationContext());

        FileDownloader.saveDownloadedUri(getApplicationContext(), voiceName, Uri.parse(path));

        Uri voiceUri = Uri.parse(path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            mediaMetadataRetriever.setDataSource(getApplicationContext(), voiceUri);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
        // METADATA_KEY_DURATION gives milliseconds as text, so "3500" becomes 3500; a null value
        // makes parseInt throw, which the catch in downloadVoice absorbs.
        int voiceDuration = Integer.parseInt(duration);


        // Built for the room taken from the current job's extras.
        GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);

        // Save room to chat list
        chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, senderName + " " + getString(R.string.sent_a_voice_message).toLowerCase(), "group_chat");

        // Replace message; type 108 when the current user sent it, 208 otherwise
        GroupChatMessage reuploadingVoiceMessage = GroupChatMessageFactory.getInstance().createFileMessage(voiceName, voiceDuration, senderId, senderName, senderPicture,
                (senderId.equals(userPrefs.getUserId()) ? 108 : 208));

        // A null timeStamp throws here. An empty one keeps the plain message, while a non-empty
        // one rebuilds it with the timestamp as id prefix and readBy as member ids.
        if (timeStamp.length() > 0) {
            reuploadingVoiceMessage = GroupChatMessageFactory.getInstance().setIdPrefix(timeStamp).setMemberIds(readBy)
                    .createFileMessage(voiceName, voiceDuration, senderId, senderName, senderPicture,
                            (senderId.equals(userPrefs.getUserId()) ? 108 : 208));
        }

        // Gives the store the original messageId together with the rebuilt message.
        groupChatStore.notifyMessageEmpty(messageId, reuploadingVoiceMessage);
        groupChatStore.setMessageState(senderId, chatRoomId);

        // Show notification
        notificationHelper.onNewMessage("", 208, "group_chat", chatRoomId, chatRoomName, chatRoomPicture, senderName);

        // The duration extra carries the parsed milliseconds, and voiceUrl carries the file name,
        // not the full download link.
        Intent intent = new Intent(broadcastAction);
        intent.putExtra("chatType", "group_chat");
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("senderId", senderId);
        intent.putExtra("senderName", senderName);
        intent.putExtra("senderPicture", senderPicture);
        intent.putExtra("voiceUrl", voiceName);
        intent.putExtra("voiceMessageDuration", voiceDuration);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Fields are overwritten here before downloadVoice runs, which is the order the helpers rely
     * on.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        voiceName = intent.getStringExtra("voice_name");
        chatRoomId = intent.getStringExtra("chat_room_id");
        chatRoomName = intent.getStringExtra("chat_room_name");
        chatRoomPicture = intent.getStringExtra("chat_room_picture");
        senderId = intent.getStringExtra("sender_id");
        senderName = intent.getStringExtra("sender_name");
        senderPicture = intent.getStringExtra("sender_picture");
        messageId = intent.getStringExtra("message_id");
        timeStamp = intent.getStringExtra("time_stamp");
        // This may be null if the caller passed no list.
        readBy = intent.getStringArrayListExtra("read_by");

        downloadVoice();
    }
}
