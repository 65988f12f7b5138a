package testutil;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.encoding.ReverseEncoder;
import app.util.UserPrefs;

import backend.Backend;
import backend.User;

/**
 * Signs the app in as a user the stand-in holds, storing what login stores (prefs file "sestyc": user id, name,
 * profile, FCM token and the login key made from it), so a test can start past the login screen.
 */
public final class SignedIn {
    private SignedIn() {}

    /** Creates the user in the stand-in (password "secret1", token "fcm-<name>") and signs the app in as it. */
    public static User newUser(Backend backend, String userName) {
        User u = backend.createUser(userName, userName + "@mail.example", "secret1", "fcm-" + userName);
        as(u);
        return u;
    }

    /** Signs the app in as u (switching from any other user). */
    public static void as(User u) {
        Context c = RuntimeEnvironment.getApplication();
        UserPrefs p = new UserPrefs(c);
        p.setUserId(String.valueOf(u.id));
        c.getSharedPreferences("sestyc", Context.MODE_PRIVATE).edit()
                .putString(UserPrefs.KEY_USER_NAME, u.userName)
                .putString(UserPrefs.KEY_DISPLAY_NAME, u.displayName)
                .putString(UserPrefs.KEY_DISPLAY_PICTURE, u.displayPicture)
                .putString(UserPrefs.KEY_EMAIL, u.email == null ? "" : u.email)
                .commit();
        p.setFcmToken(u.fcmId);
        p.setLoginKey(new ReverseEncoder(c).encode(u.fcmId));
    }
}
