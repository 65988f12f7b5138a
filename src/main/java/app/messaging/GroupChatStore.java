package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Objects.MessageToForward;
import com.daltetec.sestyc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-group message and media bookkeeping. Messages go to the chat database. Media name lists and
 * counters go to shared preferences under keys that end in the chat id.
 */
public class GroupChatStore {

    final Context context;
    final SharedPreferences prefs;
    /**
     * A single editor shared by the counter methods. The media list methods each take a fresh
     * editor.
     */
    final SharedPreferences.Editor prefsEditor;
    final ChatDatabaseHelper chatDb;
    final UserPrefs userSession;

    /**
     * These stay null unless a constructor sets them. The context-only constructor sets none of
     * them, so the task counter key becomes "task_count_null".
     */
    String groupId;
    String senderName;
    String senderImage;

    public GroupChatStore(Context context, String chatId, String senderName, String senderImage) {
        this.context = context;
        this.groupId = chatId;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.userSession = new UserPrefs(context);
        this.chatDb = new ChatDatabaseHelper(context);

        this.prefs = AppPreferences.sharedPreferences(context);
        this.prefsEditor = this.prefs.edit();
    }

    public GroupChatStore(Context context, String conversationId) {
        this.context = context;
        this.groupId = conversationId;
        this.prefs = AppPreferences.sharedPreferences(context);
        this.prefsEditor = this.prefs.edit();
        this.chatDb = new ChatDatabaseHelper(context);
        this.userSession = new UserPrefs(context);
    }

    public GroupChatStore(Context context) {
        this.context = context;
        this.prefs = AppPreferences.sharedPreferences(context);
        this.prefsEditor = this.prefs.edit();
        this.userSession = new UserPrefs(context);
        this.chatDb = new ChatDatabaseHelper(context);
    }

    /**
     * apply() updates the in-memory values at once, so the next getTaskCount() already sees the
     * new count even before the disk write finishes.
     */
    private void incrementTaskCount() {
        prefsEditor.putInt("task_count_" + this.groupId, getTaskCount() + 1);
        prefsEditor.apply();
    }

    // Message types 101 to 109 and 1010
    public static boolean isSystemType(int message_type) {
        // Only these exact values are true; the 2xx, 4xxx and 2010 types give false. shouldNotify
        // uses this so these types never raise the unread count.
        return message_type == 101
                || message_type == 102
                || message_type == 103
                || message_type == 104
                || message_type == 105
                || message_type == 106
                || message_type == 107
                || message_type == 108
                || message_type == 109
                || message_type == 1010;
    }

    /**
     * Forwarded (4-prefixed) forms are listed only for 101–103 and 201–203. 105 and 205 match only
     * in their plain form.
     */
    public static boolean isIncomingMedia(int messageType) {
        return messageType == 101
                || messageType == 4101
                || messageType == 201
                || messageType == 4201
                || messageType == 102
                || messageType == 4102
                || messageType == 202
                || messageType == 4202
                || messageType == 103
                || messageType == 4103
                || messageType == 203
                || messageType == 4203
                || messageType == 105
                || messageType == 205;
    }


    // Prefixes each message type with "4"
    public static ArrayList<MessageToForward> assignForwardIds(
            ArrayList<MessageToForward> messagesToForward) {

        for (MessageToForward msg : messagesToForward) {
            // This joins strings; it does not add numbers. 101 becomes 4101 and 1010 becomes
            // 41010. Running it twice gives 44101. The list's own elements are changed, and the
            // same list is returned.
            msg.setMessageType(Integer.parseInt("4" + msg.getMessageType()));
        }

        return messagesToForward;
    }

    private int getTaskCount() {
        return this.prefs.getInt("task_count_" + this.groupId, 0);
    }

