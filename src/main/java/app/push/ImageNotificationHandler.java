/*
 * Builds a notification whose large icon is an image downloaded from the push data and cropped to
 * a centered square. showImageNotification reads the title, message, deep-link url and image url
 * from the payload and passes the image url to loadBitmap. It crops the result with cropToSquare
 * and hands everything to NotificationBuilder. loadBitmap falls back to the bundled
 * default_profile drawable whenever the image is missing or fails, so the crop always receives a
 * bitmap. The download runs synchronously on the calling thread before the notification is shown.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.NetworkOnMainThreadException;

import app.util.DeeplinkRouter;

import com.daltetec.sestyc.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.notification.NotificationBuilder;

public class ImageNotificationHandler {


    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The side of the square is the shorter edge. For 400x300 it is 300, and for 300x500 it is
        // also 300, because height - (height - width) reduces to width.
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width)? height - ( height - width) : height;
        // Half the excess of the longer edge is skipped at its start, which centers the square.
        // The negative value computed for the shorter edge is clamped to 0. For 400x300 this gives
        // cropW 50 and cropH 0, so the square spans x 50 to 350.
        int cropW = (width - height) / 2;
        cropW = Math.max(cropW, 0);
        int cropH = (height - width) / 2;
        cropH = Math.max(cropH, 0);

        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }



    /**
     * A null or empty url, or a failed download, returns the default_profile drawable.
     * Data that cannot be decoded also returns the default_profile drawable.
     */
    private static Bitmap loadBitmap(Context context, String url) {
        if (url == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
        }

        try {
            if (!url.equals("")) {
                // An invalid url throws MalformedURLException, which is an IOException, so it also
                // ends in the default drawable through the catch below.
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
                    } finally {
                        // The nested finally blocks close the stream before the connection is
                        // disconnected, whether decoding succeeds or throws.
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            else {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
            }
        } catch (IOException | NetworkOnMainThreadException | OutOfMemoryError e) {
            // Calling on the main thread, an I/O failure and running out of memory while decoding
            // a large image all end here with the default drawable.
            e.printStackTrace();
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
        }
    }

    public static void showImageNotification(Context context, RemoteMessage remoteMessage) {
        try {
            // An absent key gives null. A null image url yields the default icon.
            String pushUrl = remoteMessage.getData().get("url");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String imageUrl = remoteMessage.getData().get("image_url");

            Intent pushUrlIntent = DeeplinkRouter.createDeeplinkIntent(context, pushUrl);
            // The push url also serves as the notification channel id.
            NotificationBuilder.with(context).setTitle(title).setMessage(message).setChannelId(pushUrl).setLargeIcon(cropToSquare(loadBitmap(context, imageUrl))).setIntent(pushUrlIntent).show();
        } catch (Exception e) {
            // Any exception from routing, loading or showing is swallowed here. A failure means no
            // notification and nothing reaches the caller.
            e.printStackTrace();
        }
    }
}
