package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import broadcast.LocalBroadcastHelper;

public class MessageReceiverRegistrar {

    /**
     * One receiver is registered for all eighteen actions, so its onReceive has to tell them apart
     * by getAction(). Actions match senders' strings exactly and case-sensitively.
     * "STORY_UPLOADED" must be broadcast in exactly that form, unlike the camel-case names above
     * it.
     */
    public static void registerReceivers(Context context, BroadcastReceiver receiver) {
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupVoiceMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupInvitation"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("newInboxReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("momentUploaded"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupReplyMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupMessageDeleted"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupPostMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateReplyMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privatePostMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateVoiceMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateMessageDeleted"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupFileMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateFileMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("groupStoryMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("privateStoryMessageReceived"));
        LocalBroadcastHelper.getInstance(context).registerReceiver(receiver,new IntentFilter("STORY_UPLOADED"));

    }
}
