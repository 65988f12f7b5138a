package navigation;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppPreferences;

/**
 * One-time screens, as flags in the app preferences:
 * - the first-start feature showcase (FirstTimeOpenDialog): "DISPLAY_SHOW_CASE", raised by a
 *   registration (setFirstStartFlag) and lowered once shown (setFeatureShowcaseShown(ctx, false));
 *   logging out writes it back as false;
 * - the nearby-people showcase (NpFeatureShowcaseActivity): wanted until it has been gone through
 *   (setFlag(ctx, false)); shouldShowFeatureShowcase, isNearbyShowcaseNeeded and hasSeenShowcase
 *   all ask whether it is still wanted;
 * - the prompt to add a contact email or phone on a new account (setNewAccountFlag, isPromptEnabled).
 */
public class ActivityNavigator {

    private static final String KEY_FEATURE_SHOWCASE = "DISPLAY_SHOW_CASE";
    private static final String KEY_NEARBY_SHOWCASE = "NEARBY_PEOPLE_SHOW_CASE";
    private static final String KEY_NEW_ACCOUNT = "NEW_ACCOUNT_PROMPT";

    private ActivityNavigator() {
    }

    private static SharedPreferences prefs(Context context) {
        return AppPreferences.sharedPreferences(context);
    }

    // First-start feature showcase

    public static void setFirstStartFlag(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_FEATURE_SHOWCASE, show).apply();
    }

    public static boolean isFeatureShowcaseNeeded(Context context) {
        return prefs(context).getBoolean(KEY_FEATURE_SHOWCASE, false);
    }

    public static void setFeatureShowcaseShown(Context context, boolean show) {
        setFirstStartFlag(context, show);
    }

    // Nearby-people showcase

    public static boolean shouldShowFeatureShowcase(Context context) {
        return prefs(context).getBoolean(KEY_NEARBY_SHOWCASE, true);
    }

    public static boolean isNearbyShowcaseNeeded(Context context) {
        return shouldShowFeatureShowcase(context);
    }

    public static boolean hasSeenShowcase(Context context) {
        return shouldShowFeatureShowcase(context);
    }

    public static void setFlag(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_NEARBY_SHOWCASE, show).apply();
    }

    // Contact prompt of a new account

    public static void setNewAccountFlag(Context context, boolean isNew) {
        prefs(context).edit().putBoolean(KEY_NEW_ACCOUNT, isNew).apply();
    }

    public static boolean isPromptEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NEW_ACCOUNT, false);
    }
}
