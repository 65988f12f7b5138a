package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.daltetec.sestyc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The update announcement that GetUpdateInfoService fetches (get_current_app_version.php): the
 * newest version code with its title and message in English and Indonesian. MainActivity shows it
 * at most once a day, and only while the stored version is newer than the installed one.
 */
public class AnnouncementStore {

    private static final String KEY_VERSION = "ANNOUNCEMENT_VERSION";
    private static final String KEY_TITLE_ENG = "ANNOUNCEMENT_TITLE_ENG";
    private static final String KEY_MESSAGE_ENG = "ANNOUNCEMENT_MESSAGE_ENG";
    private static final String KEY_TITLE_IND = "ANNOUNCEMENT_TITLE_IND";
    private static final String KEY_MESSAGE_IND = "ANNOUNCEMENT_MESSAGE_IND";
    private static final String KEY_LAST_SHOWN_DATE = "ANNOUNCEMENT_LAST_SHOWN";

    final Context context;

    public AnnouncementStore(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return AppPreferences.sharedPreferences(context);
    }

    public void saveAnnouncement(int currentVersion, String titleEng, String messageEng, String titleInd, String messageInd) {
        prefs().edit()
                .putInt(KEY_VERSION, currentVersion)
                .putString(KEY_TITLE_ENG, titleEng)
                .putString(KEY_MESSAGE_ENG, messageEng)
                .putString(KEY_TITLE_IND, titleInd)
                .putString(KEY_MESSAGE_IND, messageInd)
                .apply();
    }

    /**
     * True when a newer version than the installed one is announced and the announcement has not
     * been shown yet today. A true answer counts as showing it today.
     */
    public boolean shouldShowToday() {
        if (prefs().getInt(KEY_VERSION, 0) <= getInstalledVersion()) return false;
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(prefs().getString(KEY_LAST_SHOWN_DATE, ""))) return false;
        prefs().edit().putString(KEY_LAST_SHOWN_DATE, today).apply();
        return true;
    }

    public String getTitle() {
        return prefs().getString(isEnglish() ? KEY_TITLE_ENG : KEY_TITLE_IND, "");
    }

    public String getMessage() {
        return prefs().getString(isEnglish() ? KEY_MESSAGE_ENG : KEY_MESSAGE_IND, "");
    }

    private boolean isEnglish() {
        return context.getString(R.string.lang).equals("eng");
    }

    @SuppressWarnings("deprecation")
    private int getInstalledVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