    /**
     * Always 12 digits (yyyyMMddHHmm), so two calls within the same minute give the same value.
     */
    private String currentTimestamp() {
        long currentTime;
        SimpleDateFormat year, month, day, hour, minute;
        String yearStr, monthStr, dayStr, hourStr, minuteStr;

        currentTime = System.currentTimeMillis();
        year = new SimpleDateFormat("yyyy");
        month = new SimpleDateFormat("MM");
        day = new SimpleDateFormat("dd");
        hour = new SimpleDateFormat("HH");
        minute = new SimpleDateFormat("mm");

        yearStr = year.format(currentTime);
        monthStr = month.format(currentTime);
        dayStr = day.format(currentTime);
        hourStr = hour.format(currentTime);
        minuteStr = minute.format(currentTime);

        return yearStr + monthStr + dayStr + hourStr + minuteStr;
    }

    /**
     * Counts a message only if it is not a system type and the current user's id is not in readBy.
     * readBy and its entries must not be null.
     */
    private boolean shouldNotify(int message_type, ArrayList<String> readBy) {

        if (isSystemType(message_type)) return false;

        for (int i = 0; i < readBy.size(); i++) {
            if (readBy.get(i).equals(userSession.getUserId()))
                return false;
        }

        return true;
    }

    /**
     * The preview text is empty, so the text types 101 and 201 get a blank preview here.
     */
    public void notifyMessageEmpty(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                messageTextFor(newMessage.getMessageType(), newMessage.getSenderName(), ""), // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );
    }

    public void notifyMessageWithText(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                messageTextFor(newMessage.getMessageType(), newMessage.getSenderName(), newMessage.getTextMessage()), // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );
    }

    public void notifySharedPost(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        // For 107 the phrase is shown on its own. Any other type gets the sender's name in front
        // and a lower-cased phrase.
        String textMessage = newMessage.getMessageType() == 107
                ? context.getString(R.string.shared_a_post)
                : newMessage.getSenderName() + " " + context.getString(R.string.shared_a_post).toLowerCase();
        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                textMessage, // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );
    }

    public void notifyReply(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        // Unlike the other notices, the "replied" string is not lower-cased.
        String textMessage = newMessage.getMessageType() == 105
                ? context.getString(R.string.replied)
                : newMessage.getSenderName() + " " + context.getString(R.string.replied);
        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                textMessage, // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );
    }

    public void notifySharedStory(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        String textMessage = newMessage.getMessageType() == 1010
                ? context.getString(R.string.shared_a_story)
                : newMessage.getSenderName() + " " + context.getString(R.string.shared_a_story).toLowerCase();
        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                textMessage, // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );

        // A story sent with text also stores that text as a second message with an empty id. Type
        // 1010 maps to 101 and anything else to 201. The factory gives the follow-up an empty
        // readBy, so a 201 follow-up always adds one more unread, while 101 never does.
        // getTextMessage() must not be null.
        if (newMessage.getTextMessage().length() > 0) {
            notifyMessageWithText("", GroupChatMessageFactory.getInstance().createMessage(
                            newMessage.getTextMessage(),
                            "",
                            "",
                            "",
                            newMessage.getSenderId(),
                            newMessage.getSenderName(),
                            newMessage.getSenderPicture(),
                            newMessage.getMessageType() == 1010
                                    ? 101
                                    : 201
                    )
            );
        }
    }

    public void notifyChatMessage(String messageId, GroupChatMessage newMessage) {
        chatDb.saveGroupMessageAsync(newMessage, messageId, this.groupId);

        new ChatRoomStore(this.context).updateChatRoom(
                this.groupId, // Group id
                this.senderName, // Group name
                this.senderImage, // Group display picture
                messageTextFor(newMessage.getMessageType(), newMessage.getSenderName(), ""), // Latest message preview for this group
                "group_chat",
                shouldNotify(newMessage.getMessageType(), newMessage.getReadBy())
        );
    }

    public void setMessageField(String groupId, String lastTimestamp, String messageTimestamp) {
        // The helper takes its arguments in a different order from this method: lastTimestamp,
        // groupId, messageTimestamp.
        chatDb.markGroupMessagesReadInRangeAsync(lastTimestamp, groupId, messageTimestamp);
    }

