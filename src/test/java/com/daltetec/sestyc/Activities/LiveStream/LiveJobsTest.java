package com.daltetec.sestyc.Activities.LiveStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.R;

import android.app.Dialog;

import app.livestream.viewer.LiveStreamViewerSheet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.PhoneCamera;
import testutil.SignedIn;

/** Part live, jobs live-1 and live-2: going live, and watching a stream and chatting in it. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LiveJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The stand-in's rows of part live of one kind. */
    private List<Map<String, Object>> rows(String kind) {
        return rule.backend.live.where(r -> kind.equals(r.get("kind")));
    }

    /** Chat rows the screen shows (after a layout pass), as their text. */
    private static String chatText(RecyclerView list) {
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
        if (v instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        return sb.toString();
    }

    /** As the story strip's live page opens a stream (StoryLiveFragment). */
    private Intent watchIntent(User streamer) {
        return new Intent(context, LiveStreamActivity.class).putExtra("USER_NAME", streamer.userName)
                .putExtra("DISPLAY_NAME", streamer.displayName).putExtra("DISPLAY_PICTURE", "")
                .putExtra("IS_VERIFIED", false);
    }

    /**
     * live-1: the camera's "live" mode opens the prepare screen; start, countdown, broadcast: followers hear of it,
     * chat goes out, a viewer who joins is counted and listed and gets a hi; ending (confirmed) finishes the stream.
     */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void goLive() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        bob.following.add(String.valueOf(ann.id));

        PhoneCamera.install();
        SestycCustomCamera camera = Robolectric.buildActivity(SestycCustomCamera.class,
                new Intent().putExtra("task", 3)).setup().get();
        PhoneCamera.showPreview(camera, R.id.textureView);
        com.daltetec.sestyc.Activities.Main.UploadStory.UploadStoryJobsTest.pickMode(camera, 3); // Live
        Intent prepareIntent = shadowOf(camera).getNextStartedActivity();
        assertEquals(LiveStreamPrepareActivity.class.getName(), prepareIntent.getComponent().getClassName());
        LiveStreamPrepareActivity prepare = Robolectric.buildActivity(LiveStreamPrepareActivity.class, prepareIntent)
                .setup().get();
        View main = prepare.findViewById(R.id.mainContainer);
        BackendRule.idleUntil(() -> main.getVisibility() == View.VISIBLE);
        Finger.tap(prepare.findViewById(R.id.startLiveStreamButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(prepare).getNextStartedActivity();
        assertEquals(LiveStreamBroadcastActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("publish_url").contains("/app/ann?user_id=" + ann.id + "&stream_key="));

        LiveStreamBroadcastActivity live = Robolectric.buildActivity(LiveStreamBroadcastActivity.class, next).setup().get();
        BackendRule.idleUntil(() -> live.findViewById(R.id.liveStreamingContainer).getVisibility() == View.VISIBLE);
        Map<String, String>[] started = new Map[1];
        BackendRule.idleUntil(() -> !rule.backend.takePushes("fcm-bob").stream()
                .filter(m -> m.get("content").equals("LIVE_STREAM_STARTED")).peek(m -> started[0] = m).toList().isEmpty());
        assertEquals("ann", started[0].get("userName"));

        assertEquals("Message", ((TextView) live.findViewById(R.id.editText)).getHint().toString());
        ((TextView) live.findViewById(R.id.editText)).setText("hello all");
        Finger.tap(live.findViewById(R.id.sendButton));
        RecyclerView chat = live.findViewById(R.id.recyclerView);
        assertTrue(chatText(chat).contains("hello all"));
        BackendRule.idleUntil(() -> rows("stream_chat").size() == 1);

        // The share button (shown again once the input is empty) opens the share sheet; "copy link" copies the stream's link.
        Finger.tap(live.findViewById(R.id.shareButton));
        shadowOf(Looper.getMainLooper()).idle();
        app.share.ShareLiveBottomSheet share = (app.share.ShareLiveBottomSheet) live.getSupportFragmentManager().getFragments().get(0);
        Finger.tap(share.getDialog().findViewById(R.id.shareCopyLink));
        shadowOf(Looper.getMainLooper()).idle();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://live.example/live/ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(live.getSupportFragmentManager().getFragments().isEmpty());

        // bob opens the stream (as the story strip does), which tells ann.
        SignedIn.as(bob);
        Robolectric.buildActivity(LiveStreamActivity.class, watchIntent(ann)).setup();
        SignedIn.as(ann);
        rule.deliverPushes("fcm-ann");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) live.findViewById(R.id.viewCount)).getText().toString());
        assertTrue(chatText(chat).contains("bob " + live.getString(R.string.live_stream_join)));

        Finger.tap(live.findViewById(R.id.viewCountContainer));
        shadowOf(Looper.getMainLooper()).idle();
        LiveStreamViewerSheet sheet = (LiveStreamViewerSheet) live.getSupportFragmentManager().getFragments().get(0);
        RecyclerView viewers = sheet.getDialog().findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> viewers.getAdapter().getItemCount() == 1);
        assertTrue(chatText(viewers).contains("bob"));
        Finger.tap(viewers.getChildAt(0).findViewById(R.id.sayHiButton));
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-bob").stream()
                .anyMatch(m -> m.get("content").equals("LIVE_STREAM_SAY_HI") && m.get("userName").equals("bob")));

        live.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Finger.tap(confirm.findViewById(R.id.confirm));
        BackendRule.idleUntil(() -> rows("stream").get(0).get("status").equals(2));
        assertTrue(live.isFinishing());
        assertTrue(rule.backend.takePushes("fcm-bob").stream().anyMatch(m -> m.get("content").equals("LIVE_STREAM_FINISHED")));
    }

    /** live-1: a turn while the viewer list is open brings the broadcast back without the list. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void viewerListClosesOnATurn() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        PhoneCamera.install();
        LiveStreamPrepareActivity prepare = Robolectric.buildActivity(LiveStreamPrepareActivity.class,
                new Intent(context, LiveStreamPrepareActivity.class)).setup().get();
        View main = prepare.findViewById(R.id.mainContainer);
        BackendRule.idleUntil(() -> main.getVisibility() == View.VISIBLE);
        Finger.tap(prepare.findViewById(R.id.startLiveStreamButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ActivityController<LiveStreamBroadcastActivity> live = Robolectric.buildActivity(LiveStreamBroadcastActivity.class,
                shadowOf(prepare).getNextStartedActivity()).setup();
        BackendRule.idleUntil(() -> live.get().findViewById(R.id.liveStreamingContainer).getVisibility() == View.VISIBLE);
        SignedIn.as(bob);
        Robolectric.buildActivity(LiveStreamActivity.class, watchIntent(ann)).setup();
        SignedIn.as(ann);
        rule.deliverPushes("fcm-ann");
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(live.get().findViewById(R.id.viewCountContainer));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.get().getSupportFragmentManager().getFragments().get(0) instanceof LiveStreamViewerSheet);
        live.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** live-1, the operator's whitelist: a user not on it sees "not whitelisted" and no start button works. */
    @Test
    public void goLiveNotWhitelisted() {
        SignedIn.newUser(rule.backend, "ann");
        rule.backend.content("live_stream_whitelist").clear();
        rule.backend.content("live_stream_whitelist").add(Map.of("user_name", "cat"));
        LiveStreamPrepareActivity prepare = Robolectric.buildActivity(LiveStreamPrepareActivity.class,
                new Intent(context, LiveStreamPrepareActivity.class)).setup().get();
        View notListed = prepare.findViewById(R.id.notWhiteListContainer);
        BackendRule.idleUntil(() -> notListed.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, prepare.findViewById(R.id.mainContainer).getVisibility());
        assertTrue(rows("stream").isEmpty());
    }

    /**
     * live-2: bob opens ann's live stream from the story strip: he joins (ann is told) and sees the viewers; his chat
     * reaches ann and the other viewer; ann's chat and her hi reach him; leaving tells the stand-in.
     */
    @Test
    public void watchLiveStreamAndChat() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "pw", "fcm-ann");
        User cat = rule.backend.createUser("cat", "cat@mail.example", "pw", "fcm-cat");
        User bob = SignedIn.newUser(rule.backend, "bob");
        Object stream = rule.backend.live.add(new java.util.HashMap<>(Map.of("kind", "stream", "user_id", ann.id,
                "user_name", "ann", "status", 1))).get("id");
        rule.backend.live.add(Map.of("kind", "viewer", "stream_id", stream, "user_id", cat.id, "user_name", "cat",
                "display_picture", ""));

        org.robolectric.android.controller.ActivityController<LiveStreamActivity> controller =
                Robolectric.buildActivity(LiveStreamActivity.class, watchIntent(ann)).setup();
        LiveStreamActivity watch = controller.get();
        TextView count = watch.findViewById(R.id.viewCount);
        BackendRule.idleUntil(() -> count.getText().toString().equals("2"));
        assertEquals("bob", rule.backend.takePushes("fcm-ann").get(0).get("userName"));

        assertEquals("Message", ((TextView) watch.findViewById(R.id.editText)).getHint().toString());
        ((TextView) watch.findViewById(R.id.editText)).setText("hi ann");
        Finger.tap(watch.findViewById(R.id.sendButton));
        BackendRule.idleUntil(() -> rule.backend.takePushes("fcm-cat").stream().anyMatch(m -> "hi ann".equals(m.get("message"))));
        assertEquals(1, rows("stream_chat").size());

        rule.backend.push(bob, Map.of("content", "LIVE_STREAM_MESSAGE", "streamId", "ann", "userName", "ann",
                "message", "welcome bob", "messageType", "101"));
        rule.backend.push(bob, Map.of("content", "LIVE_STREAM_SAY_HI", "streamId", "ann", "userName", "bob"));
        rule.deliverPushes("fcm-bob");
        shadowOf(Looper.getMainLooper()).idle();
        // The chat lies over the stream, on the screen.
        assertTrue(testutil.MoneyViews.onScreen(watch, "welcome bob"));
        String shown = chatText(watch.findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("hi ann") && shown.contains("welcome bob") && shown.contains("ann said Hi to you"));

        // Sent to the background and back, the stream plays again.
        controller.pause().stop().start().resume();
        assertTrue(((com.google.android.exoplayer2.ui.StyledPlayerView) watch.findViewById(R.id.simple_player))
                .getPlayer().getPlayWhenReady());

        controller.pause().stop().destroy();
        BackendRule.idleUntil(() -> rows("viewer").size() == 1);
    }

    /** live-2: a stream that is not live (any more) shows "@ann live stream finished" and no input. */
    @Test
    public void watchFinishedStream() {
        User ann = rule.backend.createUser("ann", "ann@mail.example", "pw", "fcm-ann");
        SignedIn.newUser(rule.backend, "bob");
        LiveStreamActivity watch = Robolectric.buildActivity(LiveStreamActivity.class, watchIntent(ann)).setup().get();
        View finished = watch.findViewById(R.id.liveStreamFinished);
        BackendRule.idleUntil(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals("@ann " + watch.getString(R.string.live_stream_finished),
                ((TextView) watch.findViewById(R.id.liveStreamMessage)).getText().toString());
        assertTrue(!watch.findViewById(R.id.editText).isEnabled());
    }
}
