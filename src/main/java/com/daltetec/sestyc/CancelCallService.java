package com.daltetec.sestyc;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The caller hung up before an answer: tells the server, which passes a "cancelCall" push (with
 * this user as callerId) to the user id in the "recipient_id" extra, so its ringing screen ends.
 */
public class CancelCallService extends IntentService {

	final SessionManager session = new SessionManager(CancelCallService.this);

	public CancelCallService() {
		super("cancel call service");
	}

	private void cancelCall(String recipientId) {
		final RequestQueue queue = Volley.newRequestQueue(CancelCallService.this);
		StringRequest sr = new StringRequest(Request.Method.POST, "https://messenger.example/api/calling_cancel_script.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("calling progress", "canceling call");
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				if (error.getMessage() != null) {
					Log.e("calling progress", error.getMessage());
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				// user_id is the caller (this user) and recipient_id the one being rung.
				params.put("user_id", session.getUserId());
				params.put("recipient_id", recipientId);
				return params;
			}
		};

		// Sent at most once, like the call request itself.
		sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
		queue.add(sr);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		cancelCall(intent.getStringExtra("recipient_id"));
	}
}
