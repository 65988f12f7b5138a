/*
 * Holds one submission instruction parsed from JSON: a text and an image URL fixed at
 * construction, plus an uploaded image URL that starts empty and is filled in later through its
 * setter.
 */
package com.daltetec.sestyc.Activities.SelveTec.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitInstruction implements Serializable {

    private final String text;
    private final String imageUrl;
    /**
     * Starts as an empty string, not null, so the getter has a value before any upload is
     * recorded.
     */
    private String uploadedImageUrl = "";

    public SubmitInstruction(JSONObject object) throws JSONException {
        this.text = object.getString("text");
        this.imageUrl = object.getString("image_url");
    }

    /**
     * Keeps the array's order; an empty array gives an empty list, and any element that is not an
     * object or lacks a key throws, so no list is returned.
     */
    public static ArrayList<SubmitInstruction> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<SubmitInstruction> instructionArrayList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            instructionArrayList.add(new SubmitInstruction(item));
        }

        return instructionArrayList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getUploadedImageUrl() {
        return uploadedImageUrl;
    }

    public void setUploadedImageUrl(String uploadedImageUrl) {
        this.uploadedImageUrl = uploadedImageUrl;
    }
}
