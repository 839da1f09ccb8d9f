package CalvoRio;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The lock objects of one metadata cache, shared by every MetadataCache of the same cache id: the
 * same object for the same object type and keys, so callers that synchronize on it exclude each
 * other. All-null keys give the handle's one global lock.
 */
class CacheHandle {
   private final Object globalReadLock = new Object();
   private final Object globalWriteLock = new Object();
   private final ConcurrentHashMap<List<String>, Object> readLocks = new ConcurrentHashMap<List<String>, Object>();
   private final ConcurrentHashMap<List<String>, Object> writeLocks = new ConcurrentHashMap<List<String>, Object>();

   public Object readLock(String objectType, String key1, String key2, String key3) {
      return lock(readLocks, globalReadLock, objectType, key1, key2, key3);
   }

   public Object writeLock(String objectType, String key1, String key2, String key3) {
      return lock(writeLocks, globalWriteLock, objectType, key1, key2, key3);
   }

   private static Object lock(ConcurrentHashMap<List<String>, Object> locks, Object globalLock, String objectType, String key1, String key2, String key3) {
      if (objectType == null && key1 == null && key2 == null && key3 == null) {
         return globalLock;
      }
      return locks.computeIfAbsent(Arrays.asList(objectType, key1, key2, key3), key -> new Object());
   }
}
