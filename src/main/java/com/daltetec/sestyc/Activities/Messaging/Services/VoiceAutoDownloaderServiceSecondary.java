/*
 * Downloads a voice message for a chat in the background. startDownload puts its arguments,
 * including the chat type and a read flag, into Intent extras and queues the work under job ID
 * 1003. onHandleWork copies the extras into fields and calls downloadVoice. That method writes the
 * audio to the external cache and passes the path to handleDownloadedVoice. The handler updates
 * stores and notifies only when chatType equals private_chat, but it sends the local broadcast for
 * every chat type. Failures anywhere are caught and printed in downloadVoice, and the job then
 * ends with no broadcast.
 */
package com.daltetec.sestyc.Activities.Messaging.Services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.messaging.ChatRoomStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.notification.NotificationHelper;
import app.util.FileDownloader;
import app.util.MediaFileScanner;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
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
import java.util.Objects;

public class VoiceAutoDownloaderServiceSecondary extends JobIntentService {

    String voiceName;
    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    /**
     * Compared with privateChatType in the handler; a null value throws there, and the catch in
     * downloadVoice absorbs it.
     */
    String chatType;
    String messageId;
    String timeStamp;
    /**
     * Reset for each job from the message_read extra, which defaults to false.
     */
    boolean messageRead = false;
    String groupChatType = "group_chat";
    final String privateChatType = "private_chat";

    /**
     * Receivers must register for this action to hear about finished downloads.
     */
    final String broadcastAction = "privateVoiceMessageReceived";

    private void downloadVoice() {
        try {
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
            String filePath = "sestyc_audio_" + date_format.format(timestamp) + chatRoomId + ".3gp";

            System.out.println("Downloading");
            String link = "https://voice-files.example/media/audio_file/" + voiceName;
            URL url = new URL(link);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Connecting first surfaces network errors before the cache file is created.
            connection.connect();

            File path = getExternalCacheDir();
            // A null cache directory throws here and ends the job through the catch.
            File fileName = new File(Objects.requireNonNull(path).getAbsolutePath() + "/" + filePath);

            // The nested finally blocks close the output before the input. If FileOutputStream
            // cannot be opened, the input is still closed.
            InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);
            try {
                OutputStream output = new FileOutputStream(fileName);
                try {
                    byte data[] = new byte[1024];
                    int count;

                    // Writes only the count bytes actually read, so a short final chunk is copied
                    // exactly.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }

            // Called only after both streams are closed, so the whole file is on disk.
            handleDownloadedVoice(fileName.toString());

            new MediaFileScanner(this, fileName);
        } catch (Exception e) {
            // Any failure is printed and the work item finishes with no retry.
            e.printStackTrace();
        }
    }


    private static void enqueueDownload(Context context, Intent intent) {
        // A fixed job ID kept separate from the group service's 2003.
        int JOB_ID = 1003;
        JobIntentService.enqueueWork(context, VoiceAutoDownloaderServiceSecondary.class, JOB_ID, intent);
    }

    public static void startDownload(Context context, String voice_name, String chatRoomId,
                                     String chatRoomName, String chatRoomPicture, String chatType,
                                     String messageId, String timestamp, boolean messageRead) {

        Intent i = new Intent(context.getApplicationContext(), VoiceAutoDownloaderServiceSecondary.class);

        i.putExtra("voice_name", voice_name);
        i.putExtra("chat_room_id", chatRoomId);
        i.putExtra("chat_room_name", chatRoomName);
        i.putExtra("chat_room_picture", chatRoomPicture);
        i.putExtra("chat_type", chatType);
        i.putExtra("message_id", messageId);
        i.putExtra("time_stamp", timestamp);
        i.putExtra("message_read", messageRead);

        enqueueDownload(context.getApplicationContext(), i);
    }

    private void handleDownloadedVoice(String path) {
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatRoomStore = new ChatRoomStore(this);

        FileDownloader.saveDownloadedUri(getApplicationContext(), voiceName, Uri.parse(path));

        Uri voiceUri = Uri.parse(path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            mediaMetadataRetriever.setDataSource(this, voiceUri);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The duration is in milliseconds; a missing value makes parseInt throw into the catch in
        // downloadVoice.
        int voiceDuration = Integer.parseInt(duration);

        // PRIVATE CHAT
        if (chatType.equals(privateChatType)) {
            // Created only for private chats, using the room fields from the current job.
            PrivateChatManager privateChatManager = new PrivateChatManager(this, chatRoomId, chatRoomName, chatRoomPicture);

            // The preview uses the room name as the sender label, followed by the lowercased
            // resource text.
            chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture, chatRoomName + " " + getString(R.string.sent_a_voice_message).toLowerCase(), privateChatType);

            // An empty timeStamp builds the plain message, while a non-empty one adds the
            // timestamp and the messageRead flag. A null timeStamp throws, and the type is always
            // 208.
            PrivateChatMessage reuploadingVoiceMessage = (timeStamp.length() <= 0) ? MessageBuilder.create().createStickerMessage(
                    voiceName,
                    208,
                    voiceDuration
            ) :
                    MessageBuilder.create().setTimestamp(timeStamp)
                            .setFlagged(messageRead).createStickerMessage(
                            voiceName,
                            208,
                            voiceDuration
                    );

            // Passes the original messageId with the rebuilt message, then calls removeMessage
            // with the room id.
            privateChatManager.sendVoiceNotification(messageId, reuploadingVoiceMessage);
            privateChatManager.removeMessage(chatRoomId);

            notificationHelper.onNewMessage("", 208, privateChatType, chatRoomId, chatRoomName, chatRoomPicture, chatRoomName);
        }

        // Sent for every chat type, even when the private chat branch was skipped.
        Intent intent = new Intent(broadcastAction);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("voiceUrl", voiceName);
        intent.putExtra("voiceMessageDuration", voiceDuration);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on the service's background thread, so the blocking network and file work inside
     * downloadVoice stays off the main thread.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        voiceName = intent.getStringExtra("voice_name");
        chatRoomId = intent.getStringExtra("chat_room_id");
        chatRoomName = intent.getStringExtra("chat_room_name");
        chatRoomPicture = intent.getStringExtra("chat_room_picture");
        chatType = intent.getStringExtra("chat_type");
        messageId = intent.getStringExtra("message_id");
        timeStamp = intent.getStringExtra("time_stamp");
        messageRead = intent.getBooleanExtra("message_read", false);

        downloadVoice();
    }
}
