package com.daltetec.sestyc;

import android.app.Application;

import application.AppContextHolder;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * The app's Application. At process start it asks Google Play whether a newer version is
 * available and keeps the answer for RequestUpdateActivity, which the launcher opens for a
 * signed-in user before the main screen.
 */
public class MyApplication extends Application {
    private AppUpdateManager updateManager;
    /**
     * Set only while an update is available and has not been dismissed.
     */
    private AppUpdateInfo updateInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        checkForAppUpdate();
    }

    /**
     * The answer arrives asynchronously. Until it does, or when Play cannot be reached, there is no
     * info and RequestUpdateActivity goes straight on to the main screen.
     */
    private void checkForAppUpdate() {
        try {
            updateManager = AppUpdateManagerFactory.create(this);
            updateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    updateInfo = info;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            updateManager = null;
        }
    }

    public AppUpdateManager getUpdateManager() {
        return updateManager;
    }

    public AppUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * Called when the user leaves the update prompt without updating, so it is not offered again
     * until the next process start.
     */
    public void dismissUpdate() {
        updateInfo = null;
    }
}
