package com.daltetec.sestyc.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.messaging.ChatRoomStore;
import app.messaging.PrivateChatManager;
import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Writes the messages of one private chat room to the local chat database: the ones this user
 * sends (1xx types, calls 30x) and the ones received by push (2xx, read later). It also keeps the
 * room's pending uploads and downloads through PrivateChatManager. Sending over the network is
 * left to the send services the callers start.
 */
public class PrivateChatMessenger {

    final Context context;
    final ChatDatabaseHelper chatDatabase;
    final PrivateChatManager chatManager;
    final SharedPreferences prefs;

    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;

    public PrivateChatMessenger(Context context) {
        this.context = context;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.chatManager = new PrivateChatManager(context);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    public PrivateChatMessenger(Context context, String chatRoomId) {
        this.context = context;
        this.chatRoomId = chatRoomId;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.chatManager = new PrivateChatManager(context, chatRoomId);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    public PrivateChatMessenger(Context context, String chatRoomId, String chatRoomName, String chatRoomPicture) {
        this.context = context;
        this.chatRoomId = chatRoomId;
        this.chatRoomName = chatRoomName;
        this.chatRoomPicture = chatRoomPicture;
        this.chatDatabase = new ChatDatabaseHelper(context);
        this.chatManager = new PrivateChatManager(context, chatRoomId, chatRoomName, chatRoomPicture);
        this.prefs = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }

    /**
     * Eight digits, year then month then day, as the chat list stores its dates.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    /**
     * 24-hour clock with a dot: 14:05 gives "14.05".
     */
    private static String timeOfDay() {
        return new SimpleDateFormat("HH.mm").format(new Date());
    }

    /**
     * Text of the date row shown above the first message of a day.
     */
    public static String separatorLabel() {
        return new SimpleDateFormat("d MMMM yyyy").format(new Date());
    }

    private String lastDateKey() {
        return "private_last_message_date_" + chatRoomId;
    }

    /**
     * True when the room's last message was written on another day (or never), so a date row
     * belongs before the next one.
     */
    public boolean needsSeparator() {
        return !today().equals(prefs.getString(lastDateKey(), ""));
    }

    /**
     * Received types start with 2 (201..210, 2010) and stay unread until markAsRead; everything
     * this user sends or logs counts as read.
     */
    private static boolean isIncoming(int messageType) {
        return String.valueOf(messageType).startsWith("2");
    }

    private PrivateChatMessage newMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        PrivateChatMessage message = new PrivateChatMessage();
        message.setTextMessage(textMessage);
        message.setImageMessage(imageMessage);
        message.setVideoMessage(videoMessage);
        message.setStickerMessage(stickerMessage);
        message.setMessageType(messageType);
        message.setReadStatus(!isIncoming(messageType));
        return message;
    }

    private void store(PrivateChatMessage message) {
        message.setTimeStamp(timeOfDay());
        message.setDatePreview(today());
        chatDatabase.savePrivateMessageAsync(message, "", chatRoomId);
        prefs.edit().putString(lastDateKey(), today()).apply();
    }

    // region Messages ------------------------------------------------------------------------

    public void saveMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        store(newMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType));
    }

    /**
     * An outgoing message (text, media, sticker, call log) as the chat shows it before the server
     * has it.
     */
    public void sendMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType);
    }

    /**
     * A reply to a story: the story id goes where a shared story's id goes, with the reply text.
     */
    public void sendMessage(String storyId, String textMessage, int messageType) {
        sendStory(storyId, textMessage, messageType);
    }

    public void sendStory(String storyId, String textMessage, int messageType) {
        saveStoryMessage(storyId, textMessage, messageType);
    }

    public void saveStoryMessage(String storyId, String textMessage, int messageType) {
        PrivateChatMessage message = newMessage(textMessage, "", "", "", messageType);
        message.setPostId(storyId);
        store(message);
    }

    public void sendPost(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType, int messageType) {
        savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, messageType);
    }

    public void savePostMessage(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType, int messageType) {
        PrivateChatMessage message = newMessage("", "", "", "", messageType);
        message.setPostUserId(postUserId);
        message.setPostDisplayName(postDisplayName);
        message.setPostDisplayPicture(postDisplayPicture);
        message.setPostId(postId);
        message.setPostPicture(postPicture);
        message.setPostType(postType);
        store(message);
    }

    public void saveReplyMessage(String textMessage, String repliedMessageOwner, String repliedTextMessage, String repliedMessageImage, int repliedMessageType, int messageType) {
        PrivateChatMessage message = newMessage(textMessage, "", "", "", messageType);
        message.setRepliedMessageOwner(repliedMessageOwner);
        message.setRepliedTextMessage(repliedTextMessage);
        message.setRepliedMessageImage(repliedMessageImage);
        message.setRepliedMessageType(repliedMessageType);
        store(message);
    }

    /**
     * A file travels as name in the text, URL in the image and size in the video field, as
     * MessageBuilder builds it.
     */
    public void saveFileMessage(String fileName, String fileUrl, String fileSize, int messageType) {
        store(newMessage(fileName, fileUrl, fileSize, "", messageType));
    }

    public void saveVoiceMessage(String voiceName, int messageType, int voiceMessageDuration) {
        PrivateChatMessage message = newMessage("", "", "", "", messageType);
        message.setVoiceMessage(voiceName);
        message.setVoiceMessageDuration(voiceMessageDuration);
        store(message);
    }

    /**
     * Chat-list line for a message of this type, e.g. "Sent an image".
     */
    public String buildPreview(int messageType, String textMessage) {
        return chatManager.describeMessage(messageType, textMessage);
    }

    /**
     * Puts the room's newest received voice note on its chat-list row as one more unread message.
     */
    public void updateChatRoom(String chatRoomId) {
        new ChatRoomStore(context).updateChatRoom(chatRoomId, chatRoomName, chatRoomPicture, buildPreview(208, ""), "private_chat", true);
    }

    public void markAsRead(String chatRoomId) {
        chatDatabase.markPrivateMessagesReadAsync(chatRoomId);
    }

    /**
     * Turns the stored message with this content into the given type; the sender's "delete for
     * everyone" arrives this way. isOwner tells whether this user wrote it.
     */
    public void deleteMessage(String textMessage, String imageMessage, String videoMessage, int messageType, boolean isOwner) {
        chatDatabase.updatePrivateMessageByContentAsync(chatRoomId, textMessage, imageMessage, videoMessage, messageType, isOwner);
    }

    /**
     * Marks one of this user's messages as deleted (type 106) in the room.
     */
    public void deleteMessage(com.daltetec.sestyc.Objects.PrivateChatMessage message) {
        chatDatabase.updatePrivateMessageByContentAsync(chatRoomId, message.getTextMessage(), message.getImageMessage(), message.getVideoMessage(), 106, true);
    }

    /**
     * Removes every stored message of a private chat.
     */
    public void deleteMessages(String chatRoomId) {
        chatDatabase.deletePrivateMessagesAsync(chatRoomId);
    }

    public void deletePrivateChat(String chatRoomId) {
        deleteMessages(chatRoomId);
    }

    // endregion
    // region Uploads and downloads -----------------------------------------------------------

    public String createTaskCode(String chatRoomId) {
        return chatManager.generateFileName(chatRoomId);
    }

    public String createImageTaskCode(String chatRoomId) {
        return chatManager.generateImageName(chatRoomId);
    }

    public String createVideoTaskCode(String chatRoomId) {
        return chatManager.generateVideoName(chatRoomId);
    }

    public String createVoiceTaskCode(String chatRoomId) {
        return chatManager.generateVoiceName(chatRoomId);
    }

    public String createFileTaskCode(String chatRoomId) {
        return chatManager.generateFileName(chatRoomId);
    }

    public void addImageTask(String taskCode, String chatRoomId) {
        chatManager.addImage(taskCode, chatRoomId);
    }

    public void addVideoTask(String taskCode, String chatRoomId) {
        chatManager.addVideo(taskCode, chatRoomId);
    }

    public void addVoiceTask(String taskCode, String chatRoomId) {
        chatManager.addVoice(taskCode, chatRoomId);
    }

    public void addFileTask(String taskCode, String chatRoomId) {
        chatManager.addFile(taskCode, chatRoomId);
    }

    public ArrayList<String> getImageUploadTasks(String chatRoomId) {
        return chatManager.getImages(chatRoomId);
    }

    public ArrayList<String> getVideoUploadTasks(String chatRoomId) {
        return chatManager.getVideos(chatRoomId);
    }

    public ArrayList<String> getVoiceUploadTasks(String chatRoomId) {
        return chatManager.getVoices(chatRoomId);
    }

    public ArrayList<String> getFileUploadTasks(String chatRoomId) {
        return chatManager.getFiles(chatRoomId);
    }

    public void addDownload(String chatRoomId) {
        chatManager.incrementDownloading(chatRoomId);
    }

    public int getDownloadCount(String chatRoomId) {
        return chatManager.getDownloading(chatRoomId);
    }

    // endregion
}
