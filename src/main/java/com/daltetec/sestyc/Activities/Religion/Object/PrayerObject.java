/*
 * Holds one prayer as a key, a name and a content text, built either from a JSON detail object or
 * directly from three strings.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerObject {

    String key;
    String prayerName;
    String prayerContent;

    /**
     * The key comes from id, not from the JSON; both prayer_name and prayer_content must be
     * present, or getString throws JSONException.
     */
    public PrayerObject(Context context, String id, JSONObject jPrayerDetail) throws JSONException {
        prayerName = jPrayerDetail.getString("prayer_name");
        key = id;
        prayerContent = jPrayerDetail.getString("prayer_content");
        // prayer_name prayer_content
    }

    public String getContent(){
        return prayerContent;
    }

    public String getPrayerName(){
        return prayerName;
    }

    public String getKey(){
        return key;
    }

    public PrayerObject(String key,String prayerName, String prayerContent){
        this.key = key;
        this.prayerName = prayerName;
        this.prayerContent = prayerContent;
    }

}
