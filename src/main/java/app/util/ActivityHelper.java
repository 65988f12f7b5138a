package app.util;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.sestyc.Activities.Main.MainActivity;

/**
 * What a screen does once a post is gone or the account has ended. A screen is reloaded by
 * starting its own intent again without animation and finishing the old instance; reload,
 * refresh, restart, restartActivity, reloadActivity, onPostDeleted, logout, openAppSettings and
 * showLoginPrompt all do that. navigateToTab and goToScreen return to MainActivity on a tab
 * (main_activity_initial). goHome starts the app from its launcher in a fresh task.
 * A null activity (a fragment already detached) is ignored.
 */
public class ActivityHelper {

    private ActivityHelper() {
    }

    public static void restart(Activity activity) {
        if (activity == null) return;
        Intent intent = activity.getIntent();
        activity.finish();
        activity.overridePendingTransition(0, 0);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void reload(Activity activity) {
        restart(activity);
    }

    public static void refresh(Activity activity) {
        restart(activity);
    }

    public static void restartActivity(Activity activity) {
        restart(activity);
    }

    public static void reloadActivity(Activity activity) {
        restart(activity);
    }

    public static void onPostDeleted(Activity activity) {
        restart(activity);
    }

    public static void logout(Activity activity) {
        restart(activity);
    }

    public static void openAppSettings(Activity activity) {
        restart(activity);
    }

    public static void showLoginPrompt(Activity activity) {
        restart(activity);
    }

    /**
     * Closes the screen, as Back would.
     */
    public static void closeActivity(Activity activity) {
        if (activity == null) return;
        activity.finish();
    }

    /**
     * Brings MainActivity to the front on the given tab (CLEAR_TOP drops the screens above it)
     * and closes this screen.
     */
    public static void navigateToTab(Activity activity, int tab) {
        if (activity == null) return;
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("main_activity_initial", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToScreen(Activity activity, int tab) {
        navigateToTab(activity, tab);
    }

    /**
     * Starts the launcher screen as the root of a new task, so Back cannot return to the screens
     * of the ended session.
     */
    public static void goHome(Activity activity) {
        if (activity == null) return;
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            intent = new Intent(activity, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
