/*
 * Each handler builds fresh PrivateChatManager, NotificationHelper and ChatRoomStore instances per
 * message, so this class keeps no state between pushes. handlePrivateMessage picks one handler by
 * the content field. Every handler that receives a new message ends with sendMessageConfirmation,
 * while deletions and read receipts send none. Several handlers convert the sender's type code to
 * the receiver's before storing and broadcasting it. Only NullPointerException is caught at the
 * entry point, so a NumberFormatException from a missing or non-numeric number field reaches the
 * caller. An exception before the confirmation step leaves the message unconfirmed.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import app.util.JsonRequestBuilder;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Services.VoiceAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.DownloadSettings;
import com.daltetec.sestyc.Services.ImageAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.messaging.VoiceAutoDownloaderService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.messaging.ChatRoomStore;
import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.notification.AppForegroundChecker;
import app.notification.NotificationHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Handles private chat push messages received from FCM (Firebase Cloud Messaging).
 *
 * <p>This handler is responsible for processing all private chat message types
 * including: text messages, replies, voice messages, file/media attachments,
 * shared posts, stories, deleted messages and read receipts. Most types follow a common pattern:
 *
 * <ol>
 *   <li>Parse the FCM data payload fields.</li>
 *   <li>Create/update the local chat room in {@link ChatRoomStore}.</li>
 *   <li>Persist the message to local storage via {@link PrivateChatManager}.</li>
 *   <li>Show a notification via {@link NotificationHelper} (not for deletions/reads).</li>
 *   <li>Unless the app is in the background, broadcast a local intent so open screens
 *       can update their UI in real time.</li>
 *   <li>Send a delivery confirmation to the backend.</li>
 * </ol>
 */
public class PrivateChatMessageHandler {



    /**
     *
     * This method sends the confirmation to the server, to let the server know that the app
     * has successfully received this message.
     *
     * @param context The context
     * @param messageId The message ID from FCM payload.
     */
    private static void sendMessageConfirmation(Context context, String messageId) {
        // A null or empty id sends nothing, so payloads without messageId are never confirmed. The
        // request carries only the message_id parameter.
        if (messageId != null && messageId.length() > 0) {
            String url = "https://chat.example/app/apis/android/messaging_private/confirm_message.php";
            JsonRequestBuilder.create(context).setUrl(url).addParam("message_id", messageId).send();
        }
    }



    /**
     * Handles incoming file messages.
     */
    private static void handleFileMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        // chatRoomId is read from the senderId field, so for file messages the broadcast's
        // chatRoomId always equals senderId, as does the first createChatRoom argument below.
        String chatRoomId = remoteMessage.getData().get("senderId");
        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        String fileName = remoteMessage.getData().get("fileName");
        String fileUrl = remoteMessage.getData().get("fileUrl");
        String fileSize = remoteMessage.getData().get("fileSize");

        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // No type field is read from the payload for files. They are always stored as type 209,
        // and describeMessage gets empty text since a file carries none.
        int messageType = 209;
        String chatRoomName = privateChatManager.describeMessage(messageType, "");
        chatRoomStore.createChatRoom(senderId, senderName, senderPicture, chatRoomName, "private_chat");

        // The message object holds only the name, url, size and type. It goes to the manager
        // together with messageId.
        PrivateChatMessage temporaryMessage = MessageBuilder.create().createMessage(fileName, fileUrl, fileSize, messageType);
        privateChatManager.sendFileNotification(messageId, temporaryMessage);
        // removeMessage runs after the new message is handed over. Every new-message handler in
        // this class uses that same order.
        privateChatManager.removeMessage(senderId);

        // The notification gets empty text and type 209, so only the type tells it this is a file.
        // senderName is passed twice, as in every other onNewMessage call here.
        notificationHelper.onNewMessage("", messageType, "private_chat", senderId, senderName, senderPicture, senderName);

