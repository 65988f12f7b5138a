/*
 * Wraps one boolean preference key, looked up through AppPreferences on every read and write; the
 * setter writes in the background with apply.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes messenger-related user preferences.
 */
public class MessengerSettings {

    final Context context;

    public MessengerSettings(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return AppPreferences.sharedPreferences(context);
    }

    /** Enabled by default. */
    public boolean isAutoSaveEnabled() {
        return prefs().getBoolean("messenger_auto_save_enabled", true);
    }

    public void setAutoSaveEnabled(boolean enabled) {
        prefs().edit().putBoolean("messenger_auto_save_enabled", enabled).apply();
    }

}
