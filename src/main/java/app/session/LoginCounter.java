package app.session;

import android.content.Context;

import app.util.AppPreferences;

/**
 * How many times the app has been signed in on this device, kept in the "sestyc" preferences.
 * Logout clears those preferences, so callers read the count first and write it back after.
 */
public class LoginCounter {

    static final String KEY_LOGIN_COUNT = "login_count";

    final Context context;

    public LoginCounter(Context context) {
        this.context = context;
    }

    public int getLoginCount() {
        return AppPreferences.sharedPreferences(context).getInt(KEY_LOGIN_COUNT, 0);
    }

    public void setLoginCount(int loginCount) {
        AppPreferences.sharedPreferences(context).edit().putInt(KEY_LOGIN_COUNT, loginCount).apply();
    }
}
