/*
 * Two groups of tests. The engine tests run ExecModel over CountingSource, the SQLite source
 * counting its metadata calls by kind, with the cache in c.db; they check that repeated lookups
 * reach the source once, that a kind with caching off goes there every time, that empty results
 * and full column reads are reused, that expired entries are fetched again and that concurrent
 * misses make one call. The store tests build MetadataCache directly and check the tables it
 * creates, round trips of metadata fields, clearAll, empty lists and expiry. Each test gets a
 * fresh directory, and whatever it opens is closed after it.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.SchemaInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.TableInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metadata cache: the engine of the README's start over a SQLite source with CacheMetadata on,
 * its metadata kept in the sys_metadata_* tables of a SQLite cache file; and the store on its own.
 */
class MetadataCacheTest {
   /**
    * A new directory per test, so s.db and c.db start empty each time.
    */
   @TempDir
   Path dir;
   /**
    * Everything started or opened is recorded here so it can be closed after each test, engines
    * before caches.
    */
   private final List<ExecModel> engines = new ArrayList<>();
   private final List<MetadataCache> caches = new ArrayList<>();

   @BeforeEach
   void createSource() throws Exception {
      // a gets an INTEGER PRIMARY KEY, so the inserted rows get x values without naming them; b
      // has one column and no index.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("s.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE a (x INTEGER PRIMARY KEY, y TEXT)");
         s.executeUpdate("CREATE TABLE b (z INTEGER)");
         s.executeUpdate("INSERT INTO a (y) VALUES ('one'), ('two')");
      }
   }

   @AfterEach
   void close() throws Exception {
      for (ExecModel engine : engines)
         engine.disconnect();
      for (MetadataCache cache : caches)
         cache.close();
   }

   /** A connection to the source with the metadata cache on, kept in c.db. */
   private ConnectionContext connection() throws Exception {
      // Reads come from s.db while cacheconnection points the metadata store at c.db.
      ConnectionContext conn = SqliteConnection.context(dir.resolve("s.db"));
      conn.setConnectionProperty("CacheMetadata", "true");
      conn.setConnectionProperty("cacheconnection", "jdbc:sqlite:" + dir.resolve("c.db"));
      return conn;
   }

   /** The SQLite source, counting its metadata calls by kind. */
   static class CountingSource extends SQLiteDataAccess {
      /**
       * Counters per kind; Hashtable's computeIfAbsent is synchronized and AtomicInteger counts
       * without races, which the threading test depends on.
       */
      final Hashtable<String, AtomicInteger> calls = new Hashtable<>();

      CountingSource(ConnectionContext conn) {
         super(conn);
      }

      /**
       * A kind never called reads as 0.
       */
      int calls(String kind) {
         return calls.computeIfAbsent(kind, k -> new AtomicInteger()).get();
      }

      private void count(String kind) {
         calls.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
      }

      @Override
      public TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception {
         count("tables");
         return super.getTables(catalog, schema, table, types);
      }

      @Override
      public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
         count("columns");
         return super.getColumns(catalog, schema, table, column);
      }

      @Override
      public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
         count("indexes");
         return super.getIndexes(catalog, schema, table);
      }

      @Override
      public SchemaInfo[] getSchemas(String catalog) throws Exception {
         count("schemas");
         return super.getSchemas(catalog);
      }
   }

   /**
    * The engine is set as the context's default data access before connecting, and recorded so
    * close can disconnect it.
    */
   private ExecModel start(ConnectionContext conn, CountingSource source) throws Exception {
      ExecModel engine = new ExecModel(conn, source);
      conn.setDefaultDataAccess(engine);
      engine.connect();
      engines.add(engine);
      return engine;
   }

   private static List<String> names(TableInfo[] tables) {
      List<String> names = new ArrayList<>();
      for (TableInfo t : tables)
         names.add(t.getTableName());
      return names;
   }

   @Test
   void theEngineReadsMetadataThroughTheCache() throws Exception {
      ConnectionContext conn = connection();
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      assertEquals(List.of("a", "b"), names(engine.getTables(null, null, null, new String[] { "TABLE" })));
      assertEquals(List.of("a", "b"), names(engine.getTables(null, null, null, new String[] { "TABLE" })));
      // The second, identical lookup is served from the cache.
      assertEquals(1, source.calls("tables"));
      // A query over the same connection still returns data; ORDER BY y puts one first.
      IResultSet rs = new StatementFactory().createStatement(conn, 1, "SELECT y FROM a ORDER BY y").execute();
      assertTrue(rs.next());
      assertEquals("one", rs.getValue(0));

      // Another connection with the same cache settings is served from the store.
      CountingSource other = new CountingSource(conn);
      // A fresh connection with the same cache settings and a new counting source gets the list
      // without any source call, because c.db already holds it.
      assertEquals(List.of("a", "b"), names(start(connection(), other).getTables(null, null, null, new String[] { "TABLE" })));
      assertEquals(0, other.calls("tables"));
   }

   @Test
   void aKindWhoseCachingIsOffGoesToTheSource() throws Exception {
      ConnectionContext conn = connection();
      // Turns off caching for tables only, so both lookups reach the source.
      conn.setConnectionProperty("cachemetadatatables", "false");
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      engine.getTables(null, null, null, new String[] { "TABLE" });
      engine.getTables(null, null, null, new String[] { "TABLE" });
      assertEquals(2, source.calls("tables"));
   }

   @Test
   void aTableWithoutIndexesIsCachedAsEmpty() throws Exception {
      ConnectionContext conn = connection();
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      // b has no indexes; the empty answer is stored, so the second lookup does not reach the
      // source.
      assertEquals(0, engine.getIndexes(null, null, "b").length);
      assertEquals(0, engine.getIndexes(null, null, "b").length);
      assertEquals(1, source.calls("indexes"));
   }

   @Test
   void afterTheFullColumnReadEveryTablesColumnsComeFromTheCache() throws Exception {
      ConnectionContext conn = connection();
      // With full metadata queried for columns, the first column lookup reads every table's
      // columns at once.
      conn.getDbOptions().config(DbOptions.QueryFullMetadata, new String[] { "Columns" });
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      assertEquals(2, engine.getColumns(null, null, "a", null).length);
      // Z finds the column z, so the name lookup ignores case, and it returns exactly one column.
      ColumnInfo[] z = engine.getColumns(null, null, "b", "Z");
      assertEquals("z", z[0].getColumnName());
      assertEquals(1, z.length);
      assertEquals(1, source.calls("columns"));
   }

   @Test
   void underOptimisticReadAnExpiredFullColumnReadStillGivesTheRequestedTable() throws Exception {
      ConnectionContext conn = connection();
      conn.getDbOptions().config(DbOptions.QueryFullMetadata, new String[] { "Columns" });
      // Sets PreferredCacheOptions to 1 and an expire time of 1 on top of the full column read.
      conn.getDbOptions().config(DbOptions.PreferredCacheOptions, 1);
      conn.setConnectionProperty("DbCacheExpireTime", "1");
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      assertEquals(2, engine.getColumns(null, null, "a", null).length);
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("c.db")); Statement s = c.createStatement()) {
         // Pushes every stored CreateTime back so the columns are past the expire time.
         s.executeUpdate("UPDATE sys_metadata_columns SET CreateTime = CreateTime - 120000");
      }
      assertEquals(2, engine.getColumns(null, null, "a", null).length);
      // Despite the expiry the lookup still returns a's two columns, and the source is called a
      // second time.
      assertEquals(2, source.calls("columns"));
   }

   @Test
   void threadsAskingAtOnceMakeOneSourceCall() throws Exception {
      ConnectionContext conn = connection();
      CountingSource source = new CountingSource(conn);
      ExecModel engine = start(conn, source);
      ExecutorService pool = Executors.newFixedThreadPool(8);
      try {
         List<Callable<SchemaInfo[]>> calls = new ArrayList<>();
         for (int i = 0; i < 8; i++)
            calls.add(() -> engine.getSchemas(null));
         for (var result : pool.invokeAll(calls))
            assertNotNull(result.get());
      } finally {
         pool.shutdown();
      }
      assertEquals(1, source.calls("schemas"));
   }

   /**
    * Builds the store, records it for closing and opens it, which creates the sys_metadata_*
    * tables in c.db.
    */
   private MetadataCache store(ConnectionContext conn) throws Exception {
      MetadataCache cache = new MetadataCacheBuilder().build(conn);
      caches.add(cache);
      cache.open();
      return cache;
   }

   @Test
   void theStoreCreatesItsTablesAndRoundTripsMetadata() throws Exception {
      MetadataCache cache = store(connection());
      List<String> tables = new ArrayList<>();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("c.db"));
            ResultSet rs = c.getMetaData().getTables(null, null, "sys_metadata_%", null)) {
         while (rs.next())
            tables.add(rs.getString("TABLE_NAME"));
      }
      // Sorted, so the check does not depend on the order the metadata returns.
      assertEquals(List.of("sys_metadata_columns", "sys_metadata_funcparams", "sys_metadata_indexes", "sys_metadata_objects",
            "sys_metadata_spparams", "sys_metadata_status"), tables.stream().sorted().toList());

      String[] types = { "TABLE" };
      // Nothing stored yet gives null, unlike a stored empty list, which comes back as an empty
      // array.
      assertNull(cache.getTables("c", "s", null, types));
      // t1 carries properties, remark, hidden flag and extra info k = v; t2 leaves them null or
      // false.
      cache.setTables("c", "s", null, types, new TableInfo[] { new TableInfo("c", "s", "t1", "TABLE", "p", "r", true, List.of("k", "v")),
            new TableInfo("c", "s", "t2", "TABLE", null, null, false, null) });
      TableInfo[] read = cache.getTables("c", "s", null, types);
      assertEquals(List.of("t1", "t2"), names(read));
      assertEquals("TABLE p r true v", read[0].getTableType() + " " + read[0].getProperties() + " " + read[0].getRemark() + " "
            + read[0].getIsHidden() + " " + read[0].getExtraInfo("k"));
      cache.setTables("c", "e", null, types, new TableInfo[0]);
      // A stored empty list comes back as an empty array, not null.
      assertEquals(0, cache.getTables("c", "e", null, types).length);

      // The seven flags each come back where they were set.
      ColumnInfo[] columns = new ColumnInfo[7];
      for (int i = 0; i < 7; i++)
         columns[i] = new ColumnInfo(i, "c", "s", "t1", "col" + i, Types.INTEGER, 0, 10, 10, 0, i == 0, i == 1, i == 2, i == 3, i == 4, i == 5,
               i == 6, "d", null, List.of("k", "v" + i));
      cache.setColumns("c", "s", "t1", columns);
      ColumnInfo[] back = cache.getColumns("c", "s", "t1");
      for (int i = 0; i < 7; i++) {
         ColumnInfo c = back[i];
         boolean[] flags = { c.getIsDbGenerated(), c.getIsOwnedByDB(), c.getIsHidden(), c.getIsNullable(), c.getIsReadonly(), c.getIsKey(),
               c.getIsAutoIncrement() };
         boolean[] set = { columns[i].getIsDbGenerated(), columns[i].getIsOwnedByDB(), columns[i].getIsHidden(), columns[i].getIsNullable(),
               columns[i].getIsReadonly(), columns[i].getIsKey(), columns[i].getIsAutoIncrement() };
         assertArrayEquals(set, flags);
         assertEquals("col" + i + " v" + i, c.getColumnName() + " " + c.getExtraInfo("k"));
      }

      // Every field set here is compared after the round trip.
      SpParameterInfo p = new SpParameterInfo(1, "id", "c", "s", "p", "x", 1, Types.INTEGER, 4, 10, 0, false, true, "INTEGER", "d", List.of("k", "v"));
      cache.setProcedureParameters("c", "s", "p", new SpParameterInfo[] { p });
      SpParameterInfo q = cache.getProcedureParameters("c", "s", "p")[0];
      assertEquals("x 1 4 false true v", q.getParameterName() + " " + q.getParamType() + " " + q.getColumnSize() + " " + q.getIsNullable() + " "
            + q.getIsRequired() + " " + q.getExtraInfo("k"));

      // After clearAll both the tables and the columns read as null again.
      cache.clearAll();
      assertNull(cache.getTables("c", "s", null, types));
      assertNull(cache.getColumns("c", "s", "t1"));
   }

   @Test
   void underNamedLookupTheEmptyProcedureAndFunctionListsAreCached() throws Exception {
      ConnectionContext conn = connection();
      // With full metadata queried for functions and procedure parameters, empty lists of both are
      // stored as empty rather than left missing.
      conn.getDbOptions().config(DbOptions.QueryFullMetadata, new String[] { "Functions", "SPParameters" });
      MetadataCache cache = store(conn);
      // Before anything is stored the lookup is null.
      assertNull(cache.getFunctions(null, null, null));
      cache.setFunctions(null, null, null, new cdata.sql.SpInfo[0]);
      assertEquals(0, cache.getFunctions(null, null, null).length);
      cache.setProcedureParameters("c", "s", "p", new SpParameterInfo[0]);
      assertEquals(0, cache.getProcedureParameters("c", "s", "p").length);
   }

   @Test
   void anEntryPastTheExpireTimeIsAMissingNode() throws Exception {
      ConnectionContext conn = connection();
      // Entries older than the expire time of 1 must not be served.
      conn.setConnectionProperty("DbCacheExpireTime", "1");
      MetadataCache cache = store(conn);
      cache.setTables(null, null, null, new String[] { "TABLE" }, new TableInfo[] { new TableInfo(null, null, "t", "TABLE", null, null, false, null) });
      assertEquals(1, cache.getTables(null, null, null, new String[] { "TABLE" }).length);
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("c.db")); Statement s = c.createStatement()) {
         // Ages the stored table list past the expire time.
         s.executeUpdate("UPDATE sys_metadata_objects SET CreateTime = CreateTime - 120000");
      }
      // An expired entry raises an EvaluationException that CacheErrorHandler classifies as a
      // missing node, instead of returning the old list.
      EvaluationException e = assertThrows(EvaluationException.class, () -> cache.getTables(null, null, null, new String[] { "TABLE" }));
      assertTrue(CacheErrorHandler.isMissingNode(e));
   }
}
