/*
 * Paging types are bit sets; each check masks one bit, so a type of 3 uses both cache and
 * prefetch.
 */
package CalvoRio;

/**
 * The bits of a read's paging type.
 */
public final class PagingFlags {
   public static final int CACHE = 1;
   public static final int PREFETCH = 2;

   private PagingFlags() {
   }

   public static boolean usesCache(int pagingType) {
      return (pagingType & CACHE) != 0;
   }

   public static boolean usesPrefetch(int pagingType) {
      return (pagingType & PREFETCH) != 0;
   }
}
