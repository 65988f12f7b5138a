/*
 * Keeps three unread counters (moment, profile, gift) as ints in the app's shared preferences,
 * each read with a default of 0. Each add method increments one counter and then sends a local
 * broadcast, but only if the app is in the foreground. The clear methods set a counter to 0
 * without broadcasting, and getTotalCount sums all three.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.notification.AppForegroundChecker;

public class InboxCounter {

    /**
     * Preference keys; changing one loses the count stored under the old key.
     */
    private final String momentKey = "inboxMoment";
    private final String profileKey = "inboxProfile";
    private final String giftKey = "sestycGiftInbox";

    private final String newInboxAction = "newInboxReceived";

    int requestCodeFirst = 101;
    int requestCodeSecond = 102;

    /**
     * Reassigned by every method rather than reused from an earlier call.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    final Context context;

    /**
     * Sends the local newInboxReceived broadcast only while the app is in the foreground (MainActivity
     * listens while resumed). Receivers must be in this process.
     */
    private void broadcastNewInbox() {

        boolean isForeground = AppForegroundChecker.isAppInForeground(context);

        if (isForeground) {

            Intent intent = new Intent(newInboxAction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

    }

    public InboxCounter(Context context) {

        this.context = context;

    }

    public int getMomentCount() {

        prefs = AppPreferences.sharedPreferences(context);
        return prefs.getInt(momentKey, 0);

    }

    public int getProfileCount() {

        prefs = AppPreferences.sharedPreferences(context);
        return prefs.getInt(profileKey, 0);

    }

    public int getTotalCount() {

        prefs = AppPreferences.sharedPreferences(context);
        return prefs.getInt(momentKey, 0) + prefs.getInt(profileKey, 0) + prefs.getInt(giftKey, 0);

    }

    public void addGiftInbox() {

        prefs = AppPreferences.sharedPreferences(context);

        // Example: a stored 2 becomes 3. apply writes to disk in the background but updates the
        // in-memory value at once, so an immediate getTotalCount already includes it.
        int currentInbox = prefs.getInt(giftKey, 0) + 1;

        prefs.edit().putInt(giftKey, currentInbox).apply();
        broadcastNewInbox();

    }

    public void addMomentInbox() {

        prefs = AppPreferences.sharedPreferences(context);
        prefsEditor = prefs.edit();

        // Example: a stored 4 becomes 5, and then the broadcast fires if the app is in the
        // foreground.
        int currentMomentInbox = getMomentCount();
        currentMomentInbox += 1;

        prefsEditor.putInt(momentKey, currentMomentInbox);
        prefsEditor.apply();

        broadcastNewInbox();

    }

    public void addProfileInbox() {

        prefs = AppPreferences.sharedPreferences(context);
        prefsEditor = prefs.edit();

        int currentProfileInbox = getProfileCount();
        currentProfileInbox += 1;

        prefsEditor.putInt(profileKey, currentProfileInbox);
        prefsEditor.apply();

        broadcastNewInbox();

    }

    /**
     * No broadcast on clear, so listeners see the reset only on their next read.
     */
    public void clearGiftInbox() {

        prefs = AppPreferences.sharedPreferences(context);

        prefs.edit().putInt(giftKey, 0).apply();

    }

    public void clearMomentInbox() {

        prefs = AppPreferences.sharedPreferences(context);
        prefsEditor = prefs.edit();

        prefsEditor.putInt(momentKey, 0);
        prefsEditor.apply();

    }

    public void clearProfileInbox() {

        prefs = AppPreferences.sharedPreferences(context);
        prefsEditor = prefs.edit();

        prefsEditor.putInt(profileKey, 0);
        prefsEditor.apply();

    }

}
