/*
 * Runs the shared real-database tests against a MariaDB server and checks that a MariaDB database
 * is reported as a catalog with no schemas under it.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MariaDBDataAccessTest extends AbstractRealDbAccessTest {
   MariaDBDataAccessTest() {
      // Gives the shared tests the backtick identifier quote, the auto-increment keyword and a
      // procedure definition in MariaDB syntax.
      super("`", "AUTO_INCREMENT", "CREATE OR REPLACE PROCEDURE p(IN a INT, OUT b INT) SET b = a + 1");
   }

   @Override
   protected AbstractRealDbAccess create() {
      return new MariaDBDataAccess(server("mariadb"));
   }

   @Test
   void readsTheDatabaseAsACatalog() throws Exception {
      access.testConnection();
      String database = setting("mariadb", "database");
      // The configured database must be among the catalogs.
      assertTrue(Arrays.stream(access.getCatalogs()).anyMatch(catalog -> catalog.getCatalogName().equals(database)));
      // A MariaDB database has no schemas below it, so the list is empty.
      assertEquals(0, access.getSchemas(database).length);
      assertEquals(database, access.getTables(database, null, "t", null)[0].getCatalogName());
      // The first column of t is reported as a key.
      assertTrue(access.getColumns(database, null, "t", null)[0].getIsKey());
   }
}
