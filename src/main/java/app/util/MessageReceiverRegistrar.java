/*
 * Subscribes one BroadcastReceiver to eighteen chat, file, story and moment action names on the
 * LocalBroadcastManager, whose broadcasts stay within the app's own process.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MessageReceiverRegistrar {

    /**
     * Each action gets its own IntentFilter, so the receiver's onReceive has to branch on the
     * intent's action; unregistering the receiver from the same LocalBroadcastManager removes all
     * eighteen registrations at once.
     */
    public static void registerReceivers(Context context, BroadcastReceiver receiver) {
        // getInstance hands back the same manager for the application, so repeating the call on
        // each line reaches one registry.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupVoiceMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupInvitation"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("newInboxReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("momentUploaded"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupReplyMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupMessageDeleted"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupPostMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateReplyMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privatePostMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateVoiceMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateMessageDeleted"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupFileMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateFileMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("groupStoryMessageReceived"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("privateStoryMessageReceived"));
        // Action names are matched exactly and case-sensitively, so senders of this one must use
        // the upper-case spelling.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,new IntentFilter("STORY_UPLOADED"));

    }
}
