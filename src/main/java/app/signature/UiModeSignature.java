/*
 * Combines the app-version key from AppVersionSignature with the night-mode bits of the current
 * configuration. A cached result therefore differs between light and dark UI as well as between
 * app versions. forContext builds it, and updateDiskCacheKey, equals and hashCode all use both
 * parts.
 */
package app.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * this class mean to add another key for defining uniqueness of caching
 */


public final class UiModeSignature implements Key {
    private final int uiMode;
    private final Key key;

    private UiModeSignature(int uiMode, Key key) {
        this.uiMode = uiMode;
        this.key = key;
    }

    /**
     * Get a key that combines the app signature and the ui mode for the given context.
     */
    @NonNull
    public static Key forContext(@NonNull Context context) {
        Key key = AppVersionSignature.get(context);
        int uiMode =
                context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, key);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        key.updateDiskCacheKey(messageDigest);
        // The version key's bytes go first, then uiMode as 4 big-endian bytes. Night and non-night
        // values give different digests for the same version.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature that = (UiModeSignature) o;
            // Both fields must match, consistent with the digest, so memory and disk cache keys
            // agree.
            return uiMode == that.uiMode && key.equals(that.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal signatures share a hash.
        return Util.hashCode(key, uiMode);
    }
}
