/*
 * Builds PrivateChatMessage objects for a private chat, stamping each with one minute-resolution
 * timestamp taken when the builder is constructed. Every create method except createBlankMessage
 * starts from createFullMessage. That method fills every field with empty strings, zeros, the
 * builder's timestamp and its flag, and the caller then overwrites only the reply, post or voice
 * fields its message kind uses. The static helpers cut the date out of such a timestamp so a
 * caller can tell when a message starts a new day.
 */
package app.messaging;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageBuilder {
    /**
     * Twelve digits in yyyyMMddHHmm form. createFullMessage reads this field at call time, so
     * setTimestamp must be called before the create method to take effect.
     */
    private String timestamp;
    /**
     * Becomes each message's read status in createFullMessage; it stays false unless setFlagged is
     * called.
     */
    private boolean isFlagged;

    public MessageBuilder() {
        this.timestamp = "";
        this.isFlagged = false;
        // The stamp is taken here, so every message built by one builder carries the same minute,
        // even one built minutes later.
        this.generateTimestamp();
    }

    private void generateTimestamp() {
        long currentTimestamp = System.currentTimeMillis();
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
        SimpleDateFormat sdf_minute = new SimpleDateFormat("mm");

        // Formats the same millisecond value five times with the default time zone and locale,
        // then joins the parts: four year digits and two each for month, day, hour and minute,
        // twelve characters in all. HH is the 24-hour clock, so sorting these strings sorts them
        // by time.
        timestamp = sdf_year.format(currentTimestamp) + sdf_month.format(currentTimestamp) + sdf_day.format(currentTimestamp) + sdf_hour.format(currentTimestamp) + sdf_minute.format(currentTimestamp);
    }

    /**
     * True when the first eight characters, the yyyyMMdd date, are not in timestamps. The list
     * must therefore hold date keys as dateKey makes them, not full timestamps. A string shorter
     * than eight characters throws StringIndexOutOfBoundsException.
     */
    public static boolean isNewDay(String timestamp, ArrayList<String> timestamps) {
        return !timestamps.contains(timestamp.substring(0, 8));
    }

    /**
     * The same eight-character date prefix that isNewDay looks up.
     */
    public static String dateKey(String timestamp) {
        return timestamp.substring(0, 8);
    }

    /**
     * A new builder per message gives each message the current minute; reusing one builder keeps
     * its first minute.
     */
    public static MessageBuilder create() {
        return new MessageBuilder();
    }

    public MessageBuilder setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public MessageBuilder setFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
        return this;
    }

    /**
     * Text, image and video go straight into their own fields and the sticker field stays empty.
     * The reply and post resets below write the same values createFullMessage already wrote.
     */
    public PrivateChatMessage createMessage(String textMessage,
                                            String imageMessage,
                                            String videoMessage,
                                            int messageType) {
        PrivateChatMessage message = createFullMessage(textMessage, imageMessage, videoMessage, "", messageType);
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
        return message;
    }

    /**
     * Only the text goes into the content fields. The owner, text, image and type of the
     * replied-to message are copied into the reply fields, so the message carries what it answers.
     */
    public PrivateChatMessage createReplyMessage(String textMessage,
                                                 String repliedUserId,
                                                 String repliedTextMessage,
                                                 String repliedImageMessage,
                                                 int repliedMessageType,
                                                 int messageType) {
        PrivateChatMessage message = createFullMessage(textMessage, "", "", "", messageType);
        message.setRepliedMessageOwner(repliedUserId);
        message.setRepliedTextMessage(repliedTextMessage);
        message.setRepliedMessageImage(repliedImageMessage);
        message.setRepliedMessageType(repliedMessageType);

        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId("");
        message.setPostPicture("");
        message.setPostType(0);
        return message;
    }

    /**
     * reference is stored as the post id. PrivateChatManager.saveStoryMessage uses this to keep a
     * story id alongside the caption text.
     */
    public PrivateChatMessage createCaptionMessage(String reference,
                                                   String textMessage,
                                                   int messageType) {
        PrivateChatMessage message = createFullMessage(textMessage, "", "", "", messageType);
        message.setPostUserId("");
        message.setPostDisplayName("");
        message.setPostDisplayPicture("");
        message.setPostId(reference);
        message.setPostPicture("");
        message.setPostType(0);

        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        return message;
    }

    /**
     * Skips createFullMessage, so only type 303 and the date preview are set. Neither the
     * builder's timestamp nor its flag is applied, and every other field keeps
     * PrivateChatMessage's defaults.
     */
    public PrivateChatMessage createBlankMessage(String timestamp) {
        PrivateChatMessage message = new PrivateChatMessage();

        message.setMessageType(303);
        message.setDatePreview(timestamp);

        return message;
    }

    /**
     * Leaves all content fields empty and puts the shared item into the post fields. textMessage
     * becomes the post id, imageMessage the post picture and viewType the post type.
     */
    public PrivateChatMessage createFileMessage(String storyOwner,
                                                String displayName,
                                                String displayPhoto,
                                                String textMessage,
                                                String imageMessage,
                                                int viewType,
                                                int messageType) {
        PrivateChatMessage message = createFullMessage("", "", "", "", messageType);
        message.setPostUserId(storyOwner);
        message.setPostDisplayName(displayName);
        message.setPostDisplayPicture(displayPhoto);
        message.setPostId(textMessage);
        message.setPostPicture(imageMessage);
        message.setPostType(viewType);

        message.setRepliedMessageOwner("");
        message.setRepliedTextMessage("");
        message.setRepliedMessageImage("");
        message.setRepliedMessageType(0);
        return message;
    }

    /**
     * The sticker name and frame count go into the voice-message name and duration fields, while
     * the sticker field stays empty. PrivateChatManager.saveVoiceMessage builds voice notes
     * through this method.
     */
    public PrivateChatMessage createStickerMessage(String stickerName, int messageType, int stickerFrames) {
        PrivateChatMessage message = createFullMessage("", "", "", "", messageType);
        message.setVoiceMessage(stickerName);
        message.setVoiceMessageDuration(stickerFrames);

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
        return message;
    }

    /**
     * Base for the other create methods. It sets the four contents, the type and the timestamp,
     * and resets every reply, post and voice field, so a caller only overwrites what its kind
     * needs.
     */
    public PrivateChatMessage createFullMessage(String message,
                                                String imageMessage,
                                                String videoMessage,
                                                String stickerMessage,
                                                int messageType) {
        PrivateChatMessage chatMessage = new PrivateChatMessage();
        chatMessage.setTextMessage(message);
        chatMessage.setImageMessage(imageMessage);
        chatMessage.setVideoMessage(videoMessage);
        chatMessage.setStickerMessage(stickerMessage);
        chatMessage.setTimeStamp(timestamp);
        chatMessage.setMessageType(messageType);
        chatMessage.setReadStatus(false);
        chatMessage.setRepliedMessageOwner("");
        chatMessage.setRepliedTextMessage("");
        chatMessage.setRepliedMessageImage("");
        chatMessage.setRepliedMessageType(0);

        chatMessage.setPostUserId("");
        chatMessage.setPostDisplayName("");
        chatMessage.setPostDisplayPicture("");
        chatMessage.setPostId("");
        chatMessage.setPostPicture("");
        chatMessage.setPostType(0);

        // The read status ends up as the builder's flag, replacing the false written above.
        chatMessage.setReadStatus(isFlagged);
        chatMessage.setVoiceMessage("");
        chatMessage.setVoiceMessageDuration(0);
        chatMessage.setVoiceMessagePlayedTime(0);
        chatMessage.setDatePreview("");
        return chatMessage;
    }
}
