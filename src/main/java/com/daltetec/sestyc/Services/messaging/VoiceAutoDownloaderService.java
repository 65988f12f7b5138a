/*
 * Downloads a received voice message and announces it. onHandleIntent reads the push extras into
 * fields, streams the file named by voice_name into the external cache under a new local name, and
 * passes that file to handleDownloadedVoice. handleDownloadedVoice maps the server name to the
 * local file and reads the duration. For a private chat it also creates the room card, the stored
 * message and a system notification, and for every chat type it sends a
 * privateVoiceMessageReceived broadcast. Any exception along the way ends the intent with nothing
 * broadcast.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import app.util.MediaFileScanner;
import app.util.FileDownloader;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.notification.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;
import app.messaging.MessageBuilder;

public class VoiceAutoDownloaderService extends IntentService
{
    String voiceName;
    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    String chatType;
    String messageId;
    String timeStamp;
    /**
     * Falls back to false when the extra is missing, and takes effect only when time_stamp is
     * non-empty.
     */
    boolean messageRead = false;

    String groupChatType = "group_chat";
    final String privateChatType = "private_chat";

    final String privateVoiceReceivedAction = "privateVoiceMessageReceived";

    public VoiceAutoDownloaderService()
    {
        super("voice auto downloader");
    }

    /**
     * Called with the local file path. A duration that cannot be read is not defaulted: the
     * exception passes through the finally block to onHandleIntent's catch, so nothing is recorded
     * or broadcast.
     */
    private void handleDownloadedVoice(String voiceFileName)
    {
        NotificationHelper notificationHelper = new NotificationHelper(VoiceAutoDownloaderService.this);
        ChatRoomStore chatRoomStore = new ChatRoomStore(VoiceAutoDownloaderService.this);
        // save media to local downloads
        FileDownloader.saveDownloadedUri(getApplicationContext(), voiceName, Uri.parse(voiceFileName));

        // retrieve voice message duration
        Uri videoUri = Uri.parse(voiceFileName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int voiceDuration;
        try
        {
            retriever.setDataSource(VoiceAutoDownloaderService.this, videoUri);
            voiceDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }
        finally
        {
            try
            {
                // Sits in finally so the retriever is released even when reading the duration
                // throws; an error from release itself is ignored.
                retriever.release();
            }
            catch (Exception releaseError)
            {
            }
        }

        // Only private chats get a room card, a stored message and a notification; other chat
        // types go straight to the broadcast.
        if (chatType.equals(privateChatType))
        {
            PrivateChatManager privateChatManager = new PrivateChatManager(VoiceAutoDownloaderService.this, chatRoomId, chatRoomName, chatRoomPicture);

            // prepare message
            String chatPartnerName = chatRoomName;
            // The preview text is the partner name followed by the lowercased sent_a_voice_message
            // string.
            String messageContent = chatPartnerName + " " + getString(R.string.sent_a_voice_message).toLowerCase();

            // create chat room card
            chatRoomStore.createChatRoom(chatRoomId, chatRoomName, chatRoomPicture,
                    messageContent, privateChatType);

            PrivateChatMessage message;
            // A non-empty time_stamp keeps the sender's time and the read flag; an empty one
            // leaves MessageBuilder's defaults. Type 208 is used for both the message and the
            // notification.
            if (timeStamp.length() > 0)
            {
                message = MessageBuilder.create().setTimestamp(timeStamp).setFlagged(messageRead).createStickerMessage(voiceName, 208, voiceDuration);
            }
            else
            {
                message = MessageBuilder.create().createStickerMessage(voiceName, 208, voiceDuration);
            }

            // send voice notification
            privateChatManager.sendVoiceNotification(messageId, message);

            // mark the room's messages read
            privateChatManager.removeMessage(chatRoomId);

            // show voice message received notification
            notificationHelper.onNewMessage("", 208, privateChatType, chatRoomId,
                    chatRoomName, chatRoomPicture, chatRoomName);
        }

        // notify and pass data to update UI
        Intent privateVoiceReceived = new Intent(privateVoiceReceivedAction);
        privateVoiceReceived.putExtra("chatType", chatType);
        privateVoiceReceived.putExtra("chatRoomId", chatRoomId);
        privateVoiceReceived.putExtra("voiceUrl", voiceName);
        privateVoiceReceived.putExtra("voiceMessageDuration", voiceDuration);
        LocalBroadcastManager.getInstance(VoiceAutoDownloaderService.this).sendBroadcast(privateVoiceReceived);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        voiceName = intent.getStringExtra("voice_name");
        chatRoomId = intent.getStringExtra("chat_room_id");
        chatRoomName = intent.getStringExtra("chat_room_name");
        chatRoomPicture = intent.getStringExtra("chat_room_picture");
        chatType = intent.getStringExtra("chat_type");
        messageId = intent.getStringExtra("message_id");
        timeStamp = intent.getStringExtra("time_stamp");
        messageRead = intent.getBooleanExtra("message_read", false);

        try
        {
            // The local name combines the current time, to the second, with the room id; for room
            // r1 it becomes chat_audio_<yyyyMMddHHmmss>r1.3gp.
            long now = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // name of the local audio file
            String voiceName = "chat_audio_" + dateFormat.format(now) +
                    chatRoomId + ".3gp";

            System.out.println("Downloading");
            // this.voiceName is the server name from the intent; the local variable of the same
            // name only names the file written below.
            String url = "https://chat.example/app/audio_file/" + this.voiceName;
            URL downloadUrl = new URL(url);
            // Both the connection and the stream below are wrapped by Firebase Performance
            // Monitoring, so the request is measured.
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(downloadUrl.openConnection());
            connection.connect();

            File outputDirectory = getExternalCacheDir();
            // getExternalCacheDir returns null when external storage is unavailable;
            // requireNonNull turns that into an exception caught below.
            Objects.requireNonNull(outputDirectory);
            String downloadDirectory = outputDirectory.getAbsolutePath() + "/" + voiceName;
            File outputFile = new File(downloadDirectory);
            try (InputStream inputStream = FirebasePerfUrlConnection.openStream(downloadUrl);
                 InputStream input = new BufferedInputStream(inputStream, 8192);
                 OutputStream output = new FileOutputStream(outputFile))
            {
                byte[] data = new byte[1024];

                int bytesCount;

                // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                // stream; try-with-resources closes all three streams before the file is handled.
                while ((bytesCount = input.read(data)) != -1)
                {
                    output.write(data, 0, bytesCount);
                }

                // flushing output
                output.flush();
            }

            // Receives the local path, while the voiceName field still holds the server name used
            // for the download mapping.
            handleDownloadedVoice(outputFile.toString());

            MediaFileScanner mediaFileScanner = new MediaFileScanner(VoiceAutoDownloaderService.this, outputFile);
        }
        catch (Exception ignored)
        {
        }
    }
}
