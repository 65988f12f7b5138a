package app.notification;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Tells whether the app has a screen in front. Once register has been called (MainActivity does
 * on resume), the answer comes from counting the started activities of the process; before that,
 * from the importance the system gives this process. isBackground, isAppInBackground and
 * isInBackground are the same question.
 */
public class AppForegroundChecker {

    private static boolean registered = false;
    private static int startedActivities = 0;

    final Context context;

    public AppForegroundChecker(Context context) {
        this.context = context;
    }

    /**
     * Starts counting the started activities of the application. Later calls do nothing. The
     * calling activity is resumed, so it counts as started.
     */
    public static synchronized void register(Activity activity) {
        if (registered) return;
        registered = true;
        startedActivities = 1;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (startedActivities > 0) startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    public static boolean isAppInForeground(Context context) {
        return !isAppInBackground(context);
    }

    public static boolean isAppInBackground(Context context) {
        if (registered) {
            return startedActivities <= 0;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null) {
                for (String packageName : process.pkgList) {
                    if (packageName.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isBackground(Context context) {
        return isAppInBackground(context);
    }

    public static boolean isInBackground(Context context) {
        return isAppInBackground(context);
    }
}
