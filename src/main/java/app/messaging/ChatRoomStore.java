package app.messaging;

import android.content.Context;

import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Objects.ChatRoom;

import java.text.SimpleDateFormat;

/**
 * Keeps one chat-list row per id and chat type in the local chat database. The time and date shown
 * on a row are taken from the device clock each time the row is written.
 */
public class ChatRoomStore {

    // Chat type
    public static String privateChatType = "private_chat";
    public static String groupChatType = "group_chat";

    // Chat setting
    final String lastRoomIndexKey = "last_chat_room_index";
    final String startRoomIndexKey = "start_chat_room_index";

    final Context context;
    final ChatDatabaseHelper chatDb;

    public ChatRoomStore(Context context) {
        this.context = context;
        this.chatDb = new ChatDatabaseHelper(context);
    }

    /**
     * Eight digits, year then month then day, so the strings sort in date order. The device's
     * default time zone is used.
     */
    private String todayDate() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
        return date.format(currentTime);
    }

    /**
     * 24-hour clock with a dot between hours and minutes: 14:05 gives "14.05".
     */
    private String timeOfDay() {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat hour = new SimpleDateFormat("HH");
        SimpleDateFormat minute = new SimpleDateFormat("mm");

        return hour.format(currentTime) + "." + minute.format(currentTime);
    }

    /**
     * First slot of the chat rooms kept in the "sestyc" preferences by the older chat list
     * (keys chat_room_*_&lt;index&gt;); 0 when none was stored.
     */
    public int getFirstIndex() {
        return context.getSharedPreferences("sestyc", Context.MODE_PRIVATE).getInt(startRoomIndexKey, 0);
    }

    /**
     * Last slot of those chat rooms; -1 when none was stored, so a loop from getFirstIndex reads
     * nothing.
     */
    public int getLastIndex() {
        return context.getSharedPreferences("sestyc", Context.MODE_PRIVATE).getInt(lastRoomIndexKey, -1);
    }

    public void putSetting(String userId, String type) {
        chatDb.resetUnreadCountAsync(userId, type);
    }

    /**
     * Does nothing if a row for this id and type already exists. A new row starts with no unread
     * messages and is not muted.
     */
    public void createChatRoom(String userId, String userName, String userPicture, String message, String type) {
        if (!chatDb.hasChatRoom(userId, type)) {
            ChatRoom chatRoom = new ChatRoom();
            chatRoom.setName(userName);
            chatRoom.setUserId(userId);
            chatRoom.setDisplayPicture(userPicture);
            chatRoom.setLastMessage(message);
            chatRoom.setUnreadCount(0);
            chatRoom.setTimestamp(timeOfDay());
            chatRoom.setChatType(type);
            chatRoom.setMute(false);
            chatRoom.setDateDisplay(todayDate());

            chatDb.saveChatRoom(chatRoom);
        }
    }

    public void removeSetting(String userId, String type) {
        chatDb.deleteChatRoomByUser(userId, type);
    }

    /**
     * A missing row is created first so the lookup below finds it. Because of that, a brand-new
     * row whose first message is counted ends with an unread count of 1.
     */
    public void updateChatRoom(String conversationId, String userName, String userPicture, String message, String type, boolean mustBeCounted) {
        if (!chatDb.hasChatRoom(conversationId, type)) {
            createChatRoom(conversationId, userName, userPicture, message, type);
        }

        ChatRoom existingChatRoom = chatDb.getChatRoom(conversationId, type);

        if (existingChatRoom != null) {
            // The stored row is deleted and the same object is saved back. The mute flag, and any
            // other field not set below, carries over from the old row.
            chatDb.deleteChatRoomByUser(conversationId, type);

            int currentUnreadCount = existingChatRoom.getUnreadCount();
            existingChatRoom.setUnreadCount(mustBeCounted ? currentUnreadCount + 1 : currentUnreadCount);
            existingChatRoom.setName(userName);
            existingChatRoom.setDisplayPicture(userPicture);
            existingChatRoom.setLastMessage(message);
            existingChatRoom.setTimestamp(timeOfDay());
            existingChatRoom.setDateDisplay(todayDate());
            existingChatRoom.setChatType(type);

            chatDb.saveChatRoom(existingChatRoom);
        }
    }

    public void setActiveGroupChat(String text, String groupId) {
        chatDb.updateChatRoomPictureAsync(groupId, groupChatType, text);
    }

    // Written before returning: the callers show the new state right after (mute icons, toasts).
    public void clearFlag(String userId, String type) {
        chatDb.updateChatRoomMute(false, userId, type);
    }

    public void putFlag(String userId, String type) {
        chatDb.updateChatRoomMute(true, userId, type);
    }

    /**
     * Returns the room's mute flag.
     */
    public boolean hasSetting(String userId, String type) {
        return chatDb.isRoomMuted(userId, type);
    }
}
