/*
 * Background IntentService that asks the server to start a call. onHandleIntent reads the
 * recipient id and call type from the intent, and placeCall posts them together with the session
 * user's id, name and picture. Each call builds its own Volley queue and stops it after the single
 * response or error.
 */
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

public class InitiateCallService extends IntentService {

	final SessionManager session = new SessionManager(InitiateCallService.this);

	public InitiateCallService() {
		super("initiate call service");
	}

	/**
	 * onHandleIntent returns as soon as the request is queued; Volley performs it on its own
	 * threads and runs the listeners later.
	 */
	private void placeCall(String userId, String callType) {
		final RequestQueue queue = Volley.newRequestQueue(InitiateCallService.this);
		StringRequest sr = new StringRequest(Request.Method.POST, "https://messenger.example/api/calling_script.php", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("calling progress", "initiating call");
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				queue.stop();
				if (error.getMessage() != null) {
					String message = error.getMessage();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();

				params.put("user_id", session.getUserId());
				params.put("display_name", session.getDisplayName());
				params.put("display_picture", session.getDisplayPicture());
				params.put("recipient_id", userId);
				params.put("call_type", callType);
				return params;
			}
		};

		// Allows 60 seconds for the server to answer, with zero retries and a backoff multiplier
		// of 1, so a timed-out call request is never sent twice.
		sr.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
		queue.add(sr);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		String targetId = intent.getStringExtra("recipient_id");
		String callType = intent.getStringExtra("call_type");

		placeCall(targetId, callType);
	}
}
