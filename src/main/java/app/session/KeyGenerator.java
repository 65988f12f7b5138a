package app.session;

import app.encoding.HexEncoder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The request signature that the server checks: SHA-256 hex of
 * "styc_" + timestamp + "_" + userName + "_" + userId + "_app", sent as "signature" together with
 * the same timestamp as "time_stamp" (as MainActivity.requestSignedUserCheck builds it).
 */
public class KeyGenerator {

    /**
     * Local time to the minute, yyyyMMddHHmm (12 digits).
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date());
    }

    public static String buildHashKey(String timestamp, String userName, String userId) {
        String raw = "styc_" + timestamp + "_" + userName + "_" + userId + "_app";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexEncoder.encode(digest.digest(raw.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
