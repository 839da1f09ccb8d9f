/*
 * Creates two tables in a fresh SQLite file and checks that AsteriskExpander rewrites star selects
 * using the connection's column metadata. Star forms that it cannot resolve are returned
 * untouched.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cdata.sql.QueryParameterCollection;
import cdata.sql.SQLQuery;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlParser;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SELECT * expanded with the column metadata of a SQLite file database.
 */
class AsteriskExpanderTest {
   @TempDir
   Path dir;

   @Test
   void expandsBareAndQualifiedStarsAndKeepsWhatItCannotExpand() throws Exception {
      ConnectionContext conn = SqliteConnection.context(dir.resolve("a.db"));
      SQLiteDataAccess access = new SQLiteDataAccess(conn);
      conn.setDefaultDataAccess(access);
      access.connect();
      try {
         for (String sql : new String[] { "CREATE TABLE people (id INTEGER, name TEXT)", "CREATE TABLE pets (owner INTEGER)" })
            access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse(sql), 1)), new QueryParameterCollection(), 0);
         SqlBuilder b = SqlBuilder.createBuilder();
         String all = b.build(AsteriskExpander.expand(SqlParser.Parse("SELECT * FROM people JOIN pets ON id = owner"), conn.getMetadataSource()).getStatement());
         // The bare star becomes every column of both tables in FROM order, qualified by table
         // name, while the ON clause keeps its columns unqualified.
         assertEquals("SELECT [people].[id], [people].[name], [pets].[owner] FROM [people] INNER JOIN [pets] ON [id] = [owner]", all);
         String one = b.build(AsteriskExpander.expand(SqlParser.Parse("SELECT q.*, 1 AS x FROM people AS p, pets AS q"), conn.getMetadataSource()).getStatement());
         // Only q.* is expanded, to the columns of pets under the alias q. The other select item
         // and the aliases stay as written.
         assertEquals("SELECT [q].[owner], 1 AS [x] FROM [people] AS [p], [pets] AS [q]", one);
         SqlParser derived = SqlParser.Parse("SELECT * FROM (SELECT 1 AS a) AS d");
         // The derived table has no stored metadata, so expand returns the very same parser
         // object.
         assertSame(derived, AsteriskExpander.expand(derived, conn.getMetadataSource()));
      } finally {
         // Disconnecting in finally releases the file database even when an assertion fails.
         access.disconnect();
      }
   }
}
