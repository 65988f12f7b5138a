package com.daltetec.sestyc.Activities.Main.UploadStory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.JobIntentService;

import app.story.StoryImageStore;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.Camera.SestycCustomCamera;
import com.daltetec.sestyc.R;
import com.daltetec.sestyc.Services.UploadStoryImageService;
import com.daltetec.sestyc.Services.UploadStoryVideoService;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import testutil.BackendRule;
import testutil.BackendTestRunner;
import testutil.Finger;
import testutil.PhoneCamera;
import testutil.SignedIn;

/** The upload part's story jobs (../shared/jobs/upload.md upload-5, upload-6), from the story screens. */
@RunWith(BackendTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@SuppressWarnings("unchecked")
public class UploadStoryJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    /** upload-5: a text typed in the camera's text mode goes through the crop and the editor and is kept as a story. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void textStoryFromTheCameraIsKept() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        PhoneCamera.install();
        Activity camera = Robolectric.buildActivity(SestycCustomCamera.class, new Intent().putExtra("task", 3))
                .setup().get();
        PhoneCamera.showPreview(camera, R.id.textureView);
        pickMode(camera, 2);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.photoEditorViewContainer).getVisibility());
        EditText text = camera.findViewById(R.id.textInput);
        Finger.tap(text);
        text.requestFocus();
        text.setText("hello story");
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(camera.findViewById(R.id.finish_editing_text_button));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent crop = shadowOf(camera).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(new File(crop.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI).getPath()).toPath(),
                new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        catchWork(UploadStoryImageService.class);
        Activity editor = Robolectric.buildActivity(StoryEditorActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Draw shows its colours side by side, each at its own size; a finger's tap on one is the brush's colour.
        Finger.tap(editor.findViewById(R.id.draw));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView colours = editor.findViewById(R.id.draw_color_recycler_view);
        assertTrue(colours.getChildCount() + " swatches on screen", colours.getChildCount() >= 4
                && colours.getChildAt(3).getRight() <= colours.getWidth());
        for (int i = 0; i < 4; i++) {
            View swatch = colours.getChildAt(i), card = swatch.findViewById(R.id.colorDisplay);
            assertTrue(swatch.getWidth() + "x" + swatch.getHeight() + ", card " + card.getWidth() + "x" + card.getHeight(),
                    swatch.getWidth() > 0 && swatch.getHeight() > 0 && card.getWidth() > 0 && card.getHeight() > 0);
        }
        View red = Finger.reach(colours.getChildAt(3));
        float x = red.getX() + red.getWidth() / 2f, y = red.getY() + red.getHeight() / 2f;
        colours.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        colours.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.view.ViewGroup canvas = editor.findViewById(R.id.photoEditorView);
        Integer brush = null; // the colour the drawing surface paints with
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof ja.burhanrashid52.photoeditor.DrawingView) {
                brush = ((ja.burhanrashid52.photoeditor.DrawingView) canvas.getChildAt(i)).getCurrentShapeBuilder().getShapeColor();
            }
        }
        assertEquals((Integer) android.graphics.Color.parseColor("#FF3D00"), brush);
        assertEquals(View.VISIBLE, colours.getChildAt(3).findViewById(R.id.selectedColorIndicator).getVisibility());
        Finger.tap(editor.findViewById(R.id.finish_addding));
        Finger.tap(editor.findViewById(R.id.finish_editing_container));
        StartJobsTest.until(editor::isFinishing);
        runWork(UploadStoryImageService.class);
        StartJobsTest.until(() -> rule.backend.stories.all().size() == 1);
        Map<String, Object> story = rule.backend.stories.all().get(0);
        assertEquals("image_story", story.get("story_type"));
        assertFalse(((String) story.get("story_image")).isEmpty());
        // The story is the picture as the editor showed it: the screen's width and most of its height.
        byte[] stored = rule.backend.media.get("/content-file/" + story.get("story_image"));
        Bitmap picture = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        DisplayMetrics screen = editor.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, picture.getWidth());
        assertTrue(picture.getHeight() + " of " + screen.heightPixels, picture.getHeight() > screen.heightPixels / 2);
    }

    /** upload-5: the camera's mode picker, come to rest on a mode, reports that mode's place in the list. */
    @Test
    @Config(shadows = PhoneCamera.class)
    public void modePickerReportsTheModeItRestsOn() {
        SignedIn.newUser(rule.backend, "ann");
        PhoneCamera.install();
        Activity camera = Robolectric.buildActivity(SestycCustomCamera.class, new Intent().putExtra("task", 3))
                .setup().get();
        PhoneCamera.showPreview(camera, R.id.textureView);
        RecyclerView modes = camera.findViewById(R.id.cameraModePicker);
        java.util.List<String> reported = new java.util.ArrayList<>();
        ((com.daltetec.sestyc.LayoutManager.PickerLayoutManager) modes.getLayoutManager()).setOnItemSnapListener(
                (view, position) -> reported.add(((android.widget.TextView) view).getText() + " " + position));
        pickMode(camera, 2);
        assertEquals(camera.getString(R.string.camera_text_mode) + " 2", reported.get(reported.size() - 1));
    }

    /** upload-6: a picked video goes up with its thumbnail and is kept as a video story. */
    @Test
    public void videoStoryIsKeptAsAVideo() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "story.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        decodesAsAClip(video);
        catchWork(UploadStoryVideoService.class);
        Activity result = Robolectric.buildActivity(StoryVideoResult.class,
                new Intent().putExtra("video_path", video.getPath())).setup().get();
        Finger.tap(result.findViewById(R.id.uploadButton));
        assertTrue(result.isFinishing());

        runWork(UploadStoryVideoService.class);
        StartJobsTest.until(() -> rule.backend.stories.all().size() == 1);
        Map<String, Object> story = rule.backend.stories.all().get(0);
        assertEquals("video_story", story.get("story_type"));
        assertFalse(((String) story.get("story_video")).isEmpty());
    }

    /** upload-6: two videos sent one after the other, the second going up while the first's thumbnail still does
     *  (one service runs the queued work in turn): each story keeps its own video. */
    @Test
    public void twoVideoStoriesKeepTheirOwnVideos() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        Application app = RuntimeEnvironment.getApplication();
        catchWork(UploadStoryVideoService.class);
        java.util.Set<String> sent = new java.util.HashSet<>();
        for (int i = 1; i <= 2; i++) {
            File video = new File(app.getCacheDir(), "story" + i + ".mp4");
            Files.write(video.toPath(), ("clip " + i).getBytes());
            sent.add("clip " + i);
            decodesAsAClip(video);
            Activity result = Robolectric.buildActivity(StoryVideoResult.class,
                    new Intent().putExtra("video_path", video.getPath())).setup().get();
            Finger.tap(result.findViewById(R.id.uploadButton));
        }
        JobIntentService service = Robolectric.buildService(UploadStoryVideoService.class).create().get();
        Method handle = UploadStoryVideoService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        for (int i = 0; i < 2; i++) handle.invoke(service, shadowOf(app).getNextStartedService());

        StartJobsTest.until(() -> rule.backend.stories.all().size() == 2);
        java.util.Set<String> kept = new java.util.HashSet<>();
        for (Map<String, Object> story : rule.backend.stories.all())
            kept.add(new String(rule.backend.media.get("/content-file-video/" + story.get("story_video"))));
        assertEquals(sent, kept);
    }

    /** upload-6: a video whose frame cannot be read for the thumbnail is not kept, and its upload is settled. */
    @Test
    public void videoStoryWithoutAFrameIsSettled() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        catchWork(UploadStoryVideoService.class);
        UploadStoryVideoService.startUpload(RuntimeEnvironment.getApplication(), video.getPath());
        runWork(UploadStoryVideoService.class);
        assertEquals(0, new StoryImageStore(RuntimeEnvironment.getApplication()).getUploadingCount());
        assertTrue(rule.backend.stories.all().isEmpty());
    }

    /** upload-6: on Android 9 the download copies the video into the public Movies folder, where the gallery finds it. */
    @Test
    public void videoDownloadedOnAndroid9ReachesTheGallery() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "story.mp4");
        Files.write(video.toPath(), "clip".getBytes());
        decodesAsAClip(video);
        Activity result = Robolectric.buildActivity(StoryVideoResult.class,
                new Intent().putExtra("video_path", video.getPath())).setup().get();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        Finger.tap(result.findViewById(R.id.download_photo_result));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                app.getString(R.string.app_name) + "/story.mp4");
        assertEquals("clip", new String(Files.readAllBytes(saved.toPath())));
    }

    /** upload-10 (unreached legacy result and editor screens, opened by intent): the result previews the picture across
     *  the screen and uploads it; the editor's Text tool reads "Text" and opens the text panel,
     *  through which two texts are typed and put on the picture. */
    @Test
    public void legacyStoryImageResultUploadsThePicture() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        new StoryImageStore(RuntimeEnvironment.getApplication())
                .saveStoryImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        catchWork(UploadStoryImageService.class);
        Activity result = Robolectric.buildActivity(com.daltetec.sestyc.Story.StoryImageResult.class, new Intent())
                .setup().get();
        assertTrue(((android.widget.ImageView) result.findViewById(R.id.imageView)).getDrawable() != null);
        View picture = Finger.reach(result.findViewById(R.id.imageView)); // the picture takes the screen's width
        assertEquals(result.getWindow().getDecorView().getWidth(), picture.getWidth());
        Activity edit = Robolectric.buildActivity(com.daltetec.sestyc.Story.StoryImageEdit.class, new Intent()).setup().get();
        assertEquals("Text", ((android.widget.TextView) Finger.reach(edit.findViewById(R.id.text_icon))).getText().toString());
        for (String words : new String[] {"Hello", "Good day"}) { // Text, type, done: each text goes onto the picture
            Finger.tap(edit.findViewById(R.id.text_icon));
            assertEquals(View.VISIBLE, edit.findViewById(R.id.addTextContainer).getVisibility());
            ((EditText) Finger.reach(edit.findViewById(R.id.textInput))).setText(words);
            Finger.tap(edit.findViewById(R.id.textInputFinish));
            assertFalse(edit.findViewById(R.id.textInput).isShown()); // the field goes with the panel
        }
        for (String words : new String[] {"Hello", "Good day"}) {
            View onPicture = testutil.MoneyViews.find(edit.findViewById(R.id.photoEditorView), words);
            assertTrue(words + " is on the picture", onPicture != null);
            Finger.reach(onPicture);
        }
        Finger.tap(result.findViewById(R.id.uploadButton));
        assertTrue(result.isFinishing());
        runWork(UploadStoryImageService.class);
        StartJobsTest.until(() -> rule.backend.stories.all().size() == 1);
        assertEquals("image_story", rule.backend.stories.all().get(0).get("story_type"));
    }

    /** Taps the camera's mode labels one after another up to position (0 photo, 1 video, 2 text, 3 live). */
    public static void pickMode(Activity camera, int position) {
        RecyclerView modes = camera.findViewById(R.id.cameraModePicker);
        for (int i = 1; i <= position; i++) {
            Finger.tap(modes.findViewHolderForAdapterPosition(i).itemView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** As a real clip decodes: its size and a frame for the thumbnail. */
    private static void decodesAsAClip(File video) {
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /**
     * Makes JobIntentService hand the screen's work on through startService (its own pre-O path), so the test sees the
     * work the screen enqueued; {@link #runWork} then runs it as the system would.
     */
    public static void catchWork(Class<? extends JobIntentService> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Constructor<?> compat = Class.forName("androidx.core.app.JobIntentService$CompatWorkEnqueuer")
                .getDeclaredConstructor(Context.class, ComponentName.class);
        compat.setAccessible(true);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ComponentName name = new ComponentName(app, type);
        ((Map<Object, Object>) enqueuers.get(null)).put(name, compat.newInstance(app, name));
    }

    /** Runs the work the screen enqueued (see {@link #catchWork}). */
    public static void runWork(Class<? extends JobIntentService> type) throws Exception {
        Intent work = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(type.getName(), work.getComponent().getClassName());
        JobIntentService service = Robolectric.buildService(type, work).create().get();
        Method handle = type.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
    }
}
