/*
 * Converts a Drawable resource to bytes by choosing a delegate from the drawable's runtime type. A
 * BitmapDrawable's bitmap is rewrapped as a Bitmap resource tied to bitmapPool and sent to the
 * bitmap transcoder; a GifDrawable resource goes to the GIF transcoder unchanged; any other
 * drawable yields null.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.cache.Resource;
import app.image.decode.GifDrawable;
import options.Options;
import pool.BitmapPool;
import bitmap.BitmapResources;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            BitmapPool bitmapPool,
            ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, byte[]> gifTranscoder
    ) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // Only the extracted bitmap is passed on, inside a new resource backed by bitmapPool,
            // so any recycling the bitmap transcoder does acts on that new resource rather than on
            // toTranscode.
            final Resource<Bitmap> bitmapResource = BitmapResources.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if(drawable instanceof GifDrawable) {
            return gifTranscoder.transcode(asGifResource(toTranscode), options);
        } else {
            return null;
        }
    }

    /**
     * An unchecked cast through the raw Resource type; it is reached only after the instanceof
     * check on the wrapped drawable.
     */
    private static Resource<GifDrawable> asGifResource(@NonNull Resource<Drawable> toTranscode) {
        return (Resource) toTranscode;
    }
}
