/*
 * Checks how QueryParameter renders values as query text: unsigned BIGINTs, binary data, and dates
 * and times with or without parameter formats.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import CalvoRio.TimeValue;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import org.junit.jupiter.api.Test;

class QueryParameterTest {
   @Test
   void rendersUnsignedNumbersAndBinaryAsQueryText() {
      // With a direction and the false flag given, -1 prints as its unsigned 64-bit value, 2^64 -
      // 1 = 18446744073709551615, while the three-argument form prints -1.
      assertEquals("18446744073709551615", new QueryParameter("p", Types.BIGINT, QueryParameter.DIR_IN, -1L, false)
            .getValueAsString());
      assertEquals("-1", new QueryParameter("p", Types.BIGINT, -1L).getValueAsString());
      // Bytes print as lower-case hex, so 0xAB becomes ab.
      assertEquals("ab", new QueryParameter("p", Types.VARBINARY, new byte[] { (byte) 0xAB }).getValueAsString());
   }

   @Test
   void rendersDatesAndTimesWithTheParameterFormats() throws Exception {
      QueryParameter stamp = new QueryParameter("p", Types.TIMESTAMP, Timestamp.valueOf("2024-01-02 03:04:05"));
      // The format in the second slot, yyyy/MM/dd, is applied to the timestamp, so the time part
      // does not appear.
      stamp.setSourceDateTimeFormats(new SourceDataTimeFormats(null, "yyyy/MM/dd", null, null));
      assertEquals("2024/01/02", stamp.getValueAsString());
      // Without formats, a LocalDateTime prints as yyyy-MM-dd HH:mm:ss.
      assertEquals("2024-01-02 03:04:05",
            new QueryParameter("p", Types.TIMESTAMP, LocalDateTime.of(2024, 1, 2, 3, 4, 5)).getValueAsString());
      // A TimeValue keeps its fractional seconds when printed.
      assertEquals("10:20:30.5", new QueryParameter("p", Types.TIME, TimeValue.parse("10:20:30.5")).getValueAsString());
   }
}
