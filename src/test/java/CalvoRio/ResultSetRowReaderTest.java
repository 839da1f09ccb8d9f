/*
 * Wraps a SQLite result set in ResultSetRowReader and reads it by position and by column name. The
 * reader is given a close callback and the result of executeQuery, and close runs the callback.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cdata.sql.IDataStatement;
import cdata.sql.SQLQuery;
import cdata.sql.SqlParser;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResultSetRowReaderTest {
   @TempDir
   Path dir;

   @Test
   void readsARealDbResultByName() throws Exception {
      Hashtable properties = new Hashtable();
      properties.put("connectionstring", "jdbc:sqlite:" + dir.resolve("t.db"));
      SQLiteDataAccess access = new SQLiteDataAccess(new CsvConnectionOptions(properties, null));
      // executeSql runs the table creation and the insert directly, with no explicit connect
      // before it.
      access.executeSql(new SQLQuery(SqlParser.Parse("CREATE TABLE t (id INTEGER, name TEXT)"), 1), null, 0);
      access.executeSql(new SQLQuery(SqlParser.Parse("INSERT INTO t VALUES (7, 'a')"), 1), null, 0);

      IDataStatement statement = access.createStatement(new SQLQuery(SqlParser.Parse("SELECT id, name FROM t"), 1));
      boolean[] closed = { false };
      ResultSetRowReader reader = new ResultSetRowReader(() -> closed[0] = true, access.executeQuery(statement, null, 0));
      assertArrayEquals(new String[] { "id", "name" }, reader.getColumnNames());
      // Column lookup ignores case: NAME finds name at 1, and an unknown name gives -1.
      assertEquals(1, reader.indexOfColumn("NAME"));
      assertEquals(-1, reader.indexOfColumn("x"));
      assertTrue(reader.next());
      // The INTEGER value comes back as its text.
      assertEquals("7", reader.getString(0));
      assertFalse(reader.next());
      // The row count is not known in advance, so asking for it throws.
      assertThrows(EvaluationException.class, reader::getRowCount);
      reader.close();
      assertTrue(closed[0]);

      // A row the database fails to give is an error, not the end of the rows.
      access.executeSql(new SQLQuery(SqlParser.Parse("INSERT INTO t VALUES (-9223372036854775808, 'b')"), 1), null, 0);
      ResultSetRowReader failing = new ResultSetRowReader(() -> { }, access.executeQuery(access.createStatement(new SQLQuery(SqlParser.Parse("SELECT ABS(id) FROM t"), 1)), null, 0));
      assertTrue(failing.next());
      // The first row, id 7, reads normally, and the failing row makes next throw instead of
      // returning false.
      assertThrows(RuntimeException.class, failing::next);
      failing.close();
      access.disconnect();
   }
}
