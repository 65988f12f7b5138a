package com.daltetec.sestyc.Activities.Main.UploadPost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.User;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;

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

/**
 * The shared stores: a post made through the upload screen is kept by the stand-in and shows in a follower's home
 * feed and in post detail, whose like count comes from the stored likes.
 */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SharedStoresTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Test
    public void uploadedPostShowsInAFollowersFeedAndInDetailWithItsLikes() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        bob.following.add(String.valueOf(cat.id));

        // As SetupImageActivity hands the uploaded picture on.
        Activity upload = Robolectric.buildActivity(UploadLoadingActivity.class, UploadLoadingActivity.Launcher
                .createImageIntent(RuntimeEnvironment.getApplication(), "sea.jpg", "Morning at the sea #sea", "",
                        "[]", "0", "1", 1)).setup().get();
        Intent success = StartJobsTest.next(upload);
        assertEquals(UploadSuccessActivity.class.getName(), success.getComponent().getClassName());
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals("sea.jpg", post.get("post_picture"));
        assertEquals(java.util.List.of("sea"), post.get("hashtags"));

        SignedIn.as(bob);
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(home).contains("Morning at the sea #sea"));
        row(home.findViewById(R.id.recyclerView), "Morning at the sea #sea").performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        StartJobsTest.until(() -> shown.findViewById(R.id.contentContainer).isShown());
        shown.findViewById(R.id.likeIcon).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent like = shadowOf(app).getNextStartedService();
        assertEquals(MomentLikeService.class.getName(), like.getComponent().getClassName());
        Robolectric.buildService(MomentLikeService.class, like).create().startCommand(0, 1);
        StartJobsTest.until(() -> rule.backend.likes.all().size() == 1);

        Activity again = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        TextView likes = again.findViewById(R.id.likeCountDisplay);
        StartJobsTest.until(() -> likes.getText().toString().equals("1"));
    }

    /** The list row that shows the text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView t && t.getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        return false;
    }
}
