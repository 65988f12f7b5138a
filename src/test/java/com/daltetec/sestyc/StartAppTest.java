package com.daltetec.sestyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.Base64Utils;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.OnBoarding.OnBoardingWelcomeActivity;
import com.daltetec.sestyc.Activities.RequestUpdate.RequestUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/**
 * The start: LoadingActivity routes a visitor with no stored user to the welcome screen, and a signed-in user to the
 * main screen. Run alone (README's start command) it prints both screens and saves target/start-screen.png and
 * target/start-main.png.
 */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartAppTest {

    private static final String WELCOME = "Terima kasih telah menjadi bagian dari kemajuan Indonesia";

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void launcherOpensWelcomeForANewVisitor() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(OnBoardingWelcomeActivity.class.getName(), next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(OnBoardingWelcomeActivity.class, next).setup().get();
        // The welcome line is typed one character per 50 ms; then the logo pops in.
        TextView welcome = shown.findViewById(R.id.textView);
        for (int i = 0; i < 100 && !welcome.getText().toString().equals(WELCOME); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> texts = show(shown, "target/start-screen.png");
        assertTrue(texts.contains(WELCOME));
    }

    /**
     * A signed-in user (stored user id and login key) is routed through the update check to the main screen, which
     * opens with its tabs and loads the home feed: a post of a followed user shows. Saves target/start-main.png.
     */
    @Test
    public void launcherOpensTheMainScreenForASignedInUser() throws Exception {
        User poster = server.backend.createUser("nina", "nina@mail.example", "x", null);
        poster.displayName = "Nina";
        server.backend.posts.add(Json.obj("user_id", String.valueOf(poster.id), "type", 101, "post_picture", "park.jpg",
                "post_description", Base64Utils.encodeBase64("A walk in the park")));
        SignedIn.newUser(server.backend, "ann").following.add(String.valueOf(poster.id));

        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity update = Robolectric.buildActivity(RequestUpdateActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(update).getNextStartedActivity()).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(main).contains("A walk in the park"));
        List<String> texts = show(main, "target/start-main.png");
        assertTrue(texts.contains("Nina"));
        // Every bottom tab shows its word.
        assertTrue(texts.containsAll(List.of("Home", "Search", "Chat", "Profile")));
        assertFalse(main.isFinishing());
    }

    /** Prints the screen (activity and visible texts) and saves its screenshot; returns the texts. */
    private static List<String> show(Activity shown, String file) throws Exception {
        View root = shown.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen: " + shown.getClass().getName() + "\nTexts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
