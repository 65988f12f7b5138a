package com.daltetec.sestyc.Activities.PublicChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.daltetec.sestyc.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part live, job live-9: public chat rooms. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublicChatJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextStarted(Activity from) {
        BackendRule.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The rows of a list after a layout pass, as their texts. */
    private static String shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) sb.append(texts(list.getChildAt(i))).append('\n');
        return sb.toString();
    }

    private static String texts(View v) {
        if (v instanceof TextView t) return t.getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        return sb.toString();
    }

    private List<Map<String, Object>> rows(String kind) {
        return rule.backend.live.where(r -> kind.equals(r.get("kind")));
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** bob is in room 1 and said something there. */
    private User bobInLounge() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        rule.backend.live.add(new HashMap<>(Map.of("kind", "public_presence", "room_id", "1", "user_id", bob.id,
                "present", true, "last_seen", 0)));
        rule.backend.live.add(Map.of("kind", "public_message", "room_id", "1", "sender_id", bob.id,
                "message", base64("hello room"), "message_type", 101, "time_stamp", "20260101120000"));
        return bob;
    }

    /**
     * live-9: the drawer's "Public chat": terms first (agreed), then the rooms; in the Lounge bob's message shows,
     * ann's text goes to bob (present) and bob's next message reaches her while the room is open.
     */
    @Test
    public void chatInPublicRoom() {
        User bob = bobInLounge();
        User ann = SignedIn.newUser(rule.backend, "ann");
        PublicChatActivity rooms = open(PublicChatActivity.class, new Intent(context, PublicChatActivity.class));
        Intent terms = nextStarted(rooms);
        PublicChatAgreementActivity agreement = open(PublicChatAgreementActivity.class, terms);
        View agree = agreement.findViewById(R.id.buttonAgree);
        BackendRule.idleUntil(agree::isShown);
        Finger.tap(agree);
        BackendRule.idleUntil(agreement::isFinishing);
        assertTrue(shadowOf(agreement).getResultIntent().getBooleanExtra("agree", false));
        shadowOf(rooms).receiveResult(terms, Activity.RESULT_OK, shadowOf(agreement).getResultIntent());

        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(shown(list).contains("Lounge"));
        Finger.tap(list.getChildAt(0));
        PublicChatRoomActivity room = open(PublicChatRoomActivity.class, shadowOf(rooms).getNextStartedActivity());
        RecyclerView messages = room.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        assertTrue(shown(messages).contains("hello room"));

        assertEquals("Message", ((TextView) room.findViewById(R.id.chatInputMessage)).getHint().toString());
        ((TextView) room.findViewById(R.id.chatInputMessage)).setText("hi bob");
        Finger.tap(room.findViewById(R.id.chatInputSend));
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream()
                .anyMatch(m -> base64("hi bob").equals(m.get("message_base_64").trim())));
        assertEquals(2, rows("public_message").size());

        rule.backend.push(ann, Map.of("content", "publicChatIncomingMessage", "room_id", "1",
                "sender_id", String.valueOf(bob.id), "sender_user_name", "bob", "sender_display_picture", "",
                "message_base_64", base64("welcome ann"), "message_item_type", "101", "time_stamp", "20260101120500"));
        rule.deliverPushes("fcm-ann");
        shadowOf(Looper.getMainLooper()).idle();
        String now = shown(messages);
        assertTrue(now, now.contains("hi bob") && now.contains("welcome ann"));
    }

    /** live-9: a user the operator banned from the room sees the ban instead of the input, and cannot post. */
    @Test
    public void bannedUserCannotWrite() {
        bobInLounge();
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.live.add(Map.of("kind", "public_tos", "user_id", ann.id));
        rule.backend.content("public_chat_bans").add(Map.of("user_id", ann.id, "room_id", "1"));
        PublicChatActivity rooms = open(PublicChatActivity.class, new Intent(context, PublicChatActivity.class));
        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        shown(list);
        Finger.tap(list.getChildAt(0));
        PublicChatRoomActivity room = open(PublicChatRoomActivity.class, shadowOf(rooms).getNextStartedActivity());
        View banned = room.findViewById(R.id.bannedContainer);
        BackendRule.idleUntil(() -> banned.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, room.findViewById(R.id.messageInputContainer).getVisibility());
    }

    /** live-9: a long press on bob's message, "report", a reason: the stand-in keeps the report. */
    @Test
    public void reportUserInRoom() {
        User bob = bobInLounge();
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.live.add(Map.of("kind", "public_tos", "user_id", ann.id));
        PublicChatActivity rooms = open(PublicChatActivity.class, new Intent(context, PublicChatActivity.class));
        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        shown(list);
        Finger.tap(list.getChildAt(0));
        PublicChatRoomActivity room = open(PublicChatRoomActivity.class, shadowOf(rooms).getNextStartedActivity());
        RecyclerView messages = room.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> messages.getAdapter().getItemCount() == 1);
        shown(messages);
        Finger.longPress(messages.getChildAt(0));
        android.app.Dialog actions = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Finger.tap(actions.findViewById(R.id.report));
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> shownSheets = room.getSupportFragmentManager().getFragments();
        android.app.Dialog sheet = ((androidx.fragment.app.DialogFragment) shownSheets.get(shownSheets.size() - 1)).getDialog();
        ((android.widget.RadioButton) sheet.findViewById(R.id.report3)).setChecked(true);
        Finger.tap(sheet.findViewById(R.id.reportButton));
        BackendRule.idleUntil(() -> rule.backend.reports.all().size() == 1);
        assertEquals(String.valueOf(bob.id), rule.backend.reports.all().get(0).get("reported_user_id"));
        assertEquals(room.getString(R.string.report_spam), rule.backend.reports.all().get(0).get("report_reason"));
    }
}
