/*
 * Converts a resource of type Z into one of type R under given Options; the result may be null.
 */
package transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.cache.Resource;
import options.Options;

public interface ResourceTranscoder<Z, R> {

    @Nullable
    Resource<R> transcode(@Nullable Resource<Z> toTranscode, @NonNull Options options);
}
