/*
 * Shows that DbOptionBuilder keeps the first value set for an option, that copy replaces values
 * with those of another builder, and that array values read back as comma-joined text.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DbOptionBuilderTest {
   @Test
   void firstValueWinsUntilCopiedOverAndArraysReadAsCommaText() {
      // The second config for Dialect is ignored, because the first value is kept.
      DbOptionBuilder options = new DbOptionBuilder().config(DbOptions.Dialect, "a").config(DbOptions.Dialect, "b");
      assertEquals("a", options.getConfigAsString(DbOptions.Dialect));

      DbOptionBuilder other = new DbOptionBuilder().config(DbOptions.Dialect, "c")
            .config(DbOptions.ServerSideFunctions, new String[] {"F1", "F2"});
      // copy overwrites Dialect with c and brings in the array option.
      options.copy(other);
      assertEquals("c", options.getConfigAsString(DbOptions.Dialect));
      assertEquals("F1,F2", options.getConfigAsString(DbOptions.ServerSideFunctions));
   }
}
