/*
 * Adapts http and https Uris to a loader that takes GlideUrl models, rebuilding each Uri as a
 * GlideUrl from its string form and delegating the load. The factory gets that
 * GlideUrl-to-InputStream loader from the registry.
 */
package app.loader;

import android.net.Uri;

import app.load.Options;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class
HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
  private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(
      new HashSet<>(Arrays.asList("http", "https")));

  private final ModelLoader<GlideUrl, Data> httpLoader;

  public HttpUriLoader(ModelLoader<GlideUrl, Data> httpLoader) {
    this.httpLoader = httpLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri model, int width, int height, Options options) {
    // No scheme check happens here, so callers are expected to ask handles first.
    GlideUrl glideUrl = new GlideUrl(model.toString());
    return httpLoader.buildLoadData(glideUrl, width, height, options);
  }

  @Override
  public boolean handles(Uri model) {
    // A Uri without a scheme gives null, which is not in the set; an ftp Uri also returns false.
    return SUPPORTED_SCHEMES.contains(model.getScheme());
  }

  /**
   * Factory for loading {@link InputStream}s from Http/s {@link Uri}s.
   */
  public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
    @Override
    public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
      return new HttpUriLoader<>(
          multiFactory.build(GlideUrl.class, InputStream.class));
    }
  }
}
