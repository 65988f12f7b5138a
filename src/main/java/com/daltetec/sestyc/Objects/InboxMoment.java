/*
 * Mutable inbox item about a post. It records who acted (user id, name, picture, frame, verified
 * flag), the comment text, the post's id, picture and content type, and a timestamp. Fields are
 * filled through setters after the no-argument constructor, which fixes feedType at 0.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class InboxMoment implements Serializable {

    /**
     * Final and assigned only in the constructor, so every InboxMoment keeps feedType 0 for its
     * whole life.
     */
    private  final int feedType;
    private String inbox_id;
    private String post_id;
    private String user_id;
    private String display_name;
    private String display_picture;
    private String pictureFrame;
    private String comment;
    private String post_picture;
    private  String content_type;
    /**
     * Stored as the raw string given to setTimeStamp; no formatting happens here.
     */
    private String time_stamp;
    /**
     * Package-visible and false by default; setVerified or direct package access changes it.
     */
    boolean verified = false;
    private InboxStory inboxStory;
    public InboxMoment(){
        this.feedType = 0;
    }

    public String getComment() {
        return comment;
    }

    public String getContentType() {
        return content_type;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getPostId() {
        return post_id;
    }

    public String getPostPicture() {
        return post_picture;
    }

    public String getUserId() {
        return user_id;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setContentType(String contentType) {
        this.content_type = contentType;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.display_picture = displayPicture;
    }

    public void setInboxId(String inboxId) {
        this.inbox_id = inboxId;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setPostId(String postId) {
        this.post_id = postId;
    }

    public void setPostPicture(String postPicture) {
        this.post_picture = postPicture;
    }

    public void setTimeStamp(String timeStamp) {
        this.time_stamp = timeStamp;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

}
