package com.daltetec.sestyc.Activities.Main;

import static com.daltetec.sestyc.Activities.Login.StartJobsTest.texts;
import static com.daltetec.sestyc.Activities.Login.StartJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import app.dialog2.ReportUserDialog;
import app.dialogs.DownloadContentSheet;
import app.dialogs.FeedbackSheet;
import app.dialogs.PlayStoreReviewSheet;
import app.profile.ProfileFragment;
import app.profile2.PostsFragment;
import app.profile2.ProfileVideosFragment;
import app.util.AnnouncementStore;
import app.util.AppPreferences;
import app.util.Base64Utils;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.LiveStream.LiveStreamPrepareActivity;
import com.daltetec.sestyc.Activities.Main.Profile.OtherProfileActivity;
import com.daltetec.sestyc.Activities.Main.Profile.ProfileJobsTest;
import com.daltetec.sestyc.Activities.Main.Profile.ProfileVisitActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityRankingActivity;
import com.daltetec.sestyc.Activities.Main.UploadPost.SelectImagePostActivity;
import com.daltetec.sestyc.Activities.Main.DiscoverContent.DiscoverContentExpand.DiscoverContentTrendingExpandActivity;
import com.daltetec.sestyc.Moments.MomentLikeActivity;
import com.daltetec.sestyc.Objects.DiscoverContentPageItem;
import com.daltetec.sestyc.Objects.HomeScreenObjects;
import com.daltetec.sestyc.Objects.MainSearchPageItem;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.GetUpdateInfoService;
import com.daltetec.sestyc.Services.MomentLikeService;
import com.daltetec.sestyc.background_prefetch.ImageCache;
import com.daltetec.sestyc.background_prefetch.PrefetchJobService;

import java.io.File;
import java.util.ArrayList;

import java.lang.reflect.Method;
import java.time.Duration;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.QueuedWork;
import testutil.SignedIn;

