package com.daltetec.sestyc.Activities.Story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.story2.StoryFragment;
import app.util.AppPreferences;
import app.util.FeedJsonMapper;

import backend.Json;
import backend.Shapes;
import backend.User;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.Objects.StoryAd;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.messaging.SendPrivateMessageService;
import com.daltetec.sestyc.Services.messaging.SendPrivateStoryMessageService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import testutil.QueuedWork;
import testutil.SignedIn;

/** The jobs of part stories (../shared/jobs/stories.md), from the story player and the screens it opens. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = QueuedWork.class)
public class StoriesJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /** stories-1: a followed user's story from the home strip plays, is reported viewed, goes back viewed. */
    @Test
    public void watchStoriesFromTheHomeStrip() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        ann.following.add(String.valueOf(bob.id));
        String storyId = story(bob);

        StoryPlayerActivity player = openFromStrip(entry(bob)).get();
        View page = page(player, 1);
        assertEquals("bob", ((TextView) page.findViewById(R.id.displayName)).getText().toString());
        BackendRule.idleUntil(() -> QueuedWork.run() > 0 || !rule.backend.storyViews.all().isEmpty());
        BackendRule.idleUntil(() -> !rule.backend.storyViews.all().isEmpty());
        assertEquals(String.valueOf(ann.id), rule.backend.storyViews.all().get(0).get("user_id"));
        assertEquals(storyId, rule.backend.storyViews.all().get(0).get("story_id"));

        page.findViewById(R.id.displayName).performClick();
        Intent profile = shadowOf(player).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));

        page.findViewById(R.id.closeButton).performClick();
        assertTrue(player.isFinishing());
        ArrayList<StoryData> back = (ArrayList<StoryData>) shadowOf(player).getResultIntent().getSerializableExtra("story_data_list");
        assertTrue(back.get(1).getStoryList().get(0).isViewed());
    }


    /** stories-2: the heart likes the story once; the like and the view queued before it both reach the stand-in. */
    @Test
    public void likeAStory() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String storyId = story(bob);

        View page = page(openFromStrip(entry(bob)).get(), 1);
        BackendRule.idleUntil(() -> QueuedWork.count() == 1);
        page.findViewById(R.id.likeIcon).performClick();
        page.findViewById(R.id.likeIcon).performClick();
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

        page.getView().findViewById(R.id.commentStoryButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog sheet = ((DialogFragment) page.getChildFragmentManager().getFragments().get(0)).getDialog();
        sheet.findViewById(R.id.sendButton).performClick();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.editText)).setText("nice one");
        sheet.findViewById(R.id.sendButton).performClick();

        assertEquals("Comment sent", toast());
        Intent chat = shadowOf(player).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("user_id"));
        Intent storyMessage = shadowOf(player).getNextStartedService(), text = shadowOf(player).getNextStartedService();
        assertEquals(SendPrivateStoryMessageService.class.getName(), storyMessage.getComponent().getClassName());
        assertEquals(SendPrivateMessageService.class.getName(), text.getComponent().getClassName());
        assertEquals("nice one", text.getStringExtra("textMessage"));
        assertEquals(1, QueuedWork.run());
        BackendRule.idleUntil(() -> rule.backend.storyReplies.all().size() == 1);
        assertEquals("nice one", Shapes.decode((String) rule.backend.storyReplies.all().get(0).get("comment")));
    }

    /** stories-4: the send icon of another's story opens the chat picker for that story. */
    @Test
    public void sendAStoryIntoAChat() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "pw", "fcm-bob");
        String storyId = story(bob);
        StoryPlayerActivity player = openFromStrip(entry(bob)).get();

        page(player, 1).findViewById(R.id.sendIcon).performClick();
        Intent pick = shadowOf(player).getNextStartedActivity();
        assertEquals(SelectChatActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(103, pick.getIntExtra("content", 0));
        assertEquals(storyId, pick.getStringExtra("story_id"));
    }

    // ---- helpers ----

    /** A story of owner's, with its image served; returns its id. */
    private String story(User owner) {
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        String name = rule.backend.media.store("content", ".png", out.toByteArray());
        Map<String, Object> row = rule.backend.stories.add(Json.obj("user_id", String.valueOf(owner.id),
                "story_image", name, "story_video", "", "story_type", "image_story"));
        return String.valueOf(row.get("id"));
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

    /** The fragment of the pager's page at position. */
    private static Fragment fragment(StoryPlayerActivity player, int position) {
        ViewPager pager = player.findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static View page(StoryPlayerActivity player, int position) {
        return fragment(player, position).getView();
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }
}
