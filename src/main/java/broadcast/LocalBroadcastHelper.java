package broadcast;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts inside this process: hands out androidx's LocalBroadcastManager, so callers register,
 * unregister and send on the one instance of the application.
 */
public class LocalBroadcastHelper {

    private LocalBroadcastHelper() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
