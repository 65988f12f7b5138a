/*
 * Wraps androidx Pools.Pool instances so that acquire does not hand back null: when the wrapped
 * pool is empty, a Factory makes a new object. On release, each object first goes to a Resetter
 * and is then offered back to the wrapped pool. Objects that implement Poolable have their
 * PoolState flag set on release and cleared on acquire. poolOfSize pairs a fixed-size SimplePool
 * with a do-nothing resetter, while listPool pools ArrayLists that are cleared on release.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating commonly used instances of {@link Pools.Pool}.
 */
public final class FactoryPools {

    private static final String TAG = "FactoryPools";
    private static final int DEFAULT_LIST_POOL_SIZE = 20;

    /**
     * One shared resetter that does nothing; its type is Resetter<Object> so noopResetter can cast
     * it to any Resetter<T>, which holds because reset never touches its argument.
     */
    private static final Resetter<Object> NOOP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object instance) {
        }
    };

    /**
     * For pooled objects whose in-pool status should be tracked; PoolImpl updates the flag on
     * every release and acquire.
     */
    public interface Poolable {
        /**
         * Returns the state object that records whether this instance is currently held in a pool.
         */
        @NonNull
        PoolState getPoolState();
    }

    public interface Factory<T> {
        /**
         * Create a new instance of the class.
         */
        @NonNull
        T create();
    }

    public interface Resetter<T> {
        /**
         * Prepare a instance for storing in a pool after we no longer need it.
         */
        void reset(@NonNull T instance);
    }

    /**
     * Decorator around a backing Pools.Pool that adds creation on a miss, reset on release and
     * Poolable state tracking.
     */
    private static final class PoolImpl<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        PoolImpl(
                @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // The flag is set before reset and release, so it is set even when a full SimplePool
            // does not store the instance and release returns false.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getPoolState().setInPool(true);
            }
            // Reset runs before the instance reaches the backing pool, so a later acquire gets an
            // already cleared object.
            resetter.reset(instance);
            return pool.release(instance);
        }

        @NonNull
        @Override
        public T acquire() {
            // A null from the backing pool means it is empty, and a new instance is made in its
            // place.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    new StringBuilder().append("Created new ").append(result.getClass());
                }
            }

            // Cleared for both reused and freshly created objects, so every Poolable handed out
            // reports that it is not in the pool.
            if (result instanceof Poolable) {
                ((Poolable) result).getPoolState().setInPool(false);
            }
            return result;
        }
    }

    private static <T extends Poolable> Pools.Pool<T> withDefaultResetter(
            Pools.Pool<T> pool, Factory<T> factory) {
        return withResetter(pool, factory, FactoryPools.<T>noopResetter());
    }

    private static <T> Pools.Pool<T> withResetter(
            Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter
    ) {
        return new PoolImpl<>(pool, factory, resetter);
    }

    /**
     * Unchecked cast of the shared Object resetter, so no Resetter is allocated per pool.
     */
    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> noopResetter() {
        return (Resetter<T>) NOOP_RESETTER;
    }

    /**
     * Example: poolOfSize(5, factory) keeps at most five released objects, and a sixth release is
     * not stored. A size below 1 makes SimplePool throw IllegalArgumentException.
     */
    @NonNull
    public static <T extends Poolable> Pools.Pool<T> poolOfSize(@IntRange(from = 1) int size,
                                                                @NonNull Factory<T> factory) {
        return withDefaultResetter(new Pools.SimplePool<T>(size), factory);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> listPool() {
        // Holds up to 20 released lists.
        return listPoolOfSize(DEFAULT_LIST_POOL_SIZE);
    }

    @NonNull
    public static <T> Pools.Pool<List<T>> listPoolOfSize(@IntRange(from = 1) int size) {
        // Lists are cleared when they are released, not when they are acquired, so a list must not
        // be used after it is released.
        return new PoolImpl<>(
                new Pools.SimplePool<List<T>>(size),
                new Factory<List<T>>() {
                    @NonNull
                    @Override
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> instance) {
                        instance.clear();
                    }
                });
    }
}
