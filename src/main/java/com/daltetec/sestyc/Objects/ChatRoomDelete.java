/*
 * Mutable row model for a chat in a deletion list. It mirrors chat-list fields and adds an integer
 * selection status. Values are written through setters after the no-argument constructor, and
 * getters return them unchanged.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class ChatRoomDelete implements Serializable {
    String id;
    String name;
    /**
     * Named chatType here, unlike chat_type in ChatRoom; both classes reach it through getChatType
     * and setChatType.
     */
    String chatType;
    String user_id;
    String timestamp;
    String display_picture;
    String lastMessage;
    String fcm_token;
    /**
     * Keeps whatever int the caller passes; a new object starts at 0 until setSelectedStatus is
     * called.
     */
    int selectedStatus;

    public String getChatType() {
        return chatType;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getName() {
        return name;
    }

    public int getSelectedStatus() {
        return selectedStatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return user_id;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setDisplayPicture(String displayPicture) {
        this.display_picture = displayPicture;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectedStatus(int selectedStatus) {
        this.selectedStatus = selectedStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFcmToken(String fcmToken) {
        this.fcm_token = fcmToken;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public ChatRoomDelete() {        }
}
