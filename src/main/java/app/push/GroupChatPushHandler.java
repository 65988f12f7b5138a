/*
 * Handles group chat pushes from Firebase Cloud Messaging. handleGroupMessage reads the "content"
 * field and hands the message to one handler per kind: text and media, voice, system note, read
 * receipt, deletion, shared post, reply, shared story, file and invitation. The text, file, post,
 * reply and story handlers share one order of steps: update the chat room list with a preview
 * line, store the message through GroupChatStore, update the sender's state, raise a notification,
 * broadcast the data locally only while the app is in the foreground, and finally confirm delivery
 * to the backend. Nothing is kept between calls; each handler builds its stores and helpers
 * afresh.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import app.group.adapter.GroupInviteHelper;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatMessageFactory;
import app.messaging.GroupChatStore;
import app.notification.AppForegroundChecker;
import app.notification.NotificationHelper;
import app.util.ChatDatabaseHelper;
import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Services.VoiceAutoDownloaderServiceGroup;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.DownloadSettings;
import com.daltetec.sestyc.Services.ImageAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderServiceSecondary;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GroupChatPushHandler {


    /**
     * Posts the message id back to the backend through JsonRequestBuilder so the server can record
     * that this device received the message. Handlers call it as their last step, so if storing or
     * notifying throws first, no confirmation is sent.
     */
    private static void sendMessageConfirmation(Context context, String messageId) {
        JsonRequestBuilder.create(context)
                .setUrl("https://backend.example/app/apis/android/messaging_group/confirm_message.php")
                .addParam("message_id", messageId)
                .send();
    }


    /**
     * Starts the group voice download service with the room details, the sender details and the
     * voice file name. The last two arguments are an empty string and a new empty list.
     */
    private static void showVoiceMessageNotification(Context context,
                                                     String messageId,
                                                     String chatRoomID,
                                                     String chatRoomName,
                                                     String chatRoomPicture,
                                                     String senderID,
                                                     String senderName,
                                                     String senderPicture,
                                                     String voiceName) {

        VoiceAutoDownloaderServiceGroup.startGroupDownload(context, voiceName, chatRoomID,
                chatRoomName, chatRoomPicture, senderID, senderName, senderPicture,
                messageId, "", new ArrayList<>());
    }


    /**
     * Handles a shared file, using the fixed type code 209 for the preview line, the stored
     * message and the notification. The file size arrives as a string and stays one; nothing here
     * parses it.
     */
    private static void handleFileMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String senderID = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");
        String fileName = remoteMessage.getData().get("fileName");
        String fileUrl = remoteMessage.getData().get("fileUrl");
        String fileSize = remoteMessage.getData().get("fileSize");

        GroupChatStore store = new GroupChatStore(context, groupID, groupName, groupPicture);
        NotificationHelper helper = new NotificationHelper(context);
        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // The preview text for code 209 is built from the sender name alone, with an empty string
        // passed as the text.
        String fileIndicatorText = store.messageTextFor(209, "", senderName);
        chatRoomStore.createChatRoom(groupID, groupName, groupPicture, fileIndicatorText,
                "group_chat");

        GroupChatMessage fileMessage = GroupChatMessageFactory.getInstance()
                .createSharedMessage(fileUrl, fileName, fileSize, 209,
                        senderID, senderName, senderPicture);
        // Saves the message under its server id, the same id later sent in the delivery
        // confirmation.
        store.notifyChatMessage(messageId, fileMessage);
        store.setMessageState(senderID, groupID);
        // For files the notification text is empty; only the code 209 and the sender name describe
        // the message.
        helper.onNewMessage("", 209, "group_chat", groupID, groupName, groupPicture, senderName);

        // The broadcast goes out only while the app is in the foreground. In the background, the
        // stored message and the notification are the only record of the push.
        if (!AppForegroundChecker.isAppInBackground(context)) {
            broadcastGroupFileMessageReceived(context, fileName, fileUrl, fileSize, senderID,
                    senderName, senderPicture, groupID, groupName, groupPicture);
        }
        sendMessageConfirmation(context, messageId);
    }

    /**
     * Passes the invitation to GroupInviteHelper with the owner's name. Unlike message pushes, it
     * writes nothing to the chat room list and sends no delivery confirmation.
     */
    private static void handleGroupInvitation(Context context, RemoteMessage remoteMessage) {
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String groupOwnerName = remoteMessage.getData().get("groupOwnerName");

        GroupInviteHelper inviteHelper = new GroupInviteHelper(
                context, groupID, groupPicture, groupName);
        // sendInvite receives only the owner's name; the group's id, name and picture were already
        // given to the helper's constructor.
        inviteHelper.sendInvite(groupOwnerName);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            // This broadcast carries no extras, so receivers get only the action name.
            Intent intent = new Intent("groupInvitation");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Handles plain group messages whose kind comes from the numeric "messageType" field. The
     * text, image, video and sticker fields are all read, and which one matters depends on the
     * type. A missing or non-numeric type makes Integer.parseInt throw before anything is stored.
     */
    private static void handleTextMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String textMessage = remoteMessage.getData().get("textMessage");
        String imageMessage = remoteMessage.getData().get("imageMessage");
        String videoMessage = remoteMessage.getData().get("videoMessage");
        String stickerMessage = remoteMessage.getData().get("stickerMessage");
        String senderID = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");
        int messageType = Integer.parseInt(remoteMessage.getData().get("messageType"));

        GroupChatStore store = new GroupChatStore(context, groupID, groupName, groupPicture);
        NotificationHelper helper = new NotificationHelper(context);
        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // Translate incoming type codes to the group chat codes; others stay as received
        int messageTypeToSave;
        // For example, 102 becomes 202 and 4103 becomes 4203, while 105 or any unlisted code such
        // as 209 is saved unchanged.
        if (messageType == 101) {
            messageTypeToSave = 201;
        } else if (messageType == 102) {
            messageTypeToSave = 202;
        } else if (messageType == 103) {
            messageTypeToSave = 203;
        } else if (messageType == 104) {
            messageTypeToSave = 204;
        } else if (messageType == 4101) {
            messageTypeToSave = 4201;
        } else if (messageType == 4102) {
            messageTypeToSave = 4202;
        } else if (messageType == 4103) {
            messageTypeToSave = 4203;
        } else {
            messageTypeToSave = messageType;
        }
        // Received images and videos are saved when auto-save is on (as PushReceiver's own branches do).
        if (messageTypeToSave == 202 && new DownloadSettings(context).isAutoDownloadEnabled()) ImageAutoDownloaderServiceSecondary.start(context, imageMessage, groupID);
        // Each download checks the translated type before reading DownloadSettings, so the setting
        // is only read for images (202) or videos (203). The services receive the media URL and
        // the group id.
        if (messageTypeToSave == 203 && new DownloadSettings(context).isAutoDownloadEnabled()) VideoAutoDownloaderServiceSecondary.enqueueVideoDownload(context, videoMessage, groupID);

        // The preview line and the stored message both use the translated code, so a push sent as
        // 101 is saved and shown as 201.
        String recentMessageText = store.messageTextFor(messageTypeToSave, textMessage, senderName);
        chatRoomStore.createChatRoom(groupID, groupName, groupPicture, recentMessageText,
                "group_chat");

        GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance()
                .createMessage(textMessage, imageMessage, videoMessage,
                        stickerMessage, senderID, senderName, senderPicture, messageTypeToSave);
        // Text, image, video and sticker messages are all saved through notifyMessageWithText
        // under the server message id.
        store.notifyMessageWithText(messageId, groupChatMessage);
        // setMessageState gets the sender and group ids after the message is stored; this is the
        // same call the read receipt handler makes on its own.
        store.setMessageState(senderID, groupID);
        helper.onNewMessage(textMessage, messageTypeToSave, "group_chat",
                groupID, groupName, groupPicture, senderName);

        // The foreground broadcast also carries the translated code, so receivers never see the
        // 1xx or 41xx values for the types mapped above.
        if (!AppForegroundChecker.isAppInBackground(context)) {
            broadcastGroupMessageReceived(context, textMessage, imageMessage, videoMessage,
                    stickerMessage, senderID, senderName, senderPicture, messageTypeToSave,
                    groupID, groupName, groupPicture);
        }
        sendMessageConfirmation(context, messageId);
    }

    /**
     * Handles a deletion notice. It stores a record built from the deleted message's fields
     * through storeMessage and, in the foreground, broadcasts those fields with the index as
     * received. No notification or delivery confirmation follows.
     */
    private static void handleMessageDeleted(Context context, RemoteMessage remoteMessage) {
        String groupID = remoteMessage.getData().get("groupId");
        String senderID = remoteMessage.getData().get("senderId");
        String deletedMessageIndex = remoteMessage.getData().get("deletedMessageIndex");
        String deletedTextMessage = remoteMessage.getData().get("deletedTextMessage");
        String deletedVideoMessage = remoteMessage.getData().get("deletedVideoMessage");
        String deletedImageMessage = remoteMessage.getData().get("deletedImageMessage");
        String deletedMessageType = remoteMessage.getData().get("deletedMessageType");

        // A missing type fails here with a NullPointerException. handleGroupMessage catches it, so
        // the push is reported as unhandled before any store is touched.
        Objects.requireNonNull(deletedMessageType);

        int deletedMessageTypeCode = Integer.parseInt(deletedMessageType);

        // Uses the two-argument GroupChatStore constructor, since this payload carries no group
        // name or picture.
        GroupChatStore store = new GroupChatStore(context, groupID);

        // This mapping differs from the one in handleTextMessage. Here 101 to 105 gain 100, while
        // the 41xx codes are kept as received.
        if (deletedMessageTypeCode == 101) {
            deletedMessageTypeCode = 201;
        } else if (deletedMessageTypeCode == 102) {
            deletedMessageTypeCode = 202;
        } else if (deletedMessageTypeCode == 103) {
            deletedMessageTypeCode = 203;
        } else if (deletedMessageTypeCode == 104) {
            deletedMessageTypeCode = 204;
        } else if (deletedMessageTypeCode == 105) {
            deletedMessageTypeCode = 205;
        }

        // Example: a deleted reply sent as 105 is stored and broadcast as 205, while 4102 stays
        // 4102 here even though handleTextMessage would save it as 4202.
        store.storeMessage(deletedTextMessage, deletedImageMessage, deletedVideoMessage,
                deletedMessageTypeCode, senderID);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            Intent intent = new Intent("groupMessageDeleted");
            intent.putExtra("senderId", senderID);
            intent.putExtra("chatRoomId", groupID);
            intent.putExtra("chatType", "group_chat");
            // The index is passed on as the raw string from the payload; it is never parsed here.
            intent.putExtra("deletedMessageIndex", deletedMessageIndex);
            intent.putExtra("deletedTextMessage", deletedTextMessage);
            intent.putExtra("deletedImageMessage", deletedImageMessage);
            intent.putExtra("deletedVideoMessage", deletedVideoMessage);
            // The broadcast sends the translated code as an int extra, matching what was stored.
            intent.putExtra("deletedMessageType", deletedMessageTypeCode);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Handles a read receipt. It only updates the sender's state for the group through
     * GroupChatStore and, in the foreground, broadcasts the sender and group ids. It produces no
     * message, notification or confirmation.
     */
    private static void handleMessageRead(Context context, RemoteMessage remoteMessage) {
        String groupID = remoteMessage.getData().get("groupId");
        String senderID = remoteMessage.getData().get("senderId");

        GroupChatStore store = new GroupChatStore(context);
        store.setMessageState(senderID, groupID);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            Intent intent = new Intent("groupMessageRead");
            intent.putExtra("senderId", senderID);
            intent.putExtra("chatRoomId", groupID);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Handles a system note. The text becomes both the chat room preview and a system message
     * saved asynchronously through ChatDatabaseHelper rather than GroupChatStore. Any exception is
     * caught and printed here, so handleGroupMessage still returns true for a note that failed. No
     * notification or delivery confirmation is sent.
     */
    private static void handleNoteMessage(Context context, RemoteMessage remoteMessage) {
        try {
            String textMessage = remoteMessage.getData().get("textMessage");
            String messageId = remoteMessage.getData().get("messageId");
            String groupID = remoteMessage.getData().get("groupId");
            String groupName = remoteMessage.getData().get("groupName");
            String groupPicture = remoteMessage.getData().get("groupPicture");

            ChatRoomStore chatRoomStore = new ChatRoomStore(context);
            chatRoomStore.createChatRoom(groupID, groupName, groupPicture, textMessage,
                    "group_chat");

            GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance()
                    .createSystemMessage(textMessage);
            ChatDatabaseHelper databaseHelper = new ChatDatabaseHelper(context);
            // Saved under the server message id, the same kind of id the other handlers pass to
            // the store.
            databaseHelper.saveGroupMessageAsync(groupChatMessage, messageId, groupID);

            if (!AppForegroundChecker.isAppInBackground(context)) {
                Intent intent = new Intent("groupNoteMessageReceived");
                intent.putExtra("textMessage", textMessage);
                intent.putExtra("chatRoomId", groupID);
                intent.putExtra("chatRoomName", groupName);
                intent.putExtra("chatRoomPicture", groupPicture);
                intent.putExtra("chatType", "group_chat");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a shared post with the fixed type code 207. The post type is parsed as an int, so a
     * missing or non-numeric "postType" throws before anything is stored.
     */
    private static void handlePostMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String textMessage = remoteMessage.getData().get("textMessage");
        String postUserID = remoteMessage.getData().get("postUserId");
        String postDisplayName = remoteMessage.getData().get("postDisplayName");
        String postDisplayPicture = remoteMessage.getData().get("postDisplayPicture");
        String postID = remoteMessage.getData().get("postId");
        String postPicture = remoteMessage.getData().get("postPicture");
        int postType = Integer.parseInt(remoteMessage.getData().get("postType"));
        String senderID = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        GroupChatStore store = new GroupChatStore(context, groupID, groupName, groupPicture);
        NotificationHelper helper = new NotificationHelper(context);
        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // The preview is the sender name, a space, and the shared_a_post string in lower case. It
        // is built directly here rather than through messageTextFor.
        String postIndicatorText = senderName + " " + context.getString(R.string.shared_a_post).toLowerCase();
        chatRoomStore.createChatRoom(groupID, groupName, groupPicture, postIndicatorText,
                "group_chat");

        GroupChatMessage postMessage = GroupChatMessageFactory.getInstance()
                .createMediaMessage(postUserID, postDisplayName, postDisplayPicture,
                        postID, postPicture, postType, senderID, senderName,
                        senderPicture, 207);
        // Saved through notifySharedPost. The notification is then raised with empty text, since
        // the post fields carry the content.
        store.notifySharedPost(messageId, postMessage);
        store.setMessageState(senderID, groupID);
        helper.onNewMessage("", 207, "group_chat",
                groupID, groupName, groupPicture, senderName);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            // The textMessage extra is read from the payload but is not part of the stored
            // message, which is built from the post fields only.
            Intent intent = new Intent("groupPostMessageReceived");
            intent.putExtra("textMessage", textMessage);
            intent.putExtra("postUserId", postUserID);
            intent.putExtra("postDisplayName", postDisplayName);
            intent.putExtra("postDisplayPicture", postDisplayPicture);
            intent.putExtra("postId", postID);
            intent.putExtra("postPicture", postPicture);
            intent.putExtra("postType", postType);
            intent.putExtra("senderId", senderID);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 207);
            intent.putExtra("chatRoomId", groupID);
            intent.putExtra("chatRoomName", groupName);
            intent.putExtra("chatRoomPicture", groupPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        sendMessageConfirmation(context, messageId);
    }

    /**
     * Handles a reply with the fixed type code 205; the quoted message's owner, text, image and
     * type travel with it. repliedMessageType must be numeric, or parseInt throws before anything
     * is stored.
     */
    private static void handleReplyMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String textMessage = remoteMessage.getData().get("textMessage");
        String repliedMessageOwner = remoteMessage.getData().get("repliedMessageOwner");
        String repliedMessageText = remoteMessage.getData().get("repliedMessageText");
        String repliedMessageImage = remoteMessage.getData().get("repliedMessageImage");
        int repliedMessageType = Integer.parseInt(remoteMessage.getData().get("repliedMessageType"));
        String senderID = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        GroupChatStore store = new GroupChatStore(context, groupID, groupName, groupPicture);
        NotificationHelper helper = new NotificationHelper(context);
        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // Unlike posts and stories, the reply preview comes from messageTextFor, using code 205
        // and the reply text.
        String replyText = store.messageTextFor(205, textMessage, senderName);
        chatRoomStore.createChatRoom(groupID, groupName, groupPicture, replyText,
                "group_chat");

        GroupChatMessage replyMessage = GroupChatMessageFactory.getInstance()
                .createReplyMessage(textMessage, repliedMessageOwner, repliedMessageText,
                        repliedMessageImage, repliedMessageType, senderID, senderName,
                        senderPicture, 205);
        // Saved through notifyReply. The state update and a notification with the reply text and
        // code 205 follow.
        store.notifyReply(messageId, replyMessage);
        store.setMessageState(senderID, groupID);
        helper.onNewMessage(textMessage, 205, "group_chat",
                groupID, groupName, groupPicture, senderName);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            Intent intent = new Intent("groupReplyMessageReceived");
            intent.putExtra("textMessage", textMessage);
            intent.putExtra("repliedMessageOwner", repliedMessageOwner);
            intent.putExtra("repliedMessageText", repliedMessageText);
            intent.putExtra("repliedMessageImage", repliedMessageImage);
            intent.putExtra("repliedMessageType", repliedMessageType);
            intent.putExtra("senderId", senderID);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 205);
            intent.putExtra("chatRoomId", groupID);
            intent.putExtra("chatRoomName", groupName);
            intent.putExtra("chatRoomPicture", groupPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        sendMessageConfirmation(context, messageId);
    }

    /**
     * Handles a shared story with the fixed type code 2010, using the "storyId" field as the
     * shared id. The link message is built with an empty second argument, and the broadcast sends
     * empty text, since a story push carries no text field.
     */
    private static void handleStoryMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");
        String groupID = remoteMessage.getData().get("groupId");
        String groupName = remoteMessage.getData().get("groupName");
        String groupPicture = remoteMessage.getData().get("groupPicture");
        String sharedID = remoteMessage.getData().get("storyId");
        String senderID = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        GroupChatStore store = new GroupChatStore(context, groupID, groupName, groupPicture);
        NotificationHelper helper = new NotificationHelper(context);
        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        String sharedStoryIndicatorText = senderName + " " + context.getString(R.string.shared_a_story).toLowerCase();
        chatRoomStore.createChatRoom(groupID, groupName, groupPicture, sharedStoryIndicatorText,
                "group_chat");

        GroupChatMessage storyMessage = GroupChatMessageFactory.getInstance()
                .createLinkMessage(sharedID, "", senderID, senderName, senderPicture,
                        2010);
        // Saved through notifySharedStory; as with posts, the notification gets empty text.
        store.notifySharedStory(messageId, storyMessage);
        store.setMessageState(senderID, groupID);
        helper.onNewMessage("", 2010, "group_chat",
                groupID, groupName, groupPicture, senderName);

        if (!AppForegroundChecker.isAppInBackground(context)) {
            Intent intent = new Intent("groupStoryMessageReceived");
            intent.putExtra("textMessage", "");
            intent.putExtra("storyId", sharedID);
            intent.putExtra("senderId", senderID);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 2010);
            intent.putExtra("chatRoomId", groupID);
            intent.putExtra("chatRoomName", groupName);
            intent.putExtra("chatRoomPicture", groupPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        sendMessageConfirmation(context, messageId);
    }

    /**
     * Hands the voice message to the download service and then confirms delivery. No chat room
     * preview, store update or broadcast happens here.
     */
    private static void handleVoiceMessage(Context context, RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getData().get("messageId");

        showVoiceMessageNotification(context,
                messageId,
                remoteMessage.getData().get("groupId"),
                remoteMessage.getData().get("groupName"),
                remoteMessage.getData().get("groupPicture"),
                remoteMessage.getData().get("senderId"),
                remoteMessage.getData().get("senderName"),
                remoteMessage.getData().get("senderPicture"),
                remoteMessage.getData().get("voiceName"));
        sendMessageConfirmation(context, messageId);
    }


    /**
     * Broadcasts a received file to in-app listeners under "groupFileMessageReceived", with the
     * size passed on as the original string. It is called only from handleFileMessage, and only
     * while the app is in the foreground.
     */
    private static void broadcastGroupFileMessageReceived(Context context,
                                                          String fileName,
                                                          String fileUrl,
                                                          String fileSize,
                                                          String senderId,
                                                          String senderName,
                                                          String senderPicture,
                                                          String chatRoomId,
                                                          String chatRoomName,
                                                          String chatRoomPicture) {
        Intent intent = new Intent("groupFileMessageReceived");
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileUrl", fileUrl);
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("senderId", senderId);
        intent.putExtra("senderName", senderName);
        intent.putExtra("senderPicture", senderPicture);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("chatRoomName", chatRoomName);
        intent.putExtra("chatRoomPicture", chatRoomPicture);
        intent.putExtra("chatType", "group_chat");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Broadcasts a plain group message under "groupMessageReceived". All four content fields are
     * included whatever the type, and messageType is the translated code.
     */
    private static void broadcastGroupMessageReceived(Context context,
                                                      String textMessage,
                                                      String imageMessage,
                                                      String videoMessage,
                                                      String stickerMessage,
                                                      String senderId,
                                                      String senderName,
                                                      String senderPicture,
                                                      int messageType,
                                                      String chatRoomId,
                                                      String chatRoomName,
                                                      String chatRoomPicture) {
        Intent intent = new Intent("groupMessageReceived");
        intent.putExtra("textMessage", textMessage);
        intent.putExtra("imageMessage", imageMessage);
        intent.putExtra("videoMessage", videoMessage);
        intent.putExtra("stickerMessage", stickerMessage);
        intent.putExtra("senderId", senderId);
        intent.putExtra("senderName", senderName);
        intent.putExtra("senderPicture", senderPicture);
        intent.putExtra("messageType", messageType);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("chatRoomName", chatRoomName);
        intent.putExtra("chatRoomPicture", chatRoomPicture);
        intent.putExtra("chatType", "group_chat");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Entry point for group pushes. It returns true when "content" names a known group kind and
     * that handler ran, and false when the content value is missing or unknown. Only
     * NullPointerException is caught here; other exceptions from a handler, such as a
     * NumberFormatException from a non-numeric type field, reach the caller.
     */
    public static boolean handleGroupMessage(Context context, RemoteMessage remoteMessage) {
        // This check comes first so that a message with no content field returns false without
        // entering the switch, where a null string would throw.
        if (remoteMessage.getData().get("content") == null) {
            return false;
        }
        try {
            String content = remoteMessage.getData().get("content");
            Objects.requireNonNull(content);
            switch (content) {
                case "groupMessage":
                    handleTextMessage(context, remoteMessage);
                    return true;
                case "groupVoiceMessage":
                    handleVoiceMessage(context, remoteMessage);
                    return true;
                case "groupNoteMessage":
                    handleNoteMessage(context, remoteMessage);
                    return true;
                case "groupMessageRead":
                    handleMessageRead(context, remoteMessage);
                    return true;
                case "groupMessageDeleted":
                    handleMessageDeleted(context, remoteMessage);
                    return true;
                case "groupPostMessage":
                    handlePostMessage(context, remoteMessage);
                    return true;
                case "groupReplyMessage":
                    handleReplyMessage(context, remoteMessage);
                    return true;
                case "groupStoryMessage":
                    handleStoryMessage(context, remoteMessage);
                    return true;
                case "groupFileMessage":
                    handleFileMessage(context, remoteMessage);
                    return true;
                case "groupMemberInvitation":
                    handleGroupInvitation(context, remoteMessage);
                    return true;
                // Any other content value is reported as not handled.
                default:
                    return false;
            }
        } catch (NullPointerException e) {
            // A NullPointerException from a handler, for example a missing deleted message type,
            // lands here and the method returns false, even though earlier steps of that handler
            // may already have run.
            e.printStackTrace();
        }
        return false;
    }
}
