package app.chat;

import android.content.Context;

import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import app.messaging.ChatMessageDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes the temporary-messages reply to the dispatcher. Only when it reports changes are the list
 * and the host refreshed on the UI thread.
 */
class TemporaryMessagesCallback implements JsonRequestBuilder.ResponseListener {
    final PrivateChatFragment parent;

    TemporaryMessagesCallback(PrivateChatFragment parent) {
        this.parent = parent;
    }

    private void refreshRooms() {
        parent.refresh();
        parent.hostListener.onGroupsChanged();
    }

    @Override
    public void onSuccess(Context appContext, String response) {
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
    }

    @Override
    public void onError(Context appContext, VolleyError error) {
    }
}
