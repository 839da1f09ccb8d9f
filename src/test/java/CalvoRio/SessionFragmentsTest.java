/*
 * Exercises three pieces of session plumbing: named property stores kept per name, temporary
 * stores emptied on close, and a deferred factory that keeps returning its first session. It also
 * covers a named data source that loads a JDBC driver, carries registered connection properties
 * and runs a query over a SQLite file in a temporary directory.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.IResultSet;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The property stores, the session factory and a named data source over SQLite.
 */
class SessionFragmentsTest {
   @TempDir
   Path dir;

   @Test
   void namedStoresAreSharedPerNameAndTemporaryOnesClearOnClose() throws Exception {
      SessionStore a = SessionStore.getNamed("a");
      // getNamed returns the same instance for the same name, so its state outlives close and is
      // shared with every other caller of that name.
      assertSame(a, SessionStore.getNamed("a"));
      assertNotSame(a, SessionStore.getNamed("b"));
      a.setProperty("k", "v");
      a.close();
      assertEquals("v", SessionStore.getNamed("a").getProperty("k"));

      SessionStore t = SessionStore.createTemporary();
      t.setProperty("k", "v");
      t.close();
      // Unlike a named store, a temporary one drops its properties when closed.
      assertNull(t.getProperty("k"));
   }

   @Test
   void deferredFactoryOpensOneSession() throws Exception {
      DeferredSessionFactory factory = new DeferredSessionFactory(null, new SessionOptions());
      Session first = factory.openSession("n", "s", "u", "p");
      // The second call's arguments are ignored and the session opened first is returned.
      assertSame(first, factory.openSession("other", null, null, null));
   }

   @Test
   void namedDataSourceGivesAWorkingSqliteConnection() throws Exception {
      DataSourceParams params = new DataSourceParams();
      params.put("providername", "org.sqlite.JDBC");
      params.put("connectionstring", "jdbc:sqlite:" + dir.resolve("d.db"));
      NamedDataSource source = new NamedDataSource("local", params);
      // initialize loads the driver class named by providername, which is why an unknown name
      // makes it throw below.
      source.initialize();
      source.register("Timeout", new DataValue(30));
      DataConnection connection = source.connect(new ConnectionRequest(new Hashtable<String, String>()));
      // The registered numeric value is read back as its string form.
      assertEquals("30", connection.getConnectionProperty("Timeout"));
      IResultSet rs = new QueryExecutor(SqlParser.Parse("SELECT 1 + 2 AS n"), new QueryParameterCollection())
            .execute(connection.getDefaultDataAccess());
      assertTrue(rs.next());
      assertEquals("3", String.valueOf(rs.getValue(0)));
      rs.close();
      connection.close();

      params.put("providername", "no.such.Driver");
      assertThrows(Exception.class, () -> source.initialize());
   }
}
