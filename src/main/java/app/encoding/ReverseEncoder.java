/*
 * Builds a string from the input followed by its reversal, then Base64-encodes the UTF-8 bytes of
 * that string.
 */
package app.encoding;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ReverseEncoder {
    final Context context;

    public ReverseEncoder(Context context) {
        this.context = context;
    }

    public String encode(String dirtyString) {
        String reverseString = new StringBuffer(dirtyString).reverse().toString();
        // For "ab" this gives "abba", which encodes to "YWJiYQ==" plus the line break that DEFAULT
        // adds.
        String str = dirtyString + reverseString;
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
