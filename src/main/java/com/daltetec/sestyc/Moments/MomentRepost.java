/*
 * Immutable snapshot of a reposted moment, parsed from a JSON string in its constructor. The
 * description is decoded through Base64Utils.decodeBase64Safe, and the other fields are read as
 * they are. A post_edited value of 1 maps to isEdited. A missing key or a value of the wrong type
 * makes the constructor throw JSONException.
 */
package com.daltetec.sestyc.Moments;

import app.util.Base64Utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentRepost implements Serializable {

    // All post related field
    private final String repostedPostId, repostedPostUserId, repostedPostUserName, postDescription;
    private final int repostedPostType;
    private String postShortDescription;
    private final boolean isEdited;


    public MomentRepost(String json) throws JSONException{

        JSONObject jsonObject = new JSONObject(json);

        postDescription = Base64Utils.decodeBase64Safe(jsonObject.getString("post_description"));
        repostedPostId = jsonObject.getString("reposted_post_id");
        repostedPostUserId = jsonObject.getString("reposted_post_user_id");
        repostedPostUserName = jsonObject.getString("reposted_post_user_name");
        repostedPostType = jsonObject.getInt("reposted_post_type");
        isEdited = jsonObject.getInt("post_edited") == 1;

        // Descriptions longer than 150 characters get a short form made of their first 120
        // characters plus a space. For example, a 200-character description gives a 121-character
        // short form. Descriptions of 150 characters or fewer leave postShortDescription null.
        if (postDescription.length() > 150) {
            postShortDescription = postDescription.substring(0, 120) + " ";
        }
    }

    public String getPostDescription() {
        return postDescription;
    }

    public String getRepostedPostId() {
        return repostedPostId;
    }

    public int getRepostedPostType() {
        return repostedPostType;
    }

    public String getRepostedPostUserId() {
        return repostedPostUserId;
    }

    public String getRepostedPostUserName() {
        return repostedPostUserName;
    }

    public boolean isEdited() {
        return isEdited;
    }
}
