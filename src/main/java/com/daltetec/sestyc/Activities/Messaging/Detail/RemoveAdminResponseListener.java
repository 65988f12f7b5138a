package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.content.Context;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On result 1, sets the member at the stored position to "member". Any other result or a network
 * error shows the failure toast. Malformed JSON is only logged.
 */
class RemoveAdminResponseListener implements JsonRequestBuilder.ResponseListener {
    final MemberOptionsListener listener;

    RemoveAdminResponseListener(MemberOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int successResult = 1;

            if (jsonObject.getInt("result") == successResult) {
                listener.activity.members.get(listener.position).setMemberStatus("member");
                // "member" is neither "owner" nor "admin", so the re-sort moves this row into the
                // last block.
                listener.activity.sortMembers(listener.activity.members);

                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Admin has been removed", 1).show();
            } else {
                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Failed to remove admin", 1).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast2.makeToast(listener.activity.getApplicationContext(), "Failed to remove admin", 1).show();
    }
}
