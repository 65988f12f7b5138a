/*
 * Sends a reply in a private chat. The new text travels with the quoted message's owner, text,
 * image and type. sendReplyMessage logs the message type, builds the local reply message before
 * posting, and stores it under the server's message_id when the reply reports delivered equal to
 * 1. Unlike the post and plain message senders, onHandleIntent broadcasts no "taskProcessed" here.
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

import org.json.JSONException;
import org.json.JSONObject;

public class SendPrivateReplyMessageService extends IntentService
{
    /**
     * Provides sender id, name and picture for the request.
     */
    final UserPrefs userInfo = new UserPrefs(this);
    public SendPrivateReplyMessageService()
    {
        super("send private reply message service");
    }

    /**
     * repliedMessageType and messageType are decimal strings that are parsed to int for the local
     * message; onHandleIntent builds them with String.valueOf, so they always parse.
     */
    private void sendReplyMessage(String chatRoomId,
                                  String textMessage,
                                  String repliedMessageOwner,
                                  String repliedMessageText,
                                  String repliedMessageImage,
                                  String repliedMessageType,
                                  String messageType)
    {
        AnalyticsEvents.logMessageSent(this, messageType);
        // Built before the request so the success callback stores this same object.
        final PrivateChatMessage message = MessageBuilder.create().createReplyMessage(
                textMessage,
                repliedMessageOwner,
                repliedMessageText,
                repliedMessageImage,
                Integer.parseInt(repliedMessageType),
                Integer.parseInt(messageType)
        );
        // The type strings are posted unchanged, matching the ints used in the local message.
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_reply_message_script.php")
                .addParam("chat_room_id", chatRoomId)
                .addParam("text_message", textMessage)
                .addParam("replied_message_owner", repliedMessageOwner)
                .addParam("replied_message_text", repliedMessageText)
                .addParam("replied_message_image", repliedMessageImage)
                .addParam("replied_message_type", repliedMessageType)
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
                            // A non-JSON reply or a missing key throws JSONException, which is
                            // printed, and nothing is stored.
                            JSONObject preview = new JSONObject(response);
                            // Only delivered equal to 1 stores the reply; other values drop it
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

                    // A network error shows the connection warning, and nothing is stored.
                    @Override
                    public void onError(Context context, VolleyError error) {
                        CustomToast2.showConnectionWarning(context);
                    }
                })
                .send();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Get Info
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String textMessage = intent.getStringExtra("textMessage");
        String repliedMessageOwner = intent.getStringExtra("repliedMessageOwner");
        String repliedMessageText = intent.getStringExtra("repliedMessageText");
        String repliedMessageImage = intent.getStringExtra("repliedMessageImage");
        // Defaults are 0 for the replied type and 101 for the message type. With neither extra
        // set, the request sends "0" and "101", and the local message gets 0 and 101.
        int repliedMessageType = intent.getIntExtra("repliedMessageType", 0);
        int messageType = intent.getIntExtra("messageType", 101);

        // Send
        sendReplyMessage(
                chatRoomId,
                textMessage,
                repliedMessageOwner,
                repliedMessageText,
                repliedMessageImage,
                String.valueOf(repliedMessageType),
                String.valueOf(messageType)
        );
    }
}
