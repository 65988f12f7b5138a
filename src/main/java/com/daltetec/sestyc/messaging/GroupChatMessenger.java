package com.daltetec.sestyc.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes the messages of one group chat to the local chat database, each with its sender: the
 * ones this user sends (1xx) and the ones received by push (2xx). It also keeps the group's
 * pending uploads and downloads through GroupChatStore. Sending over the network is left to the
 * send services the callers start.
 */
public class GroupChatMessenger {

    final Context context;
    final ChatDatabaseHelper chatDatabase;
    final GroupChatStore groupStore;
    final SharedPreferences prefs;

    String groupId;
    String groupName;
    String groupPicture;

    public GroupChatMessenger(Context context) {
        this.context = context;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.groupStore = new GroupChatStore(context);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    public GroupChatMessenger(Context context, String groupId) {
        this.context = context;
        this.groupId = groupId;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.groupStore = new GroupChatStore(context, groupId);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    public GroupChatMessenger(Context context, String groupId, String groupName, String groupPicture) {
        this.context = context;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupPicture = groupPicture;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.groupStore = new GroupChatStore(context, groupId, groupName, groupPicture);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    /**
     * Today as the messages store it, year then month then day: "20240131".
     */
    public static String getCurrentDatePreview() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static String timeOfDay() {
        return new SimpleDateFormat("HH.mm").format(new Date());
    }

    private String lastDateKey() {
        return "group_last_message_date_" + groupId;
    }

    /**
     * True when the group's last message was written on another day (or never), so a date row
     * belongs before the next one.
     */
    public boolean hasUploading() {
        return !getCurrentDatePreview().equals(prefs.getString(lastDateKey(), ""));
    }

    private GroupChatMessage newMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage,
                                        String senderId, String senderName, String senderPicture, int messageType) {
        GroupChatMessage message = new GroupChatMessage();
        message.setTextMessage(textMessage);
        message.setImageMessage(imageMessage);
        message.setVideoMessage(videoMessage);
        message.setStickerMessage(stickerMessage);
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setMessageType(messageType);
        message.setReadBy(new ArrayList<>());
        return message;
    }

    private void store(GroupChatMessage message) {
        message.setTimeStamp(timeOfDay());
        message.setDatePreview(getCurrentDatePreview());
        chatDatabase.saveGroupMessageAsync(message, "", groupId);
        prefs.edit().putString(lastDateKey(), getCurrentDatePreview()).apply();
    }

    // region Messages ------------------------------------------------------------------------

    public void saveMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage,
                            String senderId, String senderName, String senderPicture, int messageType) {
        store(newMessage(textMessage, imageMessage, videoMessage, stickerMessage, senderId, senderName, senderPicture, messageType));
    }

    public void sendMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage,
                            String senderId, String senderName, String senderPicture, int messageType) {
        saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, senderId, senderName, senderPicture, messageType);
    }

    public void sendStory(String storyId, String textMessage, String senderId, String senderName, String senderPicture, int messageType) {
        saveStoryMessage(storyId, textMessage, senderId, senderName, senderPicture, messageType);
    }

    public void saveStoryMessage(String storyId, String textMessage, String senderId, String senderName, String senderPicture, int messageType) {
        GroupChatMessage message = newMessage(textMessage, "", "", "", senderId, senderName, senderPicture, messageType);
        message.setPostId(storyId);
        store(message);
    }

    public void sendPost(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType,
                         String senderId, String senderName, String senderPicture, int messageType) {
        savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, senderId, senderName, senderPicture, messageType);
    }

    public void savePostMessage(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType,
                                String senderId, String senderName, String senderPicture, int messageType) {
        GroupChatMessage message = newMessage("", "", "", "", senderId, senderName, senderPicture, messageType);
        message.setPostUserId(postUserId);
        message.setPostDisplayName(postDisplayName);
        message.setPostDisplayPicture(postDisplayPicture);
        message.setPostId(postId);
        message.setPostPicture(postPicture);
        message.setPostType(postType);
        store(message);
    }

    public void saveReplyMessage(String textMessage, String repliedMessageOwner, String repliedTextMessage, String repliedMessageImage, int repliedMessageType,
                                 String senderId, String senderName, String senderPicture, int messageType) {
        GroupChatMessage message = newMessage(textMessage, "", "", "", senderId, senderName, senderPicture, messageType);
        message.setRepliedMessageOwner(repliedMessageOwner);
        message.setRepliedTextMessage(repliedTextMessage);
        message.setRepliedMessageImage(repliedMessageImage);
        message.setRepliedMessageType(repliedMessageType);
        store(message);
    }

    /**
     * A file travels as name in the text, URL in the image and size in the video field.
     */
    public void saveFileMessage(String fileUrl, String fileName, String fileSize, int messageType,
                                String senderId, String senderName, String senderPicture) {
        store(newMessage(fileName, fileUrl, fileSize, "", senderId, senderName, senderPicture, messageType));
    }

    public void saveVoiceMessage(String voiceName, int voiceMessageDuration, String senderId, String senderName, String senderPicture, int messageType) {
        GroupChatMessage message = newMessage("", "", "", "", senderId, senderName, senderPicture, messageType);
        message.setVoiceMessage(voiceName);
        message.setVoiceMessageDuration(voiceMessageDuration);
        store(message);
    }

    /**
     * Chat-list line for a message of this type; received ones name the sender.
     */
    public String buildPreview(int messageType, String textMessage, String senderName) {
        return groupStore.messageTextFor(messageType, senderName, textMessage);
    }

    /**
     * Puts the sender's newest voice note on the group's chat-list row as one more unread
     * message.
     */
    public void updateChatRoom(String senderId, String groupId) {
        new ChatRoomStore(context).updateChatRoom(groupId, groupName, groupPicture, buildPreview(208, "", ""), "group_chat", true);
    }

    /**
     * Marks the group's messages as read by this member.
     */
    public void markAsRead(String senderId, String groupId) {
        chatDatabase.markGroupMessagesReadAsync(groupId, senderId);
    }

    /**
     * Turns the stored message with this content, written by senderId, into the given type; a
     * member's "delete for everyone" arrives this way.
     */
    public void deleteMessage(String textMessage, String imageMessage, String videoMessage, int messageType, String senderId) {
        chatDatabase.updateGroupMessageByContentAsync(groupId, textMessage, imageMessage, videoMessage, messageType, senderId);
    }

    /**
     * Marks one of this user's messages as deleted (type 106) in the group.
     */
    public void removeMessage(com.daltetec.sestyc.Objects.GroupChatMessage message) {
        chatDatabase.updateGroupMessageByContentAsync(groupId, message.getTextMessage(), message.getImageMessage(), message.getVideoMessage(), 106, message.getSenderId());
    }

    public void deleteGroupChat(String groupId) {
        chatDatabase.deleteGroupMessagesAsync(groupId);
    }

    // endregion
    // region Uploads and downloads -----------------------------------------------------------

    public String createImageTask(String groupId) {
        return groupStore.newImageName(groupId);
    }

    public String createImageTaskCode(String groupId) {
        return createImageTask(groupId);
    }

    public String createVideoTask(String groupId) {
        return groupStore.newVideoName(groupId);
    }

    public String createVideoTaskCode(String groupId) {
        return createVideoTask(groupId);
    }

    public String createVoiceTask(String groupId) {
        return groupStore.newVoiceName(groupId);
    }

    public String createFileTask(String groupId) {
        return groupStore.newFileName(groupId);
    }

    public void trackImageTask(String taskCode, String groupId) {
        groupStore.addImage(taskCode, groupId);
    }

    public void addImageTask(String taskCode, String groupId) {
        trackImageTask(taskCode, groupId);
    }

    public void trackVideoTask(String taskCode, String groupId) {
        groupStore.addVideo(taskCode, groupId);
    }

    public void addVideoTask(String taskCode, String groupId) {
        trackVideoTask(taskCode, groupId);
    }

    public void trackVoiceTask(String taskCode, String groupId) {
        groupStore.addVoice(taskCode, groupId);
    }

    public void trackFileTask(String taskCode, String groupId) {
        groupStore.addFile(taskCode, groupId);
    }

    public ArrayList<String> getUploadingImages(String groupId) {
        return groupStore.getImages(groupId);
    }

    public ArrayList<String> getUploadingVideos(String groupId) {
        return groupStore.getVideos(groupId);
    }

    public ArrayList<String> getUploadingVoices(String groupId) {
        return groupStore.getVoices(groupId);
    }

    public ArrayList<String> getUploadingFiles(String groupId) {
        return groupStore.getFiles(groupId);
    }

    public void markDownloading(String groupId) {
        groupStore.incrementDownloading(groupId);
    }

    public int getDownloadingCount(String groupId) {
        return groupStore.getDownloading(groupId);
    }

    // endregion
}
