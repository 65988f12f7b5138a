/*
 * Handles the reply to a say-hi request for one viewer. A reply whose status is 1 shows a short
 * success toast built from the activity's localised greeting text. A reply that cannot be read
 * shows a long failure toast, and so does any network error. Any other status shows nothing.
 */
package com.daltetec.sestyc.Activities.LiveStream;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.util.CustomToast;
import app.util.JsonRequestBuilder;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONException;
import org.json.JSONObject;

class SayHiCallback implements JsonRequestBuilder.ResponseListener {
    /**
     * The activity is used only for its application context, its strings and getSayHiMessage;
     * userName is the greeted viewer.
     */
    final LiveStreamBroadcastActivity activity;
    final String userName;
    SayHiCallback(LiveStreamBroadcastActivity activity, String userName) {
        this.activity = activity;
        this.userName = userName;
    }

    @Override
    public void onSuccess(Context context, String response) {

        try {
            JSONObject mainObject = new JSONObject(response);
            int status = mainObject.getInt("status");

            if (status == 1) {
                CustomToast

                        .make(activity.getApplicationContext())

                        .setMessage(activity.getSayHiMessage(userName))

                        .setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_success))
                        .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_success))

                        .withDuration(Toast.LENGTH_SHORT)
                        .withGravity(Gravity.BOTTOM)
                        .setPaddingBottom(100)
                        .show();
            }


        } catch (JSONException e) {
            // getInt throws JSONException for text that is not a JSON object and for a missing or
            // non-integer status, so each of these cases ends here.
            e.printStackTrace();

            CustomToast

                    .make(activity.getApplicationContext())

                    .setMessage(activity.getString(R.string.live_stream_failed_say_hi))

                    .setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_failed))
                    .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_failed))

                    .withDuration(Toast.LENGTH_LONG)
                    .withGravity(Gravity.BOTTOM)
                    .setPaddingBottom(100)

                    .show();
        }
    }


    /**
     * A failed request shows the same failure toast as an unreadable reply.
     */
    @Override
    public void onError(Context context, VolleyError error) {

        CustomToast

                .make(activity.getApplicationContext())

                .setMessage(activity.getString(R.string.live_stream_failed_say_hi))

                .setBackgroundColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_background_failed))
                .setTextColor(ContextCompat.getColor(activity.getApplicationContext(), R.color.custom_toast_font_failed))

                .withDuration(Toast.LENGTH_LONG)
                .withGravity(Gravity.BOTTOM)
                .setPaddingBottom(100)

                .show();
    }
}
