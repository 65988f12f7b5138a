package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 helpers working on UTF-8 strings.
 */
public class Base64Utils {


    /**
     * Safe base-64 decode: returns {@code ""} for null input and swallows
     * any exception (e.g. malformed input) instead of propagating it.
     *
     * @param input base-64 string to decode; may be {@code null}
     * @return decoded UTF-8 string, or {@code ""} on error / null input
     */
    public static String decodeBase64Safe(String input) {
        if (input == null) return "";
        try {
            // Base64.decode throws IllegalArgumentException on malformed input; the catch below
            // turns that into "".
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Standard base-64 encode. Input is converted to bytes using UTF-8.
     *
     * @param input plain-text string to encode
     * @return base-64 encoded string with standard padding, or {@code ""} on null input
     */
    public static String encodeBase64(String input) {
        if (input == null) return "";
        // DEFAULT output wraps lines at 76 characters and ends with a newline.
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Base-64 encode without the trailing '=' padding.
     *
     * @param input plain-text string to encode
     * @return base-64 encoded string without padding, or {@code ""} on null input
     */
    public static String encodeBase64Url(String input) {
        if (input == null) return "";
        // Keeps the standard '+' and '/' alphabet and the line wrapping; only the '=' padding is
        // dropped.
        return Base64.encodeToString(
                input.getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING);
    }

    /**
     * Convenience: standard encode only, no null-safety guard.
     * Callers must ensure input is not null.
     *
     * @param input string to encode; must not be {@code null}
     * @return base-64 encoded string
     */
    public static String encodeBase64Unchecked(String input) {
        return Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }


    /**
     * There is no null check or catch, so malformed input throws IllegalArgumentException to the
     * caller. Use decodeBase64Safe where the input can be bad.
     */
    public static String decodeBase64(String value) {
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
