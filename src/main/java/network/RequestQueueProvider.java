package network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A started Volley queue for the caller, under the names the screens use; each call makes a
 * new queue, which callers keep in a field.
 */
public class RequestQueueProvider {

    public static RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue(Context context) {
        return newRequestQueue(context);
    }

    public static RequestQueue getQueue(Context context) {
        return newRequestQueue(context);
    }

    public static RequestQueue getInstance(Context context) {
        return newRequestQueue(context);
    }

    public static RequestQueue get(Context context) {
        return newRequestQueue(context);
    }

    public static RequestQueue create(Context context) {
        return newRequestQueue(context);
    }
}
