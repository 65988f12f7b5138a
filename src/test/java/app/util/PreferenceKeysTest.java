package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetec.sestyc.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user lives in the "sestyc" preferences under the keys other code reads and writes directly
 * (user_id, user_name, display_name, display_picture).
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceKeysTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences raw = context.getSharedPreferences("sestyc", Context.MODE_PRIVATE);

    @Test
    public void loginSettersWriteTheKeysOtherCodeReads() {
        // As the login screen stores its answer.
        UserPrefs prefs = new UserPrefs(context);
        prefs.setUserId("1001");
        prefs.setUserName("alice");
        prefs.setDisplayName("Alice A");
        prefs.setDisplayPicture("pic_1.jpg");

        assertEquals("1001", raw.getString("user_id", null));
        assertEquals("alice", raw.getString("user_name", null));
        assertEquals("Alice A", raw.getString("display_name", null));
        assertEquals("pic_1.jpg", raw.getString("display_picture", null));
    }

    @Test
    public void sessionReadsTheKeysOtherCodeWrites() {
        // As the Google login stores its answer, through an editor of its own.
        raw.edit().putString("user_id", "1002").putString("user_name", "bob")
                .putString("display_name", "Bob B").putString("display_picture", "pic_2.jpg").apply();

        SessionManager session = new SessionManager(context);
        assertEquals("1002", session.getKeyOwner());
        assertEquals("bob", session.getUserName());
        assertEquals("Bob B", session.getName());
        assertEquals("pic_2.jpg", session.getPicture());
    }
}
