/*
 * Holds a text entry with an identifier and an enabled flag passed in by the caller, while its
 * title and text are read from a JSON object.
 */
package com.daltetec.sestyc.Activities.Religion.Object;

import org.json.JSONException;
import org.json.JSONObject;

public class ReligionTextObject {

    String identifier;
    /**
     * A boxed Boolean, so it holds null if the caller passes null, and unboxing that result would
     * throw.
     */
    Boolean enabled;
    String title;
    String text;

    public ReligionTextObject(String identifier, Boolean enabled, JSONObject title_description) throws JSONException {
        this.identifier = identifier;
        this.enabled = enabled;
        // Both title and text are required keys; a missing one throws JSONException.
        title = title_description.getString("title");
        text = title_description.getString("text");
    }

    public Boolean getEnabled(){
        return enabled;
    }

    public String getText(){
        return text;
    }

    public String getTitle(){
        return title;
    }

    public String getIdentifier(){
        return identifier;
    }

}
