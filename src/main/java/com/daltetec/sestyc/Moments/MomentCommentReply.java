/*
 * Serializable data holder for one reply to a moment comment: the author's identity and display
 * fields, the reply text and time stamp, and the like state. Callers fill it through setters;
 * changes to the like flag are capped by a counter that setLiked raises and isLikeAllowed checks.
 */
package com.daltetec.sestyc.Moments;

import java.io.Serializable;

public class MomentCommentReply implements Serializable {

    private String commentReplyId, commentReply, timeStamp;
    private String userId, displayName, displayPicture, user_name;
    private String pictureFrame = ""; // Default: No frame
    private boolean isLiked;
    private int likeCount = 0;
    /**
     * Counts every call to setLiked on this instance, whether or not the flag actually changes,
     * and nothing in this class ever lowers it.
     */
    private int likeSpam = 0;
    private boolean userVerified = false;


    /**
     * Stays true until setLiked has been called five times. After four calls likeSpam is 4 and
     * this returns true; after the fifth call it is 5 and this returns false.
     */
    public boolean isLikeAllowed() {
        return likeSpam < 5;
    }



    public String getCommentReply() {
        return commentReply;
    }

    public String getCommentReplyId() {
        return commentReplyId;
    }


    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return user_name;
    }

    public boolean isUserVerified() {
        return userVerified;
    }

    public void setCommentReplyId(String commentReplyId) {
        this.commentReplyId = commentReplyId;
    }


    public void setCommentReply(String commentReply) {
        this.commentReply = commentReply;
    }


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * The counter is raised before the flag is stored, so each toggle uses one of the five allowed
     * changes, a like followed by an unlike included. The like count is not touched here, so
     * callers adjust it separately through setLikeCount.
     */
    public void setLiked(boolean liked) {
        likeSpam += 1;
        isLiked = liked;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public void setUserName(String userName) {
        this.user_name = userName;
    }
}
