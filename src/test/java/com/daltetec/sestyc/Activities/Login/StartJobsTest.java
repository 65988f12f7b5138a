package com.daltetec.sestyc.Activities.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.util.Base64Utils;
import app.util.PasswordEncoder;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.Login.Register.RegisterActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Messaging.RestoreMessagesActivity;
import com.daltetec.sestyc.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testutil.Finger;
import testutil.BackendRule;
import testutil.BackendTestRunner;

/** The start (account-1, -3, -4; feed-1, -2): log in or register through the screens and land on the main screen. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Test
    public void loginGoesThroughRestoreToTheMainScreenWithAFollowedUsersPost() {
        User cat = rule.backend.createUser("cat", "cat@mail.example", "x", null);
        cat.displayName = "Cat Stevens";
        rule.backend.posts.add(Json.obj("user_id", String.valueOf(cat.id), "type", 101, "post_picture", "sea.jpg",
                "post_description", Base64Utils.encodeBase64("Morning at the sea")));
        User bob = rule.backend.createUser("bob", "bob@mail.example", new PasswordEncoder().encode("Secret12"), null);
        bob.following.add(String.valueOf(cat.id));

        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name_input)).setText("bob");
        ((EditText) login.findViewById(R.id.password_input)).setText("Secret12");
        Finger.tap(login.findViewById(R.id.login_button));

        Intent restore = next(login);
        assertEquals(RestoreMessagesActivity.class.getName(), restore.getComponent().getClassName());
        Intent main = next(Robolectric.buildActivity(RestoreMessagesActivity.class, restore).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        until(() -> texts(home).contains("Morning at the sea"));
        assertTrue(texts(home).contains("Cat Stevens"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void registerEndsOnTheMainScreen() {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.email_input)).setText("dora@mail.example");
        ((EditText) register.findViewById(R.id.user_name_input)).setText("dora");
        ((EditText) register.findViewById(R.id.password_input)).setText("Secret12");
        ((EditText) register.findViewById(R.id.confirm_password_input)).setText("Secret12");
        Finger.tap(register.findViewById(R.id.register_button));

        Intent main = next(register);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(new PasswordEncoder().encode("Secret12"), rule.backend.userByName("dora").password);
        Activity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The home feed has answered: its loading shimmer gives way to the feed.
        until(() -> home.findViewById(R.id.actionBarJalrerix).isShown());
        assertFalse(home.isFinishing());
        assertTrue(home.findViewById(R.id.recyclerView).isShown());
    }

    /** Lets the app's clock run (its delayed steps, e.g. the home feed's first load after 1 s) until done. */
    public static void until(BooleanSupplier done) {
        BackendRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** The next activity the screen starts, once the stand-in has answered. */
    public static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts the user sees on the screen. */
    public static List<String> texts(Activity a) {
        List<String> l = new ArrayList<>();
        collect(a.getWindow().getDecorView(), l);
        return l;
    }

    private static void collect(View v, List<String> l) {
        if (!v.isShown()) return;
        if (v instanceof TextView t && t.getText().length() > 0) l.add(t.getText().toString());
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), l);
    }
}
