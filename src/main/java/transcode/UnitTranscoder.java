/*
 * Identity transcoder that returns its input resource unchanged, shared as a single instance
 * across all type parameters.
 */
package transcode;

import androidx.annotation.Nullable;

import app.image.cache.Resource;
import options.Options;

public class UnitTranscoder<Z> implements transcode.ResourceTranscoder<Z, Z> {
    private static final transcode.UnitTranscoder<?> instance = new transcode.UnitTranscoder<>();

    @SuppressWarnings("unchecked")
    public static <Z> transcode.ResourceTranscoder<Z, Z> getInstance() {
        // One shared instance serves every Z because transcode only returns its argument and never
        // inspects its type.
        return (transcode.ResourceTranscoder<Z, Z>) instance;
    }

    @Override
    public Resource<Z> transcode(@Nullable Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
