/*
 * Caches TimeZone objects built from integer offsets as GMT IDs: 5 becomes GMT+5 and -3 becomes
 * GMT-3, since a negative number already prints its sign. A lookup first reads without locking,
 * then checks again inside the lock so only one thread builds and stores each entry.
 */
package CalvoRio;

import java.util.Hashtable;
import java.util.TimeZone;

class TimeZoneCache {
   private Hashtable<Integer, TimeZone> offsetCache = new Hashtable<>();

   public TimeZoneCache() {
   }

   public TimeZone getTimeZone(Integer record) {
      TimeZone result = this.offsetCache.get(record);
      if (result != null) {
         return result;
      } else {
         synchronized(this.offsetCache) {
            result = this.offsetCache.get(record);
            if (result != null) {
               return result;
            } else {
               int offset = record;
               StringBuilder buffer = new StringBuilder(8);
               buffer.append("GMT");
               if (offset >= 0) {
                  buffer.append("+");
               }

               buffer.append(offset);
               result = TimeZone.getTimeZone(buffer.toString());
               this.offsetCache.put(record, result);
               return result;
            }
         }
      }
   }
}
