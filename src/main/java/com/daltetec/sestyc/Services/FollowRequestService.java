/*
 * Sends a follow-request confirm or delete call to the backend as queued background work.
 * startFollowTask packs the other user's id and a task code into an Intent and enqueues it.
 * onHandleWork loads the session, resets the retry counter and picks the confirm or delete sender.
 * Each sender POSTs through Volley and passes the reply to a success handler that stops the
 * service or an error handler that resends. Both paths share the session and retryCount fields, so
 * onHandleWork must set them before any request is built.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class FollowRequestService extends JobIntentService
{
    /**
     * Created on the first send and reused by every later request of this service instance,
     * including resends.
     */
    com.android.volley.RequestQueue requestQueue;
    UserPrefs session;
    /**
     * Counts resends for the current work item and is shared by the confirm and delete paths.
     */
    private int retryCount = 0;

    /**
     * Builds the confirm POST. getParams runs when Volley builds the body, so it reads the session
     * at send time rather than when this method is called.
     */
    private void sendConfirmRequest(String otherUserId)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this);
        }

        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/confirm_follow_request_script.php", response -> onConfirmSuccess(response), error -> onConfirmError(otherUserId, error))
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());
                params.put("my_user_id", session.getUserId());
                params.put("other_user_id", otherUserId);

                return params;
            }
        };

        // The timeout is 1000*60*60*24 = 86,400,000 ms (one day), with zero Volley retries and a
        // backoff multiplier of 1, so any resending is left to onConfirmError.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000*60*60*24, 0, 1));
        requestQueue.add(request);
    }

    private void sendDeleteRequest(String otherUserId)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(this);
        }

        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/delete_follow_request_script.php", response -> onDeleteSuccess(response), error -> onDeleteError(otherUserId, error))
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getLoginKey());
                params.put("my_user_id", session.getUserId());
                params.put("other_user_id", otherUserId);

                return params;
            }
        };

        // Same one-day timeout and no Volley retries, so resends come only from onDeleteError.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000*60*60*24, 0, 1));
        requestQueue.add(request);
    }

    private static void enqueueIntent(Context context, Intent intent)
    {
        JobIntentService.enqueueWork(context, FollowRequestService.class, /* jobId */ 12, intent);
    }

    private void onConfirmSuccess(String response)
    {
        stopSelf();
    }

    private void onConfirmError(String otherUserId, VolleyError error)
    {
        // Allows three resends after the first failure. Each resend raises retryCount 0→1, 1→2 and
        // 2→3, and the fourth failure finds 3 and stops, so at most four requests go out per work
        // item.
        if (retryCount < 3)
        {
            retryCount++;
            sendConfirmRequest(otherUserId);
        }
        else
        {
            stopSelf();
        }
    }

    private void onDeleteSuccess(String response)
    {
        stopSelf();
    }

    private void onDeleteError(String otherUserId, VolleyError error)
    {
        if (retryCount < 3)
        {
            retryCount++;
            sendDeleteRequest(otherUserId);
        }
        else
        {
            stopSelf();
        }
    }

    public static void startFollowTask(Context context, String otherUserId, int task)
    {
        // The Intent is built from the application context. TASK_TYPE 1 means confirm and any
        // other value means delete, as onHandleWork reads it.
        Intent fcmIntent = new Intent(context.getApplicationContext(), FollowRequestService.class);
        fcmIntent.putExtra("OTHER_USER_ID", otherUserId);
        fcmIntent.putExtra("TASK_TYPE", task);

        enqueueIntent(context.getApplicationContext(), fcmIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        session = new UserPrefs(getApplicationContext());
        // Reset for each work item so that failures of an earlier item do not use up this one's
        // resends.
        retryCount = 0;

        String otherUserId = intent.getStringExtra("OTHER_USER_ID");

        // If the Intent has no TASK_TYPE extra, the default of 2 applies and a delete is sent.
        int taskType = intent.getIntExtra("TASK_TYPE", 2); // 1 == confirm, anything else == delete

        if (taskType == 1)
        {
            sendConfirmRequest(otherUserId);
        }
        else
        {
            sendDeleteRequest(otherUserId);
        }
    }
}
