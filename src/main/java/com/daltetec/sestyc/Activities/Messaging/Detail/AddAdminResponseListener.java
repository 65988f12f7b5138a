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
 * On result 1, marks the member with the sent id as "admin". Any other result or a network
 * error shows "Can't add admin". Malformed JSON is only logged.
 */
class AddAdminResponseListener implements JsonRequestBuilder.ResponseListener {
    final MemberOptionsListener listener;
    final String memberId;

    AddAdminResponseListener(MemberOptionsListener listener, String memberId) {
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
                    if (memberId.equals(member.getUserId())) member.setMemberStatus("admin");
                }
                // Re-sort so the new admin moves into the admin block, since sortMembers groups
                // rows by status.
                listener.activity.sortMembers(listener.activity.members);

                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Admin has been added", Toast.LENGTH_LONG).show();

            } else {
                CustomToast2.makeToast(listener.activity.getApplicationContext(), "Can't add admin", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast2.makeToast(listener.activity.getApplicationContext(), "Can't add admin", Toast.LENGTH_LONG).show();

    }
}
