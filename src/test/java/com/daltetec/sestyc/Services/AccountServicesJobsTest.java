package com.daltetec.sestyc.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.util.AnnouncementStore;

import backend.User;

import com.daltetec.sestyc.PushReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.QueuedWork;
import testutil.SignedIn;

/** Part account, background jobs (jobs/account.md 8, 28, 29): each service run with the intent its caller builds. */
@RunWith(BackendTestRunner.class)
@Config(shadows = QueuedWork.class)
public class AccountServicesJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    // account-8: the announced version is kept for Main's update dialog; the installed version (233) announces none.
    @Test
    public void updateInfoKeepsANewerVersionsAnnouncement() {
        SignedIn.newUser(rule.backend, "ann");
        AnnouncementStore store = new AnnouncementStore(RuntimeEnvironment.getApplication());
        Robolectric.buildService(GetUpdateInfoService.class).create().get().onHandleWork(new Intent());
        BackendRule.idleUntil(() -> store.getTitle().length() > 0);
        assertFalse(store.shouldShowToday());

        rule.backend.accounts.latestVersion = 240;
        Robolectric.buildService(GetUpdateInfoService.class).create().get().onHandleWork(new Intent());
        BackendRule.idleUntil(store::shouldShowToday);
        assertEquals("New version available", store.getTitle());
    }

    // account-28: the referring user name is reported for this account and device.
    @Test
    public void referralIsReported() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Robolectric.buildService(ProcessReferralService.class).create().get()
                .onHandleWork(new Intent().putExtra("referral_user_name", "bob"));
        BackendRule.idleUntil(() -> !rule.backend.accounts.referrals.all().isEmpty());
        assertEquals("bob", rule.backend.accounts.referrals.all().get(0).get("referral_user_name"));
        assertEquals(ann.id, rule.backend.accounts.referrals.all().get(0).get("user_id"));
    }

    // account-29: a new push token (PushReceiver.onNewToken, its queued work run) becomes the account's.
    @Test
    public void newPushTokenIsRegistered() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Robolectric.buildService(PushReceiver.class).create().get().onNewToken("fcm-ann-2");
        assertEquals(1, QueuedWork.run());
        BackendRule.idleUntil(() -> "fcm-ann-2".equals(ann.fcmId));
        assertTrue(ann.devices.contains("fcm-ann-2"));
    }
}
