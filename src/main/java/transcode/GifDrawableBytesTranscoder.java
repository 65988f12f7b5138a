/*
 * Extracts a GIF's bytes by copying the ByteBuffer held by the GifDrawable into a
 * ByteArrayResource; unlike the bitmap transcoder, the input resource is not recycled.
 */
package transcode;

import util.ByteBufferUtils;

import androidx.annotation.Nullable;

import app.bytes.ByteArrayResource;
import app.image.cache.Resource;
import app.image.decode.GifDrawable;
import options.Options;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(@Nullable Resource<GifDrawable> toTranscode, Options options) {
        final GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.getBuffer();
        return new ByteArrayResource(ByteBufferUtils.toBytes(byteBuffer));
    }
}
