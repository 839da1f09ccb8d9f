package CalvoRio;

/**
 * The version of the metadata cache's table layout (the Version the cache tables store).
 */
final class CacheFlags {
   public static final long VERSION = 1L;

   private CacheFlags() {
   }
}
