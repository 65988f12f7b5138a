/*
 * Serializable user profile, either parsed from a JSON object or built empty and filled by
 * setters. Parsing reads every field at once, so any missing key makes the constructor throw
 * JSONException.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.LocaleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements java.io.Serializable {
    private String userId;
    private String userName;
    private String displayName;
    private String displayPicture;
    private String pictureFrame;
    private boolean verified;
    /**
     * Stays an empty string for profiles made with the no-argument constructor, since no setter
     * writes it.
     */
    private String reason = "";

    /**
     * verified is true only when the integer is exactly 1, so 0 or 2 both give false. reason is
     * one localized string, taken from a JSON object keyed by the language that
     * LocaleUtils.getLanguage returns for the context.
     */
    public UserProfile(Context context, JSONObject jsonObject) throws JSONException {
        this.userId = jsonObject.getString("user_id");
        this.userName = jsonObject.getString("user_name");
        this.displayName = jsonObject.getString("display_name");
        this.displayPicture = jsonObject.getString("display_picture");
        this.pictureFrame = jsonObject.getString("picture_frame");
        this.verified = jsonObject.getInt("verified") == 1;
        this.reason = jsonObject.getJSONObject("reason").getString(LocaleUtils.getLanguage(context));
    }

    public UserProfile() {

    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getPictureFrame() {
        return pictureFrame;
    }

    public String getReason() {
        return reason;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayPicture(String displayPicture) {
        this.displayPicture = displayPicture;
    }

    public void setPictureFrame(String pictureFrame) {
        this.pictureFrame = pictureFrame;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
