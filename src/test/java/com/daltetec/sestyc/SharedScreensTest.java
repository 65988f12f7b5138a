package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Json;

import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Activities.NearbyPeople.LocationActivity;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testutil.BackendRule;
import testutil.BackendTestRunner;

/** Screens that several parts share open from the intents their callers build. */
@RunWith(BackendTestRunner.class)
public class SharedScreensTest {

    @Rule
    public final BackendRule server = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** As PostDetailActivity opens a post owner's profile; the screen looks the id up, then opens the profile. */
    @Test
    public void otherProfileByIdOpensTheProfileOfTheIdGiven() {
        server.backend.open("app/get_user_data_user_id.php", r -> Json.obj("status", 0,
                "display_name", "User " + r.p("other_user_id"), "display_picture", "u.jpg"));
        Intent intent = OtherProfileByIdActivity.createIntent(context, "1234");
        Activity shown = Robolectric.buildActivity(OtherProfileByIdActivity.class, intent).setup().get();

        BackendRule.idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null);
        Intent next = shadowOf(shown).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("user_id"));
        assertEquals("User 1234", next.getStringExtra("display_name"));
    }

    /** As ShowMediaActivity plays a chat video: the URL in "videoUrl". */
    @Test
    public void exoPlayerVideoPlaysTheUrlGiven() {
        String url = "https://cdn.chatapp.example/content-file-video/clip.mp4";
        Intent intent = new Intent(context, ExoPlayerVideo.class);
        intent.putExtra("videoUrl", url);
        Activity shown = Robolectric.buildActivity(ExoPlayerVideo.class, intent).setup().get();
        assertFalse(shown.isFinishing());
        StyledPlayerView playerView = shown.findViewById(R.id.player_view);
        assertNotNull(playerView.getPlayer());
        assertEquals(url, playerView.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    /** As MainActivity opens nearby people for a user who has agreed and granted the location. */
    @Test
    public void locationActivityShowsThePeopleFoundAroundTheDevice() {
        // Two people the stand-in last saw around the device's position.
        for (String[] p : new String[][] {{"ann", "-6.2005"}, {"bob", "-6.203"}}) {
            backend.User u = server.backend.createUser(p[0], p[0] + "@mail.example", "pw", "fcm-" + p[0]);
            server.backend.live.add(java.util.Map.of("kind", "position", "user_id", u.id,
                    "latitude", Double.parseDouble(p[1]), "longitude", 106.8));
        }
        testutil.SignedIn.newUser(server.backend, "cat");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Intent intent = new Intent(context, LocationActivity.class);
        Activity shown = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        assertFalse(shown.isFinishing());
        TextView status = shown.findViewById(R.id.statusText);
        String found = shown.getString(R.string.nearby_people_found, 2);
        BackendRule.idleUntil(() -> found.equals(status.getText().toString()));
        assertEquals(View.GONE, shown.findViewById(R.id.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ((ViewGroup) shown.findViewById(R.id.nearbyPeopleContainer)).getChildCount());
    }
}
