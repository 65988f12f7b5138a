package com.daltetec.sestyc.Activities.RandomChat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the messages of a random chat, one factory per type code (101 text, 102 image, 103
 * video, 104 sticker), stamped with the device's local time "HH:mm". The same factories serve
 * this user's messages and the partner's; the sender id tells them apart.
 */
public final class RandomChatSettings {

    private RandomChatSettings() {
    }

    private static RandomChatMessage create(String senderId, int messageType) {
        RandomChatMessage message = new RandomChatMessage();
        message.setSenderId(senderId);
        message.setMessageType(messageType);
        message.setTimeStamp(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        return message;
    }

    public static RandomChatMessage createTextMessage(String senderId, String textMessage) {
        RandomChatMessage message = create(senderId, 101);
        message.setTextMessage(textMessage);
        return message;
    }

    public static RandomChatMessage createImageMessage(String senderId, String textMessage, String imageMessage) {
        RandomChatMessage message = create(senderId, 102);
        message.setTextMessage(textMessage);
        message.setImageMessage(imageMessage);
        return message;
    }

    /**
     * imageMessage is the video's thumbnail.
     */
    public static RandomChatMessage createVideoMessage(String senderId, String textMessage, String imageMessage, String videoMessage) {
        RandomChatMessage message = create(senderId, 103);
        message.setTextMessage(textMessage);
        message.setImageMessage(imageMessage);
        message.setVideoMessage(videoMessage);
        return message;
    }

    public static RandomChatMessage createStickerMessage(String senderId, String stickerMessage) {
        RandomChatMessage message = create(senderId, 104);
        message.setStickerMessage(stickerMessage);
        return message;
    }
}
