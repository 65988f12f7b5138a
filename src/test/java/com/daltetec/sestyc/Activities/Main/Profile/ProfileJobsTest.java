package com.daltetec.sestyc.Activities.Main.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.daltetec.sestyc.Activities.Main.FeedJobsTest.showTab;
import static com.daltetec.sestyc.Activities.PostDetail.PostsJobsTest.sheetView;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.ArchivedPhotosFragment;
import app.archive.ArchivedStoryFragment;
import app.archive.ArchivedVideoFragment;
import app.comment.sheet.JalrerixCommentSheet;
import app.dialog2.BirthdayDialog;
import app.dialog2.ProfileVisitDialog;
import app.dialog2.StrangerDialog;
import app.dialogs.ConfirmationSheet;
import app.follow.FollowerFragment;
import app.profile.quotes.SavedImagesFragment;
import app.profile.quotes.SavedQuotesFragment;
import app.profile.quotes.SavedVideosFragment;
import app.share.ShareProfileBottomSheet;
import app.util.AppPreferences;
import app.util.ChatDatabaseHelper;
import app.util.UserPrefs;
import app.follow.FollowingFragment;
import app.profile2.PostsFragment;
import app.profile2.ProfileQuotesFragment;
import app.profile2.ProfileTaggedFragment;
import app.profile2.ProfileVideosFragment;

import backend.User;

