/*
 * Builds and posts the app's system notifications for chat messages, profile, story, moment and
 * live-stream events, app updates and a loading prompt. Each kind is gated by SharedPreferences
 * flags read through AppPreferences, and most are also gated by AppForegroundChecker reporting the
 * app as in the background. Every entry point has two branches: on Android 8+ it creates a
 * NotificationChannel before posting, and on older versions it sets priority and sound on the
 * builder instead. Shared helpers fetch and round-crop avatar bitmaps over blocking HTTP, turn
 * numeric message types into preview text, derive channel ids from a stored counter, and wrap a
 * MainActivity-parented back stack in a PendingIntent. A static Volley request refreshes the
 * stored sound flag from a remote config.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.os.NetworkOnMainThreadException;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.util.AppPreferences;
import app.util.EmojiLookup;
import app.util.UserPrefs;

import app.messaging.ChatRoomStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.LoadingActivity;
import com.daltetec.sestyc.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import application.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import navigation.IntentFactory;

import com.android.volley.DefaultRetryPolicy;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * The notification id decides which posts replace each other, because notify with an id that is
 * still showing replaces that entry. Private chat, default, update (Android 8+) and loading
 * (Android 8+) use 1. Group chat, ping (Android 8+) and moment use 2. Profile, story and live
 * stream use 3. Ping below Android 8 uses 101, and update and loading below Android 8 use 103. For
 * example, a story notification replaces a profile notification that is still visible.
 */
public class NotificationHelper {
    /**
     * Used for preferences, resources, string lookups and the NotificationManager system service,
     * and handed to ChatRoomStore in the constructor.
     */
    final Context context;
    /**
     * Passed to notify only by the pre-Android 8 branch of the ping notification; the Android 8+
     * branch posts the ping with the literal id 2.
     */
    final int pingNotificationId = 101;
    final int secondaryNotificationId = 102;
    /**
     * Holds 103, the same value the pre-Android 8 update and loading branches pass to notify as a
     * literal.
     */
    final int updateNotificationId = 103;
    /**
     * Asked by onNewMessage whether a chat room has a stored setting; a room for which hasSetting
     * returns true gets no notification.
     */
    final ChatRoomStore chatBlockChecker;

    /**
     * Creates the ChatRoomStore eagerly, so every helper instance carries one, even if it never
     * posts a chat notification.
     */
    public NotificationHelper(Context context) {
        this.context = context;
        this.chatBlockChecker = new ChatRoomStore(context);
    }

