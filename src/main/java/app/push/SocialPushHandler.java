/*
 * Turns social pushes about posts and profiles into local notifications and unread counters.
 * handleMomentMessage tests the "content" field against a fixed sequence of checks and runs the
 * first handler that matches. Each handler reads the sender's display name and picture, builds a
 * notification line from a string resource, shows it as a moment or profile notification, and
 * increments the matching InboxCounter count. The new follower handler also records the follower
 * in the app's shared preferences.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.notification.NotificationHelper;
import app.util.AppPreferences;
import app.util.InboxCounter;

import com.daltetec.sestyc.R;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class SocialPushHandler {

    /**
     * Shows the comment text itself: the decoded comment is the notification body. The third
     * argument holds the name followed by the commented string, unlike the other moment handlers,
     * which pass the bare name there.
     */
    private static void handleCommentMessage(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");
        String encoded = remoteMessage.getData().get("comment_message");
        String parsedEncoded;

        String notificationDisplayName = displayName + " " + context.getString(R.string.commented);


        // The comment text is Base64-encoded; keep the raw value if it cannot be decoded
        try {
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            String s = new String(decodedBytes, StandardCharsets.UTF_8);
            parsedEncoded = s;
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught by this block; any other exception
            // propagates to handleMomentMessage.
            parsedEncoded = encoded;
            e.printStackTrace();
        }

        NotificationHelper helper = new NotificationHelper(context);
        helper.showMomentNotification(displayName, displayPicture, notificationDisplayName, parsedEncoded, "moment");
        InboxCounter counter = new InboxCounter(context);
        counter.addMomentInbox();
    }

    /**
     * This push carries no reply text; the body is the name followed by the replied_your_comment
     * string.
     */
    private static void handleReplyCommentMessage(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");

        String notificationDisplayName = displayName + " " + context.getString(R.string.replied_your_comment);


        NotificationHelper helper = new NotificationHelper(context);
        helper.showMomentNotification(displayName, displayPicture, displayName,
                notificationDisplayName, "moment");

        InboxCounter counter = new InboxCounter(context);
        counter.addMomentInbox();
    }

    /**
     * Shows a profile notification for a follow request, which counts toward the profile inbox
     * rather than the moment inbox.
     */
    private static void handleNewFollowerRequest(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");

        String notificationDisplayName = displayName + " " + context.getString(R.string.new_follower_request);

        NotificationHelper helper = new NotificationHelper(context);
        helper.showProfileNotification(displayName, displayPicture, displayName,
                notificationDisplayName, "profile");

        InboxCounter counter = new InboxCounter(context);
        counter.addProfileInbox();
    }

    private static void handleFriendRequest(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");

        // This line leaves out the display name; the name is still passed separately to
        // showProfileNotification.
        String notificationDisplayName = context.getString(R.string.new_friend_request);

        NotificationHelper helper = new NotificationHelper(context);
        helper.showProfileNotification(displayName, displayPicture, displayName,
                notificationDisplayName, "profile");

        InboxCounter counter = new InboxCounter(context);
        counter.addProfileInbox();
    }

    /**
     * Used for both newFollower and followBack pushes.
     */
    private static void handleNewFollower(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");
        String userID = remoteMessage.getData().get("user_id");

        String notificationDisplayName = displayName + " " + context.getString(R.string.new_follower);

        NotificationHelper helper = new NotificationHelper(context);
        helper.showProfileNotification(displayName, displayPicture, displayName,
                notificationDisplayName, "profile");

        SharedPreferences sharedPreferences = AppPreferences.sharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Marks the user as a follower under the key "follower_" plus the id, so user_id "42"
        // gives "follower_42" and a missing id gives "follower_null". apply writes the change in
        // the background.
        editor.putString("follower_" + userID, "follower");
        editor.apply();

        InboxCounter counter = new InboxCounter(context);
        counter.addProfileInbox();
    }

    /**
     * Moment notification for a like, with the body built as the name plus the liked_your_post
     * string.
     */
    private static void handleLikedPost(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");

        String notificationDisplayName = displayName + " " + context.getString(R.string.liked_your_post);

        NotificationHelper helper = new NotificationHelper(context);
        helper.showMomentNotification(displayName, displayPicture, displayName,
                notificationDisplayName, "moment");

        InboxCounter counter = new InboxCounter(context);
        counter.addMomentInbox();
    }

    /**
     * The tag text comes straight from the resource, without the sender name in front.
     */
    private static void handleTaggedPost(Context context, RemoteMessage remoteMessage) {
        String displayName = remoteMessage.getData().get("display_name");
        String displayPicture = remoteMessage.getData().get("display_picture");

        NotificationHelper helper = new NotificationHelper(context);
        helper.showMomentNotification(displayName, displayPicture, displayName,
                context.getString(R.string.tagged_you_in_a_post), "moment");

        InboxCounter counter = new InboxCounter(context);
        counter.addMomentInbox();
    }

    /**
     * Returns true once one handler has run. It returns false when content is missing, when it
     * matches none of the checks, or when a handler throws, since all exceptions are caught and
     * printed.
     */
    public static boolean handleMomentMessage(Context context, RemoteMessage remoteMessage) {
        if(remoteMessage.getData().get("content") == null) return false;
        try {
            // The NotificationTypeChecker tests run before the exact string matches. If one of
            // them accepted a value such as "newFollower", its earlier handler would win.
            if (NotificationTypeChecker.isLikeType(remoteMessage.getData().get("content"))) {
                handleLikedPost(context, remoteMessage);
                return true;
            }
            if (NotificationTypeChecker.isCommentType(remoteMessage.getData().get("content"))) {
                handleCommentMessage(context, remoteMessage);
                return true;
            }
            if (NotificationTypeChecker.isCommentReplyType(remoteMessage.getData().get("content"))) {
                handleReplyCommentMessage(context, remoteMessage);
                return true;
            }
            if (NotificationTypeChecker.isMomentTaggedType(remoteMessage.getData().get("content"))) {
                handleTaggedPost(context, remoteMessage);
                return true;
            }
            if (Objects.equals(remoteMessage.getData().get("content"), "friendRequest")) {
                handleFriendRequest(context, remoteMessage);
                return true;
            }
            if (Objects.equals(remoteMessage.getData().get("content"), "newFollower")) {
                handleNewFollower(context, remoteMessage);
                return true;
            }
            // followBack shares handleNewFollower, so it also records the follower and shows the
            // new_follower text.
            if (Objects.equals(remoteMessage.getData().get("content"), "followBack")) {
                handleNewFollower(context, remoteMessage);
                return true;
            }
            if (Objects.equals(remoteMessage.getData().get("content"), "followRequest")) {
                handleNewFollowerRequest(context, remoteMessage);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
