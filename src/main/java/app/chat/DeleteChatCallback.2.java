package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import app.messaging.PrivateChatManager;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ChatRoom;

/**
 * Applies a deletion the server accepted. An error reply leaves local data unchanged.
 */
class DeleteChatCallback implements JsonRequestBuilder.ResponseListener {
    final DeleteConfirmListener confirmListener;

    DeleteChatCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Clears the mute setting and stored messages first. It then removes the row from rooms at the
     * saved position and from allRooms by user ID.
     */
    private void deleteRoom(ChatRoom room, int position) {
        PrivateChatManager pcm = new PrivateChatManager(confirmListener.parent.fragment.getContext(), room.getUserId());
        confirmListener.parent.fragment.muteManager.removeSetting(room.getUserId(), "private_chat");
        pcm.clearChat(room.getUserId());
        confirmListener.parent.fragment.rooms.remove(position);
        confirmListener.parent.fragment.adapter.notifyDataSetChanged();
        confirmListener.parent.fragment.removeRoom(room.getUserId());
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSuccess(Context appContext, String response) {
        // When detached, the local cleanup is skipped.
        if (confirmListener.parent.fragment.getActivity() == null) return;
        try {
            confirmListener.parent.fragment.getActivity().runOnUiThread(() -> deleteRoom(confirmListener.room, confirmListener.position));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context appContext, VolleyError error) {

    }
}
