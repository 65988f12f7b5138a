/*
 * Sends one image message: it uploads a local image file, then either replaces the chat's
 * placeholder with a real image message or removes the placeholder and reports the failure.
 * onHandleIntent reads the task extras, JPEG-encodes the image into encodedImage and calls
 * uploadImage, then broadcasts "taskProcessed". The upload callback goes to saveAndSendImage on
 * success, which records the local path, clears the placeholder, broadcasts the result and hands
 * off to sendImageMessage. On failure it goes to sendUploadFailed. A chatType equal to
 * "group_chat" selects the group store and group send service; any other value takes the private
 * path.
 */
package com.daltetec.sestyc.Services.messaging;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.notification.AppForegroundChecker;
import app.util.AppPreferences;
import app.util.ExifBitmapLoader;
import app.util.ImageUploader;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SendImageService extends IntentService
{
    /**
     * Local broadcast actions for the two upload outcomes; receivers must register for these exact
     * strings, and the extras each one carries are set in saveAndSendImage and sendUploadFailed.
     */
    final String uploadedAction = "ImageMessageUploaded";
    final String uploadFailedAction = "ImageMessageUploadFailed";
    /**
     * Only groupChatType is ever compared against the incoming chatType, so any other value,
     * including privateChatType, is handled as a private chat.
     */
    final String groupChatType = "group_chat";
    final String privateChatType = "private_chat";
    final String folderName = "/Example Chat";

    public SendImageService()
    {
        // The name labels the IntentService worker thread, which handles queued intents one at a
        // time, off the main thread.
        super("Send Image Message Service");
    }

    private boolean isInForeground()
    {
        // Checks whether the app is in the foreground, using this service as the context.
        return AppForegroundChecker.isAppInForeground(this);
    }

    private SharedPreferences getPreferences()
    {
        // Supplies the preferences that saveAndSendImage writes the uploaded file's local path
        // into.
        return AppPreferences.sharedPreferences(this);
    }

    /**
     * Holds the Base64 text of the JPEG built in onHandleIntent. It is reset to "" at the start of
     * each intent, so a failed decode leaves it empty rather than holding the previous image.
     */
    String encodedImage;
    /**
     * True from the moment uploadImage starts until either upload callback runs; both callbacks
     * set it back to false before doing anything else.
     */
    public boolean uploading = false;
    /**
     * Failure path: deletes the placeholder message identified by taskCode from the store that
     * matches chatType, then broadcasts uploadFailedAction with taskCode, chatType and chatRoomId
     * so a listener can find the failed entry. A null chatType throws in equals before anything is
     * removed.
     */
    private void sendUploadFailed(String taskCode,
                                  String chatType,
                                  String chatRoomId,
                                  String chatRoomName,
                                  String chatRoomPicture)
    {
        // Remove uploading image message
        if(chatType.equals(groupChatType))
        {
            // The single-argument store is enough here because removal is keyed only by taskCode
            // and chatRoomId.
            GroupChatStore groupChatStore = new GroupChatStore(this);
            groupChatStore.removeImage(taskCode, chatRoomId);
            if(isInForeground())
            {
                Activity chatActivity = ChatRoomActivityGroup.activeActivity;
            }
        }
        else
        {
            PrivateChatManager privateChatManager = new PrivateChatManager(this);
            privateChatManager.removeImage(taskCode, chatRoomId);
            if(isInForeground())
            {
                Activity chatActivity = ChatRoomActivityGroup.activeActivity;
            }
        }

        // Failed message
        Intent intent = new Intent(uploadFailedAction);
        // These extra keys are the failure broadcast's contract; a receiver reading other names
        // gets null.
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", chatRoomId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Success path, run in this order: make sure the DCIM folder exists, then store the local file
     * path in preferences under "image_uri_" plus the server-side name, e.g. name "a1.jpg" gives
     * key "image_uri_a1.jpg" holding the upload's file path. Next it removes the placeholder,
     * broadcasts the uploaded result and finally sends the real message. uploadedImageName is the
     * name returned by the uploader, not the local file name.
     */
    private void saveAndSendImage(Uri uploadedImageUri,
                                  String taskCode,
                                  String chatType,
                                  String chatRoomId,
                                  String chatRoomName,
                                  String chatRoomPicture,
                                  String uploadedImageName,
                                  String caption)
    {
        // If no folder
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+ "/Example Chat");
        // mkdirs also creates any missing parent directories; its boolean result is not checked,
        // so a failure to create the folder does not stop the send.
        if(!folder.exists())
        {
            // Create folder
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Example Chat/").mkdirs();
        }

        // Save uri file to pref
        getPreferences().edit()
                .putString("image_uri_" + uploadedImageName, uploadedImageUri.getPath())
                .apply();

        // Remove uploading image message
        if(chatType.equals(groupChatType))
        {
            // Same placeholder removal as the failure path, so whichever callback runs, the
            // "uploading" entry is cleared.
            GroupChatStore groupChatStore = new GroupChatStore(this);
            groupChatStore.removeImage(taskCode, chatRoomId);
            if(isInForeground())
            {
                Activity chatActivity = ChatRoomActivityGroup.activeActivity;
            }
        }
        else
        {
            PrivateChatManager privateChatManager = new PrivateChatManager(this);
            privateChatManager.removeImage(taskCode, chatRoomId);
            if(isInForeground())
            {
                Activity chatActivity = ChatRoomActivityGroup.activeActivity;
            }
        }

        // The four-argument store is constructed for its side effects only and then dropped; this
        // runs for both group and private chats.
        new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);

        // Send broadcast
        Intent intent = new Intent(uploadedAction);
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("imageName", uploadedImageName);
        intent.putExtra("message", caption);
        // Type code 102 is the same one sendImageMessage uses for the stored and sent message; the
        // two must stay in step.
        intent.putExtra("messageType", 102);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Send image message
        sendImageMessage(uploadedImageName, caption, chatType, chatRoomId, chatRoomName, chatRoomPicture);
    }

    /**
     * Builds the outgoing image message the same way for both chat types. The caption fills the
     * text slot, the uploaded name fills the image slot, and empty strings fill the other two
     * content slots, all with type 102. A group chat records the message through
     * notifyMessageWithText with the sender's profile and then starts SendGroupMessageService. A
     * private chat records it through sendMediaNotification and then starts
     * SendPrivateMessageService.
     */
    private void sendImageMessage(String uploadedImageName,
                                  String caption,
                                  String chatType,
                                  String chatRoomId,
                                  String chatRoomName,
                                  String chatRoomPicture)
    {
        // Send message
        UserPrefs prefs = new UserPrefs(getApplicationContext());
        // The chat type must be non-null here, or equals throws.
        if(chatType.equals(groupChatType))
        {
            // The application context is used for the store, as it is for the user preferences
            // above.
            GroupChatStore groupChatStore = new GroupChatStore(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
            groupChatStore.notifyMessageWithText("", GroupChatMessageFactory.getInstance().createMessage(
                    caption,
                    uploadedImageName,
                    "",
                    "",
                    prefs.getUserId(),
                    prefs.getDisplayName(),
                    prefs.getDisplayPicture(),
                    102));

            // Start service
            startGroupMessageService(
                    caption,
                    uploadedImageName,
                    "",
                    "",
                    102,
                    chatType,
                    chatRoomId,
                    chatRoomName,
                    chatRoomPicture
            );
        }
        else
        {
            // The private manager gets the room id, name and picture, mirroring the group store
            // built in the other branch.
            PrivateChatManager privateChatManager = new PrivateChatManager(getApplicationContext(), chatRoomId, chatRoomName, chatRoomPicture);
            privateChatManager.sendMediaNotification("",
                    MessageBuilder.create().createFullMessage(
                            caption,
                            uploadedImageName,
                            "",
                            "",
                            102));
            // chatType, chatRoomName and chatRoomPicture are passed in, but
            // startPrivateMessageService puts only the room id, the four content fields and the
            // type into its intent.
            startPrivateMessageService(
                    caption,
                    uploadedImageName,
                    "",
                    "",
                    102,
                    chatType,
                    chatRoomId,
                    chatRoomName,
                    chatRoomPicture
            );
        }
    }

    /**
     * Starts the upload for the image file behind imageUri. It raises the uploading flag and wires
     * a callback that carries every task argument through to the success or failure path. The
     * uploader reads the file by path, so imageUri must be a file Uri.
     */
    private void uploadImage(Uri imageUri,
                             String caption,
                             String taskCode,
                             String chatType,
                             String chatRoomId,
                             String chatRoomName,
                             String chatRoomPicture)
    {
        // Upload Image
        uploading = true;
        // The anonymous callback captures the method's parameters, which is how taskCode and the
        // room details reach the follow-up methods.
        ImageUploader.ImageUploadCallback uploadCallback = new ImageUploader.ImageUploadCallback()
        {
            @Override
            public void onSuccess(String uploadedPictureName)
            {
                // The flag is cleared first, so it already reads false while the message is being
                // saved and sent.
                uploading = false;
                saveAndSendImage(
                        imageUri,
                        taskCode,
                        chatType,
                        chatRoomId,
                        chatRoomName,
                        chatRoomPicture,
                        uploadedPictureName,
                        caption
                );
            }

            @Override
            public void onFailure()
            {
                // The flag is cleared before the placeholder is removed and the failure is
                // broadcast.
                uploading = false;
                sendUploadFailed(
                        taskCode,
                        chatType,
                        chatRoomId,
                        chatRoomName,
                        chatRoomPicture
                );
            }
        };
        // For the file Uri built in onHandleIntent, getPath returns the original absolute file
        // path.
        ImageUploader imageUploader = ImageUploader.create(getApplicationContext())
                .setContentTypeQuery("content")
                .setFilePath(imageUri.getPath())
                .setListener(uploadCallback);
        // Starts the upload; the callback above receives the result.
        imageUploader.upload();
    }

    private void startGroupMessageService(String message,
                                          String imageMessage,
                                          String videoMessage,
                                          String stickerMessage,
                                          int messageType,
                                          String chatType,
                                          String chatRoomId,
                                          String chatRoomName,
                                          String chatRoomPicture)
    {
        // The group send service is told explicitly that this is not a forward, and it receives
        // the room name and picture as well as the content fields.
        Intent intent = new Intent(this, SendGroupMessageService.class);
        intent.putExtra("textMessage", message);
        intent.putExtra("isForward", false);
        intent.putExtra("imageMessage", imageMessage);
        intent.putExtra("videoMessage", videoMessage);
        intent.putExtra("stickerMessage", stickerMessage);
        intent.putExtra("messageType", messageType);
        intent.putExtra("chatType", chatType);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("chatRoomName", chatRoomName);
        intent.putExtra("chatRoomPicture", chatRoomPicture);
        startService(intent);
    }


    /**
     * The private intent carries no isForward or chatType extras, so SendPrivateMessageService
     * falls back to its default of false for isForward.
     */
    private void startPrivateMessageService(String message,
                                            String imageMessage,
                                            String videoMessage,
                                            String stickerMessage,
                                            int messageType,
                                            String chatType,
                                            String chatRoomId,
                                            String chatRoomName,
                                            String chatRoomPicture)
    {
        Intent intent = new Intent(this, SendPrivateMessageService.class);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("textMessage", message);
        intent.putExtra("imageMessage", imageMessage);
        intent.putExtra("videoMessage", videoMessage);
        intent.putExtra("stickerMessage", stickerMessage);
        intent.putExtra("messageType", messageType);
        startService(intent);
    }

    private void notifyTaskProcessed()
    {
        // Broadcasts "taskProcessed" with no extras; a listener learns only that one task was
        // handled.
        Intent localIntent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Handles one image task per intent. It reads the extras, decodes and encodes the image,
     * starts the upload and then broadcasts "taskProcessed".
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Get task details
        String taskCode = intent.getStringExtra("taskCode");
        String chatType = intent.getStringExtra("chatType");
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String chatRoomName = intent.getStringExtra("chatRoomName");
        String chatRoomPicture = intent.getStringExtra("chatRoomPicture");
        String caption = intent.getStringExtra("message");

        // The "imageUri" extra must hold a plain file path, not a URI string; it is wrapped into a
        // file Uri, and a missing extra makes the File constructor throw.
        String cropImagePath = intent.getStringExtra("imageUri");
        Uri imageUri = Uri.fromFile(new File(cropImagePath));

        // Reset per intent so no earlier image's encoding survives a failed decode.
        encodedImage = "";
        try
        {
            // The bitmap is JPEG-encoded at quality 100 and then Base64-encoded. Any exception,
            // including a null bitmap failing on compress, is caught and printed, and the task
            // continues.
            Bitmap bitmap = new ExifBitmapLoader().loadBitmap(this, imageUri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            encodedImage = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The upload runs even when encoding failed, because it works from imageUri rather than
        // encodedImage. "taskProcessed" is broadcast as soon as uploadImage returns, which the
        // code does not tie to the upload's outcome.
        uploadImage(
                imageUri,
                caption,
                taskCode,
                chatType,
                chatRoomId,
                chatRoomName,
                chatRoomPicture
        );

        // Notify task finished
        notifyTaskProcessed();
    }
}
