/*
 * Turns a "mate found" push into a local broadcast that screens inside the app can receive.
 * handleMateFound checks the payload, copies its fields into an Intent with the action
 * "mate_found" and sends it through LocalBroadcastManager. registerMateFoundReceiver registers a
 * receiver for that same action, so the two methods must keep the string in step.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CallMePushHandler {
    /**
     * Returns true only when the content marker and the "mate_found" action both match and every
     * field was copied. A missing action, or a host id or age that is not a number, throws; the
     * exception is caught and printed, and the method returns false without broadcasting.
     */
    public static boolean handleMateFound(Context context,
                                          RemoteMessage remoteMessage) {

        try {
            if (Objects.equals(remoteMessage.getData().get("content"), "call_me_push_data")) {
                String action = remoteMessage.getData().get("action");
                if (action.equals("mate_found")) {

                    Intent intent = new Intent(action);
                    intent.putExtra("host_user_id", Integer.parseInt(remoteMessage.getData().get("host_user_id")));
                    intent.putExtra("channel", remoteMessage.getData().get("channel"));
                    intent.putExtra("mate_nickname", remoteMessage.getData().get("mate_nickname"));
                    intent.putExtra("mate_avatar", remoteMessage.getData().get("mate_avatar"));
                    intent.putExtra("mate_age", Integer.parseInt(remoteMessage.getData().get("mate_age")));
                    intent.putExtra("mate_gender", remoteMessage.getData().get("mate_gender"));
                    intent.putExtra("mate_topic", remoteMessage.getData().get("mate_topic"));
                    broadcastIntent(context, intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void registerMateFoundReceiver(
            LocalBroadcastManager broadcastHelper,
            BroadcastReceiver receiver
    ) {
        broadcastHelper.registerReceiver(
                receiver,
                new IntentFilter("mate_found")
        );
    }

    private static void broadcastIntent(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
