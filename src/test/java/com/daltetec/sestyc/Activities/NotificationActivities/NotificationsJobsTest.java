package com.daltetec.sestyc.Activities.NotificationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testutil.MoneyViews.nextForResult;
import static testutil.MoneyViews.nextStarted;
import static testutil.MoneyViews.tap;
import static testutil.MoneyViews.texts;
import static testutil.MoneyViews.waitForText;

import android.app.Activity;
import android.content.Intent;

import app.util.Base64Utils;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.R;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part notifications: the inbox (activity, follower tabs) and follow requests, run as a signed-in user against the stand-in. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NotificationsJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** notifications-1: others' like and comment on the user's post show as rows; the message opens the post. */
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
        assertTrue(texts(inbox).contains("Liked your post"));
        tap(inbox, "Liked your post");
        assertNotNull(nextStarted(inbox, PostDetailActivity.class));
    }

    /** notifications-1: with nothing on the user's posts the tab shows its blank state. */
    @Test
    public void activityTabEmptyShowsBlankState() {
        SignedIn.newUser(rule.backend, "ann");
        Activity inbox = open();
        waitForText(inbox, RuntimeEnvironment.getApplication().getString(R.string.no_notification_activity));
    }

    /** notifications-2: a new follower shows in the follower tab; "Follow back" makes the user follow them. */
    @Test
    public void followerTabFollowBack() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        bob.displayName = "Bob Follower";
        bob.following.add(String.valueOf(ann.id));
        rule.backend.notifications.add(Json.obj("user_id", String.valueOf(ann.id), "other_user_id", String.valueOf(bob.id),
                "content_type", "newFollower"));

        Activity inbox = open();
        waitForText(inbox, "Bob Follower");
        assertTrue(texts(inbox).contains("Is now your follower"));
        tap(inbox, "Follow back");
        BackendRule.idleUntil(() -> ann.following.contains(String.valueOf(bob.id)));
        waitForText(inbox, "Followed");
    }

    /** notifications-3: the follow-request row opens the requests; Confirm makes the requester a follower. */
    @Test
    public void followRequestConfirm() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User cat = rule.backend.createUser("cat", "cat@mail.example", "x", "fcm-cat");
        cat.displayName = "Cat Requester";
        rule.backend.followRequests.add(Json.obj("user_id", String.valueOf(cat.id), "other_user_id", String.valueOf(ann.id)));

        Activity inbox = open();
        waitForText(inbox, "1");
        tap(inbox, "1");
        ShadowActivity.IntentForResult next = nextForResult(inbox, FollowRequestsActivity.class);
        Activity requests = Robolectric.buildActivity(FollowRequestsActivity.class, next.intent).setup().get();
        waitForText(requests, "Cat Requester");
        tap(requests, "Confirm");
        BackendRule.idleUntil(() -> cat.following.contains(String.valueOf(ann.id)));
        assertEquals(0, rule.backend.followRequests.where("other_user_id", String.valueOf(ann.id)).size());
        assertTrue(!texts(requests).contains("Cat Requester"));
    }

    private static Activity open() {
        return Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
    }
}
