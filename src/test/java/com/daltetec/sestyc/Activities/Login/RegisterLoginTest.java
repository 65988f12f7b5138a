package com.daltetec.sestyc.Activities.Login;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.encoding.ReverseEncoder;
import app.util.JsonRequestBuilder;
import app.util.PasswordEncoder;
import app.util.UserPrefs;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.Map;

import network.PostStringRequest;
import network.RequestQueueProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.BackendTestRunner;

/**
 * Register and log in against the backend stand-in, with the requests RegisterActivity and LoginActivityNew send
 * (same classes, scripts and params; the screens are not in the build yet).
 */
@RunWith(BackendTestRunner.class)
public class RegisterLoginTest {

    @Rule
    public final BackendRule server = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final UserPrefs prefs = new UserPrefs(context);
    private final PasswordEncoder passwords = new PasswordEncoder();
    private RequestQueue queue;
    private String fcm;

    @Before
    public void setUpDevice() {
        // As LoginActivityNew.onCreate: a device token, and the login key made from it.
        fcm = "HARDCODED_FCM_ID_test";
        prefs.setFcmToken(fcm);
        prefs.setLoginKey(new ReverseEncoder(context).encode(fcm));
        queue = RequestQueueProvider.getRequestQueue(context);
    }

    @Test
    public void registerThenLogInGivesASessionTheBackendAccepts() throws Exception {
        JSONObject registered = post("https://backend.example/app/register_script.php", Map.of(
                "user_name", "dave", "email", "dave@mail.example",
                "user_name_2", passwords.encode("s3cret"), "fcm_id", prefs.getFcmToken()));
        assertEquals(0, registered.getInt("result"));

        JSONObject registerLogin = post("https://backend.example/app/register_login_script.php", Map.of(
                "user_name", "dave", "password", passwords.encode("s3cret")));
        assertEquals(1, registerLogin.getInt("result"));
        String userId = registerLogin.getString("user_id");

        JSONObject login = login("dave", "s3cret");
        assertEquals(0, login.getInt("result"));
        assertEquals(userId, String.valueOf(login.getInt("user_id")));
        assertEquals("dave", login.getString("user_name"));

        // As handleLoginResponse stores it; the next signed request goes through.
        prefs.setUserId(userId);
        prefs.setUserName(login.getString("user_name"));
        BackendRule.Reply reply = new BackendRule.Reply();
        JsonRequestBuilder.create(context)
                .setUrl("https://backend.example/app/apis/android/account/refresh_fcm_id.php")
                .addParam("fcm_id", fcm)
                .setListener(reply)
                .send();
        assertEquals(1, new JSONObject(reply.await()).getInt("result"));
    }

    @Test
    public void wrongPasswordGetsResult2() throws Exception {
        server.backend.createUser("erin", "erin@mail.example", passwords.encode("right-pass"), fcm);

        assertEquals(2, login("erin", "wrong-pass").getInt("result"));
    }

    /** LoginActivityNew.sendLoginRequest. */
    private JSONObject login(String userName, String password) throws Exception {
        return post("https://backend.example/api/main_login_script_88.php", Map.of(
                "user_name", userName, "password", passwords.encode(password),
                "fcm_token", fcm, "session_key", prefs.getLoginKey()));
    }

    private JSONObject post(String url, Map<String, String> params) throws Exception {
        BackendRule.Reply reply = new BackendRule.Reply();
        queue.add(new PostStringRequest(Request.Method.POST, url, reply, reply) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
        return new JSONObject(reply.await());
    }
}
