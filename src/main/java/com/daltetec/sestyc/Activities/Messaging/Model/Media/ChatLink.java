package com.daltetec.sestyc.Activities.Messaging.Model.Media;

import android.content.Context;

import app.util.DateFormatter;

import com.daltetec.sestyc.Activities.Messaging.Model.Message.GroupChatMessage;
import com.daltetec.sestyc.Activities.Messaging.Model.Message.PrivateChatMessage;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatLink implements Serializable {
    private String linkAddress;
    /**
     * Derived by setLinkAddress; it is empty when the address cannot be parsed as a URL.
     */
    private String linkName;
    private String timeStamp;

    public String getLinkAddress() {
        return linkAddress;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public static ArrayList<ChatLink> createFromGroupMessages(Context context, ArrayList<GroupChatMessage> groupChatMessages) {
        // One yyyyMMddHHmmss string for "now" is shared by all links built in this call.
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatLink> links = new ArrayList<>();
        for (GroupChatMessage value : groupChatMessages) {
            // Messages without text are skipped. A message yields at most one link, because
            // extractUrl returns only the first match.
            if (value.getTextMessage() != null) {
                String url = extractUrl(value.getTextMessage());
                if (url != null) {
                    ChatLink chatLink = new ChatLink();
                    chatLink.setLinkAddress(url);
                    chatLink.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(), currentTime);
                    links.add(chatLink);
                }
            }
        }
        return links;
    }

    public static ArrayList<ChatLink> createFromPrivateMessages(Context context, ArrayList<PrivateChatMessage> privateChatMessages) {
        long currentMillis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String currentTime = sdf.format(new Date(currentMillis));

        DateFormatter timeAgoFormatter = new DateFormatter(context);

        ArrayList<ChatLink> links = new ArrayList<>();
        for (PrivateChatMessage value : privateChatMessages) {
            if (value.getTextMessage() != null) {
                // Same rules as the group version: text must be non-null and only the first URL
                // counts.
                String url = extractUrl(value.getTextMessage());
                if (url != null) {
                    ChatLink chatLink = new ChatLink();
                    chatLink.setLinkAddress(url);
                    chatLink.updateTimeStamp(timeAgoFormatter, value.getTimeStamp(), currentTime);
                    links.add(chatLink);
                }
            }
        }
        return links;
    }

    /**
     * Storing the address also computes linkName from it.
     */
    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
        try {
            this.linkName = getDomainName(linkAddress);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed address keeps linkAddress as given but gets an empty display name.
            this.linkName = "";
        }
    }

    public void updateTimeStamp(DateFormatter timeAgoFormatter, String messageCreationTime, String currentTime) {
        this.timeStamp = timeAgoFormatter.formatElapsedTime(messageCreationTime, currentTime);
    }

    private static String extractUrl(String message) {
        // The match is case-insensitive, covers the http, https, ftp and file schemes, and runs to
        // the next whitespace, so punctuation right after a link stays part of it.
        Pattern urlPattern = Pattern.compile("(?i)\\b((?:https?|ftp|file)://\\S+)");
        Matcher matcher = urlPattern.matcher(message);
        if (matcher.find()) {
            return matcher.group();
        }
        // null signals no link, and the callers then skip the message.
        return null;
    }

    public static String getDomainName(String url) throws MalformedURLException {
        // The URL constructor throws MalformedURLException for text it cannot parse, and
        // setLinkAddress handles it.
        URL parsedUrl = new URL(url);
        String host = parsedUrl.getHost();
        // Remove "www." if it exists
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }
}
