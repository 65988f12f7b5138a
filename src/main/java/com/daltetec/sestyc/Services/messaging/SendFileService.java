/*
 * Uploads one file chosen for a chat, then tells the chat server, the local chat store and the
 * rest of the app about the result. onHandleIntent reads the room details and file URI from an
 * intent built by createIntent, gets the file's name and size from FileInfo, and starts a
 * FileUploader upload. Each upload callback writes its captured per-request values back into the
 * instance fields and then calls onFileUploaded or onUploadFailed. Both of these remove the
 * pending entry keyed by the task code from the private or group store and send a local broadcast.
 * On success the file URL is also posted to the server and a chat notification is built.
 */
package com.daltetec.sestyc.Services.messaging;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import app.util.FileUploader;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.FileInfo;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFileService extends IntentService {

    private String taskCode;
    private String chatType;
    private String chatRoomId;
    private String chatRoomName;
    private String chatRoomPicture;
    private Uri fileUri;
    private String fileName;
    /**
     * Starts empty and is replaced for each request by the size FileInfo reports for the URI.
     */
    private String fileSize = "";
    private UserPrefs currentUser;

    /**
     * Only these two chatType values lead to store updates and server requests; with any other
     * value, onUploadFailed and onFileUploaded still send their broadcast.
     */
    private final String groupChatType = "group_chat";
    private final String privateChatType = "private_chat";

    public SendFileService() {
        super("Send File Service");
    }

    /**
     * The URI travels as a string extra and is parsed back in onHandleIntent, so contentUri must
     * be non-null here. File name and size are not put in the intent because the service works
     * them out from the URI.
     */
    public static Intent createIntent(Context context, String taskCode, String chatType, Uri contentUri, String chatRoomId, String chatRoomName, String chatRoomPicture) {
        Intent serviceIntent = new Intent(context, SendFileService.class);
        serviceIntent.putExtra("taskCode", taskCode);
        serviceIntent.putExtra("chatType", chatType);
        serviceIntent.putExtra("fileUri", contentUri.toString());
        serviceIntent.putExtra("chatRoomId", chatRoomId);
        serviceIntent.putExtra("chatRoomName", chatRoomName);
        serviceIntent.putExtra("chatRoomPicture", chatRoomPicture);

        return serviceIntent;
    }

    /**
     * Posts the uploaded file's URL, name and size together with the group and sender details. No
     * listener is set, so the reply is not read and nothing is stored locally from it.
     */
    private void sendGroupFileMessage(String uploadedFileUrl) {
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_group/send_group_file_message_script.php")
                .addParam("group_id", chatRoomId)
                .addParam("group_name", chatRoomName)
                .addParam("group_picture", chatRoomPicture)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
                .addParam("file_name", fileName)
                .addParam("file_url", uploadedFileUrl)
                .addParam("file_size", fileSize)
                .send();
    }

    private void sendPrivateFileMessage(String uploadedFileUrl) {

        // The message is built before the request so that the response listener can store this
        // same object under the id the server returns.
        final PrivateChatMessage message = MessageBuilder.create().createMessage(fileName, uploadedFileUrl, fileSize, 109);

        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chat.example/apis/android/messaging_private/send_private_file_message_script.php")
                .addParam("chat_room_id", chatRoomId)
                .addParam("sender_id", currentUser.getUserId())
                .addParam("sender_name", currentUser.getDisplayName())
                .addParam("sender_picture", currentUser.getDisplayPicture())
                .addParam("file_name", fileName)
                .addParam("file_url", uploadedFileUrl)
                .addParam("file_size", fileSize)
                .setListener(new JsonRequestBuilder.ResponseListener() {
                    @Override
                    public void onSuccess(Context context, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The message is stored only when "delivered" is 1. A missing key or a
                            // body that is not JSON throws JSONException, which the catch below
                            // absorbs, so nothing is stored.
                            if (jsonObject.getInt("delivered") == 1) {
                                PrivateChatManager.storeMessage(getApplicationContext(), jsonObject.getString("message_id"), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Context context, VolleyError error) {

                    }
                }).send();
    }

    /**
     * Drops the pending entry for taskCode from whichever store matches chatType. It then
     * broadcasts FILE_UPLOAD_FAILED with the task code, chat type and room id so that receivers
     * can match the failure to their own pending item.
     */
    private void onUploadFailed() {
        if (chatType.equals(privateChatType)) {
            PrivateChatManager chatManager = new PrivateChatManager(this, chatRoomId, chatRoomName, chatRoomPicture);
            chatManager.removeFile(taskCode, chatRoomId);
        } else if (chatType.equals(groupChatType)) {
            GroupChatStore chatStore = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
            chatStore.removeFile(taskCode, chatRoomId);
        }

        Intent broadcastIntent = new Intent("FILE_UPLOAD_FAILED");
        broadcastIntent.putExtra("taskCode", taskCode);
        broadcastIntent.putExtra("chatType", chatType);
        broadcastIntent.putExtra("chatRoomId", chatRoomId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Order per branch: remove the pending entry, post the file message to the server, then raise
     * the local notification. The FILE_UPLOADED broadcast that follows also carries the URL, name
     * and size, so receivers can show the finished file without a lookup.
     */
    private void onFileUploaded(String uploadedFileUrl) {
        if (chatType.equals(privateChatType)) {
            PrivateChatManager chatManager = new PrivateChatManager(this, chatRoomId, chatRoomName, chatRoomPicture);
            chatManager.removeFile(taskCode, chatRoomId);
            sendPrivateFileMessage(uploadedFileUrl);
            // Builds a second message from the same arguments as the one in
            // sendPrivateFileMessage, rather than reusing that object.
            chatManager.sendFileNotification("", MessageBuilder.create().createMessage(fileName, uploadedFileUrl, fileSize, 109));
        } else if (chatType.equals(groupChatType)) {
            GroupChatStore chatStore = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
            chatStore.removeFile(taskCode, chatRoomId);
            sendGroupFileMessage(uploadedFileUrl);
            chatStore.notifyChatMessage("", GroupChatMessageFactory.getInstance().createSharedMessage(uploadedFileUrl, fileName, fileSize,109, currentUser.getUserId(), currentUser.getDisplayName(), currentUser.getDisplayPicture()));
        }

        Intent broadcastIntent = new Intent("FILE_UPLOADED");
        broadcastIntent.putExtra("taskCode", taskCode);
        broadcastIntent.putExtra("chatType", chatType);
        broadcastIntent.putExtra("chatRoomId", chatRoomId);
        broadcastIntent.putExtra("fileUrl", uploadedFileUrl);
        broadcastIntent.putExtra("fileName", fileName);
        broadcastIntent.putExtra("fileSize", fileSize);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Puts the values captured for one request back into the instance fields that onUploadFailed,
     * onFileUploaded and the send methods read.
     */
    private void restoreFields(String taskCode, String chatType, String chatRoomId, String chatRoomName, String chatRoomPicture, Uri fileUri, String fileName, String fileSize) {
        this.taskCode = taskCode;
        this.chatType = chatType;
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.fileUri = fileUri;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    /**
     * Synchronized on the service, which is the same monitor the upload callbacks lock. A callback
     * therefore cannot run its handler while a later intent is refilling the fields. A null intent
     * does nothing.
     */
    @SuppressLint("WrongThread")
    @Override
    protected synchronized void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {

            // Rebuilt for each intent, so the sender details match the preferences at the time of
            // sending.
            currentUser = new UserPrefs(getApplicationContext());

            taskCode = intent.getStringExtra("taskCode");
            chatType = intent.getStringExtra("chatType");
            chatRoomId = intent.getStringExtra("chatRoomId");
            chatRoomName = intent.getStringExtra("chatRoomName");
            chatRoomPicture = intent.getStringExtra("chatRoomPicture");

            fileUri = Uri.parse(intent.getStringExtra("fileUri"));
            fileName = FileInfo.getFileName(getApplicationContext(), fileUri);
            fileSize = FileInfo.getFileSize(getApplicationContext(), fileUri);

            // Final copies of this request's values. If a later intent overwrites the fields
            // before the upload reports back, the callback can still restore the values that
            // belong to its own upload.
            final String task = taskCode, type = chatType, roomId = chatRoomId, roomName = chatRoomName, roomPicture = chatRoomPicture, name = fileName, size = fileSize;
            final Uri uri = fileUri;

            FileUploader.create(getApplicationContext())
                    .setUri(fileUri)
                    .setContentTypeQuery("chat")
                    .setListener(new FileUploader.UploadCallback() {
                        @Override
                        public void onFailure() {
                            // Restoring the fields and handling the result inside one lock keeps
                            // another request from changing the fields between these two steps.
                            synchronized (SendFileService.this) {
                                restoreFields(task, type, roomId, roomName, roomPicture, uri, name, size);
                                onUploadFailed();
                            }
                        }

                        @Override
                        public void onSuccess(String uploadedFileUrl) {
                            synchronized (SendFileService.this) {
                                restoreFields(task, type, roomId, roomName, roomPicture, uri, name, size);
                                onFileUploaded(uploadedFileUrl);
                            }
                        }
                    })
                    .upload();
        }
    }
}
