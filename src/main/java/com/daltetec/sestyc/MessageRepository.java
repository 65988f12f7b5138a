package com.daltetec.sestyc;

import android.content.Context;

import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.Objects.Gallery;

import java.util.ArrayList;

/**
 * The photos and videos of one chat for GalleryActivity, oldest first, read from the chat
 * messages kept on the device (types 102/103 sent, 202/203 received).
 */
public class MessageRepository {

    final Context context;

    public MessageRepository(Context context) {
        this.context = context;
    }

    private static boolean isVideo(int messageType) {
        return messageType == 103 || messageType == 203;
    }

    /**
     * A private chat's media. This user's own items are labelled with myDisplayName and the
     * user's picture, the other side's with otherDisplayName and otherDisplayPicture.
     */
    public ArrayList<Gallery> getRemoteGallery(String chatRoomId, String myUserId, String myDisplayName,
                                               String otherDisplayName, String otherDisplayPicture) {
        ArrayList<PrivateChatMessage> messages = new ChatDatabaseHelper(context).getPrivateImages(chatRoomId);
        String myDisplayPicture = new UserPrefs(context).getDisplayPicture();

        ArrayList<Gallery> gallery = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            PrivateChatMessage message = messages.get(i);
            boolean isOwn = message.getMessageType() == 102 || message.getMessageType() == 103;
            Gallery item = new Gallery();
            item.setImageUrl(message.getImageMessage());
            item.setVideoUrl(isVideo(message.getMessageType()) ? message.getVideoMessage() : "");
            item.setSenderDisplayName(isOwn ? myDisplayName : otherDisplayName);
            item.setSenderDisplayPicture(isOwn ? myDisplayPicture : otherDisplayPicture);
            item.setTimeStamp(message.getTimeStamp());
            gallery.add(item);
        }
        return gallery;
    }

    /**
     * A group chat's media, each item labelled with its sender.
     */
    public ArrayList<Gallery> getLocalMedia(String chatRoomId) {
        ArrayList<GroupChatMessage> messages = new ChatDatabaseHelper(context).getGroupImageMessages(chatRoomId);

        ArrayList<Gallery> gallery = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            GroupChatMessage message = messages.get(i);
            Gallery item = new Gallery();
            item.setImageUrl(message.getImageMessage());
            item.setVideoUrl(isVideo(message.getMessageType()) ? message.getVideoMessage() : "");
            item.setSenderDisplayName(message.getSenderName());
            item.setSenderDisplayPicture(message.getSenderPicture());
            item.setTimeStamp(message.getTimeStamp());
            gallery.add(item);
        }
        return gallery;
    }
}
