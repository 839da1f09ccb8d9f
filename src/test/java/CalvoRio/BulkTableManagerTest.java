/*
 * Exercises the bulk table manager on a stub connection whose data access objects the tests
 * install: an in-memory store, and a SQLite file in a temporary directory. Each test creates
 * tables and then inserts, updates, reads and drops rows through the manager. The assertions check
 * which store a table name reaches and how stored strings come back typed.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.ColumnInfo;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.nio.file.Path;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bulk tables kept in the provider's local store (in memory) and, as "#CACHE" tables, in a SQLite
 * cache database; a plain or "#TEMP" name never reaches the source.
 */
class BulkTableManagerTest {
   @TempDir
   Path dir;

   /**
    * Stub connection with no properties and a null logger. Setting a property is ignored, so the
    * tests use only the data access setters it inherits.
    */
   static ConnectionContext connection() {
      return new ConnectionContext() {
         @Override
         public String[] listConnectionPropertyNames() {
            return new String[0];
         }

         @Override
         public String getConnectionProperty(String name) {
            return null;
         }

         @Override
         public void setConnectionProperty(String name, String value) {
         }

         @Override
         public ILogger getLogger() {
            return null;
         }
      };
   }

   /**
    * Builds a row from alternating name and value arguments. With an odd count, integer division
    * drops the last name: row("a", "1", "b") gives one column, a=1.
    */
   private static BulkRow row(String... pairs) {
      String[] names = new String[pairs.length / 2];
      String[] values = new String[pairs.length / 2];
      for (int i = 0; i < names.length; i++) {
         names[i] = pairs[2 * i];
         values[i] = pairs[2 * i + 1];
      }
      return new BulkRow(names, values);
   }

   @Test
   void memoryResultsTableIsCreatedFilledReadTypedAndDropped() throws Exception {
      ConnectionContext connection = connection();
      connection.setDefaultDataAccess(new MemoryBulkDataAccess(connection));
      BulkTableManager manager = new BulkTableManager(connection);
      manager.createResultsTable();
      assertTrue(manager.tableExists("LastResultInfo"));
      manager.insertRows("LastResultInfo", row("Success", "1", "AffectedRows", "3"));
      manager.insertRows("LastResultInfo", row("Success", "0", "AffectedRows", "0"));
      // Only the row whose AffectedRows is "3" gets the error message; the second row keeps a null
      // one.
      manager.updateRows("LastResultInfo", row("ErrorMessage", "late"), "AffectedRows", "3");

      // The result set types the stored strings. Success "1" and "0" read back as Boolean and
      // AffectedRows as the integer 3. Column 3 is never set, so it is null.
      IResultSet rs = manager.getBulkResultSet();
      assertTrue(rs.next());
      assertEquals(Boolean.TRUE, rs.getValue(0));
      assertEquals("late", rs.getValue(2));
      assertNull(rs.getValue(3));
      assertEquals(3, rs.getValue(4));
      assertTrue(rs.next());
      assertEquals(Boolean.FALSE, rs.getValue(0));
      assertNull(rs.getValue(2));
      assertFalse(rs.next());

      RowReader reader = manager.openReader(BulkTableManager.RESULTS_TABLE);
      assertTrue(reader.next());
      // Column lookup ignores case, and the reader returns the raw stored string, not the typed
      // value.
      assertEquals("3", reader.getString(reader.indexOfColumn("affectedrows")));
      assertEquals("1", manager.readRows("LastResultInfo")[0].getValue("Success"));
      // A query the store runs whole gives the columns it selects.
      reader = manager.query(SqlParser.Parse("SELECT AffectedRows, Success FROM LastResultInfo").getSelect());
      assertEquals(List.of("AffectedRows", "Success"), List.of(reader.getColumnNames()));
      assertTrue(reader.next());
      assertEquals("3", reader.getString(0));

      manager.dropTable("LastResultInfo");
      assertFalse(manager.tableExists("LastResultInfo"));
   }