        // Open screens hear of the message only while the app is not in the background. Otherwise
        // only the stored message and notification reflect it.
        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent fileMessageIntent = new Intent("privateFileMessageReceived");
            fileMessageIntent.putExtra("chatRoomId", chatRoomId);
            fileMessageIntent.putExtra("fileName", fileName);
            fileMessageIntent.putExtra("fileUrl", fileUrl);
            fileMessageIntent.putExtra("fileSize", fileSize);
            fileMessageIntent.putExtra("senderId", senderId);
            fileMessageIntent.putExtra("senderName", senderName);
            fileMessageIntent.putExtra("senderPicture", senderPicture);
            // messageType is put as an int extra, so receivers must read it with getIntExtra.
            fileMessageIntent.putExtra("messageType", messageType);
            fileMessageIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(fileMessageIntent);
        }
        // Confirmation comes last, so an exception in any earlier step skips it.
        sendMessageConfirmation(context, messageId);
    }




    /**
     * Handles incoming plain text, text with media, and sticker messages.
     */
    private static void handleTextMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        String chatRoomId = remoteMessage.getData().get("chatRoomId");

        String textMessage = remoteMessage.getData().get("textMessage");
        String imageMessage = remoteMessage.getData().get("imageMessage");
        String videoMessage = remoteMessage.getData().get("videoMessage");
        String stickerMessage = remoteMessage.getData().get("stickerMessage");
        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");
        // messageType is required: a missing or non-numeric field makes parseInt throw
        // NumberFormatException, which handlePrivateMessage does not catch.
        int messageType = Integer.parseInt(remoteMessage.getData().get("messageType"));

        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);
        // Map the sender's 1xx types to the receiver's 2xx types
        switch (messageType) {
            case 101: messageType = 201; break;
            case 102: messageType = 202; break;
            case 103: messageType = 203; break;
            case 104: messageType = 204; break;
            // The 41xx codes map the same way to 42xx, so 4102 becomes 4202 and 102 becomes 202.
            // Codes not listed, such as 105 or a value already in the 2xx range, keep their value.
            case 4101: messageType = 4201; break;
            case 4102: messageType = 4202; break;
            case 4103: messageType = 4203; break;
        }
        // Received images and videos are saved when auto-save is on (as PushReceiver's own branches do).
        if (messageType == 202 && new DownloadSettings(context).isAutoDownloadEnabled()) ImageAutoDownloaderServiceSecondary.start(context, imageMessage, senderId);
        // Both checks test the mapped type, so a sender's 103 reaches the video download as 203.
        // Each check builds its own DownloadSettings and reads the setting again.
        if (messageType == 203 && new DownloadSettings(context).isAutoDownloadEnabled()) VideoAutoDownloaderServiceSecondary.enqueueVideoDownload(context, videoMessage, senderId);

        // Store the chat room with a description of the latest message.
        String chatRoomName = privateChatManager.describeMessage(messageType, textMessage);
        chatRoomStore.createChatRoom(senderId, senderName, senderPicture, chatRoomName, "private_chat");

        // The message is built unflagged from all four payload content fields. Any absent field is
        // passed as null.
        PrivateChatMessage temporaryMessage = MessageBuilder.create()
                .setFlagged(false)
                .createFullMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType);
        // The mapped type is what gets stored, notified and broadcast. The sender's original code
        // is not kept.
        privateChatManager.sendMediaNotification(messageId, temporaryMessage);
        privateChatManager.removeMessage(senderId);

        // textMessage is passed as received, which is null when the payload has no text field.
        notificationHelper.onNewMessage(textMessage, messageType, "private_chat", senderId, senderName, senderPicture, senderName);

        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            // The broadcast omits messageId and chatRoomId. senderId and chatType are the only
            // conversation keys it carries.
            Intent privateMessageIntent = new Intent("privateMessageReceived");
            privateMessageIntent.putExtra("textMessage", textMessage);
            privateMessageIntent.putExtra("imageMessage", imageMessage);
            privateMessageIntent.putExtra("videoMessage", videoMessage);
            privateMessageIntent.putExtra("stickerMessage", stickerMessage);
            privateMessageIntent.putExtra("senderId", senderId);
            privateMessageIntent.putExtra("senderName", senderName);
            privateMessageIntent.putExtra("senderPicture", senderPicture);
            privateMessageIntent.putExtra("messageType", messageType);
            privateMessageIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(privateMessageIntent);
        }
        sendMessageConfirmation(context, messageId);
    }


    /**
     * Handle if the message sender has deleted a message.
     */
    private static void handleMessageDeleted(Context context, RemoteMessage remoteMessage) {

        String senderId = remoteMessage.getData().get("senderId");

        String deletedMessageIndex = remoteMessage.getData().get("deletedMessageIndex");
        String deletedTextMessage = remoteMessage.getData().get("deletedTextMessage");
        String deletedVideoMessage = remoteMessage.getData().get("deletedVideoMessage");
        String deletedImageMessage = remoteMessage.getData().get("deletedImageMessage");
        String deletedMessageTypeValue = remoteMessage.getData().get("deletedMessageType");
        // A missing deletedMessageType throws NullPointerException here, before anything is
        // stored. handlePrivateMessage catches it and returns false.
        Objects.requireNonNull(deletedMessageTypeValue);
        int deletedMessageType = Integer.parseInt(deletedMessageTypeValue);

        // The check comes after parsing, so a bad payload still throws first. With a valid payload
        // and a null context the method returns without storing or broadcasting.
        if (context == null) return;

        // No name or picture is given. This handler creates no chat room entry, notification or
        // confirmation.
        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId);

        // Only 101 to 105 are mapped. Any other value is stored and broadcast exactly as received.
        switch (deletedMessageType) {
            case 101: deletedMessageType = 201; break;  // Map the sender's 1xx types to the receiver's 2xx types.
            case 102: deletedMessageType = 202; break;
            case 103: deletedMessageType = 203; break;
            case 104: deletedMessageType = 204; break;
            case 105: deletedMessageType = 205; break;
        }

        // insertMessage receives the deleted content with the mapped type and false. A deleted 103
        // video, for example, is inserted as 203 with its video url.
        privateChatManager.insertMessage(deletedTextMessage, deletedImageMessage, deletedVideoMessage, deletedMessageType, false);

        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent privateMessageIntent = new Intent("privateMessageDeleted");
            privateMessageIntent.putExtra("senderId",senderId);
            privateMessageIntent.putExtra("chatType", "private_chat");
            // deletedMessageIndex stays the string received, while the type is sent as an int.
            privateMessageIntent.putExtra("deletedMessageIndex",deletedMessageIndex);
            privateMessageIntent.putExtra("deletedTextMessage",deletedTextMessage);
            privateMessageIntent.putExtra("deletedImageMessage",deletedImageMessage);
            privateMessageIntent.putExtra("deletedVideoMessage",deletedVideoMessage);
            privateMessageIntent.putExtra("deletedMessageType",deletedMessageType);
            LocalBroadcastManager.getInstance(context).sendBroadcast(privateMessageIntent);
        }
    }


    /**
     * Handle if the receiver has read the messages.
     */
    private static void handleMessageRead(Context context, RemoteMessage remoteMessage) {

        String senderId = remoteMessage.getData().get("senderId");

        // Only senderId is read. removeMessage is the sole storage step, and no notification or
        // confirmation follows a read receipt.
        PrivateChatManager privateChatManager = new PrivateChatManager(context);
        privateChatManager.removeMessage(senderId);

        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent privateMessageIntent = new Intent("privateMessageRead");
            privateMessageIntent.putExtra("senderId",senderId);
            privateMessageIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(privateMessageIntent);
        }
    }



    /**
     * Handles incoming shared post messages.
     */
    private static void handlePostMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        String chatRoomId = remoteMessage.getData().get("chatRoomId");

        String textMessage = remoteMessage.getData().get("textMessage");
        String postUserId = remoteMessage.getData().get("postUserId");
        String postDisplayName = remoteMessage.getData().get("postDisplayName");
        String postDisplayPicture = remoteMessage.getData().get("postDisplayPicture");
        String postId = remoteMessage.getData().get("postId");
        String postPicture = remoteMessage.getData().get("postPicture");
        // postType must be numeric. A missing field throws NumberFormatException that reaches the
        // caller of handlePrivateMessage.
        int postType = Integer.parseInt(remoteMessage.getData().get("postType"));

        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // Shared posts are always type 207, because no messageType field is read for them.
        int messageType = 207;
        // The room summary is senderName directly followed by the lowercased shared_a_post string.
        // The story handler, by contrast, inserts a space.
        String chatRoomName = senderName + context.getString(R.string.shared_a_post).toLowerCase();
        chatRoomStore.createChatRoom(senderId, senderName, senderPicture, chatRoomName, "private_chat");

        // createFileMessage receives the post's owner, name, picture, id and type. textMessage is
        // not part of the stored object but still goes to the notification and broadcast.
        PrivateChatMessage temporaryMessage = MessageBuilder.create().createFileMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, messageType);
        privateChatManager.sendSharedPostNotification(messageId, temporaryMessage);
        privateChatManager.removeMessage(senderId);

        notificationHelper.onNewMessage(textMessage, messageType, "private_chat", senderId, senderName, senderPicture, senderName);

        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent shareVideoIntent = new Intent("privatePostMessageReceived");
            shareVideoIntent.putExtra("textMessage", textMessage);
            shareVideoIntent.putExtra("postUserId", postUserId);
            shareVideoIntent.putExtra("postDisplayName", postDisplayName);
            shareVideoIntent.putExtra("postDisplayPicture", postDisplayPicture);
            shareVideoIntent.putExtra("postId", postId);
            shareVideoIntent.putExtra("postPicture", postPicture);
            // postType is sent as an int extra.
            shareVideoIntent.putExtra("postType", postType);
            shareVideoIntent.putExtra("senderId", senderId);
            shareVideoIntent.putExtra("senderName", senderName);
            shareVideoIntent.putExtra("senderPicture", senderPicture);
            shareVideoIntent.putExtra("messageType", messageType);
            shareVideoIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(shareVideoIntent);
        }
        sendMessageConfirmation(context, messageId);
    }






    /**
     * Handles incoming reply messages.
     */
    private static void handleReplyMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        String chatRoomId = remoteMessage.getData().get("chatRoomId");

        String textMessage = remoteMessage.getData().get("textMessage");
        String repliedMessageOwner = remoteMessage.getData().get("repliedMessageOwner");
        String repliedMessageText = remoteMessage.getData().get("repliedMessageText");
        String repliedMessageImage = remoteMessage.getData().get("repliedMessageImage");
        // The quoted message's type must be numeric. It is stored and broadcast unmapped, unlike
        // messageType in handleTextMessage.
        int repliedMessageType = Integer.parseInt(remoteMessage.getData().get("repliedMessageType"));

        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // Replies always use type 205, and the room summary is described from the new text rather
        // than the quoted one.
        int messageType = 205;
        String chatRoomName = privateChatManager.describeMessage(messageType, textMessage);
        chatRoomStore.createChatRoom(senderId, senderName, senderPicture, chatRoomName , "private_chat");

        PrivateChatMessage temporaryMessage = MessageBuilder.create().createReplyMessage(textMessage, repliedMessageOwner, repliedMessageText, repliedMessageImage, repliedMessageType, messageType);
        privateChatManager.sendSharedContentNotification(messageId, temporaryMessage);
        privateChatManager.removeMessage(senderId);

        notificationHelper.onNewMessage(textMessage, messageType, "private_chat", senderId, senderName, senderPicture, senderName);

        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent replyMessageIntent = new Intent("privateReplyMessageReceived");
            replyMessageIntent.putExtra("textMessage", textMessage);
            replyMessageIntent.putExtra("repliedMessageOwner", repliedMessageOwner);
            replyMessageIntent.putExtra("repliedMessageText", repliedMessageText);
            replyMessageIntent.putExtra("repliedMessageImage", repliedMessageImage);
            replyMessageIntent.putExtra("repliedMessageType", repliedMessageType);
            replyMessageIntent.putExtra("senderId", senderId);
            replyMessageIntent.putExtra("senderName", senderName);
            replyMessageIntent.putExtra("senderPicture", senderPicture);
            replyMessageIntent.putExtra("messageType", messageType);
            replyMessageIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(replyMessageIntent);
        }

        sendMessageConfirmation(context, messageId);
    }




    /**
     * Handles incoming shared story messages.
     */
    private static void handleStoryMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        String textMessage = remoteMessage.getData().get("textMessage");
        String storyId = remoteMessage.getData().get("storyId");
        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");

        PrivateChatManager privateChatManager = new PrivateChatManager(context, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(context);

        ChatRoomStore chatRoomStore = new ChatRoomStore(context);

        // Type 2010 is used for the room summary, the stored message and the first broadcast.
        int messageType = 2010;
        String chatRoomName = senderName + " " + context.getString(R.string.shared_a_story).toLowerCase();
        chatRoomStore.createChatRoom(senderId, senderName, senderPicture, chatRoomName, "private_chat");

        // The caption is stored inside the story message alongside storyId.
        PrivateChatMessage temporaryMessage = MessageBuilder.create().createCaptionMessage(storyId, textMessage, messageType);
        privateChatManager.sendStoryNotification(messageId, temporaryMessage);
        privateChatManager.removeMessage(senderId);


        if (!AppForegroundChecker.isInBackground(context.getApplicationContext())) {
            Intent shareVideoIntent = new Intent("privateStoryMessageReceived");
            // The story broadcast carries empty text. A caption goes out in the separate broadcast
            // below.
            shareVideoIntent.putExtra("textMessage", "");
            shareVideoIntent.putExtra("storyId", storyId);
            shareVideoIntent.putExtra("senderId", senderId);
            shareVideoIntent.putExtra("senderName", senderName);
            shareVideoIntent.putExtra("senderPicture", senderPicture);
            shareVideoIntent.putExtra("messageType", messageType);
            shareVideoIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(shareVideoIntent);
        }

        // This second broadcast sits outside the background check, so a non-empty caption is
        // broadcast even while the app is in the background.
        if (textMessage != null && textMessage.length() > 0) {

            messageType = 201;  // the story caption is delivered as a regular text message

            Intent privateMessageIntent = new Intent("privateMessageReceived");
            privateMessageIntent.putExtra("textMessage", textMessage);
            privateMessageIntent.putExtra("imageMessage", "");
            privateMessageIntent.putExtra("videoMessage", "");
            privateMessageIntent.putExtra("stickerMessage", "");
            privateMessageIntent.putExtra("senderId", senderId);
            privateMessageIntent.putExtra("senderName", senderName);
            privateMessageIntent.putExtra("senderPicture", senderPicture);
            privateMessageIntent.putExtra("messageType", messageType);
            privateMessageIntent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(context).sendBroadcast(privateMessageIntent);

            // With a caption, the notification uses type 201 and the caption text, so "hi" gives
            // onNewMessage("hi", 201, ...). Without one, the else branch uses 2010 and the empty
            // or null text.
            notificationHelper.onNewMessage(textMessage, messageType, "private_chat", senderId, senderName, senderPicture, senderName);
        }
        else {
            notificationHelper.onNewMessage(textMessage, messageType, "private_chat", senderId, senderName, senderPicture, senderName);
        }
        sendMessageConfirmation(context, messageId);
    }






    /**
     * Handles incoming voice message.
     * Hands the voice file download over to a background service.
     *
     * @param context       The context.
     * @param remoteMessage The incoming FCM message.
     */
    private static void handleVoiceMessage(Context context, RemoteMessage remoteMessage) {

        String messageId = remoteMessage.getData().get("messageId");
        String senderId = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("senderName");
        String senderPicture = remoteMessage.getData().get("senderPicture");
        // This handler itself creates no chat room entry, stored message or notification. It only
        // passes these fields to startVoiceDownload.
        String voiceName = remoteMessage.getData().get("voiceName");

        // Starts a background service to download message files
        startVoiceDownload(context, messageId, voiceName, senderId, senderName,
                senderPicture, "private_chat");

        // Confirmation follows the hand-off to startVoiceDownload.
        sendMessageConfirmation(context, messageId);
    }







    /**
     * Main entry point for handling all private chat push messages.
     *
     * <p>Reads the {@code "content"} field from the FCM data payload and
     * delegates to the appropriate private handler method.
     *
     * @param context       The context.
     * @param remoteMessage the message delivered with FCM.
     * @return Returns {@code true} if the message has been handled already,
     * and shouldn't be interpreted again.
     */
    public static boolean handlePrivateMessage(Context context, RemoteMessage remoteMessage) {

        // A payload without content returns false, so the caller knows it was not consumed.
        if (remoteMessage.getData().get("content") == null) return false;

        try {
            // Each recognized value is dispatched to exactly one handler and reported as handled
            // once that handler returns. An unrecognized value leaves the switch and returns
            // false.
            switch (Objects.requireNonNull(remoteMessage.getData().get("content"))) {


                case "privateReplyMessage":
                    handleReplyMessage(context, remoteMessage);
                    return true;


                case "privateMessage":
                    handleTextMessage(context, remoteMessage);
                    return true;


                case "privateVoiceMessage":
                    handleVoiceMessage(context, remoteMessage);
                    return true;


                case "privatePostMessage":
                    handlePostMessage(context, remoteMessage);
                    return true;


                case "privateStoryMessage":
                    handleStoryMessage(context, remoteMessage);
                    return true;


                case "privateMessageDeleted":   // Deleted message
                    handleMessageDeleted(context, remoteMessage);
                    return true;


                case "privateFileMessage":
                    handleFileMessage(context, remoteMessage);
                    return true;


                case "privateMessageRead":
                    handleMessageRead(context, remoteMessage);
                    return true;

            }
        }
        catch (NullPointerException e) {
            // Only NullPointerException is caught, such as the one from requireNonNull in
            // handleMessageDeleted. The method then returns false even though earlier steps of a
            // handler may already have run.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Starts the background download service for incoming voice messages.
     *
     * <p>On Android 8.0+ ({@code API 26+}), hands the download to
     * {@link VoiceAutoDownloaderServiceSecondary}.</p>
     *
     * <p>On older versions, starts {@link VoiceAutoDownloaderService}
     * with an explicit {@link Intent}.</p>
     *
     * @param context          The context.
     * @param messageId        The message ID.
     * @param voiceName        The voice file name.
     * @param chatRoomId       The sender's user ID.
     * @param chatRoomName     The sender's display name.
     * @param chatRoomPicture  The sender's profile picture URL.
     * @param chatType         The chat type.
     */
    private static void startVoiceDownload(Context context, String messageId,
                                           String voiceName, String chatRoomId,
                                           String chatRoomName, String chatRoomPicture,
                                           String chatType) {
        // Both paths pass the same values: the sender as chat room id, name and picture, an empty
        // time stamp and a read flag of false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            VoiceAutoDownloaderServiceSecondary.startDownload(context, voiceName, chatRoomId,
                    chatRoomName, chatRoomPicture, chatType, messageId, "", false);
        } else {
            Intent downloaderIntent = new Intent(context, VoiceAutoDownloaderService.class);
            downloaderIntent.putExtra("voice_name", voiceName);
            downloaderIntent.putExtra("chat_room_id", chatRoomId);
            downloaderIntent.putExtra("chat_room_name", chatRoomName);
            downloaderIntent.putExtra("chat_room_picture", chatRoomPicture);
            downloaderIntent.putExtra("chat_type", chatType);
            downloaderIntent.putExtra("message_id", messageId);
            downloaderIntent.putExtra("time_stamp", "");
            downloaderIntent.putExtra("message_read", false);
            // startService returns without waiting for the download, which runs in the service.
            context.startService(downloaderIntent);
        }
    }


}
