/*
 * Live-stream viewer entry parsed from JSON, keeping only the user name and display picture.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamViewer implements Serializable {
   private String userName;
   private String displayPicture;

    /**
     * Throws JSONException if either user_name or display_picture is absent, so no half-filled
     * viewer is created.
     */
    public LiveStreamViewer(JSONObject jsonObject) throws JSONException {
        this.userName = jsonObject.getString("user_name");
        this.displayPicture = jsonObject.getString("display_picture");
    }

    public String getDisplayPicture() {
        return displayPicture;
    }

    public String getUserName() {
        return userName;
    }
}
