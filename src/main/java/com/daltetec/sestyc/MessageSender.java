package com.daltetec.sestyc;

import android.content.Context;

import app.messaging.MessageBuilder;
import app.util.ChatDatabaseHelper;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

/**
 * Keeps, in the local chat store, a private message this user wrote on the web version once the
 * server has delivered it (SendPrivateMessageSecondaryService), with its reply and post fields.
 */
public class MessageSender {

    final Context context;
    final ChatDatabaseHelper chatDatabase;

    public MessageSender(Context context) {
        this.context = context;
        this.chatDatabase = new ChatDatabaseHelper(context);
    }

    public void sendMessage(String chatRoomId, String textMessage, String imageMessage, String videoMessage,
                            String stickerMessage, int messageType, boolean readStatus,
                            String repliedMessageOwner, String repliedTextMessage, String repliedMessageImage,
                            int repliedMessageType, String postUserId, String postDisplayName,
                            String postDisplayPicture, String postId, String postPicture, int postType) {
        PrivateChatMessage message = MessageBuilder.create()
                .setFlagged(readStatus)
                .createFullMessage(textMessage, imageMessage, videoMessage, stickerMessage, messageType);
        message.setRepliedMessageOwner(repliedMessageOwner);
        message.setRepliedTextMessage(repliedTextMessage);
        message.setRepliedMessageImage(repliedMessageImage);
        message.setRepliedMessageType(repliedMessageType);
        message.setPostUserId(postUserId);
        message.setPostDisplayName(postDisplayName);
        message.setPostDisplayPicture(postDisplayPicture);
        message.setPostId(postId);
        message.setPostPicture(postPicture);
        message.setPostType(postType);

        chatDatabase.savePrivateMessageAsync(message, "", chatRoomId);
    }
}
