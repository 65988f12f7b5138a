/*
 * Turns a polled server response into locally stored private-chat rooms, messages and
 * notifications. handleIncomingMessages walks three arrays in order: new messages, read markers,
 * then deleted message ids. Each new message is classified by its payload's "content" string and
 * passed to one private handler. That handler picks the room id and an own or received message
 * type, writes the room with a preview through ChatRoomStore, builds a PrivateChatMessage with
 * MessageBuilder and passes it to a PrivateChatManager notify method; voice messages go to a
 * download service instead. getMessageIds runs the same per-message dispatch while collecting
 * numeric ids, and a failure inside one entry is printed and that entry skipped.
 */
package app.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Services.VoiceAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.VoiceAutoDownloaderService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields; each handler builds its own PrivateChatManager and
 * ChatRoomStore per call, so no state is carried from one message to the next.
 */
public class ChatMessageDispatcher {

    /**
     * Stores and announces a reply: the payload carries the new text plus a snapshot of the quoted
     * message (owner, text, image, type), all of which go into createReplyMessage.
     */
    private static void handleReplyMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            String textMessage = payload.getString("textMessage");
            String repliedMessageOwner = payload.getString("repliedMessageOwner");
            String repliedMessageText = payload.getString("repliedMessageText");
            String repliedMessageImage = payload.getString("repliedMessageImage");
            // The quoted type arrives as a string; a non-numeric value throws
            // NumberFormatException, which the catch below prints, and the reply is dropped with
            // no room update.
            int repliedMessageType = Integer.parseInt( payload.getString("repliedMessageType"));
            String senderId = payload.getString("senderId");

