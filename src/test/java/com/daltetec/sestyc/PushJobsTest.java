package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import app.purchase.PurchasePrefs;
import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;

import backend.User;

import com.daltetec.sestyc.Activities.AnonymousChat.AnonymousChatActivity;
import com.daltetec.sestyc.Activities.AnonymousChat.AnonymousChatRoomActivity;
import com.daltetec.sestyc.Activities.CallMe.CallMeCallingActivity;
import com.daltetec.sestyc.Activities.CallMe.CallMeFindMateActivity;
import com.daltetec.sestyc.Activities.Deeplinks.MomentDeepLinkActivity;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamBroadcastActivity;
import com.daltetec.sestyc.Activities.LiveStream.LiveStreamPrepareActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityGroup;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;

import com.daltetec.sestyc.Activities.Settings.SettingsActivity;
import com.daltetec.sestyc.Services.ImageAutoDownloaderServiceSecondary;
import com.daltetec.sestyc.Services.SestycMessagingService;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderService;
import com.daltetec.sestyc.Services.messaging.VideoAutoDownloaderServiceSecondary;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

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

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** The push jobs of part notifications (../shared/jobs/notifications.md, jobs 5-14), as the push service hands them. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PushJobsTest {
    @Rule
    public BackendRule rule = new BackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        // As a new app process: the foreground count the app keeps in static fields starts over.
        java.lang.reflect.Field f = app.notification.AppForegroundChecker.class.getDeclaredField("registered");
        f.setAccessible(true);
        f.setBoolean(null, false);
        // The main screen plays a short sound on news: the media player knows of no length without this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened)
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
        opened.add(a);
        shadowOf(Looper.getMainLooper()).idle();
        return a.get();
    }

    private List<Notification> shown() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** bob follows ann from her profile (his phone). */
    private void followedBy(User bob, User ann) {
        SignedIn.as(bob);
        Intent i = new Intent(context, OtherProfileActivity.class).putExtra("user_id", String.valueOf(ann.id))
                .putExtra("display_name", ann.displayName).putExtra("display_picture", ann.displayPicture);
        ActivityController<OtherProfileActivity> c = Robolectric.buildActivity(OtherProfileActivity.class, i).setup();
        TextView follow = c.get().findViewById(R.id.buttonFollow);
        BackendRule.idleUntil(() -> follow.getText().toString().equals(c.get().getString(R.string.follow)));
        Finger.tap(follow);
        BackendRule.idleUntil(() -> bob.following.contains(String.valueOf(ann.id)));
        c.pause().stop().destroy();
        SignedIn.as(ann);
    }

    /** The user opens the main screen, then leaves the app (Home): from now on it is in the background. */
    private void leaveTheApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().destroy();
    }

    /** The notification shown with that title. */
    private Notification titled(String title) {
        for (Notification n : shown()) if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        throw new AssertionError("no notification \"" + title + "\"");
    }

    /** What a tap on the notification opens. */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** notifications-7: a new follower, app in background: a notification opening the home tab, whose bell counts it. */
    @Test
    public void newFollowerIsNotifiedAndCountedOnTheBell() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        leaveTheApp();
        followedBy(bob, ann);
        assertEquals(1, rule.deliverPushes("fcm-ann"));
        Notification n = titled("bob");
        assertEquals("bob " + context.getString(R.string.new_follower), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tap(n);
        assertEquals(0, tap.getIntExtra("main_activity_initial", -1));
        MainActivity main = open(MainActivity.class, tap);
        assertEquals(View.VISIBLE, main.findViewById(R.id.inboxNotification).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.notificationCount)).getText().toString());
    }

    /** notifications-7: a comment (its text sent Base64), a story like and a gift, app in background: the comment's
     *  notification shows its text decoded; each counts on the bell (as the stand-in's story and gift scripts push them). */
    @Test
    public void commentStoryLikeAndGiftAreNotifiedAndCounted() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        leaveTheApp();
        String id = String.valueOf(bob.id);
        rule.backend.push(ann, data("content", "postComment", "user_id", id, "display_name", "bob", "display_picture", "",
                "comment_message", android.util.Base64.encodeToString("Nice shot".getBytes(), android.util.Base64.DEFAULT)));
        rule.backend.push(ann, data("content", "storyLike", "story_id", "3", "user_id", id, "display_name", "bob",
                "display_picture", ""));
        rule.backend.push(ann, data("content", "sestycGiftReceived", "user_id", id, "display_name", "bob",
                "display_picture", "", "comment_message", "for you", "gift_url", "rose.png"));
        assertEquals(3, rule.deliverPushes("fcm-ann"));
        Notification comment = titled("bob " + context.getString(R.string.commented));
        assertEquals("Nice shot", comment.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MainActivity main = open(MainActivity.class, tap(comment));
        assertEquals("3", ((TextView) main.findViewById(R.id.notificationCount)).getText().toString());
    }

    /** notifications-7: with the main screen in front, a new follower shows on the bell at once (no notification). */
    @Test
    public void bellCountsWhileTheMainScreenIsOpen() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        View badge = main.findViewById(R.id.inboxNotification);
        assertEquals(View.GONE, badge.getVisibility());
        followedBy(bob, ann);
        rule.deliverPushes("fcm-ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.notificationCount)).getText().toString());
        assertTrue(shown().isEmpty());
    }

    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** A push from the operator (no user's action makes it), handed to the app as the push service would. */
    private void pushFromOperator(String... pairs) {
        Robolectric.buildService(PushReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("fcm-ann").setData(data(pairs)).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** notifications-8: app notices, app in background: an update (only above the installed 233) opens the app's Play Store page,
     *  a promotion sets its flag and opens the app's start, a link notice opens the link inside the app. */
    @Test
    public void appNoticesShowTheirNotifications() {
        SignedIn.newUser(rule.backend, "ann");
        leaveTheApp();
        pushFromOperator("content", "newUpdateNotification", "versionCode", "233", "title-eng", "Update", "message-eng", "New");
        assertTrue(shown().isEmpty());
        pushFromOperator("content", "newUpdateNotification", "versionCode", "240", "title-eng", "Update", "message-eng", "New");
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                tap(titled("Update")).getData().toString());

        pushFromOperator("content", "purchase_promo_notification", "title-eng", "Coins", "message-eng", "Half price");
        assertTrue(new PurchasePrefs(context).isPurchasePromo());
        assertEquals(LoadingActivity.class.getName(), tap(titled("Coins")).getComponent().getClassName());
        BackendRule.idleUntil(() -> AppPreferences.sharedPreferences(context).getBoolean("USE_NOTIFICATION_SOUND", false));

        pushFromOperator("content", "pushUrl", "title", "Look", "message", "A post", "image_url", "",
                "url", "https://share.example/post/abc");
        assertEquals(MomentDeepLinkActivity.class.getName(),
                context.getPackageManager().resolveActivity(tap(titled("Look")), 0).activityInfo.name);
    }

    /** ann types each text to bob in their room and sends it, on her phone (her own chat store, put aside after). */
    private void sends(User ann, User bob, boolean herPhone, String... texts) throws IOException {
        sends(ann, bob, herPhone, ChatRoomActivityPrivate.class,
                ChatRoomActivityPrivate.createChatIntent(context, String.valueOf(bob.id), bob.displayName, ""), texts);
    }

    /** ann types each text in the chat room the intent opens and sends it (on her phone when herPhone). */
    @SuppressWarnings("unchecked")
    private <A extends Activity> void sends(User ann, User bob, boolean herPhone, Class<A> type, Intent chat, String... texts)
            throws IOException {
        File db = context.getDatabasePath("sestyc_msg_db");
        byte[] bobs = herPhone && db.exists() ? Files.readAllBytes(db.toPath()) : null;
        if (herPhone) context.deleteDatabase("sestyc_msg_db");
        SignedIn.as(ann);
        ActivityController<A> room = Robolectric.buildActivity(type, chat).setup();
        for (String text : texts) {
            int before = rule.backend.messages.all().size();
            ((EditText) room.get().findViewById(R.id.chatInputMessage)).setText(text);
            Finger.tap(room.get().findViewById(R.id.chatInputSend));
            Intent i;
            while ((i = shadowOf(context).getNextStartedService()) != null) {
                try {
                    Class<?> c = Class.forName(i.getComponent().getClassName());
                    if (IntentService.class.isAssignableFrom(c))
                        Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            BackendRule.idleUntil(() -> rule.backend.messages.all().size() == before + 1);
        }
        room.pause().stop().destroy();
        if (herPhone) context.deleteDatabase("sestyc_msg_db");
        if (bobs != null) Files.write(db.toPath(), bobs);
        SignedIn.as(bob);
    }

    /** The texts a screen shows, after a layout pass. */
    private static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView t && t.getVisibility() == View.VISIBLE) l.add(t.getText().toString());
        if (v instanceof ViewGroup g) for (int k = 0; k < g.getChildCount(); k++) l.addAll(texts(g.getChildAt(k)));
        return l;
    }

    /** Lets the screen's short delays pass until it shows the text (fails after BackendRule's timeout). */
    private static void shows(View v, String text) {
        BackendRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return texts(v).contains(text);
        });
    }

    /** notifications-5: bob's app in background gets ann's text: a notification whose tap opens their room, and the
     *  server is told it arrived; with the room open, her next text shows in it at once. */
    @Test
    public void privateMessageByPushNotifiesAndOpensTheRoom() throws IOException {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        leaveTheApp();
        sends(ann, bob, true, "hello bob");
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        Notification n = titled("ann");
        assertEquals("hello bob", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        BackendRule.idleUntil(() -> Boolean.TRUE.equals(rule.backend.messages.all().get(0).get("delivered")));
        BackendRule.idleUntil(() -> new ChatDatabaseHelper(context).getPrivateMessages(String.valueOf(ann.id), false)
                .stream().anyMatch(m -> "hello bob".equals(m.getTextMessage()) && m.getMessageType() == 201));

        MainActivity main = open(MainActivity.class, tap(n));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), next.getComponent().getClassName());
        ChatRoomActivityPrivate room = open(ChatRoomActivityPrivate.class, next);
        View list = room.findViewById(R.id.recyclerView);
        shows(list, "hello bob");

        // Her next text, sent while bob's room is open (his store stays in place: only the live row is looked at).
        sends(ann, bob, false, "are you there");
        rule.deliverPushes("fcm-bob");
        shows(list, "are you there");
    }

    /** notifications-5: ann deletes a sticker she sent bob for everyone: his stored copy becomes deleted. */
    @Test
    public void stickerDeletedBySenderIsDeletedForTheRecipient() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        String room = String.valueOf(ann.id);
        rule.backend.push(bob, data("content", "privateMessage", "messageId", "9", "chatRoomId", String.valueOf(bob.id),
                "textMessage", "", "imageMessage", "", "videoMessage", "", "stickerMessage", "cat.png",
                "senderId", room, "senderName", "ann", "senderPicture", "", "messageType", "104"));
        rule.deliverPushes("fcm-bob");
        BackendRule.idleUntil(() -> new ChatDatabaseHelper(context).getPrivateMessages(room, false).size() == 1);
        rule.backend.push(bob, data("content", "privateMessageDeleted", "chatRoomId", String.valueOf(bob.id),
                "senderId", room, "senderName", "ann", "deletedMessageIndex", "0", "deletedTextMessage", "",
                "deletedImageMessage", "", "deletedVideoMessage", "", "deletedMessageType", "104"));
        rule.deliverPushes("fcm-bob");
        BackendRule.idleUntil(() -> new ChatDatabaseHelper(context).getPrivateMessages(room, false).get(0).getMessageType() == 206);
    }

    /** notifications-6: bob's app in background gets ann's text in their group: a notification named after the group,
     *  whose tap opens the group's room. */
    @Test
    public void groupMessageByPushNotifiesAndOpensTheGroup() throws IOException {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        String g = String.valueOf(rule.backend.rooms.add(backend.Json.obj("type", "group", "group_name", "Hikers",
                "group_picture", "", "group_description", "", "owner_id", String.valueOf(ann.id))).get("id"));
        rule.backend.members.add(backend.Json.obj("group_id", g, "user_id", String.valueOf(ann.id), "member_status", "owner"));
        rule.backend.members.add(backend.Json.obj("group_id", g, "user_id", String.valueOf(bob.id), "member_status", "member"));
        leaveTheApp();
        sends(ann, bob, true, ChatRoomActivityGroup.class, new Intent(context, ChatRoomActivityGroup.class)
                .putExtra("group_id", g).putExtra("group_name", "Hikers").putExtra("group_picture", ""), "hi all");
        assertEquals(1, rule.deliverPushes("fcm-bob"));
        Notification n = titled("Hikers");
        assertEquals("ann: hi all", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        MainActivity main = open(MainActivity.class, tap(n));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatRoomActivityGroup.class.getName(), next.getComponent().getClassName());
        assertEquals(g, next.getStringExtra("group_id"));
    }

    /** notifications-9: bob's app in background; ann, whom he follows, goes live: "ann" is live, a tap opens the main
     *  screen; the same stream's start pushed again shows nothing new. */
    @Test
    public void followedUsersLiveStreamIsNotifiedOnce() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        bob.following.add(String.valueOf(ann.id));
        leaveTheApp();

        SignedIn.as(ann);
        ActivityController<LiveStreamPrepareActivity> prepare = Robolectric.buildActivity(LiveStreamPrepareActivity.class,
                new Intent(context, LiveStreamPrepareActivity.class)).setup();
        View main = prepare.get().findViewById(R.id.mainContainer);
        BackendRule.idleUntil(() -> main.getVisibility() == View.VISIBLE);
        Finger.tap(prepare.get().findViewById(R.id.startLiveStreamButton));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        ActivityController<LiveStreamBroadcastActivity> live = Robolectric.buildActivity(LiveStreamBroadcastActivity.class,
                shadowOf(prepare.get()).getNextStartedActivity()).setup();
        BackendRule.idleUntil(() -> rule.backend.live.count(r -> "stream".equals(r.get("kind")) && Integer.valueOf(1).equals(r.get("status"))) == 1);
        prepare.pause().stop().destroy();
        live.pause().stop();
        SignedIn.as(bob);

        List<Map<String, String>> pushes = rule.backend.takePushes("fcm-bob");
        Map<String, String> started = pushes.stream().filter(m -> "LIVE_STREAM_STARTED".equals(m.get("content"))).findFirst().get();
        PushReceiver receiver = Robolectric.buildService(PushReceiver.class).create().get();
        receiver.onMessageReceived(new RemoteMessage.Builder("fcm-bob").setData(started).build());
        Notification n = titled("ann");
        assertEquals(context.getString(R.string.live_stream_start_notification), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), tap(n).getComponent().getClassName());
        context.getSystemService(NotificationManager.class).cancelAll();
        receiver.onMessageReceived(new RemoteMessage.Builder("fcm-bob").setData(started).build());
        assertTrue(shown().isEmpty());
    }

    /** notifications-14: the messaging service (nothing starts it) runs in the foreground with its ongoing notice, which
     *  opens the main screen. */
    @Test
    public void messagingServiceShowsItsOngoingNotice() {
        SignedIn.newUser(rule.backend, "ann");
        SestycMessagingService service = Robolectric.buildService(SestycMessagingService.class,
                new Intent(context, SestycMessagingService.class)).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.sestyc_messaging), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** notifications-11: a status check pushed by the server is answered with its code at the address it names. */
    @Test
    public void statusCheckIsAnsweredWithItsCode() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        pushFromOperator("content", "user_status_checker", "apiToCall", "https://api.example/app/user_status_check.php",
                "code", "7731");
        BackendRule.idleUntil(() -> rule.backend.notifications.count(r -> String.valueOf(ann.id).equals(r.get("user_id"))
                && "7731".equals(r.get("code"))) == 1);
    }

    /** Runs one of bob's call services with the intent his call screen builds (his phone), then hands ann's phone the
     *  push it makes. */
    @SuppressWarnings("unchecked")
    private <T extends IntentService> void onBobsPhone(User bob, User ann, Class<T> type, Intent service) {
        SignedIn.as(bob);
        Robolectric.buildIntentService(type, service).create().handleIntent();
        List<Map<String, String>>[] queued = new List[1];
        BackendRule.idleUntil(() -> !(queued[0] = rule.backend.takePushes("fcm-ann")).isEmpty());
        SignedIn.as(ann);
        PushReceiver receiver = Robolectric.buildService(PushReceiver.class).create().get();
        for (Map<String, String> push : queued[0])
            receiver.onMessageReceived(new RemoteMessage.Builder("fcm-ann").setData(push).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** notifications-10: the other side's reject or cancel, pushed, ends the open call screen with its reason. */
    @Test
    public void openCallScreenEndsWhenTheOtherSideRejectsOrCancels() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        // Binding CallingService hands over its binder, as the system would.
        Intent calling = new Intent(context, CallingService.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(calling,
                new ComponentName(context, CallingService.class),
                Robolectric.buildService(CallingService.class, calling).create().get().onBind(calling));

        // bob rings ann (his call screen's InitiateCallService), then hangs up before she answers (CancelCallService).
        onBobsPhone(bob, ann, InitiateCallService.class, new Intent(context, InitiateCallService.class)
                .putExtra("recipient_id", String.valueOf(ann.id)).putExtra("call_type", "voiceCall"));
        CallActivity ringing = open(CallActivity.class, shadowOf(context).getNextStartedActivity());
        onBobsPhone(bob, ann, CancelCallService.class, new Intent(context, CancelCallService.class)
                .putExtra("recipient_id", String.valueOf(ann.id)));
        assertEquals(context.getString(R.string.call_canceled),
                ((TextView) ringing.findViewById(R.id.callEndedMessage)).getText().toString());

        // ann calls bob; he rejects on his phone (RejectCallService).
        CallActivity out = open(CallActivity.class, new Intent(context, CallActivity.class)
                .putExtra("userId", String.valueOf(bob.id)).putExtra("displayName", "bob").putExtra("displayPicture", "")
                .putExtra("callType", "voiceCall").putExtra("isCaller", true));
        onBobsPhone(bob, ann, RejectCallService.class, new Intent(context, RejectCallService.class)
                .putExtra("caller_id", String.valueOf(ann.id)));
        assertEquals(context.getString(R.string.call_rejected),
                ((TextView) out.findViewById(R.id.callEndedMessage)).getText().toString());
    }

    /** The chat media the app has queued for saving on the device (its auto-downloader jobs). */
    private List<String> savingQueued() {
        List<String> queued = new ArrayList<>();
        for (android.app.job.JobInfo job : context.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs())
            queued.add(job.getService().getClassName());
        return queued;
    }

    /** notifications-5 and 6: with auto-save on (the default), a photo received in a private chat and a video received
     *  in a group are queued for saving on the device; once it is turned off in the settings, nothing is. */
    @Test
    public void receivedPhotoAndVideoAreSavedUnlessAutoSaveIsOff() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        Map<String, String> photo = data("content", "privateMessage", "messageId", "5", "chatRoomId", String.valueOf(bob.id),
                "textMessage", "", "imageMessage", "photo.jpg", "videoMessage", "", "stickerMessage", "",
                "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "messageType", "102");
        rule.backend.push(bob, photo);
        rule.backend.push(bob, data("content", "groupMessage", "messageId", "6", "groupId", "7", "groupName", "Hikers",
                "groupPicture", "", "textMessage", "", "imageMessage", "", "videoMessage", "clip.mp4", "stickerMessage", "",
                "senderId", String.valueOf(ann.id), "senderName", "ann", "senderPicture", "", "messageType", "103"));
        rule.deliverPushes("fcm-bob");
        List<String> queued = savingQueued();
        assertTrue(queued.toString(), queued.contains(ImageAutoDownloaderServiceSecondary.class.getName()));
        assertTrue(queued.toString(), queued.contains(VideoAutoDownloaderServiceSecondary.class.getName()));

        context.getSystemService(android.app.job.JobScheduler.class).cancelAll();
        SettingsActivity settings = open(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        Finger.tap(settings.findViewById(R.id.auto_save_toggle));
        rule.backend.push(bob, photo);
        rule.deliverPushes("fcm-bob");
        assertTrue(savingQueued().isEmpty());
    }

    /** notifications-6 on a phone without Wi-Fi: the video downloader leaves a received video on the server. */
    @Test
    public void receivedVideoStaysOnTheServerWithoutWifi() {
        SignedIn.newUser(rule.backend, "bob");
        shadowOf(context.getSystemService(android.net.ConnectivityManager.class))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        Robolectric.buildIntentService(VideoAutoDownloaderService.class, new Intent(context, VideoAutoDownloaderService.class)
                .putExtra("video_name", "clip.mp4").putExtra("chat_room_id", "7")).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!new File(android.os.Environment.getExternalStorageDirectory(), "Sestyc Videos").exists());
    }

    /** A Call Me profile in the stand-in (as its sign-up keeps it), with free calls. */
    private Map<String, Object> callMe(User u, String nickname, int age) {
        Map<String, Object> p = new HashMap<>(data("kind", "call_me", "nickname", nickname, "gender", "female", "topic", ""));
        p.put("user_id", u.id);
        p.put("age", age);
        p.put("balloons", 0);
        p.put("free_calls", 3);
        p.put("waiting", null);
        return rule.backend.live.add(p);
    }

    /** notifications-11: cat waits on the find-mate screen; ann's search matches her: the mate_found push opens cat's
     *  call screen, as the one who calls ann (the host). */
    @Test
    public void waitingMateIsToldOfTheMatchByPush() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        User cat = SignedIn.newUser(rule.backend, "cat");
        Map<String, Object> catProfile = callMe(cat, "kitty", 22);
        callMe(ann, "annie", 25);
        Intent search = new Intent(context, CallMeFindMateActivity.class).putExtra("gender_look_up", "all")
                .putExtra("age_look_up_start", "18").putExtra("age_look_up_end", "45").putExtra("balloon_count", 0);
        CallMeFindMateActivity waiting = open(CallMeFindMateActivity.class, search);
        BackendRule.idleUntil(() -> catProfile.get("waiting") != null);

        SignedIn.as(ann);
        CallMeFindMateActivity annSearch = open(CallMeFindMateActivity.class, search);
        BackendRule.idleUntil(annSearch::isFinishing);
        assertEquals(true, shadowOf(annSearch).getNextStartedActivity().getBooleanExtra("is_host", false));
        SignedIn.as(cat);
        rule.deliverPushes("fcm-cat");
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(waiting).getNextStartedActivity();
        assertEquals(CallMeCallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(ann.id, call.getIntExtra("mate_user_id", 0));
        assertEquals("annie", call.getStringExtra("mate_nickname"));
        assertEquals(false, call.getBooleanExtra("is_host", true));
        assertTrue(waiting.isFinishing());
    }

    /** notifications-11: bob sits in his anonymous room; ann joins it from the room list and writes: both reach his open
     *  room by push. */
    @Test
    public void anonymousRoomHearsOfANewMemberAndHerMessage() {
        User bob = SignedIn.newUser(rule.backend, "bob");
        Object roomId = rule.backend.live.add(new HashMap<>(Map.of("kind", "anon_room", "room_name", "Night owls",
                "room_owner", bob.id, "room_member_limit", 4))).get("id");
        rule.backend.live.add(new HashMap<>(Map.of("kind", "anon_member", "room_id", roomId, "user_id", bob.id)));
        AnonymousChatRoomActivity bobsRoom = open(AnonymousChatRoomActivity.class, new Intent(context,
                AnonymousChatRoomActivity.class).putExtra("room_id", String.valueOf(roomId)).putExtra("room_name", "Night owls")
                .putExtra("room_member_count", 1).putExtra("room_member_limit", 4).putExtra("enter_status", "joined"));
        BackendRule.idleUntil(() -> bobsRoom.findViewById(R.id.messageInputContainer).getVisibility() == View.VISIBLE);

        User ann = rule.backend.createUser("ann", "ann@mail.example", "secret1", "fcm-ann");
        SignedIn.as(ann);
        AnonymousChatActivity list = open(AnonymousChatActivity.class, new Intent(context, AnonymousChatActivity.class));
        RecyclerView rooms = list.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 1080, 1920);
        Finger.tap(rooms.getChildAt(0));
        AnonymousChatRoomActivity annsRoom = open(AnonymousChatRoomActivity.class, shadowOf(list).getNextStartedActivity());
        BackendRule.idleUntil(() -> annsRoom.findViewById(R.id.messageInputContainer).getVisibility() == View.VISIBLE);
        ((TextView) annsRoom.findViewById(R.id.messageInput)).setText("hello owls");
        Finger.tap(annsRoom.findViewById(R.id.messageSendButton));
        List<Map<String, String>> toBob = new ArrayList<>();
        BackendRule.idleUntil(() -> {
            toBob.addAll(rule.backend.takePushes("fcm-bob"));
            return toBob.stream().anyMatch(m -> "hello owls".equals(m.get("message")));
        });
        SignedIn.as(bob);
        PushReceiver receiver = Robolectric.buildService(PushReceiver.class).create().get();
        for (Map<String, String> push : toBob)
            receiver.onMessageReceived(new RemoteMessage.Builder("fcm-bob").setData(push).build());
        shows(bobsRoom.findViewById(R.id.recyclerView), "hello owls");
    }
}
