/*
 * Builds the photo and video entries for a chat's media gallery from group or private messages.
 * Each entry gets a sender label, a photo link and a video link built from the message's image and
 * video fields, and a flag saying whether it is a video. If FileDownloader finds a downloaded copy
 * of the relevant file, the entry also gets its local Uri. Elapsed-time labels share one current
 * time taken at the start of each factory call.
 */
package com.daltetec.sestyc.Activities.Messaging.Model.Media;

import android.content.Context;
import android.net.Uri;

import app.util.FileDownloader;
import app.util.DateFormatter;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;
import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.messaging.GroupChatStore;
import app.messaging.PrivateChatManager;

public class ChatPhotoVideo implements Serializable {
    private String photoLink, senderName;
    /**
     * transient because Uri is not serialized with the object, so after deserialization this and
     * videoUri are null.
     */
    private transient Uri photoUri;
    /**
     * Chooses whether the entry is treated as a video or a photo; set from the message type.
     */
    private boolean isVideo;
    private String videoLink;
    private String timeStamp;
    private transient Uri videoUri;

    public String getPhotoLink() {
        return photoLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public boolean isVideo() {
        return isVideo;
    }

    /**
     * Types 102/202 are photos and 103/203 are videos. A video's server file name comes from
     * the video field, a photo's from the image field. A local Uri is set only when FileDownloader
     * finds a downloaded copy; otherwise it stays null.
     */
    public static ArrayList<ChatPhotoVideo> createFromGroupMessages(Context context, ArrayList<GroupChatMessage> groupChatMessages) {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatPhotoVideo> photos = new ArrayList<>();
        for (GroupChatMessage value : groupChatMessages) {
            if (isGroupPhotoType(value.getMessageType()) || isGroupVideoType(value.getMessageType())) {
                ChatPhotoVideo chatPhoto = new ChatPhotoVideo();
                // When GroupChatStore.isSystemType is true for the type, the label is the
                // R.string.you text; otherwise it is the message's sender name.
                chatPhoto.setSenderName(GroupChatStore.isSystemType(value.getMessageType()) ? context.getString(R.string.you) : value.getSenderName());
                // Both links are built for every entry whichever kind it is, each from its own
                // message field.
                chatPhoto.setPhotoLink("https://files.example/media/content-file/" + value.getImageMessage());
                chatPhoto.setVideoLink("https://files.example/media/content-file-video/" + value.getVideoMessage());
                // Only the file matching the entry's kind is looked up locally, so a video never
                // gets a photoUri and a photo never gets a videoUri.
                if (isGroupVideoType(value.getMessageType())) {
                    Uri uri = FileDownloader.getDownloadedUri(context, value.getVideoMessage());
                    if (uri != null) {
                        chatPhoto.setVideoUri(uri);
                    }
                } else {
                    Uri uri = FileDownloader.getDownloadedUri(context, value.getImageMessage());
                    if (uri != null) {
                        chatPhoto.setPhotoUri(uri);
                    }
                }
                chatPhoto.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(), currentTime);
                // For a type of 203, isVideo is true; for 202 it is false.
                chatPhoto.setIsVideo(isGroupVideoType(value.getMessageType()));
                photos.add(chatPhoto);
            }
        }
        return photos;
    }

    /**
     * The private variant has no per-message sender. When PrivateChatManager.isVisibleType is true
     * the label is the R.string.you text, otherwise the secondUserName passed in.
     */
    public static ArrayList<ChatPhotoVideo> createFromPrivateMessages(Context context, ArrayList<PrivateChatMessage> privateChatMessages, String secondUserName) {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatPhotoVideo> photos = new ArrayList<>();
        for (PrivateChatMessage value : privateChatMessages) {
            if (isPrivatePhotoType(value.getMessageType()) || isPrivateVideoType(value.getMessageType())) {
                ChatPhotoVideo chatPhoto = new ChatPhotoVideo();
                chatPhoto.setSenderName(PrivateChatManager.isVisibleType(value.getMessageType()) ? context.getString(R.string.you) : secondUserName);
                chatPhoto.setPhotoLink("https://files.example/media/content-file/" + value.getImageMessage());
                chatPhoto.setVideoLink("https://files.example/media/content-file-video/" + value.getVideoMessage());
                if (isPrivateVideoType(value.getMessageType())) {
                    Uri uri = FileDownloader.getDownloadedUri(context, value.getVideoMessage());
                    if (uri != null) {
                        chatPhoto.setVideoUri(uri);
                    }
                } else {
                    Uri uri = FileDownloader.getDownloadedUri(context, value.getImageMessage());
                    if (uri != null) {
                        chatPhoto.setPhotoUri(uri);
                    }
                }
                chatPhoto.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(), currentTime);
                chatPhoto.setIsVideo(isPrivateVideoType(value.getMessageType()));
                photos.add(chatPhoto);
            }
        }
        return photos;
    }

    public void setIsVideo(boolean video) {
        isVideo = video;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void updateTimeStamp(DateFormatter timeAgoFormatter, String messageCreationTime, String currentTime) {
        this.timeStamp = timeAgoFormatter.formatElapsedTime(messageCreationTime, currentTime);
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    /**
     * The private and group checks accept the same type values; photos and videos are kept apart
     * so the factories can tell which link and Uri apply.
     */
    private static boolean isPrivatePhotoType(int messageType) {
        return messageType == 102 || messageType == 202;
    }

    private static boolean isGroupPhotoType(int messageType) {
        return messageType == 102 || messageType == 202;
    }

    private static boolean isPrivateVideoType(int messageType) {
        return messageType == 103 || messageType == 203;
    }

    private static boolean isGroupVideoType(int messageType) {
        return messageType == 103 || messageType == 203;
    }
}
