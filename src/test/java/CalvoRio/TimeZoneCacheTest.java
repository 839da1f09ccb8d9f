/*
 * Checks that TimeZoneCache turns whole-hour offsets into GMT zones, e.g. 5 becomes GMT+05:00 with
 * raw offset 5 * 3600000 ms, and hands back the same instance for a repeated offset.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class TimeZoneCacheTest {
   @Test
   void buildsZonesFromHourOffsetsAndReusesThem() {
      TimeZoneCache cache = new TimeZoneCache();
      TimeZone plusFive = cache.getTimeZone(5);
      assertEquals("GMT+05:00", plusFive.getID());
      assertEquals(5 * 3600_000, plusFive.getRawOffset());
      assertEquals(-3 * 3600_000, cache.getTimeZone(-3).getRawOffset());
      assertSame(plusFive, cache.getTimeZone(5));
   }
}
