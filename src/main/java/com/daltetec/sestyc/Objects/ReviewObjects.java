/*
 * Holds the localized text for the in-app review flow. That text covers the request headings, the
 * store prompt, the feedback input with six choices, the submit label and the thank-you screen.
 * The constructor reads sixteen JSON objects, each keyed by language code, and keeps only the
 * string for the app's current language. All fields are final, and a missing key or language entry
 * anywhere throws a JSONException, so no partial object is built.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewObjects implements Serializable {
    private final String requestTitle;
    private final String requestTitle2;
    private final String playStoreTitle;
    private final String playStoreMessage;
    private final String inputTitle;
    private final String inputTitle2;
    private final String inputHint;
    private final String option1;
    private final String option2;
    private final String option3;
    private final String option4;
    private final String option5;
    private final String option6;
    private final String inputSubmit;
    private final String thankYouTitle;
    private final String thankYouMessage;

    /**
     * Reads the lang string resource on each call. The constructor asks for it once per field, so
     * all sixteen lookups use the same key.
     */
    private String getLanguage(Context context) {
        return context.getString(R.string.lang);
    }

    /**
     * Each field is read in turn, and the first missing object or language entry stops
     * construction with a JSONException.
     */
    public ReviewObjects(Context context, JSONObject reviewObject) throws JSONException {
        // Each JSON key, such as "request_title", holds one string per language code. Only the
        // entry for the current language is kept.
        requestTitle = reviewObject.getJSONObject("request_title").getString(getLanguage(context));
        requestTitle2 = reviewObject.getJSONObject("request_title_2").getString(getLanguage(context));
        playStoreTitle = reviewObject.getJSONObject("play_store_title").getString(getLanguage(context));
        playStoreMessage = reviewObject.getJSONObject("play_store_message").getString(getLanguage(context));
        inputTitle = reviewObject.getJSONObject("input_title").getString(getLanguage(context));
        inputTitle2 = reviewObject.getJSONObject("input_title_2").getString(getLanguage(context));
        inputHint = reviewObject.getJSONObject("input_hint").getString(getLanguage(context));
        // The six feedback choices are stored as separate fields, one per "input_option_N" key,
        // with N from 1 to 6.
        option1 = reviewObject.getJSONObject("input_option_1").getString(getLanguage(context));
        option2 = reviewObject.getJSONObject("input_option_2").getString(getLanguage(context));
        option3 = reviewObject.getJSONObject("input_option_3").getString(getLanguage(context));
        option4 = reviewObject.getJSONObject("input_option_4").getString(getLanguage(context));
        option5 = reviewObject.getJSONObject("input_option_5").getString(getLanguage(context));
        option6 = reviewObject.getJSONObject("input_option_6").getString(getLanguage(context));
        inputSubmit = reviewObject.getJSONObject("input_submit").getString(getLanguage(context));
        thankYouTitle = reviewObject.getJSONObject("thank_you_title").getString(getLanguage(context));
        thankYouMessage = reviewObject.getJSONObject("thank_you_message").getString(getLanguage(context));

    }

    public String getInputHint() {
        return inputHint;
    }

    public String getInputSubmit() {
        return inputSubmit;
    }

    public String getInputTitle() {
        return inputTitle;
    }

    public String getInputTitle2() {
        return inputTitle2;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getOption5() {
        return option5;
    }

    public String getOption6() {
        return option6;
    }

    public String getPlayStoreMessage() {
        return playStoreMessage;
    }

    public String getPlayStoreTitle() {
        return playStoreTitle;
    }
}
