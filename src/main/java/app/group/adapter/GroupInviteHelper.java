package app.group.adapter;

import android.content.Context;
import android.content.SharedPreferences;

import app.messaging.ChatRoomStore;
import app.notification.NotificationHelper;
import app.util.AppPreferences;

import com.daltetec.sestyc.R;

/**
 * Sends group invitations and keeps track of pending invites in the preferences.
 */
public class GroupInviteHelper {

    /**
     * The fields are used only by the instance methods. The static methods take everything as
     * arguments.
     */
    final Context context;
    final String groupId;
    final String groupName;
    final String groupPicture;

    /**
     * The argument order is picture, then name. The static sendGroupInvite takes name, then
     * picture.
     */
    public GroupInviteHelper(Context context, String groupId, String groupPicture, String groupName) {
        this.context = context;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupPicture = groupPicture;
    }

    /**
     * Static variant without a notification: marks the invite as pending
     * and updates the chat room entry.
     *
     * @return true if invite was sent, false if already pending
     */
    public static boolean sendGroupInvite(Context context, String groupId, String groupName, String groupPicture, String inviterDisplayName) {
        // Duplicate guard — prevent spamming the same group invite
        if (isPending(context, groupId)) return false;

        new NotificationHelper(context);
        String notificationContent = inviterDisplayName + " "
                + context.getString(R.string.group_invite_notification);
        // The mark is stored before the chat room update. If updateChatRoom throws, later calls
        // for this group still return false.
        markPending(context, groupId);

        // update the chat room entry
        ChatRoomStore roomStore = new ChatRoomStore(context);
        roomStore.updateChatRoom(groupId, groupName, groupPicture, notificationContent, "group_chat", true);

        if (!isPending(context, groupId)) markPending(context, groupId);

        return true;
    }

    /**
     * Guard: prevent sending group invite twice without response.
     */
    public static boolean isPending(Context context, String groupId) {
        // The key is "pending_group_" + groupId and must match the other methods. A missing key
        // reads as false, so an unknown group is never pending.
        return AppPreferences.sharedPreferences(context).getBoolean("pending_group_" + groupId, false);
    }

    /**
     * Mark a group invite as sent (pending).
     */
    public static void markPending(Context context, String groupId) {
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        editor.putBoolean("pending_group_" + groupId, true);
        // apply() writes to disk in the background. The in-memory value is visible to the next
        // isPending call at once.
        editor.apply();
    }

    /**
     * This does the same as the static variant but also shows a notification titled with the group
     * name. It returns false without side effects if an invite is already pending.
     */
    public boolean sendInvite(String inviterDisplayName) {
        // 1. Duplicate guard
        if (isPending(groupId)) return false;

        // 2. Show a notification
        NotificationHelper notificationHelper = new NotificationHelper(context);
        String notificationTitle = groupName;
        String notificationContent = inviterDisplayName + " "
                + context.getString(R.string.group_invite_notification);
        notificationHelper.showDefaultNotification(notificationTitle, groupPicture, "", notificationContent);
        markPending(groupId);

        // 3. Update the chat room entry
        ChatRoomStore roomStore = new ChatRoomStore(context);
        roomStore.updateChatRoom(groupId, groupName, groupPicture, notificationContent, "group_chat", true);

        if (!isPending(groupId)) markPending(groupId);

        return true;
    }

    public void onInviteSent(String userId) {
    }

    /**
     * Guard: prevent sending group invite twice without response.
     */
    public boolean isPending(String groupId) {
        // The parameter hides the groupId field, so the check uses the argument passed in.
        return AppPreferences.sharedPreferences(context).getBoolean("pending_group_" + groupId, false);
    }

    /**
     * Mark a group invite as sent (pending).
     */
    public void markPending(String groupId) {
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        editor.putBoolean("pending_group_" + groupId, true);
        editor.apply();
    }

    /**
     * Clear the pending mark of a group invite.
     */
    public void clearPending(String groupId) {
        // Writing false instead of removing the key reads the same in isPending.
        SharedPreferences.Editor editor = AppPreferences.sharedPreferences(context).edit();
        editor.putBoolean("pending_group_" + groupId, false);
        editor.apply();
    }
}
