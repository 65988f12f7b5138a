/*
 * Holds a surah's summary fields as strings: the number is the caller's dataID, while the name,
 * text and translation come from the JSON object.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SurahObject implements Serializable {

    String name;
    String number;
    String text;
    String translation;

    /**
     * All three JSON keys are required; a missing one throws JSONException, and the number is
     * stored exactly as the given dataID.
     */
    public SurahObject(Context context, String dataID, JSONObject jSurahDetail) throws JSONException {
        number = dataID;
        name = jSurahDetail.getString("name");
        text = jSurahDetail.getString("text");
        translation = jSurahDetail.getString("translation");
    }

    public String getName() {
        return name;
    }

    public String getNumber(){
        return number;
    }

    public String getText(){
        return text;
    }

    public String getTranslation(){
        return translation;
    }

}
