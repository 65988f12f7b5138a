/*
 * Holds one comment under a moment, filled through setters, or an ad slot made from a NativeAd.
 * commentType tells them apart: 101 unless set otherwise, and 301 from the ad constructor. Like
 * state is local: setLiked stores the flag and counts the call, and canLike turns false after five
 * calls. likeCount is a separate field that setLiked leaves alone.
 */
package com.daltetec.sestyc.Objects;

import com.daltetec.sestyc.Moments.MomentCommentReply;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;
import java.util.ArrayList;

public class MomentComment implements Serializable {
    private String comment_id;
    private String user_id;
    private String user_name;
    private String display_name;
    private String display_picture;
    /**
     * pictureFrame and time_stamp start as empty strings, while the other strings start null.
     */
    private String pictureFrame = "";
    private String comment;
    private String commentSticker;
    private String time_stamp = "";
    private int likeCount = 0;
    private int commentType = 101;

    /**
     * Starts empty. setCommentReplies replaces it with the caller's list itself.
     */
    private ArrayList<MomentCommentReply> commentReplyArrayList = new ArrayList<>();
    private NativeAd nativeAd;
    private boolean isLiked = false;
    private int likeSpam = 0;

    private boolean userVerified = false;

        public MomentComment() {

        }

       /**
        * The ad slot gets the fixed display name "Ad". Every other text field stays null or at its
        * default.
        */
       public MomentComment(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.commentType = 301;
        this. display_name = "Ad";
    }

        public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

        public void setTimeStamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

        public void setUserVerified(boolean userVerified) {
        this.userVerified = userVerified;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public void setUserName(String user_name) {
        this.user_name = user_name;
    }

    public String getComment() {
        return this.comment;
    }

    /**
     * True while fewer than five setLiked calls were made. Example: after like, unlike, like,
     * unlike, like, likeSpam is 5 and this returns false.
     */
    public boolean canLike() {
        if (likeSpam < 5) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<MomentCommentReply> getCommentReplies() {
        return commentReplyArrayList;
    }

    public String getCommentSticker() {
        return this.commentSticker;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getDisplayPicture() {
        return display_picture;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public NativeAd getNativeAd() {
        return this.nativeAd;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getTimeStamp() {
        return this.time_stamp;
    }

    public String getUserId() {
        return user_id;
    }

    public String getUserName() {
        return user_name;
    }

    public boolean isLiked() {
        return this.isLiked;
    }


    public boolean isUserVerified() {
        return userVerified;
    }


    ///////////////////////////// Setter //////////////////////////////

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentReplies(ArrayList<MomentCommentReply> commentReplies) {
        this.commentReplyArrayList = commentReplies;
    }

    public void setCommentSticker(String sticker) {
        this.commentSticker = sticker;
    }

    public void setCommentType(int type) {
        this.commentType = type;
    }

    public void setCommentId(String commentId) {
        this.comment_id = commentId;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public void setDisplayPicture(String uri) {
        this.display_picture = uri;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Counts every call, even one that sets the same value. It does not check canLike itself, so
     * callers check first.
     */
    public void setLiked(boolean like) {
        likeSpam += +1;
        this.isLiked = like;
    }
}
