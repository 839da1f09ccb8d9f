/*
 * Checks MetadataFlyweightConfig's builder: field hints are normalized, empty hints are dropped,
 * duplicates are kept once in first-seen order, and candidate tracking turns profiling on.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MetadataFlyweightConfigTest {
   @Test
   void hintsAreNormalizedAndKeptOnceInFirstOrder() {
      MetadataFlyweightConfig config = MetadataFlyweightConfig.createBuilder()
            .candidateTrackingEnabled(true)
            .internedFieldHint("caf\u00e9").internedFieldHint("").internedFieldHint("Name").internedFieldHint("cafe\u0301")
            .build();
      // Café with a precomposed é and café with e plus a combining accent normalize to the same
      // text, so only the first is kept, and the empty hint is dropped.
      assertEquals(Arrays.asList("caf\u00e9", "Name"), config.getInternedFieldsHints());
      assertTrue(config.isProfilingEnabled());
   }
}
