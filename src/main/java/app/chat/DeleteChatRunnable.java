/*
 * Undoes a group room locally after the server accepted its deletion, reading everything from the
 * DeleteChatCallback it wraps; it must run on the UI thread because it edits the list behind the
 * adapter.
 */
package app.chat;

import app.messaging.GroupChatStore;

class DeleteChatRunnable implements Runnable {
    final DeleteChatCallback callback;

    DeleteChatRunnable(DeleteChatCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        GroupChatStore groupStore = new GroupChatStore(
                callback.itemListener.fragment.getContext(), callback.conversationId
        );

        // Remove from settings
        callback.itemListener.fragment.muteStore.removeSetting(callback.chatRoom.getUserId(),
                "group_chat");
        // Remove all media files
        groupStore.clearGroupMedia(callback.chatRoom.getUserId());

        // Update UI
        callback.itemListener.fragment.visibleRooms.remove(callback.position);
        callback.itemListener.fragment.adapter.notifyDataSetChanged();
        // visibleRooms was trimmed by index above, and removeRoom trims allRooms by id, so both
        // lists lose the room.
        callback.itemListener.fragment.removeRoom(callback.chatRoom.getUserId());
    }
}
