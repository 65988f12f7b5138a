package com.daltetec.sestyc;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import app.notification.AppForegroundChecker;

/**
 * Device and app state asked before a screen is put in front of the user.
 */
public class ActivityUtils {

    /**
     * True while the display is off or the lock screen is up: a screen that must reach the user
     * (an incoming call) then has to turn the screen on and show over the lock screen.
     */
    public static boolean shouldWakeScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenOff = powerManager != null && !powerManager.isInteractive();
        boolean locked = keyguardManager != null && keyguardManager.isKeyguardLocked();
        return screenOff || locked;
    }

    /**
     * True when no screen of the app is in front (see AppForegroundChecker).
     */
    public static boolean isAppInBackground(Context context) {
        return AppForegroundChecker.isAppInBackground(context);
    }
}
