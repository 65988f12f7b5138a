/*
 * Fetches the backend's current app version with two pairs of announcement titles and messages,
 * and stores them locally. startUpdateCheck enqueues an empty Intent. onHandleWork builds a POST
 * carrying the user id and login key. handleVersionResponse parses five fields from the reply and
 * hands them to the announcement store. Both the success and error paths end with stopSelf.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.AnnouncementStore;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class GetUpdateInfoService extends JobIntentService
{
    /**
     * Created lazily on the first work item and reused by later ones handled by the same instance.
     */
    com.android.volley.RequestQueue requestQueue;

    private static void enqueueIntent(Context context, Intent intent)
    {
        JobIntentService.enqueueWork(context, GetUpdateInfoService.class, /* jobId */ 12, intent);
    }

    private void handleVersionResponse(AnnouncementStore store, String response)
    {
        try
        {
            // Every field is read before saveAnnouncement runs, so a single missing or mistyped
            // field throws JSONException and nothing is stored.
            JSONObject jsonObject = new JSONObject(response);

            int currentVersion = jsonObject.getInt("current_version");
            String titleEng = jsonObject.getString("title_eng");
            String messageEng = jsonObject.getString("message_eng");
            String titleInd = jsonObject.getString("title_ind");
            String messageInd = jsonObject.getString("message_ind");

            store.saveAnnouncement(currentVersion, titleEng, messageEng, titleInd, messageInd);
        }
        catch (JSONException e)
        {e.printStackTrace();}

        // Runs after the catch, so the service stops whether or not parsing succeeded.
        stopSelf();
    }

    private void onVersionError(VolleyError error)
    {
        stopSelf();
    }

    public static void startUpdateCheck(Context context)
    {
        // Any NullPointerException raised while building or enqueuing the Intent is printed and
        // swallowed, so the caller never sees it.
        try
        {
            Intent versionIntent = new Intent(context, GetUpdateInfoService.class);
            enqueueIntent(context, versionIntent);
        }
        catch (NullPointerException e)
        {e.printStackTrace();}
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        // Both helpers are created for each work item. The request's getParams reads userPrefs
        // when Volley builds the body.
        UserPrefs userPrefs = new UserPrefs(getApplicationContext());
        AnnouncementStore announcementStore = new AnnouncementStore(getApplicationContext());

        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        Request<String> request = new StringRequest(Request.Method.POST, "https://backend.example/app/get_current_app_version.php", response -> handleVersionResponse(announcementStore, response), error -> onVersionError(error))
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", userPrefs.getUserId());
                params.put("session_key", userPrefs.getLoginKey());
                params.put("user_id", userPrefs.getUserId());

                return params;
            }
        };

        // One-day timeout (86,400,000 ms) and no automatic retries, so a failure goes straight to
        // onVersionError.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(1000*60*60*24, 0, 1));
        requestQueue.add(request);
    }
}
