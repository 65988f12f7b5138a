/*
 * A singleton Key whose updateDiskCacheKey writes nothing to the digest, so it adds no bytes to a
 * disk cache key.
 */
package app.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A noop {@link Key}. */
public final class EmptySignature implements Key {
    /**
     * Created eagerly once; the private constructor forces callers through getInstance.
     */
    private static final EmptySignature EMPTY_KEY = new EmptySignature();

    private EmptySignature() {
        // Guarded by singleton.
    }

    public static EmptySignature getInstance() {
        return EMPTY_KEY;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
