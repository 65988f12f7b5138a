/*
 * Deprecated abstract base for RequestListener that declares a fuller ready callback, with a
 * memory-cache flag, and a no-op cleared hook. Subclasses must still implement both interface
 * methods.
 */
package app.image;

import com.bumptech.glide.load.DataSource;

import target.ImageTarget;

@Deprecated
public abstract class AbstractRequestListener<ResourceT> implements RequestListener<ResourceT> {
	public abstract boolean onResourceReadyFull(ResourceT resource, Object model, ImageTarget<ResourceT> target,
			DataSource dataSource, boolean isFirstResource,
			boolean isFromMemoryCache);

	public void onResourceCleared(Object model) {}
}
