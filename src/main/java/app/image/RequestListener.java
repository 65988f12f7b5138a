/*
 * Callbacks for an image load's outcome: failure with its exception, or success with the resource
 * and its data source. Each receives the model, target and first-resource flag, and returns a
 * boolean to the caller.
 */
package app.image;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import target.ImageTarget;

public interface RequestListener<R> {
    boolean onLoadFailed(
            GlideException e,
            Object model,
            ImageTarget<R> target,
            boolean isFirstResource);

    boolean onResourceReady(
            R resource,
            Object model,
            ImageTarget<R> target,
            DataSource dataSource,
            boolean isFirstResource);
}
