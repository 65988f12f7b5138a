/*
 * A chat room chosen as a target, holding its ID, name, picture and type as plain strings set
 * through setters. All four stay null until set.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class SelectedChatRoom implements Serializable {

    String chatRoomId;
    String chatRoomName;
    String chatRoomPicture;
    /**
     * The type is an uninterpreted string, and nothing here checks its value.
     */
    String chatRoomType;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public String getChatRoomPicture() {
        return chatRoomPicture;
    }

    public String getChatRoomType() {
        return chatRoomType;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setChatRoomName(String chatRoomName) {
        this.chatRoomName = chatRoomName;
    }

    public void setChatRoomPicture(String chatRoomPicture) {
        this.chatRoomPicture = chatRoomPicture;
    }

    public void setChatRoomType(String chatRoomType) {
        this.chatRoomType = chatRoomType;
    }
}
