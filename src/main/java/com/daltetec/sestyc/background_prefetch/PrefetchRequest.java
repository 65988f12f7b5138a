package com.daltetec.sestyc.background_prefetch;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.daltetec.sestyc.SessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A prefetch POST signed in as the session user: key_owner, session_key and user_id go as form
 * fields, as in the explore prefetch. Background work may wait, so it is given a long timeout
 * and no retry.
 */
public class PrefetchRequest extends StringRequest {

    private static final int TIMEOUT_MS = 60 * 1000;

    private final SessionManager sessionManager;

    public PrefetchRequest(Context context, int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, SessionManager sessionManager) {
        super(method, url, listener, errorListener);
        this.sessionManager = sessionManager != null ? sessionManager : new SessionManager(context);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1.0F));
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key_owner", sessionManager.getUserId());
        params.put("session_key", sessionManager.getSessionKey());
        params.put("user_id", sessionManager.getUserId());
        return params;
    }
}