   @Test
   void cacheTableLivesInTheCachesSqliteDatabase() throws Exception {
      ConnectionContext connection = connection();
      // Each SQLite test gets its own database file under the temporary directory, so the tests
      // share no tables.
      SQLiteDataAccess sqlite = new SQLiteDataAccess(SqliteConnection.context(dir.resolve("b.db")));
      sqlite.connect();
      connection.setCacheDataAccess(sqlite);
      BulkTableManager manager = new BulkTableManager(connection);
      manager.createTable("Orders#CACHE", new ColumnInfo[] { new ColumnInfo("id", Types.INTEGER, 0),
            new ColumnInfo("name", Types.VARCHAR, 0), new ColumnInfo("shipped", Types.BOOLEAN, 0) });
      // Table names match without regard to case, suffix included.
      assertTrue(manager.tableExists("orders#cache"));

      // The boolean column takes "yes" and "0" as inserted text.
      manager.insertRows("Orders#CACHE", row("id", "1", "name", "ax", "shipped", "yes"));
      manager.insertRows("Orders#CACHE", row("id", "2", "name", "bo", "shipped", "0"));
      // Only the row with id 2 is renamed, so the reader sees ax then cy, in insertion order.
      manager.updateRows("Orders#CACHE", row("name", "cy"), "id", "2");
      RowReader reader = manager.openReader(SqlTable.createBuilder("Orders#CACHE").build());
      assertTrue(reader.next());
      assertEquals("ax", reader.getString(reader.indexOfColumn("name")));
      assertTrue(reader.next());
      assertEquals("cy", reader.getString(reader.indexOfColumn("name")));
      assertFalse(reader.next());
      reader.close();

      // clearRows empties the table but keeps it, so a new reader opens and finds no rows.
      manager.clearRows("Orders#CACHE");
      reader = manager.openReader(SqlTable.createBuilder("Orders#CACHE").build());
      assertFalse(reader.next());
      reader.close();
      manager.dropTable("Orders#CACHE");
      assertFalse(manager.tableExists("Orders#CACHE"));
      sqlite.disconnect();
   }

   @Test
   void suffixesPickTheDataAccessAndTheQueryPath() throws Exception {
      ConnectionContext connection = connection();
      SQLiteDataAccess sqlite = new SQLiteDataAccess(SqliteConnection.context(dir.resolve("c.db")));
      sqlite.connect();
      connection.setDefaultDataAccess(sqlite);
      // Here the roles are swapped: the #CACHE table goes to the memory store set as cache, while
      // SQLite is the default.
      connection.setCacheDataAccess(new MemoryBulkDataAccess(connection));
      BulkTableManager manager = new BulkTableManager(connection);
      ColumnInfo[] cols = { new ColumnInfo("a", Types.VARCHAR, 0) };
      manager.createTable("T#CACHE", cols);
      // Creating the same table a second time does not throw.
      manager.createTable("T#CACHE", cols);
      assertTrue(manager.tableExists("t#cache"));
      // Other suffixes name other tables, so T#TEMP and T#X are not T#CACHE.
      assertFalse(manager.tableExists("T#TEMP"));
      assertFalse(manager.tableExists("T#X"));

      HashMap<String, Integer> map = new HashMap<String, Integer>();
      map.put("b", 0);
      map.put("a", 1);
      // This BulkRow maps each column name to an index in the value array: b reads index 0 (vb)
      // and a reads index 1 (va).
      manager.insertRows("T#CACHE", new BulkRow(map, new String[] { "vb", "va" }));
      BulkRow read = manager.readRows("T#CACHE")[0];
      // Column names in a read row ignore case.
      assertEquals("va", read.getValue("A"));
      assertEquals("vb", read.getValue("b"));

      Exception missing = assertThrows(Exception.class, () -> manager.setRows(SqlTable.createBuilder("U#CACHE").build(), new Vector()));
      assertEquals("The table [U#CACHE] does not exist.", missing.getMessage());
      // A plain name goes to the local store, so T is missing there even though T#CACHE exists.
      Exception local = assertThrows(Exception.class, () -> manager.setRows(SqlTable.createBuilder("T").build(), new Vector()));
      assertEquals("The table [T] does not exist.", local.getMessage());

      // A query with no FROM still yields one row, and its row count is known before the first
      // next.
      RowReader reader = manager.query(SqlParser.Parse("SELECT 7 AS n").getSelect(), true);
      assertEquals(1, reader.getRowCount());
      assertTrue(reader.next());
      assertEquals("7", reader.getString(0));
      reader.close();
      sqlite.disconnect();
   }
}
