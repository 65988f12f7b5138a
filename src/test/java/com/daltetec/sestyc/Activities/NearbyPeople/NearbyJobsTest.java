package com.daltetec.sestyc.Activities.NearbyPeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.nearby.EmptyNearbyPeopleDialog;
import app.util.HttpRequest;

import backend.User;

import com.android.volley.RequestQueue;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import navigation.ActivityNavigator;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part live, job live-10: nearby people. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NearbyJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The device is at -6.2, 106.8 and may be located. */
    @Before
    public void locatedDevice() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A user the stand-in last saw at that position. */
    private User seenAt(String name, double latitude, double longitude) {
        User u = rule.backend.createUser(name, name + "@mail.example", "pw", "fcm-" + name);
        rule.backend.live.add(Map.of("kind", "position", "user_id", u.id, "latitude", latitude, "longitude", longitude));
        return u;
    }

    /**
     * live-10: the drawer's "Nearby people": ann agrees, the location is granted, the showcase comes first; around
     * her bob (about 111 m) shows, dan (far away) not; bob's card opens a chat with him.
     */
    @Test
    public void meetPeopleNearby() {
        User bob = seenAt("bob", -6.201, 106.8);
        seenAt("dan", 1.3, 103.8);
        User ann = SignedIn.newUser(rule.backend, "ann");
        LocationOnBoardingActivity onBoarding = Robolectric.buildActivity(LocationOnBoardingActivity.class,
                new Intent(context, LocationOnBoardingActivity.class)).setup().get();
        Finger.tap(onBoarding.findViewById(R.id.understandButton));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(LocationOnBoardingActivity.hasAgreedToNearbyPeople(context));
        Intent toShowcase = shadowOf(onBoarding).getNextStartedActivity();
        assertEquals(NpFeatureShowcaseActivity.class.getName(), toShowcase.getComponent().getClassName());
        NpFeatureShowcaseActivity showcase = Robolectric.buildActivity(NpFeatureShowcaseActivity.class, toShowcase)
                .setup().get();
        // One step at a time: each step's card moves on, the last one's Finish opens the radar and ends the showcase.
        assertFalse(showcase.findViewById(R.id.finishButton).isShown());
        Finger.tap(showcase.findViewById(R.id.goToStepTwo));
        Finger.tap(showcase.findViewById(R.id.goToStepThree));
        assertFalse(showcase.findViewById(R.id.goToStepTwo).isShown());
        Finger.tap(showcase.findViewById(R.id.finishButton));
        assertFalse(ActivityNavigator.shouldShowFeatureShowcase(context));
        Intent toRadar = shadowOf(showcase).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), toRadar.getComponent().getClassName());

        Activity nearby = Robolectric.buildActivity(LocationActivity.class, toRadar).setup().get();
        TextView status = nearby.findViewById(R.id.statusText);
        String found = nearby.getString(R.string.nearby_people_found, 1);
        BackendRule.idleUntil(() -> found.equals(status.getText().toString()));
        ViewGroup people = nearby.findViewById(R.id.nearbyPeopleContainer);
        assertEquals(1, people.getChildCount());
        assertEquals(1, rule.backend.live.where(r -> "position".equals(r.get("kind")) && r.get("user_id").equals(ann.id)).size());

        Finger.tap(people.getChildAt(0));
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("bob", ((TextView) card.findViewById(R.id.displayName)).getText().toString());
        // The card's chat button reads its whole word on one line.
        TextView chatWord = card.findViewById(R.id.textButtonDialog);
        Finger.reach(chatWord);
        assertEquals(1, chatWord.getLayout().getLineCount());
        assertEquals(nearby.getString(R.string.nearby_button_chat_me), chatWord.getText().toString());
        // The card's words read against what the card draws behind them (its window is see-through).
        for (int id : new int[]{R.id.displayName, R.id.displayUserName, R.id.textButtonDialog})
            com.daltetec.sestyc.Activities.Main.Profile.ProfileJobsTest.assertReads(card.findViewById(id), card.getWindow().getDecorView());
        Finger.tap(card.findViewById(R.id.buttonDialog));
        Intent chat = shadowOf(nearby).getNextStartedActivity();
        assertEquals(ChatRoomActivityPrivate.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), chat.getStringExtra("user_id"));
    }

    /** live-10: nobody around: the empty dialog (leading to friend recommendations). */
    @Test
    public void nobodyNearby() {
        seenAt("dan", 1.3, 103.8);
        SignedIn.newUser(rule.backend, "ann");
        Robolectric.buildActivity(LocationActivity.class, new Intent(context, LocationActivity.class)).setup();
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof EmptyNearbyPeopleDialog);
    }

    /** live-10: ann presses Back before the answer (nobody around) comes: it shows no dialog on the closed screen. */
    @Test
    public void leaveBeforeTheAnswer() {
        SignedIn.newUser(rule.backend, "ann");
        boolean[] answered = {false};
        RequestQueue.RequestFinishedListener<Object> done = request -> answered[0] = true;
        HttpRequest.obtainQueue(context).addRequestFinishedListener(done);
        // Not setup(): its visible() idles the main looper, which could hand over the answer before Back.
        ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class,
                new Intent(context, LocationActivity.class)).create().start().resume();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        BackendRule.idleUntil(() -> answered[0]);
        HttpRequest.obtainQueue(context).removeRequestFinishedListener(done);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** live-13: the distance picker (nothing shows it): a tapped distance and the close reach its listener. */
    @Test
    public void distancePickerReportsTheChoice() {
        int[] picked = {-1, 0};
        LocationHelpActivity host = Robolectric.buildActivity(LocationHelpActivity.class,
                new Intent(context, LocationHelpActivity.class)).setup().get();
        app.distance.NearbyDistanceDialog.create(host).setListener(new app.distance.NearbyDistanceDialog.DistanceListener() {
            @Override
            public void onDistanceSelected(int index) {
                picked[0] = index;
            }

            @Override
            public void onButtonsReady(android.widget.RadioButton r1, android.widget.RadioButton r2,
                                       android.widget.RadioButton r3, android.widget.RadioButton r4) {
            }

            @Override
            public void onDismiss() {
                picked[1]++;
            }
        }).showDialog(host.getSupportFragmentManager());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog sheet = ((androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().getFragments().get(0)).getDialog();
        Finger.tap(sheet.findViewById(R.id.distance1));
        Finger.tap(sheet.findViewById(R.id.positiveButton));
        assertEquals(0, picked[0]);
        assertEquals(1, picked[1]);
    }

    /** live-13: a turn while the distance picker is open brings the screen back without the picker. */
    @Test
    public void distancePickerClosesOnATurn() {
        ActivityController<LocationHelpActivity> host = Robolectric.buildActivity(LocationHelpActivity.class,
                new Intent(context, LocationHelpActivity.class)).setup();
        app.distance.NearbyDistanceDialog.create(host.get()).setListener(new app.distance.NearbyDistanceDialog.DistanceListener() {
            @Override
            public void onDistanceSelected(int index) {
            }

            @Override
            public void onButtonsReady(android.widget.RadioButton r1, android.widget.RadioButton r2,
                                       android.widget.RadioButton r3, android.widget.RadioButton r4) {
            }

            @Override
            public void onDismiss() {
            }
        }).showDialog(host.get().getSupportFragmentManager());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(host.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
