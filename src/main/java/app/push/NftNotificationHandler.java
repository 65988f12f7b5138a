/*
 * Shows a notification for NFT push data, with a bundled logo as the large icon, on the
 * nft_channel_id channel.
 */
package app.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daltetec.sestyc.R;

import java.util.Map;

import app.notification.NotificationBuilder;
import navigation.IntentFactory;

public class NftNotificationHandler {

    public static void showNftNotification(Context context, Map<String, String> data) {
        // The app's lang string picks the key set: "id" reads title_ind and message_ind, and any
        // other value reads the _eng keys. A missing key gives a null title or message.
        String title = data.get(context.getString(R.string.lang).equals("id") ? "title_ind" : "title_eng");
        String message = data.get(context.getString(R.string.lang).equals("id") ? "message_ind" : "message_eng");

        // Only "nft_inbox" opens the secondary intent (the NFT inbox). Every other destination opens
        // the primary one (the NFT home).
        Intent intent = data.get("destination").equals("nft_inbox") ? IntentFactory.createSecondaryIntent(context) : IntentFactory.createPrimaryIntent(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_woilo_blue_small);

        // No exception is caught in this method, so a missing destination field, which makes the
        // equals call above throw, reaches the caller.
        NotificationBuilder.with(context).setTitle(title).setMessage(message).setLargeIcon(largeIcon).setIntent(intent).setChannelId("nft_channel_id").setImportance(3).show();
    }

}
