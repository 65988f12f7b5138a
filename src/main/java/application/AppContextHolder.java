package application;

import android.app.Application;
import android.content.Context;

/**
 * Hands the application's context to code that has none of its own. The Application registers
 * itself here when the process starts (MyApplication.onCreate).
 */
public class AppContextHolder {

    private static Application application;

    private AppContextHolder() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }
}
