/*
 * Wraps the app's shared preferences for string values: reads return an empty string for absent
 * keys, and writes are applied asynchronously through apply().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    final SharedPreferences prefs;
    final Context context;

    public PrefsStore(Context context){
        this.context = context;
        prefs = AppPreferences.sharedPreferences(context);
    }

    public String readString(String key){
        return prefs.getString(key, "");
    }

    public void writeString(String key, String value){
        prefs.edit().putString(key, value).apply();
    }
}
