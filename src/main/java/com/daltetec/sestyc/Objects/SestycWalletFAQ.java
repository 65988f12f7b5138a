package com.daltetec.sestyc.Objects;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallet FAQ entry. Question and answer are objects keyed by language ("eng" or "id"); the
 * caller picks the language. Throws JSONException when that language is missing.
 */
public class SestycWalletFAQ implements Serializable {
    private final String question;
    private final String answer;

    public SestycWalletFAQ(JSONObject jsonObject, String lang) throws JSONException {
        this.question = jsonObject.getJSONObject("question").getString(lang);
        this.answer = jsonObject.getJSONObject("answer").getString(lang);
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
