/*
 * Reports that a video post was watched. The post_id from each intent is posted to the view_video
 * script, and both callbacks stop the service. As an IntentService, it handles intents one at a
 * time on a worker thread named video watch.
 */
package com.daltetec.sestyc.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;

public class WatchVideoService extends IntentService {
    UserPrefs userPrefs;

    public WatchVideoService() {
        super("video watch");
    }

    /**
     * An OutOfMemoryError thrown while the request is built or sent is caught here; it is logged
     * and the service is stopped.
     */
    private void markViewed(String postId) {
        try {
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://app.example/apis/android/jalrerix/view_video.php")
                    .addParam("post_id", postId)
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @Override
                        public void onSuccess(Context context, String response) {
                            WatchVideoService.this.stopSelf();
                        }

                        @Override
                        public void onError(Context context, VolleyError error) {
                            WatchVideoService.this.stopSelf();
                        }
                    })
                    .send();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            this.stopSelf();
        }


    }

    @Override
    protected void onHandleIntent(Intent intent) {
        userPrefs = new UserPrefs(getApplicationContext());

        // onHandleIntent can be called with a null intent when the system restarts the service, so
        // a request is sent only when the intent is not null.
        if(intent != null)
        {
            // A missing post_id extra is passed on as null to the request.
            String postId = intent.getStringExtra("post_id");
            markViewed(postId);
        }

    }
}
