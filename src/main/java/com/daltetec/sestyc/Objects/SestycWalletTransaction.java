package com.daltetec.sestyc.Objects;

import android.content.Context;

import app.util.DateFormatter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallet balance transaction. type 101 is money in (shown as a credit), any other type money
 * out. time_stamp is yyyyMMdd..., shown as a full date in the user's language. The context is not
 * stored.
 */
public class SestycWalletTransaction implements Serializable {
    private final String title;
    private final String date;
    private final int type;
    private final int amount;

    public SestycWalletTransaction(JSONObject jsonObject, Context context) throws JSONException {
        this.title = jsonObject.getString("title");
        this.date = new DateFormatter(context).formatFullDate(jsonObject.getString("time_stamp")).trim();
        this.type = jsonObject.getInt("type");
        this.amount = jsonObject.getInt("amount");
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
