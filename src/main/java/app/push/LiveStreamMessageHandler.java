/*
 * Routes live-stream push messages by their content value. Five of the six recognized values are
 * relayed as local broadcasts whose action equals that value. Each broadcast carries streamId
 * plus, depending on the type, userName, message and messageType for open screens.
 * LIVE_STREAM_STARTED instead consults LiveStreamNumberStore and may post a system notification.
 * The return value tells the caller whether the message was consumed: true for a recognized value,
 * false for any other value or when an exception occurs.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import com.daltetec.sestyc.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import app.notification.NotificationHelper;
import app.livestream.LiveStreamNumberStore;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LiveStreamMessageHandler {


    /**
     * A missing content field makes the first equals call throw NullPointerException. The catch
     * below turns that into a false result.
     */
    public static boolean handleLiveStreamMessage(Context context, RemoteMessage remoteMessage) {
        /// Live stream
        try {
            if (remoteMessage.getData().get("content").equals("LIVE_STREAM_FINISHED")) {

                Intent finishedLiveStreamFragmentIntent = new Intent();
                finishedLiveStreamFragmentIntent.setAction("LIVE_STREAM_FINISHED");
                // streamId is forwarded as received, so a missing key puts a null extra.
                finishedLiveStreamFragmentIntent.putExtra("streamId", remoteMessage.getData().get("streamId"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(finishedLiveStreamFragmentIntent);

                return true;
            }
            else if (remoteMessage.getData().get("content").equals("LIVE_STREAM_MESSAGE")) {

                Intent incomingLiveStreamMessage = new Intent();
                incomingLiveStreamMessage.setAction("LIVE_STREAM_MESSAGE");
                incomingLiveStreamMessage.putExtra("streamId", remoteMessage.getData().get("streamId"));
                incomingLiveStreamMessage.putExtra("userName", remoteMessage.getData().get("userName"));
                incomingLiveStreamMessage.putExtra("message", remoteMessage.getData().get("message"));
                // messageType is forwarded as the raw string, without parsing.
                incomingLiveStreamMessage.putExtra("messageType", remoteMessage.getData().get("messageType"));

                LocalBroadcastManager.getInstance(context).sendBroadcast(incomingLiveStreamMessage);

                return true;
            }
            else if (remoteMessage.getData().get("content").equals("LIVE_STREAM_SAY_HI")) {

                Intent sayHiReaction = new Intent();
                sayHiReaction.setAction("LIVE_STREAM_SAY_HI");
                sayHiReaction.putExtra("streamId", remoteMessage.getData().get("streamId"));
                sayHiReaction.putExtra("userName", remoteMessage.getData().get("userName"));

                LocalBroadcastManager.getInstance(context).sendBroadcast(sayHiReaction);

                return true;
            }
            else if (remoteMessage.getData().get("content").equals("NEW_VIEWER")) {

                Intent newViewers = new Intent();
                newViewers.setAction("NEW_VIEWER");
                newViewers.putExtra("streamId", remoteMessage.getData().get("streamId"));
                newViewers.putExtra("userName", remoteMessage.getData().get("userName"));

                LocalBroadcastManager.getInstance(context).sendBroadcast(newViewers);

                return true;
            }
            else if (remoteMessage.getData().get("content").equals("LIVE_STREAM_STARTED")) {

                String userName = remoteMessage.getData().get("userName");
                // The notification picture comes from the displayPicture key.
                String bigPicture = remoteMessage.getData().get("displayPicture");
                String liveStreamNumber = remoteMessage.getData().get("streamNumber");
                // A missing streamNumber throws here, and a non-numeric one makes parseInt throw
                // NumberFormatException. Both are caught below, so the method returns false and no
                // notification appears.
                Objects.requireNonNull(liveStreamNumber);

                // The store's answer decides only whether a notification is shown. The message
                // counts as handled either way, so true is returned even when nothing is shown.
                boolean showNotification = LiveStreamNumberStore.updateLiveStreamNumber(
                        context, Integer.parseInt(liveStreamNumber)
                );

                if (showNotification) {
                    // The notification text is a fixed localized string. Only the user name and
                    // picture come from the payload.
                    String message = context.getString(R.string.live_stream_start_notification);

                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.showLiveStreamNotification(bigPicture, userName, message);
                }

                return true;
            }
            else if (remoteMessage.getData().get("content").equals("VIEWER_LEAVE")) {

                Intent exitLiveViewerIntent = new Intent();
                exitLiveViewerIntent.setAction("VIEWER_LEAVE");
                exitLiveViewerIntent.putExtra("streamId", remoteMessage.getData().get("streamId"));
                exitLiveViewerIntent.putExtra("userName", remoteMessage.getData().get("userName"));

                LocalBroadcastManager.getInstance(context).sendBroadcast(exitLiveViewerIntent);

                return true;
            }
        }
        catch (Exception e) {
            // An exception from any branch ends here and falls through to false, even if a
            // broadcast or store update already happened.
            e.printStackTrace();
        }
        // Also reached when content holds an unrecognized value, telling the caller the message
        // was not consumed.
        return false;
    }

}
