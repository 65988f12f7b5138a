/*
 * Host callback, told when the user's set of groups may have changed.
 */
package app.chat;

public interface GroupChatListener {
    void onGroupsChanged();
}
