/*
 * Holds one chat room's id, name, owner, member count and member limit, filled by parseChatRoom
 * from the init response; it is Serializable, though AnonymousChatActivity passes its fields to
 * the room screen one by one as extras.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import java.io.Serializable;

public class AnonymousChatRoom implements Serializable {
    private String roomId;
    /**
     * Count and limit are plain ints; nothing here checks that the count stays within the limit.
     */
    private int roomMemberCount;
    private int roomMemberLimit;
    private String roomName;
    private String roomOwner;

    public String getRoomId() {
        return roomId;
    }

    public int getRoomMemberCount() {
        return roomMemberCount;
    }

    public int getRoomMemberLimit() {
        return roomMemberLimit;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomOwner() {
        return roomOwner;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomMemberCount(int roomMemberCount) {
        this.roomMemberCount = roomMemberCount;
    }

    public void setRoomMemberLimit(int roomMemberLimit) {
        this.roomMemberLimit = roomMemberLimit;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomOwner(String roomOwner) {
        this.roomOwner = roomOwner;
    }
}
