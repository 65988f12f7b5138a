/*
 * Immutable record of a user's id and profile strings, fixed by the constructor.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class RandomChatHistory implements Serializable {

    private final String displayName;
    private final String displayPicture;
    private final String userId;
    private final String userName;

    /**
     * Parameters are all Strings in a different order from the fields, so swapping two arguments
     * compiles but stores them under the wrong names.
     */
    public RandomChatHistory(String userId, String displayName, String userName, String displayPicture) {
        this.userId = userId;
        this.displayName = displayName;
        this.userName = userName;
        this.displayPicture = displayPicture;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserName() {
        return userName;
    }
}
