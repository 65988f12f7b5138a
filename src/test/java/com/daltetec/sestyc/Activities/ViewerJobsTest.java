package com.daltetec.sestyc.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.VideoView;

import com.daltetec.sestyc.Activities.Login.StartJobsTest;
import com.daltetec.sestyc.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.Finger;
import testutil.BackendTestRunner;
import testutil.SignedIn;

/** posts-17: an image (by URL) or a picked video (by path) full screen. */
@RunWith(BackendTestRunner.class)
public class ViewerJobsTest {

    @Rule
    public final BackendRule rule = new BackendRule();

    @Test
    public void imageByUrlAndVideoByPathShowFullScreen() throws Exception {
        SignedIn.newUser(rule.backend, "ann");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        rule.backend.media.put("content-file", "howto.png", png.toByteArray());

        // As ImageViewerActivity.open builds it (the rewards instructions' example image).
        Activity image = Robolectric.buildActivity(ImageViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImageViewerActivity.class).putExtra("image_url", "https://storage.example/main/content-file/howto.png")).setup().get();
        ImageView view = image.findViewById(R.id.imageView);
        StartJobsTest.until(() -> view.getDrawable() != null);
        Finger.tap(image.findViewById(R.id.backButton));
        assertTrue(image.isFinishing());

        // As the chat file picker hands a picked video on.
        File video = File.createTempFile("clip", ".mp4");
        Activity play = Robolectric.buildActivity(PlayVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlayVideoActivity.class).putExtra("video_path", video.getPath())).setup().get();
        VideoView player = play.findViewById(R.id.preview_video);
        assertEquals(video.getPath(), shadowOf(player).getVideoPath());
        Finger.tap(play.findViewById(R.id.closeButton));
        assertTrue(play.isFinishing());
    }
}
