/*
 * Earning entry that is either parsed from JSON (time_stamp, earning, transferred) or built
 * directly from an amount.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatorEarning implements Serializable {
    private String timeStamp;
    private int earning;
    private boolean transferred;

    public CreatorEarning(JSONObject jsonObject) throws JSONException {
        this.timeStamp = jsonObject.getString("time_stamp");
        this.earning = jsonObject.getInt("earning");
        // Only the integer 1 means transferred; 0, 2 or any other value yields false.
        this.transferred = jsonObject.getInt("transferred") == 1;
    }

    public int getEarning() {
        return earning;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public boolean isTransferred() {
        return transferred;
    }

    /**
     * Holds only the amount, with an empty timestamp and transferred set to false.
     */
    public CreatorEarning(int earning){
        this.timeStamp = "";
        this.earning = earning;
        this.transferred = false;
    }
}
