package com.daltetec.sestyc;

import android.content.Context;

import app.util.AppPreferences;

/**
 * The user id of the call in progress, kept in the app preferences so a push that arrives during
 * a call can tell it ("" when there is none).
 */
public class CallStateStore {

    private static final String KEY_ACTIVE_CALL = "ACTIVE_CALL_USER_ID";

    final Context context;

    public CallStateStore(Context context) {
        this.context = context;
    }

    public void saveActiveCall(String userId) {
        AppPreferences.sharedPreferences(context).edit().putString(KEY_ACTIVE_CALL, userId).apply();
    }

    public String getActiveCall() {
        return AppPreferences.sharedPreferences(context).getString(KEY_ACTIVE_CALL, "");
    }

    public void clearActiveCall() {
        AppPreferences.sharedPreferences(context).edit().remove(KEY_ACTIVE_CALL).apply();
    }
}
