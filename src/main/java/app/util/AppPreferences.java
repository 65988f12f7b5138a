/*
 * Returns the app's one private SharedPreferences file, which several helpers here use to store
 * flags and like states.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);
    }
}
