/*
 * Fetches the following list of the user in UserPrefs from the server and stores it locally.
 * startFetching queues the work; onHandleWork creates the session and chat stores, then adds a
 * POST to the Volley queue and returns, and the response arrives later through Volley's listeners.
 * Each entry of the JSON array reply becomes a FollowingList saved through ChatDatabaseHelper and
 * a "following" flag in shared preferences. An error or unparseable reply saves nothing and only
 * stops the service.
 */
package com.daltetec.sestyc.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.util.HttpRequest;
import com.daltetec.sestyc.Objects.FollowingList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFollowingListService extends JobIntentService {


    ChatDatabaseHelper chatStore;
    UserPrefs sessionStore;
    final ArrayList<FollowingList> followingList = new ArrayList<>();


    RequestQueue requestQueue;



    /**
     * JobIntentService needs one fixed job id per service class, here 11.
     */
    private static void enqueueFetch(Context context, Intent workIntent) {
        enqueueWork(context, FetchFollowingListService.class, 11, workIntent);
    }


    private void requestFollowingList() {

        if (requestQueue == null) {
            requestQueue = HttpRequest.obtainQueue(this);
        }


        String url = "https://service.example/service/following_list_script.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onFollowingListResponse(response),
                error -> onFollowingListError(error)) {
            // Volley calls this when it builds the request body, so sessionStore must already be
            // set, which onHandleWork does first.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", sessionStore.getUserId());
                params.put("session_key", sessionStore.getLoginKey());
                params.put("user_id", sessionStore.getUserId());


                return params;
            }
        };

        // Timeout 24*60*60*1000 = 86,400,000 ms, one day; 0 retries, so one failed attempt goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));

        requestQueue.add(request);

    }



    private void onFollowingListResponse(String s) {
        String saveFollowingList = s;
        try {
            JSONArray jsonArray = new JSONArray(saveFollowingList);

            SharedPreferences.Editor editor = AppPreferences.sharedPreferences(this).edit();
            // An empty array skips saveFollowingList; no keys are removed here, so data stored by
            // earlier fetches stays.
            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FollowingList f = new FollowingList();
                    f.setUserId(jsonObject.getString("user_id"));
                    f.setUserName(jsonObject.getString("user_name"));
                    f.setDisplayName(jsonObject.getString("name"));
                    f.setDisplayPicture(jsonObject.getString("display_picture"));
                    followingList.add(f);
                    // For example, user id "42" sets key "following42" to "following".
                    editor.putString("following" + jsonObject.getString("user_id"), "following");
                }


                // Reached only if every entry had all four fields, since getString throws on a
                // missing one.
                chatStore.saveFollowingList(followingList);
            }

            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        stopSelf();


    }

    private void onFollowingListError(VolleyError error) {
        stopSelf();

    }



    public static void startFetching(Context c) {


        // A NullPointerException from building or queuing the Intent, such as with a null context,
        // is logged and nothing is queued.
        try {
            Intent workIntent = new Intent(c, FetchFollowingListService.class);
            enqueueFetch(c, workIntent);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }




    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {
        sessionStore = new UserPrefs(getApplicationContext());
        chatStore = new ChatDatabaseHelper(this);

        requestFollowingList();

    }

}
