package com.daltetec.sestyc.Activities.PostDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters2.BookmarkStore;
import app.comment.sheet.PostOptionsSheet;
import app.confirm.CommentOptionSheet;
import app.dialogs.AlreadyRepostDialog;
import app.dialogs.ConfirmationSheet;
import app.launch.JalrerixIntents;
import app.util.FeedJsonMapper;
import backend.Backend;
import backend.Json;
import backend.Shapes;
import backend.User;

import com.daltetec.sestyc.Activities.HashtagActivity;
import com.daltetec.sestyc.Activities.Jalrerix.JalrerixSecondaryActivity;
import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Moments.MomentDetailActivity;
import com.daltetec.sestyc.Moments.MomentDetailByIdActivity;
import com.daltetec.sestyc.Moments.MomentLikeActivity;
import com.daltetec.sestyc.Moments.RepostMomentActivity;
import com.daltetec.sestyc.Moments.RepostMomentSetupActivity;
import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.ProfilePostDetailActivity;
import com.daltetec.sestyc.ProfilePostDetailSecondaryActivity;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.Services.MomentUnlikeService;
import com.daltetec.sestyc.Services.SaveMomentService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.SignedIn;

/** The jobs of post detail (posts-1..7 of ../shared/jobs/posts.md), each from the screen the user does it on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostsJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** A photo post of owner, as the upload scripts keep it. */
    public static Map<String, Object> post(Backend b, User owner, String caption) {
        String text = Base64.encodeToString(caption.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return b.posts.add(Json.obj("user_id", String.valueOf(owner.id), "type", Shapes.PHOTO, "post_picture", "sea.jpg",
                "post_description", text, "hashtags", Shapes.hashtags(text), "tagged_people", "[]", "link", "",
                "comment_disabled", "0", "allow_repost", "1"));
    }

    /** Post detail as repost cards, grids and chat messages open it (by id), once it has loaded. */
    public static Activity detail(Object postId) {
        Activity a = Robolectric.buildActivity(PostDetailActivity.class, PostDetailActivity.createIntentForPostId(
                RuntimeEnvironment.getApplication(), String.valueOf(postId))).setup().get();
        StartJobsTest.until(() -> a.findViewById(R.id.contentContainer).isShown()
                || a.findViewById(R.id.postDeletedContainer).isShown());
        return a;
    }

    @Test
    public void openAPostAndFollowItsOwner() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Selamat pagi di pantai").get("id");
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        for (String said : new String[] {"TmljZQ==", "U28gYmx1ZQ=="}) // "Nice", "So blue"
            rule.backend.comments.add(Json.obj("post_id", String.valueOf(id), "user_id", String.valueOf(carl.id), "comment", said, "comment_type", 101));

        Activity a = detail(id);
        assertTrue(StartJobsTest.texts(a).contains("Selamat pagi di pantai"));
        // Its first comments are on the first screen too: the second row begins above the comment input.
        RecyclerView comments = a.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> StartJobsTest.texts(a).containsAll(java.util.List.of("Nice", "So blue")));
        assertTrue(comments.getChildAt(1).getGlobalVisibleRect(new android.graphics.Rect()));
        // The post's caption is on the first screen, above the comments.
        assertTrue(a.findViewById(R.id.captionContainer).getGlobalVisibleRect(new android.graphics.Rect()));
        // core-8: the caption, told Indonesian, is translated word by word.
        Finger.tap(a.findViewById(R.id.translateButton));
        StartJobsTest.until(() -> StartJobsTest.texts(a).contains("\ngood morning at the beach"));
        View follow = a.findViewById(R.id.buttonFollowContainer);
        StartJobsTest.until(() -> follow.isShown() && follow.hasOnClickListeners()); // once the follow state is in
        Finger.tap(follow);
        StartJobsTest.until(() -> !follow.isShown());
        assertTrue(ann.following.contains(String.valueOf(bob.id)));

        // A post that is gone shows the deleted view.
        rule.backend.posts.remove(id);
        assertTrue(detail(id).findViewById(R.id.postDeletedContainer).isShown());
    }

    @Test
    public void likeThenUnlikeAPost() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Sea").get("id");
        Application app = RuntimeEnvironment.getApplication();

        Activity a = detail(id);
        Finger.tap(a.findViewById(R.id.likeIcon));
        Intent like = shadowOf(app).getNextStartedService();
        assertEquals(MomentLikeService.class.getName(), like.getComponent().getClassName());
        Robolectric.buildService(MomentLikeService.class, like).create().startCommand(0, 1);
        StartJobsTest.until(() -> Shapes.likeCount(rule.backend, String.valueOf(id)) == 1);
        assertEquals("1", ((TextView) a.findViewById(R.id.likeCountDisplay)).getText().toString());

        Activity again = detail(id);
        Finger.tap(again.findViewById(R.id.likeIcon));
        Intent unlike = shadowOf(app).getNextStartedService();
        assertEquals(MomentUnlikeService.class.getName(), unlike.getComponent().getClassName());
        Robolectric.buildService(MomentUnlikeService.class, unlike).create().startCommand(0, 1);
        StartJobsTest.until(() -> Shapes.likeCount(rule.backend, String.valueOf(id)) == 0);
    }

    @Test
    public void commentOnAPost() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Sea").get("id");
        rule.backend.content("gifs").add(Json.obj("category_name", "Fun", "gif_urls", java.util.List.of("https://gif.example/a.gif")));

        Activity a = detail(id);
        StartJobsTest.until(a.findViewById(R.id.noCommentContainer)::isShown); // the empty first page is in
        EditText input = a.findViewById(R.id.comment_input);
        assertEquals("Add a comment", input.getHint().toString());
        input.setText("Lovely view");
        Finger.tap(a.findViewById(R.id.send_comment_button));
        StartJobsTest.until(() -> rule.backend.comments.all().size() == 1);
        StartJobsTest.until(() -> StartJobsTest.texts(a).contains("Lovely view"));
        assertFalse(a.findViewById(R.id.noCommentContainer).isShown()); // posts-3: the "no comments" box goes

        // Reopened, the comment comes back from the stand-in with the post's comment count.
        Activity again = detail(id);
        StartJobsTest.until(() -> StartJobsTest.texts(again).contains("Lovely view"));
        assertTrue(StartJobsTest.texts(again).contains("1"));
        // A comment sent here shows once, also after the list scrolls to its end and asks the next page.
        ((EditText) again.findViewById(R.id.comment_input)).setText("Still lovely");
        Finger.tap(again.findViewById(R.id.send_comment_button));
        StartJobsTest.until(() -> StartJobsTest.texts(again).contains("Still lovely"));
        again.findViewById(R.id.nestedScrollView).scrollTo(0, 10_000);
        StartJobsTest.until(() -> !again.findViewById(R.id.loadingCommentContainer).isShown());
        assertEquals(1, java.util.Collections.frequency(StartJobsTest.texts(again), "Still lovely"));

        // One tap on the GIF button opens the GIF picker; the GIF picked there is sent as a comment.
        Finger.tap(again.findViewById(R.id.inputGif));
        RecyclerView[] gifs = new RecyclerView[1];
        StartJobsTest.until(() -> (gifs[0] = again.findViewById(R.id.recycler_view_gif)) != null && gifs[0].getChildCount() == 1);
        Finger.tap(gifs[0].getChildAt(0));
        StartJobsTest.until(() -> rule.backend.comments.where("comment_type", 103).size() == 1);
        assertEquals("https://gif.example/a.gif", rule.backend.comments.where("comment_type", 103).get(0).get("comment_sticker"));

        // Past ten comments the next page brings an ad row, which shows the ad alone (no blank comment, Delete or replies).
        for (int i = 0; i < 10; i++) rule.backend.comments.add(Json.obj("post_id", String.valueOf(id), "user_id", String.valueOf(bob.id), "comment", "T2s=", "comment_type", 101));
        Activity paged = detail(id);
        RecyclerView list = paged.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> list.getChildCount() == 10);
        paged.findViewById(R.id.nestedScrollView).scrollTo(0, 10_000);
        StartJobsTest.until(() -> StartJobsTest.texts(paged).contains("Test ad"));
        View ad = null;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.adContainer) instanceof android.view.ViewGroup box && box.getChildCount() > 0) ad = list.getChildAt(i);
        assertEquals(Finger.reach(ad.findViewById(R.id.adContainer)).getHeight(), ad.getHeight());
    }

    @Test
    public void saveThenUnsaveAPost() throws Exception {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Sea").get("id");

        Activity a = detail(id);
        Finger.tap(a.findViewById(R.id.bookmarkIcon));
        runSaveWork(String.valueOf(id), "SAVE_MOMENT");
        StartJobsTest.until(() -> ann.savedPosts.contains(String.valueOf(id))
                && BookmarkStore.isPostBookmarked(a, String.valueOf(id))); // marked when the reply comes

        Finger.tap(a.findViewById(R.id.bookmarkIcon));
        runSaveWork(String.valueOf(id), "UNSAVE_MOMENT");
        StartJobsTest.until(() -> !ann.savedPosts.contains(String.valueOf(id)));

        // Own posts have no bookmark.
        Object own = post(rule.backend, ann, "Mine").get("id");
        assertFalse(detail(own).findViewById(R.id.bookmarkIcon).isShown());
    }

    /**
     * Runs the work the bookmark tap queued (SaveMomentService.startSaveTask: a JobIntentService job, which
     * Robolectric's JobScheduler keeps without running or keeping its intent).
     */
    private static void runSaveWork(String postId, String task) throws Exception {
        android.app.job.JobScheduler js = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class);
        assertEquals(SaveMomentService.class.getName(), js.getPendingJob(101).getService().getClassName());
        js.cancel(101);
        SaveMomentService service = Robolectric.buildService(SaveMomentService.class).create().get();
        java.lang.reflect.Method work = SaveMomentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent().putExtra("POST_ID", postId).putExtra("TASK", task));
    }

    @Test
    public void turnCommentsBackOnOnOwnPost() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> row = post(rule.backend, ann, "Quiet please");
        row.put("comment_disabled", "1");

        Activity a = detail(row.get("id"));
        assertFalse(a.findViewById(R.id.commentInputContainer).isShown());
        Finger.tap(a.findViewById(R.id.activateCommentContainer));
        StartJobsTest.until(() -> "0".equals(row.get("comment_disabled")));
        assertEquals(Shapes.str(Base64.encodeToString("Quiet please".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)),
                row.get("post_description"));

        // Another's post with comments off offers no switch.
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        Map<String, Object> other = post(rule.backend, bob, "Closed");
        other.put("comment_disabled", "1");
        assertFalse(detail(other.get("id")).findViewById(R.id.activateCommentContainer).isShown());
    }

    @Test
    public void actOnACommentOfOwnPost() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        Object id = post(rule.backend, ann, "Sea").get("id");
        Map<String, Object> c = rule.backend.comments.add(Json.obj("post_id", String.valueOf(id),
                "user_id", String.valueOf(carl.id), "comment", "TmljZQ==", "comment_type", 101));

        Activity a = detail(id);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> StartJobsTest.texts(a).contains("Nice"));
        Finger.tap(list.getChildAt(0).findViewById(R.id.comment_like));
        StartJobsTest.until(() -> rule.backend.likes.where("comment_id", String.valueOf(c.get("id"))).size() == 1);

        // Reply.
        Finger.tap(list.getChildAt(0));
        Finger.tap(sheetView(R.id.option1));
        ((EditText) a.findViewById(R.id.comment_input)).setText("Thanks");
        Finger.tap(a.findViewById(R.id.send_comment_button));
        StartJobsTest.until(() -> rule.backend.comments.where("reply_to", c.get("id")).size() == 1);

        // Report with a reason.
        Finger.tap(list.getChildAt(0));
        Finger.tap(sheetView(R.id.option4));
        Finger.tap(sheetView(R.id.option1));
        StartJobsTest.until(() -> rule.backend.reports.where("comment_id", String.valueOf(c.get("id"))).size() == 1);

        // Delete (the post's owner may): the comment and its reply go.
        Finger.tap(list.getChildAt(0));
        Finger.tap(sheetView(R.id.option3));
        Finger.tap(sheetView(R.id.positiveButton));
        StartJobsTest.until(() -> rule.backend.comments.all().isEmpty());
        StartJobsTest.until(() -> !StartJobsTest.texts(a).contains("Nice"));
    }

    /** posts-4: once a sent comment has the list drawn again, one tap on a reply opens its options once (each row
     *  kept the reply handlers of the comments it showed before, and each opened a sheet). */
    @Test
    public void tapAReplyAfterSendingAComment() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        Object id = post(rule.backend, ann, "Sea").get("id");
        for (String said : new String[] {"TmljZQ==", "U28gYmx1ZQ=="}) { // "Nice", "So blue", each with the reply "Yes"
            Map<String, Object> c = rule.backend.comments.add(Json.obj("post_id", String.valueOf(id),
                    "user_id", String.valueOf(carl.id), "comment", said, "comment_type", 101));
            rule.backend.comments.add(Json.obj("post_id", String.valueOf(id), "user_id", String.valueOf(carl.id),
                    "comment", "WWVz", "comment_type", 101, "reply_to", c.get("id")));
        }

        FragmentActivity a = (FragmentActivity) detail(id);
        ((EditText) a.findViewById(R.id.comment_input)).setText("Lovely");
        Finger.tap(a.findViewById(R.id.send_comment_button));
        StartJobsTest.until(() -> StartJobsTest.texts(a).containsAll(java.util.List.of("Lovely", "Nice", "So blue")));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        int tapped = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView replies = list.getChildAt(i).findViewById(R.id.recycler_view_comment_replies);
            if (replies == null || !replies.isShown()) continue;
            View reply = Finger.reach(replies.getChildAt(0));
            float x = reply.getX() + reply.getWidth() / 2f, y = reply.getY() + reply.getHeight() / 2f;
            replies.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            replies.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            int sheets = 0;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof CommentOptionSheet s) { sheets++; s.dismiss(); }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, sheets);
            tapped++;
        }
        assertEquals(2, tapped);
    }

    /** posts-4: the report sheet of a comment stays open when the phone is turned; the reason picked then reports
     *  that comment. */
    @Test
    public void reportACommentAfterTurningThePhone() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        Object id = post(rule.backend, ann, "Sea").get("id");
        Map<String, Object> c = rule.backend.comments.add(Json.obj("post_id", String.valueOf(id),
                "user_id", String.valueOf(carl.id), "comment", "TmljZQ==", "comment_type", 101));
        org.robolectric.android.controller.ActivityController<PostDetailActivity> shown = Robolectric.buildActivity(
                PostDetailActivity.class, PostDetailActivity.createIntentForPostId(RuntimeEnvironment.getApplication(),
                        String.valueOf(id))).setup();
        StartJobsTest.until(() -> StartJobsTest.texts(shown.get()).contains("Nice"));
        Finger.tap(((RecyclerView) shown.get().findViewById(R.id.recyclerView)).getChildAt(0));
        Finger.tap(sheetView(R.id.option4));
        sheetView(R.id.option1);

        shown.recreate();
        Finger.tap(sheetView(R.id.option1));
        StartJobsTest.until(() -> rule.backend.reports.where("comment_id", String.valueOf(c.get("id"))).size() == 1);
    }

    /** posts-4: the options of a comment, and the confirmation of blocking its writer, open while the phone turns
     *  are gone from the rebuilt screen (the rebuild threw); no one is blocked. */
    @Test
    public void commentSheetsCloseWhenThePhoneTurns() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        Object id = post(rule.backend, ann, "Sea").get("id");
        rule.backend.comments.add(Json.obj("post_id", String.valueOf(id),
                "user_id", String.valueOf(carl.id), "comment", "TmljZQ==", "comment_type", 101));
        org.robolectric.android.controller.ActivityController<PostDetailActivity> shown = Robolectric.buildActivity(
                PostDetailActivity.class, PostDetailActivity.createIntentForPostId(RuntimeEnvironment.getApplication(),
                        String.valueOf(id))).setup();
        StartJobsTest.until(() -> StartJobsTest.texts(shown.get()).contains("Nice"));
        Finger.tap(((RecyclerView) shown.get().findViewById(R.id.recyclerView)).getChildAt(0));
        sheetView(R.id.option1);
        shown.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : shown.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof CommentOptionSheet);

        StartJobsTest.until(() -> StartJobsTest.texts(shown.get()).contains("Nice"));
        Finger.tap(((RecyclerView) shown.get().findViewById(R.id.recyclerView)).getChildAt(0));
        Finger.tap(sheetView(R.id.option5));
        sheetView(R.id.positiveButton);
        shown.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : shown.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof ConfirmationSheet);
        assertFalse(Shapes.blocked(rule.backend, String.valueOf(ann.id), String.valueOf(carl.id)));
    }

    @Test
    public void archiveOrDeleteOwnPostFromItsOptions() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> kept = post(rule.backend, ann, "Old news");
        Map<String, Object> gone = post(rule.backend, ann, "Mistake");

        // "Archive" archives.
        Activity a = detail(kept.get("id"));
        Finger.tap(a.findViewById(R.id.actionBarDot));
        View archive = sheetView(R.id.text_vertical_3);
        assertEquals(a.getString(R.string.menu_post_archive), ((TextView) archive).getText().toString());
        Finger.tap(archive);
        StartJobsTest.until(() -> Boolean.TRUE.equals(kept.get("archived")));
        StartJobsTest.until(a::isFinishing);

        // "Delete" asks first, then deletes.
        Activity b = detail(gone.get("id"));
        Finger.tap(b.findViewById(R.id.actionBarDot));
        Finger.tap(sheetView(R.id.text_vertical_4));
        Finger.tap(sheetView(R.id.deleteButton));
        StartJobsTest.until(() -> rule.backend.posts.get(gone.get("id")) == null);
        assertTrue(rule.backend.posts.get(kept.get("id")) != null);
    }

    @Test
    public void editOwnPost() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> row = post(rule.backend, ann, "Frist try");

        // As the owner's options (PostOptionsDialog "edit") open the editor.
        Activity e = Robolectric.buildActivity(PostEditorActivity.class,
                PostEditorActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(row.get("id")))).setup().get();
        EditText caption = e.findViewById(R.id.captionInput);
        StartJobsTest.until(() -> caption.getText().toString().equals("Frist try"));
        assertEquals("Caption / Link", caption.getHint() + " / " + ((EditText) e.findViewById(R.id.linkInput)).getHint());
        caption.setText("First try #sun");
        ((EditText) e.findViewById(R.id.linkInput)).setText("https://example.org");
        android.widget.Switch off = e.findViewById(R.id.disableComment);
        StartJobsTest.until(off::isShown); // the switches show once the post's settings have come
        Finger.tap(off);
        assertTrue(off.isChecked());
        Finger.tap(e.findViewById(R.id.actionBarFinish));
        StartJobsTest.until(e::isFinishing);
        assertEquals("First try #sun", Shapes.decode(Shapes.str(row.get("post_description"))));
        assertEquals("https://example.org", row.get("link"));
        assertEquals("1", row.get("comment_disabled"));

        // Post detail shows the edit: the new caption, comments off.
        Activity a = detail(row.get("id"));
        assertTrue(StartJobsTest.texts(a).contains("First try #sun"));
        assertFalse(a.findViewById(R.id.commentInputContainer).isShown());
    }

    @Test
    public void repostAPost() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Sunset").get("id");
        // As the options' "repost" opens it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RepostMomentActivity.class).putExtra("post_id", String.valueOf(id));

        Intent setup = StartJobsTest.next(Robolectric.buildActivity(RepostMomentActivity.class, open).setup().get());
        assertEquals(RepostMomentSetupActivity.class.getName(), setup.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(RepostMomentSetupActivity.class, setup).setup().get();
        assertEquals("Caption", ((EditText) s.findViewById(R.id.captionInput)).getHint().toString());
        ((EditText) s.findViewById(R.id.captionInput)).setText("Look at this");
        Finger.tap(s.findViewById(R.id.actionBarFinish));
        Intent shown = StartJobsTest.next(s);
        Map<String, Object> repost = rule.backend.posts.get(shown.getStringExtra(PostDetailActivity.EXTRA_POST_ID));
        assertEquals(Shapes.REPOST, repost.get("type"));
        assertEquals(String.valueOf(ann.id), repost.get("user_id"));
        assertEquals(String.valueOf(id), repost.get("reposted_post_id"));

        Activity a = Robolectric.buildActivity(PostDetailActivity.class, shown).setup().get();
        TextView from = a.findViewById(R.id.repostedFromDisplayName);
        StartJobsTest.until(() -> from.getText().toString().contains(bob.displayName));
        // The reposter's caption shows on the repost page, beside the original post.
        StartJobsTest.until(() -> StartJobsTest.texts(a).containsAll(java.util.List.of("Look at this", "Sunset")));
        assertTrue(a.findViewById(R.id.repostCaptionContainer).getGlobalVisibleRect(new android.graphics.Rect()));

        // A second repost of the same post is refused.
        Activity again = Robolectric.buildActivity(RepostMomentActivity.class, open).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(again).contains(again.getString(R.string.cannot_repost3)));
    }

    @Test
    public void seeWhoLikedAPost() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        bob.displayName = "Bob Stone";
        Object id = post(rule.backend, ann, "Sea").get("id");
        rule.backend.likes.add(Json.obj("user_id", String.valueOf(bob.id), "post_id", String.valueOf(id)));

        Activity a = Robolectric.buildActivity(MomentLikeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MomentLikeActivity.class).putExtra("post_id", String.valueOf(id))).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(a).contains("Bob Stone"));
    }

    @Test
    public void hashtagPageListsItsPosts() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        post(rule.backend, bob, "Waves #sea");
        Object newest = post(rule.backend, bob, "Calm #Sea today").get("id");
        post(rule.backend, bob, "Clouds #sky");

        // As a caption's #tag opens it (ExpandableText, MentionLinkifier).
        Activity h = Robolectric.buildActivity(HashtagActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                HashtagActivity.class).putExtra("hastag", "#sea")).setup().get();
        TextView count = h.findViewById(R.id.hashtagPostedCount);
        StartJobsTest.until(() -> count.getText().toString().equals("2 " + h.getString(R.string.posts)));
        RecyclerView grid = h.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> grid.getChildCount() > 0);
        Finger.tap(grid.getChildAt(0).findViewById(R.id.clickArea));
        Intent open = shadowOf(h).getNextStartedActivity();
        assertEquals(String.valueOf(newest), open.getStringExtra(PostDetailActivity.EXTRA_POST_ID));
    }

    // The owner archives a status from the hashtag page and leaves it before the answer comes (the answer crashed it).
    @Test
    public void archiveFromTheHashtagPageThenLeave() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> status = post(rule.backend, ann, "Calm #sea");
        status.put("type", Shapes.TEXT);
        org.robolectric.android.controller.ActivityController<HashtagActivity> c = Robolectric.buildActivity(HashtagActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HashtagActivity.class).putExtra("hastag", "#sea")).setup();
        ((androidx.viewpager.widget.ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        RecyclerView[] list = new RecyclerView[1];
        StartJobsTest.until(() -> {
            for (Fragment f : c.get().getSupportFragmentManager().getFragments())
                if (f instanceof app.hashtag.HashtagMomentsFragment && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerView);
            return list[0] != null && list[0].getChildCount() > 0;
        });
        Finger.tap(list[0].getChildAt(0).findViewById(R.id.optionsButton));
        Finger.tap(sheetView(R.id.text_vertical_3));
        c.pause().stop().destroy();
        StartJobsTest.until(() -> Boolean.TRUE.equals(status.get("archived")));
    }

    @Test
    public void legacyOpenByIdAndCommentOnTheLegacyDetail() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        Object id = post(rule.backend, bob, "Sea").get("id");

        // Unreached (posts-18): as SVidPlayerActivity's openPostDetail builds it.
        Activity byId = Robolectric.buildActivity(MomentDetailByIdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MomentDetailByIdActivity.class).putExtra("post_id", String.valueOf(id))).setup().get();
        Intent next = StartJobsTest.next(byId);
        assertEquals(MomentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(id), next.getStringExtra("post_id"));
        assertEquals(String.valueOf(bob.id), next.getStringExtra("owner"));

        // The legacy detail: a comment typed there is kept.
        Activity legacy = Robolectric.buildActivity(MomentDetailActivity.class, next).setup().get();
        ((EditText) legacy.findViewById(R.id.comment_input)).setText("Old school");
        Finger.tap(legacy.findViewById(R.id.send_comment_button));
        StartJobsTest.until(() -> rule.backend.comments.all().size() == 1);
        assertEquals("Old school", Shapes.decode(Shapes.str(rule.backend.comments.all().get(0).get("comment"))));
        // A like on the post with no likes shows its count, hidden until then.
        Finger.tap(legacy.findViewById(R.id.like_icon));
        assertTrue(legacy.findViewById(R.id.likeCountDisplay).isShown());

        // A post that is gone goes nowhere.
        rule.backend.posts.remove(id);
        Activity gone = Robolectric.buildActivity(MomentDetailByIdActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MomentDetailByIdActivity.class).putExtra("post_id", String.valueOf(id))).setup().get();
        StartJobsTest.until(() -> gone.findViewById(R.id.postDeleted).isShown());
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
    }

    // posts-12: the "..." of another's short video offers a repost (repost_moment_init result 0), which opens the
    // repost screen; once reposted the same button shows the already-reposted sheet (result 2).
    @Test
    public void shortVideoOptionsSheet() throws Exception {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> v = rule.backend.posts.add(Json.obj("user_id", String.valueOf(bob.id), "type", Shapes.VIDEO,
                "post_picture", "thumb.jpg", "video_url", "clip.mp4", "post_description", "ZGFuY2U=", "hashtags", "[]"));
        ArrayList<JalrerixContent> handed = new ArrayList<>();
        handed.add(new JalrerixContent(RuntimeEnvironment.getApplication(), new JSONObject(Json.write(Shapes.video(rule.backend, v, ann)))));
        JalrerixSecondaryActivity p = Robolectric.buildActivity(JalrerixSecondaryActivity.class,
                JalrerixIntents.secondaryIntent(RuntimeEnvironment.getApplication(), handed)).setup().get();
        Fragment page = p.getSupportFragmentManager().findFragmentByTag("f" + ((ViewPager2) p.findViewById(R.id.viewPager)).getCurrentItem());

        Finger.tap(page.requireView().findViewById(R.id.optionButton));
        Dialog menu = shownSheet(p, PostOptionsSheet.class);
        StartJobsTest.until(() -> menu.findViewById(R.id.postOptionSlider).isShown());
        assertEquals(p.getString(R.string.repost), ((TextView) menu.findViewById(R.id.text_button_horizontal_2)).getText().toString());
        Finger.tap(menu.findViewById(R.id.image_button_horizontal_2));
        Intent repost = shadowOf(p).getNextStartedActivity();
        assertEquals(RepostMomentActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(String.valueOf(v.get("id")), repost.getStringExtra("post_id"));

        rule.backend.posts.add(Json.obj("user_id", String.valueOf(ann.id), "type", Shapes.REPOST, "reposted_post_id", String.valueOf(v.get("id"))));
        Finger.tap(page.requireView().findViewById(R.id.optionButton));
        Dialog again = shownSheet(p, PostOptionsSheet.class);
        StartJobsTest.until(() -> again != menu && again.findViewById(R.id.postOptionSlider).isShown());
        Finger.tap(again.findViewById(R.id.image_button_horizontal_2));
        shownSheet(p, AlreadyRepostDialog.class);
        assertEquals(null, shadowOf(p).getNextStartedActivity());
    }

    // posts-20 (only the left-out root OtherProfileActivity opened ProfilePostDetailActivity, after saving the
    // profile's posts in MomentStorage; opened so here): the grid shows the posts; a tile opens the list from it,
    // whose options archive one's own post.
    @Test
    public void legacyProfilePostListArchivesAPost() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> older = post(rule.backend, ann, "Old harbour"), newer = post(rule.backend, ann, "New dunes");
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Moment> posts = new ArrayList<>();
        for (Map<String, Object> row : java.util.List.of(newer, older))
            posts.add(new FeedJsonMapper(app).parseMoment(new JSONObject(Json.write(Shapes.post(rule.backend, row, ann)))));
        MomentStorage.saveMoments(posts, app);
        MomentStorage.saveTaggedMoments(new ArrayList<>(), app);

        Activity grid = Robolectric.buildActivity(ProfilePostDetailActivity.class).setup().get();
        RecyclerView tiles = grid.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> tiles.getChildCount() == 2);
        Finger.tap(tiles.getChildAt(1).findViewById(R.id.clickArea));
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ProfilePostDetailSecondaryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", 0));

        Activity list = Robolectric.buildActivity(ProfilePostDetailSecondaryActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> StartJobsTest.texts(list).contains("Old harbour"));
        Finger.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.optionsButton));
        Finger.tap(sheetView(R.id.option_archive));
        StartJobsTest.until(() -> Boolean.TRUE.equals(older.get("archived")));
        assertTrue(newer.get("archived") == null || Boolean.FALSE.equals(newer.get("archived")));

        // The quotes list (saved the same way): deleting its only post closes it with the deleted id.
        MomentStorage.saveMoments(new ArrayList<>(posts.subList(0, 1)), app);
        Activity quotes = Robolectric.buildActivity(com.daltetec.sestyc.ProfilePostDetailQuotesActivity.class).setup().get();
        RecyclerView quoteRows = quotes.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> quoteRows.getChildCount() == 1);
        Finger.tap(quoteRows.getChildAt(0).findViewById(R.id.optionsButton));
        Finger.tap(sheetView(R.id.option_delete));
        Finger.tap(sheetView(R.id.delete));
        StartJobsTest.until(quotes::isFinishing);
        assertEquals(null, rule.backend.posts.get(newer.get("id")));
        assertEquals(java.util.List.of(String.valueOf(newer.get("id"))),
                shadowOf(quotes).getResultIntent().getSerializableExtra("deleted_post"));
    }

    /** The dialog of the last sheet of that class the screen shows, once it is up. */
    private static Dialog shownSheet(FragmentActivity a, Class<? extends DialogFragment> c) {
        Dialog[] d = new Dialog[1];
        StartJobsTest.until(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                    d[0] = ((DialogFragment) f).getDialog();
            return d[0] != null;
        });
        return d[0];
    }


    /** A view of the sheet or dialog shown last, once it is up. */
    public static View sheetView(int id) {
        View[] v = new View[1];
        StartJobsTest.until(() -> ShadowDialog.getLatestDialog() != null
                && (v[0] = ShadowDialog.getLatestDialog().findViewById(id)) != null && v[0].isShown());
        return v[0];
    }
}
