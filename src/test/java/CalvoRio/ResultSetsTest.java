/*
 * Tests the driver's row containers over a SQLite people table holding (1,'al') and (2,'bo').
 * rows() builds an AbstractResultSet from in-memory arrays with a fixed column lookup. mapped()
 * runs a source query on the ExecModel engine and lays a ColumnMappedResultSet over its result.
 * ListResultSet, PageCache and SortSpec are tested on their own. One properties Hashtable backs
 * both the connection context and the data access options, and the engine is the context's default
 * data access.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ILogger;
import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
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
   /**
    * Set up again before each test and used by rows(), mapped() and the resolver.
    */
   private ConnectionContext connection;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      // providername names the SQLite JDBC driver, and connectionstring names the per-test file
      // under the temporary directory.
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
      // The table is filled through plain JDBC and that connection is closed before the engine
      // connects.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("r.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER, name TEXT)");
         s.executeUpdate("INSERT INTO people VALUES (1, 'al'), (2, 'bo')");
      }
      engine = new ExecModel(connection, new SQLiteDataAccess(new CsvConnectionOptions(properties, null)));
      connection.setDefaultDataAccess(engine);
      engine.connect();
   }

   /**
    * A result set over rows in memory, as the driver's table result sets read them.
    */
   private AbstractResultSet rows(String sql, String ignoreTypeErrors, Object[]... rows) throws Exception {
      // readColumn indexes the array at the set's current rowIndex, and getRowCount is the array
      // length. loadRow does nothing because the rows are already in memory.
      AbstractResultSet rs = new AbstractResultSet(connection, SqlParser.Parse(sql).getStatement()) {
         public int getRowCount() {
            return rows.length;
         }

         void loadRow(Object state) {
         }

         protected Object readColumn(int index) {
            return rows[rowIndex][index];
         }
      };
      // IsUnsigned marks id as an unsigned INTEGER, which is why a value past the int range reads
      // as a long.
      Hashtable extras = new Hashtable();
      extras.put("IsUnsigned", "true");
      // The extension entry makes token read from the properties given to the result set rather
      // than from the row.
      Hashtable extension = new Hashtable();
      extension.put("extension", "page");
      Hashtable<String, ColumnLookup> lookups = new Hashtable<String, ColumnLookup>();
      // The lookup is keyed by table name. data is a VARBINARY column, built with the long
      // constructor, whose row value reaches the binary handler.
      lookups.put("people", new ColumnLookup(new ColumnInfo[] {new ColumnInfo(new ColumnInfo("id", Types.INTEGER, 0), extras),
            new ColumnInfo("name", Types.VARCHAR, 0), new ColumnInfo(new ColumnInfo("token", Types.VARCHAR, 0), extension),
            new ColumnInfo(0, "", "", "", "data", Types.VARBINARY, 3, 0, 0, 0, false, true, true, false, false, false, false, null, null, (List<String>) null)}));
      // The ignore list is set before initialize.
      rs.setIgnoreTypeErrors(ignoreTypeErrors);
      // initialize resolves the select list against the lookups, so a bad column fails inside
      // rows(), before any row is read.
      rs.initialize(lookups);
      return rs;
   }

   @Test
   void resultSetReadsItsRowsInTheSelectedOrder() throws Exception {
      // The select order (name, id) differs from the lookup order, so index 0 is name and index 1
      // is id.
      AbstractResultSet rs = rows("SELECT name, id FROM people", null, new Object[] {"al", "1"}, new Object[] {"bo", "4294967295"});
      assertEquals("You must iterate through the result set and check for the next row before reading from it.",
            assertThrows(Exception.class, () -> rs.getValue(0)).getMessage());
      assertTrue(rs.next());
      assertEquals("al", rs.getValue(0));
      assertTrue(rs.next());
      assertEquals(4294967295L, rs.getValue(1), "an unsigned INT reads as a long");
      // Asking for BIGINT gives the same long.
      assertEquals(4294967295L, rs.getValue(1, Types.BIGINT));
      assertFalse(rs.next());
      AbstractResultSet paged = rows("SELECT token, name FROM people", null, new Object[] {"row", "al"});
      PropertySet properties = PropertySets.create();
      properties.put("token", "next");
      // The properties are set before next; afterwards token reads "next" while name still comes
      // from the row.
      paged.setProperties(properties);
      paged.next();
      assertEquals(List.of("next", "al"), List.of(paged.getValue(0), paged.getValue(1)), "extension columns are read from the properties");
      // Both items alias to x and nope is not in the lookup, yet the message names the alias x
      // rather than nope.
      assertEquals("The column 'x' was not found.", assertThrows(Exception.class, () -> rows("SELECT name AS x, nope AS x FROM people", null)).getMessage());
   }

   @Test
   void conversionErrorsFailOrReadAsNullForTheListedTypes() throws Exception {
      AbstractResultSet rs = rows("SELECT id FROM people", null, new Object[] {"abc"});
      rs.next();
      // 'abc' cannot become an unsigned integer, so the read fails with the value, the column, the
      // target type and the column's original type in the message.
      assertTrue(assertThrows(Exception.class, () -> rs.getValue(0)).getMessage().startsWith("Error obtaining value 'abc' for column 'id'. "
            + "Failed to convert  to datatype: 'UNSIGNED INTEGER'. The original datatype of the column is: 'INTEGER'."));
      // Entries are comma-separated and match the type without regard to case: "unsigned integer"
      // covers the UNSIGNED INTEGER failure, so the value reads as null.
      AbstractResultSet lenient = rows("SELECT id FROM people", "date, unsigned integer", new Object[] {"abc"});
      lenient.next();
      assertNull(lenient.getValue(0));
      AbstractResultSet blankEntry = rows("SELECT id FROM people", "  , unsigned integer", new Object[] {"abc"});
      blankEntry.next();
      assertNull(blankEntry.getValue(0), "an entry of only spaces is skipped");
   }

   /**
    * Opens the reference a binary column holds as the bytes of its text.
    */
   static class TextStreams implements BinaryHandler {
      public InputStream openStream(ConnectionContext c, ColumnInfo column, PropertySet info) throws EvaluationException {
         return new ByteArrayInputStream(((String) info.get("Value")).getBytes());
      }
   }

   @Test
   void binaryReferencesOpenOneStreamAtATime() throws Exception {
      // Registers TextStreams as the handler class for binary columns; the handler receives the
      // row's value under "Value".
      connection.getDbOptions().config(DbOptions.BinaryDataOperation, TextStreams.class);
      AbstractResultSet rs = rows("SELECT data FROM people", null, new Object[] {"ab"}, new Object[] {"cd"});
      rs.next();
      assertEquals("ab", new String(((InputStream) rs.getValue(0)).readAllBytes()));
      // A second read of the same column in the same row throws, because its stream was already
      // handed out.
      assertEquals("The data has been accessed and is not available for this column or parameter.",
            assertThrows(Exception.class, () -> rs.getValue(0)).getMessage());
      rs.next();
      // Moving to the next row makes the column readable again.
      assertEquals("cd", new String(((InputStream) rs.getValue(0)).readAllBytes()));
   }

   /**
    * The statement's select list over the engine's result of the source query, with the source's
    * columns as the metadata of each table alias.
    */
   private ColumnMappedResultSet mapped(String sourceSql, String sql, String... aliases) throws Exception {
      // The source is a real engine result, and its metadata is reused for every alias so each
      // alias resolves against the same columns.
      IResultSet source = new QueryExecutor(SqlParser.Parse(sourceSql), new QueryParameterCollection()).execute(engine);
      // The statement is parsed twice, once for this result set and once for the MetadataBuilder,
      // so each gets its own statement object.
      ColumnMappedResultSet rs = new ColumnMappedResultSet(connection, SqlParser.Parse(sql).getStatement(), source);
      Hashtable<String, ColumnLookup> lookups = new Hashtable<String, ColumnLookup>();
      for (String alias : aliases) {
         lookups.put(alias, new ColumnLookup(source.getMetadata()));
      }
      rs.setMetadataLookup(new MetadataBuilder(connection, SqlParser.Parse(sql).getStatement(), lookups, false));
      // Called after setMetadataLookup, which supplies the column information that initialize
      // resolves the select list against.
      rs.initialize();
      return rs;
   }

   @Test
   void columnMappedResultSetMapsTheSelectListOverTheEnginesResult() throws Exception {
      ColumnMappedResultSet rs = mapped("SELECT id, name, id AS nxt FROM people ORDER BY id", "SELECT name AS n, id, ADD(1, id) AS nxt FROM people", "people");
      assertEquals("n", rs.getMetadata()[0].getColumnAlias());
      assertTrue(rs.next());
      // In row one, name is al and id is 1, and nxt is computed as ADD(1, 1) = 2, whereas the
      // source's own nxt column holds 1.
      assertEquals(List.of("al", 1, 2), List.of(rs.getValue(0), rs.getValue(1, Types.INTEGER), rs.getValue(2, Types.INTEGER)));
      assertTrue(rs.next());
      // Row two has id 2, so ADD(1, id) gives 3, while the source's nxt column would give 2.
      assertEquals(3, rs.getValue(2, Types.INTEGER), "the function is evaluated in the engine, not read from the source");
      assertFalse(rs.next());
   }

   private static ResultRow row(HashMap indexes, Object... values) {
      // The values go into a Vector in the given order, and indexes maps each column name to a
      // position in it.
      return new ResultRow(indexes, new Vector<Object>(List.of(values)));
   }

   @Test
   void listResultSetReadsTheNullMarkerAsNull() throws Exception {
      HashMap indexes = new HashMap();
      indexes.put("id", 0);
      indexes.put("name", 1);
      // The first row's name is NULL_VALUE, the list's null marker.
      ListResultSet<List<ResultRow>> rs = new ListResultSet<>(List.of(row(indexes, "1", NullMarkers.NULL_VALUE), row(indexes, "2", "bo")));
      assertEquals(List.of("id", "name"), List.of(rs.getColumnNames()), "the names follow the column indexes");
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
         // Each page is a release action; adding the third page beyond the limit of two releases
         // the oldest, page 0.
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
      // The leading sign gives the direction and the rest is the column name, matched without
      // regard to case, so Name finds name at 1.
      SortSpec spec = SortSpec.parse("-Name", resolver);
      assertEquals(1, spec.getColumnIndex());
      assertFalse(spec.isAscending());
      assertTrue(SortSpec.parse("+id", resolver).isAscending());
      // Only + and - are accepted as prefixes, and a sign with no column after it is rejected with
      // the same message.
      assertEquals("Invalid sort argument.", assertThrows(EvaluationException.class, () -> SortSpec.parse("*id", resolver)).getMessage());
      assertEquals("Invalid sort argument.", assertThrows(EvaluationException.class, () -> SortSpec.parse("-", resolver)).getMessage());
      assertTrue(assertThrows(EvaluationException.class, () -> SortSpec.parse("*age", resolver)).getMessage().contains("age"),
            "the column is checked before the prefix");
   }

   @Test
   void columnMappedResultSetKeysJoinColumnsByTableAlias() throws Exception {
      String from = " FROM people p JOIN people q ON q.id = p.id + 1";
      // The source selects p.id then q.id and the statement selects q.id then p.id, over the same
      // join, with both aliases mapped to the source metadata.
      ColumnMappedResultSet rs = mapped("SELECT p.id, q.id" + from, "SELECT q.id, p.id" + from, "p", "q");
      assertTrue(rs.next());
      // The join pairs p.id 1 only with q.id 2, and the values come back in the statement's order,
      // 2 then 1, so columns are matched by table alias rather than by position.
      assertEquals(List.of(2, 1), List.of(rs.getValue(0, Types.INTEGER), rs.getValue(1, Types.INTEGER)));
      assertEquals("q", rs.getMetadata()[0].getTableAlias());
      assertFalse(rs.next());
   }
}
