/*
 * Shares a post into a private chat. onHandleIntent reads the post fields, broadcasts
 * "taskProcessed", and calls sendPostMessage. That method logs the message type, builds a local
 * message from the post's author, id, picture and type, and posts everything with the sender's
 * profile. A reply with delivered equal to 1 stores the local message under the server's
 * message_id. A request error shows a connection warning.
 */
package com.daltetec.sestyc.Services.messaging;

import app.push.AnalyticsEvents;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.messaging.MessageBuilder;
import app.messaging.PrivateChatManager;
import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.UserPrefs;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPrivatePostMessageService extends IntentService
{
    /**
     * Provides sender id, name and picture for the request.
     */
    final UserPrefs userInfo = new UserPrefs(this);
    public SendPrivatePostMessageService()
    {
        super("send post message service");
    }

    /**
     * postType and messageType arrive as decimal strings and are parsed back to int for the local
     * message; a non-numeric value would throw NumberFormatException before any request is made.
     * onHandleIntent always supplies values made by String.valueOf, so they parse.
     */
    private void sendPostMessage(String chatRoomId,
                                 String textMessage,
                                 String postUserId,
                                 String postDisplayName,
                                 String postDisplayPicture,
                                 String postId,
                                 String postTitle,
                                 String postPicture,
                                 String postType,
                                 String messageType)
    {
        AnalyticsEvents.logMessageSent(this, messageType);
        // The local message carries the post's author, id, picture and both type codes;
        // textMessage goes to the server but not into this object.
        final PrivateChatMessage message = MessageBuilder.create().createFileMessage(
                postUserId,
                postDisplayName,
                postDisplayPicture,
                postId,
                postPicture,
                Integer.parseInt(postType),
                Integer.parseInt(messageType)
        );
        // The type fields are posted as the same strings that were parsed above, so server and
        // local copy agree.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_post_message_script.php")
                .addParam("chat_room_id", chatRoomId)
                .addParam("text_message", textMessage)
                .addParam("post_user_id", postUserId)
                .addParam("post_display_name", postDisplayName)
                .addParam("post_display_picture", postDisplayPicture)
                .addParam("post_id", postId)
                .addParam("post_picture", postPicture)
                .addParam("post_type", postType)
                .addParam("sender_id", userInfo.getUserId())
                .addParam("sender_name", userInfo.getDisplayName())
                .addParam("sender_picture", userInfo.getDisplayPicture())
                .addParam("message_type", messageType)
                .setListener(new JsonRequestBuilder.ResponseListener()
                {
                    @Override
                    public void onSuccess(Context context, String response)
                    {
                        try
                        {
                            // A non-JSON reply or a missing "delivered" or "message_id" key throws
                            // JSONException, which is printed and leaves nothing stored.
                            JSONObject preview = new JSONObject(response);
                            // Only an exact 1 stores the message; any other value drops it
                            // silently.
                            if(preview.getInt("delivered") == 1)
                            {
                                // Save message to storage
                                PrivateChatManager.storeMessage(getApplicationContext(), preview.getString("message_id"), message);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // An error shows the connection warning; there is no retry, and nothing is stored.
                    @Override
                    public void onError(Context context, VolleyError error)
                    {
                        CustomToast2.showConnectionWarning(context);
                    }
                })
                .send();
    }

    private void notifyTaskProcessed()
    {
        // Same "taskProcessed" broadcast as the other senders, with no extras.
        Intent localIntent = new Intent("taskProcessed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Get Info
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String textMessage = intent.getStringExtra("textMessage");
        String postUserId = intent.getStringExtra("postUserId");
        String postDisplayName = intent.getStringExtra("postDisplayName");
        String postDisplayPicture = intent.getStringExtra("postDisplayPicture");
        String postId = intent.getStringExtra("postId");
        String postPicture= intent.getStringExtra("postPicture");
        // Both int extras default to 101 and are turned into strings for the call, e.g. a missing
        // postType becomes "101" and is parsed back to 101.
        int postType = intent.getIntExtra("postType", 101);
        // "taskProcessed" is broadcast before the post is sent, independent of its outcome.
        int messageType = intent.getIntExtra("messageType", 101);

        // Notify task finished
        notifyTaskProcessed();

        // Send
        sendPostMessage(
                chatRoomId,
                textMessage,
                postUserId,
                postDisplayName,
                postDisplayPicture,
                postId,
                postId,
                postPicture,
                String.valueOf(postType),
                String.valueOf(messageType)
        );
    }
}
