/*
 * Holds one pending inbox entry, with its display name, inbox id and the other user's id. The
 * inbox screen fills it from the server's JSON and reads the ids when confirming or rejecting.
 */
package com.daltetec.sestyc.Activities.AnonymousChat;

import java.io.Serializable;

public class AnonymousInbox implements Serializable {
    String displayName;
    String inboxId;
    String userId;

    public String getDisplayName() {
        return displayName;
    }

    public String getInboxId() {
        return inboxId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setInboxId(String inboxId) {
        this.inboxId = inboxId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
