/*
 * Wraps a Bitmap resource as a BitmapDrawable resource using the Resources given at construction,
 * with the conversion done by BitmapDrawableResources.obtain.
 */
package transcode;

import util.ResourceUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.Nullable;

import app.image.cache.Resource;
import options.Options;
import bitmap.BitmapDrawableResources;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // Passed through ResourceUtils.checkNotNull before being stored in the final field that
        // each transcode call uses.
        this.resources = ResourceUtils.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(@Nullable Resource<Bitmap> toTranscode, Options options) {
        return BitmapDrawableResources.obtain(resources, toTranscode);
    }
}
