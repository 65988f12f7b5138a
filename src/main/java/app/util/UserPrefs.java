package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the app settings, kept in the shared "sestyc" preferences. Other code
 * reads user_id, user_name, display_name and display_picture straight from that file, so they
 * live under exactly those keys. Every getter answers "" (or false) for a value never stored.
 */
public class UserPrefs {

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_DISPLAY_PICTURE = "display_picture";
    public static final String KEY_DISPLAY_STATUS = "display_status";
    public static final String KEY_DISPLAY_URL = "display_url";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_LOGIN_KEY = "login_key";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DARK_MODE = "dark_mode";
    public static final String KEY_MOMENT_LIKE_DATA = "moment_like_data";
    public static final String KEY_PREMIUM_USER = "premium_user";
    public static final String KEY_COMMUNITY_BANNER_SHOWN = "community_banner_shown";

    protected final Context context;

    /**
     * Activities create this in field initializers, before they have a base context, so the
     * preferences are looked up on each access and not here.
     */
    public UserPrefs(Context context) {
        this.context = context;
    }

    protected SharedPreferences prefs() {
        return AppPreferences.sharedPreferences(context);
    }

    protected String read(String key) {
        return prefs().getString(key, "");
    }

    protected void write(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getUserId() {
        return read(KEY_USER_ID);
    }

    public void setUserId(String userId) {
        write(KEY_USER_ID, userId);
    }

    public String getAccountId() {
        return getUserId();
    }

    public String getUserName() {
        return read(KEY_USER_NAME);
    }

    public String getUsername() {
        return getUserName();
    }

    public void setUserName(String userName) {
        write(KEY_USER_NAME, userName);
    }

    public String getDisplayName() {
        return read(KEY_DISPLAY_NAME);
    }

    public void setDisplayName(String displayName) {
        write(KEY_DISPLAY_NAME, displayName);
    }

    public String getDisplayPicture() {
        return read(KEY_DISPLAY_PICTURE);
    }

    public void setDisplayPicture(String displayPicture) {
        write(KEY_DISPLAY_PICTURE, displayPicture);
    }

    public String getDisplayStatus() {
        return read(KEY_DISPLAY_STATUS);
    }

    public String getStatus() {
        return getDisplayStatus();
    }

    public void setDisplayStatus(String displayStatus) {
        write(KEY_DISPLAY_STATUS, displayStatus);
    }

    public String getDisplayUrl() {
        return read(KEY_DISPLAY_URL);
    }

    public String getUrl() {
        return getDisplayUrl();
    }

    public void setDisplayUrl(String displayUrl) {
        write(KEY_DISPLAY_URL, displayUrl);
    }

    public String getEmail() {
        return read(KEY_EMAIL);
    }

    public String getContactEmail() {
        return getEmail();
    }

    public void setEmail(String email) {
        write(KEY_EMAIL, email);
    }

    public String getContactPhone() {
        return read(KEY_PHONE_NUMBER);
    }

    public String getFcmToken() {
        return read(KEY_FCM_TOKEN);
    }

    public String getFcmId() {
        return getFcmToken();
    }

    public void setFcmToken(String fcmToken) {
        write(KEY_FCM_TOKEN, fcmToken);
    }

    /**
     * The session key sent as "session_key" with every request.
     */
    public String getLoginKey() {
        return read(KEY_LOGIN_KEY);
    }

    public void setLoginKey(String loginKey) {
        write(KEY_LOGIN_KEY, loginKey);
    }

    public String getDeviceId() {
        return read(KEY_DEVICE_ID);
    }

    public void setDeviceId(String deviceId) {
        write(KEY_DEVICE_ID, deviceId);
    }

    public boolean isDarkMode() {
        return prefs().getBoolean(KEY_DARK_MODE, false);
    }

    public void setDarkMode(boolean darkMode) {
        prefs().edit().putBoolean(KEY_DARK_MODE, darkMode).apply();
    }

    /**
     * Keeps the raw user-data answer of the login (liked moments, followings, saved posts).
     */
    public void setMomentLikeData(String momentLikeData) {
        write(KEY_MOMENT_LIKE_DATA, momentLikeData);
    }

    public static boolean isDarkModeEnabled(Context context) {
        return new UserPrefs(context).isDarkMode();
    }

    public static String getStoredUserId(Context context) {
        return new UserPrefs(context).getUserId();
    }

    public static boolean isPremiumUser(Context context) {
        return AppPreferences.sharedPreferences(context).getBoolean(KEY_PREMIUM_USER, false);
    }

    public static void setPremiumUser(Context context, boolean premium) {
        AppPreferences.sharedPreferences(context).edit().putBoolean(KEY_PREMIUM_USER, premium).apply();
    }

    /**
     * The banner shows until the user closes it.
     */
    public static boolean isCommunityBannerShown(Context context) {
        return AppPreferences.sharedPreferences(context).getBoolean(KEY_COMMUNITY_BANNER_SHOWN, true);
    }

    public static void setCommunityBannerShown(Context context, boolean shown) {
        AppPreferences.sharedPreferences(context).edit().putBoolean(KEY_COMMUNITY_BANNER_SHOWN, shown).apply();
    }
}
