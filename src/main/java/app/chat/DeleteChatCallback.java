/*
 * Reacts to the reply of a chat deletion request in one of two modes, fixed by which constructor
 * ran. The four-argument form records which group room and list row to drop, while the
 * one-argument form keeps only the confirm listener and leaves the room fields null with position
 * -1. onSuccess tests confirmListener first, so that null check is what separates the modes. Both
 * paths skip work when the fragment has no activity, and run the local cleanup on the UI thread
 * because it edits lists behind an adapter.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ChatRoom;

/**
 * The body of a success response is not read; any success hands local cleanup to
 * DeleteChatRunnable on the UI thread. On error the room stays in place.
 * Built from a DeleteConfirmListener, it applies a private-chat deletion the server accepted
 * instead.
 */
class DeleteChatCallback implements JsonRequestBuilder.ResponseListener {
    final GroupChatItemListener itemListener;
    final String conversationId;
    final ChatRoom chatRoom;
    /**
     * Index into the fragment's visible list when the delete was chosen; -1 in the
     * confirm-listener mode.
     */
    final int position;
    final DeleteConfirmListener confirmListener;

    DeleteChatCallback(
            GroupChatItemListener itemListener, String conversationId, ChatRoom chatRoom, int position) {
        this.itemListener = itemListener;
        this.conversationId = conversationId;
        this.chatRoom = chatRoom;
        this.position = position;
        this.confirmListener = null;
    }

    /**
     * Confirm mode: every group-room field is left empty, and onSuccess returns before
     * DeleteChatRunnable could read them.
     */
    DeleteChatCallback(DeleteConfirmListener confirmListener) {
        this.itemListener = null;
        this.conversationId = null;
        this.chatRoom = null;
        this.position = -1;
        this.confirmListener = confirmListener;
    }

    /**
     * Clears the private chat locally in this order: mute setting, stored chat through
     * PrivateChatManager, the row at position, the adapter refresh, then removeRoom by user id.
     * The position must still be the room's index in rooms, or another row is removed.
     */
    private void deleteRoom(ChatRoom room, int position) {
        PrivateChatManager pcm = new PrivateChatManager(confirmListener.parent.fragment.getContext(), room.getUserId());
        confirmListener.parent.fragment.muteManager.removeSetting(room.getUserId(), "private_chat");
        pcm.clearChat(room.getUserId());
        confirmListener.parent.fragment.rooms.remove(position);
        confirmListener.parent.fragment.adapter.notifyDataSetChanged();
        confirmListener.parent.fragment.removeRoom(room.getUserId());
    }


    @SuppressLint({"NotifyDataSetChanged"})
    @Override
    public void onSuccess(Context context, String response) {
        if (confirmListener != null) {
            // A detached fragment has no activity to post to, so the reply is dropped.
            if (confirmListener.parent.fragment.getActivity() == null) return;
            try {
                confirmListener.parent.fragment.getActivity().runOnUiThread(() -> deleteRoom(confirmListener.room, confirmListener.position));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (itemListener.fragment.getActivity() != null) {
                // The runnable reads this callback's room fields, so this path needs the
                // group-mode constructor.
                itemListener.fragment.getActivity().runOnUiThread(new DeleteChatRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
    }
}
