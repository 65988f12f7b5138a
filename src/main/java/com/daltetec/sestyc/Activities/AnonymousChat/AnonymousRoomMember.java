/*
 * Holds one chat-room member's display name, last message, user id and an added flag, each with a
 * getter and setter. Being Serializable, it can be put into an Intent extra or Bundle as a whole
 * object.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import java.io.Serializable;

public class AnonymousRoomMember implements Serializable {
    private String displayName;
    private String lastMessage;
    private String userId;

    /**
     * Defaults to false until setAdded is called. The getter is isAdded and the setter is
     * setAdded, following the bean naming for a boolean.
     */
    private boolean isAdded;

    public boolean isAdded() {
        return isAdded;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