import com.daltetec.sestyc.Activities.FriendRecommendation.FriendRecommendationActivity;
import com.daltetec.sestyc.Activities.Main.MainActivity;
import com.daltetec.sestyc.Activities.Main.Profile.DeleteTaggedPost.DeleteTaggedPostActivity;
import com.daltetec.sestyc.Activities.Main.Profile.FollowerFollowing.FollowerFollowingActivity;
import com.daltetec.sestyc.Activities.Main.Profile.PostCollection.PostCollectionActivity;
import com.daltetec.sestyc.Activities.Messaging.ChatRoomActivityPrivate;
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityDetailOtherActivity;
import com.daltetec.sestyc.Activities.Popularity.PopularityRankingActivity;
import com.daltetec.sestyc.Activities.SestycShop.SestycGiftActivity;
import com.daltetec.sestyc.Activities.Settings.ArchivedPost.ArchivedPostActivity;
import com.daltetec.sestyc.Activities.Settings.SettingsActivity;
import com.daltetec.sestyc.FollowerListActivity;
import com.daltetec.sestyc.LoadProfileActivity;
import com.daltetec.sestyc.MomentStorage;
import com.daltetec.sestyc.Objects.FriendList;
import com.daltetec.sestyc.ProfilePeopleListActivity;
import com.daltetec.sestyc.Objects.Moment;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.FetchFollowingListService;
import com.daltetec.sestyc.Services.FollowRequestService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** Part profile (jobs/profile.md): each screen opened with the intent its caller builds, driven through its views. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProfileJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    private User ann, bob;

    @Before
    public void signIn() {
        bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        bob.displayName = "Bob B";
        ann = SignedIn.newUser(rule.backend, "ann");
    }

    // profile-1: another user's profile shows its header, counts and "follows you", and the birthday dialog on the day;
    // the visit is kept; an unknown user shows "user not found".
    @Test
    public void otherProfileShowsHeaderCountsAndCountsTheVisit() {
        bob.displayStatus = "hello there";
        bob.birthday = "1990" + java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("MMdd"));
        bob.following.add(String.valueOf(ann.id));
        post(bob, 101);
        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.userName).equals("@bob"));
        assertEquals("hello there", text(profile, R.id.displayStatus));
        assertEquals("1", text(profile, R.id.post));
        assertEquals("0", text(profile, R.id.follower));
        assertEquals("1", text(profile, R.id.following));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.containerIsFollower).getVisibility());
        assertEquals(profile.getString(R.string.follow_back), text(profile, R.id.buttonFollow));
        assertEquals(1, rule.backend.visits.where("other_user_id", bob.id).size());
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BirthdayDialog);

        Activity unknown = openProfile("999", "Nobody", "");
        BackendRule.idleUntil(() -> unknown.findViewById(R.id.userNotFound).getVisibility() == View.VISIBLE);
    }

    // profile-2: follow then unfollow from the header; the count, the button and the follow edge follow; a follow the
    // other refuses (blocked) counts nothing; a fourth tap only says "try again later".
    @Test
    public void followAndUnfollowFromTheProfile() {
        Activity profile = openProfile(bob);
        TextView follow = profile.findViewById(R.id.buttonFollow);
        BackendRule.idleUntil(() -> text(profile, R.id.userName).equals("@bob"));
        Finger.tap(follow);
        BackendRule.idleUntil(() -> follow.getText().toString().equals(profile.getString(R.string.un_follow)));
        // The blue "Un follow" reads: inside the button, beside the word, the header is far from the word's colour.
        assertReads(follow, profile.findViewById(R.id.appBarLayout));
        assertTrue(ann.following.contains(String.valueOf(bob.id)));
        assertEquals("1", text(profile, R.id.follower));
        assertEquals("newFollower", rule.backend.takePushes("fcm-bob").get(0).get("content"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.friendRecommendationContainer).getVisibility());

        Finger.tap(follow);
        BackendRule.idleUntil(() -> follow.getText().toString().equals(profile.getString(R.string.follow)));
        assertFalse(ann.following.contains(String.valueOf(bob.id)));
        assertEquals("0", text(profile, R.id.follower));

        rule.backend.blocks.add(backend.Json.obj("user_id", String.valueOf(bob.id), "other_user_id", String.valueOf(ann.id)));
        Finger.tap(follow); // refused: bob has blocked ann
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null && toastText().startsWith(profile.getString(R.string.failed_to_follow)));
        assertEquals("0", text(profile, R.id.follower));
        Finger.tap(follow);
        assertEquals(profile.getString(R.string.try_again_later), toastText());
        assertFalse(ann.following.contains(String.valueOf(bob.id)));
    }

    // profile-3: a private account shows its panel; the card sends a follow request, then withdraws it; withdrawing a
    // request the owner already deleted fails with a toast.
    @Test
    public void requestToFollowAPrivateAccountAndCancel() {
        bob.privateAccount = true;
        Activity profile = requestFollow();
        assertEquals(1, rule.backend.followRequests.where("other_user_id", bob.id).size());
        assertEquals("followRequest", rule.backend.takePushes("fcm-bob").get(0).get("content"));
        TextView card = profile.findViewById(R.id.textFollowRequest);
        Finger.tap(profile.findViewById(R.id.buttonFollowRequest));
        BackendRule.idleUntil(() -> card.getText().toString().equals(profile.getString(R.string.follow)));
        assertTrue(rule.backend.followRequests.all().isEmpty());

        Activity again = requestFollow();
        rule.backend.followRequests.clear();
        Finger.tap(again.findViewById(R.id.buttonFollowRequest));
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(again.getString(R.string.failed_to_un_follow) + " Bob B", toastText());
    }

    // profile-4: with chat off a stranger gets the stranger dialog, whose button follows; then the message button opens
    // the private chat and the gift button the gift screen with the friend selected.
    @Test
    public void messageOrGiftFromAProfile() {
        bob.chatEnabled = false;
        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.userName).equals("@bob"));
        Finger.tap(profile.findViewById(R.id.buttonMessage));
        Dialog stranger = ShadowDialog.getLatestDialog();
        assertTrue(stranger instanceof StrangerDialog);
        Finger.tap(stranger.findViewById(R.id.priv_msg_follow_btn));
        BackendRule.idleUntil(() -> text(profile, R.id.buttonFollow).equals(profile.getString(R.string.un_follow)));
        assertTrue(ann.following.contains(String.valueOf(bob.id)));

        Finger.tap(profile.findViewById(R.id.buttonMessage));
        assertEquals(ChatRoomActivityPrivate.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        Finger.tap(profile.findViewById(R.id.buttonGift));
        Intent gift = shadowOf(profile).getNextStartedActivity();
        assertEquals(SestycGiftActivity.class.getName(), gift.getComponent().getClassName());
        assertTrue(gift.getBooleanExtra("FRIEND_SELECTED", false));
        assertEquals(String.valueOf(bob.id), gift.getStringExtra("USER_ID"));
    }

    // profile-5: the profile menu reports the user with the tapped reason, then blocks the user, which closes the
    // profile and drops the follow.
    @Test
    public void reportThenBlockAUser() {
        ann.following.add(String.valueOf(bob.id));
        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.userName).equals("@bob"));
        Finger.tap(profile.findViewById(R.id.setting));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.option1));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.report2));
        BackendRule.idleUntil(() -> !rule.backend.reports.all().isEmpty());
        Map<String, Object> report = rule.backend.reports.all().get(0);
        assertEquals(String.valueOf(bob.id), report.get("user_id"));
        assertEquals("Fake account", report.get("report_reason"));
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(profile.getString(R.string.report_sent), toastText());

        Finger.tap(profile.findViewById(R.id.setting));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.option2));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        BackendRule.idleUntil(profile::isFinishing);
        assertEquals(1, rule.backend.blocks.where("other_user_id", bob.id).size());
        assertFalse(ann.following.contains(String.valueOf(bob.id)));
    }

    // profile-6: opening one's own id goes to my profile, which shows the counts, popularity and the lock of a private
    // account; when the server turns the session down it shows the cached copy.
    @Test
    public void myProfileShowsCountsAndFallsBackToTheCachedCopy() {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        bob.following.add(String.valueOf(ann.id));
        carl.following.add(String.valueOf(ann.id));
        ann.following.add(String.valueOf(bob.id));
        ann.privateAccount = true;
        rule.backend.likes.add(Map.of("user_id", String.valueOf(bob.id), "post_id", String.valueOf(post(ann, 101).get("id"))));
        Activity other = openProfile(ann);
        Intent mine = shadowOf(other).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), mine.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(MyProfileActivity.class, mine).setup().get();
        BackendRule.idleUntil(() -> text(profile, R.id.follower).equals("2"));
        assertEquals("1", text(profile, R.id.post));
        assertEquals("1", text(profile, R.id.following));
        assertEquals("3", text(profile, R.id.popularity));
        BackendRule.idleUntil(() -> profile.findViewById(R.id.isPrivateIcon).getVisibility() == View.VISIBLE);
        // "Edit profile" reads on the header (it lay on the theme's blue).
        assertReads(profile.findViewById(R.id.editProfile), profile.findViewById(R.id.appBarLayout));

        rule.backend.createUser("dan", "dan@mail.example", "x", "").following.add(String.valueOf(ann.id));
        ann.loginKey = "another device";
        Activity again = Robolectric.buildActivity(MyProfileActivity.class, mine).setup().get();
        BackendRule.idleUntil(() -> text(again, R.id.follower).equals("2"));
    }

    // profile-7: the tabs list the profile's photos, videos and text posts and the posts it is tagged in; a tagged
    // tile opens the expanded list, which pages on from it.
    @Test
    public void profileTabsListPostsAndATileOpensTheExpandedList() {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        post(bob, 101);
        post(bob, 104);
        post(bob, 102);
        Map<String, Object> tagged = post(carl, 101);
        tagged.put("tagged_people", "[{\"userId\":\"" + bob.id + "\",\"displayName\":\"Bob B\",\"displayPicture\":\"\"}]");
        AppCompatActivity profile = (AppCompatActivity) openProfile(bob);
        RecyclerView photos = tab(profile, PostsFragment.class), videos = tab(profile, ProfileVideosFragment.class),
                quotes = tab(profile, ProfileQuotesFragment.class), tags = tab(profile, ProfileTaggedFragment.class);
        BackendRule.idleUntil(() -> photos.getAdapter().getItemCount() > 0 && videos.getAdapter().getItemCount() > 0
                && quotes.getAdapter().getItemCount() > 0 && tags.getAdapter().getItemCount() > 0);
        // The first photo tile is on the first screen, under the header and the tabs.
        assertTrue(photos.findViewHolderForAdapterPosition(0).itemView.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals(1, count(photos, 0));
        assertEquals(1, count(videos, 101));
        assertEquals(1, count(quotes, 1));
        assertEquals(1, count(tags, 0));

        layout(profile);
        showTab(profile.findViewById(R.id.tabLayout), 3);
        Finger.tap(tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Intent expanded = shadowOf(profile).getNextStartedActivity();
        assertEquals(String.valueOf(tagged.get("id")), ((Moment) expanded.getSerializableExtra("initial_item")).getPostId());
        Activity list = Robolectric.buildActivity(ProfilePostExpandedActivity.class, expanded).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.actionBarDelete).getVisibility());
    }

    private static Intent awaitNext(Activity a) {
        Intent[] next = new Intent[1];
        BackendRule.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The rows of a list's adapter that have the view type. */
    private static int count(RecyclerView list, int viewType) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) == viewType) n++;
        return n;
    }

    private static void layout(Activity a) {
        // A layout pass at the window's own size, as the phone lays the screen out.
        a.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // profile-7 / posts-11: on my own profile a long press on a video previews it and its comment button opens the
    // comment sheet (which needs MyProfileActivity as its ProfileListener); a like on another's comment and a picked GIF
    // reach the stand-in (the screen handed the like to a new empty sheet and had no GIF listener).
    @Test
    public void myVideoPreviewOpensTheCommentSheet() {
        Map<String, Object> comment = comment(post(ann, 102), bob);
        AppCompatActivity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        likeAndSendAGif(mine, comment);
    }

    // posts-11 / profile-7: the same on another user's profile (OtherProfileActivity passed the like to a new empty sheet).
    @Test
    public void likeACommentOfAVideoOnAnotherProfile() {
        Map<String, Object> comment = comment(post(bob, 102), bob);
        likeAndSendAGif((AppCompatActivity) openProfile(bob), comment);
    }

    /** Long press the profile's first video, open its comments, like the comment, then send a GIF from the input sheet. */
    private void likeAndSendAGif(AppCompatActivity profile, Map<String, Object> comment) {
        rule.backend.content("gifs").add(Map.of("category_name", "Fun", "gif_urls", java.util.List.of("https://gif.example/a.gif")));
        RecyclerView videos = tab(profile, ProfileVideosFragment.class);
        BackendRule.idleUntil(() -> count(videos, 101) == 1);
        layout(profile);
        showTab(profile.findViewById(R.id.tabLayout), 1);
        Finger.longPress(videos.findViewHolderForAdapterPosition(0).itemView);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.commentButton));
        JalrerixCommentSheet sheet = sheet(profile, JalrerixCommentSheet.class);
        RecyclerView rows = sheet.getDialog().findViewById(R.id.commentRecyclerView);
        BackendRule.idleUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.comment_like) != null);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.comment_like));
        BackendRule.idleUntil(() -> rule.backend.likes.where("comment_id", String.valueOf(comment.get("id"))).size() == 1);

        Finger.tap(sheet.getDialog().findViewById(R.id.inputGif));
        app.comment.sheet.CommentInputSheet gifs = sheet(profile, app.comment.sheet.CommentInputSheet.class);
        RecyclerView[] grid = new RecyclerView[1];
        BackendRule.idleUntil(() -> (grid[0] = gifs.getDialog().findViewById(R.id.recycler_view_gif)) != null
                && grid[0].getChildCount() == 1);
        Finger.tap(grid[0].getChildAt(0));
        BackendRule.idleUntil(() -> rule.backend.comments.where("comment_type", 103).size() == 1);
    }

    private static <T extends DialogFragment> T sheet(AppCompatActivity a, Class<T> c) {
        Fragment[] found = new Fragment[1];
        BackendRule.idleUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (c.isInstance(f) && ((DialogFragment) f).getDialog() != null) found[0] = f;
            return found[0] != null;
        });
        return c.cast(found[0]);
    }

    private static RecyclerView tab(AppCompatActivity a, Class<? extends Fragment> tab) {
        RecyclerView[] found = new RecyclerView[1];
        BackendRule.idleUntil(() -> { // the pager makes its pages once the screen is laid out
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null) found[0] = f.getView().findViewById(R.id.recyclerView);
            return found[0] != null;
        });
        return found[0];
    }

    // profile-8: from my own tagged tab the expanded list offers delete; the selected post loses my tag and the app
    // returns to the profile tab of the main screen.
    @Test
    public void removeMyTagFromAPost() {
        Map<String, Object> tagged = post(bob, 101);
        tagged.put("tagged_people", "[{\"userId\":\"" + ann.id + "\",\"displayName\":\"ann\",\"displayPicture\":\"\"}]");
        AppCompatActivity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        RecyclerView tags = tab(mine, ProfileTaggedFragment.class);
        BackendRule.idleUntil(() -> count(tags, 0) == 1);
        layout(mine);
        showTab(mine.findViewById(R.id.tabLayout), 3);
        Finger.tap(tags.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Activity expanded = Robolectric.buildActivity(ProfilePostExpandedActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        Finger.tap(expanded.findViewById(R.id.actionBarDelete));
        AppCompatActivity delete = Robolectric.buildActivity(DeleteTaggedPostActivity.class,
                shadowOf(expanded).getNextStartedActivity()).setup().get();
        RecyclerView grid = delete.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> count(grid, 0) == 1);
        layout(delete);
        Finger.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Finger.tap(delete.findViewById(R.id.deleteButtonContainer));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : delete.getSupportFragmentManager().getFragments())
            if (f instanceof ConfirmationSheet) Finger.tap(((DialogFragment) f).getDialog().findViewById(R.id.positiveButton));
        Intent main = awaitNext(delete);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("main_activity_initial", 0));
        assertEquals("[]", tagged.get("tagged_people"));
    }

    // profile-9: the follower count opens the lists; a row's button follows a public follower and requests a private
    // one; a search narrows the list; an empty list offers people to follow.
    @Test
    public void followerListsFollowFromARowSearchAndSuggest() {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        User dan = rule.backend.createUser("dan", "dan@mail.example", "x", "fcm-dan");
        dan.privateAccount = true;
        carl.following.add(String.valueOf(bob.id));
        dan.following.add(String.valueOf(bob.id));
        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.follower).equals("2"));
        Finger.tap(profile.findViewById(R.id.followerContainer));
        AppCompatActivity lists = Robolectric.buildActivity(FollowerFollowingActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView followers = tab(lists, FollowerFragment.class), following = tab(lists, FollowingFragment.class);
        BackendRule.idleUntil(() -> followers.getAdapter().getItemCount() == 2);
        RecyclerView suggestions = ((View) following.getParent()).findViewById(R.id.recycler_view_recommendation_friend);
        BackendRule.idleUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, following.getVisibility());
        layout(lists);
        TextView carlButton = followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonFollow);
        TextView danButton = followers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.buttonFollow);
        assertEquals(lists.getString(R.string.follow), carlButton.getText().toString());
        Finger.tap(carlButton);
        BackendRule.idleUntil(() -> ann.following.contains(String.valueOf(carl.id)));
        BackendRule.idleUntil(() -> danButton.getText().toString().equals(lists.getString(R.string.request_follow)));
        Finger.tap(danButton);
        BackendRule.idleUntil(() -> rule.backend.followRequests.where("other_user_id", dan.id).size() == 1);
        // A followed row's "Un follow" and a request's "Requested" read: beside the blue word the row is far from its colour.
        String[] words = {lists.getString(R.string.un_follow), lists.getString(R.string.requested)};
        for (int i = 0; i < 2; i++) {
            int at = i;
            BackendRule.idleUntil(() -> text(followers.findViewHolderForAdapterPosition(at).itemView, R.id.buttonFollow).equals(words[at]));
            View row = followers.findViewHolderForAdapterPosition(i).itemView;
            assertReads(row.findViewById(R.id.buttonFollow), row);
        }

        assertEquals(lists.getString(R.string.search), String.valueOf(((EditText) lists.findViewById(R.id.searchInput)).getHint()));
        ((EditText) lists.findViewById(R.id.searchInput)).setText("dan");
        BackendRule.idleUntil(() -> followers.getAdapter().getItemCount() == 1);
        layout(lists);
        assertEquals("@dan", ((TextView) followers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.userName)).getText().toString());
    }

    // profile-10: after a follow, "see all" lists people to follow with the reason (a follower first); a person opens
    // their profile and "invite" opens the share sheet.
    @Test
    public void findPeopleToFollowFromSeeAll() {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        rule.backend.createUser("dan", "dan@mail.example", "x", "fcm-dan").following.add(String.valueOf(ann.id));
        bob.following.add(String.valueOf(carl.id));
        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.userName).equals("@bob"));
        Finger.tap(profile.findViewById(R.id.buttonFollow));
        BackendRule.idleUntil(() -> ann.following.contains(String.valueOf(bob.id)));
        Finger.tap(profile.findViewById(R.id.seeAllButton));
        AppCompatActivity people = Robolectric.buildActivity(FriendRecommendationActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = people.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(people);
        View dan = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("@dan", ((TextView) dan.findViewById(R.id.userName)).getText().toString());
        assertEquals("Follows you", ((TextView) dan.findViewById(R.id.reason)).getText().toString());
        assertEquals("Followed by Bob B", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.reason)).getText().toString());
        Finger.tap(dan.findViewById(R.id.seeProfile));
        assertEquals(OtherProfileActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
        Finger.tap(people.findViewById(R.id.inviteButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(people.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShareProfileBottomSheet));
    }

    // profile-11: the visitors button of my profile shows the offer; watching the rewarded ad shows who visited; a
    // premium user gets the list without an ad.
    @Test
    public void seeWhoVisitedMyProfile() {
        rule.backend.visits.add(Map.of("user_id", String.valueOf(bob.id), "other_user_id", String.valueOf(ann.id)));
        Activity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        Finger.tap(mine.findViewById(R.id.profileView));
        Intent visits = shadowOf(mine).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(ProfileVisitActivity.class, visits).setup().get();
        BackendRule.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProfileVisitDialog);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.watchAdsButton));
        BackendRule.idleUntil(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals("Bob B", visitor(list));

        UserPrefs.setPremiumUser(mine, true);
        Activity premium = Robolectric.buildActivity(ProfileVisitActivity.class, visits).setup().get();
        BackendRule.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return premium.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        assertEquals("Bob B", visitor(premium));
    }

    private static String visitor(Activity list) {
        layout(list);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        return ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.display_name)).getText().toString();
    }

    // profile-12: the bookmark of my profile lists my saved photos and text posts; a long press selects a photo and
    // "unsave" removes it from the saved posts and the grid.
    @Test
    public void reviewSavedPostsAndUnsaveOne() {
        for (Map<String, Object> p : new Map[] {post(bob, 101), post(bob, 101), post(bob, 104)})
            ann.savedPosts.add(String.valueOf(p.get("id")));
        Activity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        Finger.tap(mine.findViewById(R.id.profileBookMark));
        AppCompatActivity saved = Robolectric.buildActivity(PostCollectionActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView photos = tab(saved, SavedImagesFragment.class), quotes = tab(saved, SavedQuotesFragment.class);
        BackendRule.idleUntil(() -> count(photos, 0) == 2 && quotes.getAdapter().getItemCount() > 0);
        layout(saved);
        String newest = String.valueOf(rule.backend.posts.all().get(1).get("id"));
        // A second long press keeps the photo selected once, so one tap deselects it.
        for (int press = 0; press < 2; press++) {
            Finger.longPress(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
            layout(saved);
        }
        Finger.tap(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        layout(saved);
        assertEquals(View.GONE, ((View) photos.getParent()).findViewById(R.id.unsaveButtonContainer).getVisibility());
        Finger.longPress(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        Finger.tap(((View) photos.getParent()).findViewById(R.id.unsaveButtonContainer));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : saved.getSupportFragmentManager().getFragments())
            if (f instanceof ConfirmationSheet) Finger.tap(((DialogFragment) f).getDialog().findViewById(R.id.positiveButton));
        BackendRule.idleUntil(() -> !ann.savedPosts.contains(newest));
        BackendRule.idleUntil(() -> count(photos, 0) == 1);
        assertEquals(2, ann.savedPosts.size());
    }

    // profile-12: Back while the unsave of a saved photo, then of a saved video, is on its way; the late answer finds
    // the tab gone (it threw).
    @Test
    public void leaveSavedPostsBeforeTheUnsaveAnswers() {
        for (Map<String, Object> p : new Map[] {post(bob, 101), post(bob, 102)}) ann.savedPosts.add(String.valueOf(p.get("id")));
        for (int page : new int[] {0, 2}) {
            ActivityController<PostCollectionActivity> c = Robolectric.buildActivity(PostCollectionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PostCollectionActivity.class)).setup();
            RecyclerView list = tab(c.get(), page == 0 ? SavedImagesFragment.class : SavedVideosFragment.class);
            BackendRule.idleUntil(() -> count(list, page == 0 ? 0 : 101) == 1);
            layout(c.get());
            showTab(c.get().findViewById(R.id.tabLayout), page);
            View tile = list.findViewHolderForAdapterPosition(0).itemView;
            Finger.longPress(page == 0 ? tile.findViewById(R.id.clickArea) : tile);
            Finger.tap(((View) list.getParent()).findViewById(R.id.unsaveButtonContainer));
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : c.get().getSupportFragmentManager().getFragments())
                if (f instanceof ConfirmationSheet) Finger.tap(((DialogFragment) f).getDialog().findViewById(R.id.positiveButton));
            int left = page == 0 ? 1 : 0;
            c.get().onBackPressed();
            c.pause().stop().destroy();
            BackendRule.idleUntil(() -> ann.savedPosts.size() == left); // its answer then reaches the closed screen
        }
    }

    // profile-12: Back while blocking a saved text post's writer is on its way; the late answer still says so (it threw).
    @Test
    public void leaveSavedTextPostsBeforeTheBlockAnswers() {
        ann.savedPosts.add(String.valueOf(post(bob, 104).get("id")));
        ActivityController<PostCollectionActivity> c = Robolectric.buildActivity(PostCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostCollectionActivity.class)).setup();
        RecyclerView quotes = tab(c.get(), SavedQuotesFragment.class);
        BackendRule.idleUntil(() -> count(quotes, 1) == 1);
        layout(c.get());
        showTab(c.get().findViewById(R.id.tabLayout), 1);
        Finger.tap(quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionsButton));
        Finger.tap(sheetView(R.id.text_vertical_4));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        String blocked = c.get().getString(R.string.blocked) + " @Bob B";
        c.get().onBackPressed();
        c.pause().stop().destroy();
        BackendRule.idleUntil(() -> ShadowToast.getLatestToast() != null && toastText().equals(blocked));
        assertEquals(1, rule.backend.blocks.where("other_user_id", bob.id).size());
    }

    // profile-7: my own photo, in the list a tile of my profile opens, offers "Archive", which archives it; my own text
    // post in its tab offers "Delete", which asks first and then deletes it.
    @Test
    public void archiveOrDeleteMyPostFromMyProfile() {
        Map<String, Object> photo = post(ann, 101), quote = post(ann, 104);
        AppCompatActivity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        RecyclerView photos = tab(mine, PostsFragment.class), quotes = tab(mine, ProfileQuotesFragment.class);
        BackendRule.idleUntil(() -> count(photos, 0) == 1 && count(quotes, 1) == 1);
        layout(mine);
        Finger.tap(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        archiveFromOptions(Robolectric.buildActivity(ProfilePostExpandedActivity.class, awaitNext(mine)).setup().get(), photo);
        showTab(mine.findViewById(R.id.tabLayout), 2);
        Finger.tap(quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionsButton));
        deleteFromOptions(quote);
    }

    // profile-12: my own photo among my saved posts, in the list its tile opens, offers "Archive", which archives it;
    // my own saved text post offers "Delete", which asks first and then deletes it.
    @Test
    public void archiveOrDeleteMyPostFromMySavedPosts() {
        Map<String, Object> photo = post(ann, 101), quote = post(ann, 104);
        ann.savedPosts.add(String.valueOf(photo.get("id")));
        ann.savedPosts.add(String.valueOf(quote.get("id")));
        AppCompatActivity saved = Robolectric.buildActivity(PostCollectionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostCollectionActivity.class)).setup().get();
        RecyclerView photos = tab(saved, SavedImagesFragment.class), quotes = tab(saved, SavedQuotesFragment.class);
        BackendRule.idleUntil(() -> count(photos, 0) == 1 && quotes.getAdapter().getItemCount() > 0);
        layout(saved);
        Finger.tap(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        archiveFromOptions(Robolectric.buildActivity(com.daltetec.sestyc.Activities.Main.Profile.PostCollection.PostCollectionExpandedActivity.class,
                awaitNext(saved)).setup().get(), photo);
        showTab(saved.findViewById(R.id.tabLayout), 1);
        Finger.tap(quotes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.optionsButton));
        deleteFromOptions(quote);
    }

    // profile-12 error path: with the network down and nothing kept from an earlier visit, each tab of my saved posts
    // shows the unstable-connection state instead of staying blank.
    @Test
    public void savedPostsWithTheNetworkDownShowUnstableConnection() throws Exception {
        rule.backend.stop();
        try {
            AppCompatActivity saved = Robolectric.buildActivity(PostCollectionActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PostCollectionActivity.class)).setup().get();
            for (Class<? extends Fragment> c : new Class[] {SavedImagesFragment.class, SavedQuotesFragment.class, SavedVideosFragment.class}) {
                View page = (View) tab(saved, c).getParent();
                BackendRule.idleUntil(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
                assertEquals(c.getSimpleName(), View.VISIBLE, page.findViewById(R.id.blankContainer).getVisibility());
                assertEquals(saved.getString(R.string.unstable_connection), text(page, R.id.blankTitle));
            }
        } finally {
            rule.backend.start(new File("target/backend/server.jks"), Integer.getInteger("backend.http.port", 80),
                    Integer.getInteger("backend.https.port", 443));
        }
    }

    /** Opens the options of the first post of an expanded list and archives it there. */
    private static void archiveFromOptions(Activity list, Map<String, Object> post) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        BackendRule.idleUntil(() -> rows.getChildCount() > 0);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.optionsButton));
        Finger.tap(sheetView(R.id.text_vertical_3));
        BackendRule.idleUntil(() -> Boolean.TRUE.equals(post.get("archived")));
    }

    private void deleteFromOptions(Map<String, Object> post) {
        Finger.tap(sheetView(R.id.text_vertical_4));
        Finger.tap(sheetView(R.id.deleteButton));
        BackendRule.idleUntil(() -> rule.backend.posts.get(post.get("id")) == null);
    }

    // profile-13: Settings' "Archived posts" lists my archived photos and videos and my expired stories; a selected
    // photo is unarchived.
    @Test
    public void archivedPostsAndStoriesAndUnarchive() {
        Map<String, Object> photo = post(ann, 101), video = post(ann, 102);
        photo.put("archived", true);
        video.put("archived", true);
        post(ann, 101);
        rule.backend.stories.add(Map.of("user_id", String.valueOf(ann.id), "story_image", "s.jpg", "story_type", "101",
                "time", System.currentTimeMillis() / 1000 - 2 * 24 * 3600));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Finger.tap(byText(settings.getWindow().getDecorView(), "Archived posts"));
        AppCompatActivity archive = Robolectric.buildActivity(ArchivedPostActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView photos = tab(archive, ArchivedPhotosFragment.class), videos = tab(archive, ArchivedVideoFragment.class),
                stories = tab(archive, ArchivedStoryFragment.class);
        BackendRule.idleUntil(() -> photos.getAdapter().getItemCount() == 1 && videos.getAdapter().getItemCount() == 1
                && stories.getAdapter().getItemCount() == 1);
        layout(archive);
        Finger.tap(photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postImage));
        Finger.tap(((View) photos.getParent()).findViewById(R.id.unarchiveButton));
        BackendRule.idleUntil(() -> Boolean.FALSE.equals(photo.get("archived")));
        assertEquals(true, video.get("archived"));
    }

    // profile-13: turning the phone rebuilds the archive screen, and its restored tabs load again.
    @Test
    public void archivedPostsShowAgainAfterRotation() {
        post(ann, 102).put("archived", true);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Finger.tap(byText(settings.getWindow().getDecorView(), "Archived posts"));
        ActivityController<ArchivedPostActivity> archive = Robolectric.buildActivity(ArchivedPostActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        tab(archive.get(), ArchivedStoryFragment.class);
        archive.recreate();
        RecyclerView videos = tab(archive.get(), ArchivedVideoFragment.class);
        BackendRule.idleUntil(() -> videos.getAdapter().getItemCount() == 1);
    }

    private static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // profile-14: my popularity opens its detail with the count and the FAQs, then the ranking (podium, then the list);
    // another user's popularity opens theirs; a user who hides it shows none.
    @Test
    public void popularityDetailRankingAndAnotherUsersPopularity() {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        User dan = rule.backend.createUser("dan", "dan@mail.example", "x", "fcm-dan");
        for (User u : new User[] {bob, carl, dan}) u.following.add(String.valueOf(ann.id));
        ann.following.add(String.valueOf(bob.id));
        carl.following.add(String.valueOf(bob.id));
        ann.following.add(String.valueOf(carl.id));
        dan.following.add(String.valueOf(rule.backend.createUser("eve", "eve@mail.example", "x", "").id));
        Activity mine = Robolectric.buildActivity(MyProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class)).setup().get();
        BackendRule.idleUntil(() -> text(mine, R.id.popularity).equals("3"));
        Finger.tap(mine.findViewById(R.id.containerPopularity));
        Activity detail = Robolectric.buildActivity(PopularityDetailActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        RecyclerView faqs = detail.findViewById(R.id.rvFaq);
        BackendRule.idleUntil(() -> text(detail, R.id.popularityCount).equals("3") && faqs.getAdapter().getItemCount() == 2);
        Finger.tap(detail.findViewById(R.id.mostPopularPeople));
        Activity ranking = Robolectric.buildActivity(PopularityRankingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        BackendRule.idleUntil(() -> text(ranking, R.id.user_name_1).equals("@ann"));
        assertEquals("@bob", text(ranking, R.id.user_name_2));
        assertEquals(1, ((RecyclerView) ranking.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The list's first row is on the screen, under the podium.
        assertTrue(((RecyclerView) ranking.findViewById(R.id.recyclerView)).getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()));

        Activity profile = openProfile(bob);
        BackendRule.idleUntil(() -> text(profile, R.id.popularity).equals("2"));
        Finger.tap(profile.findViewById(R.id.containerPopularity));
        Activity other = Robolectric.buildActivity(PopularityDetailOtherActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        BackendRule.idleUntil(() -> text(other, R.id.popularityCount).equals("2"));
        assertEquals("@bob's popularity", text(other, R.id.popularityOwner));

        carl.popularityHidden = true;
        Activity hidden = openProfile(carl);
        BackendRule.idleUntil(() -> text(hidden, R.id.userName).equals("@carl"));
        assertEquals(View.GONE, hidden.findViewById(R.id.containerPopularity).getVisibility());
    }

    // profile-15: an @mention (user name) and an id both open the profile; an unknown name shows the error text.
    @Test
    public void openAProfileFromAMentionOrAnId() {
        Intent mention = new Intent(RuntimeEnvironment.getApplication(), LoadProfileActivity.class).putExtra("USER_NAME", "bob");
        Activity load = Robolectric.buildActivity(LoadProfileActivity.class, mention).setup().get();
        Intent profile = awaitNext(load);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(bob.id), profile.getStringExtra("user_id"));

        Activity byId = Robolectric.buildActivity(OtherProfileByIdActivity.class,
                OtherProfileByIdActivity.createIntent(RuntimeEnvironment.getApplication(), String.valueOf(bob.id))).setup().get();
        assertEquals("Bob B", awaitNext(byId).getStringExtra("display_name"));

        Activity unknown = Robolectric.buildActivity(LoadProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoadProfileActivity.class).putExtra("USER_NAME", "nobody")).setup().get();
        BackendRule.idleUntil(() -> unknown.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
    }

    // profile-16: the following-list service keeps the users I follow on the device (chat database and prefs).
    @Test
    public void followingListIsKeptOnTheDevice() throws Exception {
        ann.following.add(String.valueOf(bob.id));
        FetchFollowingListService.startFetching(RuntimeEnvironment.getApplication());
        runWork(FetchFollowingListService.class, 11, new Intent());
        ChatDatabaseHelper db = new ChatDatabaseHelper(RuntimeEnvironment.getApplication());
        BackendRule.idleUntil(() -> db.getFollowingList().size() == 1);
        assertEquals("bob", db.getFollowingList().get(0).getUserName());
        assertEquals("following", AppPreferences.sharedPreferences(RuntimeEnvironment.getApplication())
                .getString("following" + bob.id, ""));
    }

    // profile-17: confirming a follow request makes the requester a follower; deleting one drops it.
    @Test
    public void confirmOrDeleteAFollowRequest() throws Exception {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        ann.privateAccount = true;
        for (User u : new User[] {bob, carl})
            rule.backend.followRequests.add(Map.of("user_id", String.valueOf(u.id), "other_user_id", String.valueOf(ann.id)));
        FollowRequestService.startFollowTask(RuntimeEnvironment.getApplication(), String.valueOf(bob.id), 1);
        runWork(FollowRequestService.class, 12, new Intent().putExtra("OTHER_USER_ID", String.valueOf(bob.id)).putExtra("TASK_TYPE", 1));
        BackendRule.idleUntil(() -> bob.following.contains(String.valueOf(ann.id)));
        FollowRequestService.startFollowTask(RuntimeEnvironment.getApplication(), String.valueOf(carl.id), 2);
        runWork(FollowRequestService.class, 12, new Intent().putExtra("OTHER_USER_ID", String.valueOf(carl.id)).putExtra("TASK_TYPE", 2));
        BackendRule.idleUntil(() -> rule.backend.followRequests.all().isEmpty());
        assertFalse(carl.following.contains(String.valueOf(ann.id)));
    }

    // profile-18: the older people lists, which nothing opens (named in the README): the follower list with the extras
    // its code reads, with a name search; the friends list from the friends the older profile screen stores.
    @Test
    public void olderPeopleLists() throws Exception {
        User carl = rule.backend.createUser("carl", "carl@mail.example", "x", "fcm-carl");
        bob.following.add(String.valueOf(ann.id));
        carl.following.add(String.valueOf(ann.id));
        Intent followers = new Intent(RuntimeEnvironment.getApplication(), FollowerListActivity.class)
                .putExtra("type", "follower").putExtra("task", "my_profile");
        Activity list = Robolectric.buildActivity(FollowerListActivity.class, followers).setup().get();
        BackendRule.idleUntil(() -> text(list, R.id.actionBarTitle).equals(list.getString(R.string.follower) + "(2)"));
        ((EditText) list.findViewById(R.id.search_input)).setText("car");
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view_follower_list)).getAdapter().getItemCount());

        FriendList friend = new FriendList();
        friend.setUserId(String.valueOf(bob.id));
        friend.setName("Bob B");
        friend.setDisplayPicture("");
        friend.setDisplayStatus("");
        friend.setPictureFrame("");
        MomentStorage.saveFriends(new java.util.ArrayList<>(java.util.List.of(friend)), RuntimeEnvironment.getApplication());
        Activity friends = Robolectric.buildActivity(ProfilePeopleListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfilePeopleListActivity.class).putExtra("action_bar_name", "Friends")).setup().get();
        layout(friends);
        RecyclerView rows = friends.findViewById(R.id.recyclerView);
        Finger.tap(rows.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(String.valueOf(bob.id), shadowOf(friends).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** Runs a JobIntentService's work as the job scheduler would (Robolectric keeps the enqueued job pending). */
    private static void runWork(Class<? extends JobIntentService> service, int jobId, Intent work) throws Exception {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        assertTrue(jobs.getAllPendingJobs().stream().anyMatch(j -> j.getId() == jobId));
        JobIntentService s = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(s, work);
    }

    private Activity requestFollow() {
        Activity profile = openProfile(bob);
        TextView card = profile.findViewById(R.id.textFollowRequest);
        View button = profile.findViewById(R.id.buttonFollowRequest);
        BackendRule.idleUntil(() -> button.hasOnClickListeners() && card.getText().toString().equals(profile.getString(R.string.follow)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.privateContainer).getVisibility());
        Finger.tap(button);
        BackendRule.idleUntil(() -> card.getText().toString().equals(profile.getString(R.string.requested)));
        return profile;
    }

    private static Activity openProfile(User u) {
        return openProfile(String.valueOf(u.id), u.displayName, u.displayPicture);
    }

    /** As feed.MomentAdapter.openProfile and the other callers build it. */
    private static Activity openProfile(String userId, String displayName, String displayPicture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("display_name", displayName);
        intent.putExtra("display_picture", displayPicture);
        return Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
    }

    private Map<String, Object> post(User owner, int type) {
        return rule.backend.posts.add(Map.of("user_id", String.valueOf(owner.id), "type", type,
                "post_picture", "p.jpg", "post_description", "aGk=", "tagged_people", "[]"));
    }

    private Map<String, Object> comment(Map<String, Object> post, User writer) {
        return rule.backend.comments.add(Map.of("post_id", String.valueOf(post.get("id")), "user_id", String.valueOf(writer.id),
                "comment", "TmljZQ==", "comment_type", 101));
    }

    /** The latest toast's text (the app's toasts carry their text in a custom view). */
    private static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(com.applovin.sdk.R.id.message)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fails unless, just inside the word's left edge, what under draws is far lighter or darker than the word. */
    public static void assertReads(TextView word, View under) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(under.getWidth(), under.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        under.draw(new android.graphics.Canvas(drawn));
        int[] at = new int[2], top = new int[2];
        Finger.reach(word).getLocationInWindow(at);
        under.getLocationInWindow(top);
        int beside = drawn.getPixel(at[0] - top[0] + 4, at[1] - top[1] + word.getHeight() / 2);
        assertTrue(Math.abs(android.graphics.Color.luminance(beside) - android.graphics.Color.luminance(word.getCurrentTextColor())) > 0.4f);
    }
}
