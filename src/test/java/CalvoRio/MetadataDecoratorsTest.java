/*
 * Tests two data-access decorators over a SQLite source. The metadata layer lets the connection
 * properties Tables, ViewsAsTables and MaskNames, and the QueryFullMetadata option, reshape the
 * engine's table and column listings. The retry layer repeats a failing getCatalogs call. Each
 * test gets a fresh database file holding tables a and "b-t" and view v. It wraps its chain in an
 * ExecModel, makes that the connection's default data access and connects it, and teardown
 * disconnects whichever engine was started. The retry tests script their failures through
 * FlakySource, which is both the wrapped source and the error policy and records calls and handled
 * errors.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.TableInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLTransientException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metadata and retry decorators in the chain the engine runs over (README "Use"), over SQLite.
 */
class MetadataDecoratorsTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      Path file = dir.resolve("m.db");
      // The schema is built over plain JDBC and the connection closed before the context opens the
      // same file. The name b-t has to be quoted because of its hyphen, which the MaskNames check
      // later relies on.
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE a (x INTEGER, y TEXT)");
         s.executeUpdate("CREATE TABLE \"b-t\" (z INTEGER)");
         s.executeUpdate("CREATE VIEW v AS SELECT x FROM a");
      }
      conn = SqliteConnection.context(file);
      // A zero RetryWaitTime is set for every test, so the repeated attempts in the retry tests do
      // not pause between calls.
      conn.getDbOptions().config(DbOptions.RetryWaitTime, 0);
   }

   @AfterEach
   void close() throws Exception {
      // engine is only assigned in start, so a test that fails before starting an engine leaves it
      // null here.
      if (engine != null)
         engine.disconnect();
   }

   /**
    * Stores the engine in the field that tables() and the teardown read, so each test must start
    * exactly one chain through here.
    */
   private ExecModel start(IDataAccess chain) throws Exception {
      engine = new ExecModel(conn, chain);
      conn.setDefaultDataAccess(engine);
      engine.connect();
      return engine;
   }

   /**
    * Passes null catalog, schema and name pattern and only the given types, formatting each result
    * as name:type, for example a:TABLE.
    */
   private List<String> tables(String... types) throws Exception {
      List<String> rows = new ArrayList<>();
      for (TableInfo t : engine.getTables(null, null, null, types))
         rows.add(t.getTableName() + ":" + t.getTableType());
      return rows;
   }

   @Test
   void metadataSettingsShapeTheEnginesTablesAndColumns() throws Exception {
      start(new MetadataDataAccess(new SQLiteDataAccess(conn), conn));
      // The column listing numbers ordinals from 0 within each table (a.x0, a.y1, then b-t.z0).
      // Only the first three entries are checked, so any entry after them, such as the view's
      // column, is not asserted.
      conn.getDbOptions().config(DbOptions.QueryFullMetadata, new String[] { "Columns" });
      List<String> columns = new ArrayList<>();
      for (ColumnInfo c : engine.getColumns(null, null, null, null))
         columns.add(c.getTableName() + "." + c.getColumnName() + c.getOrdinal());
      assertEquals(List.of("a.x0", "a.y1", "b-t.z0"), columns.subList(0, 3));

      // With *,Extra the star keeps the real tables and Extra is added though no such table
      // exists. Under the TABLE type view v is not listed. The empty value on the next line clears
      // the property before the ViewsAsTables check.
      conn.setConnectionProperty("Tables", "*,Extra");
      assertEquals(List.of("a:TABLE", "b-t:TABLE", "Extra:TABLE"), tables("TABLE"));
      conn.setConnectionProperty("Tables", "a");
      assertEquals(List.of("a:TABLE"), tables("TABLE"));
      conn.setConnectionProperty("Tables", "");

      // With ViewsAsTables, v is typed TABLE and appears in the TABLE listing. A request for VIEW
      // still finds it but reports it as TABLE too.
      conn.setConnectionProperty("ViewsAsTables", "true");
      assertEquals(List.of("a:TABLE", "b-t:TABLE", "v:TABLE"), tables("TABLE"));
      assertEquals(List.of("v:TABLE"), tables("VIEW"));

      conn.setConnectionProperty("MaskNames", "true");
      // MaskNames shows b-t as b_t.
      assertEquals(List.of("a:TABLE", "b_t:TABLE", "v:TABLE"), tables("TABLE"));
      // Naming the table by its bracketed unmasked name on top of * adds no second entry, so the
      // listing is unchanged.
      conn.setConnectionProperty("Tables", "*,[b-t]");
      assertEquals(List.of("a:TABLE", "b_t:TABLE", "v:TABLE"), tables("TABLE"));
   }

   /** A source that fails its first calls of getCatalogs as the errors list says, and counts calls. */
   static class FlakySource extends SQLiteDataAccess implements IDataAccess, ErrorPolicy {
      /**
       * Queued exceptions are thrown in order, one per getCatalogs call, until the list is empty.
       */
      final List<Exception> failures = new ArrayList<>();
      /**
       * Records every exception the retry layer passes to handle.
       */
      final List<Exception> handled = new ArrayList<>();
      /**
       * Counts every getCatalogs attempt, failing ones included, because the increment comes
       * before the throw.
       */
      int calls;
      /**
       * The answer shouldRetry gives for every error, whatever the exception.
       */
      boolean retry = true;

      FlakySource(ConnectionContext conn) {
         super(conn);
      }

      @Override
      public CatalogInfo[] getCatalogs() throws Exception {
         calls++;
         if (!failures.isEmpty())
            throw failures.remove(0);
         return super.getCatalogs();
      }

      @Override
      public boolean shouldRetry(EvaluationException e) {
         return retry;
      }

      @Override
      public void handle(Exception e) {
         handled.add(e);
      }
   }

   @Test
   void retryRepeatsRetryableErrorsUpToTheLimit() throws Exception {
      FlakySource source = new FlakySource(conn);
      start(new RetryDataAccess(conn, source));
      // Two transient failures and then a real call give three attempts, and a retried error is
      // never passed to handle.
      source.failures.add(new SQLTransientException("busy"));
      source.failures.add(new SQLTransientException("busy"));
      assertNotNull(engine.getCatalogs());
      assertEquals(3, source.calls);
      assertTrue(source.handled.isEmpty());

      // A non-retryable error goes to the policy once and is thrown.
      source.calls = 0;
      Exception bad = new IllegalStateException("bad");
      source.failures.add(bad);
      assertSame(bad, assertThrows(Exception.class, engine::getCatalogs));
      assertEquals(List.of(bad), source.handled);
      // Only the one attempt was made, so an error that is not retried gets no second try.
      assertEquals(1, source.calls);
   }

   @Test
   void retryGivesUpAfterMaxRetriesOrWhenThePolicyDeclines() throws Exception {
      FlakySource source = new FlakySource(conn);
      // With one retry allowed there are two attempts. busy0 is retried, busy1 is thrown and
      // handled once, and busy2 stays queued for the second half of the test.
      conn.getDbOptions().config(DbOptions.MaximumRequestRetries, 1);
      start(new RetryDataAccess(conn, source));
      for (int i = 0; i < 3; i++)
         source.failures.add(new SQLTransientException("busy" + i));
      assertEquals("busy1", assertThrows(Exception.class, engine::getCatalogs).getMessage());
      assertEquals(2, source.calls);
      assertEquals(1, source.handled.size());

      // Declined by the policy: thrown at once, without handle.
      source.calls = 0;
      source.retry = false;
      // busy2 is the failure left queued above. With retry false it ends the call on the first
      // attempt, and handled keeps its single earlier entry.
      assertEquals("busy2", assertThrows(Exception.class, engine::getCatalogs).getMessage());
      assertEquals(1, source.calls);
      assertEquals(1, source.handled.size());
   }
}
