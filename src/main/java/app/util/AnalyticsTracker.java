/*
 * Sends a one-off POST of a name/value analytics event on the app's shared Volley queue, signed
 * with a hash of a timestamp and the stored user name and id. The response and error handlers are
 * empty, so the outcome is ignored.
 */
package app.util;

import android.content.Context;

import app.session.KeyGenerator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    public static void sendAnalytics(Context context, String name, String value) {

        UserPrefs userPrefs = new UserPrefs(context);

        String userId = userPrefs.getUserId();
        String userName = userPrefs.getUserName();

        String timestamp = KeyGenerator.currentTimestamp();
        // Timestamp and signature are computed once at call time, so the request carries a
        // matching pair whenever Volley builds its body.
        String signature = KeyGenerator.buildHashKey(timestamp, userName, userId);

        RequestQueue requestQueue = HttpRequest.obtainQueue(context);

        String url = "https://app-host.example/app/user_analytic.php";

        StringRequest volleyRequest = new StringRequest(Request.Method.POST, url,
                AnalyticsTracker::onAnalyticsResponse,
                AnalyticsTracker::onAnalyticsError) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // user_id is the id read at call time, the same one the signature used.
                // The two must match.
                params.put("user_id", userId);
                params.put("signature", signature);
                params.put("time_stamp", timestamp);
                params.put("name", name);
                params.put("value", value);

                return params;

            }

        };

        // Timeout is 24*60*60*1000 = 86,400,000 ms, one day, with 0 retries, so the event is sent
        // once and waits up to a day.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                24*60*60*1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(volleyRequest);

    }


    /**
     * Empty handlers: neither a response nor an error is inspected.
     */
    private static void onAnalyticsResponse(String response) {

    }

    private static void onAnalyticsError(VolleyError error) {

    }

}
