/*
 * For each work item, reads the referral user name extra, loads the session and posts a referral
 * record to the server through Volley. The device id is the ANDROID_ID setting, or the session's
 * FCM id when that is null. onHandleWork fills the fields, then sendReferral copies them into
 * finals that the request reads when Volley builds its body.
 */
package com.daltetec.sestyc.Services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.sestyc.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class ProcessReferralService extends JobIntentService {
    /**
     * Written by onHandleWork before sendReferral runs; sendReferral copies these three fields
     * into finals, so its request keeps the values it saw when it was called.
     */
    private String referralUserName;
    private SessionManager session;
    private String deviceId;

    private void sendReferral() {
        // A new queue is created for every referral and stopped in both the success and error
        // callbacks, which lets its threads finish.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final SessionManager sessionForRequest = session;
        final String referralUserNameForRequest = referralUserName;
        final String deviceIdForRequest = deviceId;

        // Up to three resends after a timeout, a lost connection or a server error; the queue is
        // stopped once the request completes or fails.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/app/process_referral.php",
                response -> requestQueue.stop(),
                error -> requestQueue.stop()) {

            // Volley calls this on its own thread when it encodes the POST body; key_owner and
            // user_id both carry the session's user id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionForRequest.getUserId());
                params.put("session_key", sessionForRequest.getSessionKey());
                params.put("user_id", sessionForRequest.getUserId());
                params.put("referral_user_name", referralUserNameForRequest);
                params.put("fcm_id", sessionForRequest.getFcmId());
                params.put("device_id", deviceIdForRequest);

                return params;
            }
        };
        // Volley's default policy: 2500 ms timeout, multiplier 1.0, so each retry doubles the
        // timeout, giving 2500, 5000, 10000, then 20000 ms across the four attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldRetryServerErrors(true);
        request.setShouldRetryConnectionErrors(true);
        requestQueue.add(request);
    }

    @SuppressLint("HardwareIds")
    @Override
    protected void onHandleWork(Intent intent) {
        referralUserName = intent.getStringExtra("referral_user_name");
        session = new SessionManager(this);
        // ANDROID_ID is usually present; the FCM id fallback keeps device_id filled when it is
        // null.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = session.getFcmId();
        }

        // Returns once the request is queued, so the work can finish while Volley is still
        // sending.
        sendReferral();
    }
}
