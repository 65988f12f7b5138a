/*
 * Represents one public chat message built from one of three sources: local input when the user
 * sends or replies, a server JSON row, or an Intent's extras. Each path decodes the message text
 * from Base64. Each sets a timestamp as local HH.mm, either from the device clock or from the
 * server's UTC value through formatTime. Type codes 101, 102 and 103 mark the current user's
 * messages, and 201, 202 and 203 mark other users' messages. Types 103 and 203 are replies whose
 * decoded text is the JSON of a PublicReplyMessage. The static factories only forward to the
 * matching constructors.
 */
package com.daltetec.sestyc.Activities.PublicChat.Models;

import android.content.Intent;

import app.util.Base64Utils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicMessage implements Serializable
{
    /**
     * Empty for locally created messages until setMessageId assigns the server's id.
     */
    private String messageId;
    private String senderId;
    private String senderUserName;
    private String senderDisplayPicture;
    private String message;
    private String timeStamp;
    private int messageType;

    private PublicReplyMessage publicReplyMessage;

    public static PublicMessage create(String message, int messageType, String senderId, String senderUserName)
    {
        return new PublicMessage(message, messageType, senderId, senderUserName);
    }

    public static PublicMessage fromIntent(Intent intent)
    {
        return new PublicMessage(intent);
    }

    public static PublicMessage fromJson(JSONObject object, String myId) throws JSONException
    {
        return new PublicMessage(object, myId);
    }

    public static PublicMessage createReply(String message, PublicMessage replyTo, String senderId, String senderUserName)
    {
        return new PublicMessage(message, replyTo, senderId, senderUserName);
    }

    /**
     * Builds a reply to replyTo and always gives it type 103. When replyTo is itself a reply (103
     * or 203), its decoded text is JSON, so the quoted text is taken from its parsed
     * PublicReplyMessage instead. Otherwise replyTo's plain text is quoted.
     */
    public PublicMessage(String message, PublicMessage replyTo, String senderId, String senderUserName)
    {
        long currentTime = System.currentTimeMillis();
        DateFormat formatHour = new SimpleDateFormat("HH");
        DateFormat formatMinute = new SimpleDateFormat("mm");
        // Formats the device clock in the default time zone as HH.mm, e.g. 14.05, which matches
        // what formatTime produces for server messages.
        String timeStamp = formatHour.format(currentTime) + "." + formatMinute.format(currentTime);

        this.messageId = "";
        this.senderId = senderId;
        this.senderUserName = senderUserName;
        this.senderDisplayPicture = "";

        if (replyTo.getMessageType() == 103 || replyTo.getMessageType() == 203) // reply to reply message
            this.publicReplyMessage = new PublicReplyMessage(
                    message,
                    replyTo.getMessageId(),
                    replyTo.getSenderUserName(),
                    replyTo.getPublicReplyMessage().getMessage());
        else // reply to normal message
            this.publicReplyMessage = new PublicReplyMessage(
                    message,
                    replyTo.getMessageId(),
                    replyTo.getSenderUserName(),
                    replyTo.getMessage());
        // The stored text is decoded from Base64, while the PublicReplyMessage built above keeps
        // the argument exactly as passed.
        this.message = Base64Utils.decodeBase64Safe(message);
        this.timeStamp = timeStamp;
        this.messageType = 103;
    }

    /**
     * Builds a message the user is sending; the id stays empty and the caller chooses the type.
     */
    public PublicMessage(String message, int messageType, String senderId, String senderUserName)
    {
        long currentTime = System.currentTimeMillis();
        DateFormat formatHour = new SimpleDateFormat("HH");
        DateFormat formatMinute = new SimpleDateFormat("mm");
        String timeStamp = formatHour.format(currentTime) + "." + formatMinute.format(currentTime);

        this.messageId = "";
        this.senderId = senderId;
        this.senderUserName = senderUserName;
        this.senderDisplayPicture = "";
        this.message = Base64Utils.decodeBase64Safe(message);
        this.timeStamp = timeStamp;
        this.messageType = messageType;
    }


    /**
     * Every message read from extras is mapped to a 2xx type, so it is treated as another user's
     * message. A missing type defaults to 101 and then becomes 201.
     */
    public PublicMessage(Intent intent)
    {
        this.messageId = intent.getStringExtra("message_id");
        this.senderId = intent.getStringExtra("sender_id");
        this.senderUserName = intent.getStringExtra("sender_user_name");
        this.senderDisplayPicture = intent.getStringExtra("sender_display_picture");
        this.message = Base64Utils.decodeBase64Safe(intent.getStringExtra("message_base_64"));
        this.timeStamp = formatTime(intent.getStringExtra("time_stamp"));
        this.messageType = intent.getIntExtra("message_type", 101);

        // The reply object is parsed while messageType still holds the incoming 103, before the
        // remap below turns it into 203.
        if (messageType == 103) // Reply Message
        {
            publicReplyMessage = new PublicReplyMessage(message); // message hold the json-ify public reply object
        }
        // 102 maps to 202, 103 maps to 203, and any other value, including 101, maps to 201.
        if (messageType == 102)
        {
            this.messageType = 202;
        }
        else if (messageType == 103) // For reply public message
        {
            this.messageType = 203;
        }
        else
        {
            this.messageType = 201;
        }

    }


    /**
     * messageId comes from the row's integer id, and myId decides whether the sender is the
     * current user. A null myId throws from equals.
     */
    public PublicMessage(JSONObject jsonObject, String myId) throws JSONException
    {
        this.messageId = String.valueOf(jsonObject.getInt("id"));
        this.senderId = jsonObject.getString("sender_id");
        this.senderUserName = jsonObject.getString("sender_user_name");
        this.senderDisplayPicture = jsonObject.getString("sender_display_picture");
        this.message = Base64Utils.decodeBase64Safe(jsonObject.getString("message"));
        this.timeStamp = formatTime(jsonObject.getString("time_stamp"));
        this.messageType = jsonObject.getInt("message_type");
        if (messageType == 103) // Reply Message
        {
            publicReplyMessage = new PublicReplyMessage(message); // message hold the json-ify public reply object
        }
        // Messages from other users use the 2xx types
        if (!myId.equals(senderId))
        {
            // The current user's own messages keep the server's type. Other senders get the same
            // mapping as the Intent path: 102 to 202, 103 to 203, anything else to 201.
            if (messageType == 102)
            {
                this.messageType = 202;
            }
            else if (messageType == 103) // For reply public (103) message
            {
                this.messageType = 203;
            }
            else
            {
                this.messageType = 201;
            }
        }
    }

    /**
     * Same conversion as in ChatRoom: the first 12 characters are read as yyyyMMddHHmm in UTC and
     * returned as local HH.mm. Text that doesn't parse gives an empty string, and shorter input
     * throws from substring.
     */
    private String formatTime(String time)
    {
        String truncatedDateTime = time.substring(0, 12); // First 12 characters
        DateFormat utcFormat = new SimpleDateFormat("yyyyMMddHHmm");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date messageDate;
        try {
            messageDate = utcFormat.parse(truncatedDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Set the target time zone to the local time zone
        TimeZone targetTimeZone = TimeZone.getDefault();
        SimpleDateFormat targetFormat = new SimpleDateFormat("HH.mm");
        targetFormat.setTimeZone(targetTimeZone);
        return targetFormat.format(messageDate);
    }

    public String getMessageId() {
        return messageId;
    }

    public PublicReplyMessage getPublicReplyMessage() {
        return publicReplyMessage;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getSenderId() {
        return senderId;
    }
    public String getSenderUserName() {
        return senderUserName;
    }

    public String getSenderDisplayPicture() {
        return senderDisplayPicture;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * Lets a locally created message, which starts with an empty id, take the id the server
     * assigns.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    // For reply message, message hold the json-ified PublicReplyMessage object
}
