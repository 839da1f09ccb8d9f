package CalvoRio;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the read and write handles of each cache id, counting who holds them: every
 * MetadataCache of the same cache id gets the same handles until the last one releases them.
 */
class CacheManager {
   private final Map<String, Holder> readCaches = new HashMap<String, Holder>();
   private final Map<String, Holder> writeCaches = new HashMap<String, Holder>();

   /**
    * The table names, data source and options describe the cache; the handle is found by the id
    * alone.
    */
   public synchronized CacheHandle acquireReadCache(String cacheId, CacheTableNames tableNames, Object dataSource, long options) {
      return acquire(readCaches, cacheId);
   }

   public synchronized CacheHandle acquireWriteCache(String cacheId) {
      return acquire(writeCaches, cacheId);
   }

   public synchronized void releaseReadCache(String cacheId) {
      release(readCaches, cacheId);
   }

   public synchronized void releaseWriteCache(String cacheId) {
      release(writeCaches, cacheId);
   }

   private static CacheHandle acquire(Map<String, Holder> caches, String cacheId) {
      Holder holder = caches.computeIfAbsent(cacheId, id -> new Holder());
      holder.references++;
      return holder.handle;
   }

   private static void release(Map<String, Holder> caches, String cacheId) {
      Holder holder = caches.get(cacheId);
      if (holder != null && --holder.references <= 0) {
         caches.remove(cacheId);
      }
   }

   private static class Holder {
      final CacheHandle handle = new CacheHandle();
      int references;
   }
}
