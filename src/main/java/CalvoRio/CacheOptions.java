package CalvoRio;

/**
 * Bits of the metadata cache's options (DbOptions.PreferredCacheOptions).
 */
final class CacheOptions {
   /** Read the cache once without a lock before taking the node's lock. */
   public static final long OPTIMISTIC_READ = 1L;

   private CacheOptions() {
   }
}
