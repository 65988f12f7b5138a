package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.ChatRoom;

/**
 * The body of a success response is not read; any success hands local cleanup to
 * DeleteChatRunnable on the UI thread. On error the room stays in place.
 */
class DeleteChatCallback implements JsonRequestBuilder.ResponseListener {
    final GroupChatItemListener itemListener;
    final String conversationId;
    final ChatRoom chatRoom;
    final int position;

    DeleteChatCallback(
            GroupChatItemListener itemListener, String conversationId, ChatRoom chatRoom, int position) {
        this.itemListener = itemListener;
        this.conversationId = conversationId;
        this.chatRoom = chatRoom;
        this.position = position;
    }


    @SuppressLint({"NotifyDataSetChanged"})
    @Override
    public void onSuccess(Context context, String response) {
        try {
            // Skipped when the fragment is no longer attached, so the local data stays.
            if (itemListener.fragment.getActivity() != null) {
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
