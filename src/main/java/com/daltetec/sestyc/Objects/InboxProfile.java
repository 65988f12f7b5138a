/*
 * Mutable inbox entry about a user profile event. It holds identity, display fields, status,
 * content type, timestamp, FCM id and a verified flag, all set through setters. feedType is chosen
 * at construction: 0 from the no-argument constructor, or the value passed to the int constructor.
 * It cannot be changed afterwards because it has no setter.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class InboxProfile implements Serializable {
    private  String id;
    private  String user_id;
    private  String display_name;
    private  String display_picture;
    private  String pictureFrame;

    private  String status;
    private  String content_type;
    private  String time_stamp;
    private  String fcm_id;
    /**
     * Not final, yet only the constructors assign it.
     */
    private  int feedType;

    private boolean verified = false;

    /**
     * Sets feedType to 0, the same value an int field would already have by default.
     */
    public InboxProfile(){
        feedType = 0;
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

    public String getFcmId() {
        return fcm_id;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getId() {
        return id;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getUserId() {
        return user_id;
    }

    public boolean isVerified() {
        return verified;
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

    public void setFcmId(String fcmId) {
        this.fcm_id = fcmId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Example: new InboxProfile(2) reports getFeedType() == 2, while every string field stays null
     * and verified stays false.
     */
    public InboxProfile(int feedType){
        this.feedType = feedType;
    }

}
