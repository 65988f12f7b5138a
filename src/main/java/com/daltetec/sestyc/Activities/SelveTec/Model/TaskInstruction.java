/*
 * Parses a read-only task instruction from JSON, holding its text, image URL and a text to copy;
 * fromJsonArray builds one per array element, in order.
 */
package com.daltetec.sestyc.Activities.SelveTec.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskInstruction implements Serializable {

    private final String text;
    private final String imageUrl;
    private final String textToCopy;

    /**
     * All three keys are required; getString throws JSONException when one is absent, so no partly
     * filled instruction is made.
     */
    public TaskInstruction(JSONObject object) throws JSONException {
        this.text = object.getString("text");
        this.imageUrl = object.getString("image_url");
        this.textToCopy = object.getString("text_to_copy");
    }

    /**
     * An empty array yields an empty list; one bad element aborts the whole parse.
     */
    public static ArrayList<TaskInstruction> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<TaskInstruction> instructionArrayList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            instructionArrayList.add(new TaskInstruction(item));
        }

        return instructionArrayList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getTextToCopy() {
        return textToCopy;
    }
}
