package app.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import app.load.Options;
import app.signature.ObjectKey;

/**
 * A simple {@link ModelLoader} that returns a {@link DataFetcher} that
 * just returns the model (cast to data).
 *
 * @param <Model> The type of the model and data class.
 */
public class EmptyModelLoader<Model> implements ModelLoader<Model, Model> {
  /**
   * The loader keeps no state, so one shared instance can be cast to any model type.
   */
  private static final EmptyModelLoader<?> instance = new EmptyModelLoader<>();

  /**
   * Returns the Singleton instance of this class using a generic type that allows the result to be
   * used for any model loader that loads its data class from the same type as its model.
   */
  public static <T> EmptyModelLoader<T> getInstance() {
    return (EmptyModelLoader<T>) instance;
  }

  /**
   * @deprecated Use {@link #getInstance()}.
   */
  @Deprecated
  public EmptyModelLoader() {
  }

  @Override
  public LoadData<Model> buildLoadData(Model model, int width, int height, Options options) {
    // The model is both its own cache key and the data handed back. Width, height and options are
    // ignored.
    return new LoadData<>(new ObjectKey(model), new LocalModelFetcher<>(model));
  }

  @Override
  public boolean handles(Model model) {
    return true;
  }

  public static class EmptyModelLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {
    private static final EmptyModelLoaderFactory<?> instance = new EmptyModelLoaderFactory<>();

    /**
     * Returns the Singleton instance of this class using a generic type that allows the result to
     * be used for any model loader that loads its data class from the same type as its model.
     */
    public static <T> EmptyModelLoaderFactory<T> getInstance() {
      return (EmptyModelLoaderFactory<T>) instance;
    }

    /**
     * @deprecated Use {@link #getInstance()}.
     */
    @Deprecated
    public EmptyModelLoaderFactory() {
    }

    @Override
    public ModelLoader<Model, Model> build(ModelLoaderRegistry unused) {
      // Ignores the registry and always hands out the shared loader.
      return EmptyModelLoader.getInstance();
    }
  }

  private static class LocalModelFetcher<Model> implements DataFetcher<Model> {
    private final Model model;

    LocalModelFetcher(Model model) {
      this.model = model;
    }

    @Override
    public Class<Model> getDataClass() {
      // The model must not be null, since its runtime class is reported as the data class.
      return (Class<Model>) model.getClass();
    }

    /**
     * Nothing is opened, so there is nothing to release.
     */
    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
      // The data is the model already in memory, so it is reported as local.
      return DataSource.LOCAL;
    }

    /**
     * Data is delivered at once, so there is nothing to cancel.
     */
    @Override
    public void cancel() {
      // Do nothing.
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Model> callback) {
      // We know this is safe because getDataClass is the exact type of the model and therefore the
      // data we want to pass the callback.
      callback.onDataReady(model);
    }
  }
}
