/*
 * Single-use builder for a signed POST request on one shared Volley queue. The constructor fills
 * the parameter map with the stored user id under several keys, the login key, a timestamp and a
 * signature. Callers then chain setUrl, optional addParam and setListener, and end with send. The
 * first response or error goes to the listener once, after which release clears every field so
 * that later callbacks do nothing.
 */
package app.util;

import android.content.Context;

import app.session.KeyGenerator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    /**
     * Null after release or when constructed with null; both callbacks return early in that case.
     */
    private Context context;
    private String url;

    /**
     * getParams in send returns this map itself, not a copy.
     */
    private Map<String, String> params;

    private ResponseListener listener;

    /**
     * One queue for the whole process, created lazily by obtainQueue.
     */
    private static RequestQueue sharedRequestQueue;

    private RequestQueue requestQueue;
    private StringRequest volleyRequest;

    /**
     * Set by release, so at most one callback is delivered.
     */
    private boolean finished = false;

    public interface ResponseListener {

        void onSuccess(Context context, String response);
        void onError(Context context, VolleyError error);

    }

    public HttpRequest(Context appContext) {

        params = new HashMap<>();

        try {

            this.context = appContext;

            // With a null context the map stays empty and requestQueue stays null, so send hits
            // its catch block and returns without calling the listener.
            if (context == null) return;

            requestQueue = obtainQueue(appContext);

            UserPrefs userPrefs = new UserPrefs(context);

            String userId = userPrefs.getUserId();
            String userName = userPrefs.getUserName();
            String loginKey = userPrefs.getLoginKey();

            // user_id and my_user_id carry the same id as key_owner; the signature covers the
            // timestamp, user name and id.
            params.put("key_owner", userId);
            params.put("session_key", loginKey);

            //Signature Builder
            String timestampString = KeyGenerator.currentTimestamp();
            String signatureString = KeyGenerator.buildHashKey(timestampString, userName, userId);

            params.put("user_id", userId);
            params.put("my_user_id", userId);
            params.put("signature", signatureString);
            params.put("time_stamp", timestampString);

        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

    }

    /**
     * Drops all references after the single delivery, so the context, listener and request can be
     * collected; finished blocks any second delivery.
     */
    private void release() {

        finished = true;

        this.context = null;
        this.listener = null;
        this.params = null;
        this.requestQueue = null;
        this.volleyRequest = null;

    }

    public static HttpRequest create(Context appContext) {
        return new HttpRequest(appContext);
    }

    /** The app's one shared Volley queue, made on first use and never stopped. */
    public static synchronized RequestQueue obtainQueue(Context appContext) {
        // Synchronized so that two first callers cannot create two queues; the application context
        // keeps the queue from holding an activity.
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    private void onSuccess(String response) {

        // Together these checks limit delivery to once, because release nulls context and sets
        // finished.
        if (context == null) return;
        if (finished) return;

        if (listener != null) {
            listener.onSuccess(context, response);
        }

        release();

    }

    private void onError(VolleyError error) {

        if (context == null) return;
        if (finished) return;

        if (listener != null) {
            listener.onError(context, error);
        }

        release();

    }

    public void send() {

        // Without setUrl nothing is sent and the listener is never called.
        if (url == null) return;

        try {

            volleyRequest = new StringRequest(Request.Method.POST, url, response -> onSuccess(response), error -> onError(error)) {

                @Override
                protected Map<String, String> getParams() {

                    return params;

                }

            };

            // Timeout of 86,400,000 ms (one day) with zero retries.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(
                    24*60*60*1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(volleyRequest);

        } catch (OutOfMemoryError | NullPointerException error) {

            error.printStackTrace();

            if (context == null) return;

            // On this path the listener gets a null VolleyError, so onError implementations must
            // handle null.
            if (listener != null) {
                listener.onError(context, null);
            }

            release();

        }

    }

    public HttpRequest setListener(ResponseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces any default the constructor set under the same key; for example,
     * addParam("user_id", other) replaces the stored id.
     */
    public HttpRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

}
