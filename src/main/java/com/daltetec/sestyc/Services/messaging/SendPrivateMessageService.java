/*
 * Sends one private chat message to the backend and stores it locally once the server confirms
 * delivery. onHandleIntent reads the extras, broadcasts "taskProcessed", then calls
 * sendPrivateMessage. That method logs the message type to analytics, builds a PrivateChatMessage
 * from the content fields, and posts the fields with the sender's id, name and picture. A reply
 * with delivered equal to 1 stores the message under the server's message_id. Forwarded messages
 * also get a success toast, or a failure toast on a network error; other sends show nothing either
 * way. SendImageService starts this service for private images.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.util.CustomToast;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPrivateMessageService extends IntentService
{
    /**
     * Source of the sender id, name and picture added to every request.
     */
    final UserPrefs userInfo = new UserPrefs(this);

    public SendPrivateMessageService()
    {
        super("Send Private Message Service");
    }

    /**
     * messageType is sent as its decimal string both to analytics and as message_type, e.g. 101
     * becomes "101".
     */
    private void sendPrivateMessage(boolean isForward,
                                    String chatRoomId,
                                    String textMessage,
                                    String imageMessage,
                                    String videoMessage,
                                    String stickerMessage,
                                    int messageType)
    {
        try
        {
            // Analytics
            AnalyticsEvents.logMessageSent(this, String.valueOf(messageType));
            // The local message is built before the request and declared final, so the success
            // callback can store exactly this object.
            final PrivateChatMessage message = MessageBuilder.create().createFullMessage(
                    textMessage,
                    imageMessage,
                    videoMessage,
                    stickerMessage,
                    messageType
            );
            // All four content fields are posted even when empty; the image path, for example,
            // sends an empty video and sticker.
            JsonRequestBuilder.create(getApplicationContext())
                    .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_message_script.php")
                    .addParam("chat_room_id", chatRoomId)
                    .addParam("text_message", textMessage)
                    .addParam("image_message", imageMessage)
                    .addParam("video_message", videoMessage)
                    .addParam("sticker_message", stickerMessage)
                    .addParam("sender_id", userInfo.getUserId())
                    .addParam("sender_name", userInfo.getDisplayName())
                    .addParam("sender_picture", userInfo.getDisplayPicture())
                    .addParam("message_type", String.valueOf(messageType))
                    .setListener(new JsonRequestBuilder.ResponseListener()
                    {
                        @Override
                        public void onSuccess(Context context, String response)
                        {
                            try
                            {
                                // The response must be a JSON object with an integer "delivered".
                                // A non-JSON body or a missing key throws JSONException, which is
                                // printed, and nothing is stored or shown.
                                JSONObject preview = new JSONObject(response);
                                // Any value other than 1 leaves the message unstored and shows no
                                // toast.
                                if(preview.getInt("delivered") == 1)
                                {
                                    // Save message to storage
                                    PrivateChatManager.storeMessage(getApplicationContext(), preview.getString("message_id"), message);

                                    // isForward is the method parameter captured by the callback;
                                    // it decides whether the user sees confirmation.
                                    if(isForward)
                                    {
                                        // Toast sent
                                        CustomToast.make(getApplicationContext())
                                                .setMessage(getString(R.string.success_forwarded_chat))
                                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_success))
                                                .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_success))
                                                .withGravity(Gravity.TOP)
                                                .show();
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError error)
                        {
                            // A network error shows the red toast only for forwards; otherwise the
                            // error is silent and nothing is stored.
                            if(isForward)
                            {
                                // Toast red
                                CustomToast.make(getApplicationContext())
                                        .setMessage(getString(R.string.unstable_connection))
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_background_failed))
                                        .setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.custom_toast_font_failed))
                                        .withGravity(Gravity.TOP)
                                        .show();
                            }
                        }
                    })
                    .send();
        }
        catch (OutOfMemoryError e)
        {
            // Catches only OutOfMemoryError; the analytics call and request building are inside
            // the try.
            e.printStackTrace();
        }
    }

    private void notifyTaskProcessed()
    {
        Intent localIntent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Get Info
        boolean isForward = intent.getBooleanExtra("isForward", false);
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String textMessage = intent.getStringExtra("textMessage");
        String imageMessage = intent.getStringExtra("imageMessage");
        String videoMessage = intent.getStringExtra("videoMessage");
        String stickerMessage = intent.getStringExtra("stickerMessage");
        // "taskProcessed" is broadcast before the request is built, so listeners are told before
        // delivery is known.
        int messageType = intent.getIntExtra("messageType", 101);

        // Notify task finished
        notifyTaskProcessed();

        // Send
        sendPrivateMessage(isForward, chatRoomId, textMessage, imageMessage, videoMessage, stickerMessage, messageType);
    }
}
