package com.daltetec.sestyc.Activities.NotificationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.MoneyViews.find;
import static testutil.MoneyViews.latestToast;
import static testutil.MoneyViews.nextForResult;
import static testutil.MoneyViews.nextStarted;
import static testutil.MoneyViews.texts;
import static testutil.MoneyViews.waitForText;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.JobIntentService;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.Base64Utils;
import app.util.InboxCounter;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.Activities.Story.StoryPlayerActivity;
import com.daltetec.sestyc.Objects.InboxMoment;
import com.daltetec.sestyc.Objects.InboxProfile;
import com.daltetec.sestyc.Objects.InboxStory;
import com.daltetec.sestyc.Objects.StoryData;
import com.daltetec.sestyc.Objects.StoryList;
import com.daltetec.sestyc.R;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;

import com.daltetec.sestyc.Activities.Main.FeedJobsTest;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part notifications: the inbox (activity tab), run as a signed-in user against the stand-in. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = NotificationsJobsTest.JobWork.class)
public class NotificationsJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** notifications-1: others' like and comment on the user's post show as rows; the message opens the post, the name
     *  the profile. */
    @Test
    public void activityTabShowsLikesAndComments() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        User cat = rule.backend.createUser("cat", "cat@mail.example", "x", null);
        Map<String, Object> post = rule.backend.posts.add(Json.obj("user_id", String.valueOf(ann.id), "type", 101,
                "post_picture", "sea.jpg", "post_description", Base64Utils.encodeBase64("Sea")));
        String postId = String.valueOf(post.get("id"));
        rule.backend.likes.add(Json.obj("user_id", String.valueOf(bob.id), "post_id", postId));
        rule.backend.comments.add(Json.obj("post_id", postId, "user_id", String.valueOf(cat.id),
                "comment", Base64Utils.encodeBase64("Nice shot"), "comment_type", 101));

        Activity inbox = open();
        waitForText(inbox, "Commented : Nice shot");
        // The rows show without the error state's reload button.
        View tab = (View) inbox.findViewById(R.id.likesCommentRecyclerView).getParent().getParent();
        assertFalse(tab.findViewById(R.id.reloadButton).isShown());
        assertTrue(texts(inbox).contains("Liked your post"));
        tap(inbox, "Liked your post");
        assertNotNull(nextStarted(inbox, PostDetailActivity.class));
        tap(inbox, "bob");
        assertEquals(String.valueOf(bob.id), nextStarted(inbox, OtherProfileActivity.class).getStringExtra("user_id"));
    }

    /** notifications-1: with nothing on the user's posts the tab shows its blank state. */
    @Test
    public void activityTabEmptyShowsBlankState() {
        SignedIn.newUser(rule.backend, "ann");
        Activity inbox = open();
        waitForText(inbox, RuntimeEnvironment.getApplication().getString(R.string.no_notification_activity));
    }

    /** notifications-2: a new follower shows on the follower tab; "Follow back" follows them, a second tap unfollows;
     *  the name opens their profile. */
    @Test
    public void followerTabFollowBackThenUnfollow() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = newFollower(ann, "bob");
        Activity inbox = open();
        tap(inbox, inbox.getString(R.string.notification_tab_follower));
        waitForText(inbox, inbox.getString(R.string.is_now_your_follower));
        assertTrue(texts(inbox).contains("bob"));
        tap(inbox, inbox.getString(R.string.follow_back));
        BackendRule.idleUntil(() -> ann.following.contains(String.valueOf(bob.id)));
        waitForText(inbox, inbox.getString(R.string.followed));
        assertEquals("following", AppPreferences.sharedPreferences(inbox).getString("following" + bob.id, ""));
        tap(inbox, inbox.getString(R.string.followed));
        BackendRule.idleUntil(() -> !ann.following.contains(String.valueOf(bob.id)));
        waitForText(inbox, inbox.getString(R.string.follow_back));
        assertEquals("", AppPreferences.sharedPreferences(inbox).getString("following" + bob.id, "x"));
        tap(inbox, "bob");
        assertEquals(String.valueOf(bob.id), nextStarted(inbox, OtherProfileActivity.class).getStringExtra("user_id"));
    }

    /** notifications-2: a follower who has since blocked the user can't be followed back: the failure toast names them. */
    @Test
    public void followBackRefusedShowsToast() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = newFollower(ann, "bob");
        rule.backend.blocks.add(Json.obj("user_id", String.valueOf(bob.id), "other_user_id", String.valueOf(ann.id)));
        Activity inbox = open();
        tap(inbox, inbox.getString(R.string.notification_tab_follower));
        waitForText(inbox, inbox.getString(R.string.follow_back));
        tap(inbox, inbox.getString(R.string.follow_back));
        String failed = inbox.getString(R.string.failed_to_follow) + " bob";
        BackendRule.idleUntil(() -> failed.equals(latestToast()));
        assertFalse(ann.following.contains(String.valueOf(bob.id)));
    }

    /** notifications-3: the follower tab's request row opens the requests; confirm makes a follower, delete drops the
     *  other; back updates the tab's request count, or removes the row when none are left. */
    @Test
    public void confirmOrDeleteFollowRequests() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        ann.privateAccount = true;
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User cat = rule.backend.createUser("cat", "cat@mail.example", "x", "fcm-cat");
        for (User u : new User[] {bob, cat})
            rule.backend.followRequests.add(Json.obj("user_id", String.valueOf(u.id), "other_user_id", String.valueOf(ann.id)));
        Activity inbox = open();
        tap(inbox, inbox.getString(R.string.notification_tab_follower));
        ShadowActivity.IntentForResult started = openRequests(inbox, "2");
        Activity requests = Robolectric.buildActivity(FollowRequestsActivity.class, started.intent).setup().get();
        waitForText(requests, "cat");
        tap(requests, "Confirm");
        runQueuedWork();
        BackendRule.idleUntil(() -> bob.following.contains(String.valueOf(ann.id)));
        assertFalse(texts(requests).contains("bob"));
        back(inbox, started, requests);
        assertTrue(texts(inbox).contains("1"));

        started = openRequests(inbox, "1");
        Activity again = Robolectric.buildActivity(FollowRequestsActivity.class, started.intent).setup().get();
        waitForText(again, "cat");
        again.getWindow().getDecorView().requestLayout();
        Finger.tap(again.findViewById(R.id.delete_button));
        runQueuedWork();
        BackendRule.idleUntil(() -> rule.backend.followRequests.all().isEmpty());
        assertFalse(cat.following.contains(String.valueOf(ann.id)));
        back(inbox, started, again);
        assertNull(find(inbox.getWindow().getDecorView(), "1"));
    }

    /** notifications-4: a received gift shows on the gift tab; "open" shows its message; the gift badge is cleared. */
    @Test
    public void giftTabOpensAGift() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        rule.backend.gifts.add(Json.obj("sender_id", String.valueOf(bob.id), "owner_id", String.valueOf(ann.id),
                "gift_id", "1", "gift_message", Base64Utils.encodeBase64("For you"), "read_status", 0));
        new InboxCounter(RuntimeEnvironment.getApplication()).addGiftInbox();
        Activity inbox = open();
        tap(inbox, inbox.getString(R.string.notification_tab_gift));
        waitForText(inbox, inbox.getString(R.string.open_gift));
        BackendRule.idleUntil(() -> new InboxCounter(inbox).getTotalCount() == 0);
        tap(inbox, inbox.getString(R.string.open_gift));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("For you"));
        assertEquals(0.5f, inbox.findViewById(R.id.open_gift).getAlpha(), 0f);
        tap(inbox, "bob");
        assertEquals(String.valueOf(bob.id), nextStarted(inbox, OtherProfileActivity.class).getStringExtra("user_id"));
    }

    /** notifications-13: the stored notification lists (nothing opens these screens or stores their lists) show what
     *  their callers would store; a tapped or held story tile opens the player. */
    @Test
    public void storedNotificationListsShow() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        InboxMoment like = new InboxMoment();
        like.setContentType("postLike");
        like.setUserId("7");
        like.setDisplayName("bob");
        like.setDisplayPicture("");
        like.setPictureFrame("");
        like.setPostPicture("");
        like.setPostId("1");
        store("inbox_moment_transport.txt", like);
        waitForText(screen(LikeCommentNotificationActivity.class), "Liked your post");

        InboxProfile follower = new InboxProfile();
        follower.setContentType("newFollower");
        follower.setUserId("7");
        follower.setDisplayName("bob");
        follower.setDisplayPicture("");
        follower.setPictureFrame("");
        store("inbox_profile_transport.txt", follower);
        for (Class<? extends Activity> c : List.of(FollowerNotificationActivity.class, GreetNotificationActivity.class))
            waitForText(screen(c), "Is now your follower");

        InboxStory comment = new InboxStory();
        for (String[] f : new String[][] {{"displayName", "bob"}, {"displayPicture", ""}, {"pictureFrame", ""}, {"storyPicture", "s.jpg"}}) {
            Field field = InboxStory.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(comment, f[1]);
        }
        Field type = InboxStory.class.getDeclaredField("contentType");
        type.setAccessible(true);
        type.setInt(comment, 102);
        store("inbox_story_transport.txt", comment);
        waitForText(screen(LikeCommentStoryNotificationActivity.class), "Commented your story");

        StoryList item = new StoryList();
        item.setStoryImage("s.jpg");
        item.setStoryTime("20261205120000");
        item.setCurrentTime("20261216120000");
        StoryData story = new StoryData();
        story.setUserId("7");
        story.setStoryList(new ArrayList<>(List.of(item)));
        store("story_data_transport.txt", story);
        Activity grid = screen(CollectionStoryNotificationActivity.class);
        waitForText(grid, "5");
        View tile = ((RecyclerView) grid.findViewById(R.id.recyclerView)).getChildAt(0);
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        grid.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        grid.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, nextStarted(grid, StoryPlayerActivity.class).getIntExtra("start_position", -1));
        grid.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, nextStarted(grid, StoryPlayerActivity.class).getIntExtra("start_position", -1));
    }

    /** notifications-13: with no stored list the screen closes. */
    @Test
    public void storedListMissingClosesTheScreen() {
        SignedIn.newUser(rule.backend, "ann");
        assertTrue(screen(FollowerNotificationActivity.class).isFinishing());
    }

    /** Taps the first shown view with that text (or the clickable view around it) with a finger. */
    private static void tap(Activity a, String text) {
        a.getWindow().getDecorView().requestLayout(); // back to the window's own size after texts()' tall pass
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(a));
        while (!v.isClickable() && v.getParent() instanceof View p) v = p;
        Finger.tap(v);
        Finger.frames(v.getRootView()); // a tab's page slides in on the frames drawn after the tap
    }

    private static Activity open() {
        return Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
    }

    /** Stores a one-item list under the file name TransportStorage reads, as a caller would before opening the screen. */
    private static void store(String file, Serializable item) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(file, 0))) {
            out.writeObject(new ArrayList<>(List.of(item)));
        }
    }

    private static Activity screen(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /** Taps the follower tab's request row, once it shows that count, and gives the screen it starts. */
    private static ShadowActivity.IntentForResult openRequests(Activity inbox, String count) {
        BackendRule.idleUntil(() -> texts(inbox).contains(count));
        tap(inbox, count);
        return nextForResult(inbox, FollowRequestsActivity.class);
    }

    /** The requests screen's back arrow, its result handed to the inbox as the system would. */
    private static void back(Activity inbox, ShadowActivity.IntentForResult started, Activity requests) {
        requests.getWindow().getDecorView().requestLayout(); // back to the window's own size after texts()' tall pass
        Finger.tap(requests.findViewById(R.id.actionBarBack));
        shadowOf(inbox).receiveResult(started.intent, shadowOf(requests).getResultCode(), shadowOf(requests).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** other follows me, as following_script leaves it: the follow and my inbox row. */
    private User newFollower(User me, String name) {
        User other = rule.backend.createUser(name, name + "@mail.example", "x", "fcm-" + name);
        other.following.add(String.valueOf(me.id));
        rule.backend.notifications.add(Json.obj("user_id", String.valueOf(me.id), "other_user_id", String.valueOf(other.id),
                "content_type", "newFollower"));
        return other;
    }

    /** Runs the work the app queued for its JobIntentServices, as the job scheduler would. */
    @SuppressWarnings("unchecked")
    private static void runQueuedWork() throws Exception {
        for (Object[] work : new ArrayList<>(JobWork.queued)) {
            JobWork.queued.remove(work);
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(((ComponentName) work[0]).getClassName());
            Method m = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            m.setAccessible(true);
            m.invoke(Robolectric.buildService(c).create().get(), work[1]);
        }
    }

    /** The job scheduler as Robolectric gives it, keeping the work queued for each job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(new Object[] {job.getService(), work.getIntent()});
            return super.enqueue(job, work);
        }
    }
}
