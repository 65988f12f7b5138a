package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.session.KeyGenerator;

import backend.Json;
import backend.User;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.BackendTestRunner;

/** The request signature (GUIDE §5) and the session params every JsonRequestBuilder request carries. */
@RunWith(BackendTestRunner.class)
public class SignedRequestTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void signatureIsSha256HexOfTheStampedUserString() {
        // sha256sum of "styc_202501021304_alice_1001_app"
        assertEquals("95789e4cecb09caed0c5525432fc19ff2c92f01cdf9fa8dcfa12e820623aacef",
                KeyGenerator.buildHashKey("202501021304", "alice", "1001"));
    }

    @Test
    public void builderSendsTheSessionAndASignatureTheBackendAccepts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        User user = server.backend.createUser("alice", "alice@mail.example", "pw", "fcm-1");
        String id = String.valueOf(user.id);
        UserPrefs prefs = new UserPrefs(context);
        prefs.setUserId(id);
        prefs.setUserName("alice");
        prefs.setLoginKey(user.loginKey);
        // Echoes the params it got, and whether the backend's session and signature check lets them through.
        server.backend.open("test/echo_params.php", r -> {
            Map<String, Object> m = Json.obj("accepted", server.backend.authOk(r));
            m.putAll(r.params);
            return m;
        });

        BackendRule.Reply reply = new BackendRule.Reply();
        JsonRequestBuilder.create(context)
                .setUrl("https://api.example/apis/android/test/echo_params.php")
                .addParam("target", "7")
                .setListener(reply)
                .send();
        JSONObject sent = new JSONObject(reply.await());

        assertEquals(id, sent.getString("key_owner"));
        assertEquals(id, sent.getString("user_id"));
        assertEquals(id, sent.getString("my_user_id"));
        assertEquals(user.loginKey, sent.getString("session_key"));
        assertEquals("7", sent.getString("target"));
        assertEquals(KeyGenerator.buildHashKey(sent.getString("time_stamp"), "alice", id), sent.getString("signature"));
        assertTrue("the backend refused the session or signature", sent.getBoolean("accepted"));
    }
}
