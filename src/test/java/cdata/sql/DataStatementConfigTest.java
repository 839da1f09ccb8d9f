/*
 * Checks how DataStatementConfig and DataConnectionProperties read settings from an
 * IDataConnection. A stub connection answers getConnectionProperty from a map, throws on every
 * write and returns null for its other members. This shows parsing, fallback values and the
 * handling of write errors without a real source.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DataStatementConfigTest {
   private static IDataConnection connection(Map<String, String> props) {
      return new IDataConnection() {
         public String getConnectionProperty(String name) {
            return props.get(name);
         }

         public void setConnectionProperty(String name, String value) throws Exception {
            // Every write fails, which lets the second test show that DataConnectionProperties
            // swallows the error.
            throw new Exception("read-only");
         }

         public ILogger getLogger() {
            return null;
         }

         public ColumnInfo[] getColumns(String catalog, String schema, String table) {
            return null;
         }
      };
   }

   @Test
   void readsStatementSettingsFromTheConnection() {
      Map<String, String> props = new HashMap<>();
      props.put("MaxThreads", "0");
      props.put("Timeout", "x");
      props.put("ThrowsKeyNotFound", "true");
      // The builder reads the map as it stands at this call; for the second case the map is
      // refilled and a new builder is used.
      DataStatementConfig config = DataStatementConfig.createBuilder(connection(props)).build();
      // A MaxThreads of 0 is raised to 1.
      assertEquals(1, config.getMaxThreads());
      // The text x is not a number, so no timeout is set and getTimeout returns the given default
      // of 30.
      assertFalse(config.isTimeoutSet());
      assertEquals(30, config.getTimeout(30));
      // ThrowsKeyNotFound set to true turns off the ignoring of those exceptions.
      assertFalse(config.isIgnoreKeyNotFoundExceptions());

      props.clear();
      props.put("Timeout", "0");
      config = DataStatementConfig.createBuilder(connection(props)).build();
      // Without MaxThreads the default is 5, a Timeout of 0 counts as set, and without
      // ThrowsKeyNotFound key-not-found exceptions are ignored.
      assertEquals(5, config.getMaxThreads());
      assertEquals(0, config.getTimeout(30));
      assertTrue(config.isIgnoreKeyNotFoundExceptions());
   }

   @Test
   void connectionPropertiesFallBackToDefaultsAndSwallowWriteErrors() {
      Map<String, String> props = new HashMap<>();
      props.put("MaxThreads", "x");
      DataConnectionProperties properties = new DataConnectionProperties(connection(props));
      // x does not parse, so the default 7 comes back.
      assertEquals(7, properties.getConnectionPropertyAsInt("MaxThreads", 7));
      // The stub throws, yet the call returns normally and the stored value stays x.
      properties.setConnectionProperty("MaxThreads", "2");
      assertEquals("x", properties.getConnectionProperty("MaxThreads"));
   }
}
