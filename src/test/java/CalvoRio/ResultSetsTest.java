package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ILogger;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The row containers: list and column-mapped result sets, the page cache and sort specs, over a
 * SQLite table people (id, name).
 */
class ResultSetsTest {
   @TempDir
   Path dir;
   private ConnectionContext connection;

   @BeforeEach
   void open() throws Exception {
      Hashtable properties = new Hashtable();
      properties.put("providername", "org.sqlite.JDBC");
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("r.db"));
      connection = new ConnectionContext() {
         public String getConnectionProperty(String name) {
            return (String) properties.get(name);
         }

         public void setConnectionProperty(String name, String value) {
            properties.put(name, value);
         }

         public ILogger getLogger() {
            return null;
         }

         public String[] listConnectionPropertyNames() {
            return (String[]) properties.keySet().toArray(new String[0]);
         }
      };
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER, name TEXT)");
         s.executeUpdate("INSERT INTO people VALUES (1, 'al'), (2, 'bo')");
      }
      SQLiteDataAccess access = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      connection.setDefaultDataAccess(access);
      access.connect();
   }

   private static ResultRow row(HashMap indexes, Object... values) {
      return new ResultRow(indexes, new Vector<Object>(List.of(values)));
   }

   @Test
   void listResultSetReadsTheNullMarkerAsNull() throws Exception {
      HashMap indexes = new HashMap();
      indexes.put("id", 0);
      indexes.put("name", 1);
      ListResultSet<List<ResultRow>> rs = new ListResultSet<>(List.of(row(indexes, "1", NullMarkers.NULL_VALUE), row(indexes, "2", "bo")));
      assertEquals(1, rs.indexOfColumn("Name"), "a name not found as written is tried lower-cased");
      assertTrue(rs.next());
      assertNull(rs.getString(1));
      assertTrue(rs.next());
      assertEquals("bo", rs.getString(1));
      assertFalse(rs.next());
      assertEquals(-1, new ListResultSet<>(new ArrayList<ResultRow>()).indexOfColumn("id"));
   }

   @Test
   void pageCacheReleasesTheOldestPagesBeyondItsLimit() {
      List<Integer> released = new ArrayList<Integer>();
      PageCache cache = new PageCache();
      assertEquals(5, cache.getMaxPages(), "MaxCachePageCount defaults to 5");
      cache.setMaxPages(2);
      for (int i = 0; i < 3; i++) {
         int page = i;
         cache.addPage(() -> released.add(page));
      }
      assertEquals(List.of(0), released);
      assertEquals(1, cache.getEvictedCount());
      assertEquals(3, cache.getPageCount(), "released pages stay in the list");
      cache.setMaxPages(1);
      assertEquals(List.of(0, 1), released, "lowering the limit releases at once");
      cache.setMaxPages(0);
      cache.addPage(() -> released.add(3));
      assertEquals(List.of(0, 1), released, "no limit keeps every page");
   }

   @Test
   void sortSpecParsesTheDirectionAndTheColumn() throws Exception {
      ColumnResolver resolver = new ColumnResolver(connection, SqlParser.Parse("SELECT id, name FROM people").getStatement());
      SortSpec spec = SortSpec.parse("-Name", resolver);
      assertEquals(1, spec.getColumnIndex());
      assertFalse(spec.isAscending());
      assertTrue(SortSpec.parse("+id", resolver).isAscending());
      assertEquals("Invalid sort argument.", assertThrows(EvaluationException.class, () -> SortSpec.parse("*id", resolver)).getMessage());
      assertEquals("Invalid sort argument.", assertThrows(EvaluationException.class, () -> SortSpec.parse("-", resolver)).getMessage());
      assertTrue(assertThrows(EvaluationException.class, () -> SortSpec.parse("*age", resolver)).getMessage().contains("age"),
            "the column is checked before the prefix");
   }
}
