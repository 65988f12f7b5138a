package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ChatDatabaseHelper;
import backend.User;

import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part live, jobs live-3 and live-4: receiving and placing a voice call (the Sinch stand-in's switchboard). */
@RunWith(BackendTestRunner.class)
public class CallJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private User ann, bob;
    /** bob's phone: his calling client, which answers every call (as his CallingService does). */
    private SinchClient bobPhone;

    @Before
    public void twoUsers() {
        // The ringtone has no media info under Robolectric; the device's player would play it.
        Uri ringtone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.phone_call_ringtone_america);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Binding CallingService hands over its binder, as the system would.
        Intent calling = new Intent(context, CallingService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(calling,
                new ComponentName(context, CallingService.class),
                Robolectric.buildService(CallingService.class, calling).create().get().onBind(calling));
        bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        ann = SignedIn.newUser(rule.backend, "ann");
        bobPhone = Sinch.getSinchClientBuilder().context(context).userId(String.valueOf(bob.id)).build();
        bobPhone.getCallClient().addCallClientListener(new CallClientListener() {
            @Override
            public void onIncomingCall(CallClient callClient, Call call) {
                call.answer();
            }
        });
        bobPhone.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void hangUpPhone() {
        bobPhone.terminate();
    }

    /** The button of a call screen's container with that text (the layout's android:onClick views). */
    private static View button(Activity screen, int container, String text) {
        return find(screen.findViewById(container), text);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView t && t.getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) {
            View f = find(g.getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Runs the IntentService the screen started last, as the system would. */
    private <T extends android.app.IntentService> void runStartedService(Class<T> type) {
        Intent started;
        do started = shadowOf(context).getNextStartedService();
        while (!type.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(type, started).create().handleIntent();
    }

    /** The ring bob's call sends (push incomingCall), delivered to ann: the ringing screen's intent. */
    private Intent ringFromBob() {
        rule.backend.push(ann, Map.of("content", "incomingCall", "callerId", String.valueOf(bob.id),
                "callerName", "bob", "callerPicture", "", "callType", "voiceCall"));
        rule.deliverPushes("fcm-ann");
        return shadowOf(context).getNextStartedActivity();
    }

    /** live-3: bob rings; ann answers, her client calls him back, the call connects with its timer, she hangs up. */
    @Test
    public void receiveVoiceCall() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class, ringFromBob()).setup().get();
        assertEquals("bob", ((TextView) call.findViewById(R.id.displayName)).getText().toString());
        assertEquals(call.getString(R.string.incoming_voice_call),
                ((TextView) call.findViewById(R.id.incomingCallMessage)).getText().toString());

        Finger.tap(button(call, R.id.incoming_call_container, "Answer"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.on_calling_container).getVisibility());
        TextView timer = call.findViewById(R.id.timer);
        BackendRule.idleUntil(() -> timer.getText().toString().startsWith("0 : 0"));

        Finger.tap(button(call, R.id.on_calling_container, "End call"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) call.findViewById(R.id.callEndedMessage)).getText().toString()
                .startsWith(call.getString(R.string.call_ended) + " 0 : 0"));
    }

    /** live-3: ann presses Home during the call: it is hung up, and the chat gets one finished notice, not two. */
    @Test
    public void homeDuringCallEndsItOnce() throws InterruptedException {
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, ringFromBob()).setup();
        CallActivity call = screen.get();
        Finger.tap(button(call, R.id.incoming_call_container, "Answer"));
        TextView timer = call.findViewById(R.id.timer);
        BackendRule.idleUntil(() -> timer.getText().toString().startsWith("0 : 0"));
        screen.userLeaving();
        shadowOf(Looper.getMainLooper()).idle();
        String finished = call.getString(R.string.voice_call_finished);
        java.util.function.LongSupplier notices = () -> new ChatDatabaseHelper(context).getPrivateMessages(String.valueOf(bob.id), false)
                .stream().filter(m -> m.getTextMessage().startsWith(finished)).count();
        BackendRule.idleUntil(() -> notices.getAsLong() > 0);
        Thread.sleep(300);
        assertEquals(1, notices.getAsLong());
    }

    /** live-3: ann rejects the ring: bob is told (push rejectCall) and the screen closes. */
    @Test
    public void rejectVoiceCall() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class, ringFromBob()).setup().get();
        Finger.tap(button(call, R.id.incoming_call_container, "Reject"));
        assertTrue(call.isFinishing());
        runStartedService(RejectCallService.class);
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream().anyMatch(m ->
                "rejectCall".equals(m.get("content")) && String.valueOf(ann.id).equals(m.get("recipientId"))));
    }

    /** As the private chat's call action starts a call (ChatRoomActivityPrivate.startCall). */
    private Intent callBob() {
        return new Intent(context, CallActivity.class).putExtra("userId", String.valueOf(bob.id))
                .putExtra("displayName", "bob").putExtra("displayPicture", "").putExtra("callType", "voiceCall")
                .putExtra("isCaller", true);
    }

    /** live-4: ann calls bob: his phone rings (push incomingCall); when it calls back the call connects. */
    @Test
    public void placeVoiceCall() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class, callBob()).setup().get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.out_going_call_container).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(InitiateCallService.class);
        Map<String, String>[] ring = new Map[1];
        BackendRule.idleUntil(() -> (ring[0] = rule.backend.takePushes("fcm-bob").stream().findFirst().orElse(null)) != null);
        assertEquals("incomingCall", ring[0].get("content"));
        assertEquals(String.valueOf(ann.id), ring[0].get("callerId"));
        assertEquals("voiceCall", ring[0].get("callType"));

        // bob answers on his phone: his client calls ann back, her calling service answers.
        bobPhone.getCallClient().callUser(String.valueOf(ann.id));
        View onCall = call.findViewById(R.id.on_calling_container);
        BackendRule.idleUntil(() -> onCall.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, call.findViewById(R.id.out_going_call_container).getVisibility());
    }

    /** live-4: ann cancels before bob answers: his ringing ends (push cancelCall) and her screen closes. */
    @Test
    public void cancelPlacedCall() {
        CallActivity call = Robolectric.buildActivity(CallActivity.class, callBob()).setup().get();
        Finger.tap(button(call, R.id.out_going_call_container, call.getString(R.string.cancel)));
        assertTrue(call.isFinishing());
        runStartedService(CancelCallService.class);
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream().anyMatch(m ->
                "cancelCall".equals(m.get("content")) && String.valueOf(ann.id).equals(m.get("callerId"))));
    }

    /** live-13: the unused call screen (nothing opens it) shows its layout. */
    @Test
    public void sestycCallScreenOpens() {
        Activity screen = Robolectric.buildActivity(SestycCallActivity.class,
                new Intent(context, SestycCallActivity.class)).setup().get();
        assertTrue(!screen.isFinishing() && ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 1);
    }
}
