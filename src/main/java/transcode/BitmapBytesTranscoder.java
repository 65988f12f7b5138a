/*
 * Encodes a Bitmap resource to bytes by compressing it into an in-memory stream with the stored
 * format and quality, then recycles the input and wraps the bytes in a ByteArrayResource.
 */
package transcode;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import app.bytes.ByteArrayResource;
import app.image.cache.Resource;
import options.Options;

import java.io.ByteArrayOutputStream;

public class BitmapBytesTranscoder implements transcode.ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTranscoder() {
        // Defaults to JPEG at quality 100.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(@Nullable Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.get().compress(format, quality, os);
        // The input is recycled right after compression, so the caller must not use it once
        // transcode returns.
        toTranscode.recycle();
        return new ByteArrayResource(os.toByteArray());
    }
}
