package com.daltetec.sestyc.Activities.NotificationActivities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part notifications: the inbox (activity tab), run as a signed-in user against the stand-in. */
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

    private static Activity open() {
        return Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup().get();
    }
}
