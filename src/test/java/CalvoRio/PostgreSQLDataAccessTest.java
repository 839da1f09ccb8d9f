package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.SchemaInfo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PostgreSQLDataAccessTest extends AbstractRealDbAccessTest {
   PostgreSQLDataAccessTest() {
      super("\"", "AUTOINCREMENT",
         "CREATE OR REPLACE PROCEDURE p(IN a integer, INOUT b integer) LANGUAGE plpgsql AS $$ BEGIN b := a + 1; END $$");
   }

   @Override
   protected AbstractRealDbAccess create() {
      return new PostgreSQLDataAccess(server("pg"));
   }

   @Test
   void readsTheSchemasOfTheDatabase() throws Exception {
      access.testConnection();
      String database = setting("pg", "database");
      assertTrue(Arrays.stream(access.getCatalogs()).anyMatch(catalog -> catalog.getCatalogName().equals(database)));
      SchemaInfo[] schemas = access.getSchemas(database);
      assertTrue(Arrays.stream(schemas).anyMatch(schema -> schema.getSchemaName().equals("public")));
      assertTrue(Arrays.stream(schemas).allMatch(schema -> schema.getCatalogName().equals(database)));
      assertEquals("public", access.getTables(database, "public", "t", null)[0].getSchemaName());
      assertTrue(access.getColumns(database, "public", "t", null)[0].getIsKey());
   }
}
