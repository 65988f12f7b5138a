/*
 * Bundles one chat room with its group and private message lists into a single Serializable
 * object. All three fields start null and are filled only through the setters. The getters return
 * the stored list references themselves, so changes made through them show up in the bundle.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatBackupFormat implements Serializable {

    private ChatRoom chatRoom;
    /**
     * Nothing here ties either list to the room's type, so a caller may set both lists, one, or
     * neither.
     */
    private ArrayList<GroupChatMessage> groupChatMessages;
    private ArrayList<PrivateChatMessage> privateChatMessages;

    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    public ArrayList<GroupChatMessage> getGroupChatMessages() {
        return groupChatMessages;
    }

    public ArrayList<PrivateChatMessage> getPrivateChatMessages() {
        return privateChatMessages;
    }

    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setGroupChatMessages(ArrayList<GroupChatMessage> groupChatMessages) {
        this.groupChatMessages = groupChatMessages;
    }

    public void setPrivateChatMessages(ArrayList<PrivateChatMessage> privateChatMessages) {
        this.privateChatMessages = privateChatMessages;
    }
}
