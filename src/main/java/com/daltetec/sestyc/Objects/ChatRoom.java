/*
 * Mutable holder for one chat-list row. It is filled field by field through setters and read
 * through getters. It carries the chat type, peer user id, last message, mute flag, timestamp, a
 * separate display date, picture, token and unread count. Fields are package-visible, so classes
 * in this package can read or write them directly without the accessors.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class ChatRoom implements Serializable {
    String id;
    String name;
    String chat_type;
    String user_id;
    String lastMessage;
    boolean isMute;
    /**
     * timestamp and dateDisplay are independent strings; setting one leaves the other unchanged.
     */
    String timestamp;
    String display_picture;
    String fcm_token;
    int unreadCount;
    String dateDisplay;

    /**
     * Every field starts at its Java default until a setter runs: strings are null, mute is false
     * and the unread count is zero.
     */
    public ChatRoom() {         }

    public String getChatType() {
        return chat_type;
    }

    public String getDateDisplay() {
        return dateDisplay;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean isMute() {
        return isMute;
    }

    public String getName() {
        return name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getUserId() {
        return user_id;
    }

    public void setChatType(String chatType) {
        this.chat_type = chatType;
    }

    public void setDateDisplay(String dateDisplay) {
        this.dateDisplay = dateDisplay;
    }

    public void setDisplayPicture(String displayPicture) {
        this.display_picture = displayPicture;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFcmToken(String fcmToken) {
        this.fcm_token = fcmToken;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }
}
