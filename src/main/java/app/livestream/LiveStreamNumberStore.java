/*
 * Stores the latest live stream number in shared preferences and reports whether it is higher than
 * the number stored before.
 */
package app.livestream;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppPreferences;

public class LiveStreamNumberStore {
    public static boolean updateLiveStreamNumber(Context context, int liveStreamNumber) {
        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(context);

        int number = sharedPreferences.getInt("CURRENT_LIVE_STREAM_NUMBER", 0);

        sharedPreferences.edit()
                .putInt("CURRENT_LIVE_STREAM_NUMBER", liveStreamNumber)
                .apply();

        // Compares against the value read before the write, which defaults to 0: with 5 stored, a
        // call with 7 returns true, and a repeat call with 7 returns false.
        return number < liveStreamNumber;
    }
}
