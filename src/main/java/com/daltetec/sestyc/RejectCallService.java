/*
 * Sends a call rejection to the server in the background. onHandleIntent reads the caller id from
 * the caller_id extra, and sendRejection POSTs it together with this user's id from
 * SessionManager. Each rejection builds its own Volley queue, and either listener stops that queue
 * once its single request ends.
 */
package com.daltetec.sestyc;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class RejectCallService extends IntentService {

    final SessionManager sessionManager = new SessionManager(this);

    public RejectCallService() {
        super("Reject call service");
    }

    private void sendRejection(final String userId) {
        String url = "https://social.example/app/calling_reject_script.php";

        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest notificationRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("calling progress", "rejecting call");
                        // The queue serves only this one request, so it is stopped on success and
                        // on error alike to release its threads.
                        requestQueue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                if (error.getMessage() != null) {
                    String string = error.getMessage();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                // The caller id is sent as user_id and the local user as recipient_id.
                params.put("recipient_id", sessionManager.getUserId());
                return params;
            }
        };
        // One attempt with a 60,000 ms (60-second) timeout and no retries.
        notificationRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                0,
                1f));
        requestQueue.add(notificationRequest);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendRejection(intent.getStringExtra("caller_id"));
    }
}
