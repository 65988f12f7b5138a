/*
 * Queues a private chat message as background work and posts it to the messaging server.
 * enqueueMessage packs the message fields into Intent extras. onHandleWork unpacks them,
 * broadcasts "taskProcessed" and sends a signed form POST through the Volley queue from
 * HttpRequest. A successful reply hands the same fields to MessageSender, and a failed one shows a
 * connection warning.
 */
package com.daltetec.sestyc.Services.messaging;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.daltetec.sestyc.MessageSender;
import com.daltetec.sestyc.SessionManager;
import com.daltetec.sestyc.Services.RequestSigner;

import app.util.CustomToast2;
import app.util.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class SendPrivateMessageSecondaryService extends JobIntentService {

    /**
     * Built when the service object is constructed. getParams reads the user id, signing key,
     * session key, name and picture from it.
     */
    final SessionManager userSession = new SessionManager(this);
    /**
     * Assigned afresh in each onHandleWork. The response callback reads this field only when the
     * reply arrives, so it uses whatever sender the latest onHandleWork set.
     */
    MessageSender messageSender;


    private static void enqueueIntent(Context context, Intent intent) {
        // Every message uses the same JobIntentService job id, 1004, so all calls feed one work
        // queue for this service.
        enqueueWork(context, SendPrivateMessageSecondaryService.class,1004, intent);
    }

    private void sendMessageRequest(String _chatRoomId, String _textMessage, String _imageMessage, String _videoMessage, String _stickerMessage,
                                    int _messageType) {
        String messagingUrl = "https://messaging.example/app/apis/android/messaging_private/send_private_message_script.php";

        RequestQueue requestQueue = HttpRequest.obtainQueue(this);

        // This only builds the request. Volley runs it asynchronously after add, so onHandleWork
        // can return before either callback runs.
        final StringRequest messagingRequest = new StringRequest(Request.Method.POST, messagingUrl, response -> {
            // Runs only after a successful server reply. On error, nothing is passed to
            // messageSender and the user is warned, as SendPrivateReplyMessageService does.
            messageSender.sendMessage(_chatRoomId, _textMessage, _imageMessage, _videoMessage, _stickerMessage, _messageType,
                    false, "", "", "",1001, "", "",
                    "", "", "", 101);
        }, error -> CustomToast2.showConnectionWarning(getApplicationContext())) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Volley calls getParams while building the body, so the timestamp and signature
                // are made at send time, not enqueue time. The server gets the same timestamp and
                // the user id that went into the signature.
                String timeStamp = RequestSigner.generateTimeStamp();
                String signature = RequestSigner.sign(timeStamp, userSession.getSigningKey(),  userSession.getUserId());

                params.put("user_id", userSession.getUserId());
                params.put("signature", signature);
                params.put("time_stamp", timeStamp);
                params.put("key_owner", userSession.getUserId());
                params.put("session_key", userSession.getSessionKey());

                params.put("chat_room_id", _chatRoomId);
                params.put("text_message", _textMessage);
                params.put("image_message", _imageMessage);
                params.put("video_message", _videoMessage);
                params.put("sticker_message", _stickerMessage);

                params.put("sender_id", userSession.getUserId());
                params.put("sender_name", userSession.getName());
                params.put("sender_picture", userSession.getPicture());
                // Sent as decimal text, so 101 becomes "101".
                params.put("message_type", String.valueOf(_messageType));
                return params;
            }

        };

        // A 60000 ms timeout with zero retries gives one attempt that waits up to 60 seconds
        // before the error callback fires. The backoff multiplier has no effect when there are no
        // retries.
        messagingRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(messagingRequest);
    }

    public static void enqueueMessage(Context context, String _chatRoomId, String _textMessage, String _imageMessage,
                                      String _videoMessage, String _stickerMessage, int _messageType) {
        // These extra keys must match the ones read in onHandleWork. A mismatched key arrives as
        // null, or as 101 for the type.
        Intent sendMessageIntent = new Intent(context, SendPrivateMessageSecondaryService.class);
        sendMessageIntent.putExtra("chatRoomId", _chatRoomId);
        sendMessageIntent.putExtra("textMessage", _textMessage);
        sendMessageIntent.putExtra("imageMessage", _imageMessage);
        sendMessageIntent.putExtra("videoMessage", _videoMessage);
        sendMessageIntent.putExtra("stickerMessage", _stickerMessage);
        sendMessageIntent.putExtra("messageType", _messageType);

        enqueueIntent(context, sendMessageIntent);
    }

    // Broadcast a message when the task is processed
    private void sendTaskProcessedBroadcast() {
        Intent intent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        messageSender = new MessageSender(this);

        String _chatRoomId = intent.getStringExtra("chatRoomId");
        String _textMessage = intent.getStringExtra("textMessage");
        String _imageMessage = intent.getStringExtra("imageMessage");
        String _videoMessage = intent.getStringExtra("videoMessage");
        String _stickerMessage = intent.getStringExtra("stickerMessage");
        // A missing messageType extra falls back to 101.
        int _messageType = intent.getIntExtra("messageType", 101);

        // The broadcast goes out before the request is queued. Listeners learn only that the work
        // was picked up, not whether the server accepted the message.
        sendTaskProcessedBroadcast();
        sendMessageRequest( _chatRoomId,  _textMessage,  _imageMessage,  _videoMessage,  _stickerMessage, _messageType);
    }
}
