package com.daltetec.sestyc.Activities.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.util.AppPreferences;
import app.util.FeedJsonMapper;

import backend.Json;
import backend.Shapes;
import backend.User;

import com.daltetec.sestyc.Activities.LiveStream.LiveStreamActivity;
import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateStoryMessageService;
import com.daltetec.sestyc.Story.MyStoryActivity;
import com.daltetec.sestyc.Story.MyStoryDetailActivity;
import com.daltetec.sestyc.Story.MyStoryLoadingActivity;
import com.daltetec.sestyc.Story.ShareStoryActivity;
import com.daltetec.sestyc.Story.WatchStoryActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.QueuedWork;
import testutil.SignedIn;

/** The jobs of part stories (../shared/jobs/stories.md), from the story player and the screens it opens. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = QueuedWork.class)
public class StoriesJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * stories-1: a followed user's story, tapped in the home strip, plays and is reported viewed; back on the main
     * screen its ring shows it seen. The newer story (by id) comes first in the strip.
     */
    @Test
    public void watchStoriesFromTheHomeStrip() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User cara = rule.backend.createUser("cara", "cara@mail.example", "pw", "fcm-cara");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        ann.following.addAll(List.of(String.valueOf(bob.id), String.valueOf(cara.id)));
        story(cara);
        String storyId = story(bob);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(home).contains("bob"));
        View bobInStrip = stripRow(home, "bob");
        ViewGroup strip = (ViewGroup) bobInStrip.getParent();
        assertTrue(strip.indexOfChild(bobInStrip) < strip.indexOfChild(stripRow(home, "cara")));
        assertEquals(View.VISIBLE, bobInStrip.findViewById(R.id.indicator).getVisibility());
        Finger.tap(bobInStrip.findViewById(R.id.displayPicture));

        Intent open = shadowOf(home).getNextStartedActivity();
        StoryPlayerActivity player = Robolectric.buildActivity(StoryPlayerActivity.class, open).setup().get();
        View page = page(player, 1);
        assertEquals("bob", text(page, R.id.displayName));
        // The main screen queues work of its own; the view is queued once the picture has come.
        BackendRule.idleUntil(() -> QueuedWork.run() >= 0 && !rule.backend.storyViews.all().isEmpty());
        assertEquals(String.valueOf(ann.id), rule.backend.storyViews.all().get(0).get("user_id"));
        assertEquals(storyId, rule.backend.storyViews.all().get(0).get("story_id"));
        // The picture fills the page (no video view on a picture story).
        assertEquals(page.getHeight(), page.findViewById(R.id.imageView).getHeight());

        Finger.tap(page.findViewById(R.id.displayName));
        Intent profile = shadowOf(player).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));

        Finger.tap(page.findViewById(R.id.closeButton));
        assertTrue(player.isFinishing());
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, stripRow(home, "bob").findViewById(R.id.indicator).getVisibility());
    }

    /** stories-2: the heart likes the story once; the like and the view queued before it both reach the stand-in. */
    @Test
    public void likeAStory() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String storyId = story(bob);

        View page = page(openFromStrip(entry(bob)).get(), 1);
        BackendRule.idleUntil(() -> QueuedWork.count() == 1);
        View heart = page.findViewById(R.id.likeIcon);
        Finger.tap(heart);
        // The heart comes back (red) once the like animation has played.
        BackendRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return heart.isShown();
        });
        Finger.tap(heart);
        assertTrue(AppPreferences.sharedPreferences(app).getBoolean("story_liked_" + storyId, false));
        assertEquals(2, QueuedWork.run());
        BackendRule.idleUntil(() -> rule.backend.storyLikes.all().size() == 1 && rule.backend.storyViews.all().size() == 1);
        assertEquals("storyLike", rule.backend.takePushes("fcm-bob").get(0).get("content"));
    }

    /** stories-3: a reply goes to the story and, as two private messages, to the owner's chat; an empty one is not sent. */
    @Test
    public void replyToAStory() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        story(bob);
        StoryPlayerActivity player = openFromStrip(entry(bob)).get();
        Fragment page = fragment(player, 1);
        BackendRule.idleUntil(() -> QueuedWork.run() > 0);

        Finger.tap(page.getView().findViewById(R.id.commentStoryButton));
        Dialog sheet = sheet(page);
        Finger.tap(sheet.findViewById(R.id.sendButton));
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.editText)).setText("nice one");
        Finger.tap(sheet.findViewById(R.id.sendButton));

        assertEquals("Comment sent", toast());
        Intent chat = shadowOf(player).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("user_id"));
        Intent storyMessage = shadowOf(player).getNextStartedService(), text = shadowOf(player).getNextStartedService();
        assertEquals(SendPrivateStoryMessageService.class.getName(), storyMessage.getComponent().getClassName());
        assertEquals(SendPrivateMessageService.class.getName(), text.getComponent().getClassName());
        assertEquals("nice one", text.getStringExtra("textMessage"));
        Robolectric.buildIntentService(SendPrivateStoryMessageService.class, storyMessage).create().handleIntent();
        Robolectric.buildIntentService(SendPrivateMessageService.class, text).create().handleIntent();
        assertEquals(1, QueuedWork.run());
        BackendRule.idleUntil(() -> rule.backend.storyReplies.all().size() == 1 && rule.backend.messages.all().size() == 2);
        assertEquals("nice one", Shapes.decode((String) rule.backend.storyReplies.all().get(0).get("comment")));
        Set<String> toBob = new HashSet<>();
        for (Map<String, String> push : rule.backend.takePushes("fcm-bob")) toBob.add(push.get("content"));
        assertEquals(Set.of("privateStoryMessage", "privateMessage"), toBob);
    }

    /** stories-3: a turn while the comment sheet is open brings the player back without the sheet. */
    @Test
    public void commentSheetClosesOnATurn() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        story(bob);
        ActivityController<StoryPlayerActivity> player = openFromStrip(entry(bob));
        Finger.tap(page(player.get(), 1).findViewById(R.id.commentStoryButton));
        sheet(fragment(player.get(), 1));
        player.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment(player.get(), 1).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.story.dialog.CommentDialog));
    }

    /** stories-4: the send icon of another's story opens the chat picker for that story. */
    @Test
    public void sendAStoryIntoAChat() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String storyId = story(bob);
        StoryPlayerActivity player = openFromStrip(entry(bob)).get();

        Finger.tap(page(player, 1).findViewById(R.id.sendIcon));
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(SelectChatActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(103, pick.getIntExtra("content", 0));
        assertEquals(storyId, pick.getStringExtra("story_id"));
    }

    /** stories-5: own stories show their view count; the viewer sheet lists the viewers, searches them, or says none. */
    @Test
    public void seeWhoViewedOwnStories() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        story(ann);
        rule.backend.storyViews.add(Json.obj("story_id", story(ann), "user_id", String.valueOf(bob.id)));
        StoryPlayerActivity player = openFromStrip(entry(ann)).get();
        Fragment page = fragment(player, 1);

        assertEquals("0 Views", text(page.getView(), R.id.storyViewTitle));
        // The picture fills the page; the next zone lies over it.
        assertEquals(page.getView().getHeight(), page.getView().findViewById(R.id.imageView).getHeight());
        Finger.reach(page.getView().findViewById(R.id.nextButton));
        Finger.tap(page.getView().findViewById(R.id.openStoryViewButton));
        Dialog sheet = sheet(page);
        assertEquals("No story view", text(sheet.findViewById(R.id.storyViewsStatus)));
        Finger.tap(sheet.findViewById(R.id.closeButton));

        tap(page.getView().findViewById(R.id.nextButton));
        assertEquals("1 Views", text(page.getView(), R.id.storyViewTitle));
        Finger.tap(page.getView().findViewById(R.id.openStoryViewButton));
        sheet = sheet(page);
        RecyclerView viewers = sheet.findViewById(R.id.recyclerView);
        View bobRow = viewers.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bob", text(bobRow, R.id.display_name));
        Finger.tap(bobRow.findViewById(R.id.display_name));
        assertEquals(String.valueOf(bob.id), shadowOf(player).getNextStartedActivity().getStringExtra("user_id"));
        ((EditText) sheet.findViewById(R.id.searchInput)).setText("zed");
        assertEquals("Story views search not found \"zed\"", text(sheet.findViewById(R.id.storyViewsStatus)));
    }

    /** stories-5: turning the phone while the viewer sheet is open rebuilds the player and the sheet. */
    @Test
    public void viewerSheetOutlivesATurn() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        story(ann);
        ActivityController<StoryPlayerActivity> player = openFromStrip(entry(ann));
        Finger.tap(page(player.get(), 1).findViewById(R.id.openStoryViewButton));
        sheet(fragment(player.get(), 1));
        player.recreate();
        assertTrue(fragment(player.get(), 1).getChildFragmentManager().getFragments().get(0) instanceof app.story.dialog.StoryViewsDialog);
    }

    /** stories-6: deleting an own story removes it and closes the player; one gone from the server is not deleted. */
    @Test
    public void deleteAnOwnStory() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String gone = story(ann), kept = story(ann);
        StoryPlayerActivity player = openFromStrip(entry(ann)).get();
        rule.backend.stories.remove(gone);
        Fragment page = fragment(player, 1);

        Finger.tap(page.getView().findViewById(R.id.deleteButton));
        Finger.tap(sheet(page).findViewById(R.id.deleteButton));
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Story not deleted", toast());
        assertFalse(player.isFinishing());

        tap(page.getView().findViewById(R.id.nextButton));
        Finger.tap(page.getView().findViewById(R.id.deleteButton));
        Finger.tap(sheet(page).findViewById(R.id.deleteButton));
        BackendRule.idleUntil(player::isFinishing);
        assertEquals("Story deleted", toast());
        assertTrue(rule.backend.stories.all().isEmpty());
        ArrayList<StoryData> back = (ArrayList<StoryData>) shadowOf(player).getResultIntent().getSerializableExtra("story_data_list");
        assertEquals(1, back.get(1).getStoryList().size());
        assertEquals(gone, back.get(1).getStoryList().get(0).getStoryId());
    }

    /** stories-7: the insight lists who liked, replied to and viewed the story; a story gone closes the loading screen. */
    @Test
    public void seeAStorysInsight() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String storyId = story(ann), bobId = String.valueOf(bob.id);
        rule.backend.storyViews.add(Json.obj("story_id", storyId, "user_id", bobId));
        rule.backend.storyLikes.add(Json.obj("story_id", storyId, "user_id", bobId));
        rule.backend.storyReplies.add(Json.obj("story_id", storyId, "user_id", bobId, "comment", "Z3JlYXQ="));
        StoryPlayerActivity player = openFromStrip(entry(ann)).get();

        Finger.tap(page(player, 1).findViewById(R.id.insightButton));
        Intent loadingIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(storyId, loadingIntent.getStringExtra("story_id"));
        StoryInsightLoadingActivity loading = Robolectric.buildActivity(StoryInsightLoadingActivity.class, loadingIntent).setup().get();
        BackendRule.idleUntil(loading::isFinishing);
        StoryInsightActivity insight = Robolectric.buildActivity(StoryInsightActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        TabLayout tabs = insight.findViewById(R.id.tabLayout);
        assertEquals("1 Like text", tabs.getTabAt(0).getText().toString());
        assertEquals("1 Comment text", tabs.getTabAt(1).getText().toString());
        assertEquals("1 View text", tabs.getTabAt(2).getText().toString());
        ViewPager pager = insight.findViewById(R.id.viewPager);
        assertEquals("bob", text(row(pager, 0), R.id.displayName));
        pager.setCurrentItem(1);
        assertEquals("great", text(row(pager, 1), R.id.storyRepliedText));

        rule.backend.stories.remove(storyId);
        loading = Robolectric.buildActivity(StoryInsightLoadingActivity.class, loadingIntent).setup().get();
        BackendRule.idleUntil(loading::isFinishing);
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    /** stories-8: a story shared in a chat plays on its own; the archive opens own stories at the tapped one. */
    @Test
    public void openAStoryFromAChatOrTheArchive() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        story(bob);
        story(ann);
        rule.backend.storyViews.add(Json.obj("story_id", story(ann), "user_id", String.valueOf(bob.id)));

        ArrayList<StoryData> shared = new ArrayList<>(List.of(entry(bob)));
        StoryPlayerActivity player = Robolectric.buildActivity(StoryPlayerActivity.class,
                StoryPlayerActivity.createIntent(app, shared, true, 0, 0)).setup().get();
        assertEquals("bob", text(page(player, 0), R.id.displayName));
        BackendRule.idleUntil(() -> QueuedWork.run() > 0);
        BackendRule.idleUntil(() -> rule.backend.storyViews.all().size() == 2);

        ArrayList<StoryData> archive = new ArrayList<>(List.of(entry(ann)));
        player = Robolectric.buildActivity(StoryPlayerActivity.class,
                StoryPlayerActivity.createIntent(app, archive, false, 0, 1)).setup().get();
        assertEquals("1 Views", text(page(player, 0), R.id.storyViewTitle));

        // Ann sends bob's story into her chat with him (stories-4: the send icon, a friend, Send); she, its sender, opens
        // it from the chat row.
        ann.following.add(String.valueOf(bob.id));
        StoryPlayerActivity bobs = openFromStrip(entry(bob)).get();
        Finger.tap(page(bobs, 1).findViewById(R.id.sendIcon));
        SelectChatActivity select = Robolectric.buildActivity(SelectChatActivity.class,
                shadowOf(bobs).getNextStartedActivity()).setup().get();
        ViewPager tabs = select.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1, false); // swiped to the Friends tab
        BackendRule.idleUntil(() -> rowShowing(tabs, "bob") != null);
        Finger.tap(rowShowing(tabs, "bob"));
        BackendRule.idleUntil(() -> sheetView(select, R.id.positiveButton) != null);
        Finger.tap(sheetView(select, R.id.positiveButton));
        Intent chatIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), chatIntent.getComponent().getClassName());
        Intent storyMessage = shadowOf(select).getNextStartedService();
        assertEquals(SendPrivateStoryMessageService.class.getName(), storyMessage.getComponent().getClassName());
        Robolectric.buildIntentService(SendPrivateStoryMessageService.class, storyMessage).create().handleIntent();
        BackendRule.idleUntil(() -> rule.backend.messages.all().size() == 1);
        ChatRoomActivityPrivate chat = Robolectric.buildActivity(ChatRoomActivityPrivate.class, chatIntent).setup().get();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> shownStoryPicture(rows) != null);
        Finger.tap(shownStoryPicture(rows));
        Intent fromChat = shadowOf(chat).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), fromChat.getComponent().getClassName());
        ArrayList<StoryData> opened = (ArrayList<StoryData>) fromChat.getSerializableExtra("story_data_list");
        assertEquals(shared.get(0).getStoryList().get(0).getStoryId(), opened.get(0).getStoryList().get(0).getStoryId());
    }

    /** The list row (of a list inside root) that shows text, or null. */
    private static View rowShowing(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = rowShowing(((ViewGroup) root).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** The view with that id in the sheet (a dialog fragment) the screen shows, or null. */
    private static View sheetView(androidx.fragment.app.FragmentActivity screen, int id) {
        List<Fragment> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing() && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                return ((DialogFragment) f).getDialog().findViewById(id);
            }
        }
        return null;
    }

    /** The story picture shown in a chat's rows (a story message whose story has come), or null. */
    private static View shownStoryPicture(RecyclerView rows) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View picture = rows.getChildAt(i).findViewById(R.id.storyPicture);
            if (picture != null && picture.isShown()) return picture;
        }
        return null;
    }

    /** stories-9: a followed user's live stream shows in the home strip; its page opens the stream, and its name the
     *  streamer's profile. */
    @Test
    public void watchALiveStreamFromTheStrip() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        bob.displayName = "Bob B";
        bob.verification = 1;
        ann.following.add(String.valueOf(bob.id));
        rule.backend.live.add(Json.obj("kind", "stream", "user_id", bob.id, "user_name", "bob", "status", 1));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(home).contains("Bob B"));
        Finger.tap(stripRow(home, "Bob B").findViewById(R.id.displayPicture));
        StoryPlayerActivity player = Robolectric.buildActivity(StoryPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View page = page(player, 1);

        assertEquals("Bob B is Live Streaming, let see what is happening", text(page, R.id.liveStreamMessage));
        Finger.tap(page.findViewById(R.id.startLiveStreamButton));
        Intent watch = shadowOf(player).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("bob", watch.getStringExtra("USER_NAME"));
        assertTrue(watch.getBooleanExtra("IS_VERIFIED", false));
        Finger.tap(page.findViewById(R.id.displayName));
        assertEquals(String.valueOf(bob.id), shadowOf(player).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** The player's rules around the camera page: back from the first story closes it, page 0 opens the camera. */
    @Test
    public void playerClosesOrOpensTheCameraBeforeTheFirstStory() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        story(bob);
        StoryPlayerActivity player = openFromStrip(entry(bob)).get();
        tap(page(player, 1).findViewById(R.id.beforeButton));
        assertTrue(player.isFinishing());

        player = openFromStrip(entry(bob)).get();
        ((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(0);
        Intent camera = shadowOf(player).getNextStartedActivity();
        assertEquals(SestycCustomCamera.class.getName(), camera.getComponent().getClassName());
        assertEquals(3, camera.getIntExtra("task", 0));
        assertTrue(player.isFinishing());
    }

    /**
     * stories-10: an in-house ad joins the strip's stories; shown, it is counted viewed once; its title opens the
     * advertiser's profile, its button the advertiser's link, and back it leaves the main screen's pool.
     */
    @Test
    public void seeAndOpenStoryAds() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User acme = rule.backend.createUser("acme", "acme@mail.example", "pw", null);
        for (String name : new String[] {"bob", "cat"}) {
            User u = rule.backend.createUser(name, name + "@mail.example", "pw", null);
            ann.following.add(String.valueOf(u.id));
            story(u);
        }
        String picture = "https://storage.example/content-file/" + image();
        rule.backend.content("ads").add(Json.obj("ad_type", "101", "ad_id", "ad1", "advertiser_name", "Acme",
                "advertiser_picture", "", "advertiser_url", "acme.example", "ad_image_url", picture,
                "ad_image_url_compressed", picture, "ad_description", Json.obj("eng", "Fresh bread"),
                "call_to_action", Json.obj("eng", "Order"), "call_to_action_url", "acme.example/order",
                "has_woilo_account", 1, "woilo_user_id", String.valueOf(acme.id), "woilo_user_name", "acme",
                "woilo_verified", 0));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(home).contains("cat"));
        Finger.tap(stripRow(home, "bob").findViewById(R.id.displayPicture));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(1, ((ArrayList<?>) open.getSerializableExtra("story_ad_list")).size());
        StoryPlayerActivity player = Robolectric.buildActivity(StoryPlayerActivity.class, open).setup().get();

        int after = open.getIntExtra("start_position", 0) + 1;
        ((ViewPager) player.findViewById(R.id.viewPager)).setCurrentItem(after, false); // swiped to
        shadowOf(Looper.getMainLooper()).idle();
        View ad = page(player, after);
        assertEquals("Acme", text(ad, R.id.displayName));
        BackendRule.idleUntil(() -> Shapes.num(rule.backend.content("ads").all().get(0).get("views"), 0) == 1);
        Finger.tap(ad.findViewById(R.id.displayName));
        Intent profile = shadowOf(player).getNextStartedActivity();
        assertEquals(OtherProfileByIdActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(acme.id), profile.getStringExtra("user_id"));
        Finger.tap(ad.findViewById(R.id.callToActionButton));
        assertEquals("http://acme.example/order", shadowOf(player).getNextStartedActivity().getDataString());

        Finger.tap(ad.findViewById(R.id.closeButton));
        assertEquals(List.of("ad1"), shadowOf(player).getResultIntent().getSerializableExtra("story_ad_viewed"));
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        Finger.tap(stripRow(home, "bob").findViewById(R.id.displayPicture));
        assertTrue(((ArrayList<?>) shadowOf(home).getNextStartedActivity().getSerializableExtra("story_ad_list")).isEmpty());
    }

    /**
     * stories-11 (nothing starts these screens: opened as a caller would): own stories by month, one story's detail
     * and its player; the loading screen opens the same detail by story id.
     */
    @Test
    public void browseOwnStoriesByMonth() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String today = story(ann);
        Shapes.storyRow(rule.backend, story(ann)).put("time", System.currentTimeMillis() / 1000 - 60 * 24 * 3600);
        rule.backend.storyLikes.add(Json.obj("story_id", today, "user_id", String.valueOf(bob.id)));
        // A detail opened before any lists were saved goes back instead of failing.
        assertTrue(Robolectric.buildActivity(MyStoryDetailActivity.class, new Intent(app, MyStoryDetailActivity.class)
                .putExtra("story_id", today)).setup().get().isFinishing());

        MyStoryActivity list = Robolectric.buildActivity(MyStoryActivity.class, new Intent(app, MyStoryActivity.class)).setup().get();
        RecyclerView groups = list.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> groups.getAdapter().getItemCount() == 2);
        View todayGroup = laidOut(groups).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Today", text(todayGroup, R.id.header));
        Finger.tap(laidOut(todayGroup.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.imageView));

        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(today, detailIntent.getStringExtra("story_id"));
        MyStoryDetailActivity detail = Robolectric.buildActivity(MyStoryDetailActivity.class, detailIntent).setup().get();
        assertEquals("Like text (1)", ((TabLayout) detail.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        assertEquals("@bob", text(row(detail.findViewById(R.id.viewPager), 0), R.id.displayUsername));
        Finger.tap(detail.findViewById(R.id.imageView));
        WatchStoryActivity watch = Robolectric.buildActivity(WatchStoryActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ViewPager pages = watch.findViewById(R.id.exploreViewPager);
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 0)).getView();
        assertEquals("ann", text(page, R.id.displayName));

        MyStoryLoadingActivity loading = Robolectric.buildActivity(MyStoryLoadingActivity.class,
                new Intent(app, MyStoryLoadingActivity.class).putExtra("story_id", today)).setup().get();
        BackendRule.idleUntil(loading::isFinishing);
        Intent again = shadowOf(loading).getNextStartedActivity();
        assertEquals(MyStoryDetailActivity.class.getName(), again.getComponent().getClassName());
        detail = Robolectric.buildActivity(MyStoryDetailActivity.class, again).setup().get();
        assertEquals("@bob", text(row(detail.findViewById(R.id.viewPager), 0), R.id.displayUsername));
    }

    /**
     * stories-12 (nothing starts ShareStoryActivity: opened as a caller would): a story still there may be shared (the
     * chat, friend and group tabs show), one gone may not.
     */
    @Test
    public void shareAStoryFromTheOlderScreen() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        String storyId = story(ann);
        ShareStoryActivity share = Robolectric.buildActivity(ShareStoryActivity.class,
                new Intent(app, ShareStoryActivity.class).putExtra("story_id", storyId)).setup().get();
        BackendRule.idleUntil(() -> share.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(3, ((TabLayout) share.findViewById(R.id.tab_layout)).getTabCount());

        rule.backend.stories.remove(storyId);
        ShareStoryActivity gone = Robolectric.buildActivity(ShareStoryActivity.class,
                new Intent(app, ShareStoryActivity.class).putExtra("story_id", storyId)).setup().get();
        BackendRule.idleUntil(() -> gone.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, ((TabLayout) gone.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(gone.getString(R.string.story_cannot_share), text(Finger.reach(gone.findViewById(R.id.cannotShareStory))));
    }

    // ---- helpers ----

    /** A story of owner's, with its image served; returns its id as the app reads it. */
    private String story(User owner) {
        Map<String, Object> row = rule.backend.stories.add(Json.obj("user_id", String.valueOf(owner.id),
                "story_image", image(), "story_video", "", "story_type", "image_story"));
        return Shapes.storyId(row.get("id"));
    }

    /** The name of a new image served under content-file/. */
    private String image() {
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return rule.backend.media.store("content", ".png", out.toByteArray());
    }

    /** The owner's entry of the home strip, parsed as HomeFragment parses the stand-in's story_data[]. */
    private StoryData entry(User owner) throws Exception {
        Map<String, Object> m = Shapes.user(rule.backend, owner, null);
        List<Object> stories = new ArrayList<>();
        for (Map<String, Object> row : rule.backend.stories.where("user_id", owner.id)) stories.add(Shapes.story(rule.backend, row));
        m.put("stories", stories);
        return new FeedJsonMapper(app).parseStoryData(app, new JSONObject(Json.write(m)));
    }

    /** The player as MainActivity.openStories opens it after a tap on the strip: the blank entry first, camera on. */
    private ActivityController<StoryPlayerActivity> openFromStrip(StoryData... entries) {
        ArrayList<StoryData> list = new ArrayList<>();
        list.add(new StoryData());
        for (StoryData e : entries) list.add(e);
        Intent intent = StoryPlayerActivity.createIntentWithAds(app, list, true, 1, new ArrayList<StoryAd>(), 0);
        return Robolectric.buildActivity(StoryPlayerActivity.class, intent).setup();
    }

    /** The row of the home story strip that shows name. */
    private static View stripRow(MainActivity home, String name) {
        RecyclerView strip = laidOut(home.findViewById(R.id.storyRecyclerView));
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView shown = strip.getChildAt(i).findViewById(R.id.displayName);
            if (shown != null && name.contentEquals(shown.getText())) return strip.getChildAt(i);
        }
        throw new AssertionError(name + " not in the story strip");
    }

    /** The fragment of the pager's page at position. */
    private static Fragment fragment(StoryPlayerActivity player, int position) {
        ViewPager pager = player.findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static View page(StoryPlayerActivity player, int position) {
        return fragment(player, position).getView();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** A short tap, as the story pages read it from their touch listeners. */
    private static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The bottom sheet a story page has open. */
    private static Dialog sheet(Fragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> open = page.getChildFragmentManager().getFragments();
        return ((DialogFragment) open.get(open.size() - 1)).getDialog();
    }

    /** The list after the screen's layout pass. */
    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The first list row of an insight tab. */
    private static View row(ViewPager pager, int tab) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
