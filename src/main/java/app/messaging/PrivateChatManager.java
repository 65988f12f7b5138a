/*
 * Keeps the local state of one user's private chat. Messages are written to a ChatDatabaseHelper,
 * and the chat-room list is refreshed through ChatRoomStore with a preview text and an unread
 * flag. The send*Notification methods store a message, derive its preview from the message type
 * (through describeMessage or a fixed string resource) and pass it on. The unread flag is set only
 * for types that isVisibleType rejects and whose read status is false. Pending media are named by
 * generate*Name, which joins a chat id, the current minute and a per-user counter, and the names
 * are kept per chat as string sets in SharedPreferences. The older method names in the lower half
 * map onto these.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Objects.MessageToForward;
import com.daltetec.sestyc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class PrivateChatManager {
    final Context mContext;

    final UserPrefs userPrefs;

    final SharedPreferences prefs;
    /**
     * Shared by the counter methods; the string-set methods open a fresh editor on each call.
     */
    final SharedPreferences.Editor prefsEditor;
    /**
     * userId, userName and userPhoto stay null unless a constructor sets them. Preview texts and
     * preference keys use them as they stand, so a null userId appears in the key as "null".
     */
    String userName;
    String userPhoto;

    final ChatDatabaseHelper messageStore;

    public static int baseId = 101;
    int fallbackId = 102;

    String userId;

    /**
     * True for 101 to 109 and for 1010. For these types the notify methods never pass an unread
     * flag, whatever the read status.
     */
    public static boolean isVisibleType(int messageType) {
        return messageType == 101 || messageType == 102 || messageType == 103 || messageType == 104 || messageType == 105 || messageType == 106 || messageType == 107 || messageType == 108 || messageType == 109 || messageType == 1010;
    }

    /**
     * Covers each listed type in its 1xx and 2xx form, and most also in the 4-prefixed form
     * produced by markForwardedMessages, for example 102 and 4102.
     */
    public static boolean isMediaType(int messageType) {
        return messageType == 101 || messageType == 4101 || messageType == 201 || messageType == 4201 ||
                messageType == 102 || messageType == 4102 || messageType == 202 || messageType == 4202 ||
                messageType == 103 || messageType == 4103 || messageType == 203 || messageType == 4203 ||
                messageType == 105 || messageType == 205;
    }

    public PrivateChatManager(Context context) {
        this.mContext = context;
        this.prefs = AppPreferences.sharedPreferences(mContext);
        this.prefsEditor = prefs.edit();
        this.userPrefs = new UserPrefs(context);
        this.messageStore = new ChatDatabaseHelper(context);
    }

    public PrivateChatManager(Context context, String userId) {
        this.mContext = context;
        this.userId = userId;
        this.userPrefs = new UserPrefs(context);
        this.messageStore = new ChatDatabaseHelper(context);
        this.prefs = AppPreferences.sharedPreferences(mContext);
        this.prefsEditor = prefs.edit();
    }

    public PrivateChatManager(Context context, String userId, String userName, String userPhoto) {
        this.mContext = context;
        this.userId = userId;
        this.userName = userName;
        this.userPhoto = userPhoto;

        this.userPrefs = new UserPrefs(context);
        this.messageStore = new ChatDatabaseHelper(context);
        this.prefs = AppPreferences.sharedPreferences(mContext);
        this.prefsEditor = prefs.edit();

    }

    /**
     * Static form for callers that have no manager. It builds a new helper on each call and passes
     * the message to removeDuplicatePrivateMessageAsync, not to savePrivateMessageAsync.
     */
    public static void storeMessage(Context context, String userId, PrivateChatMessage message) {
        ChatDatabaseHelper helper = new ChatDatabaseHelper(context);
        helper.removeDuplicatePrivateMessageAsync(userId, message);
    }

    public void sendMediaNotification(String userImage, PrivateChatMessage message) {
        // userImage goes into the slot where saveMessage passes the server message id.
        messageStore.savePrivateMessageAsync(message, userImage, userId);
        int type = message.getMessageType();

        String messageText = describeMessage(type, message.getTextMessage());
        // Example: type 202 with read status false gives the image string and an unread flag,
        // while 102 shows the same string but never sets the flag.
        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, messageText, "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());

    }

    public void sendVoiceNotification(String userImage, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, userImage, userId);

        // Type 108 shows the string alone. Any other type puts userName and a space before the
        // lowercased string.
        String messageText = message.getMessageType() == 108 ?
                mContext.getString(R.string.sent_a_voice_message) :
                userName + " " + mContext.getString(R.string.sent_a_voice_message).toLowerCase();
        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, messageText, "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());
    }

    public void sendStoryNotification(String userImage, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, userImage, userId);

        String messageText = message.getMessageType() == 1010 ?
                mContext.getString(R.string.shared_a_story) :
                userName + " " + mContext.getString(R.string.replied_a_story).toLowerCase();

        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, messageText, "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());
        // A story message with text also stores that text as its own message: type 101 when the
        // story is 1010, otherwise 201. It comes from a fresh builder, so it gets the current
        // minute and read status false. Its chat-room update runs after the story's, so the list
        // ends up showing the text. getTextMessage must not be null here.
        if (message.getTextMessage().length() > 0) {
            int chatSideState = message.getMessageType() == 1010 ? 101 : 201;
            PrivateChatMessage storyMessage = MessageBuilder.create().createFullMessage(message.getTextMessage(), "", "", "", chatSideState);
            sendMediaNotification("", storyMessage);
        }
    }

    public void sendSharedContentNotification(String userImage, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, userImage, userId);

        // The preview is the message text itself, with no type lookup.
        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, message.getTextMessage(), "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());
    }

    public void sendSharedPostNotification(String userImage, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, userImage, userId);

        // Same pattern as the voice case: type 107 shows the string alone, and other types prefix
        // userName to the lowercased string. sendFileNotification does the same for 109.
        String messageText = message.getMessageType() == 107 ?
                mContext.getString(R.string.shared_a_post) :
                userName + " " + mContext.getString(R.string.shared_a_post).toLowerCase();
        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, messageText, "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());
    }

    public void sendFileNotification(String userImage, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, userImage, userId);

        String messageText = message.getMessageType() == 109 ?
                mContext.getString(R.string.sent_a_file) :
                userName + " " + mContext.getString(R.string.sent_a_file).toLowerCase();
        new ChatRoomStore(mContext).updateChatRoom(userId, userName, userPhoto, messageText, "private_chat", !isVisibleType(message.getMessageType()) && !message.getReadStatus());
    }

    /**
     * Marks the room's messages as read. Called right after a received message is stored, so it
     * must not remove anything; deleting a room's messages is clearChat.
     */
    public void removeMessage(String chatId) {
        messageStore.markPrivateMessagesReadAsync(chatId);
    }

    public void updateMessage(String chatId, String timestamp) {
        // The cut-off is handed to the store as given; messages built here carry yyyyMMddHHmm
        // timestamps.
        messageStore.markPrivateMessagesReadUpToAsync(chatId, timestamp);
    }

    /**
     * Produces the same twelve-digit minute stamp as MessageBuilder.
     */
    private String currentTimestamp() {
        long currentTimestamp = System.currentTimeMillis();
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
        SimpleDateFormat sdf_minute = new SimpleDateFormat("mm");
        return sdf_year.format(currentTimestamp) + sdf_month.format(currentTimestamp) + sdf_day.format(currentTimestamp) + sdf_hour.format(currentTimestamp) + sdf_minute.format(currentTimestamp);
    }

    private int getTaskCount() {
        // One counter per userId, shared by all chats; it reads 0 until first incremented.
        return prefs.getInt("private_task_count_" + userId, 0);
    }

    private void incrementTaskCount() {
        prefsEditor.putInt("private_task_count_" + userId, getTaskCount() + 1);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getTaskCount already sees the new value.
        prefsEditor.apply();
    }

    public void incrementDownloading(String chatId) {
        String key = "private_chat_downloading_" + chatId;
        prefsEditor.putInt(key, getDownloading(chatId) + 1);
        prefsEditor.apply();
    }

    public void decrementDownloading(String chatId) {
        try {
            String key = "private_chat_downloading_" + chatId;
            // No lower bound is enforced: a decrement at 0 stores -1 until resetDownloading writes
            // 0 again.
            prefsEditor.putInt(key, getDownloading(chatId) - 1);
            prefsEditor.apply();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public void resetDownloading(String chatId) {
        String key = "private_chat_downloading_" + chatId;
        prefsEditor.putInt(key, 0);
        prefsEditor.apply();
    }

    /**
     * Deletes the chat's stored messages, drops its image, video and voice name sets and zeroes
     * its download count.
     */
    public void clearChat(String chatId) {
        messageStore.deletePrivateMessagesAsync(chatId);
        clearImages(chatId);
        clearVideos(chatId);
        clearVoices(chatId);
        resetDownloading(chatId);
    }

    public void clearImages(String chatId) {
        String key = "private_chat_image_" + chatId;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefs.getStringSet(key, null) != null) {
            // Passing a null set to putStringSet removes the key, so getImages returns null
            // afterwards. Nothing is written when no set exists. The video and voice versions
            // below work the same way.
            prefsEditor.putStringSet(key, null);
            prefsEditor.apply();
        }
    }

    public void clearVideos(String chatId) {
        String key = "private_chat_video_" + chatId;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefs.getStringSet(key, null) != null) {
            prefsEditor.putStringSet(key, null);
            prefsEditor.apply();
        }
    }

    public void clearVoices(String chatId) {
        String key = "private_chat_voice_" + chatId;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefs.getStringSet(key, null) != null) {
            prefsEditor.putStringSet(key, null);
            prefsEditor.apply();
        }
    }

    public int getDownloading(String chatId) {
        String key = "private_chat_downloading_" + chatId;
        return prefs.getInt(key, 0);
    }

    public String generateImageName(String chatId) {
        // The counter is read before it is incremented, so names end in 0, 1, 2 and so on. For
        // example, count 7 in chat abc gives private_img_abc_, then the twelve-digit minute, then
        // 7, with no separator before the count. The counter keeps names made in the same minute
        // apart.
        int taskCount = getTaskCount();
        incrementTaskCount();
        return "private_img_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    public String generateVideoName(String chatId) {
        int taskCount = getTaskCount();
        incrementTaskCount();
        return "private_video_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    public String generateFileName(String chatId) {
        int taskCount = getTaskCount();
        incrementTaskCount();
        return "private_file_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    public String generateVoiceName(String chatId) {
        int taskCount = getTaskCount();
        incrementTaskCount();
        return "private_voice_" + chatId + "_" + currentTimestamp() + taskCount;
    }

    public void addVideo(String newVideoName, String chatId) {
        String key = "private_chat_video_" + chatId;

        // A new HashSet is stored instead of changing the set getStringSet returned, because
        // SharedPreferences does not allow that set to be modified. Building the set from the list
        // also collapses a name that is already present. A missing or empty set goes to the else
        // branch, which stores the new name alone.
        if (getVideos(chatId) != null && getVideos(chatId).size() > 0) {
            ArrayList<String> currentVideos = new ArrayList<>(getVideos(chatId));
            currentVideos.add(newVideoName);
            Set<String> set = new HashSet<>(currentVideos);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        } else {
            ArrayList<String> videos = new ArrayList<>();
            videos.add(newVideoName);
            Set<String> set = new HashSet<>(videos);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public void removeVideo(String videoName, String chatId) {
        String key = "private_chat_video_" + chatId;

        // Removes only the first match, which is enough because names come from a set. An absent
        // name rewrites the set unchanged. Removing the last name leaves an empty set, not a
        // missing key, and addVideo then takes its else branch.
        if (getVideos(chatId) != null) {
            ArrayList<String> currentVideos = new ArrayList<>(getVideos(chatId));
            for (int i = 0; i < currentVideos.size(); i++) {
                if (currentVideos.get(i).equals(videoName)) {
                    currentVideos.remove(i);
                    break;
                }
            }
            Set<String> set = new HashSet<>(currentVideos);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    /**
     * Returns a copy in the set's iteration order, not insertion order, or null when no set is
     * stored; callers must handle null. The voice, image and file versions below follow this and
     * the add and remove pattern under their own key prefixes.
     */
    public ArrayList<String> getVideos(String chatId) {
        String key = "private_chat_video_" + chatId;

        if (prefs.getStringSet(key, null) != null) {
            Set<String> set = prefs.getStringSet(key, null);
            return new ArrayList<>(Objects.requireNonNull(set));
        }
        return null;
    }

    public void addVoice(String newVoiceName, String chatId) {
        String key = "private_chat_voice_" + chatId;

        if (getVoices(chatId) != null && getVoices(chatId).size() > 0) {
            ArrayList<String> currentVoices = new ArrayList<>(getVoices(chatId));
            currentVoices.add(newVoiceName);
            Set<String> set = new HashSet<>(currentVoices);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        } else {
            ArrayList<String> voices = new ArrayList<>();
            voices.add(newVoiceName);
            Set<String> set = new HashSet<>(voices);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public void removeVoice(String voiceName, String chatId) {
        String key = "private_chat_voice_" + chatId;

        if (getVoices(chatId) != null) {
            ArrayList<String> currentVoices = new ArrayList<>(getVoices(chatId));
            for (int i = 0; i < currentVoices.size(); i++) {
                if (currentVoices.get(i).equals(voiceName)) {
                    currentVoices.remove(i);
                    break;
                }
            }
            Set<String> set = new HashSet<>(currentVoices);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public ArrayList<String> getVoices(String chatId) {
        String key = "private_chat_voice_" + chatId;

        if (prefs.getStringSet(key, null) != null) {
            Set<String> set = prefs.getStringSet(key, null);
            return new ArrayList<>(Objects.requireNonNull(set));
        }
        return null;
    }

    public void addImage(String newImageName, String chatId) {
        String key = "private_chat_image_" + chatId;

        if (getImages(chatId) != null && getImages(chatId).size() > 0) {
            ArrayList<String> currentImages = new ArrayList<>(getImages(chatId));
            currentImages.add(newImageName);
            Set<String> set = new HashSet<>(currentImages);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        } else {
            ArrayList<String> images = new ArrayList<>();
            images.add(newImageName);
            Set<String> set = new HashSet<>(images);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public void removeImage(String imageName, String chatId) {
        String key = "private_chat_image_" + chatId;

        if (getImages(chatId) != null) {
            ArrayList<String> currentImages = new ArrayList<>(getImages(chatId));
            for (int i = 0; i < currentImages.size(); i++) {
                if (currentImages.get(i).equals(imageName)) {
                    currentImages.remove(i);
                    break;
                }
            }
            Set<String> set = new HashSet<>(currentImages);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }


    public ArrayList<String> getImages(String chatId) {
        String key = "private_chat_image_" + chatId;

        if (prefs.getStringSet(key, null) != null) {
            Set<String> set = prefs.getStringSet(key, null);
            return new ArrayList<>(Objects.requireNonNull(set));
        }
        return null;
    }

    public void addFile(String newFileName, String chatId) {
        String key = "private_chat_file_" + chatId;

        if (getFiles(chatId) != null && getFiles(chatId).size() > 0) {
            ArrayList<String> currentFiles = new ArrayList<>(getFiles(chatId));
            currentFiles.add(newFileName);
            Set<String> set = new HashSet<>(currentFiles);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        } else {
            ArrayList<String> files = new ArrayList<>();
            files.add(newFileName);
            Set<String> set = new HashSet<>(files);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public void removeFile(String fileName, String chatId) {
        String key = "private_chat_file_" + chatId;

        if (getFiles(chatId) != null) {
            ArrayList<String> currentFiles = new ArrayList<>(getFiles(chatId));
            for (int i = 0; i < currentFiles.size(); i++) {
                if (currentFiles.get(i).equals(fileName)) {
                    currentFiles.remove(i);
                    break;
                }
            }
            Set<String> set = new HashSet<>(currentFiles);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putStringSet(key, set);
            prefsEditor.apply();
        }
    }

    public ArrayList<String> getFiles(String chatId) {
        String key = "private_chat_file_" + chatId;

        if (prefs.getStringSet(key, null) != null) {
            Set<String> set = prefs.getStringSet(key, null);
            return new ArrayList<>(Objects.requireNonNull(set));
        }
        return null;
    }

    public void uploadMessage(PrivateChatMessage message) {
        int type = message.getMessageType();

        // The owner flag comes from the type: true for 101 to 105 and false otherwise, so 201
        // gives false. The message is identified by its text, image and video under this user.
        messageStore.updatePrivateMessageByContentAsync(
                userId,
                message.getTextMessage(),
                message.getImageMessage(),
                message.getVideoMessage(),
                type,
                type == 101 || type == 102 || type == 103 || type == 104 || type == 105
        );
    }

    public void insertMessage(String textMessage,
                              String imageMessage,
                              String videoMessage,
                              int chatSide,
                              boolean ownerMessage) {
        // chatSide is passed as the message type, and the caller's ownerMessage is used as given
        // instead of being derived as in uploadMessage.
        messageStore.updatePrivateMessageByContentAsync(
                userId,
                textMessage,
                imageMessage,
                videoMessage,
                chatSide,
                ownerMessage
        );
    }

    public String describeMessage(int messageType, String message) {
        String messageText;
        // Types 101, 201, 4101 and 4201 return message unchanged. The types mapped to image,
        // video, sticker, call, story, file and deleted strings return the resource text. Any
        // other type, such as 105, 107 or 108, returns an empty string.
        switch (messageType) {
            case 101:
            case 4101:
            case 201:
            case 4201:
                messageText = message;
                break;
            case 202:
            case 4202:
                messageText = mContext.getString(R.string.sent_a_image);
                break;
            case 102:
            case 4102:
                messageText = mContext.getString(R.string.sent_a_image);
                break;
            case 103:
            case 4103:
                messageText = mContext.getString(R.string.sent_a_video);
                break;
            case 203:
            case 4203:
                messageText = mContext.getString(R.string.sent_a_video);
                break;
            case 104:
            case 204:
                messageText = mContext.getString(R.string.sent_a_sticker);
                break;
            case 301:
                messageText = mContext.getString(R.string.voice_call);
                break;
            case 302:
                messageText = mContext.getString(R.string.video_call);
                break;
            case 1010:
            case 2010:
                messageText = mContext.getString(R.string.shared_a_story);
                break;
            case 109:
            case 209:
                messageText = mContext.getString(R.string.sent_a_file);
                break;
            case 106:
            case 206:
                messageText = mContext.getString(R.string.message_deleted);
                break;
            default:
                messageText = "";
        }
        return messageText;
    }

    // Prefixes each message type with "4" to mark the message as forwarded
    public static ArrayList<MessageToForward> markForwardedMessages(ArrayList<MessageToForward> messages) {
        for (MessageToForward messageToForward : messages) {
            int oldType = messageToForward.getMessageType();
            // The prefix is added to the decimal text, so 101 becomes 4101 and 1010 becomes 41010.
            // A negative type gives text such as 4-1, and parseInt throws NumberFormatException.
            // The list is changed in place and the same list is returned.
            int newType = Integer.parseInt("4" + oldType);
            messageToForward.setMessageType(newType);
        }
        return messages;
    }

    // Older names of the methods above, still used by the chat screens, the push receiver and the
    // share screens. Messages saved here are only written to the local store; the callers update
    // the chat list and start the send services themselves.

    /**
     * Stores a message as it is, under countId (the server's message id) or, when countId is
     * empty, under the next local id.
     */
    public void saveMessage(String countId, PrivateChatMessage message) {
        messageStore.savePrivateMessageAsync(message, countId, userId);
    }

    public void saveReplyMessage(String countId, PrivateChatMessage message) {
        // A reply needs no extra step here, since its reply fields are already set on the message.
        saveMessage(countId, message);
    }

    public void saveMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        // A fresh builder stamps the current minute and leaves read status false, and the empty id
        // takes the next local id.
        saveMessage("", MessageBuilder.create().createFullMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType));
    }

    public void sendMessage(String textMessage, String imageMessage, String videoMessage, String stickerMessage, int messageType) {
        saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType);
    }

    /**
     * A reply to a story: the story id is kept where a shared story's id goes.
     */
    public void sendMessage(String storyId, String textMessage, int messageType) {
        saveStoryMessage(storyId, textMessage, messageType);
    }

    public void sendStory(String storyId, String textMessage, int messageType) {
        saveStoryMessage(storyId, textMessage, messageType);
    }

    /**
     * Shared by sendStory and the story form of sendMessage. createCaptionMessage stores storyId
     * as the post id.
     */
    public void saveStoryMessage(String storyId, String textMessage, int messageType) {
        saveMessage("", MessageBuilder.create().createCaptionMessage(storyId, textMessage, messageType));
    }

    public void sendPost(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType, int messageType) {
        savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, messageType);
    }

    public void savePostMessage(String postUserId, String postDisplayName, String postDisplayPicture, String postId, String postPicture, int postType, int messageType) {
        // Posts are built with createFileMessage: postId fills its textMessage slot and
        // postPicture its imageMessage slot, which that method stores as the post id and post
        // picture.
        saveMessage("", MessageBuilder.create().createFileMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, messageType));
    }

    public void saveReplyMessage(String textMessage, String repliedMessageOwner, String repliedTextMessage, String repliedMessageImage, int repliedMessageType, int messageType) {
        // Built through createReplyMessage, so image and video are empty and only the text carries
        // content.
        saveMessage("", MessageBuilder.create().createReplyMessage(textMessage, repliedMessageOwner, repliedTextMessage, repliedMessageImage, repliedMessageType, messageType));
    }

    /**
     * A file message carries its name as text, its URL as image and its size as video.
     */
    public void saveFileMessage(String fileName, String fileUrl, String fileSize, int messageType) {
        saveMessage("", MessageBuilder.create().createMessage(fileName, fileUrl, fileSize, messageType));
    }

    public void saveVoiceMessage(String voiceName, int messageType, int voiceMessageDuration) {
        // createStickerMessage stores voiceName and the duration in the voice-message fields,
        // which is what a voice note needs.
        saveMessage("", MessageBuilder.create().createStickerMessage(voiceName, messageType, voiceMessageDuration));
    }

    public String buildPreview(int messageType, String textMessage) {
        return describeMessage(messageType, textMessage);
    }

    public void markAsRead(String chatId) {
        // Same as removeMessage: marks the room read and deletes nothing.
        removeMessage(chatId);
    }

    /**
     * Marks the room as read once a received voice note is stored.
     */
    public void updateChatRoom(String chatId) {
        removeMessage(chatId);
    }

    /**
     * Turns the stored message with this content into messageType; how a "delete for everyone"
     * from the other side arrives.
     */
    public void deleteMessage(String textMessage, String imageMessage, String videoMessage, int messageType, boolean ownerMessage) {
        // Routed through insertMessage, so the caller's ownerMessage is used as given.
        insertMessage(textMessage, imageMessage, videoMessage, messageType, ownerMessage);
    }

    /**
     * Marks one of this user's messages as deleted for everyone.
     */
    public void deleteMessage(PrivateChatMessage message) {
        // Routed through uploadMessage, so the owner flag comes from the message type.
        uploadMessage(message);
    }

    public String createImageTaskCode(String chatId) {
        // Each call advances the shared counter, so call it once per task and keep the returned
        // code.
        return generateImageName(chatId);
    }

    public String createVideoTaskCode(String chatId) {
        return generateVideoName(chatId);
    }

    public String createFileTaskCode(String chatId) {
        return generateFileName(chatId);
    }

    public String createVoiceTaskCode(String chatId) {
        return generateVoiceName(chatId);
    }

    public void addImageTask(String taskCode, String chatId) {
        // The code joins the chat's image set, and getImageTasks returns it until removeImage
        // drops it or clearChat clears the set.
        addImage(taskCode, chatId);
    }

    public void addVideoTask(String taskCode, String chatId) {
        addVideo(taskCode, chatId);
    }

    public void addFileTask(String taskCode, String chatId) {
        addFile(taskCode, chatId);
    }

    public void addVoiceTask(String taskCode, String chatId) {
        addVoice(taskCode, chatId);
    }

    public ArrayList<String> getImageTasks(String chatId) {
        return getImages(chatId);
    }

    public ArrayList<String> getVideoTasks(String chatId) {
        return getVideos(chatId);
    }

    public ArrayList<String> getFileTasks(String chatId) {
        return getFiles(chatId);
    }

    public ArrayList<String> getVoiceTasks(String chatId) {
        return getVoices(chatId);
    }

    public void addDownload(String chatId) {
        // Only the increment has an alias here; decrements go through decrementDownloading.
        incrementDownloading(chatId);
    }

    public int getDownloadCount(String chatId) {
        return getDownloading(chatId);
    }
}