            String chatRoomIdFinal;
            // For an own message the payload's chatRoomId names the other party; for a received
            // one the sender is the other party, so the room is keyed by senderId.
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
            } else {
                chatRoomIdFinal = senderId;
            }

            PrivateChatManager mChatManager = new PrivateChatManager(mContext, chatRoomIdFinal, chatRoomName, chatRoomPicture);
            ChatRoomStore mChatsDB = new ChatRoomStore(mContext);

            int messageType;
            // Own and received replies use separate codes that differ by 100, the same spacing as
            // the text types mapped in handleTextMessage.
            if (senderSelf) { messageType = 105; } else { messageType = 205; }

            // The room row is written, with a preview that describeMessage builds from the type
            // and reply text, before the message is built and the notification sent.
            mChatsDB.createChatRoom(chatRoomIdFinal, chatRoomName, chatRoomPicture, mChatManager.describeMessage(messageType, textMessage), "private_chat");
            PrivateChatMessage replyMessage = MessageBuilder.create()
                    .setFlagged(messageRead)
                    .setTimestamp(timeStamp)
                    .createReplyMessage(textMessage, repliedMessageOwner, repliedMessageText, repliedMessageImage, repliedMessageType, messageType);
            mChatManager.sendSharedContentNotification(messageId, replyMessage);
        } catch (Exception replyMessageError) {
            replyMessageError.printStackTrace();
        }
    }


    // text messages
    private static void handleTextMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            String textMessage = payload.getString("textMessage");
            String imageMessage = payload.getString("imageMessage");
            String videoMessage = payload.getString("videoMessage");
            String stickerMessage = payload.getString("stickerMessage");
            String senderId = payload.getString("senderId");
            // Unlike the other handlers, the type comes from the sender in the payload and is
            // always in the sender's own numbering.
            int messageType = Integer.parseInt(payload.getString("messageType"));

            String chatRoomIdFinal;
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
            } else {
                chatRoomIdFinal = senderId;
            }

            PrivateChatManager mChatManager = new PrivateChatManager(mContext, chatRoomIdFinal, chatRoomName, chatRoomPicture);
            ChatRoomStore mChatsDB = new ChatRoomStore(mContext);


            // map own message types to their received counterparts
            if (!senderSelf) {
                // Example: a received 102 becomes 202 and a received 4103 becomes 4203; any code
                // not listed, such as 105, is kept unchanged even when received.
                if (messageType == 101) {
                    messageType = 201;
                } else if (messageType == 102) {
                    messageType = 202;
                } else if (messageType == 103) {
                    messageType = 203;
                } else if (messageType == 104) {
                    messageType = 204;
                } else if (messageType == 106) {
                    messageType = 206;
                } else if (messageType == 4101) {
                    messageType = 4201;
                } else if (messageType == 4102) {
                    messageType = 4202;
                } else if (messageType == 4103) {
                    messageType = 4203;
                }
            }

            // The preview is computed from the already-mapped type, so a received message is
            // described with its received code.
            mChatsDB.createChatRoom(chatRoomIdFinal, chatRoomName, chatRoomPicture, mChatManager.describeMessage(messageType, textMessage), "private_chat");
            PrivateChatMessage textChatMessage = MessageBuilder.create()
                    .setFlagged(messageRead)
                    .setTimestamp(timeStamp)
                    .createFullMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType);
            // Text, image, video and sticker messages all go through the media notification path.
            mChatManager.sendMediaNotification(messageId, textChatMessage);
        } catch (Exception textMessageError) {
            textMessageError.printStackTrace();
        }
    }


    // voice messages
    private static void handleVoiceMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            String voiceName = payload.getString("voiceName");
            String senderId = payload.getString("senderId");
            String chatRoomIdFinal;
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
            } else {
                chatRoomIdFinal = senderId;
            }

            // The chat type is fixed to "private_chat", the same value the other handlers pass to
            // createChatRoom.
            startVoiceAutoDownload(mContext, messageId, voiceName, chatRoomIdFinal, chatRoomName, chatRoomPicture, "private_chat", timeStamp, messageRead);
        } catch (Exception voiceMessageError) {
            voiceMessageError.printStackTrace();
        }
    }


    // posts
    private static void handlePostMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            // The value is not used, but the call still throws when textMessage is absent, so a
            // post payload without that key is dropped.
            payload.getString("textMessage");
            String postUserId = payload.getString("postUserId");
            String postDisplayName = payload.getString("postDisplayName");
            String postDisplayPicture = payload.getString("postDisplayPicture");
            String postId = payload.getString("postId");
            String postPicture = payload.getString("postPicture");
            // A non-numeric postType throws NumberFormatException, caught below.
            int postType = Integer.parseInt(payload.getString("postType"));
            String senderId = payload.getString("senderId");
            String chatRoomIdFinal;
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
            } else {
                chatRoomIdFinal = senderId;
            }

            PrivateChatManager mChatManager = new PrivateChatManager(mContext, chatRoomIdFinal, chatRoomName, chatRoomPicture);
            ChatRoomStore mChatsDB = new ChatRoomStore(mContext);

            int messageType;
            // Own post shares use 107 and received ones 207.
            messageType = senderSelf ? 107 : 207;
            String chatRecentMessage;
            if (senderSelf) {
                chatRecentMessage = mContext.getString(R.string.shared_a_post);
            } else {
                // The preview is the room's display name, a space, then the string resource
                // lowercased; an own share shows the resource text as it is.
                chatRecentMessage = chatRoomName + " " + mContext.getString(R.string.shared_a_post).toLowerCase();
            }
            mChatsDB.createChatRoom(chatRoomIdFinal, chatRoomName, chatRoomPicture, chatRecentMessage, "private_chat");

            PrivateChatMessage postMessage = MessageBuilder.create()
                    .setFlagged(messageRead)
                    .setTimestamp(timeStamp)
                    .createFileMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, messageType);
            // The room was written first, so the preview is in place before the post notification
            // goes out.
            mChatManager.sendSharedPostNotification(messageId, postMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // sharing stories
    private static void handleStoryMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            String captionMessage = payload.getString("textMessage");
            String storyId = payload.getString("storyId");
            String senderId = payload.getString("senderId");
            String chatRoomIdFinal;
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
            } else {
                chatRoomIdFinal = senderId;
            }

            int messageType;
            PrivateChatManager mChatManager = new PrivateChatManager(mContext, chatRoomIdFinal, chatRoomName, chatRoomPicture);
            ChatRoomStore mChatsDB = new ChatRoomStore(mContext);

            // Own story shares use 1010 and received ones 2010.
            messageType = senderSelf ? 1010 : 2010;
            String chatRecentMessage;

            if (senderSelf) {
                chatRecentMessage = mContext.getString(R.string.shared_a_story);
            } else {
                // Built the same way as the post preview: display name, a space, the lowercased
                // resource text.
                chatRecentMessage = chatRoomName + " " + mContext.getString(R.string.shared_a_story).toLowerCase();
            }
            mChatsDB.createChatRoom(chatRoomIdFinal, chatRoomName, chatRoomPicture, chatRecentMessage, "private_chat");
            PrivateChatMessage storyMessage = MessageBuilder.create()
                    .setFlagged(messageRead)
                    .setTimestamp(timeStamp)
                    .createCaptionMessage(storyId, captionMessage, messageType);
            // The caption message is passed to the story-specific notification method.
            mChatManager.sendStoryNotification(messageId, storyMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores a file attachment by name, URL and size; fileSize stays a string as sent.
     */
    private static void handleFileMessage(Context mContext, JSONObject payload, String messageId, String timeStamp, boolean senderSelf, boolean messageRead, String chatRoomName, String chatRoomPicture) throws JSONException {
        try {
            String chatRoomId = payload.getString("chatRoomId");
            String senderId = payload.getString("senderId");
            String fileName = payload.getString("fileName");
            String fileUrl = payload.getString("fileUrl");
            String fileSize = payload.getString("fileSize");
            int messageType;

            String chatRoomIdFinal;
            if (senderSelf) {
                chatRoomIdFinal = chatRoomId;
                // The type is chosen in the same branch as the room id: 109 for own files, 209 for
                // received ones.
                messageType = 109;
            } else {
                chatRoomIdFinal = senderId;
                messageType = 209;
            }

            PrivateChatManager mChatManager = new PrivateChatManager(mContext, chatRoomIdFinal, chatRoomName, chatRoomPicture);
            ChatRoomStore mChatsDB = new ChatRoomStore(mContext);
            // An empty text is passed because a file message has no caption; the preview then
            // depends only on the type.
            String chatRecentMessage = mChatManager.describeMessage(messageType, "");

            mChatsDB.createChatRoom(chatRoomIdFinal, chatRoomName, chatRoomPicture, chatRecentMessage, "private_chat");
            PrivateChatMessage fileMessage = MessageBuilder.create()
                    .setTimestamp(timeStamp)
                    .setFlagged(messageRead)
                    .createMessage(fileName, fileUrl, fileSize, messageType);
            // The file message, built from name, URL and size, is passed to the file notification
            // method.
            mChatManager.sendFileNotification(messageId, fileMessage);
        } catch (Exception fileMessageError) {
            fileMessageError.printStackTrace();
        }
    }


    /**
     * Returns false when the context is null; otherwise it throws only when one of the top-level
     * keys is missing, and failures inside an entry are printed while the loops go on.
     */
    public static boolean handleIncomingMessages(Context mContext, JSONObject response) throws JSONException {
        if (mContext == null) {
            return false;
        }
        UserPrefs userPrefs = new UserPrefs(mContext);

        // messages, messages_read and messages_deleted must all be present; a missing key throws
        // out of the method before any entry is handled.
        JSONArray messages = response.getJSONArray("messages");
        JSONObject chatRooms;
        // chat_rooms is required only when there are messages to resolve; an empty batch uses an
        // empty object so the response may omit it.
        if (messages.length() > 0) {
            chatRooms = response.getJSONObject("chat_rooms");
        } else {
            chatRooms = new JSONObject();
        }
        JSONArray readMessages = response.getJSONArray("messages_read");
        JSONArray deletedMessagesIds = response.getJSONArray("messages_deleted");

        // messages
        boolean hasNewMessages = false;
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject messageItem = messages.getJSONObject(i);

                String messageId = messageItem.getString("message_id");
                String messageSenderId = messageItem.getString("sender_id");
                String messageReceiverId = messageItem.getString("recipient_id");
                // The payload arrives as a JSON string inside the entry and is parsed again into
                // its own object.
                JSONObject payload = new JSONObject(messageItem.getString("payload"));;
                String timeStamp = messageItem.getString("time_stamp");
                // senderSelf compares the sender with the stored user id; it decides the room id
                // and own-or-received type in every handler.
                boolean senderSelf = messageSenderId.equals(userPrefs.getUserId());
                int readStatus = messageItem.getInt("read_status");
                boolean messageRead;
                // Only exactly 1 counts as read; 0, 2 or any other number gives unread.
                if (readStatus == 1) {
                    messageRead = true;
                } else {
                    messageRead = false;
                }
                String chatRoomId;
                // This id is the other party: the recipient when the user sent it, otherwise the
                // sender; it is used only to look up the room's display name and picture.
                if (messageSenderId.equals(userPrefs.getUserId())) {
                    chatRoomId = messageReceiverId;
                } else {
                    chatRoomId = messageSenderId;
                }
                // get chat room info (name and picture)
                String chatRoomName = chatRooms.getJSONObject(chatRoomId).getString("display_name");
                // Both lookups throw when the other party has no entry in chat_rooms; the outer
                // catch then skips this message.
                String chatRoomPicture = chatRooms.getJSONObject(chatRoomId).getString("display_picture");
                try {
                    int messageContent = -1;
                    String idContent = payload.getString("content");
                    // An unknown content string leaves messageContent at -1, which matches no case
                    // below, so that message is ignored without error.
                    switch (idContent) {
                        case "privateMessage":
                            messageContent = 1;
                            break;
                        case "privateFileMessage":
                            messageContent = 5;
                            break;
                        case "privateVoiceMessage":
                            messageContent = 2;
                            break;
                        case "privatePostMessage":
                            messageContent = 3;
                            break;
                        case "privateReplyMessage":
                            messageContent = 0;
                            break;
                        case "privateStoryMessage":
                            messageContent = 4;
                    }

                    // Each handler catches its own failures, so the catch below mainly covers a
                    // payload with no content key.
                    switch (messageContent) {
                        case 1:
                            handleTextMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 5:
                            handleFileMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 2:
                            handleVoiceMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 3:
                            handlePostMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 4:
                            handleStoryMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 0:
                            handleReplyMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every entry, including ones that threw or were ignored, so the result is
            // true whenever the messages array is non-empty.
            hasNewMessages = true;
        }


        // messages last read
        for (int i = 0; i < readMessages.length(); i++) {
            try {
                // Each read marker pairs a sender id with that sender's last_message_id, and both
                // are passed to updateMessage.
                String senderId = readMessages.getJSONObject(i).getString("sender_id");
                String receiverId = readMessages.getJSONObject(i).getString("last_message_id");

                // This manager uses the two-argument constructor, so no display name or picture is
                // needed for read updates.
                PrivateChatManager mChatManager = new PrivateChatManager(mContext, senderId);
                mChatManager.updateMessage(senderId, receiverId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // deleted messages
        ChatDatabaseHelper mMessageDB = new ChatDatabaseHelper(mContext);
        // Each deleted id is read as a string and handled on its own, so one failing id does not
        // stop the rest.
        for (int i = 0; i < deletedMessagesIds.length(); i++) {
            try {
                mMessageDB.updatePrivateMessageTypeByIdAsync(deletedMessagesIds.getString(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read markers and deletions do not affect the result; only the messages array does.
        return hasNewMessages;
    }

    /**
     * Collects the numeric message ids of a batch and, for each one, also runs the same room
     * update and notification as handleIncomingMessages, so calling both on one response handles
     * each message twice; messages_read and messages_deleted are not read here.
     */
    public static ArrayList<Integer> getMessageIds(Context mContext, JSONObject response) throws JSONException {
        UserPrefs userPrefs = new UserPrefs(mContext);

        JSONArray messages = response.getJSONArray("messages");
        JSONObject chatRooms;
        // Same rule as in handleIncomingMessages: chat_rooms is needed only when messages is
        // non-empty.
        if (messages.length() > 0) {
            chatRooms = response.getJSONObject("chat_rooms");
        } else {
            chatRooms = new JSONObject();
        }


        // messages
        ArrayList<Integer> messageIds = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject messageItem = messages.getJSONObject(i);

                // The id is added before any other field is read, so a message that later fails
                // still has its id in the list; an id that is not an integer throws here and that
                // message is neither listed nor handled.
                messageIds.add(Integer.parseInt(messageItem.getString("message_id")));


                // From here each entry goes through the same steps as in handleIncomingMessages:
                // sender, read flag, room lookup and dispatch by content.
                String messageId = messageItem.getString("message_id");
                String messageSenderId = messageItem.getString("sender_id");
                String messageReceiverId = messageItem.getString("recipient_id");
                JSONObject payload = new JSONObject(messageItem.getString("payload"));;
                String timeStamp = messageItem.getString("time_stamp");
                boolean senderSelf = messageSenderId.equals(userPrefs.getUserId());
                int readStatus = messageItem.getInt("read_status");
                boolean messageRead;
                if (readStatus == 1) {
                    messageRead = true;
                } else {
                    messageRead = false;
                }
                String chatRoomId;
                if (messageSenderId.equals(userPrefs.getUserId())) {
                    chatRoomId = messageReceiverId;
                } else {
                    chatRoomId = messageSenderId;
                }
                // get chat room info (name and picture)
                String chatRoomName = chatRooms.getJSONObject(chatRoomId).getString("display_name");
                String chatRoomPicture = chatRooms.getJSONObject(chatRoomId).getString("display_picture");
                try {
                    int messageContent = -1;
                    String idContent = payload.getString("content");
                    switch (idContent) {
                        case "privateMessage":
                            messageContent = 1;
                            break;
                        case "privateFileMessage":
                            messageContent = 5;
                            break;
                        case "privateVoiceMessage":
                            messageContent = 2;
                            break;
                        case "privatePostMessage":
                            messageContent = 3;
                            break;
                        case "privateReplyMessage":
                            messageContent = 0;
                            break;
                        case "privateStoryMessage":
                            messageContent = 4;
                    }

                    switch (messageContent) {
                        case 1:
                            handleTextMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 5:
                            handleFileMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 2:
                            handleVoiceMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 3:
                            handlePostMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 4:
                            handleStoryMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                            break;
                        case 0:
                            handleReplyMessage(mContext, payload, messageId, timeStamp, senderSelf, messageRead, chatRoomName, chatRoomPicture);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list keeps the order of the messages array and may be empty.
        return messageIds;
    }


    /**
     * From Android 8 (API 26) apps may not start background services with startService, so those
     * versions go through the secondary service's startDownload. Older versions start the
     * service directly with each value as an Intent extra.
     */
    private static void startVoiceAutoDownload(final Context mContext, final String voiceMessageId, final String voiceName, final String chatRoomId, final String chatRoomName, final String chatRoomPicture, final String chatType, final String timeStamp, final boolean messageRead) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The message id is passed seventh, after chatType, not first as in this method's
                // own parameter order.
                VoiceAutoDownloaderServiceSecondary.startDownload(mContext, voiceName, chatRoomId, chatRoomName, chatRoomPicture, chatType,voiceMessageId, timeStamp, messageRead);
            } else {
                Intent startVoiceAutoDownload = new Intent(mContext, VoiceAutoDownloaderService.class);
                // The older path sends the same eight values as Intent extras under snake_case
                // keys.
                startVoiceAutoDownload.putExtra("voice_name", voiceName);
                startVoiceAutoDownload.putExtra("chat_room_id", chatRoomId);
                startVoiceAutoDownload.putExtra("chat_room_name", chatRoomName);
                startVoiceAutoDownload.putExtra("chat_room_picture", chatRoomPicture);
                startVoiceAutoDownload.putExtra("chat_type", chatType);
                startVoiceAutoDownload.putExtra("message_id", voiceMessageId);
                startVoiceAutoDownload.putExtra("time_stamp", timeStamp);
                startVoiceAutoDownload.putExtra("message_read", messageRead);
                mContext.startService(startVoiceAutoDownload);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
