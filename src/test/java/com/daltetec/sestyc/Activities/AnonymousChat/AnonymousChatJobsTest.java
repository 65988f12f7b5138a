package com.daltetec.sestyc.Activities.AnonymousChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part live, job live-11: anonymous chat rooms (nothing opens AnonymousChatActivity: opened as its intent would be). */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AnonymousChatJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** bob's room, with bob in it. */
    private User bobsRoom(int limit) {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        Object room = rule.backend.live.add(Map.of("kind", "anon_room", "room_name", "Night owls", "room_owner", bob.id,
                "room_member_limit", limit)).get("id");
        rule.backend.live.add(Map.of("kind", "anon_member", "room_id", room, "user_id", bob.id));
        return bob;
    }

    /** The room list, and the room screen its first row opens. */
    private ActivityController<AnonymousChatRoomActivity> enterFirstRoom() {
        AnonymousChatActivity list = Robolectric.buildActivity(AnonymousChatActivity.class,
                new Intent(context, AnonymousChatActivity.class)).setup().get();
        RecyclerView rooms = list.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 1080, 1920);
        Finger.tap(rooms.getChildAt(0));
        Intent enter = shadowOf(list).getNextStartedActivity();
        assertEquals("joined", enter.getStringExtra("enter_status"));
        return Robolectric.buildActivity(AnonymousChatRoomActivity.class, enter).setup();
    }

    /** live-11: ann joins bob's room from the list: bob is told and shows as a guest; her message reaches him. */
    @Test
    public void chatInAnonymousRoom() {
        User bob = bobsRoom(4);
        User ann = SignedIn.newUser(rule.backend, "ann");
        AnonymousChatRoomActivity room = enterFirstRoom().get();
        TextView title = room.findViewById(R.id.actionBarTitle);
        BackendRule.idleUntil(() -> title.getText().toString().equals("Night owls(2/4)"));
        assertTrue(rule.backend.takePushes("fcm-bob").stream().anyMatch(m -> "anonymousMemberJoined".equals(m.get("content"))
                && String.valueOf(ann.id).equals(m.get("senderId"))));
        Finger.tap(room.findViewById(R.id.actionBarPeople));
        StartJobsTest.until(() -> StartJobsTest.texts(room).contains("Guest" + bob.id));

        ((TextView) room.findViewById(R.id.messageInput)).setText("hello owls");
        Finger.tap(room.findViewById(R.id.messageSendButton));
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream()
                .anyMatch(m -> "hello owls".equals(m.get("message"))));
    }

    /** live-11: cara joins while ann's room screen is in the background, then speaks: bob's row keeps his own last
     *  message. */
    @Test
    public void aGuestJoinedUnseenDoesNotOverwriteAnotherMembersLastMessage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        User bob = bobsRoom(4);
        User ann = SignedIn.newUser(rule.backend, "ann");
        String cara = String.valueOf(rule.backend.createUser("cara", "cara@mail.example", "pw", "fcm-cara").id);
        ActivityController<AnonymousChatRoomActivity> screen = enterFirstRoom();
        AnonymousChatRoomActivity room = screen.get();
        TextView title = room.findViewById(R.id.actionBarTitle);
        BackendRule.idleUntil(() -> title.getText().toString().equals("Night owls(2/4)"));
        Finger.tap(room.findViewById(R.id.actionBarPeople));
        screen.pause();
        rule.backend.push(ann, Map.of("content", "anonymousMemberJoined", "senderId", cara, "senderName", cara));
        rule.deliverPushes("fcm-ann");
        screen.resume();
        rule.backend.push(ann, Map.of("content", "anonymousNewMessage", "senderId", cara, "senderName", cara,
                "message", "hi owls"));
        rule.deliverPushes("fcm-ann");
        StartJobsTest.until(() -> StartJobsTest.texts(room).contains("hi owls"));
        RecyclerView members = room.findViewById(R.id.recyclerViewMember);
        View bobsRow = Finger.reach(members.getChildAt(0));
        assertEquals("Guest" + bob.id, ((TextView) bobsRow.findViewById(R.id.memberName)).getText().toString());
        assertEquals("...", ((TextView) bobsRow.findViewById(R.id.lastMessage)).getText().toString());
    }

    /** live-11: a full room cannot be joined: the screen says so and shows no input. */
    @Test
    public void fullRoomCannotBeJoined() {
        bobsRoom(1);
        SignedIn.newUser(rule.backend, "ann");
        AnonymousChatActivity list = Robolectric.buildActivity(AnonymousChatActivity.class,
                new Intent(context, AnonymousChatActivity.class)).setup().get();
        RecyclerView rooms = list.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1);
        Intent enter = new Intent(context, AnonymousChatRoomActivity.class).putExtra("room_id", "1")
                .putExtra("room_name", "Night owls").putExtra("room_member_count", 1).putExtra("room_member_limit", 1)
                .putExtra("enter_status", "joined");
        AnonymousChatRoomActivity room = Robolectric.buildActivity(AnonymousChatRoomActivity.class, enter).setup().get();
        TextView message = room.findViewById(R.id.blank_message);
        BackendRule.idleUntil(() -> message.getText().toString().equals(room.getString(R.string.anonymous_unable_join_room)));
        assertEquals(View.GONE, room.findViewById(R.id.messageInputContainer).getVisibility());
    }
}
