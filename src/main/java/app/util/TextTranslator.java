/*
 * Translates text in two stages: ML Kit language identification names the source language, then
 * this AsyncTask runs itself with text, source and target to fetch the translation over HTTP.
 * Callers set text, callback and target language, then call detectAndTranslate; calling execute
 * directly skips detection. The callback first receives a status, then either onSuccess with the
 * joined translation or onError. An AsyncTask runs only once, so each instance translates once.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.daltetec.sestyc.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class TextTranslator extends AsyncTask<String, String, String> {
    private String text;
    private String sourceLang;
    private String targetLang;
    private TranslationCallback callback;
    public interface TranslationCallback {
        void onSuccess(String translatedText);
        void onStatus(String status);
        void onError(String status);
    }

    public static TextTranslator create() {
        return new TextTranslator();
    }

    /**
     * return the language code based on app configuration resource string from lang_code
     */
    public static String getLangCode(Context context) {
        return context.getString(R.string.lang_code);
    }

    /**
     * "und" is what ML Kit returns when it cannot identify the language. Otherwise the detected
     * code becomes the source and the task starts; Task success listeners run on the main thread,
     * as execute requires.
     */
    private void onLanguageDetected(String detectedLang) {
        if (detectedLang.equals("und")) {
            callback.onError("Cannot detect language");
        } else {
            sourceLang = detectedLang;
            this.execute(text, detectedLang, targetLang);
        }
    }

    private void  onLanguageDetectFailed(Exception e) {
        callback.onError("Language Detector error");
    }

    /**
     * Takes text, source and target in that order. Returns the joined translation, or "" on any
     * failure after calling onError from this background thread. Only element 0 of each segment in
     * the first array is kept, so a first array [["Hal",…],["lo",…]] yields "Hallo".
     */
    @Override
    protected String doInBackground(String... strings) {
        StringBuilder result = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            String encoded = URLEncoder.encode(strings[0], "utf-8");
            String url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=" + strings[1] + "&tl=" + strings[2] + "&dt=t&q=" + encoded;
            URL link = new URL(url);
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(link.openConnection());
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }

                JSONArray jsonResponse = new JSONArray(response.toString());
                JSONArray translations = jsonResponse.getJSONArray(0);
                for (int i = 0; i < translations.length(); i++) {
                    JSONArray segment = translations.getJSONArray(i);
                    result.append(segment.getString(0));
                }

                return result.toString();

            } else {
                callback.onError("Failed to call google api(Repose code != 200)");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onError("Failed because Exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return "";
    }

    public void detectAndTranslate() {
        callback.onStatus( "translating " + text + "...");
        com.google.mlkit.nl.languageid.LanguageIdentifier identifier = com.google.mlkit.nl.languageid.LanguageIdentification.getClient();
        // The identifier is closed when the task completes, whether identification succeeded or
        // failed.
        identifier.identifyLanguage(text).addOnSuccessListener(s -> onLanguageDetected(s)).addOnFailureListener(e -> onLanguageDetectFailed(e)).addOnCompleteListener(t -> identifier.close());
    }

    /**
     * An empty string marks a failure that onError has already reported, so onSuccess is skipped.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s.length() > 0) {
            callback.onSuccess(s);
        }
    }

    public TextTranslator setText(String text) {
        this.text = text;
        return  this;
    }

    public TextTranslator setCallback(TranslationCallback callback) {
        this.callback = callback;
        return  this;
    }

    public TextTranslator setTargetLang(String language) {
        this.targetLang = language;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
