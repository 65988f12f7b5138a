/*
 * Turns a local video into a sent chat message in three network steps. onHandleIntent runs on the
 * service's worker thread: it grabs a mini thumbnail, writes it as a JPEG in private storage and
 * starts ThumbnailUploadTask, which uploads the video itself. When the server answers with result
 * 1, uploadVideoToServer uploads the thumbnail, and either outcome of that upload leads to
 * onVideoUploaded. onVideoUploaded clears the pending video by taskCode, broadcasts locally and
 * hands the message to the group or private sender service. A missing thumbnail or a bad video
 * response goes to onVideoUploadFailed instead. Each request's data travels through parameters and
 * task fields rather than shared fields.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import app.util.FileDownloader;
import app.util.ImageUploader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import app.notification.AppForegroundChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.session.VideoUploader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVideoService extends IntentService
{
    UserPrefs userSession;

    // broadcast
    final String videoUploadedAction = "VideoMessageUploaded";
    /**
     * Actions that local receivers match on; both broadcasts carry taskCode, chatType and
     * chatRoomId so a receiver can tell which pending message they refer to.
     */
    final String videoUploadFailedAction = "VideoMessageUploadFailed";

    /**
     * Set on every onHandleIntent, so it always holds the path from the most recently handled
     * intent.
     */
    String videoFilePath;

    // chat types
    final String groupChatType = "group_chat";
    /**
     * Each branch compares only against groupChatType, so any other non-null chatType,
     * private_chat included, takes the private path.
     */
    final String privateChatType = "private_chat";

    public SendVideoService()
    {
        super("Send Video Message Service");
    }

    /**
     * Delegates to AppForegroundChecker with this service as context.
     */
    private boolean isActivityVisible()
    {
        return AppForegroundChecker.isAppInForeground(SendVideoService.this);
    }

    /**
     * Second upload stage, reached only after the video upload returned result 1; it uploads the
     * image found at thumbnailUri's path. Both callbacks continue to onVideoUploaded, so a
     * thumbnail failure does not fail the message: it is sent with an empty thumbnail name, e.g.
     * onVideoUploaded(videoName, "", ...).
     */
    private void uploadVideoToServer(final String videoName, Uri thumbnailUri, final String message,
                                     final String taskCode, final String chatType, final String chatRoomId,
                                     final String chatRoomName, final String chatRoomPicture)
    {
        ImageUploader imageUploader = ImageUploader.create(getApplicationContext());
        imageUploader.setContentTypeQuery("content").setFilePath(thumbnailUri.getPath());
        imageUploader.setListener(new ImageUploader.ImageUploadCallback()
        {
            @Override
            public void onSuccess(String imageName)
            {
                onVideoUploaded(videoName, imageName, message, taskCode, chatType,
                        chatRoomId, chatRoomName, chatRoomPicture);
            }

            @Override
            public void onFailure()
            {
                onVideoUploaded(videoName, "", message, taskCode, chatType,
                        chatRoomId, chatRoomName, chatRoomPicture);
            }
        });
        imageUploader.upload();
    }

    /**
     * First passes the finished message to local storage (notifyMessageWithText for groups,
     * sendMediaNotification for private chats), then starts the matching sender service with the
     * same fields. Message type 103 is used in both places, and the sticker slot stays an empty
     * string.
     */
    private void sendVideoMessage(String videoUrl, String videoThumbnailUrl, String message,
                                  String chatType, String chatRoomId, String chatRoomName,
                                  String chatRoomPicture)
    {
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        if (chatType.equals(groupChatType))
        {
            GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(),
                    chatRoomId, chatRoomName, chatRoomPicture);
            // The group message carries the sender's id, display name and picture read from
            // UserPrefs; the private message built below is given none of these.
            groupChatStore.notifyMessageWithText("", GroupChatMessageFactory.getInstance().createMessage(message,
                    videoThumbnailUrl, videoUrl, "", userPrefs.getUserId(),
                    userPrefs.getDisplayName(), userPrefs.getDisplayPicture(), 103));
            startGroupMessageService(message, videoThumbnailUrl, videoUrl, "",
                    103, groupChatType, chatRoomId, chatRoomName, chatRoomPicture);
        }
        else
        {
            PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(),
                    chatRoomId, chatRoomName, chatRoomPicture);
            PrivateChatMessage chatMessage = MessageBuilder.create().createFullMessage(message, videoThumbnailUrl, videoUrl, "", 103);
            privateChatManager.sendMediaNotification("", chatMessage);
            startPrivateMessageService(message, videoThumbnailUrl, videoUrl, "",
                    103, privateChatType, chatRoomId, chatRoomName, chatRoomPicture);
        }
    }

    /**
     * Packs the message into an intent for SendGroupMessageService; isForward is always false on
     * this path.
     */
    private void startGroupMessageService(String textMessage, String imageMessage, String videoMessage,
                                          String stickerMessage, int messageType, String chatType,
                                          String chatRoomId, String chatRoomName, String chatRoomPicture)
    {
        Intent groupMessageServiceIntent = new Intent(this, SendGroupMessageService.class);

        groupMessageServiceIntent.putExtra("textMessage", textMessage);
        groupMessageServiceIntent.putExtra("isForward", false);
        groupMessageServiceIntent.putExtra("imageMessage", imageMessage);
        groupMessageServiceIntent.putExtra("videoMessage", videoMessage);
        groupMessageServiceIntent.putExtra("stickerMessage", stickerMessage);
        groupMessageServiceIntent.putExtra("messageType", messageType);
        groupMessageServiceIntent.putExtra("chatType", chatType);
        groupMessageServiceIntent.putExtra("chatRoomId", chatRoomId);
        groupMessageServiceIntent.putExtra("chatRoomName", chatRoomName);
        groupMessageServiceIntent.putExtra("chatRoomPicture", chatRoomPicture);

        // startService only queues the intent; this service neither waits for nor observes the
        // send result.
        startService(groupMessageServiceIntent);
    }

    private void startPrivateMessageService(String textMessage, String image, String video,
                                            String sticker, int messageType, String chatType,
                                            String chatRoomId, String chatPartnerName,
                                            String chatPartnerPicture)
    {
        Intent privateMessageServiceIntent = new Intent(this, SendPrivateMessageService.class);
        privateMessageServiceIntent.putExtra("chatRoomId", chatRoomId);
        privateMessageServiceIntent.putExtra("textMessage", textMessage);
        privateMessageServiceIntent.putExtra("isForward", false);
        privateMessageServiceIntent.putExtra("imageMessage", image);
        privateMessageServiceIntent.putExtra("videoMessage", video);
        privateMessageServiceIntent.putExtra("stickerMessage", sticker);
        privateMessageServiceIntent.putExtra("messageType", messageType);
        startService(privateMessageServiceIntent);
    }

    /**
     * The taskProcessed action carries no extras, so a receiver cannot tell which task it refers
     * to.
     */
    private void broadcastTaskProcessed()
    {
        // notifies that the message has been accepted by service to be sent
        Intent taskProcessedIntent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(SendVideoService.this).sendBroadcast(taskProcessedIntent);
    }

    /**
     * Uploads the video file in the background and, from the result, either starts the thumbnail
     * upload or reports failure. Its fields hold one request's data, so the result is handled
     * without shared service state.
     */
    private class ThumbnailUploadTask extends AsyncTask<Void, Void, String>
    {
        Uri thumbnailUri;

        String videoFile;

        String message;
        String taskCode;
        String chatType;
        String chatRoomId;
        String chatRoomName;
        String chatRoomPicture;

        ThumbnailUploadTask(String videoFile, Uri thumbnailUri, String message,
                            String taskCode, String chatType, String chatRoomId,
                            String chatRoomName, String chatRoomPicture)
        {
            this.videoFile = videoFile;
            this.thumbnailUri = thumbnailUri;
            this.message = message;
            this.taskCode = taskCode;
            this.chatType = chatType;
            this.chatRoomId = chatRoomId;
            this.chatRoomName = chatRoomName;
            this.chatRoomPicture = chatRoomPicture;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; the string returned by uploadVideo is parsed as JSON in
         * onPostExecute.
         */
        @Override
        protected String doInBackground(Void... voids)
        {
            VideoUploader videoUploader = new VideoUploader();
            return videoUploader.uploadVideo(videoFile);
        }

        /**
         * Runs on the main thread. A response such as {"result":1,"video_name":"v1"} records the
         * local file under v1 and moves on to the thumbnail upload. Any other result value, or a
         * response that is not JSON with these keys, ends in onVideoUploadFailed.
         */
        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            try
            {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("result") == 1)
                {
                    String videoName = jsonObject.getString("video_name");
                    // save the video to local downloads
                    FileDownloader.saveDownloadedUri(SendVideoService.this, videoName, Uri.parse(videoFile));

                    // The server's video_name, not the local path, becomes the videoUrl of the
                    // message.
                    uploadVideoToServer(videoName, thumbnailUri, message, taskCode, chatType, chatRoomId,
                            chatRoomName, chatRoomPicture);
                }
                else
                {
                    onVideoUploadFailed(taskCode, chatType, chatRoomId);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onVideoUploadFailed(taskCode, chatType, chatRoomId);
            }
        }
    }

    /**
     * Success path. It removes the pending video entry for taskCode from the group store or the
     * private manager, then broadcasts VideoMessageUploaded with the server names, and only then
     * sends the message. Receivers therefore see the upload as done before the sender service has
     * even started.
     */
    private void onVideoUploaded(String videoUrl, String videoThumbnailUrl, String message,
                            String taskCode, String chatType, String chatRoomId,
                            String chatRoomName, String chatRoomPicture)
    {

        if (chatType.equals(groupChatType))
        {
            new GroupChatStore(SendVideoService.this).removeVideo(taskCode, chatRoomId);
            if (isActivityVisible())
            {
                if (ChatRoomActivityGroup.activeActivity != null)
                {
                }
            }
        }
        else
        {
            new PrivateChatManager(SendVideoService.this).removeVideo(taskCode, chatRoomId);
            if (isActivityVisible())
            {
                if (ChatRoomActivityGroup.activeActivity != null)
                {
                }
            }
        }

        // initialize dependencies
        GroupChatStore groupChatStore = new GroupChatStore(SendVideoService.this, chatRoomId,
                chatRoomName, chatRoomPicture);

        // notify broadcast
        Intent videoUploadedIntent = new Intent(videoUploadedAction);
        // messageType 103 matches the type that sendVideoMessage uses for the stored message and
        // the sender intent.
        videoUploadedIntent.putExtra("taskCode", taskCode);
        videoUploadedIntent.putExtra("chatType", chatType);
        videoUploadedIntent.putExtra("chatRoomId", chatRoomId);
        videoUploadedIntent.putExtra("videoUrl", videoUrl);
        videoUploadedIntent.putExtra("videoThumbnailUrl", videoThumbnailUrl);
        videoUploadedIntent.putExtra("message", message);
        videoUploadedIntent.putExtra("messageType", 103);
        LocalBroadcastManager.getInstance(SendVideoService.this).sendBroadcast(videoUploadedIntent);

        sendVideoMessage(videoUrl, videoThumbnailUrl, message, chatType, chatRoomId, chatRoomName,
                chatRoomPicture);
    }

    /**
     * Failure path, shared by a missing thumbnail, a non-1 result and a JSON error. It clears the
     * pending entry the same way as the success path and broadcasts VideoMessageUploadFailed with
     * only taskCode, chatType and chatRoomId; nothing is sent.
     */
    private void onVideoUploadFailed(String taskCode, String chatType, String chatRoomId)
    {
        if (chatType.equals(groupChatType))
        {
            new GroupChatStore(SendVideoService.this).removeVideo(taskCode, chatRoomId);
            if (isActivityVisible())
            {
                if (ChatRoomActivityGroup.activeActivity != null)
                {
                }
            }
        }
        else
        {
            new PrivateChatManager(SendVideoService.this).removeVideo(taskCode, chatRoomId);
            if (isActivityVisible())
            {
                if (ChatRoomActivityGroup.activeActivity != null)
                {
                }
            }
        }

        Intent imageUploadFailedIntent = new Intent(videoUploadFailedAction);
        imageUploadFailedIntent.putExtra("taskCode", taskCode);
        imageUploadFailedIntent.putExtra("chatType", chatType);
        imageUploadFailedIntent.putExtra("chatRoomId", chatRoomId);
        LocalBroadcastManager.getInstance(SendVideoService.this).sendBroadcast(imageUploadFailedIntent);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-private directory imageDir, named
     * <current millis>_tmp_image.jpg. The Uri is parsed from the plain file path, so it has no
     * scheme, and uploadVideoToServer reads it back with getPath(). An IOException is only
     * printed, and the Uri is returned either way.
     */
    public Uri saveThumbnailToFile(Bitmap bitmap)
    {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());

        // private app directory "imageDir"
        File directory = contextWrapper.getDir("imageDir", Context.MODE_PRIVATE);

        // file inside imageDir
        File mypath = new File(directory, System.currentTimeMillis() + "_tmp_image.jpg");

        // try-with-resources closes the stream after the flush, also when compress or flush
        // throws.
        try (FileOutputStream fos = new FileOutputStream(mypath))
        {
            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return Uri.parse(mypath.getPath());
    }

    /**
     * Handles one intent at a time on the IntentService worker thread. The videoUri extra is a
     * plain file path, used both for the thumbnail and for the upload.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A RuntimeException thrown here, for example from a missing extra, is printed, and the
        // intent ends without a failure broadcast.
        try
        {
            userSession = new UserPrefs(getApplicationContext());

            String taskCode = intent.getStringExtra("taskCode");
            String chatType = intent.getStringExtra("chatType");
            String chatRoomId = intent.getStringExtra("chatRoomId");
            String chatRoomName = intent.getStringExtra("chatRoomName");
            String chatRoomPicture = intent.getStringExtra("chatRoomPicture");
            String message = intent.getStringExtra("message");
            videoFilePath = intent.getStringExtra("videoUri");

            // create bitmap of video thumbnail
            Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);
            // createVideoThumbnail can return null when no frame can be read. The upload is then
            // reported as failed and the task as processed, so the pending message is resolved.
            if (thumbnailBitmap == null)
            {
                onVideoUploadFailed(taskCode, chatType, chatRoomId);
                broadcastTaskProcessed();
                return;
            }
            // The thumbnail is written to disk before any upload starts, so the later thumbnail
            // upload can read it from there.
            Uri thumbnailUri = saveThumbnailToFile(thumbnailBitmap);

            // upload the video, then its thumbnail
            ThumbnailUploadTask thumbnailUploadTask = new ThumbnailUploadTask(videoFilePath, thumbnailUri,
                    message, taskCode, chatType, chatRoomId, chatRoomName, chatRoomPicture);
            // execute only queues the upload and onHandleIntent does not wait for it.
            // taskProcessed is therefore broadcast once the upload has started, not finished, and
            // the next intent may be handled while this upload runs.
            thumbnailUploadTask.execute();
            // broadcast processed
            broadcastTaskProcessed();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }
}
