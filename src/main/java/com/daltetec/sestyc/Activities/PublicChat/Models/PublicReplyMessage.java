/*
 * Holds a reply's own text together with the id, sender user name and text of the message it
 * answers. It is built either from those four values directly or by parsing the JSON that a reply
 * message carries as its decoded text.
 */
package com.daltetec.sestyc.Activities.PublicChat.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicReplyMessage implements Serializable
{
    private String message;
    private String repliedMessageId;
    private String repliedMessageOwner;
    private String repliedMessage;

    public PublicReplyMessage(String message, String repliedMessageId, String repliedMessageOwnerUserName,
                              String repliedMessage)
    {
        this.message = message;
        this.repliedMessageId = repliedMessageId;
        this.repliedMessageOwner = repliedMessageOwnerUserName;
        this.repliedMessage = repliedMessage;
    }

    /**
     * To retrieve PublicReplyMessage from json string
     */
    public PublicReplyMessage(String string)
    {
        // Expects the keys message, replied_message_id, replied_message_owner and replied_message.
        // If a key is missing or the text isn't JSON, the exception is printed and every field not
        // yet read stays null.
        try {
            JSONObject jsonObject = new JSONObject(string);
            this.message = jsonObject.getString("message");
            this.repliedMessageId = jsonObject.getString("replied_message_id");
            this.repliedMessageOwner = jsonObject.getString("replied_message_owner");
            this.repliedMessage = jsonObject.getString("replied_message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getRepliedMessage() {
        return repliedMessage;
    }

    public String getRepliedMessageId() {
        return repliedMessageId;
    }

    public String getRepliedMessageOwner() {
        return repliedMessageOwner;
    }
}
