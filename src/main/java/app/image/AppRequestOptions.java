/*
 * Glide request options typed as this class, so chained calls keep returning AppRequestOptions.
 * Each factory starts from a fresh instance and applies one setting: a bitmap transform, a disk
 * cache strategy or a decode class.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

public class AppRequestOptions extends BaseRequestOptions<AppRequestOptions> {
    public static AppRequestOptions ofTransform(Transformation<Bitmap> transform){
        return new AppRequestOptions().transform(transform);
    }

    public static AppRequestOptions ofDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy){
        return new AppRequestOptions().diskCacheStrategy(diskCacheStrategy);
    }

    public static AppRequestOptions ofDecodeType(Class<?> decodeType){
        return new AppRequestOptions().decode(decodeType);
    }

    @Override
    public boolean equals(Object o) {
        // Requires this exact subclass as well as the base option equality, so options of another
        // BaseRequestOptions subclass never compare equal. hashCode still delegates, which keeps
        // equal objects hashing alike.
        return o instanceof AppRequestOptions && super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
