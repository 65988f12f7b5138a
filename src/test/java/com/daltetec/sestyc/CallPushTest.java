package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.UserPrefs;

import backend.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.BackendTestRunner;

/** A call placed by InitiateCallService reaches the callee by push, and PushReceiver opens the incoming call screen. */
@RunWith(BackendTestRunner.class)
public class CallPushTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void placedCallRingsTheCallee() {
        User caller = server.backend.createUser("caller", "caller@mail.example", "pw", "token-caller");
        User callee = server.backend.createUser("callee", "callee@mail.example", "pw", "token-callee");
        UserPrefs prefs = new UserPrefs(RuntimeEnvironment.getApplication());
        prefs.setUserId(String.valueOf(caller.id));
        prefs.setDisplayName("Caller C");

        Intent place = new Intent(RuntimeEnvironment.getApplication(), InitiateCallService.class)
                .putExtra("recipient_id", String.valueOf(callee.id)).putExtra("call_type", "voice");
        Robolectric.buildIntentService(InitiateCallService.class, place).create().handleIntent();

        assertEquals(1, server.deliverPushes("token-callee"));
        Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals(String.valueOf(caller.id), ring.getStringExtra("userId"));
        assertEquals("Caller C", ring.getStringExtra("displayName"));
        assertEquals(false, ring.getBooleanExtra("isCaller", true));
    }
}
