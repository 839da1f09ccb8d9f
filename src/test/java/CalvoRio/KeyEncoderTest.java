/*
 * Checks that buildKey joins its three parts with NUL separators, and that after setIndex(1) it
 * returns the same text Base64-encoded on one line, even for a long part.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class KeyEncoderTest {
   @Test
   void joinsThePartsAndEncodesThemOnOneLineWithIndexOne() {
      KeyEncoder encoder = new KeyEncoder();
      // The third argument comes first in the key, followed by the first and the second.
      assertEquals("t\0s\0c", encoder.buildKey("s", "c", "t"));

      encoder.setIndex(1);
      String longName = "x".repeat(100);
      String key = encoder.buildKey("s", "c", longName);
      // A key built from over a hundred characters must still come back without line breaks.
      assertFalse(key.contains("\n"));
      assertEquals(longName + "\0s\0c", new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8));
   }
}
