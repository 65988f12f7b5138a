/*
 * Turns chat messages into a list of file entries for a shared-media view. Each factory walks the
 * group or private messages and keeps only message types 109 and 209. From each kept message it
 * fills the name, the server file name, the size and an elapsed-time label. setFileName also
 * derives the upper-case extension shown as the file type, so those two fields always change
 * together.
 */
package com.daltetec.sestyc.Activities.Messaging.Model.Media;

import android.content.Context;

import app.util.DateFormatter;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatDocument implements Serializable {
    /**
     * Holds the message text with each newline replaced by "<br>".
     */
    private String fileName;
    /**
     * Taken from the message's image field.
     */
    private String serverFileName;
    private String timeStamp;
    /**
     * Taken from the message's video field and kept as the string it arrives as.
     */
    private String fileSize;
    private String fileTypeName;

    /**
     * Called only from setFileName, the sole writer of fileName, so fileTypeName never goes stale.
     */
    private void updateFileTypeName() {
        this.fileTypeName = getFileExtension(fileName);
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileTypeName() {
        return fileTypeName;
    }

    public String getServerFileName() {
        return serverFileName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public static ArrayList<ChatDocument> createFromGroupMessages(Context context, ArrayList<GroupChatMessage> groupChatMessages) {
        // The current moment is formatted once as yyyyMMddHHmmss, so every entry's elapsed time is
        // measured against the same instant.
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatDocument> files = new ArrayList<>();
        for (GroupChatMessage value : groupChatMessages) {
            // Only types 109 and 209 become entries; every other message is skipped, and an empty
            // input gives an empty list.
            if (value.getMessageType()==109 || value.getMessageType()==209) {
                ChatDocument chatDocument = new ChatDocument();
                chatDocument.setFileName(value.getTextMessage().replace("\n","<br>"));
                chatDocument.setServerFileName(value.getImageMessage());
                chatDocument.setFileSize(value.getVideoMessage());
                // formatElapsedTime gets the message's own timestamp and the shared current-time
                // string.
                chatDocument.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(),  currentTime);
                files.add(chatDocument);
            }
        }
        return files;
    }

    public static ArrayList<ChatDocument> createFromPrivateMessages(Context context, ArrayList<PrivateChatMessage> privateChatMessages) {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatDocument> files = new ArrayList<>();
        for (PrivateChatMessage value : privateChatMessages) {
            // Same filter and field mapping as the group version, applied to private messages.
            if (value.getMessageType()==109 || value.getMessageType()==209) {
                ChatDocument chatDocument = new ChatDocument();
                chatDocument.setFileName(value.getTextMessage().replace("\n","<br>"));
                chatDocument.setServerFileName(value.getImageMessage());
                chatDocument.setFileSize(value.getVideoMessage());
                chatDocument.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(), currentTime);
                files.add(chatDocument);
            }
        }
        return files;
    }

    /**
     * Setting the name also recomputes fileTypeName from it.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        updateFileTypeName();
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setServerFileName(String serverFileName) {
        this.serverFileName = serverFileName;
    }

    public void updateTimeStamp(DateFormatter timeAgoFormatter, String messageCreationTime, String currentTime) {
        this.timeStamp = timeAgoFormatter.formatElapsedTime(messageCreationTime, currentTime);
    }

    /**
     * Strips any directory part with File.getName, then takes the text after the last dot,
     * upper-cased. For example, "docs/report.final.pdf" gives "PDF", a name with no dot gives "",
     * and ".bashrc" gives "BASHRC".
     */
    public static String getFileExtension(String fileName) {
        File file = new File(fileName);
        String justFileName = file.getName();

        int lastDot = justFileName.lastIndexOf('.');
        if (lastDot != -1) {
            return justFileName.substring(lastDot + 1).toUpperCase();
        } else {
            return "";
        }
    }
}
