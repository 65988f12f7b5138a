package app.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.load.Options;

import java.io.File;
import java.io.InputStream;

/**
 * A wrapper for wrapping modelLoaders that take Uri models such that they can take String models
 * instead.
 */
public class StringModelLoader<Data> implements ModelLoader<String, Data> {

  private final ModelLoader<Uri, Data> uriLoader;

  public StringModelLoader(ModelLoader<Uri, Data> uriLoader) {
    this.uriLoader = uriLoader;
  }

  /**
   * Converts the given String model into a Uri or {@code null} if it cannot parsed as a valid Uri.
   */
  private static Uri parseUri(String model) {
    // A null or empty string yields no Uri.
    if (TextUtils.isEmpty(model)) {
      return null;
    }
    Uri uri;
    // A leading slash is always read as an absolute file path and is never parsed as a URI.
    if (model.charAt(0) == '/') {
      uri = fileToUri(model);
    } else {
      uri = Uri.parse(model);
      final String scheme = uri.getScheme();
      // A string that parses without a scheme is also treated as a file path.
      if (scheme == null) {
        uri = fileToUri(model);
      }
    }
    return uri;
  }

  private static Uri fileToUri(String path) {
    return Uri.fromFile(new File(path));
  }

  @Override
  public LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
    final Uri uri = parseUri(model);
    // No load data is returned when the string gives no Uri or the wrapped loader rejects that
    // Uri.
    if (uri == null || !uriLoader.handles(uri)) {
      return null;
    }
    return uriLoader.buildLoadData(uri, width, height, options);
  }

  @Override
  public boolean handles(String model) {
    // Accepts every String. The real check is in buildLoadData, which may return null.
    return true;
  }

  /**
   * Factory for loading {@link InputStream}s from Strings.
   */
  public static class StringStreamLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public ModelLoader<String, InputStream> build(ModelLoaderRegistry multiFactory) {
      return new StringModelLoader<>(multiFactory.build(Uri.class, InputStream.class));
    }
  }

  /**
   * Factory for loading {@link ParcelFileDescriptor}s from Strings.
   */
  public static class StringParcelFileDescriptorLoaderFactory
      implements ModelLoaderFactory<String, ParcelFileDescriptor> {

    @Override
    public ModelLoader<String, ParcelFileDescriptor> build(ModelLoaderRegistry multiFactory) {
      return new StringModelLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  /**
   * Factory for loading {@link AssetFileDescriptor}s from Strings.
   */
  public static final class StringAssetFileDescriptorLoaderFactory
      implements ModelLoaderFactory<String, AssetFileDescriptor> {

    @Override
    public ModelLoader<String, AssetFileDescriptor> build(ModelLoaderRegistry multiFactory) {
      return new StringModelLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }
  }
}
