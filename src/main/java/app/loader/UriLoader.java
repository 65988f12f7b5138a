/*
 * Serves Uris with the file, content and android.resource schemes, keying each load on the Uri and
 * handing the actual opening to a UriFetcherFactory. Each of the three nested factories acts both
 * as the registry's ModelLoaderFactory and as the UriFetcherFactory, passing itself into a new
 * UriLoader. Every fetcher it creates therefore shares that factory's ContentResolver. The
 * factories differ only in the fetcher they return: an InputStream, a ParcelFileDescriptor or an
 * AssetFileDescriptor.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import app.load.Options;
import app.signature.ObjectKey;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A generic class that loads data childs for {@link android.net.Uri}s. */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Other schemes, such as http, are left to other loaders, and a null scheme is never contained.
   */
  private static final Set<String> SUPPORTED_SCHEMES =
      Collections.unmodifiableSet(
              new HashSet<>(Arrays.asList(ContentResolver.SCHEME_FILE,
                      ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_ANDROID_RESOURCE)
              )
      );
  /**
   * Decides which data type a Uri is opened into; it is set once in the constructor.
   */
  private final UriFetcherFactory<Data> fetcherFactory;

  /** Allows opening different data types given a {@link Uri}. */
  public interface UriFetcherFactory<Data> {
    /**
     * Called once for every buildLoadData call, with the same Uri that forms the cache key.
     */
    DataFetcher<Data> createFetcher(Uri uri);
  }

  public UriLoader(UriFetcherFactory<Data> fetcherFactory) {
    this.fetcherFactory = fetcherFactory;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The key is the Uri alone, so width, height and options do not change it; the scheme is not
    // checked here, so callers rely on handles first.
    return new LoadData<>(new ObjectKey(uri), fetcherFactory.createFetcher(uri));
  }

  @Override
  public boolean handles(Uri uri) {
    // For example, a content Uri or a file Uri for an image on storage is accepted, while an https
    // Uri returns false.
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /** Loads {@link InputStream}s from {@link android.net.Uri}s with supported schemes. */
  public static class StreamUriLoaderFactory
      implements ModelLoaderFactory<Uri, InputStream>, UriFetcherFactory<InputStream> {
    private final ContentResolver contentResolver;

    public StreamUriLoaderFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<InputStream> createFetcher(Uri uri) {
      // Pairs the factory's ContentResolver with the requested Uri in a stream fetcher.
      return new StreamLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, InputStream> build(ModelLoaderRegistry multiFactory) {
      // The registry argument is unused, because the factory supplies itself as the fetcher
      // source.
      return new UriLoader<>(this);
    }
  }

  /** Loads {@link ParcelFileDescriptor}s from {@link android.net.Uri}s with supported schemes. */
  public static class ParcelFileDescriptorUriLoaderFactory
      implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
          UriFetcherFactory<ParcelFileDescriptor> {
    private final ContentResolver contentResolver;

    public ParcelFileDescriptorUriLoaderFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
      // Same pattern as the stream factory, but the fetcher yields ParcelFileDescriptors.
      return new FileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(ModelLoaderRegistry multiFactory) {
      return new UriLoader<>(this);
    }
  }

  /** Loads {@link AssetFileDescriptor}s from {@link android.net.Uri}s with supported schemes. */
  public static final class AssetFileDescriptorUriLoaderFactory
      implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
          UriFetcherFactory<AssetFileDescriptor> {
    private final ContentResolver contentResolver;

    public AssetFileDescriptorUriLoaderFactory(ContentResolver contentResolver) {
      this.contentResolver = contentResolver;
    }

    @Override
    public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
      // Same pattern again, with the fetcher yielding AssetFileDescriptors.
      return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(ModelLoaderRegistry multiFactory) {
      return new UriLoader<>(this);
    }
  }
}
