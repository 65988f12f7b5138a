package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.User;

import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;

import java.util.ArrayList;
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
        // As a new context process: the foreground count the context keeps in static fields starts over.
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
        follow.performClick();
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

    /** The content intent of the last notification shown (what a tap opens). */
    private Intent tapLast() {
        List<Notification> n = shown();
        return shadowOf(n.get(n.size() - 1).contentIntent).getSavedIntent();
    }

    /** notifications-7: a new follower, app in background: a notification opening the home tab, whose bell counts it. */
    @Test
    public void newFollowerIsNotifiedAndCountedOnTheBell() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "secret1", "fcm-bob");
        leaveTheApp();
        followedBy(bob, ann);
        assertEquals(1, rule.deliverPushes("fcm-ann"));
        Notification n = shown().get(0);
        assertEquals("bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bob " + context.getString(R.string.new_follower), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapLast();
        assertEquals(0, tap.getIntExtra("main_activity_initial", -1));
        MainActivity main = open(MainActivity.class, tap);
        assertEquals(View.VISIBLE, main.findViewById(R.id.inboxNotification).getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.notificationCount)).getText().toString());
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
}
