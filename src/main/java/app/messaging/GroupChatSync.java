/*
 * Applies one batch of group-chat sync data from a server response to local storage.
 * processMessages and processMessagesCollectIds both walk the response's messages array and parse
 * each entry's embedded payload string. They then dispatch on the payload's content field to one
 * private handler per kind. Most handlers update the group's chat room entry and then store the
 * message through GroupChatStore or ChatDatabaseHelper; the voice handler instead passes
 * everything to a download service. After the messages, both methods apply read receipts and then
 * deleted ids, and they differ only in what they return: a flag, or the parsed message ids.
 */
package app.messaging;

import android.content.Context;

import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Services.VoiceAutoDownloaderServiceGroup;
import com.daltetec.sestyc.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; every call builds its own stores and helpers from the
 * Context it is given, so nothing carries over between batches.
 */
public class GroupChatSync {

    /**
     * Stores a shared-file message: the type is 109 when the current user sent it and 209
     * otherwise. The chat room preview is built from that type with an empty text, so only the
     * type and sender name can shape it. Any missing key or store failure is caught and printed,
     * so the message is dropped without stopping the caller's loop.
     */
    private static void handleFileMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            // Every key below is read with getString, which throws JSONException when the key is
            // absent; the catch at the end turns that into a skipped message.
            String groupId = temp.getString("groupId");
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");
            String fileName = temp.getString("fileName");
            String fileUrl = temp.getString("fileUrl");
            String fileSize = temp.getString("fileSize");

            // This GroupChatStore is bound to one group and its room name and picture, while
            // ChatRoomStore is built from the context alone and told the group id on each call.
            GroupChatStore groupChatStore = new GroupChatStore(context, groupId, chatRoomDisplayName, chatRoomDisplayPicture);
            ChatRoomStore chatroomStore = new ChatRoomStore(context);
            // The type is chosen here from isSender alone and used for both the preview and the
            // stored message, so the two always agree.
            int messageType = isSender ? 109 : 209;

