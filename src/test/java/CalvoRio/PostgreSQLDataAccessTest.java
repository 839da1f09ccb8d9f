/*
 * Runs the shared real-database checks against a PostgreSQL server read from the "pg" settings. It
 * adds checks of catalog and schema metadata, and of an update and a delete run through ExecModel.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.SchemaInfo;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PostgreSQLDataAccessTest extends AbstractRealDbAccessTest {
   PostgreSQLDataAccessTest() {
      // The base class is given the double quote, the text AUTOINCREMENT and a procedure whose
      // INOUT b is set to a + 1.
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
      // The configured database must appear among the catalogs, and every schema listed for it
      // must name that database as its catalog.
      assertTrue(Arrays.stream(access.getCatalogs()).anyMatch(catalog -> catalog.getCatalogName().equals(database)));
      SchemaInfo[] schemas = access.getSchemas(database);
      assertTrue(Arrays.stream(schemas).anyMatch(schema -> schema.getSchemaName().equals("public")));
      assertTrue(Arrays.stream(schemas).allMatch(schema -> schema.getCatalogName().equals(database)));
      assertEquals("public", access.getTables(database, "public", "t", null)[0].getSchemaName());
      assertTrue(access.getColumns(database, "public", "t", null)[0].getIsKey());
   }

   @Test
   void updatesAndDeletesByKeyThroughTheEngine() throws Exception {
      run("INSERT INTO t (id, name) VALUES (1, 'oak'), (2, 'yew'), (3, 'ash')");
      ConnectionContext conn = server("pg");
      ExecModel engine = new ExecModel(conn, new PostgreSQLDataAccess(conn));
      conn.setDefaultDataAccess(engine);
      engine.connect();
      // The engine reads the keys of the rows and writes each by its key, bound as an integer
      assertEquals(1, new StatementFactory().createStatement(conn, 1, "UPDATE t SET name = 'elm' WHERE name = 'yew'").execute().getRowsAffected());
      assertEquals(1, new StatementFactory().createStatement(conn, 1, "DELETE FROM t WHERE id = 1").execute().getRowsAffected());
      // The engine is disconnected before the rows are read back through first.
      engine.disconnect();
      assertEquals("elm", first("SELECT name FROM t WHERE id = 2"));
      // Three rows were inserted and one was deleted, which leaves two.
      assertEquals(2, ((Number) first("SELECT COUNT(*) FROM t")).intValue());
   }
}
