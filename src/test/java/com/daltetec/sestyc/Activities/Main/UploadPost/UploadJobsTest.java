package com.daltetec.sestyc.Activities.Main.UploadPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** The upload part's jobs (../shared/jobs/upload.md), from the screens the user posts on. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UploadJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** upload-1 (the tag step): a followed friend picked on the tag screen is kept on the photo post. */
    @Test
    public void photoPostKeepsTheFriendTaggedOnTheTagScreen() throws IOException {
        User ann = SignedIn.newUser(rule.backend, "ann");
        User bob = rule.backend.createUser("bob", "bob@mail.example", "x", "fcm-bob");
        ann.following.add(String.valueOf(bob.id));
        // As the filter screen leaves the picture for the setup screen.
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(image("sea.jpg").getPath());
        Activity setup = Robolectric.buildActivity(SetupImageActivity.class, new Intent()).setup().get();
        setup.findViewById(R.id.tagPeopleButton).performClick();
        Intent tag = shadowOf(setup).getNextStartedActivity();
        Activity friends = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentTagActivity.class, tag).setup().get();
        androidx.recyclerview.widget.RecyclerView list = friends.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        friends.findViewById(R.id.actionFinishButton).performClick();
        shadowOf(setup).receiveResult(tag, Activity.RESULT_OK, shadowOf(friends).getResultIntent());

        setup.findViewById(R.id.actionBarFinish).performClick();
        Intent loading = StartJobsTest.next(setup);
        Activity upload = Robolectric.buildActivity(UploadLoadingActivity.class, loading).setup().get();
        StartJobsTest.next(upload);
        String tagged = (String) rule.backend.posts.all().get(0).get("tagged_people");
        assertTrue(tagged, tagged.contains(String.valueOf(bob.id)));
    }

    /** upload-1 error path: a picture whose upload fails leaves the user on the setup screen with a toast, and no post. */
    @Test
    public void photoWhoseUploadFailsStaysWithAToast() {
        SignedIn.newUser(rule.backend, "ann");
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(new File(dir(), "gone.jpg").getPath());
        Activity setup = Robolectric.buildActivity(SetupImageActivity.class, new Intent()).setup().get();
        setup.findViewById(R.id.actionBarFinish).performClick();
        StartJobsTest.until(() -> setup.findViewById(R.id.actionBarFinish).getVisibility() == View.VISIBLE);
        assertEquals(setup.getString(R.string.unstable_connection), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(rule.backend.posts.all().isEmpty());
    }

    /** upload-3: a text post with a font goes up and is kept; an emptied field leaves Finish dead. */
    @Test
    public void textPostIsKeptWithItsFont() {
        SignedIn.newUser(rule.backend, "ann");
        Activity setup = Robolectric.buildActivity(SetupTextActivity.class, new Intent()).setup().get();
        EditText caption = setup.findViewById(R.id.captionInput);
        caption.setText("x");
        caption.setText("");
        assertFalse(setup.findViewById(R.id.actionBarFinish).isClickable());

        caption.setText("Good morning #hello");
        setup.findViewById(R.id.actionBarFinish).performClick();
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

    /** upload-2: two photos, cropped in turn, go up in tap order as one carousel post; a photo that fails shows the failed state. */
    @Test
    public void carouselPostKeepsItsPhotosInOrder() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        ArrayList<Uri> picked = new ArrayList<>(List.of(Uri.fromFile(image("a.jpg")), Uri.fromFile(image("b.jpg"))));
        // The carousel crop (as SelectImagePostActivity starts it) crops each picked photo in turn.
        Activity crop = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentCarouselCropActivity.class,
                parceled(new Intent().putExtra("selected_images", picked))).setup().get();
        for (int i = 0; i < 2; i++) {
            Intent ucrop = shadowOf(crop).getNextStartedActivity();
            Uri out = ucrop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI);
            java.nio.file.Files.copy(new File(picked.get(i).getPath()).toPath(), new File(out.getPath()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            shadowOf(crop).receiveResult(ucrop, Activity.RESULT_OK,
                    new Intent().putExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI, out));
        }
        assertTrue(crop.isFinishing());
        ArrayList<Uri> photos = shadowOf(crop).getResultIntent().getParcelableArrayListExtra("cropped_images");
        assertEquals(2, photos.size());
        Activity setup = Robolectric.buildActivity(SetupCarouselActivity.class,
                new Intent().putExtra("array_list", photos)).setup().get();
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Two views #trip");
        setup.findViewById(R.id.actionBarFinish).performClick();
        Intent loading = shadowOf(setup).getNextStartedActivity();
        Activity upload = Robolectric.buildActivity(UploadCarouselLoadingActivity.class, loading).setup().get();
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1
                && upload.findViewById(R.id.successContainer).getVisibility() == View.VISIBLE);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(103, post.get("type"));
        List<?> names = (List<?>) Json.parse((String) post.get("post_picture"));
        assertEquals(2, names.size());
        assertTrue(names.get(0) != null && names.get(1) != null && !names.get(0).equals(names.get(1)));
        assertEquals(List.of("trip"), post.get("hashtags"));

        loading.putExtra("IMAGE_LIST", new ArrayList<>(List.of(Uri.fromFile(new File(dir(), "gone.jpg")))));
        Activity failed = Robolectric.buildActivity(UploadCarouselLoadingActivity.class, loading).setup().get();
        StartJobsTest.until(() -> failed.findViewById(R.id.failedContainer).getVisibility() == View.VISIBLE);
        assertEquals(1, rule.backend.posts.all().size());
    }

    /** upload-4: a short video with a category picked from the stand-in's list goes up and comes back as the video-feed item. */
    @Test
    public void shortVideoIsKeptWithItsCategory() throws IOException {
        SignedIn.newUser(rule.backend, "ann");
        File video = new File(dir(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity setup = Robolectric.buildActivity(SetupVideoActivity.class,
                SetupVideoActivity.createIntent(RuntimeEnvironment.getApplication(), video.getPath())).setup().get();
        setup.findViewById(R.id.selectVideoCategoryButton).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(SelectVideoCategoryActivity.class, parceled(pick)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = categories.findViewById(R.id.recyclerView);
        StartJobsTest.until(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.clickArea).performClick();
        categories.findViewById(R.id.actionBarFinish).performClick();
        shadowOf(setup).receiveResult(pick, Activity.RESULT_OK, parceled(shadowOf(categories).getResultIntent()));
        assertEquals("1", ((android.widget.TextView) setup.findViewById(R.id.selectedCategoryCount)).getText().toString());

        ((EditText) setup.findViewById(R.id.captionInput)).setText("Tune #music");
        setup.findViewById(R.id.actionBarFinish).performClick();
        Intent loading = shadowOf(setup).getNextStartedActivity();
        Activity upload = Robolectric.buildActivity(UploadVideoLoadingActivity.class, loading).setup().get();
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1
                && upload.findViewById(R.id.successContainer).getVisibility() == View.VISIBLE);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(102, post.get("type"));
        assertEquals(List.of("2"), post.get("video_tag"));
        assertFalse(((String) post.get("video_url")).isEmpty());
        // "Back to home" hands the new video to the home screen's video row.
        upload.findViewById(R.id.backToHomeButton).performClick();
        assertTrue(shadowOf(upload).getResultIntent().hasExtra("jalrerix_content"));
    }

    /** upload-9 (unreached legacy screen, opened as a caller would): a text with a font is kept as a text post. */
    @Test
    public void legacyTextScreenPostsAText() {
        SignedIn.newUser(rule.backend, "ann");
        Activity screen = Robolectric.buildActivity(DiscoverTextUploadActivity.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.textInput)).setText("Quiet evening"); // a field the user can type into
        screen.findViewById(R.id.actionBarFinish).performClick();
        StartJobsTest.until(screen::isFinishing);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(104, post.get("type"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** upload-8 (unreached legacy setup screen, opened as the filter screen's caller would): the photo goes up with the post. */
    @Test
    public void legacyPhotoSetupPostsThePicture() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        new app.adapters2.PostDraft(RuntimeEnvironment.getApplication()).save(image("old.jpg").getPath());
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentImageService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupImageActivity.class,
                new Intent()).setup().get();
        ((EditText) setup.findViewById(R.id.captionInput)).setText("Old style #retro");
        setup.findViewById(R.id.actionBarFinish).performClick();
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
        setup.findViewById(R.id.actionBarFinish).performClick();
        UploadStoryJobsTest.runWork(com.daltetec.sestyc.Services.UploadMomentVideoService.class);
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1);
        Map<String, Object> post = rule.backend.posts.all().get(0);
        assertEquals(102, post.get("type"));
        assertTrue(rule.backend.media.get("content-file-video/" + post.get("video_url")).length > 0);
    }

    /** upload-8 (unreached legacy carousel setup, opened with the crop's "array_list"): both photos go up as one post. */
    @Test
    public void legacyCarouselSetupPostsThePhotos() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        ArrayList<Uri> photos = new ArrayList<>(List.of(Uri.fromFile(image("c.jpg")), Uri.fromFile(image("d.jpg"))));
        UploadStoryJobsTest.catchWork(com.daltetec.sestyc.Services.UploadMomentCarouselService.class);
        Activity setup = Robolectric.buildActivity(com.daltetec.sestyc.Moments.MomentSetupCarouselActivity.class,
                new Intent().putExtra("array_list", photos)).setup().get();
        setup.findViewById(R.id.actionBarFinish).performClick();
        UploadStoryJobsTest.runWork(com.daltetec.sestyc.Services.UploadMomentCarouselService.class);
        StartJobsTest.until(() -> rule.backend.posts.all().size() == 1);
        assertEquals(2, ((List<?>) Json.parse((String) rule.backend.posts.all().get(0).get("post_picture"))).size());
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

    /** A small picture file, as the crop leaves it. */
    static File image(String name) throws IOException {
        File f = new File(dir(), name);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
