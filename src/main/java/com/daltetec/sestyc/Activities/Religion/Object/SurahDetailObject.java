/*
 * Holds one verse parsed from JSON as four strings: its number, original text, transliteration and
 * translation.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SurahDetailObject implements Serializable {

    String number;
    String transliteration;
    String text;
    String translation;

    /**
     * The number is read with getInt and stored as its decimal string, so 7 becomes "7"; a
     * non-numeric value or any missing key throws JSONException.
     */
    public SurahDetailObject(Context context, JSONObject jVerse) throws JSONException {
        /*
        number translation transliteration text
        * */

        number = String.valueOf(jVerse.getInt("number"));
        transliteration = jVerse.getString("transliteration");
        text = jVerse.getString("text");
        translation = jVerse.getString("translation");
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

    public String getTransliteration(){
        return transliteration;
    }

}
