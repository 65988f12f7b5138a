package com.daltetec.sestyc.Activities.Jalrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.comment.sheet.CommentInputSheet;
import app.comment.sheet.JalrerixCommentSheet;
import app.comment.sheet.PostOptionsSheet;
import app.dialogs.ConfirmationSheet;
import app.jalrerix.search.JalrerixSearchFragment;
import app.jalrerix.search.JalrerixUserSearchFragment;
import app.launch.JalrerixIntents;
import app.share.SharePostSheet;
import app.util.TokenCodec;

import backend.Json;
import backend.Shapes;
import backend.User;

import com.daltetec.sestyc.Activities.FullScreenVideo.FullScreenVideoHelper;
import com.daltetec.sestyc.Activities.FullScreenVideo.SVidPlayerActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.JalrerixSearchVideoActivity;
import com.daltetec.sestyc.Activities.Jalrerix.Search.Trending.JalrerixTrendingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Messaging.SelectChatActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileByIdActivity;
import com.daltetec.sestyc.Objects.JalrerixContent;
import com.daltetec.sestyc.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** The short-video jobs (../shared/jobs/video.md), each from the screen the user does it on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoJobsTest {
    @Rule public BackendRule rule = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A video post of owner in the stand-in, as the upload scripts keep it. */
    private Map<String, Object> video(User owner, String caption, Object... more) {
        Map<String, Object> row = Json.obj("user_id", String.valueOf(owner.id), "type", Shapes.VIDEO,
                "post_picture", "thumb.jpg", "video_url", "clip.mp4",
                "post_description", Base64.encodeToString(caption.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                "hashtags", Shapes.hashtags(Base64.encodeToString(caption.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        for (int i = 0; i + 1 < more.length; i += 2) row.put((String) more[i], more[i + 1]);
        return rule.backend.posts.add(row);
    }

    /** The videos as a caller hands them to the player (the home strip's jalrerix_content[]). */
    private ArrayList<JalrerixContent> handed(User viewer, Map<String, Object>... rows) throws Exception {
        ArrayList<JalrerixContent> l = new ArrayList<>();
        for (Map<String, Object> r : rows)
            l.add(new JalrerixContent(app, new JSONObject(Json.write(Shapes.video(rule.backend, r, viewer)))));
        return l;
    }

    /** Runs the services the app started, as the system would. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Class<?> c = Class.forName(i.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(c))
                Robolectric.buildIntentService((Class<IntentService>) c, i).create().handleIntent();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page fragment the player shows now. */
    private static JalrerixContentFragment page(JalrerixSecondaryActivity a) {
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        return (JalrerixContentFragment) f;
    }

    private JalrerixSecondaryActivity player(User viewer, Map<String, Object>... rows) throws Exception {
        JalrerixSecondaryActivity a = Robolectric.buildActivity(JalrerixSecondaryActivity.class,
                JalrerixIntents.secondaryIntent(app, handed(viewer, rows))).setup().get();
        idle();
        return a;
    }

    /** The bottom sheet of that class the screen shows, once its views are up. */
    private static <T extends DialogFragment> T sheet(FragmentActivity a, Class<T> c) {
        Fragment[] found = new Fragment[1];
        BackendRule.idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && ((DialogFragment) f).getDialog() != null) found[0] = f;
            return found[0] != null;
        });
        return c.cast(found[0]);
    }

    private static void tap(DialogFragment sheet, int id) {
        Finger.tap(sheet.getDialog().findViewById(id));
        idle();
    }

    /** The texts shown under v (visible views only). */
    private static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return l;
        if (v instanceof TextView t && t.length() > 0) l.add(t.getText().toString());
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) l.addAll(texts(g.getChildAt(i)));
        return l;
    }

    /** A finger pulling the view down from its top, as for pull-to-refresh. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The explore screen of video search, once its rows are in. */
    private JalrerixSearchActivity search() {
        JalrerixSearchActivity s = Robolectric.buildActivity(JalrerixSearchActivity.class).setup().get();
        BackendRule.idleUntil(() -> texts(s.findViewById(R.id.recyclerView)).contains("Newest"));
        return s;
    }

    /** The explore row whose title (or hashtag) is that text. */
    private static View row(JalrerixSearchActivity s, String title) {
        RecyclerView list = s.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** An in-house ad of content "ads" (request_ad.php serves it by ad_type: 101 image, 102 video). */
    private Map<String, Object> ad(String id, String adType, String advertiser) {
        Map<String, Object> lang = Json.obj("eng", "Try " + id, "ind", "Coba " + id);
        return rule.backend.content("ads").add(Json.obj("ad_type", adType, "ad_id", id, "advertiser_name", advertiser,
                "advertiser_picture", "", "advertiser_url", "", "ad_image_url", "", "ad_image_url_compressed", "",
                "ad_video_url", "https://storage.example/media-main/content-file-video/ad.mp4",
                "ad_description", lang, "call_to_action", lang, "call_to_action_url", "https://shop.example/" + id,
                "woilo_user_id", "77", "woilo_user_name", "shop", "has_woilo_account", adType.equals("101") ? 1 : 0,
                "woilo_verified", 0));
    }

    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.applovin.sdk.R.id.message))
                .getText().toString();
    }

    /** The page's video view is on the screen with the page's whole size, and the page takes most of the screen. */
    private static void assertVideoFillsPage(Fragment f) {
        View page = f.requireView(), video = page.findViewById(R.id.playerView);
        android.graphics.Rect seen = new android.graphics.Rect(), whole = new android.graphics.Rect();
        assertTrue(video.getGlobalVisibleRect(seen));
        page.getGlobalVisibleRect(whole);
        assertEquals(whole, seen);
        assertTrue(page.getHeight() > page.getRootView().getHeight() / 2);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    // video-1: the home strip hands two videos over; the player shows the first, loads older ones as the list runs
    // short, counts a view per video shown, and back returns the videos not yet reached.
    @Test
    public void watchShortVideos() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 1; i <= 12; i++) rows.add(video(bob, "clip " + i + " #fun"));
        rule.backend.likes.add(Json.obj("user_id", String.valueOf(bob.id), "post_id", "12"));

        ActivityController<JalrerixSecondaryActivity> c = Robolectric.buildActivity(JalrerixSecondaryActivity.class,
                JalrerixIntents.secondaryIntent(app, handed(ann, rows.get(11), rows.get(10)))).setup();
        JalrerixSecondaryActivity a = c.get();
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        BackendRule.idleUntil(() -> pager.getAdapter().getItemCount() == 12);
        assertEquals("@bob", text(page(a), R.id.userName));
        assertEquals("1", text(page(a), R.id.likeCount));
        assertVideoFillsPage(page(a));
        // The player's own bar, times and settings lie clear of the author row, "Just now" and the page's buttons.
        View shown = page(a).requireView();
        android.graphics.Rect details = new android.graphics.Rect(), control = new android.graphics.Rect();
        shown.findViewById(R.id.contentDetailContainer).getGlobalVisibleRect(details);
        for (int id : new int[] {R.id.exo_progress, R.id.exo_position, R.id.exo_duration, R.id.exo_settings}) {
            Finger.reach(shown.findViewById(id)).getGlobalVisibleRect(control);
            assertTrue(!android.graphics.Rect.intersects(details, control));
        }

        pager.setCurrentItem(1, false);
        idle();
        runServices();
        BackendRule.idleUntil(() -> rule.backend.views.where("post_id", "11").size() == 1);
        assertEquals(1, rule.backend.views.where("post_id", "12").size());
        // Sent to the background and back, the page's video plays again.
        c.pause().stop().start().resume();
        com.google.android.exoplayer2.Player shownPlayer = ((com.google.android.exoplayer2.ui.StyledPlayerView)
                page(a).requireView().findViewById(R.id.playerView)).getPlayer();
        assertTrue(shownPlayer.getPlayWhenReady() && shownPlayer.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE);

        a.onBackPressed();
        ArrayList<?> unwatched = (ArrayList<?>) shadowOf(a).getResultIntent().getSerializableExtra("unwatched_content");
        assertEquals(11, unwatched.size());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    // video-2: the heart likes and unlikes at once and the stand-in keeps it; a fourth change on the same page is
    // refused (the like spam limit).
    @Test
    public void likeOrUnlikeAVideo() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        String id = String.valueOf(video(bob, "dance").get("id"));
        JalrerixContentFragment f = page(player(ann, rule.backend.posts.get(id)));
        View heart = f.requireView().findViewById(R.id.likeIcon);

        Finger.tap(heart);
        assertEquals("1", text(f, R.id.likeCount));
        runServices();
        BackendRule.idleUntil(() -> Shapes.liked(rule.backend, id, ann)
                && "liked".equals(app.getSharedPreferences("sestyc", 0).getString("moment_like_" + id, "")));

        Finger.tap(heart);
        assertEquals("0", text(f, R.id.likeCount));
        runServices();
        BackendRule.idleUntil(() -> !Shapes.liked(rule.backend, id, ann));

        Finger.tap(heart);
        Finger.tap(heart);
        assertEquals("1", text(f, R.id.likeCount));
        runServices();
        BackendRule.idleUntil(() -> Shapes.liked(rule.backend, id, ann));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    // video-3: the follow button follows the creator (toast, button gone, kept by the stand-in); the name opens the
    // creator's profile; one's own video shows no follow button.
    @Test
    public void followTheCreatorOrOpenTheProfile() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        JalrerixSecondaryActivity a = player(ann, video(bob, "dance"), video(ann, "mine"));
        JalrerixContentFragment f = page(a);
        // The video page takes the height below the header (an empty pull-refresh view took the top half).
        assertTrue(f.requireView().getHeight() > a.findViewById(android.R.id.content).getHeight() / 2);
        View follow = f.requireView().findViewById(R.id.followButton);

        Finger.tap(follow);
        BackendRule.idleUntil(() -> follow.getVisibility() == View.GONE);
        assertTrue(ann.following.contains(String.valueOf(bob.id)));
        assertEquals(a.getString(R.string.success_to_follow) + " @bob", toast());
        assertEquals("following", app.getSharedPreferences("sestyc", 0).getString("following" + bob.id, ""));

        Finger.tap(f.requireView().findViewById(R.id.userName));
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));
        assertTrue(profile.getBooleanExtra("fromLovids", false));

        ((ViewPager2) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        assertEquals(View.GONE, page(a).requireView().findViewById(R.id.followButton).getVisibility());
    }

    // video-5: the "..." menu of one's own video archives it and opens the editor; on another's video it blocks the
    // creator after the confirmation.
    @Test
    public void actOnAVideoFromItsMenu() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        Map<String, Object> mine = video(ann, "mine");
        JalrerixSecondaryActivity a = player(ann, mine, video(bob, "theirs"));

        Finger.tap(page(a).requireView().findViewById(R.id.optionButton));
        tap(sheet(a, PostOptionsSheet.class), R.id.text_vertical_2);
        BackendRule.idleUntil(() -> Boolean.TRUE.equals(mine.get("archived")));
        BackendRule.idleUntil(() -> a.getString(R.string.jalrerix_archive_success).equals(toast()));

        Finger.tap(page(a).requireView().findViewById(R.id.optionButton));
        tap(sheet(a, PostOptionsSheet.class), R.id.image_button_horizontal_2);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(com.daltetec.sestyc.Activities.PostDetail.PostEditorActivity.class.getName(),
                edit.getComponent().getClassName());
        assertEquals(String.valueOf(mine.get("id")), edit.getStringExtra("post_id"));
        assertNotNull(a.getPackageManager().resolveActivity(edit, 0));

        ((ViewPager2) a.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idle();
        Finger.tap(page(a).requireView().findViewById(R.id.optionButton));
        PostOptionsSheet menu = sheet(a, PostOptionsSheet.class);
        BackendRule.idleUntil(() -> menu.getDialog().findViewById(R.id.postOptionSlider).getVisibility() == View.VISIBLE);
        tap(menu, R.id.text_vertical_3);
        tap(sheet(a, ConfirmationSheet.class), R.id.positiveButton);
        BackendRule.idleUntil(() -> Shapes.blocked(rule.backend, String.valueOf(ann.id), String.valueOf(bob.id)));
        BackendRule.idleUntil(() -> toast().startsWith(a.getString(R.string.toast_blocked_user_success_1) + " bob."));
    }

    // video-5: the "..." menu open while the phone turns is gone from the rebuilt player (the rebuild threw).
    @Test
    public void videoMenuClosesWhenThePhoneTurns() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        ActivityController<JalrerixSecondaryActivity> c = Robolectric.buildActivity(JalrerixSecondaryActivity.class,
                JalrerixIntents.secondaryIntent(app, handed(ann, video(bob, "theirs")))).setup();
        idle();
        Finger.tap(page(c.get()).requireView().findViewById(R.id.optionButton));
        sheet(c.get(), PostOptionsSheet.class);
        c.recreate();
        idle();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof PostOptionsSheet);
    }

    // video-9: the search screen shows its explore rows; a query fills the tabs (users, hashtags, videos); a user
    // opens their profile; a query nothing matches says so.
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void searchVideos() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        bob.displayName = "Bobby";
        video(bob, "first #fun");
        video(bob, "second #fun");
        video(ann, "cat #pets");
        JalrerixSearchActivity s = Robolectric.buildActivity(JalrerixSearchActivity.class).setup().get();
        View explore = s.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> texts(explore).contains("Trending hashtags"));
        assertTrue(texts(explore).containsAll(List.of("Newest", "Popular", "fun", "2 videos", "pets")));
        // The explore list takes the height from the search field at the top down to the bottom (it had half of it).
        android.graphics.Rect field = new android.graphics.Rect(), list = new android.graphics.Rect();
        Finger.reach(s.findViewById(R.id.searchInput)).getGlobalVisibleRect(field);
        Finger.reach(explore).getGlobalVisibleRect(list);
        assertTrue(field.bottom <= list.top && list.top < 100 && list.bottom == explore.getRootView().getHeight());

        ((EditText) s.findViewById(R.id.searchInput)).setText("bob");
        JalrerixSearchFragment all = fragment(s, JalrerixSearchFragment.class);
        BackendRule.idleUntil(() -> texts(all.requireView()).contains("Bobby"));
        assertEquals(List.of("All", "Users", "Videos", "Hashtags"), texts(s.findViewById(R.id.tabLayout)));
        assertTrue(texts(all.requireView()).containsAll(List.of("Users", "@bob  •  2 videos", "See all users",
                "Videos", "See all videos")));
        View users = fragment(s, JalrerixUserSearchFragment.class).requireView();
        BackendRule.idleUntil(() -> texts(users).contains("Bobby"));
        Finger.tap(all.requireView().findViewById(R.id.seeAll)); // Bobby's row on the page shown (All)
        Intent profile = shadowOf(s).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));

        ((EditText) s.findViewById(R.id.searchInput)).setText("zzz");
        BackendRule.idleUntil(() -> texts(all.requireView()).contains(s.getString(R.string.explore_search_no_result_start)
                + "zzz" + s.getString(R.string.explore_search_no_result_end)));
        // Clearing the field resets the tabs; the same query again answers in the users tab (it stayed loading).
        BackendRule.idleUntil(() -> users.findViewById(R.id.noResultContainer).getVisibility() == View.VISIBLE);
        ((EditText) s.findViewById(R.id.searchInput)).setText("");
        ((EditText) s.findViewById(R.id.searchInput)).setText("zzz");
        BackendRule.idleUntil(() -> users.findViewById(R.id.noResultContainer).getVisibility() == View.VISIBLE);
    }

    // video-7: a tag chip on the player opens the tag's grid (from the stand-in); pulling refreshes it; a video
    // opens the player, which pages by that tag.
    @Test
    public void browseATagsVideos() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        Map<String, Object> first = video(bob, "one", "video_tag", List.of("1"));
        video(bob, "untagged");
        JalrerixSecondaryActivity p = player(ann, first);
        ViewGroup chips = page(p).requireView().findViewById(R.id.tagContainer);
        assertEquals("Funny", ((TextView) chips.getChildAt(0)).getText().toString());
        Finger.tap(chips.getChildAt(0));

        JalrerixTagDetailActivity t = Robolectric.buildActivity(JalrerixTagDetailActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView grid = t.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Funny", ((TextView) t.findViewById(R.id.actionBarTitle)).getText().toString());
        video(bob, "two", "video_tag", List.of("2", "1"));
        pull(t.findViewById(R.id.refreshLayout));
        BackendRule.idleUntil(() -> grid.getChildCount() == 2);

        Finger.tap(grid.getChildAt(1));
        Intent play = shadowOf(t).getNextStartedActivity();
        assertEquals(JalrerixSecondaryActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.example/app/apis/android/jalrerix/jalrerix_extension_by_tag.php?tag_id=1",
                play.getStringExtra("extension_url"));
        assertEquals(1, ((ArrayList<?>) play.getSerializableExtra("jalrerix_content_list")).size());
    }

    // video-11: a hashtag row of search opens the hashtag's grid: the videos it came with, then older ones from the
    // stand-in; a video opens the player, which pages by that hashtag.
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void browseAHashtagsVideos() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        for (int i = 1; i <= 12; i++) video(ann, "clip " + i + " #fun");
        JalrerixSearchActivity s = search();
        Finger.tap(row(s, "fun").findViewById(R.id.parent));

        JalrerixHastagActivity h = Robolectric.buildActivity(JalrerixHastagActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("fun", ((TextView) h.findViewById(R.id.title)).getText().toString());
        assertEquals("12", ((TextView) h.findViewById(R.id.videoCount)).getText().toString());
        RecyclerView grid = h.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> texts(grid).contains("clip 1 #fun"));
        assertTrue(texts(grid).containsAll(List.of("clip 12 #fun", "clip 2 #fun")));

        Finger.tap(grid.getChildAt(0));
        Intent play = shadowOf(h).getNextStartedActivity();
        assertEquals("#fun", play.getStringExtra("title"));
        assertEquals("https://api.example/app/apis/android/jalrerix/jalrerix_extension_by_hastag.php?hastag=fun",
                play.getStringExtra("extension_url"));
        assertEquals(5, ((ArrayList<?>) play.getSerializableExtra("jalrerix_content_list")).size());
    }

    // video-12: the trending row's "see all" lists the hashtags ranked, with the row's title and message; a hashtag
    // opens its grid.
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void seeTrendingHashtags() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        video(ann, "#pets");
        video(ann, "#fun");
        video(ann, "#fun #pets #news");
        video(ann, "#fun");
        JalrerixSearchActivity s = search();
        Finger.tap(row(s, "Trending hashtags").findViewById(R.id.seeAll));

        JalrerixTrendingActivity t = Robolectric.buildActivity(JalrerixTrendingActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        RecyclerView list = t.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(List.of("Trending now", "The hashtags with the most videos", "#fun", "3 videos", "1",
                "#pets", "2 videos", "2", "#news", "1 videos", "3"), texts(t.getWindow().getDecorView()));
        Finger.tap(list.getChildAt(1));
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(JalrerixHastagActivity.class.getName(), next.getComponent().getClassName());
    }

    // video-10: "see all" of a search row opens its grid: the row's videos, then older ones from the stand-in for
    // that title; a video opens the player, which pages by that title.
    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void seeAllVideosForASearchTitle() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        for (int i = 1; i <= 22; i++) video(ann, "clip " + i);
        JalrerixSearchActivity s = search();
        Finger.tap(row(s, "Newest").findViewById(R.id.seeAll));

        JalrerixSearchVideoActivity v = Robolectric.buildActivity(JalrerixSearchVideoActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        assertEquals("Newest", ((TextView) v.findViewById(R.id.actionBarTitle)).getText().toString());
        RecyclerView grid = v.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> texts(grid).contains("clip 1"));
        assertTrue(texts(grid).containsAll(List.of("clip 22", "clip 3", "clip 2")));

        Finger.tap(grid.getChildAt(0));
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals("https://app.example/app/apis/android/jalrerix/jalrerix_extension_by_search.php?search_title=Newest",
                play.getStringExtra("extension_url"));
    }

    // video-8: when the player loads more videos it puts the in-house ads between them (video ad first, then image
    // ad, as the ad config orders), each counted as viewed; an ad's button opens its link, a linked advertiser their
    // profile.
    @Test
    public void seeAdsBetweenVideos() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 1; i <= 22; i++) rows.add(0, video(ann, "clip " + i));
        Map<String, Object> videoAd = ad("vid1", "102", "Acme"), imageAd = ad("img1", "101", "Shop");
        JalrerixSecondaryActivity a = player(ann, rows.subList(0, 12).toArray(new Map[0]));
        BackendRule.idleUntil(() -> app.getSharedPreferences("sestyc", 0).getInt("JALRERIX_AD_STACK_LIMIT", 0) == 3);
        int[] rounds = {0};
        BackendRule.idleUntil(() -> ++rounds[0] > 30); // the ad answers, sent with the config's

        ViewPager2 pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        BackendRule.idleUntil(() -> pager.getAdapter().getItemCount() == 24);
        BackendRule.idleUntil(() -> Shapes.num(videoAd.get("views"), 0) == 1 && Shapes.num(imageAd.get("views"), 0) == 1);

        pager.setCurrentItem(13, false);
        idle();
        View page = a.getSupportFragmentManager().findFragmentByTag("f13").requireView();
        assertEquals(List.of("Acme", "Try vid1", "Try vid1"), texts(page).subList(0, 3)); // then the player's times
        pager.setCurrentItem(19, false);
        idle();
        page = a.getSupportFragmentManager().findFragmentByTag("f19").requireView();
        assertEquals(List.of("@shop", "Try img1", "Try img1"), texts(page));
        Finger.tap(page.findViewById(R.id.callToActionButton));
        assertEquals("https://shop.example/img1", shadowOf(a).getNextStartedActivity().getDataString());
        Finger.tap(page.findViewById(R.id.advertiserName));
        Intent advertiser = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileByIdActivity.class.getName(), advertiser.getComponent().getClassName());
        assertEquals("77", advertiser.getStringExtra("user_id"));
    }

    // video-6: the share icon opens the share sheet; "more" hands the video's link to another app and logs the
    // share; in-app sharing opens the chat picker with the video.
    @Test
    public void shareAVideo() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        String id = String.valueOf(video(bob, "dance").get("id"));
        JalrerixSecondaryActivity a = player(ann, rule.backend.posts.get(id));

        Finger.tap(page(a).requireView().findViewById(R.id.shareIcon));
        Finger.tap(sheet(a, SharePostSheet.class).getDialog().findViewById(R.id.shareMore));
        idle();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT), link = text.substring(text.indexOf("https://"));
        assertEquals("Check out this video on Lumio https://app.example/post/", text.substring(0, text.lastIndexOf('/') + 1));
        assertEquals(id, TokenCodec.decode(link.substring(link.lastIndexOf('/') + 1)));
        BackendRule.idleUntil(() -> !rule.backend.analytics.where("url", link).isEmpty());

        Finger.tap(page(a).requireView().findViewById(R.id.shareCount));
        Finger.tap(sheet(a, SharePostSheet.class).getDialog().findViewById(R.id.shareWoilo));
        idle();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(102, chat.getIntExtra("content", 0));
        assertEquals(id, ((SelectChatActivity.PostData) chat.getSerializableExtra("post_data")).getId());
    }

    // video-14 (nothing reachable opens it; opened with the intent FullScreenVideoHelper builds): the full-screen
    // player shows the creator and their other videos from the stand-in; the heart likes the video there; the name
    // opens the profile.
    @Test
    public void fullScreenPremiumVideoPlayer() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        String id = String.valueOf(video(bob, "long one", "is_long_video", 1).get("id"));
        video(bob, "second");
        video(bob, "third");
        video(ann, "not bob's");
        SVidPlayerActivity p = Robolectric.buildActivity(SVidPlayerActivity.class, FullScreenVideoHelper.createIntent(app,
                id, String.valueOf(bob.id), "Bob", "", "", "thumb.jpg", "clip.mp4", "now", "long one", 0, 0, false,
                true)).setup().get();
        TextView stamp = p.findViewById(R.id.timeStamp);
        BackendRule.idleUntil(() -> stamp.getText().toString().equals("bob  \u2022  now"));
        RecyclerView more = p.findViewById(R.id.recyclerView);
        assertEquals(2, more.getAdapter().getItemCount());

        Finger.tap(p.findViewById(R.id.likeIcon));
        assertEquals("1 like", ((TextView) p.findViewById(R.id.likeCountDisplay)).getText().toString());
        runServices();
        BackendRule.idleUntil(() -> Shapes.liked(rule.backend, id, ann));

        Finger.tap(p.findViewById(R.id.displayName));
        Intent profile = shadowOf(p).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));
    }

    // video-13 (nothing opens it; opened with the list extra its player reads): the short-video home screen plays
    // the videos handed over, loads older ones from the stand-in, follows the creator, and opens search.
    @Test
    public void shortVideoHomeScreen() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        video(bob, "old");
        video(bob, "older");
        Map<String, Object> newest = video(bob, "new");
        JalrerixMainActivity m = Robolectric.buildActivity(JalrerixMainActivity.class, new Intent(app,
                JalrerixMainActivity.class).putExtra("jalrerix_content_list", handed(ann, newest))).setup().get();
        ViewPager2 pager = m.findViewById(R.id.viewPager);
        BackendRule.idleUntil(() -> pager.getAdapter().getItemCount() == 3);

        Fragment f = m.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals("@bob", text(f, R.id.userName));
        assertVideoFillsPage(f);
        View follow = f.requireView().findViewById(R.id.followButton);
        Finger.tap(follow);
        BackendRule.idleUntil(() -> follow.getVisibility() == View.GONE);
        assertTrue(ann.following.contains(String.valueOf(bob.id)));

        Finger.tap(m.findViewById(R.id.searchButton));
        assertEquals(JalrerixSearchActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    // video-4 / posts-11: the comment icon opens the video's comments (kept by the stand-in); on a video with none, a
    // typed comment is kept and shows; another's comment is liked and
    // answered; a GIF goes as comment type 103 and a sticker as 102.
    @Test
    public void commentOnAVideo() throws Exception {
        User ann = SignedIn.newUser(rule.backend, "ann"), bob = rule.backend.createUser("bob", "b@x", "p", "fcm-bob");
        String id = String.valueOf(video(bob, "dance").get("id"));
        rule.backend.content("gifs").add(Json.obj("category_name", "Fun", "gif_urls", List.of("https://gif.example/a.gif")));
        JalrerixSecondaryActivity a = player(ann, rule.backend.posts.get(id));

        Finger.tap(page(a).requireView().findViewById(R.id.commentIcon));
        JalrerixCommentSheet none = sheet(a, JalrerixCommentSheet.class);
        Finger.tap(none.getDialog().findViewById(R.id.inputText));
        idle();
        CommentInputSheet input = sheet(a, CommentInputSheet.class);
        tap(input, R.id.comment_input);
        assertEquals("Add a comment", ((EditText) input.getDialog().findViewById(R.id.comment_input)).getHint().toString());
        ((EditText) input.getDialog().findViewById(R.id.comment_input)).setText("Great moves");
        tap(input, R.id.send_comment_button);
        View mine = none.getDialog().findViewById(R.id.commentRecyclerView);
        BackendRule.idleUntil(() -> mine.isShown() && texts(mine).contains("Great moves"));
        assertTrue(rule.backend.comments.all().stream().anyMatch(r -> id.equals(r.get("post_id"))
                && "Great moves".equals(Shapes.decode(Shapes.str(r.get("comment"))))));
        tap(none, R.id.closeButton);

        Map<String, Object> c = rule.backend.comments.add(Json.obj("post_id", id, "user_id", String.valueOf(bob.id),
                "comment", "TmljZQ==", "comment_type", 101));
        Finger.tap(page(a).requireView().findViewById(R.id.commentIcon));
        JalrerixCommentSheet comments = sheet(a, JalrerixCommentSheet.class);
        View list = comments.getDialog().findViewById(R.id.commentRecyclerView);
        BackendRule.idleUntil(() -> texts(list).contains("Nice"));
        RecyclerView rows = (RecyclerView) list;
        Finger.tap(rows.getChildAt(0).findViewById(R.id.comment_like));
        BackendRule.idleUntil(() -> rule.backend.likes.where("comment_id", String.valueOf(c.get("id"))).size() == 1);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.reply));
        CommentInputSheet reply = sheet(a, CommentInputSheet.class);
        ((EditText) reply.getDialog().findViewById(R.id.comment_input)).setText("Thanks");
        tap(reply, R.id.send_comment_button);
        BackendRule.idleUntil(() -> rule.backend.comments.where("reply_to", c.get("id")).size() == 1);

        tap(comments, R.id.inputGif);
        CommentInputSheet gifs = sheet(a, CommentInputSheet.class);
        RecyclerView[] grid = new RecyclerView[1];
        BackendRule.idleUntil(() -> (grid[0] = gifs.getDialog().findViewById(R.id.recycler_view_gif)) != null
                && grid[0].getChildCount() == 1);
        Finger.tap(grid[0].getChildAt(0));
        BackendRule.idleUntil(() -> rule.backend.comments.where("comment_type", 103).size() == 1);
        assertEquals("https://gif.example/a.gif", rule.backend.comments.where("comment_type", 103).get(0).get("comment_sticker"));

        // A bought sticker (as the shop keeps it) goes as type 102.
        rule.backend.purchases.add(Json.obj("kind", "sticker", "item", "sticker", "user_id", ann.id, "item_id", "1", "sticker_id", "1"));
        tap(comments, R.id.inputSticker);
        CommentInputSheet stickers = sheet(a, CommentInputSheet.class);
        RecyclerView[] pack = new RecyclerView[1];
        BackendRule.idleUntil(() -> (pack[0] = stickers.getDialog().findViewById(R.id.recycler_view_sticker_item)) != null
                && pack[0].getChildCount() == 2);
        View first = pack[0].getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            pack[0].dispatchTouchEvent(MotionEvent.obtain(t, t, action, first.getLeft() + 5, first.getTop() + 5, 0));
        BackendRule.idleUntil(() -> rule.backend.comments.where("comment_type", 102).size() == 1);
        assertEquals("happy_cat_1.png", rule.backend.comments.where("comment_type", 102).get(0).get("comment_sticker"));
        // posts-11: after those two went on top, the heart of Bob's (older) row unlikes Bob's comment.
        BackendRule.idleUntil(() -> rows.getAdapter().getItemCount() == 4);
        rows.scrollBy(0, 300); // scrolled down to it
        View nice = null;
        for (int i = 0; i < rows.getChildCount(); i++) if (texts(rows.getChildAt(i)).contains("Nice")) nice = rows.getChildAt(i);
        Finger.tap(nice.findViewById(R.id.comment_like));
        BackendRule.idleUntil(() -> rule.backend.likes.where("comment_id", String.valueOf(c.get("id"))).isEmpty());
    }
}
