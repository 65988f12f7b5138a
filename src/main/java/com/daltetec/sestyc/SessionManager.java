package com.daltetec.sestyc;

import android.content.Context;

import app.util.UserPrefs;

/**
 * The signed-in user as the older screens ask for it: the same "sestyc" preferences as
 * UserPrefs, under the names those screens use.
 */
public class SessionManager extends UserPrefs {

    static final String KEY_WEB_FCM_ID = "web_fcm_id";
    static final String KEY_WEB_SESSION_KEY = "web_session_key";

    public SessionManager(Context context) {
        super(context);
    }

    public String getSessionKey() {
        return getLoginKey();
    }

    public String getSessionToken() {
        return getLoginKey();
    }

    public String getKeyOwner() {
        return getUserId();
    }

    public String getName() {
        return getDisplayName();
    }

    public String getPicture() {
        return getDisplayPicture();
    }

    public String getPictureUrl() {
        return getDisplayPicture();
    }

    public String getProfilePicture() {
        return getDisplayPicture();
    }

    /**
     * The request signature is built from the user name (see KeyGenerator.buildHashKey), so the
     * signing key under all its names is the user name.
     */
    public String getSignatureKey() {
        return getUserName();
    }

    public String getSecretKey() {
        return getSignatureKey();
    }

    public String getSigningKey() {
        return getSignatureKey();
    }

    public String getSignKey() {
        return getSignatureKey();
    }

    public String getPrivateKey() {
        return getSignatureKey();
    }

    public boolean isDarkModeEnabled() {
        return isDarkMode();
    }

    public boolean isDarkTheme() {
        return isDarkMode();
    }

    public boolean isDarkThemeEnabled() {
        return isDarkMode();
    }

    public String getWebFcmId() {
        return read(KEY_WEB_FCM_ID);
    }

    public void setWebFcmId(String webFcmId) {
        write(KEY_WEB_FCM_ID, webFcmId);
    }

    public String getWebSessionKey() {
        return read(KEY_WEB_SESSION_KEY);
    }

    public void setWebSessionKey(String webSessionKey) {
        write(KEY_WEB_SESSION_KEY, webSessionKey);
    }
}
