package com.daltetec.sestyc.Activities.Main.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Json;
import backend.Shapes;
import backend.User;

import com.daltetec.sestyc.Activities.HashtagActivity;
import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Main.MainSearchActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.PostDetail.PostsJobsTest;
import com.daltetec.sestyc.Objects.MainSearchPageItem;
import com.daltetec.sestyc.Objects.SearchHistory;
import com.daltetec.sestyc.R;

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

import app.dialogs.DeleteConfirmationDialog;
import app.search2.TrendingPostFragment;
import app.search2.TrendingStatusFragment;
import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.SignedIn;

/** The Search tab's explore pages (posts-14) and browsing photos from a tile (posts-15). */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExploreJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Test
    public void trendingTileOpensThePhotosFromIt() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        Object older = PostsJobsTest.post(rule.backend, bob, "Older harbour").get("id");
        Object liked = PostsJobsTest.post(rule.backend, bob, "Liked lighthouse").get("id");
        PostsJobsTest.post(rule.backend, bob, "Newest dunes");
        rule.backend.likes.add(Json.obj("user_id", String.valueOf(ann.id), "post_id", String.valueOf(liked)));

        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup().get();
        Finger.tap(main.findViewById(R.id.tabSearchContainer));
        RecyclerView[] grid = new RecyclerView[1];
        StartJobsTest.until(() -> (grid[0] = trendingGrid(main)) != null && grid[0].getChildCount() >= 3);

        // The most liked comes first; its tile opens the photo list from it, tapped on its picture.
        android.graphics.Rect picture = new android.graphics.Rect(), tapArea = new android.graphics.Rect();
        Finger.reach(grid[0].getChildAt(0).findViewById(R.id.imageView)).getGlobalVisibleRect(picture);
        Finger.tap(grid[0].getChildAt(0).findViewById(R.id.clickArea));
        grid[0].getChildAt(0).findViewById(R.id.clickArea).getGlobalVisibleRect(tapArea);
        assertTrue(tapArea.contains(picture));
        Intent expand = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchPhotoExpandActivity.class.getName(), expand.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(SearchPhotoExpandActivity.class, expand).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(list).contains("Liked lighthouse"));
        // Then the older photos below it, as the user scrolls.
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> {
            rows.scrollBy(0, 300);
            return StartJobsTest.texts(list).contains("Older harbour");
        });
    }

    @Test
    public void searchHashtagsAndOpenOne() {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        SignedIn.newUser(rule.backend, "ann");
        PostsJobsTest.post(rule.backend, bob, "Waves #sea");
        PostsJobsTest.post(rule.backend, bob, "Calm #sea #season");
        PostsJobsTest.post(rule.backend, bob, "Clouds #sky");

        // As the Search tab's search bar opens it, with the home payload's pages (page type 2 = hashtags).
        java.util.ArrayList<MainSearchPageItem> pages = new java.util.ArrayList<>();
        pages.add(new MainSearchPageItem("Hashtag", "", "", 2));
        Activity s = Robolectric.buildActivity(MainSearchActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainSearchActivity.class).putExtra("search_hint", "Search").putExtra("search_pages", pages)).setup().get();
        ((EditText) s.findViewById(R.id.searchInput)).setText("sea");
        // The list shows the names without '#', most used first.
        StartJobsTest.until(() -> StartJobsTest.texts(s).contains("season"));
        RecyclerView list = s.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertTrue(StartJobsTest.texts(s).contains("2 " + s.getString(R.string.posts)));

        Finger.tap(list.getChildAt(0).findViewById(R.id.parent));
        Intent tag = shadowOf(s).getNextStartedActivity();
        assertEquals(HashtagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#sea", tag.getStringExtra("hastag"));
        assertEquals(2, tag.getIntExtra("posted_count", 0));
    }

    @Test
    public void archiveOwnStatusFromTheTrendingStatusPage() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        java.util.Map<String, Object> status = rule.backend.posts.add(Json.obj("user_id", String.valueOf(ann.id),
                "type", backend.Shapes.TEXT, "post_picture", "", "post_description", Json.write(Json.obj("text", app.util.Base64Utils.encodeBase64("Quiet morning"), "font_family", "0")),
                "hashtags", java.util.List.of(), "tagged_people", "[]", "link", "", "comment_disabled", "0", "allow_repost", "1"));

        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup().get();
        Finger.tap(main.findViewById(R.id.tabSearchContainer));
        RecyclerView[] rows = new RecyclerView[1];
        StartJobsTest.until(() -> (rows[0] = page(main, TrendingStatusFragment.class)) != null && rows[0].getChildCount() > 0);
        // The trending statuses are the second page: the user swipes to it.
        ((androidx.viewpager.widget.ViewPager) main.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT")
                .requireView().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        assertTrue(StartJobsTest.texts(main).contains("Quiet morning")); // the status's text, decoded
        Finger.tap(rows[0].getChildAt(0).findViewById(R.id.optionsButton));
        // "Archive" archives.
        android.view.View archive = PostsJobsTest.sheetView(R.id.text_vertical_3);
        assertEquals(main.getString(R.string.menu_post_archive), ((android.widget.TextView) archive).getText().toString());
        Finger.tap(archive);
        StartJobsTest.until(() -> Boolean.TRUE.equals(status.get("archived")));
    }

    // posts-19 (nothing opens SearchActivity; opened with the lists it reads, as search/init.php gives them): a
    // history row is removed; a query shows the matching status and photo and is kept in the history; "see all"
    // lists the history from the stand-in, where "delete all" empties it, and the search screen hides it.
    @Test
    public void searchWithHistory() throws Exception {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        PostsJobsTest.post(rule.backend, bob, "Sea at dawn");
        status(bob, "Sea breeze");
        ArrayList<SearchHistory> history = new ArrayList<>(), recommended = new ArrayList<>();
        for (String q : List.of("cats", "dogs", "rain", "snow", "wind", "fog")) {
            Map<String, Object> h = rule.backend.content("search_history").add(Json.obj("user_id", ann.id, "search_query", q));
            history.add(new SearchHistory(new JSONObject(Json.write(Json.obj("id", String.valueOf(h.get("id")), "search_query", q)))));
        }
        recommended.add(new SearchHistory(new JSONObject("{\"id\":\"1\",\"search_query\":\"sunset\"}")));
        Activity s = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_history", history).putExtra("search_recommended", recommended).putExtra("hint", "Search")).setup().get();
        assertTrue(StartJobsTest.texts(s).containsAll(List.of("cats", "wind", "sunset")));

        Finger.tap(((RecyclerView) s.findViewById(R.id.searchHistoryRecyclerView)).getChildAt(0).findViewById(R.id.removeButton));
        StartJobsTest.until(() -> rule.backend.content("search_history").where("search_query", "cats").isEmpty());
        ((EditText) s.findViewById(R.id.searchInput)).setText("sea");
        StartJobsTest.until(() -> StartJobsTest.texts(s).contains("Sea breeze"));
        for (Fragment f : ((AppCompatActivity) s).getSupportFragmentManager().getFragments())
            if (f instanceof app.search.MomentSearchFragment) { // the photo tab: "Sea at dawn", after a native ad row
                RecyclerView photos = f.requireView().findViewById(R.id.recyclerView);
                StartJobsTest.until(() -> photos.getChildCount() == 2 && photos.getChildAt(1).findViewById(R.id.postImage).isShown());
                assertTrue(photos.getChildAt(0).findViewById(R.id.nativeAdTemplate).isShown());
            }
        StartJobsTest.until(() -> rule.backend.content("search_history").where("search_query", "sea").size() == 1);

        Finger.tap(s.findViewById(R.id.searchCancel));
        Finger.tap(s.findViewById(R.id.seeAllRecent));
        Intent all = shadowOf(s).getNextStartedActivity();
        Activity recent = Robolectric.buildActivity(SearchAllRecentActivity.class, all).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(recent).containsAll(List.of("sea", "dogs", "wind")));
        Finger.tap(recent.findViewById(R.id.deleteAllRecent));
        Finger.tap(PostsJobsTest.sheetView(R.id.positiveButton));
        StartJobsTest.until(recent::isFinishing);
        assertTrue(rule.backend.content("search_history").where("user_id", ann.id).isEmpty());
        shadowOf(s).receiveResult(all, Activity.RESULT_OK, shadowOf(recent).getResultIntent());
        assertTrue(!s.findViewById(R.id.searchHistoryRecyclerView).isShown());
    }

    /** posts-19: "delete all" asked while the phone turns: the question is gone from the rebuilt list (the rebuild
     *  threw) and the history is kept. */
    @Test
    public void deleteAllQuestionClosesWhenThePhoneTurns() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        rule.backend.content("search_history").add(Json.obj("user_id", ann.id, "search_query", "cats"));
        ActivityController<SearchAllRecentActivity> recent = Robolectric.buildActivity(SearchAllRecentActivity.class).setup();
        StartJobsTest.until(() -> StartJobsTest.texts(recent.get()).contains("cats"));
        Finger.tap(recent.get().findViewById(R.id.deleteAllRecent));
        PostsJobsTest.sheetView(R.id.positiveButton);
        recent.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : recent.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof DeleteConfirmationDialog);
        StartJobsTest.until(() -> StartJobsTest.texts(recent.get()).contains("cats"));
        assertEquals(1, rule.backend.content("search_history").where("user_id", ann.id).size());
    }

    // posts-19: on the status page of the search one's own status offers "Archive", which archives it, and "Delete",
    // which asks first and then deletes it.
    @Test
    public void archiveOrDeleteOwnStatusFromTheSearchResults() {
        User ann = SignedIn.newUser(rule.backend, "ann");
        Map<String, Object> kept = status(ann, "Sea breeze"), gone = status(ann, "Sea mist");

        openStatusOptions("breeze");
        Finger.tap(PostsJobsTest.sheetView(R.id.text_vertical_3));
        StartJobsTest.until(() -> Boolean.TRUE.equals(kept.get("archived")));

        openStatusOptions("mist");
        Finger.tap(PostsJobsTest.sheetView(R.id.text_vertical_4));
        Finger.tap(PostsJobsTest.sheetView(R.id.deleteButton));
        StartJobsTest.until(() -> rule.backend.posts.get(gone.get("id")) == null);
        assertTrue(rule.backend.posts.get(kept.get("id")) != null);
    }

    private Map<String, Object> status(User owner, String text) {
        return rule.backend.posts.add(Json.obj("user_id", String.valueOf(owner.id), "type", Shapes.TEXT, "post_picture", "",
                "post_description", Json.write(Json.obj("text", app.util.Base64Utils.encodeBase64(text), "font_family", "0")), "hashtags", List.of()));
    }

    /** SearchActivity on its status page, the query typed, the options of the first status found opened. */
    private static void openStatusOptions(String query) {
        AppCompatActivity s = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("search_history", new ArrayList<SearchHistory>()).putExtra("search_recommended", new ArrayList<SearchHistory>())
                .putExtra("hint", "Search")).setup().get();
        ((androidx.viewpager.widget.ViewPager) s.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        ((EditText) s.findViewById(R.id.searchInput)).setText(query);
        RecyclerView[] rows = new RecyclerView[1];
        StartJobsTest.until(() -> {
            for (Fragment f : s.getSupportFragmentManager().getFragments())
                if (f instanceof app.search.SearchFragment && f.getView() != null) rows[0] = f.getView().findViewById(R.id.recyclerView);
            return rows[0] != null && rows[0].getChildCount() > 0;
        });
        Finger.tap(rows[0].getChildAt(0).findViewById(R.id.optionsButton));
    }

    // posts-20, the legacy explore screens nothing opens (opened as their siblings open screens: the list saved in
    // MomentStorage): the explore search finds a status; the trending grid opens the list from a tile, titled;
    // the trending hashtags screen, with nothing stored, closes.
    @Test
    public void legacyExploreSearchAndTrendingPosts() throws Exception {
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        User ann = SignedIn.newUser(rule.backend, "ann");
        status(bob, "Sea breeze");
        Activity search = Robolectric.buildActivity(com.daltetec.sestyc.Activities.ExploreSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.actionBarInput)).setText("sea");
        StartJobsTest.until(() -> StartJobsTest.texts(search).contains("Sea breeze"));

        ArrayList<com.daltetec.sestyc.Objects.Moment> posts = new ArrayList<>();
        for (String caption : List.of("Dunes", "Harbour"))
            posts.add(new app.util.FeedJsonMapper(search).parseMoment(new JSONObject(Json.write(
                    Shapes.post(rule.backend, PostsJobsTest.post(rule.backend, bob, caption), ann)))));
        com.daltetec.sestyc.MomentStorage.saveMoments(posts, search);
        Activity trending = Robolectric.buildActivity(com.daltetec.sestyc.Activities.ExploreTrendingPostActivity.class,
                new Intent().putExtra("action_bar_title", "Trending")).setup().get();
        RecyclerView grid = trending.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> grid.getChildCount() == 2);
        Finger.tap(grid.getChildAt(1).findViewById(R.id.clickArea));
        Intent open = shadowOf(trending).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(com.daltetec.sestyc.ProfilePostDetailSecondaryActivity.class, open).setup().get();
        StartJobsTest.until(() -> StartJobsTest.texts(list).containsAll(List.of("Trending", "Harbour")));

        // Nothing ever stores trending hashtags: their screen finds none and closes.
        assertTrue(Robolectric.buildActivity(com.daltetec.sestyc.Activities.ExploreTrendingTagActivity.class).setup().get().isFinishing());
    }

    private static RecyclerView trendingGrid(AppCompatActivity main) {
        return page(main, TrendingPostFragment.class);
    }

    /** The list of a page of the Search tab, once it is there. */
    private static RecyclerView page(AppCompatActivity main, Class<? extends Fragment> kind) {
        Fragment search = main.getSupportFragmentManager().findFragmentByTag("SEARCH_FRAGMENT");
        if (search == null || !search.isAdded()) return null;
        for (Fragment f : search.getChildFragmentManager().getFragments())
            if (kind.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
        return null;
    }
}
