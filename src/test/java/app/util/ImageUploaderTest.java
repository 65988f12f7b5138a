package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testutil.BackendRule;
import testutil.BackendTestRunner;

/** A post image uploaded through ImageUploader is served back under the URL the feed builds from its name. */
@RunWith(BackendTestRunner.class)
public class ImageUploaderTest {

    @Rule
    public final BackendRule server = new BackendRule();

    @Test
    public void uploadedImageIsServedUnderItsStoredName() throws Exception {
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File file = File.createTempFile("post", ".jpg");
        Files.write(file.toPath(), image);
        AtomicReference<String> stored = new AtomicReference<>();
        AtomicReference<Boolean> failed = new AtomicReference<>(false);
        ImageUploader.create(RuntimeEnvironment.getApplication()).setFilePath(file.getPath())
                .setContentTypeQuery("content")
                .setListener(new ImageUploader.ImageUploadCallback() {
                    @Override
                    public void onSuccess(String imageName) {
                        stored.set(imageName);
                    }

                    @Override
                    public void onFailure() {
                        failed.set(true);
                    }
                }).upload();
        BackendRule.idleUntil(() -> stored.get() != null || failed.get());
        assertNotNull("upload failed", stored.get());

        // As RepostedPostView builds the post picture's URL.
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL("https://storage.example/main/content-file/" + stored.get()).openStream()) {
            in.transferTo(served);
        }
        assertArrayEquals(image, served.toByteArray());
    }
}
