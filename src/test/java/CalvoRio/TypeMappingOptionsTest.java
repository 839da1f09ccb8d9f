/*
 * Checks that applyTypeNames reads a comma-separated list without regard to case, switching off
 * each named type's mapping, ignoring unknown names and leaving others on.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TypeMappingOptionsTest {
   @Test
   void namedTypesSwitchTheirMappingOff() {
      TypeMappingOptions options = new TypeMappingOptions();
      options.applyTypeNames("BOOL,bigint,unknown");
      assertFalse(options.mapBoolean);
      assertFalse(options.mapLong);
      assertTrue(options.mapDate);
      assertTrue(options.mapInteger);
   }
}