            // add message into chat room
            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    groupChatStore.buildPreview(
                            messageType,
                            "",
                            senderDisplayName
                    ),
                    "group_chat"
            );

            // add this into internal storage
            groupChatStore.notifyChatMessage(
                    messageId,
                    GroupChatMessageFactory.getInstance()
                            .setIdPrefix(timeStamp)
                            .setMemberIds(readBy)
                            .createSharedMessage(
                                    fileUrl,
                                    fileName,
                                    fileSize,
                                    messageType,
                                    senderId,
                                    senderDisplayName,
                                    senderDisplayPicture
                            )
            );

        } catch (Exception e) {
            // Catching Exception here means the declared JSONException never reaches the caller
            // from this handler.
            e.printStackTrace();
        }
    }

    /**
     * Stores a group message whose type code arrives in the payload as a string rather than being
     * picked from isSender. The textMessage, imageMessage, videoMessage and stickerMessage keys
     * are all required: if any one is missing, getString throws and the message is skipped.
     */
    private static void handleTextMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            String groupId = temp.getString("groupId");
            String textMessage = temp.getString("textMessage");
            String imageMessage = temp.getString("imageMessage");
            String videoMessage = temp.getString("videoMessage");
            String stickerMessage = temp.getString("stickerMessage");
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");
            // Integer.parseInt throws NumberFormatException on a non-numeric value; being an
            // Exception, it is caught below just like a missing key.
            int messageType = Integer.parseInt(temp.getString("messageType"));

            GroupChatStore groupChatStore = new GroupChatStore(context, groupId, chatRoomDisplayName, chatRoomDisplayPicture);
            ChatRoomStore chatroomStore = new ChatRoomStore(context);

            // modify messageType (from outgoing to incoming)
            if (!isSender) {
                // For a message the current user did not send, each listed code moves to its 2xx
                // or 42xx counterpart, for example 103 becomes 203 and 4102 becomes 4202; a code
                // not listed, such as 105, passes through unchanged, and the sender's own messages
                // keep the payload's code.
                if (messageType == 101)
                    messageType = 201;
                else if (messageType == 102)
                    messageType = 202;
                else if (messageType == 103)
                    messageType = 203;
                else if (messageType == 104)
                    messageType = 204;
                else if (messageType == 106)
                    messageType = 206;
                else if (messageType == 4101)
                    messageType = 4201;
                else if (messageType == 4102)
                    messageType = 4202;
                else if (messageType == 4103)
                    messageType = 4203;
            }

            // The preview uses the adjusted type, so this call must stay after the remapping
            // above. The room entry is written before the message itself, so if
            // notifyMessageWithText throws, the preview has already been updated.
            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    groupChatStore.buildPreview(
                            messageType,
                            textMessage,
                            senderDisplayName
                    ),
                    "group_chat"
            );

            // add this into internal storage
            groupChatStore.notifyMessageWithText(
                    messageId,
                    GroupChatMessageFactory.getInstance()
                            .setIdPrefix(timeStamp)
                            .setMemberIds(readBy)
                            .createMessage(
                                    textMessage,
                                    imageMessage,
                                    videoMessage,
                                    stickerMessage,
                                    senderId,
                                    senderDisplayName,
                                    senderDisplayPicture,
                                    messageType
                            )
            );

        } catch (Exception e) {
            // Any failure is printed and swallowed; the caller sees no difference between a stored
            // and a dropped message.
            e.printStackTrace();
        }
    }

    /**
     * Stores a system note: the room preview is the raw note text with no type code or sender
     * name, and the message goes straight to ChatDatabaseHelper instead of through GroupChatStore.
     * No isSender is taken, so the stored record does not depend on who sent it.
     */
    private static void handleNoteMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            String groupId = temp.getString("groupId");
            String textMessage = temp.getString("textMessage");
            // Only groupId and textMessage are required in a note payload; sender fields are never
            // read.
            ChatRoomStore chatroomStore = new ChatRoomStore(context);

            // add this into chat room
            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    textMessage,
                    "group_chat"
            );

            // add this into internal storage
            GroupChatMessage groupChatMessage = GroupChatMessageFactory.getInstance().setIdPrefix(timeStamp).setMemberIds(readBy).createSystemMessage(textMessage);
            // A new helper is built for each note; saveGroupMessageAsync receives the built
            // message together with the server message id and the group id.
            ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
            chatDatabaseHelper.saveGroupMessageAsync(
                    groupChatMessage,
                    messageId,
                    groupId
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a shared post with type 107 when the current user sent it and 207 otherwise. Unlike
     * the text and reply handlers, the room preview is not produced by buildPreview but from a
     * string resource chosen here.
     */
    private static void handlePostMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            String groupId = temp.getString("groupId");
            temp.getString("textMessage");
            String postUserId = temp.getString("postUserId");
            String postDisplayName = temp.getString("postDisplayName");
            String postDisplayPicture = temp.getString("postDisplayPicture");
            String postId = temp.getString("postId");
            String postPicture = temp.getString("postPicture");
            // postType must be a numeric string; a non-numeric value throws NumberFormatException
            // and the post is skipped.
            int postType = Integer.parseInt(temp.getString("postType"));
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");

            // The store receives the room display name and picture passed down from the chat_rooms
            // map, not values from the payload.
            GroupChatStore groupChatStore = new GroupChatStore(context, groupId, chatRoomDisplayName, chatRoomDisplayPicture);
            ChatRoomStore chatroomStore = new ChatRoomStore(context);

            int messageType = isSender ? 107 : 207;

            // modify outgoing message text into 'shared a post'

            String outgoingMessageText = context.getString(R.string.shared_a_post);
            // The incoming preview prefixes the sender name and lower-cases the resource text: for
            // sender name N and a resource reading "Shared a post", it would be "N shared a post",
            // while the sender's own preview is the resource text unchanged.
            String incomingMessageText = senderDisplayName + " " + context.getString(R.string.shared_a_post).toLowerCase();

            // The preview is chosen here from isSender, so the room list shows a different line to
            // the sender than to other members.
            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    isSender ? outgoingMessageText : incomingMessageText,
                    "group_chat"
            );

            // add this into internal storage
            groupChatStore.notifySharedPost(
                    messageId,
                    GroupChatMessageFactory.getInstance()
                            .setIdPrefix(timeStamp)
                            .setMemberIds(readBy)
                            .createMediaMessage(
                                    postUserId,
                                    postDisplayName,
                                    postDisplayPicture,
                                    postId,
                                    postPicture,
                                    postType,
                                    senderId,
                                    senderDisplayName,
                                    senderDisplayPicture,
                                    messageType
                            )
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a reply with type 105 when the current user sent it and 205 otherwise. The replied-to
     * message's owner, text, image and type are copied from the payload into the new record, with
     * the replied type parsed to an int.
     */
    private static void handleReplyMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            String groupId = temp.getString("groupId");
            String textMessage = temp.getString("textMessage");
            String repliedMessageOwner = temp.getString("repliedMessageOwner");
            String repliedMessageText = temp.getString("repliedMessageText");
            String repliedMessageImage = temp.getString("repliedMessageImage");
            // A non-numeric repliedMessageType throws NumberFormatException, which the catch below
            // treats like any other bad field.
            int repliedMessageType = Integer.parseInt(temp.getString("repliedMessageType"));
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");

            GroupChatStore groupChatStore = new GroupChatStore(context, groupId, chatRoomDisplayName, chatRoomDisplayPicture);
            ChatRoomStore chatroomStore = new ChatRoomStore(context);

            int messageType = isSender ? 105 : 205;

            // The preview is built from the reply's own text, not the quoted text, with the same
            // type passed to notifyReply below.
            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    groupChatStore.buildPreview(
                            messageType,
                            textMessage,
                            senderDisplayName
                    ),
                    "group_chat"
            );

            // Built with the same messageType as the preview above, so the stored reply and the
            // room entry agree.
            groupChatStore.notifyReply(
                    messageId,
                    GroupChatMessageFactory.getInstance()
                            .setIdPrefix(timeStamp)
                            .setMemberIds(readBy)
                            .createReplyMessage(
                                    textMessage,
                                    repliedMessageOwner,
                                    repliedMessageText,
                                    repliedMessageImage,
                                    repliedMessageType,
                                    senderId,
                                    senderDisplayName,
                                    senderDisplayPicture,
                                    messageType
                            )
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a shared story with type 1010 when the current user sent it and 2010 otherwise. Its
     * preview is chosen like a shared post's, but from the story string resource. The record is
     * built by createLinkMessage from the story id, with an empty string as its second argument.
     */
    private static void handleStoryMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        try {
            String groupId = temp.getString("groupId");
            String storyId = temp.getString("storyId");
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");

            GroupChatStore groupChatStore = new GroupChatStore(context, groupId, chatRoomDisplayName, chatRoomDisplayPicture);
            ChatRoomStore chatroomStore = new ChatRoomStore(context);

            int messageType = isSender ? 1010 : 2010;

            // modify outgoing message text into 'shared a story'

            String outgoingMessageText = context.getString(R.string.shared_a_story);
            // For a resource reading "Shared a story" and sender name N, other members would see
            // "N shared a story"; the sender sees the resource text as-is.
            String incomingMessageText = senderDisplayName + " " + context.getString(R.string.shared_a_story).toLowerCase();

            chatroomStore.createChatRoom(
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    isSender ? outgoingMessageText : incomingMessageText,
                    "group_chat"
            );

            // add this into internal storage
            groupChatStore.notifySharedStory(
                    messageId,
                    GroupChatMessageFactory.getInstance()
                            .setIdPrefix(timeStamp)
                            .setMemberIds(readBy)
                            .createLinkMessage(
                                    storyId,
                                    "",
                                    senderId,
                                    senderDisplayName,
                                    senderDisplayPicture,
                                    messageType
                            )
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is written to the chat room or message store here; every field is handed to
     * VoiceAutoDownloaderServiceGroup.startGroupDownload instead.
     */
    private static void handleVoiceMessage(Context context, JSONObject temp, String messageId, String timeStamp, ArrayList<String> readBy, boolean isSender, String chatRoomDisplayName, String chatRoomDisplayPicture) throws JSONException {
        // isSender is not forwarded here; the service receives senderId along with the room
        // display data, message id, time stamp and reader list.
        try {
            String groupId = temp.getString("groupId");
            String senderId = temp.getString("senderId");
            String senderDisplayName = temp.getString("senderName");
            String senderDisplayPicture = temp.getString("senderPicture");
            // voiceName is read last, so a payload missing it has already passed the other lookups
            // but still never starts a download.
            String voiceName = temp.getString("voiceName");

            // Unlike the other handlers, no preview or stored message is written at this point;
            // whatever the service does with these values happens outside this method.
            VoiceAutoDownloaderServiceGroup.startGroupDownload(
                    context,
                    voiceName,
                    groupId,
                    chatRoomDisplayName,
                    chatRoomDisplayPicture,
                    senderId,
                    senderDisplayName,
                    senderDisplayPicture,
                    messageId,
                    timeStamp,
                    readBy
            );

        } catch (Exception e) {
            // A failure to start the service is printed and swallowed like a store failure in the
            // other handlers.
            e.printStackTrace();
        }
    }

    /**
     * Copies each element of a JSON array into a new list as a string, keeping their order; an
     * empty array gives an empty list. If an element cannot be returned as a string, JSONException
     * propagates to the caller, which skips that message.
     */
    private static ArrayList<String> parseStringList(JSONArray array) throws JSONException {
        ArrayList<String> out = new ArrayList<>();
        for (int j = 0; j < array.length(); j++) {
            out.add(array.getString(j));
        }
        return out;
    }

    /**
     * Processes group messages, read receipts, and deletions from a server
     * response.
     *
     * @return {@code true} if the response contained at least one message.
     */
    public static boolean processMessages(Context context, JSONObject response) throws JSONException {
        // Read once per batch; its user id decides isSender for every message in the loop.
        UserPrefs userPrefs = new UserPrefs(context);

        // first read whole JSON
        JSONArray messages = response.getJSONArray("messages");

        // chat_rooms is fetched only when there is at least one message, so a response with no
        // messages need not carry that key; the empty default keeps later lookups from running on
        // null.
        JSONObject chat_rooms = new JSONObject();
        if (messages.length() > 0) {
            chat_rooms = response.getJSONObject("chat_rooms");
        }
        // messages_read and messages_deleted are required in every response; if either is missing,
        // JSONException leaves this method before any message is stored.
        JSONArray messages_read = response.getJSONArray("messages_read");
        JSONArray messages_deleted = response.getJSONArray("messages_deleted");

        // Stays false only if the loop body never runs.
        boolean newMessages = false;

        // go through every message and save into local storage
        for (int i = 0; i < messages.length(); i++) {
            // Each message has its own try, so a malformed entry is printed and skipped while the
            // loop continues with the next one.
            try {
                JSONObject rawMessage = messages.getJSONObject(i);
                String messageId = rawMessage.getString("message_id");
                String senderId = rawMessage.getString("sender_id");
                String receiverId = rawMessage.getString("group_id");

                // The payload arrives as a JSON string inside the message, so it is parsed
                // separately; invalid JSON throws here and skips the message.
                JSONObject payload = new JSONObject(rawMessage.getString("payload"));
                String timeStamp = rawMessage.getString("time_stamp");
                // isSender is true only when the server's sender_id string equals the stored user
                // id exactly.
                boolean isSender = senderId.equals(userPrefs.getUserId());
                // Parsed before the room lookup, so a missing or malformed read_by array skips the
                // message before any handler runs.
                ArrayList<String> readBy = parseStringList(rawMessage.getJSONArray("read_by"));

                // Room name and picture come from chat_rooms keyed by the group id; a group absent
                // from that map throws and skips the message before dispatch.
                String chatRoomDisplayName = chat_rooms.getJSONObject(receiverId).getString("display_name");
                String chatRoomDisplayPicture = chat_rooms.getJSONObject(receiverId).getString("display_picture");
                try {
                    // Each handler catches its own exceptions, so this inner catch only sees a
                    // missing content key; a content value matching no case stores nothing and
                    // raises nothing.
                    switch (payload.getString("content")) {
                        case "groupMessage":
                            handleTextMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupReplyMessage":
                            handleReplyMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupPostMessage":
                            handlePostMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupStoryMessage":
                            handleStoryMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupVoiceMessage":
                            handleVoiceMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupFileMessage":
                            handleFileMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        // The note case is the only one that does not pass isSender.
                        case "groupNoteMessage":
                            handleNoteMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set on every iteration, even when that message failed or matched no case, so the
            // return value is true exactly when the messages array was non-empty.
            newMessages = true;
        }

        // go through every read_status:
        for (int i = 0; i < messages_read.length(); i++) {
            // Each entry's sender_id, group_id and last_message_id are passed in that order to
            // setMessageField; one bad entry is printed and skipped without stopping the rest.
            try {
                String senderId = messages_read.getJSONObject(i).getString("sender_id");
                String groupId = messages_read.getJSONObject(i).getString("group_id");
                String lastMessageId = messages_read.getJSONObject(i).getString("last_message_id");
                // This GroupChatStore constructor takes only the group id, with no room name or
                // picture, since no chat room entry is written here.
                GroupChatStore groupChatStore = new GroupChatStore(context, groupId);
                groupChatStore.setMessageField(
                        senderId,
                        groupId,
                        lastMessageId
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // go through every deleted message:
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
        // messages_deleted is a flat array of id strings; each is handed to
        // updateGroupMessageTypeAsync in turn. Deletions run after new messages, so an id that is
        // both received and deleted in one batch is stored first and then updated.
        for (int i = 0; i < messages_deleted.length(); i++) {
            try {
                String messageId = messages_deleted.getString(i);
                chatDatabaseHelper.updateGroupMessageTypeAsync(messageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read receipts and deletions have no effect on this value.
        return newMessages;
    }

    /**
     * Processes group messages, read receipts, and deletions from a server
     * response and collects the IDs of the received messages.
     *
     * @return The IDs of the received messages.
     */
    public static ArrayList<Integer> processMessagesCollectIds(Context context, JSONObject response) throws JSONException {
        // Runs the same steps in the same order as processMessages, including the required keys
        // and the per-message error handling; only the return value differs.
        UserPrefs userPrefs = new UserPrefs(context);

        JSONArray messages = response.getJSONArray("messages");
        // As above, chat_rooms is required only when messages is non-empty.
        JSONObject chat_rooms = new JSONObject();
        if (messages.length() > 0) {
            chat_rooms = response.getJSONObject("chat_rooms");
        }
        JSONArray messages_read = response.getJSONArray("messages_read");
        JSONArray messages_deleted = response.getJSONArray("messages_deleted");

        // Receives one entry per message whose id parses as an int, in the order the messages
        // appear.
        ArrayList<Integer> messagesIdToDownloadAdd = new ArrayList<>();

        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject rawMessage = messages.getJSONObject(i);
                String messageId = rawMessage.getString("message_id");
                // The id is parsed and added before any other field is read, so it is collected
                // even if the rest of the message fails. A non-integer id, or one past the int
                // range such as "3000000000", throws NumberFormatException here, which skips the
                // whole message and leaves it out of the list.
                messagesIdToDownloadAdd.add(Integer.parseInt(messageId));
                String senderId = rawMessage.getString("sender_id");
                String receiverId = rawMessage.getString("group_id");

                // From here on each message is handled exactly as in processMessages.
                JSONObject payload = new JSONObject(rawMessage.getString("payload"));
                String timeStamp = rawMessage.getString("time_stamp");
                boolean isSender = senderId.equals(userPrefs.getUserId());
                ArrayList<String> readBy = parseStringList(rawMessage.getJSONArray("read_by"));

                // A group missing from chat_rooms skips the message here, but its id was already
                // collected above.
                String chatRoomDisplayName = chat_rooms.getJSONObject(receiverId).getString("display_name");
                String chatRoomDisplayPicture = chat_rooms.getJSONObject(receiverId).getString("display_picture");
                try {
                    // Unknown content values fall through with no handler, yet their ids stay in
                    // the returned list.
                    switch (payload.getString("content")) {
                        case "groupMessage":
                            handleTextMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupReplyMessage":
                            handleReplyMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupPostMessage":
                            handlePostMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupStoryMessage":
                            handleStoryMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupVoiceMessage":
                            handleVoiceMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupFileMessage":
                            handleFileMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    isSender,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                        case "groupNoteMessage":
                            handleNoteMessage(
                                    context,
                                    payload,
                                    messageId,
                                    timeStamp,
                                    readBy,
                                    chatRoomDisplayName,
                                    chatRoomDisplayPicture
                            );
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read receipts are applied as in processMessages, one entry at a time with its own error
        // handling.
        for (int i = 0; i < messages_read.length(); i++) {
            try {
                String senderId = messages_read.getJSONObject(i).getString("sender_id");
                String groupId = messages_read.getJSONObject(i).getString("group_id");
                String lastMessageId = messages_read.getJSONObject(i).getString("last_message_id");
                GroupChatStore groupChatStore = new GroupChatStore(context, groupId);
                groupChatStore.setMessageField(
                        senderId,
                        groupId,
                        lastMessageId
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Deleted ids are not added to the returned list; only received messages contribute to it.
        ChatDatabaseHelper chatDatabaseHelper = new ChatDatabaseHelper(context);
        for (int i = 0; i < messages_deleted.length(); i++) {
            try {
                String messageId = messages_deleted.getString(i);
                chatDatabaseHelper.updateGroupMessageTypeAsync(messageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Holds one entry per parsed id, including messages whose handler later failed or matched
        // no case; the same id appearing twice in the response is added twice, and an empty
        // messages array gives an empty list.
        return messagesIdToDownloadAdd;
    }

}
