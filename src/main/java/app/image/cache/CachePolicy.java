/*
 * Five fixed disk-cache policies built on Glide's DataSource and EncodeStrategy, each answering
 * four questions: whether source data may be cached, whether decoded resources may be cached,
 * whether data from a given source may be stored, and whether a resource may be encoded. Callers
 * choose one of the constants; the class holds no state.
 */
package app.image.cache;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

public abstract class CachePolicy {

    public static final CachePolicy ALL =  new CachePolicy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean allowsRetrieval(DataSource dataSource) {
            // Source data is stored only when it came from a remote fetch.
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy T) {
            // A resource is encoded unless it was read from the resource disk cache or memory, so
            // something already cached is not written again.
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }
    };

    /**
     * Every check returns false, so nothing is cached.
     */
    public static final CachePolicy NONE = new CachePolicy() {
        @Override
        public boolean isDataCacheable() {
            return false;
        }

        @Override
        public boolean isResourceCacheable() {
            return false;
        }

        @Override
        public boolean allowsRetrieval(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }
    };

    /**
     * Caches source data only; resources are never encoded.
     */
    public static final CachePolicy DATA = new CachePolicy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return false;
        }

        @Override
        public boolean allowsRetrieval(DataSource dataSource) {
            // Any source except the data disk cache and memory passes; for example, both REMOTE
            // and LOCAL pass.
            return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }
    };

    /**
     * Caches decoded resources only; source data is never stored.
     */
    public static final CachePolicy RESOURCE = new CachePolicy() {
        @Override
        public boolean isDataCacheable() {
            return false;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean allowsRetrieval(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }
    };

    public static final CachePolicy AUTOMATIC = new CachePolicy() {
        @Override
        public boolean isDataCacheable() {
            return true;
        }

        @Override
        public boolean isResourceCacheable() {
            return true;
        }

        @Override
        public boolean allowsRetrieval(DataSource dataSource) {
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy) {
            // True only for the TRANSFORMED strategy, and only when the data came from LOCAL or
            // from the data disk cache under an alternate key. For example, REMOTE with
            // TRANSFORMED gives false.
            return ((isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE) || dataSource == DataSource.LOCAL) && encodeStrategy == EncodeStrategy.TRANSFORMED;
        }
    };

    public abstract boolean isDataCacheable();

    public abstract boolean isResourceCacheable();

    public abstract boolean allowsRetrieval(DataSource dataSource);

    public abstract boolean allowsEncoding(boolean isFromAlternateCacheKey, DataSource dataSource, EncodeStrategy encodeStrategy);
}
