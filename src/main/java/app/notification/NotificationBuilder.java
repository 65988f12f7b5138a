package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.daltetec.sestyc.R;

/**
 * Builds and posts one notification: title, message, large icon, the screen a tap opens, channel,
 * importance and id. from and with are the same entry point. Like the notifications of
 * NotificationHelper it uses the app's small icon and colour, cancels itself on tap and, on
 * Android 8+, creates its channel (named "Woilo") before posting; re-creating a channel that
 * already exists keeps the importance it was first created with.
 */
public class NotificationBuilder {
    private final Context context;
    private String title;
    private String message;
    private Bitmap largeIcon;
    private Intent intent;
    /**
     * The channel of NotificationHelper's default notifications, used when none is set.
     */
    private String channelId = "my_channel_01";
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;
    private int notificationId = 0;

    private NotificationBuilder(Context context) {
        this.context = context;
    }

    public static NotificationBuilder from(Context context) {
        return new NotificationBuilder(context);
    }

    public static NotificationBuilder with(Context context) {
        return new NotificationBuilder(context);
    }

    public NotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    /**
     * The screen a tap opens. Without one, a tap only dismisses the notification.
     */
    public NotificationBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public NotificationBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    /**
     * One of the NotificationManager.IMPORTANCE_* values (3 is IMPORTANCE_DEFAULT). Below Android 8
     * it becomes the matching priority.
     */
    public NotificationBuilder setImportance(int importance) {
        this.importance = importance;
        return this;
    }

    /**
     * A notification posted with the id of one still showing replaces it.
     */
    public NotificationBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public void show() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Woilo", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setAutoCancel(true);
        // IMPORTANCE_DEFAULT (3) is PRIORITY_DEFAULT (0); each step up or down moves one priority.
        notificationBuilder.setPriority(Math.max(NotificationCompat.PRIORITY_MIN, Math.min(NotificationCompat.PRIORITY_MAX, importance - NotificationManager.IMPORTANCE_DEFAULT)));

        if (intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(intent);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(notificationId, flags));
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
