/*
 * Handles the server's answer to a kick request and updates the group screen the request came
 * from. It reaches the activity, its member list, its adapter, the group name and the user session
 * through the KickMemberDialogListener it was built with. It reads the kicked member's id and name
 * from that listener too. The list it edits is the same list object the activity's adapter shows,
 * so changes here appear once the adapter is notified.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.messaging.GroupNoteSender;
import app.util.CustomToast;
import app.util.JsonRequestBuilder;
import app.util.LocaleUtils;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Objects.GroupMember;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * On result 1, removes the kicked member's row, shows a toast and posts a note to the
 * group. Any other result or a network error shows the "unstable connection" toast. Malformed JSON
 * is only logged, with no toast.
 */
class KickMemberResponseListener implements JsonRequestBuilder.ResponseListener {
    /**
     * Source of the member's id and name and, through its MemberOptionsListener, of the activity.
     */
    final KickMemberDialogListener dialogListener;

    KickMemberResponseListener(KickMemberDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt("result") == 1) {
                // The row is looked up by the kicked member's id, as is the server-side removal,
                // since the list may have changed since the sheet was opened.
                ArrayList<GroupMember> members = dialogListener.listener.activity.members;
                // Only the first row whose user id matches is removed. If no row matches, for
                // instance because a refresh already dropped it, the list stays as it is and only
                // the toast and the note follow.
                for (int i = 0; i < members.size(); i++) {
                    if (dialogListener.memberId.equals(members.get(i).getUserId())) {
                        members.remove(i);
                        // The removal notice is sent before the break, while i still holds the
                        // index of the removed row.
                        dialogListener.listener.activity.groupAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
                // A full refresh follows the item notice, so every row is bound again after the
                // removal.
                dialogListener.listener.activity.groupAdapter.notifyDataSetChanged();

                // The text is toast_kicked_from_group, a space, the member's name, a space, the
                // "from" string, a space, and the group name currently shown in the activity's
                // title.
                CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                        .setMessage(dialogListener.listener.activity.getString(R.string.toast_kicked_from_group) + " " + dialogListener.memberName + " " + dialogListener.listener.activity.getString(R.string.from) + " " + dialogListener.listener.activity.groupNameText.getText().toString())
                        .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_success))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();

                // Send note
                String chatNote = "";
                // The note's language follows the locale check. Indonesian puts "mengeluarkan"
                // between the current user's display name and the kicked member's name; any other
                // locale puts "remove" there.
                if (LocaleUtils.isIndonesian(dialogListener.listener.activity.getApplicationContext())) {
                    chatNote = dialogListener.listener.activity.userSession.getDisplayName() + " mengeluarkan " + dialogListener.memberName;
                } else {
                    chatNote = dialogListener.listener.activity.userSession.getDisplayName() + " remove " + dialogListener.memberName;
                }
                // A group note is posted only after a kick the server confirmed with result 1.
                GroupNoteSender.sendNote(dialogListener.listener.activity.getApplicationContext(), dialogListener.listener.activity.groupId, chatNote);

            } else {
                // A result other than 1 shows the same failure toast as a network error.
                CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                        .setMessage(dialogListener.listener.activity.getString(R.string.unstable_connection))
                        .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                .setMessage(dialogListener.listener.activity.getString(R.string.unstable_connection))
                .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_SHORT)
                .show();
    }
}
