/*
 * Keeps a service in the foreground by posting an ongoing notification each time it is started.
 * onStartCommand calls showForegroundNotification. On Android 8.0 and later that method first
 * creates the notification channel. It then builds a notification whose tap opens MainActivity and
 * passes it to startForeground. The service cannot be bound.
 */
package com.daltetec.sestyc.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.R;

/**
 * Runs in the foreground with a messaging notification.
 ***/
public class SestycMessagingService extends Service {

    private void showForegroundNotification()
    {
        int SDK_INT = Build.VERSION.SDK_INT;

        if (SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = "SESTYC_MESSAGING_CHANNEL";
            String channelName = "Chat Messaging";

            // IMPORTANCE_NONE keeps this channel's notifications out of the shade. Creating a
            // channel whose id already exists does not change its importance.
            int importance = NotificationManager.IMPORTANCE_NONE;
            NotificationChannel notificationChannel;

            notificationChannel = new NotificationChannel(channelId, channelName, importance);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);

        // Flags 0 are accepted below Android 12. From Android 12 a PendingIntent must state its
        // mutability, so it is built with FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder notificationCompatBuilder;
        // The channel id must match the one created above. Below Android 8.0, NotificationCompat
        // ignores it.
        notificationCompatBuilder = new NotificationCompat.Builder(this, "SESTYC_MESSAGING_CHANNEL");

        Notification notification = notificationCompatBuilder
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_notification_woilo)
                .setContentTitle(getString(R.string.sestyc_messaging))
                .setContentText(getString(R.string.sestyc_messaging_description))
                .setContentIntent(pendingIntent)
                .build();

        // Id 1001 identifies this notification, so calling startForeground again with it on a
        // later start replaces it rather than adding another.
        startForeground(1001, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        showForegroundNotification();

        // The return value is whatever Service's default implementation gives; no restart mode is
        // chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null refuses binding, so the service can only be started, not bound.
        return null;
    }
}
