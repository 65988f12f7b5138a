package app.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A basic {@link Key} implementation for arbitrary {@link Object}s that implements the
 * {@link Object#equals(Object)}, {@link Object#hashCode()}, and {@link
 * Object#toString()} methods. This class is particularly useful for using arbitrary objects (such as
 * {@link java.net.URL}s as cache IDs/signatures.
 */
public final class ObjectKey implements Key {
    private final Object object;

    public ObjectKey(@NonNull Object object) {
        // A null object is rejected here, so the other methods can use it without checks.
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key uses the bytes of toString in the CHARSET inherited from Key, while equals
        // and hashCode use the object itself. Two unequal objects with the same text therefore
        // share a disk entry.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
