/*
 * Reads the app's lang string resource, which resolves according to the active locale, and tests
 * whether it equals "id".
 */
package app.util;

import android.content.Context;

import com.daltetec.sestyc.R;

public class LocaleUtils {

    public static String getLanguage(Context context) {
        return context.getString(R.string.lang);
    }

    public static boolean isIndonesian(Context context) {
        return context.getString(R.string.lang).equals("id");
    }

}
