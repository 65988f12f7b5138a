package com.daltetec.sestyc;

import app.util.Base64Utils;

/**
 * User text (captions, comments, descriptions) travels to and from the server Base64-encoded
 * UTF-8, as app.util.Base64Utils does it. encode, formatText, formatCaption and toStoredText
 * give the text to send; decode, format, parse and toDisplayText give back the text to show (""
 * for null or for text that is not Base64). hash is the same Base64 encoding, used for the
 * login_failed_auth "abc" value (fcm token + time stamp).
 */
public class TextFormatter {

    private TextFormatter() {
    }

    public static String encode(String text) {
        return Base64Utils.encodeBase64(text);
    }

    public static String decode(String stored) {
        return Base64Utils.decodeBase64Safe(stored);
    }

    public static String formatText(String text) {
        return encode(text);
    }

    public static String toStoredText(String text) {
        return encode(text);
    }

    public static String formatCaption(String text) {
        return encode(text);
    }

    public static String hash(String text) {
        return encode(text);
    }

    public static String parse(String stored) {
        return decode(stored);
    }

    public static String format(String stored) {
        return decode(stored);
    }

    public static String toDisplayText(String stored) {
        return decode(stored);
    }
}
