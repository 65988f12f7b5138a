/*
 * Represents one call-history row built from a JSON object. Identity fields are copied and age is
 * turned into text. The raw time_stamp and the current_time from the same object are converted at
 * construction into a short string by the supplied DateFormatter, so the stored timestamp is
 * already display-ready. getGenderAgeDescription builds a localized gender-and-age label on demand
 * from a Context.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.EmojiLookup;
import app.util.LocaleUtils;
import app.util.DateFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMeHistory implements Serializable {
    private final String nickname;
    private final String userId;
    private final String avatar;
    private final String age;
    private final String gender;
    private final String timeStamp;

    public CallMeHistory(JSONObject jsonObject, DateFormatter timeAgoFormatter) throws JSONException {
        this.nickname = jsonObject.getString("nickname");
        this.userId = jsonObject.getString("user_id");
        this.avatar = jsonObject.getString("avatar");
        this.age = String.valueOf(jsonObject.getInt("age"));
        this.gender = jsonObject.getString("gender");

        // Both strings are passed to the formatter together; no device clock is read here.
        String originalTimeStamp = jsonObject.getString("time_stamp");
        String currentTime = jsonObject.getString("current_time");
        this.timeStamp = formatTimeStamp(originalTimeStamp, currentTime, timeAgoFormatter);
    }

    /**
     * Normalizes the formatter's output: an empty result becomes "-", and one leading space is
     * dropped, so " 5m" becomes "5m" while "  5m" becomes " 5m"; any other text is returned
     * unchanged.
     */
    private String formatTimeStamp(String timeStamp, String currentTime, DateFormatter timeAgoFormatter){
        String formattedTime = timeAgoFormatter.formatShortDate(timeStamp, currentTime);
        if(formattedTime.length() == 0){
            return "-";
        } else {
            if(String.valueOf(formattedTime.charAt(0)).equals(" ")) {
                return formattedTime.substring(1);
            } else {
                return formattedTime;
            }
        }
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Chooses Indonesian or English wording via LocaleUtils. Any gender other than exactly "male",
     * including "Male" or an empty string, falls to the female branch with emoji index 1. Example:
     * gender "male" and age "25" in English give emoji 0 followed by " Male, 25 years old".
     */
    public String getGenderAgeDescription(Context context){
        if(LocaleUtils.isIndonesian(context)){
            if(gender.equals("male")){
                return EmojiLookup.getEmoji(0) + " Laki-laki, " + age + " tahun";
            } else {
                return EmojiLookup.getEmoji(1) + " Perempuan, " + age + " tahun";
            }
        } else {
            if(gender.equals("male")){
                return EmojiLookup.getEmoji(0) + " Male, " + age + " years old";
            } else {
                return EmojiLookup.getEmoji(1) + " Female, " + age + " years old";
            }
        }
    }

    public String getNickname() {
        return nickname;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserId() {
        return userId;
    }
}
