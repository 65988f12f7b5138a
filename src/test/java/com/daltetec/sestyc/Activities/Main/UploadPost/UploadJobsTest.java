package com.daltetec.sestyc.Activities.Main.UploadPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.Json;
import backend.User;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Activities.Main.DiscoverText.DiscoverTextUploadActivity;
import com.daltetec.sestyc.Activities.Main.UploadStory.UploadStoryJobsTest;
import com.daltetec.sestyc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.SignedIn;

/** The upload part's jobs (../shared/jobs/upload.md), from the screens the user posts on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UploadJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** upload-1: a photo picked in the grid (after switching album) is cropped, filtered and posted with the friend
     *  picked on the tag screen; the success screen follows. */
    @Test
    public void photoPickedInTheGridIsPostedWithATaggedFriend() throws IOException {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        ann.following.add(String.valueOf(bob.id));
        Activity select = picker(SelectImagePostActivity.class,
                "sea.jpg", "Camera", "dog.jpg", "Pets", "cat.jpg", "Pets", "sun.jpg", "Camera");
        RecyclerView grid = album(select, 1, 2);
        Finger.tap(grid.getChildAt(1).findViewById(R.id.imageView));
        Finger.tap(select.findViewById(R.id.actionBarFinish));
        Intent ucrop = shadowOf(select).getNextStartedActivity();
        assertEquals(new File(dir(), "dog.jpg").getPath(), cropped(select, ucrop).getPath());
        Intent toFilter = StartJobsTest.next(select);
        Activity filter = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentImageFilterActivity.class, toFilter)
                .setup().get();
        Finger.tap(filter.findViewById(R.id.actionBarFinish));
        shadowOf(select).receiveResult(toFilter, shadowOf(filter).getResultCode(), null);
        Activity setup = Robolectric.buildActivity(SetupImageActivity.class, StartJobsTest.next(select)).setup().get();
        Finger.tap(setup.findViewById(R.id.tagPeopleButton));
        Intent tag = shadowOf(setup).getNextStartedActivity();
        Activity friends = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentTagActivity.class, tag).setup().get();
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> list.getChildCount() == 1);
        Finger.tap(list.getChildAt(0));
        Finger.tap(friends.findViewById(R.id.actionFinishButton));
        shadowOf(setup).receiveResult(tag, Activity.RESULT_OK, shadowOf(friends).getResultIntent());

        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        Intent loading = StartJobsTest.next(setup);
        Activity upload = Robolectric.buildActivity(UploadLoadingActivity.class, loading).setup().get();
        assertEquals(UploadSuccessActivity.class.getName(), StartJobsTest.next(upload).getComponent().getClassName());
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertTrue(rule.backend.media.get("content-file/" + post.get("post_picture")).length > 0);
        String tagged = (String) post.get("tagged_people");
        assertTrue(tagged, tagged.contains(String.valueOf(bob.id)));
    }

    /** upload-1 error path: a picture whose upload fails leaves the user on the setup screen with a toast, and no post. */
    @Test
    public void photoWhoseUploadFailsStaysWithAToast() {
        SignedIn.newUser(rule.backend, "ann");
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(new File(dir(), "gone.jpg").getPath());
        Activity setup = Robolectric.buildActivity(SetupImageActivity.class, new Intent()).setup().get();
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        StartJobsTest.until(() -> setup.findViewById(R.id.actionBarFinish).getVisibility() == View.VISIBLE);
        assertEquals(setup.getString(R.string.unstable_connection), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(rule.backend.posts.all().isEmpty());
    }

    /** upload-3: a text post with a font goes up and is kept; an emptied field leaves Finish dead. */
    @Test
    public void textPostIsKeptWithItsFont() {
        SignedIn.newUser(rule.backend, "ann");
        Activity setup = Robolectric.buildActivity(SetupTextActivity.class, new Intent()).setup().get();
        // Nothing is uploading yet: no progress shows.
        assertFalse(setup.findViewById(R.id.progressBar).isShown());
        EditText caption = setup.findViewById(R.id.captionInput);
        caption.setText("x");
        caption.setText("");
        assertFalse(setup.findViewById(R.id.actionBarFinish).isClickable());

        caption.setText("Good morning #hello");
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        Intent loading = shadowOf(setup).getNextStartedActivity();
        Activity upload = Robolectric.buildActivity(UploadLoadingActivity.class, loading).setup().get();
        Intent success = StartJobsTest.next(upload);
        assertEquals(UploadSuccessActivity.class.getName(), success.getComponent().getClassName());
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(104, post.get("type"));
        Map<?, ?> body = (Map<?, ?>) Json.parse((String) post.get("post_description"));
        assertEquals("0", body.get("font_family"));
        assertEquals(List.of("hello"), post.get("hashtags"));
    }

    /** upload-2: three photos tapped in the grid (after switching album), cropped in turn, go up in tap order as one
     *  carousel post; a photo that fails shows the failed state. */
    @Test
    public void carouselPostKeepsItsPhotosInOrder() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        Activity select = picker(SelectImagePostActivity.class,
                "a.jpg", "Trip", "b.jpg", "Trip", "c.jpg", "Trip", "sun.jpg", "Camera");
        Finger.tap(select.findViewById(R.id.modeChangerButton));
        RecyclerView grid = album(select, 1, 3);
        for (int position : new int[] {2, 0, 1}) {
            Finger.tap(grid.getChildAt(position).findViewById(R.id.imageView));
        }
        // The badges number the photos in tap order.
        StartJobsTest.until(() -> grid.getChildAt(1).findViewById(R.id.media_selected).isShown());
        String badges = "";
        for (int i = 0; i < 3; i++) {
            badges += ((android.widget.TextView) grid.getChildAt(i).findViewById(R.id.media_selected)).getText();
        }
        assertEquals("231", badges);
        Finger.tap(select.findViewById(R.id.actionBarFinish));
        Intent toCrop = shadowOf(select).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentCarouselCropActivity.class,
                parceled(toCrop)).setup().get();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            order.add(cropped(crop, shadowOf(crop).getNextStartedActivity()).getName());
        }
        assertEquals(List.of("a.jpg", "c.jpg", "b.jpg"), order);
        assertTrue(crop.isFinishing());
        shadowOf(select).receiveResult(toCrop, Activity.RESULT_OK, parceled(shadowOf(crop).getResultIntent()));
        Activity setup = Robolectric.buildActivity(SetupCarouselActivity.class,
                parceled(StartJobsTest.next(select))).setup().get();
        assertEquals("Caption", ((EditText) setup.findViewById(R.id.captionInput)).getHint().toString());
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Three views #trip");
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        Intent loading = shadowOf(setup).getNextStartedActivity();
        Activity upload;
        synchronized (rule.backend) { // the stand-in answers nothing yet: the upload is under way
            upload = Robolectric.buildActivity(UploadCarouselLoadingActivity.class, loading).setup().get();
            assertUploading(upload);
        }
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1
                && upload.findViewById(R.id.successContainer).getVisibility() == View.VISIBLE);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        // Only the result's buttons show now; "See post" opens the new post.
        assertFalse(upload.findViewById(R.id.cancelUploadButton).isShown());
        assertFalse(upload.findViewById(R.id.retryUploadButton).isShown());
        Finger.tap(upload.findViewById(R.id.seePostButton));
        assertEquals(String.valueOf(post.get("id")), shadowOf(upload).getNextStartedActivity()
                .getStringExtra(com.daltetec.sestyc.Activities.PostDetail.PostDetailActivity.EXTRA_POST_ID));
        assertEquals(103, post.get("type"));
        List<?> names = (List<?>) Json.parse((String) post.get("post_picture"));
        for (int i = 0; i < 3; i++) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(dir(), order.get(i)).toPath()),
                    rule.backend.media.get("content-file/" + names.get(i))));
        }
        assertEquals(List.of("trip"), post.get("hashtags"));

        loading.putExtra("IMAGE_LIST", new ArrayList<>(List.of(Uri.fromFile(new File(dir(), "gone.jpg")))));
        Activity failed = Robolectric.buildActivity(UploadCarouselLoadingActivity.class, loading).setup().get();
        StartJobsTest.until(() -> failed.findViewById(R.id.failedContainer).getVisibility() == View.VISIBLE);
        assertEquals(1, rule.backend.posts.all().size());
        assertFalse(failed.findViewById(R.id.seePostButton).isShown());
        Finger.reach(failed.findViewById(R.id.retryUploadButton));
    }

    /** upload-4: a short video picked in the grid (after switching album) with a category picked from the stand-in's
     *  list goes up and comes back as the video-feed item. */
    @Test
    public void shortVideoIsKeptWithItsCategory() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        Activity select = picker(SelectVideoPostActivity.class, "clip.mp4", "Movies", "old.mp4", "Camera", "cat.mp4", "Movies");
        Finger.tap(album(select, 1, 1).getChildAt(0).findViewById(R.id.imageView));
        Finger.tap(select.findViewById(R.id.actionBarFinish));
        Intent toSetup = StartJobsTest.next(select);
        assertEquals(new File(dir(), "old.mp4").getPath(), toSetup.getStringExtra("VIDEO_PATH"));
        Activity setup = Robolectric.buildActivity(SetupVideoActivity.class, toSetup).setup().get();
        Finger.tap(setup.findViewById(R.id.selectVideoCategoryButton));
        Intent pick = shadowOf(setup).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(SelectVideoCategoryActivity.class, parceled(pick)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = categories.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> list.getChildCount() == 2);
        Finger.tap(list.getChildAt(1).findViewById(R.id.clickArea));
        Finger.tap(categories.findViewById(R.id.actionBarFinish));
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, parceled(shadowOf(categories).getResultIntent()));
        assertEquals("1", ((android.widget.TextView) setup.findViewById(R.id.selectedCategoryCount)).getText().toString());

        assertEquals("Caption", ((EditText) setup.findViewById(R.id.captionInput)).getHint().toString());
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Tune #music");
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        Intent loading = shadowOf(setup).getNextStartedActivity();
        Activity upload;
        synchronized (rule.backend) { // the stand-in answers nothing yet: the upload is under way
            upload = Robolectric.buildActivity(UploadVideoLoadingActivity.class, loading).setup().get();
            assertUploading(upload);
        }
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1
                && upload.findViewById(R.id.successContainer).getVisibility() == View.VISIBLE);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(102, post.get("type"));
        assertEquals(List.of("2"), post.get("video_tag"));
        assertFalse(((String) post.get("video_url")).isEmpty());
        // "Back to home" hands the new video to the home screen's video row.
        assertFalse(upload.findViewById(R.id.cancelUploadButton).isShown());
        Finger.reach(upload.findViewById(R.id.seePostButton));
        Finger.tap(upload.findViewById(R.id.backToHomeButton));
        assertTrue(shadowOf(upload).getResultIntent().hasExtra("jalrerix_content"));
    }

    /** upload-1: switching album drops the photo picked in the other one, so Finish waits for a new pick. */
    @Test
    public void switchingAlbumDropsThePickedPhoto() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        Activity select = picker(SelectImagePostActivity.class,
                "sea.jpg", "Camera", "dog.jpg", "Pets", "cat.jpg", "Pets", "sun.jpg", "Camera", "sky.jpg", "Camera");
        Finger.tap(album(select, 1, 2).getChildAt(1).findViewById(R.id.imageView));
        assertTrue(select.findViewById(R.id.actionBarFinish).isShown());
        album(select, 0, 3);
        assertFalse(select.findViewById(R.id.actionBarFinish).isShown());
    }

    /** upload-4: after a video late in a longer album, a tap in a shorter album picks that album's video. */
    @Test
    public void videoPickedAfterSwitchingToAShorterAlbumIsSetUp() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        Activity select = picker(SelectVideoPostActivity.class, "clip.mp4", "Movies", "old.mp4", "Camera", "cat.mp4", "Movies");
        Finger.tap(album(select, 0, 2).getChildAt(1).findViewById(R.id.imageView));
        Finger.tap(album(select, 1, 1).getChildAt(0).findViewById(R.id.imageView));
        Finger.tap(select.findViewById(R.id.actionBarFinish));
        assertEquals(new File(dir(), "old.mp4").getPath(), StartJobsTest.next(select).getStringExtra("VIDEO_PATH"));
    }

    /** upload-9 (unreached legacy screen, opened as a caller would): a text with a font is kept as a text post. */
    @Test
    public void legacyTextScreenPostsAText() {
        SignedIn.newUser(rule.backend, "ann");
        Activity screen = Robolectric.buildActivity(DiscoverTextUploadActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.textInput)).setText("Quiet evening"); // a field the user can type into
        Finger.tap(screen.findViewById(R.id.actionBarFinish));
        StartJobsTest.until(screen::isFinishing);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(104, post.get("type"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** upload-9: the phone turned while the text goes up destroys the screen; the late answer is kept without a crash. */
    @Test
    public void legacyTextScreenTurnedDuringTheUploadKeepsThePost() {
        SignedIn.newUser(rule.backend, "ann");
        ActivityController<DiscoverTextUploadActivity> c = Robolectric.buildActivity(DiscoverTextUploadActivity.class, new Intent()).setup();
        Activity first = c.get();
        ((EditText) first.findViewById(R.id.textInput)).setText("Quiet evening");
        Finger.tap(first.findViewById(R.id.actionBarFinish));
        c.pause().stop().destroy();
        // As a device does when it destroys an activity: the windows it left showing (its dialogs) are removed.
        ReflectionHelpers.callInstanceMethod(WindowManagerGlobal.getInstance(), "closeAll",
                ClassParameter.from(IBinder.class, first.getWindow().getAttributes().token),
                ClassParameter.from(String.class, first.getClass().getName()), ClassParameter.from(String.class, "Activity"));
        StartJobsTest.until(first::isFinishing);
        assertEquals(1, rule.backend.posts.all().size());
    }

    /** upload-8 (unreached legacy setup screen, opened as the filter screen's caller would): the photo goes up with the post. */
    @Test
    public void legacyPhotoSetupPostsThePicture() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(image("old.jpg").getPath());
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentImageService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupImageActivity.class,
                new Intent()).setup().get();
        Finger.tap(setup.findViewById(R.id.linkInput));
        Finger.tap(setup.findViewById(R.id.captionInput));
        assertEquals("Caption / Link", ((EditText) setup.findViewById(R.id.captionInput)).getHint() + " / " + ((EditText) setup.findViewById(R.id.linkInput)).getHint());
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Old style #retro");
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        assertTrue(setup.isFinishing());
        UploadStoryJobsTest.runWork(com.daltetec.sestyc.Services.UploadMomentImageService.class);
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(List.of("retro"), post.get("hashtags"));
        assertTrue(rule.backend.media.get("compressed-image/" + post.get("post_picture")).length > 0);
    }

    /** upload-8 (unreached legacy video setup, opened as its caller would): the clip and its thumbnail go up. */
    @Test
    public void legacyVideoSetupPostsTheVideo() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        File video = new File(dir(), "old.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // As a real clip decodes: its length, size and a frame for the thumbnail.
        for (String[] m : new String[][] {{"9", "90000"}, {"18", "8"}, {"19", "8"}}) {
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), Integer.parseInt(m[0]), m[1]);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.fromFile(video)), Integer.parseInt(m[0]), m[1]);
        }
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 45_000_000, android.graphics.Bitmap.createBitmap(8, 8,
                android.graphics.Bitmap.Config.ARGB_8888));
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(video.getPath());
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentVideoService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupVideoActivity.class,
                new Intent()).setup().get();
        StartJobsTest.until(() -> setup.findViewById(R.id.contentCreatorLoading).getVisibility() == View.GONE);
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Old clip");
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        // The work waits for its upload and insert, so it runs on a worker thread as JobIntentService runs it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        com.daltetec.sestyc.Services.UploadMomentVideoService service = Robolectric.buildService(
                com.daltetec.sestyc.Services.UploadMomentVideoService.class, intent).create().get();
        java.lang.reflect.Method handle = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        Thread work = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        work.start();
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1 && !work.isAlive());
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(102, post.get("type"));
        assertTrue(rule.backend.media.get("content-file-video/" + post.get("video_url")).length > 0);
    }

    /** upload-8: a clip whose frame cannot be decoded (no thumbnail) fails its upload; the service does not crash. */
    @Test
    public void legacyVideoWithoutAFrameFails() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        File video = new File(dir(), "broken.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        for (String[] m : new String[][] {{"9", "90000"}, {"18", "8"}, {"19", "8"}}) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.fromFile(video)), Integer.parseInt(m[0]), m[1]);
        }
        app.adapters2.PostDraft draft = new app.adapters2.PostDraft(RuntimeEnvironment.getApplication());
        draft.save(video.getPath());
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentVideoService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupVideoActivity.class,
                new Intent()).setup().get();
        StartJobsTest.until(() -> setup.findViewById(R.id.contentCreatorLoading).getVisibility() == View.GONE);
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        UploadStoryJobsTest.runWork(com.daltetec.sestyc.Services.UploadMomentVideoService.class);
        assertFalse(draft.isUploading());
        assertTrue(rule.backend.posts.all().isEmpty());
    }

    /** upload-2: the crop screen handed no photos closes when its cancel question is declined. */
    @Test
    public void cropWithNoPhotosClosesWhenCancelIsDeclined() {
        SignedIn.newUser(rule.backend, "ann");
        Activity crop = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentCarouselCropActivity.class,
                new Intent().putExtra("selected_images", new ArrayList<Uri>())).setup().get();
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(crop.isFinishing());
    }

    /** upload-2: the crop screen handed one photo crops it and hands it back, as it does each of several. */
    @Test
    public void cropWithOnePhotoCropsIt() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        Activity crop = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentCarouselCropActivity.class,
                new Intent().putExtra("selected_images", new ArrayList<>(List.of(Uri.fromFile(image("a.jpg")))))).setup().get();
        assertEquals("a.jpg", cropped(crop, shadowOf(crop).getNextStartedActivity()).getName());
        assertTrue(crop.isFinishing());
        assertEquals(1, shadowOf(crop).getResultIntent().getParcelableArrayListExtra("cropped_images").size());
    }

    /** upload-8 (unreached legacy carousel setup, opened with the crop's "array_list"): both photos go up as one post. */
    @Test
    public void legacyCarouselSetupPostsThePhotos() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        ArrayList<Uri> photos = new ArrayList<>(List.of(Uri.fromFile(image("c.jpg")), Uri.fromFile(image("d.jpg"))));
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentCarouselService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupCarouselActivity.class,
                new Intent().putExtra("array_list", photos)).setup().get();
        Finger.tap(setup.findViewById(R.id.actionBarFinish));
        UploadStoryJobsTest.runWork(com.daltetec.sestyc.Services.UploadMomentCarouselService.class);
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1);
        assertEquals(2, ((List<?>) Json.parse((String) rule.backend.posts.all().get(0).get("post_picture"))).size());
    }


    /** An upload screen while its upload runs: its progress and Cancel on the screen, no result's buttons. */
    private static void assertUploading(Activity upload) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(upload.findViewById(R.id.progressBar).getGlobalVisibleRect(new android.graphics.Rect()));
        for (int id : new int[] {R.id.seePostButton, R.id.backToHomeButton, R.id.retryUploadButton, R.id.cancelButton}) {
            assertFalse(upload.getResources().getResourceEntryName(id), upload.findViewById(id).isShown());
        }
        Finger.reach(upload.findViewById(R.id.cancelUploadButton));
    }

    /** The phone's media store: rows put in through the content resolver, read back in _ID order. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                if (uri.equals(Uri.parse(row.getAsString("table")))) {
                    c.addRow(java.util.Arrays.stream(columns).map(row::get).toArray());
                }
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            v.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            v.put("table", uri.toString());
            rows.add(v);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Opens a picker (as the upload sheet does) over a gallery of files (name, album, ...) with read access granted. */
    private static Activity picker(Class<? extends Activity> screen, String... items) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean video = screen == SelectVideoPostActivity.class;
        for (int i = 0; i < items.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.MediaColumns.DATA, (video ? clip(items[i]) : image(items[i])).getPath());
            v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, items[i + 1]);
            v.put(MediaStore.MediaColumns.DURATION, 15_000 + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(video
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        // Robolectric's native graphics abort if first reading a file descriptor off the main thread, as the grid's
        // picture loader does: read one here first.
        try (java.io.FileInputStream first = new java.io.FileInputStream(image("first.jpg"))) {
            android.graphics.BitmapFactory.decodeFileDescriptor(first.getFD());
        }
        return Robolectric.buildActivity(screen, new Intent()).setup().get();
    }

    /** Chooses album number {@code index} in the picker's spinner; its grid once it shows {@code count} items. */
    private static RecyclerView album(Activity picker, int index, int count) {
        // The album list is on the screen where the user opens it.
        ((android.widget.Spinner) Finger.reach(picker.findViewById(R.id.albumSelector))).setSelection(index);
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        StartJobsTest.until(() -> grid.getChildCount() == count);
        return grid;
    }

    /** Does the crop uCrop was started for (its output is the input as is); the picked file it was given. */
    private static File cropped(Activity from, Intent ucrop) throws IOException {
        Uri in = ucrop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI);
        Uri out = ucrop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
        java.nio.file.Files.copy(new File(in.getPath()).toPath(), new File(out.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(from).receiveResult(ucrop, Activity.RESULT_OK, new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out));
        return new File(in.getPath());
    }

    private static File clip(String name) throws IOException {
        File video = new File(dir(), name);
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return video;
    }

    /** The intent as another activity receives it: its extras are copies (here they would be shared lists). */
    private static Intent parceled(Intent i) {
        android.os.Parcel p = android.os.Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private static File dir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** A small picture file, as the crop leaves it, in a colour of its own. */
    static File image(String name) throws IOException {
        File f = new File(dir(), name);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF000000 | name.hashCode());
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
