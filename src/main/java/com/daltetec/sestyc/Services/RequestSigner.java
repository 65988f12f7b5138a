package com.daltetec.sestyc.Services;

import app.session.KeyGenerator;

/**
 * The request timestamp and signature under the names the older screens call; both come from
 * KeyGenerator. The signing key passed in is the user name.
 */
public class RequestSigner {

    public static String getTimeStamp() {
        return KeyGenerator.currentTimestamp();
    }

    public static String createTimeStamp() {
        return getTimeStamp();
    }

    public static String createTimestamp() {
        return getTimeStamp();
    }

    public static String currentTimeStamp() {
        return getTimeStamp();
    }

    public static String generateTimeStamp() {
        return getTimeStamp();
    }

    public static String generateTimestamp() {
        return getTimeStamp();
    }

    public static String sign(String timeStamp, String signingKey, String userId) {
        return KeyGenerator.buildHashKey(timeStamp, signingKey, userId);
    }

    public static String createSignature(String timeStamp, String signingKey, String userId) {
        return sign(timeStamp, signingKey, userId);
    }

    public static String generateSignature(String timeStamp, String signingKey, String userId) {
        return sign(timeStamp, signingKey, userId);
    }
}
