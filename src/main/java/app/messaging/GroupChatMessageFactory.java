package app.messaging;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Each instance fixes a 12-digit yyyyMMddHHmm stamp when it is built and gives it to every message
 * it creates as the timestamp. getInstance() builds a new one each call, so its stamp is the
 * current minute.
 */
public class GroupChatMessageFactory {

    private String idPrefix = "";
    /**
     * Passed as readBy to every message built here. It is empty unless setMemberIds is called.
     */
    private ArrayList<String> memberIds = new ArrayList<>();

    public GroupChatMessageFactory() {
        long currentTime;
        SimpleDateFormat year, month, day, hour, minute;
        String yearStr, monthStr, dayStr, hourStr, minuteStr;

        // Build the id prefix from the current time
        currentTime = System.currentTimeMillis();
        year = new SimpleDateFormat("yyyy");
        month = new SimpleDateFormat("MM");
        day = new SimpleDateFormat("dd");
        hour = new SimpleDateFormat("HH");
        minute = new SimpleDateFormat("mm");

        yearStr = year.format(currentTime);
        monthStr = month.format(currentTime);
        dayStr = day.format(currentTime);
        hourStr = hour.format(currentTime);
        minuteStr = minute.format(currentTime);

        this.idPrefix = yearStr + monthStr + dayStr + hourStr + minuteStr;
    }

    public static GroupChatMessageFactory getInstance() {
        return new GroupChatMessageFactory();
    }

    public static String datePart(String idPrefix) {
        // The first 8 characters, year, month and day. Throws StringIndexOutOfBoundsException if
        // the string is shorter than 8.
        return idPrefix.substring(0, 8);
    }

    public static boolean notContained(String idPrefix, ArrayList<String> container) {
        // True when the date part of idPrefix is not in container. The same 8-character minimum
        // applies.
        return !container.contains(idPrefix.substring(0, 8));
    }

    public GroupChatMessageFactory setIdPrefix(String idPrefix) {
        // Replaces the stamp without checking it. datePart and notContained need at least 8
        // characters. Returns the factory so calls can be chained.
        this.idPrefix = idPrefix;

        return GroupChatMessageFactory.this;
    }

    public GroupChatMessageFactory setMemberIds(ArrayList<String> memberIds) {
        this.memberIds = memberIds;

        return GroupChatMessageFactory.this;
    }

    /**
     * This message is used to set a date preview for a group chat message
     */
    public GroupChatMessage createNoticeMessage(String datePreview) {
        GroupChatMessage message = new GroupChatMessage();

        // Only the type and date preview are set. All other fields, including the timestamp, keep
        // GroupChatMessage defaults, while the other builders fill them with "" and 0.
        message.setMessageType(301);
        message.setDatePreview(datePreview);

        return message;
    }

    /**
     * This message is used to store text message
     */
    public GroupChatMessage createMessage(String messageContent, String imageContent,
                                          String videoContent, String stickerContent,
                                          String senderId, String senderName, String senderPicture,
                                          int messageType) {
        GroupChatMessage message = new GroupChatMessage();

        // Every reply, post and voice field is cleared to "" or 0 below.
        message.setTextMessage(messageContent);
        message.setImageMessage(imageContent);
        message.setVideoMessage(videoContent);
        message.setStickerMessage(stickerContent);
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(messageType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    public GroupChatMessage createSharedMessage(String imagePreview, String image, String video,
                                                int imagePreviewType, String senderId,
                                                String senderName, String senderPicture) {
        GroupChatMessage message = new GroupChatMessage();

        // The image argument goes into the text field and imagePreview into the image field.
        // Readers must use the same mapping.
        message.setTextMessage(image);
        message.setImageMessage(imagePreview);
        message.setVideoMessage(video);
        message.setStickerMessage("");
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(imagePreviewType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    /**
     * This message is used to store state message
     */
    public GroupChatMessage createSystemMessage(String messageContent) {
        // Fixed type 302 with no sender details.
        GroupChatMessage message = new GroupChatMessage();

        message.setTextMessage(messageContent);
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setStickerMessage("");
        message.setSenderId("");
        message.setSenderName("");
        message.setSenderPicture("");
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(302);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    public GroupChatMessage createMediaMessage(String mediaOwnerId, String mediaOwnerName,
                                               String mediaOwnerPicture, String mediaId,
                                               String mediaDisplayPicture, int mediaType,
                                               String senderId, String senderName,
                                               String senderPicture, int messageType) {
        GroupChatMessage message = new GroupChatMessage();

        message.setTextMessage("");
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setStickerMessage("");
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(messageType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        // The media owner, id, picture and type are stored in the post fields.
        message.setPostUserId(mediaOwnerId);
        message.setPostDisplayName(mediaOwnerName);
        message.setPostDisplayPicture(mediaOwnerPicture);
        message.setPostId(mediaId);
        message.setPostPicture(mediaDisplayPicture);
        message.setPostType(mediaType);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    public GroupChatMessage createReplyMessage(String commentMessage, String replyOwner,
                                               String replyTextMessage, String replyImageMessage,
                                               int replyMessageType, String senderId,
                                               String senderName, String senderPicture,
                                               int messageType) {
        GroupChatMessage message = new GroupChatMessage();

        message.setTextMessage(commentMessage);
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setStickerMessage("");
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(messageType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner(replyOwner);
        message.setRepliedTextMessage(replyTextMessage);
        message.setRepliedMessageImage(replyImageMessage);
        message.setRepliedMessageType(replyMessageType);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    public GroupChatMessage createLinkMessage(String postId, String myComment, String senderId,
                                              String senderName, String senderPicture,
                                              int messageType) {
        GroupChatMessage message = new GroupChatMessage();

        message.setTextMessage("");
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setStickerMessage("");
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(messageType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        // postId is the only post field filled.
        message.setPostId(postId);
        message.setPostPicture("");
        message.setPostType(0);
        message.setVoiceMessage("");
        message.setVoiceMessageDuration(0);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }

    /**
     * This message is used to store voice message
     */
    public GroupChatMessage createFileMessage(String body, int voiceMessageLength,
                                              String senderId, String senderName,
                                              String senderPicture, int messageType) {

        GroupChatMessage message = new GroupChatMessage();

        message.setTextMessage("");
        message.setImageMessage("");
        message.setVideoMessage("");
        message.setStickerMessage("");
        message.setSenderId(senderId);
        message.setSenderName(senderName);
        message.setSenderPicture(senderPicture);
        message.setTimeStamp(this.idPrefix);
        message.setMessageType(messageType);
        message.setReadBy(this.memberIds);
        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        // Body and length go into the voice fields, and the played time starts at 0.
        message.setVoiceMessage(body);
        message.setVoiceMessageDuration(voiceMessageLength);
        message.setVoiceMessagePlayedTime(0);
        message.setDatePreview("");

        return message;
    }
}
