/*
 * Builds one public chat room entry from a server JSON object and keeps the fields a room list
 * needs. The constructor reads every key with strict getters, so a missing key raises
 * JSONException to the caller. It then derives an initials label from the name and turns the
 * server's UTC timestamp into local hour and minute. The object is filled once and is only read
 * afterwards.
 */
package com.daltetec.sestyc.Activities.PublicChat.Models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoom implements Serializable
{
    private String roomId;
    private String roomName;
    private String roomNameShort;
    private String lastMessage;
    private String timeStamp;
    private boolean containNewMessage;
    private int lastMessageId;


    public ChatRoom(JSONObject jsonObject) throws JSONException
    {
        this.roomId = jsonObject.getString("id");
        this.roomName = jsonObject.getString("chat_room_name");
        this.roomNameShort = abbreviateName(roomName);
        this.lastMessage = jsonObject.getString("last_message");
        // Only the integer 1 counts as having new messages; 0 or any other value gives false.
        this.containNewMessage = jsonObject.getInt("contain_new_message")==1;
        this.lastMessageId = jsonObject.getInt("last_message_id");

        this.timeStamp = formatTime(jsonObject.getString("time_stamp"));
    }

    /**
     * Reads the first 12 characters as yyyyMMddHHmm in UTC and returns local HH.mm. For example,
     * hour and minute digits 2330 become 01.30 in a UTC+2 zone, and the date part is dropped from
     * the output. A string shorter than 12 characters throws from substring, while digits that
     * don't parse give an empty string.
     */
    private String formatTime(String time)
    {
        String truncatedDateTime = time.substring(0, 12); // First 12 characters
        DateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmm");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date messageDate;
        try {
            messageDate = utcFormat.parse(truncatedDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Set the target time zone to the local time zone
        TimeZone targetTimeZone = TimeZone.getDefault();
        SimpleDateFormat targetFormat = new SimpleDateFormat("HH.mm");
        targetFormat.setTimeZone(targetTimeZone);
        return targetFormat.format(messageDate);
    }

    /**
     * Takes the first letter of each whitespace-separated word and upper-cases it, so "general
     * chat 2" gives "GC". A word with no letters adds nothing, and a null or empty name gives an
     * empty string.
     */
    private String abbreviateName(String roomName) {
        if (roomName == null || roomName.isEmpty()) {
            return "";
        }
        StringBuilder abbreviation = new StringBuilder();
        String[] words = roomName.split("\\s+");

        for (String word : words) {
            // A leading space makes split return an empty first word, and this check skips it.
            if (!word.isEmpty()) {
                for (char c : word.toCharArray()) {
                    if (Character.isLetter(c)) {
                        abbreviation.append(Character.toUpperCase(c));
                        break;
                    }
                }
            }
        }
        return abbreviation.toString();
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean getContainNewMessage() {
        return containNewMessage;
    }

    public String getRoomNameShort() {
        return roomNameShort;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
