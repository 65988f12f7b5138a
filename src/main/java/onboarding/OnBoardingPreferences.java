/*
 * Turns on four onboarding display flags (first-time open, home, chat, explore) in the app's
 * shared preferences through one editor; apply() lets the call return before the disk write
 * finishes.
 */
package onboarding;

import android.content.Context;

import app.util.AppPreferences;

public class OnBoardingPreferences {

    public static void enableOnBoardingDisplay(Context context) {
        AppPreferences.sharedPreferences(context).edit()
                .putBoolean("DISPLAY_FIRST_TIME_OPEN_ON_BOARDING", true)
                .putBoolean("DISPLAY_HOME_ON_BOARDING", true)
                .putBoolean("DISPLAY_CHAT_ON_BOARDING", true)
                .putBoolean("DISPLAY_EXPLORE_ON_BOARDING", true)
                .apply();
    }
}
