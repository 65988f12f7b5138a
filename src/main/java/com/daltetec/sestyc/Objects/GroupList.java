/*
 * Mutable summary of one group: id, name, description and picture strings, each written by its
 * setter and returned unchanged by its getter.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class GroupList implements Serializable {
    String groupId;
    String groupName;
    String groupDescription;
    String groupPicture;

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPicture() {
        return groupPicture;
    }

    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPicture(String groupPicture) {
        this.groupPicture = groupPicture;
    }

    /**
     * Creates a group whose four strings are all null; callers fill them in through setters.
     */
    public GroupList(){     }
}
