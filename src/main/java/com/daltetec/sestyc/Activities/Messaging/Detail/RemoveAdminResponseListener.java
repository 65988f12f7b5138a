package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.content.Context;
import android.widget.Toast;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.GroupMember;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On result 1, sets the member with the sent id to "member". Any other result or a network
 * error shows the failure toast. Malformed JSON is only logged.
 */
class RemoveAdminResponseListener implements JsonRequestBuilder.ResponseListener {
    final MemberOptionsListener listener;
    final String memberId;

    RemoveAdminResponseListener(MemberOptionsListener listener, String memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }

    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int successResult = 1;

            if (jsonObject.getInt("result") == successResult) {
                // Looked up by id, since rows may have moved since the sheet was opened.
                for (GroupMember member : listener.activity.members) {
                    if (memberId.equals(member.getUserId())) member.setMemberStatus("member");
                }
                // "member" is neither "owner" nor "admin", so the re-sort moves this row into the
                // last block.
                listener.activity.sortMembers(listener.activity.members);

                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Admin has been removed", Toast.LENGTH_LONG).show();
            } else {
                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Failed to remove admin", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast2.makeToast(listener.activity.getApplicationContext(), "Failed to remove admin", Toast.LENGTH_LONG).show();
    }
}