    /**
     * Only the exact string "false" counts as disabled; a missing key reads as "" and so leaves
     * notifications enabled.
     */
    private boolean isNotificationDisabled()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        return pref.getString("notification","").equals("false");
    }

    /**
     * Defaults to true, so a user who never touched the setting still gets profile notifications.
     */
    private boolean isProfileNotifEnabled()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        return pref.getBoolean("PROFILE_NOTIF",true);
    }

    /**
     * Written by applyNotificationConfig after the remote config arrives. The stored value later
     * picks the loading notification's channel importance and priority. apply() writes to disk
     * asynchronously, but the in-memory preferences see the new value at once.
     */
    public static void setNotificationSoundEnabled(Context context, boolean enabled)
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        pref.edit().putBoolean("USE_NOTIFICATION_SOUND", enabled).apply();
    }

    /**
     * Seeds "new_chat" only when the key is missing or empty, so a value already stored is never
     * overwritten. It runs after every default notification.
     */
    private void setDefaultChatIndicator()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        String newMsgChatIndicator = pref.getString("new_message_chat_indicator","");
        SharedPreferences.Editor pref_editor = pref.edit();
        if (newMsgChatIndicator.equals(""))
        {
            pref_editor.putString("new_message_chat_indicator", "new_chat");
            pref_editor.apply();
        }
    }

    /**
     * Defaults to false until fetchNotificationConfig has stored a value, which makes the loading
     * notification quiet (low importance) by default.
     */
    private boolean isNotificationSoundEnabled()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        return pref.getBoolean("USE_NOTIFICATION_SOUND", false);
    }

    /**
     * Defaults to true; onNewMessage combines it with the global switch using OR.
     */
    private boolean isChattingNotifEnabled()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        return pref.getBoolean("CHATTING_NOTIF",true);
    }

    /**
     * True when AppForegroundChecker reports the app as in the background. Every public poster
     * except showDefaultNotification and showUpdateNotification checks this first.
     */
    private boolean canShowNotifications()
    {
        return AppForegroundChecker.isBackground(context);
    }

    /**
     * Posts on a suffixed group channel with id 2, so a new group message replaces the previous
     * group notification and any Android 8+ ping or moment notification. The avatar download runs
     * synchronously before show(), so the call blocks for the length of the HTTP fetch.
     */
    private void showGroupChatNotification(String message, int messageType, String chatRoomId, String chatRoomName, String chatRoomAvatarName, String senderName,String chatType)
    {
        NotificationBuilder.from(context).setTitle(chatRoomName).setMessage(buildGroupMessageText(message,messageType,senderName)).setLargeIcon(toCircleBitmap(loadAvatarBitmap(chatRoomAvatarName,chatType)))
                .setIntent(IntentFactory.createChatRoomIntent(context,"group_chat",chatRoomId,chatRoomName,chatRoomAvatarName))
                .setChannelId("group_message_notification_channel"+getChannelIdSuffix()).setNotificationId(2).show();
    }

    /**
     * Same flow as the group variant, but on the private channel with id 1 and with the preview
     * text left without the sender's name.
     */
    private void showPrivateChatNotification(String message, int messageType, String chatRoomId, String chatRoomName, String chatRoomAvatarName, String chatType)
    {
        NotificationBuilder.from(context).setTitle(chatRoomName).setMessage(buildPrivateMessageText(message,messageType)).setLargeIcon(toCircleBitmap(loadAvatarBitmap(chatRoomAvatarName,chatType)))
                .setIntent(IntentFactory.createChatRoomIntent(context,"private_chat",chatRoomId,chatRoomName,chatRoomAvatarName))
                .setChannelId("private_message_notification_channel"+getChannelIdSuffix()).setNotificationId(1).show();
    }

    /**
     * Posts a "PING!!!" alert with a custom sound. On Android 8+ it uses a fixed channel id with
     * no counter suffix, so its sound and vibration are fixed once that channel first exists on
     * the device.
     */
    private void showPingNotification(String message, int messageType, String chatRoomId, String chatRoomName, String chatRoomAvatarName, String chatType)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int notifPriority = NotificationManager.IMPORTANCE_DEFAULT;
            // Unlike the other channels there is no getChannelIdSuffix() here, so bumping
            // NOTIFICATION_NUMBER never recreates this channel.
            NotificationChannel notificationChannel = new NotificationChannel("private_message_ping_notification_channel", "Woilo", notifPriority);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // Android reads this pattern as alternating off/on durations, starting with a delay.
            // Here that is 100 ms before the first 200 ms buzz, and 2800 ms in total.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // The sound URI uses the android.resource scheme with the package name taken from
            // AppContextHolder rather than from this helper's context.
            Uri ping_sound = Uri.parse("android.resource://" + AppContextHolder.getContext().getPackageName() + "/2131886143");
            notificationChannel.setSound(ping_sound, audioAttributes);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setLargeIcon(toCircleBitmap(loadAvatarBitmap(chatRoomAvatarName, chatType)));
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(chatRoomName);
            notificationBuilder.setContentText("PING!!!");
            notificationBuilder.setAutoCancel(true);

            String channel_id = "private_message_ping_notification_channel";
            notificationBuilder.setChannelId(channel_id);

            Intent contentIntent = IntentFactory.createChatRoomIntent(context,"private_chat",chatRoomId,chatRoomName,chatRoomAvatarName);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(contentIntent);

            // The PendingIntent opens the chat room, with MainActivity's manifest parents placed
            // beneath it in the back stack.
            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notify on Android 8+, or the system drops the
            // notification. Creating a channel that already exists only refreshes its name and
            // description and keeps the user's sound and importance.
            notificationManager.createNotificationChannel(notificationChannel);

            // Posts with id 2, not pingNotificationId, so on Android 8+ a ping and a group or
            // moment notification replace each other.
            notificationManager.notify(2, notificationBuilder.build());
        }
        else
        {
            // Below Android 8 there are no channels; priority and sound on the builder take their
            // place.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setLargeIcon(toCircleBitmap(loadAvatarBitmap(chatRoomAvatarName, chatType)));
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(chatRoomName);
            notificationBuilder.setContentText("PING!!!");
            notificationBuilder.setAutoCancel(true);
            // Below Android 8 the priority set here takes the place of channel importance.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            Uri ping_sound = Uri.parse("android.resource://" + AppContextHolder.getContext().getPackageName() + "/2131886143");
            notificationBuilder.setSound(ping_sound);

            Intent contentIntent = IntentFactory.createChatRoomIntent(context,"private_chat",chatRoomId,chatRoomName,chatRoomAvatarName);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(contentIntent);

            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // The pre-Android 8 ping uses its own id 101, so it sits beside chat notifications
                // instead of replacing them.
                notificationManager.notify(pingNotificationId, notificationBuilder.build());

                AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
            }
        }
    }

    /**
     * Opens the store listing for this package when tapped. Reached only through
     * showUpdateNotification, and unlike the other posters it does not check whether the app is in
     * the background.
     */
    private void showPlayStoreUpdateNotification(String title, String message)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Shares its channel id with showLoadingNotification. Whichever call creates
            // "new_update_notification_channel_N" first fixes that channel's importance for both.
            String CHANNEL_ID = "new_update_notification_channel"+getChannelIdSuffix();
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            // Uses the system default notification ringtone, not the user's stored
            // NOTIFICATION_URI.
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId(CHANNEL_ID);

            // The ACTION_VIEW intent is resolved at tap time to whatever handles https URLs for
            // the store page built from context.getPackageName().
            Intent redirectToPlayStore = new Intent(Intent.ACTION_VIEW);
            redirectToPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(redirectToPlayStore);

            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Id 1 on Android 8+ means an update notification replaces a visible private-chat,
            // default or loading notification.
            notificationManager.notify(1, notificationBuilder.build());
        }
        else
        {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Below Android 8 the sound and high priority are set on the builder itself.
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            Intent redirectToPlayStore = new Intent(Intent.ACTION_VIEW);
            redirectToPlayStore.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(redirectToPlayStore);

            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // Uses 103 below Android 8, so it replaces only the pre-Android 8 loading
                // notification.
                notificationManager.notify(103, notificationBuilder.build());

                AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
            }
        }
    }

    /**
     * Wraps the back stack in a PendingIntent with request code 0 for every notification kind.
     * With FLAG_UPDATE_CURRENT, if two stacks' intents differ only in their extras, the later call
     * overwrites the extras in an earlier PendingIntent that is still attached.
     */
    private PendingIntent createContentIntent(TaskStackBuilder stackBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there; older versions reject nothing and get only FLAG_UPDATE_CURRENT.
            return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns the sender's picture, or the bundled default profile drawable when the name is null
     * or empty, or when the download fails. The network fetch blocks the calling thread.
     */
    private Bitmap loadProfileBitmap(String chatRoomAvatarPictureName)
    {
        Bitmap avatar = null;
        try
        {
            // A null name is handled here as well as an empty one, because the profile, story,
            // moment, live and default posters all accept a @Nullable picture name.
            if (null!=chatRoomAvatarPictureName)
            {
                if (chatRoomAvatarPictureName.equals(""))
                {
                    avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
                }
                else
                {
                    URL url = new URL("https://media.example/display-picture/" + chatRoomAvatarPictureName);
                    // The connection is wrapped by Firebase Performance so the download is traced;
                    // its input stream is read the same as a plain HttpURLConnection.
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // Closing the stream and disconnecting in finally releases the socket even
                    // when decoding throws.
                    try
                    {
                        avatar = BitmapFactory.decodeStream(input);
                    }
                    finally
                    {
                        input.close();
                        connection.disconnect();
                    }
                }
            }
            else
            {
                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
            }
        }
        catch (IOException |NetworkOnMainThreadException|OutOfMemoryError e)
        {
            // Network errors, a main-thread network call and running out of memory all fall back
            // to the bundled default, so this method only returns null if decodeStream itself
            // returns null for undecodable data.
            e.printStackTrace();
            avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
        }

        return avatar;
    }

    /**
     * Like loadProfileBitmap, but the fallback depends on chat type: "private_chat" gets the
     * single-person default and any other type gets the group default. It catches only
     * IOException, and it assumes the name is non-null.
     */
    private Bitmap loadAvatarBitmap(String chatRoomAvatarName, String chatType)
    {
        Bitmap avatar = null;
        try
        {
            // An empty avatar name means the room has no picture, so no request is made.
            if (chatRoomAvatarName.equals("")) {
                if (chatType.equals("private_chat")) {
                    avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
                } else {
                    avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_group);
                }
            } else {
                // The avatar name is appended to the URL as-is, without encoding, so it must
                // already be URL-safe.
                URL url = new URL("https://media.example/display-picture/" + chatRoomAvatarName);
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    avatar = BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                    connection.disconnect();
                }
            }
        }
        catch (IOException e)
        {
            // The chat type decides the fallback drawable here too, matching the empty-name case
            // above.
            if (chatType.equals("private_chat")) {
                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile);
            } else {
                avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_profile_group);
            }
        }

        return avatar;
    }

    /**
     * Crops a bitmap to an ellipse inscribed in its bounds, so a square input becomes a circle and
     * a 200x100 input becomes a 200x100 ellipse. The input is recycled on success, so callers must
     * not reuse it. On OutOfMemoryError the uncropped input is returned instead.
     */
    private Bitmap toCircleBitmap(@Nullable Bitmap bitmapObject)
    {
        try
        {
            Bitmap circleBitmap = null;

            // The output always matches the source size; a null source gets a 256x256 canvas.
            if (bitmapObject != null)
            {
                circleBitmap = Bitmap.createBitmap(bitmapObject.getWidth(), bitmapObject.getHeight(), Bitmap.Config.ARGB_8888);
            }
            else
            {
                // With a null source nothing is drawn over the oval in the later step, so the
                // result is a plain 256x256 red circle.
                circleBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            }

            Paint paint = new Paint();
            Rect rect = null;

            if (bitmapObject == null)
            {
                rect = new Rect(0,0,256,256);
            }
            else
            {
                rect = new Rect(0, 0,bitmapObject.getWidth(), bitmapObject.getHeight());
            }

            RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(circleBitmap);
            // Clears the new bitmap to fully transparent, so only the oval drawn next becomes
            // opaque.
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(Color.RED);

            // The oval's colour doesn't matter when a source is drawn over it; only its opaque
            // coverage acts as the mask.
            canvas.drawOval(rectF, paint);

            // SRC_IN keeps source pixels only where the destination already has alpha, which clips
            // the bitmap drawn next to the oval.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            if (bitmapObject != null)
            {
                // The source and destination rects are equal, so the image is copied 1:1 with no
                // scaling.
                canvas.drawBitmap(bitmapObject, rect, rect, paint);
                bitmapObject.recycle();
            }

            return circleBitmap;
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        // Reached only after an OutOfMemoryError; at that point the source has not been recycled
        // yet, because recycle() is the last step of the try block.
        return bitmapObject;
    }

    /**
     * Maps a numeric message type to group preview text, prefixed with the sender's name. For
     * example, type 201 with sender "A" and body "hi" gives "A: hi", and type 202 gives the image
     * emoji followed by "A sent a image" in lower case. The emoji index comes from EmojiLookup.
     */
    private String buildGroupMessageText(String messageBody, int messageType,String senderName)
    {
        // Types 201 and 205 both show the raw body; every other known type replaces the body with
        // a localized description.
        if (messageType == 201) {
            return senderName + ": " + messageBody;
        } else if (messageType == 202) {
            // In group previews the resource string is lower-cased so it reads as a continuation
            // after the sender's name.
            return EmojiLookup.getEmoji(4) + senderName + " " + context.getString(R.string.sent_a_image).toLowerCase();
        } else if (messageType == 203) {
            return EmojiLookup.getEmoji(5) + senderName + " " + context.getString(R.string.sent_a_video).toLowerCase();
        } else if (messageType == 204) {
            return senderName + " " + context.getString(R.string.sent_a_sticker).toLowerCase();
        } else if (messageType == 205) {
            return senderName + ": " + messageBody;
        }
        else if (messageType == 207)
        {
            return EmojiLookup.getEmoji(7) + senderName + " " + context.getString(R.string.shared_a_post).toLowerCase();
        }
        else if (messageType == 208)
        {
            return EmojiLookup.getEmoji(9) + senderName + " " + context.getString(R.string.sent_a_voice_message).toLowerCase();
        }
        else if (messageType == 209)
        {
            return EmojiLookup.getEmoji(8) + senderName + " " + context.getString(R.string.sent_a_file).toLowerCase();
        }
        else if (messageType == 2010)
        {
            // The type 2010 shares the video emoji index 5 with type 203.
            return EmojiLookup.getEmoji(5) + senderName + " " + context.getString(R.string.shared_a_story).toLowerCase();
        }
        else if (messageType == 4201 ||
                 messageType == 4202 ||
                 messageType == 4203)
        {
            // All three 42xx forward types collapse into one "forwarded a message" line.
            return EmojiLookup.getEmoji(6) + senderName + " " + context.getString(R.string.forwarded_a_message).toLowerCase();
        }
        // Any unlisted type gives an empty preview, so the notification still posts, only without
        // text.
        return "";
    }

    /**
     * Sends one POST to the notification-config endpoint and stores the returned sound flag. A new
     * RequestQueue is built on every call, and the response arrives asynchronously, so the stored
     * flag is updated only after this method has returned.
     */
    public static void fetchNotificationConfig(Context context)
    {
        RequestQueue queue = Volley.newRequestQueue(context);
        // Success goes to applyNotificationConfig and failure goes to logConfigError, which
        // ignores it.
        Request<String> request = new StringRequest(Request.Method.POST,"https://api.example/app/get_notification_config.php", response -> applyNotificationConfig(context, response), NotificationHelper::logConfigError)
        {
            // Volley calls getParams when it builds the request body on its network thread, so the
            // user id and login key are read at send time rather than at construction.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                UserPrefs userPrefs = new UserPrefs(context);
                // key_owner and user_id both carry the same user id.
                params.put("key_owner", userPrefs.getUserId());
                params.put("session_key", userPrefs.getLoginKey());
                params.put("user_id", userPrefs.getUserId());
                return params;
            }
        };

        // The timeout is 24 * 60 * 60 * 1000 = 86,400,000 ms, with 0 retries and a backoff
        // multiplier of 1, so the request is sent once and can wait up to a day.
        request.setRetryPolicy(new DefaultRetryPolicy(24 * 60 * 60 * 1000, 0, 1));
        queue.add(request);
    }

    /**
     * Appends "_" and the stored NOTIFICATION_NUMBER, so a missing value gives "_0" and, for
     * example, "group_message_notification_channel_0". An app can't change an existing channel's
     * sound or importance, so a different number is what lets new channel settings take effect
     * under fresh ids.
     */
    private String getChannelIdSuffix()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        int notificationNumber = pref.getInt("NOTIFICATION_NUMBER", 0);
        return "_" + notificationNumber;
    }

    /**
     * Falls back to the system default notification sound when no URI is stored. It is used only
     * by the pre-Android 8 branches of the profile, story, live and moment posters.
     */
    private Uri getNotificationUri()
    {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        String notifUri = pref.getString("NOTIFICATION_URI", String.valueOf(Settings.System.DEFAULT_NOTIFICATION_URI));
        return Uri.parse(notifUri);
    }

    /**
     * Private-chat counterpart of buildGroupMessageText. It omits the sender's name and keeps the
     * resource strings in their original case, so type 202 gives the image emoji followed by the
     * localized "sent a image" text.
     */
    private String buildPrivateMessageText(String messageBody, int messageType)
    {
        if (messageType == 201)
        {
            return messageBody;
        }
        else if (messageType == 202)
        {
            return EmojiLookup.getEmoji(4) + context.getString(R.string.sent_a_image);
        }
        else if (messageType == 203)
        {
            return EmojiLookup.getEmoji(5) + context.getString(R.string.sent_a_video);
        }
        else if (messageType == 204)
        {
            // Stickers get text with no emoji prefix, as in the group version.
            return context.getString(R.string.sent_a_sticker);
        }
        else if (messageType == 205)
        {
            return messageBody;
        }
        else if (messageType == 207)
        {
            return EmojiLookup.getEmoji(7) + context.getString(R.string.shared_a_post);
        }
        else if (messageType == 208)
        {
            return EmojiLookup.getEmoji(9) + context.getString(R.string.sent_a_voice_message);
        }
        else if (messageType == 209)
        {
            return EmojiLookup.getEmoji(8) + context.getString(R.string.sent_a_file);
        }
        else if (messageType == 2010)
        {
            return EmojiLookup.getEmoji(5) + context.getString(R.string.shared_a_story);
        }
        else if (messageType == 4201 ||
                 messageType == 4202 ||
                 messageType == 4203)
        {
            return EmojiLookup.getEmoji(6) + context.getString(R.string.forwarded_a_message);
        }

        // Unknown types give an empty preview, matching the group builder.
        return "";
    }

    /**
     * Reads "notification_priority" as an int: 1 enables the sound and any other number disables
     * it. JSONObject.getInt also accepts a numeric string such as "1". Invalid JSON or a missing
     * key throws JSONException, and the stored flag keeps its previous value.
     */
    private static void applyNotificationConfig(Context context, String response)
    {
        try {
            JSONObject json = new JSONObject(response);
            final int isNotificationSoundEnabled = json.getInt("notification_priority");
            setNotificationSoundEnabled(context, isNotificationSoundEnabled == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Network and server errors end here with no effect, so the stored sound flag keeps its last
     * value.
     */
    private static void logConfigError(VolleyError error)
    {
    }

    /**
     * Defaults to true, and is shared by the story, live-stream and moment posters.
     */
    private boolean isMomentNotifEnabled() {
        SharedPreferences pref = AppPreferences.sharedPreferences(context);
        return pref.getBoolean("MOMENT_NOTIF",true);
    }

    // Profile notification
    public void showProfileNotification(String senderName, @Nullable String senderProfilePictureName, String notificationTitle, String notificationBody, String unusedSubText)
    {
        // Posts a profile-event notification that opens MainActivity. It does so only while the
        // app is in the background and the profile gate passes. The sender name and sub-text
        // parameters are not used for display; the title and body come from notificationTitle and
        // notificationBody.
        if (canShowNotifications())
        {
            // Clears MainActivity's static current-activity reference whenever a notification is
            // about to be considered while the app is in the background.
            if (MainActivity.currentActivity != null && canShowNotifications())
            {
                MainActivity.currentActivity = null;
            }

            // Passes unless both the global switch holds "false" and PROFILE_NOTIF is false.
            // Because of the OR, a true profile flag shows the notification even when the global
            // switch is off.
            if (!isNotificationDisabled() || isProfileNotifEnabled())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // The channel id carries the counter suffix, e.g.
                    // "profile_notification_channel_0".
                    String CHANNEL_ID = "profile_notification_channel"+getChannelIdSuffix();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    // Downloads the sender's picture synchronously and crops it to a circle;
                    // without a picture it crops the bundled default.
                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setChannelId(CHANNEL_ID);

                    Intent contentIntent = new Intent(context, MainActivity.class);
                    // The extra value 0 is read by MainActivity when it opens from the tap; the
                    // default notification passes 2 instead.
                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);

                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                    // Id 3 is shared with the story and live-stream notifications, so the newest
                    // of the three replaces the others.
                    notificationManager.notify(3, notificationBuilder.build());
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    // Below Android 8 the user's stored sound URI is used instead of the system
                    // default.
                    notificationBuilder.setSound(getNotificationUri());

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);

                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                notificationManager.notify(3, notificationBuilder.build());
                            } catch (FileUriExposedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            notificationManager.notify(3, notificationBuilder.build());
                        }
                        AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
                    }
                }
            }
        }
    }

    // Story notification
    public void showStoryNotification(String senderName, @Nullable String senderProfilePictureName, String notificationTitle, String notificationBody, String extraInfo)
    {
        // Same flow as showProfileNotification but gated by MOMENT_NOTIF, on the story channel. It
        // opens MainActivity with extra 0 and posts with id 3. The extraInfo and senderName
        // parameters don't affect the output.
        if (canShowNotifications())
        {
            if (MainActivity.currentActivity != null)
            {
                if (canShowNotifications())
                {
                    MainActivity.currentActivity = null;
                }
            }

            // Shows unless the global switch is "false" and MOMENT_NOTIF is false.
            if (!isNotificationDisabled() || isMomentNotifEnabled())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    String CHANNEL_ID = "story_notification_channel"+getChannelIdSuffix();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    // The download runs on the calling thread; if that is the main thread, the
                    // profile loader's catch returns the default picture.
                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setChannelId(CHANNEL_ID);

                    Intent contentIntent = new Intent(context, MainActivity.class);
                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);


                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.createNotificationChannel(notificationChannel);
                    // Id 3 replaces any visible profile or live-stream notification.
                    notificationManager.notify(3, notificationBuilder.build());
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(getNotificationUri());

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);

                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null)
                    {
                        // Unlike the profile and moment posters, this pre-Android 8 notify has no
                        // FileUriExposedException guard.
                        notificationManager.notify(3, notificationBuilder.build());
                        AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
                    }
                }
            }
        }
    }

    // Default notifications
    public void showDefaultNotification(String senderName, @Nullable String senderProfilePictureName, String notificationTitle, String notificationBody) {
        // Posts unconditionally: there is no background check and no preference gate. It uses the
        // fixed "my_channel_01" channel, titles the notification with the sender name, and opens
        // MainActivity with extra 2. Afterwards it seeds the chat-indicator preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id has no counter suffix, so its settings stay as first created.
            String CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            // The picture is not passed through toCircleBitmap, so it shows uncropped.
            notificationBuilder.setLargeIcon(loadProfileBitmap(senderProfilePictureName));
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(senderName);
            notificationBuilder.setContentText(notificationBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setChannelId(CHANNEL_ID);

            // On Android 8+ the channel controls the sound and this builder value has no effect.
            // The channel here gets no explicit sound, so it uses the platform default for its
            // importance.
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            Intent contentIntent = new Intent(context, MainActivity.class);

            // Extra value 2 differs from the 0 used by the profile, story, moment and live
            // posters.
            contentIntent.putExtra("main_activity_initial",2);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(contentIntent);

            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            // Id 1 replaces any visible private-chat, update or Android 8+ loading notification.
            notificationManager.notify(1, notificationBuilder.build());
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

            notificationBuilder.setLargeIcon(loadProfileBitmap(senderProfilePictureName));
            notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
            notificationBuilder.setContentTitle(senderName);
            notificationBuilder.setContentText(notificationBody);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

            Intent contentIntent = new Intent(context, MainActivity.class);
            contentIntent.putExtra("main_activity_initial",2);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(contentIntent);

            notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(1, notificationBuilder.build());
                AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
            }
        }

        // Runs on both API branches after posting, so the indicator preference is seeded even
        // below Android 8.
        setDefaultChatIndicator();
    }

    /**
     * Refreshes the sound flag remotely, then posts a notification that opens LoadingActivity
     * while the app is in the background. The stored flag chooses default or low importance, and a
     * low-importance channel makes no sound.
     */
    public void showLoadingNotification(String title, String message)
    {
        // The config request completes asynchronously, so this call reads the flag stored by an
        // earlier response. With none stored it reads false and gets low importance.
        fetchNotificationConfig(context);

        if (canShowNotifications())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Importance is fixed when the channel is first created under this id. If
                // showPlayStoreUpdateNotification created "new_update_notification_channel_N"
                // first, that channel's default importance stays regardless of this value.
                int importance = isNotificationSoundEnabled()?NotificationManager.IMPORTANCE_DEFAULT:NotificationManager.IMPORTANCE_LOW;
                // Same id as the update channel, since both append the same suffix to the same
                // prefix.
                String CHANNEL_ID = "new_update_notification_channel"+getChannelIdSuffix();
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);

                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setAutoCancel(true);
                // The id is rebuilt rather than reusing CHANNEL_ID, but both calls read the same
                // preference, so they match unless NOTIFICATION_NUMBER changes between them.
                notificationBuilder.setChannelId("new_update_notification_channel"+getChannelIdSuffix());

                // LoadingActivity sits on top of MainActivity's manifest parents in the back
                // stack.
                Intent contentIntent = new Intent(context, LoadingActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(contentIntent);

                notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(notificationChannel);
                // Id 1 on Android 8+, versus 103 below it.
                notificationManager.notify(1, notificationBuilder.build());
            }
            else
            {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                notificationBuilder.setContentTitle(title);
                notificationBuilder.setContentText(message);
                notificationBuilder.setAutoCancel(true);
                // The priority mirrors the channel importance chosen on Android 8+.
                notificationBuilder.setPriority(isNotificationSoundEnabled()?NotificationCompat.PRIORITY_DEFAULT:NotificationCompat.PRIORITY_LOW);
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                Intent contentIntent = new Intent(context, LoadingActivity.class);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(contentIntent);

                notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                {
                    // Uses 103, the same id as the pre-Android 8 update notification, so the two
                    // replace each other.
                    notificationManager.notify(103, notificationBuilder.build());

                    AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
                }
            }
        }
    }

    /**
     * Routes an incoming chat message while the app is in the background. "private_chat" messages
     * go to the ping or private poster, and every other category goes to the group poster. Rooms
     * for which chatBlockChecker.hasSetting returns true are skipped.
     */
    public void onNewMessage(@Nullable String message, int messageType, String chatCategoryType, String chatRoomId, String chatRoomName, String chatRoomAvatarPicture, String senderName)
    {
        // Nothing is posted while the app is in the foreground.
        if (canShowNotifications())
        {
            if (MainActivity.currentActivity != null)
            {
                MainActivity.currentActivity = null;
            }

            // Shows unless the global switch is "false" and CHATTING_NOTIF is false.
            if (!isNotificationDisabled() || isChattingNotifEnabled())
            {
                if (chatCategoryType.equals("private_chat"))
                {
                    // The same room check runs in both branches, keyed by room id and category.
                    if (!chatBlockChecker.hasSetting(chatRoomId,chatCategoryType))
                    {
                        // A ping is a type-201 text whose body equals "ping!!!" ignoring case, so
                        // "PING!!!" matches. Calling equalsIgnoreCase on the literal keeps a null
                        // message from throwing.
                        if ("ping!!!".equalsIgnoreCase(message) && messageType == 201)
                        {
                            showPingNotification(message,messageType,chatRoomId, chatRoomName, chatRoomAvatarPicture,chatCategoryType);
                        }
                        else
                        {
                            showPrivateChatNotification(message, messageType, chatRoomId, chatRoomName, chatRoomAvatarPicture,chatCategoryType);
                        }
                    }
                }
                else
                {
                    // Any category other than "private_chat", including unknown ones, is treated
                    // as a group chat.
                    if (!chatBlockChecker.hasSetting(chatRoomId,chatCategoryType))
                    {
                        showGroupChatNotification(message, messageType, chatRoomId, chatRoomName, chatRoomAvatarPicture, senderName,chatCategoryType);
                    }
                }
            }
        }
    }

    // Live stream notification
    public void showLiveStreamNotification(String senderProfilePictureName, String notificationTitle, String notificationBody)
    {
        // Posts a live-stream notification gated like the story poster, on its own suffixed
        // channel. It opens MainActivity with extra 0 and uses id 3. The picture name here is not
        // marked @Nullable, but loadProfileBitmap handles null anyway.
        if (canShowNotifications())
        {
            if (MainActivity.currentActivity != null)
            {
                if (canShowNotifications())
                {
                    MainActivity.currentActivity = null;
                }
            }

            // Uses the same MOMENT_NOTIF flag as the story and moment posters, so one setting
            // governs all three.
            if (!isNotificationDisabled() || isMomentNotifEnabled())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    // For example, with NOTIFICATION_NUMBER 0 this gives
                    // "live_stream_notification_channel_0".
                    String CHANNEL_ID = "live_stream_notification_channel"+getChannelIdSuffix();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setChannelId(CHANNEL_ID);

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial", 0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);


                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.createNotificationChannel(notificationChannel);
                    // Id 3 replaces any visible profile or story notification.
                    notificationManager.notify(3, notificationBuilder.build());
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(getNotificationUri());

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);

                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null)
                    {
                        notificationManager.notify(3, notificationBuilder.build());
                        AppForegroundChecker appForegroundChecker = new AppForegroundChecker(context);
                    }
                }
            }
        }
    }

    // Moment notification
    public void showMomentNotification(String senderName, @Nullable String senderProfilePictureName, String notificationTitle, String notificationBody, String extraInfo)
    {
        // Posts a moment notification gated by MOMENT_NOTIF on its own suffixed channel. Unlike
        // story and live stream it posts with id 2, so it replaces group chat and Android 8+ ping
        // notifications rather than profile ones.
        if (canShowNotifications())
        {
            if (MainActivity.currentActivity != null)
            {
                if (canShowNotifications())
                {
                    MainActivity.currentActivity = null;
                }
            }

            // Shows unless the global switch is "false" and MOMENT_NOTIF is false.
            if (!isNotificationDisabled() || isMomentNotifEnabled())
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    String CHANNEL_ID = "moment_notification_channel"+getChannelIdSuffix();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Woilo", importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);

                    AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setChannelId(CHANNEL_ID);

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);


                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.createNotificationChannel(notificationChannel);
                    // Id 2 is shared with group chat and the Android 8+ ping.
                    notificationManager.notify(2, notificationBuilder.build());
                }
                else
                {
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                    notificationBuilder.setLargeIcon(toCircleBitmap(loadProfileBitmap(senderProfilePictureName)));
                    notificationBuilder.setSmallIcon(R.mipmap.ic_notification_woilo);
                    notificationBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
                    notificationBuilder.setContentTitle(notificationTitle);
                    notificationBuilder.setContentText(notificationBody);
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(getNotificationUri());

                    Intent contentIntent = new Intent(context, MainActivity.class);

                    contentIntent.putExtra("main_activity_initial",0);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(contentIntent);

                    notificationBuilder.setContentIntent(createContentIntent(stackBuilder));

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                notificationManager.notify(2, notificationBuilder.build());
                            } catch (FileUriExposedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            notificationManager.notify(2, notificationBuilder.build());
                        }
                    }
                }
            }
        }
    }

    /**
     * Public entry to the store-update notification. It adds no background or preference check, so
     * it posts whenever it is called.
     */
    public void showUpdateNotification(String title, String message)
    {
        showPlayStoreUpdateNotification(title,message);
    }
}
