package com.daltetec.sestyc.Activities.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import com.daltetec.sestyc.Activities.Messaging.Add.AddGroupParticipantActivity;
import com.daltetec.sestyc.Activities.Messaging.Add.InviteFriendActivity;
import com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatGroupActivity;
import com.daltetec.sestyc.Activities.Messaging.Edit.EditNameGroupActivity;
import com.daltetec.sestyc.Activities.Messaging.Add.NewGroupActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.dialog.MessagesReadDialog;
import backend.Json;


import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.PhoneCamera;
import testutil.SignedIn;

/** The chat part's jobs (../shared/jobs/chat.md), each from the screen the user does it on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ChatJobsTest.JobWork.class)
public class ChatJobsTest {
    @Rule
    public BackendRule rule = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Screens opened by a test, closed after it (the app's local broadcasts outlive a test otherwise). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> c, Intent i) {
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        opened.add(a);
        idle();
        return a;
    }

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        JobWork.queued.clear();
        // As a new app process: the foreground count the app keeps in static fields starts over.
        java.lang.reflect.Field f = app.notification.AppForegroundChecker.class.getDeclaredField("registered");
        f.setAccessible(true);
        f.setBoolean(null, false);
    }

    @Before
    public void sounds() {
        // The rooms play a short sound on each message: the media player knows of no length without this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private final Map<String, byte[]> phones = new HashMap<>();
    private String onPhone;

    /** Switches to u's phone: signed in as u, with u's own chat store (kept aside while another phone is used). */
    private void phoneOf(User u) {
        File db = app.getDatabasePath("sestyc_msg_db");
        try {
            if (onPhone != null) phones.put(onPhone, db.exists() ? Files.readAllBytes(db.toPath()) : null);
            app.deleteDatabase("sestyc_msg_db");
            byte[] mine = phones.get(u.userName);
            if (mine != null) Files.write(db.toPath(), mine);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        onPhone = u.userName;
        SignedIn.as(u);
    }

    /** Runs the IntentServices the app started and the work it queued for its JobIntentServices (as the system
     *  would), until none is left; screens that finished meanwhile are closed. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<?> c : opened) // a screen that finished is gone before the next service runs
                if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
            try {
                Class<?> c = Class.forName(i.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(c))
                    Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (Object[] work : new ArrayList<>(JobWork.queued)) {
            JobWork.queued.remove(work);
            try {
                Class<?> c = Class.forName(((android.content.ComponentName) work[0]).getClassName());
                Object service = Robolectric.buildService((Class<android.app.Service>) c).create().get();
                java.lang.reflect.Method m = androidx.core.app.JobIntentService.class
                        .getDeclaredMethod("onHandleWork", Intent.class);
                m.setAccessible(true);
                m.invoke(service, work[1]);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The job scheduler as Robolectric gives it, keeping the work queued for a job (the app's JobIntentServices). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem work) {
            queued.add(new Object[] {job.getService(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }

    /** The texts shown by a list's rows, after a layout pass. */
    private static List<String> texts(View root) {
        List<String> l = new ArrayList<>();
        collect(root, l);
        return l;
    }

    /** The shown text view with exactly that text. */
    private static TextView find(View root, String text) {
        List<TextView> l = new ArrayList<>();
        findAll(root, text, l);
        if (l.isEmpty()) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        return l.get(0);
    }

    /** The screen's own view with that id (not one inside a list row). */
    private static View own(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof android.view.ViewGroup g && !(v instanceof RecyclerView))
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = own(g.getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** The list row (RecyclerView item) that shows the text, once the screen has drawn its frames. */
    private static View row(View root, String text) {
        Finger.frames(root.getRootView());
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }


    /** The Group tab of the chat tab's pager. */
    private static View groupTab(View chat) {
        return ((com.google.android.material.tabs.TabLayout) chat.findViewById(R.id.tabLayout)).getTabAt(1).view;
    }

    private static void findAll(View v, String text, List<TextView> l) {
        if (v instanceof TextView t && t.isShown() && t.getText().toString().equals(text)) l.add(t);
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) findAll(g.getChildAt(i), text, l);
    }

    private static void collect(View v, List<String> l) {
        if (v instanceof TextView t && t.getVisibility() == View.VISIBLE && t.getText().length() > 0)
            l.add(t.getText().toString());
        if (v instanceof android.view.ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), l);
    }

    /** Lets the screens' short delays pass and their background work finish. */
    private static void idle() {
        for (int k = 0; k < 30; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private ActivityController<ChatRoomActivityPrivate> privateRoom(User with) {
        return open(ChatRoomActivityPrivate.class,
                ChatRoomActivityPrivate.createChatIntent(app, String.valueOf(with.id), with.displayName, ""));
    }

    /** The stand-in's payload of the last message stored. */
    private Map<?, ?> lastPayload() {
        List<Map<String, Object>> all = rule.backend.messages.all();
        return (Map<?, ?>) Json.parse(String.valueOf(all.get(all.size() - 1).get("payload")));
    }

    /** chat-4: ann sends a text to bob and it shows in her chat list under bob; bob's app gets it by push and shows it in his
     *  room with ann under the day's divider, which marks it read for ann. */
    @Test
    public void privateTextReachesThePeer() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        phoneOf(ann);
        ActivityController<ChatRoomActivityPrivate> room = privateRoom(bob);
        Finger.tap(room.get().findViewById(R.id.chatInputMessage));
        assertEquals("Message", ((EditText) room.get().findViewById(R.id.chatInputMessage)).getHint().toString());
        ((EditText) room.get().findViewById(R.id.chatInputMessage)).setText("hello bob");
        Finger.tap(room.get().findViewById(R.id.chatInputSend));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("hello bob", lastPayload().get("textMessage"));
        room.pause().stop().destroy();
        View list = chatTab().get().findViewById(R.id.frameLayoutChat);
        assertTrue(texts(row(list, "bob")).contains("hello bob"));

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        ChatRoomActivityPrivate bobRoom = privateRoom(ann).get();
        // The message is on the screen, not below it.
        assertTrue(find(bobRoom.findViewById(R.id.recyclerView), "hello bob").getGlobalVisibleRect(new android.graphics.Rect()));
        RecyclerView rows = bobRoom.findViewById(R.id.recyclerView);
        rows.scrollToPosition(0);
        idle();
        assertTrue(texts(rows).contains(app.getString(R.string.today))); // the day divider above it
        runServices();
        BackendRule.idleUntil(() -> "1".equals(String.valueOf(rule.backend.messages.all().get(0).get("read_status"))));
        assertEquals("privateMessageRead", rule.backend.takePushes("fcm-ann").get(0).get("content"));
    }

    /** A group made through the stand-in: its owner and joined members. */
    private String group(String name, User owner, User... members) {
        String id = String.valueOf(rule.backend.rooms.add(Json.obj("type", "group", "group_name", name,
                "group_picture", "", "group_description", "", "owner_id", String.valueOf(owner.id))).get("id"));
        rule.backend.members.add(Json.obj("group_id", id, "user_id", String.valueOf(owner.id), "member_status", "owner"));
        for (User m : members)
            rule.backend.members.add(Json.obj("group_id", id, "user_id", String.valueOf(m.id), "member_status", "member"));
        return id;
    }

    private ActivityController<ChatRoomActivityGroup> groupRoom(String id, String name) {
        Intent i = new Intent(app, ChatRoomActivityGroup.class).putExtra("group_id", id).putExtra("group_name", name)
                .putExtra("group_picture", "");
        return open(ChatRoomActivityGroup.class, i);
    }

    /** chat-5: ann writes in a group; bob gets it (under the day's divider) and reads it; ann sees "1 read" and, tapping it, who read it. */
    @Test
    public void groupMessageIsReadByAMember() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob);
        phoneOf(ann);
        ActivityController<ChatRoomActivityGroup> room = groupRoom(g, "Hikers");
        Finger.tap(room.get().findViewById(R.id.chatInputMessage));
        assertEquals("Message", ((EditText) room.get().findViewById(R.id.chatInputMessage)).getHint().toString());
        ((EditText) room.get().findViewById(R.id.chatInputMessage)).setText("hi all");
        Finger.tap(room.get().findViewById(R.id.chatInputSend));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("hi all", lastPayload().get("textMessage"));
        room.pause().stop().destroy();

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        ActivityController<ChatRoomActivityGroup> bobRoom = groupRoom(g, "Hikers");
        RecyclerView rows = bobRoom.get().findViewById(R.id.recyclerView);
        assertTrue(find(rows, "hi all").getGlobalVisibleRect(new android.graphics.Rect()));
        rows.scrollToPosition(0);
        idle();
        assertTrue(texts(rows).contains(app.getString(R.string.today))); // the day divider above it
        runServices();
        BackendRule.idleUntil(() -> ((List<?>) rule.backend.messages.all().get(0).get("read_by")).contains(String.valueOf(bob.id)));
        bobRoom.pause().stop().destroy();

        phoneOf(ann);
        assertEquals(1, rule.deliverPushes("fcm-ann"));
        idle();
        ChatRoomActivityGroup again = groupRoom(g, "Hikers").get();
        TextView readBy = find(again.findViewById(R.id.recyclerView), "1 " + again.getString(R.string.group_message_read));
        Finger.tap(readBy);
        idle();
        View sheet = ((MessagesReadDialog) again.getSupportFragmentManager().getFragments().get(0)).getDialog()
                .findViewById(R.id.mainContainer).getRootView();
        BackendRule.idleUntil(() -> texts(sheet).contains("bob"));
        assertEquals("1", ((TextView) sheet.findViewById(R.id.countUser)).getText().toString());
    }

    /** chat-5: text typed and left in one group room does not keep the send button hidden in the next room. */
    @Test
    public void groupSendButtonShowsInTheNextRoom() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann), h = group("Cooks", ann);
        ActivityController<ChatRoomActivityGroup> first = groupRoom(g, "Hikers");
        ((EditText) first.get().findViewById(R.id.chatInputMessage)).setText("draft");
        first.pause().stop().destroy();
        ActivityController<ChatRoomActivityGroup> next = groupRoom(h, "Cooks");
        ((EditText) next.get().findViewById(R.id.chatInputMessage)).setText("hello cooks");
        idle();
        assertEquals(View.VISIBLE, next.get().findViewById(R.id.chatInputSend).getVisibility());
    }

    /** chat-5: bob reads ann's text while her group room is open; the text she sends next is not shown as read. */
    @Test
    public void groupReadMarksOnlyTheReadMessage() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob), read = "1 " + app.getString(R.string.group_message_read);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        send(room, "hi all");
        rule.backend.push(ann, data("content", "groupMessageRead", "groupId", g, "senderId", String.valueOf(bob.id)));
        rule.deliverPushes("fcm-ann");
        idle();
        find(room.findViewById(R.id.recyclerView), read);
        send(room, "see you");
        List<TextView> reads = new ArrayList<>();
        findAll(room.findViewById(R.id.recyclerView), read, reads);
        assertEquals(1, reads.size());
    }

    /** chat-4: text typed and left in one private room does not keep the send button hidden in the next room. */
    @Test
    public void privateSendButtonShowsInTheNextRoom() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        SignedIn.newUser(rule.backend, "ann");
        ActivityController<ChatRoomActivityPrivate> first = privateRoom(bob);
        ((EditText) first.get().findViewById(R.id.chatInputMessage)).setText("draft");
        first.pause().stop().destroy();
        ActivityController<ChatRoomActivityPrivate> next = privateRoom(cara);
        ((EditText) next.get().findViewById(R.id.chatInputMessage)).setText("hello cara");
        idle();
        assertEquals(View.VISIBLE, next.get().findViewById(R.id.chatInputSend).getVisibility());
    }

    /** chat-3: ann starts a chat: her friends are listed (name and @user name), a search typed with capitals finds bob, a tap opens the room. */
    @Test
    public void startChatWithAFriend() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        StartChatActivity start = open(StartChatActivity.class, new Intent(app, StartChatActivity.class)).get();
        View pager = start.findViewById(R.id.viewPager);
        BackendRule.idleUntil(() -> texts(pager).contains("bob"));
        assertTrue(texts(pager).contains("@bob")); // the user name under the name
        assertEquals("Search friends and groups", ((EditText) start.findViewById(R.id.searchInput)).getHint().toString());
        ((EditText) start.findViewById(R.id.searchInput)).setText("Bo");
        idle();
        Finger.tap(row(pager, "bob"));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), next.getStringExtra("user_id"));
    }

    private static Map<String, String> data(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The intent as another activity gets it: its extras copied through a parcel, as between processes. */
    private static Intent parceled(Intent i) {
        Parcel p = Parcel.obtain();
        try {
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The texts of the last toast shown. */
    private static List<String> toast() {
        return texts(ShadowToast.getLatestToast().getView());
    }

    /** Answers the gallery picker the screen opened with a photo, then the cropper it opens next with its output. */
    private void pickAndCrop(android.app.Activity screen) throws IOException {
        File picked = photo();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        android.net.Uri cropped = crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, android.app.Activity.RESULT_OK,
                new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, cropped));
    }

    /** chat-16: ann creates a group with bob and a picture from the new-chat screen; the stand-in keeps it and invites bob, and
     *  ann lands in the new group's room. */
    @Test
    public void createGroupWithAFriend() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        ann.following.add(String.valueOf(cara.id));
        StartChatActivity start = open(StartChatActivity.class, new Intent(app, StartChatActivity.class)).get();
        Finger.tap(start.findViewById(R.id.createGroupButton));
        ActivityController<NewGroupActivity> newGroup = open(NewGroupActivity.class, shadowOf(start).getNextStartedActivity());
        Finger.tap(newGroup.get().findViewById(R.id.addMember));
        Intent pick = shadowOf(newGroup.get()).getNextStartedActivity();
        InviteFriendActivity invite = open(InviteFriendActivity.class, parceled(pick)).get();
        BackendRule.idleUntil(() -> texts(invite.findViewById(R.id.recyclerView)).contains("bob"));
        assertTrue(texts(invite.findViewById(R.id.recyclerView)).contains("@bob"));
        // The friend list takes the screen's height: its row is on the screen.
        assertTrue(find(invite.findViewById(R.id.recyclerView), "bob").getGlobalVisibleRect(new android.graphics.Rect()));
        Finger.tap(row(invite.findViewById(R.id.recyclerView), "bob"));
        Finger.tap(row(invite.findViewById(R.id.recyclerView), "cara"));
        idle();
        // Both picks show in the selected strip.
        View picks = invite.findViewById(R.id.recyclerViewSelected);
        for (String name : List.of("bob", "cara")) assertTrue(name, find(picks, name).getGlobalVisibleRect(new android.graphics.Rect()));
        Finger.tap(invite.findViewById(R.id.addButton));
        shadowOf(newGroup.get()).receiveResult(pick, android.app.Activity.RESULT_OK,
                parceled(shadowOf(invite).getResultIntent()));
        idle();
        // The invited friends show in the form's member row, side by side: cara's name on the screen, right of bob's.
        android.graphics.Rect bobSeen = new android.graphics.Rect(), caraSeen = new android.graphics.Rect();
        assertTrue(find(newGroup.get().findViewById(R.id.recyclerView), "bob").getGlobalVisibleRect(bobSeen));
        assertTrue(find(newGroup.get().findViewById(R.id.recyclerView), "cara").getGlobalVisibleRect(caraSeen));
        assertTrue(bobSeen.width() > 0 && caraSeen.width() > 0 && caraSeen.left >= bobSeen.right);

        Finger.tap(newGroup.get().findViewById(R.id.displayPictureChange));
        pickAndCrop(newGroup.get());
        ((EditText) newGroup.get().findViewById(R.id.name_input)).setText("Hikers club");
        Finger.tap(newGroup.get().findViewById(R.id.createButton));
        BackendRule.idleUntil(() -> shadowOf(newGroup.get()).peekNextStartedActivity() != null);
        Intent room = shadowOf(newGroup.get()).getNextStartedActivity();
        assertEquals(ChatRoomActivityGroup.class.getName(), room.getComponent().getClassName());
        Map<String, Object> g = rule.backend.rooms.get(room.getStringExtra("group_id"));
        assertEquals("Hikers club", g.get("group_name"));
        assertTrue(rule.backend.media.get("display-picture/" + g.get("group_picture")) != null);
        assertEquals("pending", rule.backend.members.where("user_id", String.valueOf(bob.id)).get(0).get("member_status"));
        assertEquals("groupMemberInvitation", rule.backend.takePushes("fcm-bob").get(0).get("content"));
    }

    /** chat-16: a group with nobody invited is not created; the screen asks for a friend. */
    @Test
    public void groupNeedsAFriend() {
        SignedIn.newUser(rule.backend, "ann");
        NewGroupActivity newGroup = open(NewGroupActivity.class, new Intent(app, NewGroupActivity.class)).get();
        ((EditText) newGroup.findViewById(R.id.name_input)).setText("Hikers club");
        Finger.tap(newGroup.findViewById(R.id.createButton));
        idle();
        assertEquals(List.of(newGroup.getString(R.string.invite_more_friend)), toast());
        assertEquals(0, rule.backend.rooms.all().size());
    }

    /** chat-13: bob, invited by push, opens the group from his list and joins; he is a member and gets its messages. */
    @Test
    public void acceptGroupInvitation() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann);
        rule.backend.members.add(Json.obj("group_id", g, "user_id", String.valueOf(bob.id), "member_status", "pending",
                "inviter_id", String.valueOf(ann.id)));
        rule.backend.push(bob, Map.of("content", "groupMemberInvitation", "groupId", g, "groupName", "Hikers",
                "groupPicture", "", "groupOwnerName", "ann"));
        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        assertEquals(View.VISIBLE, room.findViewById(R.id.pendingContainer).getVisibility());
        Finger.tap(room.findViewById(R.id.pendingJoin));
        BackendRule.idleUntil(() -> room.findViewById(R.id.pendingContainer).getVisibility() == View.GONE);
        assertEquals("member", rule.backend.members.where("user_id", String.valueOf(bob.id)).get(0).get("member_status"));
        opened.get(opened.size() - 1).pause().stop().destroy();
        ChatRoomActivityGroup joined = groupRoom(g, "Hikers").get();

        rule.backend.push(bob, data("content", "groupMessage", "messageId", "1", "groupId", g, "groupName", "Hikers",
                "groupPicture", "", "textMessage", "welcome bob", "imageMessage", "", "videoMessage", "",
                "stickerMessage", "", "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "",
                "messageType", "101"));
        rule.deliverPushes("fcm-bob");
        idle();
        assertTrue(texts(joined.findViewById(R.id.recyclerView)).toString(), texts(joined.findViewById(R.id.recyclerView)).contains("welcome bob"));
    }

    /** A private message the stand-in holds for its recipient (sent from another phone, not yet fetched). */
    private void heldMessage(User from, User to, String text) {
        rule.backend.messages.add(Json.obj("kind", "private", "sender_id", String.valueOf(from.id),
                "recipient_id", String.valueOf(to.id), "read_status", 0, "deleted", false, "delivered", false,
                "payload", Json.write(Json.obj("content", "privateMessage", "chatRoomId", String.valueOf(to.id),
                        "textMessage", text, "imageMessage", "", "videoMessage", "", "stickerMessage", "",
                        "senderId", String.valueOf(from.id), "senderName", from.displayName, "senderPicture", "",
                        "messageType", "101"))));
    }

    private ActivityController<MainActivity> chatTab() {
        return open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("main_activity_initial", 2));
    }

    /** chat-1: the chat tab fetches what the stand-in holds: bob's message (with its unread count) in Private, cara's
     *  invitation in Group; a search typed with capitals keeps bob; tapping his row opens the room. */
    @Test
    public void chatListsShowHeldMessagesAndInvitations() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        heldMessage(bob, ann, "see you at noon");
        String g = group("Hikers", cara);
        rule.backend.members.add(Json.obj("group_id", g, "user_id", String.valueOf(ann.id), "member_status", "pending",
                "inviter_id", String.valueOf(cara.id)));
        MainActivity main = chatTab().get();
        View chat = main.findViewById(R.id.frameLayoutChat);
        BackendRule.idleUntil(() -> { idle(); return texts(chat).contains("see you at noon"); });
        assertTrue(texts(chat).contains("bob"));
        assertTrue(texts(chat).contains(main.getString(R.string.chat_tab_private) + " (1)"));
        ((EditText) chat.findViewById(R.id.searchInput)).setText("BO");
        idle();
        Finger.tap(row(chat, "bob").findViewById(R.id.parentContainer));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(bob.id), room.getStringExtra("user_id"));
        ((EditText) chat.findViewById(R.id.searchInput)).setText("");
        idle();
        assertTrue(texts(chat).contains("cara " + main.getString(R.string.group_invite_notification)));
        Finger.tap(groupTab(chat)); // the group chats are in the Group tab
        Finger.tap(row(chat, "Hikers").findViewById(R.id.parentContainer));
        assertEquals(g, shadowOf(main).getNextStartedActivity().getStringExtra("group_id"));
    }

    /** chat-2: ann mutes her chat with bob from the list (its row shows the mute mark), then deletes it: the row goes and
     *  the stand-in drops her copy (bob keeps his). */
    @Test
    public void muteThenDeleteAChatFromTheList() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        heldMessage(bob, ann, "see you at noon");
        MainActivity main = chatTab().get();
        View chat = main.findViewById(R.id.frameLayoutChat);
        BackendRule.idleUntil(() -> { idle(); return texts(chat).contains("see you at noon"); });

        Finger.longPress(row(chat, "bob").findViewById(R.id.parentContainer));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mute));
        idle();
        assertEquals(List.of(main.getString(R.string.success_mute_chat)), toast());
        assertTrue(row(chat, "bob").findViewById(R.id.muteIcon).isShown());

        Finger.longPress(row(chat, "bob").findViewById(R.id.parentContainer));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        BackendRule.idleUntil(() -> { idle(); return sheet(main, R.id.positiveButton) != null; });
        Finger.tap(sheet(main, R.id.positiveButton));
        BackendRule.idleUntil(() -> { idle(); return !texts(chat).contains("see you at noon"); });
        assertTrue(((List<?>) rule.backend.messages.all().get(0).get("cleared_by")).contains(String.valueOf(ann.id)));
    }

    /** Closes the sheets shown over the activity, as the back key would. */
    private static void closeSheets(androidx.fragment.app.FragmentActivity a) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment d) d.dismiss();
        idle();
    }

    /** The view with that id in a sheet (dialog fragment) shown over the activity or one of its fragments, if any. */
    private static View sheet(androidx.fragment.app.FragmentActivity a, int id) {
        List<androidx.fragment.app.Fragment> all = new ArrayList<>(a.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            androidx.fragment.app.Fragment f = all.get(i);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
            if (f instanceof androidx.fragment.app.DialogFragment d && d.getDialog() != null && d.getDialog().isShowing()
                    && d.getDialog().findViewById(id) != null) return d.getDialog().findViewById(id);
        }
        return null;
    }

    /** Types a text in a room's input and taps send; the send service runs and the stand-in stores it. */
    private void send(android.app.Activity room, String text) {
        int before = rule.backend.messages.all().size();
        ((EditText) room.findViewById(R.id.chatInputMessage)).setText(text);
        Finger.tap(room.findViewById(R.id.chatInputSend));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() > before);
        idle();
    }

    /** chat-9: ann deletes a text she sent for everyone; bob's copy turns into a deleted message. */
    @Test
    public void deleteAMessageForEveryone() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        phoneOf(ann);
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        send(room, "wrong chat, sorry");
        phoneOf(bob);
        rule.deliverPushes("fcm-bob");

        phoneOf(ann);
        Finger.longPress(find(room.findViewById(R.id.recyclerView), "wrong chat, sorry"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        runServices();
        BackendRule.idleUntil(() -> Boolean.TRUE.equals(rule.backend.messages.all().get(0).get("deleted")));
        idle();
        assertFalse(texts(room.findViewById(R.id.recyclerView)).contains("wrong chat, sorry"));
        assertTrue(texts(room.findViewById(R.id.recyclerView)).contains(room.getString(R.string.message_deleted)));
        opened.get(opened.size() - 1).pause().stop().destroy();

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        View list = privateRoom(ann).get().findViewById(R.id.recyclerView);
        // The room reads its messages in the background: wait for the row as bob waits for it.
        BackendRule.idleUntil(() -> { idle(); return texts(list).contains(room.getString(R.string.message_deleted)); });
        assertFalse(texts(list).contains("wrong chat, sorry"));
    }

    /** chat-12: from a private room's options ann reports bob (the stand-in keeps the report on bob, the app returns
     *  to the chat tab), then blocks him: the stand-in keeps the block and her next text is not delivered. */
    @Test
    public void reportThenBlockFromChatOptions() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionReport));
        idle();
        Finger.tap(sheet(room, R.id.report2));
        Finger.tap(sheet(room, R.id.reportButton));
        BackendRule.idleUntil(() -> !rule.backend.reports.all().isEmpty());
        Map<String, Object> report = rule.backend.reports.all().get(0);
        assertEquals(String.valueOf(bob.id), report.get("user_id"));
        assertEquals(String.valueOf(ann.id), report.get("reporter_id"));
        assertEquals(room.getString(R.string.report_user_pretending_someone), report.get("report_reason"));
        BackendRule.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("main_activity_initial", 0));

        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionBlock));
        BackendRule.idleUntil(() -> { idle(); return sheet(room, R.id.positiveButton) != null; });
        Finger.tap(sheet(room, R.id.positiveButton));
        BackendRule.idleUntil(() -> !rule.backend.blocks.all().isEmpty());
        idle();
        ((EditText) room.findViewById(R.id.chatInputMessage)).setText("still there?");
        Finger.tap(room.findViewById(R.id.chatInputSend));
        runServices();
        idle();
        assertEquals(0, rule.backend.messages.all().size());
        assertEquals(0, rule.backend.takePushes("fcm-bob").size());
    }

    /** chat-14: ann, the group's owner, opens its info from the room header (name, members), renames it there; the
     *  stand-in keeps the new name and the info shows it. */
    @Test
    public void ownerRenamesTheGroupFromItsInfo() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.tap(room.findViewById(R.id.actionBarName));
        Intent info = shadowOf(room).getNextStartedActivity();
        ActivityController<DetailChatGroupActivity> detail = open(DetailChatGroupActivity.class, info);
        View members = detail.get().findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return texts(members).contains("bob"); });
        TextView name = (TextView) own(detail.get().getWindow().getDecorView(), R.id.displayName);
        assertEquals("Hikers", name.getText().toString());

        Finger.tap(name);
        EditNameGroupActivity edit = open(EditNameGroupActivity.class, shadowOf(detail.get()).getNextStartedActivity()).get();
        ((EditText) edit.findViewById(R.id.nameInput)).setText("Hikers and bikers");
        Finger.tap(edit.findViewById(R.id.createButton));
        BackendRule.idleUntil(() -> "Hikers and bikers".equals(rule.backend.rooms.get(g).get("group_name")));
        idle();
        assertEquals(List.of(edit.getString(R.string.saved_change)), toast());
        detail.pause().resume();
        BackendRule.idleUntil(() -> { idle(); return "Hikers and bikers".equals(name.getText().toString()); });
    }

    private Map<String, Object> membership(String group, User u) {
        for (Map<String, Object> m : rule.backend.members.where("group_id", group))
            if (String.valueOf(u.id).equals(m.get("user_id"))) return m;
        return null;
    }

    /** chat-15: in the group's info ann (owner) makes bob an admin and takes it back, kicks dan, and adds cara, who is
     *  invited by push. */
    @Test
    public void ownerManagesMembers() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User dan = rule.backend.createUser("dan", "dan@mail.example", "secret1", "fcm-dan");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(cara.id));
        String g = group("Hikers", ann, bob, dan);
        DetailChatGroupActivity detail = open(DetailChatGroupActivity.class,
                new Intent(app, DetailChatGroupActivity.class).putExtra("group_id", g)).get();
        View members = detail.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return texts(members).contains("dan"); });

        Finger.tap(row(members, "bob"));
        idle();
        Finger.tap(sheet(detail, R.id.optionPromote));
        BackendRule.idleUntil(() -> "admin".equals(membership(g, bob).get("member_status")));
        idle();
        assertEquals(List.of("Admin has been added"), toast());
        closeSheets(detail);
        Finger.tap(row(members, "bob"));
        idle();
        TextView demote = (TextView) sheet(detail, R.id.optionPromote);
        assertTrue(demote.getText().toString().startsWith(detail.getString(R.string.remove_admin)));
        Finger.tap(demote);
        BackendRule.idleUntil(() -> "member".equals(membership(g, bob).get("member_status")));
        closeSheets(detail);

        Finger.tap(row(members, "dan"));
        idle();
        Finger.tap(sheet(detail, R.id.optionKick));
        BackendRule.idleUntil(() -> { idle(); return sheet(detail, R.id.positiveButton) != null; });
        Finger.tap(sheet(detail, R.id.positiveButton));
        BackendRule.idleUntil(() -> membership(g, dan) == null);

        Finger.tap(own(detail.getWindow().getDecorView(), R.id.addParticipant));
        AddGroupParticipantActivity add = open(AddGroupParticipantActivity.class,
                parceled(shadowOf(detail).getNextStartedActivity())).get();
        BackendRule.idleUntil(() -> texts(add.findViewById(R.id.recyclerView)).contains("cara"));
        assertTrue(texts(add.findViewById(R.id.recyclerView)).contains("@cara"));
        // The friend list takes the height under the top bar and search, not a strip.
        assertTrue(add.findViewById(R.id.recyclerView).getHeight() > add.getWindow().getDecorView().getHeight() / 2);
        Finger.tap(row(add.findViewById(R.id.recyclerView), "cara"));
        Finger.tap(add.findViewById(R.id.addButton));
        BackendRule.idleUntil(() -> membership(g, cara) != null);
        assertEquals("pending", membership(g, cara).get("member_status"));
        assertEquals("groupMemberInvitation", rule.backend.takePushes("fcm-cara").get(0).get("content"));
    }

    /** chat-17: ann shares cara's post into a chat with bob, picked in the share screen's Friends tab; the stand-in
     *  keeps a post message (type 107), ann lands in the room, and bob's room shows the shared post; tapping it
     *  opens the post. */
    @Test
    public void shareAPostIntoAPrivateChat() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        phoneOf(ann);
        SelectChatActivity.PostData post = SelectChatActivity.PostData.create().setUserId(String.valueOf(cara.id))
                .setDisplayName("cara").setDisplayPicture("").setId("77").setPicture("sea.jpg").setType(101);
        SelectChatActivity select = open(SelectChatActivity.class,
                parceled(SelectChatActivity.createPostIntent(app, post))).get();
        ((androidx.viewpager.widget.ViewPager) select.findViewById(R.id.viewPager)).setCurrentItem(1);
        View pager = select.findViewById(R.id.viewPager);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob"));
        BackendRule.idleUntil(() -> { idle(); return sheet(select, R.id.positiveButton) != null; });
        Finger.tap(sheet(select, R.id.positiveButton));
        assertEquals(ChatRoomActivityPrivate.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("77", lastPayload().get("postId"));
        assertEquals("107", lastPayload().get("messageType"));

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        ChatRoomActivityPrivate room = privateRoom(ann).get();
        Finger.tap(row(room.findViewById(R.id.recyclerView), "cara").findViewById(R.id.post_container));
        assertEquals("77", shadowOf(room).getNextStartedActivity().getStringExtra(
                com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity.EXTRA_POST_ID));
    }

    /** chat-17: from a carousel post's details (the intent ProfilePostDetailQuotesActivity builds) ann shares it into
     *  her chat with bob, picked in the Chats tab; the stand-in keeps the post message with its first picture. */
    @Test
    public void shareACarouselPostFromItsDetails() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        send(privateRoom(bob).get(), "look at this");
        Intent share = new Intent(app, com.daltetec.sestyc.SharePostActivity.class).putExtra("postUserId", "5")
                .putExtra("postDisplayName", "cara").putExtra("postDisplayPicture", "").putExtra("postId", "78")
                .putExtra("postPicture", new ArrayList<>(List.of("a.jpg", "b.jpg"))).putExtra("postType", 103);
        ActivityController<com.daltetec.sestyc.SharePostActivity> shareScreen = open(com.daltetec.sestyc.SharePostActivity.class, share);
        com.daltetec.sestyc.SharePostActivity screen = shareScreen.get();
        View pager = screen.findViewById(R.id.view_pager);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob").findViewById(R.id.parentContainer));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        shareScreen.pause(); // ann leaves the screen for a moment while the post is sent
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 2);
        assertEquals("78", lastPayload().get("postId"));
        assertEquals("a.jpg", lastPayload().get("postPicture"));
        shareScreen.resume();
        BackendRule.idleUntil(() -> { idle(); return screen.isFinishing(); });
        assertEquals(ChatRoomActivityPrivate.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A message ann typed on the web, as the stand-in relays it to her phone (push "new_message"). */
    private void fromTheWeb(User ann, User bob, int type, String text, String repliedText) {
        rule.backend.push(ann, Map.of("content", "new_message", "message", Json.write(Json.obj(
                "chatRoomId", String.valueOf(bob.id), "chatRoomName", "bob", "chatRoomPicture", "", "chatType",
                "private_chat", "textMessage", text, "imageMessage", "", "videoMessage", "", "stickerMessage", "",
                "timeStamp", "202501011200", "repliedMessageOwner", "bob", "repliedTextMessage", repliedText,
                "repliedMessageImage", "", "messageType", type, "repliedMessageType", 1001))));
    }

    /** chat-21: texts ann types on the web reach her phone by push; the phone sends them on to bob: a text and a
     *  reply. */
    @Test
    public void webMessagesAreSentOnByThePhone() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        fromTheWeb(ann, bob, 101, "typed on the web", "");
        rule.deliverPushes("fcm-ann");
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("typed on the web", lastPayload().get("textMessage"));

        fromTheWeb(ann, bob, 105, "yes, noon", "lunch?");
        rule.deliverPushes("fcm-ann");
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 2);
        assertEquals("privateReplyMessage", lastPayload().get("content"));
        assertEquals("lunch?", lastPayload().get("repliedMessageText"));
    }

    /** chat-21: a text ann types on the web reaches her phone while the stand-in fails on sends: the phone, whose room
     *  shows the text, warns that the connection is unstable, as it does for a web reply. */
    @Test
    @SuppressWarnings("unchecked")
    public void webMessageThatFailsToSendWarns() throws ReflectiveOperationException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        java.lang.reflect.Field f = backend.Backend.class.getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Object> routes = (Map<String, Object>) f.get(rule.backend);
        String send = "messaging_private/send_private_message_script.php";
        Object sends = routes.get(send);
        rule.backend.open(send, r -> { throw new IllegalStateException("server down"); });
        try {
            fromTheWeb(ann, bob, 101, "typed on the web", "");
            rule.deliverPushes("fcm-ann");
            runServices();
            BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        } finally {
            routes.put(send, sends);
        }
        assertEquals(List.of(app.getString(R.string.unstable_connection)), toast());
        assertTrue(rule.backend.messages.all().isEmpty());
    }

    /** chat-7: ann holds the mic, speaks, releases: the clip is uploaded and sent to bob as a voice message. */
    @Test
    public void holdToRecordSendsAVoiceNote() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        View mic = room.findViewById(R.id.chatInputVoice);
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Files.write(new File(room.voiceFilePath).toPath(), new byte[] {35, 33, 65, 77, 82, 10, 1, 2, 3});
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 900, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("privateVoiceMessage", lastPayload().get("content"));
        assertTrue(rule.backend.media.get("/audio_file/" + lastPayload().get("voiceName")).length == 9);
        assertEquals("privateVoiceMessage", rule.backend.takePushes("fcm-bob").get(0).get("content"));
    }

    /** chat-20: bob's phone gets a voice message by push; the voice downloader fetches the clip and the room shows
     *  the voice bubble with its length. */
    @Test
    public void receivedVoiceIsDownloaded() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String name = rule.backend.media.store("voice", "3gp", new byte[] {35, 33, 65, 77, 82, 10});
        rule.backend.push(bob, data("content", "privateVoiceMessage", "messageId", "5", "senderId",
                String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "voiceName", name));
        rule.deliverPushes("fcm-bob");
        clipsLast(3000, "sestyc_audio_", String.valueOf(ann.id) + ".3gp");
        runServices();
        idle();
        View list = privateRoom(ann).get().findViewById(R.id.recyclerView);
        assertTrue(texts(list).contains("0:03"));
    }

    /** The length the media framework reads from the clips the app saves in the next seconds (file names made of
     *  prefix + yyyyMMddHHmmss + suffix in the external cache); Robolectric decodes no audio. */
    private void clipsLast(int millis, String prefix, String suffix) {
        long now = System.currentTimeMillis();
        for (int sec = 0; sec < 30; sec++) {
            String path = app.getExternalCacheDir().getAbsolutePath() + "/" + prefix
                    + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(now + sec * 1000L) + suffix;
            org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                    org.robolectric.shadows.util.DataSource.toDataSource(app, android.net.Uri.parse(path)),
                    android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        }
    }

    /** A small photo file, as the camera screen saves one. */
    private File photo() throws IOException {
        File f = new File(app.getCacheDir(), "shot.jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** chat-6, upload-7: ann takes a photo with the chat camera, captions it in the preview and sends it: the photo
     *  is uploaded and bob gets an image message with the caption. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void sendAPhotoWithACaption() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        Finger.tap(room.findViewById(R.id.chatInputFile)); // the attach panel opens
        idle();
        Finger.tap(room.findViewById(R.id.fileInputCamera));
        Intent cameraIntent = shadowOf(room).getNextStartedActivity();
        PhoneCamera.install();
        SestycCustomCamera camera = open(SestycCustomCamera.class, cameraIntent).get();
        PhoneCamera.showPreview(camera, R.id.textureView);
        View capture = camera.findViewById(R.id.captureButton);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(camera.isFinishing());
        shadowOf(room).receiveResult(cameraIntent, android.app.Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent preview = shadowOf(room).getNextStartedActivity();
        ChatSendFileActivity send = open(ChatSendFileActivity.class, preview).get();
        // The photo fills the width between the title above it and the caption field below it.
        android.graphics.Rect top = new android.graphics.Rect(), shown = new android.graphics.Rect(), field = new android.graphics.Rect();
        Finger.reach(send.findViewById(R.id.actionBarTitle)).getGlobalVisibleRect(top);
        Finger.reach(send.findViewById(R.id.imageView)).getGlobalVisibleRect(shown);
        Finger.tap(send.findViewById(R.id.inputText));
        send.findViewById(R.id.inputText).getGlobalVisibleRect(field);
        assertTrue(top.bottom <= shown.top && shown.bottom <= field.top && shown.width() > send.getWindow().getDecorView().getWidth() / 2);
        assertEquals("Send image / Caption", ((TextView) send.findViewById(R.id.actionBarTitle)).getText() + " / "
                + ((EditText) send.findViewById(R.id.inputText)).getHint());
        ((EditText) send.findViewById(R.id.inputText)).setText("the view from here");
        Finger.tap(send.findViewById(R.id.sendButton));
        shadowOf(room).receiveResult(preview, android.app.Activity.RESULT_OK, shadowOf(send).getResultIntent());
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("102", lastPayload().get("messageType"));
        assertEquals("the view from here", lastPayload().get("textMessage"));
        assertTrue(rule.backend.media.get("/content-file/" + lastPayload().get("imageMessage")).length > 0);
        assertEquals("102", rule.backend.takePushes("fcm-bob").get(0).get("messageType"));
        idle();
        // The caption shows in the photo's bubble, under the picture.
        TextView caption = find(room.findViewById(R.id.recyclerView), "the view from here");
        assertTrue(caption.getGlobalVisibleRect(new android.graphics.Rect()));
        View photo = ((View) caption.getParent()).findViewById(R.id.imageMessage);
        assertTrue(photo.isShown() && caption.getTop() >= photo.getBottom());
    }

    /** The phone's documents as the file picker hands them over: a content provider with their names and sizes. */
    public static class PickedFiles extends android.content.ContentProvider {
        private File file(android.net.Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] {
                    android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE, "_data"});
            c.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length(), file(uri).getPath()});
            return c;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return uri.getPath().endsWith(".jpg") ? "image/jpeg" : "application/pdf";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** chat-8: ann picks a file from the attach panel and confirms it: it is uploaded and bob's room shows the file
     *  bubble with its name and size; tapping it downloads the file the stand-in serves, which then opens. */
    @Test
    public void sendAFile() throws IOException {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory( // as on a device: Download/ lies in it; the
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class) // file provider reads it when made
                .create(app.getPackageManager().resolveContentProvider("com.daltetec.sestyc.provider", 0));
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        phoneOf(ann);
        Robolectric.setupContentProvider(PickedFiles.class, "docs.example");
        Files.write(new File(app.getCacheDir(), "plan.pdf").toPath(), "%PDF-1.4 route plan".getBytes());
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        Finger.tap(room.findViewById(R.id.chatInputFile)); // the attach panel opens
        idle();
        Finger.tap(room.findViewById(R.id.fileInputFile));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://docs.example/plan.pdf")));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("plan.pdf", lastPayload().get("fileName"));
        assertEquals("19 B", lastPayload().get("fileSize"));

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChatRoomActivityPrivate bobRoom = privateRoom(ann).get();
        View bubble = row(bobRoom.findViewById(R.id.recyclerView), "19 B");
        Finger.tap(bubble.findViewById(R.id.file_container));
        android.app.DownloadManager downloads = app.getSystemService(android.app.DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        android.app.DownloadManager.Request request = shadowOf(downloads).getRequest(0) != null
                ? shadowOf(downloads).getRequest(0) : shadowOf(downloads).getRequest(1);
        android.net.Uri url = shadowOf(request).getUri();
        assertTrue(url.toString().endsWith("/documents/chat/" + lastPayload().get("fileUrl")));
        assertEquals(19, rule.backend.media.get(url.getPath()).length);

        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) // another app's download ends
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId() + 1000));
        idle();
        shadowOf(request).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL); // the download ends: the file opens
        Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), rule.backend.media.get(url.getPath()));
        app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        idle();
        Intent view = shadowOf(bobRoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("%PDF-1.4 route plan", new String(app.getContentResolver().openInputStream(view.getData()).readAllBytes()));
    }

    /** chat-10: bob gets ann's photo, long-presses it and saves it: the photo the stand-in serves lands in his DCIM
     *  folder. */
    @Test
    public void saveAReceivedPhoto() throws IOException {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        byte[] jpeg = Files.readAllBytes(photo().toPath());
        String name = rule.backend.media.store("content", "jpg", jpeg);
        rule.backend.push(bob, data("content", "privateMessage", "messageId", "5", "chatRoomId", String.valueOf(bob.id),
                "textMessage", "", "imageMessage", name, "videoMessage", "", "stickerMessage", "",
                "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "messageType", "102"));
        rule.deliverPushes("fcm-bob");
        idle();
        RecyclerView list = privateRoom(ann).get().findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return list.getChildCount() > 0; }); // the room reads its messages in the background
        Finger.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imageMessage));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        runServices();
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        List<File> saved = new ArrayList<>();
        Files.walk(dcim.toPath()).filter(Files::isRegularFile).forEach(f -> saved.add(f.toFile()));
        assertEquals(1, saved.size());
        assertEquals(jpeg.length, saved.get(0).length());

        for (int i = 0; i < 2; i++) { // saved twice more at once: each keeps its own copy
            Finger.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imageMessage));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        }
        runServices();
        assertEquals(3, Files.walk(dcim.toPath()).filter(Files::isRegularFile).count());
    }

    /** chat-10: bob taps download on ann's video, then on her photo, neither of which the stand-in still serves: the
     *  room's "downloading" banner shows, then goes each time the download has failed. */
    @Test
    public void failedDownloadsEndTheirBanner() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        for (String type : new String[] {"102", "103"})
            rule.backend.push(bob, data("content", "privateMessage", "messageId", type, "chatRoomId", String.valueOf(bob.id),
                    "textMessage", "", "imageMessage", "gone.jpg", "videoMessage", type.equals("103") ? "gone.mp4" : "",
                    "stickerMessage", "", "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "",
                    "messageType", type));
        rule.deliverPushes("fcm-bob");
        idle();
        ChatRoomActivityPrivate room = privateRoom(ann).get();
        RecyclerView list = room.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return list.getChildCount() > 1; });
        View banner = room.findViewById(R.id.downloadingProgressContainer);
        for (int button : new int[] {R.id.downloadVideoButton, R.id.downloadImageButton}) {
            View tapped = null;
            for (int i = 0; tapped == null && i < list.getChildCount(); i++) tapped = list.getChildAt(i).findViewById(button);
            Finger.tap(tapped);
            assertEquals(View.VISIBLE, banner.getVisibility());
            runServices();
            idle();
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    /** chat-10: a story cara shared with bob shows in his room with its owner (the stand-in answers the story by the
     *  id the app encodes); tapping it opens the story player. */
    @Test
    public void openASharedStory() {
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User bob = SignedIn.newUser(rule.backend, "bob");
        Object story = rule.backend.stories.add(Json.obj("user_id", String.valueOf(cara.id), "story_image", "dawn.jpg",
                "story_video", "", "story_type", "101")).get("id");
        rule.backend.push(bob, data("content", "privateStoryMessage", "messageId", "5", "textMessage", "",
                "storyId", String.valueOf(story), "senderId", String.valueOf(cara.id), "senderName", "cara",
                "senderPicture", ""));
        rule.deliverPushes("fcm-bob");
        idle();
        ChatRoomActivityPrivate room = privateRoom(cara).get();
        View list = room.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return texts(list).contains("cara"); });
        Finger.tap(row(list, "cara").findViewById(R.id.storyPicture));
        assertEquals(com.daltetec.sestyc.Activities.Story.StoryPlayerActivity.class.getName(),
                shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    /** chat-11: ann forwards a text from her chat with bob to cara, picked in the Friends tab: the stand-in keeps it as a
     *  forwarded text (4101) to cara, who gets it by push, and ann lands in cara's room. */
    @Test
    public void forwardAMessageToAFriend() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(cara.id));
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        send(room, "meet at 8");
        Finger.longPress(find(room.findViewById(R.id.recyclerView), "meet at 8"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.forward));
        Finger.tap(room.findViewById(R.id.actionBarForwardSend));
        ForwardMessageActivity forward = open(ForwardMessageActivity.class,
                parceled(shadowOf(room).getNextStartedActivity())).get();
        ((androidx.viewpager.widget.ViewPager) forward.findViewById(R.id.view_pager)).setCurrentItem(1);
        View pager = forward.findViewById(R.id.view_pager);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("cara"); });
        assertTrue(texts(pager).contains("@cara"));
        // The friend list takes the height under the top bar and tabs, not a strip.
        assertTrue(((View) row(pager, "cara").getParent()).getHeight() > forward.getWindow().getDecorView().getHeight() / 2);
        Finger.tap(row(pager, "cara"));
        Finger.tap(forward.findViewById(R.id.action_send));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 2);
        assertEquals(String.valueOf(cara.id), rule.backend.messages.all().get(1).get("recipient_id"));
        assertEquals("meet at 8", lastPayload().get("textMessage"));
        assertEquals("4101", lastPayload().get("messageType"));
        assertEquals(1, rule.backend.takePushes("fcm-cara").size());
        BackendRule.idleUntil(() -> { idle(); return shadowOf(forward).peekNextStartedActivity() != null; });
        assertEquals(String.valueOf(cara.id), shadowOf(forward).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** The screen the system share sheet offers for a share intent (from the manifest's filters). */
    private String shareTarget(Intent share) {
        List<android.content.pm.ResolveInfo> l = app.getPackageManager().queryIntentActivities(share, 0);
        return l.isEmpty() ? null : l.get(0).activityInfo.name;
    }

    /** chat-18: text shared from another app opens the chat picker; picking bob opens his room with the text ready
     *  to send. Several photos or a video shared from a gallery reach the gallery share screen. */
    @Test
    public void shareFromAnotherApp() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "a good read");
        assertEquals(TextReceiverActivity.class.getName(), shareTarget(text));
        TextReceiverActivity picker = open(TextReceiverActivity.class, text.setClass(app, TextReceiverActivity.class)).get();
        View pager = picker.findViewById(R.id.view_pager);
        ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(1);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob"));
        Intent room = shadowOf(picker).getNextStartedActivity();
        assertEquals(String.valueOf(bob.id), room.getStringExtra("user_id"));
        ChatRoomActivityPrivate chat = open(ChatRoomActivityPrivate.class, room).get();
        assertEquals("a good read", ((EditText) chat.findViewById(R.id.chatInputMessage)).getText().toString());
        Finger.tap(chat.findViewById(R.id.chatInputSend));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);

        assertEquals(GalleryReceiverActivity.class.getName(),
                shareTarget(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")));
        assertEquals(GalleryReceiverActivity.class.getName(), shareTarget(new Intent(Intent.ACTION_SEND).setType("video/*")));
    }

    /** chat-19: after login on a new phone ann's history comes back: the restore screen pages through her 55 messages
     *  with bob and her group's, then the chat tab lists both chats and bob's room holds the last texts. */
    @Test
    public void restoreChatsAfterLogin() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        for (int n = 1; n <= 55; n++) {
            heldMessage(n % 2 == 0 ? ann : bob, n % 2 == 0 ? bob : ann, "note " + n);
            rule.backend.messages.all().get(n - 1).put("delivered", true);
        }
        String g = group("Hikers", bob, ann);
        rule.backend.messages.add(Json.obj("kind", "group", "sender_id", String.valueOf(bob.id), "group_id", g,
                "read_by", new ArrayList<>(), "deleted", false, "payload", Json.write(Json.obj("content", "groupMessage",
                        "groupId", g, "textMessage", "trail is open", "imageMessage", "", "videoMessage", "",
                        "stickerMessage", "", "senderId", String.valueOf(bob.id), "senderName", "bob",
                        "senderPicture", "", "messageType", "101"))));
        RestoreMessagesActivity restore = open(RestoreMessagesActivity.class,
                new Intent(app, RestoreMessagesActivity.class)).get();
        BackendRule.idleUntil(() -> { idle(); return shadowOf(restore).peekNextStartedActivity() != null; });
        assertEquals(MainActivity.class.getName(), shadowOf(restore).getNextStartedActivity().getComponent().getClassName());

        View chat = chatTab().get().findViewById(R.id.frameLayoutChat);
        BackendRule.idleUntil(() -> { idle(); return texts(chat).contains("note 55") && texts(chat).contains("Hikers"); });
        RecyclerView room = privateRoom(bob).get().findViewById(R.id.recyclerView);
        assertTrue(texts(room).contains("note 55"));
        assertEquals(55 + 1, room.getAdapter().getItemCount()); // and the day's date row
    }

    /** chat-22: the screens nothing in the built app opens still open from the intents their (older) callers build:
     *  the old group info lists the members and admins behind its buttons; the others show. */
    @Test
    @SuppressWarnings("unchecked")
    public void screensNothingOpens() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob);
        com.daltetec.sestyc.Activities.Group.GroupDetailActivity info = open(
                com.daltetec.sestyc.Activities.Group.GroupDetailActivity.class,
                new Intent(app, com.daltetec.sestyc.Activities.Group.GroupDetailActivity.class).putExtra("group_id", g)
                        .putExtra("group_name", "Hikers").putExtra("group_picture", "")).get();
        assertEquals("Hikers", ((TextView) info.findViewById(R.id.display_name)).getText().toString());
        Finger.tap(info.findViewById(R.id.members));
        android.app.Activity members = open(com.daltetec.sestyc.Activities.Group.GroupMemberActivity.class,
                shadowOf(info).getNextStartedActivity()).get();
        BackendRule.idleUntil(() -> { idle(); return texts(members.getWindow().getDecorView()).contains("bob"); });
        Finger.tap(info.findViewById(R.id.admin));
        android.app.Activity admins = open(com.daltetec.sestyc.Activities.Group.GroupAdminActivity.class,
                shadowOf(info).getNextStartedActivity()).get();
        BackendRule.idleUntil(() -> { idle(); return texts(admins.getWindow().getDecorView()).contains("ann"); });
        Finger.tap(info.findViewById(R.id.settings));
        android.app.Activity settings = open(com.daltetec.sestyc.Activities.Group.GroupSettingActivity.class,
                shadowOf(info).getNextStartedActivity()).get();
        idle();

        android.app.Activity read = open(GroupMessagesReadActivity.class, new Intent(app, GroupMessagesReadActivity.class)
                .putStringArrayListExtra("array", new ArrayList<>(List.of(String.valueOf(bob.id))))).get();
        BackendRule.idleUntil(() -> { idle(); return texts(read.getWindow().getDecorView()).contains("bob"); });
        String picture = rule.backend.media.store("content", "jpg", Files.readAllBytes(photo().toPath()));
        for (Intent i : List.of(new Intent(app, ChatDeleteActivity.class),
                new Intent(app, com.daltetec.sestyc.Activities.Messaging.Delete.DeleteChatActivity.class),
                new Intent(app, com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatGroupDescriptionActivity.class),
                new Intent(app, com.daltetec.sestyc.FriendListActivity.class),
                new Intent(app, com.daltetec.sestyc.GalleryActivity.class).putExtra("chat_room_id", String.valueOf(bob.id))
                        .putExtra("display_name", "bob").putExtra("display_picture", "").putExtra("chat_type", "private_chat"),
                new Intent(app, com.daltetec.sestyc.ShowImageActivityNew.class).putExtra("CHAT_TYPE", 0)
                        .putExtra("CHAT_ROOM_ID", String.valueOf(bob.id)).putExtra("CHAT_ROOM_NAME", "bob")
                        .putExtra("IMAGE_URL", picture),
                new Intent(app, com.daltetec.sestyc.SendImageActivity.class),
                new Intent(app, com.daltetec.sestyc.SendVideoActivity.class).putExtra("video_path", photo().getPath()),
                new Intent(app, com.daltetec.sestyc.ShareNewsActivity.class).putExtra("NEWS_URL", "https://news.example/a"),
                new Intent(app, com.daltetec.sestyc.messaging.ChatImagePreviewActivity.class).putExtra("image_url", picture))) {
            android.app.Activity a = open((Class<android.app.Activity>) (Class<?>) classOf(i), i).get();
            assertFalse(i.getComponent().getClassName(), a.isFinishing());
        }
    }

    /** chat-22: on the delete-chats screen a search typed with capitals keeps the private and the group chat it names. */
    @Test
    public void deleteChatsSearchTypedWithCapitals() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob);
        send(privateRoom(bob).get(), "hello");
        send(groupRoom(g, "Hikers").get(), "hi all");
        android.app.Activity delete = open(com.daltetec.sestyc.Activities.Messaging.Delete.DeleteChatActivity.class,
                new Intent(app, com.daltetec.sestyc.Activities.Messaging.Delete.DeleteChatActivity.class)).get();
        ((EditText) delete.findViewById(R.id.searchInput)).setText("BO");
        idle();
        assertTrue(texts(delete.findViewById(R.id.viewPager)).toString(), texts(delete.findViewById(R.id.viewPager)).contains("bob"));
        ((EditText) delete.findViewById(R.id.searchInput)).setText("HIK");
        idle();
        assertTrue(texts(delete.findViewById(R.id.viewPager)).toString(), texts(delete.findViewById(R.id.viewPager)).contains("Hikers"));
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** chat-4: in an empty room ann taps a quick text and sends it, types "p " for a ping, then replies to her first
     *  text: the stand-in keeps a text, a "PING!!!" text and a reply quoting the first. */
    @Test
    public void quickTextPingAndReply() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        View chips = room.findViewById(R.id.quickTextRecyclerView);
        BackendRule.idleUntil(() -> { idle(); return texts(chips).contains("Hi!"); });
        Finger.tap(find(chips, "Hi!"));
        Finger.tap(room.findViewById(R.id.chatInputSend));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("Hi!", lastPayload().get("textMessage"));

        ((EditText) room.findViewById(R.id.chatInputMessage)).setText("p ");
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 2);
        assertEquals("PING!!!", lastPayload().get("textMessage"));

        idle();
        RecyclerView list = room.findViewById(R.id.recyclerView);
        list.scrollToPosition(1);
        idle();
        Finger.longPress(find(list, "Hi!"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.reply));
        send(room, "fine, thanks");
        assertEquals("privateReplyMessage", lastPayload().get("content"));
        assertEquals("Hi!", lastPayload().get("repliedMessageText"));
    }

    /** chat-12: from a group room's options bob reports the group (the stand-in keeps it), then exits: he is no longer
     *  a member, ann is told by a note, and the room closes. */
    @Test
    public void reportThenExitAGroup() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionReport));
        idle();
        Finger.tap(sheet(room, R.id.report3));
        Finger.tap(sheet(room, R.id.reportButton));
        BackendRule.idleUntil(() -> { idle(); return sheet(room, R.id.positiveButton) != null; });
        Finger.tap(sheet(room, R.id.positiveButton));
        BackendRule.idleUntil(() -> !rule.backend.reports.all().isEmpty());
        assertEquals(g, rule.backend.reports.all().get(0).get("group_id"));
        assertEquals(room.getString(R.string.report_spam), rule.backend.reports.all().get(0).get("report_reason"));
        closeSheets(room);

        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionBlock));
        BackendRule.idleUntil(() -> { idle(); return sheet(room, R.id.positiveButton) != null; });
        Finger.tap(sheet(room, R.id.positiveButton));
        BackendRule.idleUntil(() -> membership(g, bob) == null);
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("bob exit from Hikers", lastPayload().get("textMessage"));
        assertEquals("groupNoteMessage", rule.backend.takePushes("fcm-ann").get(0).get("content"));
        assertTrue(room.isFinishing());
    }

    /** chat-12: from a private room's options ann mutes her chat with bob (the room shows the mute mark, the options then
     *  offer unmute), then clears it: the stand-in drops her copy and the room opens again empty. */
    @Test
    public void muteThenClearAPrivateChat() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        send(room, "old news");
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionMuteChat));
        idle();
        assertEquals(List.of(room.getString(R.string.success_mute_chat)), toast());
        assertTrue(room.findViewById(R.id.muteIcon).isShown());
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        assertEquals(room.getString(R.string.unmute_chat), ((TextView) sheet(room, R.id.optionMuteChat)).getText().toString());

        Finger.tap(sheet(room, R.id.optionCleanChat));
        BackendRule.idleUntil(() -> { idle(); return sheet(room, R.id.positiveButton) != null; });
        Finger.tap(sheet(room, R.id.positiveButton));
        BackendRule.idleUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertTrue(((List<?>) rule.backend.messages.all().get(0).get("cleared_by")).contains(String.valueOf(ann.id)));
        ChatRoomActivityPrivate again = open(ChatRoomActivityPrivate.class, shadowOf(room).getNextStartedActivity()).get();
        assertFalse(texts(again.findViewById(R.id.recyclerView)).contains("old news"));
    }

    /** chat-13: bob, invited by push, rejects the invitation in the group's room: the stand-in drops it and the room
     *  closes. */
    @Test
    public void rejectGroupInvitation() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann);
        rule.backend.members.add(Json.obj("group_id", g, "user_id", String.valueOf(bob.id), "member_status", "pending",
                "inviter_id", String.valueOf(ann.id)));
        rule.backend.push(bob, Map.of("content", "groupMemberInvitation", "groupId", g, "groupName", "Hikers",
                "groupPicture", "", "groupOwnerName", "ann"));
        phoneOf(bob);
        rule.deliverPushes("fcm-bob");
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.tap(room.findViewById(R.id.pendingReject));
        BackendRule.idleUntil(room::isFinishing);
        assertEquals(null, membership(g, bob));
    }

    /** chat-3: the new-chat screen's Groups tab lists the groups ann is in (not one she is only invited to); a tap opens
     *  the group's room. */
    @Test
    public void startChatInAGroup() {
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann), h = group("Cooks", cara);
        rule.backend.members.add(Json.obj("group_id", h, "user_id", String.valueOf(ann.id), "member_status", "pending"));
        StartChatActivity start = open(StartChatActivity.class, new Intent(app, StartChatActivity.class)).get();
        ((androidx.viewpager.widget.ViewPager) start.findViewById(R.id.viewPager)).setCurrentItem(1);
        View pager = start.findViewById(R.id.viewPager);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("Hikers"); });
        assertFalse(texts(pager).contains("Cooks"));
        View hikers = row(pager, "Hikers");
        assertEquals(((View) hikers.getParent()).getWidth(), hikers.findViewById(R.id.parent).getWidth()); // the row spans the list
        Finger.tap(hikers.findViewById(R.id.parent));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ChatRoomActivityGroup.class.getName(), next.getComponent().getClassName());
        assertEquals(g, next.getStringExtra("group_id"));
    }

    /** Taps a list's row as a finger would (down and up at its centre), for lists that read touches themselves. */
    private static void tap(RecyclerView list, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** chat-4 and chat-10: ann sends bob a sticker of a pack she bought, from the room's sticker panel; bob's room shows
     *  it and tapping it opens the pack's details. */
    @Test
    public void sendAStickerAndOpenItsPack() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.purchases.add(Json.obj("user_id", String.valueOf(ann.id), "item", "sticker", "kind", "sticker",
                "sticker_id", "1", "item_id", "1"));
        phoneOf(ann);
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        Finger.tap(room.findViewById(R.id.chatInputSticker));
        BackendRule.idleUntil(() -> { idle(); RecyclerView l = room.findViewById(R.id.recycler_view_sticker_item);
            return l != null && l.getChildCount() == 2; });
        RecyclerView stickers = room.findViewById(R.id.recycler_view_sticker_item);
        tap(stickers, stickers.getChildAt(1));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("104", lastPayload().get("messageType"));
        assertEquals("happy_cat_2.png", lastPayload().get("stickerMessage"));

        phoneOf(bob);
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        idle();
        ChatRoomActivityPrivate bobRoom = privateRoom(ann).get();
        RecyclerView list = bobRoom.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return list.getChildCount() > 0; }); // the room reads its messages in the background
        Finger.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chatBubble));
        BackendRule.idleUntil(() -> { idle(); return shadowOf(bobRoom).peekNextStartedActivity() != null; });
        Intent pack = shadowOf(bobRoom).getNextStartedActivity();
        assertEquals("Happy Cat", pack.getStringExtra("sticker_name"));
    }

    /** chat-10 and chat-11: bob copies ann's text from its options (the clipboard holds it), then taps her photo: the
     *  viewer opens on it, and from there he forwards it to cara. */
    @Test
    public void copyATextAndViewAPhoto() throws IOException {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User bob = SignedIn.newUser(rule.backend, "bob");
        bob.following.add(String.valueOf(cara.id));
        String name = rule.backend.media.store("content", "jpg", Files.readAllBytes(photo().toPath()));
        for (String[] m : new String[][] {{"4", "the view from the top", "", "101"}, {"5", "", name, "102"}})
            rule.backend.push(bob, data("content", "privateMessage", "messageId", m[0], "chatRoomId", String.valueOf(bob.id),
                    "textMessage", m[1], "imageMessage", m[2], "videoMessage", "", "stickerMessage", "",
                    "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "messageType", m[3]));
        rule.deliverPushes("fcm-bob");
        idle();
        ChatRoomActivityPrivate room = privateRoom(ann).get();
        RecyclerView list = room.findViewById(R.id.recyclerView);
        list.scrollToPosition(1);
        idle();
        Finger.longPress(find(list, "the view from the top"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.copy));
        android.content.ClipboardManager clipboard = app.getSystemService(android.content.ClipboardManager.class);
        assertEquals("the view from the top", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        list.scrollToPosition(2);
        idle();
        Finger.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imageMessage));
        ShowImageActivity viewer = open(ShowImageActivity.class, shadowOf(room).getNextStartedActivity()).get();
        androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.exploreViewPager);
        assertEquals(1, pages.getAdapter().getCount());

        Finger.tap(viewer.findViewById(R.id.forwardButton));
        ForwardMessageActivity forward = open(ForwardMessageActivity.class,
                parceled(shadowOf(viewer).getNextStartedActivity())).get();
        ((androidx.viewpager.widget.ViewPager) forward.findViewById(R.id.view_pager)).setCurrentItem(1);
        View friends = forward.findViewById(R.id.view_pager);
        BackendRule.idleUntil(() -> { idle(); return texts(friends).contains("cara"); });
        Finger.tap(row(friends, "cara"));
        Finger.tap(forward.findViewById(R.id.action_send));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals(String.valueOf(cara.id), rule.backend.messages.all().get(0).get("recipient_id"));
        assertEquals(name, lastPayload().get("imageMessage"));
    }

    /** chat-12: ann opens bob's chat info from the room's picture: it names bob, lists the link she sent him, and mutes
     *  the chat. */
    @Test
    public void privateChatInfoListsLinksAndMutes() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        send(room, "read https://news.example/a");
        Finger.tap(room.findViewById(R.id.actionBarPicture));
        com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatPrivateActivity info = open(
                com.daltetec.sestyc.Activities.Messaging.Detail.DetailChatPrivateActivity.class,
                shadowOf(room).getNextStartedActivity()).get();
        assertEquals("bob", ((TextView) info.findViewById(R.id.displayName)).getText().toString());
        androidx.viewpager.widget.ViewPager pager = info.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).toString().contains("news.example/a"); });
        Finger.tap(info.findViewById(R.id.muteContainer));
        idle();
        assertEquals(List.of(info.getString(R.string.success_mute_chat)), toast());
        assertEquals(info.getString(R.string.unmute), ((TextView) info.findViewById(R.id.muteText)).getText().toString());
    }

    /** chat-14: ann, the group's owner, gives it a picture (picked, cropped, uploaded) and a description from its info;
     *  the stand-in keeps both. */
    @Test
    public void ownerSetsTheGroupPictureAndDescription() throws IOException {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann);
        DetailChatGroupActivity detail = open(DetailChatGroupActivity.class,
                new Intent(app, DetailChatGroupActivity.class).putExtra("group_id", g)).get();
        BackendRule.idleUntil(() -> { idle(); return detail.findViewById(R.id.addGroupDescription).isShown(); });
        Finger.tap(detail.findViewById(R.id.displayPictureChange));
        pickAndCrop(detail);
        BackendRule.idleUntil(() -> !"".equals(rule.backend.rooms.get(g).get("group_picture")));
        assertTrue(rule.backend.media.get("display-picture/" + rule.backend.rooms.get(g).get("group_picture")) != null);

        Finger.tap(detail.findViewById(R.id.addGroupDescription));
        com.daltetec.sestyc.Activities.Messaging.Edit.EditDescriptionGroupActivity edit = open(
                com.daltetec.sestyc.Activities.Messaging.Edit.EditDescriptionGroupActivity.class,
                shadowOf(detail).getNextStartedActivity()).get();
        ((EditText) edit.findViewById(R.id.descriptionInput)).setText("Walks every Sunday");
        Finger.tap(edit.findViewById(R.id.createButton));
        BackendRule.idleUntil(() -> "Walks every Sunday".equals(rule.backend.rooms.get(g).get("group_description")));
        assertEquals("Hikers", rule.backend.rooms.get(g).get("group_name"));
    }

    /** chat-14: from a group's info its media screen lists the link sent in the room. */
    @Test
    public void groupMediaListsItsLinks() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        send(room, "map at https://maps.example/trail");
        Finger.tap(room.findViewById(R.id.actionBarName));
        DetailChatGroupActivity detail = open(DetailChatGroupActivity.class, shadowOf(room).getNextStartedActivity()).get();
        Finger.tap(detail.findViewById(R.id.mediaContainer));
        com.daltetec.sestyc.Activities.Messaging.Detail.DetailMediaGroupActivity media = open(
                com.daltetec.sestyc.Activities.Messaging.Detail.DetailMediaGroupActivity.class,
                shadowOf(detail).getNextStartedActivity()).get();
        androidx.viewpager.widget.ViewPager pager = media.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).toString().contains("maps.example/trail"); });
    }

    /** chat-5: in a group room bob replies to ann's message; ann gets the reply quoting her text. */
    @Test
    public void replyInAGroup() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        rule.backend.push(bob, data("content", "groupMessage", "messageId", "1", "groupId", g, "groupName", "Hikers",
                "groupPicture", "", "textMessage", "lunch at the hut?", "imageMessage", "", "videoMessage", "",
                "stickerMessage", "", "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "",
                "messageType", "101"));
        rule.deliverPushes("fcm-bob");
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.longPress(find(room.findViewById(R.id.recyclerView), "lunch at the hut?"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.reply));
        send(room, "yes, at noon");
        assertEquals("groupReplyMessage", lastPayload().get("content"));
        assertEquals("lunch at the hut?", lastPayload().get("repliedMessageText"));
        assertEquals("yes, at noon", rule.backend.takePushes("fcm-ann").get(0).get("textMessage"));
    }

    /** chat-15: bob, a plain member, opens ann's options in the group's info: only chat and block are offered; he
     *  blocks her and the stand-in keeps the block. */
    @Test
    public void memberBlocksAnotherMember() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        DetailChatGroupActivity detail = open(DetailChatGroupActivity.class,
                new Intent(app, DetailChatGroupActivity.class).putExtra("group_id", g)).get();
        View members = detail.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> { idle(); return texts(members).contains("ann"); });
        Finger.tap(row(members, "ann"));
        idle();
        assertFalse(sheet(detail, R.id.optionKick).isShown());
        Finger.tap(sheet(detail, R.id.optionBlock));
        BackendRule.idleUntil(() -> { idle(); return sheet(detail, R.id.positiveButton) != null; });
        Finger.tap(sheet(detail, R.id.positiveButton));
        BackendRule.idleUntil(() -> !rule.backend.blocks.all().isEmpty());
        assertEquals(String.valueOf(ann.id), rule.backend.blocks.all().get(0).get("other_user_id"));
    }

    /** chat-5: bob sends a sticker of a pack he bought into a group from the room's sticker panel; ann gets it. */
    @Test
    public void sendAStickerInAGroup() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        rule.backend.purchases.add(Json.obj("user_id", String.valueOf(bob.id), "item", "sticker", "kind", "sticker",
                "sticker_id", "3", "item_id", "3"));
        String g = group("Hikers", ann, bob);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.tap(room.findViewById(R.id.chatInputSticker));
        BackendRule.idleUntil(() -> { idle(); RecyclerView l = room.findViewById(R.id.recycler_view_sticker_item);
            return l != null && l.getChildCount() == 1; });
        RecyclerView stickers = room.findViewById(R.id.recycler_view_sticker_item);
        tap(stickers, stickers.getChildAt(0));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals("party_pack_1.png", lastPayload().get("stickerMessage"));
        assertEquals("104", rule.backend.takePushes("fcm-ann").get(0).get("messageType"));
    }

    /** chat-6: ann records a video from the attach panel and sends it from the preview: it is uploaded and bob gets a
     *  video message. */
    @Test
    public void sendAVideo() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 102, 116, 121, 112});
        // What the media framework reads from the clip (Robolectric decodes none): its size, length and middle frame.
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath());
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source,
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, 1_000_000L,
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        Finger.tap(room.findViewById(R.id.chatInputFile)); // the attach panel opens
        idle();
        Finger.tap(room.findViewById(R.id.fileInputCamera));
        Intent camera = shadowOf(room).getNextStartedActivity();
        shadowOf(room).receiveResult(camera, android.app.Activity.RESULT_OK,
                new Intent().putExtra("format", "video").putExtra("video_path", clip.getPath()));
        Intent preview = shadowOf(room).getNextStartedActivity();
        ChatSendFileActivity send = open(ChatSendFileActivity.class, preview).get();
        Finger.tap(send.findViewById(R.id.sendButton));
        shadowOf(room).receiveResult(preview, android.app.Activity.RESULT_OK, shadowOf(send).getResultIntent());
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("103", lastPayload().get("messageType"));
        assertEquals(8, rule.backend.media.get("/content-file-video/" + lastPayload().get("videoMessage")).length);
        assertEquals("103", rule.backend.takePushes("fcm-bob").get(0).get("messageType"));
    }

    /** chat-2: ann deletes a group chat from her chat list (no confirmation for groups): the row goes and the stand-in
     *  drops her copy. */
    @Test
    public void deleteAGroupChatFromTheList() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", bob, ann);
        rule.backend.messages.add(Json.obj("kind", "group", "sender_id", String.valueOf(bob.id), "group_id", g,
                "read_by", new ArrayList<>(), "deleted", false, "payload", Json.write(Json.obj("content", "groupMessage",
                        "groupId", g, "textMessage", "trail is open", "imageMessage", "", "videoMessage", "",
                        "stickerMessage", "", "senderId", String.valueOf(bob.id), "senderName", "bob",
                        "senderPicture", "", "messageType", "101"))));
        MainActivity main = chatTab().get();
        View chat = main.findViewById(R.id.frameLayoutChat);
        BackendRule.idleUntil(() -> { idle(); return texts(chat).contains("Hikers"); });
        Finger.tap(groupTab(chat)); // the group chats are in the Group tab
        Finger.longPress(row(chat, "Hikers").findViewById(R.id.parentContainer));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete));
        BackendRule.idleUntil(() -> { idle(); return !texts(chat).contains("Hikers"); });
        assertTrue(((List<?>) rule.backend.messages.all().get(0).get("cleared_by")).contains(String.valueOf(ann.id)));
    }

    /** chat-17: ann shares a news article into her group, picked in the share screen's Groups tab: the stand-in keeps
     *  the text with its link for the group, bob gets it, and ann lands in the group's room. */
    @Test
    public void shareNewsIntoAGroup() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, bob);
        SelectChatActivity select = open(SelectChatActivity.class,
                SelectChatActivity.createNewsIntent(app, "https://news.example/a")).get();
        Finger.tap(select.findViewById(R.id.searchInput));
        assertEquals("Search chats, friends and groups", ((EditText) select.findViewById(R.id.searchInput)).getHint().toString());
        androidx.viewpager.widget.ViewPager pager = select.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("Hikers"); });
        Finger.tap(row(pager, "Hikers").findViewById(R.id.parent));
        BackendRule.idleUntil(() -> { idle(); return sheet(select, R.id.positiveButton) != null; });
        Finger.tap(sheet(select, R.id.positiveButton));
        assertEquals(g, shadowOf(select).getNextStartedActivity().getStringExtra("group_id"));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        assertEquals(g, String.valueOf(rule.backend.messages.all().get(0).get("group_id")));
        assertTrue(String.valueOf(lastPayload().get("textMessage")).endsWith("https://news.example/a"));
        assertEquals(1, rule.backend.takePushes("fcm-bob").size());
    }

    /** chat-18: a photo shared from a gallery app goes to the friend picked in the share screen: it is uploaded and bob
     *  gets an image message. */
    @Test
    public void sharePhotoFromAGallery() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        Robolectric.setupContentProvider(PickedFiles.class, "gallery.example");
        byte[] jpeg = Files.readAllBytes(photo().toPath());
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").setClass(app, GalleryReceiverActivity.class)
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://gallery.example/image/shot.jpg"));
        GalleryReceiverActivity picker = open(GalleryReceiverActivity.class, share).get();
        androidx.viewpager.widget.ViewPager pager = picker.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("102", lastPayload().get("messageType"));
        assertEquals(jpeg.length, rule.backend.media.get("/content-file/" + lastPayload().get("imageMessage")).length);
        assertEquals(1, rule.backend.takePushes("fcm-bob").size());

        // A gallery whose Uri names no media kind: the provider's type still makes it a photo.
        share.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://gallery.example/shot.jpg"));
        androidx.viewpager.widget.ViewPager pager2 = open(GalleryReceiverActivity.class, share).get().findViewById(R.id.view_pager);
        pager2.setCurrentItem(1);
        BackendRule.idleUntil(() -> { idle(); return texts(pager2.getChildAt(1)).contains("bob"); });
        Finger.tap(row(pager2.getChildAt(1), "bob"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 2; });
        assertEquals("102", lastPayload().get("messageType"));
    }

    /** chat-18 with a video no frame can be read from: its send is given up, the pending video goes and the share
     *  screen moves on to bob's room. */
    @Test
    public void shareAVideoWithoutFramesFromAGallery() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        Robolectric.setupContentProvider(PickedFiles.class, "gallery.example");
        Files.write(new File(app.getCacheDir(), "clip.mp4").toPath(), new byte[] {1, 2, 3});
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").setClass(app, GalleryReceiverActivity.class)
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://gallery.example/video/clip.mp4"));
        GalleryReceiverActivity picker = open(GalleryReceiverActivity.class, share).get();
        androidx.viewpager.widget.ViewPager pager = picker.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        runServices();
        idle();
        assertTrue(picker.isFinishing());
        assertEquals(List.of(), new app.messaging.PrivateChatManager(app).getVideos(String.valueOf(bob.id)));
        assertEquals(0, rule.backend.messages.all().size());
    }

    /** chat-12: from a group room's options bob mutes the group (the options then offer unmute), then clears it: the
     *  stand-in drops his copy of its messages. */
    @Test
    public void muteThenClearAGroupChat() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        send(room, "old plans");
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        Finger.tap(sheet(room, R.id.optionMuteChat));
        idle();
        assertEquals(List.of(room.getString(R.string.success_mute_chat)), toast());
        Finger.tap(room.findViewById(R.id.actionBarOption));
        idle();
        assertEquals(room.getString(R.string.unmute_chat), ((TextView) sheet(room, R.id.optionMuteChat)).getText().toString());

        Finger.tap(sheet(room, R.id.optionCleanChat));
        BackendRule.idleUntil(() -> { idle(); return sheet(room, R.id.positiveButton) != null; });
        Finger.tap(sheet(room, R.id.positiveButton));
        BackendRule.idleUntil(() -> ((List<?>) rule.backend.messages.all().get(0).getOrDefault("cleared_by", List.of()))
                .contains(String.valueOf(bob.id)));
    }

    /** chat-11: ann forwards a text from her chat with bob into her group, picked in the Groups tab: the stand-in keeps
     *  it as a forwarded text (4101) for the group and its member cara gets it. */
    @Test
    public void forwardAMessageToAGroup() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "secret1", "fcm-cara");
        User ann = SignedIn.newUser(rule.backend, "ann");
        String g = group("Hikers", ann, cara);
        ChatRoomActivityPrivate room = privateRoom(bob).get();
        send(room, "meet at 8");
        Finger.longPress(find(room.findViewById(R.id.recyclerView), "meet at 8"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.forward));
        Finger.tap(room.findViewById(R.id.actionBarForwardSend));
        ForwardMessageActivity forward = open(ForwardMessageActivity.class,
                parceled(shadowOf(room).getNextStartedActivity())).get();
        ((androidx.viewpager.widget.ViewPager) forward.findViewById(R.id.view_pager)).setCurrentItem(2);
        View pager = forward.findViewById(R.id.view_pager);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("Hikers"); });
        Finger.tap(row(pager, "Hikers").findViewById(R.id.parent));
        Finger.tap(forward.findViewById(R.id.action_send));
        runServices();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 2);
        assertEquals(g, String.valueOf(rule.backend.messages.all().get(1).get("group_id")));
        assertEquals("4101", lastPayload().get("messageType"));
        assertEquals("meet at 8", rule.backend.takePushes("fcm-cara").get(0).get("textMessage"));
        BackendRule.idleUntil(() -> { // the service's reply: the forwarded toast
            android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
            return t != null && texts(t.getView()).contains(app.getString(R.string.success_forwarded_chat));
        });
    }

    /** chat-7: bob holds the mic in a group room, speaks, releases: the clip is uploaded and the group's member ann gets
     *  it as a voice message. */
    @Test
    public void holdToRecordSendsAVoiceNoteToAGroup() throws IOException {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        View mic = room.findViewById(R.id.chatInputVoice);
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Files.write(new File(room.recordingPath).toPath(), new byte[] {35, 33, 65, 77, 82, 10, 1, 2, 3});
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 900, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals(g, String.valueOf(rule.backend.messages.all().get(0).get("group_id")));
        assertEquals(9, rule.backend.media.get("/audio_file/" + lastPayload().get("voiceName")).length);
        assertEquals("groupVoiceMessage", rule.backend.takePushes("fcm-ann").get(0).get("content"));
    }

    /** chat-8: bob picks a file in a group room and confirms it: it is uploaded and ann gets the file message. */
    @Test
    public void sendAFileToAGroup() throws IOException {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        Robolectric.setupContentProvider(PickedFiles.class, "docs.example");
        Files.write(new File(app.getCacheDir(), "plan.pdf").toPath(), "%PDF-1.4 route plan".getBytes());
        ChatRoomActivityGroup room = groupRoom(g, "Hikers").get();
        Finger.tap(room.findViewById(R.id.chatInputFile)); // the attach panel opens
        idle();
        Finger.tap(room.findViewById(R.id.fileInputFile));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://docs.example/plan.pdf")));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        runServices();
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("plan.pdf", lastPayload().get("fileName"));
        assertEquals(19, rule.backend.media.get("/documents/chat/" + lastPayload().get("fileUrl")).length);
        assertEquals("groupFileMessage", rule.backend.takePushes("fcm-ann").get(0).get("content"));
    }

    /** chat-17: a picture shared into a chat (the intent SetupImageActivity builds) goes to the friend picked in the
     *  share screen: it is uploaded and the stand-in keeps an image message with its caption for bob. */
    @Test
    public void shareAnImageIntoAPrivateChat() throws IOException {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.following.add(String.valueOf(bob.id));
        SelectChatActivity select = open(SelectChatActivity.class,
                SelectChatActivity.createImageIntent(app, photo().getPath(), "my new look")).get();
        androidx.viewpager.widget.ViewPager pager = select.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        BackendRule.idleUntil(() -> { idle(); return texts(pager).contains("bob"); });
        Finger.tap(row(pager, "bob"));
        BackendRule.idleUntil(() -> { idle(); return sheet(select, R.id.positiveButton) != null; });
        Finger.tap(sheet(select, R.id.positiveButton));
        BackendRule.idleUntil(() -> { runServices(); return rule.backend.messages.all().size() == 1; });
        assertEquals("102", lastPayload().get("messageType"));
        assertEquals("my new look", lastPayload().get("textMessage"));
        assertTrue(rule.backend.media.get("/content-file/" + lastPayload().get("imageMessage")).length > 0);
        assertEquals(1, rule.backend.takePushes("fcm-bob").size());
    }

    /** chat-10: bob gets ann's video in a group, long-presses it and saves it: the video the stand-in serves lands in his
     *  DCIM folder. */
    @Test
    public void saveAVideoReceivedInAGroup() throws IOException {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        String name = rule.backend.media.store("video", ".mp4", new byte[] {0, 0, 0, 24, 102, 116, 121, 112, 1});
        rule.backend.push(bob, data("content", "groupMessage", "messageId", "1", "groupId", g, "groupName", "Hikers",
                "groupPicture", "", "textMessage", "", "imageMessage", "", "videoMessage", name, "stickerMessage", "",
                "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "messageType", "103"));
        rule.deliverPushes("fcm-bob");
        RecyclerView list = groupRoom(g, "Hikers").get().findViewById(R.id.recyclerView);
        Finger.longPress(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chatBubble));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.save));
        runServices();
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        List<File> saved = new ArrayList<>();
        Files.walk(dcim.toPath()).filter(Files::isRegularFile).forEach(f -> saved.add(f.toFile()));
        assertEquals(1, saved.size());
        assertEquals(9, saved.get(0).length());
    }

    /** chat-20: a group voice note the stand-in holds for bob comes with the chat list's fetch; the group voice
     *  downloader fetches the clip and the group room shows the voice bubble with its length. */
    @Test
    public void groupVoiceFetchedWithTheListIsDownloaded() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User bob = SignedIn.newUser(rule.backend, "bob");
        String g = group("Hikers", ann, bob);
        String name = rule.backend.media.store("voice", ".3gp", new byte[] {35, 33, 65, 77, 82, 10});
        rule.backend.messages.add(Json.obj("kind", "group", "sender_id", String.valueOf(ann.id), "group_id", g,
                "read_by", new ArrayList<>(), "deleted", false, "payload", Json.write(Json.obj("content",
                        "groupVoiceMessage", "groupId", g, "voiceName", name, "senderId", String.valueOf(ann.id),
                        "senderName", "ann", "senderPicture", "", "messageType", "108"))));
        clipsLast(3000, "sestyc_audio_", g + ".3gp");
        chatTab();
        BackendRule.idleUntil(() -> { idle(); return !JobWork.queued.isEmpty() || shadowOf(app).peekNextStartedService() != null; });
        runServices();
        idle();
        View list = groupRoom(g, "Hikers").get().findViewById(R.id.recyclerView);
        assertTrue(texts(list).toString(), texts(list).contains("0:03"));
    }
}
