/*
 * Maps a list position from 0 to 9 to a fixed emoji string built from its Unicode code point; any
 * other position gives an empty string.
 */
package app.util;

public class EmojiLookup {
    public static String getEmoji(int position) {
        // Each hex code point is parsed with radix 16 and converted to chars. Code points above
        // U+FFFF, such as 1F468, become a two-char surrogate pair, while 27A1 fits in one char, so
        // the returned strings differ in length.
        if (position == 0) {
            // Man
            return String.valueOf(Character.toChars(Integer.parseInt("1F468", 16)));
        } else if (position == 1) {
            // Woman
            return String.valueOf(Character.toChars(Integer.parseInt("1F469", 16)));
        } else if (position == 2) {
            // Star struck
            return String.valueOf(Character.toChars(Integer.parseInt("1F929", 16)));
        } else if (position == 3) {
            // Balloon
            return String.valueOf(Character.toChars(Integer.parseInt("1F388", 16)));
        } else if (position == 4) {
            // Camera
            return String.valueOf(Character.toChars(Integer.parseInt("1F4F7", 16)));
        } else if (position == 5) {
            // Video camera
            return String.valueOf(Character.toChars(Integer.parseInt("1F4F9", 16)));
        } else if (position == 6) {
            // Right Arrow
            return String.valueOf(Character.toChars(Integer.parseInt("27A1", 16)));
        } else if (position == 7) {
            // Frame with picture
            return String.valueOf(Character.toChars(Integer.parseInt("1F5BC", 16)));
        } else if (position == 8) {
            // File folder
            return String.valueOf(Character.toChars(Integer.parseInt("1F4C1", 16)));
        } else if (position == 9) {
            // Microphone
            return String.valueOf(Character.toChars(Integer.parseInt("1F3A4", 16)));
        }
        // Negative and out-of-range positions land here, so callers get "" rather than an
        // exception.
        return "";
    }
}
