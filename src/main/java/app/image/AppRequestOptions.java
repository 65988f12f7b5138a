package app.image;

import com.bumptech.glide.request.BaseRequestOptions;

import app.image.cache.CachePolicy;
import transform.Transform;

public class AppRequestOptions extends BaseRequestOptions<AppRequestOptions> {
    /**
     * Each factory starts from fresh default options and sets a single property.
     */
    public static AppRequestOptions ofTransform(Transform transform){
        return new AppRequestOptions().g0(transform);
    }

    public static AppRequestOptions ofDiskCacheStrategy(CachePolicy diskCacheStrategy){
        return new AppRequestOptions().g(diskCacheStrategy);
    }

    public static AppRequestOptions ofDecodeType(Class<?> decodeType){
        return new AppRequestOptions().f(decodeType);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check keeps other option subclasses from comparing equal.
        return o instanceof AppRequestOptions && super.equals(o);
    }

    @Override
    public int hashCode() {
        // Stays delegated so that objects equal under equals hash alike.
        return super.hashCode();
    }
}
