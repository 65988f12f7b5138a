/*
 * Handles the server reply to a block request. Only a JSON reply whose "result" is 1 counts as
 * success: the mute entry and the local chat for that user are dropped, the detail screen closes
 * without animation and a success toast names the user. Any other result, a reply that is not JSON
 * or has no integer "result", and a network error all show the same failure toast.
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

class BlockResponseListener implements JsonRequestBuilder.ResponseListener {

    final BlockConfirmListener listener;

    BlockResponseListener(BlockConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject object = new JSONObject(response);
            // getInt throws JSONException when "result" is missing or not a number, which sends
            // control to the catch below and its failure toast.
            int status = object.getInt("result");

            if(status == 1){
                // Local cleanup runs before finish, so the mute entry and the chat held by
                // PrivateChatManager for this user are already removed when the previous screen
                // comes back.
                listener.activity.muteSettings.removeSetting(listener.activity.userId, "private_chat");
                listener.manager.clearChat(listener.activity.userId);

                listener.activity.finish();
                // Zero for both animation resources closes the screen with no transition.
                listener.activity.overridePendingTransition(0,0);

                // Built on the application context rather than the finishing activity. The message
                // is two string resources with the display name between them, for example first
                // part, then the name, then ". " and the second part.
                CustomToast.make(listener.activity.getApplicationContext())
                        .setMessage(listener.activity.getString(R.string.toast_blocked_user_success_1) + " " + listener.activity.displayName + ". " + listener.activity.getString(R.string.toast_blocked_user_success_2))
                        .setBackgroundColor(ContextCompat.getColor(listener.activity.getApplicationContext(), R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(listener.activity.getApplicationContext(),R.color.custom_toast_font_success))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            } else {
                // A reply that parses but carries any result other than 1, such as 0, is treated
                // as a refused block.
                CustomToast.make(listener.activity.getApplicationContext())
                        .setMessage(listener.activity.getString(R.string.failed_to_block) + " " + listener.activity.displayName)
                        .setBackgroundColor(ContextCompat.getColor(listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(listener.activity.getApplicationContext(),R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();

            CustomToast.make(listener.activity.getApplicationContext())
                    .setMessage(listener.activity.getString(R.string.failed_to_block) + " " + listener.activity.displayName)
                    .setBackgroundColor(ContextCompat.getColor(listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                    .setTextColor(ContextCompat.getColor(listener.activity.getApplicationContext(),R.color.custom_toast_font_failed))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        // Transport and HTTP failures reported by Volley get the same failure toast as a refused
        // block; the error itself is not inspected.
        CustomToast.make(listener.activity.getApplicationContext())
                .setMessage(listener.activity.getString(R.string.failed_to_block) + " " + listener.activity.displayName)
                .setBackgroundColor(ContextCompat.getColor(listener.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(listener.activity.getApplicationContext(),R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_SHORT)
                .show();
    }
}