/** Part feed: the main screen's home feed, its post menu and sheets, run as a signed-in user against the stand-in. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FeedJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** feed-2: the followed user's posts (a text post's text decoded, a repost's caption) show, and the friend-recommendation row offers a user not followed. */
    @Test
    public void homeFeedShowsPostsAndFriendRecommendations() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        User dan = rule.backend.createUser("dan", "dan@mail.example", "x", null);
        dan.displayName = "Dan Recommended";
        cat.following.add(String.valueOf(bob.id));
        rule.backend.posts.add(Json.obj("user_id", String.valueOf(bob.id), "type", 104, "post_picture", "",
                "post_description", Json.write(Json.obj("text", Base64Utils.encodeBase64("Kite flying"), "font_family", "0"))));
        Object sunset = post(cat, "Sunset").get("id");
        rule.backend.posts.add(Json.obj("user_id", String.valueOf(bob.id), "type", 105, "post_picture", "sea.jpg", "reposted_post_id", String.valueOf(sunset),
                "post_description", Json.write(Json.obj("post_description", Base64Utils.encodeBase64("Look at this"), "reposted_post_id", String.valueOf(sunset),
                        "reposted_post_user_id", String.valueOf(cat.id), "reposted_post_user_name", "cat", "reposted_post_type", "101", "post_edited", "0"))));
        post(bob, "First walk");
        post(bob, "Second walk");

        Activity home = main();
        until(() -> texts(home).contains("Second walk"));
        // The newest post's caption is on the first screen (a photo row holds no empty carousel or video).
        assertTrue(row(home, "Second walk").findViewById(R.id.caption).getGlobalVisibleRect(new android.graphics.Rect()));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(scrollTo(list, "Look at this")); // a repost shows its reposter's caption above the original
        assertTrue(texts(home).contains("Look at this"));
        assertTrue(scrollTo(list, "Kite flying")); // a text post shows its text decoded
        assertTrue(scrollTo(list, "Dan Recommended"));
        // The last row, the footer, is a small loading row on the screen. Reaching it asks for the next page, whose
        // answer puts a fresh footer in place of this one: look again until the one shown stays.
        View[] footer = new View[1];
        until(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            footer[0] = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
            return footer[0] != null && footer[0].isShown() && footer[0].getGlobalVisibleRect(new android.graphics.Rect());
        });
        assertTrue(footer[0].getHeight() < 64 * footer[0].getResources().getDisplayMetrics().density);
    }

    /** feed-3: the heart on a feed row counts the like at once and the like service keeps it. */
    @Test
    public void likeFromTheHomeFeed() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        cat.following.add(String.valueOf(bob.id));
        Map<String, Object> his = post(bob, "Like me");

        Activity home = main();
        View row = row(home, "Like me");
        Finger.tap(row.findViewById(R.id.likeButton));
        assertEquals("1", ((TextView) row.findViewById(R.id.likeCount)).getText().toString());
        Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MomentLikeService.class.getName(), like.getComponent().getClassName());
        Robolectric.buildService(MomentLikeService.class, like).create().startCommand(0, 1);
        until(() -> rule.backend.likes.where("post_id", his.get("id")).size() == 1);
    }

    /** feed-3: pinching a post's picture and lifting the fingers lets the list and the row clip their children
     *  again once the picture has shrunk back (they stayed unclipped, drawing rows over the bars while scrolling). */
    @Test
    public void pinchedPictureLetsTheListClipAgain() {
        post(SignedIn.newUser(rule.backend, "cat"), "Zoom me");

        Activity home = main();
        View image = Finger.reach(row(home, "Zoom me").findViewById(R.id.postImage));
        java.util.List<Boolean> clipped = clips(image);
        int[] at = new int[2];
        image.getLocationInWindow(at);
        float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
        View root = home.getWindow().getDecorView();
        pinch(root, MotionEvent.ACTION_DOWN, x - 100, y);
        pinch(root, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        pinch(root, MotionEvent.ACTION_MOVE, x - 140, y, x + 140, y);
        pinch(root, MotionEvent.ACTION_MOVE, x - 170, y, x + 170, y);
        assertTrue(image.getScaleX() > 1f);
        pinch(root, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 170, y, x + 170, y);
        pinch(root, MotionEvent.ACTION_UP, x - 170, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1f, image.getScaleX(), 0f);
        assertTrue(((ViewGroup) home.findViewById(R.id.recyclerView)).getClipChildren());
        assertEquals(clipped, clips(image));
    }

    /** Whether each parent of the view, nearest first, clips its children. */
    private static java.util.List<Boolean> clips(View view) {
        java.util.List<Boolean> clipped = new ArrayList<>();
        for (android.view.ViewParent p = view.getParent(); p instanceof ViewGroup g; p = g.getParent()) clipped.add(g.getClipChildren());
        return clipped;
    }

    /** Hands the window a touch of one or two fingers at those window points, as the screen gets it. */
    private static void pinch(View root, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, n, ids, points, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** feed-16: a native ad row (the AdMob stand-in's) is placed among the home feed's posts. */
    @Test
    public void homeFeedShowsANativeAdRow() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        post(cat, "First");
        post(cat, "Second");

        Activity home = main();
        until(() -> texts(home).contains("Second"));
        assertTrue(scrollTo(home.findViewById(R.id.recyclerView), "Test ad"));
    }

    /** feed-16: an in-house image ad of the stand-in's inventory comes before the AdMob ones in the home feed (on the
     *  first page, or the next if it came later); its view is reported and its call to action opens the link. */
    @Test
    public void homeFeedShowsAnInHouseImageAd() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        for (int i = 0; i < 12; i++) post(cat, "Post " + i);
        rule.backend.content("ads").add(Json.obj("ad_type", "101", "ad_id", "ad-7", "advertiser_name", "Acme Shoes",
                "advertiser_picture", "", "advertiser_url", "https://acme.example", "ad_image_url", "", "ad_image_url_compressed", "",
                "ad_description", Json.obj("eng", "New shoes", "id", "Sepatu baru"), "call_to_action", Json.obj("eng", "Shop now", "id", "Beli"),
                "call_to_action_url", "https://acme.example/shoes", "woilo_user_id", "", "woilo_user_name", "",
                "has_woilo_account", 0, "woilo_verified", 0));

        Activity home = main();
        until(() -> texts(home).contains("Post 11"));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        until(() -> scrollTo(list, "Acme Shoes"));
        until(() -> Integer.valueOf(1).equals(rule.backend.content("ads").where("ad_id", "ad-7").get(0).get("views")));
        View cta = null;
        for (View v : list.getTouchables()) if (v instanceof TextView t && t.getText().toString().equals("Shop now")) cta = v;
        Finger.tap(cta);
        assertEquals("https://acme.example/shoes", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** feed-4: archiving the own post from the home menu takes it out of the feed; the main screen stays. */
    @Test
    public void archiveOwnPostFromTheHomeMenu() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        Map<String, Object> row = post(cat, "Old news");

        Activity home = main();
        Dialog menu = openMenu(home, "Old news");
        Finger.tap(menu.findViewById(R.id.text_vertical_3));
        until(() -> Boolean.TRUE.equals(row.get("archived")) && !texts(home).contains("Old news"));
        assertFalse(home.isFinishing());
    }

    /** feed-4: the menu of another's post offers unfollow only while following; unfollow drops the follow. */
    @Test
    public void unfollowFromAnothersPostMenu() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        cat.following.add(String.valueOf(bob.id));
        post(bob, "Bob's day");

        Activity home = main();
        Dialog menu = openMenu(home, "Bob's day");
        View unfollow = menu.findViewById(R.id.text_vertical_3);
        until(() -> ((TextView) unfollow).getText().toString().contains("@"));
        Finger.tap(unfollow);
        until(() -> !cat.following.contains(String.valueOf(bob.id)));
    }

    /** feed-5: deleting the own post removes it from the stand-in; reporting another's keeps the report. */
    @Test
    public void deleteOwnPostAndReportAnothers() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        cat.following.add(String.valueOf(bob.id));
        Map<String, Object> his = post(bob, "Rude post");
        Map<String, Object> mine = post(cat, "Mine to delete");

        Activity home = main();
        Finger.tap(openMenu(home, "Mine to delete").findViewById(R.id.text_vertical_4));
        Dialog delete = dialogWith(R.id.deleteButton);
        Finger.tap(delete.findViewById(R.id.deleteButton));
        until(() -> rule.backend.posts.get(mine.get("id")) == null);

        Activity again = main();
        Finger.tap(openMenu(again, "Rude post").findViewById(R.id.image_button_horizontal_3));
        Dialog report = dialogWith(R.id.reportButton);
        Finger.tap(report.findViewById(R.id.reportButton)); // no reason picked: nothing is sent
        Finger.tap(report.findViewById(R.id.report2));
        Finger.tap(report.findViewById(R.id.reportButton));
        until(() -> rule.backend.reports.where("post_id", his.get("id")).size() == 1);
        // The reason kept is the word the user picked.
        assertEquals("Nudity", rule.backend.reports.where("post_id", his.get("id")).get(0).get("report_reason"));
    }

    /** feed-7: send from another's post menu opens the share sheet; copy link puts the post's link on the
     *  clipboard and the stand-in logs the share. */
    @Test
    public void shareAPostByCopyingItsLink() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        cat.following.add(String.valueOf(bob.id));
        post(bob, "Share me");

        Activity home = main();
        Dialog menu = openMenu(home, "Share me");
        until(() -> menu.findViewById(R.id.menuPostOptionLoading).getVisibility() == View.GONE);
        Finger.tap(menu.findViewById(R.id.image_button_horizontal_4));
        Finger.tap(dialogWith(R.id.shareCopyLink).findViewById(R.id.shareCopyLink));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.startsWith("https://"));
        until(() -> rule.backend.analytics.where("url", link).size() == 1);
    }

    /** feed-6: download from the own post's menu: the stand-in gives the file, the download manager gets it. */
    @Test
    public void downloadOwnPost() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        post(cat, "Keep this");

        Activity home = main();
        Finger.tap(openMenu(home, "Keep this").findViewById(R.id.text_vertical_1));
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        until(() -> shadowOf(dm).getRequestCount() == 1);
        assertTrue(shadowOf(shadowOf(dm).getRequest(0)).getUri().toString().endsWith("sea.jpg"));
    }

    /** feed-6: the download sheet open while the phone turns is gone from the rebuilt main screen (the rebuild threw),
     *  and the link's reply to the old sheet is let go (it threw as well). */
    @Test
    public void downloadSheetClosesWhenThePhoneTurns() {
        post(SignedIn.newUser(rule.backend, "cat"), "Keep this");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup();
        Finger.tap(openMenu(home.get(), "Keep this").findViewById(R.id.text_vertical_1));
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments()) assertFalse(c instanceof DownloadContentSheet);
    }

    /** feed-8: "+" opens the upload sheet with the stand-in's texts; Photo opens the picture picker. Past the
     *  day's allowance the sheet says uploads are not available. */
    @Test
    public void uploadSheetOffersTheChoicesUntilTheAllowanceIsUsed() {
        SignedIn.newUser(rule.backend, "cat");
        Activity home = main();
        Finger.tap(home.findViewById(R.id.tabUpload));
        Dialog sheet = dialogWith(R.id.titlePhoto); // start-up prompts may open dialogs too
        until(() -> ((TextView) sheet.findViewById(R.id.titlePhoto)).getText().toString().equals("Photo"));
        // Uploads allowed: the choices and Close show, the not-available panel's OK doesn't.
        assertTrue(sheet.findViewById(R.id.closeButton).isShown());
        assertFalse(sheet.findViewById(R.id.notAvailable_ok_button).isShown());
        Finger.tap(sheet.findViewById(R.id.containerUploadPhoto));
        assertEquals(SelectImagePostActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        rule.backend.content("upload_allowance").all().get(0).put("daily_limit", 0);
        Activity again = main();
        Finger.tap(again.findViewById(R.id.tabUpload));
        Dialog[] full = new Dialog[1];
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d != sheet && d.isShowing()
                && d.findViewById(R.id.notAvailableContainer) != null && d.findViewById(R.id.notAvailableContainer).isShown()
                && (full[0] = d) != null));
        // Not available: no choices and no Close; OK closes the sheet.
        assertFalse(full[0].findViewById(R.id.containerUploadPhoto).isShown());
        assertFalse(full[0].findViewById(R.id.closeButton).isShown());
        Finger.tap(full[0].findViewById(R.id.notAvailable_ok_button));
        until(() -> !full[0].isShowing());
    }

    /** feed-10: the version check the main screen starts keeps a newer version; the next start shows the update
     *  dialog on the main screen, which stays open. */
    @Test
    public void updateAnnouncementShowsOnTheNextStart() throws Exception {
        SignedIn.newUser(rule.backend, "cat");
        rule.backend.accounts.latestVersion = 300;
        Activity first = main();
        Application app = RuntimeEnvironment.getApplication();
        GetUpdateInfoService service = Robolectric.buildService(GetUpdateInfoService.class).create().get();
        Method work = GetUpdateInfoService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, GetUpdateInfoService.class));
        until(() -> new AnnouncementStore(app).getTitle().equals("New version available"));

        Activity home = main();
        Dialog update = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.updateTitle) != null) update = d;
        assertEquals("New version available", ((TextView) update.findViewById(R.id.updateTitle)).getText().toString());
        assertTrue(update.isShowing());
        assertFalse(home.isFinishing());
        // Update opens the app's own store page.
        Finger.tap(update.findViewById(R.id.updateButton));
        assertEquals("https://play.google.com/store/apps/details?id=com.daltetec.sestyc",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** feed-11: a drawer item opens its part's first screen. */
    @Test
    public void drawerOpensAPartsScreen() {
        SignedIn.newUser(rule.backend, "cat");
        Activity home = main();
        until(() -> home.findViewById(R.id.actionBarMenu).isShown());
        Finger.tap(home.findViewById(R.id.actionBarMenu));
        Finger.frames(home.getWindow().getDecorView()); // the drawer slides in on the frames drawn after the tap
        NavigationView nav = home.findViewById(R.id.navigationView);
        View card = nav.getHeaderView(0).findViewById(R.id.backgroundContainer); // the header's card holds my name
        assertTrue(shows(Finger.reach(card), "@cat"));
        View item = null;
        for (View v : nav.getTouchables()) if (shows(v, "Popular user")) item = v;
        Finger.tap(item);
        assertEquals(PopularityRankingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** feed-12: the profile tab shows the counts the stand-in counts. */
    @Test
    public void profileTabShowsMyCounts() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        bob.following.add(String.valueOf(cat.id));
        post(cat, "One");
        post(cat, "Two");

        AppCompatActivity home = (AppCompatActivity) main();
        Finger.tap(home.findViewById(R.id.tabProfileContainer));
        until(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ProfileFragment
                && f.getView() != null && ((TextView) f.getView().findViewById(R.id.post)).getText().toString().equals("2")));
        androidx.fragment.app.Fragment tab = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFragment).findFirst().get();
        View profile = tab.getView();
        // "Edit profile" reads on the header (it lay on the theme's blue).
        ProfileJobsTest.assertReads(profile.findViewById(R.id.editProfile), profile.findViewById(R.id.appBarLayout));
        assertEquals("1", ((TextView) profile.findViewById(R.id.follower)).getText().toString());
        // My first post is on the first screen, under the header and the tabs.
        RecyclerView posts = tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostsFragment).findFirst().get().getView().findViewById(R.id.recyclerView);
        until(() -> posts.getChildCount() > 0);
        assertTrue(posts.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** feed-13: the search tab's bar opens the search screen; typing finds an account, whose name opens it. */
    @Test
    public void searchFindsAnAccount() {
        SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bobby", "bob@mail.example", "x", null);
        bob.displayName = "Bob Builder";

        Activity home = main();
        Finger.tap(home.findViewById(R.id.tabSearchContainer));
        until(() -> home.findViewById(R.id.searchBar) != null && home.findViewById(R.id.searchBar).isShown());
        Finger.tap(home.findViewById(R.id.searchBar));
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(MainSearchActivity.class, intent).setup().get();
        ((TextView) search.findViewById(R.id.searchInput)).setText("bob");
        until(() -> texts(search).contains("Bob Builder"));
        View name = null;
        for (View v : search.getWindow().getDecorView().getTouchables()) if (v instanceof TextView t && t.getText().toString().equals("Bob Builder")) name = v;
        Finger.tap(name);
        assertEquals(OtherProfileActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    /** feed-15: a reason picked in the report dialog (as OtherProfileActivity opens it) is kept with the reporter. */
    @Test
    public void reportAUser() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        Activity host = main();
        Dialog dialog = new ReportUserDialog(host, String.valueOf(bob.id));
        dialog.show();
        TextView reason = dialog.findViewById(R.id.report2);
        Finger.tap(reason);
        until(() -> !rule.backend.reports.where("user_id", bob.id).isEmpty());
        Map<String, Object> report = rule.backend.reports.where("user_id", bob.id).get(0);
        assertEquals(String.valueOf(cat.id), report.get("reporter_id"));
        assertEquals(reason.getText().toString(), report.get("report_reason"));
    }

    /** feed-9: a visit since the last start is teased; its confirm opens the visitors screen. On the birthday, the
     *  profile tab shows the birthday dialog, whose gift holds the stand-in's message. */
    @Test
    public void profileVisitTeaserOpensTheVisitors() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        rule.backend.visits.add(Json.obj("user_id", String.valueOf(bob.id), "other_user_id", String.valueOf(cat.id)));

        Activity home = main();
        Dialog teaser = dialogWith(R.id.displayPictureContainer);
        assertTrue(((TextView) teaser.findViewById(com.applovin.sdk.R.id.message)).getText().toString().startsWith("1 people"));
        Finger.tap(teaser.findViewById(R.id.confirm));
        assertEquals(ProfileVisitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        cat.birthday = "2000" + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd"));
        Finger.tap(home.findViewById(R.id.tabProfileContainer));
        Dialog birthday = dialogWith(R.id.giftMessage);
        Finger.tap(birthday.findViewById(R.id.buttonOpenGift));
        until(() -> birthday.findViewById(R.id.giftMessage).isShown()); // the gift replaces the greeting
        assertEquals("Happy birthday!", ((TextView) birthday.findViewById(R.id.giftMessage)).getText().toString());
    }

    /** feed-9: a user who posted is asked for a rating; a low rating's feedback is kept by the stand-in. */
    @Test
    public void lowRatingFeedbackIsKept() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        post(cat, "Hello");

        main();
        Dialog rating = dialogWith(R.id.star2);
        for (int star : new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5}) // empty stars show a picture
            assertTrue(((android.widget.ImageView) Finger.reach(rating.findViewById(star))).getDrawable() != null);
        Finger.tap(rating.findViewById(R.id.star2));
        Finger.tap(rating.findViewById(R.id.buttonSubmit));
        Dialog feedback = dialogWith(R.id.input);
        ((TextView) feedback.findViewById(R.id.input)).setText("Too slow");
        Finger.tap(feedback.findViewById(R.id.submit));
        until(() -> !rule.backend.prompts.where("prompt", "review_input").isEmpty());
        Map<String, Object> review = rule.backend.prompts.where("prompt", "review_input").get(0);
        assertEquals("BAD_RATING", review.get("review_type"));
        assertEquals("Too slow", review.get("feedback"));
    }

    /** feed-9: the feedback sheet of a low rating, and the Play Store sheet of a high one, open while the phone turns
     *  are gone from the rebuilt main screen (the rebuild threw). Each user is asked once, so a second user rates high. */
    @Test
    public void ratingSheetsCloseWhenThePhoneTurns() {
        post(SignedIn.newUser(rule.backend, "cat"), "Hello");
        ActivityController<MainActivity> low = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup();
        Dialog rating = dialogWith(R.id.star2);
        Finger.tap(rating.findViewById(R.id.star2));
        Finger.tap(rating.findViewById(R.id.buttonSubmit));
        dialogWith(R.id.input);
        low.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : low.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof FeedbackSheet);

        post(SignedIn.newUser(rule.backend, "dan"), "Hi");
        ActivityController<MainActivity> high = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup();
        Dialog again = dialogWith(R.id.star5);
        Finger.tap(again.findViewById(R.id.star5));
        Finger.tap(again.findViewById(R.id.buttonSubmit));
        dialogWith(R.id.continueButton);
        high.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : high.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof PlayStoreReviewSheet);
    }

    /** feed-14: a long press on a picture of my profile grid previews it; the heart likes it, and on my liked post
     *  opens its likers. A post with comments off shows no comment button. */
    @Test
    public void previewAProfilePost() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        post(cat, "Preview me").put("comment_disabled", "1");

        AppCompatActivity home = (AppCompatActivity) main();
        Finger.tap(home.findViewById(R.id.tabProfileContainer));
        RecyclerView[] grid = new RecyclerView[1];
        until(() -> (grid[0] = tab(home.getSupportFragmentManager(), PostsFragment.class)) != null && grid[0].getAdapter().getItemCount() > 0);
        layout(home);
        Finger.longPress(grid[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Dialog preview = dialogWith(R.id.photosContainer);
        // The preview is wide enough for its picture, which fills it; a photo shows no player area (it was 48 px wide).
        View picture = Finger.reach(preview.findViewById(R.id.postImage));
        assertTrue(picture.getWidth() > home.getWindow().getDecorView().getWidth() / 2 && picture.getHeight() > picture.getWidth() / 2);
        assertFalse(preview.findViewById(R.id.playerView).isShown());
        until(() -> preview.findViewById(R.id.commentButton).getVisibility() == View.GONE);
        Finger.tap(preview.findViewById(R.id.likeButton));
        Intent like = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MomentLikeService.class.getName(), like.getComponent().getClassName());
        Finger.tap(preview.findViewById(R.id.likeButton));
        assertEquals(MomentLikeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** feed-14: the comments of a video previewed from my profile grid: liking one reaches the stand-in (the main
     *  screen passed the like to a new empty sheet). */
    @Test
    public void likeACommentOfAVideoPreviewedFromMyProfile() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        Map<String, Object> video = rule.backend.posts.add(Json.obj("user_id", String.valueOf(cat.id), "type", 102,
                "post_picture", "t.jpg", "video_url", "v.mp4", "post_description", Base64Utils.encodeBase64("My clip")));
        Map<String, Object> comment = rule.backend.comments.add(Json.obj("post_id", String.valueOf(video.get("id")),
                "user_id", String.valueOf(bob.id), "comment", Base64Utils.encodeBase64("Nice"), "comment_type", 101));

        AppCompatActivity home = (AppCompatActivity) main();
        Finger.tap(home.findViewById(R.id.tabProfileContainer));
        RecyclerView[] grid = new RecyclerView[1];
        until(() -> (grid[0] = tab(home.getSupportFragmentManager(), ProfileVideosFragment.class)) != null && grid[0].getAdapter().getItemCount() > 0);
        layout(home);
        View tabs = grid[0];
        while (tabs.findViewById(R.id.tabLayout) == null) tabs = (View) tabs.getParent(); // the profile tab's own tab bar
        showTab(tabs.findViewById(R.id.tabLayout), 1);
        View[] cell = new View[1]; // under load the tab lays out late
        until(() -> { layout(home); RecyclerView.ViewHolder h = grid[0].findViewHolderForAdapterPosition(0); return (cell[0] = h == null ? null : h.itemView) != null; });
        Finger.longPress(cell[0]);
        View player = Finger.reach(dialogWith(R.id.videosContainer).findViewById(R.id.playerView)); // the dialog was 48 px wide
        assertTrue(player.getWidth() > home.getWindow().getDecorView().getWidth() / 2);
        Finger.tap(dialogWith(R.id.videosContainer).findViewById(R.id.commentButton));
        RecyclerView comments = dialogWith(R.id.commentRecyclerView).findViewById(R.id.commentRecyclerView);
        until(() -> comments.getAdapter().getItemCount() > 0);
        until(() -> comments.getChildCount() > 0); // the sheet lays its rows out at the window's size
        Finger.tap(comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_like));
        until(() -> rule.backend.likes.where("comment_id", String.valueOf(comment.get("id"))).size() == 1);

        // A GIF picked in the input sheet reaches the shown comment sheet (MainActivity had no GIF listener).
        rule.backend.content("gifs").add(Map.of("category_name", "Fun", "gif_urls", java.util.List.of("https://gif.example/a.gif")));
        Finger.tap(dialogWith(R.id.commentRecyclerView).findViewById(R.id.inputGif));
        RecyclerView gifs = dialogWith(R.id.recycler_view_gif).findViewById(R.id.recycler_view_gif);
        until(() -> gifs.getChildCount() == 1);
        Finger.tap(gifs.getChildAt(0));
        until(() -> rule.backend.comments.where("comment_type", 103).size() == 1);
    }

    /** The grid of a profile tab, once its view is made. */
    static RecyclerView tab(androidx.fragment.app.FragmentManager fm, Class<?> tab) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.recyclerView);
            RecyclerView r = f.isAdded() ? tab(f.getChildFragmentManager(), tab) : null;
            if (r != null) return r;
        }
        return null;
    }

    static void layout(Activity a) {
        // A layout pass at the window's own size, as the phone lays the screen out.
        a.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Taps the tab at that position of the tab bar, as a user picks a page, and waits for the page to slide in. */
    public static void showTab(View tabs, int position) {
        Finger.tap(((com.google.android.material.tabs.TabLayout) tabs).getTabAt(position).view);
        Finger.frames(tabs.getRootView());
    }

    /** feed-19: the verified badge lent to the live screen asks the stand-in: hidden for an unverified user, shown
     *  (and remembered) for a verified one. */
    @Test
    public void verifiedBadgeOnTheLiveScreen() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamPrepareActivity.class);
        View hidden = Robolectric.buildActivity(LiveStreamPrepareActivity.class, intent).setup().get().findViewById(R.id.verifiedBadge);
        until(() -> hidden.getVisibility() == View.GONE);

        cat.verification = 1;
        View shown = Robolectric.buildActivity(LiveStreamPrepareActivity.class, intent).setup().get().findViewById(R.id.verifiedBadge);
        until(() -> AppPreferences.sharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("verified_badge_" + cat.id, false));
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    /** feed-17: the prefetch job, run as the job scheduler would (nothing in the app schedules it), keeps the home
     *  and explore replies; on mobile data it downloads nothing, on Wi-Fi it queues the home post's picture and the
     *  explore grid's media, and the picture lands where the post screens look first. */
    @Test
    @Config(shadows = QueuedWork.class)
    public void prefetchDownloadsTheFeedsPicturesOnWifi() {
        User cat = SignedIn.newUser(rule.backend, "cat");
        String picture = rule.backend.media.store("content", "jpg", new byte[] {1, 2, 3});
        rule.backend.posts.add(Json.obj("user_id", String.valueOf(cat.id), "type", 101, "post_picture", picture,
                "post_description", Base64Utils.encodeBase64("Sunset")));
        Application app = RuntimeEnvironment.getApplication();
        File explore = new File(app.getFilesDir(), "prefetch_explore.json");

        Robolectric.buildService(PrefetchJobService.class).create().get().onStartJob(null);
        until(explore::exists);
        assertTrue(new File(app.getFilesDir(), "prefetch_home_screen.json").exists());
        assertEquals(0, QueuedWork.count());

        explore.delete();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(PrefetchJobService.class).create().get().onStartJob(null);
        until(explore::exists);
        assertEquals(4, QueuedWork.run()); // home: the picture; explore: display picture, compressed and full picture
        assertTrue(ImageCache.getCachedImage(app, picture, 0) != null); // downloaded before its work item ends
    }

    /** feed-18: the discover screen (nothing opens it: opened with the intent a caller would build from the home-screen
     *  config's discover section) lists For you (users not followed) and Trending (most liked first); a For-you tile
     *  opens its post, a Trending tile the whole page as a list. */
    @Test
    public void discoverContentPages() throws Exception {
        User cat = SignedIn.newUser(rule.backend, "cat");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", null);
        User dan = rule.backend.createUser("dan", "dan@mail.example", "x", null);
        cat.following.add(String.valueOf(bob.id));
        Map<String, Object> liked = post(bob, "Liked one"), stranger = post(dan, "Stranger's");
        rule.backend.likes.add(Json.obj("user_id", String.valueOf(cat.id), "post_id", String.valueOf(liked.get("id"))));

        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = null;
        JSONArray payload = new JSONObject(HomeScreenObjects.getHomeScreenPayload()).getJSONArray("payload");
        for (int i = 0; i < payload.length(); i++) if (payload.getJSONObject(i).getInt("type") == 4) data = payload.getJSONObject(i).getJSONObject("data");
        ArrayList<DiscoverContentPageItem> pages = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray("discover_pages").length(); i++) {
            JSONObject p = data.getJSONArray("discover_pages").getJSONObject(i);
            pages.add(new DiscoverContentPageItem(p.getJSONObject("page_name").getString("eng"), p.getString("page_url"),
                    p.getString("page_url_extension"), p.getInt("page_type"), p.getInt("expand_type")));
        }
        Intent intent = new Intent(app, DiscoverContentActivity.class)
                .putExtra("page_title", data.getJSONObject("page_title").getString("eng"))
                .putExtra("page_message", data.getJSONObject("page_message").getString("eng"))
                .putExtra("search_hint", data.getJSONObject("search_hint").getString("eng"))
                .putExtra("search_pages", MainSearchPageItem.parseSearchPages(app, data)).putExtra("pages", pages);
        Activity discover = Robolectric.buildActivity(DiscoverContentActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = discover.findViewById(R.id.viewPager);
        RecyclerView forYou = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recyclerView);
        RecyclerView trending = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.recyclerView);
        until(() -> forYou.getAdapter().getItemCount() == 1 && trending.getAdapter().getItemCount() == 2);
        layout(discover);

        Finger.tap(forYou.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Intent post = shadowOf(discover).getNextStartedActivity();
        assertEquals(String.valueOf(stranger.get("id")), ((Moment) post.getSerializableExtra("initial_moment")).getPostId());
        showTab(discover.findViewById(R.id.tabLayout), 2);
        Finger.tap(trending.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickArea));
        Activity list = Robolectric.buildActivity(DiscoverContentTrendingExpandActivity.class, shadowOf(discover).getNextStartedActivity()).setup().get();
        until(() -> texts(list).contains("Liked one")); // the most liked first
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** feed-9: the daily spin stops on the prize the stand-in drew; the claim dialog shows it, the top prize as a
     *  jackpot to share before claiming. The same day brings no second spin. */
    @Test
    public void luckySpinShowsTheDrawnPrize() {
        SignedIn.newUser(rule.backend, "cat");
        rule.backend.content("lucky_spin_prizes").clear();
        rule.backend.content("lucky_spin_prizes").add(Json.obj("prize", 20));

        main();
        Dialog spin = dialogWith(R.id.spinButton);
        Finger.tap(spin.findViewById(R.id.spinButton));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog claim = dialogWith(R.id.prizeTotal);
        until(() -> claim.findViewById(R.id.shareToFacebookButton).hasOnClickListeners()); // the reply's jackpot
        assertEquals(View.VISIBLE, claim.findViewById(R.id.shareToFacebookButton).getVisibility());
        assertTrue(((TextView) claim.findViewById(R.id.prizeTotal)).getText().toString().contains(" 20,00 "));

        main();
        until(() -> rule.backend.prompts.where("prompt", "premium_offer").size() == 1);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertTrue(d == spin || d.findViewById(R.id.spinButton) == null);
    }

    private Map<String, Object> post(User owner, String caption) {
        return rule.backend.posts.add(Json.obj("user_id", String.valueOf(owner.id), "type", 101,
                "post_picture", "sea.jpg", "post_description", Base64Utils.encodeBase64(caption)));
    }

    static Activity main() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("task", "")).setup().get();
    }

    /** The feed row that shows the text, once shown. */
    static View row(Activity home, String text) {
        until(() -> texts(home).contains(text));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** Taps "…" on the feed row that shows the caption; the post menu that opens. */
    static Dialog openMenu(Activity home, String caption) {
        Dialog before = ShadowDialog.getLatestDialog();
        Finger.tap(row(home, caption).findViewById(R.id.optionsButton));
        Dialog[] menu = new Dialog[1];
        until(() -> { // options set; a dialog the home screen's own replies open may come later
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View first = d.findViewById(R.id.text_vertical_1);
                if (d != before && d.isShowing() && first != null && first.hasOnClickListeners()) menu[0] = d;
            }
            return menu[0] != null;
        });
        return menu[0];
    }

    /** The shown dialog holding the view, once it has opened. */
    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Scrolls the list row by row until a row shows the text. */
    static boolean scrollTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out at its own size, as on the phone
            if (shows(list, text)) return true;
        }
        return false;
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView t && t.getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) if (shows(g.getChildAt(i), text)) return true;
        return false;
    }
}
