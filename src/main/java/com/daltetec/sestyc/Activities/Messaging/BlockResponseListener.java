/*
 * Reads the server's reply to a block request and updates the private chat screen through its
 * owner's activity and chat manager. A JSON result of 1 removes the chat's private_chat setting,
 * clears its messages and shows a success toast naming the user. Any other result, an unparsable
 * body or a network error shows the same failure toast instead.
 */
package com.daltetec.sestyc.Activities.Messaging;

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

    /**
     * Gives access to the chat activity and the chat manager that the block request was made for.
     */
    private final BlockConfirmListener owner;

    BlockResponseListener(BlockConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Context context, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws JSONException when result is missing or cannot be read as a number,
            // which lands in the catch below.
            int result = jsonObject.getInt("result");

            if (result == 1) {
                // Local cleanup runs only after the server confirms: the stored setting is removed
                // first, then the chat's messages.
                owner.activity.roomStorage.removeSetting(owner.activity.userId, "private_chat");
                owner.chatManager.clearChat(owner.activity.userId);
                // Zero for both animation ids asks for no transition animation on the activity's
                // next change.
                owner.activity.overridePendingTransition(0, 0);

                // The message is two string resources around the name: part one, a space, the
                // display name, a period and a space, then part two.
                CustomToast.make(owner.activity.getApplicationContext())
                        .setMessage(owner.activity.getString(R.string.toast_blocked_user_success_1) + " " + owner.activity.displayName + ". " + owner.activity.getString(R.string.toast_blocked_user_success_2))
                        .setBackgroundColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_font_success))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            }

            else {
                // Any result other than 1, such as 0, is treated as a refused block and leaves
                // local data unchanged.
                CustomToast.make(owner.activity.getApplicationContext())
                        .setMessage(owner.activity.getString(R.string.failed_to_block) + " " + owner.activity.displayName)
                        .setBackgroundColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                        .setTextColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                        .withDuration(Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (JSONException e) {
            // A malformed body also counts as failure, and nothing local is removed.
            e.printStackTrace();
            CustomToast.make(owner.activity.getApplicationContext())
                    .setMessage(owner.activity.getString(R.string.failed_to_block) + " " + owner.activity.displayName)
                    .setBackgroundColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                    .setTextColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                    .withDuration(Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onError(Context context, VolleyError error) {
        CustomToast.make(owner.activity.getApplicationContext())
                .setMessage(owner.activity.getString(R.string.failed_to_block) + " " + owner.activity.displayName)
                .setBackgroundColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(owner.activity.getApplicationContext(), R.color.custom_toast_font_failed))
                .withDuration(Toast.LENGTH_SHORT)
                .show();
    }

}