    public void setMessageState(String groupId, String messageTimestamp) {
        chatDb.markGroupMessagesReadAsync(messageTimestamp, groupId);
    }

    public void resetDownloading(String chatId) {
        String key = "group_chat_downloading_" + chatId;
        this.prefsEditor.putInt(key, 0);
        this.prefsEditor.apply();
    }

    /**
     * The count has no upper or lower bound. A decrement without a matching increment leaves it
     * negative until resetDownloading.
     */
    public void incrementDownloading(String chatId) {
        String key = "group_chat_downloading_" + chatId;
        this.prefsEditor.putInt(key, getDownloading(chatId) + 1);

        this.prefsEditor.apply();
    }

    public int getDownloading(String chatId) {
        String key = "group_chat_downloading_" + chatId;
        return this.prefs.getInt(key, 0);
    }

    public void decrementDownloading(String chatId) {
        String key = "group_chat_downloading_" + chatId;
        this.prefsEditor.putInt(key, getDownloading(chatId) - 1);

        this.prefsEditor.apply();
    }

    /**
     * The counter is read before it is incremented. With chat "g1" and counter 3 the name is
     * "group_file_g1_" + 12-digit stamp + "3". Because the stamp has a fixed length, the counter
     * digits cannot run into it. One counter, keyed by this.groupId and not by chatId, is shared
     * by the file, image, video and voice names, so names made in the same minute still differ.
     */
    public String newFileName(String chatId) {
        int taskCount = getTaskCount();
        this.incrementTaskCount();

        return "group_file_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    /**
     * The list is stored as a set, so a duplicate name is kept once and order is lost. Both
     * branches write a new HashSet and never the set returned by getStringSet.
     */
    public void addFile(String file, String chatId) {
        String key = "group_chat_file_" + chatId;

        if (getFiles(chatId) != null && getFiles(chatId).size() > 0) {
            ArrayList<String> filesWrapper = new ArrayList<>(getFiles(chatId));
            filesWrapper.add(file);

            Set<String> files = new HashSet<>(filesWrapper);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, files);

            editor.apply();
        } else {
            ArrayList<String> filesWrapper = new ArrayList<>();
            filesWrapper.add(file);

            Set<String> files = new HashSet<>(filesWrapper);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, files);

            editor.apply();
        }
    }

    /**
     * Nothing happens if no list is stored. A name that is not in the list rewrites the same set.
     * Removing the last name stores an empty set, not null.
     */
    public void removeFile(String fileName, String chatId) {
        String key = "group_chat_file_" + chatId;

        if (getFiles(chatId) != null) {
            ArrayList<String> filesWrapper = new ArrayList<>(getFiles(chatId));

            for (int i = 0; i < filesWrapper.size(); i++) {
                String file = filesWrapper.get(i);

                if (file.equals(fileName)) {
                    filesWrapper.remove(i);
                    break;
                }
            }
            Set<String> newFiles = new HashSet<>(filesWrapper);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, newFiles);

            editor.apply();
        }
    }

    /**
     * The list under group_chat_file_ is not touched here.
     */
    public void clearGroupMedia(String chatId) {
        chatDb.deleteGroupMessagesAsync(chatId);
        clearImages(chatId);
        clearVideos(chatId);
        clearVoices(chatId);
        resetDownloading(chatId);
    }

    /**
     * Returns a copy. It is null if nothing was ever stored or the list was cleared, and it can be
     * empty after removals.
     */
    public ArrayList<String> getFiles(String chatId) {
        String key = "group_chat_file_" + chatId;
        if (this.prefs.getStringSet(key, null) != null) {
            return new ArrayList<String>(this.prefs.getStringSet(key, null));
        }

        return null;
    }

    /**
     * Same naming scheme and shared counter as newFileName.
     */
    public String newImageName(String chatId) {
        int taskCount = getTaskCount();
        this.incrementTaskCount();

        return "group_img_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    /**
     * Same set rules as addFile.
     */
    public void addImage(String imageName, String chatId) {
        String key = "group_chat_image_" + chatId;

        if (getImages(chatId) != null && getImages(chatId).size() > 0) {
            ArrayList<String> images = new ArrayList<>(getImages(chatId));
            images.add(imageName);

            Set<String> imagesWrapper = new HashSet<>(images);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, imagesWrapper);

            editor.apply();
        } else {
            ArrayList<String> images = new ArrayList<>();
            images.add(imageName);

            Set<String> imagesWrapper = new HashSet<>(images);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, imagesWrapper);

            editor.apply();
        }
    }

    public void removeImage(String imageName, String chatId) {
        String key = "group_chat_image_" + chatId;

        if (getImages(chatId) != null) {
            ArrayList<String> images = new ArrayList<>(getImages(chatId));

            for (int i = 0; i < images.size(); i++) {
                String image = images.get(i);

                if (image.equals(imageName)) {
                    images.remove(i);
                    break;
                }
            }
            Set<String> newImages = new HashSet<String>(images);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, newImages);

            editor.apply();
        }
    }

    public void clearImages(String chatId) {
        String key = "group_chat_image_" + chatId;
        SharedPreferences.Editor editor = this.prefs.edit();

        if (this.prefs.getStringSet(key, null) != null) {
            // Putting a null set removes the key, so getImages returns null afterwards.
            editor.putStringSet(key, null);

            editor.apply();
        }
    }

    public ArrayList<String> getImages(String chatId) {
        String key = "group_chat_image_" + chatId;
        if (this.prefs.getStringSet(key, null) != null) {
            return new ArrayList<>(this.prefs.getStringSet(key, null));
        }

        return null;
    }

    /**
     * Same naming scheme and shared counter as newFileName.
     */
    public String newVideoName(String chatId) {
        int taskCount = getTaskCount();
        this.incrementTaskCount();

        return "group_video_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    /**
     * Same set rules as addFile.
     */
    public void addVideo(String videoName, String chatId) {
        String key = "group_chat_video_" + chatId;

        if (getVideos(chatId) != null && getVideos(chatId).size() > 0) {
            ArrayList<String> videos = new ArrayList<>(getVideos(chatId));
            videos.add(videoName);

            Set<String> videosWrapper = new HashSet<>(videos);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, videosWrapper);

            editor.apply();
        } else {
            ArrayList<String> videos = new ArrayList<>();
            videos.add(videoName);

            Set<String> videosWrapper = new HashSet<>(videos);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, videosWrapper);

            editor.apply();
        }
    }

    public void removeVideo(String videoName, String chatId) {
        String key = "group_chat_video_" + chatId;

        if (getVideos(chatId) != null) {
            ArrayList<String> videos = new ArrayList<>(getVideos(chatId));

            for (int i = 0; i < videos.size(); i++) {
                String video = videos.get(i);

                if (video.equals(videoName)) {
                    videos.remove(i);
                    break;
                }
            }
            Set<String> newVideos = new HashSet<>(videos);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, newVideos);

            editor.apply();
        }
    }

    public void clearVideos(String chatId) {
        String key = "group_chat_video_" + chatId;
        SharedPreferences.Editor editor = this.prefs.edit();

        if (this.prefs.getStringSet(key, null) != null) {
            editor.putStringSet(key, null);
            editor.apply();
        }
    }

    public ArrayList<String> getVideos(String chatId) {
        String key = "group_chat_video_" + chatId;
        if (this.prefs.getStringSet(key, null) != null) {
            return new ArrayList<>(this.prefs.getStringSet(key, null));
        }

        return null;
    }

    /**
     * Same naming scheme and shared counter as newFileName.
     */
    public String newVoiceName(String chatId) {
        int taskCount = getTaskCount();
        this.incrementTaskCount();

        return "group_voice_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    /**
     * Same set rules as addFile.
     */
    public void addVoice(String voiceName, String chatId) {
        String key = "group_chat_voice_" + chatId;

        if (getVoices(chatId) != null && getVoices(chatId).size() > 0) {
            ArrayList<String> voices = new ArrayList<>(getVoices(chatId));
            voices.add(voiceName);

            Set<String> voicesWrapper = new HashSet<>(voices);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, voicesWrapper);

            editor.apply();
        } else {
            ArrayList<String> voices = new ArrayList<>();
            voices.add(voiceName);

            Set<String> voicesWrapper = new HashSet<>(voices);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, voicesWrapper);

            editor.apply();
        }
    }

    public void removeVoice(String voiceName, String chatId) {
        String key = "group_chat_voice_" + chatId;

        if (getVoices(chatId) != null) {
            ArrayList<String> voices = new ArrayList<>(getVoices(chatId));

            for (int i = 0; i < voices.size(); i++) {
                String voice = voices.get(i);

                if (voice.equals(voiceName)) {
                    voices.remove(i);
                    break;
                }
            }
            Set<String> newVoices = new HashSet<>(voices);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putStringSet(key, newVoices);

            editor.apply();
        }
    }

    public void clearVoices(String chatId) {
        String key = "group_chat_voice_" + chatId;
        SharedPreferences.Editor editor = this.prefs.edit();

        if (this.prefs.getStringSet(key, null) != null) {
            editor.putStringSet(key, null);
            editor.apply();
        }
    }

    public ArrayList<String> getVoices(String chatId) {
        String key = "group_chat_voice_" + chatId;
        if (this.prefs.getStringSet(key, null) != null) {
            return new ArrayList<>(this.prefs.getStringSet(key, null));
        }

        return null;
    }

    public void storeMessage(String textMessage, String imageName, String videoName, int messageType, String body) {
        chatDb.updateGroupMessageByContentAsync(this.groupId, textMessage, imageName, videoName, messageType, body);
    }

    /**
     * The sender id is what gets stored as body.
     */
    public void saveMessage(GroupChatMessage message) {
        storeMessage(
                message.getTextMessage(),
                message.getImageMessage(),
                message.getVideoMessage(),
                message.getMessageType(),
                message.getSenderId()
        );
    }

    /**
     * 1xx types give a phrase with no name. 2xx types prefix the sender name and lower-case the
     * phrase, so 202 gives "<name> " + lower-cased "sent a image" text. 4xxx forms map like their
     * base only for 101–103 and 201–203. Unknown types give "".
     */
    public String messageTextFor(int message_type, String senderName, String message) {
        if (message_type == 101 || message_type == 4101) {
            return message;
        } else if (message_type == 102 || message_type == 4102) {
            return context.getString(R.string.sent_a_image);
        } else if (message_type == 103 || message_type == 4103) {
            return context.getString(R.string.sent_a_video);
        } else if (message_type == 104) {
            return context.getString(R.string.sent_a_sticker);
        } else if (message_type == 109) {
            return context.getString(R.string.sent_a_file);

        } else if (message_type == 201 || message_type == 4201) {
            return message;
        } else if (message_type == 202 || message_type == 4202) {
            return senderName + " " + context.getString(R.string.sent_a_image).toLowerCase();
        } else if (message_type == 203 || message_type == 4203) {
            return senderName + " " + context.getString(R.string.sent_a_video).toLowerCase();
        } else if (message_type == 204) {
            return senderName + " " + context.getString(R.string.sent_a_sticker).toLowerCase();
        } else if (message_type == 209) {
            return senderName + " " + context.getString(R.string.sent_a_file).toLowerCase();

        } else if (message_type == 107) {
            return context.getString(R.string.shared_a_post);
        } else if (message_type == 207) {
            return senderName + " " + context.getString(R.string.shared_a_post).toLowerCase();

        } else if (message_type == 1010) {
            return context.getString(R.string.shared_a_story);
        } else if (message_type == 2010) {
            return senderName + " " + context.getString(R.string.shared_a_story).toLowerCase();

        } else if (message_type == 106 || message_type == 206) {
            return context.getString(R.string.message_deleted);
        } else {
            return "";
        }
    }

    // Older names, still used by the push receiver, the share screens and the sync of fetched
    // messages. Messages saved here are only written to the local store; the callers update the
    // chat list and start the send services themselves.

    /**
     * Stores a message as it is, under messageId (the server's id) or, when it is empty, under the
     * next local id.
     */
    private void saveMessage(String messageId, GroupChatMessage message) {
        chatDb.saveGroupMessageAsync(message, messageId, this.groupId);
    }

    public void saveMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage,
                            String senderId, String senderName, String senderPicture, int messageType) {
        saveMessage("", GroupChatMessageFactory.getInstance().createMessage(textMessage, imageMessage, videoMessage,
                stickerMessage, senderId, senderName, senderPicture, messageType));
    }

    public void sendMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage,
                            String senderId, String senderName, String senderPicture, int messageType) {
        saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, senderId, senderName, senderPicture, messageType);
    }

    public void saveReplyMessage(String textMessage, String repliedMessageOwner, String repliedTextMessage,
                                 String repliedMessageImage, int repliedMessageType, String senderId,
                                 String senderName, String senderPicture, int messageType) {
        saveMessage("", GroupChatMessageFactory.getInstance().createReplyMessage(textMessage, repliedMessageOwner,
                repliedTextMessage, repliedMessageImage, repliedMessageType, senderId, senderName, senderPicture, messageType));
    }

    public void sendPost(String postUserId, String postDisplayName, String postDisplayPicture, String postId,
                         String postPicture, int postType, String senderId, String senderName,
                         String senderPicture, int messageType) {
        savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType,
                senderId, senderName, senderPicture, messageType);
    }

    public void savePostMessage(String postUserId, String postDisplayName, String postDisplayPicture, String postId,
                                String postPicture, int postType, String senderId, String senderName,
                                String senderPicture, int messageType) {
        saveMessage("", GroupChatMessageFactory.getInstance().createMediaMessage(postUserId, postDisplayName,
                postDisplayPicture, postId, postPicture, postType, senderId, senderName, senderPicture, messageType));
    }

    public void sendStory(String storyId, String textMessage, String senderId, String senderName,
                          String senderPicture, int messageType) {
        saveStoryMessage(storyId, textMessage, senderId, senderName, senderPicture, messageType);
    }

    public void saveStoryMessage(String storyId, String textMessage, String senderId, String senderName,
                                 String senderPicture, int messageType) {
        saveMessage("", GroupChatMessageFactory.getInstance().createLinkMessage(storyId, textMessage, senderId,
                senderName, senderPicture, messageType));
    }

    /**
     * A file message carries its name as text, its URL as image and its size as video.
     */
    public void saveFileMessage(String fileUrl, String fileName, String fileSize, int messageType,
                                String senderId, String senderName, String senderPicture) {
        saveMessage("", GroupChatMessageFactory.getInstance().createSharedMessage(fileUrl, fileName, fileSize,
                messageType, senderId, senderName, senderPicture));
    }

    public void saveVoiceMessage(String voiceName, int voiceMessageDuration, String senderId, String senderName,
                                 String senderPicture, int messageType) {
        saveMessage("", GroupChatMessageFactory.getInstance().createFileMessage(voiceName, voiceMessageDuration,
                senderId, senderName, senderPicture, messageType));
    }

    /**
     * Turns the stored message with this content, written by senderId, into messageType; how a
     * member's "delete for everyone" arrives.
     */
    public void deleteMessage(String textMessage, String imageMessage, String videoMessage, int messageType, String senderId) {
        storeMessage(textMessage, imageMessage, videoMessage, messageType, senderId);
    }

    public String buildPreview(int messageType, String textMessage, String senderName) {
        return messageTextFor(messageType, senderName, textMessage);
    }

    /**
     * Adds userId to the readers of the group's messages.
     */
    public void markAsRead(String userId, String chatId) {
        setMessageState(userId, chatId);
    }

    /**
     * Marks the group as read by the sender once a received voice note is stored.
     */
    public void updateChatRoom(String senderId, String chatId) {
        setMessageState(senderId, chatId);
    }
}
