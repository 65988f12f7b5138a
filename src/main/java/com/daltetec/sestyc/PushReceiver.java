/*
 * Receives Firebase Cloud Messaging data pushes and turns each one into local effects such as
 * stored chat messages, chat-list updates, system notifications, in-process broadcasts, started
 * activities or started services. onMessageReceived ignores a push unless the session holds a
 * non-empty user id and the data carries a "content" key, then passes it to dispatchMessage.
 * dispatchMessage tries the app.push handlers in a fixed order and then a long chain of string
 * comparisons on "content", so the first match decides which private handler runs. Most chat
 * handlers follow the same sequence: read fields from the data map, update the chat-room list
 * entry, save the message, mark the sender's messages read, post a notification, and broadcast
 * only while the app is in the foreground. The downloadSettings field is assigned at the start of
 * every onMessageReceived, and the image and video download helpers read it. onNewToken forwards a
 * refreshed token to RefreshTokenService.
 */
package com.daltetec.sestyc;

import app.notification.NotificationHelper;
import app.util.InboxCounter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.group.adapter.GroupInviteHelper;
import app.livestream.LiveStreamNumberStore;
import app.purchase.PurchasePrefs;
import app.push.CallMePushHandler;
import app.push.GroupChatPushHandler;
import app.push.ImageNotificationHandler;
import app.push.LiveStreamMessageHandler;
import app.push.NftNotificationHandler;
import app.push.NotificationTypeChecker;
import app.push.PrivateChatMessageHandler;
import app.push.PublicChatMessageHandler;
import app.push.SocialPushHandler;
import app.messaging.ChatRoomStore;
import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;
import com.daltetec.sestyc.Services.ImageAutoDownloaderService;
import com.daltetec.sestyc.Services.ImageAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.RefreshTokenService;
import com.daltetec.sestyc.Services.DownloadSettings;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageSecondaryService;
import com.daltetec.sestyc.Services.messaging.SendPrivateReplyMessageService;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderService;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.messaging.VoiceAutoDownloaderService;
import com.daltetec.sestyc.Services.messaging.VoiceAutoDownloaderServiceGroup;
import com.daltetec.sestyc.Services.messaging.VoiceAutoDownloaderServiceSecondary;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends FirebaseMessagingService {

    /**
     * Shared notification builder used by the social, post and story handlers. Several other
     * handlers create their own NotificationHelper per call instead, so the two are
     * interchangeable here.
     */
    final NotificationHelper notificationHelper = new NotificationHelper(this);
    /**
     * Its user id gates all processing in onMessageReceived. It also supplies the user id and
     * session key that checkUserStatus posts to the server.
     */
    final SessionManager session = new SessionManager(this);
    /**
     * Reassigned from the private "sestyc" preferences file on every incoming push.
     * handleNewFollower writes to the same file through its own editor.
     */
    SharedPreferences preferences;
    /**
     * Stays null until the first onMessageReceived call assigns it. startImageAutoDownload and
     * startVideoAutoDownload dereference it, so they may only run inside a dispatch that started
     * from onMessageReceived.
     */
    DownloadSettings downloadSettings;

    /**
     * Entry point for every data push while this service is alive. Work runs inline on the thread
     * Firebase calls this on, and each handler below runs to completion before the method returns.
     */
    @Override
    public void onMessageReceived(RemoteMessage pushMessage) {
        // Created before anything is dispatched, because the image and video auto-download helpers
        // called from the chat handlers read this field.
        downloadSettings = new DownloadSettings(this);

        long yourmilliseconds = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        // The "sestyc" preferences are opened in private mode. Only the "user_id" entry is read
        // here, with an empty string as the default when it is absent.
        preferences = getApplicationContext().getSharedPreferences("sestyc", MODE_PRIVATE);
        String senderId = preferences.getString("user_id","");
        String time = sdf.format(yourmilliseconds);

        if (pushMessage != null) {
            Log.e("check","new pushMessage");
            // A push that arrives while the session user id is empty is dropped completely, and
            // that includes call, chat and token-check messages.
            if(!session.getUserId().equals("")) {
                // A push with no "content" entry never reaches dispatchMessage. Every routing
                // decision below depends on this value.
                if (pushMessage.getData().get("content") != null) {
                    dispatchMessage(pushMessage);

                    // Checked only after dispatchMessage has returned, so a "user_status_checker"
                    // push is first offered to every handler in the chain. Objects.equals keeps
                    // this comparison null-safe.
                    if ((Objects.equals(pushMessage.getData().get("content"), "user_status_checker"))) {
                        checkUserStatus(pushMessage.getData().get("apiToCall"), pushMessage.getData().get("code"));

                    }
                }
            }
        }
    }
    /**
     * Routes one push to at most one handler, chosen by its "content" string. The first test that
     * matches wins, so the order of the tests matters. A content value that no test matches is
     * silently ignored.
     */
    private void dispatchMessage(RemoteMessage pushMessage) {

        // Returns early when "content" is present but maps to null. This keeps a null value away
        // from the .equals calls further down.
        if (pushMessage.getData().containsKey("content") && pushMessage.getData().get("content") == null) {
            Log.e("check","fcm payload null");
            return;
        }

        Log.e("check","processing " +pushMessage.getData().get("content"));
        // The app.push handlers take the content types they know first; a message they leave
        // (false) goes on to the checks below.
        if (PrivateChatMessageHandler.handlePrivateMessage(this, pushMessage)) return;
        if (GroupChatPushHandler.handleGroupMessage(this, pushMessage)) return;
        if (PublicChatMessageHandler.handlePublicChatMessage(this, pushMessage)) return;
        if (SocialPushHandler.handleMomentMessage(this, pushMessage)) return;
        if (LiveStreamMessageHandler.handleLiveStreamMessage(this, pushMessage)) return;
        if (CallMePushHandler.handleMateFound(this, pushMessage)) return;
        // URL-type contents, as judged by NotificationTypeChecker, are shown as an image
        // notification and end the dispatch. They never reach the chain below.
        if (NotificationTypeChecker.isPushUrlType(pushMessage.getData().get("content"))) {ImageNotificationHandler.showImageNotification(this, pushMessage); return;}
        // An NFT notification receives the whole data map instead of the RemoteMessage, then ends
        // the dispatch.
        if (pushMessage.getData().get("content").equals("nft_notification")) {NftNotificationHandler.showNftNotification(this, pushMessage.getData()); return;}
        // From here on there is a single if/else-if chain, so exactly one branch runs. Some
        // content values share a handler: "newFollower" and "followBack" both go to
        // handleNewFollower, and "profileGreet" and "profileGreetReply" both go to
        // handleProfileGreet. A message that reaches this point with an unknown content value does
        // nothing.
        if (NotificationTypeChecker.isLikeType(pushMessage.getData().get("content"))) handlePostLike(pushMessage);
        else if (NotificationTypeChecker.isCommentType(pushMessage.getData().get("content"))) handleCommentMessage(pushMessage);
        else if (NotificationTypeChecker.isCommentReplyType(pushMessage.getData().get("content"))) handleCommentReply(pushMessage);
        else if (NotificationTypeChecker.isMomentTaggedType(pushMessage.getData().get("content"))) handleTagNotification(pushMessage);
        else if (pushMessage.getData().get("content").equals("friendRequest")) handleFriendRequest(pushMessage.getData().get("display_name"), pushMessage.getData().get("display_picture"));
        else if (pushMessage.getData().get("content").equals("newFollower")) handleNewFollower(pushMessage);
        else if (pushMessage.getData().get("content").equals("followBack")) handleNewFollower(pushMessage);
        else if (pushMessage.getData().get("content").equals("profileGreet")) handleProfileGreet(pushMessage);
        else if (pushMessage.getData().get("content").equals("profileGreetReply")) handleProfileGreet(pushMessage);
        else if (pushMessage.getData().get("content").equals("groupMemberInvitation")) {Log.e("groupNotification","works"); handleGroupInvitation(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupMessage")) {Log.e("groupMessageReceived","from : " + pushMessage.getData().get("senderName")); handleGroupMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupReplyMessage")) {Log.e("groupMessageReceived","from : " + pushMessage.getData().get("senderName")); handleGroupReplyMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupPostMessage")) {Log.e("groupPostMsgReceived","from : " + pushMessage.getData().get("senderName")); handleGroupPostMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupStoryMessage")) {Log.e("groupPostMsgReceived","from : " + pushMessage.getData().get("senderName")); handleGroupStoryMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupMessageDeleted")) {Log.e("groupMessageReceived","from : " + pushMessage.getData().get("senderName")); handleGroupMessageDeleted(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupMessageRead")) {Log.e("groupMessageRead","from : " + pushMessage.getData().get("senderId")); handleGroupMessageRead(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupMessage")) {Log.e("groupMessageReceived","from : " + pushMessage.getData().get("senderName")); handleGroupMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupVoiceMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handleGroupVoiceMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("groupFileMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("fileName")); handleGroupFileMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateReplyMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivateReplyMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivateMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateVoiceMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivateVoiceMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privatePostMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivatePostMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateStoryMessage")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivateStoryMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateMessageDeleted")) {Log.e("privateMessageReceived","from : " + pushMessage.getData().get("senderName")); handlePrivateMessageDeleted(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateFileMessage")) {Log.e("privateMessageFile","from : " + pushMessage.getData().get("senderId")); handlePrivateFileMessage(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateMessageRead")) {Log.e("privateMessageRead","from : " + pushMessage.getData().get("senderId")); handlePrivateMessageRead(pushMessage);}
        else if (pushMessage.getData().get("content").equals("privateMessageTyping")) {Log.e("privateMessageTyping","from : " + pushMessage.getData().get("senderId")); handlePrivateMessageTyping(pushMessage);}
        else if (pushMessage.getData().get("content").equals("incomingCall")) {Log.e("incomingCall","from : " + pushMessage.getData().get("callerName")); handleIncomingCall(pushMessage);}
        else if (pushMessage.getData().get("content").equals("rejectCall")) {Log.e("incomingCall","from : " + pushMessage.getData().get("recipientId")); handleCallRejected(pushMessage);}
        else if (pushMessage.getData().get("content").equals("cancelCall")) {Log.e("incomingCallCanceled","from : " + pushMessage.getData().get("callerId")); handleCancelCall(pushMessage);}
        else if (pushMessage.getData().get("content").equals("newUpdateNotification")) handleUpdateNotification(pushMessage);
        else if (pushMessage.getData().get("content").equals("web_login_confirmation")) handleWebLoginStatus(pushMessage);
        else if (pushMessage.getData().get("content").equals("new_message")) handleNewMessage(pushMessage);

        else if (pushMessage.getData().get("content").equals("anonymousMemberJoined")) broadcastMemberJoined(pushMessage);
        else if (pushMessage.getData().get("content").equals("anonymousMemberLeft")) broadcastMemberLeft(pushMessage);
        else if (pushMessage.getData().get("content").equals("anonymousNewMessage")) broadcastNewMessage(pushMessage);

        else if (pushMessage.getData().get("content").equals("storyLike")) handleStoryLike(pushMessage);
        else if (pushMessage.getData().get("content").equals("storyComment")) {
            // story comments are not handled
        }

        else if (pushMessage.getData().get("content").equals("purchase_promo_notification")) {PurchasePrefs exclusiveCoinStore = new PurchasePrefs(this);
            // Sets the persisted purchase-promo flag before the notification is shown, so whatever
            // reads PurchasePrefs sees the flag even if the notification is dismissed. The
            // "new_product_notification" branch below sets the shop flag instead but shows its
            // notification through the same method.
            exclusiveCoinStore.setPurchasePromo(true);
            handlePromoNotification(pushMessage);
        }
        else if (pushMessage.getData().get("content").equals("new_product_notification")) {PurchasePrefs exclusiveCoinStore = new PurchasePrefs(this);
            // Sets the shop flag only; the promo flag set by the branch above is left unchanged.
            exclusiveCoinStore.setShopNotification(true);
            handlePromoNotification(pushMessage);
        }
        else if (pushMessage.getData().get("content").equals("sestycGiftReceived")) {
            // A received gift counts toward the gift inbox rather than the profile inbox; see
            // handleGiftNotification.
            handleGiftNotification(pushMessage);
        }
        else if (pushMessage.getData().get("content").equals("wake_up_notif")) {
            Log.e("wake_up_notif","received");
            // The wake-up notification reads its own language keys; see handleWakeUpNotification.
            handleWakeUpNotification(pushMessage);
        }
        else if (pushMessage.getData().get("content").equals("followRequest")) {
            // Follow requests raise the profile inbox count, the same as new followers.
            handleFollowRequest(pushMessage);
        }
        else if (pushMessage.getData().get("content").equals("LIVE_STREAM_FINISHED")) handleLiveStreamEvent(pushMessage);
        else if (pushMessage.getData().get("content").equals("LIVE_STREAM_MESSAGE")) handleLiveStreamEvent(pushMessage);
        else if (pushMessage.getData().get("content").equals("NEW_VIEWER")) handleLiveStreamEvent(pushMessage);
        else if (pushMessage.getData().get("content").equals("LIVE_STREAM_STARTED")) handleLiveStreamEvent(pushMessage);
        else if (pushMessage.getData().get("content").equals("VIEWER_LEAVE")) handleLiveStreamEvent(pushMessage);

        else if ("randomChatInit".equals(pushMessage.getData().get("content")) ||
                "randomChatInvitation".equals(pushMessage.getData().get("content")) ||
                "randomChatInvitationAccepted".equals(pushMessage.getData().get("content")) ||
                "randomChatLeaveChatRoom".equals(pushMessage.getData().get("content")) ||
                "randomChatGetRespond".equals(pushMessage.getData().get("content")) ||
                "randomChatGetRespondReply".equals(pushMessage.getData().get("content")) ||
                "randomChatMessageReceived".equals(pushMessage.getData().get("content"))
        ) handleRandomChatEvent(pushMessage);
    }

    /**
     * Opens the in-call screen for an incoming call, but only when CallStateStore reports no
     * active call, which it signals with an empty string. A second call that arrives during an
     * ongoing call is dropped without any reply or broadcast.
     */
    private void handleIncomingCall(RemoteMessage pushMessage) {
        final String callerId = pushMessage.getData().get("callerId");
        final String callerName = pushMessage.getData().get("callerName");
        final String callerPicture = pushMessage.getData().get("callerPicture");
        final String callType = pushMessage.getData().get("callType");

        CallStateStore callStateStore = new CallStateStore(this);

        // Any non-empty active-call value, whatever it holds, suppresses the incoming-call screen.
        if(callStateStore.getActiveCall().equals("")) {
            final Intent intent = new Intent(this, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
            // context and not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("userId", callerId);
            intent.putExtra("displayName", callerName);
            intent.putExtra("displayPicture", callerPicture);
            intent.putExtra("callType", callType);
            // The caller's id, name, picture and call type are handed over as extras. isCaller
            // false tells CallActivity that this device is the receiving side.
            intent.putExtra("isCaller", false);

            // Launches the call screen directly from the push, without posting a notification
            // first.
            startActivity(intent);
        }

    }

    /**
     * Tells in-process listeners for the "callRejected" action that the other party declined.
     * LocalBroadcastManager delivers only to receivers registered inside this app process, so
     * nothing happens if none is registered at that moment.
     */
    private void handleCallRejected(RemoteMessage pushMessage) {
        final String recipientId = pushMessage.getData().get("recipientId");

        final Intent intent = new Intent();
        intent.setAction("callRejected");
        intent.putExtra("recipientId", recipientId);
        LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
    }

    /**
     * Same pattern as handleCallRejected, but it carries the caller's id under the "cancelCall"
     * action so an open call screen can close itself.
     */
    private void handleCancelCall(RemoteMessage pushMessage) {
        final String callerId = pushMessage.getData().get("callerId");

        final Intent intent = new Intent();
        intent.setAction("cancelCall");
        intent.putExtra("callerId", callerId);
        LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
    }

    /**
     * Stores an incoming group chat message and announces it. The steps run in this order: update
     * the chat-list entry, save the message, mark the sender's messages read, post a notification,
     * start any media download, and broadcast if the app is in the foreground.
     */
    private void handleGroupMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String imageMessage = pushMessage.getData().get("imageMessage");
        final String videoMessage = pushMessage.getData().get("videoMessage");
        final String stickerMessage = pushMessage.getData().get("stickerMessage");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        // Integer.parseInt throws NumberFormatException when "messageType" is missing or not
        // numeric. That ends the handler before any store, notification or broadcast work is done.
        final int messageType = Integer.parseInt(pushMessage.getData().get("messageType"));

        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);

        // sent message types (1xx) are stored as their received counterparts (2xx)
        int receivedMessageType;
        // Worked example: a sender's 103 becomes 203 and later starts a video download. A 201
        // arriving as it is stays 201. Any value outside 101–104 is passed through unchanged.
        if (messageType == 101){
            receivedMessageType = 201;
        } else if(messageType == 102){
            receivedMessageType = 202;
        } else if(messageType == 103){
            receivedMessageType = 203;
        } else if (messageType == 104) {
            receivedMessageType = 204;
        } else{
            receivedMessageType = messageType;
        }
        // The chat-list preview is built from the mapped type, so the preview, the saved row, the
        // notification and the broadcast all agree on one type.
        chatNotifier.updateChatRoom(
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                groupChatMessenger.buildPreview(receivedMessageType, textMessage, senderName),
                "group_chat", true);
        // The group message is stored under the mapped type along with the sender's id, name and
        // picture. The id, name and picture are kept because a group has many senders.
        groupChatMessenger.saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, senderId, senderName, senderPicture, receivedMessageType);
        // Called with both the sender id and the group id, unlike the private handlers, which pass
        // only the sender id.
        groupChatMessenger.markAsRead(senderId, chatRoomId);
        notificationHelper.onNewMessage(
                textMessage,
                receivedMessageType,
                "group_chat",
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName
        );

        // Only types 202 and 203 start a download. The group id is passed as the chat-room id, so
        // downloaded files are grouped by the group and not by the sender.
        if(receivedMessageType == 202){
            startImageAutoDownload(imageMessage, chatRoomId);
        } else if(receivedMessageType == 203){
            startVideoAutoDownload(videoMessage, chatRoomId);
        }

        // Foreground screens receive the full message as extras so they can insert it without
        // reloading. In the background the saved message and the notification are the only
        // effects.
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("imageMessage", imageMessage);
            intent.putExtra("videoMessage", videoMessage);
            intent.putExtra("stickerMessage", stickerMessage);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", receivedMessageType);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Group reply handling follows handleGroupMessage, but the type is always 205. The quoted
     * owner, text, image and type are stored with the reply.
     */
    private void handleGroupReplyMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String repliedMessageOwner = pushMessage.getData().get("repliedMessageOwner");
        final String repliedTextMessage = pushMessage.getData().get("repliedMessageText");
        final String repliedMessageImage = pushMessage.getData().get("repliedMessageImage");
        // "repliedMessageType" is parsed with Integer.parseInt, so a missing or non-numeric value
        // throws before the store is touched.
        final int repliedMessageType = Integer.parseInt(pushMessage.getData().get("repliedMessageType"));
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        // The preview uses the fixed reply type 205 together with the reply's own text, not the
        // quoted text.
        chatNotifier.updateChatRoom(
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                groupChatMessenger.buildPreview(205, textMessage, senderName),
                "group_chat", true);
        groupChatMessenger.saveReplyMessage(textMessage, repliedMessageOwner, repliedTextMessage, repliedMessageImage, repliedMessageType, senderId, senderName, senderPicture,205);
        groupChatMessenger.markAsRead(senderId, chatRoomId);
        notificationHelper.onNewMessage(
                textMessage,
                205,
                "group_chat",
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName);
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupReplyMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("repliedMessageOwner", repliedMessageOwner);
            intent.putExtra("repliedMessageText", repliedTextMessage);
            intent.putExtra("repliedMessageImage", repliedMessageImage);
            intent.putExtra("repliedMessageType", repliedMessageType);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 205);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Stores a shared post in a group chat under the fixed type 207. It keeps the post's author,
     * id, picture and numeric post type so the chat can render a post card.
     */
    private void handleGroupPostMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String postUserId = pushMessage.getData().get("postUserId");
        final String postDisplayName = pushMessage.getData().get("postDisplayName");
        final String postDisplayPicture = pushMessage.getData().get("postDisplayPicture");
        final String postId = pushMessage.getData().get("postId");
        final String postPicture = pushMessage.getData().get("postPicture");
        // postType must be numeric; otherwise parseInt throws and nothing is recorded.
        final int postType = Integer.parseInt(pushMessage.getData().get("postType"));
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        // The preview is a localized "shared a post" phrase after the sender's name, separated by
        // one space, rather than output from buildPreview.
        chatNotifier.updateChatRoom(
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName + " " + getString(R.string.shared_a_post),
                "group_chat"
        , true);
        groupChatMessenger.savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, senderId, senderName, senderPicture, 207);
        groupChatMessenger.markAsRead(senderId, chatRoomId);
        // This handler uses the shared field notificationHelper and sends empty text, so the
        // notification relies on type 207 and the sender name.
        notificationHelper.onNewMessage(
                "",
                207,
                "group_chat",
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupPostMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("postUserId", postUserId);
            intent.putExtra("postDisplayName", postDisplayName);
            intent.putExtra("postDisplayPicture", postDisplayPicture);
            intent.putExtra("postId", postId);
            intent.putExtra("postPicture", postPicture);
            intent.putExtra("postType", postType);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 207);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Stores a story shared into a group under the fixed type 2010, with empty text. It then
     * notifies and, in the foreground, broadcasts with textMessage set to an empty string.
     */
    private void handleGroupStoryMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String storyId = pushMessage.getData().get("storyId");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        chatNotifier.updateChatRoom(
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName + " " + getString(R.string.shared_a_story),
                "group_chat", true);
        // The second argument is the stored text, which is always empty for group story shares.
        groupChatMessenger.saveStoryMessage(storyId, "", senderId, senderName, senderPicture, 2010);
        groupChatMessenger.markAsRead(senderId, chatRoomId);
        notificationHelper.onNewMessage(
                "",
                2010,
                "group_chat",
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupStoryMessageReceived");
            intent.putExtra("textMessage", "" );
            intent.putExtra("storyId", storyId);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 2010);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Removes a message from the local group store after another member deleted it. The target is
     * identified by its text, image, video and type, and the deleted index travels only in the
     * broadcast.
     */
    private void handleGroupMessageDeleted(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String senderId = pushMessage.getData().get("senderId");
        final String deletedMessageIndex = pushMessage.getData().get("deletedMessageIndex");
        final String deletedTextMessage = pushMessage.getData().get("deletedTextMessage");
        final String deletedVideoMessage = pushMessage.getData().get("deletedVideoMessage");
        final String deletedImageMessage = pushMessage.getData().get("deletedImageMessage");
        // requireNonNull turns a missing "deletedMessageType" into a NullPointerException before
        // parsing. A non-numeric value throws NumberFormatException. Either way the handler stops.
        final int deletedMessageType = Integer.parseInt(Objects.requireNonNull(pushMessage.getData().get("deletedMessageType")));
        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId);

        // This mapping also covers 105 to 205, which handleGroupMessage lacks, because a deleted
        // message can be a reply. Example: a deleted reply sent as 105 is looked up as 205, the
        // same type handleGroupReplyMessage stored it under.
        int messageType = deletedMessageType;
        if (deletedMessageType == 101) messageType = 201;
        else if( deletedMessageType== 102) messageType = 202;
        else if(deletedMessageType == 103) messageType = 203;
        else if(deletedMessageType == 104) messageType = 204;
        else if(deletedMessageType == 105) messageType = 205;

        // The store is built from the group id alone, because deleting needs no name or picture.
        groupChatMessenger.deleteMessage(deletedTextMessage, deletedImageMessage, deletedVideoMessage, messageType, senderId);

        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupMessageDeleted");
            intent.putExtra("senderId", senderId);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatType", "group_chat");
            intent.putExtra("deletedMessageIndex", deletedMessageIndex);
            intent.putExtra("deletedTextMessage", deletedTextMessage);
            intent.putExtra("deletedImageMessage", deletedImageMessage);
            intent.putExtra("deletedVideoMessage", deletedVideoMessage);
            // The broadcast carries the mapped type so open screens can match the entry they
            // already show.
            intent.putExtra("deletedMessageType", messageType);
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Applies a read receipt for a group. It updates the store first, then informs foreground
     * screens.
     */
    private void handleGroupMessageRead(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String senderId = pushMessage.getData().get("senderId");
        GroupChatStore groupChatMessenger = new GroupChatStore(this);
        groupChatMessenger.markAsRead(senderId, chatRoomId);

        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupMessageRead");
            intent.putExtra("senderId", senderId);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Records a group invitation through GroupInviteHelper, using the owner's name. The foreground
     * broadcast carries no extras, so receivers must reload the invitation data themselves.
     */
    private void handleGroupInvitation(RemoteMessage pushMessage){
        final String groupId = pushMessage.getData().get("groupId");
        final String groupName = pushMessage.getData().get("groupName");
        final String groupPicture = pushMessage.getData().get("groupPicture");
        final String groupOwnerName = pushMessage.getData().get("groupOwnerName");
        GroupInviteHelper groupInvitationHandler = new GroupInviteHelper(this, groupId, groupPicture, groupName);
        groupInvitationHandler.sendInvite(groupOwnerName);

        if(!ActivityUtils.isAppInBackground(this)) {
            Intent intent = new Intent("groupInvitation");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Group voice messages are not saved or notified here. All of that work is handed to
     * VoiceAutoDownloaderServiceGroup through startGroupVoiceDownload, and, unlike images and
     * videos, it does not depend on the auto-download setting.
     */
    private void handleGroupVoiceMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        final String voiceName = pushMessage.getData().get("voiceName");

        startGroupVoiceDownload(chatRoomId, chatRoomName, chatRoomPicture, senderId, senderName, senderPicture, voiceName);
    }

    /**
     * Stores a group file message under the fixed type 209, with its URL, name and size kept as
     * strings. It notifies with empty text and broadcasts the file fields in the foreground.
     */
    private void handleGroupFileMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("groupId");
        final String chatRoomName = pushMessage.getData().get("groupName");
        final String chatRoomPicture = pushMessage.getData().get("groupPicture");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        final String fileName = pushMessage.getData().get("fileName");
        final String fileUrl = pushMessage.getData().get("fileUrl");
        final String fileSize = pushMessage.getData().get("fileSize");
        GroupChatStore groupChatMessenger = new GroupChatStore(this, chatRoomId, chatRoomName, chatRoomPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        // The preview comes from buildPreview with empty text, so its wording depends on type 209
        // and the sender name.
        chatNotifier.updateChatRoom(
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                groupChatMessenger.buildPreview(209, "", senderName),
                "group_chat", true);
        groupChatMessenger.saveFileMessage(fileUrl, fileName, fileSize, 209, senderId, senderName, senderPicture);
        groupChatMessenger.markAsRead(senderId, chatRoomId);
        notificationHelper.onNewMessage(
                "",
                209,
                "group_chat",
                chatRoomId,
                chatRoomName,
                chatRoomPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("groupFileMessageReceived");
            intent.putExtra("fileName", fileName );
            intent.putExtra("fileUrl", fileUrl);
            intent.putExtra("fileSize", fileSize);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("chatRoomName", chatRoomName);
            intent.putExtra("chatRoomPicture", chatRoomPicture);
            intent.putExtra("chatType", "group_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * A private reply is filed under the sender's id: the chat-list entry, the PrivateChatManager
     * and the notification are all keyed by senderId. The type is always 205.
     */
    private void handlePrivateReplyMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("chatRoomId");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String repliedMessageOwner = pushMessage.getData().get("repliedMessageOwner");
        final String repliedTextMessage = pushMessage.getData().get("repliedMessageText");
        final String repliedMessageImage = pushMessage.getData().get("repliedMessageImage");
        // A missing or non-numeric "repliedMessageType" throws here, before anything is written.
        final int repliedMessageType = Integer.parseInt(pushMessage.getData().get("repliedMessageType"));
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        chatNotifier.updateChatRoom(
                senderId,
                senderName,
                senderPicture,
                privateChatMessenger.buildPreview(205, textMessage),
                "private_chat"
        , true);
        // The reply is saved with the quoted message's owner, text, image and type, so the chat
        // can show the quote above it.
        privateChatMessenger.saveReplyMessage(textMessage, repliedMessageOwner, repliedTextMessage, repliedMessageImage, repliedMessageType, 205);
        // Private read state is tracked per sender id only.
        privateChatMessenger.markAsRead(senderId);
        notificationHelper.onNewMessage(
                textMessage,
                205,
                "private_chat",
                senderId,
                senderName,
                senderPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateReplyMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("repliedMessageOwner", repliedMessageOwner);
            intent.putExtra("repliedMessageText", repliedTextMessage);
            intent.putExtra("repliedMessageImage", repliedMessageImage);
            intent.putExtra("repliedMessageType", repliedMessageType);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 205);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }

    }

    /**
     * Stores an incoming private message. It maps sent types 101–104 to 201–204 as the group
     * handler does, starts any media download, then updates the chat list, saves, marks the sender
     * read, notifies and broadcasts in the foreground.
     */
    private void handlePrivateMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("chatRoomId");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String imageMessage = pushMessage.getData().get("imageMessage");
        final String videoMessage = pushMessage.getData().get("videoMessage");
        final String stickerMessage = pushMessage.getData().get("stickerMessage");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        // messageType must be numeric; otherwise NumberFormatException ends the handler before the
        // download or the store is touched.
        final int messageType = Integer.parseInt(pushMessage.getData().get("messageType"));
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        // sent message types (1xx) are stored as their received counterparts (2xx)
        int receivedMessageType = messageType;
        if (messageType == 101){
            receivedMessageType = 201;
        } else if(messageType == 102){
            receivedMessageType= 202;
        } else if(messageType == 103){
            receivedMessageType = 203;
        } else if (messageType == 104) {
            receivedMessageType = 204;
        }
        // Here downloads start before the message is saved, and the sender's id is used as the
        // chat-room id. Example: 102 maps to 202 and starts an image download into the sender's
        // room.
        if(receivedMessageType == 202){
            startImageAutoDownload(imageMessage, senderId);
        } else if(receivedMessageType == 203){
            startVideoAutoDownload(videoMessage, senderId);
        }
        // The chat-list entry shows the sender as the room, with a preview from the mapped type.
        chatNotifier.updateChatRoom(
                senderId,
                senderName,
                senderPicture,
                privateChatMessenger.buildPreview(receivedMessageType, textMessage),
                "private_chat"
                , true);
        privateChatMessenger.saveMessage(textMessage, imageMessage, videoMessage, stickerMessage, receivedMessageType);
        privateChatMessenger.markAsRead(senderId);
        notificationHelper.onNewMessage(
                textMessage,
                receivedMessageType,
                "private_chat",
                senderId,
                senderName,
                senderPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("imageMessage", imageMessage);
            intent.putExtra("videoMessage", videoMessage);
            intent.putExtra("stickerMessage", stickerMessage);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", receivedMessageType);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Private voice messages are handed off entirely to the voice download service. The sender's
     * id, name and picture are passed in as the chat room's id, name and picture, with chat type
     * "private_chat".
     */
    private void handlePrivateVoiceMessage(RemoteMessage pushMessage){
        Log.e("voice_message_received",pushMessage.getData().get("voiceName"));
        final String chatRoomId = pushMessage.getData().get("chatRoomId");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        final String voiceName = pushMessage.getData().get("voiceName");
        startVoiceAutoDownload(voiceName, senderId, senderName, senderPicture, "private_chat");
    }

    /**
     * Stores a private file message under the fixed type 209. The chat list is updated first, then
     * the message is saved, marked read, notified and broadcast in the foreground with the
     * chatRoomId from the push.
     */
    private void handlePrivateFileMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("chatRoomId");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        final String fileName = pushMessage.getData().get("fileName");
        final String fileUrl = pushMessage.getData().get("fileUrl");
        final String fileSize = pushMessage.getData().get("fileSize");
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        chatNotifier.updateChatRoom(
                senderId,
                senderName,
                senderPicture,
                privateChatMessenger.buildPreview(209, ""),
                "private_chat"
        , true);
        privateChatMessenger.saveFileMessage(fileName, fileUrl, fileSize, 209);
        privateChatMessenger.markAsRead(senderId);
        notificationHelper.onNewMessage(
                "",
                209,
                "private_chat",
                senderId,
                senderName,
                senderPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateFileMessageReceived");
            intent.putExtra("chatRoomId", chatRoomId);
            intent.putExtra("fileName", fileName );
            intent.putExtra("fileUrl", fileUrl);
            intent.putExtra("fileSize", fileSize);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 209);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Removes a deleted private message from the local store. It applies the same 1xx-to-2xx
     * mapping as the group version, including 105 to 205 for replies.
     */
    private void handlePrivateMessageDeleted(RemoteMessage pushMessage){
        final String senderId = pushMessage.getData().get("senderId");
        final String deletedMessageIndex = pushMessage.getData().get("deletedMessageIndex");
        final String deletedTextMessage = pushMessage.getData().get("deletedTextMessage");
        final String deletedVideoMessage = pushMessage.getData().get("deletedVideoMessage");
        final String deletedImageMessage = pushMessage.getData().get("deletedImageMessage");
        // A missing "deletedMessageType" fails at requireNonNull and a non-numeric one fails at
        // parseInt; both end the handler before deletion.
        final int deletedMessageType = Integer.parseInt(Objects.requireNonNull(pushMessage.getData().get("deletedMessageType")));
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId);

        int messageType = deletedMessageType;
        if (deletedMessageType == 101) messageType = 201;
        else if (deletedMessageType == 102) messageType = 202;
        else if (deletedMessageType == 103) messageType = 203;
        else if (deletedMessageType == 104) messageType = 204;
        else if (deletedMessageType == 105) messageType = 205;

        // The trailing false is passed to deleteMessage unchanged; the group version has no such
        // argument and takes the sender id instead.
        privateChatMessenger.deleteMessage(deletedTextMessage, deletedImageMessage, deletedVideoMessage, messageType, false);

        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateMessageDeleted");
            intent.putExtra("senderId", senderId);
            intent.putExtra("chatType", "private_chat");
            intent.putExtra("deletedMessageIndex", deletedMessageIndex);
            intent.putExtra("deletedTextMessage", deletedTextMessage);
            intent.putExtra("deletedImageMessage", deletedImageMessage);
            intent.putExtra("deletedVideoMessage", deletedVideoMessage);
            intent.putExtra("deletedMessageType", messageType);
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Marks the sender's private chat as read. The PrivateChatManager here is built from the
     * context alone, because only the sender id is needed.
     */
    private void handlePrivateMessageRead(RemoteMessage pushMessage){
        final String senderId = pushMessage.getData().get("senderId");
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this);
        privateChatMessenger.markAsRead(senderId);

        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateMessageRead");
            intent.putExtra("senderId", senderId);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Typing indicators are never stored. Outside the foreground the event is simply dropped.
     */
    private void handlePrivateMessageTyping(RemoteMessage pushMessage){
        final String senderId = pushMessage.getData().get("senderId");

        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateMessageTyping");
            intent.putExtra("senderId", senderId);
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Stores a post shared in a private chat under the fixed type 207. Unlike the group version,
     * the notification uses the received textMessage instead of empty text.
     */
    private void handlePrivatePostMessage(RemoteMessage pushMessage){
        final String chatRoomId = pushMessage.getData().get("chatRoomId");
        final String textMessage = pushMessage.getData().get("textMessage");
        final String postUserId = pushMessage.getData().get("postUserId");
        final String postDisplayName = pushMessage.getData().get("postDisplayName");
        final String postDisplayPicture = pushMessage.getData().get("postDisplayPicture");
        final String postId = pushMessage.getData().get("postId");
        final String postPicture = pushMessage.getData().get("postPicture");
        // postType is parsed before any store work, so a bad value leaves the chat untouched.
        final int postType = Integer.parseInt(pushMessage.getData().get("postType"));
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        // The preview joins the sender's name and the localized "shared a post" phrase directly,
        // without a separator.
        chatNotifier.updateChatRoom(
                senderId,
                senderName,
                senderPicture,
                senderName + getString(R.string.shared_a_post),
                "private_chat"
        , true);
        privateChatMessenger.savePostMessage(postUserId, postDisplayName, postDisplayPicture, postId, postPicture, postType, 207);
        privateChatMessenger.markAsRead(senderId);
        notificationHelper.onNewMessage(
                textMessage,
                207,
                "private_chat",
                senderId,
                senderName,
                senderPicture,
                senderName
        );
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privatePostMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("postUserId", postUserId);
            intent.putExtra("postDisplayName", postDisplayName);
            intent.putExtra("postDisplayPicture", postDisplayPicture);
            intent.putExtra("postId", postId);
            intent.putExtra("postPicture", postPicture);
            intent.putExtra("postType", postType);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 207);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Stores a story shared privately under type 2010, together with any accompanying text. The
     * notification type depends on whether that text is empty.
     */
    private void handlePrivateStoryMessage(RemoteMessage pushMessage){
        final String textMessage = pushMessage.getData().get("textMessage");
        final String storyId = pushMessage.getData().get("storyId");
        final String senderId = pushMessage.getData().get("senderId");
        final String senderName = pushMessage.getData().get("senderName");
        final String senderPicture = pushMessage.getData().get("senderPicture");
        PrivateChatManager privateChatMessenger = new PrivateChatManager(this, senderId, senderName, senderPicture);
        NotificationHelper notificationHelper = new NotificationHelper(this);
        ChatRoomStore chatNotifier = new ChatRoomStore(this);
        chatNotifier.updateChatRoom(
                senderId,
                senderName,
                senderPicture,
                senderName + getString(R.string.shared_a_story),
                "private_chat"
        , true);
        // The accompanying text is stored with the story entry itself, not as a separate message
        // row.
        privateChatMessenger.saveStoryMessage(storyId, textMessage, 2010);
        privateChatMessenger.markAsRead(senderId);

        // The story broadcast always carries empty text, even when a text came with the story.
        if(!ActivityUtils.isAppInBackground(getApplicationContext())) {
            final Intent intent = new Intent("privateStoryMessageReceived");
            intent.putExtra("textMessage", "" );
            intent.putExtra("storyId", storyId);
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 2010);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }

        // When text came with the story, it is also broadcast as a plain type-201
        // "privateMessageReceived" event. This broadcast is sent without checking whether the app
        // is in the foreground. Example: a story with text "hi" gives a story broadcast in the
        // foreground, this text broadcast, and one notification of type 201 carrying "hi".
        if(textMessage != null && textMessage.length() > 0) {
            Intent intent = new Intent("privateMessageReceived");
            intent.putExtra("textMessage", textMessage );
            intent.putExtra("imageMessage", "");
            intent.putExtra("videoMessage", "");
            intent.putExtra("stickerMessage", "");
            intent.putExtra("senderId", senderId);
            intent.putExtra("senderName", senderName);
            intent.putExtra("senderPicture", senderPicture);
            intent.putExtra("messageType", 201);
            intent.putExtra("chatType", "private_chat");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            notificationHelper.onNewMessage(
                    textMessage,
                    201,
                    "private_chat",
                    senderId,
                    senderName,
                    senderPicture,
                    senderName
            );
        } else {
            // A null or empty text falls back to a story-type notification with type 2010.
            notificationHelper.onNewMessage(
                    textMessage,
                    2010,
                    "private_chat",
                    senderId,
                    senderName,
                    senderPicture,
                    senderName
            );
        }
    }

    /**
     * Receives the sender's name and picture directly instead of the whole message. It shows a
     * localized friend-request line and raises the profile inbox count by one step of
     * InboxCounter.
     */
    private void handleFriendRequest(String senderName, String senderPicture){
        String friendRequest = getString(R.string.new_friend_request);
        notificationHelper.showProfileNotification(
                senderName,
                senderPicture,
                senderName,
                friendRequest,
                "profile"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addProfileInbox();
    }

    /**
     * Handles both new followers and follow-backs. It shows a profile notification, records the
     * follower in preferences, and raises the profile inbox count.
     */
    private void handleNewFollower(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");
        final String userId = pushMessage.getData().get("user_id");
        final String fcmId = pushMessage.getData().get("fcm_id");
        // String concatenation turns a missing display_name into the literal text "null" in the
        // notification body.
        String followerNotification = pushMessage.getData().get("display_name") + " " + getString(R.string.new_follower);
        notificationHelper.showProfileNotification(
                displayName,
                displayPicture,
                displayName,
                followerNotification,
                "profile"
        );
        // Marks the user as a follower under a per-user key. Example: user_id "42" writes
        // "follower_42" = "follower". apply() saves in the background, and a repeated push
        // rewrites the same value.
        SharedPreferences.Editor postTracker = getApplicationContext().getSharedPreferences("sestyc", MODE_PRIVATE).edit();
        postTracker.putString("follower_" + userId, "follower");
        postTracker.apply();
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addProfileInbox();
    }

    /**
     * For greets and greet replies the title is "<name> greets you" and the body is the greet text
     * passed through TextFormatter.format. The last argument is empty instead of "profile".
     */
    private void handleProfileGreet(RemoteMessage pushMessage){
        final String senderName = pushMessage.getData().get("display_name");
        final String senderPicture = pushMessage.getData().get("display_picture");
        final String message = pushMessage.getData().get("message");
        String greetNotification = pushMessage.getData().get("display_name") + " " + getString(R.string.greets_you);
        notificationHelper.showProfileNotification(
                senderName,
                senderPicture,
                greetNotification,
                TextFormatter.format(message),
                ""
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addProfileInbox();
    }

    /**
     * Covers every content value NotificationTypeChecker treats as a like. It shows a moment
     * notification and raises the moment inbox count.
     */
    private void handlePostLike(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");
        String postLikeNotification = pushMessage.getData().get("display_name") + " " + getString(R.string.liked_your_post);
        notificationHelper.showMomentNotification(
                displayName,
                displayPicture,
                displayName,
                postLikeNotification,
                "moment"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addMomentInbox();
    }

    /**
     * Uses a fixed localized body instead of naming the sender, and counts toward the gift inbox
     * instead of the profile inbox.
     */
    private void handleGiftNotification(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");
        String giftNotification = getString(R.string.sestyc_gift_notification);
        notificationHelper.showProfileNotification(
                displayName,
                displayPicture,
                displayName,
                giftNotification,
                "profile"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addGiftInbox();
    }

    /**
     * The comment text arrives Base64-encoded and is decoded as UTF-8 to become the notification
     * body. Example: "aGk=" decodes to the bytes of "hi". Base64.decode throws
     * IllegalArgumentException on malformed input, which ends the handler before any notification.
     */
    private void handleCommentMessage(RemoteMessage pushMessage){
        final String senderName = pushMessage.getData().get("display_name");
        final String senderPicture = pushMessage.getData().get("display_picture");
        final String encodedMessage = pushMessage.getData().get("comment_message");
        String commentNotification = senderName + " " + getString(R.string.commented);

        byte[] data = Base64.decode(encodedMessage, Base64.DEFAULT);
        // Pre-set to the encoded text, so that if the charset lookup fails the raw Base64 string
        // is shown instead of nothing.
        String decodedString = encodedMessage;
        try {
            decodedString = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        notificationHelper.showMomentNotification(
                senderName,
                senderPicture,
                commentNotification,
                decodedString,
                "moment"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addMomentInbox();
    }

    /**
     * Shows a localized "replied your comment" line after the name and raises the moment inbox
     * count, the same as likes and comments.
     */
    private void handleCommentReply(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");
        String replyNotification = displayName + " " +  getString(R.string.replied_your_comment);

        notificationHelper.showMomentNotification(
                displayName,
                displayPicture,
                displayName,
                replyNotification,
                "moment"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addMomentInbox();
    }

    /**
     * Story likes raise the moment inbox count before the notification is shown, and use a fresh
     * NotificationHelper with an empty final argument.
     */
    private void handleStoryLike(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");

        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addMomentInbox();

        String likeNotification = getString(R.string.liked_your_story);
        new NotificationHelper(this).showStoryNotification(
                displayName,
                displayPicture,
                displayName,
                likeNotification,
                ""
        );
    }

    /**
     * Tags in moments use a fixed localized body and count toward the moment inbox.
     */
    private void handleTagNotification(RemoteMessage pushMessage){
        final String displayName = pushMessage.getData().get("display_name");
        final String displayPicture = pushMessage.getData().get("display_picture");
        String tagNotification = getString(R.string.tagged_you_in_a_post);

        notificationHelper.showMomentNotification(
                displayName,
                displayPicture,
                displayName,
                tagNotification,
                "moment"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addMomentInbox();
    }

    /**
     * Shows an update notification only when the server's versionCode is strictly greater than the
     * installed one. Example: server 250 and installed 240 shows it, while equal codes show
     * nothing.
     */
    private void handleUpdateNotification(RemoteMessage pushMessage){
        int installedVersionCode;
        try {
            // If the package cannot be found, a fixed fallback code stands in for the installed
            // version.
            installedVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            installedVersionCode = 233;
        }
        // A missing or non-numeric "versionCode" throws NumberFormatException, and no notification
        // appears.
        final int versionCodeFromServer = Integer.parseInt(pushMessage.getData().get("versionCode"));

        if(versionCodeFromServer > installedVersionCode) {
            Log.e("newUpdate", "available");
            String title,message;
            NotificationHelper notificationHelper = new NotificationHelper(this);
            // The language is chosen from the app's own "lang" string resource. "eng" selects the
            // "-eng" payload keys, and any other value selects the "-id" keys.
            if (getString(R.string.lang).equals("eng")) {
                title = pushMessage.getData().get("title-eng");
                message = pushMessage.getData().get("message-eng");
            } else {
                title = pushMessage.getData().get("title-id");
                message = pushMessage.getData().get("message-id");
            }
            notificationHelper.showUpdateNotification(title, message);
        }
    }

    /**
     * Shared by the purchase-promo and new-product branches. It picks the title and message by the
     * same "lang" rule as the update notification, then shows them through
     * showLoadingNotification.
     */
    private void handlePromoNotification(RemoteMessage pushMessage){
        String title, message;
        if (getString(R.string.lang).equals("eng")) {
            title = pushMessage.getData().get("title-eng");
            message = pushMessage.getData().get("message-eng");
        } else {
            title = pushMessage.getData().get("title-id");
            message = pushMessage.getData().get("message-id");
        }
        new NotificationHelper(this).showLoadingNotification(title, message);
    }

    /**
     * The three anonymous-chat events are forwarded as local broadcasts whose action equals the
     * content string. They are not gated on the foreground check and nothing is stored.
     */
    private void broadcastMemberJoined(RemoteMessage pushMessage){
        final Intent intent = new Intent();
        intent.setAction("anonymousMemberJoined");
        intent.putExtra("senderId", pushMessage.getData().get("senderId"));
        intent.putExtra("senderName", pushMessage.getData().get("senderName"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastMemberLeft(RemoteMessage pushMessage){
        final Intent intent = new Intent();
        intent.setAction("anonymousMemberLeft");
        intent.putExtra("senderId", pushMessage.getData().get("senderId"));
        intent.putExtra("senderName", pushMessage.getData().get("senderName"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Like the joined and left events, but it also carries the message text under "message".
     */
    private void broadcastNewMessage(RemoteMessage pushMessage){
        final Intent intent = new Intent();
        intent.setAction("anonymousNewMessage");
        intent.putExtra("senderId", pushMessage.getData().get("senderId"));
        intent.putExtra("senderName", pushMessage.getData().get("senderName"));
        intent.putExtra("message", pushMessage.getData().get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Called by Firebase when the registration token changes. The new token is handed to
     * RefreshTokenService, which is expected to deliver it to the server.
     */
    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        RefreshTokenService.startTokenRefresh(this, fcmToken);
    }

    /**
     * Only the "webLoggedIn" action is broadcast. The payload's "message" is logged but not
     * forwarded to the receivers.
     */
    private void handleWebLoginStatus(RemoteMessage pushMessage) {
        Log.e("webLoginStatus", pushMessage.getData().get("message"));
        final Intent intent = new Intent();
        intent.setAction("webLoggedIn");
        LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
    }

    /**
     * Handles a message composed on the web client, delivered as a JSON string in "message". It
     * saves the message locally under its sent type (101–105, not mapped to 2xx), updates the chat
     * list, then hands it to a sending service.
     */
    private void handleNewMessage(RemoteMessage pushMessage){
        Log.e("messageFromWeb", pushMessage.getData().get("message"));
        JSONObject newMessage;
        String chatRoomId,
                chatRoomName,
                chatRoomPicture,
                chatType,
                textMessage,
                imageMessage,
                videoMessage,
                stickerMessage,
                timeStamp,
                repliedMessageOwner,
                repliedTextMessage,
                repliedMessageImage;
        int messageType,
                repliedMessageType;
        // Every field is read with getString or getInt, so one missing key throws JSONException.
        // The catch then leaves the store, the chat list and the services untouched.
        try{
            newMessage = new JSONObject(pushMessage.getData().get("message"));
            chatRoomId = newMessage.getString("chatRoomId");
            chatRoomName = newMessage.getString("chatRoomName");
            chatRoomPicture = newMessage.getString("chatRoomPicture");
            chatType = newMessage.getString("chatType");
            textMessage = newMessage.getString("textMessage");
            imageMessage = newMessage.getString("imageMessage");
            videoMessage = newMessage.getString("videoMessage");
            stickerMessage = newMessage.getString("stickerMessage");
            timeStamp = newMessage.getString("timeStamp");
            repliedMessageOwner = newMessage.getString("repliedMessageOwner");
            repliedTextMessage = newMessage.getString("repliedTextMessage");
            repliedMessageImage = newMessage.getString("repliedMessageImage");
            messageType = newMessage.getInt("messageType");
            repliedMessageType = newMessage.getInt("repliedMessageType");
            // The chat room's id, name and picture come from the JSON, where the other private
            // handlers use the sender's fields.
            PrivateChatManager privateChatMessenger = new PrivateChatManager(PushReceiver.this, chatRoomId, chatRoomName, chatRoomPicture);
            ChatRoomStore chatNotifier = new ChatRoomStore(this);
            // Types 101–104 are saved as plain messages and 105 as a reply. Any other type is
            // neither saved nor sent, but still gets a chat-list update below.
            switch (messageType){
                case 101:
                case 102:
                case 103:
                case 104:
                    privateChatMessenger.saveMessage(textMessage, imageMessage, videoMessage, stickerMessage,messageType);
                    break;
                case 105:
                    privateChatMessenger.saveReplyMessage(textMessage, repliedMessageOwner, repliedTextMessage, repliedMessageImage, repliedMessageType, messageType);
                    break;
            }
            // Runs for every type that parsed, including types the switches ignore.
            chatNotifier.updateChatRoom(
                    chatRoomId,
                    chatRoomName,
                    chatRoomPicture,
                    privateChatMessenger.buildPreview(messageType, textMessage),
                    "private_chat"
            , true);
            switch (messageType){
                case 101:
                case 102:
                case 103:
                case 104:
                    // Plain messages are queued through SendPrivateMessageSecondaryService with
                    // the same fields that were just saved.
                    SendPrivateMessageSecondaryService.enqueueMessage(PushReceiver.this, chatRoomId, textMessage, imageMessage, videoMessage, stickerMessage, messageType);
                    break;
                case 105:
                    // Replies start SendPrivateReplyMessageService directly with startService. The
                    // extras carry the quoted fields under "repliedMessageText", although the JSON
                    // key is "repliedTextMessage".
                    startService(new Intent(this, SendPrivateReplyMessageService.class).putExtra("chatRoomId", chatRoomId)
                            .putExtra("textMessage", textMessage).putExtra("repliedMessageOwner", repliedMessageOwner)
                            .putExtra("repliedMessageText", repliedTextMessage).putExtra("repliedMessageImage", repliedMessageImage)
                            .putExtra("repliedMessageType", repliedMessageType).putExtra("messageType", messageType));
                    break;
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the session's user id, session key and the push's code as form fields to a URL
     * supplied by the push itself. The response is only logged.
     */
    private void checkUserStatus(String apiToCall, final String code){
        Log.e("status_check","started");
        // A new Volley queue is created for each check and stopped in both the success and the
        // error callback, so it does not keep worker threads alive after the single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiToCall,
                response -> {Log.e("status_check",response); requestQueue.stop();}, error -> {Log.e("status_check","failed"); requestQueue.stop();}) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key_owner", session.getUserId());
                params.put("session_key", session.getSessionKey());
                params.put("user_id", session.getUserId());
                params.put("code", code);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Picks the title and body by the "lang" resource, reading the "-eng" keys or the "-ind" keys,
     * then shows them through showLoadingNotification.
     */
    private void handleWakeUpNotification(RemoteMessage pushMessage){
        final String titleENG = pushMessage.getData().get("title-eng");
        final String messageENG = pushMessage.getData().get("message-eng");
        final String titleIND = pushMessage.getData().get("title-ind");
        final String messageIND = pushMessage.getData().get("message-ind");

        if (getString(R.string.lang).equals("eng")) {
            new NotificationHelper(this).showLoadingNotification(titleENG, messageENG);
        } else {
            new NotificationHelper(this).showLoadingNotification(titleIND, messageIND);
        }
    }

    /**
     * Tests the content string again and turns each random-chat event into a local broadcast whose
     * action equals that string. None of these events is stored or notified.
     */
    private void handleRandomChatEvent(RemoteMessage pushMessage){
        if ("randomChatInit".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatInit");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatInvitation".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatInvitation");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            intent.putExtra("displayName", pushMessage.getData().get("displayName"));
            intent.putExtra("displayPicture", pushMessage.getData().get("displayPicture"));
            intent.putExtra("fcmId", pushMessage.getData().get("fcmId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatInvitationAccepted".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatInvitationAccepted");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatLeaveChatRoom".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatLeaveChatRoom");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatGetRespond".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatGetRespond");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatGetRespondReply".equals(pushMessage.getData().get("content"))) {
            final Intent intent = new Intent();
            intent.setAction("randomChatGetRespondReply");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if ("randomChatMessageReceived".equals(pushMessage.getData().get("content"))) {
            Log.e("random_chat_messaging","message received");
            final Intent intent = new Intent();
            intent.setAction("randomChatMessageReceived");
            intent.putExtra("userId", pushMessage.getData().get("userId"));
            intent.putExtra("text_message", pushMessage.getData().get("text_message"));
            intent.putExtra("image_message", pushMessage.getData().get("image_message"));
            intent.putExtra("video_message", pushMessage.getData().get("video_message"));
            intent.putExtra("sticker_message", pushMessage.getData().get("sticker_message"));
            intent.putExtra("message_type", pushMessage.getData().get("messageType"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * A follow request shows "<name>" followed by the localized request text, and raises the
     * profile inbox count.
     */
    private void handleFollowRequest(RemoteMessage pushMessage){
        final String followerName = pushMessage.getData().get("display_name");
        final String followerPicture = pushMessage.getData().get("display_picture");
        String followRequestNotification = followerName + " " + getString(R.string.new_follower_request);
        notificationHelper.showProfileNotification(
                followerName,
                followerPicture,
                followerName,
                followRequestNotification,
                "profile"
        );
        InboxCounter badgeManager = new InboxCounter(this);
        badgeManager.addProfileInbox();
    }

    /**
     * Forwards live-stream events as local broadcasts named after the content string, with the
     * stream id and user fields. LIVE_STREAM_STARTED is the only event that can post a
     * notification.
     */
    private void handleLiveStreamEvent(RemoteMessage pushMessage){
        if (pushMessage.getData().get("content").equals("LIVE_STREAM_FINISHED")) {
            final Intent intent = new Intent();
            intent.setAction("LIVE_STREAM_FINISHED");
            intent.putExtra("streamId", pushMessage.getData().get("streamId"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if (pushMessage.getData().get("content").equals("LIVE_STREAM_MESSAGE")) {
            final Intent intent = new Intent();
            intent.setAction("LIVE_STREAM_MESSAGE");
            intent.putExtra("streamId", pushMessage.getData().get("streamId"));
            intent.putExtra("userName", pushMessage.getData().get("userName"));
            intent.putExtra("message", pushMessage.getData().get("message"));
            intent.putExtra("messageType", pushMessage.getData().get("messageType"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if (pushMessage.getData().get("content").equals("NEW_VIEWER")) {
            final Intent intent = new Intent();
            intent.setAction("NEW_VIEWER");
            intent.putExtra("streamId", pushMessage.getData().get("streamId"));
            intent.putExtra("userName", pushMessage.getData().get("userName"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        } else if (pushMessage.getData().get("content").equals("LIVE_STREAM_STARTED")) {
            final String userName = pushMessage.getData().get("userName");
            final String displayPicture = pushMessage.getData().get("displayPicture");
            // A missing streamNumber fails at requireNonNull; a non-numeric one fails at parseInt.
            // Either way the start event is dropped.
            int streamNumber = Integer.parseInt(Objects.requireNonNull(pushMessage.getData().get("streamNumber")));

            // The notification appears only when LiveStreamNumberStore.updateLiveStreamNumber
            // returns true for this stream number. When it returns false, only a log entry is
            // written.
            if (LiveStreamNumberStore.updateLiveStreamNumber(PushReceiver.this, streamNumber)) {
                Log.e("live.stream","notif");
                new NotificationHelper(this).showLiveStreamNotification(
                        displayPicture,
                        userName,
                        getString(R.string.live_stream_start_notification)
                );
            } else {
                Log.e("live.stream","cuk");
            }

        } else if (pushMessage.getData().get("content").equals("VIEWER_LEAVE")) {
            final Intent intent = new Intent();
            intent.setAction("VIEWER_LEAVE");
            intent.putExtra("streamId", pushMessage.getData().get("streamId"));
            intent.putExtra("userName", pushMessage.getData().get("userName"));
            LocalBroadcastManager.getInstance(PushReceiver.this).sendBroadcast(intent);
        }
    }

    /**
     * Does nothing when auto-download is off in DownloadSettings. On API 26 and later, where
     * Android restricts starting background services, it uses
     * ImageAutoDownloaderServiceSecondary.start. Older versions start ImageAutoDownloaderService
     * with the image name and chat-room id as extras.
     */
    private void startImageAutoDownload(String imageName, String chatRoomId){
        if(downloadSettings.isAutoDownloadEnabled()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                ImageAutoDownloaderServiceSecondary.start(this, imageName, chatRoomId);
            } else{
                Intent intent = new Intent(this, ImageAutoDownloaderService.class);
                intent.putExtra("image_url", imageName);
                intent.putExtra("chat_room_id", chatRoomId);
                startService(intent);
            }
        }
    }

    /**
     * Follows the same rules as image downloads. Off in settings means nothing happens; API 26 and
     * later enqueue through VideoAutoDownloaderServiceSecondary; older versions start
     * VideoAutoDownloaderService with "video_name" and "chat_room_id".
     */
    private void startVideoAutoDownload(String videoName, String chatRoomId){
        if(downloadSettings.isAutoDownloadEnabled()){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                VideoAutoDownloaderServiceSecondary.enqueueVideoDownload(this, videoName, chatRoomId);
            } else{
                Intent intent = new Intent(this, VideoAutoDownloaderService.class);
                intent.putExtra("video_name", videoName);
                intent.putExtra("chat_room_id", chatRoomId);
                startService(intent);
            }
        }
    }

    /**
     * Private voice downloads ignore the auto-download setting, because the voice message is
     * delivered only through this service. API 26 and later go through
     * VoiceAutoDownloaderServiceSecondary; older versions pass the room fields and chat type as
     * extras to VoiceAutoDownloaderService.
     */
    private void startVoiceAutoDownload(String voiceMessage, String chatRoomId, String chatRoomName, String chatRoomPicture, String chatType){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            VoiceAutoDownloaderServiceSecondary.start(this, voiceMessage, chatRoomId, chatRoomName, chatRoomPicture, chatType);
        } else{
            Intent intent = new Intent(this, VoiceAutoDownloaderService.class);
            intent.putExtra("voice_name", voiceMessage);
            intent.putExtra("chat_room_id", chatRoomId);
            intent.putExtra("chat_room_name", chatRoomName);
            intent.putExtra("chat_room_picture", chatRoomPicture);
            intent.putExtra("chat_type", chatType);
            startService(intent);
        }
    }

    /**
     * Group voice always goes through VoiceAutoDownloaderServiceGroup.start on every API level.
     * Both the group's fields and the sender's fields are passed so the service can store and show
     * the message.
     */
    private void startGroupVoiceDownload(String chatRoomId, String chatRoomName, String chatRoomPicture, String senderId, String senderName, String senderPicture, String voiceMessage){
        VoiceAutoDownloaderServiceGroup.start(this, voiceMessage, chatRoomId, chatRoomName, chatRoomPicture, senderId, senderName, senderPicture);
    }
}
