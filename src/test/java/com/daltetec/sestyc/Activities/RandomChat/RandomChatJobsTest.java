package com.daltetec.sestyc.Activities.RandomChat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.User;

import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/**
 * Part live, job live-12: random chat (nothing opens RandomChatActivity: opened as a caller would; its Start opens
 * the search).
 */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RandomChatJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * live-12: bob waits; ann taps Start random chat and her search meets him (he is invited by push); when he accepts,
     * her chat room opens and her text reaches him.
     */
    @Test
    public void chatWithRandomStranger() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        rule.backend.live.add(Map.of("kind", "random_wait", "user_id", bob.id, "display_name", "Bob",
                "display_picture", "", "fcm_id", "fcm-bob"));
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.displayPicture = "ann.png"; // random chat is open only to a user with a picture
        SignedIn.as(ann);
        RandomChatActivity hub = Robolectric.buildActivity(RandomChatActivity.class,
                new Intent(context, RandomChatActivity.class)).setup().get();
        BackendRule.idleUntil(() -> hub.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Finger.tap(hub.findViewById(R.id.startRandomChat));
        RandomChatSearchActivity search = Robolectric.buildActivity(RandomChatSearchActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        Map<String, String>[] invitation = new Map[1];
        BackendRule.idleUntil(() -> (invitation[0] = rule.backend.takePushes("fcm-bob").stream().findFirst().orElse(null)) != null);
        assertEquals("randomChatInvitation", invitation[0].get("content"));
        assertEquals(String.valueOf(ann.id), invitation[0].get("userId"));
        long answered = System.currentTimeMillis() + 1000; // the search's answer (bob as partner) reaches the screen
        BackendRule.idleUntil(() -> System.currentTimeMillis() > answered);

        // bob's app accepts (random_chat_accept_invitation_script), which tells ann.
        rule.backend.push(ann, Map.of("content", "randomChatInvitationAccepted", "userId", String.valueOf(bob.id)));
        rule.deliverPushes("fcm-ann");
        shadowOf(Looper.getMainLooper()).idle();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(RandomChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("user_id"));

        // The message sound has no media info under Robolectric; the device's player would play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.sestyc_realtime_message_sound)), new ShadowMediaPlayer.MediaInfo(500, 0));
        RandomChatRoomActivity room = Robolectric.buildActivity(RandomChatRoomActivity.class, chat).setup().get();
        ((TextView) room.findViewById(R.id.chatInputMessage)).setText("hi stranger");
        Finger.tap(room.findViewById(R.id.chatInputSend));
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream()
                .anyMatch(m -> "hi stranger".equals(m.get("text_message"))));
    }

    /** live-12: after a chat ann picks four stars and taps Finish twice before the answer: bob is rated once. */
    @Test
    public void finishTappedTwiceRatesOnce() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        SignedIn.as(SignedIn.newUser(rule.backend, "ann"));
        RandomChatFinishActivity end = Robolectric.buildActivity(RandomChatFinishActivity.class,
                new Intent(context, RandomChatFinishActivity.class).putExtra("is_leaver", true)
                        .putExtra("user_id", String.valueOf(bob.id)).putExtra("display_name", "Bob")
                        .putExtra("display_picture", "")).setup().get();
        Finger.tap(end.findViewById(R.id.star4));
        View finish = end.findViewById(R.id.finishButton);
        Finger.tap(finish);
        if (finish.isEnabled()) Finger.tap(finish); // a finger's tap does nothing on a disabled button
        long answered = System.currentTimeMillis() + 1500;
        BackendRule.idleUntil(() -> end.isFinishing() && System.currentTimeMillis() > answered);
        assertEquals(1, rule.backend.live.where(r -> "random_rating".equals(r.get("kind"))).size());
    }
}
