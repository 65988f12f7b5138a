package app.chat;

import android.content.Context;

import app.messaging.ChatMessageDispatcher;
import app.messaging.GroupChatSync;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves temporary messages through GroupChatSync and refreshes the fragment on the UI thread when
 * anything changed. It then always checks group invitations.
 * Built for a PrivateChatFragment, it passes the reply to ChatMessageDispatcher instead, and only
 * when that reports changes are the list and the host refreshed on the UI thread.
 */
class TemporaryMessagesCallback implements JsonRequestBuilder.ResponseListener {
    final GroupChatFragment fragment;
    final PrivateChatFragment parent;

    TemporaryMessagesCallback(GroupChatFragment fragment) {
        this.fragment = fragment;
        this.parent = null;
    }

    TemporaryMessagesCallback(PrivateChatFragment parent) {
        this.fragment = null;
        this.parent = parent;
    }

    private void refreshRooms() {
        parent.refresh();
        parent.hostListener.onGroupsChanged();
    }

    private void refreshAfterSync() {
        fragment.refreshOnResume();
        fragment.listener.onGroupsChanged();
    }

    @Override
    public void onSuccess(Context context, String response) {
        if (parent != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean messageChanges = ChatMessageDispatcher.handleIncomingMessages(parent.getContext(), jsonObject);

                // Skipped when detached. Errors are ignored; the next onResume fetches again.
                if (messageChanges && parent.getActivity() != null) {
                    parent.getActivity().runOnUiThread(() -> refreshRooms());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isDataChanged = GroupChatSync.processMessages(
                    fragment.getContext(), jsonObject
            );

            // Skipped when the fragment is detached, but the invitation check still runs.
            if (isDataChanged && fragment.getActivity() != null) {
                // Refresh UI
                fragment.getActivity().runOnUiThread(
                        TemporaryMessagesCallback.this::refreshAfterSync
                );

            }

            // Runs even when nothing changed. It is skipped only when the response fails to parse
            // as JSON.
            fragment.checkGroupInvitations();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {

    }
}
