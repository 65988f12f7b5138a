/*
 * Sends a story into a private chat. sendStoryMessage logs analytics with code "1010", builds a
 * local caption message from the story id with an empty second argument and type 1010, and posts
 * the room id, story id and sender profile. The request carries no message_type parameter; the
 * 1010 code appears only in analytics and in the local message. When the reply reports delivered
 * equal to 1, the local message is stored under the server's message_id.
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

public class SendPrivateStoryMessageService extends IntentService
{
    /**
     * Provides sender id, name and picture for the request.
     */
    final UserPrefs userInfo = new UserPrefs(this);
    public SendPrivateStoryMessageService()
    {
        super("SendPrivateStoryMessageService");
    }

    private void sendStoryMessage(String chatRoomId, String storyId)
    {
        // The analytics code "1010" and the int 1010 given to the local message must stay the same
        // value.
        AnalyticsEvents.logMessageSent(this, "1010");
        final PrivateChatMessage message = MessageBuilder.create().createCaptionMessage(storyId, "", 1010);
        JsonRequestBuilder.create(getApplicationContext())
                .setUrl("https://chatservice.example/backend/apis/android/messaging_private/send_private_story_message_script.php")
                .addParam("chat_room_id", chatRoomId)
                .addParam("story_id", storyId)
                .addParam("sender_id", userInfo.getUserId())
                .addParam("sender_name", userInfo.getDisplayName())
                .addParam("sender_picture", userInfo.getDisplayPicture())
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
                            // Only an exact 1 stores the message.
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

                    // An error shows the connection warning, and nothing is stored.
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
        // Missing extras are passed on as null and sent as null story or room values; no
        // "taskProcessed" broadcast is made for this task.
        String chatRoomId = intent.getStringExtra("chatRoomId");
        String storyId = intent.getStringExtra("storyId");
        sendStoryMessage(chatRoomId, storyId);
    }
}
