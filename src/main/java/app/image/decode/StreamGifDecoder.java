/*
 * Glide decoder that turns an InputStream into an animated GifDrawable. handles first checks the
 * disable-animation option and then sniffs the stream header with the parser list. decode reads
 * the whole stream into a byte array and passes it, wrapped as a ByteBuffer, to the buffer decoder
 * it was built with.
 */
package app.image.decode;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final ArrayPool arrayPool;
    private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
    private final List<ImageHeaderParser> parsers;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        // A read failure gives null here, and decode then returns null with no resource.
        byte[] data = readStream(source);
        if (data == null) {
            return null;
        }
        // ByteBuffer.wrap uses the byte array directly with no second copy.
        return this.byteBufferDecoder.decode(ByteBuffer.wrap(data), width, height, options);
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // With animation turned off in the options, this decoder declines before reading any
        // header bytes.
        if (options.get(GifOptions.disableAnimation).booleanValue()) {
            return false;
        }
        // Only a header the parsers identify as GIF is accepted; every other type, including
        // unknown, returns false.
        ImageHeaderParser.ImageType type = ImageHeaderParserUtils.getType(this.parsers, source, this.arrayPool);
        return type == ImageHeaderParser.ImageType.GIF;
    }

    private static byte[] readStream(InputStream is) {
        // Reads in chunks of at most 16384 bytes until read returns -1; a 40000-byte stream takes
        // at least three reads before the end.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            while (true) {
                int nRead = is.read(data);
                if (nRead != -1) {
                    buffer.write(data, 0, nRead);
                } else {
                    buffer.flush();
                    return buffer.toByteArray();
                }
            }
        } catch (IOException e) {
            // Logs only when WARN is enabled for this tag, and returns null whether it logs or
            // not.
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
                return null;
            }
            return null;
        }
    }
}
