/*
 * Stores the app's chat data in a local SQLite database with four tables: chat rooms for the chat
 * list, private messages, group messages and followed users. Rows are written from model objects
 * field by field and read back by column position, so the column order in the CREATE TABLE strings
 * is what every reader depends on. Most methods get the helper's shared handle, run one statement
 * or query, and close the handle again. Each public *Async method starts a new thread that runs
 * the matching private worker, and nothing orders two such threads against each other. Read state,
 * message type codes and the chat-list preview are changed by SQL updates filtered on room id,
 * message id, user id and chat type.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.ShowImagesObject;
import com.daltetec.sestyc.Objects.ChatRoom;
import com.daltetec.sestyc.Objects.FollowingList;
import com.daltetec.sestyc.R;
import com.google.gson.Gson;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every column except the integer keys is TEXT. Booleans are stored as "true"/"false" and counts
 * and type codes as decimal text, so readers compare with equals("true") and convert with
 * Integer.parseInt. A non-numeric value therefore shows up as a NumberFormatException when the row
 * is read, not when it is written.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Needed beyond the constructor for two things: resolving the message_deleted string resource
     * in setLastMessageDeleted, and reading the stored user id in updateGroupMessageByContent.
     */
    final Context context;
    public ChatDatabaseHelper(Context context) {
        // The database file is named sestyc_msg_db and its schema version is 4. Opening a file
        // with any other version makes SQLiteOpenHelper call onUpgrade, and onUpgrade discards all
        // stored data.
        super (context, "sestyc_msg_db", null, 4);
        this.context = context;
    }
    /**
     * Empties chat_room. Only clearAll calls it. Errors are printed, so clearAll goes on to the
     * next table even if this delete fails.
     */
    private void deleteAllChatRooms(){
        try {
            // getReadableDatabase normally returns the same writable handle as
            // getWritableDatabase, which is why DELETE and UPDATE statements work through it
            // throughout this class.
            SQLiteDatabase database = this.getReadableDatabase();
            String execution = "DELETE FROM chat_room";
            database.execSQL(execution);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Removes every private message in every room. It runs as one of the clearAll steps.
     */
    private void deleteAllPrivateMessages(){
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String execution = "DELETE FROM private_messages";
            database.execSQL(execution);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Removes every group message in every room. It runs as one of the clearAll steps.
     */
    private void deleteAllGroupMessages(){
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String execution = "DELETE FROM group_messages";
            database.execSQL(execution);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Empties following_list before insertFollowingList writes the new set of rows.
     */
    private void deleteAllFollowing(){
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            // WHERE 1 is always true in SQLite, so every row matches and the result equals an
            // unfiltered DELETE.
            String execution = "DELETE FROM following_list WHERE 1";
            database.execSQL(execution);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // On the calling thread: SQLiteOpenHelper uses the database as soon as onCreate returns,
        // so the tables must exist by then.
        db.execSQL(createChatRoomTable());
        // The four CREATE statements are independent, so their order only matters in that all of
        // them must finish before onCreate returns.
        db.execSQL(createPrivateMessagesTable());
        db.execSQL(createGroupMessagesTable());
        db.execSQL(createFollowingListTable());
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drops succeed even when a table is already missing, so a partly
        // created schema can still be rebuilt.
        db.execSQL(dropChatRoomTable());
        db.execSQL(dropPrivateMessagesTable());
        db.execSQL(dropGroupMessagesTable());
        db.execSQL(dropFollowingListTable());
        // Calls onCreate on the same handle so the new tables exist before SQLiteOpenHelper hands
        // the database to the caller.
        onCreate(db);
    }
    /**
     * Column indexes that the readers use: 0 message_id, 1 text, 2 image, 3 video, 4 sticker, 5–8
     * replied owner/text/image/type, 9–14 post user/name/picture/id/picture/type, 15 voice, 16
     * voice duration, 17 message_type, 18 read_status, 19 time_stamp, 20 date_preview, 21 room_id.
     * message_id is INTEGER PRIMARY KEY, so two rows can never share an id.
     */
    private String createPrivateMessagesTable(){
        return "CREATE TABLE private_messages ("
                + "message_id INTEGER PRIMARY KEY,"
                + "text_message TEXT,"
                + "image_message TEXT,"
                + "video_message TEXT,"
                + "sticker_message TEXT,"
                + "replied_message_owner TEXT,"
                + "replied_message_text TEXT,"
                + "replied_message_image TEXT,"
                + "replied_message_type TEXT,"
                + "post_user_id TEXT,"
                + "post_display_name TEXT,"
                + "post_display_picture TEXT,"
                + "post_id TEXT,"
                + "post_picture TEXT,"
                + "post_type TEXT,"
                + "voice_message TEXT,"
                + "voice_message_duration TEXT,"
                + "message_type TEXT,"
                + "read_status TEXT,"
                + "time_stamp TEXT,"
                + "date_preview TEXT,"
                + "room_id TEXT)";
    }
    /**
     * Uses the private layout for columns 0–16, then 17 sender_id, 18 sender_name, 19
     * sender_picture, 20 message_type, 21 message_read (a JSON array of user ids), 22 time_stamp,
     * 23 date_preview and 24 room_id. The group readers rely on these shifted indexes.
     */
    private String createGroupMessagesTable(){
        return "CREATE TABLE group_messages ("
                + "message_id INTEGER PRIMARY KEY,"
                + "text_message TEXT,"
                + "image_message TEXT,"
                + "video_message TEXT,"
                + "sticker_message TEXT,"
                + "replied_message_owner TEXT,"
                + "replied_message_text TEXT,"
                + "replied_message_image TEXT,"
                + "replied_message_type TEXT,"
                + "post_user_id TEXT,"
                + "post_display_name TEXT,"
                + "post_display_picture TEXT,"
                + "post_id TEXT,"
                + "post_picture TEXT,"
                + "post_type TEXT,"
                + "voice_message TEXT,"
                + "voice_message_duration TEXT,"
                + "sender_id TEXT,"
                + "sender_name TEXT,"
                + "sender_picture TEXT,"
                + "message_type TEXT,"
                + "message_read TEXT,"
                + "time_stamp TEXT,"
                + "date_preview TEXT,"
                + "room_id TEXT)";
    }
    /**
     * Column indexes: 0 chat_room_id, 1 user_id, 2 display_name, 3 display_picture, 4
     * last_message, 5 unread_count, 6 chat_type, 7 time_stamp, 8 date, 9 is_mute. Updates and
     * lookups find a room by user_id plus chat_type. chat_room_id is used only for ordering and by
     * deleteChatRoom.
     */
    private String createChatRoomTable(){
        return "CREATE TABLE chat_room ("
                + "chat_room_id INTEGER PRIMARY KEY,"
                + "user_id TEXT,"
                + "display_name TEXT,"
                + "display_picture TEXT,"
                + "last_message TEXT,"
                + "unread_count TEXT,"
                + "chat_type TEXT,"
                + "time_stamp TEXT,"
                + "date TEXT,"
                + "is_mute TEXT)";
    }
    /**
     * list_id is assigned by SQLite because insertFollowingList leaves it out. getFollowingList
     * reads it back as the entry's id.
     */
    private String createFollowingListTable(){
        return "CREATE TABLE following_list ("
                + "list_id INTEGER PRIMARY KEY,"
                + "user_id TEXT,"
                + "user_name TEXT,"
                + "display_name TEXT,"
                + "display_picture TEXT)";
    }
    /**
     * The four drop helpers are used only by onUpgrade.
     */
    private String dropChatRoomTable(){
        return "DROP TABLE IF EXISTS chat_room";
    }
    private String dropPrivateMessagesTable(){
        return "DROP TABLE IF EXISTS private_messages";
    }
    private String dropGroupMessagesTable(){
        return "DROP TABLE IF EXISTS group_messages";
    }
    private String dropFollowingListTable(){
        return "DROP TABLE IF EXISTS following_list";
    }
    /**
     * Returns the local date as eight digits (yyyyMMdd), the same form saveChatRoom cuts from the
     * first eight characters of a message time stamp. A new formatter is created on each call, so
     * concurrent threads do not share one.
     */
    private String getCurrentDate(){
        long time = System.currentTimeMillis();
        Format dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(time);
    }
    /**
     * Returns the hour in 24-hour form and the minutes, joined by a dot. For example, 9:05 in the
     * evening gives "21.05", the same form saveChatRoom builds from a message time stamp.
     */
    private String getCurrentTime(){
        long time = System.currentTimeMillis();
        Format hourFormat = new SimpleDateFormat("HH");
        Format minFormat = new SimpleDateFormat("mm");
        return hourFormat.format(time) + "." + minFormat.format(time);
    }
    /**
     * Each call inserts a new chat_room row. An existing row for the same user and type is left in
     * place, so callers use hasChatRoom or deleteChatRoomByUser to avoid duplicates. The row's
     * time and date come from the room's newest stored message when there is one, and from the
     * clock otherwise.
     */
    public void saveChatRoom(final ChatRoom chatRoom){
        // Looks up messages whose room_id equals the room's user id, so the room key and the
        // message room id must be the same string.
        String lastMessage = getLastMessageText(chatRoom);
        try {
            // An empty result means no message is stored for the room, or the lookup failed. In
            // both cases the current date and time are stored.
            if (lastMessage.length() == 0){
                SQLiteDatabase database = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("user_id", chatRoom.getUserId());
                values.put("display_name", chatRoom.getName());
                values.put("display_picture", chatRoom.getDisplayPicture());
                values.put("last_message", chatRoom.getLastMessage());
                values.put("unread_count", String.valueOf(chatRoom.getUnreadCount()));
                values.put("chat_type", chatRoom.getChatType());
                values.put("time_stamp", getCurrentTime());
                values.put("date", getCurrentDate());
                values.put("is_mute", String.valueOf(chatRoom.isMute()));
                // Gets a fresh handle if another thread has closed the shared one since the lookup
                // above, because nearly every method here closes it when it finishes.
                if (!database.isOpen()){
                    database = this.getWritableDatabase();
                }
                // insert reports a failure by returning -1 rather than throwing, so a rejected row
                // does not reach the catch below.
                database.insert("chat_room",null,values);
                database.close();
            }else {
                SQLiteDatabase database = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("user_id", chatRoom.getUserId());
                values.put("display_name", chatRoom.getName());
                values.put("display_picture", chatRoom.getDisplayPicture());
                values.put("last_message", chatRoom.getLastMessage());
                values.put("unread_count", String.valueOf(chatRoom.getUnreadCount()));
                values.put("chat_type", chatRoom.getChatType());
                // time and date are cut out of the newest stored message's time stamp
                String time = lastMessage.substring(8,10) + "." + lastMessage.substring(10,12);
                values.put("time_stamp", time);
                // The first eight characters become the date. A stamp shorter than twelve
                // characters makes substring throw; the catch below absorbs it and no room row is
                // written.
                String date = lastMessage.substring(0,8);
                values.put("date", date);
                values.put("is_mute", String.valueOf(chatRoom.isMute()));
                if (!database.isOpen()){
                    database = this.getWritableDatabase();
                }
                database.insert("chat_room",null,values);
                database.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Returns the time stamp of the room's newest message, or an empty string.
    private String getLastMessageText(ChatRoom chatRoom){
        try {
            String lastMessageText = "";
            String selectQuery;
            // A null chat type makes equals throw. The catch returns "", so saveChatRoom stores
            // such a room with the current clock time and a null chat_type.
            if (chatRoom.getChatType().equals("private_chat")){
                selectQuery = "SELECT * FROM private_messages WHERE room_id = ?"
                        + " ORDER BY message_id DESC LIMIT 1";
                SQLiteDatabase databaseMessage = this.getReadableDatabase();
                Cursor cursor = databaseMessage.rawQuery(selectQuery,new String[]{chatRoom.getUserId()});
                // With LIMIT 1 the loop runs at most once. Column 19 is time_stamp in the private
                // layout.
                if (cursor.moveToFirst()){
                    do {
                        lastMessageText = cursor.getString(19);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }else {
                selectQuery = "SELECT * FROM group_messages WHERE room_id = ?"
                        + " ORDER BY message_id DESC LIMIT 1";
                SQLiteDatabase databaseMessage = this.getReadableDatabase();
                Cursor cursor = databaseMessage.rawQuery(selectQuery,new String[]{chatRoom.getUserId()});
                if (cursor.moveToFirst()){
                    do {
                        // Column 22 is time_stamp in the group layout, which is shifted by the
                        // three sender columns.
                        lastMessageText = cursor.getString(22);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
            return lastMessageText;
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
        // Reached only after an exception, so a database error looks the same as a room with no
        // messages.
        return "";
    }
    // Returns the time stamp of the newest message of the given room, or an empty string.
    private String getLastMessageTextForRoom(String chatType, String roomID){
        try {
            String lastMessageText = "";
            String selectQuery;
            // Does the same lookup as getLastMessageText but takes the type and room id directly.
            // The display-name and display-picture updates use it to check whether a private room
            // has any stored messages.
            if (chatType.equals("private_chat")){
                selectQuery = "SELECT * FROM private_messages WHERE room_id = ?"
                        + " ORDER BY message_id DESC LIMIT 1";
                SQLiteDatabase databaseMessage = this.getReadableDatabase();
                Cursor cursor = databaseMessage.rawQuery(selectQuery,new String[]{roomID});
                if (cursor.moveToFirst()){
                    do {
                        lastMessageText = cursor.getString(19);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }else {
                selectQuery = "SELECT * FROM group_messages WHERE room_id = ?"
                        + " ORDER BY message_id DESC LIMIT 1";
                SQLiteDatabase databaseMessage = this.getReadableDatabase();
                Cursor cursor = databaseMessage.rawQuery(selectQuery,new String[]{roomID});
                if (cursor.moveToFirst()){
                    do {
                        lastMessageText = cursor.getString(22);
                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
            return lastMessageText;
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns at once. The insert runs on its own new thread, so a later read may not see the
     * message yet.
     */
    public void savePrivateMessageAsync(final PrivateChatMessage message, final String countID, final String roomID){
        Thread thread = new Thread(() -> savePrivateMessage(message,countID,roomID));
        thread.start();
    }
    /**
     * Returns at once. The insert runs on its own new thread. Like every *Async method here, there
     * is no ordering between separate calls.
     */
    public void saveGroupMessageAsync(final GroupChatMessage message, final String countID, final String roomID){
        Thread thread = new Thread(() -> saveGroupMessage(message,countID,roomID));
        thread.start();
    }
    /**
     * synchronized holds the helper's lock across both the id lookup and the insert, so private
     * saves made through this method run one at a time.
     */
    private synchronized void savePrivateMessage(final PrivateChatMessage message, final String countID, final String roomID){
        try {
            String countIDNumber = "";
            // A null or empty countID means the caller has no id yet. The next id is then one more
            // than the highest stored private message_id.
            if (countID == null || countID.length() == 0){
                countIDNumber = getNextPrivateCountID();
            }
            SQLiteDatabase database = this.getWritableDatabase();
            // Own reference, released by the close below, so the shared handle stays open for
            // other threads and their closes do not end this write.
            database.acquireReference();

            ContentValues values = new ContentValues();
            if (countID == null || countID.length() == 0){
                // The id is passed as text. message_id's integer type makes SQLite store numeric
                // text such as "42" as the integer 42, which the numeric comparisons and ordering
                // elsewhere rely on.
                values.put("message_id", countIDNumber);
            }else {
                values.put("message_id", countID);
            }
            values.put("text_message", message.getTextMessage());
            values.put("image_message", message.getImageMessage());
            values.put("video_message",message.getVideoMessage());
            values.put("sticker_message",message.getStickerMessage());
            values.put("replied_message_owner",message.getRepliedMessageOwner());
            values.put("replied_message_text",message.getRepliedTextMessage());
            values.put("replied_message_image",message.getRepliedMessageImage());
            // The int fields are written as decimal text. getPrivateMessages and the other readers
            // turn them back with Integer.parseInt.
            values.put("replied_message_type", String.valueOf(message.getRepliedMessageType()));
            values.put("post_user_id",message.getPostUserId());
            values.put("post_display_name",message.getPostDisplayName());
            values.put("post_display_picture",message.getPostDisplayPicture());
            values.put("post_id",message.getPostId());
            values.put("post_picture",message.getPostPicture());
            values.put("post_type", String.valueOf(message.getPostType()));
            values.put("voice_message",message.getVoiceMessage());
            values.put("voice_message_duration", String.valueOf(message.getVoiceMessageDuration()));
            values.put("message_type", String.valueOf(message.getMessageType()));
            // Stores "true" or "false". markPrivateMessagesRead matches the literal 'false', and
            // readers compare with equals("true").
            values.put("read_status", String.valueOf(message.getReadStatus()));
            values.put("time_stamp", message.getTimeStamp());
            values.put("date_preview", message.getDatePreview());
            values.put("room_id", roomID);
            // With CONFLICT_IGNORE, a message_id that already exists leaves the stored row
            // unchanged and throws nothing. Saving the same message twice with the same id
            // therefore has no effect.
            database.insertWithOnConflict("private_messages",null,values,SQLiteDatabase.CONFLICT_IGNORE);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Works like savePrivateMessage but writes the sender columns and the read list, and next-id
     * selection uses group_messages. Unlike the private version it is not synchronized and does
     * not acquire its own reference.
     */
    private void saveGroupMessage(final GroupChatMessage message, final String countID, final String roomID){
        try {
            String countIDNumber = "";
            if (countID == null || countID.length() == 0){
                countIDNumber = getNextGroupMessageCountID();
            }
            SQLiteDatabase database = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            if (countID == null || countID.length() == 0){
                values.put("message_id", countIDNumber);
            }else {
                values.put("message_id", countID);
            }
            values.put("text_message", message.getTextMessage());
            values.put("image_message", message.getImageMessage());
            values.put("video_message",message.getVideoMessage());
            values.put("sticker_message",message.getStickerMessage());
            values.put("replied_message_owner",message.getRepliedMessageOwner());
            values.put("replied_message_text",message.getRepliedTextMessage());
            values.put("replied_message_image",message.getRepliedMessageImage());
            values.put("replied_message_type", String.valueOf(message.getRepliedMessageType()));
            values.put("post_user_id",message.getPostUserId());
            values.put("post_display_name",message.getPostDisplayName());
            values.put("post_display_picture",message.getPostDisplayPicture());
            values.put("post_id",message.getPostId());
            values.put("post_picture",message.getPostPicture());
            values.put("post_type", String.valueOf(message.getPostType()));
            values.put("voice_message",message.getVoiceMessage());
            values.put("voice_message_duration", String.valueOf(message.getVoiceMessageDuration()));
            values.put("sender_id",message.getSenderId());
            values.put("sender_name",message.getSenderName());
            values.put("sender_picture",message.getSenderPicture());
            values.put("message_type", String.valueOf(message.getMessageType()));
            // Stores the readers as JSON text, for example a list holding a and b becomes
            // ["a","b"]. An empty list is stored as [], which markGroupMessageRead looks for.
            values.put("message_read",toJson(message.getReadBy()));
            values.put("time_stamp",message.getTimeStamp());
            values.put("date_preview",message.getDatePreview());
            values.put("room_id",roomID);
            // Gets a fresh handle if another thread closed the shared one while the values were
            // being built.
            if (!database.isOpen()){
                database = this.getWritableDatabase();
            }
            // A duplicate message_id is skipped silently, the same as in the private table.
            database.insertWithOnConflict("group_messages",null,values,SQLiteDatabase.CONFLICT_IGNORE);
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Computes the next private id as the highest message_id plus one. For example, a highest id
     * of "41" gives "42", and an empty table gives "1".
     */
    private String getNextPrivateCountID(){
        try {
            String countID = "";
            String selectQuery = "SELECT * FROM private_messages WHERE 1 ORDER BY message_id DESC LIMIT 1";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,null);
            if (cursor.moveToFirst()){
                do {
                    // Keeps only the first row. With LIMIT 1 there is at most one row anyway.
                    if (countID.length() == 0){
                        countID = cursor.getString(0);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            // An empty table is treated as highest id 0, so the first message gets id 1.
            if (countID.length() == 0){
                countID = "0";
            }
            int number = 1;
            try {
                // If the stored id is not numeric, number keeps its start value and "1" is
                // returned.
                number = Integer.parseInt(countID) + 1;
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            return String.valueOf(number);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        // A database error yields "0", which is then used as the message id.
        return "0";
    }
    /**
     * Computes the next group id in the same way over group_messages. For example, a highest id of
     * "7" gives "8".
     */
    private String getNextGroupMessageCountID(){
        try {
            String countID = "";
            String selectQuery = "SELECT * FROM group_messages WHERE 1 ORDER BY message_id DESC LIMIT 1";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,null);
            if (cursor.moveToFirst()){
                do {
                    if (countID.length() == 0){
                        countID = cursor.getString(0);
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
            if (countID.length() == 0){
                countID = "0";
            }
            int number = 1;
            try {
                number = Integer.parseInt(countID) + 1;
            }catch (NumberFormatException e){
                e.printStackTrace();
            }

            return String.valueOf(number);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return "0";
    }
    /**
     * Builds full PrivateChatMessage objects for one room. If any row fails to parse, the catch
     * returns the messages collected before that row rather than an empty list.
     */
    public ArrayList<PrivateChatMessage> getPrivateMessages(final String chatRoomID, boolean descending){
        ArrayList<PrivateChatMessage> chatMessageList = new ArrayList<>();
        String selectQuery;
        // When descending is true the newest ids come first. Otherwise the query has no ORDER BY,
        // so no order is requested.
        if (descending){
            selectQuery = "SELECT * FROM private_messages WHERE room_id = ?" +
                            " ORDER BY message_id DESC";
        }else {
            selectQuery = "SELECT * FROM private_messages WHERE room_id = ?";
        }

        try

        {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{chatRoomID});
            if (cursor.moveToFirst()) {
                do {
                    PrivateChatMessage message = new PrivateChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    // Integer.parseInt on columns 8, 14, 16 and 17 throws for non-numeric text.
                    // That ends the loop and leaves the list with the rows read so far.
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    // The played position is not stored, so each loaded message starts at 0.
                    message.setVoiceMessagePlayedTime(0);
                    // Only the exact text "true" counts as read. A null read_status makes equals
                    // throw, which ends the loop in the same way.
                    message.setReadStatus(cursor.getString(18).equals("true"));
                    message.setMessageType(Integer.parseInt(cursor.getString(17)));
                    message.setTimeStamp(cursor.getString(19));
                    message.setDatePreview(cursor.getString(20));
                    chatMessageList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return chatMessageList;
    }
    /**
     * Starts a thread that marks every unread private message in the room as read.
     */
    public void markPrivateMessagesReadAsync(final String roomID){
        Thread Thread1 = new Thread(() -> markPrivateMessagesRead(roomID));
        Thread1.start();
    }
    /**
     * Starts a thread that marks unread private messages as read only up to the given id.
     */
    public void markPrivateMessagesReadUpToAsync(final String roomID, final String countID){
        Thread Thread1 = new Thread(() -> markPrivateMessagesReadUpTo(roomID,countID));
        Thread1.start();
    }
    /**
     * Changes only rows still stored as 'false'. OutOfMemoryError is caught here as well as
     * runtime exceptions.
     */
    private void markPrivateMessagesRead(final String roomID){
        try {
            String UPDATE_PRIVATE_MESSAGES = "UPDATE private_messages SET read_status = " +
                    "'true'" + " WHERE room_id = ? AND read_status = 'false'";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(UPDATE_PRIVATE_MESSAGES, new Object[]{roomID});
            database.close();
        }catch (RuntimeException | OutOfMemoryError e){
            e.printStackTrace();
        }
    }
    /**
     * The bound id is text, but the integer type of message_id makes SQLite compare it as a
     * number. For example, countID "12" marks ids 1 to 12 of the room read, and id 13 stays
     * unread.
     */
    private void markPrivateMessagesReadUpTo(String roomID, String countID){
        try {
            String UPDATE_PRIVATE_MESSAGES = "UPDATE private_messages SET read_status = " +
                    "'true'" + " WHERE room_id = ? AND read_status = 'false'" + " AND "
                    + "message_id <= ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(UPDATE_PRIVATE_MESSAGES, new Object[]{roomID, countID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Builds GroupChatMessage objects for one room, with the read list decoded from JSON. Unlike
     * getPrivateMessages, any failure discards the rows already read and returns an empty list.
     */
    public ArrayList<GroupChatMessage> getGroupMessages(final String chatRoomID, boolean descending){
        ArrayList<GroupChatMessage> chatMessageList = new ArrayList<>();
        String selectQuery;
        if (descending){
            selectQuery = "SELECT * FROM group_messages WHERE room_id = ?" +
                    " ORDER BY message_id DESC";
        }else {
            selectQuery = "SELECT * FROM group_messages WHERE room_id = ?";
        }
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{chatRoomID});
            if (cursor.moveToFirst()) {
                do {
                    GroupChatMessage message = new GroupChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setSenderId(cursor.getString(17));
                    message.setSenderName(cursor.getString(18));
                    message.setSenderPicture(cursor.getString(19));
                    message.setTimeStamp(cursor.getString(22));
                    message.setMessageType(Integer.parseInt(cursor.getString(20)));
                    // Column 21 holds the JSON read list. Malformed JSON becomes an empty list,
                    // not an exception.
                    message.setReadBy(parseJsonArray(cursor.getString(21)));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    message.setVoiceMessagePlayedTime(0);
                    message.setDatePreview(cursor.getString(23));
                    chatMessageList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
        return chatMessageList;
    }
    /**
     * Starts a thread that adds the user to the read list of every group message in the room that
     * does not have it yet.
     */
    public void markGroupMessagesReadAsync(final String roomID, final String userID){
        Thread Thread1 = new Thread(() -> markGroupMessagesReadFrom(roomID,userID));
        Thread1.start();
    }
    /**
     * Works like markGroupMessagesReadAsync, but the thread stops at finalCountID.
     */
    public void markGroupMessagesReadInRangeAsync(final String roomID, final String userID, String finalCountID){
        Thread Thread1 = new Thread(() -> markGroupMessagesReadInRange(roomID,userID,finalCountID));
        Thread1.start();
    }
    /**
     * Works in two passes. First, starting at the oldest message whose read list lacks the user,
     * it appends the user to every non-empty list that lacks them. Second, markGroupMessageRead
     * gives every message with an empty list a list holding only the user.
     */
    private void markGroupMessagesReadFrom(final String roomID, final String userID){
        try {
            // Returns -1 when no message in the room lacks the user, or when the lookup fails. The
            // append pass is then skipped but the second pass still runs.
            int startIndex = getFirstUnreadMessageIndex(roomID, userID);
            if (startIndex >= 0){
                // Appends by text replacement. REPLACE with the bound value ,"u"] turns ["a"] into
                // ["a","u"]. It replaces every ] in the text, so this relies on the stored lists
                // being flat arrays of ids.
                String UPDATE_GROUP_MESSAGES = "UPDATE group_messages SET message_read = " +
                        "REPLACE(message_read, ']', ?) WHERE " +
                        "room_id = ?" +
                        " AND message_id >= " + startIndex +
                        " AND message_read != '[]'" +
                        " AND message_read NOT LIKE ?";
                SQLiteDatabase database = this.getReadableDatabase();
                // The bound values follow the placeholders in order: the replacement text, the
                // room id, then the LIKE pattern with the id in double quotes.
                database.execSQL(UPDATE_GROUP_MESSAGES, new Object[]{",\"" + userID + "\"]", roomID, "%\"" + userID + "\"%"});
                database.close();
            }
            markGroupMessageRead(roomID,userID);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * The same two passes as markGroupMessagesReadFrom. The append pass is limited to ids from the
     * first unread message up to finalCountID. The empty-list pass is not limited, so every
     * message in the room with an empty list is still marked.
     */
    private void markGroupMessagesReadInRange(final String roomID, final String userID, String finalCountID){
        try {
            int startIndex = getFirstUnreadMessageIndex(roomID, userID);
            if (startIndex >= 0){
                String UPDATE_GROUP_MESSAGES = "UPDATE group_messages SET message_read = " +
                        "REPLACE(message_read, ']', ?) WHERE " +
                        "room_id = ?" +
                        " AND message_id >= " + startIndex +
                        " AND message_id <= ?" +
                        " AND message_read != '[]'" +
                        " AND message_read NOT LIKE ?";
                SQLiteDatabase database = this.getReadableDatabase();
                database.execSQL(UPDATE_GROUP_MESSAGES,
                        new Object[]{",\"" + userID + "\"]", roomID, finalCountID, "%\"" + userID + "\"%"});
                database.close();
            }
            markGroupMessageRead(roomID,userID);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    // Messages nobody has read yet get a read list holding only this user.
    private void markGroupMessageRead(String roomID, String userID){
        try {
            String query = "UPDATE group_messages SET message_read = ?"
                    + " WHERE room_id = ? AND message_read = '[]'";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{addUserToReadList(new ArrayList<>(), userID), roomID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Adds the id only if it is absent, then serializes the list. A runtime error yields "[]",
     * which would then be written back unchanged.
     */
    private String addUserToReadList(ArrayList<String> readList, String userID){
        try {
            if (!readList.contains(userID)){
                readList.add(userID);
            }
            return toJson(readList);
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return "[]";
    }
    /**
     * Returns the message_id of the room's oldest group message whose read list does not contain
     * the id in double quotes. Quoting keeps id 12 from matching a list that holds only "123".
     * Messages with [] always qualify.
     */
    private int getFirstUnreadMessageIndex(String roomID, String otherID){
        try {
            int index = -1;
            String selectQuery = "SELECT * FROM group_messages WHERE room_id = ?" +
                    " AND message_read NOT LIKE ?" +
                    " ORDER BY message_id ASC LIMIT 1";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{roomID, "%\"" + otherID + "\"%"});
            // The return value of moveToFirst is ignored. getCount decides whether the cursor is
            // on a row before column 0, message_id, is read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                index = cursor.getInt(0);
            }
            cursor.close();
            return index;
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Starts a thread that removes all private messages of a room.
     */
    public void deletePrivateMessagesAsync(final String roomID){
        Thread Thread1 = new Thread(() -> deletePrivateMessages(roomID));
        Thread1.start();
    }
    /**
     * Starts a thread that removes all group messages of a room.
     */
    public void deleteGroupMessagesAsync(final String roomID){
        Thread Thread1 = new Thread(() -> deleteGroupMessages(roomID));
        Thread1.start();
    }
    /**
     * Only message rows are removed. The room's chat_room entry, with its preview and unread
     * count, stays.
     */
    private void deletePrivateMessages(String roomID){
        try {
            String DELETE_MESSAGES = "DELETE FROM private_messages WHERE room_id = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(DELETE_MESSAGES, new Object[]{roomID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    private void deleteGroupMessages(String roomID){
        try {
            String DELETE_MESSAGES = "DELETE FROM group_messages WHERE room_id = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(DELETE_MESSAGES, new Object[]{roomID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes by the chat_room_id primary key. The unread-count methods use it to remove rows
     * whose chat_type is null.
     */
    private void deleteChatRoom(final String chatRoomID){
        try {
            String DELETE_ROOM = "DELETE FROM chat_room WHERE chat_room_id = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(DELETE_ROOM, new Object[]{chatRoomID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Gson turns the list into a JSON array of strings, for example ["a","b"], and an empty list
     * into [].
     */
    private String toJson(ArrayList<String> ids){
        Gson gson = new Gson();
        return gson.toJson(ids);
    }
    /**
     * The parameter order differs from updateChatRoomMute. This wrapper takes userID, chatType,
     * isMute and passes isMute first.
     */
    public void updateChatRoomMuteAsync(final String userID, final String chatType, boolean isMute){
        Thread Thread1 = new Thread(() -> updateChatRoomMute(isMute,userID,chatType));
        Thread1.start();
    }
    /**
     * Starts a thread that updates the display picture of the room with this user id and chat
     * type.
     */
    public void updateChatRoomPictureAsync(String userID, String chatType, String displayPicture){
        new Thread(() -> updateChatRoomDisplayPicture(displayPicture,userID,chatType)).start();
    }
    /**
     * Runs on the caller's thread. It stores "true" or "false", which isRoomMuted and the room
     * readers compare against "true". Every row with this user and type is changed.
     */
    public void updateChatRoomMute(boolean isMute, String userID
            ,String chatType){
        try {
            String query = "UPDATE chat_room SET is_mute = ?"
                    + " WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{String.valueOf(isMute), userID, chatType});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the picture of every room row matching the user id and type. No row matching means
     * nothing changes.
     */
    private void updateChatRoomDisplayPicture(String displayPicture, String userID
            ,String chatType){
        try {
            String query = "UPDATE chat_room SET display_picture = ?"
                    + " WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{displayPicture, userID, chatType});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Renames a private room only when at least one message is stored under that user id. There is
     * no catch here, so database errors reach the caller.
     */
    public void updatePrivateChatRoomDisplayName(String userID, String displayName){
        // A lookup error also returns "", so in that case the rename is skipped rather than
        // failing.
        if (getLastMessageTextForRoom(ChatRoomStore.privateChatType, userID).length() > 0){
            String query = "UPDATE chat_room SET display_name = ?"
                    + " WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{displayName, userID, ChatRoomStore.privateChatType});
            database.close();
        }
    }

    /**
     * Renames a group's chat-list row; the group id is the row's user_id.
     */
    public void updateChatRoomDisplayName(String userID, String displayName){
        try {
            String query = "UPDATE chat_room SET display_name = ?"
                    + " WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            // Unlike the private variant, there is no check for stored messages: any matching
            // group row is renamed.
            database.execSQL(query, new Object[]{displayName, userID, ChatRoomStore.groupChatType});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same gate as updatePrivateChatRoomDisplayName: the picture changes only if messages
     * exist for the room, and errors reach the caller.
     */
    public void updatePrivateChatRoomDisplayPicture(String userID, String displayPicture){
        if (getLastMessageTextForRoom(ChatRoomStore.privateChatType, userID).length() > 0){
            String query = "UPDATE chat_room SET display_picture = ?"
                    + " WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{displayPicture, userID, ChatRoomStore.privateChatType});
            database.close();
        }
    }

    /**
     * Starts a thread that sets the room's unread count to zero.
     */
    public void resetUnreadCountAsync(final String userID, final String chatType){
        Thread Thread1 = new Thread(() -> resetUnreadCount(userID,chatType));
        Thread1.start();
    }
    /**
     * Stores '0' as text, the same form saveChatRoom writes and the unread-count sums parse.
     */
    private void resetUnreadCount(String userID, String chatType){
        String query = "UPDATE chat_room SET unread_count = '0'"
                + " WHERE user_id = ?"
                + " AND chat_type = ?";
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{userID, chatType});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Returns true if at least one room row matches the user and type. A database error also gives
     * false.
     */
    public boolean hasChatRoom(final String userID, final String chatType){
        try {
            boolean hasChat = false;
            String selectQuery = "SELECT * FROM chat_room WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,new String[]{userID, chatType});
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                hasChat = true;
            }
            cursor.close();
            return hasChat;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns an empty ChatRoom when no row matches, and null only when an exception occurs. If
     * several rows match, the loop overwrites the object, so the last row's values win.
     */
    public ChatRoom getChatRoom(final String userID, final String chatType){
        try {
            String selectQuery = "SELECT * FROM chat_room WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,
                    new String[]{String.valueOf(userID), String.valueOf(chatType)});
            ChatRoom chatRoom = new ChatRoom();
            if (cursor.moveToFirst()){
                do {
                    chatRoom.setName(cursor.getString(2));
                    chatRoom.setUserId(cursor.getString(1));
                    chatRoom.setDisplayPicture(cursor.getString(3));
                    chatRoom.setLastMessage(cursor.getString(4));
                    // unread_count is stored as text. A non-numeric value throws here, and the
                    // catch makes the method return null.
                    chatRoom.setUnreadCount(Integer.parseInt(cursor.getString(5)));
                    chatRoom.setTimestamp(cursor.getString(7));
                    chatRoom.setChatType(cursor.getString(6));
                    chatRoom.setMute(cursor.getString(9).equals("true"));
                    chatRoom.setDateDisplay(cursor.getString(8));
                }while (cursor.moveToNext());
            }
            cursor.close();
            return chatRoom;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every room with the highest chat_room_id first, which is the most recently inserted.
     * Any parse error discards the rows already read and returns an empty list.
     */
    public ArrayList<ChatRoom> getAllChatRooms(){
        try {
            ArrayList<ChatRoom> chatRooms = new ArrayList<>();
            String selectQuery = "SELECT * FROM chat_room ORDER BY chat_room_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatRoom chatRoom = new ChatRoom();
                    chatRoom.setName(cursor.getString(2));
                    chatRoom.setUserId(cursor.getString(1));
                    chatRoom.setDisplayPicture(cursor.getString(3));
                    chatRoom.setLastMessage(cursor.getString(4));
                    chatRoom.setUnreadCount(Integer.parseInt(cursor.getString(5)));
                    chatRoom.setTimestamp(cursor.getString(7));
                    chatRoom.setChatType(cursor.getString(6));
                    chatRoom.setMute(cursor.getString(9).equals("true"));
                    chatRoom.setDateDisplay(cursor.getString(8));
                    chatRooms.add(chatRoom);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return chatRooms;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Reads column 9 of the first matching row. No row, or any error, counts as not muted.
     */
    public boolean isRoomMuted(final String userID, final String chatType){
        try {
            boolean isMuted = false;
            String selectQuery = "SELECT * FROM chat_room WHERE chat_type = ?"
                    + " AND user_id = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,new String[]{chatType, userID});
            cursor.moveToFirst();
            if (cursor.getCount() > 0){
                isMuted = cursor.getString(9).equals("true");
            }
            cursor.close();
            return isMuted;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a thread that finds the newest private message in the room matching the given content
     * and type, then changes its type code.
     */
    public void updatePrivateMessageByContentAsync(final String roomID, final String txtMessage, final String imgMessage
            , final String videoMessage, final int type, boolean isFileOwner){
        Thread Thread1 = new Thread(() -> updatePrivateMessageByContent(roomID,txtMessage,imgMessage,videoMessage,type,isFileOwner));
        Thread1.start();
    }
    /**
     * Starts a thread that changes one private message's type code, chosen from its current code.
     */
    public void updatePrivateMessageTypeByIdAsync(final String messageID){
        Thread Thread1 = new Thread(() -> updatePrivateMessageTypeById(messageID));
        Thread1.start();
    }
    /**
     * Reads the message's current type from column 17. Returns "106" when
     * PrivateChatManager.isVisibleType accepts it and "206" otherwise. Returns "" when the id is
     * not found or an error occurs.
     */
    private String getPrivateMessageTypeById(String messageID){
        try {
            String type = "";
            String queryText = "SELECT * FROM private_messages WHERE message_id = ?";

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{messageID});
            if (cursor.getCount() > 0){
                if (cursor.moveToFirst()){
                    do {
                        boolean isOwner = PrivateChatManager.isVisibleType(Integer.parseInt(cursor.getString(17)));
                        if (isOwner){
                            type = String.valueOf(106);
                        }else {
                            type = String.valueOf(206);
                        }
                    }while (cursor.moveToNext());
                }
            }
            cursor.close();
            return type;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Does the same for group messages, reading column 20 and testing it with
     * GroupChatStore.isSystemType. Returns "106" or "206", or "" when there is no row.
     */
    private String getGroupMessageTypeById(String messageID){
        try {
            String type = "";
            String queryText = "SELECT * FROM group_messages WHERE message_id = ?";

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{messageID});
            if (cursor.getCount() > 0){
                if (cursor.moveToFirst()){
                    do {
                        boolean isSystem = GroupChatStore.isSystemType(Integer.parseInt(cursor.getString(20)));
                        if (isSystem){
                            type = String.valueOf(106);
                        }else {
                            type = String.valueOf(206);
                        }
                    }while (cursor.moveToNext());
                }
            }
            cursor.close();
            return type;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Sets code 106 when isFileOwner is true and 206 otherwise, on the row matching both room and
     * id. No match means nothing changes.
     */
    private void updatePrivateMessageType(String roomID, String messageID, boolean isFileOwner){
        try {
            String query;
            if (isFileOwner){
                query = "UPDATE private_messages SET message_type = '106'"
                        + " WHERE room_id = ? AND message_id = ?";
            }
            else {
                query = "UPDATE private_messages SET message_type = '206'"
                        + " WHERE room_id = ? AND message_id = ?";
            }
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{roomID, messageID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Same choice as updatePrivateMessageType, applied to group_messages.
     */
    private void updateGroupMessageType(String roomID, String messageID, boolean isFileOwner){
        try {
            String query;
            if (isFileOwner){
                query = "UPDATE group_messages SET message_type = '106'"
                        + " WHERE room_id = ? AND message_id = ?";
            }
            else {
                query = "UPDATE group_messages SET message_type = '206'"
                        + " WHERE room_id = ? AND message_id = ?";
            }
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{roomID, messageID});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Moves a private message to a new primary key. If newCountId is already used, the constraint
     * error is caught here and the row keeps its old id.
     */
    private void updatePrivateMessageId(String newCountId, String oldCountId){
        try {
            String query = "UPDATE private_messages SET message_id = ?" +
                    " WHERE message_id = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{newCountId, oldCountId});
            database.close();
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Starts a thread that runs updateGroupMessageTypeById.
     */
    public void updateGroupMessageTypeAsync(final String messageID){
        Thread Thread1 = new Thread(() -> updateGroupMessageTypeById(messageID));
        Thread1.start();
    }
    /**
     * Skips the update when the lookup returned "". Otherwise it writes the code chosen by
     * getGroupMessageTypeById, matched by id alone.
     */
    private void updateGroupMessageTypeById(String messageID){
        try {
            String messageType = getGroupMessageTypeById(messageID);
            if (messageType.length() != 0){
                String queryText = "UPDATE group_messages SET message_type = ?" +
                        " WHERE message_id = ?";
                SQLiteDatabase database = this.getReadableDatabase();
                database.execSQL(queryText, new Object[]{messageType, messageID});
                database.close();
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Same as the group version, over private_messages.
     */
    private void updatePrivateMessageTypeById(String messageID){
        try {
            String messageType = getPrivateMessageTypeById(messageID);
            if (messageType.length() != 0){
                String queryText = "UPDATE private_messages SET message_type = ?" +
                        " WHERE message_id = ?";
                SQLiteDatabase database = this.getReadableDatabase();
                database.execSQL(queryText, new Object[]{messageType, messageID});
                database.close();
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Starts a thread that does the group content match, which also requires the sender to equal
     * userID.
     */
    public void updateGroupMessageByContentAsync(final String roomID, final String txtMessage, final String imgMessage
            , final String videoMessage, final int type, String userID){
        Thread Thread1 = new Thread(() -> updateGroupMessageByContent(roomID,txtMessage,imgMessage,videoMessage,type,userID));
        Thread1.start();
    }
    /**
     * Scans the room's messages newest first and updates the first one whose text, image, video
     * and type all equal the arguments. If that message is the newest in the room, the chat-list
     * preview is replaced too.
     */
    private void updatePrivateMessageByContent(String roomID, String txtMessage, String imgMessage
            , String videoMessage, int type, boolean isFileOwner){
        try {
            String queryText = "SELECT * FROM private_messages WHERE room_id = ?" +
                    " ORDER BY message_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{roomID});
            String lastMessageID = "";
            if (cursor.moveToFirst()){
                do {
                    String messageID = cursor.getString(0);
                    // The first row read has the highest id, so lastMessageID holds the newest
                    // message of the room.
                    if (lastMessageID.length() == 0){
                        lastMessageID = messageID;
                    }
                    String messageTxt = cursor.getString(1);
                    String messageImg = cursor.getString(2);
                    String messageVideo = cursor.getString(3);
                    String messageType = cursor.getString(17);

                    // Stored values are compared with equals. A null text, image or video column
                    // throws here, and the catch ends the scan without an update.
                    if (messageTxt.equals(txtMessage)
                            && messageImg.equals(imgMessage)
                            && messageVideo.equals(videoMessage)
                            && messageType.equals(String.valueOf(type))){
                        updatePrivateMessageType(roomID,messageID,isFileOwner);
                        // Only when the matched message is the newest in the room does the preview
                        // change. Older matches leave last_message as it is.
                        if (lastMessageID.equals(messageID)){
                            setLastMessageDeleted(roomID, "private_chat");
                        }
                        // Stops at the first match, so among identical messages only the newest is
                        // changed.
                        break;
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Works like updatePrivateMessageByContent, but also requires the stored sender_id to equal
     * userID.
     */
    private void updateGroupMessageByContent(String roomID, String txtMessage, String imgMessage
            , String videoMessage, int type, String userID){
        try {
            String queryText = "SELECT * FROM group_messages WHERE room_id = ?" +
                    " ORDER BY message_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{roomID});
            String lastMessageID = "";
            if (cursor.moveToFirst()){
                do {
                    String messageID = cursor.getString(0);
                    if (lastMessageID.length() == 0){
                        lastMessageID = messageID;
                    }
                    String messageTxt = cursor.getString(1);
                    String messageImg = cursor.getString(2);
                    String messageVideo = cursor.getString(3);
                    String messageType = cursor.getString(20);
                    String messageSenderID = cursor.getString(17);

                    if (messageTxt.equals(txtMessage)
                            && messageImg.equals(imgMessage)
                            && messageVideo.equals(videoMessage)
                            && messageType.equals(String.valueOf(type))
                            && messageSenderID.equals(userID)){
                        String currentUserID = UserPrefs.getStoredUserId(context);
                        // The owner flag comes from comparing the stored user id with the sender.
                        // For example, a message sent by the current user gets code 106 and one
                        // from anyone else gets 206.
                        boolean fileOwner = currentUserID.equals(userID);
                        updateGroupMessageType(roomID,messageID,fileOwner);
                        if (lastMessageID.equals(messageID)){
                            setLastMessageDeleted(roomID, "group_chat");
                        }
                        break;
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * The wrapper takes countID first but passes the message first, as the worker expects.
     */
    public void removeDuplicatePrivateMessageAsync(final String countID, final PrivateChatMessage message){
        Thread Thread1 = new Thread(() -> removeDuplicatePrivateMessage(message,countID));
        Thread1.start();
    }

    // Finds a recent locally stored copy of the message and gives it the real id.
    private void removeDuplicatePrivateMessage(final PrivateChatMessage message, final String realID){
        try {
            // Filters only by type code, not by room. The ten newest private messages of that type
            // across all rooms are candidates, and the first that matches is renamed.
            String queryText = "SELECT * FROM private_messages WHERE message_type = '"
                    + message.getMessageType() + "'" +
                    " ORDER BY message_id DESC LIMIT 10";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,null);
            if (cursor.moveToFirst()){
                do {

                    String messageID = cursor.getString(0);
                    PrivateChatMessage storedMessage = new PrivateChatMessage();
                    storedMessage.setTextMessage(cursor.getString(1));
                    storedMessage.setImageMessage(cursor.getString(2));
                    storedMessage.setVideoMessage(cursor.getString(3));
                    storedMessage.setStickerMessage(cursor.getString(4));
                    storedMessage.setRepliedMessageOwner(cursor.getString(5));
                    storedMessage.setRepliedTextMessage(cursor.getString(6));
                    storedMessage.setRepliedMessageImage(cursor.getString(7));
                    storedMessage.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    storedMessage.setPostUserId(cursor.getString(9));
                    storedMessage.setPostDisplayName(cursor.getString(10));
                    storedMessage.setPostDisplayPicture(cursor.getString(11));
                    storedMessage.setPostId(cursor.getString(12));
                    storedMessage.setPostPicture(cursor.getString(13));
                    storedMessage.setPostType(Integer.parseInt(cursor.getString(14)));
                    storedMessage.setVoiceMessage(cursor.getString(15));
                    storedMessage.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    storedMessage.setVoiceMessagePlayedTime(0);
                    storedMessage.setReadStatus(cursor.getString(18).equals("true"));
                    storedMessage.setMessageType(Integer.parseInt(cursor.getString(17)));
                    storedMessage.setTimeStamp(cursor.getString(19));
                    storedMessage.setDatePreview(cursor.getString(20));

                    // Types 101 to 104 match on text, image, video and sticker. Each branch
                    // compares only the fields that matter for its types. A type with no branch
                    // here leaves every row unchanged.
                    if (message.getMessageType() == 101
                            || message.getMessageType() == 102
                            || message.getMessageType() == 103
                            || message.getMessageType() == 104){
                        if (message.getTextMessage().equals(storedMessage.getTextMessage())
                                && message.getImageMessage().equals(storedMessage.getImageMessage())
                                && message.getVideoMessage().equals(storedMessage.getVideoMessage())
                                && message.getStickerMessage().equals(storedMessage.getStickerMessage())){

                            // Gives the local copy the real id. If that id is already used,
                            // updatePrivateMessageId leaves the row unchanged.
                            updatePrivateMessageId(realID,messageID);

                            break;
                        }

                    }
                    else if (message.getMessageType() == 105){
                        // Type 105 matches on the text and the replied text, image and type.
                        if (message.getTextMessage().equals(storedMessage.getTextMessage())
                                && message.getRepliedTextMessage().equals(storedMessage.getRepliedTextMessage())
                                && message.getRepliedMessageImage().equals(storedMessage.getRepliedMessageImage())
                                && (message.getRepliedMessageType() == storedMessage.getRepliedMessageType())) {

                            updatePrivateMessageId(realID,messageID);

                            break;
                        }
                    }
                    else if (message.getMessageType() == 107
                            || message.getMessageType() == 1010){
                        if(message.getPostId().equals(storedMessage.getPostId())){

                            updatePrivateMessageId(realID,messageID);

                            break;
                        }
                    }
                    else if (message.getMessageType() == 109){
                        // Type 109 matches on text, image and video, but not on the sticker.
                        if (message.getTextMessage().equals(storedMessage.getTextMessage())
                                && message.getImageMessage().equals(storedMessage.getImageMessage())
                                && message.getVideoMessage().equals(storedMessage.getVideoMessage())) {

                            updatePrivateMessageId(realID,messageID);

                            break;
                        }
                    }
                    else if(message.getMessageType() == 108){
                        // Type 108 matches on the voice message value alone.
                        if(message.getVoiceMessage().equals(storedMessage.getVoiceMessage())){

                            updatePrivateMessageId(realID,messageID);

                            break;
                        }
                    }

                }while (cursor.moveToNext());

            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the text of the message_deleted string resource into last_message of the room whose
     * user_id equals the message room id. It is written in the device's current language.
     */
    private void setLastMessageDeleted(String roomID, String type){
        String query = "UPDATE chat_room SET last_message = ?"
                + " WHERE user_id = ?"
                + " AND chat_type = ?";
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(query, new Object[]{context.getString(R.string.message_deleted), roomID, type});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that replaces the stored following list with the given entries.
     */
    public void saveFollowingList(final ArrayList<FollowingList> list){
        new Thread(() -> insertFollowingList(list)).start();
    }

    private void insertFollowingList(ArrayList<FollowingList> list){
        try {
            // The old rows are deleted first and the new ones inserted afterwards, as two separate
            // statements.
            deleteAllFollowing();
            SQLiteDatabase database = this.getWritableDatabase();
            String insertQuery = "INSERT INTO following_list (user_id, user_name, display_name, " +
                    "display_picture) " + "VALUES ";
            boolean isFirst = false;
            for (int x = 0; x < list.size(); x++){
                FollowingList followingList = list.get(x);
                // sqlEscapeString wraps each value in single quotes and doubles any quote inside,
                // so O'Neil becomes 'O''Neil'. String.valueOf stores a null field as the text
                // "null".
                String rowValues = "(" + DatabaseUtils.sqlEscapeString(String.valueOf(followingList.getUserId()))
                        + "," + DatabaseUtils.sqlEscapeString(String.valueOf(followingList.getUserName()))
                        + "," + DatabaseUtils.sqlEscapeString(String.valueOf(followingList.getDisplayName()))
                        + "," + DatabaseUtils.sqlEscapeString(String.valueOf(followingList.getDisplayPicture())) + ")";
                // isFirst becomes true once the first row is added, and each later row gets a
                // leading comma. Two entries give VALUES ('1','a','A','p'), ('2','b','B','q').
                if (!isFirst){
                    insertQuery = insertQuery + rowValues;
                    isFirst = true;
                }else {
                    insertQuery = insertQuery + ", " + rowValues;
                }
            }
            if (!database.isOpen()){
                database = this.getWritableDatabase();
            }
            // With an empty list the statement would end at VALUES, which is not valid SQL, so
            // nothing is run and the table stays empty after the delete.
            if (list.size() > 0){
                database.execSQL(insertQuery);
            }
            getFollowingList().size();
            database.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a thread that wipes all four tables, but only when isManualClear is true. Otherwise
     * the thread does nothing.
     */
    public void clearAllAsync(final boolean isManualClear){
        new Thread(() -> clearAllIfRequested(isManualClear)).start();
    }

    private void clearAllIfRequested(final boolean isManualClear){
        if (isManualClear){
            clearAll();
        }
    }

    /**
     * Each step has its own try and catch, so a failure in one table does not stop the others from
     * being cleared.
     */
    private void clearAll(){
        deleteAllChatRooms();
        deleteAllPrivateMessages();
        deleteAllGroupMessages();
        clearFollowingList();
    }

    /**
     * Deletes every followed user. The effect is the same as deleteAllFollowing.
     */
    private void clearFollowingList(){
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            String execution = "DELETE FROM following_list";
            database.execSQL(execution);
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every followed user in the order SQLite returns the rows. A non-numeric list_id or
     * any other error discards the rows already read and returns an empty list.
     */
    public ArrayList<FollowingList> getFollowingList(){
        try {
            ArrayList<FollowingList> list = new ArrayList<>();
            String selectQuery = "SELECT * FROM following_list WHERE 1";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,null);
            if (cursor.moveToFirst()){
                do {
                    FollowingList following = new FollowingList();
                    following.setId(Integer.parseInt(cursor.getString(0)));
                    following.setUserId(cursor.getString(1));
                    following.setUserName(cursor.getString(2));
                    following.setDisplayName(cursor.getString(3));
                    following.setDisplayPicture(cursor.getString(4));
                    list.add(following);
                }while (cursor.moveToNext());
            }
            cursor.close();
            return list;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<FollowingList>();
    }
    // Rooms without a chat type are removed while counting.
    public int getPrivateUnreadCount(){
        try {
            int count = 0;
            String selectQuery = "SELECT * FROM chat_room WHERE chat_type" +
                    " = 'private_chat' " + " ORDER BY chat_room_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,null);
            try {
                if (cursor.moveToFirst()){
                    do {
                        // If a row's count is not numeric, the inner catch stops the sum at that
                        // point. For "2", "x", "5" the method returns 2.
                        count = count + Integer.parseInt(cursor.getString(5));
                        if (cursor.getString(6) == null){
                            deleteChatRoom(cursor.getString(0));
                        }
                    }while (cursor.moveToNext());
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }

            cursor.close();
            return count;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Same summing over group rooms. The inner catch keeps the partial sum when a count cannot be
     * parsed.
     */
    public int getGroupUnreadCount(){
        try {
            int count = 0;
            String selectQuery = "SELECT * FROM chat_room WHERE chat_type" +
                    " = 'group_chat' " + " ORDER BY chat_room_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,null);
            try {
                if (cursor.moveToFirst()){
                    do {
                        count = count + Integer.parseInt(cursor.getString(5));
                        if (cursor.getString(6) == null){
                            deleteChatRoom(cursor.getString(0));
                        }
                    }while (cursor.moveToNext());
                }
            }catch (RuntimeException e){
                e.printStackTrace();
            }

            cursor.close();
            return count;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sums unread_count over every room of either type. Rooms with a null chat_type, which
     * saveChatRoom can create, are deleted as they are found. There is no outer catch, so an error
     * opening or querying the database reaches the caller.
     */
    public int getTotalUnreadCount(){
        String selectQuery = "SELECT * FROM chat_room ORDER BY chat_room_id DESC";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery,null);
        int count = 0;
        try {
            if (cursor.moveToFirst()){
                do {
                    count = count + Integer.parseInt(cursor.getString(5));
                    if (cursor.getString(6) == null){
                        deleteChatRoom(cursor.getString(0));
                    }
                }while (cursor.moveToNext());
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        cursor.close();
        return count;
    }
    /**
     * Returns at most the 100 most recently inserted private rooms. The handle is opened outside
     * the try, so a failure to open reaches the caller. A parse error returns the rooms read so
     * far.
     */
    public ArrayList<ChatRoom> getPrivateChatRooms(){
        ArrayList<ChatRoom> privateChatRooms = new ArrayList<>();
        String selectQuery = "SELECT * FROM chat_room WHERE chat_type = 'private_chat' " +
                " ORDER BY chat_room_id DESC LIMIT 100";
        SQLiteDatabase database = this.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatRoom chatRoom = new ChatRoom();
                    chatRoom.setName(cursor.getString(2));
                    chatRoom.setUserId(cursor.getString(1));
                    chatRoom.setDisplayPicture(cursor.getString(3));
                    chatRoom.setLastMessage(cursor.getString(4));
                    chatRoom.setUnreadCount(Integer.parseInt(cursor.getString(5)));
                    chatRoom.setTimestamp(cursor.getString(7));
                    chatRoom.setChatType(cursor.getString(6));
                    chatRoom.setMute(cursor.getString(9).equals("true"));
                    chatRoom.setDateDisplay(cursor.getString(8));
                    privateChatRooms.add(chatRoom);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return privateChatRooms;
    }
    /**
     * Returns at most 100 group rooms, newest first. Any error gives an empty list.
     */
    public ArrayList<ChatRoom> getGroupChatRooms(){
        ArrayList<ChatRoom> groupChatRooms = new ArrayList<>();
        String selectQuery = "SELECT * FROM chat_room WHERE chat_type = 'group_chat' " +
                " ORDER BY chat_room_id DESC LIMIT 100";
        try {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    ChatRoom chatRoom = new ChatRoom();
                    chatRoom.setName(cursor.getString(2));
                    chatRoom.setUserId(cursor.getString(1));
                    chatRoom.setDisplayPicture(cursor.getString(3));
                    chatRoom.setLastMessage(cursor.getString(4));
                    chatRoom.setUnreadCount(Integer.parseInt(cursor.getString(5)));
                    chatRoom.setTimestamp(cursor.getString(7));
                    chatRoom.setChatType(cursor.getString(6));
                    chatRoom.setMute(cursor.getString(9).equals("true"));
                    chatRoom.setDateDisplay(cursor.getString(8));
                    groupChatRooms.add(chatRoom);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
        return groupChatRooms;
    }
    /**
     * Removes the room rows for this user and type. Their messages stay in the message tables.
     */
    public void deleteChatRoomByUser(String userID ,String chatType){
        try {
            String DELETE_ROOM = "DELETE FROM chat_room WHERE user_id = ?"
                    + " AND chat_type = ?";
            SQLiteDatabase database = this.getReadableDatabase();
            database.execSQL(DELETE_ROOM, new Object[]{userID, chatType});
            database.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }
    /**
     * Turns a JSON array of ids back into a list of strings. Text that is not a valid array gives
     * an empty list.
     */
    private ArrayList<String> parseJsonArray(String json){
        ArrayList<String> groupList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int x = 0; x < jsonArray.length(); x++){
                groupList.add(jsonArray.getString(x));
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * Returns a room's group messages with type 109 or 209, newest first. The codes are quoted
     * because message_type holds text.
     */
    public ArrayList<GroupChatMessage> getGroupSpecialMessages(String roomID){
        try {
            ArrayList<GroupChatMessage> groupChatMessages = new ArrayList<>();
            String selectQuery = "SELECT * FROM group_messages WHERE room_id = ?"
                    + " AND message_type in ('109','209')"
                    + " ORDER BY message_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,new String[]{roomID});
            if (cursor.moveToFirst()){
                do {
                    GroupChatMessage message = new GroupChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setSenderId(cursor.getString(17));
                    message.setSenderName(cursor.getString(18));
                    message.setSenderPicture(cursor.getString(19));
                    message.setTimeStamp(cursor.getString(22));
                    message.setMessageType(Integer.parseInt(cursor.getString(20)));
                    message.setReadBy(parseJsonArray(cursor.getString(21)));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    message.setVoiceMessagePlayedTime(0);
                    message.setDatePreview(cursor.getString(23));
                    groupChatMessages.add(message);
                }while (cursor.moveToNext());
            }
            cursor.close();
            return groupChatMessages;
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Returns the private counterpart for types 109 and 209, newest first. A parse error returns
     * the rows read so far.
     */
    public ArrayList<PrivateChatMessage> getPrivateSpecialMessages(String roomID){
        ArrayList<PrivateChatMessage> chatMessageList = new ArrayList<>();
        String selectQuery = "SELECT * FROM private_messages WHERE room_id = ?"
                + " AND message_type in ('109','209')"
                + " ORDER BY message_id DESC";

        try

        {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{roomID});
            if (cursor.moveToFirst()) {
                do {
                    PrivateChatMessage message = new PrivateChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    message.setVoiceMessagePlayedTime(0);
                    message.setReadStatus(cursor.getString(18).equals("true"));
                    message.setMessageType(Integer.parseInt(cursor.getString(17)));
                    message.setTimeStamp(cursor.getString(19));
                    message.setDatePreview(cursor.getString(20));
                    chatMessageList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return chatMessageList;
    }
    /**
     * Returns group messages with types 102, 103, 202 or 203 as full objects, newest first. Any
     * error gives an empty list.
     */
    public ArrayList<GroupChatMessage> getGroupImageMessages(String roomID){
        try {
            ArrayList<GroupChatMessage> groupChatMessages = new ArrayList<>();
            String selectQuery = "SELECT * FROM group_messages WHERE room_id = ?"
                    + " AND message_type in ('102','103','202','203')" +
                    " ORDER BY message_id DESC";
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery,new String[]{roomID});
            if (cursor.moveToFirst()){
                do {
                    GroupChatMessage message = new GroupChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setSenderId(cursor.getString(17));
                    message.setSenderName(cursor.getString(18));
                    message.setSenderPicture(cursor.getString(19));
                    message.setTimeStamp(cursor.getString(22));
                    message.setMessageType(Integer.parseInt(cursor.getString(20)));
                    message.setReadBy(parseJsonArray(cursor.getString(21)));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    message.setVoiceMessagePlayedTime(0);
                    message.setDatePreview(cursor.getString(23));
                    groupChatMessages.add(message);
                }while (cursor.moveToNext());
            }
            cursor.close();
            return groupChatMessages;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Returns private messages with the same four type codes, newest first. A parse error returns
     * the rows read so far.
     */
    public ArrayList<PrivateChatMessage> getPrivateImages(String roomID){
        ArrayList<PrivateChatMessage> chatMessageList = new ArrayList<>();
        String selectQuery = "SELECT * FROM private_messages WHERE room_id = ?"
                + " AND message_type in ('102','103','202','203')"
                + " ORDER BY message_id DESC";

        try

        {
            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(selectQuery, new String[]{roomID});
            if (cursor.moveToFirst()) {
                do {
                    PrivateChatMessage message = new PrivateChatMessage();
                    message.setTextMessage(cursor.getString(1));
                    message.setImageMessage(cursor.getString(2));
                    message.setVideoMessage(cursor.getString(3));
                    message.setStickerMessage(cursor.getString(4));
                    message.setRepliedMessageOwner(cursor.getString(5));
                    message.setRepliedTextMessage(cursor.getString(6));
                    message.setRepliedMessageImage(cursor.getString(7));
                    message.setRepliedMessageType(Integer.parseInt(cursor.getString(8)));
                    message.setPostUserId(cursor.getString(9));
                    message.setPostDisplayName(cursor.getString(10));
                    message.setPostDisplayPicture(cursor.getString(11));
                    message.setPostId(cursor.getString(12));
                    message.setPostPicture(cursor.getString(13));
                    message.setPostType(Integer.parseInt(cursor.getString(14)));
                    message.setVoiceMessage(cursor.getString(15));
                    message.setVoiceMessageDuration(Integer.parseInt(cursor.getString(16)));
                    message.setVoiceMessagePlayedTime(0);
                    message.setReadStatus(cursor.getString(18).equals("true"));
                    message.setMessageType(Integer.parseInt(cursor.getString(17)));
                    message.setTimeStamp(cursor.getString(19));
                    message.setDatePreview(cursor.getString(20));
                    chatMessageList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return chatMessageList;
    }
    /**
     * Builds light objects holding only the image, the video, the sender name and the type. The
     * query has no ORDER BY, so no order is requested.
     */
    public ArrayList<ShowImagesObject> getGroupImages(String roomID){
        try {
            ArrayList<ShowImagesObject> showImagesObjects = new ArrayList<>();
            String queryText = "SELECT * FROM group_messages WHERE room_id = ?"
                    + " AND message_type in ('102','103','202','203')";

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{roomID});
            if (cursor.moveToFirst()){
                do {
                    ShowImagesObject showImagesObject = new ShowImagesObject();
                    showImagesObject.setImageUrl(cursor.getString(2));
                    showImagesObject.setVideoUrl(cursor.getString(3));
                    showImagesObject.setSenderName(cursor.getString(18));
                    showImagesObject.setType(Integer.parseInt(cursor.getString(20)));
                    showImagesObjects.add(showImagesObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
            return showImagesObjects;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Private rows have no sender columns, so the sender name is filled from the arguments: types
     * 102 and 103 get ownPath, and 202 and 203 get otherPath.
     */
    public ArrayList<ShowImagesObject> getPrivateImagesWithPaths(String roomID, String ownPath, String otherPath){
        try {
            ArrayList<ShowImagesObject> showImagesObjects = new ArrayList<>();
            String queryText = "SELECT * FROM private_messages WHERE room_id = ?"
                    + " AND message_type in ('102','103','202','203')";

            SQLiteDatabase database = this.getReadableDatabase();
            Cursor cursor = database.rawQuery(queryText,new String[]{roomID});
            if (cursor.moveToFirst()){
                do {
                    ShowImagesObject showImagesObject = new ShowImagesObject();
                    showImagesObject.setImageUrl(cursor.getString(2));
                    showImagesObject.setVideoUrl(cursor.getString(3));
                    int mType = Integer.parseInt(cursor.getString(17));
                    if (mType == 102
                            || mType == 103){
                        showImagesObject.setSenderName(ownPath);
                    }else {
                        showImagesObject.setSenderName(otherPath);
                    }
                    showImagesObject.setType(mType);
                    showImagesObjects.add(showImagesObject);
                }while (cursor.moveToNext());
            }
            cursor.close();
            return showImagesObjects;
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
