/*
 * Contract for a cached value exposing its class, its size and a recycle call.
 */
package app.image.cache;

public interface Resource<Z> {

  Class<Z> getResourceClass();

  Z get();

  int getSize();

  void recycle();
}
