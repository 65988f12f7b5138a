/*
 * Receives a loaded resource with its data source and alternate-cache flag, or a load failure;
 * getLock exposes a lock object to callers.
 */
package app.image;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import app.image.cache.Resource;

public interface ResourceCallback {
    void onResourceReady(Resource<?> resource, DataSource dataSource, boolean isFromAlternateCache);
    void onLoadFailed(GlideException e);
    Object getLock();
}
