/*
 * Handles the server reply to a block request that BlockUserDialogListener started. It reaches the
 * activity, the user id, the user name and the chat manager through that listener. Only a reply
 * with result 1 counts as a block: it removes the local private-chat setting for that user, clears
 * the chat with them and shows a success toast that names the user. A different result, malformed
 * JSON and a network error each show the same failure toast.
 */
package com.daltetec.sestyc.Activities.Messaging.Detail;

import android.content.Context;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.CustomToast;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class BlockUserResponseListener implements JsonRequestBuilder.ResponseListener {
    final BlockUserDialogListener dialogListener;

    BlockUserResponseListener(BlockUserDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            // A reply without an integer "result" throws here and lands in the catch branch, so
            // the user sees it as a failed block.
            if (jsonObject.getInt("result") == 1) {
                // The cleanup runs in order: first the user's "private_chat" setting in the
                // activity's chat store is removed, then the chat manager clears the stored chat
                // for the same id.
                dialogListener.listener.activity.chatStore.removeSetting(dialogListener.userId, "private_chat");
                dialogListener.chatManager.clearChat(dialogListener.userId);

                // Passing 0 and 0 turns off the enter and exit animations for the next activity
                // transition. This listener does not start or finish an activity itself.
                dialogListener.listener.activity.overridePendingTransition(0, 0);
                // The message is the first success string, a space, the user name, a period and a
                // space, then the second success string. It uses the success background and font
                // colors.
                CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                        .setMessage(dialogListener.listener.activity.getString(R.string.toast_blocked_user_success_1) + " " + dialogListener.userName + ". " + dialogListener.listener.activity.getString(R.string.toast_blocked_user_success_2))
                        .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_success))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();

            } else {
                // The failure text is the failed_to_block string, a space and the user name. The
                // same text and failure colors are used in the catch branch and in onError below.
                CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                        .setMessage(dialogListener.listener.activity.getString(R.string.failed_to_block) + " " + dialogListener.userName)
                        .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            }

        } catch (JSONException e) {
            // Malformed JSON is logged and is also shown to the user as a failed block. The kick
            // and admin listeners only log it.
            e.printStackTrace();
            CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                    .setMessage(dialogListener.listener.activity.getString(R.string.failed_to_block) + " " + dialogListener.userName)
                    .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                    .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        // A network error never reaches the local cleanup, so the private-chat setting and the
        // stored chat are left as they were.
        CustomToast.make(dialogListener.listener.activity.getApplicationContext())
                .setMessage(dialogListener.listener.activity.getString(R.string.failed_to_block) + " " + dialogListener.userName)
                .setBackgroundColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(dialogListener.listener.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_SHORT)
                .show();
    }
}
